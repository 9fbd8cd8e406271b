/*
 * Shows a list of paired Hong Kong and A-share stocks, each with the premium of one side over the
 * other. loadAhList fetches the pairs from the trade API, showAhList builds a Stock for each side
 * of every pair, and computePremiums subscribes both sides to quote data through a single
 * QuoteSubscriber. When the last pair's prices arrive, the items are sorted and handed to the
 * adapter. The subscriber is created in onCreate and registered with QuoteBridge in onStart, which
 * also reloads the list; it is started and stopped in onResume and onPause while the page is
 * visible, and released in onStop. Pull-to-refresh, the action-bar refresh button and the rate
 * header's sort toggle all act on the same adapter items.
 */
package com.lorneza.app.fragment.quote;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.AhListAdapter;
import com.lorneza.app.model.quote.AhListInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.QuoteSorter;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * Implements ConnectionListener so the quote connection can call onConnected, which restarts the
 * subscriptions after a reconnect.
 */
public class AHListFragment extends BaseContentFragment implements ConnectionListener {

    private PromptView promptView;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private TextView rateView;

    private AhListAdapter adapter;
    private RxApiRequest apiRequest;
    private AccountManager appSettings;
    private QuoteSubscriber stockSubscriber;

    /**
     * Holds the rate string from the latest successful response. computePremiums divides each
     * H-share price by it, so it must be set before those callbacks fire.
     */
    private String rate;
    /**
     * Read from the fragment arguments and used in the subscriber tag and in log lines. It stays
     * null when no arguments were given.
     */
    private String exchange;
    /**
     * Makes sure showItems runs only once per load. onStart of the loader resets it, and the first
     * premium computed for the last pair sets it.
     */
    private boolean premiumLoaded;
    /**
     * The header's right-hand drawable: level 0 and level 1 are the two sort orders that
     * applySortOrder passes to QuoteSorter.
     */
    private LevelListDrawable sortIcon;
    /**
     * Hidden only for logged-in professional users, matching the delay flag that showAhList puts
     * on H-share stocks.
     */
    private TextView delayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        appSettings = AccountManager.getInstance(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            exchange = bundle.getString("exchange");
        }
        // Names the subscriber after TAG plus the exchange. With no arguments the string
        // concatenation appends "null".
        stockSubscriber = new QuoteSubscriber(TAG + exchange);
    }

    /**
     * Filled by the static initializer below, so it is set before any onCreateView call builds a
     * join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("AHListFragment.java", AHListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.AHListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 72);
    }

    /**
     * The body the aspect proceeds to. It runs the superclass onCreateView for its side effects,
     * discards that result, and inflates fragment_list_refresh without attaching it, leaving the
     * attach to the fragment manager.
     */
    static final View proceedOnCreateView(AHListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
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
            // The aspect's advice receives the linked closure and returns what proceedOnCreateView
            // produced, cast back to View.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new AHListFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // unchanged.
        throw (T) thrown;
    }

    // Gives the static proceedOnCreateView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView is only non-null after onCreateView has
        // returned. findViews must run before initViews, which uses listView, rateView and
        // refreshLayout.
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = view.findViewById(R.id.promptView);
        listView = view.findViewById(R.id.listView);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // rateView and delayView live in the header layout, so they can only be found after the
        // stub inflates. A ViewStub removes itself on inflate, so this runs once per view.
        ViewStub headerStub = view.findViewById(R.id.viewStub_header);
        headerStub.setLayoutResource(R.layout.layout_header_ah);
        headerStub.inflate();
        rateView = view.findViewById(R.id.text_header_ah_rate);
        delayView = view.findViewById(R.id.list_item_stock_delay);
        if (appSettings.isLoggedIn() && appSettings.isProfessional()) {
            delayView.setVisibility(View.GONE);
        } else {
            delayView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.stock_market_ah));

        adapter = new AhListAdapter(getContext());
        //noinspection ConstantConditions
        listView.setAdapter(adapter);
        // Opens the details page with the H-share Stock of every row plus the tapped position. The
        // list is taken in the adapter's current order, so the position indexes the same row after
        // any sort.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Stock> stockIdList = new ArrayList<>();
                List<AhListInfo.AhInfo> stockList = adapter.getItems();
                for (int i = 0; i < stockList.size(); i++) {
                    AhListInfo.AhInfo info = stockList.get(i);
                    stockIdList.add(info.getHk_stock());
                }
                Bundle bundle = new Bundle();
                // Safe as written because stockIdList is created as an ArrayList just above.
                bundle.putParcelableArrayList("stocks", (ArrayList<? extends Parcelable>) stockIdList);
                bundle.putInt("position", position);
                setContentFragment(StockDetailsTabFragment.class,
                        "StockDetailsTabFragment",
                        bundle);
            }
        });

        //noinspection ConstantConditions
        getCustomActionBar().enableRefresh(true);
        //noinspection ConstantConditions
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            // Kept per listener and starting at 0, so the first click always passes the two-second
            // check.
            long lastClickTime = 0L;

            @Override
            public void onClick(View v) {
                // ignore refresh clicks within two seconds of the last one
                if ((System.currentTimeMillis() - lastClickTime) > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    // Drops the current quote subscriptions before the reload, so computePremiums
                    // can subscribe the new pairs from scratch.
                    postRunnable(new StaticInnerRunnable() {
                        @Override
                        public void run() {
                            if (stockSubscriber != null) {
                                stockSubscriber.unsubscribeAndClear();
                            }
                        }
                    });
                    loadAhList();
                } else {
                    Log.d("click too quick");
                }
            }
        });
        // Pull-to-refresh does the same clear-and-reload as the refresh button, but without the
        // two-second guard.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (stockSubscriber != null) {
                            stockSubscriber.unsubscribeAndClear();
                        }
                    }
                });
                loadAhList();
            }
        });
        // Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom).
        // The cast requires the header layout to set a LevelListDrawable there.
        sortIcon = (LevelListDrawable) rateView.getCompoundDrawables()[2];
        sortIcon.setLevel(0);
        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LevelListDrawable sortIcon = (LevelListDrawable) ((TextView) view).getCompoundDrawables()[2];
                // Toggles between the two orders: 0 becomes 1, and 1 or any other level becomes 0.
                int level = sortIcon.getLevel() == 0 ? 1 : 0;
                sortIcon.setLevel(level);
                applySortOrder(level);
                listView.setSelected(true);
                // Scrolls back to the first row after the reorder, so the new top of the list is
                // in view.
                listView.setSelection(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Called from onStart, so the list reloads every time the fragment starts again, not only
        // on first creation.
        loadAhList();
    }

    private void loadAhList() {
        // Each callback checks isEnable before touching views, so a response that arrives after
        // the fragment is gone changes nothing.
        OnDataLoader<AhListInfo> onDataLoader = new OnDataLoader<AhListInfo>() {
            @Override
            public void onStart() {
                Log.d(exchange + " getAhlist onStart");
                if (isEnable()) {
                    //noinspection ConstantConditions
                    getCustomActionBar().refreshing(true);
                    // Reset to 0 because showItems always sorts by order 0. The icon then matches
                    // the list that appears.
                    sortIcon.setLevel(0);
                    // Cleared so that the last pair's first premium in this load triggers
                    // showItems again.
                    premiumLoaded = false;
                }
            }

            @Override
            public void onSuccess(AhListInfo ahListInfo) {
                Log.d(exchange + " getAhlist onSuccess");
                if (isEnable()) {
                    // The action-bar spinner keeps running here. showItems turns it off once the
                    // premiums are in.
                    refreshLayout.finishRefresh(true);
                    showAhList(ahListInfo);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, exchange + " getAhlist onFailure code:" + code + "," + message);
                if (isEnable()) {
                    //noinspection ConstantConditions
                    getCustomActionBar().refreshing(false);
                    refreshLayout.finishRefresh(true);
                    // With null, showAhList does nothing, so the previously shown rows stay as
                    // they are.
                    showAhList(null);
                }
            }
        };
        // Sends the request with the signed-in user's token. onDataLoader gets onStart, then
        // either onSuccess or onFailure.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
                .marketAHList(appSettings.getToken()), null, true, onDataLoader);
    }

    /**
     * 排序
     */
    private void applySortOrder(int orderBy) {
        // Syncs the header icon with orderBy when they differ, then sorts the adapter's item list
        // in place and redraws the rows.
        Log.d(" order by " + orderBy);
        if (rateView != null) {
            LevelListDrawable drawable = (LevelListDrawable) this.rateView.getCompoundDrawables()[2];
            if (orderBy != drawable.getLevel()) {
                drawable.setLevel(orderBy);
            }
        }
        List<AhListInfo.AhInfo> stockList = adapter.getItems();

        QuoteSorter.sortAhList(stockList, orderBy);
        adapter.notifyDataSetChanged();
    }

    /**
     * Turns each response row into two Stock objects, an H-share side and an A-share side, stored
     * back on the row. The adapter is not touched here: rows appear only when computePremiums
     * reaches showItems.
     */
    private void showAhList(AhListInfo ahListInfo) {
        if (isEnable() && ahListInfo != null) {
            List<AhListInfo.AhInfo> items = ahListInfo.getList();
            if (items != null && (!items.isEmpty())) {
                for (AhListInfo.AhInfo item : items) {
                    Stock hks = new Stock();
                    hks.setMarket(item.getMarket());
                    hks.setName(item.getName());
                    hks.setExchange(item.getExchange());
                    hks.setSymbol(item.getSymbol());
                    // The H-share side is marked delayed for HK-exchange stocks unless the user is
                    // both logged in and professional, the same rule that shows delayView.
                    hks.setDelay(hks.isHkExchange() && (!appSettings.isLoggedIn() || !appSettings.isProfessional()));
                    item.setHk_stock(hks);
                    Stock hss = new Stock();
                    hss.setMarket(item.getA_market());
                    hss.setName(item.getA_name());
                    hss.setExchange(item.getA_exchange());
                    hss.setSymbol(item.getA_symbol());
                    // Only the A-share side carries the ei value from the response.
                    hss.setEi(item.getA_ei());
                    item.setHs_stock(hss);
                }
                // Stored in the field because the premium callbacks read it later, after this
                // method has returned.
                rate = ahListInfo.getRate();
                this.computePremiums(items);
            } else {
                // An empty or missing list shows the no-content prompt with the theme's empty
                // drawable.
                promptView.showPrompt(R.string.adviser_article_no_content,
                        getAttrTypedValue(R.attr.emptyDrawable).resourceId);
            }
        }
    }

    /**
     * For every pair, requests dyna, statistics and inst-status data for both sides: six requests
     * per pair. Only the last one, A-share inst status, has a callback that computes the premium,
     * reading the last prices held on the pair's Stock objects.
     */
    private void computePremiums(final List<AhListInfo.AhInfo> items) {
        if (isEnable()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    for (int i = 0; i < items.size(); i++) {
                        final AhListInfo.AhInfo item = items.get(i);
                        final Stock hks = item.getHk_stock();
                        final Stock hss = item.getHs_stock();
                        // The flag passed is true for US-exchange stocks or when the user is
                        // professional; the same rule is used for each dyna and inst-status
                        // request below.
                        stockSubscriber.requestDyna(hks, hks.isUsExchange()
                                        || appSettings.isProfessional(),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int subId, Stock stock) {
                                        if (isEnable()) {
                                        }
                                    }
                                });
                        stockSubscriber.requestStatistics(hks, true,
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int subId, Stock stock) {
                                        if (isEnable()) {
                                        }
                                    }
                                });

                        stockSubscriber.requestInstStatus(hks, hks.isUsExchange()
                                        || appSettings.isProfessional(),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int subId, Stock stock) {
                                        if (isEnable()) {
                                        }
                                    }
                                });
                        stockSubscriber.requestDyna(hss, hss.isUsExchange()
                                        || appSettings.isProfessional(),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int subId, Stock stock) {
                                        if (isEnable()) {
                                        }
                                    }
                                });
                        stockSubscriber.requestStatistics(hss, true,
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int subId, Stock stock) {
                                        if (isEnable()) {
                                        }
                                    }
                                });
                        // Copied into a final local so the callback can tell whether this is the
                        // last pair of the list.
                        final int index = i;
                        stockSubscriber.requestInstStatus(hss, hss.isUsExchange()
                                        || appSettings.isProfessional(),
                                new ReceiveListener<Stock>() {
                                    @Override
                                    public void onReceive(int subId, Stock stock) {
                                        if (isEnable()) {
                                            // The premium needs both last prices. A zero price on
                                            // either side skips the calculation, which also avoids
                                            // dividing by a zero A-share price.
                                            if (!QuoteUtils.isZero(hks.getLastPrice()) && !QuoteUtils.isZero(hss.getLastPrice())) {
                                                // The H-share price is converted by the rate and the
                                                // A-share price is taken off. For example, H 11.0
                                                // with rate 1.1 gives 10.0, minus A 8.0 gives 2.0;
                                                // 2.0 / 8.0 * 100 is a premium of 25.0, rounded to
                                                // the H-share's decimal count.
                                                double premiumValue = (hks.getLastPrice() / QuoteUtils.parseGroupedDouble(rate)) - hss.getLastPrice();
                                                double premium = (premiumValue / hss.getLastPrice()) * 100d;
                                                premium = QuoteUtils.roundDouble(premium, hks.getDecimalBitNum());
                                                item.setPremium(premium);
                                                if (!premiumLoaded && index == items.size() - 1) { //最后一个AH溢价产生后进行排序逻辑
                                                    premiumLoaded = true;
                                                    // Posted to the list view so the sort and the
                                                    // adapter update run on its UI thread, not in the
                                                    // quote callback's thread.
                                                    listView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showItems(items);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Sorts by order 0, which matches the icon level reset in onStart. It replaces the adapter's
     * contents with these items, hides any prompt and stops the action-bar spinner.
     */
    private void showItems(List<AhListInfo.AhInfo> items) {
        //noinspection ConstantConditions
        getCustomActionBar().refreshing(false);
        QuoteSorter.sortAhList(items, 0);
        adapter.clearAddAll(items);
        promptView.showContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for connection events so onConnected can restart the subscriptions. onStop
        // removes this again.
        if (stockSubscriber != null) {
            stockSubscriber.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                // Registration with QuoteBridge is posted like the other subscriber calls.
                // Requests from a reload can then find the subscriber already added.
                QuoteBridge.getInstance().addSubscriber(stockSubscriber);
            }
        });

        initData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment that is visible to the user starts its subscriptions. onPause stops them
        // under the same visibility check.
        if (stockSubscriber != null && getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockSubscriber != null) {
                        stockSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stockSubscriber != null && getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockSubscriber != null) {
                        stockSubscriber.stopSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (stockSubscriber != null) {
            // Listeners are dropped at once, so no quote callback reaches the fragment after
            // onStop. Releasing the subscriber and removing it from QuoteBridge happen later, in
            // the posted runnable.
            stockSubscriber.clearListeners();
            stockSubscriber.setStateListener(null);

            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockSubscriber != null) {
                        stockSubscriber.release();
                    }
                    QuoteBridge.getInstance().removeSubscriber(stockSubscriber);
                }
            });
        }
    }

    @Override
    public void onConnected() {
        // Restarts the subscriptions after a reconnect only while the page is visible and the
        // subscriber reports it is running.
        if (getUserVisibleHint()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (stockSubscriber != null && stockSubscriber.isRunning()) {
                        stockSubscriber.startSubscriptions();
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
        //noinspection ConstantConditions
        getCustomActionBar().enableRefresh(false);
        // Asks apiRequest to drop its subscriptions before the view goes away. The loader
        // callbacks also check isEnable.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
