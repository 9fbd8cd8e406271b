/*
 * Shows the details of one trade order. onCreate reads the order number, the backToTrade flag and
 * the entrance from the arguments and records an analytics event. onActivityCreated binds the
 * views, sets up the refresh button and the info list, then requests the order from the broker's
 * server. The response callback stores the order, and showOrder fills the header texts, the reject
 * section and a list of label/value rows, switching the prompt view between loading, content and
 * message states. View creation goes through a FragmentAspectj join point before the layout is
 * inflated, and when backToTrade is set, both up and back navigation replace this screen with the
 * trade screen's "today" tab.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.adapter.OrderInfoAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.fragment.user.NotificationTipsFragment;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.model.trade.OrderInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.PromptView;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.push.PushProvider;

/**
 * 订单详情
 */
public class OrderDetailsFragment extends BaseContentFragment {
    /**
     * Argument key for the entrance string. A missing key yields an empty string, but if the
     * fragment has no arguments at all, entrance stays null when it is tracked.
     */
    public static final String ORDER_DETAIL_ENTRANCE = "OrderDetailEntrance";

    private TextView nameText, timeText, updateTimeText, updateRejectText, statusText, lineText, rejectTitleText;
    private PromptView promptView;
    private AccountManager accountManager;
    private String orderNo;
    /**
     * Last order received while the fragment was enabled. It is null until the first successful
     * load, and while it is null the name-click handler does nothing.
     */
    private Order order;
    private RecyclerView infosRecycler;
    private View rejectLayout;
    private OrderInfoAdapter infoAdapter;
    /**
     * Holds every request subscription made by this fragment; onDestroyView cancels them all at
     * once.
     */
    private RxApiRequest apiRequest;
    /**
     * False unless the arguments set it. It decides whether the notification tip may appear and
     * where up and back navigation go.
     */
    private boolean backToTrade;
    private String entrance; //入口
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager =AccountManager.getInstance(getContext());
        // Without arguments, orderNo stays null and is still passed to every detail request.
        if (getArguments() != null) {
            orderNo = getArguments().getString("orderNo");
            backToTrade = getArguments().getBoolean("backToTrade", false);
            entrance = getArguments().getString(ORDER_DETAIL_ENTRANCE,"");
        }
        // Runs on every onCreate, so a recreated fragment records the event again.
        AnalyticsProvider.getInstance().track2("trade_orderDetail",EventConstants.tradeOrderDetail(entrance));
    }

    /**
     * Set by the static initializer before any instance exists; each onCreateView call builds its
     * join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("OrderDetailsFragment.java", OrderDetailsFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.OrderDetailsFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 71);
    }

    /**
     * Body that the aspect's closure runs. It calls the superclass onCreateView and discards its
     * result, then inflates the order layout with attachToRoot false, leaving the attaching to the
     * fragment manager.
     */
    static final View createViewAdvice(OrderDetailsFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade_order, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createViewAdvice with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The aspect receives a closure built from the state array and returns its result,
            // which is cast back to the View inflated by createViewAdvice.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new OrderDetailsViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable be thrown without a throws clause; the
        // method never returns normally.
        throw (T) thrown;
    }

    // Gives the static createViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initViews uses the views found here, and the request started by
        // initData ends in showOrder, which needs the adapter created in initViews.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);

        // The tip is offered only on arrival with backToTrade while notifications are off. The
        // session key is per account, so suid "123" gives "Notification_Push_Dialog_123", and the
        // tip shows unless that flag is true.
        if (backToTrade && !PushProvider.getInstance().checkNotificationEnabled(getActivity())) {
            String key = String.format("%s_%s", "Notification_Push_Dialog", accountManager.getSuid());
            if (!getSession().getBoolean(key, false)) {
                NotificationTipsFragment.newInstance("", "").show(getChildFragmentManager(), "NotificationTipsFragment");
            }
        }
    }

    @Override
    protected void findViews(View view) {
        promptView = view.findViewById(R.id.promptView);
        nameText = view.findViewById(R.id.text_order_details_name);
        timeText = view.findViewById(R.id.text_order_details_time);
        updateTimeText = view.findViewById(R.id.text_order_details_update_time);
        rejectLayout = view.findViewById(R.id.layout_reject);
        rejectTitleText = view.findViewById(R.id.text_order_reject_title);
        updateRejectText = view.findViewById(R.id.text_order_details_update_reject);
        statusText = view.findViewById(R.id.text_order_details_status);
        lineText = view.findViewById(R.id.text_order_details_line);
        infosRecycler = view.findViewById(R.id.recycler_order_infos);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.order_details);
        // Opens stock details for the loaded order, built from its name, symbol, market, exchange
        // and ei; taps before the first load are ignored.
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order != null) {
                    Bundle data = new Bundle();
                    Stock stock = new Stock(order.getName(), order.getSymbol(), order.getMarket());
                    stock.setExchange(order.getExchange());
                    stock.setEi(order.getEi());
                    data.putParcelable("stock", stock);
                    replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", data);
                }
            }
        });

        getCustomActionBar().enableRefresh(true);
        // Re-requests the same order number; each tap adds another subscription to apiRequest.
        getCustomActionBar().setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrderDetail(orderNo);
            }
        });

        infosRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        infoAdapter = new OrderInfoAdapter(getContext());
        infosRecycler.setAdapter(infoAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadOrderDetail(orderNo);
    }

    private void showOrder(Order order) {
        if (order != null) {
            // Takes the first two characters of a non-empty exchange. For example, display code
            // "00700" with exchange "HKEX" gives "00700.HK", while an empty exchange gives
            // "00700.".
            String symbol = QuoteUtils.orDash(order.getDisPlayCode() + "." + (TextUtils.isEmpty(order.getExchange()) ? "" : order.getExchange().substring(0, 2)));
            nameText.setText(getString(R.string.order_details_name_symbol, QuoteUtils.orDash(order.getName()),symbol));
            timeText.setText(QuoteUtils.orDash(order.getCreate_time()));
            updateTimeText.setText(QuoteUtils.orDash(order.getUpdated_time()));
            //status
            statusText.setText(QuoteUtils.orDash(order.getOrder_status_desc()));
            String reason=order.getReject_reason();
            // The reject section appears only when there is a reason, and its title switches to
            // the forced wording when the order status is exactly "Force".
            if (TextUtils.isEmpty(reason)) {
                rejectLayout.setVisibility(View.GONE);
            }else {
                rejectLayout.setVisibility(View.VISIBLE);
                updateRejectText.setText(order.getReject_reason());
                //reject原因
                if("Force".equals(order.getOrder_status())){
                    rejectTitleText.setText(getString(R.string.order_details_update_force));
                }else {
                    rejectTitleText.setText(getString(R.string.order_details_update_reject));
                }
            }
            //infos
            List<OrderInfo> orderInfos = new ArrayList<>();
            // An empty asset type is shown as stock, and a non-empty type other than "Stock" or
            // "CfdOnStock" adds no asset row.
            if (!TextUtils.isEmpty(order.getAsset_type())) {
                if (TextUtils.equals(order.getAsset_type(), "Stock")) {
                    orderInfos.add(new OrderInfo(getString(R.string.trade_place_asset_type), getString(R.string.trade_place_asset_type_stock)));
                } else if (TextUtils.equals(order.getAsset_type(), "CfdOnStock")) {
                    orderInfos.add(new OrderInfo(getString(R.string.trade_place_asset_type), getString(R.string.trade_place_asset_type_cfd)));
                }
            } else {
                orderInfos.add(new OrderInfo(getString(R.string.trade_place_asset_type), getString(R.string.trade_place_asset_type_stock)));
            }
            orderInfos.add(new OrderInfo(getString(R.string.order_details_direct), QuoteUtils.orDash(order.getBs_desc())));
            orderInfos.add(new OrderInfo(getString(R.string.order_details_type), QuoteUtils.orDash(order.getOrder_type_desc())));
            // Shows quantity over price, and market order types show the market-price label in
            // place of the price. For example, qty "100" with a limit price of "12.5" gives
            // "100/12.5".
            orderInfos.add(new OrderInfo(getString(R.string.order_details_qty), QuoteUtils.orDash(order.getQty()) + "/" + getPriceText(order)));
            // The executed price is formatted to three decimals.
            orderInfos.add(new OrderInfo(getString(R.string.order_details_exec_qty), QuoteUtils.orDash(order.getExec_qty()) + "/" + QuoteUtils.formatStringDecimals(order.getExec_price(), 3)));
            orderInfos.add(new OrderInfo(getString(R.string.order_details_day), QuoteUtils.orDash(order.getTif())));

            // charge info, shown only when there is exactly one entry
            List<Order.ChargeInfo> charge_infos = order.getCharge_info();
            // The size check of 1 already excludes an empty list, so a single charge adds one row
            // and two or more charges add none.
            if (charge_infos != null && charge_infos.size() != 0 && charge_infos.size() == 1) {
                orderInfos.add(new OrderInfo(QuoteUtils.orDash(order.getCharge_info().get(0).getName()), QuoteUtils.orDash(order.getCharge_info().get(0).getAmt())));
            }
            // Replaces the rows rather than appending to them, so a refresh doesn't duplicate
            // entries.
            infoAdapter.clearAddAll(orderInfos);
            lineText.setText(String.format(getString(R.string.order_details_end_line),order.getCcy_name()));
            promptView.showContent();
        } else {
            // A null order switches the prompt view to its message state with an empty message.
            promptView.showPrompt("");
        }
    }

    /**
     * Returns the market-price label for market types; otherwise it returns the order price, or a
     * dash.
     */
    public String getPriceText(Order order) {
        if (isMarketType(order.getOrder_type())) {
            return getString(R.string.order_details_market_price);
        }
        return QuoteUtils.orDash(order.getPrice());
    }

    /**
     * Exact, case-sensitive match against five type codes; a null type matches none and returns
     * false.
     */
    public static boolean isMarketType(String type) {
        return "A".equals(type) || "M".equals(type) || "MKT".equals(type) || "Market".equals(type) || "MarketStopOut".equals(type);
    }


    private void loadOrderDetail(final String orderNo) {
        // Builds the request against the server for the account's broker type, using the account
        // token. The callback below drives the prompt view through loading, content and message
        // states.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class, false).orderDetail(accountManager.getToken(), orderNo), null, true, new OnDataLoader<Order>() {
            @Override
            public void onSuccess(Order data) {
                onOrderLoaded((Order) data);
            }

            @Override
            public void onStart() {
                Log.d("orderDetail onStart");
                // Every callback checks isEnable first, so a late response doesn't touch views or
                // state after the fragment stops being enabled.
                if (isEnable()) {
                    promptView.showLoading();
                }
            }

            // Reached from onSuccess. The order is stored only when the fragment is enabled, so
            // the name click never sees a response that arrived too late.
            public void onOrderLoaded(Order order) {
                Log.d("orderDetail onSuccess " + order);
                if (isEnable()) {
                    OrderDetailsFragment.this.order = order;
                    showOrder(order);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "orderDetail onFailure code:" + code + "," + message);
                if (isEnable()) {
                    promptView.showPrompt(message);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests before the views go away and turns off the action-bar refresh,
        // which was enabled in initViews.
        apiRequest.unAllSubscription();
        getCustomActionBar().enableRefresh(false);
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
    public boolean onSupportNavigateUp() {
        // Consumes the up action by showing the trade screen on its "today" tab instead of
        // returning to the previous screen.
        if (backToTrade) {
            Bundle bundle = new Bundle();
            bundle.putString("curTab", "today");
            setContentFragment(TradeFragment.class, "TradeFragment", bundle, 2);
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onBackPressed() {
        // Same redirect as onSupportNavigateUp, so the back key and the up action lead to the same
        // place.
        if (backToTrade) {
            Bundle bundle = new Bundle();
            bundle.putString("curTab", "today");
            setContentFragment(TradeFragment.class, "TradeFragment", bundle, 2);
            return true;
        }
        return super.onBackPressed();
    }
}
