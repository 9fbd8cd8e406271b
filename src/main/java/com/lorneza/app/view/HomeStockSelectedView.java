/*
 * Draws one stock card a third of the screen wide, showing a name, a label badge, an introduction,
 * a price and a rate, and reports taps with the stored stock model. setStockInfo fills the fixed
 * parts from a StockSelectedInfo. Price, rate, the delay marker and the price flash each have
 * their own public methods, so quotes can be refreshed without rebinding the model.
 * getStockPrePrice reads back the price text currently shown.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.home.HomeInfo;
import com.lorneza.app.util.ViewFlashAnimator;

import mobi.brisatia.mobile.utils.DeviceInfo;

public class HomeStockSelectedView extends RelativeLayout implements View.OnClickListener {

    private TextView mTextName;
    private ImageView mImageLabel;
    private TextView mTextIntro;
    private TextView mTextPrice;
    private TextView mTextRate;
    private ImageView mImageYan; //标识行情延迟
    /**
     * Set only when a non-null model is bound; binding null later keeps the earlier model, and
     * onClick reports that one.
     */
    private HomeInfo.StockSelected.StockSelectedInfo mStockInfo;
    private OnClickActionListener mListener;

    public HomeStockSelectedView(Context context) {
        super(context);
        inits(context);
    }

    public HomeStockSelectedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inits(context);
    }



    private void inits(Context context) {
        LayoutInflater.from(context).inflate(R.layout.list_item_home_stock_selected,this);
        RelativeLayout layoutContainer = findViewById(R.id.layout_container);
        ViewGroup.LayoutParams layoutParams = layoutContainer.getLayoutParams();
        if (layoutParams != null) {
            // Card width is the display width from DeviceInfo divided by three in integer
            // arithmetic, e.g. 1080 px gives 360 px and 1000 px gives 333 px; the width is only
            // set when the container already has layout params.
            int margin = DeviceInfo.getDisplayMetrics(getContext()).widthPixels / 3;
            layoutParams.width = margin;
            layoutContainer.setLayoutParams(layoutParams);
        }

        mTextName = findViewById(R.id.text_stock_name);
        mImageLabel = findViewById(R.id.image_label);
        mTextIntro = findViewById(R.id.text_stock_info);
        mTextPrice = findViewById(R.id.text_stock_price);
        mTextRate = findViewById(R.id.text_stock_rate);
        mImageYan = findViewById(R.id.image_yan);
        this.setOnClickListener(this);
    }

    /**
     * The last call goes to the private String overload of setStockInfo for the introduction text;
     * the argument type selects it, so this is not recursion.
     */
    public void setStockInfo(HomeInfo.StockSelected.StockSelectedInfo stockInfo){
        if(stockInfo != null){
            mStockInfo = stockInfo;
            setStockName(stockInfo.getName());
            setImageLabel(stockInfo.getLabel());
            setStockInfo(stockInfo.getIntroduction());
        }
    }

    /***
     * 行情是否延迟
     */
    public void setDelay(boolean isDelay){
        if (isDelay){
            mImageYan.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the marker's space, so the other views do not shift
            // when the delay state flips.
            mImageYan.setVisibility(View.INVISIBLE);
        }
    }

    private void setStockName(String name){
        if(!TextUtils.isEmpty(name)){
            mTextName.setText(name);
        }
    }

    private void setImageLabel(String label){
        // Only "Hot" and "New" select an icon; any other non-empty label leaves the badge's
        // visibility and image as they were.
        if(TextUtils.isEmpty(label)){
            mImageLabel.setVisibility(INVISIBLE);
        }else if(TextUtils.equals(label, "Hot")){
            mImageLabel.setVisibility(VISIBLE);
            mImageLabel.setImageResource(R.mipmap.ic_stock_hot) ;
        }else if(TextUtils.equals(label,"New")){
            mImageLabel.setVisibility(VISIBLE);
            mImageLabel.setImageResource(R.mipmap.ic_stock_new);
        }
    }

    private void setStockInfo(String option){
        if(!TextUtils.isEmpty(option)){
            mTextIntro.setText(option);
        }
    }

    public void setStockPrice(String price, int priceColor){
        if(!TextUtils.isEmpty(price)){
            mTextPrice.setText(price);
        }
        // A colour of 0, which as an ARGB int is fully transparent, is treated as "no colour" and
        // keeps the current one; the rate setter below does the same.
        if(priceColor != 0){
            mTextPrice.setTextColor(priceColor);
        }
    }

    public void showHighLightBlink(double multiple) {
        //闪动效果
        ViewFlashAnimator.flashBackgroundColor(mTextPrice,false,multiple);

    }

    /**
     * Returns the price text displayed now, so reading it before setStockPrice gives the previous
     * price.
     */
    public String getStockPrePrice(){
        return mTextPrice.getText().toString();
    }

    public void setStockRate(String rate,int rateColor){
        if(!TextUtils.isEmpty(rate)){
            mTextRate.setText(rate);
        }
        if(rateColor != 0){
            mTextRate.setTextColor(rateColor);
        }
    }

    @Override
    public void onClick(View v) {
        if(mListener != null){
            mListener.onClick(mStockInfo);
        }
    }

    public void setOnClickActionListener(OnClickActionListener listener){
        this.mListener = listener;
    }

    public interface OnClickActionListener{
        void onClick(HomeInfo.StockSelected.StockSelectedInfo info);
    }
}
