/*
 * Renders one recommended new-stock entry from a NewStockInfo: title, media time, media-type icon,
 * name, a status badge, and either a stock-info row or an article intro. setNewStockInfo picks the
 * info row by listing status: wait shows the introduction, listed shows a theme-coloured "--",
 * subscribe and to_be_listed format two fields into string resources, and any other status hides
 * the row and shows the intro. A click anywhere on the view hands the current info to an optional
 * listener.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.home.HomeInfo;
import com.lorneza.app.util.SpanTextBuilder;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class NewStockView extends LinearLayout implements View.OnClickListener {
	private ImageView mImageType;
	private ImageView mImageLabel;
	private TextView mTextStockTitle;
	private TextView mTextMediaTime;
	private TextView mTextStockName;
	private TextView mTextStockInfo;
	private RelativeLayout mLayoutStockInfo;
	private TextView mTextArticleIntro;
	private HomeInfo.NewStockRecommend.NewStockInfo mStockInfo;
	private OnClickActionListener mListener;

	public NewStockView(Context context) {
		super(context);
		inits(context);
	}


	public NewStockView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		inits(context);
	}
	private void inits(Context context){
		LayoutInflater.from(context).inflate(R.layout.list_item_home_stock_recommend, this);
		mImageType = (ImageView) findViewById(R.id.image_type);
		mImageLabel = (ImageView) findViewById(R.id.image_label);
		mTextStockTitle = (TextView) findViewById(R.id.text_new_stock_title);
		mTextMediaTime = (TextView) findViewById(R.id.text_media_time);
		mTextStockName = (TextView) findViewById(R.id.text_new_stock_name);
		mTextStockInfo = (TextView) findViewById(R.id.text_new_stock_info);
		mLayoutStockInfo = (RelativeLayout) findViewById(R.id.layout_stock_info);
		mTextArticleIntro = (TextView) findViewById(R.id.text_article_intro);
		// The whole view is the click target; onClick passes mStockInfo, which is null until data
		// is set.
		setOnClickListener(this);
	}

	public HomeInfo.NewStockRecommend.NewStockInfo getStockInfo(){
		return mStockInfo;
	}
	public void setNewStockInfo(HomeInfo.NewStockRecommend.NewStockInfo stockInfo){
		mStockInfo = stockInfo;
		// A null info is stored, but the child views keep their earlier content.
		if(stockInfo!=null) {
			setStockTitle(stockInfo.getTitle());
			setMediaTime(stockInfo.getMedia_time());
			setImageType(stockInfo.getMedia_type());
			setStockIntro(stockInfo.getIntroduction());
			setStockName(stockInfo.getName());
			String stateStatus = stockInfo.getStock_list_status();
			setImageLabel(stateStatus);
			if (TextUtils.equals(stateStatus, "wait")) {
				// For wait the introduction fills both the info row and the intro view, but only
				// the row is shown.
				setStockInfo(stockInfo.getIntroduction());
			} else if (TextUtils.equals(stateStatus, "listed")) {
				// If the theme attribute does not resolve, the colour is 0 and this setStockInfo
				// leaves the text unchanged.
				setStockInfo("--", getThemeAttrColor(R.attr.commonTextContent));
			} else if (TextUtils.equals(stateStatus, "subscribe")) {
				setStockInfo(stockInfo.getAdmission_fee(), stockInfo.getDeadline(), stateStatus);
			} else if (TextUtils.equals(stockInfo.getStock_list_status(), "to_be_listed")) {
				setStockInfo(stockInfo.getTrue_price_range(), stockInfo.getTrue_listing_date(), stateStatus);
			} else {
				mLayoutStockInfo.setVisibility(View.GONE);
				mTextArticleIntro.setVisibility(View.VISIBLE);
			}
		}
	}
	@ColorInt
	public int getThemeAttrColor(@AttrRes int attrRes) {
		// Resolves the attribute against the context's theme, returning 0 when unresolved; recycle
		// sits in finally so the array is released even if getColor throws.
		TypedArray a = getContext().obtainStyledAttributes(null,new int[]{attrRes});
		try {
			return a.getColor(0, 0);
		} finally {
			a.recycle();
		}
	}

	private void setImageType(String mediaType) {
		if (TextUtils.equals(mediaType, "article")) {
			mImageType.setImageResource(R.mipmap.ic_article);
			// Article entries hide the media time even when setMediaTime filled it, since this
			// runs after it.
			mTextMediaTime.setVisibility(View.INVISIBLE);
		} else {
			mImageType.setImageResource(R.mipmap.ic_video);
		}
	}

	private void setStockTitle(String str) {
		// Empty or null text leaves whatever the view showed before.
		if (!TextUtils.isEmpty(str)) {
			mTextStockTitle.setText(str);
		}
	}
	private void setStockIntro(String str){
		if (!TextUtils.isEmpty(str)) {
			mTextArticleIntro.setText(str);
		}
	}
	private void setStockName(String str){
		if (!TextUtils.isEmpty(str)) {
			mTextStockName.setText(str);
		}
	}
	private void setMediaTime(String str) {
		if (!TextUtils.isEmpty(str)) {
			mTextMediaTime.setText(str);
		} else {
			// INVISIBLE keeps the space the time occupies in the layout.
			mTextMediaTime.setVisibility(View.INVISIBLE);
		}
	}

	private void setStockInfo(String str) {
		if (!TextUtils.isEmpty(str)) {
			mTextStockInfo.setText(str);
		}
		// Every setStockInfo variant shows the info row and hides the intro, even when no text was
		// set.
		mTextArticleIntro.setVisibility(View.GONE);
		mLayoutStockInfo.setVisibility(View.VISIBLE);
	}

	private void setStockInfo(String str,String time,String status) {
		// Both fields must be non-empty; the first goes in as the first format argument and the
		// date-like field as the second, using the subscribe or the listed format by status.
		if (!TextUtils.isEmpty(str)&&!TextUtils.isEmpty(time)) {
			if(TextUtils.equals(status,"subscribe")){
				mTextStockInfo.setText(String.format(getContext().getString(R.string.home_news_stock_subscribe_info),str,time));
			}else if(TextUtils.equals(status,"to_be_listed")){
				mTextStockInfo.setText(String.format(getContext().getString(R.string.home_news_stock_listed_info),str,time));
			}
		}
		mTextArticleIntro.setVisibility(View.GONE);
		mLayoutStockInfo.setVisibility(View.VISIBLE);
	}

	public void setStockInfo(String str,@ColorInt int color) {
		if (!TextUtils.isEmpty(str)&&color!=0) {
			// Puts the value after a fixed prefix string, colouring only the value.
			SpanTextBuilder builder = new SpanTextBuilder(getContext().getString(R.string.home_news_stock_rise)).appendWithSpan(str, new ForegroundColorSpan(color));
			mTextStockInfo.setText(builder);
		}
		mTextArticleIntro.setVisibility(View.GONE);
		mLayoutStockInfo.setVisibility(View.VISIBLE);
	}

	private void setImageLabel(String str) {
		if (!TextUtils.isEmpty(str)) {
			mImageLabel.setVisibility(View.VISIBLE);
			// Each known status maps to its badge image; an unknown or empty status hides the
			// badge but keeps its space.
			if (TextUtils.equals(str, "wait")) {
				mImageLabel.setImageResource(R.mipmap.ic_ipo_wait);
			} else if (TextUtils.equals(str, "listed")) {
				mImageLabel.setImageResource(R.mipmap.ic_listed);
			} else if (TextUtils.equals(str, "subscribe")) {
				mImageLabel.setImageResource(R.mipmap.ic_ipo_rengou);
			} else if (TextUtils.equals(str, "to_be_listed")) {
				mImageLabel.setImageResource(R.mipmap.ic_ipo_tobelisted);
			} else {
				mImageLabel.setVisibility(View.INVISIBLE);
			}
		} else {
			mImageLabel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if(mListener!=null){
			mListener.onClick(mStockInfo);
		}
	}
	public void setOnClickActionListener(OnClickActionListener listener){
		this.mListener = listener;
	}
	public interface OnClickActionListener{
		void onClick(HomeInfo.NewStockRecommend.NewStockInfo stockInfo);
	}
}
