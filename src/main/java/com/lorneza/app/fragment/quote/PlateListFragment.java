/*
 * Shows a list of hot market plates for one exchange and plate type taken from the fragment
 * arguments, and keeps their quotes live. On every start, loadHotPlates fetches the plates over
 * HTTP and processPlates wraps each plate in a Stock. showPlates then fills the adapter and hands
 * the stocks to the QuoteSubscriber, whose updates redraw only visible rows. The subscriber is
 * registered with QuoteBridge in onStart, paused and resumed with onPause and onResume, and
 * released in onStop. Most subscriber work is posted through postRunnable rather than run inline.
 * Tapping the rate header cycles a sort order that is stored in sortLevel and mirrored in the
 * header drawable's level.
 */
package com.lorneza.app.fragment.quote;

import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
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
import com.lorneza.app.fragment.adapter.PlateAdapter;
import com.lorneza.app.model.quote.HotPlate;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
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

public class PlateListFragment extends BaseContentFragment implements ConnectionListener {

    private PromptView promptView;
    private SmartRefreshLayout refreshLayout;
    private TextView rateTextView;
    private ListView listView;
    private PlateAdapter adapter;
    private String exchange;
    private String type;
    /**
     * Sort order for the rate column, kept in step with the level of the header's end drawable. It
     * only takes 0, 1 or 2, and it goes back to 0 whenever a new plate list is shown.
     */
    private int sortLevel = 0;

