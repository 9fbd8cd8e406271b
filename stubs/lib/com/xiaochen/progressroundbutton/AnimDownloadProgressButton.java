// Stand-in for ProgressRoundButton (com.xiaochen.progressroundbutton): AnimDownloadProgressButton,
// a button that shows its text, or while downloading the text with the percentage and a bar
// filled to it.
package com.xiaochen.progressroundbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AnimDownloadProgressButton extends TextView {
    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = NORMAL;
    private float progress;

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A translucent shade of the text colour marks the done part.
        progressPaint.setColor(getCurrentTextColor());
        progressPaint.setAlpha(0x40);
    }

    public void setCurrentText(CharSequence text) {
        state = NORMAL;
        setText(text);
        invalidate();
    }

    // progress in percent, 0 to 100.
    public void setProgressText(String text, float progress) {
        state = DOWNLOADING;
        this.progress = Math.max(0, Math.min(100, progress));
        setText(text + (int) this.progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == DOWNLOADING) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
