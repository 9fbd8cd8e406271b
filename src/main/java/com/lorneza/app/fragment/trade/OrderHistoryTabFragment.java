/*
 * Shows order history on two pages: orders (category "0") and deals (category "1"). Both pages are
 * filtered by a from/to date range that defaults to the last 30 days. onActivityCreated runs
 * findViews, initViews and initData in that order, so the view fields are set before any listener
 * uses them. The action bar tabs and the ViewPager follow each other both ways: tapping an action
 * tab switches the TabHost, and a page change selects the matching action tab. The search button
 * and the first page selection reload the current list fragment with the stored dates.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.DateTimePicker;
import com.lorneza.app.view.TabPageManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.actionbar.ActionTab;
import mobi.brisatia.mobile.actionbar.ActionTabItem;
import mobi.brisatia.mobile.actionbar.view.ActionTabView;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * 历史委托/成交 Tab
 */
public class OrderHistoryTabFragment extends BaseContentFragment {

    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPageManager tabPageManager;
    /**
     * Tag of the selected tab. It is restored from the "curTab" key in saved state, updated by the
     * action tab listener, and compared with the TabHost's tag after the tabs are added.
     */
    private String currentTabTag;

    private TextView fromDateView;
    private TextView toDateView;
    private TextView searchView;
    private ViewStub tabViewStub;
    /**
     * Date strings in the form TimeUtils produces. They go into each page's arguments when the
     * tabs are built, and into every reload.
     */
    private String fromDate;
    private String toDate;

