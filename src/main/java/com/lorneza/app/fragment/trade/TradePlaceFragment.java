package com.lorneza.app.fragment.trade;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.TradeTypeAdapter;
import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.model.trade.AvailFund;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.model.trade.OrderResult;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.util.AssetsUtils;
import com.lorneza.app.util.FeeCalculator;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.AddAndSubPriceView;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * Places a buy or sell order, or changes an open one. Arguments: "stock" (may be absent, then the
 * stock is picked through TradeSearchFragment), "bsflag" ("B" or "S"), "assetType", and for a
 * change "order_no" with the order's "price" and "qty". The quantity goes in whole lots, the price
 * in the tick steps of FeeCalculator, and a buy is refused when the cash does not cover it with
 * its fees.
 */
public class TradePlaceFragment extends BaseContentFragment {
    private static final int REQUEST_STOCK = 1;
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    private AccountManager accountManager;
    private RxApiRequest apiRequest;
    private TradeSettings tradeSettings;
    private TradeTypeAdapter typeAdapter;
    private CommonLoadingDialog loadingDialog;
    /** Asks the quote socket for the static data (the lot) of a stock handed on without one. */
    private QuoteSubscriber quoteSubscriber;

    private Stock stock;
    private String bsFlag;
    private String assetType;
    /** Set when an open order is changed; then only its price and quantity go out. */
    private String orderNo;
    private String orderPrice;
    private String orderQty;
    /** Cash available for this stock, from portfolioSymbol; 0 until it arrives. */
    private double availableCash;

