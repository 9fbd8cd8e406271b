/*
 * Draws a row of dots, one for each page of the attached pager's adapter, with the dot of the
 * selected page filled. setViewPager registers the view as the pager's page listener, seeds the
 * selected page and asks for a new layout, since the width depends on the page count. After that,
 * onPageSelected moves the filled dot and redraws it. All three pager callbacks are passed on to
 * the optional listener from setOnPageChangeListener. Each dot gets a slot four radii wide, and
 * onMeasure and onDraw both use that slot width.
 */
package mobi.brisatia.mobile.sdk.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import mobi.brisatia.mobile.sdk.im.R;

/**
 * The face pane's page dots, one per page of the pager, the current one filled (attributes
 * centered, fillColor, pageColor, radius, strokeColor, strokeWidth). It listens to the pager
 * itself; the caller's page listener goes to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Fills the inside of every dot. It is skipped at draw time while its alpha is 0, which is the
     * case with the transparent default.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Draws the outline of every dot.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills only the dot of the selected page, drawn over its outline.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final boolean centered;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults are given in dp and scaled by density: the radius is 3dp and the stroke is
        // 1dp, so at density 2 they are 6px and 2px.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
        radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.LTGRAY));
        strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.DKGRAY));
        // Recycle only after the last attribute is read, because the TypedArray cannot be read
        // afterwards.
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Seeding from the pager makes the first draw show the right page without waiting for an
        // onPageSelected call.
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getPageCount() {
        // With no pager or no adapter the count is 0, so onDraw draws nothing and the measured
        // width is only the padding. The count is read again on each measure and draw.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Worked example: with a 6px radius and 5 pages, the content width is 5 * 24 = 120px and
        // the height is 12 + 2 + 1 = 15px, plus padding. resolveSize then applies the parent's
        // spec.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 4 * radius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 4 * radius;
        // Each dot sits in the middle of a slot of step pixels.
        float left = getPaddingLeft() + step / 2;
        if (centered) {
            // This shifts the row so it sits in the middle of the content width. With width 200,
            // no padding, 5 pages and a step of 24, left is 12 + (200 - 120) / 2 = 52, and the dot
            // centres are 52, 76, 100, 124 and 148.
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2f;
        }
        // A stroke straddles the circle's edge, so half its width is added to keep the top of the
        // outline below the top padding.
        float cy = getPaddingTop() + radius + strokePaint.getStrokeWidth() / 2;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, radius, pagePaint);
            }
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        // The filled dot is drawn last so it covers the outline of the selected slot.
        canvas.drawCircle(left + currentPage * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection changes the drawing. Scroll offsets in onPageScrolled do not move the
        // filled dot.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
