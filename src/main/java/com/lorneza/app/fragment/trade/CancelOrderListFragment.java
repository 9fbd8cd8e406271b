/*
 * Shows today's orders for one status taken from the fragment arguments in a pull-to-refresh list,
 * and lets the user cancel an order through a confirm dialog. Data flows from loadOrders to
 * showOrders, which fills the adapter and then calls refreshQuotes so that quote replies can write
 * live last prices into the same Order objects. A successful cancel removes the row locally and
 * posts "cancelOrder" through ObserverManager. A status "3" instance registers for that event and
 * reloads when it arrives. The quote subscriber follows the lifecycle: it is created in onCreate,
 * added to QuoteBridge in onStart, started or stopped in onResume and onHiddenChanged, and
 * released in onStop.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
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
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.OrderCancelAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.stock.widget.theme.BaseTheme;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.FeeCalculator;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.ViewUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.PromptView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;

/**
 * 当日委托列表，按 status 加载
 */
public class CancelOrderListFragment extends BaseContentFragment implements ConnectionListener {
    /**
     * Holds every request subscription made by loadOrders and cancelOrder, so onDestroyView can
     * drop them all at once.
     */
    private RxApiRequest apiRequest;
    private ListView listView;
    private PromptView promptView;
    private TextView titleView;
    private OrderCancelAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private AccountManager accountManager;
    /**
     * Read once from the "status" argument and null when there are no arguments. It is sent with
     * each todayOrder request and also picks behaviour: "2" makes row clicks open the cancel
     * dialog, while "3" adds the footer, the row actions and the "cancelOrder" registration.
     */
    private String status;
    /**
     * Inflated in findViews but only added to the list when status is "3".
     */
    private View footerView;
    private ViewStub headerStub;
    /**
     * Set in cancelOrder's onStart and dismissed on that request's success or failure, or in
     * onDestroyView.
     */
    private CommonLoadingDialog loadingDialog;
    private BaseTheme theme;
    private QuoteSubscriber quoteSubscriber;

