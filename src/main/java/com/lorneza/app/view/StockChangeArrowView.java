/*
 * Draws a filled shape that scales to the view's bounds: a diamond for the neutral state, an
 * upward arrow, or a downward arrow. setProperty picks the state and the paint color from the
 * default theme, then requests a redraw. onDraw builds a closed path from fractions of the current
 * width and height. The paint is shared, so the color set last is the one the next draw uses.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

public class StockChangeArrowView extends View {
    /**
     * Initialized before the constructor body runs, so the default color is available when the
     * paint is created.
     */
    private BaseTheme theme = ThemeFactory.instance().getDefaultTheme();
    private static final int MODEL_DEFAULT = 0;
    private static final int MODEL_INCREASE = 1;
    private static final int MODEL_DECREASE = 2;

    /**
     * Starts as MODEL_DEFAULT, so a view never given a property draws the diamond in the default
     * color.
     */
    private int model = 0;

    private Paint paint;

    public StockChangeArrowView(Context context) {
        this(context, null);
    }

    public StockChangeArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockChangeArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(theme.getDefaultColor());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Input 2 selects the increase state and color, and 1 selects the decrease state and color.
     * Any other value, including 0 or a negative, falls back to the diamond. postInvalidate lets
     * callers set the state from a non-UI thread.
     */
    public void setProperty(long model) {
        if (model == 2) {
            paint.setColor(theme.getIncreaseColor());
            this.model = MODEL_INCREASE;
        } else if(model == 1) {
            paint.setColor(theme.getDecreaseColor());
            this.model = MODEL_DECREASE;
        } else {
            paint.setColor(theme.getDefaultColor());
            this.model = MODEL_DEFAULT;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        switch (this.model) {
            case MODEL_DEFAULT:
                // Diamond vertices: top (w/2, 0.1h), left (0, h/2), bottom (w/2, 0.9h), right (w,
                // h/2).
                path.moveTo(getWidth() / 2f, getHeight() * 0.1f);
                path.lineTo(0, getHeight() / 2f);
                path.lineTo(getWidth() / 2f, getHeight() * 0.9f);
                path.lineTo(getWidth(), getHeight() / 2f);
                path.lineTo(getWidth() / 2f, getHeight() * 0.1f);
                break;
            case MODEL_INCREASE:
                // Up arrow: the tip is at h/7 and the head base at 4h/7 spans the full width. The
                // stem runs from x = 0.3w to 0.65w down to the bottom edge. For 100 by 70 pixels
                // the tip is (50, 10), the head base is at y = 40, and the stem spans x 30 to 65.
                path.moveTo(getWidth() / 2f, getHeight() / 7f);
                path.lineTo(0, getHeight() * 4f / 7f);
                path.lineTo((getWidth() / 2f) * 0.6f, getHeight() * 4f / 7f);
                path.lineTo((getWidth() / 2f) * 0.6f, getHeight() / 1f);
                path.lineTo(getWidth() / 2f + (getWidth() / 2f) * 0.3f, getHeight() / 1f);
                path.lineTo(getWidth() / 2f + (getWidth() / 2f) * 0.3f, getHeight() * 4f / 7f);
                path.lineTo(getWidth(), getHeight() * 4f / 7f);
                path.lineTo(getWidth() / 2f, getHeight() / 7f);
                break;
            case MODEL_DECREASE:
                // Down arrow: the stem runs from y = h/7 to 4h/7 between x = 0.3w and 0.65w. The
                // head spans the full width, with its tip at the bottom center (w/2, h).
                path.moveTo((getWidth() / 2f) * 0.6f, getHeight() / 7f);
                path.lineTo((getWidth() / 2f) * 0.6f, getHeight() * 4f / 7f);
                path.lineTo(0, getHeight() * 4f / 7f);
                path.lineTo(getWidth() / 2f, getHeight() / 1f);
                path.lineTo(getWidth() / 1f, getHeight() * 4f / 7f);
                path.lineTo(getWidth() / 2f + (getWidth() / 2f) * 0.3f, getHeight() * 4f / 7f);
                path.lineTo(getWidth() / 2f + (getWidth() / 2f) * 0.3f, getHeight() / 7f);
                path.lineTo((getWidth() / 2f) * 0.6f, getHeight() / 7f);
                break;
        }
        // Closing joins the last point back to the start, so FILL_AND_STROKE fills a closed
        // outline.
        path.close();
        // 根据画笔对路径进行描绘
        canvas.drawPath(path, paint);
    }
}
