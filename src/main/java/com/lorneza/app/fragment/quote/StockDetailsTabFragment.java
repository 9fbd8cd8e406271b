/*
 * Shows a swipeable pager of stock detail pages, one per stock in the fragment arguments, opening
 * at the requested position. onCreate reads the arguments and the shared ObserverManager.
 * onCreateView routes view creation through the FragmentAspectj aspect, which inflates the layout.
 * onActivityCreated then runs findViews, initViews and initData in that order, building the pager,
 * its adapter and the action bar title and refresh button. Refresh clicks and view teardown post
 * "stockRefresh" and "unregister" events on the same ObserverManager, and back presses go first to
 * the visible child detail page.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.adapter.StockDetailsPagerAdapter;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.view.StockDetailTitleView;
import com.lorneza.app.view.ViewPagerFixed;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;

public class StockDetailsTabFragment extends BaseContentFragment {
    private String curTab;
    private ViewPagerFixed pager;
    private List<Stock> stocks;
    private int position;
    private ObserverManager observerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh listener and onDestroyView both post through this manager, so it has to be
        // set before the view is built.
        observerManager = (ObserverManager) getAppService("ObserverManager");
        if (getArguments() != null) {
            stocks = getArguments().getParcelableArrayList("stocks");
            // A missing "position" key gives -1. Without any arguments, stocks stays null and
            // position keeps its default of 0; both go straight to the adapter and setCurrentItem.
            position = getArguments().getInt("position", -1);
        }
    }

    /**
     * The static initializer below fills this before any instance can reach onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockDetailsTabFragment.java", StockDetailsTabFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockDetailsTabFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 49);
    }

    /**
     * Calls the superclass onCreateView but discards its result, then returns the inflated layout.
     * attachToRoot is false, so the container adds the view itself.
     */
    static final View onCreateViewAdvice(StockDetailsTabFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs_stockdetail, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewAdvice with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect receives the closure and decides how it runs; whatever it returns is cast
            // to View and becomes this fragment's root view.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockDetailsTabViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has already returned the layout.
        // findViews must run first because it creates the pager that setScanScroll and
        // onBackPressed depend on.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        pager = (ViewPagerFixed) view.findViewById(R.id.pager);
        // Keeps one page on each side of the current page alive, so neighbouring detail fragments
        // are not rebuilt on every swipe.
        pager.setOffscreenPageLimit(1);

        StockDetailsPagerAdapter adapter = new StockDetailsPagerAdapter(getChildFragmentManager(), getContext(), stocks);
        pager.setAdapter(adapter);
        // For example, position 2 with five stocks opens the third page.
        pager.setCurrentItem(position);

        StockDetailTitleView titleView = new StockDetailTitleView(getContext());
        titleView.setId(R.id.id_stock_title);
        getCustomActionBar().setCustomView(titleView);
        getCustomActionBar().enableRefresh(true);
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            // Starts at 0, so the first click always passes because the current time is far above
            // 2000. Clicks at 10000, 11500 and 12100 ms are accepted, rejected (a gap of 1500) and
            // accepted (a gap of 2100). A rejected click does not move lastClickTime, so it never
            // extends the wait.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // ignore refresh clicks within 2 seconds of the last accepted one
                if (System.currentTimeMillis() - lastClickTime > 2000L) {
                    observerManager.post("stockRefresh", true);
                    AnalyticsProvider.getInstance().track2("stock_refresh", EventConstants.stockRefresh());
                    lastClickTime = System.currentTimeMillis();
                } else {
                    Log.d("click too quick");
                }
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // curTab changes only when the saved state holds the key; otherwise it keeps its current
        // value.
        if (savedInstanceState != null && savedInstanceState.containsKey("curTab"))
            curTab = savedInstanceState.getString("curTab");

        Log.d("mCurTab=" + curTab);
    }

    /**
     * 设置ViewPager是否滑动
     *
     * @param scanScroll
     */
    public void setScanScroll(boolean scanScroll) {

        // Calls made before findViews, while pager is still null, are silently ignored.
        if (pager != null) {
            pager.setScanScroll(scanScroll);
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    @Override
    public boolean onMenuActionCreated(ActionMenu actionMenu) {
        // Item id 1 is the id that the switch in onMenuActionSelected handles.
        actionMenu.addMenu(1, R.string.action_menu_search, getAttrTypedValue(R.attr.commonSearchDrawable).resourceId, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem actionMenuItem) {
        switch (actionMenuItem.getId()) {
            case 1:
                // When isEnable() is false, the click is dropped but still passed to the base
                // handler below.
                if (isEnable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", "");
                    setContentFragment(SearchFragment.class, SearchFragment.class.getName(), bundle);
                    AnalyticsProvider.getInstance().track2("search", EventConstants.entranceOnly("行情tab"));
                }
                break;
        }
        // The base handler always runs, including after a search was opened.
        return super.onMenuActionSelected(actionMenuItem);
    }

    @Override
    public boolean onBackPressed() {
        // The back press goes to the detail page the pager currently shows; the base handling runs
        // only when there is no adapter or no such page is attached.
        if (pager != null && pager.getAdapter() != null) {
            for (Object details : getChildFragmentManager().getFragments()) {
                // Uses the user-visible hint to pick the current page. The first matching child
                // fragment decides the result, even if that child returns false.
                if (details instanceof StockDetailsFragment && ((StockDetailsFragment) details).getUserVisibleHint()) {
                    return ((StockDetailsFragment) details).onBackPressed();
                }
            }
        }
        return super.onBackPressed();
    }


    @Override
    public void onDestroyView() {
        // Undoes the custom title and refresh button installed in findViews before the base class
        // tears down the view.
        getCustomActionBar().removeCustomView();
        getCustomActionBar().enableRefresh(false);
        Log.d(TAG, "post unregister");
        // Tells listeners on the shared manager to detach while this fragment's state is still
        // intact.
        observerManager.post("unregister", true);
        super.onDestroyView();
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        // Reports true to the base navigation, which reads this flag.
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returns null, so no up-navigation target is provided.
        return null;
    }
}
