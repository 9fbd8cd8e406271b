/*
 * Shows one stock full-screen in landscape: a header with price, change, rate, volume and time, a
 * chart area that switches between a minute chart, a two-day minute chart and K-line periods, and
 * a side panel of order-book depth or tick-by-tick trades. Arguments supply the Stock and the
 * starting chart position. onStart registers the QuoteSubscriber with QuoteBridge and calls
 * initData, which requests quote data, depth and ticks, then builds the period strip whose
 * selection drives updateTab. The requestId field holds the current chart subscription, which each
 * chart loader removes before asking for a new one. Every data callback checks isEnable before
 * touching views, and onResume, onPause and onStop start, stop and release the subscriber.
 */
package com.lorneza.app.fragment.quote;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.fragment.adapter.DataTypeAdapter;
import com.lorneza.app.fragment.adapter.IndexTitleAdapter;
import com.lorneza.app.fragment.adapter.MmpAdapterNew;
import com.lorneza.app.fragment.adapter.TickAdapter;
import com.lorneza.app.stock.model.DataType;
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
import com.lorneza.app.util.TimeUtils2;
import com.lorneza.app.util.ViewFlashAnimator;
import com.lorneza.app.view.HorizontalListView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * As a ConnectionListener it is set as the subscriber's state listener in onStart and detached in
 * onStop; onConnected restarts subscriptions after the quote connection comes back.
 */
public class StockDetailsLandFragment extends BaseContentFragment implements ConnectionListener {
    private TextView stockNameText;//股票名称
    private TextView priceText;//现价
    private TextView changeText;//涨跌值
    private TextView rateText;//涨跌幅
    private TextView volumeText;//成交量
    private TextView timeText;//时间
    /**
     * Default theme taken once in onCreate and used for the US bid/ask strip colors and flash
     * colors, while the header and float panels fetch ThemeFactory's default theme again on each
     * update.
     */
    private BaseTheme theme;
    private ImageView closeButton;//关闭(返回)

    private TimeChartView minChart;//分时
    private android.support.design.widget.TabLayout tabLayout;
    private ProgressBar loadingBar;
    private KLineChartView klineChart;//K线图

    private TickAdapter tickAdapter;//逐笔
    private ListView tickList;//逐笔
    private View tickHeaderView;//加在listview的头部

    private RecyclerView mmpList;//买卖盘
    private MmpAdapterNew mmpAdapter;//买卖盘
    private LinearLayoutManager mmpLayoutManager;//买卖盘


    private TextView indexTab1;//列表表头
    private TextView indexTab2;//列表表头
    private TextView indexTab3;//列表表头

    private ListView klineIndexList;//指标框
    private AccountManager accountManager;

    private Stock stock;

    /**
     * Period code of the K-line last requested, from the codes in initKLineTypes. loadKLineData
     * sets it before its request, updateTab compares against it to skip reloading the same period,
     * and codes of 10 or more mark day-or-longer periods when formatting dates. It starts at 0,
     * which matches no listed code, so the first K-line selection always loads.
     */
    private int klineType;
    /**
     * Subscription id handed to the last minute, two-day or K-line listener. Each chart loader
     * casts it to int and removes that subscription before requesting a new chart; before any
     * chart reply it is 0.
     */
    private long requestId;
    /**
     * One subscriber per fragment, keyed in onCreate; all quote, depth, tick and chart requests go
     * through it, and its lifecycle follows onStart, onResume, onPause and onStop.
     */
    private QuoteSubscriber stockDataLoader;//请求StockData信息

    /**
     * Reads the Stock and start position from the arguments and builds the subscriber; this must
     * happen before findViews and initViews, which dereference stock.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        theme = ThemeFactory.instance().getDefaultTheme();
        accountManager = AccountManager.getInstance(getContext());
        if(getArguments() != null)
        {
            stock = (Stock)getArguments().getParcelable("stock");
            initialTabPosition = getArguments().getInt("curTabPosition");
            // Positions above 4 move up by one against the list in initKLineTypes: an incoming 4
            // still selects index 4 (month), while an incoming 5 becomes 6 and selects the
            // 1-minute entry, so index 5 (year) is never the start position.
            if(initialTabPosition > 4)
                initialTabPosition++;
        }
        // The subscriber key is the fragment tag, an underscore and the stock's code-market
        // string, so fragments showing different stocks get different keys.
        stockDataLoader = new QuoteSubscriber((new StringBuilder()).append(getTag()).append("_").append(stock.getCodeMarket()).toString());
        // US quotes are marked delayed when no user is logged in; requestStockData sets the same
        // flag again before each round of requests, so the requests use the current login state.
        if(stock != null)
            stock.setDelay(stock.isUsExchange() && !accountManager.isLoggedIn());
    }

    /**
     * Built once by the static initializer and reused by every onCreateView call to make its join
     * point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        // The file name and declaring-type string are plain text, so moving or renaming the class
        // or changing onCreateView's parameters means editing these strings by hand to keep the
        // reported signature true.
        Factory factory = new Factory("StockDetailsLandFragment.java", StockDetailsLandFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockDetailsLandFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 123);
    }

    /**
     * Body of onCreateView as run by the aspect closure: it runs the base class's onCreateView for
     * its side effects, discards that view, and returns the landscape layout instead. The join
     * point parameter is accepted but not read.
     */
    static final View createFragmentView(StockDetailsLandFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; passing the container still lets the root's layout parameters be
        // resolved.
        return inflater.inflate(R.layout.fragment_stock_details_land, container, false);
    }

