/*
 * Renders one video tile, half the screen wide less a fixed margin. It shows a title, a duration,
 * a view count and a background image loaded from a URL, and passes the stored video model to a
 * listener when tapped. setHomeVideo binds all of these at once, and empty strings leave earlier
 * text on screen.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.home.HomeInfo;
import com.lorneza.app.util.ViewUtils;

import mobi.brisatia.mobile.utils.DeviceInfo;

public class HomeVideoSelectedView extends RelativeLayout implements View.OnClickListener {

    private TextView mTextTitle;
    private ImageView mImageViewbg;
    private TextView mTextTime;
    private TextView mTextScan;
    private HomeInfo.VideoPosition.VideoInfo mVideoInfo;
    private OnClickActionListener mListener;

    public HomeVideoSelectedView(Context context) {
        super(context);
        inits(context);
    }

    public HomeVideoSelectedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inits(context);
    }



    private void inits(Context context) {
        LayoutInflater.from(context).inflate(R.layout.list_item_home_video,this);
        LinearLayout layoutContainer = findViewById(R.id.layout_container);
        ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
        if (layoutParams != null) {
            // Width is the display width minus ViewUtils.dpToPx of 16, halved and truncated to
            // int; e.g. on a 1080 px screen where that call returns 48, (1080 - 48) / 2 = 516 px.
            float margin = DeviceInfo.getDisplayMetrics(getContext()).widthPixels - ViewUtils.dpToPx(getContext(), 16.0F);
            layoutParams.width = (int) (margin / 2f);
            layoutContainer.setLayoutParams(layoutParams);
        }
        mTextTitle = findViewById(R.id.text_title);
        mImageViewbg = findViewById(R.id.image_bg);
        mTextTime = findViewById(R.id.text_time);
        mTextScan = findViewById(R.id.text_scan);
        // Taps anywhere on the tile reach onClick below.
        this.setOnClickListener(this);
    }


    public void setHomeVideo(HomeInfo.VideoPosition.VideoInfo videoInfo){
        // The model is stored before the null check, so binding null makes a later tap report null
        // while the old texts and image stay.
        this.mVideoInfo = videoInfo;
        if(videoInfo != null){
            setTitle(videoInfo.getTitle());
            setVideoTime(videoInfo.getVideo_time());
            setTextScan(videoInfo.getView_count());
            setVideoBg(videoInfo.getPic());
        }
    }

    private void setTitle(String title){
        if(!TextUtils.isEmpty(title)){
            mTextTitle.setText(title);
        }
    }

    private void setVideoTime(String time){
        if(!TextUtils.isEmpty(time)){
            mTextTime.setText(time);
        }
    }

    private void setTextScan(String scan){
        if(!TextUtils.isEmpty(scan)){
            mTextScan.setText(scan);
        }
    }

    private void setVideoBg(String bgUrl){
        // Called even for an empty or null URL, with ic_default_light passed as the placeholder
        // for this view.
        ImageLoader.getInstance().displayUrlWithPlaceholder(bgUrl,R.drawable.ic_default_light,mImageViewbg);
    }



    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if(mListener != null){
            mListener.onClick(mVideoInfo);
        }
    }

    public void setOnClickActionListener(OnClickActionListener listener){
        this.mListener = listener;
    }

    public interface OnClickActionListener{
        void onClick(HomeInfo.VideoPosition.VideoInfo info);
    }
}
