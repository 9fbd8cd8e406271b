/*
 * Shows one security's detail page: a live quote header, minute, five-day and candlestick charts,
 * order-book depth, broker queues and trade ticks, plus news tabs, ads and buy, sell, watch-list
 * and share actions. The Stock passed in the arguments is the shared model: the HTTP detail call
 * and the QuoteSubscriber push callbacks both write into it, and the views read from it. The
 * lifecycle sets the order: onActivityCreated runs findViews then initViews, onStart registers the
 * subscriber with QuoteBridge and calls initData, onResume and onPause start and stop push
 * subscriptions only while the page is user-visible, and onStop releases the subscriber and saves
 * the quote locally. Most callbacks re-check isEnable before touching views, many drop updates
 * while a finger is on the scroll view, and exchange rates are static and shared by every
 * instance.
 */
package com.lorneza.app.fragment.quote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.cache.StockService;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.ActionAdapter2;
import com.lorneza.app.fragment.adapter.BrokerAdapterNew;
import com.lorneza.app.fragment.adapter.MmpAdapterNew;
import com.lorneza.app.fragment.adapter.StockEventAdapter;
import com.lorneza.app.fragment.adapter.TickAdapter;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.more.TradePasswordFragment;
import com.lorneza.app.fragment.more.TradeSetPasswordFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.trade.TradePlaceFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.fragment.user.UserSaxoLoginFragment;
import com.lorneza.app.image.ImageManager;
import com.lorneza.app.model.Action;
import com.lorneza.app.model.quote.Advertise;
import com.lorneza.app.model.quote.StockDetail;
import com.lorneza.app.model.trade.MyTip;
import com.lorneza.app.stock.model.Broker;
import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Mmp;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.stock.widget.KLineChartView;
import com.lorneza.app.stock.widget.TimeChartView;
import com.lorneza.app.stock.widget.TimeChartView2Day;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.FingerprintGuider;
import com.lorneza.app.util.TimeUtils2;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.SmartRefreshHeader;
import com.lorneza.app.view.SmartRefreshHeader2;
import com.lorneza.app.view.StockDetailBottomView;
import com.lorneza.app.view.StockDetailTitleView;
import com.lorneza.app.view.StockDynaView;
import com.lorneza.app.view.StockIndexView;
import com.lorneza.app.view.TabLayoutManager;
import com.lorneza.app.view.highlight.HighLight;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.BaseNavigationFragmentActivity;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.shared.SocialProvider;
import mobi.brisatia.mobile.sdk.shared.SocialSharedProvider;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;
import mobi.brisatia.mobile.utils.DeviceInfo;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * Implements ConnectionListener so the QuoteSubscriber can report reconnects to this page; onStart
 * installs the fragment as its state listener and onStop removes it again.
 */
@NBSInstrumented
public class StockDetailsFragment extends BaseContentFragment implements ConnectionListener {

    private static final int MENU_SEARCH = 1;

    /**
     * Every HTTP call of the page (detail, tip, ads, watch-list add and remove) goes through this
     * request helper, and onDestroyView cancels whatever is still pending with unAllSubscription.
     */
    private RxApiRequest apiRequest;

    private Stock stock;
    /**
     * Guards initNewsTabs so the lower tab fragments are added only once per view. initViews
     * resets it to false, and the first successful detail response builds the tabs and sets it.
     */
    private boolean newsTabsInitialized;

    /**
     * True while a finger is down or moving on the outer scroll view. Many update paths (dyna
     * header, index panel, depth, brokers, ticks, K-line, float boxes) return early while it is
     * set, so data arriving mid-gesture is dropped rather than queued.
     */
    private boolean isTouching;

    /**
     * Read from the "scrollable" argument, default false. True means the page is embedded in a
     * parent such as a tab pager: navigation goes through replaceParentFragment, the title view is
     * looked up in the shared action bar instead of created, and no refresh button or search menu
     * is added.
     */
    private boolean isScrollable;

    /**
     * Set when this page was opened from the A/H counterpart row of another detail page; tapping
     * the counterpart row here then pops back instead of pushing yet another page.
     */
    private boolean isAHExchange;

    /**
     * Chart mode index handed to switchChartMode: 0 minute, 1 five-day, 2 to 4 the day, week and
     * month tabs, and tab count − 1 plus a popup position for intraday periods. Example: with six
     * tabs, picking the third popup entry stores 5 + 2 = 7. Refreshes and the landscape chart
     * reuse it.
     */
    private int curTabPosition;

    /**
     * Owns every push subscription of this page. onStart adds it to QuoteBridge, onStop releases
     * and removes it; it is named after the fragment tag, or TAG when the fragment has none.
     */
    private QuoteSubscriber stockDataManager;
    /**
     * Id of the single chart subscription that is live, shared by the minute, five-day and K-line
     * loaders. Each of them removes this id before requesting, so switching chart tabs replaces
     * the old chart stream.
     */
    private long lastRequestId;

    /**
     * Same pattern as lastRequestId for the depth and broker streams: the old id is removed before
     * each new request and replaced with the id the callback reports.
     */
    private long mmpRequestId;
    private long brokerRequestId;

    /**
     * Period type of the K-line last requested. Values of 10 and above are the day, week and month
     * tabs and hide intraday times; loadKline sets it before sending, and responses for any other
     * period are ignored.
     */
    private int klineType;

    private BaseTheme theme;

    /**
     * Local watch-list and quote store: loadSelfState reads it, onStop writes the latest quote,
     * and the watch-list add and remove paths update it after the server answers.
     */
    private StockService selfStockStore;

    private AccountManager userManager;

    private ObserverManager observerManager;

    /**
     * Activity container captured as a bitmap by shareStock; its drawing cache is destroyed in
     * onDestroyView.
     */
    private View containerView;

    /**
     * Runs the local-store queries and the share bitmap merge through executeLoader, whose load
     * result is handed to accept, and the quote save in onStop through executeConsumer.
     */
    private RxTaskManager backgroundTask;
    /**
     * Guide overlay currently shown, if any; onBackPressed dismisses it first and onDestroyView
     * removes it.
     */
    private HighLight highLight;

    /**
     * Fallback rates for the currency popup and the A/H premium, used until a stock-detail
     * response carries a nonzero, valid rate for that currency.
     */
    private static final double DEFAULT_USD_CNY_RATE = 6.6147;
    private static final double DEFAULT_HKD_CNY_RATE = 0.845;
    private static final double DEFAULT_TWD_CNY_RATE = 0.2022;
    private static final double DEFAULT_EUR_CNY_RATE = 7.8599;

    /**
     * Static, so a rate received on any detail page is shared with every other instance and
     * outlives the fragment. loadStockDetail only overwrites a rate when the new value is nonzero
     * and valid.
     */
    private static double usdCnyRate = DEFAULT_USD_CNY_RATE;
    private static double hkdCnyRate = DEFAULT_HKD_CNY_RATE;
    private static double twdCnyRate = DEFAULT_TWD_CNY_RATE;
    private static double eurCnyRate = DEFAULT_EUR_CNY_RATE;

    private SmartRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private ViewStub noticeViewStub;
    private View noticeView;
    private TabLayout chartTabLayout;
    private TimeChartView minChartView;
    private TimeChartView2Day minChartView2Day;
    private LinearLayout minFloatLayout;
    private TextView minFloatTimeText;
    private TextView minFloatPriceText;
    private TextView minFloatChangeText;
    private TextView minFloatRateText;
    private TextView minFloatVolumeText;
    private TextView minFloatAvgText;
    private KLineChartView klineChartView;
    private LinearLayout klineFloatLayout;
    private ImageView fullscreenImage;
    private ImageView klineFullscreenImage;
    private TextView klineFloatDateText;
    private TextView klineOpenText;
    private TextView klineCloseText;
    private TextView klineHighestText;
    private TextView klineLowestText;
    private TextView klineChangeRateText;
    private TextView klineChangeText;
    private TextView klineVolumeText;
    private TextView klineTurnoverRateText;
    private LinearLayout listContainerLayout;
    private TabLayout infoTabLayout;
    private TextView mmpTabOne;
    private TextView mmpTabTwo;
    private TextView mmpTabThree;
    private ListView tickListView;
    private View tickHeaderView;
    private StockIndexView indexView;
    private ProgressBar chartProgress;
    private LinearLayout ahLayout;
    private TextView ahTagText;
    private TextView ahPriceText;
    private TextView ahChangeText;
    private TextView ahRateText;
    private TextView ahPremiumText;
    private StockDetailTitleView titleView;
    private StockDetailBottomView bottomView;
    private TabLayout newsTabLayout;
    private RecyclerView mmpRecyclerView;
    private MmpAdapterNew mmpAdapter;
    private LinearLayoutManager mmpLayoutManager;
    private ViewStub brokerViewStub;
    private RecyclerView brokerBuyRecycler;
    private RecyclerView brokerSellRecycler;
    private ImageView brokerSwitchImage;
    private BrokerAdapterNew brokerBuyAdapter;
    private BrokerAdapterNew brokerSellAdapter;
    private TextView actionTipsText;
    private TickAdapter tickAdapter;
    private StockDynaView dynaView;
    private TextView postStatusText;
    private TextView postPriceText;
    private TextView postChangeText;
    private TextView postRateText;
    private TextView postTimeText;
    private LinearLayout usMmpTipsLayout;
    private TextView usSellPriceText;
    private TextView usSellVolumeText;
    private TextView usBuyPriceText;
    private TextView usBuyVolumeText;
    private TextView usBuyItemText;
    private TextView usSellItemText;
    private LinearLayout usBuyLayout;
    private LinearLayout usSellLayout;
    private TabLayoutManager tabManager;

    /**
     * Popup list of intraday K-line periods shown behind the last chart tab; its positions are
     * offset by tab count − 1 when stored in curTabPosition.
     */
    private ActionAdapter2 klinePeriodAdapter;

    /**
     * Reads the arguments and builds the helpers; no views exist yet, so all view work waits for
     * onActivityCreated.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments stock stays null, and initViews then returns before wiring anything.
        if (getArguments() != null) {
            stock = getArguments().getParcelable("stock");
            isScrollable = getArguments().getBoolean("scrollable", false);
            isAHExchange = getArguments().getBoolean("AHExchange");
            Log.d(TAG, "mIsScrollable:" + isScrollable + ", name:" + stock.getName());
        }

        apiRequest = new RxApiRequest();

        selfStockStore = new StockService(getContext());

        userManager = AccountManager.getInstance(getContext());

        observerManager = (ObserverManager) getAppService("ObserverManager");

        theme = ThemeFactory.instance().getDefaultTheme();

        // A fragment added without a tag falls back to the class TAG as the subscriber's name.
        stockDataManager = new QuoteSubscriber(getTag() == null ? TAG : getTag());

        backgroundTask = new RxTaskManager();
    }

    /**
     * Join-point description for onCreateView, built once by initStaticParts from the static block
     * below.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockDetailsFragment.java", StockDetailsFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockDetailsFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 283);
    }

    /**
     * Body the aspect closure runs when it proceeds: it calls the superclass onCreateView for its
     * side effects, ignores that view, and returns this page's own layout.
     */
    static final View proceedOnCreateView(StockDetailsFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here would give the view a parent before that add.
        return inflater.inflate(R.layout.fragment_stock_details, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into proceedOnCreateView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockDetailsFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static proceedOnCreateView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Views are bound here, once the view exists. findViews must come before initViews, because
     * initViews wires listeners and adapters onto the fields findViews sets.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews(getView());

        initViews(savedInstanceState);

        if (stock != null) {
            AnalyticsProvider.getInstance().track2("check_stock_details", EventConstants.marketContractPair(stock.getMarket(), stock.getDisplayCode()));
        }

    }

    /**
     * Runs on every start, so initData reloads the detail, chart, depth and ticks each time the
     * page comes back to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (stockDataManager != null) {
            // Lets onConnected restart subscriptions after a reconnect; onStop clears the listener
            // again.
            stockDataManager.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                QuoteBridge.getInstance().addSubscriber(stockDataManager);
            }
        });

        initData(null);
    }

    /**
     * Binds every view field and sets up the title. It relies on stock and theme having been set
     * in onCreate; only the depth tab titles are guarded by a null check on stock.
     */
    @Override
    protected void findViews(@Nullable View view) {

        noticeViewStub = (ViewStub) view.findViewById(R.id.viewStub_notice_view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView_sticky);

        dynaView = (StockDynaView) view.findViewById(R.id.stock_dyna);
        actionTipsText = (TextView) view.findViewById(R.id.stock_action_tips);

        ((ViewStub) view.findViewById(R.id.stub_stock_post)).inflate();
        findViewById(R.id.layout_stock_post).setVisibility(View.GONE);
        postPriceText = (TextView) view.findViewById(R.id.text_stock_post_price);
        postChangeText = (TextView) view.findViewById(R.id.text_stock_post_change);
        postRateText = (TextView) view.findViewById(R.id.text_stock_post_rate);
        postTimeText = (TextView) view.findViewById(R.id.text_stock_post_time);
        postStatusText = (TextView) view.findViewById(R.id.text_stock_post_status);

        usMmpTipsLayout = (LinearLayout) view.findViewById(R.id.us_mmp_tips);
        usSellPriceText = (TextView) view.findViewById(R.id.text_us_sell_price);
        usSellVolumeText = (TextView) view.findViewById(R.id.text_us_sell_volume);
        usBuyPriceText = (TextView) view.findViewById(R.id.text_us_buy_price);
        usBuyVolumeText = (TextView) view.findViewById(R.id.text_us_buy_volume);
        usBuyItemText = (TextView) view.findViewById(R.id.text_us_buy_item);
        usSellItemText = (TextView) view.findViewById(R.id.text_us_sell_item);
        usBuyLayout = (LinearLayout) view.findViewById(R.id.layout_us_buy);
        usSellLayout = (LinearLayout) view.findViewById(R.id.layout_us_sell);
        // The US best bid and ask labels take the theme's rise and fall colours, and when the
        // theme is not red-up-green-down the two translucent backgrounds are swapped to follow the
        // inverted colour convention.
        usBuyItemText.setBackgroundColor(theme.getTcv_increase_color());
        usSellItemText.setBackgroundColor(theme.getTcv_decrease_color());
        if (theme.isRedUpGreenDown()) {
            usBuyLayout.setBackgroundResource(R.drawable.bg_solid_buy_translucent);
            usSellLayout.setBackgroundResource(R.drawable.bg_solid_sell_translucent);
        } else {
            usBuyLayout.setBackgroundResource(R.drawable.bg_solid_sell_translucent);
            usSellLayout.setBackgroundResource(R.drawable.bg_solid_buy_translucent);
        }

        chartTabLayout = (TabLayout) view.findViewById(R.id.tab_chart);
        minChartView = (TimeChartView) view.findViewById(R.id.chart_stock_min);
        minChartView2Day = (TimeChartView2Day) view.findViewById(R.id.chart_stock_min2);
        fullscreenImage = (ImageView) view.findViewById(R.id.image_fullscreen);
        klineFullscreenImage = (ImageView) view.findViewById(R.id.image_fullscreen_kline);
        chartProgress = (ProgressBar) view.findViewById(R.id.progressbar_stock_chart_loading);
        klineChartView = (KLineChartView) view.findViewById(R.id.chart_stock_kline);

        listContainerLayout = (LinearLayout) view.findViewById(R.id.layout_list_container);
        infoTabLayout = (TabLayout) view.findViewById(R.id.tab_stock_info);
        // The depth tab title matches the depth loaded later in loadStockData: the five-level
        // title for HS stocks, the ten-level title otherwise.
        if (stock != null) {
            infoTabLayout.addTab(infoTabLayout.newTab().setText(stock.isHsExchange() ? getString(R.string.stock_tab_mmp_five) : getString(R.string.stock_tab_mmp_ten)));
            infoTabLayout.addTab(infoTabLayout.newTab().setText(getString(R.string.stock_tab_tick)));
        }
        mmpTabOne = (TextView) view.findViewById(R.id.stock_index_tab1);
        mmpTabTwo = (TextView) view.findViewById(R.id.stock_index_tab2);
        mmpTabThree = (TextView) view.findViewById(R.id.stock_index_tab3);
        tickListView = (ListView) view.findViewById(R.id.listView_tick);
        mmpRecyclerView = (RecyclerView) view.findViewById(R.id.listView_mmp);
        // The tick header is inflated without a parent; it carries the progress bar that
        // loadMoreTicks shows while older ticks load.
        tickHeaderView = ViewGroup.inflate(getActivity(), R.layout.layout_header_tick, null);

        // The broker stub is inflated later by initBrokerPanel, and only for stocks that have
        // broker data.
        brokerViewStub = (ViewStub) view.findViewById(R.id.stub_stock_broker);

        indexView = (StockIndexView) view.findViewById(R.id.stock_index);

        klineFloatLayout = (LinearLayout) view.findViewById(R.id.layout_stock_kline_float);
        klineFloatDateText = (TextView) view.findViewById(R.id.text_stock_kline_float_date);
        klineOpenText = (TextView) view.findViewById(R.id.text_stock_kline_float_open);
        klineCloseText = (TextView) view.findViewById(R.id.text_stock_kline_float_close);
        klineHighestText = (TextView) view.findViewById(R.id.text_stock_kline_float_highest);
        klineLowestText = (TextView) view.findViewById(R.id.text_stock_kline_float_lowest);
        klineChangeRateText = (TextView) view.findViewById(R.id.text_stock_kline_float_zdf);
        klineChangeText = (TextView) view.findViewById(R.id.text_stock_kline_float_zde);
        klineVolumeText = (TextView) view.findViewById(R.id.text_stock_kline_float_qty);
        klineTurnoverRateText = (TextView) view.findViewById(R.id.text_stock_kline_float_hsl);
        minFloatLayout = (LinearLayout) view.findViewById(R.id.layout_stock_min_float);
        minFloatTimeText = (TextView) view.findViewById(R.id.text_stock_min_float_time);
        minFloatPriceText = (TextView) view.findViewById(R.id.text_stock_min_float_price);
        minFloatChangeText = (TextView) view.findViewById(R.id.text_stock_min_float_change);
        minFloatRateText = (TextView) view.findViewById(R.id.text_stock_min_float_rate);
        minFloatVolumeText = (TextView) view.findViewById(R.id.text_stock_min_float_volume);
        minFloatAvgText = (TextView) view.findViewById(R.id.text_stock_min_float_avg);
        ahLayout = (LinearLayout) view.findViewById(R.id.layout_ah);
        ahTagText = (TextView) view.findViewById(R.id.text_ah_stock_tag);
        ahPriceText = (TextView) view.findViewById(R.id.text_ah_stock_price);
        ahChangeText = (TextView) view.findViewById(R.id.text_ah_stock_change);
        ahRateText = (TextView) view.findViewById(R.id.text_ah_stock_rate);
        ahPremiumText = (TextView) view.findViewById(R.id.text_ah_stock_premium);
        newsTabLayout = (TabLayout) view.findViewById(R.id.tab_stock_news);
        bottomView = (StockDetailBottomView) view.findViewById(R.id.bottom);

        // A standalone page puts its own title view into the action bar. An embedded page shares
        // one title view with its siblings, found by id, and only writes its name there while
        // user-visible; setUserVisibleHint rewrites it when the page becomes visible.
        if (!isScrollable) {
            titleView = new StockDetailTitleView(getContext());
            titleView.setId(R.id.id_stock_title);
            getCustomActionBar().setCustomView(titleView);

            titleView.setTitleName(stock);
        } else {
            titleView = (StockDetailTitleView) getCustomActionBar().findViewById(R.id.id_stock_title);
            if (getUserVisibleHint()) {
                titleView.setTitleName(stock);
            }
        }
        // The index panel builds its rows for this kind of stock before any quote arrives.
        indexView.inflateLayout(stock);

        if (getUserVisibleHint()) {
            showLeftRightHint();
        }
    }

    /**
     * One-time guide pointing at the index panel's expand icon. The session flag is saved before
     * showing, so the guide appears at most once, however it is left.
     */
    private void showExpandHint() {
        if (getActivity() == null || indexView.getStockExpandImage() == null) {
            return;
        }
        if (getSession().getBoolean("stock_expend", false)) {
            return;
        }
        getSession().saveBoolean("stock_expend", true);

        final FrameLayout maskView = ((BaseNavigationFragmentActivity) getActivity()).getMaskView();

        ((BaseNavigationFragmentActivity) getActivity()).displayMaskView(true);

        highLight = new HighLight(getActivity())
                .anchor(maskView)
                .maskColor((int) 0xB2000000)
                .addHighLight(indexView.getStockExpandImage(), getView(), R.layout.view_stock_detail_expend, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        marginInfo.gravity = Gravity.CENTER_HORIZONTAL;

                        int[] positionlistion = new int[2];
                        indexView.getStockExpandImage().getLocationInWindow(positionlistion);
                        indexView.getStockExpandImage().getLocationOnScreen(positionlistion);
                        // Places the tip 25 dp above the icon's vertical position; both location
                        // calls write into the same array, so the later, on-screen coordinates are
                        // the ones used.
                        marginInfo.topMargin = positionlistion[1] - ViewUtils.dpToPx(getActivity(), 25.0F);
                        Log.d(TAG, "height : " + positionlistion[1]);
                    }
                });

