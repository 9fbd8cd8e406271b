/*
 * Hosts two child pages, a tip setting page (tab 0) and a "my tips" list (tab 1), in a TabHost
 * whose own tab strip is hidden, so the action bar tabs drive switching. onCreate restores the
 * selected index, onActivityCreated builds the tabs, and onResume adds the action bar tabs once
 * and highlights the one that matches the TabHost. A single action bar menu item is shared by both
 * pages: it acts as a save button on tab 0 and as an edit/complete toggle on tab 1. Back and up
 * navigation both go through handleBackNavigation, which can stop the exit and show the setting
 * page's save dialog instead.
 */
package com.lorneza.app.fragment.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.R;
import com.lorneza.app.model.trade.MyTip;
import com.lorneza.app.view.TabManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.actionbar.ActionTab;
import mobi.brisatia.mobile.actionbar.ActionTabItem;
import mobi.brisatia.mobile.actionbar.view.ActionTabView;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 个股详情提醒设置页
 */
public class StockDetailsTipTabFragment extends BaseContentFragment {
    /**
     * Holds both child pages and is the source of truth for the visible page: index 0 is the
     * setting page, 1 is the my-tips list.
     */
    private TabHost tabHost;
    private TabManager tabManager;
    /**
     * Index of the page to show when the views are built, written under "curTab" in
     * onSaveInstanceState and read back in onCreate.
     */
    private int curTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the index only when the key exists, so a fresh start keeps tab 0.
        if (savedInstanceState != null && savedInstanceState.containsKey("curTab")) {
            curTab = savedInstanceState.getInt("curTab");
        }
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockDetailsTipTabFragment.java", StockDetailsTipTabFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockDetailsTipTabFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 41);
    }

    /**
     * Static target the closure calls back into; inflates with attachToRoot false because the
     * fragment manager attaches the returned view itself.
     */
    static final View createFragmentView(StockDetailsTipTabFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_tabs, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockDetailsTipTabViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run before initViews, because initViews uses tabHost, which is only
        // assigned here.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // A TabHost that is not hosted by a TabActivity needs setup() before any tab is added.
        tabHost.setup();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("");
        // Child pages live in the child fragment manager and are shown in the realtabcontent
        // container.
        tabManager = new TabManager(getChildFragmentManager(), tabHost, R.id.realtabcontent);

        // getSettingFragment and getMyTipFragment look children up by these same two strings, so
        // the tags here and there have to stay identical; both pages receive this fragment's
        // arguments bundle.
        tabManager.addTab(
                tabHost.newTabSpec("StockDetailsTipSettingFragment").setIndicator(createTabIndicator(getString(R.string.stock_details_setting))),
                StockDetailsTipSettingFragment.class, getArguments());

        tabManager.addTab(
                tabHost.newTabSpec("StockDetailsTipMyFragment").setIndicator(createTabIndicator(getString(R.string.stock_details_my_tip))),
                StockDetailsTipMyFragment.class, getArguments());
        // Hides the TabHost's own strip; the action bar tabs are the only visible switch.
        tabHost.getTabWidget().setVisibility(View.GONE);
        // Maps the action tab id to a page index; the views are only touched while isEnable()
        // holds, but curTab is updated either way so the choice is restored on the next build.
        getCustomActionBar().getActionTab().setOnTabSelectedListener(new ActionTabView.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(ActionTabItem actionTabItem) {
                int id = actionTabItem.getId();
                switch (id) {
                    case R.id.menu_my_tip_set_id:
                        curTab = 0;
                        if (isEnable()) {
                            tabHost.setCurrentTab(0);
                            updateSaveMenu();
                        }
                        break;
                    case R.id.menu_my_tip_id:
                        if (isEnable()) {
                            // Closes any picker still open on the setting page before the list
                            // page is shown.
                            refreshSettingFragment();
                            tabHost.setCurrentTab(1);
                            updateMyTipMenu();
                        }
                        curTab = 1;
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Shows the restored page, or tab 0 on a fresh start, once both tabs exist.
        tabHost.setCurrentTab(this.curTab);
    }

    /**
     * Does nothing when the setting page is not found or not attached.
     */
    private void refreshSettingFragment() {
        StockDetailsTipSettingFragment fragment = getSettingFragment();
        if (fragment != null && fragment.isAdded()) {
            fragment.dismissPicker();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Builds an indicator whose label is hidden; the text is only kept on the view, since the
     * strip itself is hidden.
     */
    private View createTabIndicator(String tag) {
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.common_tab_view, null);
        TextView tabText = (TextView) tabIndicator.findViewById(android.R.id.text1);
        tabText.setText(tag);
        tabText.setVisibility(View.GONE);
        return tabIndicator;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curTab", curTab);
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onResume() {
        // Defaults to the setting tab, so any current tab other than 1 highlights the setting
        // item.
        int menuId = R.id.menu_my_tip_set_id;
        super.onResume();
        // Adds the two action tabs only while the action bar has none, so repeated onResume calls
        // don't duplicate them.
        if (getCustomActionBar().getActionTab().getTabs().size() == 0) {
            ActionTab actionTab = getCustomActionBar().getActionTab();
            actionTab.newTab(R.id.menu_my_tip_set_id, getString(R.string.stock_details_setting), 1);
            actionTab.newTab(R.id.menu_my_tip_id, getString(R.string.stock_details_my_tip), 0);

            // Each tab view is resized only if the activity's view tree already contains it.
            View tabItemSet = getActivity().findViewById(R.id.menu_my_tip_set_id);
            if (tabItemSet != null) {
                setTabWidth(tabItemSet);
            }
            View tabItemMyTip = getActivity().findViewById(R.id.menu_my_tip_id);
            if (tabItemMyTip != null) {
                setTabWidth(tabItemMyTip);
            }
        }
        Log.d(TAG, "getCurrentTab :" + tabHost.getCurrentTab());
        // Syncs the action bar highlight with the page the TabHost shows, for example after the
        // page was restored from curTab = 1.
        switch (tabHost.getCurrentTab()) {
            case 1:
                menuId = R.id.menu_my_tip_id;
                break;
            default:
                break;
        }
        getCustomActionBar().getActionTab().setTabSelected(menuId);
    }


    @Override
    public boolean onSupportNavigateUp() {
        return handleBackNavigation();
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // The menu starts in its save form; updateSaveMenu then enables or disables it from the
        // setting page's state.
        menu.addMenu(R.id.menu_save_id, R.string.user_save, -1, 1);
        updateSaveMenu();
        return true;
    }

    /**
     * Shows the menu item as "save". It is enabled, with the selected color, only when the setting
     * page exists and reports changed data; otherwise it is disabled with the plain color.
     */
    public void updateSaveMenu() {
        TextView menuSave = (TextView)
                getActivity().findViewById(R.id.menu_save_id);
        if (menuSave != null) {
            menuSave.setVisibility(View.VISIBLE);
            menuSave.setText(R.string.user_save);
            StockDetailsTipSettingFragment fragment = getSettingFragment();
            if (fragment != null && fragment.isDataChanged()) {
                menuSave.setTextColor(getThemeAttrColor(R.attr.commonMenuTextSelected));
                menuSave.setEnabled(true);
            } else {
                menuSave.setEnabled(false);
                menuSave.setTextColor(getThemeAttrColor(R.attr.commonMenuTextEnable));
            }
        }
    }

    /**
     * Turns the same menu item into an edit toggle that is always enabled, labeled "complete"
     * while editing. It is visible only when the list page exists and has items; otherwise it is
     * hidden.
     */
    public void updateMyTipMenu() {
        TextView menuSave = (TextView)
                getActivity().findViewById(R.id.menu_save_id);
        if (menuSave != null) {
            menuSave.setEnabled(true);
            menuSave.setText(R.string.stock_self_edit);
            menuSave.setTextColor(getThemeAttrColor(R.attr.commonMenuTextSelected));
            StockDetailsTipMyFragment stockDetailsTipMyFragment = getMyTipFragment();
            if (stockDetailsTipMyFragment != null) {
                if (stockDetailsTipMyFragment.isEditing()) {
                    menuSave.setText(getString(R.string.stock_setting_tip_complete));
                }
                if (stockDetailsTipMyFragment.hasItems()) {
                    menuSave.setVisibility(View.VISIBLE);
                } else {
                    menuSave.setVisibility(View.GONE);
                }
            } else {
                menuSave.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        // Saves only when tab 0 is shown and the setting page is found. Any other case, including
        // tab 0 with no setting page found, falls to the edit toggle branch.
        switch (item.getId()) {
            case R.id.menu_save_id:
                StockDetailsTipSettingFragment fragment = getSettingFragment();
                if (tabHost.getCurrentTab() == 0 && fragment != null) {
                    if (fragment.isAdded()) {
                        fragment.saveTip(true, false);
                    }
                } else {
                    StockDetailsTipMyFragment stockDetailsTipMyFragment = getMyTipFragment();
                    if (stockDetailsTipMyFragment != null && stockDetailsTipMyFragment.isAdded()) {
                        stockDetailsTipMyFragment.toggleEditMode();
                    }
                    // Refreshes the label and visibility even when no list page was found to
                    // toggle.
                    updateMyTipMenu();
                }
                break;
            default:
                break;
        }
        return super.onMenuActionSelected(item);
    }

    /**
     * Reloads the list from page 1 before switching, then updates both the action bar highlight
     * and the TabHost.
     */
    public void selectMyTab() {
        StockDetailsTipMyFragment myFragment = getMyTipFragment();
        if (myFragment != null && myFragment.isAdded()) {
            myFragment.loadTips(1);
        }
        getCustomActionBar().getActionTab().setTabSelected(R.id.menu_my_tip_id);
        tabHost.setCurrentTab(1);
    }

    /**
     * Shows the given tip on the setting page and switches to it; when that page is not attached,
     * nothing changes at all.
     */
    public void showTip(MyTip item) {
        StockDetailsTipSettingFragment fragment = getSettingFragment();
        if (fragment != null && fragment.isAdded()) {
            getCustomActionBar().getActionTab().setTabSelected(R.id.menu_my_tip_set_id);
            fragment.refreshWithTip(item);
            tabHost.setCurrentTab(0);
        }
    }

    /**
     * Returns null when this fragment is disabled, has no host, or no child carries the tag, so
     * every caller checks for null.
     */
    private StockDetailsTipSettingFragment getSettingFragment() {
        return isEnable() && getHost() != null && getChildFragmentManager() != null ? (StockDetailsTipSettingFragment) getChildFragmentManager().findFragmentByTag("StockDetailsTipSettingFragment") : null;
    }

    private StockDetailsTipMyFragment getMyTipFragment() {
        return isEnable() && getHost() != null && getChildFragmentManager() != null ? (StockDetailsTipMyFragment) getChildFragmentManager().findFragmentByTag("StockDetailsTipMyFragment") : null;
    }

    // Returns true when the setting page consumed the back action by showing its save dialog
    private boolean handleBackNavigation() {
        boolean isFinishing = false;
        StockDetailsTipSettingFragment fragment = getSettingFragment();
        // The dialog is shown only when the page is attached and validateInput(false) returns
        // true; otherwise the back action is not consumed.
        if (fragment != null && fragment.isAdded() && fragment.validateInput(false)) {
            fragment.showSaveDialog();
            isFinishing = true;
        }
        return isFinishing;
    }

    @Override
    public boolean onBackPressed() {
        return handleBackNavigation();
    }

    private void setTabWidth(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Converts 100 dp to pixels, rounding to nearest: at density 2.625, 262.5 + 0.5 = 263 px.
        int width = (int) (100 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        params.width = width;
        view.setLayoutParams(params);
    }
}
