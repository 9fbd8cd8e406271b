/*
 * Positions every adapter item in a grid of pages laid side by side and scrolls them horizontally
 * by a single pixel offset. onLayoutChildren clamps offsetX to the current content and calls fill,
 * which scraps the attached views and re-adds each item at its page, row and column less offsetX.
 * scrollHorizontallyBy clamps the new offset to the same range and shifts the children already
 * laid out. The compute methods report offsetX, the width of all pages and one page width as the
 * scrollbar's offset, range and extent.
 */
package com.lorneza.app.view.recyleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays items out in pages of rows x columns, filled row by row, with the pages side by side and
 * scrolled horizontally. Each cell gets an equal share of the list's width and height.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    private final int rows;
    private final int columns;
    /**
     * Pixels scrolled from the left edge of the first page, kept between 0 and the total width
     * less one page.
     */
    private int offsetX;

    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int getUsableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getUsableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getPageCount() {
        int perPage = rows * columns;
        // Rounds up so a partial last page counts: 7 items with 2 rows of 3 gives (7 + 5) / 6 = 2
        // pages.
        return (getItemCount() + perPage - 1) / perPage;
    }

    private int getTotalWidth() {
        return getPageCount() * getUsableWidth();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            return;
        }
        // Clamps again because the item count or size may have changed since the last scroll:
        // offset 2000 with two pages 1000 wide becomes 1000, and with a single page the upper
        // bound is 0, so the offset becomes 0.
        offsetX = Math.max(0, Math.min(offsetX, getTotalWidth() - getUsableWidth()));
        fill(recycler);
    }

    /** Adds the cells of every item and places them at their page positions less the scroll. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int perPage = rows * columns;
        int cellWidth = getUsableWidth() / columns;
        int cellHeight = getUsableHeight() / rows;
        for (int i = 0; i < getItemCount(); i++) {
            int page = i / perPage;
            int row = (i % perPage) / columns;
            // Items fill a page row by row: in a 2x2 grid, item 5 is page 1, row (5 % 4) / 2 = 0,
            // column 5 % 2 = 1.
            int column = i % columns;
            int left = getPaddingLeft() + page * getUsableWidth() + column * cellWidth - offsetX;
            int top = getPaddingTop() + row * cellHeight;
            View child = recycler.getViewForPosition(i);
            addView(child);
            // Passing the rest of the usable space as already used leaves each child exactly one
            // cell to measure into.
            int widthUsed = getUsableWidth() - cellWidth;
            int heightUsed = getUsableHeight() - cellHeight;
            measureChildWithMargins(child, widthUsed, heightUsed);
            layoutDecoratedWithMargins(child, left, top, left + cellWidth, top + cellHeight);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, getTotalWidth() - getUsableWidth());
        int newOffset = Math.max(0, Math.min(offsetX + dx, max));
        int consumed = newOffset - offsetX;
        offsetX = newOffset;
        // Children move by the consumed amount rather than dx, so at either end they stop with the
        // offset, and the returned value tells RecyclerView how much of the scroll was taken.
        offsetChildrenHorizontal(-consumed);
        return consumed;
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return offsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getTotalWidth();
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getUsableWidth();
    }
}
