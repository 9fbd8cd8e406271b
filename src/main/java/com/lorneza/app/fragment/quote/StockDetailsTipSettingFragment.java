/*
 * Lets the user set price alerts for one stock and submits them through the trade API. There are
 * two absolute price thresholds (tagged "zd" and "dd"), two percentage thresholds ("zf" and "df")
 * and a push frequency. A QuoteSubscriber registered on QuoteBridge streams the stock's quote into
 * the header. The text watchers and validateInput compare the price thresholds with that last
 * price. Every edit sets dataChanged and asks the parent StockDetailsTipTabFragment to refresh its
 * save menu. The parent drives validateInput, saveTip and showSaveDialog. The subscriber is added
 * in onStart, started and stopped on resume, pause and hidden changes, and released and removed in
 * onStop.
 */
package com.lorneza.app.fragment.quote;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnDismissListener;
import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.trade.MyTip;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.DecimalInputFilter;
import com.lorneza.app.util.InputMethodUtils;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.pickerview.PickFactory;
import com.lorneza.app.view.pickerview.PickerListener;
import com.lorneza.app.view.pickerview.PickerViewManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.push.PushProvider;

public class StockDetailsTipSettingFragment extends BaseContentFragment implements ConnectionListener {

    /**
     * Wire values sent as the frequency in submitMyTip and compared against MyTip.getFrequency();
     * the UI shows localized labels, which saveTip maps back to these by comparing the label text.
     */
    private static final String frequencyOnlyOnce = "ONLY_ONE";
    private static final String frequencyEveryDay = "EVERYDAY_ONE_TIME";

    private AccountManager userManager;
    private QuoteSubscriber quotePresenter;
    private RxApiRequest apiRequest;

    private Stock stock;

    /**
     * Set by any edit, indicator tap, clear or picker choice, and reset only by a non-switching
     * successful save or by refreshWithTip; while it is false, validateInput returns false and
     * saveTip submits nothing.
     */
    private boolean dataChanged;
    /**
     * Read only in initViews to prefill the inputs; it is never written to the saved state, so
     * only a fresh creation with arguments prefills from it.
     */
    private MyTip myTip;
    /**
     * Static, so it is shared by every instance in the process: once the notification dialog has
     * been shown, no instance shows it again until the process restarts.
     */
    private static boolean notificationShown = true;
    private PickerViewManager pickerViewManager;
    /**
     * Holds at most one popup; both show methods call dismissPopup before replacing it.
     */
    private PopupWindow popupWindow ;
    /**
     * Shared by the notification dialog and the save dialog; each show dismisses whatever the
     * field holds first, and updateNotificationStatus may dismiss a save dialog too.
     */
    private CommonBigAlertDialog alertDialog;
    private CommonLoadingDialog loadingDialog;

    private SmartRefreshLayout refreshLayout;
    private TextView stockNameText;
    private TextView stockPriceText;
    private TextView stockChangeText;
    private TextView stockRateText;

    private TextView notificationText;

    private EditText riseEdit;
    private ImageButton riseCloseButton;
    private ImageView riseImage;

    private EditText dropEdit;
    private ImageButton dropCloseButton;
    private ImageView dropImage;

    private EditText rateUpEdit;
    private ImageButton rateUpButton;
    private ImageView rateUpImage;

    private EditText rateDownEdit;
    private ImageButton rateDownButton;
    private ImageView rateDownImage;
    private LinearLayout notificationLayout;
    private TextView frequencyText;

