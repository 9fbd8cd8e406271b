/*
 * Runs the home tab. It sets up a custom title bar with a search entry and a customer-service menu
 * item. It then gets a HomeInfo payload, either from the session cache or from the CMS API, and
 * renders five sections from it: an operation grid, selected stocks, a new-stock pager, videos and
 * articles, each with an optional ad banner. Stocks from the selected-stock section and listed
 * entries from the new-stock section are gathered into `stocks` and subscribed for live quotes,
 * and quote callbacks update prices and issue-price returns in place. Lifecycle order matters:
 * onCreate builds the helpers, onViewCreated binds the views, onStart registers the subscriber and
 * loads data, onResume and onPause start and stop quotes and banner autoplay, onStop releases the
 * subscriber, and onDestroyView unregisters and cancels requests.
 */
package com.lorneza.app.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.RedDotManager;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.HomeCommonAdapter;
import com.lorneza.app.fragment.adapter.HomeNewsAdapter;
import com.lorneza.app.fragment.im.ChatFragment;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.quote.SearchFragment;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.home.HomeInfo;
import com.lorneza.app.model.markets.AdvertPicInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.HomeItemView;
import com.lorneza.app.view.HomeStockSelectedView;
import com.lorneza.app.view.HomeVideoSelectedView;
import com.lorneza.app.view.NewStockView;
import com.lorneza.app.view.badgeview.BadgeTextView;
import com.lorneza.app.view.recyleview.HorizontalPageLayoutManager;
import com.lorneza.app.view.recyleview.PagingScrollHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.im.IMClient;
import mobi.brisatia.mobile.sdk.im.model.RongUser;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;
import mobi.brisatia.mobile.utils.DeviceInfo;
import mobi.brisatia.mobile.utils.TimeUtils;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implements ConnectionListener so the quote subscriber, once given this fragment in onStart, can
 * report a reconnect; onConnected then restarts the subscriptions.
 */
public class HomeFragment extends BaseContentFragment implements ConnectionListener {

    private AccountManager userManager;
    private RxApiRequest rxRequest;
    /**
     * Created once in onCreate with TAG. The same object is added to QuoteBridge in every onStart
     * and removed in every onStop, so it outlives any single start/stop cycle.
     */
    private QuoteSubscriber stockQuoteSubscriber;
    /**
     * Stays null unless onActivityCreated sees a positive red-dot count or an
     * "updateCustomerRedPot" event with true arrives; the hide branch checks for null for that
     * reason.
     */
    private BadgeTextView badgeView;
    /**
     * Looked up by name in onCreate, registered in initViews and unregistered in onDestroyView, so
     * events reach updateCustomerRedPot only while the view exists.
     */
    private ObserverManager observerManager;

    private RecyclerView commonRecycler; //运营位
    /**
     * Holds the page dots for the operation grid. It is filled only when there are more than 4 and
     * fewer than 16 operations, and the enabled dot marks the current page.
     */
    private LinearLayout indicatorLayout;
    private HomeCommonAdapter operationAdapter;
    private LinearLayout stockSelectedContainer; //个股精选列表
    private HomeItemView stockSelectedItem;
    private ViewPager recommendPager; //近期推荐、最新新股列表
    /**
     * One NewStockView per new-stock entry, in payload order. It is also the backing list of the
     * recommendPager adapter, so it is cleared and refilled before each new adapter is set.
     */
    private List<NewStockView> newStockViews;
    private HomeItemView newStockItem;
    //视频资讯栏目
    private HomeItemView videoItem;
    private LinearLayout videoContainer;
    private RecyclerView newsRecycler;
    private HomeNewsAdapter articleAdapter;
    private HomeItemView newsItem; //重点资讯
    /**
     * Each layout wraps the banner with the same number and is set to GONE when its section
     * carries no ads.
     */
    private LinearLayout ad1Layout, ad2Layout, ad3Layout, ad4Layout;

    private BGABanner ad1Banner,ad2Banner,ad3Banner,ad4Banner; //广告位

    /**
     * Quote targets in a fixed order: selected stocks first, in the same order as the views in
     * stockSelectedContainer, then listed new stocks not already present. updateStockQuote relies
     * on the first part lining up index for index with the container's children.
     */
    private List<Stock> stocks;

    private View titleView;

