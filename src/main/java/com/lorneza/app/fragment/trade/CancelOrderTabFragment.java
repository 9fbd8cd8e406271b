/*
 * Hosts two tabs of CancelOrderListFragment, one created with status "2" and one with status "3",
 * in a TabHost, and mirrors them as action-bar tabs whose selection switches the TabHost and sends
 * an analytics event. onCreateView and onResume are wrapped in AspectJ join points so the
 * FragmentAspectj aspect runs around view creation and after resume. onActivityCreated drives
 * setup in order: findViews prepares the TabHost, then initViews adds the tabs and restores the
 * current tag. onResume builds the action-bar tabs only when none exist and selects the one
 * matching the TabHost's index; onDestroyView clears them so the next resume rebuilds them.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.TabManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.actionbar.ActionTab;
import mobi.brisatia.mobile.actionbar.ActionTabItem;
import mobi.brisatia.mobile.actionbar.view.ActionTabView;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class CancelOrderTabFragment extends BaseContentFragment {
    /**
     * Static join-point descriptors built once in the static initializer; each onCreateView or
     * onResume call pairs one with the current instance.
     */
    private static JoinPoint.StaticPart createViewJoinPoint = null;
    private static JoinPoint.StaticPart resumeJoinPoint = null;
    private TabManager tabManager;
    private TabHost tabHost;
    /**
     * Tag of the selected tab; it lives on the instance, so a value set during an earlier view of
     * this fragment is reapplied in initViews.
     */
    private String currentTab;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CancelOrderTabFragment.java", CancelOrderTabFragment.class);
        createViewJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.CancelOrderTabFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 43);
        resumeJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.lorneza.app.fragment.trade.CancelOrderTabFragment", "", "", "", "void"), 126);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Captures this call as a join point, then packs the instance, the three arguments and
            // the join point into a CancelOrderTabViewJoinPoint; the aspect receives it and its
            // return value becomes the fragment's view.
            JoinPoint joinPoint = Factory.makeJP(createViewJoinPoint, this, this,
                    new Object[]{inflater, container, savedInstanceState});
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CancelOrderTabViewJoinPoint(new Object[] {this, inflater, container, savedInstanceState, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Any throwable from the aspect, checked or not, leaves unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    // Original body of onCreateView, run by the aspect through the closure.
    static final View inflateTabsView(CancelOrderTabFragment cancelOrderTabFragment, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle, JoinPoint joinPoint) {
        // The base class's onCreateView runs for its side effects only; its return value is
        // dropped for the tab layout, which is inflated without attaching to the container, as a
        // fragment's view must be.
        cancelOrderTabFragment.superOnCreateView(layoutInflater, viewGroup, bundle);
        return layoutInflater.inflate(R.layout.fragment_tabs, viewGroup, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first: initViews reads tabHost, which is null until then.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        tabHost = v.findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before tabs are added, otherwise addTab fails.
        tabHost.setup();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("");
        // Tab content fragments go into R.id.realtabcontent through the child fragment manager, so
        // they belong to this fragment.
        tabManager = new TabManager(getChildFragmentManager(), tabHost, R.id.realtabcontent);

        // Both tabs use CancelOrderListFragment; only the "status" argument ("2" or "3") and the
        // tag differ, and the tags are what the listener and saved state refer to.
        Bundle bundle = new Bundle();
        bundle.putString("status", "2");
        tabManager.addTab(tabHost.newTabSpec("CancelOrderListFragment").setIndicator(createTabIndicator(getString(R.string.trade_cancel_tab))), CancelOrderListFragment.class, bundle);
        Bundle alreadyBundle = new Bundle();
        alreadyBundle.putString("status", "3");
        tabManager.addTab(tabHost.newTabSpec("CancelOrderListFragment_deal").setIndicator(createTabIndicator(getString(R.string.trade_cancel_tab_already))), CancelOrderListFragment.class, alreadyBundle);
        // Action-bar item ids map to TabHost tags: menu_my_tip_set_id selects the first tab and
        // menu_my_tip_id the second, each also tracking a cancel_order event with that tab's
        // title; other ids do nothing.
        getCustomActionBar().getActionTab().setOnTabSelectedListener(new ActionTabView.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(ActionTabItem item) {
                switch (item.getId()) {
                    case R.id.menu_my_tip_set_id:
                        currentTab = "CancelOrderListFragment";
                        tabHost.setCurrentTabByTag(currentTab);
                        AnalyticsProvider.getInstance().track2("cancel_order", EventConstants.cancelOrder(getString(R.string.trade_cancel_tab)));
                        break;
                    case R.id.menu_my_tip_id:
                        currentTab = "CancelOrderListFragment_deal";
                        tabHost.setCurrentTabByTag(currentTab);
                        AnalyticsProvider.getInstance().track2("cancel_order", EventConstants.cancelOrder(getString(R.string.trade_cancel_tab_already)));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // After a restore, currentTab takes the saved "curTab" tag; otherwise a leftover non-empty
        // tag is selected first, then currentTab is read back from the TabHost so it names the tab
        // actually shown, the first added tab when none was set.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getString("curTab");
        } else {
            if (!TextUtils.isEmpty(currentTab)) {
                tabHost.setCurrentTabByTag(currentTab);
            }
            currentTab = tabHost.getCurrentTabTag();
        }
        Log.d("mCurTab=" + currentTab);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tabHost stays null until findViews has run, so the tag is saved only once the view has
        // been set up.
        if (tabHost != null) {
            outState.putString("curTab", tabHost.getCurrentTabTag());
        }
    }

    private View createTabIndicator(String title) {
        // Inflated with no parent; the label is set but hidden, so the TabHost strip shows no
        // titles and the action-bar tabs carry them instead.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        TextView textView = (TextView) v.findViewById(android.R.id.text1);
        textView.setText(title);
        textView.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onResume() {
        try {
            // The join point is made before the body so the finally block can hand it to the
            // aspect whether the body returns or throws.
            JoinPoint joinPoint = Factory.makeJP(resumeJoinPoint, this, this);
            try {
                super.onResume();
                // Tabs are added only when the action bar has none, so repeated resumes do not
                // duplicate them; onDestroyView empties the list so a new view rebuilds them.
                if (getCustomActionBar().getActionTab().getTabs().size() == 0) {
                    ActionTab actionTab = getCustomActionBar().getActionTab();
                    actionTab.newTab(R.id.menu_my_tip_set_id, getString(R.string.trade_cancel_tab), 1);
                    actionTab.newTab(R.id.menu_my_tip_id, getString(R.string.trade_cancel_tab_already), 0);

                    // The tab views are looked up in the activity and may be absent, in which case
                    // their width is left unchanged.
                    View childView = getActivity().findViewById(R.id.menu_my_tip_set_id);
                    if (childView != null) {
                        setTabWidth(childView);
                    }
                    childView = getActivity().findViewById(R.id.menu_my_tip_id);
                    if (childView != null) {
                        setTabWidth(childView);
                    }
                }
                // Syncs the action bar to the TabHost: index 1 selects menu_my_tip_id, while index
                // 0 or any other index keeps menu_my_tip_set_id.
                int checkedItemId = R.id.menu_my_tip_set_id;
                switch (tabHost.getCurrentTab()) {
                    case 0:
                        break;
                    case 1:
                        checkedItemId = R.id.menu_my_tip_id;
                        break;
                }
                getCustomActionBar().getActionTab().setTabSelected(checkedItemId);
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(joinPoint);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private void setTabWidth(View view) {
        // At least 70 dp, so short labels share one width and a longer label still fits whole.
        view.setMinimumWidth((int) ViewUtils.dpToPx(view.getContext(), 70.0F));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the action tabs here is what makes the size check in onResume add them again
        // for the next view.
        getCustomActionBar().clearActionTabs();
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

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lets the static inflateTabsView reach the base class's onCreateView, which a static method
     * cannot call through super.
     */
    private View superOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
