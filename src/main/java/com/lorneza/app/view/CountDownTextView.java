package com.lorneza.app.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view that counts seconds down. Each second it shows the seconds left: through the
 * special style when one is set (a format taking the seconds, e.g. "%d秒后重新获取"), else after
 * the tips text, with an "s" unit unless setFomatSeconds(false). At zero the listener is told.
 */
public class CountDownTextView extends AppCompatTextView {

    /** Told when the count reaches zero (not when it is stopped). */
    public interface OnCountDownListener {
        void onFinish();
    }

    private CountDownTimer timer;
    private OnCountDownListener onCountDownListener;
    private String tips = "";
    private String specialTextStyle;
    private boolean formatSeconds = true;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCountDownListener(OnCountDownListener listener) {
        this.onCountDownListener = listener;
    }

    /** Text shown before the seconds. */
    public void setTips(String tips) {
        this.tips = tips == null ? "" : tips;
    }

    /** A format with one number argument, the seconds left; null drops it. */
    public void setSpecialTextStyle(String specialTextStyle) {
        this.specialTextStyle = specialTextStyle;
    }

    /** Whether the seconds carry the "s" unit. */
    public void setFomatSeconds(boolean formatSeconds) {
        this.formatSeconds = formatSeconds;
    }

    /** Starts (or restarts) the count over millisInFuture. */
    public void starTimeByMillisInFuture(long millisInFuture) {
        stopTime();
        showSeconds((int) ((millisInFuture + 999) / 1000));
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timer = null;
                if (onCountDownListener != null) {
                    onCountDownListener.onFinish();
                }
            }
        };
        timer.start();
    }

    /** Stops the count without telling the listener. */
    public void stopTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showSeconds(int seconds) {
        if (specialTextStyle != null && specialTextStyle.contains("%")) {
            setText(String.format(specialTextStyle, seconds));
        } else {
            setText(tips + seconds + (formatSeconds ? "s" : ""));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTime();
        super.onDetachedFromWindow();
    }
}