    /**
     * Returns whatever FragmentAspectj's advice returns for the closure, which carries the
     * arguments on to createFragmentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The advice result is typed Object, hence the cast to View; the integer flag is
            // passed through unchanged.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockDetailsLandFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast does nothing at run time and the original throwable
        // leaves as it is; the RuntimeException return type only lets the caller write a throw
        // statement so Java sees the path end.
        throw (T) thrown;
    }

    /**
     * createFragmentView is static and cannot call super on the fragment, so this bridge exposes
     * the base onCreateView to it.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Switches the host activity to full-screen landscape without an action bar, then finds and
     * sets up views; onDestroyView undoes each of these host changes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getActionBarActivity().setActionbarShow(false);
        getActionBarActivity().setStatusBarTintColor(0);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getActionBarActivity().setFullScreen(true);
        // findViews must run before initViews, because initViews dereferences every view field
        // that findViews assigns.
        findViews(getView());
        initViews(savedInstanceState);
    }

    /**
     * Besides looking up views it applies theme colors to the US bid/ask strip and adds the depth
     * and tick tabs, so it needs stock and theme set in onCreate.
     */
    @Override
    protected void findViews(View view){
        stockNameText = (TextView)view.findViewById(R.id.text_stock_name);
        priceText = (TextView)view.findViewById(R.id.text_stock_price);
        rateText = (TextView)view.findViewById(R.id.text_stock_rate);
        changeText = (TextView)view.findViewById(R.id.text_stock_change);
        volumeText = (TextView)view.findViewById(R.id.text_stock_volume);
        timeText = (TextView)view.findViewById(R.id.text_stock_time);
        closeButton = (ImageView)view.findViewById(R.id.text_stock_close);

        minTypeList = (HorizontalListView)view.findViewById(R.id.list_stock_min_type);
        klineIndexSwitchList = (ListView)view.findViewById(R.id.list_stock_kline_index_switch);
        klineIndexList = (ListView)view.findViewById(R.id.list_stock_kline_index);

        minChart = (TimeChartView)view.findViewById(R.id.chart_stock_min);
        twoDayChart = (TimeChartView2Day)view.findViewById(R.id.chart_stock_min2);
        loadingBar = (ProgressBar)view.findViewById(R.id.progressbar_stock_chart_loading);

        klineChart = (KLineChartView)view.findViewById(R.id.chart_stock_kline);

        tickList = (ListView)view.findViewById(R.id.listView_tick);
        // The tick header has no parent here; initViews attaches it as the list header, and
        // loadPreviousTicks shows its progress child while older ticks load.
        tickHeaderView = ViewGroup.inflate(getActivity(), R.layout.layout_header_tick, null);
        mmpList = (RecyclerView)view.findViewById(R.id.listView_mmp);


        klineFloatLayout = (LinearLayout)view.findViewById(R.id.layout_stock_kline_float);
        klineFloatDate = (TextView)view.findViewById(R.id.text_stock_kline_float_date);
        klineFloatOpen = (TextView)view.findViewById(R.id.text_stock_kline_float_open);
        klineFloatClose = (TextView)view.findViewById(R.id.text_stock_kline_float_close);
        klineFloatHighest = (TextView)view.findViewById(R.id.text_stock_kline_float_highest);
        klineFloatLowest = (TextView)view.findViewById(R.id.text_stock_kline_float_lowest);
        klineFloatRate = (TextView)view.findViewById(R.id.text_stock_kline_float_zdf);
        klineFloatChange = (TextView)view.findViewById(R.id.text_stock_kline_float_zde);
        klineFloatVolume = (TextView)view.findViewById(R.id.text_stock_kline_float_qty);
        klineFloatTurnover = (TextView)view.findViewById(R.id.text_stock_kline_float_hsl);

        minFloatLayout = (LinearLayout)view.findViewById(R.id.layout_stock_min_float);
        minFloatTime = (TextView)view.findViewById(R.id.text_stock_min_float_time);
        minFloatPrice = (TextView)view.findViewById(R.id.text_stock_min_float_price);
        minFloatChange = (TextView)view.findViewById(R.id.text_stock_min_float_change);
        minFloatRate = (TextView)view.findViewById(R.id.text_stock_min_float_rate);
        minFloatVolume = (TextView)view.findViewById(R.id.text_stock_min_float_volume);
        minFloatAvg = (TextView)view.findViewById(R.id.text_stock_min_float_avg);

        usMmpTips = (LinearLayout)view.findViewById(R.id.us_mmp_tips);
        usSellPriceText = (TextView)view.findViewById(R.id.text_us_sell_price);
        usSellVolumeText = (TextView)view.findViewById(R.id.text_us_sell_volume);
        usBuyPriceText = (TextView)view.findViewById(R.id.text_us_buy_price);
        usBuyVolumeText = (TextView)view.findViewById(R.id.text_us_buy_volume);
        usBuyItemText = (TextView)view.findViewById(R.id.text_us_buy_item);
        usSellItemText = (TextView)view.findViewById(R.id.text_us_sell_item);
        usBuyLayout = (LinearLayout)view.findViewById(R.id.layout_us_buy);
        usSellLayout = (LinearLayout)view.findViewById(R.id.layout_us_sell);

//        region THEME
        usBuyItemText.setBackgroundColor(theme.getTcv_increase_color());
        // Buy and sell labels take the theme's increase and decrease colors directly.
        usSellItemText.setBackgroundColor(theme.getTcv_decrease_color());
        if(theme.isRedUpGreenDown())
        {
            usBuyLayout.setBackgroundResource(R.drawable.bg_solid_buy_translucent);
            usSellLayout.setBackgroundResource(R.drawable.bg_solid_sell_translucent);
        } else
        {
            usBuyLayout.setBackgroundResource(R.drawable.bg_solid_sell_translucent);
            usSellLayout.setBackgroundResource(R.drawable.bg_solid_buy_translucent);
        }
//        endregion


        indexTab1 = (TextView)view.findViewById(R.id.stock_index_tab1);
        indexTab2 = (TextView)view.findViewById(R.id.stock_index_tab2);
        indexTab3 = (TextView)view.findViewById(R.id.stock_index_tab3);
        tabLayout = (android.support.design.widget.TabLayout)view.findViewById(R.id.tab_stock_info);
        // The depth tab is titled five levels for HS-exchange stocks and ten levels otherwise. The
        // tab listener in initViews tells tabs apart only by comparing their text with these two
        // strings, so the titles must stay in step with it.
        if(this.stock.isHsExchange()) {
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.stock_tab_mmp_five)));
        }
        else{
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.stock_tab_mmp_ten)));
        }
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.stock_tab_tick)));
    }

    @Override
    protected void initViews(Bundle savedInstanceState){// 初始化UI

        // Interim text; adjustNameEllipsis below replaces it once the view is laid out.
        stockNameText.setText((new StringBuilder()).append(stock.getName()).append("(").append(stock.getSymbol()).append(")").toString());
        // Times are in seconds, so they are multiplied by 1000 for milliseconds; characters 11 to
        // 15 of the formatted string are kept, which in a year-month-day hour:minute:second layout
        // are hour:minute. A time of zero or less shows the null-price string.
        timeText.setText(stock.getTime() <= 0L ? getResources().getString(R.string.null_price) : TimeUtils.formatYmdHms(stock.getTime() * 1000L).substring(11, 16));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Leaving pops this fragment; onDestroyView then restores portrait orientation and
                // the action bar.
                popBackStack();
            }
        });
        adjustNameEllipsis();

//        region TICKADAPTER
        tickAdapter = new TickAdapter(getActivity());
        // Tick prices use the same number of decimals as the stock.
        tickAdapter.setPriceDigits(stock.getDecimalBitNum());
        // Direction arrows are shown only for HK and US stocks.
        tickAdapter.setShowArrows(stock.isHkExchange() || stock.isUsExchange());
        // ListView headers must be added before setAdapter on older Android releases, so this
        // order is kept.
        tickList.addHeaderView(tickHeaderView);
        tickList.setAdapter(tickAdapter);
        tickList.setSelected(true);
        tickList.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i){
                // Older ticks are requested only when scrolling stops with the top row visible,
                // the list is not empty and the oldest tick's id is not 0; adapter item 0 is the
                // oldest tick because loadPreviousTicks prepends. An id of 0 stops paging, which
                // also keeps loadPreviousTicks from asking from id -1.
                if(i == SCROLL_STATE_IDLE && absListView.getFirstVisiblePosition() == 0 && tickAdapter.getItems().size() > 0 && ((Tick)tickAdapter.getItem(0)).getId() != 0L)
                    loadPreviousTicks(tickAdapter.getItems(), stock);
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){}


        });
//        endregion
        View rightView = findViewById(R.id.layout_stock_right);
        // The right panel shows only when the stock has tick and depth data for the user's
        // professional status; updateTab applies the same rule on the minute tab and hides the
        // panel on the others.
        rightView.setVisibility(stock.hasTickMmp(accountManager.isProfessional()) ? View.VISIBLE : View.GONE);