    private ObserverManager observerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getContext());
        theme = ThemeFactory.instance().getDefaultTheme();
        observerManager = (ObserverManager) getAppService("ObserverManager");
        if (getArguments() != null) {
            status = getArguments().getString("status");
        }
        this.quoteSubscriber = new QuoteSubscriber(this.TAG);
    }

    /**
     * Filled by initStaticParts from the static block before any instance exists, so onCreateView
     * can always build a join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("CancelOrderListFragment.java", CancelOrderListFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.CancelOrderListFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 85);
    }

    /**
     * Body that the aspect's closure runs: it calls the base onCreateView for its side effects,
     * ignores that result, and inflates the list layout instead.
     */
    static final View createFragmentView(CancelOrderListFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list_refresh, container, false);
    }

    /**
     * The returned view is whatever FragmentAspectj's advice returns, which normally comes from
     * createFragmentView through the closure.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CancelOrderListViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; the
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Lets the static createFragmentView reach super.onCreateView, which static code can't call
     * directly.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        promptView = (PromptView) view.findViewById(R.id.promptView);
        listView = (ListView) view.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        headerStub = (ViewStub) view.findViewById(R.id.viewStub_header);
        // Inflated with no parent; the ListView supplies layout params when the view is added as a
        // footer.
        footerView = ViewGroup.inflate(getContext(), R.layout.layout_footer_more, null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout resource must be set before inflate, and a ViewStub can be inflated only
        // once.
        headerStub.setLayoutResource(R.layout.layout_header_order_cancel);
        headerStub.inflate();
        ViewGroup.LayoutParams lp = headerStub.getLayoutParams();
        // 35 dp converted to pixels, for example 105 px at a density of 3.0.
        lp.height = (int) ViewUtils.dpToPx(getContext(), 35.0F);
        headerStub.setLayoutParams(lp);
        adapter = new OrderCancelAdapter(getContext(), theme);
        // Passes the status string to the adapter so that rows render for that mode.
        adapter.setActionMode(status);
        // Only status "3" gets the footer and the action listener; other statuses keep the adapter
        // without an OrderActionListener.
        if ("3".equals(status)) {
            listView.addFooterView(footerView);

            adapter.setOrderActionListener(new OrderCancelAdapter.OrderActionListener() {
                @Override
                public void onCancel(int position) {
                    // Toggles the row's selected state instead of sending a cancel request.
                    adapter.invertSelected(position);
                }

                @Override
                public void onDetail(int position) {
                    Order order = (Order) listView.getItemAtPosition(position);
                    // getItemAtPosition yields null for rows with no data, and null skips
                    // navigation.
                    if (order != null) {
                        //跳转委托详情
                        Bundle bundle = new Bundle();
                        bundle.putString("orderNo", order.getOrder_no());
                        // Passes the "already" tab label under "OrderDetailEntrance" along with
                        // the order number.
                        bundle.putString("OrderDetailEntrance", getString(R.string.trade_cancel_tab_already));
                        replaceParentFragment(OrderDetailsFragment.class, "OrderDetailsFragment", bundle);
                    }
                }

                @Override
                public void onQuote(int position) {
                    Order order = (Order) listView.getItemAtPosition(position);
                    if (order != null) {
                        //跳转股票详情
                        Stock stock = new Stock();
                        stock.setName(order.getName());
                        stock.setMarket(order.getMarket());
                        stock.setExchange(order.getExchange());
                        stock.setSymbol(order.getSymbol());
                        stock.setEi(order.getEi());
                        Bundle args = new Bundle();
                        args.putParcelable("stock", stock);
                        replaceParentFragment(StockDetailsFragment.class, "StockDetailsFragment", args);
                    }
                }
            });
        }
        // On older Android versions the footer has to be added before setAdapter, which the order
        // above keeps.
        listView.setAdapter(adapter);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks do nothing unless the status is "2".
                if ("2".equals(status)) {
                    Order order = (Order) parent.getItemAtPosition(position);
                    showCancelDialog(order);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {

            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Reloads with the same status; showOrders or onFailure then calls finishRefresh
                // to end the pull animation.
                loadOrders(status);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pauses adapter price updates while the list scrolls or flings, and resumes them
                // once it settles to idle.
                adapter.setUpdatesPaused(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        if ("3".equals(status)) {
            // Registration is paired with the unregister in onDestroyView under the same status
            // check.
            observerManager.register(this);
        }

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same target as the empty-prompt jump in showOrders; with other statuses the
                // footer is never shown, so this never fires.
                replaceParentFragment(OrderHistoryTabFragment.class, "OrderHistoryTabFragment", null);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // First load; later loads come from pull-to-refresh and from "cancelOrder" events.
        loadOrders(status);
    }

    //响应通过ObserverManager分发的消息
    @Subscribe("cancelOrder")
    public void onCancelOrder(boolean isRefresh) {
        if (isRefresh) {
            loadOrders(status);
        }
    }

    /**
     * Replaces the adapter contents entirely, marks the refresh as successful, then resubscribes
     * quotes for the new list; an empty list switches the screen to a prompt.
     */
    private void showOrders(final List<Order> orders) {
        adapter.clear();
        adapter.addAll(orders);
        refreshLayout.finishRefresh(true);
        // Gets the same list the adapter now holds, so quote callbacks update the Order objects
        // shown in rows.
        refreshQuotes(orders);

        if (orders.isEmpty()) {
            // Status "2" shows one empty message and any other status the other, both with the
            // theme's emptyCancelDrawable.
            promptView.showPrompt("2".equals(status) ? R.string.trade_cancel_empty_enable : R.string.trade_cancel_empty_history, getAttrTypedValue(R.attr.emptyCancelDrawable).resourceId);
            if ("3".equals(status)) {
                // An empty status "3" list also offers a bottom jump to the order history tab.
                promptView.showBottomJump(true);
                promptView.setOnBottomClickListener(new PromptView.OnBottomClickListener() {
                    @Override
                    public void onClick(View v) {
                        replaceParentFragment(OrderHistoryTabFragment.class, "OrderHistoryTabFragment", null);
                    }
                });
            }
        } else {
            promptView.showContent();
        }

    }

    /**
     * Skipped when the fragment is not enabled or the subscriber is gone. Otherwise it posts work
     * that first clears old subscriptions, so orders no longer listed stop receiving quotes, then
     * subscribes each order anew.
     */
    private void refreshQuotes(final List<Order> orders) {
        if (isEnable() && this.quoteSubscriber != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    CancelOrderListFragment.this.quoteSubscriber.unsubscribeAndClear();
                    // One statistics and one dyna request per order, so 3 orders give 6 requests.
                    for (int i = 0, size = orders.size(); i < size; i++) {
                        final Order order = orders.get(i);
                        Stock stock = new Stock();
                        stock.setName(order.getName());
                        stock.setExchange(order.getExchange());
                        stock.setSymbol(order.getSymbol());
                        stock.setMarket(order.getMarket());
                        stock.setEi(order.getEi());
                        // Both the statistics and the dyna replies use the same update, so
                        // whichever arrives sets the order's last price and redraws just that row.
                        CancelOrderListFragment.this.quoteSubscriber.requestStatistics(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int id, Stock stock) {
                                if (isEnable()) {
                                    // Writes into the Order held by the adapter; showCancelDialog
                                    // later reads this value for market-price orders.
                                    order.setLastPrice(stock.getLastPrice());
                                    adapter.updateLastPrice(listView, order);
                                }
                            }
                        });
                        CancelOrderListFragment.this.quoteSubscriber.requestDyna(stock, true, new ReceiveListener<Stock>() {
                            @Override
                            public void onReceive(int id, Stock stock) {
                                if (isEnable()) {
                                    order.setLastPrice(stock.getLastPrice());
                                    adapter.updateLastPrice(listView, order);
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Builds the confirm dialog from the order's fields. Only the right button starts cancelOrder,
     * and the left button's listener has an empty body.
     */
    private void showCancelDialog(final Order order) {

        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        // With the red-up theme a buy gets the red icon and a sell the green; otherwise the
        // colours swap. Any bs_flag other than "B" counts as a sell.
        if (theme.isRedUpGreenDown()) {
            dialog.setTitle(order.getDisPlayCode() + " " + order.getName(),
                    ("B".equals(order.getBs_flag()) ? R.mipmap.ic_dialog_buy_red : R.mipmap.ic_dialog_sale_green));
        } else {
            dialog.setTitle(order.getDisPlayCode() + " " + order.getName(),
                    ("B".equals(order.getBs_flag()) ? R.mipmap.ic_dialog_buy_green : R.mipmap.ic_dialog_sale_red));
        }

        dialog.setContentView(R.layout.layout_content_cancel);

        TextView textAssetType = (TextView) dialog.findViewById(R.id.text_content_cancel_asset_type);
        TextView textOrderType = (TextView) dialog.findViewById(R.id.text_content_cancel_type);
        TextView textPrice = (TextView) dialog.findViewById(R.id.text_content_cancel_price);
        TextView textQty = (TextView) dialog.findViewById(R.id.text_content_cancel_qty);
        TextView textAmount = (TextView) dialog.findViewById(R.id.text_content_cancel_amount);
        TextView textAmountLabel = (TextView) dialog.findViewById(R.id.text_content_cancel_amount_label);
        TextView textIndate = (TextView) dialog.findViewById(R.id.text_content_cancel_indate);
        TextView textPre = (TextView) dialog.findViewById(R.id.text_content_cancel_pre);

        textOrderType.setText(order.getOrder_type_desc());
        textIndate.setText(order.getTif());
        textPre.setText(R.string.trade_place_pre);
        textQty.setText(order.getOutstand_qty());

        // The code is 2 for US, 1 for HK and 0 otherwise; US is checked first, so it wins if both
        // checks are true.
        int exchange = 0;
        if(order.isUsExchange()) {
            exchange = 2;
        } else if(order.isHkExchange()) {
            exchange = 1;
        }

        // Decimal places come from the exchange code and the order price converted to a double.
        int decimals = FeeCalculator.getPriceDecimalPlacesByType(exchange, QuoteUtils.toDouble(order.getPrice()));
        Log.d("decimals: " + decimals);

        // Market-price orders estimate the amount from outstanding quantity times the quote-fed
        // last price, for example "200" at 12.5 gives 2500. Limit orders use the order price, for
        // example "100" at "3.45" gives 345.
        if (TradeSettings.Type.isMarketPriceType(order.getOrder_type())) {
            textAmountLabel.setText(R.string.trade_place_amount_m);
            textPrice.setText(QuoteUtils.toDisplayString(order.getPrice()));
            textAmount.setText(QuoteUtils.formatGrouped(QuoteUtils.toDouble(order.getOutstand_qty()) * QuoteUtils.toDouble(Double.valueOf(order.getLastPrice())), decimals));
        } else {
            textAmountLabel.setText(R.string.trade_place_amount);
            textPrice.setText(QuoteUtils.formatStringDecimals(order.getPrice(), decimals));
            textAmount.setText(QuoteUtils.formatGrouped(QuoteUtils.toDouble(order.getOutstand_qty()) * QuoteUtils.toDouble(order.getPrice()), decimals));
        }

        // "CfdOnStock" shows the CFD label and any other non-null value shows the stock label;
        // null leaves the layout's text as it is.
        if (order.getAsset_type() != null) {
            textAssetType.setText("CfdOnStock".equals(order.getAsset_type()) ? getString(R.string.trade_place_asset_type_cfd) : getString(R.string.trade_place_asset_type_stock));
        }
        dialog.setLeftButtonInfo(getString(R.string.trade_cancel_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setRightButtonInfo(getString(R.string.trade_cancel_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(order);
            }

        });
        dialog.show();

    }

    private boolean isMarketPriceType(String orderType) {
        return orderType == null ? false : TradeSettings.Type.isMarketPriceType(orderType);
    }

    @Override
    public void onConnected() {
        if (getUserVisibleHint() && !isHidden()) {
            postRunnable(new BaseFragment.StaticInnerRunnable() {
                @Override
                public void run() {
                    if (isResumed() && CancelOrderListFragment.this.quoteSubscriber != null && CancelOrderListFragment.this.quoteSubscriber.isRunning()) {
                        quoteSubscriber.startSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Builds the service for the broker's server URL on every call and requests todayOrder with
     * the account token and status. Each callback checks isEnable, so nothing touches views once
     * the fragment is no longer enabled.
     */
    private void loadOrders(String status) {
        String url = UrlConfig.getServerUrl(accountManager.getBrokerType());
        ApiService apiService = apiRequest.api(url, ApiService.class, false);
        apiRequest.subscriber(apiService.todayOrder(accountManager.getToken(), status), "list", true, new OnDataLoader<List<Order>>() {
            @Override
            public void onStart() {
                Log.d("getOrderList onStart");
                if (isEnable()) {
                    // The loading prompt appears only when the list is empty, so a refresh keeps
                    // the existing rows visible.
                    if (adapter.getCount() == 0) {
                        promptView.showLoading();
                    }
                }
            }

            @Override
            public void onSuccess(List<Order> result) {
                Log.d("getOrderList onSuccess");
                if (isEnable()) {
                    showOrders(result);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "getOrderList onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    // Ends the pull animation as failed and shows the server message in place of
                    // the content.
                    refreshLayout.finishRefresh(false);
                    promptView.showPrompt(msg);
                }
            }
        });
    }

    /**
     * Sends the account token, the trade token and the order number. On success it removes the row
     * locally instead of reloading this list, and on failure it only reports the message; both
     * outcomes dismiss the loading dialog and track a "cancel" event.
     */
    private void cancelOrder(final Order order) {
        String url = UrlConfig.getServerUrl(accountManager.getBrokerType());
        ApiService apiService = apiRequest.api(url, ApiService.class);
        apiRequest.subscriber(apiService.cancelrder(accountManager.getToken(), accountManager.getTradeToken(), order.getOrder_no()), "list", true, new OnDataLoader<String>() {
            @Override
            public void onStart() {
                Log.d("cancelrder onStart");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getActivity(), getResources().getString(R.string.common_loading));
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.d("cancelrder onSuccess " + result);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    adapter.remove(order);
                    // Reaches the registered status "3" instances, which reload through
                    // onCancelOrder.
                    observerManager.post("cancelOrder", true);
                    showToast(getString(R.string.trade_order_cancel_success));
                    // The final argument records the outcome (true here, false in onFailure); the
                    // side label is "buy" only when bs_flag is "B".
                    AnalyticsProvider.getInstance().track2("cancel", EventConstants
                            .tradeAccountTurnover(accountManager.getTradeAccount(),
                                    "", order.getDisPlayCode(), getString("B".equals(order.getBs_flag()) ?
                            R.string.trade_title_buy : R.string.trade_title_sell),
                                    true));
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.d(TAG, "cancelrder onFailure code:" + code + "," + msg);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(msg);
                    AnalyticsProvider.getInstance().track2("cancel", EventConstants
                            .tradeAccountTurnover(accountManager.getTradeAccount(),
                                    "", order.getDisPlayCode(), getString("B".equals(order.getBs_flag()) ?
                            R.string.trade_title_buy : R.string.trade_title_sell), false));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (quoteSubscriber != null) {
            quoteSubscriber.setStateListener(this);
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    QuoteBridge.getInstance().addSubscriber(CancelOrderListFragment.this.quoteSubscriber);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracks a page view when resuming while user-visible; setUserVisibleHint covers becoming
        // visible later.
        if (getUserVisibleHint()) {
            trackPageView();
        }

        // Uses the same visible-and-not-hidden condition as onConnected before starting
        // subscriptions.
        if (getUserVisibleHint() && !isHidden()) {
            if (quoteSubscriber != null) {
                postRunnable(new StaticInnerRunnable() {
                    @Override
                    public void run() {
                        if (quoteSubscriber != null) {
                            quoteSubscriber.startSubscriptions();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("onHiddenChanged:" + hidden + ",isResumed:" + isResumed() + ",getUserVisibleHint:" + getUserVisibleHint() + ",QuoteSubscriber=" + quoteSubscriber);

        if (isResumed()) {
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
                    QuoteBridge.getInstance().removeSubscriber(CancelOrderListFragment.this.quoteSubscriber);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if ("3".equals(status)) {
            observerManager.unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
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


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean visible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser != visible && isVisibleToUser) {
            trackPageView();
        }
    }

    /**
     * Sends "see_cancel" with a tab label: status "2" uses trade_cancel_tab and any other status
     * uses the "already" label.
     */
    private void trackPageView() {
        if (isEnable()) {
            AnalyticsProvider.getInstance().track2("see_cancel",
                    EventConstants.tradeAccountClick(accountManager.getTradeAccount(),
                            "2".equals(status) ? getString(R.string.trade_cancel_tab)
                                    : getString(R.string.trade_cancel_tab_already)));
        }
    }
}
