/*
 * Pages a fixed array of drawable resource ids as full-size, centre-cropped images, one page per
 * id, and forwards any tap on a page to an optional OnGuideClickListener.
 */
package com.lorneza.app.fragment.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class GuideAdapter extends PagerAdapter {

    public interface OnGuideClickListener {
        void onGuideClick();
    }

    private Context context;
    private int[] images;
    private OnGuideClickListener listener;

    public GuideAdapter(Context context, int[] images) {
        // Pages are built with the application context, not the one passed in.
        this.context = context.getApplicationContext();
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough here.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(images[position]);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so setListener or clearListener also takes
                // effect on pages that were already created.
                if (listener != null) {
                    listener.onGuideClick();
                }
            }
        });

        // The page must be added to the container before it is returned, and destroyItem later
        // removes this same view.
        container.addView(imageView);
        return imageView;
    }

    public void setListener(OnGuideClickListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

}
