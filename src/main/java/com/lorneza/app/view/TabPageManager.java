/*
 * Keeps a TabHost and a ViewPager in step by acting as the pager's adapter and as the listener for
 * both widgets. Each addTab call appends one TabInfo to mTabs and one tab to the host, so a tab's
 * index and its page position are the same number. Tapping a tab moves the pager there, and
 * swiping to a page selects the matching tab. Fragments the adapter builds are stored in their
 * TabInfo so that getCurrentFragment and the scroll-state handling can reach them. The constructor
 * installs the adapter and listeners, so it must run before any tab is added.
 */
package com.lorneza.app.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * Helper class for creating a tab host that has both a tab widget
 * and a view pager.  There are several things that must be done to
 * make these two widgets work together, which this takes care of 
 * for you.  To use, simply create this helper with the fragment manager, tab
 * host, and view pager in which to operate.  Then one or more times call
 * addTab() to add content views to the tabs and view pager.
 */
public class TabPageManager extends FragmentStatePagerAdapter
        implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    /**
     * The list index is both the tab index and the page position, and the order of addTab calls
     * fixes it.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();

    private final FragmentManager mFragmentManager;
    private OnPageSelectListener mOnPageSelectListener;

    static final class TabInfo {
        private final String tag;
        private final Class<?> clazz;
        private final Bundle args;

        /**
         * Stays null until the pager instantiates this page through instantiateItem.
         */
        private Fragment fragment;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clazz = _class;
            args = _args;
        }
    }

    /**
     * The TabHost needs content for every tab, but the pager shows the real content, so each tab
     * gets an empty view with zero minimum size.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabPageManager(FragmentManager fragmentManager, TabHost tabHost, ViewPager pager) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        mContext = tabHost.getContext();
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        // The adapter is set while mTabs is still empty, so the pager starts with a count of 0 and
        // grows as addTab calls notifyDataSetChanged.
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Returns null if the current page has not been instantiated yet, and at least one tab must
     * have been added, because position 0 is looked up even when the list is empty.
     */
    public Fragment getCurrentFragment() {
        int index = mViewPager.getCurrentItem();
        return mTabs.get(index).fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either restores a saved fragment or calls getItem, and both results are
        // recorded here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        TabInfo info = mTabs.get(position);
        info.fragment = fragment;
        return fragment;
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle args) {
        // Any content already set on the spec is replaced by the empty dummy view.
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clazz, args);
        mTabs.add(info);
        mTabHost.addTab(tabSpec);
        // The pager's count grows with the host. For example, the third addTab becomes position 2
        // in both widgets.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // Builds a new instance from the class name and arguments, and FragmentStatePagerAdapter
        // calls it only when it has no fragment for that position.
        return Fragment.instantiate(mContext, info.clazz.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        // The check stops the two listeners from calling each other in a loop. onPageSelected sets
        // the host tab, which calls this method again, but by then both positions match.
        if (mViewPager.getCurrentItem() != position) {
            // Hides the outgoing page's fragment before the pager moves, because the current item
            // still points at the old page at this moment.
            onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
            mViewPager.setCurrentItem(position, true);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Blocks focus on the tab widget's children while the tab changes, so selecting a tab from
        // a swipe does not pull focus into the widget, then restores the earlier setting.
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);

        if (mOnPageSelectListener != null) {
            mOnPageSelectListener.onSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only acts once the current page's fragment exists. The idle state changes nothing.
        if (mTabs.get(mViewPager.getCurrentItem()).fragment != null) {
            // Dragging hides the current fragment, settling shows it again
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mTabs.get(mViewPager.getCurrentItem()).fragment.setUserVisibleHint(false);
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    mTabs.get(mViewPager.getCurrentItem()).fragment.setUserVisibleHint(true);
                    break;
                default:
                    break;
            }
        }
    }

    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        mOnPageSelectListener = onPageSelectListener;
    }

    public interface OnPageSelectListener {
        void onSelected(int position);
    }
}
