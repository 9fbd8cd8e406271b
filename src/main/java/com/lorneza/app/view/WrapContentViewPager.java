/*
 * Makes a ViewPager as tall as one chosen child. Each measure pass measures that child with no
 * height limit, then forces the pager's own height to match.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import mobi.brisatia.mobile.logging.Log;

/**
 * 解决ViewPager高度固定,需要刷新的问题
 */
public class WrapContentViewPager extends ViewPager {

    private int mCurrentPagePosition = 0;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The index counts the pager's current child views, not adapter positions. If no child
            // is there, the original spec passes through, and an exception is logged before the
            // base measure still runs.
            View view = getChildAt(mCurrentPagePosition);
            if (view != null) {
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            Log.e("WrapContentViewPager", "onMeasure", e);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the index and requests layout, so the next onMeasure resizes the pager to that child.
     */
    public void reMeasureCurrentPage(int position) {
        mCurrentPagePosition = position;
        requestLayout();
    }

}
