/*
 * A pull-to-refresh header for SmartRefreshLayout that builds its own views in code: a pull
 * animation and a refreshing animation side by side, a status label and a last-update label. The
 * layout calls onStateChanged to set the label and run the pull animation, then onStartAnimator to
 * swap to the refreshing animation, and onFinish to stop it and, on success, stamp the update
 * time. The last-update time is kept in SharedPreferences under a key ending in the hosting
 * context's class name. Each context class therefore has its own stored time, which the
 * constructor reads back for display.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 经典下拉刷新头部
 */

public class SmartRefreshHeader extends LinearLayoutCompat implements RefreshHeader {

    private static final String REFRESH_PULL_DOWN = "下拉刷新...";
    private static final String REFRESH_RELEASE = "释放刷新...";
    private static final String REFRESH_COMPLETE = "刷新完成";
    private static final String REFRESH_ING = "刷新中...";
    /**
     * Used as a SimpleDateFormat pattern; the non-ASCII characters and the colons are not pattern
     * letters, so they are printed literally around the month, day and time fields.
     */
    private static final String REFRESH_UPDATE_TIME = "最后更新时间：MM-dd HH:mm:ss";

    protected SharedPreferences mSharePref;

    protected DateFormat mFormat = new SimpleDateFormat(REFRESH_UPDATE_TIME, Locale.CHINA);
    /**
     * Base preference key; the constructor appends the context's class name to it before reading.
     */
    protected String KEY_LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    private TextView mUpdateTimeText;

    private TextView mPullDownText;
    private ImageView mProgressView;
    private ImageView mPullingView;

    public SmartRefreshHeader(Context context) {
        this(context, null);
    }

    public SmartRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        LinearLayout linearLayout = new LinearLayout(context);
        // The inner row fills the header's width, so the time label added last can stretch to the
        // right edge.
        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        addView(linearLayout, layoutParams);

        mProgressView = new ImageView(context);
        mPullingView = new ImageView(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Converts 20dp to pixels for both images, for example 60px at a density of 3; the same
        // params object is shared by both image views.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(size, size);

        mProgressView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.anim_refreshing));
        mPullingView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.anim_pulldown));

        // Both animations sit in the same row; the state callbacks set one VISIBLE and the other
        // GONE to swap between pulling and refreshing.
        linearLayout.addView(mPullingView, params);
        linearLayout.addView(mProgressView, params);

        mPullDownText = new TextView(context);
        mPullDownText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
        mPullDownText.setTextSize(12f);
        mPullDownText.setText(REFRESH_PULL_DOWN);

        mUpdateTimeText = new TextView(context);
        mUpdateTimeText.setGravity(Gravity.END);
        mUpdateTimeText.setTextColor(getThemeAttrColor(R.attr.commonTextTitle));
        mUpdateTimeText.setTextSize(12f);

        LinearLayoutCompat.LayoutParams params2 = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        linearLayout.addView(mPullDownText, params2);


        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; with its END gravity the time text sits at
        // the row's right end.
        linearLayout.addView(mUpdateTimeText, new LinearLayoutCompat.LayoutParams(-1, -2));

        // These padding values are raw pixels, not dp, so the spacing varies with screen density.
        setPadding(40, 20, 40, 20);
        setBackgroundColor(getThemeAttrColor(R.attr.commonBackground));

        //<editor-fold desc="RefreshListenerAdapter">
        KEY_LAST_UPDATE_TIME += context.getClass().getName();
        mSharePref = context.getSharedPreferences("ClassicsHeader", Context.MODE_PRIVATE);
        // When nothing is stored yet the current time is the default, so a first display shows
        // "now"; setLastUpdateTime then writes that value back.
        long time = mSharePref.getLong(KEY_LAST_UPDATE_TIME, System.currentTimeMillis());
        setLastUpdateTime(new Date(time));
        //</editor-fold>
    }


    //<editor-fold desc="RefreshHeader">

    @ColorInt
    public int getThemeAttrColor(@AttrRes int attrRes) {
        // Reads one attribute from the current theme and returns 0 when it is not set; the
        // TypedArray is recycled in finally even though the return happens first.
        TypedArray a = getContext().obtainStyledAttributes(null, new int[]{attrRes});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onPullingDown(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onReleasing(float percent, int offset, int footerHeight, int extendHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }


    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Scale;//指定为缩放，不能null
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    /**
     * Refreshing has started: shows and starts the refreshing animation and hides and stops the
     * pull animation.
     */
    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight) {
        if (mProgressView != null) {
            mProgressView.setVisibility(VISIBLE);
            Drawable drawable = mProgressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        }
        if (mPullingView != null) {
            mPullingView.setVisibility(GONE);
            Drawable drawable = mPullingView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // On failure the label keeps its last text and the stored time is not changed.
        if (success) {
            mPullDownText.setText(REFRESH_COMPLETE);
            setLastUpdateTime(new Date());
        }
        if (mProgressView != null) {
            Drawable drawable = mProgressView.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;//true将会发出onHorizontalDrag的回调
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // States other than the four listed leave the header unchanged.
        switch (newState) {
            case None:
                // The drawable variable declared in this case shares the switch's scope, so later
                // cases assign it again instead of redeclaring it.
                Drawable drawable = mPullingView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                }
                break;
            // Switches back from the refreshing image to the pull image and resets the label,
            // replacing any "complete" text left from the last refresh.
            case PullDownToRefresh:
                mPullingView.setVisibility(VISIBLE);
                mProgressView.setVisibility(GONE);

                drawable = mPullingView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
                mPullDownText.setText(REFRESH_PULL_DOWN);
                break;
            case Refreshing:
                mPullDownText.setText(REFRESH_ING);
                break;
            case ReleaseToRefresh:
                mPullDownText.setText(REFRESH_RELEASE);
                break;
        }
    }

    //</editor-fold>

    public void setLastUpdateTime(Date date) {
        mUpdateTimeText.setText(mFormat.format(date));
        // Skipped in the layout editor's preview; apply() stores the value without blocking the
        // caller.
        if (mSharePref != null && !isInEditMode()) {
            mSharePref.edit().putLong(KEY_LAST_UPDATE_TIME, date.getTime()).apply();
        }
    }
}