    /**
     * Index 0 is the once label and index 1 the every-day label; the frequency click listener and
     * showFrequencyPicker depend on this order.
     */
    private List<String> frequencyOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation both stock and tip come from the arguments; on recreation only stock
        // is restored, because onSaveInstanceState saves nothing else, so myTip stays null and
        // initViews skips prefilling.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                stock =  getArguments().getParcelable("stock");
                myTip = getArguments().getParcelable("myTip");
            }
        } else if (savedInstanceState.containsKey("stock")) {
            stock =  savedInstanceState.getParcelable("stock");
        }
        apiRequest = new RxApiRequest();
        // TAG comes from the base class and identifies this subscriber.
        quotePresenter = new QuoteSubscriber(TAG);
        userManager = AccountManager.getInstance(getContext());

        // Labels are added in the order the picker indices expect: once first, every day second.
        frequencyOptions.add(getString(R.string.stock_tip_frequency_only_once));
        frequencyOptions.add(getString(R.string.stock_tip_frequency_every_day_once));
    }

    /**
     * Built once by the static block below and reused for every onCreateView join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("StockDetailsTipSettingFragment.java", StockDetailsTipSettingFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.quote.StockDetailsTipSettingFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 141);
    }

    /**
     * The real view creation, reached through the closure; the join point argument is not used
     * here. Passing false leaves attaching the view to the fragment framework.
     */
    static final View inflateView(StockDetailsTipSettingFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        return inflater.inflate(R.layout.fragment_stock_detail_setting_tip, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new StockDetailsTipSettingViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the generic cast does not check anything at runtime, so the original
        // throwable leaves unchanged; the RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView, so every view field stays null
        // until this runs; clearCursors, clearFocusAll and fillInputs guard on riseEdit for that
        // reason.
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (quotePresenter != null) {
            // Registers this fragment for onConnected and onDisconnected; onStop clears it again.
            quotePresenter.setStateListener(this);
        }
        if (quotePresenter != null) {
            // Adding to the bridge is posted through postRunnable rather than done inline, and
            // onStop posts the matching removal.
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    QuoteBridge.getInstance().addSubscriber(quotePresenter);
                }
            });

        }
        // initData ignores its argument and re-subscribes on every start, so the header reloads
        // each time the fragment comes back.
        initData(null);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the stock survives recreation; the inputs and myTip are not put here.
        outState.putParcelable("stock", stock);
    }

    @Override
    protected void findViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        //行情view
        stockNameText = (TextView) view.findViewById(R.id.text_detail_tip_setting_stock_name);
        stockPriceText = (TextView) view.findViewById(R.id.text_detail_tip_setting_stock_price);
        stockChangeText = (TextView) view.findViewById(R.id.text_detail_tip_setting_stock_change);
        stockRateText = (TextView) view.findViewById(R.id.text_detail_tip_setting_stock_rate);
        //设置view
        // 1、涨跌提醒
        riseEdit = (EditText) view.findViewById(R.id.edit_text_detail_tip_setting_price_add);
        // The tags drive behaviour elsewhere: bindPriceInput picks the input filter by them, and
        // the text watcher, showRatePopup and showWarningPopup choose comparisons and messages by
        // them, so all these string checks must stay in sync.
        riseEdit.setTag("zd");
        riseCloseButton = (ImageButton) view.findViewById(R.id.image_button_detail_tip_setting_price_add_close);
        riseImage=(ImageView)view.findViewById(R.id.imgZD);
        dropEdit = (EditText) view.findViewById(R.id.edit_text_detail_tip_setting_price_reduce);
        dropEdit.setTag("dd");
        dropCloseButton = (ImageButton) view.findViewById(R.id.image_button_detail_tip_setting_price_reduce_close);
        dropImage=(ImageView)view.findViewById(R.id.imgDD);

        // 2、涨幅提醒
        rateUpEdit = (EditText) view.findViewById(R.id.edit_text_detail_tip_setting_price_zf);
        rateUpEdit.setTag("zf");
        rateUpButton = (ImageButton) view.findViewById(R.id.image_button_detail_tip_setting_price_zf);
        rateUpImage=(ImageView)view.findViewById(R.id.imgZF);

        rateDownEdit = (EditText) view.findViewById(R.id.edit_text_detail_tip_setting_price_df);
        rateDownEdit.setTag("df");
        rateDownButton = (ImageButton) view.findViewById(R.id.image_button_detail_tip_setting_price_df);
        rateDownImage=(ImageView)view.findViewById(R.id.imgDF);

        // 3、接收推送频率
        frequencyText = (TextView) view.findViewById(R.id.text_frequency);
        // 4、通知栏提醒
        notificationText = (TextView) view.findViewById(R.id.text_notification);
        notificationLayout = (LinearLayout) view.findViewById(R.id.layout_notification);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Pull-to-refresh re-subscribes to the quote; showStockQuote finishes the refresh
        // animation when the next data arrives.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
                loadStockData();
            }
        });

        // Shows the argument or restored stock straight away, before any live quote arrives.
        showStockQuote(stock);

        frequencyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is chosen by comparing label text, so any text other than the once
                // label maps to 1, the every-day option.
                int frequencyIndex = 0;
                if (TextUtils.equals(getString(R.string.stock_tip_frequency_only_once), frequencyText.getText().toString())) {
                    frequencyIndex = 0;
                }else {
                    frequencyIndex = 1;
                }
                showFrequencyPicker(frequencyIndex);
            }
        });
        // Prefilling runs before bindPriceInput attaches the text watchers, so these setText calls
        // neither set dataChanged nor open popups.
        if(null != myTip) {
            fillInputs(myTip);
            if (TextUtils.equals(myTip.getFrequency(), frequencyEveryDay)) {
                frequencyText.setText(getString(R.string.stock_tip_frequency_every_day_once));
            } else {
                frequencyText.setText(getString(R.string.stock_tip_frequency_only_once));
            }
            InputMethodUtils.hideKeyboard(getActivity());
            dismissPopup();
        }

        bindPriceInput(riseEdit, riseCloseButton,riseImage);
        bindPriceInput(dropEdit, dropCloseButton,dropImage);
        bindPriceInput(rateUpEdit, rateUpButton,rateUpImage);
        bindPriceInput(rateDownEdit, rateDownButton,rateDownImage);

        // The permission is checked each time views are built; onResume repeats the check, so a
        // permission granted elsewhere hides the banner on return.
        updateNotificationStatus();
        notificationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushProvider.getInstance().requestPermission(getContext(), -1);
            }
        });
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean changed){
        this.dataChanged = changed;
    }

    /**
     * When notifications are enabled, the banner is hidden and any dialog held in alertDialog is
     * dismissed and dropped, including a pending save dialog, since the field is shared. When they
     * are disabled, the banner shows, but the dialog appears only once per process because of
     * notificationShown.
     */
    private void updateNotificationStatus() {
        //检查通知权限
        boolean isEnable=PushProvider.getInstance().checkNotificationEnabled(getContext());
        if(isEnable) {
            notificationLayout.setVisibility(View.GONE);
            if (alertDialog != null && alertDialog.isShow()){
                alertDialog.dismiss();
            }
            alertDialog = null;
        }else {
            notificationLayout.setVisibility(View.VISIBLE);
            //系统是否设置未打开通知权限,提示用户打开通知
            showNotificationDialog();
        }
    }

    /**
     * Wires one input to its clear button and its indicator image. The indicator's selected state
     * marks the alert as active: it is set on touch, on focus or when text is entered, and cleared
     * when the field loses focus while empty or when the user taps it off.
     */
    private void bindPriceInput(EditText inputText, ImageButton clearButton,ImageView imgV) {
        inputText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                inputText.requestFocus();
                inputText.setCursorVisible(true);
                imgV.setSelected(true);

                // Returning false lets the EditText still handle the touch itself, so the cursor
                // placement and the keyboard work as usual.
                return false;
            }

        });
        // The two price inputs get DecimalInputFilter(3) and the two percent inputs
        // DecimalInputFilter(2); the choice rests only on the tag.
        if (TextUtils.equals("zd", inputText.getTag().toString()) || TextUtils.equals("dd", inputText.getTag().toString())) {
            inputText.setFilters(new InputFilter[]{new DecimalInputFilter(3)});
        } else {
            inputText.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        }
        // Disabling long-click removes the long-press selection and paste menu from the field.
        inputText.setLongClickable(false);
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //默认显示点
                    imgV.setSelected(true);
                    inputText.setCursorVisible(true);
                    showSoftInput(inputText);
                }
                // A field that loses focus while it still has text keeps its indicator selected,
                // so a filled alert stays marked.
                if (!hasFocus && inputText.getText().toString().length() == 0) {
                    //"赋值为空不显示"
                    imgV.setSelected(false);
                    inputText.setCursorVisible(false);
                }
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A leading dot is rejected by clearing the field. That setText re-enters this
                // watcher with empty text, which takes the empty branch, marks the data as changed
                // and hides the popup.
                if (s.toString().startsWith(".")) {
                    inputText.setText("");
                } else {
                    // Every text change after binding counts as an edit, including the setText
                    // calls in clearInputs and in fillInputs from refreshWithTip; refreshWithTip
                    // resets the flag after filling for that reason.
                    setDataChanged(true);
                    updateParentTab();
                    if (s.toString().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                        //默认显示圆点
                        imgV.setSelected(true);
                        // For example, "12." parses to 12.0.
                        Double price = Double.parseDouble(s.toString());
                        String tag = (String) inputText.getTag();
                        // Upper price alert, for example with a last price of 10: an input of 12
                        // shows the rate popup, while 8, or 0, shows the warning popup because the
                        // value is below the current price.
                        if (TextUtils.equals("zd", tag)) {
                            if (price >= stock.getLastPrice()) {
                                showRatePopup(inputText, price);
                            } else if (price >= 0.0) {
                                showWarningPopup(inputText, tag);
                            } else {
                                dismissPopup();
                            }
                        } else if (TextUtils.equals("dd", tag)) {
                            if (price >= stock.getLastPrice()) {
                                showWarningPopup(inputText, tag);
                            } else if (price > 0.0) {
                                showRatePopup(inputText, price);
                            } else {
                                dismissPopup();
                            }
                        } else {
                            // The percent inputs always show the target-price popup, whatever the
                            // value.
                            showRatePopup(inputText, price);
                        }
                    } else {

                        // With an empty input, the popup is dismissed and the clear button hidden;
                        // the indicator stays selected while the field is focused, so the row
                        // still reads as being edited.
                        dismissPopup();
                        //无数据不显示点（可能有焦点）
                        if(inputText.hasFocus()){
                            imgV.setSelected(true);
                        }else {
                            imgV.setSelected(false);}

                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing also fires the text watcher, which sets dataChanged and refreshes the
                // parent tab; the two calls below repeat that.
                inputText.setText("");
                setDataChanged(true);
                updateParentTab();
            }
        });
        //判断是否选中
        imgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a selected indicator switches the alert off: it empties the field, hides
                // all cursors, drops focus and hides the keyboard. Tapping an unselected one
                // focuses the field and opens the keyboard. The final setSelected(false) runs
                // after the watcher, which re-selects the indicator while the field still has
                // focus, so the row ends up deselected.
                if(imgV.isSelected()){
                    inputText.setText("");
                    clearCursors();
                    inputText.clearFocus();
                    //图标消失，关闭键盘
                    InputMethodUtils.hideKeyboard(getActivity());
                    imgV.setSelected(false);
                }else{
                    inputText.setCursorVisible(true);
                    inputText.requestFocus();
                    showSoftInput(inputText);
                    imgV.setSelected(true);
                   }
                setDataChanged(true);
                updateParentTab();
            }
        });
    }

    /**
     * The riseEdit check stands for all four inputs, because findViews assigns them together.
     */
    private void clearCursors() {
        if (riseEdit != null) {
            riseEdit.setCursorVisible(false);
            dropEdit.setCursorVisible(false);
            rateUpEdit.setCursorVisible(false);
            rateDownEdit.setCursorVisible(false);
        }
    }

    private void clearFocusAll() {
        if (riseEdit != null) {
            riseEdit.clearFocus();
            dropEdit.clearFocus();
            rateUpEdit.clearFocus();
            rateDownEdit.clearFocus();
        }
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Subscriptions are toggled here only while the fragment is resumed; onResume and onPause
        // cover the other transitions.
        if (isResumed()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quotePresenter != null) {
                        if (hidden) {
                            quotePresenter.stopSubscriptions();
                        } else {
                            quotePresenter.startSubscriptions();
                        }
                    }
                }
            });
        }
        // The keyboard is hidden in both directions; on becoming visible, cursors are cleared and
        // the parent's save menu is refreshed from the current dataChanged.
        InputMethodUtils.hideKeyboard(getActivity());
        if (!hidden) {
            clearCursors();
            updateParentTab();
        }
    }

    /**
     * Called with the initial stock and from every statistics and dyna callback; a null stock
     * leaves the header untouched.
     */
    private void showStockQuote(Stock stock) {
        if (stock != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(true);
            }
            stockNameText.setText(stock.getName());
            stockPriceText.setText(QuoteUtils.formatGroupedIfValid(stock.getLastPrice(), stock.getDecimalBitNum()));
            // Change and rate use different QuoteUtils formatters when the last price is zero. All
            // three figures are coloured by the theme from the sign of the change.
            if (QuoteUtils.isZero(stock.getLastPrice())) {
                stockChangeText.setText(QuoteUtils.formatSignedIfValid(stock.getChange(), stock.getDecimalBitNum()));
                stockRateText.setText(QuoteUtils.formatSignedPercentSuffix(stock.getRate(), 2));
            } else {
                stockChangeText.setText(QuoteUtils.formatSigned(stock.getChange(), stock.getDecimalBitNum()));
                stockRateText.setText(QuoteUtils.formatSigned(stock.getRate(),2) + "%");
            }
            stockPriceText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
            stockChangeText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
            stockRateText.setTextColor(ThemeFactory.instance().getDefaultTheme().getQuoteTextColor(stock.getChange()));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadStockData();
    }

    /**
     * Returning null means no up-navigation target.
     */
    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    /**
     * Posted so that unsubscribeAndClear runs before the new requests. A refresh, or a stock swap
     * from refreshWithTip, therefore drops the previous subscriptions first. With a null stock
     * nothing is requested.
     */
    private void loadStockData() {
        if (stock != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    quotePresenter.unsubscribeAndClear();
                    subscribeStock();
                }
            });
        }
    }

    private void subscribeStock() {
        Log.d(TAG, "subscriberStock");
        // Both results reach showStockQuote only while isEnable() holds, so a late callback does
        // not update the views otherwise.
        quotePresenter.requestStatistics(stock, true, new ReceiveListener<Stock>() {
            @Override
            public void onReceive(int requestCode, Stock data) {
                if (isEnable())
                    showStockQuote(data);
            }
        });
        // The second flag is true for any non-HK stock, and for an HK stock only when the user is
        // professional.
        quotePresenter.requestDyna(stock, !stock.isHkExchange() || userManager.isProfessional(), new ReceiveListener<Stock>() {
            @Override
            public void onReceive(int requestCode, Stock data) {
                if (isEnable())
                    showStockQuote(data);
            }
        });
    }

    /**
     * The header shows the null_price placeholder after resetStockHeader until a quote arrives;
     * while it does, validateInput skips both price comparisons.
     */
    private boolean isPriceLoaded() {
        boolean priceLoaded = !TextUtils.equals(getString(R.string.null_price), stockPriceText.getText().toString());
        return priceLoaded;
    }

    /**
     * Builds a popup that shows what the typed value means in the other unit. The two price inputs
     * are compared with the last price, and the two percent inputs are applied to the previous
     * close.
     */
    private void showRatePopup(EditText inputText, Double price) {
        Log.d(TAG, "showNormalPopupWindow");
        if (getActivity() != null) {
            dismissPopup();
            if (stock != null) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View popView = inflater.inflate(R.layout.view_pop_tip_normal, null);
                    popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    TextView textView = (TextView) popView.findViewById(R.id.text);
                    String tag = (String) inputText.getTag();
                    if (TextUtils.equals("zd", tag)) {
                        // For example, with a last price of 10 and an input of 12, the result is
                        // 12/10*100-100 = 20, shown as 20.00%; any input above 20 exceeds 100 and
                        // shows the over message instead.
                        double percent = price / stock.getLastPrice() * 100 - 100;
                        if (percent > 100.0) {
                            textView.setText(getString(R.string.stock_setting_price_rate_over));
                        } else {
                            textView.setText(getString(R.string.stock_setting_price_rate) + QuoteUtils.formatGrouped(percent,2) + "%");
                        }
                    } else if (TextUtils.equals("dd", tag)) {
                        // For example, with a last price of 10 and an input of 8, the result is
                        // 100-80 = 20%; the over message would need a negative price.
                        double percent = 100 - price / stock.getLastPrice() * 100;
                        if (percent > 100.0) {
                            textView.setText(getString(R.string.stock_setting_price_rate_over));
                        } else {
                            textView.setText(getString(R.string.stock_setting_price_rate_d) + QuoteUtils.formatGrouped(percent,2) + "%");
                        }
                    } else if (TextUtils.equals("zf", tag)) {
                        // For example, with a previous close of 10 and an input of 5, the target
                        // is 10*(1+0.05) = 10.5, formatted to the stock's decimal places.
                        double targetPrice = stock.getPreClosePrice() * (1 + price / 100.0f);
                        textView.setText(getString(R.string.stock_setting_price_to) + QuoteUtils.formatGrouped(targetPrice, stock.getDecimalBitNum()));
                    } else {
                        double targetPrice = 0.0;
                        // For example, with a previous close of 10 and an input of 5, the target
                        // is 9.5; a drop above 100% is shown as a target of 0.
                        if(price.doubleValue() > 100.0){
                            targetPrice = 0.0;
                        }else {
                            targetPrice = stock.getPreClosePrice() * (1 - price.doubleValue()/ 100.0);
                        }

                        textView.setText(getString(R.string.stock_setting_price_to) + QuoteUtils.formatGrouped(targetPrice, stock.getDecimalBitNum()));
                    }
                    // measure(0, 0) uses unspecified specs, giving the popup's natural size before
                    // it is shown.
                    popupWindow.getContentView().measure(0, 0);
                    int x =(popupWindow.getContentView().getMeasuredWidth());
                    // showAsDropDown places the popup below the anchor, so the negative y lifts it
                    // by its own height plus three quarters of the input's height; its bottom then
                    // sits a quarter of the way down the input. For example, with a 200×80 popup
                    // on a 120-pixel input, the offsets are x -60 and y -170.
                    int y =(inputText.getHeight() * 3 / 4 + popupWindow.getContentView().getMeasuredHeight());

                    popupWindow.setContentView(popView);
                    popupWindow.setOutsideTouchable(true);
                    // A background drawable is set together with outside-touchable, so the popup
                    // is dismissed by touches outside it.
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    popupWindow.showAsDropDown(inputText, -x/2+40, -y);
                } catch (Exception e) {
                    Log.d(TAG, "showNormalPopupWindow Exception", e);
                }
            }
        }
    }

    /**
     * Dismisses any open picker, then shows a new one preselected at currentIndex; an index
     * outside the option list shows nothing. Choosing an option updates the label, marks the data
     * as changed and refreshes the parent tab.
     */
    private void showFrequencyPicker(int currentIndex) {
        Log.d(TAG, "showAreaPickDialog");
        dismissPicker();
        if (currentIndex < frequencyOptions.size()  && currentIndex >= 0) {
            PickFactory mpickFactory = new PickFactory();
            pickerViewManager = mpickFactory.getPickViewManager();
            pickerViewManager.setCurrentPosition(currentIndex);
            pickerViewManager.fillData(getContext(), frequencyOptions,
                    new PickerListener.OnPickerListener() {
                        @Override
                        public void OnSelectPickerView(int position, int options2, int options3) {
                            if (position < frequencyOptions.size()) {
                                frequencyText.setText(frequencyOptions.get(position));
                                setDataChanged(true);
                                updateParentTab();
                            }
                        }
                    }
            );
            pickerViewManager.getPickView().setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(Object o) {
                    InputMethodUtils.hideKeyboard(getActivity());
                }
            });
        }
    }

    /**
     * Public so the parent can close the picker; the manager is always dropped afterwards.
     */
    public void dismissPicker() {
        if (pickerViewManager != null && pickerViewManager.getPickView() != null && pickerViewManager.getPickView().isShowing()) {
            pickerViewManager.getPickView().dismiss();
        }
        pickerViewManager = null;
    }

    /**
     * Only the "zd" and "dd" tags set a message, and the callers pass only those two. The popup is
     * positioned the same way as in showRatePopup.
     */
    private void showWarningPopup(View view, String tag) {
        Log.d(TAG, "showWarningPopupWindow");
        if (getActivity() != null) {
            dismissPopup();
            if (stock != null) {
                try {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View popView = inflater.inflate(R.layout.view_pop_tip_warnning, null);
                    popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

                    TextView textView = (TextView) popView.findViewById(R.id.text);
                    if (TextUtils.equals("zd", tag)) {
                        textView.setText(getString(R.string.stock_setting_price_low));
                    } else if (TextUtils.equals("dd", tag)) {
                        textView.setText(getString(R.string.stock_setting_price_over));
                    }
                    popupWindow.getContentView().measure(0, 0);
                    int x =(popupWindow.getContentView().getMeasuredWidth());
                    int y =(view.getHeight() * 3 / 4 + popupWindow.getContentView().getMeasuredHeight());

                    popupWindow.setContentView(popView);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable());
                    popupWindow.showAsDropDown(view, -x/2+40, -y);
                } catch (Exception e) {
                    Log.d(TAG, "showWarningPopupWindow Exception", e);
                }
            }
        }
    }

    /**
     * The field is cleared only while an activity is present.
     */
    private void dismissPopup() {
        if (getActivity() != null) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * Returns true only when an activity is present, the data has changed and neither price check
     * fails. For example, with a last price of 10: an upper alert of 9 fails, and a lower alert of
     * 11 fails. Only the first failing field is focused and reported, and the toast appears only
     * when error is true. The percent inputs are not checked. Unchanged data returns false, so
     * there is nothing to save.
     */
    public boolean validateInput(boolean error) {
        Log.d(TAG, "invalidate");
        boolean invalidated = false;
        if (getActivity() != null && isDataChanged() ) {
            String zdText = riseEdit.getText().toString();
            String ddText = dropEdit.getText().toString();
            if (isPriceLoaded() && !TextUtils.isEmpty(zdText) && Double.valueOf(Double.parseDouble(zdText)) < stock.getLastPrice()) {
                riseEdit.setCursorVisible(true);
                riseEdit.requestFocus();
                showSoftInput(riseEdit);
                if (error) {
                    ToastUtils.showFailureToast(getContext(), getString(R.string.stock_setting_price_low));
                }
            } else if (isPriceLoaded() && !TextUtils.isEmpty(ddText) && Double.valueOf(Double.parseDouble(ddText)) > stock.getLastPrice()) {
                dropEdit.setCursorVisible(true);
                dropEdit.requestFocus();
                showSoftInput(dropEdit);
                if (error) {
                    ToastUtils.showFailureToast(getContext(), getString(R.string.stock_setting_price_over));
                }
            } else {
                invalidated = true;
            }
        }
        return invalidated;
    }

    public void saveTip(boolean showError, boolean needSwitchTab) {
        Log.d(TAG, "saveDataToServer");
        if(validateInput(showError)){
            // The frequency is decided by the label text; anything but the every-day label is sent
            // as once.
            String frequency = TextUtils.equals(frequencyText.getText().toString(), getString(R.string.stock_tip_frequency_every_day_once)) ? frequencyEveryDay : frequencyOnlyOnce;
            // All four texts are sent as they are, so an alert that is not set goes out as an
            // empty string.
            submitMyTip(riseEdit.getText().toString(), dropEdit.getText().toString(), rateUpEdit.getText().toString(), rateDownEdit.getText().toString(), frequency, needSwitchTab);
        }
    }

    /**
     * Sends the alert with the user's token and the stock's exchange and symbol. onStart shows a
     * loading dialog. On success with needSwitchTab, the parent pops back and dataChanged is left
     * set; otherwise the flag is reset and the parent selects its own tab. On failure, dataChanged
     * stays set, so saving remains available.
     */
    private void submitMyTip(String zd, String dd, String zf, String df, String frequency, boolean needSwitchTab) {
        Log.d(TAG, "editMyTip");
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false)
                .editMyTip(userManager.getToken(), stock.getExchange(), stock.getSymbol(), zd, dd, zf, df, frequency), null, true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {
                Log.d(TAG, "editMyTip onStart");
                loadingDialog = CommonLoadingDialog.show(getContext());
            }

            @Override
            public void onSuccess(Object str) {
                Log.d(TAG, "editMyTip onSuccess str = ");
                if(loadingDialog!=null) loadingDialog.dismiss();
                ToastUtils.showSuccessToast(getContext(), getString(R.string.stock_setting_tip_success));
                if(needSwitchTab){
                    if (getParentFragment() != null) {
                        ((StockDetailsTipTabFragment) getParentFragment()).popBackStack();
                    }
                }else{
                    setDataChanged(false);
                    notifyParentTabSaved();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "editMyTip onFailure code = " + code + ", message = " + message);
                if(loadingDialog!=null) loadingDialog.dismiss();
                ToastUtils.showFailureToast(getContext(), getString(R.string.stock_setting_tip_save_fail));
            }
        });
    }

    /**
     * Each setText fires the bound watchers, which mark the data as changed again; the discard
     * path calls this just before popping back.
     */
    private void clearInputs() {
        Log.d(TAG, "clearEditText");
        riseEdit.setText("");
        dropEdit.setText("");
        rateUpEdit.setText("");
        rateDownEdit.setText("");
    }


    /**
     * The left button discards by clearing the inputs and popping the parent back. The right
     * button saves with showError false and needSwitchTab true, so a failed validation focuses the
     * offending field without a toast and stays on this screen.
     */
    public void showSaveDialog() {
        Log.d(TAG, "showSaveDialog");
        if (getActivity() != null) {
            //收起键盘
            InputMethodUtils.hideKeyboard(getActivity());
            if (alertDialog != null && alertDialog.isShow()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
            alertDialog = CommonBigAlertDialog
                    .creatDialog(getContext())
                    .setMessage(R.string.stock_setting_tip_has_change)
                    .setLeftButtonInfo(getString(R.string.user_give_up), new CommonBigAlertDialog.
                            OnButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (getParentFragment() != null && isEnable()) {
                                    clearInputs();
                                    if(getParentFragment()!=null){
                                        ((StockDetailsTipTabFragment) getParentFragment()).popBackStack();
                                    }

                                }
                            } catch (Exception e) {
                                Log.d(TAG, "CommonBigAlertDialog", e);
                            }
                        }
                    })
                    .setRightButtonInfo(getString(R.string.user_save), new CommonBigAlertDialog.
                            OnButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveTip(false, true);
                        }
                    });
            alertDialog.show();
        }
    }

    private void showNotificationDialog() {
        Log.d(TAG, "showNotificationDialog");
        // The flag is cleared before showing, so even a dialog that fails to show will not be
        // retried in this process.
        if (getActivity() != null && notificationShown) {
            //收起键盘
            InputMethodUtils.hideKeyboard(getActivity());
            notificationShown = false;
            if (alertDialog != null && alertDialog.isShow()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
            alertDialog = CommonBigAlertDialog
                    .creatDialog(getContext())
                    .setMessage(R.string.stock_setting_tip_has_no_notification_message)
                    .setLeftButtonInfo(getString(R.string.stock_setting_tip_has_no_notification_close), new
                            CommonBigAlertDialog.
                                    OnButtonClickListener() {
                                // The close button's listener does nothing itself.
                                @Override
                                public void onClick(View view) {
                                }
                            })
                    .setRightButtonInfo(getString(R.string.stock_setting_tip_has_no_notification_open),
                            new CommonBigAlertDialog.
                                    OnButtonClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PushProvider.getInstance().requestPermission(getContext(), -1);
                                }
                            });
            alertDialog.show();
        }
    }

    /**
     * Both parent helpers cast the parent, so a parent of any other type would throw
     * ClassCastException.
     */
    private void notifyParentTabSaved() {
        if (getParentFragment() != null) {
            ((StockDetailsTipTabFragment) getParentFragment()).selectMyTab();
        }
    }

    private void updateParentTab(){
        if (getParentFragment() != null) {
            ((StockDetailsTipTabFragment) getParentFragment()).updateSaveMenu();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions restart only when the fragment is visible and not hidden, mirroring the
        // condition in onPause.
        if (getUserVisibleHint() && !isHidden() && quotePresenter != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if(quotePresenter != null){
                        quotePresenter.startSubscriptions();
                    }
                }
            });
        }
        if(isEnable()) {
            updateNotificationStatus();
        }
        // Every resume clears focus and cursors from all four inputs and hides the keyboard.
        if(isEnable()) {
            clearFocusAll();
            clearCursors();
            InputMethodUtils.hideKeyboard(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden() && quotePresenter != null) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if(quotePresenter != null){
                        quotePresenter.stopSubscriptions();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The state listener is detached at once, while release and removal from the bridge are
        // posted; onStart adds the same presenter again on the next start.
        if (quotePresenter != null) {
            quotePresenter.setStateListener(null);
        }
        if (quotePresenter != null) {
            quotePresenter.clearListeners();
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if (quotePresenter != null) {
                        quotePresenter.release();
                    }
                    QuoteBridge.getInstance().removeSubscriber(quotePresenter);
                }
            });

        }
    }


    /**
     * Builds a bare Stock with identity fields only, so the header falls back to the placeholder
     * and validateInput skips price checks until a quote arrives. Needs the views to exist,
     * because resetStockHeader and frequencyText are used unchecked. fillInputs fires the bound
     * watchers, which set dataChanged and may open popups; fillInputs dismisses the popup at its
     * end, and the flag is reset here afterwards.
     */
    public void refreshWithTip(MyTip tip) {
        Log.d(TAG, "refreshFragment");
        stock = new Stock();
        stock.setName(tip.getName());
        stock.setSymbol(tip.getSymbol());
        stock.setMarket(tip.getMarket());
        stock.setExchange(tip.getExchange());
        stock.setEi(tip.getEi());

        resetStockHeader();
        fillInputs(tip);
        setDataChanged(false);

        updateParentTab();

        if (TextUtils.equals(tip.getFrequency(), frequencyEveryDay)) {
            frequencyText.setText(getString(R.string.stock_tip_frequency_every_day_once));
        }else {
            frequencyText.setText(getString(R.string.stock_tip_frequency_only_once));
        }


        loadStockData();
    }

    /**
     * A value of zero or below shows as an empty field with the indicator deselected; for example,
     * a zd of 12.5 shows "12.5", selected. Does nothing before findViews has run.
     */
    private void fillInputs(MyTip tip) {
        Log.d(TAG, "resetEditText");
        if (riseEdit != null) {
            if (tip.getZd() > 0) {
                riseEdit.setText("" + tip.getZd());
                riseImage.setSelected(true);
            }else {
                riseEdit.setText("");
                riseImage.setSelected(false);
            }
            if (tip.getDd() > 0) {
                dropEdit.setText("" + tip.getDd());
                dropImage.setSelected(true);
            }else {
                dropEdit.setText("");
                dropImage.setSelected(false);
            }
            if (tip.getZf() > 0) {
                rateUpEdit.setText("" + tip.getZf());
                rateUpImage.setSelected(true);
            }else {
                rateUpEdit.setText("");
                rateUpImage.setSelected(false);
            }
            if (tip.getDf() > 0) {
                rateDownEdit.setText("" + tip.getDf());
                rateDownImage.setSelected(true);
            }else {
                rateDownEdit.setText("");
                rateDownImage.setSelected(false);
            }
            dismissPopup();
            clearCursors();
        }
    }

    private void resetStockHeader() {
        stockNameText.setText(stock.getName());
        stockPriceText.setText(getString(R.string.null_price));
        stockChangeText.setText(getString(R.string.null_price));
        stockRateText.setText(getString(R.string.null_price));
        stockPriceText.setTextColor(ThemeFactory.instance().getDefaultTheme().getDefaultColor());
        stockChangeText.setTextColor(ThemeFactory.instance().getDefaultTheme().getDefaultColor());
        stockRateText.setTextColor(ThemeFactory.instance().getDefaultTheme().getDefaultColor());
    }

    @Override
    public void onConnected() {
        // Restarts subscriptions after a reconnect, only while visible and only if the presenter
        // reports it is running.
        if (getUserVisibleHint() && !isHidden()) {
            postRunnable(new StaticInnerRunnable() {
                @Override
                public void run() {
                    if(quotePresenter != null && quotePresenter.isRunning()){
                        quotePresenter.startSubscriptions();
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
        super.onDestroyView();
        // apiRequest is always set in onCreate, so this branch runs on every view teardown.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
            InputMethodUtils.hideKeyboard(getActivity());
        }
    }


}
