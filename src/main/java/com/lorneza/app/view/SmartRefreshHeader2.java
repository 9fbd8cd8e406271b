/*
 * A refresh header that shows an animated image next to a countdown to a market opening. The image
 * animation is started and stopped from the RefreshHeader callbacks. setCountTime parses a seconds
 * value from StockDetail.OpenTime, cancels any running timer and starts an InnerTimer that ticks
 * once a second. It calls the CountCallback at once when there is no time left. Each tick,
 * InnerTimer formats the remaining time with TimeUtils2.formatDuration and writes it into the span
 * builder it shares with the header, colouring the numbers. stopTimer cancels the timer and
 * detaches its callback.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.lorneza.app.model.quote.StockDetail;
import com.lorneza.app.util.TimeUtils2;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import mobi.brisatia.mobile.logging.Log;

public class SmartRefreshHeader2 extends LinearLayout implements RefreshHeader {

    private ImageView mImage;
    private CountDownTextView mText;

    /**
     * In each format the first %s is the market name and the rest are numbers; the single space
     * before the first number is what onTick searches for to find where the coloured numbers
     * start.
     */
    private static final String COUNT_TIME = "距%s开盘还剩 %s小时%s分%s秒";
    private static final String COUNT_DAY = "距%s开盘还剩 %s天";
    private static final String COUNT_HS_TIME = "距%s开盘交易还剩 %s小时%s分%s秒";
    private static final String COUNT_HS_DAY = "距%s开盘交易还剩 %s天";

    /**
     * Shared with every InnerTimer; its starting text is the raw pattern, which the first tick
     * replaces completely because InnerTimer.length starts at 0.
     */
    private SpannableStringBuilder span = new SpannableStringBuilder(COUNT_TIME);

    private InnerTimer timer;

    public SmartRefreshHeader2(@NonNull Context context) {
        this(context, null);
    }

    public SmartRefreshHeader2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshHeader2(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);


        mImage = new ImageView(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts 40dp to pixels, for example 110px at a density of 2.75; this size is the
        // image's side and also the text's height, so the text is vertically centred beside the
        // image.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
        Log.d(this.getClass().getSimpleName(), "complex pixel size: " + size);
        mImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.anim_refreshing2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // This margin is 15 raw pixels, not dp.
        params.rightMargin = 15;
        addView(mImage, params);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        mText = new CountDownTextView(context);
        mText.setGravity(Gravity.CENTER_VERTICAL);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mText.setTextColor(getThemeAttrColor(context, R.attr.refreshHeaderText));
        addView(mText, params2);
    }

    @ColorInt
    public static int getThemeAttrColor(Context context, @AttrRes int attrRes) {
        TypedArray a = context.obtainStyledAttributes(null, new int[]{attrRes});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    //<editor-fold desc="RefreshHeader">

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
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Scale;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout layout, int headerHeight, int extendHeight) {
        Drawable drawable = mImage.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        Drawable drawable = mImage.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only these two states affect the animation; every other state leaves the image as it is.
        switch (newState) {
            case None:
                Drawable drawable = mImage.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                }
                break;
            case PullDownToRefresh:
                drawable = mImage.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
                break;
        }
    }