    /**
     * Chooses quote text colors from the sign of a change or return value.
     */
    private BaseTheme theme;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = AccountManager.getInstance(getActivity());
        rxRequest = new RxApiRequest();
        stockQuoteSubscriber = new QuoteSubscriber(TAG);
        theme = ThemeFactory.instance().getDefaultTheme();
        // getAppService returns a plain object looked up by name, so the cast fails fast if the
        // service is registered under a different type.
        observerManager = (ObserverManager) getAppService("ObserverManager");
    }

    /**
     * Describes the execution of onCreateView for the FragmentAspectj join point. It is filled
     * once by initStaticParts in the static initializer, before any instance can call
     * onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("HomeFragment.java", HomeFragment.class);
        // In the method signature, "1" is the public modifier flag, parameter types and names are
        // colon-separated lists in declaration order, the empty string means no declared
        // exceptions, and View is the return type.
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.HomeFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 133);
    }

    /**
     * Runs as the body the aspect wraps. The superclass onCreateView is called for its side
     * effects and its result is discarded; fragment_home is inflated with attachToRoot false
     * because the fragment framework attaches the returned view to the container itself.
     */
    static final View inflateHomeView(HomeFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateHomeView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // Whatever the aspect returns is cast to View and handed back to the fragment
            // framework, so the aspect must return a View or null.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new HomeFragmentOnCreateViewAction(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is unchecked and does nothing at run time, so the
        // original throwable is rethrown as is. The RuntimeException return type lets callers
        // write "throw sneakyThrow(t)" so the compiler sees the branch end.
        throw (T) thrown;
    }

    // Gives the static inflateHomeView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * findViews has to run before initViews, because initViews sets adapters on commonRecycler and
     * newsRecycler and a listener on titleView, all of which findViews assigns.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("");
        findViews(view);
        initViews(savedInstanceState);
    }

    /**
     * The badge targets the view of the menu_customer_id item that onMenuActionCreated adds to the
     * activity's action bar, so it is looked up from the activity rather than from this fragment's
     * view. It is created only when RedDotManager reports a count above zero.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (RedDotManager.getInstance(getContext()).getCustomerRedDot() > 0) {
            // 设置BadgeView
            badgeView = new BadgeTextView(getActivity());
            badgeView.setTargetView(getActivity().findViewById(R.id.menu_customer_id));
            badgeView.setmDefaultTopPadding(20);
            badgeView.setmDefaultRightPadding(20);
            badgeView.setBadgeColor(getThemeAttrColor(R.attr.commonProgressHorizontalCircle));
        }
    }

    /**
     * Runs for each new view. It installs the home title as the action bar's custom view and
     * creates fresh newStockViews and stocks lists, so nothing from an earlier view is carried
     * over.
     */
    @Override
    protected void findViews(View view) {
        titleView = ViewGroup.inflate(getActivity(), R.layout.layout_home_title, null);
        getCustomActionBar().setCustomView(titleView);

        commonRecycler = (RecyclerView) view.findViewById(R.id.recycler_common);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_indicator);

        stockSelectedContainer = (LinearLayout) view.findViewById(R.id.linear_stock_selected);

        videoContainer = (LinearLayout) view.findViewById(R.id.linear_video_selected);

        newsRecycler = (RecyclerView) view.findViewById(R.id.recycler_news);
        // Turns off nested scrolling for the news list so it does not take part in nested scroll
        // handling with its parent.
        newsRecycler.setNestedScrollingEnabled(false);

        ad1Layout = (LinearLayout) view.findViewById(R.id.layout_ad1);
        ad1Banner = (BGABanner) view.findViewById(R.id.viewpager_home_ad1);
        ad2Layout = (LinearLayout) view.findViewById(R.id.layout_ad2);
        ad2Banner = (BGABanner) view.findViewById(R.id.viewpager_home_ad2);
        ad3Layout = (LinearLayout) view.findViewById(R.id.layout_ad3);
        ad3Banner = (BGABanner) view.findViewById(R.id.viewpager_home_ad3);
        ad4Layout = (LinearLayout) view.findViewById(R.id.layout_ad4);
        ad4Banner = (BGABanner) view.findViewById(R.id.viewpager_home_ad4);

        recommendPager = (ViewPager) view.findViewById(R.id.viewpager_stock_recommend);
        stockSelectedItem = (HomeItemView) view.findViewById(R.id.item_stock_selected);
        newStockItem = (HomeItemView) view.findViewById(R.id.item_recommend);
        videoItem = (HomeItemView) view.findViewById(R.id.item_video);
        newsItem = (HomeItemView) view.findViewById(R.id.item_news);

        newStockViews = new ArrayList<>();
        stocks = new ArrayList<>();
    }

    /**
     * The observer is registered here instead of in onCreate so that it matches the unregister
     * call in onDestroyView, once per view.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        //注册消息订阅者
        observerManager.register(this);

        initActionBarListeners();

        //运营位
        operationAdapter = new HomeCommonAdapter();
        commonRecycler.setAdapter(operationAdapter);

        //重点资讯
        articleAdapter = new HomeNewsAdapter(getContext());
        newsRecycler.setAdapter(articleAdapter);
        // A vertical, non-reversed linear layout, so articles are listed top to bottom in payload
        // order.
        newsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Event handler for "updateCustomerRedPot". When true, it builds and attaches a new badge in
     * the same way as onActivityCreated. When false, it hides only the badge currently held in
     * badgeView. Both branches do nothing once isEnable() is false.
     */
    @Subscribe("updateCustomerRedPot")
    public void updateCustomerRedPot(boolean isShow) {
        if (isEnable()) {
            if (isShow) {
                // 设置BadgeView
                badgeView = new BadgeTextView(getActivity());
                badgeView.setTargetView(getActivity().findViewById(R.id.menu_customer_id));
                badgeView.setmDefaultTopPadding(20);
                badgeView.setmDefaultRightPadding(20);
                badgeView.setBadgeColor(getThemeAttrColor(R.attr.commonProgressHorizontalCircle));
            }else{
                if (badgeView!=null) {
                    badgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Wires the action bar refresh button to reload the home payload, and the title view to open
     * search.
     */
    private void initActionBarListeners() {
        getCustomActionBar().enableRefresh(true, 3);
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: lastClickTime starts at 0, so the first click always passes. After
                // that, a click within 1200 ms of the last accepted one is only logged. For
                // example, clicks at t and t+800 ms give one reload.
                if (System.currentTimeMillis() - lastClickTime > 1200) {
                    lastClickTime = System.currentTimeMillis();
                    loadHomeInfo();
                } else {
                    Log.d("click too quick");
                }
            }

            // A field of the anonymous listener, so each listener instance keeps its own
            // last-click time.
            long lastClickTime = 0;
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("keywords", "");
                // An empty "keywords" argument opens SearchFragment without a query; the analytics
                // event records the home tab as the entrance.
                setContentFragment(SearchFragment.class, "SearchFragment", bundle);
                AnalyticsProvider.getInstance().track2("search",EventConstants.entranceOnly("首页tab"));
            }
        });
    }

    /**
     * Called from onStart with null, so it runs every time the fragment starts. A HomeInfo cached
     * under "homeInfo" by an earlier successful load is rendered without a network call, and only
     * a missing or null entry triggers loadHomeInfo.
     */
    @Override
    protected void initData(Bundle icicle) {
        HomeInfo homeInfo = null;
        if (getSession().containsKey("homeInfo")) {
            homeInfo = (HomeInfo) getSession().get("homeInfo");
        }
        if (homeInfo == null) {
            loadHomeInfo();
        } else {
            renderHomeInfo(homeInfo);
        }

        // The session key "start_pic" holds the date on which a start picture last finished
        // loading. A null default never equals the current date, so the first start always
        // requests the picture.
        if (!TimeUtils.getCurrentDate().equals(getSession().getString("start_pic", null))) {
            //每天只加载一次启动图
            loadStartPic();
        }

    }

    /**
     * Adds the customer-service item with id menu_customer_id, which the badge code later looks
     * up. Its icon is resolved from the commonServiceDrawable theme attribute.
     */
    @Override
    public boolean onMenuActionCreated(ActionMenu actionMenu) {
        actionMenu.addMenu(R.id.menu_customer_id, R.string.mine_service, getAttrTypedValue(R.attr.commonServiceDrawable).resourceId, 1);
        return true;
    }

    /**
     * For the customer-service item, a logged-out user is sent to login. A logged-in user with an
     * IM custom-service contact opens ChatFragment in DynamicActivity with an empty argument
     * bundle; otherwise a dialog offers to dial the service number. The analytics event fires on
     * both logged-in paths, and every selection is still passed to super.
     */
    @Override
    public boolean onMenuActionSelected(ActionMenuItem actionMenuItem) {
        switch (actionMenuItem.getId()) {
            case R.id.menu_customer_id:
                if (!userManager.isLoggedIn()) {
                    //登录
                    replaceFragment(UserLoginFragment.class,"UserLoginFragment",null);
                }else{
                    RongUser rongUser = IMClient.getInstance().getRongUser();
                    if (rongUser != null && rongUser.getCustom_service() != null) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(getActivity(), DynamicActivity.class);
                        intent.putExtra("class", ChatFragment.class.getName());
                        intent.putExtra("args", bundle);
                        startActivity(intent);
                    } else {
                        CommonBigAlertDialog.creatDialog(getActivity())
                                .setMessage(getString(R.string.contact_service_phone))
                                .setLeftButtonInfo(null,null)
                                .setRightButtonInfo(getString(R.string.contact_service_call),new CommonBigAlertDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (isEnable()) {
                                            Intent intent = new Intent();
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in; the user must place the call, so no call
                                            // permission is involved.
                                            intent.setAction("android.intent.action.DIAL"); // 启动一个拨打电话的动作
                                            intent.setData(Uri.parse(getString(R.string.contact_service_phone_tel))); // 设置拨打的号码
                                            startActivity(intent); // 跳转至拨打电话的界面
                                        }
                                    }
                                }).show();
                        ((MainActivity)getActivity()).onContactCustomerService();
                    }
                    AnalyticsProvider.getInstance().track2("check_exclusive_investment", EventConstants.checkExclusiveInvestment());
                }
                break;
            default:
                break;
        }
        return super.onMenuActionSelected(actionMenuItem);
    }

    /**
     * 加载首页信息
     */
    private void loadHomeInfo() {
        // Requests the home payload from the CMS base URL using the current account token. Each
        // callback checks isEnable() because the response can arrive after the view has been torn
        // down.
        rxRequest.subscriber(rxRequest.api(UrlConfig.getCmsUrl(), ApiService.class,true)
                        .homePageInfo(userManager.getToken())
                , null, true, new OnDataLoader<HomeInfo>() {
                    @Override
                    public void onStart() {
                        Log.d("getHomePagerInfo onStart");
                        if (isEnable()) {
                            getCustomActionBar().refreshing(true);
                        }
                    }


                    @Override
                    public void onSuccess(HomeInfo result) {
                        onInfoLoaded(result);
                    }

                    // The payload is cached in the session only after a successful render while
                    // the fragment is enabled, and initData reuses that cache on the next start.
                    public void onInfoLoaded(HomeInfo homeInfo) {
                        Log.d("getHomePagerInfo onSuccess " + homeInfo.toString());
                        if (isEnable()) {
                            getCustomActionBar().refreshing(false);
                            renderHomeInfo(homeInfo);
                            getSession().put("homeInfo", homeInfo);
                        }
                    }

                    @Override
                    public void onFailure(String msg, String m) {
                        // msg carries the failure code and m the message text, and m is what the
                        // user sees in the toast.
                        Log.d(TAG, "getHomePagerInfo onFailure code:" + msg + "," + m);
                        if (isEnable()) {
                            HomeFragment.this.showToast(m);
                            getCustomActionBar().refreshing(false);
                        }
                    }


                });
    }


    /**
     * The order of steps matters. renderStockSelected clears and refills `stocks`,
     * renderNewStockRecommend then appends listed new stocks, and only after that does
     * subscribeStocks subscribe the complete list. Running the subscription earlier would miss the
     * new stocks or index a half-built list.
     */
    private void renderHomeInfo(HomeInfo homeInfo) {
        if (homeInfo == null || !isEnable()) {
            return;
        }
        //运营位
        renderOperationPositions(homeInfo);
        //个股精选
        renderStockSelected(homeInfo);
        //近期推荐
        renderNewStockRecommend(homeInfo);
        //视频资讯
        renderVideoPosition(homeInfo);
        //重点资讯
        renderArticlePosition(homeInfo);
        //订阅
        subscribeStocks(stocks);
    }

    /**
     * Chooses between one page and two pages by item count. Up to 4 operations use
     * HorizontalPageLayoutManager(1, 4) at 88 dp high with no indicator. More than 4 use (2, 4) at
     * 165 dp, with paging and two dots. For example, 10 operations show two dots with the first
     * enabled, and 3 show none.
     */
    private void renderOperationPositions(HomeInfo homeInfo) {
        final List<HomeInfo.OperationPosition.Operation> operations = homeInfo.getOperation_position().getList();
        if (operations == null || operations.isEmpty()) {
            commonRecycler.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
            return;
        }
        commonRecycler.setVisibility(View.VISIBLE);

        RecyclerView.LayoutManager layoutManager;
        ViewGroup.LayoutParams layoutParams = commonRecycler.getLayoutParams();
        if (operations.size() > 4) {
            //分页
            indicatorLayout.setVisibility(View.VISIBLE);
            // Old dots are cleared first so repeated renders do not pile them up. With 16 or more
            // operations the layout stays visible but no dots are added.
            indicatorLayout.removeAllViews();
            if (operations.size() < 16) {
                //运营位最多2页
                for (int i = 0; i < 2; i++) {
                    TextView indicatorImage = new TextView(getContext());
                    indicatorImage.setBackgroundResource(R.drawable.bg_home_indicator);
                    indicatorImage.setEnabled(i == 0);
                    indicatorLayout.addView(indicatorImage);
                    // LinearLayout.addView gives the child default LinearLayout.LayoutParams, so
                    // the cast after addView is valid. Width and height are converted from 5 dp,
                    // while the margins are passed as raw pixels.
                    final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorImage.getLayoutParams();
                    if (lp != null) {
                        lp.width = (int) ViewUtils.dpToPx(getContext(), 5);
                        lp.height = (int) ViewUtils.dpToPx(getContext(), 5);
                        lp.setMargins(5, 10, 5, 10);
                        indicatorImage.setLayoutParams(lp);
                    }
                }
            }

            if (layoutParams != null) {
                // Density times dp gives pixels; at density 3.0 the paged grid is 3 × 165 = 495 px
                // high.
                layoutParams.height = (int) (DeviceInfo.getDensity(getContext()) * 165);
                commonRecycler.setLayoutParams(layoutParams);
            }

            layoutManager = new HorizontalPageLayoutManager(2, 4);
            // A new helper is attached on each paged render. Its page index enables the dot at the
            // same position and disables the rest, so an index with no matching dot leaves every
            // dot disabled.
            PagingScrollHelper scrollHelper = new PagingScrollHelper();
            scrollHelper.setUpRecycleView(commonRecycler);
            scrollHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
                @Override
                public void onPageChange(int index) {
                    for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                        View view = indicatorLayout.getChildAt(i);
                        if (i == index) {
                            view.setEnabled(true);
                        } else {
                            view.setEnabled(false);
                        }
                    }
                }
            });

        } else {
            //单页
            indicatorLayout.setVisibility(View.GONE);

            if (layoutParams != null) {
                layoutParams.height = (int) (DeviceInfo.getDensity(getContext()) * 88);
                commonRecycler.setLayoutParams(layoutParams);
            }

            layoutManager = new HorizontalPageLayoutManager(1, 4);
        }
        commonRecycler.setLayoutManager(layoutManager);
        // Items are replaced before the listener is set, and the listener is replaced on every
        // render.
        operationAdapter.replaceItems(operations);
        operationAdapter.setListener(new HomeCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HomeInfo.OperationPosition.Operation item) {
                if (isEnable() && item != null) {
                    // Debounce: an accepted click sets lastClickTime even when the item type
                    // matches neither branch, so any click blocks the next one for 2000 ms.
                    // "openWebView" needs a non-empty URL, and "miniProgram" needs a non-empty
                    // user name.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        if (TextUtils.equals(item.getType(), "openWebView") && !TextUtils.isEmpty(item.getData().getUrl())) {
                            Bundle args = new Bundle();
                            args.putString("web_title", item.getTitle());
                            args.putString("web_url", item.getData().getUrl());
                            args.putBoolean("web_shared", true);
                            setContentFragment(WebFragment.class, "WebFragment", args);
                            AnalyticsProvider.getInstance().track2("common_function",EventConstants.commonFunction(item.getTitle(),item.getLabel()));
                        } else if (TextUtils.equals(item.getType(), "miniProgram")
                                && !TextUtils.isEmpty(item.getData().getUserName())){
                            openMiniProgram(item.getData().getUserName(), item.getData().getPath());
                        }
                        lastClickTime = System.currentTimeMillis();
                    } else {
                        Log.d("click too quick");
                    }
                }
            }

            long lastClickTime = 0;
        });
    }

    /**
     * Rebuilds the selected-stock list from scratch. For each entry, in order, it adds a Stock to
     * `stocks` and a view to stockSelectedContainer, so index i in both refers to the same stock.
     * It then shows or hides ad1 and binds the header's "more" link.
     */
    private void renderStockSelected(HomeInfo homeInfo) {
        final HomeInfo.StockSelected stockSelected = homeInfo.getStock_selected();
        //个股精选
        List<HomeInfo.StockSelected.StockSelectedInfo> stockSelectedInfos = stockSelected.getList();
        stocks.clear();
        if (stockSelectedContainer.getChildCount() > 0) {
            stockSelectedContainer.removeAllViews();
        }

        for (int i = 0; i < stockSelectedInfos.size(); i++) {
            HomeInfo.StockSelected.StockSelectedInfo stockSelectedInfo = stockSelectedInfos.get(i);
            Stock stock = new Stock();
            stock.setEi(stockSelectedInfo.getEi());
            stock.setSymbol(stockSelectedInfo.getSymbol());
            stock.setExchange(stockSelectedInfo.getExchange());
            stock.setName(stockSelectedInfo.getName());
            stock.setMarket(stockSelectedInfo.getMarket());
            stocks.add(stock);

            final HomeStockSelectedView stockSelectedView = new HomeStockSelectedView(getContext());
            stockSelectedView.setStockInfo(stockSelectedInfo);
            stockSelectedView.setOnClickActionListener(new HomeStockSelectedView.OnClickActionListener() {
                @Override
                public void onClick(HomeInfo.StockSelected.StockSelectedInfo item) {
                    if (isEnable() && item != null) {
                        //个股详情
                        Log.e("个股精选:" + item.getType());
                        if (System.currentTimeMillis() - lastClickTime > 2000) {
                            Bundle args = new Bundle();
                            // A new Stock is built from the clicked item for the detail screen
                            // instead of using the one kept in `stocks` for quotes.
                            Stock stock = new Stock(item.getName(), item.getSymbol(), item.getMarket());
                            stock.setExchange(item.getExchange());
                            stock.setEi(item.getEi());
                            args.putParcelable("stock", stock);
                            setContentFragment(StockDetailsFragment.class, "StockDetailsFragment", args);
                            AnalyticsProvider.getInstance().track2("check_selected_shares",EventConstants.checkSelectedShares(item.getMarket(),item.getSymbol(),item.getName(),item.getLabel()));
                        } else {
                            Log.d("click too quick");
                        }
                    }

                }

                long lastClickTime = 0;
            });
            stockSelectedContainer.addView(stockSelectedView);
        }

        //广告位
        List<HomeInfo.AdvertiseInfo> advertiseInfos = stockSelected.getAds();
        if (advertiseInfos != null && advertiseInfos.size() > 0) {
            ad1Layout.setVisibility(View.VISIBLE);
            renderAdBanner(ad1Banner, advertiseInfos, getString(R.string.home_stock_selected));
        } else {
            ad1Layout.setVisibility(View.GONE);
        }

        // The header listener reacts only to onStockSelectClick; the other three callbacks are
        // empty because this header only carries stock-selected data.
        stockSelectedItem.setStockSelectedItemInfo(stockSelected);
        stockSelectedItem.setOnClickActionListener(new HomeItemView.OnClickActionListener() {
            // For the 2 s click guard below.
            long lastClickTime = 0;

            @Override
            public void onStockSelectClick(HomeInfo.StockSelected item) {
                if (isEnable() && item != null) {
                    //查看更多：全部更多
                    //跳到自选或股票榜单页面
                    String type = item.getType();
                    HomeInfo.StockSelected.StockData data = item.getData();
                    String dataType = data.getType();
                    String market = data.getMarket();
                    Log.e("type:" + type + ",dataType:" + dataType + ",market:" + market);
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        // Only the "quoteList" type navigates. dataType picks the target tab in
                        // MarketsFragment and market picks the sub-tab, with market codes meaning
                        // different things per dataType: "0" is ALL for the watchlist, recommended
                        // for dataType "1", and US for dataType "2". For example, dataType "1"
                        // with market "2" gives curTab RecommendTabFragment and destTab
                        // RecommendListFragment_HKEX. An unknown code simply leaves that key out.
                        if (TextUtils.equals(type, "quoteList")) {
                            //quoteList类别
                            Bundle args = new Bundle();
                            if (TextUtils.equals(dataType, "0")) {
                                //自选
                                args.putString("curTab", "SelfListFragment");
                                if (TextUtils.equals(market, "0")) {//ALL
                                    args.putString("destTab", "ALL");
                                } else if (TextUtils.equals(market, "1")) {//美股
                                    args.putString("destTab", "US");
                                } else if (TextUtils.equals(market, "2")) {//港股
                                    args.putString("destTab", "HKEX");
                                } else if (TextUtils.equals(market, "3")) {//A股
                                    args.putString("destTab", "CN");
                                }
                            } else if (TextUtils.equals(dataType, "1")) {
                                //行情：推荐，美股，港股，ETF
                                args.putString("curTab", "RecommendTabFragment");
                                if (TextUtils.equals(market, "0")) {//推荐
                                    args.putString("destTab", "RecommendListFragment_");
                                } else if (TextUtils.equals(market, "1")) {//US
                                    args.putString("destTab", "RecommendListFragment_US");
                                } else if (TextUtils.equals(market, "2")) {//HKEX
                                    args.putString("destTab", "RecommendListFragment_HKEX");
                                } else if (TextUtils.equals(market, "3")) {//ETF
                                    args.putString("destTab", "RecommendListFragment_ETF");
                                }
                            } else if (TextUtils.equals(dataType, "2")) {
                                //榜单：美股，港股，A股盈亏榜
                                args.putString("curTab", "MarketTabFragment");
                                if (TextUtils.equals(market, "0")) {//USA
                                    args.putString("destTab", "MarketListFragment_US");
                                } else if (TextUtils.equals(market, "1")) {//HKEX
                                    args.putString("destTab", "MarketListFragment_HKEX");
                                } else if (TextUtils.equals(market, "2")) {//CN
                                    args.putString("destTab", "MarketListFragment_CN");
                                }
                            }
                            setContentFragment(MarketsFragment.class, "MarketsFragment", args, 1);
                            AnalyticsProvider.getInstance().track2("more_selected_shares", EventConstants.moreSelectedShares());
                        }
                    } else {
                        Log.d("click too quick");
                    }
                }
            }

            @Override
            public void onNewStockRecommendClick(HomeInfo.NewStockRecommend item) {

            }

            @Override
            public void onVideoPositionClick(HomeInfo.VideoPosition item) {

            }

            @Override
            public void onArticlePositionClick(HomeInfo.ArticlePosition item) {

            }
        });
    }

    /**
     * Creates one NewStockView for every entry, whatever its status. Only entries with status
     * "listed" also become quote targets, and contains() keeps a stock that is already among the
     * selected stocks from being added, and so subscribed, twice. A fresh PagerAdapter over
     * newStockViews is set on every render.
     */
    private void renderNewStockRecommend(HomeInfo homeInfo) {
        final HomeInfo.NewStockRecommend newStockRecommend = homeInfo.getNew_stock_recommend();
        //近期新股推荐
        List<HomeInfo.NewStockRecommend.NewStockInfo> newStockInfos = newStockRecommend.getList();
        newStockViews.clear();

        for (int i = 0; i < newStockInfos.size(); i++) {
            HomeInfo.NewStockRecommend.NewStockInfo newStockInfo = newStockInfos.get(i);
            if (TextUtils.equals(newStockInfo.getStock_list_status(), "listed")) {
                //已上市
                Stock stock = new Stock();
                stock.setEi(newStockInfo.getEi());
                stock.setSymbol(newStockInfo.getSymbol());
                stock.setExchange(newStockInfo.getExchange());
                stock.setName(newStockInfo.getName());
                stock.setMarket(newStockInfo.getMarket());
                if (!stocks.contains(stock)) {
                    stocks.add(stock);
                }
            }

            final NewStockView newStockView = new NewStockView(getContext());
            newStockView.setNewStockInfo(newStockInfo);
            newStockView.setOnClickActionListener(new NewStockView.OnClickActionListener() {
                @Override
                public void onClick(HomeInfo.NewStockRecommend.NewStockInfo item) {
                    if (isEnable() && item != null) {
                        //新股推荐列表：H5页面
                        String title = item.getTitle();
                        String url = item.getData().getUrl();
                        if (System.currentTimeMillis() - lastClickTime > 2000) {
                            Bundle args = new Bundle();
                            args.putString("web_title", title);
                            args.putString("web_url", url);
                            args.putBoolean("web_shared", true);
                            setContentFragment(WebFragment.class, "WebFragment", args);
                            AnalyticsProvider.getInstance().track2("check_new_share",EventConstants.checkNewShare(item.getTitle(),item.getStock_list_status(),item.getName()));
                        } else {
                            Log.d("click too quick");
                        }
                    }
                }

                long lastClickTime = 0;
            });
            newStockViews.add(newStockView);
        }

        // The page margin is in pixels, not dp.
        recommendPager.setPageMargin(20);
        recommendPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return newStockViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison is correct because instantiateItem returns the page view
                // itself as the key object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pooled view is added on demand and removed in destroyItem, so the same view
                // object can be re-added when the user pages back.
                View view = newStockViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        //广告位
        List<HomeInfo.AdvertiseInfo> advertiseInfos = newStockRecommend.getAds();
        if (advertiseInfos != null && advertiseInfos.size() > 0) {
            ad2Layout.setVisibility(View.VISIBLE);
            renderAdBanner(ad2Banner, advertiseInfos, getString(R.string.home_stock_recommend));
        } else {
            ad2Layout.setVisibility(View.GONE);
        }

        newStockItem.setNewStockRecommendInfo(newStockRecommend);
        // The "more" link opens IPOTabFragment only for type "ipoList". dataType "0" selects the
        // subscription list and "1" the already-listed list; any other value passes an empty
        // bundle. Unlike the other sections this uses replaceFragment, and it records two
        // analytics events.
        newStockItem.setOnClickActionListener(new HomeItemView.OnClickActionListener() {
            // For the 2 s click guard below.
            long lastClickTime = 0;

            @Override
            public void onStockSelectClick(HomeInfo.StockSelected item) {

            }

            @Override
            public void onNewStockRecommendClick(HomeInfo.NewStockRecommend item) {
                if (isEnable() && item != null) {
                    //查看更多：跳转到新股申购


                    String type = item.getType();
                    String dataType = item.getData().getType();
                    Log.e("type:" + type + " , dataType:" + dataType);

                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        if (TextUtils.equals(type, "ipoList")) {
                            //IPO
                            Bundle args = new Bundle();
                            if(TextUtils.equals(dataType, "0")){
                                //新股申购列表
                                args.putString("curTab", "IPOListFragment");
                            }else if(TextUtils.equals(dataType, "1")){
                                //已上市
                                args.putString("curTab", "IPOAlreadyListedFragment");
                            }
                            replaceFragment(IPOTabFragment.class, "IPOTabFragment", args);
                            AnalyticsProvider.getInstance().track2("more_new_share", EventConstants.moreNewShare());
                            AnalyticsProvider.getInstance().track2("new_share_subscription",EventConstants.newShareSubscription("运营图"));
                        }
                    } else {
                        Log.d("click too quick");
                    }
                }
            }

            @Override
            public void onVideoPositionClick(HomeInfo.VideoPosition item) {

            }

            @Override
            public void onArticlePositionClick(HomeInfo.ArticlePosition item) {

            }
        });

    }

    /**
     * Returns early when there are no videos, before clearing the container, so in that case the
     * earlier video views, the ad3 visibility and the header binding stay as they were.
     */
    private void renderVideoPosition(HomeInfo homeInfo) {
        final HomeInfo.VideoPosition videoPosition = homeInfo.getVideo_position();
        //视频精选列表
        final List<HomeInfo.VideoPosition.VideoInfo> videoInfos = videoPosition.getList();
        if (videoInfos == null || videoInfos.isEmpty()) {
            return;
        }

        if (videoContainer.getChildCount() > 0) {
            videoContainer.removeAllViews();
        }

        for (int i = 0; i < videoInfos.size(); i++) {
            HomeInfo.VideoPosition.VideoInfo videoInfo = videoInfos.get(i);
            HomeVideoSelectedView videoView = new HomeVideoSelectedView(getContext());
            videoView.setHomeVideo(videoInfo);

            videoView.setOnClickActionListener(new HomeVideoSelectedView.OnClickActionListener() {
                @Override
                public void onClick(HomeInfo.VideoPosition.VideoInfo item) {
                    if (isEnable() && item != null) {
                        if (System.currentTimeMillis() - lastClickTime > 2000) {
                            // A video opens as a web page only when it has a non-empty URL;
                            // otherwise the click does nothing.
                            if (!TextUtils.isEmpty(item.getData().getUrl())) {
                                //视频:H5页面
                                Bundle args = new Bundle();
                                args.putString("web_title", item.getTitle());
                                args.putString("web_url", item.getData().getUrl());
                                args.putBoolean("web_shared", true);
                                setContentFragment(WebFragment.class, "WebFragment", args);
                                AnalyticsProvider.getInstance().track2("check_featured_videos",EventConstants.checkFeaturedVideos(item.getTitle(),getString(R.string.home_video_list)));
                            }
                        } else {
                            Log.d("click too quick");
                        }
                    }
                }

                long lastClickTime = 0;
            });
            videoContainer.addView(videoView);
        }

        //广告位
        List<HomeInfo.AdvertiseInfo> advertiseInfos = videoPosition.getAds();
        if (advertiseInfos != null && advertiseInfos.size() > 0) {
            ad3Layout.setVisibility(View.VISIBLE);
            renderAdBanner(ad3Banner, advertiseInfos, getString(R.string.home_video));
        } else {
            ad3Layout.setVisibility(View.GONE);
        }

        // The header "more" link opens the section's own URL in WebFragment and does nothing if
        // that URL is empty.
        videoItem.setVideoPositionInfo(videoPosition);
        videoItem.setOnClickActionListener(new HomeItemView.OnClickActionListener() {
            // For the 2 s click guard below.
            long lastClickTime = 0;

            @Override
            public void onStockSelectClick(HomeInfo.StockSelected item) {

            }

            @Override
            public void onNewStockRecommendClick(HomeInfo.NewStockRecommend item) {

            }

            @Override
            public void onVideoPositionClick(HomeInfo.VideoPosition item) {
                if (isEnable() && item != null) {
                    String url = item.getData().getUrl();
                    String title = item.getTitle();
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        if (!TextUtils.isEmpty(url)) {
                            Bundle args = new Bundle();
                            args.putString("web_title", title);
                            args.putString("web_url", url);
                            args.putBoolean("web_shared", true);
                            setContentFragment(WebFragment.class, "WebFragment", args);
                            AnalyticsProvider.getInstance().track2("more_featured_videos", EventConstants.moreFeaturedVideos());
                        }
                    } else {
                        Log.d("click too quick");
                    }
                }
            }

            @Override
            public void onArticlePositionClick(HomeInfo.ArticlePosition item) {

            }
        });

    }

    /**
     * Replaces the adapter's items with the new article list. Both news and category clicks open a
     * web page only when the type is "openWebView" and the URL is non-empty. The news analytics
     * event reads the title of the article's category.
     */
    private void renderArticlePosition(HomeInfo homeInfo) {
        final HomeInfo.ArticlePosition articlePosition = homeInfo.getArticle_position();
        //重点资讯列表
        List<HomeInfo.ArticlePosition.News> newsList = articlePosition.getList();
        articleAdapter.clearAddAll(newsList);
        articleAdapter.setListener(new HomeNewsAdapter.OnNewsClickListener() {
            @Override
            public void onNewsClick(HomeInfo.ArticlePosition.News news) {
                if (isEnable() && news != null && TextUtils.equals(news.getType(), "openWebView")
                        && !TextUtils.isEmpty(news.getData().getUrl())) {
                    //重点资讯列表：H5页面
                    Bundle args = new Bundle();
                    args.putString("web_title", news.getTitle());
                    args.putString("web_url", news.getData().getUrl());
                    args.putBoolean("web_shared", true);
                    setContentFragment(WebFragment.class, "WebFragment", args);
                    AnalyticsProvider.getInstance().track2("check_key_information",EventConstants.checkKeyInformation(news.getCategory().getTitle(),news.getTitle(), getString(R.string.home_news_list)));
                }
            }

            @Override
            public void onCategoryClick(HomeInfo.ArticlePosition.NewsCategory category) {
                if (isEnable() && category != null && TextUtils.equals(category.getType(), "openWebView")
                        && !TextUtils.isEmpty(category.getData().getUrl())) {
                    //重点资讯分类：H5页面
                    Bundle args = new Bundle();
                    args.putString("web_title", category.getTitle());
                    args.putString("web_url", category.getData().getUrl());
                    args.putBoolean("web_shared", true);
                    setContentFragment(WebFragment.class, "WebFragment", args);
                    AnalyticsProvider.getInstance().track2("check_key_information_state",EventConstants.checkKeyInformationState(category.getTitle()));
                }
            }

        });

        //广告位
        List<HomeInfo.AdvertiseInfo> advertiseInfos = articlePosition.getAds();
        if (advertiseInfos != null && advertiseInfos.size() > 0) {
            ad4Layout.setVisibility(View.VISIBLE);
            renderAdBanner(ad4Banner, advertiseInfos, getString(R.string.home_news));
        } else {
            ad4Layout.setVisibility(View.GONE);
        }

        // As with the video header, the article header opens its URL only when it is non-empty.
        newsItem.setArticlePositionInfo(articlePosition);
        newsItem.setOnClickActionListener(new HomeItemView.OnClickActionListener() {
            // For the 2 s click guard below.
            long lastClickTime = 0;

            @Override
            public void onStockSelectClick(HomeInfo.StockSelected item) {

            }

            @Override
            public void onNewStockRecommendClick(HomeInfo.NewStockRecommend item) {

            }

            @Override
            public void onVideoPositionClick(HomeInfo.VideoPosition item) {

            }

            @Override
            public void onArticlePositionClick(HomeInfo.ArticlePosition item) {
                if (isEnable() && item != null) {
                    String url = item.getData().getUrl();
                    String title = item.getTitle();
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        if (!TextUtils.isEmpty(url)) {
                            Bundle args = new Bundle();
                            args.putString("web_title", title);
                            args.putString("web_url", url);
                            args.putBoolean("web_shared", true);
                            setContentFragment(WebFragment.class, "WebFragment", args);
                            AnalyticsProvider.getInstance().track2("more_key_information", EventConstants.moreKeyInformation());
                        }
                    } else {
                        Log.d("click too quick");
                    }
                }
            }
        });

    }

    /**
     * 渲染广告轮播
     */
    private void renderAdBanner(BGABanner banner, final List<HomeInfo.AdvertiseInfo> advertiseInfos, final String section) {
        final ArrayList<String> imageUrls = new ArrayList<>();
        final ArrayList<String> pageUrls = new ArrayList<>();
        String imgWidth = advertiseInfos.get(0).getImage_width();
        String imgHeight = advertiseInfos.get(0).getImage_height();
        if (!TextUtils.isEmpty(imgWidth) && !TextUtils.isEmpty(imgHeight)) {
            double width = QuoteUtils.toDouble(imgWidth);
            double height = QuoteUtils.toDouble(imgHeight);
            // Skipping zero values keeps the ratio from becoming infinite or zero; if width or
            // height is zero, the layout height is left as it was.
            if (height != 0 && width != 0) {
                //宽高比
                double proportion = height / width;

                ViewGroup.LayoutParams params = banner.getLayoutParams();
                if (params != null) {
                    params.height = (int) (proportion * (DeviceInfo.getDisplayMetrics(getContext()).widthPixels - ViewUtils.dpToPx(getContext(), 30)));
                    banner.setLayoutParams(params);

                }
            }

        }
        banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, @Nullable Object model, int position) {
                // The image is taken from advertiseInfos by position, not from the model argument,
                // with home_ad_default shown while it loads.
                ImageLoader.getInstance().displayUrlWithPlaceholder(advertiseInfos.get(position).getLogo(),
                        R.drawable.home_ad_default, (ImageView) itemView);
            }
        });

        // imageUrls and pageUrls are parallel to advertiseInfos, index for index, so a banner
        // position can index all three.
        for (int i = 0; i < advertiseInfos.size(); i++) {
            HomeInfo.AdvertiseInfo advertiseInfo = advertiseInfos.get(i);
            imageUrls.add(advertiseInfo.getLogo());
            pageUrls.add(advertiseInfo.getData().getUrl());
        }

        // The image URLs act as the page models, and the empty second list gives the pages no tip
        // text.
        banner.setData(imageUrls, new ArrayList<String>());
        banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                // "openWebView" opens the ad's page URL in WebFragment and records the section
                // label that was passed in; "miniProgram" goes to openMiniProgram. Ads of any
                // other type do nothing when clicked.
                if (TextUtils.equals(advertiseInfos.get(position).getType(), "openWebView")) {
                    //广告位：H5页面
                    Bundle args = new Bundle();
                    args.putString("web_title", advertiseInfos.get(position).getTitle());
                    args.putString("web_url", pageUrls.get(position));
                    args.putBoolean("web_shared", true);
                    setContentFragment(WebFragment.class, "WebFragment", args);
                    AnalyticsProvider.getInstance().track2("home_advertising_promotion",EventConstants.homeAdvertisingPromotion(advertiseInfos.get(position).getTitle(),section));
                }else if (TextUtils.equals(advertiseInfos.get(position).getType(), "miniProgram")){
                    openMiniProgram( advertiseInfos.get(position).getData().getUserName(),advertiseInfos.get(position).getData().getPath());
                }
            }
        });

        // With exactly one ad, autoplay is turned off so the single image does not loop.
        if (imageUrls.size() == 1) {
            //只有一个广告图时，不循环
            banner.setAutoPlayAble(false);
        }
    }

    /**
     * 加载首页启动图
     */
    private void loadStartPic() {
        // Asks the trade API for the start picture. Failures are only logged, so initData will ask
        // again on the next start.
        rxRequest.subscriber(rxRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).startPic( userManager.getToken())
                , null, true, new OnDataLoader<AdvertPicInfo>() {
                    @Override
                    public void onStart() {
                        Log.d("startPic onStart");
                    }

                    @Override
                    public void onSuccess(AdvertPicInfo result) {
                        onPicLoaded(result);
                    }

                    public void onPicLoaded(AdvertPicInfo advertPicInfo) {
                        Log.d("startPic onSuccess");
                        if (advertPicInfo != null && advertPicInfo.getImage() != null) {
                            showStartPicDialog(advertPicInfo);
                        }
                    }

                    @Override
                    public void onFailure(String msg, String m) {
                        Log.d(TAG, "startPic onFailure code:" + msg + "," + m);
                    }


                });
    }

    /**
     * Shown only while the fragment is enabled and visible. The dialog window is made full screen
     * and its content replaced with the advert layout, so the image and close views are found
     * through the window.
     */
    private void showStartPicDialog(final AdvertPicInfo advertPicInfo) {
        if (!isEnable() || !isVisible()) return;

        final CommonBigAlertDialog dialog =  CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.layout_dialog_advert);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ImageView imageView = (ImageView) window.findViewById(R.id.image_advert);
        ImageView closeIcon = (ImageView) window.findViewById(R.id.image_advert_close);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AnalyticsProvider.getInstance().track2("Popups_app",EventConstants.popupButton("关闭按钮"));
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsProvider.getInstance().track2("Popups_app",EventConstants.popupButton(advertPicInfo.getName()));
                if (!isEnable()) return;
                // url_type "1" closes the dialog and opens the IPO tab only when the URL is
                // "ipoNewList". "0" closes it and opens the URL as a web page. Any other type
                // leaves the dialog open, and the click is tracked in every case.
                if (advertPicInfo.getUrl_type().equals("1")) {
                    dialog.dismiss();
                    if (advertPicInfo.getUrl().equals("ipoNewList")) {
                        replaceFragment(IPOTabFragment.class, "IPOTabFragment", null);
                    }
                } else if (advertPicInfo.getUrl_type().equals("0")) {
                    dialog.dismiss();
                    Bundle args = new Bundle();
                    args.putString("web_title", advertPicInfo.getName());
                    args.putString("web_url", advertPicInfo.getUrl());
                    args.putBoolean("web_shared", true);
                    setContentFragment(WebFragment.class, "WebFragment", args);
                }
            }
        });

        ImageLoader.getInstance().displayUrlWithListener(advertPicInfo.getImage(),
                imageView, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                        // The date is saved only after the image loads, so a failed load lets the
                        // picture be requested again on the next start that same day.
                        getSession().saveString("start_pic", TimeUtils.getCurrentDate());
                    }

                    @Override
                    public void onLoadFailed() {
                    }
        });

    }

    /**
     * The state listener is attached before the subscriber is added to QuoteBridge on the posted
     * runnable, so connection events from the bridge can reach onConnected. initData then renders
     * from the cache or loads the payload, which also subscribes the stocks.
     */
    @Override
    public void onStart() {
        super.onStart();
        //添加订阅回调
        if (stockQuoteSubscriber != null) {
            stockQuoteSubscriber.setStateListener(this);
        }
        //业务层在这里订阅
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                QuoteBridge.getInstance().addSubscriber(stockQuoteSubscriber);
            }
        });
        initData(null);
    }

    /**
     * Starting quotes is posted like the other subscriber calls, so it runs after the onStart work
     * already queued through postRunnable.
     */
    @Override
    public void onResume() {
        super.onResume();
        //页面显示时开启订阅
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (stockQuoteSubscriber != null) {
                    stockQuoteSubscriber.startSubscriptions();
                }
            }
        });
    }

    /**
     * Stops quotes through the same posted queue. Each banner is null-checked because the fields
     * are set only in findViews.
     */
    @Override
    public void onPause() {
        super.onPause();
        //页面隐藏时stop订阅
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (stockQuoteSubscriber != null) {
                    stockQuoteSubscriber.stopSubscriptions();
                }
            }
        });

        if (ad1Banner != null) {
            ad1Banner.stopAutoPlay();
        }
        if (ad2Banner != null) {
            ad2Banner.stopAutoPlay();
        }
        if (ad3Banner != null) {
            ad3Banner.stopAutoPlay();
        }
        if (ad4Banner != null) {
            ad4Banner.stopAutoPlay();
        }

    }

    /**
     * The state listener and receive listeners are cleared right away, so no callback reaches this
     * fragment after it stops. Releasing the subscriber and removing it from QuoteBridge wait for
     * the posted runnable.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (stockQuoteSubscriber != null) {
            stockQuoteSubscriber.setStateListener(null);
        }
        //移除订阅回调
        if (stockQuoteSubscriber != null) {
            stockQuoteSubscriber.clearListeners();
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (stockQuoteSubscriber != null) {
                    stockQuoteSubscriber.release();
                }
                QuoteBridge.getInstance().removeSubscriber(stockQuoteSubscriber);
            }
        });
    }


    /**
     * On reconnect, subscriptions restart only when the subscriber reports isRunning().
     */
    @Override
    public void onConnected() {
        Log.d(TAG, "onConnected");
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (stockQuoteSubscriber != null) {
                    if (stockQuoteSubscriber.isRunning()) {
                        stockQuoteSubscriber.startSubscriptions();
                    }
                }
            }
        });
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Reverses what findViews and initViews set up: refresh is disabled, the custom title removed
     * and the observer unregistered. All pending Rx requests are then cancelled before super runs.
     */
    @Override
    public void onDestroyView() {
        getCustomActionBar().enableRefresh(false);
        getCustomActionBar().removeCustomView();
        observerManager.unregister(this);
        if (rxRequest != null) {
            rxRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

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
     * Posted, so isEnable() is checked again inside the runnable, since the view may be gone by
     * the time it runs. The old subscriptions are dropped before one set of requests is made per
     * stock: instrument status, statistics and dynamic quote. The flag on the first and third
     * request is true for US or HS exchange stocks or professional users. US stocks are marked
     * delayed for logged-out users. Every callback goes to updateStockQuote with the same list.
     */
    private void subscribeStocks(final List<Stock> stocks) {
        if (isEnable()) {
            Log.d(" subscriberData ");
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (isEnable()) {
                        stockQuoteSubscriber.unsubscribeAndClear();
                        for (int i = 0; i < stocks.size(); i++) {
                            Stock stock = stocks.get(i);

                            stock.setDelay(stock.isUsExchange() && !userManager.isLoggedIn());
                            stockQuoteSubscriber.requestInstStatus(stock, stock.isUsExchange() || stock.isHsExchange() || userManager.isProfessional(), new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int actionType, Stock o) {
                                    if (isEnable()) {
                                        updateStockQuote(o, stocks);
                                    }
                                }
                            });
                            stockQuoteSubscriber.requestStatistics(stock, false, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int actionType, Stock o) {
                                    if (isEnable()) {
                                        updateStockQuote(o, stocks);
                                    }
                                }
                            });
                            stockQuoteSubscriber.requestDyna(stock, stock.isUsExchange() || stock.isHsExchange() || userManager.isProfessional(), new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int actionType, Stock o) {
                                    if (isEnable()) {
                                        updateStockQuote(o, stocks);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the stock's index in the shared list. Listed new stocks sit past the selected-stock
     * views, and a stock not in the list gives -1; in both cases ViewGroup.getChildAt returns null
     * and the price update is skipped. The blink runs only when the old and new formatted prices
     * are both real and differ. For example, 12.30 to 12.45 passes +0.15.
     */
    private void updateStockQuote(Stock stock, List<Stock> stocks) {
        if (isEnable() && stock != null) {
            int position = stocks.indexOf(stock);
            //个股精选
            HomeStockSelectedView stockSelectedView = (HomeStockSelectedView) stockSelectedContainer.getChildAt(position);
            if (stockSelectedView != null) {
                String lastPrice = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
                String prePrice = stockSelectedView.getStockPrePrice();
                boolean isChanged = !"--".equals(prePrice) && !"--".equals(lastPrice) && !TextUtils.equals(lastPrice, prePrice);
                stockSelectedView.setStockPrice(QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum()), theme.getQuoteTextColor(stock.getChange()));
                stockSelectedView.setStockRate(QuoteUtils.formatSignedPercent(stock.getRate(), 2), theme.getQuoteTextColor(stock.getChange()));
                stockSelectedView.setDelay(stock.isDelay());
                if (isChanged) {
                    stockSelectedView.showHighLightBlink(QuoteUtils.parseGroupedDouble(lastPrice) - QuoteUtils.parseGroupedDouble(prePrice));
                }
            }

            //近期推荐
            for (NewStockView newStockView: newStockViews) {
                HomeInfo.NewStockRecommend.NewStockInfo newStockInfo = newStockView.getStockInfo();
                if (TextUtils.equals(newStockInfo.getName(), stock.getName()) && TextUtils.equals(newStockInfo.getStock_list_status(), "listed")) {
                    if (stock.getLastPrice() > 0 && !TextUtils.isEmpty(newStockInfo.getTrue_issue_price()) && QuoteUtils.toDouble(newStockInfo.getTrue_issue_price()) > 0) {
                        //保留3位小数
                        double recentlyPrice = QuoteUtils.roundDoubleGrouped(stock.getLastPrice(), 3);
                        double profit = (recentlyPrice - QuoteUtils.toDouble(newStockInfo.getTrue_issue_price()))
                                / QuoteUtils.toDouble(newStockInfo.getTrue_issue_price()) * 100;
                        newStockView.setStockInfo(QuoteUtils.formatSignedPercent(profit, 2), theme.getQuoteTextColor(profit));
                    } else {
                        newStockView.setStockInfo("--", theme.getQuoteTextColor(0));
                    }
                }
            }
        }
    }

    /**
     * Returns without effect when disabled or when userName is empty. It creates a new API
     * instance on each call, sends a launch request for the release build of the mini program only
     * when the app is installed, and otherwise shows a not-installed toast.
     */
    private void openMiniProgram(String userName, String path) {
        if (!isEnable() || TextUtils.isEmpty(userName)) {
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");

        if (api.isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName; // 小程序原始id
            req.path = path; //拉起小程序页面的路径
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
            api.sendReq(req);
        } else {
            showToast(R.string.stock_details_share_no_install);
        }


    }

}
