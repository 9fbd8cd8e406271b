/*
 * Shows a two-tab screen of fund records, one tab for deposits and one for withdrawals, each a
 * FundHistoryListFragment told apart only by its "type" argument. onCreate prepares the request
 * holder and account; onCreateView is routed through FragmentAspectj and inflates the tab-pager
 * layout. onActivityCreated then runs findViews, initViews and initData in that order, because
 * initViews needs the TabHost, ViewPager and TabPageManager that findViews creates. The selected
 * tab's tag is saved under "curTab" and restored on recreation, and each page switch sends an
 * analytics event naming the tab.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.view.TabPageManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 资金查询
 *
 */
public class FundHistoryTabFragment extends BaseContentFragment {

    /**
     * Found in findViews and set up there before any tab is added.
     */
    private TabHost tabHost;
    /**
     * Ties each TabHost tab to a ViewPager page, with pages held by the child fragment manager.
     */
    private TabPageManager tabPageManager;

    private ViewPager viewPager;
    /**
     * Its subscriptions are cancelled in onDestroyView through unAllSubscription.
     */
    private RxApiRequest apiRequest;

    /**
     * Tag of the tab to show; null until initViews restores it from saved state or copies the
     * TabHost's current tag.
     */
    private String currentTab;
    /**
     * Account singleton; its broker type decides whether the trade tips text is shown.
     */
    private AccountManager userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userSession = AccountManager.getInstance(getContext());
    }

    /**
     * Filled by the static block below, so it is set before any instance's onCreateView runs.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("FundHistoryTabFragment.java", FundHistoryTabFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.FundHistoryTabFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 45);
    }

    /**
     * Called back by the aspect's closure. It runs the superclass onCreateView only for its side
     * effects and discards that view. It returns the tab-pager layout inflated without attaching
     * it to container, because the fragment manager attaches the returned view.
     */
    static final View onCreateViewInternal(FundHistoryTabFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs_pager, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewInternal with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // Whatever the aspect returns becomes this fragment's view, so the cast relies on it
            // passing through what onCreateViewInternal produced.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new FundHistoryTabViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewInternal access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the layout from onCreateView, so findViews has views to search; it must run
        // before initViews, which dereferences the fields it assigns.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        tabHost = view.findViewById(android.R.id.tabhost);
        // A TabHost that isn't hosted by a TabActivity needs setup() before tabs can be added.
        tabHost.setup();
        viewPager = view.findViewById(R.id.pager);
        tabPageManager = new TabPageManager(getChildFragmentManager(), tabHost, viewPager);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.trade_menu_fund);
        // Picks up the tag written by onSaveInstanceState; on a first launch currentTab stays
        // null.
        if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            currentTab = savedInstanceState.getString("curTab");
        }
        // The tag given to newTabSpec is what "curTab" stores and what setCurrentTabByTag matches
        // later. Deposit gets type "1" here and withdraw gets "2" below.
        Bundle deposit = new Bundle();
        deposit.putString("type", "1");
        tabPageManager.addTab(
                tabHost.newTabSpec("FundHistoryListFragment_deposit").setIndicator(createTabIndicator(getString(R.string.trade_fund_tab_deposit))),
                FundHistoryListFragment.class, deposit);
        Bundle withdraw = new Bundle();
        withdraw.putString("type", "2");
        tabPageManager.addTab(
                tabHost.newTabSpec("FundHistoryListFragment_withdraw").setIndicator(createTabIndicator(getString(R.string.trade_fund_tab_withdraw))),
                FundHistoryListFragment.class, withdraw);
        // First launch: currentTab is null, so it becomes the first tab's tag
        // "FundHistoryListFragment_deposit". Recreated while on withdraw: the saved
        // "FundHistoryListFragment_withdraw" differs from the current deposit tag, so the else
        // branch switches tabs.
        if (currentTab == null || currentTab.equals(tabHost.getCurrentTabTag())) {
            currentTab = tabHost.getCurrentTabTag();
        } else {
            tabHost.setCurrentTabByTag(currentTab);
        }
        Log.d("mCurTab=" + currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 follow the order the tabs were added; the event carries the
                // localized tab title, and any other position sends nothing.
                if (position == 0) {
                    AnalyticsProvider.getInstance().track2("capita_details_switch", EventConstants.capitaDetailsSwitch(getString(R.string.trade_fund_tab_deposit)));
                } else if (position == 1) {
                    AnalyticsProvider.getInstance().track2("capita_details_switch", EventConstants.capitaDetailsSwitch(getString(R.string.trade_fund_tab_withdraw)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tip text is visible only for broker type 2 and hidden for every other value.
        if (userSession.getBrokerType() == 2) {
            findViewById(R.id.text_trade_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.text_trade_tips).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabHost is still null if state is saved before findViews ran, so the tag is only written
        // once the tabs exist.
        if (tabHost != null) {
            outState.putString("curTab", tabHost.getCurrentTabTag());
        }
    }

    private View createTabIndicator(String title) {
        // Inflated with no parent, so the root's layout params are dropped and the TabHost sizes
        // the indicator; the layout must contain a TextView with id text1.
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        ((TextView) tabIndicator.findViewById(android.R.id.text1)).setText(title);
        return tabIndicator;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests before the superclass tears the view down.
        apiRequest.unAllSubscription();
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
        return null;
    }
}