//</editor-fold>

    /**
     * 设置倒计时
     */
    public void setCountTime(String marketName, StockDetail.OpenTime openTime, CountCallback callback) {

        // Holds the parsed value as a count of seconds; it is multiplied by 1000 when the timer is
        // built.
        long millis;
        try {
            // A null or non-numeric value, or a null openTime, throws inside this try and falls
            // back to 0, which makes the callback fire immediately.
            millis = Long.parseLong(openTime.getSeconds());
        } catch (Exception e) {
            Log.e("SmartRefreshHeader2", "setCountTime", e);
            millis = 0;
        }

        Log.d(this.getClass().getSimpleName(), "origin time: " + openTime + ", millis: " + millis);

        // Cancels any previous countdown first so that two timers never write into the shared
        // span.
        stopTimer();
        if (millis > 0) {
            // The total is seconds times 1000 with a 1000ms interval; for example "3725" counts
            // down from 3,725,000ms, one tick per second.
            timer = new InnerTimer(marketName, millis * 1000, 1000, mText, span);
            timer.start();
            if (callback != null) {
                timer.setCallback(callback);
            }
        } else {
            // Zero or negative means the market is already open: no countdown starts and the text
            // is left as it was.
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    /**
     * Clearing the callback as well as cancelling means a replaced or stopped timer can no longer
     * report finishing.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.setCallback(null);
        }
    }

    public interface CountCallback {
        void onFinish();
    }

    /**
     * Static so it holds no reference to the header, only to the text view and span it is given.
     */
    private static class InnerTimer extends CountDownTimer {

        private SpannableStringBuilder span;
        private TextView mText;
        private CountCallback mCallback;
        private String market;
        /**
         * Number of characters in the leading field when the span was last rebuilt; while it stays
         * the same, ticks overwrite digits in place at fixed offsets.
         */
        private int length = 0;


        InnerTimer(String market, long millisInFuture, long countDownInterval, TextView mText, SpannableStringBuilder span) {
            super(millisInFuture, countDownInterval);
            this.span = span;
            this.mText = mText;
            this.market = market;
        }

        void setCallback(CountCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            String time = TimeUtils2.formatDuration(millisUntilFinished);
            String[] split = time.split(":");
            // A result with no ':' is treated as a day count; otherwise the first three parts are
            // used as hours, minutes and seconds.
            if (split.length == 1) {
                String countDown;
                // The market with this exact name gets the HS_ wording; every other market uses
                // the plain formats.
                if (TextUtils.equals(market, "沪深港通")) {
                    countDown = String.format(COUNT_HS_DAY, market, split[0]);
                } else {
                    countDown = String.format(COUNT_DAY, market, split[0]);
                }
                span.replace(0, span.length(), countDown);
                // Numbers start just after the first space; for market "X" the text "距X开盘还剩 3天"
                // has that space at index 6, so the day digits span 7 to 8.
                int toLength = countDown.indexOf(" ") + 1;
                int fromLength = split[0].length();
                span.setSpan(new ForegroundColorSpan(getThemeAttrColor(mText.getContext(), R.attr.stockFinanceText)), toLength, toLength + fromLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //setTextColor

            } else {
                String countDown;
                if (TextUtils.equals(market, "沪深港通")) {
                    countDown = String.format(COUNT_HS_TIME, market, split[0], split[1], split[2]);
                } else {
                    countDown = String.format(COUNT_TIME, market, split[0], split[1], split[2]);
                }
                int fromLength = split[0].length();
                // A change in the width of the hours field, or the first tick, rebuilds the text
                // and its colour spans; otherwise only the digits are rewritten.
                if (length != fromLength) {
                    span.replace(0, span.length(), countDown);
                    int toLength = countDown.indexOf(" ") + 1;
                    // Offsets assume the unit after the hours is two characters and that minutes
                    // and seconds are each two digits; for "距X开盘还剩 05小时03分09秒", toLength is 7 and
                    // fromLength is 2, giving hours 7–9, minutes 11–13 and seconds 14–16.
                    span.setSpan(new ForegroundColorSpan(getThemeAttrColor(mText.getContext(), R.attr.refreshHeaderTime)), toLength, toLength + fromLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //setTextColor
                    span.setSpan(new ForegroundColorSpan(getThemeAttrColor(mText.getContext(), R.attr.refreshHeaderTime)), toLength + fromLength + 2, toLength + fromLength + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //setTextColor
                    span.setSpan(new ForegroundColorSpan(getThemeAttrColor(mText.getContext(), R.attr.refreshHeaderTime)), toLength + fromLength + 5, toLength + fromLength + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //setTextColor
                    length = fromLength;
                } else {
                    int toLength = countDown.indexOf(" ") + 1;
                    // Replacing the hours with a string of the same length leaves the minute and
                    // second offsets unchanged, so all three replacements stay aligned.
                    span.replace(toLength, toLength + length, split[0]);
                    span.replace(toLength + fromLength + 2, toLength + fromLength + 4, split[1]);
                    span.replace(toLength + fromLength + 5, toLength + fromLength + 7, split[2]);
                }
            }
            // The same builder object is passed on every tick, so the text view shows its latest
            // contents.
            mText.setText(span);

        }

        @Override
        public void onFinish() {
            // The text keeps whatever the last tick wrote; only the callback is told the countdown
            // ended.
            if (mCallback != null) {
                mCallback.onFinish();
            }
        }
    }

}
