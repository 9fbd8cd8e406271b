package com.lorneza.app.view.recyleview;

import android.support.v7.widget.RecyclerView;

/**
 * Makes a horizontally scrolled RecyclerView move by whole pages (one list width): a fling goes
 * one page in its direction, and a drag that stops between pages settles on the nearest one.
 * The listener is told the page index each time a new page is settled on.
 */
public class PagingScrollHelper {

    /** Told the index of the page the list has settled on. */
    public interface onPageChangeListener {

        void onPageChange(int index);
    }

    private RecyclerView recyclerView;
    private onPageChangeListener onPageChangeListener;
    private int startPage;
    private int currentPage;

    public void setUpRecycleView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                int target = startPage + (velocityX > 0 ? 1 : velocityX < 0 ? -1 : 0);
                scrollToPage(target);
                return true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    startPage = getPageWidth() > 0 ? view.computeHorizontalScrollOffset() / getPageWidth() : 0;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int width = getPageWidth();
                    if (width <= 0) {
                        return;
                    }
                    int offset = view.computeHorizontalScrollOffset();
                    if (offset % width != 0) {
                        scrollToPage(Math.round((float) offset / width));
                    } else if (offset / width != currentPage) {
                        currentPage = offset / width;
                        if (onPageChangeListener != null) {
                            onPageChangeListener.onPageChange(currentPage);
                        }
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    private int getPageWidth() {
        return recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
    }

    private void scrollToPage(int page) {
        int width = getPageWidth();
        int range = recyclerView.computeHorizontalScrollRange();
        int lastPage = width > 0 ? Math.max(0, (range + width - 1) / width - 1) : 0;
        page = Math.max(0, Math.min(page, lastPage));
        recyclerView.smoothScrollBy(page * width - recyclerView.computeHorizontalScrollOffset(), 0);
    }
}
