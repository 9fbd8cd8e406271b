/*
 * Hosts the quotes screen with three child tabs for portfolio, recommended and market quotes in a
 * TabHost, mirrored by action bar tabs that serve as the visible selector. After the view exists,
 * onActivityCreated runs findViews, initViews and initData in that order and then registers for
 * events. The chosen tab tag persists in the session so it can be restored later. A refresh button
 * posts a per-tab event, and a notice banner is loaded and shown or hidden per notice id and day.
 * Per-user message ids are prefetched into the session. onDestroyView saves the tab, clears the
 * action bar and cancels requests.
 */
package com.lorneza.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.RedDotManager;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.message.MessageCenterFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.quote.MarketTabFragment;
import com.lorneza.app.fragment.quote.RecommendTabFragment;
import com.lorneza.app.fragment.quote.SearchFragment;
import com.lorneza.app.fragment.quote.SelfListFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.markets.MarketsMarquee;
import com.lorneza.app.model.user.MessageInfo;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.TabManager;
import com.lorneza.app.view.badgeview.BadgeTextView;

import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.actionbar.ActionTab;
import mobi.brisatia.mobile.actionbar.ActionTabItem;
import mobi.brisatia.mobile.actionbar.view.ActionTabView;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;
import mobi.brisatia.mobile.utils.TimeUtils;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Lifecycle order matters: onCreate reads the arguments, onCreateView inflates the layout,
 * onActivityCreated wires the views, onResume builds the action bar tabs, and onDestroyView tears
 * them down again.
 */
public class MarketsFragment extends BaseContentFragment {

    private AccountManager userManager;
    private ObserverManager observerManager;
    private RxApiRequest apiRequest;
    /**
     * Tag of the selected tab. It comes from the "curTab" argument, the saved state, the session
     * or the TabHost, in the order initViews checks them.
     */
    private String curTab;
    /**
     * One timestamp shared by both menu items for their 2000 ms guard. Only the search branch
     * writes it.
     */
    private long lastMenuActionTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service registered here is hooked up in onActivityCreated and released in
        // onDestroyView.
        observerManager = (ObserverManager) getAppService("ObserverManager");
        userManager = AccountManager.getInstance(getContext());
        apiRequest = new RxApiRequest();

