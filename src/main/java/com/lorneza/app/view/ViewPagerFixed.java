/*
 * A ViewPager whose paging can be switched off. It catches any IllegalArgumentException thrown by
 * the base touch handling, logs it, and reports the event as not handled.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import mobi.brisatia.mobile.logging.Log;

/**
 * 可禁止滑动的ViewPager,并忽略触摸处理中抛出的IllegalArgumentException
 */
public class ViewPagerFixed extends ViewPager {

    private boolean isCanScroll = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While false, the short-circuit in both touch methods skips the base class, so the pager
     * neither pages nor intercepts, and touches pass on to its children.
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return isCanScroll && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("ViewPagerFixed", "onTouchEvent", e);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return isCanScroll && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("ViewPagerFixed", "IllegalArgumentException", e);
        }
        return false;
    }

}
