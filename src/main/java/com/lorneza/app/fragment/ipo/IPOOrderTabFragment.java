/*
 * Hosts two order tabs, subscribed orders (IPOOrderDetailFragment) and rescinded orders
 * (IPOOrderRescindedFragment), in a TabHost tied to a ViewPager by TabPageManager, with action-bar
 * tabs mirroring the selection. The starting tab comes from the "curTab" argument, from saved
 * state, or from the session under TAG + "_tab". onDestroyView writes the tab back to the session.
 * Each page change sends a new_share_switch analytics event labelled with that tab's title.
 */
package com.lorneza.app.fragment.ipo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.view.TabPageManager;

import mobi.brisatia.mobile.actionbar.ActionTabItem;
import mobi.brisatia.mobile.actionbar.view.ActionTabView;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class IPOOrderTabFragment extends BaseContentFragment {
    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPageManager tabPageManager;
    private AccountManager accountManager;
    /**
     * Holds a tab tag, which is one of the two class-name strings given to newTabSpec in
     * setupTabs.
     */
    private String currentTab;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getContext());
        if (getArguments() != null) {
            // Lets the caller open a given tab; the value takes effect only if it matches one of
            // the tags in setupTabs.
            currentTab = getArguments().getString("curTab");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(final View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // A TabHost found by id outside a TabActivity must have setup() called before any tab is
        // added.
        tabHost.setup();
        viewPager = (ViewPager) view.findViewById(R.id.pager);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setTitle(R.string.IPO_trade_tab_order_detail);
        // Tabs must exist before setCurrentTabByTag below can find a tag.
        setupTabs();
        // With no saved state, the argument wins and the session value is used only when the
        // argument is empty; a restored "curTab" overrides the argument.
        if (savedInstanceState == null && TextUtils.isEmpty(currentTab)) {
            currentTab = getSession().getString(TAG + "_tab", null);
        } else if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            currentTab = savedInstanceState.getString("curTab");
        }
        Log.d("mCurTab=" + currentTab);
        // When the chosen tag differs from the one showing, both the TabHost and the action-bar
        // tab are switched so they agree; otherwise the default tab's tag is recorded.
        if (currentTab != null && !currentTab.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(currentTab);
            getCustomActionBar().getActionTab().setTabSelected(tabHost.getCurrentTab());
        } else {
            currentTab = tabHost.getCurrentTabTag();
        }
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabHost != null) {
            // Written under the same key that initViews reads back.
            outState.putString("curTab", tabHost.getCurrentTabTag());
        }
    }

    private void setupTabs() {
        tabPageManager = new TabPageManager(getChildFragmentManager(), tabHost, viewPager);
        // Adding order fixes the indexes: 0 is subscribed and 1 is rescinded, which the action-bar
        // switch and onPageSelected both rely on.
        tabPageManager.addTab(tabHost.newTabSpec("IPOOrderDetailFragment").setIndicator(createTabView(getString(R.string.IPO_trade_tab_order_detail_subscribed))), IPOOrderDetailFragment.class, null);
        tabPageManager.addTab(tabHost.newTabSpec("IPOOrderRescindedFragment").setIndicator(createTabView(getString(R.string.IPO_trade_tab_order_detail_rescinded))), IPOOrderRescindedFragment.class, null);
        // 顶部tab
        getCustomActionBar().getActionTab().setOnTabSelectedListener(new ActionTabView.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(ActionTabItem item) {
                // Action-bar item ids 0 and 1 map straight to TabHost indexes; any other id
                // changes nothing.
                switch (item.getId()) {
                    case 0:
                        if (isEnable()) {
                            tabHost.setCurrentTab(0);
                        }
                        break;
                    case 1:
                        if (isEnable()) {
                            tabHost.setCurrentTab(1);
                        }
                        break;
                }
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 logs the subscribed tab's title and position 1 logs the rescinded
                // tab's title.
                if (position == 0) {
                    AnalyticsProvider.getInstance().track2("new_share_switch", EventConstants.newShareSwitch(getString(R.string.IPO_trade_tab_order_detail_subscribed)));
                } else if (position == 1) {
                    AnalyticsProvider.getInstance().track2("new_share_switch", EventConstants.newShareSwitch(getString(R.string.IPO_trade_tab_order_detail_rescinded)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private View createTabView(final String text) {
        // Inflated with no parent because the TabHost attaches it as the tab indicator.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stored in the session so a later instance opened without an argument returns to this
        // tab; the action-bar tabs are cleared so they do not stay behind once this view is gone.
        currentTab = tabHost.getCurrentTabTag();
        if (currentTab != null)
            getSession().put(TAG + "_tab", currentTab);
        getCustomActionBar().clearActionTabs();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

}