//        region 分时图
        minChart.setDrawOutside(false, 0, 0);
        // Same setup as the two-day chart below: price digits from the stock and a longitude
        // layout chosen by the stock's exchange code.
        minChart.setDrawLatitudesDataCenter(true);
        minChart.setLongitudesTheme(com.lorneza.app.stock.widget.TimeChartView.LongitudesTheme.getLongitudesThemeByCode(stock.getExchange()));
        minChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        minChart.setNum(stock.getDecimalBitNum());

        minChart.setOnTimeListener(new TimeChartView.OnTimeListener() {
            public void listener(View view, List<TimeData> datas, int position){
                // Positions outside the data are ignored, leaving the float panel with its
                // previous values; false makes the float show only hour:minute.
                if(position >= 0 && position < datas.size())
                {
                    TimeData data = datas.get(position);
                    showMinFloat(data, false);
                }
            }
            public void isMove(View view, boolean isMove, float x)
            {
                // 0 and 8 are View.VISIBLE and View.GONE: the float panel shows only while the
                // finger is moving over the chart.
                minFloatLayout.setVisibility(isMove ? 0 : 8);
            }
        });
//        endregion

//        region 5日分时图
        twoDayChart.setDrawOutside(false, 0, 0);
        twoDayChart.setDrawLatitudesDataCenter(true);
        twoDayChart.setLongitudesTheme(com.lorneza.app.stock.widget.TimeChartView2Day.LongitudesTheme.getLongitudesThemeByCode(stock.getExchange()));
        twoDayChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        twoDayChart.setNum(stock.getDecimalBitNum());

        twoDayChart.setOnTimeListener(new TimeChartView2Day.OnTimeListener() {
            public void listener(View view, List<TimeData> datas, int position){
                if(position >= 0 && position < datas.size())
                {
                    TimeData data = datas.get(position);
                    // true makes showMinFloat put month-day above hour:minute, so points from
                    // different days can be told apart.
                    showMinFloat(data, true);
                }
            }
            public void isMove(View view, boolean isMove, float x)
            {
                minFloatLayout.setVisibility(isMove ? 0 : 8);
            }
        });