    private AccountManager accountManager;
    private RxApiRequest apiRequest;
    /**
     * Created once per fragment in onCreate. It is added to QuoteBridge in each onStart and
     * released and removed in each onStop, so it can be attached and detached several times in its
     * life.
     */
    private QuoteSubscriber stockSubscriber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        Bundle args = getArguments();
        // Without arguments, exchange and type stay null. String concatenation then names the
        // subscriber TAG followed by "null", and the plate request is sent with a null type.
        if (null != args) {
            exchange = args.getString("exchange");
            type = args.getString("type");
        }
        stockSubscriber = new QuoteSubscriber(TAG + exchange);
    }

    /**
     * Assigned by the static initializer before any instance exists, so onCreateView can always
     * build a join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("PlateListFragment.java", PlateListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.PlateListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 72);
    }

    /**
     * Calls the superclass onCreateView only for its effects and discards its view. It then
     * inflates the refresh-list layout without attaching it, leaving attachment to the fragment
     * framework.
     */
    static final View createFragmentView(PlateListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_list_refresh, container, false);
        return view;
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new PlateListFragmentCreateViewClosure(state).linkClosureAndJoinPoint(69648));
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
     * A static method cannot call super directly, so createFragmentView uses this instance bridge
     * to reach BaseContentFragment's onCreateView.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * findViews must run before initViews, because initViews dereferences listView, refreshLayout
     * and rateTextView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View contentView) {
        promptView = (PromptView) contentView.findViewById(R.id.promptView);
        listView = (ListView) contentView.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        // After inflate the stub is replaced by layout_header_plate. The rate TextView can only be
        // found after that, so moving the lookup above inflate would leave rateTextView null.
        ViewStub vs = (ViewStub) contentView.findViewById(R.id.viewStub_header);
        vs.setLayoutResource(R.layout.layout_header_plate);
        vs.inflate();
        rateTextView = (TextView) contentView.findViewById(R.id.text_header_plate_rate);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.stock_market_hot));
        adapter = new PlateAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Copies every adapter item in its current sorted order, so the details screen can
                // page across all plates. The tapped position indexes into that same order.
                List<Stock> list = new ArrayList<>();
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    list.add(adapter.getItem(i));
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("stocks", (ArrayList) list);
                bundle.putInt("position", position);
                setContentFragment(StockDetailsTabFragment.class, "StockDetailsTabFragment", bundle);
            }
        });
        getCustomActionBar().enableRefresh(true);
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            // Kept per listener instance and starting at 0, so the first click always loads. For
            // example, a click 1500 ms after the last one is only logged, while one 2500 ms after
            // loads and resets the timer.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // Ignore refresh clicks that come within two seconds of the last one
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    lastClickTime = System.currentTimeMillis();
                    loadHotPlates();
                } else {
                    Log.d("click too quick");
                }
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                loadHotPlates();
            }
        });
        // Index 2 of getCompoundDrawables is the right-hand drawable, and the layout must give it
        // a LevelListDrawable or the cast fails. sortLevel survives view recreation, so this puts
        // a rebuilt header back on the stored order.
        LevelListDrawable drawable = (LevelListDrawable) rateTextView.getCompoundDrawables()[2];
        if (drawable.getLevel() != sortLevel) {
            drawable.setLevel(sortLevel);
        }
        rateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycle the sort order shown by the drawable level: 0 -> 1 -> 2 -> 0
                LevelListDrawable drawable = (LevelListDrawable) ((TextView) view).getCompoundDrawables()[2];
                if (drawable.getLevel() == 0) {
                    sortLevel = 1;
                } else if (drawable.getLevel() == 1) {
                    sortLevel = 2;
                } else {
                    sortLevel = 0;
                }
                drawable.setLevel(sortLevel);
                sortBy("rate", sortLevel);
                // Jumps back to the first row so the re-sorted list is seen from its top.
                listView.setSelected(true);
                listView.setSelection(0);
            }
        });
    }

    /**
     * Called from onStart, so each return to the started state reloads the plates and resets the
     * sort.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        loadHotPlates();
    }

    /**
     * Uses the account token and plate type. onStart shows the loading state and onSuccess hands
     * the list to processPlates. onFailure shows the error, ends both refresh indicators and
     * restores the content view. Each UI callback is guarded by isEnable, so a response arriving
     * after the fragment is unusable changes nothing.
     */
    private void loadHotPlates() {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getStockApiUrl(), ApiService.class)
                .marketHomeBoardList(accountManager.getToken(), type), "list", true, new OnDataLoader<List<HotPlate>>() {
            @Override
            public void onSuccess(List<HotPlate> result) {
                processPlates(result);
            }

            @Override
            public void onStart() {
                Log.d(" HotPlateList onStart");
                if (isEnable()) {
                    getCustomActionBar().refreshing(true);
                    promptView.showLoading();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                Log.d(TAG, " HotPlateList onFailure code:" + errCode + "," + errMsg);
                if (isEnable()) {
                    showToast(errMsg);
                    getCustomActionBar().refreshing(false);
                    refreshLayout.finishRefresh(false);
                    promptView.showContent();
                }
            }

            public void processPlates(List<HotPlate> result){
                Log.d(" HotPlateList onSuccess");
                if (isEnable()) {
                    getCustomActionBar().refreshing(false);
                    refreshLayout.finishRefresh(true);
                    // A null result skips the loop and goes on to showPlates, which shows the
                    // empty prompt. Each plate gets a Stock carrying this fragment's exchange and
                    // the plate's own type. A US-exchange stock is marked delayed when no user is
                    // logged in.
                    for (int i = 0; result != null && i < result.size(); i++) {
                        HotPlate plate = result.get(i);
                        Stock stock = new Stock(plate.getName(), plate.getCode(), plate.getMarket());
                        stock.setExchange(exchange);
                        stock.setPlateType(plate.getType());
                        plate.setStock(stock);
                        stock.setDelay(stock.isUsExchange() && !accountManager.isLoggedIn());
                    }
                    showPlates(result);
                }
            }
        });
    }

    /**
     * Sorts the adapter's own item list in place through QuoteSorter and then redraws. It also
     * moves the header drawable to the given order, for callers that do not set it themselves.
     */
    private void sortBy(String key, int order) {
        Log.d(key + " order by " + order);
        if (null != rateTextView) {
            LevelListDrawable drawable = (LevelListDrawable) rateTextView.getCompoundDrawables()[2];
            if (order != drawable.getLevel()) {
                drawable.setLevel(order);
            }
        }

        QuoteSorter.sortStocks(adapter.getItems(), key, order);
        adapter.notifyDataSetChanged();
    }

    /**
     * Collects the Stock that processPlates attached to each plate, so it relies on that step
     * having run first. A null or empty result shows the no-content prompt and leaves the adapter
     * and subscriptions as they were.
     */
    private void showPlates(final List<HotPlate> result) {
        if (result != null && !result.isEmpty()) {
            List<Stock> stocks = new ArrayList<>();
            for (HotPlate plate : result) {
                Stock stock = plate.getStock();
                stocks.add(stock);
            }
            adapter.clearAddAll(stocks);
            // Fresh plates come in server order, so the rate sort resets to level 0 to keep the
            // header arrow matching the rows.
            sortLevel = 0;
            if (null != rateTextView) {
                ((LevelListDrawable) rateTextView.getCompoundDrawables()[2]).setLevel(sortLevel);
            }
            promptView.showContent();
            subscribeStocks(stocks);
        } else {
            promptView.showPrompt(R.string.adviser_article_no_content, getAttrTypedValue(R.attr.emptyDrawable).resourceId);
        }
    }

    /**
     * Runs on the posted runnable. It first drops all earlier subscriptions, so stocks from a
     * previous load stop sending updates. Then each stock gets three requests: instrument status,
     * statistics and dynamic quote. Every callback only refreshes that stock's row if it is
     * visible and the fragment is still enabled.
     */
    private void subscribeStocks(final List<Stock> stocks) {
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                stockSubscriber.unsubscribeAndClear();
                for (int i = 0; i < stocks.size(); i++) {
                    Stock stock = stocks.get(i);
                    // The boolean is true for US or HS exchange stocks, or for any stock when the
                    // account is professional.
                    stockSubscriber.requestInstStatus(stock, stock.isUsExchange()
                            || stock.isHsExchange() || accountManager.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int result, Stock data) {
                            if (isEnable()) {
                                adapter.updateVisibleItem(listView, data);
                            }
                        }
                    });
                    // Unlike the other two requests, statistics are always asked for with true,
                    // whatever the exchange or account.
                    stockSubscriber.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int result, Stock data) {
                            if (isEnable()) {
                                adapter.updateVisibleItem(listView, data);
                            }
                        }
                    });
                    stockSubscriber.requestDyna(stock, stock.isUsExchange()
                            || stock.isHsExchange() || accountManager.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int result, Stock data) {
                            if (isEnable()) {
                                adapter.updateVisibleItem(listView, data);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The state listener is set synchronously, so connection callbacks can reach this fragment
     * once the posted runnable has added the subscriber to QuoteBridge.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(stockSubscriber != null) {
            stockSubscriber.setStateListener(this);
        }
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                QuoteBridge.getInstance().addSubscriber(stockSubscriber);
            }
        });

        initData(null);
    }

    /**
     * Subscriptions restart only when the fragment is visible to the user. This matches onPause,
     * which also stops them only under the same visibility check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(stockSubscriber != null && getUserVisibleHint()){
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if(stockSubscriber != null) {
                        stockSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(stockSubscriber != null && getUserVisibleHint()){
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if(stockSubscriber != null) {
                        stockSubscriber.stopSubscriptions();
                    }
                }
            });
        }
    }

    /**
     * Listeners and the state listener are cleared at once, so no quote callback reaches the
     * fragment after it stops. Releasing the subscriber and removing it from the bridge happen
     * later on the posted runnable.
     */
    @Override
    public void onStop(){
        super.onStop();
        if(stockSubscriber != null) {
            stockSubscriber.clearListeners();
            stockSubscriber.setStateListener(null);
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if(stockSubscriber != null) {
                        stockSubscriber.release();
                    }
                    QuoteBridge.getInstance().removeSubscriber(stockSubscriber);
                }
            });
        }
    }

    /**
     * After the quote connection comes back, subscriptions restart only if the subscriber reports
     * it is running and the fragment is visible.
     */
    @Override
    public void onConnected() {
        if(getUserVisibleHint()){
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if(stockSubscriber != null && stockSubscriber.isRunning()) {
                        stockSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    /**
     * Nothing is needed here, since onConnected restarts subscriptions when the link returns.
     */
    @Override
    public void onDisconnected() {

    }

    /**
     * Turns off the action bar refresh button and cancels pending API calls before the views go
     * away, so no callback touches detached views.
     */
    @Override
    public void onDestroyView() {
        getCustomActionBar().enableRefresh(false);
        if (null != apiRequest) {
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    /**
     * Returning null means this fragment names no fragment to navigate up to.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
