/*
 * Shows one titled row of the home screen and routes a tap on it to one of four listener
 * callbacks. A caller fills the row through one of the four set*Info methods. Each stores its
 * model object and copies the title, link caption and type into the two text views and the mType
 * and mTitle fields. On a tap, onClick picks the callback from mType and, for web-view rows, from
 * whether mTitle matches the video or news string resource, then passes on the matching stored
 * model.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.home.HomeInfo;

public class HomeItemView extends LinearLayout implements View.OnClickListener {

    private TextView mItemName;
    private TextView mItemOption;

    /**
     * While null, taps on the row do nothing.
     */
    private OnClickActionListener listener;

    /**
     * Each set*Info method fills only its own field, so onClick can pass a null model when mType
     * and the setter used do not match.
     */
    private HomeInfo.StockSelected mStockSelected;
    private HomeInfo.NewStockRecommend mNewStockRecommend;
    private HomeInfo.VideoPosition mVideoPosition;
    private HomeInfo.ArticlePosition mArticlePosition;
    /**
     * mType and mTitle are the routing keys read by onClick; mTitle also follows the visible name.
     */
    private String mType;
    private String mTitle;

    public HomeItemView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_home_tips,this);

        mItemName = findViewById(R.id.item_name);
        mItemOption = findViewById(R.id.item_option);
        this.setOnClickListener(this);
    }

    /**
     * A null item clears the stored model but leaves the texts, type and title from any earlier
     * item in place.
     */
    public void setStockSelectedItemInfo(HomeInfo.StockSelected itemInfo){
        this.mStockSelected = itemInfo;
        if(itemInfo != null){
            setItemName(itemInfo.getTitle());
            setItemOption(itemInfo.getUrl_title());
            setType(itemInfo.getType());
        }
    }

    public void setNewStockRecommendInfo(HomeInfo.NewStockRecommend itemInfo){
        this.mNewStockRecommend = itemInfo;
        if(itemInfo != null){
            setItemName(itemInfo.getTitle());
            setItemOption(itemInfo.getUrl_title());
            setType(itemInfo.getType());
        }
    }

    public void setVideoPositionInfo(HomeInfo.VideoPosition itemInfo){
        this.mVideoPosition = itemInfo;
        if(itemInfo != null){
            setItemName(itemInfo.getTitle());
            setItemOption(itemInfo.getUrl_title());
            setType(itemInfo.getType());
        }
    }

    public void setArticlePositionInfo(HomeInfo.ArticlePosition itemInfo){
        this.mArticlePosition = itemInfo;
        if(itemInfo != null){
            setItemName(itemInfo.getTitle());
            setItemOption(itemInfo.getUrl_title());
            setType(itemInfo.getType());
        }
    }

    public void setItemName(String name){
        // mTitle is updated before the empty check, so an empty or null name changes routing in
        // onClick while the old text stays on screen.
        this.mTitle = name;
        if(!TextUtils.isEmpty(name)){
            mItemName.setText(name);
        }
    }
    public void setItemOption(String option){
        if(!TextUtils.isEmpty(option)){
            mItemOption.setText(option);
        }
    }
    public void setType(String type){
        this.mType = type;
    }

    /**
     * Changes only the routing key used by onClick, not the shown text; calling it after a
     * set*Info method overrides the title that method copied.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setOnClickActionListener(OnClickActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            // "quoteList" goes to the stock callback and "ipoList" to the new-stock callback,
            // while "openWebView" is split further by title; any other type, including null,
            // ignores the tap.
            if(TextUtils.equals(mType,"quoteList")){
                listener.onStockSelectClick(mStockSelected);
            }else if(TextUtils.equals(mType,"ipoList")){
                listener.onNewStockRecommendClick(mNewStockRecommend);
            }else if(TextUtils.equals(mType,"openWebView")){
                // Web-view rows are told apart by comparing mTitle with localized string
                // resources, so a title matching neither gets no callback.
                if(TextUtils.equals(mTitle,getContext().getString(R.string.home_video))){
                    listener.onVideoPositionClick(mVideoPosition);
                }else if(TextUtils.equals(mTitle,getContext().getString(R.string.home_news))){
                    listener.onArticlePositionClick(mArticlePosition);
                }
            }
        }
    }

    public interface OnClickActionListener{
        void onStockSelectClick(HomeInfo.StockSelected stockSelected);
        void onNewStockRecommendClick(HomeInfo.NewStockRecommend newStockRecommend);
        void onVideoPositionClick(HomeInfo.VideoPosition videoPosition);
        void onArticlePositionClick(HomeInfo.ArticlePosition articlePosition);
    }
}