    private TextView stockText, buyText, sellText, lotText, cashLabelText, cashText, maxQtyText, amountText;
    private TextView qtySubText, qtyAddText;
    private EditText qtyEdit;
    private ListView typeList;
    private AddAndSubPriceView priceView;
    private Button submitButton;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradePlaceFragment.java", TradePlaceFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradePlaceFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 1);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = AccountManager.getInstance(getContext());
        apiRequest = new RxApiRequest();
        typeAdapter = new TradeTypeAdapter(getContext());
        tradeSettings = AssetsUtils.loadTradeSettings(getContext(), accountManager.getBrokerType());
        Bundle args = getArguments();
        if (args != null) {
            stock = args.getParcelable("stock");
            bsFlag = args.getString("bsflag");
            assetType = args.getString("assetType");
            orderNo = args.getString("order_no");
            orderPrice = args.getString("price");
            orderQty = args.getString("qty");
        }
        // Anything but "S" is a buy.
        if (!"S".equals(bsFlag)) {
            bsFlag = "B";
        }
    }

    static final Object onCreateViewAdvice(TradePlaceFragment fragment, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade_place, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewAdvice with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradePlaceViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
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
        stockText = (TextView) view.findViewById(R.id.text_place_stock);
        buyText = (TextView) view.findViewById(R.id.text_place_buy);
        sellText = (TextView) view.findViewById(R.id.text_place_sell);
        typeList = (ListView) view.findViewById(R.id.list_place_order_type);
        priceView = (AddAndSubPriceView) view.findViewById(R.id.view_place_price);
        qtyEdit = (EditText) view.findViewById(R.id.edit_place_qty);
        qtySubText = (TextView) view.findViewById(R.id.text_place_qty_sub);
        qtyAddText = (TextView) view.findViewById(R.id.text_place_qty_add);
        lotText = (TextView) view.findViewById(R.id.text_place_lot);
        cashLabelText = (TextView) view.findViewById(R.id.text_place_cash_label);
        cashText = (TextView) view.findViewById(R.id.text_place_cash);
        maxQtyText = (TextView) view.findViewById(R.id.text_place_max_qty);
        amountText = (TextView) view.findViewById(R.id.text_place_amount);
        submitButton = (Button) view.findViewById(R.id.button_place_submit);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.singleSelected(position);
                typeAdapter.notifyDataSetChanged();
                updatePriceInput();
                refreshEstimate();
            }
        });
        // A change keeps the side and the stock of the order.
        if (orderNo == null) {
            stockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragmentForResult(TradeSearchFragment.class, "TradeSearchFragment", null, REQUEST_STOCK);
                }
            });
            buyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSide("B");
                }
            });
            sellText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSide("S");
                }
            });
        }
        qtySubText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepQuantity(false);
            }
        });
        qtyAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepQuantity(true);
            }
        });
        qtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshEstimate();
            }
        });
        priceView.setOnNumChangeListener(new AddAndSubPriceView.OnNumChangeListener() {
            @Override
            public void onNumChange(double num) {
                refreshEstimate();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        setSide(bsFlag);
        bindStock();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadAvailableCash();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STOCK && resultCode == Activity.RESULT_OK && data != null) {
            stock = data.getParcelable("stock");
            availableCash = 0;
            // The views may not be bound yet when the result comes before onActivityCreated.
            if (stockText != null) {
                bindStock();
                loadAvailableCash();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (quoteSubscriber != null) {
            quoteSubscriber.release();
            QuoteBridge.getInstance().removeSubscriber(quoteSubscriber);
        }
        apiRequest.unAllSubscription();
        dismissLoading();
        super.onDestroy();
    }

    private boolean isBuy() {
        return "B".equals(bsFlag);
    }

    private void setSide(String flag) {
        bsFlag = flag;
        buyText.setSelected(isBuy());
        sellText.setSelected(!isBuy());
        if (orderNo != null) {
            setTitle(R.string.place_title_change);
        } else {
            setTitle(isBuy() ? R.string.place_title_buy : R.string.place_title_sell);
        }
        submitButton.setText(isBuy() ? R.string.place_submit_buy : R.string.place_submit_sell);
        refreshEstimate();
    }

    /**
     * Shows the stock, its lot, the order types of its exchange and the starting price: the
     * order's price for a change, else the last price.
     */
    private void bindStock() {
        if (stock == null) {
            stockText.setText(R.string.place_choose_stock);
            lotText.setText("");
            typeAdapter.clear();
            return;
        }
        stockText.setText(stock.getName() + "  " + stock.getDisplayCode());
        lotText.setText(getString(R.string.place_lot_size, getLotSize()));
        priceView.initSet(stock.getType());
        List<TradeSettings.Type> types = getOrderTypes();
        typeAdapter.clearAddAll(types);
        if (!types.isEmpty()) {
            typeAdapter.singleSelected(0);
        }
        if (tradeSettings != null && tradeSettings.getCurrency_list() != null) {
            cashLabelText.setText(FeeCalculator.getCurrencyValue(accountManager.getBrokerType(), tradeSettings, getExchangeKey()));
        }
        double price = stock.getLastPrice();
        if (orderPrice != null) {
            price = parseDouble(orderPrice);
        }
        if (price > 0) {
            priceView.setTextNum(price);
        }
        if (orderQty != null) {
            qtyEdit.setText(orderQty);
        } else {
            qtyEdit.setText(String.valueOf(getLotSize()));
        }
        updatePriceInput();
        refreshEstimate();
        if (stock.getTradingUnit() <= 0) {
            loadLotSize(stock);
        }
    }

    /** A stock handed on without its lot (a position's row) takes it from its static data. */
    private void loadLotSize(final Stock asked) {
        if (quoteSubscriber == null) {
            quoteSubscriber = new QuoteSubscriber(TAG);
            QuoteBridge.getInstance().addSubscriber(quoteSubscriber);
        }
        quoteSubscriber.requestStatic(asked, false, new ReceiveListener<Stock>() {
            @Override
            public void onReceive(int reqId, Stock result) {
                if (isEnable() && asked == stock && stock.getTradingUnit() > 0) {
                    lotText.setText(getString(R.string.place_lot_size, getLotSize()));
                    if (orderQty == null) {
                        qtyEdit.setText(String.valueOf(getLotSize()));
                    }
                    refreshEstimate();
                }
            }
        });
        quoteSubscriber.startSubscriptions();
    }

    /** The exchange key of the trade configs: "HKEX" for the Hong Kong codes, else the code itself. */
    private String getExchangeKey() {
        return stock.isHkExchange() ? "HKEX" : (stock.isUsExchange() ? "US" : stock.getExchange());
    }

    /** The order types the broker's config lists for the stock's exchange, else its first list. */
    private List<TradeSettings.Type> getOrderTypes() {
        List<TradeSettings.Type> types = new ArrayList<>();
        if (tradeSettings == null || tradeSettings.getOrder_type() == null || tradeSettings.getOrder_type().isEmpty()) {
            return types;
        }
        TradeSettings.MarketType found = tradeSettings.getOrder_type().get(0);
        for (TradeSettings.MarketType marketType : tradeSettings.getOrder_type()) {
            if (TextUtils.equals(marketType.getExchange(), getExchangeKey())) {
                found = marketType;
                break;
            }
        }
        if (found.getTypes() != null) {
            types.addAll(found.getTypes());
        }
        return types;
    }

    private TradeSettings.Type getSelectedType() {
        return typeAdapter.getCount() > 0 ? typeAdapter.getSelectedType() : null;
    }

    private boolean isMarketPriceType() {
        TradeSettings.Type type = getSelectedType();
        return type != null && type.isMarketPriceType();
    }

    /** A market-price order takes no price of its own. */
    private void updatePriceInput() {
        priceView.setEnable(!isMarketPriceType());
    }

    /** Shares per lot; at least 1. */
    private int getLotSize() {
        return stock != null && stock.getTradingUnit() > 0 ? stock.getTradingUnit() : 1;
    }

    private int getQuantity() {
        try {
            return Integer.parseInt(qtyEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One lot more or less, from the quantity rounded down to whole lots; never below 0. */
    private void stepQuantity(boolean add) {
        int lot = getLotSize();
        int quantity = getQuantity() / lot * lot;
        quantity = add ? quantity + lot : Math.max(0, quantity - lot);
        qtyEdit.setText(String.valueOf(quantity));
        qtyEdit.setSelection(qtyEdit.getText().length());
    }

    /** The price the order is valued at: the last price for a market-price type. */
    private double getPrice() {
        if (isMarketPriceType()) {
            return stock.getLastPrice();
        }
        return parseDouble(priceView.getTextNum());
    }

    /** True when the price is a whole number of the tick that FeeCalculator gives for it. */
    private boolean isOnTick(double price) {
        double[] ticks = FeeCalculator.getTickSizeTable(stock.getType(), price);
        BigDecimal remainder = BigDecimal.valueOf(price).remainder(BigDecimal.valueOf(ticks[0]));
        return remainder.compareTo(BigDecimal.ZERO) == 0;
    }

    /** The amount with the fees of the broker's tier (FeeCalculator's tier is the broker type). */
    private double getTotalAmount(int quantity, double price) {
        return FeeCalculator.calcFee(accountManager.getBrokerType(), stock, isBuy(), quantity, price);
    }

    private void refreshEstimate() {
        if (!isEnable() || stock == null || amountText == null) {
            return;
        }
        int quantity = getQuantity();
        double price = getPrice();
        amountText.setText(String.format("%.2f", getTotalAmount(quantity, price)));
        cashText.setText(String.format("%.2f", availableCash));
        if (isBuy()) {
            // calcMaxQuantity counts whole lots after the fees.
            int lots = FeeCalculator.calcMaxQuantity(accountManager.getBrokerType(), stock, getLotSize(), 1, price, availableCash);
            maxQtyText.setText(getString(R.string.place_max_quantity, lots * getLotSize()));
        } else {
            maxQtyText.setText("");
        }
    }

    /**
     * The order's refusal text, or null when it may go: a stock, a quantity in whole lots, a
     * price on its tick (unless market-price), and for a new buy enough cash for the amount with
     * its fees.
     */
    private String checkOrder() {
        if (stock == null) {
            return getString(R.string.place_error_no_stock);
        }
        int quantity = getQuantity();
        int lot = getLotSize();
        if (quantity <= 0) {
            return getString(R.string.place_error_no_quantity);
        }
        if (quantity % lot != 0) {
            return getString(R.string.place_error_lot, lot);
        }
        double price = getPrice();
        if (!isMarketPriceType()) {
            if (price <= 0) {
                return getString(R.string.place_error_no_price);
            }
            if (!isOnTick(price)) {
                double[] ticks = FeeCalculator.getTickSizeTable(stock.getType(), price);
                return getString(R.string.place_error_tick, String.format("%." + (int) ticks[2] + "f", ticks[0]));
            }
        }
        if (isBuy() && orderNo == null) {
            double total = getTotalAmount(quantity, price);
            if (total > availableCash) {
                return getString(R.string.place_error_cash, String.format("%.2f", total), String.format("%.2f", availableCash));
            }
        }
        return null;
    }

    private void submit() {
        String refusal = checkOrder();
        if (refusal != null) {
            showToast(refusal);
            return;
        }
        loadCharge();
    }

    private String getPriceText() {
        double price = getPrice();
        return String.format("%." + FeeCalculator.getPriceDecimalPlaces(stock, price) + "f", price);
    }

    private ApiService getBrokerApi() {
        return apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class);
    }

    /** Cash available for the stock; shown, used for the max quantity and the cash check. */
    private void loadAvailableCash() {
        if (stock == null) {
            return;
        }
        final Stock asked = stock;
        apiRequest.subscriber(getBrokerApi().portfolioSymbol(accountManager.getToken(), accountManager.getTradeToken(),
                stock.getSymbol(), stock.getExchange()), true, new OnDataLoader<AvailFund>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(AvailFund data) {
                if (!isEnable() || data == null || asked != stock) {
                    return;
                }
                // HK stocks are paid in HKD; others from the total available cash.
                String cash = stock.isHkExchange() && data.getAvail_cash_hkd() != null
                        ? data.getAvail_cash_hkd() : data.getTotal_avail_cash();
                availableCash = parseDouble(cash);
                refreshEstimate();
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.w(TAG, "portfolioSymbol " + code + " " + msg);
            }
        });
    }

    /** The broker's fees for the order, shown for confirmation before it goes out. */
    private void loadCharge() {
        final String price = getPriceText();
        final String qty = String.valueOf(getQuantity());
        apiRequest.subscriber(getBrokerApi().orderCharge(accountManager.getToken(), accountManager.getTradeToken(),
                stock.getExchange(), bsFlag, stock.getSymbol(), price, qty), "list", true, new OnDataLoader<List<Order.ChargeInfo>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(List<Order.ChargeInfo> data) {
                if (!isEnable()) {
                    return;
                }
                dismissLoading();
                showConfirmDialog(price, qty, data);
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isEnable()) {
                    dismissLoading();
                    showToast(msg);
                }
            }
        });
    }

    private void showConfirmDialog(final String price, final String qty, List<Order.ChargeInfo> charges) {
        StringBuilder message = new StringBuilder();
        message.append(getString(isBuy() ? R.string.place_submit_buy : R.string.place_submit_sell))
                .append(' ').append(stock.getName()).append(' ').append(stock.getDisplayCode())
                .append('\n').append(getString(R.string.place_confirm_price_qty, price, qty));
        if (charges != null) {
            for (Order.ChargeInfo charge : charges) {
                message.append('\n').append(charge.getName()).append(": ").append(charge.getAmt());
            }
        }
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getActivity());
        dialog.setTitle(R.string.place_confirm_title);
        dialog.setMessage(message.toString());
        dialog.setLeftButtonInfo(getString(R.string.place_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.setRightButtonInfo(getString(R.string.place_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                sendOrder(price, qty);
            }
        });
        dialog.show();
    }

    /** orderActionAdd for a new order, orderActionUpdate for a change. */
    private void sendOrder(String price, String qty) {
        TradeSettings.Type type = getSelectedType();
        ApiService api = getBrokerApi();
        apiRequest.subscriber(orderNo != null
                ? api.updateOrder(accountManager.getToken(), accountManager.getTradeToken(), orderNo, price, qty)
                : api.addOrder(accountManager.getToken(), accountManager.getTradeToken(), stock.getExchange(), bsFlag,
                        stock.getSymbol(), type != null ? type.getCode() : null, price, qty, assetType),
                true, new OnDataLoader<OrderResult>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(OrderResult data) {
                if (!isEnable()) {
                    return;
                }
                dismissLoading();
                ToastUtils.showSuccessToast(getContext(), getString(R.string.place_success));
                popBackStack();
            }

            @Override
            public void onFailure(String code, String msg) {
                if (isEnable()) {
                    dismissLoading();
                    showToast(msg);
                }
            }

            @Override
            protected void onCancel(String code, final String msg) {
                // "-1" only reports the unsubscribe. The server codes come here off the main
                // thread; an expired trade login (1101, 1102) reaches only this screen, so the
                // token is dropped and the next order asks for the trade password again.
                if ("-1".equals(code)) {
                    return;
                }
                if ("1101".equals(code) || "1102".equals(code)) {
                    accountManager.clearTradeToken();
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isEnable()) {
                            dismissLoading();
                            showToast(msg);
                            popBackStack();
                        }
                    }
                });
            }
        });
    }

    private void showLoading() {
        if (isEnable() && loadingDialog == null) {
            loadingDialog = CommonLoadingDialog.show(getActivity(), getString(R.string.common_submitting));
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private static double parseDouble(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
