/*
 * Hosts one tab per market read from the assets, each showing a MarketListFragment in a ViewPager
 * kept in step with a TabHost by TabPageManager. The starting tab comes from the "destTab"
 * argument, then saved state under "curTab", then the tag stored in the session, then a default
 * chosen by whether trading hours are open. When the view is destroyed, the current tab is written
 * back to the session so the next visit reopens it. Page selections send an analytics event, and
 * hidden-state changes are forwarded to every child fragment.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.model.quote.Market;
import com.lorneza.app.util.AssetsUtils;
import com.lorneza.app.util.TimeUtils2;
import com.lorneza.app.view.TabPageManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class MarketTabFragment extends BaseContentFragment {

    /**
     * Holds a tab tag of the form "MarketListFragment_" plus an exchange, the same form setupTabs
     * gives each tab.
     */
    private String currentTab;
    private TabPageManager tabPageManager;
    private TabHost tabHost;
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A destTab value only selects a tab if it uses that tag form.
            currentTab = getArguments().getString("destTab");
            Log.e(TAG, "mCurTab:" + currentTab);
        }
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("MarketTabFragment.java", MarketTabFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.MarketTabFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 49);
    }

    static final View createFragmentView(MarketTabFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        // The base result is discarded. The tabs-and-pager layout is inflated unattached, for the
        // fragment manager to add.
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs_pager, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new MarketTabFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Gives the static createFragmentView a way to reach the base implementation, which it cannot
     * call with super.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first, since initViews uses tabHost and pager.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View root) {
        tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        // Required before tabs are added to a TabHost obtained with findViewById.
        tabHost.setup();
        pager = (ViewPager) root.findViewById(R.id.pager);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Log.d("mCurTab=" + currentTab);
        // Tabs must exist before a tab can be selected by its tag below.
        setupTabs();

        // On a fresh start without destTab, the session value wins. With nothing stored, the
        // default is "MarketListFragment_HKEX" during trading hours and "MarketListFragment_US"
        // otherwise. On a restore, the saved "curTab" replaces any argument value. In every other
        // case the destTab argument stands.
        if (savedInstanceState == null && TextUtils.isEmpty(currentTab)) {
            Log.d("isHkTradeTime=" + TimeUtils2.isTradingHours());
            String tab = "MarketListFragment_";
            if (TimeUtils2.isTradingHours()) {
                tab += "HKEX";
            } else {
                tab += "US";
            }
            currentTab = getSession().getString(TAG + "_tab", tab);
        } else if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            currentTab = savedInstanceState.getString("curTab");
        }

        // If there is no wanted tag, or it is already showing, currentTab is synced to the tag the
        // host currently shows.
        if (currentTab != null && !currentTab.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(currentTab);
        } else {
            currentTab = tabHost.getCurrentTabTag();
        }
        Log.d("mCurTab=" + currentTab);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages 0, 1 and 2 report the US, HK and CN names in that order. Any higher index
                // sends no event, so this relies on the asset order matching.
                if (i == 0) {
                    AnalyticsProvider.getInstance().track2("quotes_market_kind",EventConstants.stockName(getString(R.string.stock_market_tab_us)));
                } else if (i == 1) {
                    AnalyticsProvider.getInstance().track2("quotes_market_kind",EventConstants.stockName(getString(R.string.stock_market_tab_hk)));
                } else if(i == 2){
                    AnalyticsProvider.getInstance().track2("quotes_market_kind",EventConstants.stockName(getString(R.string.stock_market_tab_cn)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabHost is null when no view was ever created. The saved tag is read back in initViews.
        if (tabHost != null) {
            outState.putString("curTab", tabHost.getCurrentTabTag());
        }
    }

    private void setupTabs() {
        List<Market> markets = AssetsUtils.loadMarketTabs(getContext());
        // Keeps two pages on each side of the current one alive, so with three markets all three
        // fragments stay in memory from any position.
        pager.setOffscreenPageLimit(2);
        tabPageManager = new TabPageManager(getChildFragmentManager(), tabHost, pager);
        for(int i=0; i<markets.size(); i++){
            final Bundle args = new Bundle();
            // The cast requires Market to be Parcelable. Each tab's MarketListFragment receives
            // its market under "market".
            args.putParcelable("market", (Parcelable) markets.get(i));
            tabPageManager.addTab(
                tabHost.newTabSpec("MarketListFragment_" + markets.get(i).getExchange()).setIndicator(createTabView(markets.get(i).getName())),
                MarketListFragment.class,args);
        }
    }

    private View createTabView(String text) {
        // Inflated without a parent, since the tab widget attaches the indicator itself.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText((CharSequence) text);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stored under TAG + "_tab", the key initViews reads when neither destTab nor saved state
        // picks a tab.
        currentTab = tabHost.getCurrentTabTag();
        if (null != currentTab) {
            getSession().put(TAG + "_tab", currentTab);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The framework reports hidden changes only to this fragment, so each child, offscreen
        // pages included, is told explicitly. The null check covers a manager that returns no
        // list.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                fragment.onHiddenChanged(hidden);
            }
        }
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
