/*
 * Shows the logged-in user's trading positions as a list under a fixed header, loads the portfolio
 * from the server and keeps each row's quote live through a QuoteSubscriber. fetchPortfolio sends
 * the request, and handlePortfolio gives each product a fresh Stock and hands the list to the
 * adapter. It then calls refreshQuotes, which subscribes every stock and updates rows as quotes
 * arrive, reporting to the parent through ParentCallback. refreshPending and codeMarkets turn the
 * first round of quotes into one onPositionsChanged call, with a 2000 ms fallback. onStart
 * registers the subscriber with QuoteBridge, onResume and onPause start and stop it, and onStop
 * releases it.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.cache.StockService;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.adapter.PositionAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.model.trade.Product;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.FingerprintGuider;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.recyleview.HeaderAndFooterWrapper;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class TradePositionFragment extends BaseContentFragment implements PositionAdapter.OnItemActionListener, ConnectionListener {

    private RecyclerView recyclerView;
    private PromptView promptView;
    private StockService stockLoader;
    private PositionAdapter adapter;
    private QuoteSubscriber quoteSubscriber;
    private RxApiRequest request;
    private AccountManager userManager;
    private ParentCallback callback;

    /**
     * Maps a row position to the code market of its first received quote while refreshPending is
     * set. Because it is keyed by position, repeated quotes for one row overwrite each other, so
     * its size counts distinct rows that have quoted.
     */
    private final SparseArray<String> codeMarkets = new SparseArray<>();
    /**
     * Set by handlePortfolio when a non-empty list is shown. Cleared once every row has quoted or
     * by the 2000 ms fallback in refreshQuotes, whichever comes first.
     */
    private boolean refreshPending;

    /**
     * Time in milliseconds of the last fetch that passed the throttle in fetchPortfolio.
     */
    private long lastRequestTime;

    /**
     * Lets the parent follow list and refresh events. onCreate stores the callback only when the
     * parent fragment implements this interface.
     */
    public interface ParentCallback {
        void onPositionsChanged();
        void onPortfolioLoaded(Portfolio portfolio);
        void onRefreshDone();
    }

    /**
     * Products stored under "ARGS" are read back in onCreate to fill the adapter before any server
     * data arrives.
     */
    public static TradePositionFragment newInstance(ArrayList<Product> products) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("ARGS", products);
        TradePositionFragment fragment = new TradePositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = new RxApiRequest();
        userManager = AccountManager.getInstance(getActivity());
        adapter = new PositionAdapter(getActivity());
        // A null or empty list leaves the adapter untouched rather than clearing it.
        ArrayList<Product> products = getArguments().getParcelableArrayList("ARGS");
        if (products != null && !products.isEmpty()) {
            adapter.clearAddAll(products);
        }
        stockLoader = new StockService(getActivity());
        quoteSubscriber = new QuoteSubscriber(TAG);
        if (getParentFragment() instanceof ParentCallback) {
            callback = (ParentCallback) getParentContentFragment();
        }
    }

    /**
     * Join point description built once by initStaticParts and reused on every onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradePositionFragment.java", TradePositionFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradePositionFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 97);
    }

    /**
     * Body that the aspect finally runs. It calls the superclass onCreateView and ignores its
     * result, then inflates the single-recycler layout with attachToRoot false, because the
     * fragment framework attaches the returned view itself.
     */
    static final View createFragmentView(TradePositionFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_single_recycler, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradePositionViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable object is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Needed because the static createFragmentView cannot call super on the fragment it receives.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, since initViews uses the recyclerView and promptView fields it
        // sets.
        findViews(view);
        initViews(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        promptView = view.findViewById(R.id.promptView);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The wrapper puts the header at adapter row 0, and setHeaderCount gives the adapter that
        // offset. This is why quote updates notify position + 1: the product at list index 2 is
        // drawn at row 3.
        HeaderAndFooterWrapper wrapper = new HeaderAndFooterWrapper<>(adapter);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_position, recyclerView,false);
        wrapper.addHeaderView(header);
        adapter.setHeaderCount(wrapper.getHeadersCount());

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.common_list_divider, getActivity().getTheme()));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(wrapper);
        adapter.setOnItemActionListener(this);

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View v) {
                // The retry tap neither forces nor flags a first load, so a tap within 1700 ms of
                // the last request is ignored.
                fetchPortfolio(false, false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending portfolio subscription before the views it would update are destroyed.
        request.unAllSubscription();
        super.onDestroyView();
    }

    /**
     * State 0 shows loading and 1 shows content. Any other value shows a prompt. When the value
     * equals the trade_position_empty string resource, that string is shown with the theme's
     * emptyPositionDrawable. Otherwise the message text is shown, so onFailure passing 2 shows the
     * server message.
     */
    private void showState(int state, String message) {
        switch (state) {
            case 0:
                promptView.showLoading();
                break;
            case 1:
                promptView.showContent();
                break;
            default:
                if (state != R.string.trade_position_empty) {
                    promptView.showPrompt(message);
                    break;
                }
                int id = getAttrTypedValue(R.attr.emptyPositionDrawable).resourceId;
                promptView.showPrompt(state, id);
                break;
        }
    }

    /**
     * Runs the subscription work in a posted runnable. It first clears all earlier subscriptions,
     * so only the given list is followed. Each product's Stock is filled by stockLoader before it
     * is subscribed. The boolean passed to requestDyna is true for US or HS exchange stocks, or
     * when the user is professional.
     */
    private void refreshQuotes(final List<Product> products) {
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                quoteSubscriber.unsubscribeAndClear();
                final SparseIntArray array = new SparseIntArray();

                for (int i = 0; i < products.size(); i++) {
                    Product p = products.get(i);
                    Stock stock = stockLoader.fillQuote(p.getStock());
                    // Maps stock id to list index. When two products share an id, the later index
                    // wins.
                    array.put(stock.id, i);
                    final int position = i;
                    quoteSubscriber.requestDyna(stock, stock.isUsExchange() || stock.isHsExchange() || userManager.isProfessional(), new ReceiveListener<Stock>() {
                        @Override
                        public void onReceive(int i, Stock stock) {
                            if (isEnable()) {
                                int index = array.get(stock.id);
                                // Keeps every product with the same stock up to date. If products
                                // 0 and 3 both have id 7, the array maps 7 to 3, so a quote
                                // arriving for position 0 also sets product 3's stock and
                                // refreshes row 4 before refreshing row 1.
                                if (index != position) {
                                    Product temp = products.get(index);
                                    temp.setStock(stock);
                                    adapter.notifyItemChanged(index + 1);
                                }
                                adapter.notifyItemChanged(position + 1);
                                // While a batch is pending, the parent is told only once every
                                // position has quoted. With three products the call happens on the
                                // third distinct position; after that, every quote notifies the
                                // parent.
                                if (refreshPending) {
                                    codeMarkets.put(position, stock.getCodeMarket());
                                    if (codeMarkets.size() == products.size()) {
                                        refreshPending = false;
                                        callback.onPositionsChanged();
                                    }
                                } else {
                                    callback.onPositionsChanged();
                                }
                            }
                        }
                    });
                }
            }
        });

        // Fallback for stocks that never quote: after 2000 ms a still-pending batch is ended on
        // the UI thread, and the parent is notified once.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isEnable()) {
                    if (refreshPending) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("SubscribeData", "Refresh ui delay.");
                                refreshPending = false;
                                callback.onPositionsChanged();
                            }
                        });
                    }
                }
            }
        }, 2000);
    }

    /**
     * Does nothing unless the user is logged in. Calls less than 1700 ms apart are dropped unless
     * clickRefresh or firstLoad is set. For example, a call at 10000 ms followed by one at 11000
     * ms skips the second, while one at 11800 ms goes through. firstLoad is sent to the portfolio
     * API as 1, otherwise 0. Earlier subscriptions are cancelled first so only the newest response
     * is handled.
     */
    public void fetchPortfolio(boolean clickRefresh, boolean firstLoad) {
        if (userManager.isLoggedIn()) {
            final long currentTime = System.currentTimeMillis();
            final long interval = 1700L;
            boolean canRequest = currentTime - lastRequestTime >= interval || clickRefresh || firstLoad;
            if (canRequest) {
                lastRequestTime = currentTime;
                Log.d("GetPortfolio", "Token: <hidden>");
                request.unAllSubscription();
                request.subscriber(request.api(UrlConfig.getServerUrl(userManager.getBrokerType()), ApiService.class, false).portfolio(userManager.getToken(), userManager.getTradeToken(),firstLoad?1:0), true, new OnDataLoader<Portfolio>() {
                    @Override
                    public void onSuccess(final Portfolio obj) {
                        handlePortfolio(obj);
                    }

                    @Override
                    public void onStart() {
                        Log.d("portfolio onStart");
                        if (isEnable()) {
                            showState(0, "");
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Log.d(TAG, "portfolio onFailure code:" + code + "," + msg);
                        if (isEnable()) {
                            showState(2, msg);
                            callback.onRefreshDone();
                        }
                    }

                    // Replaces each product's Stock with a new one built from the product's own
                    // name, symbol, market, exchange and ei. cloneProducts holds these same
                    // Product objects, not copies. onRefreshDone is called on both the empty and
                    // the non-empty path.
                    public void handlePortfolio(Portfolio portfolio) {
                        Log.d("portfolio onSuccess");
                        if (isEnable()) {
                            callback.onPortfolioLoaded(portfolio);
                            List<Product> products = portfolio.getProducts();
                            ArrayList<Product> cloneProducts = new ArrayList<>();
                            for (Product product : products) {
                                Stock stock = new Stock(product.getName(), product.getSymbol(), product.getMarket());
                                stock.setExchange(product.getExchange());
                                stock.setEi(product.getEi());
                                product.setStock(stock);
                                cloneProducts.add(product);
                            }
                            if (cloneProducts.isEmpty()) {
                                callback.onPositionsChanged();
                                showState(R.string.trade_position_empty, "");
                            } else {
                                showState(1, "");
                                // The batch flag and codeMarkets are reset before refreshQuotes
                                // starts, so positions from an earlier list cannot count toward
                                // the new one.
                                refreshPending = true;
                                codeMarkets.clear();
                                adapter.clearAddAll(cloneProducts);
                                adapter.notifyDataSetChanged();
                                refreshQuotes(cloneProducts);
                            }
                            callback.onRefreshDone();
                        }
                    }

                });
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Toggles the row's selected state in the adapter.
        adapter.invertSelected(position);
    }

    /**
     * Packs the stock, buy flag "B", asset type and entry type for TradePlaceFragment. Navigation
     * happens only when the parent is a TradeFragment and its requireTradeAuth reports onGuideEnd;
     * a failure shows a toast if the fragment is still enabled. The analytics events are tracked
     * in every case.
     */
    @Override
    public void onBuyClick(int position) {
        Product product = adapter.getItem(position);
        final Bundle args = new Bundle();
        args.putParcelable("stock", product.getStock());
        args.putString("bsflag", "B");
        args.putString("assetType", product.getAsset_type());
        args.putSerializable("TradeEnterType", EventConstants.TradeEnterType.TradePosition);
        Fragment fragment = getParentFragment();
        if (fragment instanceof TradeFragment) {
            ((TradeFragment) fragment).requireTradeAuth(new FingerprintGuider.Callback2() {
                @Override public void onGuideEnd() {
                    replaceParentFragment(TradePlaceFragment.class, "TradePlaceFragment", args);
                }

                @Override
                public void onGuideFailed(@NotNull CharSequence code) {
                    // The auth result can arrive after the fragment is gone, so the toast is shown
                    // only while it is enabled.
                    if (isEnable()) {
                        showToast(code.toString());
                    }
                }
            }, true);
        }
        AnalyticsProvider.getInstance().track2("stock_trade", EventConstants.entranceTurnover("持仓下单入口", getString(R.string.trade_menu_buy)));

        /**sensor data*/
        AnalyticsProvider.getInstance().track2("press_own_stock", EventConstants.pressOwnStock(getString(R.string.trade_position_buy)));
    }

    /**
     * Same flow as onBuyClick, but sends sell flag "S" and tracks the sell label.
     */
    @Override
    public void onSellClick(int position) {
        final Product product = adapter.getItem(position);
        final Bundle args = new Bundle();
        args.putParcelable("stock", product.getStock());
        args.putString("bsflag", "S");
        args.putString("assetType", product.getAsset_type());
        args.putSerializable("TradeEnterType", EventConstants.TradeEnterType.TradePosition);
        Fragment fragment = getParentFragment();
        if (fragment instanceof TradeFragment) {
            ((TradeFragment) fragment).requireTradeAuth(new FingerprintGuider.Callback2() {
                @Override
                public void onGuideEnd() {
                    replaceParentFragment(TradePlaceFragment.class, "TradePlaceFragment", args);
                }

                @Override
                public void onGuideFailed(@NotNull CharSequence code) {
                    if (isEnable()) {
                        showToast(code.toString());
                    }
                }
            }, true);
        }
        AnalyticsProvider.getInstance().track2("stock_trade", EventConstants.entranceTurnover("持仓下单入口", getString(R.string.trade_menu_sell)));

        /**sensor data*/
        AnalyticsProvider.getInstance().track2("press_own_stock", EventConstants.pressOwnStock(getString(R.string.trade_position_sell)));
    }

    /**
     * Opens the stock details screen directly with no trade authentication, then tracks the view.
     */
    @Override
    public void onDetailClick(int position) {
        Product product = adapter.getItem(position);
        Bundle arg = new Bundle();
        arg.putParcelable("stock", product.getStock());
        replaceParentFragment(StockDetailsFragment.class, "StockDetailsFragment", arg);
        AnalyticsProvider.getInstance().track2("check_stock", EventConstants.entrancePage("持仓列表"));

        /**Sensor data*/
        AnalyticsProvider.getInstance().track2("press_own_stock", EventConstants.pressOwnStock(getString(R.string.trade_position_quote)));
    }

    /**
     * Setting the state listener lets onConnected receive connection events. Registration with
     * QuoteBridge is posted, while the portfolio fetch runs at once and is subject to the 1700 ms
     * throttle.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (quoteSubscriber != null) {
            quoteSubscriber.setStateListener(this);
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    QuoteBridge.getInstance().addSubscriber(quoteSubscriber);
                }
            });
        }
        fetchPortfolio(false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (quoteSubscriber != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    // Checked again because the field is read when the runnable runs, not when it
                    // was posted.
                    if (quoteSubscriber != null) {
                        quoteSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (quoteSubscriber != null) {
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

    /**
     * The listener and receive listeners are cleared right away so no callbacks arrive after stop.
     * Release and removal from QuoteBridge are posted, the reverse of onStart's registration.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (quoteSubscriber != null) {
            quoteSubscriber.setStateListener(null);
            quoteSubscriber.clearListeners();
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quoteSubscriber != null) {
                        quoteSubscriber.release();
                    }
                    QuoteBridge.getInstance().removeSubscriber(quoteSubscriber);
                }
            });
        }
    }

    /**
     * After a connection, subscriptions are restarted only if the subscriber reports it is
     * running, so a paused screen stays stopped.
     */
    @Override
    public void onConnected() {
        postRunnable(new StaticInnerRunnable() {
            @Override
            public void run() {
                if (quoteSubscriber != null && quoteSubscriber.isRunning()) {
                    quoteSubscriber.startSubscriptions();
                }
            }
        });
    }

    @Override
    public void onDisconnected() {

    }
}
