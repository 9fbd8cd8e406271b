/*
 * Draws a span of text flush against the right edge of the canvas, at the top, the vertical middle
 * or the bottom. It reports zero width to layout, so the rest of the line is laid out as if the
 * span were not there. An optional color is applied to the paint just before drawing.
 */
package com.lorneza.app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

public class RightAlignSpan extends ReplacementSpan {
    public static final int ALIGN_RIGHT_TOP = 1;
    public static final int ALIGN_RIGHT_CENTER = 2;
    public static final int ALIGN_RIGHT_BOTTOM = 3;
    private int align;
    private int color = -1;
    private boolean hasColor;

    public RightAlignSpan(int align) {
        this.align = align;
    }

    public RightAlignSpan(int align, int color) {
        this.align = align;
        this.color = color;
        this.hasColor = true;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Zero width means no room is reserved in the line, so the text drawn by draw can overlap
        // neighbouring text.
        return 0;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        float x1 = 0, y1 = 0;
        // The x passed in by layout is ignored and the text's right end is set at the canvas
        // width; an align value outside the three constants leaves x1 and y1 at 0.
        switch (align) {
            case ALIGN_RIGHT_TOP:
                x1 = canvas.getWidth() - paint.measureText(text, start, end);
                y1 = paint.getTextSize();
                break;
            case ALIGN_RIGHT_CENTER:
                x1 = canvas.getWidth() - paint.measureText(text, start, end);
                // This is integer division, so a canvas 101 pixels high puts the baseline at 50.
                y1 = canvas.getHeight() / 2;
                break;
            case ALIGN_RIGHT_BOTTOM:
                x1 = canvas.getWidth() - paint.measureText(text, start, end);
                // Lifting the baseline by the font's bottom metric keeps descenders inside the
                // canvas.
                y1 = canvas.getHeight() - paint.getFontMetricsInt().bottom;
                break;
        }
        // Without a color given at construction, keep the paint's current color.
        if (hasColor)
            paint.setColor(color);
        canvas.drawText(text, start, end, x1, y1, paint);
    }
}
