/*
 * Shows the stock watchlist split into one tab per market. Each tab is a SelfListFragment, which
 * gets its market through an "exchange" argument, and TabPageManager keeps the TabHost and the
 * ViewPager in step. The view is inflated inside a FragmentAspectj wrapper. The views are then
 * looked up and filled in onActivityCreated, in the order findViews, initViews, initData. The
 * selected tab tag is stored in the instance state for recreation and in the session when the view
 * is destroyed, and initViews restores it from there. Hidden-state changes are passed on to the
 * child list fragments.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.quote.Market;
import com.lorneza.app.view.TabPageManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 股票自选列表分Tab展示
 */
public class SelfTabFragment extends BaseContentFragment {
    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPageManager tabManager;
    /**
     * Tag of the selected tab, such as "SelfListFragment_US". It stays in memory across view
     * recreation on the same instance, so initViews reads the session only while it is empty.
     */
    private String curTab;

    /**
     * Created in onCreate; onDestroyView drops all of its subscriptions.
     */
    private RxApiRequest rxRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rxRequest = new RxApiRequest();
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Built once by the static initializer below, before any onCreateView runs, because makeJP
     * needs it to build each join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("SelfTabFragment.java", SelfTabFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.SelfTabFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 58);
    }

    /**
     * Holds the real view-creation steps that the closure runs. The base class onCreateView still
     * runs for its side effects, but its view is discarded. The layout is inflated with attach set
     * to false so the fragment manager adds it to the container.
     */
    static final View onCreateViewBody(SelfTabFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs_pager, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new SelfTabFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first because setupTabs and initViews use tabHost and viewPager.
        // getView is already set here because onCreateView returned the inflated layout.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }


    @Override
    protected void findViews(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before any tab is added.
        tabHost.setup();
        viewPager = (ViewPager) view.findViewById(R.id.pager);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setupTabs();
        // Saved instance state takes priority over the session value. Example: the user leaves on
        // the US tab, and onDestroyView stores "SelfListFragment_US" under TAG + "_tab". A later
        // fresh start then selects that tab. If curTab is already set and there is no saved state,
        // neither branch runs and the in-memory tag is kept.
        if (savedInstanceState == null && TextUtils.isEmpty(curTab)) {
            //如果第一次启动并且curTab为空则从缓存中获取
            curTab = getSession().getString(TAG + "_tab", null);
        } else if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            //get from saved instance state
            curTab = savedInstanceState.getString("curTab");
        }
        // When no tag is restored, or it already matches the host, curTab takes the host's current
        // tag so it is never left null after setup.
        if (curTab != null && !curTab.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(curTab);
        } else {
            curTab = tabHost.getCurrentTabTag();
        }
        Log.d("mCurTab=" + curTab);

        // The edit entry replaces the parent with SelfEditFragment. onDestroyView clears it so it
        // does not stay in the shared action bar.
        getCustomActionBar().setLeftMenu(R.id.menu_edit_id, R.string.stock_self_edit, -1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceParentFragment(SelfEditFragment.class, "SelfEditFragment", null);
                    }
                });
    }

    private void setupTabs() {
        // List order sets tab order and page order.
        List<Market> markets = new ArrayList<>();
        markets.add(new Market("", getString(R.string.stock_self_tab_all)));
        markets.add(new Market("US", getString(R.string.stock_self_tab_us)));
        markets.add(new Market("HKEX", getString(R.string.stock_self_tab_hk)));
        markets.add(new Market("CN", getString(R.string.stock_self_tab_hs)));

        tabManager = new TabPageManager(getChildFragmentManager(), tabHost, viewPager);

        // With the four markets here, the limit is 3, so every page stays alive while tabs switch.
        // Two or fewer markets keep the ViewPager default.
        if (markets.size() > 2) {
            viewPager.setOffscreenPageLimit(markets.size() - 1);//缓存所有Tab页
        }

        for (int i = 0; i < markets.size(); i++) {
            Bundle args = new Bundle();
            args.putString("exchange", markets.get(i).getExchange());
            // The tag is the prefix plus the exchange code, e.g. "SelfListFragment_HKEX". Stored
            // curTab values are these tags, so changing the prefix or a code makes earlier saved
            // selections stop matching.
            tabManager.addTab(tabHost.newTabSpec("SelfListFragment_" + markets.get(i).getExchange())
                            .setIndicator(createTabIndicator(markets.get(i).getName())),
                    SelfListFragment.class, args);
        }
    }


    private View createTabIndicator(String title) {
        // Inflated with no parent, so the tab widget supplies the layout params when it adds the
        // indicator.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(title);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because state can be saved when no view was ever created.
        if (tabHost != null)
            outState.putString("curTab", tabHost.getCurrentTabTag());// save the tab selected
    }

    @Override
    public void onDestroyView() {
        // Read before super.onDestroyView so the host still holds the selection. Putting it in the
        // session lets a new instance restore it.
        curTab = tabHost.getCurrentTabTag();//get the tab selected
        if (curTab != null) {
            getSession().put(TAG + "_tab", curTab);
        }
        getCustomActionBar().clearLeftMenu();
        rxRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The support library may return null here. Children are not told about the parent being
        // hidden or shown, so each one is notified by hand.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).onHiddenChanged(hidden);
            }
        }
    }
}
