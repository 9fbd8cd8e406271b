/*
 * Shows one market's recommended stocks as a paged, sortable list and keeps each row updated from
 * live quote streams. loadPage asks the trade API for pages of PAGE_SIZE rows, and onStocksLoaded
 * merges each reply into the adapters. subscribeStocks then hands that page's stocks to a
 * QuoteSubscriber, whose callbacks redraw single rows. The page and rateSortLevel fields are
 * shared by the request callbacks, the load-more and refresh listeners and the sort header.
 * onCreate must run first to build the services from the "market" argument; onActivityCreated
 * wires the views; onStart registers the subscriber with QuoteBridge and reloads page 1, and
 * onStop releases it; the visibility hooks start and stop the subscriptions in between.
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
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.cache.StockService;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.StockListAdapter2;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.quote.Market;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.QuoteSorter;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.listview.LoadMoreAdapter;
import com.lorneza.app.view.listview.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;

/**
 * Acts as the quote connection's ConnectionListener, so subscriptions can be restarted on
 * reconnect; onStart sets it as the listener and onStop clears it.
 */
public class RecommendListFragment extends BaseContentFragment implements ConnectionListener {
    /**
     * Sent as the page size and reused to decide if more pages exist: a reply of exactly 20 rows
     * turns load more on, while 19 or fewer rows, or a null reply, turns it off.
     */
    private static final int PAGE_SIZE = 20;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Owns the item list that clicks, sorting, quote refreshes and the onStop save all read; rows
     * are added to it only through loadMoreAdapter.
     */
    private StockListAdapter2 listAdapter;
    /**
     * Wraps listAdapter and is the adapter actually set on listView, adding the paging footer and
     * the load-more callback.
     */
    private LoadMoreAdapter<Stock> loadMoreAdapter;
    private StockService stockStore;
    private QuoteSubscriber quoteSubscriber;
    private RxApiRequest apiRequest;
    private TextView stockRateText;
    private TextView stockNameText;
    private ViewStub footerStub;
    private PromptView promptView;
    private View noticeView;
    /**
     * Read from the "market" argument; most methods dereference market and exchange without a null
     * check, so the fragment needs that argument.
     */
    private Market market;
    private String exchange;
    private AccountManager accountInfo;
    /**
     * Runs the background cache read and the quote-list write; its tasks are cleared in
     * onDestroyView.
     */
    private RxTaskManager requestQueue;
    private ObserverManager observerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            market = getArguments().getParcelable("market");
            // getExchange is called on whatever getParcelable returned, so the bundle must hold a
            // Market under "market" when arguments are present.
            exchange = market.getExchange();
        }

        apiRequest = new RxApiRequest();
        accountInfo = AccountManager.getInstance(getContext());
        stockStore = new StockService(getContext());
        // Looked up by service name; initViews registers this fragment with it for the
        // "recomendRefresh" event and onDestroyView unregisters it.
        observerManager = (ObserverManager) getAppService("ObserverManager");
        // The subscriber's name joins TAG and the exchange, so fragments for different markets get
        // distinct names; with no arguments the exchange part is the text "null".
        quoteSubscriber = new QuoteSubscriber(TAG + exchange);
        requestQueue = new RxTaskManager();
    }

    /**
     * Set by the static initializer before any instance exists, so onCreateView can always read
     * it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("RecommendListFragment.java", RecommendListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.RecommendListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 89);
    }

    /**
     * Called back by the aspect's closure. It runs the base onCreateView only for its side effects
     * and drops that result, then inflates the refresh-list layout without attaching it, because
     * the returned view is attached by the fragment manager.
     */
    static final View createFragmentView(RecommendListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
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
            // The aspect's return value is cast straight to View, so whatever it returns must be
            // the view produced by createFragmentView, or a ClassCastException follows.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new RecommendListFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * Lets the static createFragmentView reach the base onCreateView, which a static method cannot
     * call through super.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has returned the layout, so getView is
        // non-null; initViews relies on every field that findViews sets.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setDividerHeight(0);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The header stub is inflated on each new view; a stub can be inflated only once, so
        // findViews must run once per created view.
        ViewStub headerStub = (ViewStub) view.findViewById(R.id.viewStub_header);
        headerStub.setLayoutResource(R.layout.layout_header_stock);
        headerStub.inflate();
        // The header text views exist only after the inflate above, because they come from
        // layout_header_stock.
        stockNameText = (TextView) view.findViewById(R.id.text_header_stock_name);
        stockRateText = (TextView) view.findViewById(R.id.text_header_stock_rate);
        // The footer stub stays uninflated; initViews inflates it only when the delay notice is
        // shown.
        footerStub = (ViewStub) view.findViewById(R.id.viewStub_footer);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {

        listAdapter = new StockListAdapter2(getContext());
        loadMoreAdapter = new LoadMoreAdapter<Stock>(listAdapter);
        loadMoreAdapter.setAbsListView(listView);
        // Pull mode is switched on before the adapter is attached to the list.
        loadMoreAdapter.setIsPullMode(true);
        listView.setAdapter(loadMoreAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Stock> stocks = listAdapter.getItems();
                Bundle bundle = new Bundle();
                // The whole current list plus the clicked index is passed, so the details screen
                // can page through the same stocks; the cast requires getItems to return an
                // ArrayList.
                bundle.putParcelableArrayList("stocks", (ArrayList<Stock>) stocks);
                bundle.putInt("position", position);//当前点击的position
                getParentContentFragment().replaceParentFragment(
                        StockDetailsTabFragment.class, "StockDetailsTabFragment", bundle);
                // The entrance page label is the recommend-tab string formatted with the market
                // name.
                AnalyticsProvider.getInstance().track2("check_stock",
                        EventConstants.entrancePage(
                                String.format(getString(R.string.quote_tab_recommend_option),
                                        market.getName())));
            }
        });
        loadMoreAdapter.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Row binding is paused while the list is moving and resumed at SCROLL_STATE_IDLE;
                // onStocksLoaded also resumes it.
                listAdapter.setPaused(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                Log.d(exchange + " onScrollStateChanged " + (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The field is raised before the request; if that page fails, onFailure lowers it
                // again so the same page is requested next time.
                page++;
                loadPage(page);
            }
        });
        // Index 2 of getCompoundDrawables is the right-hand drawable, which must be a
        // LevelListDrawable. rateSortLevel outlives the view, so a recreated header shows the last
        // chosen order.
        final LevelListDrawable rateDrawable = (LevelListDrawable) stockRateText.getCompoundDrawables()[2];
        if (rateDrawable.getLevel() != rateSortLevel) {
            rateDrawable.setLevel(rateSortLevel);
        }
        stockRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click moves the level 0 → 1 → 2 → 0. Moving from 0 logs the rise label and
                // moving from 1 logs the fall label, for market types "1", "2" and "3" only;
                // moving from 2 back to 0 logs nothing.
                LevelListDrawable ld = (LevelListDrawable) ((TextView) view).getCompoundDrawables()[2];
                if (ld.getLevel() == 0) {
                    if (market.getType().equals("1")) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change", EventConstants.changeListType("涨幅", "精选中概股"));
                    } else if (market.getType().equals("3")) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change", EventConstants.changeListType("涨幅", "精选美股"));
                    } else if (market.getType().equals("2")) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change", EventConstants.changeListType("涨幅", "精选港股"));
                    }
                    rateSortLevel = 1;
                } else if (ld.getLevel() == 1) {
                    if (market.getType().equals("1")) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change", EventConstants.changeListType("跌幅", "精选中概股"));
                    } else if (market.getType().equals("3")) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change", EventConstants.changeListType("跌幅", "精选美股"));
                    } else if (market.getType().equals("2")) {
                        AnalyticsProvider.getInstance().track2("quotes_feature_change", EventConstants.changeListType("跌幅", "精选港股"));
                    }
                    rateSortLevel = 2;
                } else {
                    rateSortLevel = 0;
                }
                ld.setLevel(rateSortLevel);
                // The adapter's items are reordered in place; the list then scrolls to the first
                // row so the top of the new order is visible.
                sortList("rate", rateSortLevel);
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View v) {
                getParentContentFragment().replaceParentFragment(
                        SearchFragment.class, "SearchFragment", null);
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // A pull refresh restarts from page 1, whose success clears the old rows and
                // resets the sort.
                page = 1;
                loadPage(page);
                AnalyticsProvider.getInstance().track2("quotes_drop_refresh",
                        EventConstants.listType(String.format(getString(R.string.quote_tab_recommend_option),
                                market.getName())));
            }
        });

        if (exchange.startsWith("HK")) {
            if (!accountInfo.isProfessional()) {
            }
        } else if (exchange.startsWith("US") || exchange.startsWith("ETF") || TextUtils.isEmpty(exchange)) {
            // The notice appears only for a logged-out user while the session flag "notice_delay"
            // is unset or true; it applies to US, ETF and empty exchanges.
            if (!accountInfo.isLoggedIn() && getSession().getBoolean("notice_delay", true)) {
                footerStub.setLayoutResource(R.layout.layout_notice_delay);
                noticeView = footerStub.inflate();
                noticeView.findViewById(R.id.text_notice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getParentContentFragment().replaceParentFragment(UserLoginFragment.class, UserLoginFragment.class.getName(), null);
                    }
                });
                noticeView.findViewById(R.id.button_close_notice).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Storing false in the session keeps the notice hidden on later
                                // views, not just this one.
                                getSession().put("notice_delay", false);
                                noticeView.setVisibility(View.GONE);
                            }
                        });
            }
        }
        // Registered after all listeners are set, so an incoming "recomendRefresh" event finds the
        // list ready; onDestroyView undoes this.
        observerManager.register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Called from onStart with null, so each return to the started state reloads page 1 and
        // clears any sort.
        page = 1;
        loadPage(page);
    }

    @Subscribe("recomendRefresh")
    public void onRecomendRefresh(boolean flag) {
        if (flag) {
            if (isVisible() && getUserVisibleHint()) {
                getCustomActionBar().refreshing(true);
                page = 1;
                loadPage(page);
            }
        }
    }

    /**
     * 0 means server order, while 1 and 2 are the two orders of the rate column; a successful
     * page-1 reply resets it to 0.
     */
    private int rateSortLevel = 0;

    /**
     * The null check covers calls made before findViews has run. The icon is changed only when the
     * requested order differs from it, and the adapter's own list is sorted in place before the
     * rows are redrawn.
     */
    private void sortList(String orderBy, int order) {
        Log.d(orderBy + " order by " + order);
        if (stockRateText != null) {
            final LevelListDrawable rateDrawable = (LevelListDrawable) stockRateText.getCompoundDrawables()[2];
            if (order != rateDrawable.getLevel()) {
                rateDrawable.setLevel(order);
            }
        }
        QuoteSorter.sortStocks(listAdapter.getItems(), orderBy, order);
        listAdapter.notifyDataSetChanged();
    }

    private void onStocksLoaded(List<Stock> stocks) {
        listAdapter.setPaused(false);
        refreshLayout.finishRefresh(true);
        // Page 1 replaces the rows and any later page appends; for example, a refresh that returns
        // 12 rows leaves exactly those 12.
        if (page == 1) {
            listAdapter.clear();
        }
        loadMoreAdapter.addMoreData(stocks);
        // The empty prompt depends on the merged list, not the reply: an empty page 3 still shows
        // content when pages 1 and 2 hold rows.
        if (listAdapter.getItems().isEmpty()) {
            promptView.showPrompt(R.string.common_empty);
        } else {
            promptView.showContent();
        }
        if (stocks != null && stocks.size() == PAGE_SIZE) {
            loadMoreAdapter.setHasMore(true);
        } else {
            loadMoreAdapter.setHasMore(false);
        }
        // addMoreData may rebuild the rows, so the header icon is set again from rateSortLevel,
        // which is 0 after a first page and otherwise the user's current choice; a later page's
        // rows are then sorted into that order.
        stockRateText.getCompoundDrawables()[2].setLevel(rateSortLevel);
        if (rateSortLevel != 0) {
            sortList("rate", rateSortLevel);
        }
        // Only the new page's stocks are subscribed; the page number lets subscribeStocks drop the
        // old subscriptions on page 1 and keep them on later pages.
        subscribeStocks(listView, stocks, page);
    }

    private void loadCachedStocks() {
        // Reads the cached recommend list for this account and market type in the background. A
        // non-empty cache is shown as the current page without a request, while a null or empty
        // cache falls back to requesting page 1. isEnable drops results that arrive after the
        // fragment is gone.
        requestQueue.executeLoader(new RxTaskManager.ResultLoader<List<Stock>>() {
            @Override
            public List<Stock> load(String id) {
                return stockStore.findRecommendListByType(accountInfo.getSuid(), market.getType());
            }

            @Override
            public void accept(List<Stock> stocks) {
                if (isEnable()) {
                    if (stocks != null && !stocks.isEmpty()) {
                        onStocksLoaded(stocks);
                    } else {
                        page = 1;
                        loadPage(page);
                    }
                }
            }
        });
    }

    /**
     * The last page requested: 1 after a refresh, raised by load more, and lowered again after a
     * failed later page.
     */
    private int page = 1;

    /**
     * The parameter shadows the field, so the callbacks below test the page that was requested,
     * while onStocksLoaded reads the field. A reply for a page that is no longer the field's (a
     * refresh came in between) is dropped.
     */
    private void loadPage(int page) {
        // The request carries the account token, the market type, the page number and PAGE_SIZE.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).selectList(accountInfo.getToken(), market.getType(), page, PAGE_SIZE), "list", true,
                new OnDataLoader<List<Stock>>() {
                    @Override
                    public void onSuccess(List<Stock> stocks) {
                        Log.d(market.getType() + " getSelectList onSuccess ");
                        // Example: the user loads page 3 and then pulls to refresh, so the field
                        // becomes 1; the late page-3 reply compares 3 with 1 and is discarded.
                        if (isEnable() && page == RecommendListFragment.this.page) {
                            getCustomActionBar().refreshing(false);
                            if (page == 1) {
                                // Fresh first-page rows arrive in server order, so the sort state
                                // and the header icon are reset before the rows are merged.
                                final LevelListDrawable rateDrawable = (LevelListDrawable) stockRateText.getCompoundDrawables()[2];
                                rateSortLevel = 0;
                                rateDrawable.setLevel(rateSortLevel);
                            }
                            onStocksLoaded(stocks);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String msg) {
                        Log.d(TAG, "getSelectList onFailure code:" + errorCode + "," + msg);
                        if (isEnable()) {
                            // A failed later page is asked for again by the next load more, which
                            // the footer offers once the running load has ended.
                            if (page > 1 && page == RecommendListFragment.this.page) {
                                RecommendListFragment.this.page--;
                                loadMoreAdapter.setHasMore(true);
                            }
                            showToast(msg);
                            getCustomActionBar().refreshing(false);
                            refreshLayout.finishRefresh(false);
                            promptView.showContent();
                        }
                    }

                    @Override
                    public void onStart() {
                        Log.d("getSelectList onStart");
                        if (isEnable()) {
                            // The full-screen loading prompt is shown only for a first page
                            // outside a pull refresh, so a pull refresh keeps its own indicator
                            // and load more keeps the rows on screen.
                            if (!refreshLayout.isRefreshing() && page == 1) {
                                promptView.showLoading();
                            }
                        }
                    }
                });
    }

    @Deprecated
    private void cacheStocks(final List<Stock> stocks) {
        // A null or empty list is never written, so a stored list is not replaced by an empty one.
        if (stocks == null || stocks.isEmpty()) {
            return;
        }
        requestQueue.executeConsumer(new RxTaskManager.StringConsumer() {
            @Override
            public void consume(String e) {
                stockStore.updateRecommendList(accountInfo.getSuid(), market.getType(), stocks);
            }
        });
    }

    private void subscribeStocks(final AbsListView absListView, final List<Stock> stocks, final int page) {
        if (isEnable()) {
            Log.d(exchange + " subscriberData ");
            // The work is posted through postRunnable rather than run inline, and isEnable is
            // checked before posting it.
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (page == 1) {
                        // A first page drops every earlier subscription, so stocks left from
                        // before a refresh stop updating.
                        quoteSubscriber.unsubscribeAndClear();
                    }
                    for (int i = 0; stocks != null && i < stocks.size(); i++) {
                        final Stock stock = stocks.get(i);
                        // Each stock first takes its stored quote, so rows show values before the
                        // live data arrives.
                        stockStore.fillQuote(stock);
                        // HS stocks are never delayed, US stocks are delayed only when logged out,
                        // and HK stocks are delayed only beyond page 1 for a logged-out or
                        // non-professional user. Example: an HK stock on page 2 for a logged-in,
                        // non-professional account is delayed, while the same stock on page 1 is
                        // not.
                        stock.setDelay(!stock.isHsExchange() && ((stock.isUsExchange()
                                && !accountInfo.isLoggedIn()) ||
                                (stock.isHkExchange() && page > 1 && (!accountInfo.isLoggedIn() || !accountInfo.isProfessional()))));
                        // The flag is true for US and HS stocks, and for any stock when the
                        // account is professional.
                        quoteSubscriber.requestInstStatus(stock,
                                (stock.isUsExchange() || stock.isHsExchange() || accountInfo.isProfessional()),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int type, Stock data) {
                                        if (isEnable()) {
                                            // refreshItem is given the list view so the adapter
                                            // can redraw the row for this stock.
                                            listAdapter.refreshItem(listView, data);
                                        }
                                    }
                                });
                        quoteSubscriber.requestStatistics(stock,
                                true, new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int type, Stock data) {
                                        if (isEnable()) {
                                            listAdapter.refreshItem(listView, data);
                                        }
                                    }
                                });
                        quoteSubscriber.requestDyna(stock,
                                (stock.isUsExchange() || stock.isHsExchange() || accountInfo.isProfessional()),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int type, Stock data) {
                                        // Unlike the other streams, these updates are drawn only
                                        // while the fragment is user-visible.
                                        if (isEnable() && getUserVisibleHint()) {
                                            listAdapter.refreshItem(listView, data);
                                        }
                                    }
                                });
                        // Pre-market and after-hours streams are requested only for US stocks.
                        if (stock.isUsExchange()) {
                            quoteSubscriber.requestDynaPre(stock, true, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int type, Stock data) {
                                    if (isEnable()) {
                                        listAdapter.refreshItem(listView, data);
                                    }
                                }
                            });
                        }
                        if (stock.isUsExchange()) {
                            quoteSubscriber.requestDynaPost(stock, true, new ReceiveListener<Stock>() {
                                @Override
                                public void onReceive(int type, Stock data) {
                                    if (isEnable()) {
                                        listAdapter.refreshItem(listView, data);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions restart only when this tab is user-visible and its parent is shown;
        // getParentFragment is dereferenced, so the fragment must be nested in a parent fragment.
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        quoteSubscriber.startSubscriptions();
                    }
                    // The viewed-market event is labelled by exchange: an empty exchange, an HK
                    // exchange, and every other exchange each get their own label.
                    if (TextUtils.isEmpty(exchange)) {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("精选", null));
                    } else if (exchange.startsWith("HK")) {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("精选港股", null));
                    } else {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("精选美股", null));
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so subscriptions are stopped only for the tab that had started them.
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        quoteSubscriber.stopSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Acts only while resumed and user-visible; hiding stops the subscriptions and showing
        // starts them again.
        if (getUserVisibleHint() && isResumed()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        if (hidden) {
                            quoteSubscriber.stopSubscriptions();
                        } else {
                            quoteSubscriber.startSubscriptions();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super replaces it, so only a real change starts or stops
        // anything. Before onCreate the subscriber is null, and nothing is done then.
        boolean oldHint = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && quoteSubscriber != null) {
            if (isVisibleToUser != oldHint) {
                if (isVisibleToUser) {
                    postRunnable(new StaticInnerRunnable() {
                        @Override
                        public void run() {
                            if (quoteSubscriber != null) {
                                quoteSubscriber.startSubscriptions();
                            }
                        }
                    });
                    // Here the event is logged at once, while onResume logs it inside the posted
                    // runnable.
                    if (TextUtils.isEmpty(exchange)) {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("精选", null));
                    } else if (exchange.startsWith("HK")) {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("精选港股", null));
                    } else {
                        AnalyticsProvider.getInstance().track2("view_contact_price", EventConstants.productMarket("精选美股", null));
                    }
                } else {
                    postRunnable(new StaticInnerRunnable() {
                        @Override
                        public void run() {
                            if (quoteSubscriber != null) {
                                quoteSubscriber.stopSubscriptions();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (quoteSubscriber != null) {
            // The listener is set before the subscriber joins the bridge, so a connect reported
            // after joining reaches onConnected.
            quoteSubscriber.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                QuoteBridge.getInstance().addSubscriber(quoteSubscriber);
            }
        });
        // Every start reloads page 1; onSuccess then resets the sort and onStocksLoaded replaces
        // the rows.
        initData(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Listeners are removed at once, while release and removal from the bridge wait for the
        // posted runnable; release runs before removeSubscriber.
        if (quoteSubscriber != null) {
            quoteSubscriber.setStateListener(null);
        }
        if (quoteSubscriber != null) {
            quoteSubscriber.clearListeners();
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quoteSubscriber != null) {
                    quoteSubscriber.release();
                }
                QuoteBridge.getInstance().removeSubscriber(quoteSubscriber);
            }
        });
        // Only the user-visible tab saves its current quotes, in the background, and an empty list
        // is skipped.
        if (getUserVisibleHint()) {
            requestQueue.executeConsumer(new RxTaskManager.StringConsumer() {
                @Override
                public void consume(String e) {
                    if (listAdapter != null && listAdapter.getItems().size() > 0) {
                        stockStore.updateQuoteList(listAdapter.getItems());
                    }
                }
            });
        }
    }

    @Override
    public void onConnected() {
        // Resubscribes after a reconnect, but only for the visible tab and only when the
        // subscriber reports it is running.
        if (getUserVisibleHint() && !getParentFragment().isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null && quoteSubscriber.isRunning()) {
                        quoteSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDestroyView() {
        // Pending API replies and background tasks are cancelled before the view goes, so none of
        // their callbacks touches released views. The page and rateSortLevel fields survive for
        // the next view.
        getCustomActionBar().refreshing(false);
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (requestQueue != null) {
            requestQueue.clearSubscriptions();
        }
        observerManager.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * These three overrides answer the base fragment's navigation queries with fixed values.
     */
    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
