package com.lorneza.app.stock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;

/**
 * Base of the time and K-line charts: the current theme (style), the plot margins (stroke left,
 * top, right and bottom), the frame line drawn on the visible sides, and the paints of the
 * crosshair label boxes. The subclasses draw grid, data, axes and crosshair inside the margins.
 */
public class GridChartView extends View {
    private static final float DEFAULT_STROKE = 1f;
    private static final float DEFAULT_STROKE_WIDTH = 1f;

    /*当前主题*/
    protected BaseTheme style;

    /*边框四边是否绘制*/
    protected boolean isTopVisible = true;
    protected boolean isLeftVisible = true;
    protected boolean isRightVisible = true;
    protected boolean isBottomVisible = true;

    private float strokeLeft = DEFAULT_STROKE;
    private float strokeTop = DEFAULT_STROKE;
    private float strokeRight = DEFAULT_STROKE;
    private float strokeBottom = DEFAULT_STROKE;
    private float strokeWidth = DEFAULT_STROKE_WIDTH;
    private int strokeColor;

    private final Paint framePaint = new Paint();

    public GridChartView(Context context) {
        super(context);
        init();
    }

    public GridChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        style = ThemeFactory.instance().getDefaultTheme();
        strokeColor = style.getStroke_color();
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws the frame around the plot, on the sides whose flag is set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        framePaint.setColor(strokeColor);
        framePaint.setStrokeWidth(strokeWidth);
        float half = strokeWidth / 2;
        float left = strokeLeft + half;
        float top = strokeTop + half;
        float right = getWidth() - strokeRight - half;
        float bottom = getHeight() - strokeBottom - half;
        if (isTopVisible) {
            canvas.drawLine(left, top, right, top, framePaint);
        }
        if (isBottomVisible) {
            canvas.drawLine(left, bottom, right, bottom, framePaint);
        }
        if (isLeftVisible) {
            canvas.drawLine(left, top, left, bottom, framePaint);
        }
        if (isRightVisible) {
            canvas.drawLine(right, top, right, bottom, framePaint);
        }
    }

    public float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * The crosshair label box: its fill in the theme's background colour.
     */
    public Paint getWhiteRoundRectPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.getCrossline_bg_color());
        return paint;
    }

    /**
     * The crosshair label box: its outline in the crosshair colour.
     */
    public Paint getBlackRoundRectPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(style.getCrossline_color());
        return paint;
    }

    public float getStrokeLeft() {
        return strokeLeft;
    }

    public void setStrokeLeft(float strokeLeft) {
        this.strokeLeft = strokeLeft;
    }

    public float getStrokeTop() {
        return strokeTop;
    }

    public void setStrokeTop(float strokeTop) {
        this.strokeTop = strokeTop;
    }

    public float getStrokeRight() {
        return strokeRight;
    }

    public void setStrokeRight(float strokeRight) {
        this.strokeRight = strokeRight;
    }

    public float getStrokeBottom() {
        return strokeBottom;
    }

    public void setStrokeBottom(float strokeBottom) {
        this.strokeBottom = strokeBottom;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
