/*
 * Shows the stocks of one sector, read from the "industry" argument, as a paged, sortable list
 * with live quote updates. onStart registers a QuoteSubscriber with QuoteBridge and calls
 * loadStocks for rows 0 to 19. loadStocks asks the subscriber for that range of instrument codes
 * and turns the reply into Stock rows. appendStocks then adds them to the list, decides whether
 * more pages may load and calls subscribeStocks, which requests live fields that refresh single
 * rows; loadStockInfos fills in names over HTTP. The shared state is startIndex and the Integer
 * tag on rateView, which holds the sort order for every load.
 */
package com.lorneza.app.fragment.quote;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.AbstractResult;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.StockListAdapter2;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.quote.Industry;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.listview.LoadMoreAdapter;
import com.lorneza.app.view.listview.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级板块
 */
public class StockListFragment extends BaseContentFragment implements
        ConnectionListener {
    /**
     * Used as the paging step, as the length of each requested range, as the divisor in
     * appendStocks' has-more test, and as the batch index at which subscribeStocks may mark HK
     * stocks delayed.
     */
    private final static int PAGE_SIZE = 20;
    private final static int MAX_STOCK_COUNT = 100;
    /**
     * Ranges are inclusive, so a page starting at 20 requests indexes 20 through 19 + 20 = 39.
     */
    private static final int LOAD_PAGE_SIZE = PAGE_SIZE;

    /**
     * Holds the HTTP subscriptions made by loadStockInfos; unAllSubscription cancels them on
     * refresh and in onDestroyView.
     */
    private RxApiRequest apiRequest;
    /**
     * Created in onCreate, given this fragment as state listener and added to QuoteBridge in
     * onStart, then released and removed in onStop; all instrument-list and live-quote requests go
     * through it.
     */
    private QuoteSubscriber quoteService;
    private AccountManager accountManager;

    private ViewStub headerStub;
    private ViewStub footerStub;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PromptView promptView;
    /**
     * Stays null unless initViews inflated the delay notice for a logged-out user on a US sector.
     */
    private View noticeView;

    private TextView stockNameView;
    private TextView priceView;
    private TextView changeView;
    /**
     * Its tag is the current sort order as an Integer; the click listener toggles it,
     * updateUpDownIcon reads it, and every load call casts it to int, so it must be set before the
     * first load.
     */
    private TextView rateView;

    private StockListAdapter2 adapter;
    /**
     * Rows are added through this wrapper, while clearing, counting and row refreshes go through
     * adapter.
     */
    private LoadMoreAdapter<Stock> loadMoreAdapter;
    private Industry industry;
    /**
     * First row index of the most recent request: reset to 0 on start, sort change or refresh, and
     * moved forward by PAGE_SIZE on each load-more.
     */
    private int startIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        if(getArguments() != null){
            // The arguments must carry an "industry" parcelable, since the subscriber key below
            // and every later load dereference industry.
            industry = getArguments().getParcelable("industry");
        }
        // The key joins the tag, the sector symbol, its up/down value and this instance's hash
        // code, so two open copies of the same sector get different keys.
        quoteService = new QuoteSubscriber(TAG+industry.getSymbol()+"_"+industry.getUpDown()+this.hashCode());
    }

    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockListFragment.java", StockListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 95);
    }

    /**
     * Run by the closure in place of the body of onCreateView: it calls the superclass version,
     * ignores the view it returns, and inflates the refresh-list layout without attaching it to
     * container.
     */
    static final View createView(StockListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockListViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does not check anything and the original throwable leaves as it
        // is. The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    // Gives the static createView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is the layout inflated in createView. findViews must run before initViews,
        // which uses every field it sets.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        headerStub = (ViewStub) view.findViewById(R.id.viewStub_header);
        headerStub.setLayoutResource(R.layout.layout_header_stock);
        // The header must be inflated before the four header TextViews are looked up, since they
        // come from layout_header_stock.
        headerStub.inflate();
        // The footer stub stays uninflated here; initViews fills it only with the US delay notice.
        footerStub = (ViewStub) view.findViewById(R.id.viewStub_footer);

        stockNameView = (TextView)view.findViewById(R.id.text_header_stock_name);
        priceView = (TextView)view.findViewById(R.id.text_header_stock_price);
        changeView = (TextView)view.findViewById(R.id.text_header_stock_change);
        rateView = (TextView)view.findViewById(R.id.text_header_stock_rate);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(industry.getName());

        // Seeds the sort tag from the sector's up/down value. onStart runs after
        // onActivityCreated, so its first load finds this tag set.
        rateView.setTag(QuoteUtils.toInt(industry.getUpDown()));
        updateUpDownIcon();
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int order;
                // Tag 0 becomes 1 and is tracked with the rise label; any other value becomes 0
                // and is tracked with the fall label, so repeated clicks alternate 0 and 1.
                if((int)v.getTag() == 0){
                    order = 1;
                    AnalyticsProvider.getInstance().track2("quotes_feature_change" , EventConstants.changeListType("涨幅" , industry.getName()));
                } else {
                    AnalyticsProvider.getInstance().track2("quotes_feature_change" , EventConstants.changeListType("跌幅" , industry.getName()));
                    order = 0;
                }
                v.setTag(order);
                updateUpDownIcon();

                // Restarting at row 0 makes loadStocks clear old subscriptions and the adapter,
                // and the list is scrolled back to its top.
                startIndex = 0;
                loadStocks(industry, startIndex, startIndex+LOAD_PAGE_SIZE -1 , order);
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });

        adapter = new StockListAdapter2(getContext());
        loadMoreAdapter = new LoadMoreAdapter<Stock>(adapter);
        loadMoreAdapter.setAbsListView(listView);
        loadMoreAdapter.setIsPullMode(true);
        listView.setAdapter(loadMoreAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Stock> stocks = adapter.getItems();
                Bundle bundle=new Bundle();
                bundle.putParcelableArrayList("stocks", (ArrayList<Stock>)stocks);
                bundle.putInt("position",position);

                ((MainActivity)getActivity()).setContentFragment(StockDetailsTabFragment.class,
                        "StockDetailsTabFragment", bundle);

            }
        });
        loadMoreAdapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Row updates are paused while the list scrolls and resumed when it is idle;
                // appendStocks also unpauses before adding rows.
                adapter.setPaused(scrollState != SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more moves one page forward: after rows 0 to 19 it requests 20 to 39,
                // then 40 to 59, in the current sort order.
                startIndex += PAGE_SIZE;
                loadStocks(industry, startIndex, startIndex+LOAD_PAGE_SIZE -1 , (int)rateView.getTag());
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                startIndex = 0;//start page index
                // Before reloading from row 0, the pending stock-info requests held by apiRequest
                // are cancelled.
                apiRequest.unAllSubscription();
                loadStocks(industry, startIndex, startIndex+LOAD_PAGE_SIZE -1 , (int)rateView.getTag());
            }
        });
        getCustomActionBar().enableRefresh(true);
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            // Time of the last accepted click, kept per listener instance; 0 lets the first click
            // through.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // Clicks less than 2000 ms after the last accepted one are dropped without
                // resetting the timer. A click 2500 ms later passes, and it still reloads only
                // when a pull refresh is not running.
                if (System.currentTimeMillis() - lastClickTime > 2 * 1000L) {
                    lastClickTime = System.currentTimeMillis();
                } else {
                    Log.d("click too quick");
                    return;
                }
                if (!refreshLayout.isRefreshing()) {
                    startIndex = 0;//start page index
                    apiRequest.unAllSubscription();
                    loadStocks(industry, startIndex, startIndex + LOAD_PAGE_SIZE - 1, (int) rateView.getTag());
                }
            }
        });

        if (industry.getExchange() != null && industry.getExchange().startsWith("HK")) {
            if(!accountManager.isProfessional()){
            }
        } else if (industry.getExchange() != null && industry.getExchange().startsWith("US")) {
            if (!accountManager.isLoggedIn()) {
                // The notice shows only for logged-out users on US sectors, and only while the
                // session value "notice_delay" is unset or true.
                if (getSession().getBoolean("notice_delay", true)) {
                    footerStub.setLayoutResource(R.layout.layout_notice_delay);
                    noticeView = footerStub.inflate();
                    noticeView.findViewById(R.id.text_notice).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the notice text opens the login fragment.
                            replaceFragment(UserLoginFragment.class, UserLoginFragment.class.getName(), null);
                        }
                    });
                    noticeView.findViewById(R.id.button_close_notice).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing stores false in the session, so later opens skip the notice
                            // while that value lasts.
                            getSession().put("notice_delay", false);
                            noticeView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    private void updateUpDownIcon(){
        // Needs the right-hand compound drawable, index 2, to be a LevelListDrawable. Tag 0 sets
        // level 2; any other value sets level 1.
        if(null!=rateView&&null!=rateView.getTag())
            ((LevelListDrawable)rateView.getCompoundDrawables()[2]).setLevel((int)rateView.getTag() == 0 ? 2 : 1);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    /**
     * Requests rows startIndex to endIndex in the given order. Only a first page, startIndex 0,
     * turns on the action-bar spinner. The quote work runs in a posted runnable, and the reply is
     * handled in onReceive.
     */
    private void loadStocks(final Industry industry, final int startIndex, final int endIndex, final int order){
        Log.d("market="+industry.getSymbol()+",startId="+startIndex+",endId="+endIndex+",order="+order);
        if(startIndex == 0){
            getCustomActionBar().refreshing(true);
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if(startIndex == 0){
                    // Only a first page drops the existing subscriptions, so a load-more keeps
                    // live updates for rows already shown.
                    quoteService.unsubscribeAndClear();
                }
                String market;
                String prefix;
                // Logged-out users on a sector whose exchange is exactly "US" get delayed data:
                // market "X" becomes "DELAY_X". initViews tests the exchange with startsWith
                // instead.
                if(!accountManager.isLoggedIn()&& TextUtils.equals(industry.getExchange(), "US")){//延时行情
                    market = "DELAY_"+industry.getMarket();
                } else {
                    market = industry.getMarket();
                }
                // The prefix depends on market: HK markets send the sector symbol, SZ and SH
                // markets send "GT", and all others send null.
                if(industry.getMarket().startsWith("HK")){
                    prefix = industry.getSymbol();
                } else if(industry.getMarket().startsWith("SZ") || industry.getMarket().startsWith("SH")){
                    prefix = "GT";
                } else {
                    prefix = null;
                }
                quoteService.requestInstrumentList(market, prefix, startIndex, endIndex, order, new ReceiveListener<List<String>>(){
                    @Override
                    public void onReceive(int requestId, final List<String> list) {
                        // The list reply is handled once: its subscription is removed at once,
                        // before the isEnable check.
                        quoteService.removeSubscription(requestId);
                        // UI work is skipped once the fragment is no longer enabled, though the
                        // subscription above is still removed.
                        if(isEnable()){
                            refreshLayout.finishRefresh(true);
                            getCustomActionBar().refreshing(false);
                            if(startIndex == 0){
                                // On a first page the old rows stay visible until this reply
                                // arrives, and are cleared just before the new ones are added.
                                adapter.clear();
                            }
                            //获取基础信息
                            StringBuilder symbols = new StringBuilder();
                            List<Stock> stocks = new ArrayList<Stock>();
                            for(int i=0; i<list.size(); i++){
                                // Each row starts with an empty name and the code from the reply;
                                // loadStockInfos fills in the name later.
                                Stock stock = new Stock("", list.get(i),  industry.getMarket());

                                stock.setExchange(industry.getExchange());
                                stock.setSymbol(stock.getDisplayCode());
                                stock.setSuid(accountManager.getSuid());

                                stocks.add(stock);

                                symbols.append(stock.getSymbolExchange());
                                // Codes are joined with commas and no trailing comma: three codes
                                // A, B and C give "A,B,C".
                                if(i!=list.size()-1){
                                    symbols.append(",");
                                }
                            }

                            // appendStocks runs even for an empty reply, so has-more is switched
                            // off; only the HTTP lookup is skipped.
                            appendStocks(stocks);
                            if(!stocks.isEmpty())
                                loadStockInfos(stocks, symbols.toString());
                        }
                    }
                });
            }
        });

    }
    /**
     * Adds one batch, shows the list content, sets whether load-more is offered, then subscribes
     * the batch for live quotes.
     */
    private void appendStocks(List<Stock> stocks){
        adapter.setPaused(false);
        loadMoreAdapter.addMoreData(stocks);
        promptView.showContent();

        if("HKSE".equals(industry.getMarket())){//hk limit
            // In HKSE sectors only professional accounts may page past the first batch; for all
            // others has-more stays off.
            if(accountManager.isProfessional()){
                // More is offered only when this batch is non-empty and the total is a multiple of
                // 20. 40 items allow more; 37 do not. An empty batch never does.
                if (!stocks.isEmpty() && adapter.getItems().size()%PAGE_SIZE == 0) {
                    loadMoreAdapter.setHasMore(true);
                } else {
                    loadMoreAdapter.setHasMore(false);
                }
            } else {
                loadMoreAdapter.setHasMore(false);
            }
        } else {
            if (!stocks.isEmpty() && adapter.getItems().size()%PAGE_SIZE == 0) {
                loadMoreAdapter.setHasMore(true);
            } else {
                loadMoreAdapter.setHasMore(false);
            }
        }

        //默认订阅
        subscribeStocks(listView, stocks);
    }
    /**
     * For each stock in the batch it sets the delay flag and asks for status, statistics and
     * intraday data, plus pre- and post-market data for US stocks: three or five requests per
     * stock. Each reply refreshes only that row, and only while the fragment is enabled.
     */
    private void subscribeStocks(final AbsListView listView, final List<Stock> stocks){
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                for(int i=0; i<stocks.size(); i++){
                    final Stock stock=stocks.get(i);

                    //延时行情
                    boolean delay = (stock.isUsExchange()&& !accountManager.isLoggedIn()) || (stock.isHkExchange() && i>=PAGE_SIZE && (!accountManager.isLoggedIn() || !accountManager.isProfessional()));
                    stock.setDelay(delay);

                    //request others info
                    quoteService.requestInstStatus(stock, stock.isUsExchange() || stock.isHsExchange() || accountManager.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int requestId, Stock stock) {
                            if(isEnable()) {
                                adapter.refreshItem(listView, stock);
                            }
                        }
                    });
                    quoteService.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int requestId, Stock stock) {
                            if(isEnable()) {
                                adapter.refreshItem(listView, stock);
                            }
                        }
                    });
                    // 盘中行情
                    quoteService.requestDyna(stock, stock.isUsExchange() || stock.isHsExchange() || accountManager.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int requestId, Stock stock) {
                            if (isEnable()) {
                                adapter.refreshItem(listView, stock);
                            }
                        }
                    });
                    // Pre- and post-market requests are made only for US stocks; statistics always
                    // pass true.
                    if (stock.isUsExchange()) {
                        // 盘前行情
                        quoteService.requestDynaPre(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int requestId, Stock stock) {
                                if (isEnable()) {
                                    adapter.refreshItem(listView, stock);
                                }
                            }
                        });
                        // 盘后行情
                        quoteService.requestDynaPost(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int requestId, Stock stock) {
                                if (isEnable()) {
                                    adapter.refreshItem(listView, stock);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (quoteService != null) {
            // Makes this fragment receive onConnected and onDisconnected from the subscriber until
            // onStop clears it.
            quoteService.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable(){
            @Override
            public void run() {
                // Registration is posted like the other quote work, so it runs in queue order
                // before the requests posted by the loadStocks call below.
                QuoteBridge.getInstance().addSubscriber(quoteService);
            }
        });
        // Every start rebuilds the list from row 0 in the current sort order, including a return
        // to this fragment.
        startIndex = 0;//start page index
        loadStocks(industry, startIndex, startIndex + LOAD_PAGE_SIZE - 1, (int) rateView.getTag());
    }
    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions restart only when the fragment is marked visible to the user; the posted
        // runnable checks for null again before it runs.
        if (quoteService != null && getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteService != null)
                        quoteService.startSubscriptions();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (quoteService != null && getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteService != null)
                        quoteService.stopSubscriptions();
                }
            });
        }
    }

    @Override
    public void onConnected() {
        // On reconnect, subscriptions restart only when the fragment is marked visible and the
        // subscriber still reports itself running.
        if (getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteService != null && quoteService.isRunning())
                        quoteService.startSubscriptions();
                }
            });
        }
    }

    @Override
    public void onDisconnected() {

    }
    @Override
    public void onStop() {
        super.onStop();
        if(quoteService != null) {
            // Listeners and the state listener are cleared at once, while release and removal from
            // QuoteBridge are posted like the rest of the quote work.
            quoteService.clearListeners();
            quoteService.setStateListener(null);
            postRunnable(new StaticInnerRunnable(){
                @Override
                public void run() {
                    if(quoteService != null)
                        quoteService.release();
                    QuoteBridge.getInstance().removeSubscriber(quoteService);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the stock-info requests and turns off the action-bar refresh button that
        // initViews turned on.
        apiRequest.unAllSubscription();
        getCustomActionBar().enableRefresh(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        // Reports this fragment as a singleton to the base class.
        return true;
    }

    /**
     * Looks up names for one batch with the account token and the comma list of codes. Each entry
     * under data.list is keyed by a stock's symbol-exchange string and supplies name, ei and
     * level. With symbols "A,B" and a list holding only A, only A is updated and B keeps its empty
     * name.
     */
    private void loadStockInfos(final List<Stock> stocks, String symbols){
        apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class).stockInfos(accountManager.getToken(), symbols), null, true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(Object result) {
                if(isEnable()){
                    // The raw response text comes from getParserResult, not from the result
                    // argument.
                    AbstractResult abstractResult = getParserResult();
                    JSONObject jsonObject;
                    JSONObject jsonObject1;
                    try {
                        // getJSONObject throws when "data" is missing or not an object. The catch
                        // then logs the error, and notifyDataSetChanged is skipped.
                        jsonObject = new JSONObject(abstractResult.getSource()).getJSONObject("data");
                        if(null != jsonObject && jsonObject.has("list")){
                            jsonObject1 = jsonObject.getJSONObject("list");
                            for(int i=0; i<stocks.size(); i++){
                                Stock stock = stocks.get(i);

                                if(jsonObject1.has(stock.getSymbolExchange())){
                                    JSONObject obj = jsonObject1.getJSONObject(stock.getSymbolExchange());
                                    // getString throws if an entry lacks name, ei or level. Stocks
                                    // before that entry keep their updates, later ones get none,
                                    // and the list is not notified.
                                    stock.setName(obj.getString("name"));
                                    stock.setEi(obj.getString("ei"));
                                    stock.setLevel(obj.getString("level"));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException", e);
                    }
                }
            }
            @Override
            public void onFailure(String code, String msg) {
                if(isEnable()){
                    // A failure shows the server's message as a toast, only while the fragment is
                    // still enabled.
                    showToast(msg);
                }
            }
        });
    }

}