//        endregion

        klineChart.setNum(stock.getDecimalBitNum());
        klineChart.setDrawLatitudesDataCenter(true);
        klineChart.setDrawIndexDesc(true);
        // currentShowRang indexes dataList for the bar under the finger, and out-of-range values
        // are ignored; klineType decides whether the float shows a year line or a time line.
        klineChart.setKLineListener(new KLineChartView.KLineListener() {
            public void transferData(View view, boolean isMove, float progress, int[] mainLeftTextWidth, int[] subLeftTextWidth, ArrayList<KLineData> dataList, int currentShowRang, KLineChartView.IndexType indexType)
            {
                klineFloatLayout.setVisibility(isMove ? 0 : 8);
                if(currentShowRang >= 0 && currentShowRang < dataList.size())
                {
                    KLineData data = dataList.get(currentShowRang);
                    showKLineFloat(data, klineType);
                }
            }
        });

        minTypeAdapter = new DataTypeAdapter(getContext());
        minTypeList.setAdapter(minTypeAdapter);
        // Selecting a period marks it, switches charts through updateTab and sends a
        // view_stock_graph event; positions 0 and 1 are the minute and two-day charts, higher ones
        // K-line periods.
        minTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                minTypeAdapter.singleSelected(position);
                updateTab(position);
                if(position > 1) {
                    DataType type = minTypeAdapter.getItem(position);
                    // valueOf followed by name() returns the same string but throws
                    // IllegalArgumentException when a title is not an IndexType constant name, so
                    // the titles from initIndexTypes must match the enum exactly. An empty
                    // selection sends null.
                    String xIndex = klineIndexSwitchAdapter.getSelected().size() > 0 ? KLineChartView.IndexType.valueOf((String)klineIndexSwitchAdapter.getSelected().get(0)).name() : null;
                    String yIndex = klineIndexAdapter.getSelected().size() > 0 ? KLineChartView.IndexType.valueOf((String)klineIndexAdapter.getSelected().get(0)).name() : null;
                    AnalyticsProvider.getInstance().track2("view_stock_graph",
                            EventConstants.quoteSelectEvent("横屏",
                                    stock.getMarket(), stock.getCode(),
                                    type.getName(), xIndex,
                                    yIndex));
                }else {
                    // The minute charts have no indexes, so both index fields are sent as null.
                    DataType type = minTypeAdapter.getItem(position);
                    AnalyticsProvider.getInstance().track2("view_stock_graph",
                            EventConstants.quoteSelectEvent("横屏",
                                    stock.getMarket(), stock.getCode(),
                                    type.getName(), null, null));
                }
            }
        });

        // Kept if already created, so the adapter survives view recreation; initIndexTypes refills
        // it on every initData.
        if(klineIndexSwitchAdapter == null)
            klineIndexSwitchAdapter = new IndexTitleAdapter(getContext());
        klineIndexSwitchList.setAdapter(klineIndexSwitchAdapter);
        klineIndexSwitchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                String indexType = (String)parent.getItemAtPosition(position);
                klineIndexSwitchAdapter.singleSelected(position);
                Log.d((new StringBuilder()).append(this).append(" singleSelected=").append(position).toString());
                // Redraws the bars already in the chart with the new main overlay and the current
                // sub-chart index; get(0) needs a sub-chart selection, which initIndexTypes sets
                // to entry 0.
                klineChart.setData(klineChart.getData(), KLineChartView.IndexType.valueOf(indexType), KLineChartView.IndexType.valueOf((String)klineIndexAdapter.getSelected().get(0)));

                {
                    // Uses the first selected period, which initKLineTypes selects at start.
                    DataType type = (DataType) minTypeAdapter.getSelected().get(0);
                    String xIndex = klineIndexSwitchAdapter.getSelected().size() > 0 ? KLineChartView.IndexType.valueOf((String)klineIndexSwitchAdapter.getSelected().get(0)).name() : null;
                    String yIndex = klineIndexAdapter.getSelected().size() > 0 ? KLineChartView.IndexType.valueOf((String)klineIndexAdapter.getSelected().get(0)).name() : null;
                    AnalyticsProvider.getInstance().track2("view_stock_graph",
                            EventConstants.quoteSelectEvent("横屏",
                                    stock.getMarket(), stock.getCode(),
                                    type.getName(), xIndex,
                                    yIndex));
                }
            }
        });

        if(klineIndexAdapter == null)
            klineIndexAdapter = new IndexTitleAdapter(getContext());
        klineIndexList.setAdapter(klineIndexAdapter);
        klineIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String indexType = (String)parent.getItemAtPosition(position);
                klineIndexAdapter.singleSelected(position);
                Log.d((new StringBuilder()).append(this).append(" singleSelected=").append(position).toString());
                // Mirror of the overlay handler: keeps the selected main overlay and swaps the
                // sub-chart index.
                klineChart.setData(klineChart.getData(), KLineChartView.IndexType.valueOf((String)klineIndexSwitchAdapter.getSelected().get(0)), KLineChartView.IndexType.valueOf(indexType));
                {
                    DataType type = (DataType) minTypeAdapter.getSelected().get(0);
                    // Both selections are read without a size check, so each index adapter must
                    // hold a selection when this runs.
                    String xIndex = KLineChartView.IndexType.valueOf((String)klineIndexSwitchAdapter.getSelected().get(0)).name();
                    String yIndex = KLineChartView.IndexType.valueOf((String)klineIndexAdapter.getSelected().get(0)).name();
                    AnalyticsProvider.getInstance().track2("view_stock_graph",
                            EventConstants.quoteSelectEvent("横屏",
                                    stock.getMarket(), stock.getCode(),
                                    type.getName(), xIndex,
                                    yIndex));
                }
            }
        });

        // US stocks get the single best bid/ask strip above the tick list instead of tabs and the
        // depth list; the strip's values come from the depth callback in requestStockData.
        if(stock.isUsExchange()) {
            usMmpTips.setVisibility(View.VISIBLE);
            mmpList.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            // no depth tab: the ticks show under the best bid and ask
            tickList.setVisibility(View.VISIBLE);
        }
        else {
            usMmpTips.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);

            // Depth column titles come first because TabLayout selects the first added tab, the
            // depth tab.
            indexTab1.setText(getString(R.string.stock_tab_mmp_gear));
            indexTab2.setText(getString(R.string.stock_tab_mmp_quote));
            indexTab3.setText(getString(R.string.stock_tab_mmp_num));
            // Created only for non-US stocks; the depth callback checks it for null before use, so
            // US stocks skip the list update.
            mmpAdapter = new MmpAdapterNew(getActivity());
            mmpAdapter.setBitNum(stock.getDecimalBitNum());
            mmpLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mmpList.setLayoutManager(mmpLayoutManager);
            mmpList.setAdapter(mmpAdapter);
            // Switches the side panel between the depth list and the tick list along with the
            // three column titles.
            tabLayout.addOnTabSelectedListener(new android.support.design.widget.TabLayout.OnTabSelectedListener() {
                public void onTabSelected(android.support.design.widget.TabLayout.Tab tab){
                    String stockTabMmpTen = (String)tab.getText();
                    // A tab counts as the tick tab when its text matches neither depth title.
                    if(!TextUtils.equals(stockTabMmpTen, getString(R.string.stock_tab_mmp_five)) && !TextUtils.equals(stockTabMmpTen, getString(R.string.stock_tab_mmp_ten))){
                        indexTab1.setText(getString(R.string.stock_tab_mmp_time));
                        indexTab2.setText(getString(R.string.stock_tab_mmp_price));
                        indexTab3.setText(getString(R.string.stock_tab_mmp_volume));
                        tickList.setVisibility(View.VISIBLE);
                        mmpList.setVisibility(View.GONE);
                        return;
                    }
                    indexTab1.setText(getString(R.string.stock_tab_mmp_gear));
                    indexTab2.setText(getString(R.string.stock_tab_mmp_quote));
                    indexTab3.setText(getString(R.string.stock_tab_mmp_num));
                    tickList.setVisibility(View.GONE);
                    mmpList.setVisibility(View.VISIBLE);
                    // Brings row 4 to the top; with five asks, rows 0 to 4 are the reversed asks
                    // and row 5 the spacer, so row 4 is the ask row next to the spacer.
                    scrollRecyclerToPosition(mmpLayoutManager,mmpList,4);
                }
                public void onTabUnselected(android.support.design.widget.TabLayout.Tab tab){}
                public void onTabReselected(android.support.design.widget.TabLayout.Tab tab){}
            });
        }
    }

    /**
     * Called from onStart with null. initKLineTypes ends by loading the start chart, and
     * setKLineData reads the first selection of both index adapters, so initIndexTypes must have
     * filled them before any K-line reply is applied.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {// 初始化数据
        requestStockData(stock);
        initKLineTypes();
        initIndexTypes();
    }

    /**
     * 更新TAB
     */
    private void updateTab(int position) {
        // Does nothing once the fragment is no longer enabled. Position 0 is the minute chart, 1
        // the two-day chart and 2 onward the K-line periods from initKLineTypes.
        if (isEnable()) {
            Log.d((new StringBuilder()).append("updateTabSelect ").append(position).toString());
            View minLayout = findViewById(R.id.layout_stock_min);
            View minChartView = findViewById(R.id.chart_stock_min);
            View minChartView2 = findViewById(R.id.chart_stock_min2);
            View tickView = findViewById(R.id.layout_stock_right);
            View klineLayout = findViewById(R.id.layout_stock_kline);
            if (position == 0) {
                minLayout.setVisibility(View.VISIBLE);
                minChartView.setVisibility(View.VISIBLE);
                minChartView2.setVisibility(View.GONE);
                // Only the minute chart uses the tick/depth panel, with the same visibility rule
                // as initViews.
                tickView.setVisibility(stock.hasTickMmp(accountManager.isProfessional()) ? View.VISIBLE : View.GONE);
                klineLayout.setVisibility(View.GONE);

                loadMinuteChart(stock);
                return;
            } else if (position == 1) {
                minLayout.setVisibility(View.VISIBLE);
                minChartView.setVisibility(View.GONE);
                minChartView2.setVisibility(View.VISIBLE);
                // The two-day view hides the side panel.
                tickView.setVisibility(View.GONE);
                klineLayout.setVisibility(View.GONE);

                loadTwoDayChart(stock);
                return;
            } else {
                minLayout.setVisibility(View.GONE);
                klineLayout.setVisibility(View.VISIBLE);
                DataType type = minTypeAdapter.getItem(position);
                // Reloads only when the period changed: picking day, then the minute chart, then
                // day again sends no new K-line request, because klineType is still 10, and the
                // chart keeps its earlier bars.
                if (this.klineType != type.getType())
                    loadKLineData(type.getType());
            }
        }
    }



    private void requestStockData(final Stock stock) {
        if(isEnable())
        {
            stock.setDelay(stock.isUsExchange() && !accountManager.isLoggedIn());
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                public void run() {
                    stockDataLoader.unsubscribeAndClear();
                    // The status, static, statistics and dynamic replies all feed updateQuoteView,
                    // each checking isEnable because replies can arrive after the view is gone.
                    // The boolean passed to the status and dynamic requests is true for US, HS or
                    // professional users, the same rule that later enables live ticks.
                    stockDataLoader.requestInstStatus(stock, StockDetailsLandFragment.this.stock.isUsExchange() || stock.isHsExchange() || accountManager.isProfessional(), new ReceiveListener<Stock>() {
                        public void onReceive(int subId, Stock data)
                        {
                            if(isEnable())
                                updateQuoteView(data);
                        }
                    });
                    stockDataLoader.requestStatic(stock, false, new ReceiveListener<Stock>() {
                        public void onReceive(int subId, Stock data)
                        {
                            if(isEnable())
                                updateQuoteView(data);
                        }
                    });
                    stockDataLoader.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        public void onReceive(int subId, Stock data)
                        {
                            if(isEnable())
                                updateQuoteView(data);
                        }
                    });
                    stockDataLoader.requestDyna(stock, StockDetailsLandFragment.this.stock.isUsExchange() || stock.isHsExchange() || accountManager.isProfessional(), new ReceiveListener<Stock>() {
                        public void onReceive(int subId, Stock data)
                        {
                            if(isEnable())
                                updateQuoteView(data);
                        }
                    });
                    // Splits the depth reply into bids and asks by isBuy, then updates both the
                    // depth list and the US strip on the UI thread through view posts.
                    stockDataLoader.requestMmp(stock, accountManager.isProfessional(), new ReceiveListener<List<Mmp>>() {
                        public void onReceive(int subId, final List<Mmp> data)
                        {
                            if(isEnable())
                            {
                                final List list = new ArrayList();
                                List mmpBuys = new ArrayList();
                                List mmpSells = new ArrayList();
                                for(int i = 0; i < data.size(); i++)
                                {
                                    if(((Mmp)data.get(i)).isBuy())
                                        mmpBuys.add(data.get(i));
                                    else
                                        mmpSells.add(data.get(i));
                                }

                                // 卖盘倒序在上, 中间占位, 买盘在下
                                Collections.reverse(mmpSells);
                                list.addAll(mmpSells);
                                // The zero-valued spacer Mmp sits between the two sides. Example:
                                // data [B1, S1, B2, S2] gives asks [S2, S1] after reversal and the
                                // list [S2, S1, spacer, B1, B2].
                                list.add(new Mmp(false, "0", 0.0D, 0L, 0.0));
                                list.addAll(mmpBuys);
                                mmpList.post(new Runnable() {
                                    public void run()
                                    {
                                        if(mmpAdapter != null)
                                        {
                                            // The level count is 5 for HS and 10 for HK; for other
                                            // markets the adapter keeps its current level.
                                            if(StockDetailsLandFragment.this.stock.isHsExchange())
                                                mmpAdapter.setMmpLevel(5);
                                            else if(StockDetailsLandFragment.this.stock.isHkExchange())
                                                mmpAdapter.setMmpLevel(10);
                                            mmpAdapter.setBitNum(stock.getDecimalBitNum());
                                            mmpAdapter.clear();
                                            // Replaces the rows, then scrolls row 4 to the top as
                                            // the tab listener does.
                                            mmpAdapter.clearAddAll(list);
                                            scrollRecyclerToPosition(mmpLayoutManager,mmpList,4);
                                        }
                                    }

                                });
                                usMmpTips.post(new Runnable() {
                                    public void run()
                                    {
                                        // Runs for every market, though the strip is visible only
                                        // for US stocks. When several levels arrive, each later
                                        // bid or ask overwrites the earlier one, so the last bid
                                        // and last ask in the reply are what show.
                                        for(int i = 0; i < data.size(); i++)
                                            if(((Mmp)data.get(i)).isBuy())
                                            {
                                                usBuyPriceText.setText(QuoteUtils.formatGrouped(((Mmp)data.get(i)).getPrice(), StockDetailsLandFragment.this.stock.getDecimalBitNum()));
                                                usBuyPriceText.setTextColor(theme.getQuoteTextColor(((Mmp)data.get(i)).getChange()));
                                                usBuyVolumeText.setText(QuoteUtils.formatCompact(Long.valueOf(((Mmp)data.get(i)).getVolume())));
                                            } else
                                            {
                                                usSellPriceText.setText(QuoteUtils.formatGrouped(((Mmp)data.get(i)).getPrice(), StockDetailsLandFragment.this.stock.getDecimalBitNum()));
                                                usSellPriceText.setTextColor(theme.getQuoteTextColor(((Mmp)data.get(i)).getChange()));
                                                usSellVolumeText.setText(QuoteUtils.formatCompact(Long.valueOf(((Mmp)data.get(i)).getVolume())));
                                            }

                                    }

                                });
                            }
                        }
                    });
                    // First tick snapshot from id 0. The subscription is removed on its first
                    // reply, making this a single fetch; live ticks continue through
                    // loadNewerTicks.
                    stockDataLoader.requestTicks(stock, 0L, new ReceiveListener<List<Tick>>() {
                        public void onReceive(int subId, List<Tick> data)
                        {
                            stockDataLoader.removeSubscription(subId);
                            if(isEnable())
                            {
                                tickAdapter.clearAddAll(data);

                                // Moves the list to its end so the newest ticks are in view.
                                tickList.setSelection(tickAdapter.getCount() - 1);
                                // Live ticks follow only for US, HS or professional users; others
                                // see just this snapshot.
                                if(StockDetailsLandFragment.this.stock.isUsExchange() || StockDetailsLandFragment.this.stock.isHsExchange() || accountManager.isProfessional())
                                    loadNewerTicks(data, StockDetailsLandFragment.this.stock);
                            }
                        }
                    });
                }

            });
        }
    }
    /**
     * Prepends a page of older ticks. The request starts one below the oldest id shown: with an
     * oldest id of 500, fromId is 499, and with no ticks it is 0. The header's progress view stays
     * visible until the reply arrives.
     */
    private void loadPreviousTicks(List<Tick> ticks, final Stock stock){
        if(isEnable())
        {
            long id = 0L;
            if(ticks != null && !ticks.isEmpty())
                id = ((Tick)ticks.get(0)).getId() - 1L;
            tickHeaderView.setVisibility(View.VISIBLE);
            tickHeaderView.findViewById(R.id.common_footer_progress).setVisibility(View.VISIBLE);
            final long fromId = id;
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                public void run()
                {
                    stockDataLoader.requestTicks(stock, fromId, new ReceiveListener<List<Tick>>() {
                        public void onReceive(int subId, List<Tick> data)
                        {
                            // Single fetch: the subscription is dropped as soon as the page
                            // arrives.
                            stockDataLoader.removeSubscription(subId);
                            if(isEnable())
                            {
                                // Inserts at index 0 of the adapter's own list, so the change is
                                // reported through notifyDataSetChanged.
                                tickAdapter.getItems().addAll(0, data);
                                tickAdapter.notifyDataSetChanged();
                                tickHeaderView.setVisibility(View.GONE);
                                tickHeaderView.findViewById(R.id.common_footer_progress).setVisibility(View.GONE);
                            }
                        }
                    });
                }

            });
        }
    }


    /**
     * Streams ticks newer than the last one shown: with a last id of 500, fromId is 501, and an
     * empty list starts from 0. This subscription is not removed on reply, so it keeps feeding the
     * list.
     */
    private void loadNewerTicks(List<Tick> ticks, Stock stock) {
        if(isEnable())
        {
            long id = 0L;
            if(ticks != null && !ticks.isEmpty())
                id = ((Tick)ticks.get(ticks.size() - 1)).getId() + 1L;
            final long fromId = id;
            stockDataLoader.requestTicksFrom(stock, stock.isUsExchange() || accountManager.isProfessional(), fromId, new ReceiveListener<List<Tick>>() {
                public void onReceive(int subId, List<Tick> data)
                {
                    if(!isEnable() || data == null)
                        return;
                    // Times are seconds scaled to milliseconds. When the newest tick shown and the
                    // newest tick received fall on different days, the list is cleared first so
                    // ticks of the earlier day are dropped.
                    if(tickAdapter.getCount() > 0 && data.size() > 0)
                    {
                        long time = ((Tick)tickAdapter.getItem(tickAdapter.getCount() - 1)).getTime() * 1000L;
                        long trade_time = ((Tick)data.get(data.size() - 1)).getTime() * 1000L;
                        if(!TimeUtils2.isSameDay(time, trade_time))
                            tickAdapter.clear();
                    }
                    tickAdapter.addAll(data);
                    // Auto-scroll and flash happen only if the user is near the end: with 100
                    // ticks, a last visible position of 80 or less returns here, while 81 scrolls
                    // to the newest tick.
                    if(data.isEmpty() || tickAdapter.getCount() <= 0 || tickList.getLastVisiblePosition() <= tickAdapter.getCount() - 20)
                        return;
                    tickList.setSelection(tickAdapter.getCount() - 1);
                    Tick tick = (Tick)tickAdapter.getItem(tickAdapter.getCount() - 1);
                    // The newest tick's property picks the value passed to the flash on the last
                    // child row: 2 gives 1.0, 1 gives -1.0, and any other value 0.0.
                    if(tick.getProperty() == 2L)
                        ViewFlashAnimator.flashBackgroundColor(tickList.getChildAt(tickList.getChildCount() - 1), true, 1.0D);
                    else
                    if(tick.getProperty() == 1L)
                        ViewFlashAnimator.flashBackgroundColor(tickList.getChildAt(tickList.getChildCount() - 1), true, -1D);
                    else
                        ViewFlashAnimator.flashBackgroundColor(tickList.getChildAt(tickList.getChildCount() - 1), true, 0.0D);
                }
            });
        }
    }

    //名称过长时省略部分名称, 保留代码显示
    private void adjustNameEllipsis(){
        // realName is the full name(symbol) text used when nothing is cut. The probe text puts a
        // dot and the bracketed symbol first, and after layout the ellipsis count on its first
        // line says how many characters do not fit.
        final String realName = (new StringBuilder()).append(stock.getName()).append("(").append(stock.getSymbol()).append(")").toString();
        stockNameText.setText((new StringBuilder()).append(".(").append(stock.getSymbol()).append(")").append(stock.getName()).toString());
        stockNameText.post(new Runnable() {
            public void run()
            {
                // Before layout getLayout is null, which counts as no ellipsis and shows the full
                // name.
                int ellipsisCount = stockNameText.getLayout() != null ? stockNameText.getLayout().getEllipsisCount(0) : 0;
                if(ellipsisCount > 0)
                    if(stock.getName().length() > ellipsisCount)
                    {
                        // Cuts that many characters from the end of the name and adds a dot before
                        // the symbol, so the result is as long as the visible part of the probe: a
                        // 10-character name and symbol AB give a 15-character probe, and with 3
                        // cut the result is 7 + 1 + 4 = 12.
                        String name = stock.getName().substring(0, stock.getName().length() - ellipsisCount);
                        String symbol = (new StringBuilder()).append("(").append(stock.getSymbol()).append(")").toString();
                        stockNameText.setText((new StringBuilder()).append(name).append(".").append(symbol).toString());
                    } else
                    {
                        // When the cut is at least as long as the name, only the bracketed symbol
                        // remains.
                        stockNameText.setText((new StringBuilder()).append("(").append(stock.getSymbol()).append(")").toString());
                    }
                else
                    stockNameText.setText(realName);
            }

        });
    }

    /**
     * Shows the spinner, clears the chart and, in the posted runnable, drops the previous chart
     * subscription before requesting minute data.
     */
    private void loadMinuteChart(final Stock stock){
        if(isEnable())
        {
            loadingBar.setVisibility(View.VISIBLE);
            if(minChart != null)
                minChart.cleanInvalidate();
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                public void run()
                {
                    stockDataLoader.removeSubscription((int)requestId);
                    stockDataLoader.requestMin(stock, true, null, new ReceiveListener<List<TimeData>>() {
                        public void onReceive(int requestId, List<TimeData> data)
                        {
                            // Stored even when the fragment is no longer enabled, so the next
                            // chart load removes the right subscription.
                            StockDetailsLandFragment.this.requestId = requestId;
                            if(isEnable())
                            {
                                setMinChartData(data);
                                loadingBar.setVisibility(View.GONE);
                            }
                            // Users who are neither on a US stock nor professional get one reply
                            // only; the others keep the subscription live until the next chart
                            // switch removes it.
                            if(!stock.isUsExchange() && !accountManager.isProfessional())
                                stockDataLoader.removeSubscription(requestId);
                        }
                    });
                }
            });
        }
    }//分时图

    /**
     * Same flow as loadMinuteChart, but fetched through requestMinViaHttp and drawn on the two-day
     * chart.
     */
    private void loadTwoDayChart(final Stock stock) {
        if(isEnable())
        {
            loadingBar.setVisibility(View.VISIBLE);
            if(twoDayChart != null)
                twoDayChart.cleanInvalidate();
            postRunnable(new BaseFragment.StaticInnerRunnable() {

                public void run()
                {
                    stockDataLoader.removeSubscription((int)requestId);
                    stockDataLoader.requestMinViaHttp(stock, true, null, new ReceiveListener<List<TimeData>>() {

                        public void onReceive(int requestId, List<TimeData> data)
                        {
                            StockDetailsLandFragment.this.requestId = requestId;
                            if(isEnable())
                            {
                                setTwoDayChartData(data);
                                loadingBar.setVisibility(View.GONE);
                            }
                            if(!stock.isUsExchange() && !accountManager.isProfessional())
                                stockDataLoader.removeSubscription(requestId);
                        }
                    });
                }
            });
        }
    }//5天分时图


    private void loadKLineData(final int type){
        if(isEnable())
        {
            // Set before the request, so updateTab's comparison sees the new period even if no
            // reply arrives.
            klineType = type;
            loadingBar.setVisibility(View.VISIBLE);
            if(klineChart != null)
                klineChart.cleanInvalidate();
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                public void run()
                {
                    stockDataLoader.removeSubscription((int)requestId);
                    stockDataLoader.requestKLine(stock, true, type, new ReceiveListener<List<KLineData>>() {
                        public void onReceive(int requestId, List<KLineData> data)
                        {
                            StockDetailsLandFragment.this.requestId = requestId;
                            if(isEnable())
                            {
                                // A null reply only hides the spinner, leaving the chart cleared.
                                if(data != null)
                                    setKLineData((ArrayList)data);
                                loadingBar.setVisibility(View.GONE);
                            }
                            if(!stock.isUsExchange() && !accountManager.isProfessional())
                                stockDataLoader.removeSubscription(requestId);
                        }
                    });
                }
            });
        }
    }//K线图

    /**
     * Puts row pos at the top when it is visible. At or above the first visible row,
     * scrollToPosition brings it in; among visible rows the list scrolls by that child's top
     * offset, e.g. first visible 2, pos 4, child index 2 with top 120 px gives scrollBy(0, 120).
     * Past the last visible row, or with an empty list where both positions are -1,
     * scrollToPosition is used.
     */
    public void scrollRecyclerToPosition(LinearLayoutManager layoutManager,RecyclerView rv, int pos){
        int firstItem=layoutManager.findFirstVisibleItemPosition();
        int lastItem=layoutManager.findLastVisibleItemPosition();
        if(pos <= firstItem){
            rv.scrollToPosition(pos);
        }else if(pos <= lastItem){
            int top = rv.getChildAt(pos - firstItem).getTop();
            rv.scrollBy(0, top);
        }else{
            rv.scrollToPosition(pos);
        }
    }

    /**
     * A positive change gives the theme's increase flash color, a negative one the decrease color,
     * and zero or NaN gives 0, since both comparisons are false for NaN.
     */
    public int getFlashColor(double vale){
        if(vale > 0.0D)
            return theme.getFlash_increase_color();
        return vale < 0.0D ? theme.getFlash_decrease_color() : 0;
    }



    /**
     * The parameter shadows the field, so digits, time and prices come from the received Stock.
     * The header price flashes only when the old and new formatted prices differ and neither is
     * "--".
     */
    private void updateQuoteView(Stock stock){
        int flashPrice = 0;
        if(isEnable() && stock != null)
        {
            String new_time = stock.getTime() > 0L ? TimeUtils.formatYmdHms(stock.getTime() * 1000L).substring(11, 16) : getResources().getString(R.string.null_price);
            String new_g = QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum());
            String old_g = priceText.getText().toString();
            if(!"--".equals(old_g) && !"--".equals(new_g) && !TextUtils.equals(new_g, old_g))
                flashPrice = 1;
            timeText.setText(new_time);
            priceText.setText(QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum()));
            // A zero last price uses the IfValid and suffix formatters for change and rate;
            // otherwise the signed formatters are used with a percent sign appended to the rate.
            if(QuoteUtils.isZero(stock.getLastPrice()))
            {
                changeText.setText(QuoteUtils.formatSignedIfValid(stock.getChange(), stock.getDecimalBitNum()));
                rateText.setText(QuoteUtils.formatSignedPercentSuffix(stock.getRate(), 2));
            } else
            {
                changeText.setText(QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()));
                rateText.setText((new StringBuilder()).append(QuoteUtils.formatSigned(stock.getRate(), 2)).append("%").toString());
            }
            volumeText.setText((new StringBuilder()).append(QuoteUtils.formatVolume(Double.valueOf(stock.getVolume()), 2)).append(getString(R.string.stock_trade_unit)).toString());
            priceText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
            changeText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
            rateText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
            if(flashPrice != 0 && minChart != null)
            {
                // The flash color comes from the numeric difference of the two strings: old 12.30
                // and new 12.35 give 0.05, so the increase flash color.
                minChart.setFlashColor(getFlashColor(QuoteUtils.parseGroupedDouble(new_g) - QuoteUtils.parseGroupedDouble(old_g)));
                minChart.startAnim();
            }
        }
    }

    private void showMinFloat(TimeData data, boolean append_date){
        if(isEnable())
        {
            // With append_date, characters 5 to 9 of the formatted time, month-day in that layout,
            // go above hour:minute.
            if(append_date)
                minFloatTime.setText(data.getTime() > 0L ? (new StringBuilder()).append(TimeUtils.formatYmdHms(data.getTime() * 1000L).substring(5, 10)).append("\n").append(TimeUtils.formatYmdHms(data.getTime() * 1000L).substring(11, 16)).toString() : getResources().getString(R.string.null_price));
            else
                minFloatTime.setText(data.getTime() > 0L ? TimeUtils.formatYmdHms(data.getTime() * 1000L).substring(11, 16) : getResources().getString(R.string.null_price));
            minFloatPrice.setText(QuoteUtils.formatGroupedIfValid(data.getPrice(), stock.getDecimalBitNum()));
            // Same zero-price rule as updateQuoteView.
            if(QuoteUtils.isZero(data.getPrice()))
            {
                minFloatChange.setText(QuoteUtils.formatSignedIfValid(data.getChange(), stock.getDecimalBitNum()));
                minFloatRate.setText(QuoteUtils.formatSignedPercentSuffix(data.getRate(), 2));
            } else
            {
                minFloatChange.setText(QuoteUtils.formatSigned(data.getChange(), stock.getDecimalBitNum()));
                minFloatRate.setText(QuoteUtils.formatSignedPercent(data.getRate(), 2));
            }
            minFloatVolume.setText((new StringBuilder()).append(QuoteUtils.formatVolume(Double.valueOf(data.getVolume()), 2)).append(getString(R.string.stock_trade_unit)).toString());
            minFloatAvg.setText(QuoteUtils.formatGrouped(data.getAvgPrice(), stock.getDecimalBitNum()));
            minFloatPrice.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getChange()));
            minFloatChange.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getChange()));
            minFloatRate.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getChange()));
            minFloatAvg.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getChange()));
            // The average price is colored by its distance from the previous close: an average of
            // 10.2 against 10.0 passes +0.2 to getQuoteTextColor.
            minFloatAvg.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getAvgPrice() - stock.getPrePrice()));

            // Indexes have no average-price row.
            findViewById(R.id.layout_stock_min_float_avg).setVisibility(stock.isIndex() ? View.GONE : View.VISIBLE);
        }
    }

    private void showKLineFloat(KLineData data, int type){
        if(isEnable())
        {
            // Periods of 10 or more (day, week, month and year in initKLineTypes) show year over
            // month-day; shorter periods show month-day over hour:minute.
            if(type >= 10)
                klineFloatDate.setText(data.getTime() > 0L ? (new StringBuilder()).append(TimeUtils.formatYmdHms(data.getTime() * 1000L).substring(0, 4)).append("\n").append(TimeUtils.formatYmdHms(data.getTime() * 1000L).substring(5, 10)).toString() : getResources().getString(R.string.null_price));
            else
                klineFloatDate.setText(data.getTime() > 0L ? (new StringBuilder()).append(TimeUtils.formatYmdHms(data.getTime() * 1000L).substring(5, 10)).append("\n").append(TimeUtils.formatYmdHms(data.getTime() * 1000L).substring(11, 16)).toString() : getResources().getString(R.string.null_price));
            klineFloatOpen.setText(QuoteUtils.formatGrouped(data.getOpen(), stock.getDecimalBitNum()));
            klineFloatClose.setText(QuoteUtils.formatGrouped(data.getClose(), stock.getDecimalBitNum()));
            klineFloatHighest.setText(QuoteUtils.formatGrouped(data.getHighPrice(), stock.getDecimalBitNum()));
            klineFloatLowest.setText(QuoteUtils.formatGrouped(data.getLowPrice(), stock.getDecimalBitNum()));
            klineFloatRate.setText(QuoteUtils.formatSignedPercent(data.getChangeRate(), 2));
            klineFloatChange.setText(QuoteUtils.formatSigned(data.getChange(), stock.getDecimalBitNum()));
            klineFloatVolume.setText((new StringBuilder()).append(QuoteUtils.formatVolume(Double.valueOf(data.getCjl()), 2)).append(getString(R.string.stock_trade_unit)).toString());
            // Turnover is volume over shares outstanding as a percent: 2,000,000 over 100,000,000
            // gives 2.00.
            klineFloatTurnover.setText(QuoteUtils.formatPercentPlain(data.getCjl() / stock.getSharesOut() * 100D, 2));
            // Open, close, high and low are colored by their distance from the previous close;
            // rate and change by the bar's change.
            klineFloatOpen.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getOpen() - data.getPreClose()));
            klineFloatClose.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getClose() - data.getPreClose()));
            klineFloatHighest.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getHighPrice() - data.getPreClose()));
            klineFloatLowest.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getLowPrice() - data.getPreClose()));
            klineFloatRate.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getChange()));
            klineFloatChange.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(data.getChange()));
        }
    }

    private void setMinChartData(List<TimeData> times)
    {
        // Flash is turned off for indexes, and the stock's high, low and previous close bound the
        // chart's price range.
        if(isEnable() && minChart != null && stock != null)
        {
            minChart.setShowFlash(!stock.isIndex());
            minChart.setTimesList(times, (float)stock.getHighestPrice(), (float)stock.getLowestPrice(), 0.0F, (float)stock.getPrePrice(), false);
        }
    }

    private void setTwoDayChartData(List<TimeData> times)
    {
        if(isEnable() && twoDayChart != null && stock != null)
        {
            twoDayChart.setTimesList(times, (float)stock.getHighestPrice(), (float)stock.getLowestPrice(), 0.0F, (float)stock.getPrePrice(), false);
        }
    }

    private void setKLineData(ArrayList<KLineData> data)
    {
        // Clears old bars, shows times only for minute periods (codes below 10) and redraws with
        // the selected overlay and sub-chart index.
        if(isEnable())
        {
            klineChart.clean();
            klineChart.setShowTime(klineType < 10);
            klineChart.setData(data, KLineChartView.IndexType.valueOf((String)klineIndexSwitchAdapter.getSelected().get(0)), KLineChartView.IndexType.valueOf((String)klineIndexAdapter.getSelected().get(0)));
        }
    }

    private void initKLineTypes()
    {
        // The list order defines the positions updateTab uses: 0 minute, 1 two-day, 2 onward
        // K-line periods with their request codes. The negative codes of the first two entries are
        // never requested, since updateTab handles those positions before loading K-lines.
        List<DataType> types = new ArrayList();
        types.add(new DataType(getString(R.string.kline_tab_min), -1));
        types.add(new DataType(getString(R.string.kline_tab_5day), -2));
        types.add(new DataType(getString(R.string.kline_tab_day), 10));
        types.add(new DataType(getString(R.string.kline_tab_week), 11));
        types.add(new DataType(getString(R.string.kline_tab_month), 12));
        types.add(new DataType(getString(R.string.kline_tab_year), 15));
        types.add(new DataType(getString(R.string.kline_tab_1m), 1));
        types.add(new DataType(getString(R.string.kline_tab_5m), 3));
        types.add(new DataType(getString(R.string.kline_tab_15m), 4));
        types.add(new DataType(getString(R.string.kline_tab_30m), 5));
        types.add(new DataType(getString(R.string.kline_tab_60m), 6));
        minTypeAdapter.clearAddAll(types);
        minTypeAdapter.setSelectedMode(true);
        minTypeAdapter.singleSelected(initialTabPosition);
        // The larger screen side is taken so the width is the landscape width even if metrics
        // still report portrait; each title gets width / count + 1, e.g. 1920 / 11 + 1 = 175.
        int width = getResources().getDisplayMetrics().heightPixels > getResources().getDisplayMetrics().widthPixels ? getResources().getDisplayMetrics().heightPixels : getResources().getDisplayMetrics().widthPixels;
        minTypeAdapter.setTitleWidth(width / minTypeAdapter.getCount() + 1);
        // Loads the chart matching the selection just made.
        updateTab(initialTabPosition);
    }

    private void initIndexTypes()
    {
        // Fills two overlay titles and thirteen sub-chart titles and selects entry 0 of each.
        // Every title must equal an IndexType constant name, since the click handlers and
        // setKLineData pass them through IndexType.valueOf.
        List<String> indexTitleSwitchs = new ArrayList();
        indexTitleSwitchs.add(getString(R.string.time_tab_ma));
        indexTitleSwitchs.add(getString(R.string.time_tab_boll));
        klineIndexSwitchAdapter.clearAddAll(indexTitleSwitchs);
        klineIndexSwitchAdapter.setSelectedMode(true);
        klineIndexSwitchAdapter.singleSelected(0);
        List<String> indexTitle = new ArrayList();
        indexTitle.add(getString(R.string.time_tab_vol));
        indexTitle.add(getString(R.string.time_tab_macd));
        indexTitle.add(getString(R.string.time_tab_kdj));
        indexTitle.add(getString(R.string.time_tab_kd));
        indexTitle.add(getString(R.string.time_tab_rsi));
        indexTitle.add(getString(R.string.time_tab_bias));
        indexTitle.add(getString(R.string.time_tab_brar));
        indexTitle.add(getString(R.string.time_tab_cci));
        indexTitle.add(getString(R.string.time_tab_dmi));
        indexTitle.add(getString(R.string.time_tab_cr));
        indexTitle.add(getString(R.string.time_tab_psy));
        indexTitle.add(getString(R.string.time_tab_dma));
        indexTitle.add(getString(R.string.time_tab_trix));
        klineIndexAdapter.clearAddAll(indexTitle);
        klineIndexAdapter.setSelectedMode(true);
        klineIndexAdapter.singleSelected(0);
    }

    @Override
    public void onStart()
    {
        // Attaches this fragment as the connection listener, registers the subscriber with
        // QuoteBridge in a posted runnable, then reloads all data through initData on every start.
        super.onStart();
        if(stockDataLoader != null)
            stockDataLoader.setStateListener(this);
        postRunnable(new BaseFragment.StaticInnerRunnable() {
            public void run()
            {
                QuoteBridge.getInstance().addSubscriber(stockDataLoader);
            }
        });
        initData(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Starts subscriptions when the fragment resumes; onPause stops them again.
        if(stockDataLoader != null)
            postRunnable(new BaseFragment.StaticInnerRunnable() {

                public void run()
                {
                    stockDataLoader.startSubscriptions();
                }
            });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(stockDataLoader != null)
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                public void run()
                {
                    stockDataLoader.stopSubscriptions();
                }
            });
    }

    @Override
    public void onStop()
    {
        // Detaches the connection listener and clears listeners at once, then releases the
        // subscriber and unregisters it from QuoteBridge in a posted runnable; onStart registers
        // it again.
        super.onStop();
        if(stockDataLoader != null)
            stockDataLoader.setStateListener((ConnectionListener)null);
        if(stockDataLoader != null)
        {
            stockDataLoader.clearListeners();
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                public void run()
                {
                    if(stockDataLoader != null)
                        stockDataLoader.release();
                    QuoteBridge.getInstance().removeSubscriber(stockDataLoader);
                }
            });
        }
    }

    @Override
    public void onConnected()
    {
        // After a reconnect, subscriptions restart only when the subscriber reports it is running.
        postRunnable(new BaseFragment.StaticInnerRunnable() {

            public void run()
            {
                if(stockDataLoader != null && stockDataLoader.isRunning())
                    stockDataLoader.startSubscriptions();
            }
        });
    }

    @Override
    public void onDisconnected(){
    }

    @Override
    public void onDestroyView()
    {
        // Restores portrait, the themed status bar color, the action bar and normal screen mode
        // before the view is destroyed, undoing onActivityCreated.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBarActivity().setStatusBarTintColor(getThemeAttrColor(R.attr.actionbarBackground));
        getActionBarActivity().setActionbarShow(true);
        getActionBarActivity().setFullScreen(false);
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


    // 美股模块
    private TextView usSellPriceText;
    /**
     * US best bid/ask strip, filled from the depth reply in requestStockData and shown only for US
     * stocks.
     */
    private TextView usSellVolumeText;
    private TextView usBuyPriceText;
    private TextView usBuyVolumeText;
    private TextView usBuyItemText;
    private TextView usSellItemText;

    private LinearLayout usBuyLayout;
    private LinearLayout usSellLayout;
    private LinearLayout usMmpTips;

    // 浮动布局
    private LinearLayout klineFloatLayout;
    /**
     * K-line float panel, shown while a finger moves over the K-line chart and filled by
     * showKLineFloat.
     */
    private TextView klineFloatDate;
    private TextView klineFloatOpen;
    private TextView klineFloatClose;
    private TextView klineFloatHighest;
    private TextView klineFloatLowest;
    private TextView klineFloatRate;
    private TextView klineFloatChange;
    private TextView klineFloatTurnover;
    private TextView klineFloatVolume;

    /**
     * Minute float panel, shared by the minute and two-day charts and filled by showMinFloat.
     */
    private LinearLayout minFloatLayout;
    private TextView minFloatTime;
    private TextView minFloatPrice;
    private TextView minFloatChange;
    private TextView minFloatRate;
    private TextView minFloatVolume;
    private TextView minFloatAvg;

    private HorizontalListView minTypeList;
    private ListView klineIndexSwitchList;
    /**
     * Start position in the period list, adjusted in onCreate and applied by initKLineTypes.
     */
    private int initialTabPosition;
    private TimeChartView2Day twoDayChart;
    /**
     * Sub-chart index selection; the switch adapter below holds the main overlay. setKLineData and
     * both index click handlers read entry 0 of each selection.
     */
    private IndexTitleAdapter klineIndexAdapter;
    private IndexTitleAdapter klineIndexSwitchAdapter;
    private DataTypeAdapter minTypeAdapter;
}