    /**
     * False until a page selection has triggered a reload. Search clears it so that the next page
     * selection reloads again.
     */
    private boolean pageLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dates are not written to saved state, so a recreated fragment starts again from this
        // default range of today minus 30 days through today.
        fromDate = TimeUtils.addDay(TimeUtils.getCurrentDate(), -30);
        toDate = TimeUtils.getCurrentDate();
    }

    /**
     * Filled once by initStaticParts in the static initializer, so it is set before any
     * onCreateView call builds a join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("OrderHistoryTabFragment.java", OrderHistoryTabFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.OrderHistoryTabFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 56);
    }

    /**
     * Work that runs inside the aspect in place of onCreateView. It calls the base class
     * onCreateView only for its side effects and discards the result. It then inflates the tab
     * pager layout without attaching it to container. The joinPoint argument is not used here.
     */
    static final View inflateTabsPager(OrderHistoryTabFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs_pager, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateTabsPager with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect's return value is cast to View, so the closure path has to hand back the
            // layout inflated in inflateTabsPager.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new OrderHistoryTabViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)"; no value
        // is ever returned.
        throw (T) thrown;
    }

    // Gives the static inflateTabsPager access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the layout returned from onCreateView. findViews must run first because
        // initViews dereferences every field it sets.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() is needed before tabs are added to a TabHost that was found by id rather than
        // created by a TabActivity.
        tabHost.setup();
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager nests the page fragments in this fragment's lifecycle.
        tabPageManager = new TabPageManager(getChildFragmentManager(), tabHost, viewPager);

        tabViewStub = (ViewStub) view.findViewById(R.id.viewStub_tab);
        // The layout must be set before inflate(). The date and search views looked up below exist
        // only in this inflated header, so these calls must come before those lookups.
        tabViewStub.setLayoutResource(R.layout.layout_header_time_select);
        tabViewStub.inflate();

        fromDateView = (TextView) view.findViewById(R.id.text_order_history_from);
        toDateView = (TextView) view.findViewById(R.id.text_order_history_to);
        searchView = (TextView) view.findViewById(R.id.text_order_history_search);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("");

        getCustomActionBar().getActionTab().setOnTabSelectedListener(new ActionTabView.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(ActionTabItem actionTabItem) {
                // Any other id falls through and leaves currentTabTag and the TabHost unchanged.
                switch (actionTabItem.getId()) {
                    case R.id.id_action_tab_order_history:
                        currentTabTag = "OrderHistoryListFragment";
                        tabHost.setCurrentTabByTag(currentTabTag);
                        break;
                    case R.id.id_action_tab_order_deal:
                        currentTabTag = "OrderHistoryListFragment_deal";
                        tabHost.setCurrentTabByTag(currentTabTag);
                        break;
                }
                return false;
            }
        });

        // Brings back the tab that was showing before recreation. onSaveInstanceState writes this
        // key.
        if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            currentTabTag = savedInstanceState.getString("curTab");
        }


        fromDateView.setText(fromDate);
        toDateView.setText(toDate);

        //委托
        Bundle commBundle = new Bundle();
        // Category "0" marks the orders page. refreshOrderList passes the same value when this
        // page is visible.
        commBundle.putString("category", "0");
        commBundle.putString("mFromDate", fromDate);
        commBundle.putString("mToDate", toDate);
        tabPageManager.addTab(tabHost.newTabSpec("OrderHistoryListFragment")
                .setIndicator(createTabIndicator(getString(R.string.trade_order_history_tab))),
                OrderHistoryListFragment.class, commBundle);

        //成交
        Bundle mchBundle = new Bundle();
        // Both pages use the same list fragment class and differ only in the category argument.
        mchBundle.putString("category", "1");
        mchBundle.putString("mFromDate", fromDate);
        mchBundle.putString("mToDate", toDate);
        tabPageManager.addTab(tabHost.newTabSpec("OrderHistoryListFragment_deal")
                        .setIndicator(createTabIndicator(getString(R.string.trade_order_history_tab_deal))),
                OrderHistoryListFragment.class, mchBundle);

        // If a restored tag differs from the tab the TabHost shows, the TabHost switches to it.
        // Otherwise the tag is taken from the TabHost, which on a fresh start is the first tab
        // added.
        if (currentTabTag != null && !currentTabTag.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(currentTabTag);
        } else {
            currentTabTag = tabHost.getCurrentTabTag();
        }
        Log.d("mCurTab=" + currentTabTag);

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePicker.setDate(getContext(), toDate, new DateTimePicker.OnDateSetListener() {
                    @Override
                    public void OnDateSet(String status) {
                        // A picked date later than today is clamped to today. A start date later
                        // than this end date is not checked here; only search rejects it.
                        if (TimeUtils.convertToDate(status).after(TimeUtils.convertToDate(TimeUtils.getCurrentDate()))) {
                            status = TimeUtils.getCurrentDate();
                        }
                        toDateView.setText(status);
                        toDate = status;
                    }
                });
            }
        });

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePicker.setDate(getContext(), fromDate, new DateTimePicker.OnDateSetListener() {
                    @Override
                    public void OnDateSet(String status) {
                        // Same clamp to today as for the end date. Nothing compares the result
                        // with toDate until search is pressed.
                        if (TimeUtils.convertToDate(status).after(TimeUtils.convertToDate(TimeUtils.getCurrentDate()))) {
                            status = TimeUtils.getCurrentDate();
                        }
                        fromDateView.setText(status);
                        fromDate = status;
                    }
                });
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a start date after the end date. Equal dates pass because after() is
                // strict.
                if (TimeUtils.convertToDate(fromDate).after(TimeUtils.convertToDate(toDate))) {
                    showToast(R.string.trade_order_history_data_error);
                } else {
                    // Cleared so that the next page selection also reloads with the new range.
                    pageLoaded = false;
                    // The category follows the visible tab's tag: "0" for the orders tag and "1"
                    // for any other tag.
                    refreshOrderList(tabHost.getCurrentTabTag().equals("OrderHistoryListFragment") ? "0" : "1");
                }
            }
        });

        tabPageManager.setOnPageSelectListener(new TabPageManager.OnPageSelectListener() {
            @Override
            public void onSelected(int location) {
                // Reloads only on the first selection after creation or after a search. Later
                // swipes keep the list that each page already shows.
                if(!pageLoaded){
                    refreshOrderList(location == 0 ? "0" : "1");
                    pageLoaded = true;

                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Sends an analytics event for each page shown, labelled with that page's title
                // string. Positions other than 0 and 1 send nothing.
                if (position == 0) {
                    AnalyticsProvider.getInstance().track2("historical_entrustment", EventConstants.historicalEntrustment(getString(R.string.trade_order_history_tab)));
                } else if (position == 1) {
                    AnalyticsProvider.getInstance().track2("historical_entrustment", EventConstants.historicalEntrustment(getString(R.string.trade_order_history_tab_deal)));
                }
                // Starts from the orders tab, so any position other than 1 selects it.
                int id = R.id.id_action_tab_order_history;
                switch (position) {
                    case 0:
                        id = R.id.id_action_tab_order_history;
                        break;
                    case 1:
                        id = R.id.id_action_tab_order_deal;
                        break;
                }
                getCustomActionBar().getActionTab().setTabSelected(id);


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void refreshOrderList(String category) {
        // Skips the reload when the manager returns no current fragment or the fragment reports
        // that it is not enabled.
        OrderHistoryListFragment f = (OrderHistoryListFragment) tabPageManager.getCurrentFragment();
        if (f != null && f.isEnable()) {
            f.reloadOrders(fromDate, toDate, category);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabHost != null) {
            // tabHost stays null if findViews never ran, so no tag is written in that case.
            // initViews reads the tag back.
            outState.putString("curTab", tabHost.getCurrentTabTag());
        }
    }

    private View createTabIndicator(String title) {
        // Inflated with no parent, so the root layout params from the XML are not applied.
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        TextView tv = (TextView) tabIndicator.findViewById(android.R.id.text1);
        tv.setText(title);
        // The title text is hidden, and the visible labels come from the action bar tabs added in
        // onResume.
        tv.setVisibility(View.GONE);
        return tabIndicator;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置Tab
        int counts = getCustomActionBar().getActionTab().getTabs().size();
        // Tabs are added only when the action bar has none, so repeated resumes do not duplicate
        // them. onDestroyView clears them, so they are added again after the view is rebuilt.
        if (counts == 0) {
            ActionTab actiontab = getCustomActionBar().getActionTab();
            actiontab.newTab(R.id.id_action_tab_order_history,
                    getString(R.string.trade_order_history_tab), 1);
            actiontab.newTab(R.id.id_action_tab_order_deal,
                    getString(R.string.trade_order_history_tab_deal), 0);

            // Looked up in the activity by the action tab ids. Each view that is found is given a
            // fixed width through setTabWidth.
            View menu = getActivity().findViewById(R.id.id_action_tab_order_history);
            if (menu != null) {
                setTabWidth(menu);
            }
            View quickClose = getActivity().findViewById(R.id.id_action_tab_order_deal);
            if (quickClose != null) {
                setTabWidth(quickClose);
            }
        }
        int id = R.id.id_action_tab_order_history;
        // Mirrors the TabHost's page onto the action bar on every resume. Positions other than 0
        // and 1 fall back to the orders tab.
        switch (tabHost.getCurrentTab()) {
            case 0:
                id = R.id.id_action_tab_order_history;
                break;
            case 1:
                id = R.id.id_action_tab_order_deal;
                break;
        }
        getCustomActionBar().getActionTab().setTabSelected(id);
    }

    private void setTabWidth(View menu) {
        ViewGroup.LayoutParams layoutParams = menu.getLayoutParams();
        // Converts the fixed 100dp width to pixels with the view's own context before it is
        // assigned.
        layoutParams.width = (int) ViewUtils.dpToPx(menu.getContext(), 100.0F);
        menu.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroyView() {
        // Removes the action tabs added in onResume. This happens before super.onDestroyView(),
        // while the action bar is still reachable through this fragment.
        getCustomActionBar().clearActionTabs();
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returns no fragment as the target for up navigation.
        return null;
    }
}
