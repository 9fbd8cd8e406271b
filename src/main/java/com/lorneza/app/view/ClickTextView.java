/*
 * Wraps the caller's click listener in one that counts taps and calls it only when the count
 * reaches clickTimes, starting the count over when a tap comes more than CLICK_INTERVAL ms after
 * the previous one.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text view whose click listener fires only after a run of quick taps (setClickTimes), each
 * within half a second of the last.
 */
public class ClickTextView extends AppCompatTextView {

    private static final long CLICK_INTERVAL = 500;

    private int clickTimes = 1;
    private int count;
    private long lastClickTime;

    public ClickTextView(Context context) {
        super(context);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setClickTimes(int clickTimes) {
        // Values below 1 become 1, where every tap fires.
        this.clickTimes = Math.max(1, clickTimes);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        if (listener == null) {
            super.setOnClickListener(null);
            return;
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // With clickTimes 3, taps at 0, 300 and 700 ms count 1, 2 and 3 and fire; a tap at
                // 1300 ms would have started over at 1.
                count = now - lastClickTime <= CLICK_INTERVAL ? count + 1 : 1;
                lastClickTime = now;
                if (count >= clickTimes) {
                    // Reset so the next fire needs a full new run of taps.
                    count = 0;
                    listener.onClick(v);
                }
            }
        });
    }
}
