/*
 * Hosts four IPO list pages in a tabbed pager, where setupTabs registers each page with a
 * TabPageManager that ties the TabHost to the ViewPager, using the page class's simple name as the
 * tab tag. initViews picks the starting tab from the arguments, the saved state or a session
 * value, and onDestroyView writes the current tag back to the session so a later fresh open
 * restores it. Action bar tab clicks drive the TabHost, and selecting the first two pages sends an
 * analytics event. The order-detail menu item routes to login, an account-opening guide or the
 * order page, and onFragmentResult acts on the first two results.
 */
package com.lorneza.app.fragment.ipo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.open.AccountHKOpenGuide;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.view.TabPageManager;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.actionbar.ActionTabItem;
import mobi.brisatia.mobile.actionbar.view.ActionTabView;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 港股打新 ipo tab
 */

public class IPOTabFragment  extends BaseContentFragment {
    /**
     * Tag of the selected tab, which is a page fragment's simple class name such as
     * "IPOListFragment"; it may come from the arguments, saved state or the session.
     */
    private String currentTab;
    private AccountManager accountManager;
    private TabHost tabHost;
    private TabPageManager tabPageManager;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getContext());
        // An argument "curTab" asks for a specific starting tab and takes priority over the
        // session value on a fresh start.
        if (getArguments() != null)
            currentTab = getArguments().getString("curTab");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs_pager, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first, because setupTabs inside initViews uses tabHost and viewPager.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // A TabHost obtained with findViewById needs setup() before any tab is added, or addTab
        // fails.
        tabHost.setup();
        viewPager = (ViewPager) view.findViewById(R.id.pager);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.IPO_trade_tab_title);
        setupTabs();
        // On a fresh start with no argument tab, the session value stored by onDestroyView is
        // used. After a restore, a saved "curTab" replaces the argument. A restore without that
        // key keeps the argument value.
        if (savedInstanceState == null && TextUtils.isEmpty(currentTab))
            currentTab = getSession().getString(TAG + "_tab", null);
        else if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            currentTab = savedInstanceState.getString("curTab");

        }
        Log.d("mCurTab=" + currentTab);
        // The tab only changes when the wanted tag differs from the current one, and the action
        // bar highlight is moved to the same index. Otherwise currentTab just records whatever tag
        // the TabHost already shows.
        if (currentTab != null && !currentTab.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(currentTab);
            getCustomActionBar().getActionTab().setTabSelected(tabHost.getCurrentTab());
        } else
            currentTab = tabHost.getCurrentTabTag();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        menu.addMenu(1, R.string.IPO_trade_tab_order_detail, -1, MenuItem.SHOW_AS_ACTION_IF_ROOM);//认购详情
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        switch (item.getId()) {
            case 1:
                //打新页签---认购详情
                if (!accountManager.isLoggedIn()) {
                    //跳转登录
                    replaceFragmentForResult(UserLoginFragment.class, "UserLoginFragment", null, 100);
                } else {
                    // A logged-in user whose broker type is neither 0 nor 1, or whose process is
                    // not complete, goes to the guide. For example, broker type 2 opens the guide
                    // with request code 101, while type 1 with a complete process opens
                    // IPOOrderTabFragment.
                    if ((accountManager.getBrokerType() != 0 && accountManager.getBrokerType() != 1) || !accountManager.isProcessComplete()) {
                        //跳转开户申请情况
                        replaceFragmentForResult(AccountHKOpenGuide.class, "AccountHKOpenGuide", null, 101);
                    } else {
                        //跳转打新认购详情
                        replaceFragment(IPOOrderTabFragment.class, "IPOOrderTabFragment", null);
                    }
                }
                break;
            default:

                break;
        }

        // Every item, including id 1, is still passed on to the base class after handling.
        return super.onMenuActionSelected(item);
    }

    private View createTabIndicator(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        TextView tvTitle = ((TextView) view.findViewById(android.R.id.text1));
        tvTitle.setText(title);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabHost is null if the view was never created, so no tag is saved then.
        if (tabHost != null)
            outState.putString("curTab", tabHost.getCurrentTabTag());
    }

    private void setupTabs() {
        tabPageManager = new TabPageManager(getChildFragmentManager(), tabHost, viewPager);
        // The order of these four addTab calls fixes the tab indices 0 to 3, which onPageSelected
        // and the action bar item ids rely on.
        tabPageManager.addTab(tabHost.newTabSpec(IPOScheduleListFragment.class.getSimpleName()).setIndicator(createTabIndicator(getString(R.string.IPO_trade_tab_schedule))), IPOScheduleListFragment.class, null);
        tabPageManager.addTab(tabHost.newTabSpec(IPOListFragment.class.getSimpleName()).setIndicator(createTabIndicator(getString(R.string.IPO_trade_tab_new_share))), IPOListFragment.class, null);
        tabPageManager.addTab(tabHost.newTabSpec(IPOTobeListedFragment.class.getSimpleName()).setIndicator(createTabIndicator(getString(R.string.IPO_trade_tab_tobe_listed))), IPOTobeListedFragment.class, null);
        tabPageManager.addTab(tabHost.newTabSpec(IPOAlreadyListedFragment.class.getSimpleName()).setIndicator(createTabIndicator(getString(R.string.IPO_trade_tab_already_listed))), IPOAlreadyListedFragment.class, null);
        getCustomActionBar().getActionTab().setOnTabSelectedListener(new ActionTabView.OnTabSelectedListener() {

            @Override
            public boolean onTabSelected(ActionTabItem item) {
                if (isEnable()) {
                    // The action tab item's id is used directly as the TabHost index, and clicks
                    // are ignored while isEnable() is false.
                    tabHost.setCurrentTab(item.getId());
                }
                return false;
            }

        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Only pages 0 (schedule) and 1 (new shares) send the switch event; pages 2 and 3
                // send nothing.
                if (arg0 == 0) {
                    AnalyticsProvider.getInstance().track2("new_share_switch",
                            EventConstants.newShareSwitch(IPOTabFragment.this.getString(R.string.IPO_trade_tab_schedule)));
                } else if (arg0 == 1) {
                    AnalyticsProvider.getInstance().track2("new_share_switch",
                            EventConstants.newShareSwitch(IPOTabFragment.this.getString(R.string.IPO_trade_tab_new_share)));
                }
            }

        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        //开户申请返回,退出当前界面
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            popBackStack();
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //登录需要刷新IPO列表
            getSession().put("refreshIPOListFragmentDate", true);
        }
    }

    @Override
    public void onDestroyView() {
        // The tag is read before the view is torn down and stored under TAG + "_tab", the key
        // initViews reads on a fresh start. The action tabs added for this page are then cleared
        // from the shared action bar.
        currentTab = tabHost.getCurrentTabTag();
        if (currentTab != null) {
            getSession().put(TAG + "_tab", currentTab);
        }
        getCustomActionBar().clearActionTabs();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }
}
