/*
 * Shows the stocks of one plate, given as the "stock" argument, in a list that pages, refreshes
 * and can be sorted by rate. loadPage fetches 20 rows per page, and onStocksLoaded merges them
 * into the adapter, sets the empty prompt and load-more state, and reapplies the rate sort. It
 * then passes the new rows to subscribeQuotes, which asks quotePusher for pushed updates that
 * redraw single rows. The shared fields page and rateLevel tie these paths together: every refresh
 * resets page to 1, and late responses for any other page are dropped. The lifecycle methods
 * register the subscriber with QuoteBridge in onStart, start and stop it on resume and pause, and
 * release it in onStop.
 */
package com.lorneza.app.fragment.quote;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.lorneza.app.cache.StockService;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.StockListAdapter2;
import com.lorneza.app.model.quote.HotPlateStock;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 板块股票列表 带排序功能.
 */
public class PlateStockListFragment extends BaseContentFragment implements ConnectionListener {

    private ListView listView;
    /**
     * Tagged with the fragment tag, or TAG when there is none. It holds every quote subscription
     * made for the loaded rows.
     */
    private QuoteSubscriber quotePusher;
    private RxApiRequest apiRequest;
    private SmartRefreshLayout refreshLayout;
    private AccountManager userPermission;
    /**
     * Wraps adapter to add the pull-mode load-more footer and the scroll listener. The rows
     * themselves live in adapter.
     */
    private LoadMoreAdapter<Stock> loadMoreAdapter;
    private StockListAdapter2 adapter;
    private PromptView promptView;
    private StockService stockCache;
    /**
     * A response holding exactly this many rows means another page may follow.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The plate being listed. Its name is the title, and its plate type and symbol select the rows
     * in loadPage.
     */
    private Stock stock;
    /**
     * Level of the header's right-hand drawable, cycling 0, 1, 2. Level 0 keeps server order, and
     * a non-zero level is passed as the sort order to QuoteSorter.
     */
    private int rateLevel = 0;
    /**
     * 1-based number of the newest page asked for. Responses and failures compare their own page
     * with it to tell whether they are still current.
     */
    private int page = 1;
    private TextView headerRateView;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stock = getArguments().getParcelable("stock");
        }
        apiRequest = new RxApiRequest();
        userPermission = AccountManager.getInstance(getContext());
        stockCache = new StockService(getContext());
        quotePusher = new QuoteSubscriber(getTag() == null ? TAG : getTag());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findViews must run first, because initViews uses listView, refreshLayout and
        // headerRateView.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(final View v) {
        if (stock != null) {
            setTitle(stock.getName());
        }

        promptView = v.findViewById(R.id.promptView);
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        listView = v.findViewById(R.id.listView);
        ViewStub viewStubHead = v.findViewById(R.id.viewStub_header);
        viewStubHead.setLayoutResource(R.layout.layout_header_stock);
        // The header only exists after inflate, so headerRateView is looked up after it.
        viewStubHead.inflate();
        headerRateView = v.findViewById(R.id.text_header_stock_rate);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        adapter = new StockListAdapter2(getContext());
        loadMoreAdapter = new LoadMoreAdapter<>(adapter);
        loadMoreAdapter.setAbsListView(listView);
        // listView gets the plain adapter, while loadMoreAdapter hooks into the same list through
        // setAbsListView.
        loadMoreAdapter.setIsPullMode(true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Bundle bundle = new Bundle();
                // The item is cast to Parcelable so StockDetailsFragment receives it under the
                // same "stock" key this fragment reads.
                bundle.putParcelable("stock", (Parcelable) adapter.getItem(position));
                replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", bundle);
            }
        });

        getCustomActionBar().enableRefresh(true);
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            // Kept per listener. A click counts only if more than 2000 ms have passed since the
            // last counted click: clicks at 0, 1500 and 2100 ms load, ignore and load.
            long lastClickTime = 0;
            @Override
            public void onClick(final View v) {
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    page = 1;
                    loadPage(page);
                } else {
                    Log.d("click too quick");
                }
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Page 1 makes onStocksLoaded clear the old rows before adding the new ones.
                page = 1;
                loadPage(page);
            }
        });

        loadMoreAdapter.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Row updates are paused while the list scrolls or flings and resume once it is
                // idle.
                adapter.setPaused((scrollState != SCROLL_STATE_IDLE));
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        });
        loadMoreAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request. onFailure steps it back if that page
                // fails.
                page++;
                loadPage(page);
            }
        });

        // Index 2 of getCompoundDrawables is the right-hand drawable. It is synced with rateLevel,
        // which outlives a recreated view.
        LevelListDrawable rateDrawable = (LevelListDrawable) headerRateView.getCompoundDrawables()[2];
        if (rateDrawable.getLevel() != rateLevel) {
            rateDrawable.setLevel(rateLevel);
        }
        headerRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                LevelListDrawable ld = (LevelListDrawable) ((TextView) view).getCompoundDrawables()[2];
                // Each click moves the level 0 to 1, 1 to 2, and anything else to 0, then re-sorts
                // the rows already loaded.
                if (ld.getLevel() == 0) {
                    rateLevel = 1;
                } else if (ld.getLevel() == 1) {
                    rateLevel = 2;
                } else {
                    rateLevel = 0;
                }
                ld.setLevel(rateLevel);
                sortByRate("rate", rateLevel);
                listView.setSelected(true);
                // Jumps back to the top so the reordered list is seen from its first row.
                listView.setSelection(0);
            }
        });

    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // Called from onStart, so every start reloads from the first page.
        page = 1;
        loadPage(page);
    }

    /**
     * Sorts the adapter's rows in place by key and order, keeps the header icon level equal to
     * order, and redraws the list.
     */
    private void sortByRate(final String key, final int order) {
        Log.d(key + " order by " + order);
        if (headerRateView != null) {
            LevelListDrawable rateDrawable = (LevelListDrawable) headerRateView.getCompoundDrawables()[2];
            if (order != rateDrawable.getLevel()) {
                rateDrawable.setLevel(order);
            }
        }

        QuoteSorter.sortStocks(adapter.getItems(), key, order);
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles a successful, current response. list may be null, and it is then treated as a short
     * page.
     */
    private void onStocksLoaded(List<Stock> list) {
        adapter.setPaused(false);
        refreshLayout.finishRefresh(true);
        if (page == 1) {
            // Only a first page replaces the rows. Later pages are appended after them.
            adapter.clear();
        }
        loadMoreAdapter.addMoreData(list);
        if (adapter.getItems().isEmpty()) {
            promptView.showPrompt(R.string.common_empty);
        } else {
            promptView.showContent();
        }
        // 20 rows leave load-more on; 13 rows, an empty list or null turn it off.
        if (list != null && list.size() == PAGE_SIZE) {
            loadMoreAdapter.setHasMore(true);
        } else {
            loadMoreAdapter.setHasMore(false);
        }
        // A first page comes in server order, so the rate sort resets to level 0, as in
        // RecommendListFragment.
        if (page == 1) {
            rateLevel = 0;
        }
        Drawable rateDrawable = headerRateView.getCompoundDrawables()[2];
        rateDrawable.setLevel(rateLevel);
        // A later page joins the rows in the rate order that the header shows.
        if (rateLevel != 0) {
            sortByRate("rate", rateLevel);
        }

        // Only the new rows are subscribed. Page 1 also drops the subscriptions of the rows it
        // replaced.
        subscribeQuotes(list, page);
    }

    /**
     * The parameter shadows the field. If a refresh sets the field to 1 while page 3 is loading,
     * the late page-3 response fails the check in handleHotPlateStock and is dropped.
     */
    private void loadPage(final int page) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class)
                .marketHomeBoardStockList(userPermission.getToken(), stock.getPlateType(), stock.getSymbol(), page, PAGE_SIZE),
                null, true, new OnDataLoader<HotPlateStock>() {

                    @Override
                    public void onSuccess(final HotPlateStock obj) {
                        handleHotPlateStock(obj);
                    }

                    @Override
                    public void onStart() {
                        Log.d(" HotPlateList onStart");
                        // isEnable guards every callback from touching the action bar or views
                        // once the fragment is no longer usable.
                        if (isEnable()) {
                            getCustomActionBar().refreshing(true);
                        }
                    }

                    public void handleHotPlateStock(HotPlateStock hotPlateStock) {
                        Log.d(" HotPlateList onSuccess");
                        if (isEnable() && page == PlateStockListFragment.this.page) {
                            getCustomActionBar().refreshing(false);
                            // A null response becomes a null list, which onStocksLoaded shows as
                            // an empty first page or as the end of the data.
                            List<Stock> list = hotPlateStock == null ? null : hotPlateStock.getList();
                            onStocksLoaded(list);
                        }
                    }

                    @Override
                    public void onFailure(final String code, final String msg) {
                        Log.d(TAG, " HotPlateList onFailure code:" + code + "," + msg);
                        if (isEnable()) {
                            // A failed later page is asked for again by the next load more, which
                            // the footer offers once the running load has ended.
                            if (page > 1 && page == PlateStockListFragment.this.page) {
                                PlateStockListFragment.this.page--;
                                loadMoreAdapter.setHasMore(true);
                            }
                            // The pull-to-refresh spinner and the action-bar spinner are stopped
                            // on every failure, and any old rows stay visible.
                            showToast(msg);
                            getCustomActionBar().refreshing(false);
                            refreshLayout.finishRefresh(false);
                            promptView.showContent();
                        }
                    }
                });
    }

    /**
     * Posted with postRunnable, so subscriptions run after the current work. On page 1, the
     * previous subscriptions are dropped first.
     */
    private void subscribeQuotes(final List<Stock> stocks, final int page) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (page == 1) {
                        quotePusher.unsubscribeAndClear();
                    }
                    for (int i = 0; stocks != null && i < stocks.size(); i++) {
                        Stock s = stocks.get(i);
                        // Fills each row from the local quote cache before any push arrives.
                        stockCache.fillQuote(s);
                        // Rows from the exchange checked by isHsExchange are never delayed. US
                        // rows are delayed for logged-out users. HK rows are delayed only after
                        // page 1, when the user is logged out or not professional: an HK row on
                        // page 2 for a logged-in non-professional is delayed, but on page 1 it is
                        // not.
                        s.setDelay(!s.isHsExchange() && (s.isUsExchange() && !userPermission.isLoggedIn()
                                || s.isHkExchange() && page > 1
                                && (!userPermission.isLoggedIn() || !userPermission.isProfessional())));
                        // The second argument is true for US and HS rows, and for any row when the
                        // user is professional. The same test is used for requestDyna.
                        quotePusher.requestInstStatus(s, s.isUsExchange() || s.isHsExchange() || userPermission.isProfessional(),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int action, Stock stock1) {
                                        if (PlateStockListFragment.this.isEnable()) {
                                            adapter.refreshItem(listView, stock1);
                                        }
                                    }
                                }
                        );
                        quotePusher.requestStatistics(s, true,
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int action, Stock stock1) {
                                        if (PlateStockListFragment.this.isEnable()) {
                                            adapter.refreshItem(listView, stock1);
                                        }
                                    }
                                }
                        );
                        quotePusher.requestDyna(s, s.isUsExchange() || s.isHsExchange() || userPermission.isProfessional(),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int action, Stock stock1) {
                                        // Unlike the other listeners, this one also skips redraws
                                        // while the fragment is not visible to the user.
                                        if (PlateStockListFragment.this.isEnable() && getUserVisibleHint()) {
                                            adapter.refreshItem(listView, stock1);
                                        }
                                    }
                                }
                        );
                        // Only US rows get the pre-market and post-market subscriptions.
                        if (s.isUsExchange()) {
                            quotePusher.requestDynaPre(s, true,
                                    new ReceiveListener<Stock>() {
                                        @Override
                                        public void onReceive(int action, Stock stock1) {
                                            if (PlateStockListFragment.this.isEnable()) {
                                                adapter.refreshItem(listView, stock1);
                                            }
                                        }
                                    });
                        }
                        if (s.isUsExchange()) {
                            quotePusher.requestDynaPost(s, true,
                                    new ReceiveListener<Stock>() {
                                        @Override
                                        public void onReceive(int action, Stock stock1) {
                                            if (PlateStockListFragment.this.isEnable()) {
                                                adapter.refreshItem(listView, stock1);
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
     * Built once in the static block and shared by every onCreateView call to make its join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("PlateStockListFragment.java", PlateStockListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.PlateStockListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 377);
    }

    /**
     * Body of onCreateView as run by the aspect. The super call is made, but the view returned is
     * fragment_list_refresh, inflated without attaching it to container.
     */
    static final View createFragmentView(PlateStockListFragment fragment, final LayoutInflater inflater, final ViewGroup container,
                final Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect receives a closure wrapping the state array. Whatever it returns is cast
            // to View and becomes this fragment's view.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new PlateStockListFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The declared return type lets callers write throw sneakyThrow(...), so the compiler
        // treats the path as ending there.
        throw (T) thrown;
    }

    /**
     * Gives the static createFragmentView a way to reach super.onCreateView, which a static method
     * cannot call directly.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        postRunnable(new BaseFragment.StaticInnerRunnable() {
            @Override
            public void run() {
                if (quotePusher != null) {
                    // Restarts the subscriptions that onPause stopped.
                    quotePusher.startSubscriptions();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quotePusher != null) {
                    quotePusher.stopSubscriptions();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (quotePusher != null) {
            // Registers this fragment so onConnected can restart the subscriptions after a
            // reconnect.
            quotePusher.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                // Adds the subscriber to the shared bridge. onStop removes it again in the same
                // posted order.
                QuoteBridge.getInstance().addSubscriber(quotePusher);
            }
        });

        // Reloads page 1 on every start, which also replaces the subscriptions through
        // subscribeQuotes.
        initData(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (quotePusher != null) {
            // Listeners are detached at once, so no callback reaches the stopped fragment. Release
            // and removal from the bridge are posted after any earlier posted work.
            quotePusher.setStateListener(null);
        }
        if (quotePusher != null) {
            quotePusher.clearListeners();
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quotePusher != null) {
                    quotePusher.release();
                }
                QuoteBridge.getInstance().removeSubscriber(quotePusher);
            }
        });
    }

    @Override
    public void onConnected() {
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                // Subscriptions are restarted only when the subscriber reports that it is running.
                if (quotePusher != null && quotePusher.isRunning()) {
                    quotePusher.startSubscriptions();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onDestroyView() {
        // Turns off the action-bar refresh button enabled in initViews, then unsubscribes all
        // requests started through apiRequest.
        getCustomActionBar().enableRefresh(false);
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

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
