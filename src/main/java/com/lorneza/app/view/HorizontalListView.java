/*
 * An AdapterView that keeps one child view per adapter item, side by side from the left, and
 * scrolls them by a pixel offset. Adapter changes only mark the list dirty and request layout; the
 * next onMeasure rebinds every item, measures the children and sums their widths, and onLayout
 * places them from the clamped offset. All touches go to a GestureDetector, whose drags shift the
 * offset and whose taps are hit-tested against the children to call the item click listener.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right. It holds a view for every item (for short lists such as tabs),
 * scrolls sideways by dragging and reports a tapped item to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the content is shifted left, kept between 0 and the width that does not fit (see
     * clampOffset).
     */
    private int scrollOffset;
    /**
     * Sum of the child widths from the last measure; clampOffset reads it.
     */
    private int contentWidth;
    /**
     * Set by rebuild, cleared by onMeasure once it has bound the items.
     */
    private boolean dirty;
    private final GestureDetector gestureDetector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so dragging left gives a positive
                // value and moves the content left.
                scrollBy((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child bounds are in this view's coordinates, as the event's x and y are; the
                    // child index is the item position because bind keeps child i as item i.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts scrolled to its first item.
        scrollOffset = 0;
        rebuild();
    }

    /**
     * Binds the items at the next measure, as a list binds its rows at layout time, so what the
     * adapter sets after its data (such as a title width) shows too.
     */
    private void rebuild() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    /** Binds every item again, reusing the current child views. */
    private void bind() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child at the same index is offered to getView for reuse, so an adapter that
            // returns it causes no add or remove.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = adapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout requests no further layout, which matters since this runs inside
                // onMeasure.
                addViewInLayout(child, i, params, true);
            }
        }
        // Drops children left over when the adapter shrank; a null adapter drops them all.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dirty) {
            dirty = false;
            bind();
        }
        // Children may take at most the height inside the padding, even when this view's height is
        // exact; an unspecified height stays unspecified.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int maxHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // Only a positive pixel width is forced; WRAP_CONTENT and MATCH_PARENT both measure
            // the child at its own width.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight + getPaddingTop() + getPaddingBottom();
        // Widths 80, 120 and 60 with 10px padding each side ask for 280; under an at-most 200 spec
        // the view takes 200 and the rest scrolls.
        setMeasuredDimension(resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        clampOffset();
        // Positions come from scrollOffset alone, so shifts already applied by scrollBy give the
        // same result here.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private void clampOffset() {
        // The largest offset is the content width minus the inner width: content 260 in a 200px
        // view with 10px padding each side allows 80; content that fits allows 0.
        int max = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
    }

    private void scrollBy(int dx) {
        int before = scrollOffset;
        scrollOffset += dx;
        clampOffset();
        // Only the clamped change is applied: offset 70, max 80 and dx 25 clamp to 80, so children
        // shift left by 10.
        int moved = scrollOffset - before;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-moved);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is handled here, so a tap on a row reaches the item click listener.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, so there is no selected view and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
