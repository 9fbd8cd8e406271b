/*
 * Supplies a fixed list of prebuilt page views to a ViewPager. Each page is added to the container
 * when the pager instantiates it and removed when the pager destroys it, and the view itself
 * serves as the page's key.
 */
package mobi.brisatia.mobile.sdk.chat.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情,pager适配器
 */

public class FacePageAdapter extends PagerAdapter {

    /**
     * Pages in pager order; a null list gives zero pages.
     */
    private List<View> views;

    public FacePageAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return (views != null) ? views.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Since instantiateItem returns the view itself, an identity check matches a page to its
        // key.
        return view == object;
    }
}
