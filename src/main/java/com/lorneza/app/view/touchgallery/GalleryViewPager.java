package com.lorneza.app.view.touchgallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of zoomable images: while the current image is zoomed in, drags pan the image and
 * do not turn the page.
 */
public class GalleryViewPager extends ViewPager {

    private TouchImageView currentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The image on the current page. */
    public void setCurrentView(TouchImageView currentView) {
        this.currentView = currentView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (currentView != null && currentView.isZoomed()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // A second finger lifted mid-drag leaves ViewPager a pointer index it no longer has.
            return false;
        }
    }
}
