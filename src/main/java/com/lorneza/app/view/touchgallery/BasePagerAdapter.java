package com.lorneza.app.view.touchgallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of items whose pages are plain views. The item change listener is told each
 * time another page becomes the current one.
 */
public class BasePagerAdapter<T> extends PagerAdapter {

    /** Told the position of the page that became current. */
    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    protected final Context mContext;
    protected final List<T> mResources;
    protected int mCurrentPosition = -1;
    protected OnItemChangeListener mOnItemChangeListener;

    public BasePagerAdapter(Context context, List<T> resources) {
        this.mContext = context;
        this.mResources = resources != null ? resources : new ArrayList<T>();
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.mOnItemChangeListener = listener;
    }

    /** The value of a theme attribute of the context, e.g. a drawable's resourceId. */
    public TypedValue getAttrTypedValue(int attr) {
        TypedValue value = new TypedValue();
        mContext.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (mCurrentPosition == position) {
            return;
        }
        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(position);
        }
    }
}