        // Arguments are optional. Without them both tags stay null, and initViews falls back to
        // the session and the TabHost.
        if(getArguments() != null){
            curTab = getArguments().getString("curTab");
            // destTab is not used here directly. initViews passes it on to every tab fragment.
            destTab = getArguments().getString("destTab");
            Log.d(TAG,"mCurTab:"+curTab +" , mDestTab:"+destTab);
        }
    }

    /**
     * The static initializer fills this before any instance exists, so onCreateView can always
     * build a join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("MarketsFragment.java", MarketsFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.MarketsFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 80);
    }

    /**
     * The closure calls this. It runs the superclass onCreateView, discards that view, and returns
     * fragment_tabs, which must contain the tabhost, viewStub_tab and realtabcontent views that
     * findViews and initViews look up.
     */
    static final View onCreateViewAdvice(MarketsFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tabs, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new MarketsFragmentOnCreateViewAction(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime. T is inferred at the call
        // site, so callers need no throws clause, and the RuntimeException return type lets them
        // write "throw".
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A static method cannot call super, so this instance method does it on the static
        // method's behalf.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must come first, since initViews uses tabHost and the warning views. initData
        // comes after both because the banner callback writes into warningContentView.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
        // Registration comes after the views exist, so updateMessageCenterRedPot can reach the
        // message menu item.
        observerManager.register(this);
        // Shows the badge at start when a red dot count is already pending, using the same setup
        // as updateMessageCenterRedPot(true).
        if (RedDotManager.getInstance(getContext()).getMineRedDot()>0){
            messageBadge = new BadgeTextView(getActivity());
            messageBadge.setTargetView(getActivity().findViewById(R.id.menu_message_id));
            messageBadge.setmDefaultTopPadding(20);
            messageBadge.setmDefaultRightPadding(20);
            messageBadge.setBadgeColor(getThemeAttrColor(R.attr.commonProgressHorizontalCircle));
        }
    }


    private TabHost tabHost;
    private TabManager tabManager;
    private TextView warningContentView;
    private ImageView warningCloseView;

    /**
     * Does nothing when the fragment is not enabled or the activity has no edit menu item.
     */
    public void setEditMenuVisible(boolean visible){
        if (isEnable()){
            View editView = getActivity().findViewById(R.id.menu_edit_id);
            if (editView != null)editView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void findViews( View root) {
        tabHost = (TabHost)root.findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup() called before tabs can be added to it.
        tabHost.setup();

        // The stub is inflated right away so the warning views exist for the listeners in
        // initViews. The banner stays hidden until loadMarquee decides.
        ViewStub stub = (ViewStub)root.findViewById(R.id.viewStub_tab);
        stub.setLayoutResource(R.layout.layout_warning);
        stub.inflate();
        findViewById(R.id.layout_warning).setVisibility(View.GONE);
        warningContentView = (TextView)root.findViewById(R.id.text_warning_content);
        warningCloseView = (ImageView)root.findViewById(R.id.image_warning_close);
    }


    /**
     * Keeps the action bar selection in step with the TabHost. Before findViews has run, tabHost
     * is null and the call is ignored.
     */
    public void selectTab(String tag) {
        if(tabHost != null) {
            tabHost.setCurrentTabByTag(tag);
            getCustomActionBar().getActionTab().setTabSelected(tabHost.getCurrentTab());
        }
    }

    /**
     * Read from the arguments in onCreate and forwarded to every tab fragment in initViews.
     */
    private String destTab;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("");

        // TabManager swaps the child fragment for the selected tab into realtabcontent.
        tabManager = new TabManager(getChildFragmentManager(), tabHost, R.id.realtabcontent);

        // args stays null when no destTab was given, so the tab fragments then get no arguments.
        Bundle args=null;
        if(!TextUtils.isEmpty(destTab)){
            args = new Bundle();
            args.putString("destTab",destTab);
        }

        // These tags are the values curTab, the session and selectTab use. The order of adding
        // gives indices 0, 1 and 2, which match the action bar tab ids built in onResume and the
        // switch below.
        tabManager.addTab(tabHost.newTabSpec("SelfListFragment").setIndicator(createTabIndicator(getString(R.string.quote_tab_portfolio))),
                SelfListFragment.class, args);
        tabManager.addTab(tabHost.newTabSpec("RecommendTabFragment").setIndicator(createTabIndicator(getString(R.string.quote_tab_recommend))),
                RecommendTabFragment.class,args);
        tabManager.addTab(tabHost.newTabSpec("MarketTabFragment").setIndicator(createTabIndicator(getString(R.string.quote_tab_market))),
                MarketTabFragment.class,args);

        // The TabHost's own widget is hidden; the action bar tabs take its place.
        tabHost.getTabWidget().setVisibility(View.GONE);

        // Precedence for the tab: the curTab argument, then saved state, then the session.
        // Example: a first start with nothing saved and the user logged out gives
        // "RecommendTabFragment". Saved state without a "curTab" key leaves curTab as it was.
        if(savedInstanceState ==null && TextUtils.isEmpty(curTab)) {
            curTab = getSession().getString(TAG+"_tab",userManager.isLoggedIn()?"SelfListFragment":"RecommendTabFragment");
        }else{
            if(savedInstanceState!=null&&savedInstanceState.containsKey("curTab"))
                curTab = savedInstanceState.getString("curTab");
        }
        // When curTab is null or already current, it takes the TabHost's current tag instead. That
        // is the first added tab unless one was selected.
        if(curTab != null && !curTab.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag(curTab);
            getCustomActionBar().getActionTab().setTabSelected(tabHost.getCurrentTab());
        }else{
            curTab=tabHost.getCurrentTabTag();
        }

        Log.d(TAG+"mCurTab = "+curTab);

        // Maps action bar tab ids 0 to 2 onto TabHost indices. Analytics is tracked even when the
        // fragment is not enabled and the switch is skipped.
        getCustomActionBar().getActionTab()
                .setOnTabSelectedListener(new ActionTabView.OnTabSelectedListener() {
                    @Override
                    public boolean onTabSelected(ActionTabItem tabItem) {
                        switch (tabItem.getId()) {
                            case 0:
                                if(isEnable()){
                                    tabHost.setCurrentTab(0);
                                }
                                AnalyticsProvider.getInstance().track("quotes_head", EventConstants.itemName(getString(R.string.quote_tab_portfolio)));
                                break;
                            case 1:
                                if(isEnable()){
                                    tabHost.setCurrentTab(1);
                                }
                                AnalyticsProvider.getInstance().track("quotes_head",EventConstants.itemName(getString(R.string.quote_tab_recommend)));
                                break;
                            case 2:
                                if(isEnable()){
                                    tabHost.setCurrentTab(2);
                                }
                                AnalyticsProvider.getInstance().track("quotes_head",EventConstants.itemName(getString(R.string.quote_tab_market)));
                                break;
                        }
                        return false;
                    }
                });

        // Turns on the action bar refresh button. onDestroyView turns it off again.
        getCustomActionBar().enableRefresh(true,3);
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            // Each listener instance keeps its own time. Example: clicks at 0 ms and 1300 ms both
            // post, while a click at 1000 ms only logs.
            long lastRefreshTime = 0;
            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis() - lastRefreshTime > 1200) {
                    Log.d("OnRefreshClick " + tabHost.getCurrentTab());
                    // The event name follows the current index. Any index other than 0 or 1 posts
                    // "marketRefresh".
                    if (tabHost.getCurrentTab() == 0) {
                        observerManager.post("selfRefresh", true);
                        AnalyticsProvider.getInstance().track("quotes_refresh", EventConstants.refreshPage("自选"));
                    } else if (tabHost.getCurrentTab() == 1) {
                        observerManager.post("recomendRefresh", true);
                        AnalyticsProvider.getInstance().track("quotes_refresh", EventConstants.refreshPage("精选"));
                    } else {
                        observerManager.post("marketRefresh", true);
                        AnalyticsProvider.getInstance().track("quotes_refresh", EventConstants.refreshPage("市场"));
                    }
                    // The time is stored only after a post, so dropped clicks do not extend the
                    // window.
                    lastRefreshTime = System.currentTimeMillis();
                }else{
                    Log.d("click too quick");
                }
            }
        });

        warningContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentMarquee stays null until loadMarquee gets a non-empty list. Clicks before
                // that do nothing.
                if (currentMarquee!=null){
                    Intent intent=new Intent(getContext(),DynamicActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("web_title", getString(R.string.news_tab_report));
                    bundle.putString("web_url",currentMarquee.getNotice_url());
                    bundle.putBoolean("web_shared",false);
                    // DynamicActivity is given the fragment class name and its argument bundle as
                    // extras.
                    intent.putExtra("class", WebFragment.class.getName());
                    intent.putExtra("args",bundle);
                    startActivity(intent);
                    AnalyticsProvider.getInstance().track("market_advertising", EventConstants.marketAdvertising());
                }
            }
        });

        warningCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_warning).setVisibility(View.GONE);
                // Stores today's date. loadMarquee compares against it to keep the same notice
                // hidden for the rest of the day.
                getSession().saveString("market_warning", TimeUtils.getCurrentDate());
                AnalyticsProvider.getInstance().track("close_market_advertising", EventConstants.closeMarketAdvertising());
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadMarquee();
        // Requests message info only for a logged-in user whose five per-user keys are all unset
        // (-1 for the ints, empty for the string). Both callbacks of loadMessageInfo write 0 into
        // the int keys, so later calls skip the request.
        if (getSession().getInt("tradeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),-1)==-1
                &&getSession().getInt("hotpo_messageid"+AccountManager.getInstance(getActivity()).getUid(),-1)==-1
                &&getSession().getInt("noticeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),-1)==-1
                &&getSession().getInt("noticeQuote_messageid"+AccountManager.getInstance(getActivity()).getUid(),-1)==-1
                &&TextUtils.isEmpty(getSession().getString("noticeSaxo_messageid"+AccountManager.getInstance(getActivity()).getUid(),""))
                &&userManager.isLoggedIn()) {
            loadMessageInfo();
        }
    }


    /**
     * Fetches the notice list from the stock API with the user's token. Only the first item is
     * used.
     */
    private void loadMarquee(){
        apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class)
                        .marqueeQuoteNotice(userManager.getToken()),
                "list", new OnDataLoader<List<MarketsMarquee>>() {
                    @Override
                    public void onStart() {
                        Log.d("getNoticeListInfo onStart");
                    }

                    @Override
                    public void onSuccess(List<MarketsMarquee> list) {
                        Log.d("getNoticeListInfo onSuccess");
                        // Stops here once the fragment is no longer enabled, so views and session
                        // are not touched after it detaches.
                        if(!isEnable()) return ;
                        if (list != null && !list.isEmpty()){
                            currentMarquee = list.get(0);
                            warningContentView.setText(currentMarquee.getContent());
                            warningContentView.requestFocus();
                            // A known id shows the banner unless it was closed today. Example:
                            // with the stored id equal to this one and "market_warning" set to
                            // today, the banner stays hidden; on another day it shows. A new id
                            // always shows it.
                            if (currentMarquee.getId().equals(getSession().getString("market_warning_id",null))){
                                if (!TimeUtils.getCurrentDate().equals(getSession().getString("market_warning",null))){
                                    findViewById(R.id.layout_warning).setVisibility(View.VISIBLE);
                                }else{
                                    findViewById(R.id.layout_warning).setVisibility(View.GONE);
                                }
                            }else{
                                findViewById(R.id.layout_warning).setVisibility(View.VISIBLE);
                                // Clearing the close date and storing the new id means a new
                                // notice shows even if an older one was closed today.
                                getSession().remove("market_warning");
                                getSession().saveString("market_warning_id",currentMarquee.getId());
                            }
                        }else{
                            // A null or empty list hides the banner.
                            findViewById(R.id.layout_warning).setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String errorno, String strmsg) {
                        // On failure the banner keeps its current state, which is hidden unless an
                        // earlier load showed it.
                        Log.d(TAG,"getNoticeListInfo onFailure code:" + errorno + "," + strmsg);
                    }
                });
    }

    /**
     * Fetches the latest message ids from the trade API and caches one per category under keys
     * suffixed with the user's uid.
     */
    private void loadMessageInfo() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                        .getMessageInfo(userManager.getToken()),
                true, new OnDataLoader<MessageInfo>() {
                    @Override
                    public void onStart() {
                        Log.d("getMessageListData onStart");
                    }
                    @Override
                    public void onSuccess(MessageInfo messageInfo) {
                        Log.d("getMessageListData onSuccess");
                        if(!isEnable()) return ;
                        // Each category follows the same rule: an absent entry stores 0, otherwise
                        // its id parsed as an int. The last category stores a string instead.
                        if(messageInfo.getTrade() == null){
                            getSession().saveInt("tradeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        }else{
                            getSession().saveInt("tradeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),Integer.parseInt(messageInfo.getTrade().getId()));
                        }
                        if (messageInfo.getReference() == null){
                            getSession().saveInt("hotpo_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        }else{
                            getSession().saveInt("hotpo_messageid"+AccountManager.getInstance(getActivity()).getUid(),Integer.parseInt(messageInfo.getReference().getId()));
                        }
                        if (messageInfo.getNotice() == null){
                            getSession().saveInt("noticeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        }else{
                            getSession().saveInt("noticeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),Integer.parseInt(messageInfo.getNotice().getId()));
                        }
                        if (messageInfo.getReminder()==null){
                            getSession().saveInt("noticeQuote_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        }else{
                            getSession().saveInt("noticeQuote_messageid"+AccountManager.getInstance(getActivity()).getUid(),Integer.parseInt(messageInfo.getReminder().getId()));
                        }
                        if (messageInfo.getSaxo_message()==null){
                            getSession().saveString("noticeSaxo_messageid"+AccountManager.getInstance(getActivity()).getUid(),"");
                        }else{
                            getSession().saveString("noticeSaxo_messageid"+AccountManager.getInstance(getActivity()).getUid(),messageInfo.getSaxo_message().getId());
                        }
                    }

                    @Override
                    public void onFailure(String errorno, String strmsg) {
                        Log.d(TAG,"getMessageListData onFailure code:" + errorno + "," + strmsg);
                        // On failure every key is still written (0 or ""), so initData will not
                        // retry for this user.
                        if(!isEnable()) return ;
                        getSession().saveInt("tradeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        getSession().saveInt("hotpo_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        getSession().saveInt("noticeRemid_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        getSession().saveInt("noticeQuote_messageid"+AccountManager.getInstance(getActivity()).getUid(),0);
                        getSession().saveString("noticeSaxo_messageid"+AccountManager.getInstance(getActivity()).getUid(),"");
                    }
                });
    }

    /**
     * Builds the TabSpec indicator for each tab. Its text is hidden because the TabHost widget
     * itself is hidden.
     */
    private View createTabIndicator(String text) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View tabIndicator = inflater.inflate(R.layout.common_tab_view, null);
        TextView tv = (TextView)tabIndicator.findViewById(android.R.id.text1);
        tv.setText(text);
        tv.setVisibility(View.GONE);
        return tabIndicator;
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // These ids are the ones onMenuActionSelected switches on. The badge also targets
        // menu_message_id.
        menu.addMenu(R.id.menu_search_id, R.string.action_menu_search, getAttrTypedValue(R.attr.commonSearchDrawable).resourceId, 1);
        menu.addMenu(R.id.menu_message_id, R.string.action_menu_message_center, getAttrTypedValue(R.attr.commonMessageDrawable).resourceId, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        Bundle args;
        switch (item.getId()) {
            case R.id.menu_message_id:
                // Taps within 2000 ms of lastMenuActionTime are ignored, as are taps while the
                // fragment is not enabled.
                if(System.currentTimeMillis() - lastMenuActionTime > 2000 && isEnable()) {
                    boolean hadNew = RedDotManager.getInstance(getContext()).getMineRedDot() > 0;
                    if (userManager.isLoggedIn()) {
                        setContentFragment(MessageCenterFragment.class, MessageCenterFragment.class.getName(), null);
                        // The red dot count is reset only when the message center actually opens.
                        // Logged-out users keep it.
                        RedDotManager.getInstance(getContext()).resetMineRedDot();
                    } else {
                        setContentFragment(UserLoginFragment.class, UserLoginFragment.class.getName(), null);
                    }
                    // Read before resetMineRedDot, so it reports whether new messages were waiting.
                    AnalyticsProvider.getInstance().track("message_center", EventConstants.messageCenter(getString(R.string.menu_markets), hadNew));

                }
                break;
            case R.id.menu_search_id:
                if(System.currentTimeMillis() - lastMenuActionTime > 2000 && isEnable()) {
                    args = new Bundle();
                    args.putString("keywords", "");
                    setContentFragment(SearchFragment.class, SearchFragment.class.getName(), args);
                    lastMenuActionTime = System.currentTimeMillis();
                    AnalyticsProvider.getInstance().track("search", EventConstants.entranceOnly("行情tab"));
                }
                break;
        }
        // The superclass handles the item as well, whichever branch ran.
        return super.onMenuActionSelected(item);
    }

    /**
     * Returns null before findViews has run.
     */
    public String getCurrentTabTag(){
        String tag = null;
        if (tabHost != null){
            tag = tabHost.getCurrentTabTag();
        }
        return tag;
    }

    private MarketsMarquee currentMarquee;
    private BadgeTextView messageBadge;

    @Override
    public boolean isCleanStack() {
        return true;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Receives "updateMessageCenterRedPot" events posted through observerManager. true attaches a
     * new badge and replaces the stored reference; false hides only the most recently stored
     * badge.
     */
    @Subscribe("updateMessageCenterRedPot")
    public void updateMessageCenterRedPot(boolean isShow){
        if (isEnable()){
            if (isShow){
                messageBadge = new BadgeTextView(getActivity());
                messageBadge.setTargetView(getActivity().findViewById(R.id.menu_message_id));
                messageBadge.setmDefaultTopPadding(20);
                messageBadge.setmDefaultRightPadding(20);
                messageBadge.setBadgeColor(getThemeAttrColor(R.attr.commonProgressHorizontalCircle));
            }else if (messageBadge != null){
                messageBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Action bar tabs are created only when none exist. onDestroyView clears them, so they are
        // rebuilt after the view is recreated. Their ids 0 to 2 must match the switch in
        // initViews.
        if (getCustomActionBar().getActionTab().getTabs().size()==0){
            ActionTab actionTabView = getCustomActionBar().getActionTab();
            actionTabView.newTab(0, getString(R.string.quote_tab_portfolio), 1);
            actionTabView.newTab(1, getString(R.string.quote_tab_recommend), 0);
            actionTabView.newTab(2, getString(R.string.quote_tab_market), 0);
        }
        // Needs tabHost, so this depends on onActivityCreated having run first.
        getCustomActionBar().getActionTab().setTabSelected(tabHost.getCurrentTab());
    }

    @Override
    public void onDestroyView() {
        // Saves the tag under TAG + "_tab" so a later initViews without arguments or saved state
        // restores it.
        curTab=tabHost.getCurrentTabTag();
        if(curTab!=null)getSession().put(TAG+"_tab",curTab);
        getCustomActionBar().clearActionTabs();
        getCustomActionBar().clearLeftMenu();
        getCustomActionBar().enableRefresh(false);
        if (apiRequest!=null){
            // Drops the pending marquee and message subscriptions along with the view.
            apiRequest.unAllSubscription();
        }
        // Matches the register call in onActivityCreated, which stops red-dot events from reaching
        // a destroyed view.
        observerManager.unregister(this);
        super.onDestroyView();
    }
}