        highLight.setClickLisener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highLight.remove();
                ((BaseNavigationFragmentActivity) getActivity()).displayMaskView(false);
            }
        });

        highLight.show();
    }

    /**
     * First-run swipe guide shown on the activity mask. Posting to the expand icon defers it until
     * that view has been laid out; the session flag is only saved when the guide is tapped, and
     * that tap chains into showExpandHint.
     */
    private void showLeftRightHint() {
        if (getSession().getBoolean("stock_left_right", false)) {
            return;
        }
        if (indexView.getStockExpandImage() == null) {
            return;
        }
        indexView.getStockExpandImage().post(new Runnable() {
            @Override
            public void run() {
                // The page may have been detached between posting and running this runnable.
                if (getActivity() == null) {
                    return;
                }
                final FrameLayout maskView = ((BaseNavigationFragmentActivity) getActivity()).getMaskView();

                ((BaseNavigationFragmentActivity) getActivity()).displayMaskView(true);

                highLight = new HighLight(getActivity())
                        .anchor(maskView)
                        .addHighLight(R.layout.view_stock_left_right, new HighLight.OnPosCallback() {
                            @Override
                            public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                marginInfo.gravity = Gravity.CENTER;
                                marginInfo.topMargin = rectF.bottom / 2;
                            }
                        });

                highLight.setClickLisener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSession().saveBoolean("stock_left_right", true);
                        highLight.remove();

                        showExpandHint();

                    }
                });

                highLight.show();
            }
        });

    }

    /**
     * Wires every listener and adapter for the current stock. When stock is null or the page is
     * not enabled it returns at once, leaving no listeners, adapters or bus registration in place.
     */
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        if (stock == null || !isEnable()) {
            return;
        }
        // US quotes count as delayed for logged-out users; the flag is set on the shared Stock
        // before any quote request is made with it.
        stock.setDelay(stock.isUsExchange() && !userManager.isLogin());
        newsTabsInitialized = false;
        // Tapping the pre/post-market row opens StockPreMinFragment as a dialog for the same
        // stock.
        findViewById(R.id.layout_stock_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StockPreMinFragment.Factory().create(getContext(), stock).show(getFragmentManager(), "StockPreMinFragment");
                AnalyticsProvider.getInstance().track2("stock_check_quotation", EventConstants.stockCheckQuotation());
            }
        });
        // Tracks whether a finger is on the scroll view; returning false leaves the scrolling to
        // the view itself. Any action other than down, up and move, such as cancel, clears the
        // flag.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouching = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isTouching = true;
                        break;
                    default:
                        isTouching = false;
                        break;
                }
                return false;
            }
        });
        if (!isScrollable) {
            // Standalone pages get an action-bar refresh button; embedded pages rely on
            // pull-to-refresh only.
            getCustomActionBar().enableRefresh(true);
            getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
                long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // Clicks within 2000 ms of the last accepted one are ignored. Example:
                    // accepted at 0 ms, ignored at 1500 ms, accepted again at 2100 ms. An accepted
                    // click reloads the same set as pull-to-refresh and the stockRefresh event.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        AnalyticsProvider.getInstance().track2("stock_refresh", EventConstants.stockRefresh());
                        loadStockDetail(stock);
                        loadStockData(stock);
                        switchChartMode(curTabPosition);
                        if (userManager.isLogin() && stock != null && !stock.isIndex()) {
                            loadStockTip();
                        }
                        lastClickTime = System.currentTimeMillis();

                    } else {
                        Log.d("click too quick");
                    }
                }
            });
        }
        // finishRefresh is called from loadStockDetail's success and failure handlers, so the
        // pull-to-refresh spinner follows the HTTP detail call only, not the push streams.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                AnalyticsProvider.getInstance().track2("stock_drop_refresh", EventConstants.stockDropRefresh());
                loadStockDetail(stock);
                loadStockData(stock);
                if (userManager.isLogin() && stock != null && !stock.isIndex()) {
                    loadStockTip();
                }
                switchChartMode(curTabPosition);
            }
        });
        // The tag holds the StockDetail stored by showStockEvents; until a detail response with
        // events arrives it is null and the tap does nothing.
        actionTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockDetail stockDetail = (StockDetail) v.getTag();

                if (isEnable() && stockDetail != null) {
                    final List<StockDetail.StockEvent> events = stockDetail.getEvents();

                    StockEventAdapter adapter = new StockEventAdapter(getContext());
                    adapter.clearAddAll(events);

                    CommonBigAlertDialog alertDialog = CommonBigAlertDialog.creatDialog(getContext());
                    alertDialog.setTitle(getString(R.string.stock_detail_company_action_tips));
                    alertDialog.setListViewInfo(adapter, null, false);

                    alertDialog.setRightButtonInfo(getString(R.string.dialog_i_have_know), null);
                    AnalyticsProvider.getInstance().track2("view_stock_companyaction", EventConstants.viewStockCompanyAction(getString(R.string.stock_market_more)));
                }
            }
        });
        // getDynaType picks the header variant from login state and market before any quote
        // arrives: logged out gives 3 for US and 0 for HK, logged in gives 1 for US and 2 or 0 for
        // HK depending on realtime access, and −1 otherwise.
        dynaView.initDynaData(stock, getDynaType(stock));
        dynaView.setOnClickActionListener(new StockDynaView.OnActionListener() {
            @Override
            public void onImageTagClick(String authorityAction) {
                // The authority action becomes the type query of the account-service page and is
                // also passed to trackAuthorityHint for analytics.
                if (isEnable() && !TextUtils.isEmpty(authorityAction)) {
                    Bundle args = new Bundle();
                    args.putString("web_url", UrlConfig.getMobileUrl("app-h5/module/accountService.html?type=" + authorityAction));
                    if (isScrollable) {
                        replaceParentFragment(WebFragment.class, "WebFragment", args);
                    } else {
                        replaceFragment(WebFragment.class, "WebFragment", args);
                    }

                    trackAuthorityHint(authorityAction);

                }
            }

            @Override
            public void onImageFinanceLevelClick(View view) {
                if (isEnable()) {
                    // Account type 3 gets the dialog built from the detail's getCfd_info; other
                    // accounts get the loan-rate dialog. Both read the StockDetail that the dyna
                    // view keeps as this view's tag and do nothing while it is null.
                    if (3 == userManager.getAccountType()) {
                        showCfdDialog((StockDetail) view.getTag());
                    } else {
                        if (view.getTag() == null) {
                            return;
                        }
                        StockDetailsDialogFragment tradeSettingsDialogFragment =
                                StockDetailsDialogFragment.newInstanceWithExchange(((StockDetail) view.getTag()).getLoan_rate(), stock.getExchange());
                        tradeSettingsDialogFragment.show(getChildFragmentManager(), "StockDetailsDialogFragment");
                    }
                    AnalyticsProvider.getInstance().track2("stock_financing_hints", EventConstants.stockFinancingHints(getString(R.string.stock_detail_financial_tips)));
                }
            }

            @Override
            public void onTextCurrencyClick(View anchor) {
                // HS prices are skipped. The last price is multiplied by the rate matching
                // getPriceMoneyType: 5 euro, 4 TWD, 3 HKD, 2 USD, 1 shown unconverted; any other
                // type falls back to USD for US stocks and HKD otherwise. Example: last price
                // 10.00 with type 3 and hkdCnyRate 0.9 shows 9.00.
                if (isEnable() && !stock.isHsExchange()) {
                    View contentView = ViewGroup.inflate(getContext(), R.layout.layout_stock_currency, null);
                    TextView textView = (TextView) contentView.findViewById(R.id.text_pop_stock_currency);
                    String rmbPrice;
                    if (5 == stock.getPriceMoneyType()) {
                        rmbPrice = QuoteUtils.formatGrouped(stock.getLastPrice() * eurCnyRate, stock.getDecimalBitNum());
                    } else if (4 == stock.getPriceMoneyType()) {
                        rmbPrice = QuoteUtils.formatGrouped(stock.getLastPrice() * twdCnyRate, stock.getDecimalBitNum());
                    } else if (3 == stock.getPriceMoneyType()) {
                        rmbPrice = QuoteUtils.formatGrouped(stock.getLastPrice() * hkdCnyRate, stock.getDecimalBitNum());
                    } else if (2 == stock.getPriceMoneyType()) {
                        rmbPrice = QuoteUtils.formatGrouped(stock.getLastPrice() * usdCnyRate, stock.getDecimalBitNum());
                    } else if (1 == stock.getPriceMoneyType()) {
                        rmbPrice = QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum());
                    } else {
                        rmbPrice = stock.isUsExchange() ? QuoteUtils.formatGrouped(stock.getLastPrice() * usdCnyRate, stock.getDecimalBitNum()) : QuoteUtils.formatGrouped(stock.getLastPrice() * hkdCnyRate, stock.getDecimalBitNum());
                    }
                    textView.setText(String.format(getString(R.string.stock_currency_label), rmbPrice));
                    // The popup width is the measured label text plus 12 dp of padding.
                    int width = (int) (textView.getPaint().measureText(textView.getText().toString()) + 12 * DeviceInfo.getDensity(getContext()));
                    // The x offset anchor width / 2 − width puts the popup's right edge at the
                    // anchor's centre, and the negative y offset lifts its top 36 dp above the
                    // anchor's top. Example: a 100 px anchor and a 300 px popup give x = 50 − 300
                    // = −250.
                    CommonPopupWindow.build(getContext(), width, contentView).showAsDropDown(anchor, anchor.getWidth() / 2 - width, -(int) (DeviceInfo.getDensity(getContext()) * 36 + anchor.getHeight()));
                    AnalyticsProvider.getInstance().track2("stock_conversion_rmb", EventConstants.stockConversionRmb());
                }
            }

            @Override
            public void onPriceChange(boolean hasChange, String newPrice, String oldPrice) {
                // Prices arrive as grouped strings, so both are parsed back to numbers; the sign
                // of new − old picks the flash colour through getFlashColor, and an equal price
                // gives colour 0.
                if (hasChange && minChartView != null) {
                    minChartView.setFlashColor(getFlashColor(QuoteUtils.parseGroupedDouble(newPrice) - QuoteUtils.parseGroupedDouble(oldPrice)));
                    minChartView.startAnim();
                }
            }

            @Override
            public void onMortgageClick(View v) {
                StockDetail stockDetail = (StockDetail) v.getTag();
                showMortgageDialog(stockDetail);
            }

            @Override
            public void onImageShortClick(String url) {
                StockDetailsDialogFragment tradeSettingsDialogFragment = StockDetailsDialogFragment.newInstance(url);
                tradeSettingsDialogFragment.setStage(StockDetailsDialogFragment.Stage.SHORT);
                tradeSettingsDialogFragment.show(getChildFragmentManager(), "StockDetailsDialogFragment");
            }
        });
        // The minute chart keeps the touch while the finger stays within 50 px vertically of where
        // it went down, so horizontal crosshair drags stay with the chart; past 50 px the parent
        // may intercept and scroll.
        minChartView.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = Math.abs(event.getX() - downX);
                        float moveY = Math.abs(event.getY() - downY);
                        if (moveY > 50) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
                return v.onTouchEvent(event);
            }
        });
        // The tick list and, below, the five-day chart hold the parent off from down to up, so a
        // drag on them is not taken over by the outer scroll view.
        tickListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return v.onTouchEvent(event);
            }
        });
        minChartView2Day.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return v.onTouchEvent(event);
            }
        });
        // While the K-line is pressed the parent StockDetailsTabFragment gets
        // setScanScroll(false), restored to true on up or cancel; returning false lets the chart
        // handle the touch itself. Nothing happens when the parent is another kind of fragment.
        klineChartView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (getParentFragment() != null && getParentFragment() instanceof StockDetailsTabFragment) {
                            ((StockDetailsTabFragment) getParentFragment()).setScanScroll(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (getParentFragment() != null && getParentFragment() instanceof StockDetailsTabFragment) {
                            ((StockDetailsTabFragment) getParentFragment()).setScanScroll(true);
                        }
                        break;
                }
                return false;
            }
        });

        bottomView.initData(stock);

        bottomView.setOnClickActionListener(new StockDetailBottomView.OnClickActionListener() {
            @Override
            public void onBuyOrSellClick(String orderType) {
                placeOrder(orderType);
            }

            @Override
            public void onTipClick() {
                // The tip page gets the stock and, when loadStockTip found an active tip, the
                // MyTip that was stored on the tip text's tag.
                if (stock != null) {
                    if (userManager.isLogin()) {
                        Bundle mBundle = new Bundle();
                        mBundle.putParcelable("stock", stock);
                        MyTip tip = (MyTip) bottomView.getTipText().getTag();
                        if (tip != null) {
                            mBundle.putParcelable("myTip", tip);
                        }
                        if (isScrollable) {
                            replaceParentFragment(StockDetailsTipTabFragment.class, "StockDetailsTipTabFragment", mBundle);
                        } else {
                            replaceFragment(StockDetailsTipTabFragment.class, "StockDetailsTipTabFragment", mBundle);
                        }
                    } else {
                        ((MainActivity) getActivity()).replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
                    }
                }
            }

            @Override
            public void onSelfClick() {
                // The watch-list button is disabled until the add or remove call answers; both the
                // success and the failure handlers enable it again. getIsSelf 1 means the stock is
                // already on the list, so the tap removes it.
                if (userManager.isLogin()) {
                    bottomView.setSelfEnable(false);
                    if (stock.getIsSelf() == 1) {
                        removeFromOptional();
                        AnalyticsProvider.getInstance().track2("stock_add_optional", EventConstants.stockAddOptional());
                    } else {
                        addToOptional();
                        AnalyticsProvider.getInstance().track2("stock_cancel_optional", EventConstants.stockCancelOptional());
                    }
                } else {
                    ((MainActivity) getActivity()).replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
                }
            }

            @Override
            public void onShareClick() {
                shareStock();
                AnalyticsProvider.getInstance().track2("stock_share", EventConstants.stockShare());
            }
        });

        // US stocks show a single best bid and ask row instead of the depth list and its tab bar.
        if (stock.isUsExchange()) {
            usMmpTipsLayout.setVisibility(View.VISIBLE);
            mmpRecyclerView.setVisibility(View.GONE);
            infoTabLayout.setVisibility(View.GONE);
            // US has no depth tab: the ticks show under the best bid and ask
            tickListView.setVisibility(View.VISIBLE);
        } else {
            usMmpTipsLayout.setVisibility(View.GONE);
            infoTabLayout.setVisibility(View.VISIBLE);
            // The depth adapter and layout manager exist only for non-US stocks, which is why
            // updateMmpList checks mmpAdapter before using it.
            mmpAdapter = new MmpAdapterNew(getActivity());
            mmpAdapter.setBitNum(stock.getDecimalBitNum());
            mmpLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mmpRecyclerView.setLayoutManager(mmpLayoutManager);
            mmpRecyclerView.setAdapter(mmpAdapter);
            mmpTabOne.setText(getString(R.string.stock_tab_mmp_gear));
            mmpTabTwo.setText(getString(R.string.stock_tab_mmp_quote));
            mmpTabThree.setText(getString(R.string.stock_tab_mmp_num));

            // The tab is recognised by its text: either depth title switches to the depth list and
            // moves it to the separator row, any other tab shows the ticks.
            infoTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    String tabText = (String) tab.getText();
                    if (TextUtils.equals(tabText, getString(R.string.stock_tab_mmp_five))
                            || TextUtils.equals(tabText, getString(R.string.stock_tab_mmp_ten))) {
                        mmpTabOne.setText(getString(R.string.stock_tab_mmp_gear));
                        mmpTabTwo.setText(getString(R.string.stock_tab_mmp_quote));
                        mmpTabThree.setText(getString(R.string.stock_tab_mmp_num));
                        tickListView.setVisibility(View.GONE);
                        mmpRecyclerView.setVisibility(View.VISIBLE);

                        // Row 5 is where updateMmpList's blank separator lands when five sell rows
                        // precede it.
                        scrollToTopItem(mmpLayoutManager, mmpRecyclerView, 5);

                    } else {
                        mmpTabOne.setText(getString(R.string.stock_tab_mmp_time));
                        mmpTabTwo.setText(getString(R.string.stock_tab_mmp_price));
                        mmpTabThree.setText(getString(R.string.stock_tab_mmp_volume));
                        tickListView.setVisibility(View.VISIBLE);
                        mmpRecyclerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // The broker panel is built only when hasBroker is true for the user's HK realtime access;
        // loadStockData reads the switch image tag set there, under the same check.
        if (stock.hasBroker(userManager.isHkRealtime())) {
            initBrokerPanel();
        }

        tickAdapter = new TickAdapter(getContext());
        tickAdapter.setPriceDigits(stock.getDecimalBitNum());
        // Direction arrows are only shown for HK and US ticks.
        tickAdapter.setShowArrows(stock.isHkExchange() || stock.isUsExchange());

        // The depth and tick container is hidden when hasTickMmp is false; switchChartMode repeats
        // this check whenever it returns to the minute chart.
        listContainerLayout.setVisibility(stock.hasTickMmp(userManager.isHkRealtime()) ? View.VISIBLE : View.GONE);
        // The header is added before setAdapter, the order older ListView versions require; it
        // holds the paging progress bar.
        tickListView.addHeaderView(tickHeaderView);
        tickListView.setAdapter(tickAdapter);
        tickListView.setSelected(true);
        tickListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging to older ticks fires when scrolling stops with the header row in view and
                // the list non-empty; a first tick with id 0 stops further paging. Example: the
                // oldest loaded id 100 makes loadMoreTicks request from 99.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getFirstVisiblePosition() == 0
                        && tickAdapter.getItems().size() > 0) {
                    if (((Tick) tickAdapter.getItem(0)).getId() != 0) {
                        loadMoreTicks(tickAdapter.getItems(), stock);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        minChartView.setDrawOutside(false, 0, 0);
        // The chart's longitude theme is chosen from the exchange code.
        minChartView.setLongitudesTheme(TimeChartView.LongitudesTheme.getLongitudesThemeByCode(stock.getExchange()));
        minChartView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        minChartView.setNum(stock.getDecimalBitNum());
        //不在中央画价格线；
        minChartView.setDrawLatitudesDataCenter(false);
        // Crosshair callbacks: listener fills the floating box for the selected point after
        // checking the index against the data size, and isMove shows or hides the box.
        minChartView.setOnTimeListener(new TimeChartView.OnTimeListener() {
            @Override
            public void listener(View view, List<TimeData> data, int select) {
                if (select >= 0 && select < data.size()) {
                    showMinFloatInfo(data.get(select), false);
                }
            }

            @Override
            public void isMove(View view, boolean isShow, float x) {
                minFloatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

        minChartView2Day.setDrawOutside(false, 0, 0);
        minChartView2Day.setLongitudesTheme(TimeChartView2Day.LongitudesTheme.getLongitudesThemeByCode(stock.getExchange()));
        minChartView2Day.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        minChartView2Day.setNum(stock.getDecimalBitNum());
        minChartView2Day.setDrawLatitudesDataCenter(false);
        // The same floating box serves the five-day chart, with the date added above the time.
        minChartView2Day.setOnTimeListener(new TimeChartView2Day.OnTimeListener() {
            @Override
            public void listener(View view, List<TimeData> data, int select) {
                if (select >= 0 && select < data.size()) {
                    showMinFloatInfo(data.get(select), true);
                }
            }

            @Override
            public void isMove(View view, boolean isShow, float x) {
                minFloatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

        fullscreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLandscapeChart();
            }
        });
        klineFullscreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLandscapeChart();
            }
        });

        klineChartView.setNum(stock.getDecimalBitNum());
        klineChartView.setDrawRF(false);
        //不在中央画价格线
        klineChartView.setDrawLatitudesDataCenter(false);
        // The float box is visible only while isShow is true; its values come from the selected
        // bar, and the current klineType decides between date and intraday time labels.
        klineChartView.setKLineListener(new KLineChartView.KLineListener() {
            @Override
            public void transferData(View view, boolean isShow, float x, int[] rectX, int[] rectY, ArrayList<KLineData> data, int select, KLineChartView.IndexType indexType) {
                klineFloatLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                if (select >= 0 && select < data.size()) {
                    showKlineFloatInfo(data.get(select), klineType);
                }
            }
        });

        // The tabs must exist before the selection below; the sixth and last tab is the period
        // popup.
        initKlineTabs();

        klinePeriodAdapter = buildKlinePeriodAdapter();
        klinePeriodAdapter.setSelectedMode(true);
        // Restores curTabPosition. A value past the last tab index is a popup period: the adapter
        // item at curTabPosition − (tab count − 1) is marked and its name is written on the last
        // tab. Example: six tabs and curTabPosition 7 select popup item 2. The listener is added
        // afterwards, so this restore loads nothing; initData does that.
        if (curTabPosition > chartTabLayout.getTabCount() - 1) {
            klinePeriodAdapter.singleSelected(curTabPosition - (chartTabLayout.getTabCount() - 1));
            //设置TabLayout的最后一项选中的时候显示选中的K线周期
            chartTabLayout.getTabAt(chartTabLayout.getTabCount() - 1).select();
            Action action = (Action) klinePeriodAdapter.getItem(curTabPosition - (chartTabLayout.getTabCount() - 1));
            chartTabLayout.getTabAt(chartTabLayout.getTabCount() - 1).setText(action.getName());
        } else {
            chartTabLayout.getTabAt(curTabPosition).select();
        }

        chartTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab selectedTab) {
                // The last tab opens the period popup under that tab's view; a pick renames the
                // tab and switches to mode tab count − 1 + position. Any other tab switches
                // directly to its own index.
                if (selectedTab.getPosition() == chartTabLayout.getTabCount() - 1) {
                    CommonPopupWindow.build(getContext(), getResources().getDimensionPixelSize(R.dimen.pop_menu_width), klinePeriodAdapter, new CommonPopupWindow.OnActionListener() {
                        @Override
                        public void onClick(int position) {
                            klinePeriodAdapter.singleSelected(position);
                            chartTabLayout.getTabAt(chartTabLayout.getTabCount() - 1).setText(((Action) klinePeriodAdapter.getItem(position)).getName());
                            switchChartMode(chartTabLayout.getTabCount() - 1 + position);
                        }
                    }).showAsDropDown(((ViewGroup) chartTabLayout.getChildAt(0)).getChildAt(selectedTab.getPosition()));
                } else {
                    switchChartMode(selectedTab.getPosition());
                }
                AnalyticsProvider.getInstance().track2("view_stock_graph", EventConstants.quoteSelectEvent("竖屏", stock.getMarket(), stock.getDisplayCode(), selectedTab.getText().toString(), null, null));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the last tab reopens the popup so a different period can be picked;
                // other tabs ignore reselection.
                if (tab.getPosition() == chartTabLayout.getTabCount() - 1) {
                    onTabSelected(tab);
                }
            }
        });

        if (stock != null && stock.isHkExchange()) {
            if (!userManager.isHkRealtime()) {
            }
        } else if (stock != null && stock.isUsExchange() && !userManager.isLogin() && getSession().getBoolean("notice_delay", true)) {
            // Logged-out US users see a delayed-quote banner whose text leads to login. Closing it
            // stores notice_delay false in the session, so the banner stays away on later visits.
            noticeViewStub.setLayoutResource(R.layout.layout_notice_delay);
            noticeView = noticeViewStub.inflate();
            noticeView.findViewById(R.id.text_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isScrollable) {
                        replaceParentFragment(UserLoginFragment.class, UserLoginFragment.class.getName(), null);
                    } else {
                        replaceFragment(UserLoginFragment.class, UserLoginFragment.class.getName(), null);
                    }
                }
            });
            noticeView.findViewById(R.id.button_close_notice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSession().put("notice_delay", false);
                    noticeView.setVisibility(View.GONE);
                }
            });
        }

        // On every scroll, while getIpoStatus is 0 or less, the title view gets the current time,
        // price, change and rate; bottomVisible is true when the dyna header is entirely out of
        // view, because getLocalVisibleRect returns false then.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (stock.getIpoStatus() <= 0) {
                    Rect rect = new Rect();
                    boolean bottomVisible = !findViewById(R.id.layout_stock_dyna).getLocalVisibleRect(rect);
                    String time;
                    if (stock.getTime() <= 0) {
                        time = getResources().getString(R.string.null_price);
                    } else {
                        // quote_status is indexed by getQuoteStatus, and getTime is in seconds,
                        // hence × 1000 for the millisecond formatter in the stock's time zone.
                        time = getResources().getStringArray(R.array.quote_status)[stock.getQuoteStatus()] + " " + TimeUtils.formatMdHms(stock.getTime() * 1000, stock.getTimeZone()) + (stock.isUsExchange() ? " " + StockDetailsFragment.this.getString(R.string.stock_time_us) : "");
                    }
                    // An invalid last price switches to the IfValid and percent-suffix formatters
                    // for all three values; a valid one uses plain formatting with a % appended to
                    // the rate.
                    String price = QuoteUtils.isInvalid(stock.getLastPrice()) ? String.format("%s  %s  %s",
                            QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum()),
                            QuoteUtils.formatSignedIfValid(stock.getChange(), stock.getDecimalBitNum()),
                            QuoteUtils.formatSignedPercentSuffix(stock.getRate(), 2)) :
                            String.format("%s  %s  %s",
                                    QuoteUtils.formatGrouped(stock.getLastPrice(), stock.getDecimalBitNum()),
                                    QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()),
                                    QuoteUtils.formatSigned(stock.getRate(), 2) + "%");
                    if (titleView != null && getUserVisibleHint()) {
                        titleView.setTimeTextAndColor(bottomVisible, price, time, theme.getQuoteTextColor(stock.getChange()));
                    }
                }

                // 判断滚动到底部
                if (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY())
                        == 0) {
                    // Zero distance between the last child's bottom and the viewport's bottom
                    // means the end was reached, and the visible news or report tab loads its next
                    // page. Example: child bottom 3000, height 1800, scrollY 1200 gives 0.
                    if (tabManager != null) {
                        BaseFragment fragment = (BaseFragment) tabManager.getCurrentTab();
                        if (fragment != null) {
                            if (fragment instanceof StockNewsFragment) {
                                ((StockNewsFragment) fragment).loadMoreNews();
                            } else if (fragment instanceof StockReportFragment) {
                                ((StockReportFragment) fragment).loadMore();
                            }
                        }
                    }
                }
            }
        });

        // Registration comes after all the wiring above, so the @Subscribe handlers find the views
        // and adapters in place. onDestroyView unregisters standalone pages; the unregister event
        // covers the others.
        observerManager.register(this);
    }

    /**
     * Builds the lower tab set the first time a detail response arrives, since getIs_etf, used
     * below, is filled into the stock by that response.
     */
    private void initNewsTabs(Stock stock) {
        if (!newsTabsInitialized) {
            tabManager = new TabLayoutManager(getChildFragmentManager(),
                    R.id.layout_stock_news_content, newsTabLayout);
            // Plates get one hidden tab holding StockPlateRankFragment; indices get one visible
            // news tab.
            if (stock.isPlate()) {
                Bundle newsBundle = new Bundle();
                newsBundle.putString("title", getString(R.string.stock_tab_news));
                newsBundle.putParcelable("stock", this.stock);

                tabManager.addTab(0, newsTabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(getString(R.string.stock_tab_news)), StockPlateRankFragment.class, newsBundle, true);
                newsTabLayout.setVisibility(View.GONE);
            } else if (this.stock.isIndex()) {
                Bundle newsBundle = new Bundle();
                newsBundle.putString("title", getString(R.string.stock_tab_news));
                newsBundle.putParcelable("stock", this.stock);

                tabManager.addTab(0, newsTabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(getString(R.string.stock_tab_news)), StockNewsFragment.class, newsBundle, true);
                newsTabLayout.setVisibility(View.VISIBLE);
            } else {

                Bundle newsBundle = new Bundle();
                newsBundle.putString("title", getString(R.string.stock_tab_news));
                newsBundle.putParcelable("stock", this.stock);

                // Other stocks get news and notices; non-HS stocks add main-business, finance and
                // base web tabs. Finance is only added when getIs_etf is "0", and base keeps index
                // 4 regardless, so the indices run 0, 1, 2, 4 when finance is left out.
                tabManager.addTab(0, newsTabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(getString(R.string.stock_tab_news)), StockNewsFragment.class, newsBundle, true);

                Bundle reportBundle = new Bundle();
                reportBundle.putString("title", getString(R.string.stock_tab_report));
                reportBundle.putParcelable("stock", this.stock);

                tabManager.addTab(1, newsTabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(getString(R.string.stock_tab_notice)), StockReportFragment.class, reportBundle, false);

                if (!this.stock.isHsExchange()) {
                    Bundle mainBundle = new Bundle();
                    mainBundle.putString("web_title", getString(R.string.stock_tab_main));
                    mainBundle.putParcelable("stock", this.stock);
                    // The path template chosen by getIs_etf is filled with exchange, symbol and
                    // market, in that order.
                    mainBundle.putString("web_url",
                            String.format(UrlConfig.getMobileUrl(UrlConfig.getEtfAnalysisOrMainInfoPath(this.stock.getIs_etf())),
                                    this.stock.getExchange(), this.stock.getSymbol(), this.stock.getMarket()));

                    tabManager.addTab(2, newsTabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(getString(R.string.stock_tab_main)), StockWebFragment.class, mainBundle, false);

                    // The finance page URL is filled with exchange and symbol only.
                    if (TextUtils.equals(this.stock.getIs_etf(), "0")) {
                        Bundle financeBundle = new Bundle();
                        financeBundle.putString("web_title", getString(R.string.stock_tab_finance));
                        financeBundle.putParcelable("stock", this.stock);
                        financeBundle.putString("web_url", String.format(UrlConfig.getMobileUrl("app-h5/module/finance.html?market=%s&symbol=%s"), this.stock.getExchange(), this.stock.getSymbol()));

                        tabManager.addTab(3, newsTabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(getString(R.string.stock_tab_finance)), StockWebFragment.class, financeBundle, false);
                    }

                    Bundle bundleBase = new Bundle();
                    bundleBase.putString("title", getString(R.string.stock_tab_base));
                    bundleBase.putParcelable("stock", this.stock);
                    bundleBase.putString("web_url",
                            String.format(UrlConfig.getMobileUrl(UrlConfig.getEtfBriefOrBaseInfoPath(this.stock.getIs_etf())),
                                    this.stock.getExchange(), this.stock.getSymbol()));

                    tabManager.addTab(4, newsTabLayout.newTab().setCustomView(R.layout.common_tab_view).setText(getString(R.string.stock_tab_base)), StockWebFragment.class, bundleBase, false);
                }
                newsTabLayout.setVisibility(View.VISIBLE);
            }

            // Reports each selected tab index together with the market and display code.
            tabManager.setOnTabSelectedListener(new TabLayoutManager.OnTabSelectedListener() {
                @Override
                public void onSelected(int position) {
                    if (StockDetailsFragment.this.stock != null) {
                        AnalyticsProvider.getInstance().track2("view_stock_fundamentals", EventConstants.marketContractFundamentals(StockDetailsFragment.this.stock.getMarket(), StockDetailsFragment.this.stock.getDisplayCode(), EventConstants.fundamentalsTabName(position)));
                    }
                }
            });
            newsTabsInitialized = true;
        }
    }

    /**
     * Routes a buy or sell tap through login, account state and trade authentication before
     * opening TradePlaceFragment with the stock and side. Not logged in leads to login; trading
     * not activated to the status page; account type 3 with a zero login flag on the user to its
     * own login page; a live trade session straight to the order page; otherwise a password or
     * fingerprint step first.
     */
    private void placeOrder(String orderType) {
        if (userManager.isLogin()) {
            if (3 == userManager.getAccountType() && TextUtils.equals(stock.getUic(), "0")) {
                showNoTradeDialog(stock);
            } else {
                // orderType travels as bsflag; "B" is tracked as a buy below, anything else as a
                // sell.
                final Bundle bundle = new Bundle();
                bundle.putParcelable("stock", stock);
                bundle.putString("bsflag", orderType);
                bundle.putSerializable("TradeEnterType", EventConstants.TradeEnterType.Detail);
                if (!userManager.isTradeActivated()) {
                    ((MainActivity) getActivity()).setContentFragment(TradeStatusFragment.class, "TradeStatusFragment", null, 2);
                } else if (3 == userManager.getAccountType() && userManager.getUser().getSaxo_login() == 0) {
                    ((MainActivity) getActivity()).setContentFragment(UserSaxoLoginFragment.class, "UserSaxoLoginFragment", null, 2);
                } else if (userManager.isTradeLoggedIn()) {
                    if (isScrollable) {
                        replaceParentFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                    } else {
                        replaceFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                    }
                } else {
                    // Without a trade password the set-password dialog runs first, and the token
                    // it delivers opens the order page.
                    if (userManager.getUser() != null && userManager.getUser().getSet_trade_pwd() == 0) {
                        TradeSetPasswordFragment fragment = TradeSetPasswordFragment.newInstance();

                        fragment.setPasswordSetListener(new TradePasswordFragment.TradeAuthListener() {
                            @Override
                            public void onTradeTokenReceived(String token) {
                                if (isEnable()) {
                                    if (isScrollable) {
                                        replaceParentFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                                    } else {
                                        replaceFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

                        fragment.show(getChildFragmentManager(), "TradeSetPasswordFragment");
                    } else {
                        final FingerprintGuider guider = new FingerprintGuider(getActivity(), getChildFragmentManager());
                        guider.setCallback(new FingerprintGuider.Callback2() {
                            @Override
                            public void onGuideEnd() {
                                if (isEnable()) {
                                    if (isScrollable) {
                                        replaceParentFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                                    } else {
                                        replaceFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                                    }
                                }
                            }

                            @Override
                            public void onGuideFailed(CharSequence reason) {
                                if (isEnable()) {
                                    showToast(reason.toString());
                                }
                            }
                        });
                        // With fingerprint support and a stored fingerprint token, fingerprint
                        // authentication starts and the guider's onGuideEnd opens the order page.
                        // The early return means this path skips the buy and sell analytics below.
                        if (guider.checkFingerprintAvail(getActivity()) && !TextUtils.isEmpty(userManager.getFingerprintToken())) {
                            guider.startFingerprintAuth(true);
                            return;
                        } else {
                            TradePasswordFragment fragment = TradePasswordFragment.newInstance();

                            fragment.setAuthListener(new TradePasswordFragment.TradeAuthListener() {
                                @Override
                                public void onTradeTokenReceived(String token) {
                                    if (isEnable()) {
                                        // After a password login, a device that supports
                                        // fingerprints without fingerprint being enabled is sent
                                        // to the fingerprint guide instead of straight to the
                                        // order page.
                                        if (guider.checkFingerprintAvail(getActivity())
                                                && !userManager.isFingerprintEnabled()) {
                                            guider.openFingerprintGuide(getActivity());
                                        } else {
                                            if (isScrollable) {
                                                replaceParentFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                                            } else {
                                                replaceFragment(TradePlaceFragment.class, "TradePlaceFragment", bundle);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            fragment.show(getChildFragmentManager(), "TradePasswordFragment");
                        }
                    }
                }

                if (TextUtils.equals(orderType, "B")) {
                    AnalyticsProvider.getInstance().track2("stock_buy", EventConstants.stockBuy());
                    AnalyticsProvider.getInstance().track2("stock_trade", EventConstants.entranceTurnover("行情下单入口", getString(R.string.trade_menu_buy)));
                } else {
                    AnalyticsProvider.getInstance().track2("stock_sell", EventConstants.stockSell());
                    AnalyticsProvider.getInstance().track2("stock_trade", EventConstants.entranceTurnover("行情下单入口", getString(R.string.trade_menu_sell)));
                }
            }
        } else {
            ((MainActivity) getActivity()).replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
        }
    }

    /**
     * Inflates the broker stub and sets up the buy and sell lists. ViewStub.inflate works only
     * once, so this must run once per view; initViews is its only caller. The switch image's
     * drawable level and its tag both hold the display level, starting at 1.
     */
    private void initBrokerPanel() {
        if (isEnable()) {
            View brokerView = brokerViewStub.inflate();
            brokerSwitchImage = (ImageView) brokerView.findViewById(R.id.image_broker_switch);
            brokerBuyRecycler = (RecyclerView) brokerView.findViewById(R.id.recycler_broker_buy);
            brokerSellRecycler = (RecyclerView) brokerView.findViewById(R.id.recycler_broker_sell);

            brokerBuyAdapter = new BrokerAdapterNew(getContext());
            brokerBuyAdapter.setBuy(true);
            brokerBuyAdapter.setBrokerLevel(stock.isUsExchange() ? 1 : 1);
            brokerBuyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            brokerBuyRecycler.setAdapter(brokerBuyAdapter);
            brokerBuyRecycler.setNestedScrollingEnabled(false);

            brokerSellAdapter = new BrokerAdapterNew(getContext());
            brokerSellAdapter.setBuy(false);
            brokerSellAdapter.setBrokerLevel(1);
            brokerSellRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            brokerSellRecycler.setAdapter(brokerSellAdapter);
            brokerSellRecycler.setNestedScrollingEnabled(false);

            brokerSwitchImage.setTag(Integer.valueOf(1));
            brokerSwitchImage.getDrawable().setLevel(1);
            brokerSwitchImage.setOnClickListener(new View.OnClickListener() {
                long lastClickTime = 0;

                @Override
                public void onClick(View v) {
                    // Clicks within 2000 ms of the last accepted one are ignored. Each accepted
                    // click toggles the level between 1 and 2, mirrors it into the tag that
                    // loadStockData reads, resets both lists to linear layouts and reloads the
                    // brokers at the new level.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        if (brokerSwitchImage.getDrawable().getLevel() == 1) {
                            brokerSwitchImage.getDrawable().setLevel(2);
                        } else {
                            brokerSwitchImage.getDrawable().setLevel(1);
                        }
                        brokerSwitchImage.setTag(Integer.valueOf(brokerSwitchImage.getDrawable().getLevel()));
                        brokerBuyAdapter.setGrid(false);
                        brokerSellAdapter.setGrid(false);

                        brokerBuyRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                        brokerSellRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

                        loadBrokers(stock, brokerSwitchImage.getDrawable().getLevel());

                        lastClickTime = System.currentTimeMillis();
                    } else {
                        Log.d("click too quick");
                    }
                }
            });
        }
    }

    /**
     * Maps an authority action to its analytics label; unknown actions are not tracked. The caller
     * only passes non-empty strings, since a switch on a null String throws.
     */
    private void trackAuthorityHint(String value) {
        switch (value) {
            case "hkbmp":
                AnalyticsProvider.getInstance().track2("check_authority_hints", EventConstants.stateProperties("港股bmp"));
                break;
            case "hklv2":
                AnalyticsProvider.getInstance().track2("check_authority_hints", EventConstants.stateProperties("港股level2"));
                break;
            case "uslv1":
                AnalyticsProvider.getInstance().track2("check_authority_hints", EventConstants.stateProperties("美股level1"));
                break;
            case "uslv0":
                AnalyticsProvider.getInstance().track2("check_authority_hints", EventConstants.stateProperties("美股延时"));
                break;

            default:
                break;
        }
    }

    /**
     * Tries to bring row location to the top of the list. Above the first visible row,
     * scrollToPosition aligns it at the top; inside the visible range, scrolling by that child's
     * top offset does it. Example: first visible 2, last 8, location 5 measures child index 3.
     * Below the visible range the scrollToPosition fallback only brings the row into view.
     */
    public void scrollToTopItem(LinearLayoutManager lin, RecyclerView recyclerView, int location) {
        int firstVisibleItemPosition = lin.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = lin.findLastVisibleItemPosition();
        if (location <= firstVisibleItemPosition) {
            recyclerView.scrollToPosition(location);
        } else if (location <= lastVisibleItemPosition) {
            int top = recyclerView.getChildAt(location - firstVisibleItemPosition).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            recyclerView.scrollToPosition(location);
        }

    }

    /**
     * The bus refresh only acts on a page that is both shown and user-visible, so pages hidden in
     * a pager don't reload.
     */
    @Subscribe("stockRefresh")
    public void onStockRefresh(boolean isRefresh) {
        if (isRefresh && isVisible() && getUserVisibleHint()) {
            loadStockDetail(stock);
            loadStockData(stock);
            switchChartMode(curTabPosition);
            if (userManager.isLogin() && stock != null && !stock.isIndex()) {
                loadStockTip();
            }
        }
    }

    /**
     * Lets other code detach this page from the bus; embedded pages don't unregister in
     * onDestroyView.
     */
    @Subscribe("unregister")
    public void onUnregister(boolean unregister) {
        if (observerManager != null) {
            observerManager.unregister(this);
        }
    }

    /**
     * Loads everything for the page; onStart calls it. Order: watch-list state from the local
     * store, the HTTP detail (which also builds the news tabs), the ad for visible non-index
     * stocks, the push subscriptions, the chart for curTabPosition, and the price tip when logged
     * in. stock must be non-null here.
     */
    @Override
    protected void initData(@Nullable Bundle args) {

        loadSelfState(stock);

        loadStockDetail(stock);

        if (!stock.isIndex() && getUserVisibleHint()) {
            loadAdvertisement();
        }
        loadStockData(stock);

        switchChartMode(curTabPosition);

        if (userManager.isLogin() && stock != null && !stock.isIndex()) {
            loadStockTip();
        }

    }

    // Display type handed to StockDynaView, depending on login state and market.
    private int getDynaType(Stock stock) {
        if (!userManager.isLogin()) {
            if (stock.isUsExchange()) {
                return 3;
            } else if (stock.isHkExchange()) {
                return 0;
            }
        } else {
            if (stock.isUsExchange()) {
                return 1;
            } else if (stock.isHkExchange()) {
                return userManager.isHkRealtime() ? 2 : 0;
            }
        }
        return -1;
    }

    /**
     * Posted after any watch-list change, including this page's own. Pages whose stock equals the
     * posted one copy its getIsSelf value and update the button.
     */
    @Subscribe("addSelf")
    public void addSelf(Stock stock) {
        if (stock != null && stock.equals(this.stock)) {
            this.stock.setIsSelf(stock.getIsSelf());
            if (isEnable()) {
                if (1 == stock.getIsSelf()) {
                    bottomView.setSelfSelectAndText(true, getString(R.string.stock_details_self_del));
                } else {
                    bottomView.setSelfSelectAndText(false, getString(R.string.stock_details_self));
                }
            }
        }
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // Embedded pages leave the search menu to their parent.
        if (!isScrollable) {
            TypedValue searchAttr = getAttrTypedValue(R.attr.commonSearchDrawable);
            menu.addMenu(MENU_SEARCH, R.string.action_menu_search, searchAttr.resourceId, 1);
        }
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem item) {
        switch (item.getId()) {
            case MENU_SEARCH:
                if (isEnable()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", "");
                    setContentFragment(SearchFragment.class, SearchFragment.class.getName(), bundle);
                    AnalyticsProvider.getInstance().track2("search", EventConstants.entranceOnly("行情tab"));
                }
                break;
            default:
                break;
        }
        return super.onMenuActionSelected(item);
    }

    private Drawable getAttrDrawable(Context context, @AttrRes int attr) {
        TypedValue a = new TypedValue();
        context.getTheme().resolveAttribute(attr, a, true);
        return ContextCompat.getDrawable(context, a.resourceId);
    }

    /**
     * Back first dismisses a visible guide overlay and reports the press as consumed; otherwise
     * the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        boolean b = false;
        if (highLight != null && highLight.getHightLightView() != null) {
            highLight.remove();
            b = true;
        } else {
            b = super.onBackPressed();
        }
        return b;
    }

    /**
     * curTabPosition is passed so the landscape chart opens on the same mode.
     */
    private void openLandscapeChart() {
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("stock", stock);
        mBundle.putInt("curTabPosition", curTabPosition);
        if (isScrollable) {
            replaceParentFragment(StockDetailsLandFragment.class, "StockDetailsLandFragment", mBundle);
        } else {
            replaceFragment(StockDetailsLandFragment.class, "StockDetailsLandFragment", mBundle);
        }
        AnalyticsProvider.getInstance().track2("stock_graph_enlarge", EventConstants.stockGraphEnlarge(getString(R.string.stock_k_line_fullscreen)));
    }

    /**
     * The five fixed tabs carry their Action as tag. The first two, minute and five-day, are
     * handled by index in switchChartMode; the types 10, 11 and 12 of the day, week and month tabs
     * are parsed and sent to loadKline. The sixth tab has no tag: it opens the period popup and
     * its text is replaced with the chosen period.
     */
    private void initKlineTabs() {
        List<Action> actions = new ArrayList<>();
        actions.add(new Action("-1", getString(R.string.kline_tab_min)));
        actions.add(new Action("-2", getString(R.string.kline_tab_5day)));
        actions.add(new Action("10", getString(R.string.kline_tab_day)));
        actions.add(new Action("11", getString(R.string.kline_tab_week)));
        actions.add(new Action("12", getString(R.string.kline_tab_month)));
        for (int i = 0; i < actions.size(); i++) {
            TabLayout.Tab tab = chartTabLayout.newTab().setCustomView(LayoutInflater.from(getContext()).inflate(R.layout.layout_stock_tab, null)).setText(actions.get(i).getName());
            tab.setTag(actions.get(i));
            chartTabLayout.addTab(tab);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_stock_tab, null);
        view.findViewById(R.id.image_more).setVisibility(View.VISIBLE);
        TabLayout.Tab tab = chartTabLayout.newTab().setCustomView(view).setText(R.string.kline_tab_min_all);
        chartTabLayout.addTab(tab);
    }

    /**
     * The period types are parsed by switchChartMode and sent to loadKline; all are below 10, so
     * their float labels and axis show the time of day.
     */
    private ActionAdapter2 buildKlinePeriodAdapter() {
        ActionAdapter2 tickAdapter = new ActionAdapter2(getContext());
        List<Action> actions = new ArrayList<>();
        actions.add(new Action("1", getString(R.string.kline_tab_1m)));
        actions.add(new Action("3", getString(R.string.kline_tab_5m)));
        actions.add(new Action("4", getString(R.string.kline_tab_15m)));
        actions.add(new Action("5", getString(R.string.kline_tab_30m)));
        actions.add(new Action("6", getString(R.string.kline_tab_60m)));
        tickAdapter.clearAddAll(actions);

        return tickAdapter;
    }

    /**
     * Shows one chart area and loads its data; the mode is recorded into curTabPosition only when
     * the page is enabled. Mode 0 shows the minute chart with the depth and tick list, mode 1 the
     * five-day chart without it, higher modes the K-line. Below tab count − 1 the period comes
     * from the tab's tag, from there on from the popup adapter. Example: mode 3 reads the tag
     * "11"; mode 6 reads adapter item 1, type "3".
     */
    private void switchChartMode(int mode) {
        if (isEnable()) {
            if (mode == 0) {
                findViewById(R.id.layout_stock_min).setVisibility(View.VISIBLE);
                findViewById(R.id.chart_stock_min).setVisibility(View.VISIBLE);
                findViewById(R.id.chart_stock_min2).setVisibility(View.GONE);
                listContainerLayout.setVisibility(stock.hasTickMmp(userManager.isHkRealtime()) ? View.VISIBLE : View.GONE);
                findViewById(R.id.layout_stock_kline).setVisibility(View.GONE);
                loadMinChart(stock);
            } else if (mode == 1) {
                findViewById(R.id.layout_stock_min).setVisibility(View.VISIBLE);
                findViewById(R.id.chart_stock_min).setVisibility(View.GONE);
                findViewById(R.id.chart_stock_min2).setVisibility(View.VISIBLE);
                listContainerLayout.setVisibility(View.GONE);
                findViewById(R.id.layout_stock_kline).setVisibility(View.GONE);
                loadMinChart2Day(stock);
            } else {
                findViewById(R.id.layout_stock_min).setVisibility(View.GONE);
                findViewById(R.id.layout_stock_kline).setVisibility(View.VISIBLE);
                klineFullscreenImage.setVisibility(View.VISIBLE);
                loadKline(mode < chartTabLayout.getTabCount() - 1 ? Integer.parseInt(((Action) chartTabLayout.getTabAt(mode).getTag()).getType()) : Integer.parseInt(((Action) klinePeriodAdapter.getItem(mode - (chartTabLayout.getTabCount() - 1))).getType()));
            }
            curTabPosition = mode;
        }
    }

    /**
     * Fills the crosshair box for one minute point, skipped while touching the scroll view. Times
     * are seconds; the formatted text is cut by fixed positions, 5 to 10 for the month and day and
     * 11 to 16 for hour and minute, so the five-day chart shows both on two lines. The average row
     * is hidden for indices and plates, and its colour compares the average with the previous
     * close.
     */
    private void showMinFloatInfo(TimeData data, boolean isMin2Day) {
        if (isEnable() && !isTouching) {
            if (isMin2Day) {
                minFloatTimeText.setText(data.getTime() <= 0 ? this.getResources().getString(R.string.null_price) : TimeUtils.formatYmdHms(data.getTime() * 1000).substring(5, 10) + "\n" + TimeUtils.formatYmdHms(data.getTime() * 1000).substring(11, 16));
            } else {
                minFloatTimeText.setText(data.getTime() <= 0 ? this.getResources().getString(R.string.null_price) : TimeUtils.formatYmdHms(data.getTime() * 1000).substring(11, 16));
            }
            minFloatPriceText.setText(QuoteUtils.formatGroupedIfValid(data.getPrice(), stock.getDecimalBitNum()));
            if (QuoteUtils.isInvalid(data.getPrice())) {
                minFloatChangeText.setText(QuoteUtils.formatSignedIfValid(data.getChange(), stock.getDecimalBitNum()));
                minFloatRateText.setText(QuoteUtils.formatSignedPercentSuffix(data.getRate(), 2));
            } else {
                minFloatChangeText.setText(QuoteUtils.formatSigned(data.getChange(), stock.getDecimalBitNum()));
                minFloatRateText.setText(QuoteUtils.formatSignedPercent(data.getRate(), 2));
            }
            minFloatVolumeText.setText(getString(R.string.stock_trade_unit_option, QuoteUtils.formatVolume(Double.valueOf(data.getVolume()), 2)));
            minFloatAvgText.setText(QuoteUtils.formatGrouped(data.getAvgPrice(), stock.getDecimalBitNum()));
            minFloatPriceText.setTextColor(theme.getQuoteTextColor(data.getChange()));
            minFloatChangeText.setTextColor(theme.getQuoteTextColor(data.getChange()));
            minFloatRateText.setTextColor(theme.getQuoteTextColor(data.getChange()));
            minFloatAvgText.setTextColor(theme.getQuoteTextColor(data.getAvgPrice() - stock.getPrePrice()));

            findViewById(R.id.layout_stock_min_float_avg).setVisibility(stock.isIndex() || stock.isPlate() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Periods of 10 and above show the year and the month and day; intraday periods show the month
     * and day and the hour and minute. Open, close, high and low are coloured by their difference
     * from the bar's previous close.
     */
    private void showKlineFloatInfo(KLineData data, int klineType) {
        if (isEnable() && !isTouching) {
            if (klineType >= 10) {
                klineFloatDateText.setText(data.getTime() <= 0 ? this.getResources().getString(R.string.null_price) : TimeUtils.formatYmdHms(data.getTime() * 1000).substring(0, 4) + "\n" + TimeUtils.formatYmdHms(data.getTime() * 1000).substring(5, 10));
            } else {
                klineFloatDateText.setText(data.getTime() <= 0 ? this.getResources().getString(R.string.null_price) : TimeUtils.formatYmdHms(data.getTime() * 1000).substring(5, 10) + "\n" + TimeUtils.formatYmdHms(data.getTime() * 1000).substring(11, 16));
            }
            klineOpenText.setText(QuoteUtils.formatGrouped(data.getOpen(), stock.getDecimalBitNum()));
            klineCloseText.setText(QuoteUtils.formatGrouped(data.getClose(), stock.getDecimalBitNum()));
            klineHighestText.setText(QuoteUtils.formatGrouped(data.getHighPrice(), stock.getDecimalBitNum()));
            klineLowestText.setText(QuoteUtils.formatGrouped(data.getLowPrice(), stock.getDecimalBitNum()));
            klineChangeRateText.setText(QuoteUtils.formatSignedPercent(data.getChangeRate(), 2));
            klineChangeText.setText(QuoteUtils.formatSigned(data.getChange(), stock.getDecimalBitNum()));
            klineVolumeText.setText(getString(R.string.stock_trade_unit_option, QuoteUtils.formatVolume(Double.valueOf(data.getCjl()), 2)));
            // Turnover rate is getCjl / getSharesOut × 100 with two decimals. Example: 2,000,000
            // over 100,000,000 gives 2.00. getSharesOut is filled from the detail response for
            // non-HS stocks.
            klineTurnoverRateText.setText(QuoteUtils.formatPercentPlain(data.getCjl() / stock.getSharesOut() * 100.0, 2));
            klineOpenText.setTextColor(theme.getQuoteTextColor(data.getOpen() - data.getPreClose()));
            klineCloseText.setTextColor(theme.getQuoteTextColor(data.getClose() - data.getPreClose()));
            klineHighestText.setTextColor(theme.getQuoteTextColor(data.getHighPrice() - data.getPreClose()));
            klineLowestText.setTextColor(theme.getQuoteTextColor(data.getLowPrice() - data.getPreClose()));
            klineChangeRateText.setTextColor(theme.getQuoteTextColor(data.getChange()));
            klineChangeText.setTextColor(theme.getQuoteTextColor(data.getChange()));
        }
    }

    /**
     * Rebuilds every push subscription for the stock inside one posted runnable.
     * unsubscribeAndClear comes first, so a refresh replaces the streams instead of stacking them.
     * The flag passed to the status and dyna requests is true for US, HS or HK-realtime stocks,
     * the same condition that keeps chart streams alive and starts live tick following.
     */
    private void loadStockData(final Stock stock) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    stockDataManager.unsubscribeAndClear();

                    stockDataManager.requestInstStatus(stock, (StockDetailsFragment.this.stock.isUsExchange() || stock.isHsExchange()) || userManager.isHkRealtime(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int id, Stock result) {
                            if (isEnable()) {
                                updateStockStatus(result);
                                updatePostMarket(result);
                            }
                        }
                    });

                    // Static data also sets the currency label; statistics and dyna only refresh
                    // the header and the index panel, and dyna also the title status.
                    stockDataManager.requestStatic(stock, false, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int id, Stock result) {
                            if (isEnable()) {
                                updateDynaView(result);
                                updateIndexView(result);

                                updateCurrencyText(result);
                            }
                        }
                    });

                    stockDataManager.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int id, Stock result) {
                            if (isEnable()) {
                                updateDynaView(result);
                                updateIndexView(result);
                            }
                        }
                    });

                    stockDataManager.requestDyna(stock, (StockDetailsFragment.this.stock.isUsExchange() || stock.isHsExchange()) || userManager.isHkRealtime(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int id, Stock result) {
                            if (isEnable()) {
                                updateStockStatus(result);
                                updateDynaView(result);
                                updateIndexView(result);
                            }
                        }
                    });
                    // US stocks also subscribe to pre- and post-market dyna; both feed
                    // updatePostMarket, which picks the row to show from the quote status.
                    if (stock.isUsExchange()) {
                        stockDataManager.requestDynaPre(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int id, Stock result) {
                                if (isEnable()) {
                                    updatePostMarket(result);
                                }
                            }
                        });
                    }

                    if (stock.isUsExchange()) {
                        stockDataManager.requestDynaPost(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int id, Stock result) {
                                if (isEnable()) {
                                    updatePostMarket(result);
                                }
                            }
                        });
                    }

                    // Requesting ticks from 0 loads the initial page once: the subscription is
                    // removed on arrival, the list jumps to its last row, and realtime markets
                    // then open a follow-up stream starting after the newest tick.
                    stockDataManager.requestTicks(stock, 0L, new ReceiveListener<List<Tick>>() {
                        @Override
                        public void onReceive(int id, List<Tick> result) {
                            stockDataManager.removeSubscription(id);
                            if (isEnable()) {
                                tickAdapter.clearAddAll(result);
                                tickListView.setSelection(tickAdapter.getCount() - 1);
                                if (StockDetailsFragment.this.stock.isUsExchange() || StockDetailsFragment.this.stock.isHsExchange() || StockDetailsFragment.this.userManager.isHkRealtime()) {
                                    loadLatestTicks(result, StockDetailsFragment.this.stock);
                                }
                            }
                        }
                    });

                    // Depth size per market: HS 5, US 1, HK with realtime access 10; indices and
                    // HK without realtime load no depth. Brokers load only in the HK realtime
                    // branch, at the level held in the switch image tag.
                    if (!StockDetailsFragment.this.stock.isIndex()) {
                        if (StockDetailsFragment.this.stock.isHsExchange()) {
                            loadMmp(stock, 5);
                        } else if (StockDetailsFragment.this.stock.isUsExchange()) {
                            loadMmp(stock, 1);
                        } else if (StockDetailsFragment.this.stock.isHkExchange() && userManager.isHkRealtime()) {
                            loadMmp(stock, 10);
                            if (StockDetailsFragment.this.stock.hasBroker(userManager.isHkRealtime())) {
                                loadBrokers(stock, (int) brokerSwitchImage.getTag());
                            }
                        }
                    }
                }
            });
        }
    }

    private void updateIndexView(Stock stock) {
        if (isEnable() && !isTouching && stock != null) {
            indexView.updateStockIndex(stock);
        }
    }

    private void showWarning(StockDetail stockDetail) {
        if (isEnable() && stockDetail != null) {
            dynaView.updateStockWarningView(stockDetail, userManager.getAccountType());
        }
    }

    /**
     * Requests the page just before the oldest loaded tick. Example: first id 100 requests from
     * 99, and an empty list requests from 0. The answer is a one-shot: its subscription is
     * removed, the older ticks are inserted at the front and the header progress is hidden.
     */
    private void loadMoreTicks(final List<Tick> items, final Stock stock) {
        if (isEnable()) {
            final long id = (items == null || items.isEmpty() ? 0 : (items.get(0).getId() - 1));
            tickHeaderView.findViewById(R.id.common_footer_progress).setVisibility(View.VISIBLE);
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    stockDataManager.requestTicks(stock, id, new ReceiveListener<List<Tick>>() {
                        @Override
                        public void onReceive(int id, List<Tick> result) {
                            stockDataManager.removeSubscription(id);
                            if (isEnable() && !isTouching) {
                                tickAdapter.getItems().addAll(0, result);
                                tickAdapter.notifyDataSetChanged();

                                tickHeaderView.findViewById(R.id.common_footer_progress).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Streams ticks after the newest loaded one. Example: last id 150 requests from 151. When the
     * newest stored tick and the newest received one fall on different days, the list is cleared
     * first. The list only follows new ticks when its last visible row is within 10 of the end;
     * example: 200 rows and last visible 195 > 190, so it scrolls and flashes the bottom row.
     */
    private void loadLatestTicks(final List<Tick> items, final Stock stock) {
        if (isEnable()) {
            final long id = (items == null || items.isEmpty() ? 0 : (items.get(items.size() - 1).getId() + 1));
            stockDataManager.requestTicksFrom(stock, (stock.isUsExchange() || stock.isHsExchange() || userManager.isHkRealtime()), id, new ReceiveListener<List<Tick>>() {
                @Override
                public void onReceive(int id, List<Tick> result) {
                    if (isEnable() && !isTouching) {
                        if (result == null) {
                            return;
                        }
                        if (tickAdapter.getCount() > 0 && result.size() > 0) {
                            if (!TimeUtils2.isSameDay(((Tick) tickAdapter.getItem(tickAdapter.getCount() - 1)).getTime() * 1000, result.get(result.size() - 1).getTime() * 1000)) {
                                tickAdapter.clear();
                            }
                        }
                        tickAdapter.addAll(result);
                        if (!result.isEmpty()) {
                            if (tickAdapter.getCount() > 0 && tickListView.getLastVisiblePosition() > (tickAdapter.getCount() - 10)) {
                                tickListView.setSelection(tickAdapter.getCount() - 1);
                                Tick tick = (Tick) tickAdapter.getItem(tickAdapter.getCount() - 1);
                                // Flash tone by tick property: 2 uses 1.0, 1 uses −1.0, and
                                // anything else the neutral flash with 0.0.
                                if (tick.getProperty() == 2L) {
                                    ViewFlashAnimator.flashBackgroundColor(tickListView.getChildAt(tickListView.getChildCount() - 1), false, 1.0);
                                } else if (tick.getProperty() == 1L) {
                                    ViewFlashAnimator.flashBackgroundColor(tickListView.getChildAt(tickListView.getChildCount() - 1), false, -1.0);
                                } else {
                                    ViewFlashAnimator.flashBackgroundColor(tickListView.getChildAt(tickListView.getChildCount() - 1), true, 0.0);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Level 1 asks the stream for broker level 2, any other level for 40, while the adapters get
     * the raw level. The old broker subscription is removed before the new request, and nothing is
     * requested while the adapters don't exist.
     */
    private void loadBrokers(final Stock stock, final int level) {
        if (isEnable() || !isTouching) {
            if (level == 1) {
                stock.setBrokerLevel(level + 1);
            } else {
                stock.setBrokerLevel(40);
            }
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (brokerBuyAdapter == null || brokerSellAdapter == null) {
                        return;
                    }
                    brokerBuyAdapter.setBrokerLevel(level);
                    brokerSellAdapter.setBrokerLevel(level);

                    stockDataManager.removeSubscription((int) brokerRequestId);
                    brokerRequestId = stockDataManager.requestBrokers(stock, (stock.isUsExchange() || userManager.isHkRealtime()), new ReceiveListener<List<Broker>>() {
                        @Override
                        public void onReceive(int id, List<Broker> result) {
                            brokerRequestId = id;
                            updateBrokerLists(result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Splits the broker list into buy and sell by isBuy, keeping the order in which they arrived.
     */
    private void updateBrokerLists(List<Broker> brokers) {
        if (isEnable() && !isTouching) {
            List<Broker> buyList = new ArrayList<>();
            List<Broker> sellList = new ArrayList<>();
            for (int i = 0; i < brokers.size(); i++) {
                if (brokers.get(i).isBuy()) {
                    buyList.add(brokers.get(i));
                } else {
                    sellList.add(brokers.get(i));
                }
            }
            if (brokerBuyAdapter != null && brokerSellAdapter != null) {
                brokerBuyAdapter.clearAddAll(buyList);
                brokerSellAdapter.clearAddAll(sellList);
            }
        }
    }

    /**
     * Stores the depth size on the shared stock for the request, then swaps the depth subscription
     * the same way loadBrokers does.
     */
    private void loadMmp(final Stock stock, int size) {
        if (isEnable()) {
            stock.setMmpSize(size);
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    stockDataManager.removeSubscription((int) mmpRequestId);
                    mmpRequestId = stockDataManager.requestMmp(stock, userManager.isHkRealtime(), new ReceiveListener<List<Mmp>>() {
                        @Override
                        public void onReceive(int id, List<Mmp> result) {
                            mmpRequestId = id;
                            updateMmpList(result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds one vertical book: the sell levels reversed, a blank Mmp as separator, then the buy
     * levels. Example: sells s1 to s5 and buys b1 to b5 become s5 … s1, blank, b1 … b5, eleven
     * rows with the blank at index 5. US stocks skip the list and write bid and ask into the tips
     * row, where the last level of each side written wins.
     */
    private void updateMmpList(List<Mmp> mmps) {
        if (isEnable() && !isTouching) {
            List<Mmp> tempList = new ArrayList<>();
            List<Mmp> buyList = new ArrayList<>();
            List<Mmp> sellList = new ArrayList<>();
            for (int i = 0; i < mmps.size(); i++) {
                if (mmps.get(i).isBuy()) {
                    buyList.add(mmps.get(i));
                } else {
                    sellList.add(mmps.get(i));
                }
            }

            Collections.reverse(sellList);
            tempList.addAll(sellList);
            tempList.add(new Mmp(false, "0", 0.0, 0L, 0.0));
            tempList.addAll(buyList);

            if (stock.isUsExchange()) {
                for (int i = 0; i < mmps.size(); i++) {
                    if (mmps.get(i).isBuy()) {
                        usBuyPriceText.setText(QuoteUtils.formatGrouped(mmps.get(i).getPrice(), stock.getDecimalBitNum()));
                        usBuyPriceText.setTextColor(theme.getQuoteTextColor(mmps.get(i).getChange()));
                        usBuyVolumeText.setText(QuoteUtils.formatCompact(Long.valueOf(mmps.get(i).getVolume())));
                    } else {
                        usSellPriceText.setText(QuoteUtils.formatGrouped(mmps.get(i).getPrice(), stock.getDecimalBitNum()));
                        usSellPriceText.setTextColor(theme.getQuoteTextColor(mmps.get(i).getChange()));
                        usSellVolumeText.setText(QuoteUtils.formatCompact(Long.valueOf(mmps.get(i).getVolume())));
                    }
                }
            } else {
                if (mmpAdapter != null) {
                    mmpAdapter.clearAddAll(tempList);
                    scrollToTopItem(mmpLayoutManager, mmpRecyclerView, 5);
                }
            }
        }
    }

    /**
     * Clears the chart, shows progress and swaps the chart subscription. Stocks that are not US,
     * HS or HK-realtime drop the subscription after the first answer, so their chart stays as
     * loaded until the next load.
     */
    private void loadMinChart(final Stock stock) {
        if (isEnable()) {
            chartProgress.setVisibility(View.VISIBLE);
            if (minChartView != null) {
                minChartView.cleanInvalidate();
            }
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    stockDataManager.removeSubscription((int) lastRequestId);
                    lastRequestId = stockDataManager.requestMin(stock, true, null, new ReceiveListener<List<TimeData>>() {
                        @Override
                        public void onReceive(int id, List<TimeData> result) {
                            lastRequestId = id;
                            if (isEnable()) {
                                setMinData(result);
                                chartProgress.setVisibility(View.GONE);
                            }
                            if (!(stock.isUsExchange() || stock.isHsExchange() || userManager.isHkRealtime())) {
                                stockDataManager.removeSubscription(id);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The five-day series comes from requestMinViaHttp; otherwise this follows loadMinChart,
     * including the one-shot rule for non-realtime stocks.
     */
    private void loadMinChart2Day(final Stock stock) {
        if (isEnable()) {
            chartProgress.setVisibility(View.VISIBLE);
            if (minChartView2Day != null) {
                minChartView2Day.cleanInvalidate();
            }
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    stockDataManager.removeSubscription((int) lastRequestId);
                    lastRequestId = stockDataManager.requestMinViaHttp(stock, true, null, new ReceiveListener<List<TimeData>>() {
                        @Override
                        public void onReceive(int id, List<TimeData> result) {
                            lastRequestId = id;
                            if (isEnable()) {
                                set2DayData(result);
                                chartProgress.setVisibility(View.GONE);
                            }
                            if (!(stock.isUsExchange() || stock.isHsExchange() || userManager.isHkRealtime())) {
                                stockDataManager.removeSubscription(id);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * klineType is set before posting, so a late answer for the previous period fails period ==
     * klineType and is dropped without touching lastRequestId. Example: day (10) requested, then
     * week (11); the day answer arrives afterwards and is ignored.
     */
    private void loadKline(final int period) {
        if (isEnable()) {
            klineType = period;
            chartProgress.setVisibility(View.VISIBLE);
            if (klineChartView != null) {
                klineChartView.cleanInvalidate();
            }
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    stockDataManager.removeSubscription((int) lastRequestId);
                    lastRequestId = stockDataManager.requestKLine(stock, true, period, new ReceiveListener<List<KLineData>>() {
                        @Override
                        public void onReceive(int id, List<KLineData> result) {
                            if (period == klineType) {
                                lastRequestId = id;
                                if (isEnable()) {
                                    setKlineData((ArrayList<KLineData>) result);
                                    chartProgress.setVisibility(View.GONE);
                                }
                                if (!(stock.isUsExchange() || stock.isHsExchange() || userManager.isHkRealtime())) {
                                    stockDataManager.removeSubscription(id);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void updateStockStatus(Stock stock) {
        if (isEnable() && !isTouching && getUserVisibleHint()) {
            titleView.updateStockStatus(stock);
        }
    }

    /**
     * getPriceMoneyType is a 1-based index into money_type, and values outside 1 to the array
     * length leave the label unchanged. Example: type 3 shows entry 2; only type 1 passes true to
     * setCurrencyText.
     */
    private void updateCurrencyText(Stock stock) {
        int priceMoneyType = QuoteUtils.toInt(Integer.valueOf(stock.getPriceMoneyType()));
        if (priceMoneyType > 0 && priceMoneyType <= getResources().getStringArray(R.array.money_type).length) {
            String currency = getResources().getStringArray(R.array.money_type)[priceMoneyType - 1];
            dynaView.setCurrencyText(currency, priceMoneyType == 1);
        }
    }

    /**
     * Quote status 4 or 13 with a valid post-market price shows the post-market row, status 12
     * with a valid pre-market price shows the pre-market row, and anything else hides it. Times
     * are seconds formatted in this.stock's time zone, and each field is coloured by its own
     * change.
     */
    private void updatePostMarket(Stock stock) {
        if (!isEnable() || isTouching || stock == null) {
            return;
        }
        if ((stock.getQuoteStatus() == 4 || stock.getQuoteStatus() == 13)
                && !QuoteUtils.isInvalid(stock.getPostMarketPrice())) {
            findViewById(R.id.layout_stock_post).setVisibility(View.VISIBLE);

            postStatusText.setText(R.string.stock_status_post);
            postTimeText.setText(TimeUtils.formatHm(stock.getPostMarketTime() * 1000, this.stock.getTimeZone()) + (this.stock.isUsExchange() ? " " + getString(R.string.stock_time_us) : ""));
            postPriceText.setText(QuoteUtils.formatGrouped(stock.getPostMarketPrice(), stock.getDecimalBitNum()));
            postChangeText.setText(QuoteUtils.formatSigned(stock.getPostMarketChange(), stock.getDecimalBitNum()));
            postRateText.setText(QuoteUtils.formatSignedPercent(stock.getPostMarketRate(), 2));
            postPriceText.setTextColor(theme.getQuoteTextColor(stock.getPostMarketChange()));
            postChangeText.setTextColor(theme.getQuoteTextColor(stock.getPostMarketChange()));
            postRateText.setTextColor(theme.getQuoteTextColor(stock.getPostMarketChange()));
        } else if (stock.getQuoteStatus() == 12 && !QuoteUtils.isInvalid(stock.getPreMarketPrice())) {
            findViewById(R.id.layout_stock_post).setVisibility(View.VISIBLE);

            postStatusText.setText(R.string.stock_status_prev);
            postTimeText.setText(TimeUtils.formatHm(stock.getPreMarketTime() * 1000, this.stock.getTimeZone()) + (this.stock.isUsExchange() ? " " + getString(R.string.stock_time_us) : ""));
            postPriceText.setText(QuoteUtils.formatGrouped(stock.getPreMarketPrice(), stock.getDecimalBitNum()));
            postChangeText.setText(QuoteUtils.formatSigned(stock.getPreMarketChange(), stock.getDecimalBitNum()));
            postRateText.setText(QuoteUtils.formatSignedPercent(stock.getPreMarketRate(), 2));
            postPriceText.setTextColor(theme.getQuoteTextColor(stock.getPreMarketChange()));
            postChangeText.setTextColor(theme.getQuoteTextColor(stock.getPreMarketChange()));
            postRateText.setTextColor(theme.getQuoteTextColor(stock.getPreMarketChange()));
        } else {
            findViewById(R.id.layout_stock_post).setVisibility(View.GONE);
        }
    }

    private void updateDynaView(Stock stock) {
        if (isEnable() && !isTouching) {
            dynaView.updateDynaView(stock);
        }
    }

    /**
     * No change returns 0, a fully transparent colour, so the chart flash shows no tint.
     */
    public int getFlashColor(double difference) {
        return difference > 0 ? theme.getFlash_increase_color() :
                (difference < 0 ? theme.getFlash_decrease_color() : 0);
    }

    /**
     * Marks the tip button only for an active tip ("1") and keeps the MyTip on the tip text's tag
     * for onTipClick; failures and inactive tips leave the button as it was.
     */
    private void loadStockTip() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
                .getStockTipDetails(userManager.getToken(), stock.getExchange(), stock.getSymbol()), true, new OnDataLoader<MyTip>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MyTip result) {
                applyTip((MyTip) result);
            }

            private void applyTip(MyTip result) {
                if (result != null && TextUtils.equals("1", result.getActive())) {
                    bottomView.setTipSelected(true);
                    bottomView.getTipText().setTag(result);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {

            }
        });
    }

    /**
     * The chart scale uses the day's high, low and previous close from the shared stock; flashing
     * is turned off for indices.
     */
    private void setMinData(List<TimeData> timesList) {
        if (isEnable() && minChartView != null && stock != null) {
            minChartView.setShowFlash(!stock.isIndex());
            minChartView.setTimesList(timesList,
                    (float) stock.getHighestPrice(),
                    (float) stock.getLowestPrice(),
                    0, (float) stock.getPrePrice(), false);
        }
    }

    private void set2DayData(List<TimeData> timesList) {
        if (isEnable() && minChartView2Day != null && stock != null) {
            minChartView2Day.setTimesList(timesList, (float) stock.getHighestPrice(),
                    (float) stock.getLowestPrice(), 0,
                    (float) stock.getPrePrice(), false);
        }
    }

    /**
     * Intraday periods (below 10) show times on the axis; MA and VOL are always the indicator
     * pair.
     */
    private void setKlineData(ArrayList<KLineData> data) {
        if (isEnable() && !isTouching) {
            klineChartView.clean();
            klineChartView.setFingerZoom(true);
            klineChartView.setShowTime(klineType < 10);
            klineChartView.setData(data, KLineChartView.IndexType.MA, KLineChartView.IndexType.VOL);
        }
    }

    /**
     * Shows the first event as a one-line tip: its title plus the label text before the first
     * "&&", or the title alone when the label is null. Example: title "Dividend " and label
     * "0.5&&x" give "Dividend 0.5". The whole detail is stored as the tag so a tap lists every
     * event.
     */
    private void showStockEvents(StockDetail stockDetail) {
        if (isEnable() && stockDetail != null) {
            final List<StockDetail.StockEvent> events = stockDetail.getEvents();
            if (events == null || events.isEmpty()) {
                return;
            }

            actionTipsText.setVisibility(View.VISIBLE);
            StockDetail.StockEvent item = events.get(0);
            if (item != null) {
                String label = item.getLabel();
                if (label != null) {
                    String[] split = label.split("&&");
                    label = split[0];
                }
                String content;
                if (label == null) {
                    label = "";
                }
                content = item.getTitle() + label;

                actionTipsText.setText(content);
                actionTipsText.setTag(stockDetail);

            }
        }
    }

    /**
     * When getEnable_empty is "1" the message includes the leverage ratio and the empty rate with
     * a percent sign, otherwise only the leverage ratio. The left button opens the help page
     * inside DynamicActivity.
     */
    private void showCfdDialog(StockDetail tagBean) {
        if (tagBean == null) {
            return;
        }
        CommonBigAlertDialog.OnButtonClickListener leftOnClickListener = new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle args = new Bundle();
                args.putString("web_title", getString(R.string.mine_help));
                args.putString("web_url", "http://dev-mobile.example/app-h5/module/CFD.html");
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", args);
                startActivity(intent);

                AnalyticsProvider.getInstance().track2("stock_financing_hints", EventConstants.stockFinancingHints(getString(R.string.stock_detail_financial_get)));
            }
        };
        String content;
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        if (TextUtils.equals(tagBean.getCfd_info().getEnable_empty(), "1")) {
            String empty_rate = tagBean.getCfd_info().getEmpty_rate() + "%";
            dialog.setTitle(R.string.stock_detail_CFD_title);
            content = getString(R.string.stock_detail_CFD_support_yes, tagBean.getCfd_info().getLeverage_ratio(), empty_rate);
            dialog.setMessage(content);
        } else {
            dialog.setTitle(R.string.stock_detail_CFD_title);
            content = getString(R.string.stock_detail_CFD_support_no, tagBean.getCfd_info().getLeverage_ratio());
            dialog.setMessage(content);
        }

        dialog.setLeftButtonInfo(getString(R.string.stock_detail_CFD_get), leftOnClickListener);
        dialog.setRightButtonInfo(getString(R.string.dialog_i_have_know), null);
    }

    /**
     * Shows the mortgage rate with a percent sign appended, so a rate of 60 reads "60%".
     */
    private void showMortgageDialog(StockDetail tagBean) {
        if (tagBean == null) {
            return;
        }
        CommonBigAlertDialog.OnButtonClickListener leftOnClickListener = new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle args = new Bundle();
                args.putString("web_title", getString(R.string.mine_help));
                args.putString("web_url", "http://dev-mobile.example/app-h5/module/CFD.html");
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", args);
                startActivity(intent);

                AnalyticsProvider.getInstance().track2("stock_financing_hints", EventConstants.stockFinancingHints(getString(R.string.stock_detail_financial_get)));
            }
        };
        String rate = tagBean.getMortgage().getRate() + "%";
        String content;
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setTitle(R.string.stock_detail_mortgage_title);
        content = getString(R.string.stock_detail_mortgage_support, rate);
        dialog.setMessage(content);
        dialog.setRightButtonInfo(getString(R.string.dialog_i_have_know), null);
    }


    /**
     * Shown when the detail response sets IPO status 1; confirm opens the IPO tab and cancel only
     * closes the dialog.
     */
    private void showIpoDialog(final Stock stock) {
        if (isEnable()) {
            CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
            dialog.setTitle(R.string.stock_ipo_title);
            dialog.setMessage(String.format(getString(R.string.stock_ipo_content), stock.getName(), stock.getDisplayCode()));
            dialog.setLeftButtonInfo(getString(R.string.stock_ipo_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.setRightButtonInfo(getString(R.string.stock_ipo_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    if (isScrollable) {
                        replaceParentFragment(IPOTabFragment.class, "IPOTabFragment", null);
                    } else {
                        replaceFragment(IPOTabFragment.class, "IPOTabFragment", null);
                    }
                }
            });
            dialog.show();
        }
    }


    /**
     * Offers a call to the service number through ACTION_DIAL, which opens the dialer with the
     * number filled in without placing the call.
     */
    private void showNoTradeDialog(final Stock stock) {
        if (isEnable()) {

            CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
            dialog.setTitle(R.string.trade_place_dialog_title);
            dialog.setMessage(R.string.trade_place_dialog_no_content);
            dialog.setLeftButtonInfo(getString(R.string.trade_place_dialog_cancel),
                    new CommonBigAlertDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            dialog.setRightButtonInfo(getString(R.string.trade_place_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnable()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(getString(R.string.contact_service_phone_tel)));
                        startActivity(intent);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Stacks the captured page above the share footer. The top loses share_button_height pixels at
     * its bottom, the width is the wider of the two, and the height adds two share_padding gaps.
     * Example: top 1080×2000, button height 150, footer 900×300, padding 40 give a 1080×2230
     * canvas, a filled strip from y 1850, and the footer at x 90, y 1890. The cropped top and the
     * footer are recycled; null input returns null.
     */
    public Bitmap mergeShareBitmap(Bitmap topBitmap, Bitmap bottomBitmap) {
        if (topBitmap == null || bottomBitmap == null) {
            return null;
        }
        Bitmap bitmap = null;
        topBitmap = Bitmap.createBitmap(topBitmap, 0, 0, topBitmap.getWidth(), topBitmap.getHeight() - getResources().getDimensionPixelSize(R.dimen.share_button_height));
        int width = Math.max(topBitmap.getWidth(), bottomBitmap.getWidth());
        int height = topBitmap.getHeight() + bottomBitmap.getHeight() + getResources().getDimensionPixelSize(R.dimen.share_padding) * 2;

        bitmap = Bitmap.createBitmap(width, height, topBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);

        // Theme type 0 and every other type get different background fills, and the strip behind
        // the footer uses the same fill.
        canvas.drawColor(ThemeFactory.instance().getDefaultThemeType() == 0 ? Color.parseColor("#1D2228") : Color.parseColor("#ffffff"));
        canvas.drawBitmap(topBitmap, new Matrix(), null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemeFactory.instance().getDefaultThemeType() == 0 ? Color.parseColor("#1D2228") : Color.parseColor("#ffffff"));
        canvas.drawRect(0, height - bottomBitmap.getHeight() - getResources().getDimensionPixelSize(R.dimen.share_padding) * 2, width, height, paint);

        canvas.drawBitmap(bottomBitmap, (width - bottomBitmap.getWidth()) / 2F, height - bottomBitmap.getHeight() - getResources().getDimensionPixelSize(R.dimen.share_padding), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        topBitmap.recycle();
        bottomBitmap.recycle();
        return bitmap;
    }

    /**
     * Scrolls to the top so the capture starts at the page header, takes the container's drawing
     * cache, merges it with the themed share footer through backgroundTask and opens the share
     * pane; a null merge shows the failure toast. Nothing happens when the container view can't be
     * found.
     */
    private void shareStock() {
        if (isEnable()) {
            scrollView.scrollTo(0, 0);

            containerView = getActivity().findViewById(R.id.container_view);
            if (containerView != null) {
                containerView.setDrawingCacheEnabled(true);
                containerView.buildDrawingCache();
                final Bitmap drawingCache = containerView.getDrawingCache();
                final Bitmap shareBottomBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), getAttrTypedValue(R.attr.shareBottomDrawable).resourceId);
                final CommonLoadingDialog dialog = CommonLoadingDialog.create(getContext(), getString(R.string.common_waiting));
                dialog.show();
                backgroundTask.executeLoader(new RxTaskManager.ResultLoader() {
                    @Override
                    public Object load(String data) {
                        return buildShareBitmap(data);
                    }

                    @Override
                    public void accept(Object object) {
                        showShareResult((Bitmap) object);
                    }

                    private Bitmap buildShareBitmap(String data) {
                        return mergeShareBitmap(drawingCache, shareBottomBitmap);
                    }

                    private void showShareResult(Bitmap shotBitmap) {
                        if (isEnable()) {
                            dialog.dismiss();
                            if (shotBitmap == null) {
                                showToast(R.string.stock_details_share_failed);
                            } else {
                                openSharePane(shotBitmap);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The share text fills the name, display code and share URL into stock_details_share_content;
     * the result callbacks only toast while the page is enabled.
     */
    public void openSharePane(final Bitmap bitmap) {
        if (isEnable() && stock != null) {
            SocialSharedProvider socialSharedProvider = SocialProvider.getInstance().getSocialSharedProvider();
            socialSharedProvider.setShareContent(getActivity(), getString(R.string.stock_details_share_title), String.format(getString(R.string.stock_details_share_content), stock.getName(), stock.getDisplayCode(), getString(R.string.stock_details_share_url)), getString(R.string.stock_details_share_url), bitmap);
            socialSharedProvider.openSharePane(getActivity(), false, false, true, ThemeFactory.instance().getDefaultThemeType(), bitmap, new SocialSharedProvider.OnShareListener() {
                @Override
                public void onStart(int platform) {
                }

                @Override
                public void onSelect(int platform) {
                }

                @Override
                public void onCancel() {
                    if (isEnable()) {
                        showToast(R.string.stock_details_share_cancel);
                    }
                }

                @Override
                public void onError(int platform, String msg) {
                    if (isEnable()) {
                        showToast(R.string.stock_details_share_failed);
                    }
                }

                @Override
                public void onComplete(int platform) {
                    if (isEnable()) {
                        showToast(R.string.stock_details_share_complete);
                    }
                }

                @Override
                public void onNoInstall(int platform) {
                    if (isEnable()) {
                        showToast(R.string.stock_details_share_no_install);
                    }
                }
            });
        }
    }

    /**
     * Pager visibility drives the subscriptions: a page that is already resumed starts or stops
     * them here, while onResume and onPause cover the other order of events. Becoming visible also
     * rewrites the shared title and reloads the ad.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && stockDataManager != null) {
            if (isVisibleToUser) {
                postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (stockDataManager != null) {
                            stockDataManager.startSubscriptions();
                        }
                    }
                });
            } else {
                postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (stockDataManager != null) {
                            stockDataManager.stopSubscriptions();
                        }
                    }
                });
            }
        }
        if (isVisibleToUser && titleView != null) {
            titleView.setTitleName(stock);

            loadAdvertisement();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts subscriptions only while user-visible, so pages hidden in a pager stay stopped
        // after resuming.
        if (stockDataManager != null && getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockDataManager != null) {
                        stockDataManager.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops subscriptions only when this page was the one running them; the minute chart
        // animation is cancelled on every pause.
        if (stockDataManager != null && getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockDataManager != null) {
                        stockDataManager.stopSubscriptions();
                    }
                }
            });
        }
        if (minChartView != null) {
            minChartView.cancelAnimator();
        }
    }

    /**
     * Detaches the state listener and the data listeners right away, then posts the release and
     * the QuoteBridge removal. Last, the current quote is stamped with the user's suid and saved
     * to the local store through backgroundTask.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (stockDataManager != null) {
            stockDataManager.setStateListener(null);
        }

        if (stockDataManager != null) {
            stockDataManager.clearListeners();

            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockDataManager != null) {
                        stockDataManager.release();
                    }
                    QuoteBridge.getInstance().removeSubscriber(stockDataManager);
                }
            });
        }

        backgroundTask.executeConsumer(new RxTaskManager.StringConsumer() {
            @Override
            public void consume(String data) {
                stock.setSuid(userManager.getSuid());
                selfStockStore.updateQuote(stock);
            }
        });
    }

    /**
     * After a reconnect the visible page restarts its subscriptions, provided the subscriber still
     * reports isRunning.
     */
    @Override
    public void onConnected() {
        if (getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockDataManager != null && stockDataManager.isRunning()) {
                        stockDataManager.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Undoes what the view set up: the drawing cache, the title view and refresh button in the
     * action bar together with bus unregistration (standalone pages only), pending HTTP calls, the
     * guide overlay, the countdown timer of SmartRefreshHeader2 and the news tab manager.
     */
    @Override
    public void onDestroyView() {
        if (containerView != null) {
            containerView.destroyDrawingCache();
        }

        if (!isScrollable) {
            getCustomActionBar().removeCustomView();
            getCustomActionBar().enableRefresh(false);

            observerManager.unregister(this);
        }
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (highLight != null) {
            highLight.remove();
        }
        RefreshHeader refreshHeader = refreshLayout.getRefreshHeader();
        if (refreshHeader instanceof SmartRefreshHeader2) {
            ((SmartRefreshHeader2) refreshHeader).stopTimer();
        }

        if (tabManager != null) {
            tabManager.destroy();
        }

        super.onDestroyView();
    }

    @Nullable
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Queries the local watch list by suid, symbol and exchange. The answer is applied only while
     * the page is enabled and resumed: isSelf becomes 1 or 0 and the button text follows.
     */
    private void loadSelfState(final Stock stock) {
        backgroundTask.executeLoader(new RxTaskManager.ResultLoader() {
            @Override
            public Object load(String data) {
                return queryIsSelf(data);
            }

            @Override
            public void accept(Object object) {
                applySelfState((Boolean) object);
            }

            private Boolean queryIsSelf(String data) {
                return isEnable() ? selfStockStore.isOptional(userManager
                        .getSuid(), stock.getSymbol(), stock.getExchange()) : false;
            }

            private void applySelfState(Boolean isSelf) {
                if (isEnable() && isResumed()) {
                    StockDetailsFragment.this.stock.setIsSelf(isSelf ? 1 : 0);
                    if (1 == stock.getIsSelf()) {
                        bottomView.setSelfSelectAndText(true, getString(R.string.stock_details_self_del));
                    } else {
                        bottomView.setSelfSelectAndText(false, getString(R.string.stock_details_self));
                    }
                }
            }
        });
    }

    /**
     * Placement code per market: HK 1, US 2, HS 4; other markets request no ad. The first entry of
     * getAds becomes the dismissible banner and getStock_page the page ad.
     */
    private void loadAdvertisement() {
        Log.d(TAG, "getAdvertisementInfo");
        int showLocation;
        if (stock.isHkExchange()) {
            showLocation = 1;
        } else if (stock.isUsExchange()) {
            showLocation = 2;
        } else if (stock.isHsExchange()) {
            showLocation = 4;
        } else {
            return;
        }
        apiRequest.subscriber(apiRequest.api(UrlConfig.getCmsUrl(), ApiService.class, false)
                .getStockAdvertisementInfoNew(showLocation, stock.getSymbol(), stock.getExchange())
                , null, true, new OnDataLoader<Advertise>() {
                    @Override
                    public void onStart() {
                        Log.d("getStockAd onStart");
                    }

                    @Override
                    public void onSuccess(Advertise result) {
                        handleAdvertise((Advertise) result);
                    }

                    private void handleAdvertise(Advertise result) {
                        Log.d("getStockAd onSuccess");
                        if (result != null) {
                            final List<Advertise.StockDetailAd> advertiseInfos = result.getAds();
                            if (advertiseInfos.size() > 0) {
                                showStockDetailAd(advertiseInfos.get(0));
                            }
                            final Advertise.StockPage stockPage = result.getStock_page();
                            showStockPageAd(stockPage);
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Log.d(TAG, "getStockAd onFailure code:" + errCode + "," + errMsg);
                    }
                });
    }

    /**
     * Shows the page ad with an optional logo and the view count. The row only becomes clickable
     * when a title exists, and a click opens the ad's URL in a shareable web page when that URL is
     * non-empty.
     */
    private void showStockPageAd(final Advertise.StockPage stockDetailAd) {
        if (!isEnable() || stockDetailAd == null) {
            return;
        }

        RelativeLayout rl_home_advertise = (RelativeLayout) findViewById(R.id.rl_home_advertise);
        rl_home_advertise.setVisibility(View.VISIBLE);

        ImageView iv_logo = (ImageView) findViewById(R.id.img_home_advertise_logo);
        if (!TextUtils.isEmpty(stockDetailAd.getLogo())) {
            iv_logo.setVisibility(View.VISIBLE);
            ImageManager.getInstance().loadImage(stockDetailAd.getLogo(), iv_logo);
        } else {
            iv_logo.setVisibility(View.GONE);
        }

        TextView tv_home_advertise_content = (TextView) findViewById(R.id.tv_home_advertise_content);

        TextView tv_home_viewcount = (TextView) findViewById(R.id.tv_home_viewcount);
        tv_home_viewcount.setText(String.format(getString(R.string.stock_detail_view_counts), stockDetailAd.getView_count()));
        if (!TextUtils.isEmpty(stockDetailAd.getTitle())) {
            tv_home_advertise_content.setText(stockDetailAd.getTitle());

            rl_home_advertise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEnable() || TextUtils.isEmpty(stockDetailAd.getData().getUrl())) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("web_title", stockDetailAd.getTitle());
                    bundle.putString("web_url", stockDetailAd.getData().getUrl());
                    bundle.putBoolean("web_shared", true);
                    if (isScrollable) {
                        replaceParentFragment(WebFragment.class, "WebFragment", bundle);
                    } else {
                        replaceFragment(WebFragment.class, "WebFragment", bundle);
                    }
                }
            });

        }

    }

    /**
     * A dismissed banner stays hidden: the close button stores a session key built from
     * "ad_click:", the market ("CN" for HS stocks, the exchange otherwise), "_" and the ad id, and
     * this check reads it. Example: exchange X and id 7 give ad_click:X_7.
     */
    private void showStockDetailAd(final Advertise.StockDetailAd stockDetailAd) {
        if (stockDetailAd == null || stock == null || !isEnable()) {
            return;
        }
        Boolean isShow = getSession().getBoolean("ad_click:" + (stock.isHsExchange() ? "CN" : stock.getExchange()) + "_" + stockDetailAd.getId(), false);
        if (isShow) {
            return;
        }

        findViewById(R.id.rl_advertise).setVisibility(View.VISIBLE);

        ImageView iv_logo = (ImageView) findViewById(R.id.img_advertise_logo);
        if (!TextUtils.isEmpty(stockDetailAd.getLogo())) {
            iv_logo.setVisibility(View.VISIBLE);
            ImageManager.getInstance().loadImage(stockDetailAd.getLogo(), iv_logo);
        } else {
            iv_logo.setVisibility(View.GONE);
        }

        TextView tv_advertise_content = (TextView) findViewById(R.id.tv_advertise_content);
        if (!TextUtils.isEmpty(stockDetailAd.getTitle())) {
            tv_advertise_content.setText(stockDetailAd.getTitle());

            tv_advertise_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty jump URL opens in a new DynamicActivity hosting WebFragment.
                    if (!isEnable() || TextUtils.isEmpty(stockDetailAd.getJump_url())) {
                        return;
                    }
                    AnalyticsProvider.getInstance().track2("quote_stock_ad", EventConstants.tradeAccountContract(userManager.getAccountName(), stock.getDisplayCode()));
                    Intent intent = new Intent(getContext(), DynamicActivity.class);
                    Bundle args = new Bundle();
                    args.putString("web_url", stockDetailAd.getJump_url());
                    intent.putExtra("class", WebFragment.class.getName());
                    intent.putExtra("args", args);
                    startActivity(intent);
                }
            });
        }

        View img_advertise_close = findViewById(R.id.img_advertise_close);
        img_advertise_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_advertise).setVisibility(View.GONE);
                getSession().saveBoolean("ad_click:" + (stock.isHsExchange() ? "CN" : stock.getExchange()) + "_" + stockDetailAd.getId(), true);
            }
        });


    }

    /**
     * Swaps in SmartRefreshHeader2 with a countdown when the detail's open time gives a positive
     * second count; missing or unparsable seconds stay 0 and skip it. An existing
     * SmartRefreshHeader2 is kept, so repeated detail loads don't restart the countdown, and when
     * it finishes the plain SmartRefreshHeader comes back. Indices get an empty market name.
     */
    private void startRefreshCountdown(final Stock stock, StockDetail.OpenTime openTime) {
        if (isEnable()) {
            long seconds = 0;
            if (openTime != null) {
                String temp = openTime.getSeconds();
                try {
                    seconds = Long.parseLong(temp);
                } catch (Exception e) {
                    Log.e(TAG, "parseLong", e);
                }
                Log.d("getStockInfo seconds " + temp);
            }
            if (seconds > 0 && !(refreshLayout.getRefreshHeader() instanceof SmartRefreshHeader2)) {
                SmartRefreshHeader2.CountCallback callback = new SmartRefreshHeader2.CountCallback() {
                    @Override
                    public void onFinish() {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshHeader(new SmartRefreshHeader(getActivity()));
                        }
                    }
                };
                SmartRefreshHeader2 smartRefreshHeader2 = new SmartRefreshHeader2(getActivity());
                String countName = "";
                if (!stock.isIndex()) {
                    if (stock.isUsExchange()) {
                        countName = getString(R.string.stock_us);
                    } else if (stock.isHsExchange()) {
                        countName = getString(R.string.stock_hs);
                    } else if (stock.isHkExchange()) {
                        countName = getString(R.string.stock_hk);
                    }
                }
                smartRefreshHeader2.setCountTime(countName, openTime, callback);
                refreshLayout.setRefreshHeader(smartRefreshHeader2);
            }
        }
    }

    /**
     * HTTP detail call. onStart shows the action-bar spinner, and both success and failure stop it
     * and finish pull-to-refresh. Success copies detail fields into the shared stock and then
     * shows events, warnings, the A/H counterpart and the IPO prompt, updates the exchange rates
     * and builds the news tabs.
     */
    private void loadStockDetail(final Stock stock) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class, false)
                .stockDetail(userManager.getToken(), stock.getSymbol(), stock.getExchange())
                , null, true, new OnDataLoader<StockDetail>() {
                    @Override
                    public void onStart() {
                        Log.d("getStockInfo onStart");
                        if (isEnable()) {
                            getCustomActionBar().refreshing(true);
                        }
                    }

                    @Override
                    public void onSuccess(StockDetail result) {
                        handleDetail((StockDetail) result);
                    }

                    private void handleDetail(StockDetail result) {
                        Log.d("getStockInfo onSuccess " + result.toString());
                        if (isEnable()) {
                            getCustomActionBar().refreshing(false);
                            refreshLayout.finishRefresh(true);

                            startRefreshCountdown(stock, result.getOpen_time());

                            StockDetailsFragment.this.stock.setIs_etf(result.getIs_etf());
                            StockDetailsFragment.this.stock.setUic(result.getUic());
                            StockDetailsFragment.this.stock.setTtmepsxclx(QuoteUtils.toDouble(result.getTtmepsxclx()));
                            StockDetailsFragment.this.stock.setTtmdivshr(QuoteUtils.toDouble(result.getTtmdivshr()));
                            // getSharesOut, getSharesOutTotalFloat and the peexclxor value are
                            // only copied for non-HS stocks.
                            if (!stock.isHsExchange()) {
                                stock.setSharesOut(QuoteUtils.toDouble(result.getSharesOut()));
                            }
                            if (!stock.isHsExchange()) {
                                stock.setSharesOutTotalFloat(QuoteUtils.toDouble(result.getSharesOutTotalFloat()));
                            }
                            if (!stock.isHsExchange()) {
                                stock.setPeexclxor(QuoteUtils.toDouble(result.getPeexclxor()));
                            }
                            StockDetailsFragment.this.stock.setAprice2bk(QuoteUtils.toDouble(result.getAprice2bk()));
                            StockDetailsFragment.this.stock.setPrice2bk(QuoteUtils.toDouble(result.getPrice2bk()));
                            StockDetailsFragment.this.stock.setDivYield_CurTTM(QuoteUtils.toDouble(result.getDivYield_CurTTM()));
                            StockDetailsFragment.this.stock.setPlateType(result.getPlateType());

                            showStockEvents(result);

                            showWarning(result);
                            updateIndexView(stock);

                            showRelationStock(result);

                            // The IPO status only changes when the response carries one; status 1
                            // opens the IPO dialog, and any positive status stops the title
                            // updates done while scrolling.
                            if (result.getIpo() != null) {
                                if (result.getIpo().getStatus() != null) {
                                    stock.setIpoStatus(QuoteUtils.toInt(result.getIpo().getStatus()));
                                }
                            }
                            if (stock.getIpoStatus() == 1) {
                                showIpoDialog(stock);
                            }

                            // Each rate replaces the static one only when it is nonzero and valid.
                            // Example: a response whose usd_cny_rate parses to 0 keeps the
                            // previous usdCnyRate.
                            double temp1 = QuoteUtils.toDouble(result.getHkd_cny_rate());
                            double temp2 = QuoteUtils.toDouble(result.getUsd_cny_rate());
                            double temp3 = QuoteUtils.toDouble(result.getTwd_cny_rate());
                            double temp4 = QuoteUtils.toDouble(result.getEur_cny_rate());
                            usdCnyRate = (QuoteUtils.isZero(temp2) || QuoteUtils.isInvalid(temp2)) ? usdCnyRate : temp2;
                            hkdCnyRate = (QuoteUtils.isZero(temp1) || QuoteUtils.isInvalid(temp1)) ? hkdCnyRate : temp1;
                            twdCnyRate = (QuoteUtils.isZero(temp3) || QuoteUtils.isInvalid(temp3)) ? twdCnyRate : temp3;
                            eurCnyRate = (QuoteUtils.isZero(temp4) || QuoteUtils.isInvalid(temp4)) ? eurCnyRate : temp4;
                            initNewsTabs(StockDetailsFragment.this.stock);
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Log.d(TAG, "getStockInfo onFailure code:" + errCode + "," + errMsg);
                        if (isEnable()) {
                            showToast(errMsg);
                            getCustomActionBar().refreshing(false);
                            refreshLayout.finishRefresh(false);
                        }
                    }
                });
    }

    /**
     * Shows the A/H counterpart row for HK and HS stocks that have a relation stock. A temporary
     * Stock carries symbol, exchange, market and name for the quote subscriptions; on an HS page
     * the HK counterpart is marked delayed unless the user is logged in with HK realtime access.
     */
    private void showRelationStock(StockDetail stockDetail) {
        if (!isEnable() || stockDetail == null) {
            return;
        }
        final StockDetail.RelationStock relationStock = stockDetail.getRelation_stock();
        if (relationStock != null && (stock.isHkExchange() || stock.isHsExchange())) {
            ahLayout.setVisibility(View.VISIBLE);
            Stock tempStock = new Stock();
            tempStock.setSymbol(relationStock.getSymbol());
            tempStock.setExchange(relationStock.getExchange());
            tempStock.setEi(relationStock.getEi());
            tempStock.setMarket(relationStock.getMarket());
            tempStock.setName(relationStock.getName());
            if (stock.isHkExchange()) {
                ahTagText.setText(getString(R.string.stock_market_a));
            } else {
                ahTagText.setText(getString(R.string.stock_market_h));
                tempStock.setDelay(!(userManager.isLogin() && userManager.isHkRealtime()));
            }
            loadRelationQuote(tempStock);
            ahLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A page opened as the counterpart goes back instead, so switching between the
                    // two listings doesn't keep stacking pages.
                    if (isAHExchange) {
                        popBackStack();
                    } else {
                        Bundle bundle = new Bundle();
                        Stock stock = new Stock(relationStock.getName(), relationStock.getSymbol(), relationStock.getMarket());
                        stock.setExchange(relationStock.getExchange());
                        stock.setEi(relationStock.getEi());
                        bundle.putParcelable("stock", stock);
                        bundle.putBoolean("AHExchange", true);
                        // The counterpart page is pushed through the parent content fragment when
                        // there is one, otherwise through this fragment.
                        if (getParentContentFragment() != null) {
                            getParentContentFragment().replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                        } else {
                            replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
                        }
                    }
                }
            });
        } else {
            ahLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Subscribes the counterpart to status, statistics and dyna on this page's subscriber, each
     * feeding updateRelationPrice.
     */
    private void loadRelationQuote(final Stock stock) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {

                @Override
                public void run() {
                    stockDataManager.requestInstStatus(stock, (StockDetailsFragment.this.stock.isUsExchange() || stock.isHsExchange()) || userManager.isHkRealtime(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int id, Stock result) {
                            if (isEnable()) {
                                updateRelationPrice(result);
                            }
                        }
                    });

                    stockDataManager.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int id, Stock result) {
                            if (isEnable()) {
                                updateRelationPrice(result);
                            }
                        }
                    });

                    stockDataManager.requestDyna(stock, (StockDetailsFragment.this.stock.isUsExchange() || stock.isHsExchange()) || userManager.isHkRealtime(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int id, Stock result) {
                            if (isEnable()) {
                                updateRelationPrice(result);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The premium compares the H price converted with hkdCnyRate against the A price, relative to
     * the A price, whichever side this page shows: (H × rate − A) / A × 100, rounded to the
     * counterpart's decimals. Example: H 10.00, rate 0.9, A 8.00 give (9 − 8) / 8 × 100 = 12.5%.
     * Either price invalid shows "--".
     */
    private void updateRelationPrice(Stock relationStock) {
        ahPriceText.setText(QuoteUtils.formatGroupedIfValid(relationStock.getLastPrice(), relationStock.getDecimalBitNum()));
        ahPriceText.setTextColor(theme.getQuoteTextColor(relationStock.getChange()));
        if (QuoteUtils.isInvalid(relationStock.getLastPrice())) {
            ahChangeText.setText(QuoteUtils.formatSignedIfValid(relationStock.getChange(), relationStock.getDecimalBitNum()));
            ahRateText.setText(QuoteUtils.formatSignedPercentSuffix(relationStock.getRate(), 2));
        } else {
            ahChangeText.setText(QuoteUtils.formatSigned(relationStock.getChange(), relationStock.getDecimalBitNum()));
            ahRateText.setText(QuoteUtils.formatSigned(relationStock.getRate(), 2) + "%");
        }
        ahChangeText.setTextColor(theme.getQuoteTextColor(relationStock.getChange()));
        ahRateText.setTextColor(theme.getQuoteTextColor(relationStock.getChange()));
        if (!QuoteUtils.isInvalid(relationStock.getLastPrice()) && !QuoteUtils.isInvalid(stock.getLastPrice())) {
            double premium;
            if (relationStock.isHkExchange()) {
                premium = QuoteUtils.roundDouble((relationStock.getLastPrice() * hkdCnyRate - stock.getLastPrice()) / stock.getLastPrice() * 100, relationStock.getDecimalBitNum());
            } else {
                premium = QuoteUtils.roundDouble((stock.getLastPrice() * hkdCnyRate - relationStock.getLastPrice()) / relationStock.getLastPrice() * 100, relationStock.getDecimalBitNum());
            }
            ahPremiumText.setText(QuoteUtils.formatSignedPercent(premium, 2));
            ahPremiumText.setTextColor(theme.getQuoteTextColor(premium));
        } else {
            ahPremiumText.setText("--");
        }
    }

    /**
     * Deletes "symbol.exchange" on the server. On success the button and the stock are updated,
     * the stock is removed from the local store, and addSelf is posted so every page showing it
     * refreshes; failure toasts the message and enables the button again.
     */
    private void removeFromOptional() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .optionalDelete(userManager.getToken(), stock.getSymbol() + "." + stock.getExchange())
                , true, new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                        Log.d("optionalDelete onStart");
                    }

                    @Override
                    public void onSuccess(String result) {
                        handleDeleted((String) result);
                    }

                    private void handleDeleted(String result) {
                        Log.d("optionalDelete onSuccess");
                        if (isEnable()) {
                            bottomView.setSelfSelectAndText(false, getString(R.string.stock_details_self));
                            bottomView.setSelfEnable(true);
                            ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_self_delete_succeed));

                            stock.setSuid(userManager.getSuid());
                            stock.setIsSelf(0);

                            backgroundTask.executeLoader(new RxTaskManager.ResultLoader() {
                                @Override
                                public Object load(String data) {
                                    return removeOptionalCache(data);
                                }

                                @Override
                                public void accept(Object object) {
                                    postSelfChanged((Void) object);
                                }

                                private Void removeOptionalCache(String data) {
                                    selfStockStore.removeOptional(userManager
                                            .getUid(), stock);
                                    return null;
                                }

                                private void postSelfChanged(Void aVoid) {
                                    observerManager.post("addSelf", stock);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Log.d(TAG, "optionalDelete onFailure code:" + errCode + "," + errMsg);
                        if (isEnable()) {
                            showToast(errMsg);
                            bottomView.setSelfEnable(true);
                        }
                    }
                });
    }

    /**
     * Adds the stock on the server. On success it sets sno 0, suid and isSelf 1, saves the stock
     * to the local store and posts addSelf; failure toasts the message and enables the button
     * again.
     */
    private void addToOptional() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .optionalAdd(userManager.getToken(), stock.getSymbol(), stock.getExchange())
                , true, new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                        Log.d("doOptionalAdd onStart");
                    }

                    @Override
                    public void onSuccess(String result) {
                        handleAdded((String) result);
                    }

                    private void handleAdded(String result) {
                        Log.d("doOptionalAdd onSuccess");
                        if (isEnable()) {
                            bottomView.setSelfSelectAndText(true, getString(R.string.stock_details_self_del));
                            bottomView.setSelfEnable(true);
                            ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_self_add_succeed));

                            stock.setSno(0);
                            stock.setSuid(userManager.getSuid());
                            stock.setIsSelf(1);

                            backgroundTask.executeLoader(new RxTaskManager.ResultLoader() {
                                @Override
                                public Object load(String data) {
                                    return addOptionalCache(data);
                                }

                                @Override
                                public void accept(Object object) {
                                    postSelfChanged((Void) object);
                                }

                                private Void addOptionalCache(String data) {
                                    selfStockStore.addOptional(userManager
                                            .getUid(), stock);
                                    return null;
                                }

                                private void postSelfChanged(Void aVoid) {
                                    observerManager.post("addSelf", stock);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Log.d(TAG, "doOptionalAdd onFailure code:" + errCode + "," + errMsg);
                        if (isEnable()) {
                            showToast(errMsg);
                            bottomView.setSelfEnable(true);
                        }
                    }
                });
    }

}
