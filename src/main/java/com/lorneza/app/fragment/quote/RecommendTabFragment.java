/*
 * Shows a swipeable set of recommendation-list tabs, one per market loaded from app assets, each
 * tab hosting a RecommendListFragment that receives its Market in a bundle. View creation is
 * routed through FragmentAspectj and ends in createFragmentView, which inflates the tab layout.
 * onActivityCreated then finds the TabHost and ViewPager, builds the tabs and selects one. The
 * selected tab's tag lives in currentTab and is stored in two places: under "curTab" in the
 * saved-instance bundle, and under TAG + "_tab" in the session when the view is destroyed.
 * Selecting any of the first three pages sends an analytics event.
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
import com.lorneza.app.core.api.rx.RxApiRequest;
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

public class RecommendTabFragment extends BaseContentFragment {

    private TabPageManager tabManager;
    private TabHost tabHost;
    private ViewPager viewPager;
    private String currentTab;
    private RxApiRequest rxRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; its subscriptions are released in onDestroyView.
        rxRequest = new RxApiRequest();
        // A "destTab" argument preselects a tab by its tag. initViews keeps it unless a restored
        // "curTab" exists, because the session lookup only runs when currentTab is empty.
        if (getArguments() != null) {
            currentTab = getArguments().getString("destTab");
            Log.e(TAG, "mCurTab:" + currentTab);
        }
    }

    /**
     * Describes onCreateView for the aspect. It is built once by initStaticParts and shared by
     * every join point this class creates.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("RecommendTabFragment.java", RecommendTabFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.RecommendTabFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 48);
    }

    /**
     * The view returned by the super call is ignored; only the inflated fragment_tabs_pager layout
     * is returned. That layout must contain android.R.id.tabhost and R.id.pager for findViews.
     * attachToRoot is false so the fragment manager can attach the view itself.
     */
    static final View createFragmentView(RecommendTabFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_tabs_pager, container, false);
        return rootView;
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new RecommendTabFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Gives the static createFragmentView a way to reach the superclass implementation, since a
     * static method cannot use super.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the layout inflated above. findViews must run before initViews, because
        // addTabs needs tabHost already set up and viewPager non-null.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup() is required before adding tabs to a TabHost found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        viewPager = (ViewPager) view.findViewById(R.id.pager);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        addTabs();
        // Precedence of the starting tab: a restored "curTab" wins on recreation. Otherwise a
        // non-empty destTab is kept. Otherwise the session value is used, falling back to a
        // time-based default.
        if (savedInstanceState == null && TextUtils.isEmpty(currentTab)) {
            // During trading hours the default is "RecommendListFragment_HKEX", the same tag
            // addTabs builds for a market whose exchange is HKEX.
            String defaultTab = "RecommendListFragment_" + (TimeUtils2.isTradingHours() ? "HKEX" : "");
            currentTab = getSession().getString(TAG + "_tab", defaultTab);
        } else if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            currentTab = savedInstanceState.getString("curTab");
        }
        // When the wanted tag is null or already current, currentTab is synced to whatever tab the
        // TabHost is showing.
        if (currentTab != null && !currentTab.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(currentTab);
        } else {
            currentTab = tabHost.getCurrentTabTag();
        }

        Log.d("mCurTab=" + currentTab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the tab order from the assets list. Pages beyond the third send
                // no event.
                if (position == 0) {
                    AnalyticsProvider.getInstance().track2("quotes_feature_kind",
                            EventConstants.accountName(getString(R.string.stock_recommend_tab_zgg)));
                } else if (position == 1) {
                    AnalyticsProvider.getInstance().track2("quotes_feature_kind",
                            EventConstants.accountName(getString(R.string.stock_recommend_tab_us)));
                } else if (position == 2) {
                    AnalyticsProvider.getInstance().track2("quotes_feature_kind",
                            EventConstants.accountName(getString(R.string.stock_recommend_tab_hk)));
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
        // tabHost is null if state is saved before findViews has run.
        if (tabHost != null) {
            outState.putString("curTab", tabHost.getCurrentTabTag());
        }
    }

    private void addTabs() {
        List<Market> markets = AssetsUtils.loadRecommendTabs(getContext());
        tabManager = new TabPageManager(getChildFragmentManager(), tabHost, viewPager);

        // Example: with 4 markets the limit becomes 3, so every page stays alive and switching
        // tabs never recreates a list fragment. With 2 or fewer markets, the default limit of 1
        // already keeps both pages.
        if (markets.size() > 2) {
            viewPager.setOffscreenPageLimit(markets.size() - 1);
        }
        for (int i = 0; i < markets.size(); i++) {
            Bundle bundle = new Bundle();
            // The cast requires Market to implement Parcelable; otherwise it throws
            // ClassCastException.
            bundle.putParcelable("market", (Parcelable) markets.get(i));
            // The tag has the form "RecommendListFragment_" + exchange, which is the same form
            // initViews and the session value use to select a tab.
            tabManager.addTab(tabHost.newTabSpec("RecommendListFragment_" + markets.get(i).getExchange())
                            .setIndicator(createTabIndicator(markets.get(i).getName())),
                    RecommendListFragment.class, bundle);

        }
    }

    private View createTabIndicator(String string) {
        // Inflated without a parent; the TabHost supplies layout params when it adds the
        // indicator.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setText(string);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Persisting the tab here lets the next creation without saved state reopen the same tab
        // through the session lookup in initViews.
        currentTab = tabHost.getCurrentTabTag();
        if (currentTab != null) {
            getSession().put(TAG + "_tab", currentTab);
        }
        rxRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Child fragments do not get onHiddenChanged from the framework, so it is forwarded by
        // hand. The null check covers a child manager that has no fragment list yet.
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList != null) {
            for (int i = 0; i < fragmentList.size(); i++) {
                fragmentList.get(i).onHiddenChanged(hidden);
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
