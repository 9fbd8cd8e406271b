/*
 * Shows the signed-in account's orders for today in a list, and lets the user cancel an order,
 * open its details or open a quote for its stock. Loading starts in onActivityCreated and again
 * from the prompt's retry tap, goes through loadOrders on the shared RxApiRequest, and feeds the
 * adapter while updateListState switches the prompt between loading, content, empty and error. Row
 * taps come back through the adapter's OrderActionListener callbacks. Cancelling first asks a
 * TradeFragment parent for trade authorization, then shows a confirm dialog, then calls
 * cancelOrder, which updates the order in place. A parent that implements OrdersChangeListener is
 * told after each load starts, succeeds or fails.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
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
import com.lorneza.app.fragment.adapter.TradeOrderAdapter;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.FeeCalculator;
import com.lorneza.app.util.FingerprintGuider;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.recyleview.HeaderAndFooterWrapper;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * Implements the adapter's row callbacks itself, so adapter.setListener(this) in initViews is what
 * links row taps to the handlers at the end of the class.
 */
@SuppressWarnings("deprecation")
public class TradeOrdersFragment extends BaseContentFragment
        implements TradeOrderAdapter.OrderActionListener {

    private RecyclerView recyclerView;
    private PromptView promptView;
    /**
     * Supplies the login check, broker type and both tokens used by every request here.
     */
    private AccountManager session;
    /**
     * A single request object serves both loadOrders and cancelOrder, so unAllSubscription calls
     * on it reach requests started by either one.
     */
    private RxApiRequest apiRequest;
    private TradeOrderAdapter adapter;
    /**
     * Time of the last order request that was actually sent, in epoch milliseconds; it starts at
     * 0, so the first load is never throttled.
     */
    private long lastRequestTime;
    /**
     * Stays null unless the parent fragment implements OrdersChangeListener when onCreate runs;
     * every use checks for null.
     */
    private OrdersChangeListener parentListener;

    /**
     * Sets an empty Bundle as the arguments, so the fragment reads nothing from them.
     */
    public static TradeOrdersFragment newInstance(){
        Bundle args = new Bundle();

        TradeOrdersFragment fragment = new TradeOrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the adapter with the current default theme before any view exists, so the adapter
        // outlives view recreation within this fragment.
        session = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
        adapter = new TradeOrderAdapter(getActivity(), ThemeFactory.instance().getDefaultTheme());
        // The parent is looked up once here, so a parent that changes later is not picked up.
        Fragment parentFrag = getParentFragment();
        if(parentFrag instanceof OrdersChangeListener){
            parentListener = (OrdersChangeListener) parentFrag;
        }
    }

    /**
     * Null until the static initializer below fills it; onCreateView passes it to Factory.makeJP
     * on every call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        // Has to run before any onCreateView call, because the join point built there uses
        // onCreateViewStaticPart.
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeOrdersFragment.java", TradeOrdersFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeOrdersFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 81);
    }

    static final View inflateFragmentView(TradeOrdersFragment fragment, @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState, JoinPoint joinPoint) {
        // The superclass view returned here is discarded; only the layout inflated on the next
        // line becomes the fragment's view.
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // Passes false for attachToRoot, so the view is returned unattached and the fragment
        // machinery adds it to the container.
        return inflater.inflate(R.layout.fragment_single_recycler, container, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // Whatever the aspect's around advice returns, normally the view from
            // inflateFragmentView, is cast to View and becomes the fragment's root.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeOrdersViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast is unchecked and the original throwable leaves
        // unchanged, with no ClassCastException and no wrapper.
        throw (T) thrown;
    }

    // Gives the static inflateFragmentView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A static method cannot call super, so this instance method gives inflateFragmentView a
        // way to reach BaseContentFragment's onCreateView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run before initViews, which uses recyclerView and promptView at once.
        findViews(view);
        initViews(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is set up, so the loading prompt shown in onStart has a promptView
        // to update.
        loadOrders(false);
    }

    @Override
    protected void findViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        promptView = (PromptView) view.findViewById(R.id.promptView);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        // The header row comes from the wrapper, and the wrapper, not the adapter itself, is set
        // on the RecyclerView.
        HeaderAndFooterWrapper wrapper = new HeaderAndFooterWrapper(adapter);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_order,
                recyclerView,false);
        wrapper.addHeaderView(header);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), 
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(
                getResources().getDrawable(R.drawable.common_list_divider,
                        getActivity().getTheme()));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(wrapper);

        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the same 1700 ms throttle, so taps closer together than that
                // are ignored.
                loadOrders(false);
            }
        });
        // Set last so row callbacks reach this fragment only once the list is wired up.
        adapter.setListener(this);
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
        // Drops in-flight requests before the views go away, because the callbacks touch
        // promptView and the adapter.
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    /**
     * The id is either a state code or the empty-list string resource. For example, 2 with
     * "timeout" shows that text as a prompt, while R.string.trade_order_empty shows that string
     * with the drawable from the theme's emptyOrderDrawable attribute.
     */
    private void updateListState(int id,String content){
        //0:loading; 1:success; 2:error; R.string.trade_order_empty:空页面; 其他：提示content
        switch (id){
            case 1://success
                promptView.showContent();
                break;
            case 0://loading
                promptView.showLoading();
                break;
            case 2://error
                promptView.showPrompt(content);
                break;
            case R.string.trade_order_empty://empty
                TypedValue emptyValue = getAttrTypedValue(R.attr.emptyOrderDrawable);
                // Uses resourceId from the resolved attribute, so the theme must point
                // emptyOrderDrawable at a drawable resource.
                promptView.showPrompt(id, emptyValue.resourceId);
                break;
            default:
                promptView.showPrompt(content);
                break;
        }
    }

    /**
     * Fills a confirm dialog from the order's fields and calls cancelOrder only when the confirm
     * button is pressed; the other button has an empty handler.
     */
    private void showCancelDialog(final Order order){
        CommonBigAlertDialog dialog =  CommonBigAlertDialog.creatDialog(getActivity());
        // The buy or sell icon follows the theme's colour scheme: when up is red, buys get the red
        // icon and sells the green one, and the other scheme swaps them.
        if(ThemeFactory.instance().getDefaultTheme().isRedUpGreenDown()){
            //the icons which one to show
            dialog.setTitle(order.getDisPlayCode() + " " + order.getName(),
                    "B".equals(order.getBs_flag()) ? R.mipmap.ic_dialog_buy_red
                            : R.mipmap.ic_dialog_sale_green);
        } else {
            //invert icons
            dialog.setTitle(order.getDisPlayCode() + " " + order.getName(),
                    "B".equals(order.getBs_flag()) ? R.mipmap.ic_dialog_buy_green
                            : R.mipmap.ic_dialog_sale_red);
        }
        dialog.setContentView(R.layout.layout_content_cancel);

        TextView typeText = (TextView) dialog.findViewById(R.id.text_content_cancel_type);
        TextView assetTypeText = (TextView) dialog.findViewById(
                R.id.text_content_cancel_asset_type);
        TextView priceText = (TextView) dialog.findViewById(R.id.text_content_cancel_price);
        TextView quantityText = (TextView) dialog.findViewById(R.id.text_content_cancel_qty);
        TextView amontText = (TextView) dialog.findViewById(R.id.text_content_cancel_amount);
        TextView amString = (TextView) dialog.findViewById(R.id.text_content_cancel_amount_label);
        TextView inDateText = (TextView) dialog.findViewById(R.id.text_content_cancel_indate);
        TextView preMartText = (TextView) dialog.findViewById(R.id.text_content_cancel_pre);
        typeText.setText(order.getOrder_type_desc());
        quantityText.setText(order.getOutstand_qty());
        inDateText.setText(order.getTif());
        preMartText.setText(R.string.trade_place_pre);
        // The market code passed to FeeCalculator is 2 for US exchanges, 1 for HK and 0 for
        // anything else; the calculator then picks the decimal places from that code and the
        // price.
        int priceBit = 0;
        if(order.isUsExchange()){
            priceBit = 2;
        } else if(order.isHkExchange()){
            priceBit = 1;
        }
        priceBit = FeeCalculator.getPriceDecimalPlacesByType(priceBit,
                QuoteUtils.toDouble(order.getPrice()));
        // Market-price orders show the price through toDisplayString with the alternate amount
        // label, while other types round the price to priceBit decimals.
        if(TradeSettings.Type.isMarketPriceType(order.getOrder_type())){
            amString.setText(R.string.trade_place_amount_m);
            priceText.setText(QuoteUtils.toDisplayString(order.getPrice()));
        } else {
            amString.setText(R.string.trade_place_amount);
            priceText.setText(QuoteUtils.formatStringDecimals(order.getPrice(), priceBit));
        }
        // Amount is outstanding quantity times price at priceBit decimals, grouped; for example,
        // quantity "100" at price "12.5" gives 1250.
        amontText.setText(
                QuoteUtils.formatGrouped(QuoteUtils.toDouble(order.getOutstand_qty()) *
                        QuoteUtils.toDouble(order.getPrice()), priceBit));

        // With a null asset type the text view keeps whatever the layout holds; any non-null value
        // other than "CfdOnStock" shows the stock label.
        if(order.getAsset_type() != null){
            assetTypeText.setText("CfdOnStock".equals(order.getAsset_type()) ?
                    getString(R.string.trade_place_asset_type_cfd) :
                    getString(R.string.trade_place_asset_type_stock));
        }
        dialog.setLeftButtonInfo(getString(R.string.trade_cancel_dialog_cancel),new CommonBigAlertDialog.OnButtonClickListener(){
            @Override
            public void onClick(View v) {
                //取消
            }
        });

        dialog.setRightButtonInfo(getString(R.string.trade_cancel_dialog_confirm),new CommonBigAlertDialog.OnButtonClickListener(){
            @Override
            public void onClick(View v) {
                //确定取消
                cancelOrder(order);
            }
        });
        dialog.show();
    }

    /**
     * Sends the cancel request for one order number and, on success, marks that same Order object
     * as cancelled so the list refreshes without a reload.
     */
    private void cancelOrder(final Order order){
        ApiService api = apiRequest.api(UrlConfig.getServerUrl(session.getBrokerType()), ApiService.class);
        apiRequest.subscriber(api.cancelrder(session.getToken(), session.getTradeToken(), order.getOrder_no()),
                "list", true, new OnDataLoader<String>() {
            // Created in onStart only when the fragment is enabled, and dismissed by the success
            // and failure handlers.
            CommonLoadingDialog loadingDialog;
            @Override
            public void onSuccess(String data) {
                this.handleCancelSuccess(data);
            }

            @Override
            public void onStart() {
                Log.d("cancelrder onStart");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext(),R.string.common_waiting);
                }
            }

            // Sets the status code, its text and the cancel flag locally, so the row shows the new
            // state before any reload fetches it from the server.
            public void handleCancelSuccess(String data) {
                Log.d("cancelrder onSuccess " + data);
                if(isEnable()) {
                    loadingDialog.dismiss();
                    order.setOrder_status("CAN");//设置为已撤
                    order.setOrder_status_desc(getString(R.string.trade_cancel_tab_already));
                    order.setEnable_cancel("0");//不许取消
                    showToast(getString(R.string.trade_order_cancel_success));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String error, String message) {
                Log.d(TAG, "cancelrder onFailure code:" + error + "," + message);
                if(isEnable()) {
                    loadingDialog.dismiss();
                    showToast(message);
                }
            }
        });
    }

    /**
     * Fetches today's orders unless the user is logged out or, when reload is false, less than
     * 1700 ms have passed since the last sent request. For example, with the last request at
     * 10,000 ms, a call at 11,000 returns early, while one at 11,800 or any call with reload true
     * goes ahead.
     */
    public void loadOrders(boolean reload){
        if(!session.isLoggedIn()){
            return;
        }
        long startTime = System.currentTimeMillis();
        if(((startTime-lastRequestTime) < 1700) && !reload){
             return;
        }
        // The timestamp is recorded before the request, so a failed request also holds back
        // retries for 1700 ms.
        lastRequestTime = startTime;
        // Drops earlier subscriptions on the shared apiRequest, including any pending cancelOrder
        // request, so only the newest load delivers results.
        apiRequest.unAllSubscription();
        ApiService api = apiRequest.api(UrlConfig.getServerUrl(session.getBrokerType()), ApiService.class,false);
        apiRequest.subscriber(api.todayOrder(session.getToken(), "0"), "list", true, new OnDataLoader<List<Order>>() {
            @Override
            public void onSuccess(List<Order> data) {
                this.handleOrders(data);
            }

            @Override
            public void onStart() {
                Log.d("todayOrder onStart");
                if(isEnable()){
                    updateListState(0, "");//loading
                    if(parentListener != null){
                        parentListener.onOrdersUpdated();
                    }
                }
            }

            public void handleOrders(List<Order> data) {
                Log.d("todayOrder onSuccess");
                if(isEnable()) {
                    // A null or empty result shows the empty prompt and leaves the adapter's
                    // previous rows untouched.
                    if (data != null && !data.isEmpty()) {
                        updateListState(1, "");
                        // Replaces the adapter's contents with the new list instead of appending
                        // to it.
                        adapter.clearAddAll(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        updateListState(R.string.trade_order_empty, "");//empty
                    }

                    // Notified after both the filled and the empty case, matching the start and
                    // failure paths.
                    if (parentListener != null) {
                        parentListener.onOrdersUpdated();
                    }
                }
            }

            @Override
            public void onFailure(String error, String message) {
                Log.d(TAG, "todayOrder onFailure code:" + error + "," + message);
                if(isEnable()){
                    updateListState(2, message);//error
                    if(parentListener != null){
                        parentListener.onOrdersUpdated();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // A tap on a row only toggles its selected state in the adapter.
        adapter.invertSelected(position);
    }

    @Override
    public void onCancel(final int position) {
        // The order is read at tap time, so it is the object cancelOrder later changes in place.
        final Order order = adapter.getItem(position);
        Fragment parentFrag = getParentFragment();
        // The dialog only appears when the parent is a TradeFragment and its authorization
        // callback reaches onGuideEnd; with any other parent the tap shows nothing.
        if(parentFrag instanceof TradeFragment){
            ((TradeFragment) parentFrag).requireTradeAuth(new FingerprintGuider.Callback2() {
                @Override
                public void onGuideEnd() {
                    showCancelDialog(order);
                }

                @Override
                public void onGuideFailed(@NonNull CharSequence reason) {
                    if(isEnable()){
                        showToast(reason.toString());
                    }
                }
            }, false);
        }
        // Both analytics events are sent at once, whatever the parent type or the later
        // authorization and cancel results.
        AnalyticsProvider.getInstance().track2("trade_revoke",
                EventConstants.contractTurnover(order.getDisPlayCode(),
                        "B".equals(order.getBs_flag()) ? getString(R.string.trade_menu_buy) :
                                getString(R.string.trade_menu_sell)));
        AnalyticsProvider.getInstance().track2("press_present_order",
                EventConstants.pressPresentOrder(getString(R.string.trade_order_cancel)));
    }

    @Override
    public void onDetailClick(int position) {
        Order order = adapter.getItem(position);
        Bundle bundle = new Bundle();
        // The details screen gets the order number and an entry label taken from the today-tab
        // string.
        bundle.putString("orderNo",order.getOrder_no());
        bundle.putString("OrderDetailEntrance",getString(R.string.trade_asset_tab_today));
        replaceParentFragment(OrderDetailsFragment.class,"OrderDetailsFragment",bundle);
        AnalyticsProvider.getInstance().track2("press_present_order",
                EventConstants.pressPresentOrder(getString(R.string.trade_order_detail)));
    }

    @Override
    public void onQuoteClick(int position) {
        Order order = adapter.getItem(position);
        Bundle bundle = new Bundle();
        // Builds the quote target from the order's name, symbol, market, exchange and ei, so the
        // quote screen needs no request to identify the stock.
        Stock stock = new Stock(order.getName(),order.getSymbol(),order.getMarket());
        stock.setExchange(order.getExchange());
        stock.setEi(order.getEi());
        bundle.putParcelable("stock",stock);
        replaceParentFragment(StockDetailsFragment.class,"StockDetailsFragment",bundle);
        AnalyticsProvider.getInstance().track2("press_present_order",
                EventConstants.pressPresentOrder(getString(R.string.trade_position_quote)));
    }

    /**
     * Implemented by a parent that needs to react when the order list starts loading, finishes or
     * fails.
     */
    public interface OrdersChangeListener {
        void onOrdersUpdated();
    }
}
