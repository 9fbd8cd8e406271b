package com.lorneza.app.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import mobi.brisatia.mobile.base.BaseFragment;

/**
 * Shows one fragment per tab of a TabLayout in a container. Each tab is added under a position
 * key (its id, not its index: keys may leave gaps); the listener is told the key of the tab
 * chosen. A tab's fragment is added the first time it is chosen (or taken back by its tag) and
 * detached (kept) while another tab shows.
 */
public class TabLayoutManager implements TabLayout.OnTabSelectedListener {

    /** Told the position key of the tab chosen. */
    public interface OnTabSelectedListener {
        void onSelected(int position);
    }

    private static final class TabInfo {
        private final int position;
        private final Class<?> clazz;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(int position, Class<?> clazz, Bundle args) {
            this.position = position;
            this.clazz = clazz;
            this.args = args;
        }
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final TabLayout tabLayout;
    private final SparseArray<TabInfo> tabs = new SparseArray<>();
    private TabInfo currentTab;
    private OnTabSelectedListener onTabSelectedListener;

    public TabLayoutManager(FragmentManager fragmentManager, int containerId, TabLayout tabLayout) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.tabLayout = tabLayout;
        tabLayout.addOnTabSelectedListener(this);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    /** Appends tab under position; selected shows its fragment now. */
    public void addTab(int position, TabLayout.Tab tab, Class<?> clazz, Bundle args, boolean selected) {
        tabs.put(position, new TabInfo(position, clazz, args));
        tab.setTag(position);
        tabLayout.addTab(tab, selected);
    }

    /** The fragment of the tab showing, or null before one shows. */
    public BaseFragment getCurrentTab() {
        return currentTab != null && currentTab.fragment instanceof BaseFragment
                ? (BaseFragment) currentTab.fragment : null;
    }

    /** Stops following the tab layout. */
    public void destroy() {
        tabLayout.removeOnTabSelectedListener(this);
        onTabSelectedListener = null;
        currentTab = null;
        tabs.clear();
    }

    private void showTab(TabInfo info) {
        if (info == null || info == currentTab) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A tab's fragment that a restored screen put back is found by its tag and reused; every
        // tab's fragment but the chosen one is detached.
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.valueAt(i);
            if (tab.fragment == null) {
                tab.fragment = fragmentManager.findFragmentByTag(tag(tab));
            }
            if (tab != info && tab.fragment != null && !tab.fragment.isDetached()) {
                ft.detach(tab.fragment);
            }
        }
        if (info.fragment == null) {
            info.fragment = Fragment.instantiate(tabLayout.getContext(), info.clazz.getName(), info.args);
            ft.add(containerId, info.fragment, tag(info));
        } else {
            ft.attach(info.fragment);
        }
        currentTab = info;
        ft.commitAllowingStateLoss();
    }

    private static String tag(TabInfo info) {
        return info.clazz.getSimpleName() + info.position;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (!(tab.getTag() instanceof Integer)) {
            return;
        }
        int position = (Integer) tab.getTag();
        showTab(tabs.get(position));
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onSelected(position);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
