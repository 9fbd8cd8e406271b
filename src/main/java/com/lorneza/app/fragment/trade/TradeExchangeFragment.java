/*
 * Lets the user convert cash between currencies in a trading account. After the view is created,
 * it finds its views, wires the listeners and requests the exchange info. The reply fills the cash
 * list adapter and builds parallel section and option lists that the fromIndex and toIndex
 * selection points into, then requests the rate for the chosen pair. The typed amount and the last
 * rate feed refreshAmount, which updates the adapter and enables the button. Pressing the button
 * needs an active trade session (fingerprint or trade password), then a confirmation dialog,
 * before submitExchange posts the order and leaves the screen.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.adapter.ExchangeCashAdapter;
import com.lorneza.app.fragment.more.TradePasswordFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.ib.IBExchangeInfo;
import com.lorneza.app.model.ib.IBExchangeRate;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.FingerprintGuider;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.PromptView;
import com.lorneza.app.view.pickerview.PickFactory;
import com.lorneza.app.view.pickerview.PickerListener;
import com.lorneza.app.view.pickerview.PickerViewManager;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import mobi.brisatia.mobile.actionbar.ActionMenu;
import mobi.brisatia.mobile.actionbar.ActionMenuItem;
import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * ib兑换界面
 */
public class TradeExchangeFragment extends BaseContentFragment {

    /**
     * Tags that showPicker switches on to decide whether a pick changes the source section or the
     * target option.
     */
    private static final String exchangeFromTag = "ExchangeFrom";
    private static final String exchangeToTag = "ExchangeTo";
    private PromptView promptView;
    private RecyclerView recyclerView;
    private TextView rateText;
    private TextView fromText;
    private TextView toText;
    private EditText moneyInput;
    private TextView typeText;
    private Button exchangeButton;

    /**
     * fromIndex points into sectionItems, fromNames, optionItems and toNames at the same time, and
     * toIndex points into the inner lists at fromIndex. Both start at 0 and are only moved to
     * positions the pickers offer.
     */
    private int fromIndex = 0;
    private int toIndex = 0;
    /**
     * Parallel lists rebuilt by bindSections: optionItems.get(i) holds the target options of
     * sectionItems.get(i), so both must always have the same size and order.
     */
    private ArrayList<SectionItem> sectionItems = new ArrayList<>();
    private ArrayList<ArrayList<OptionItem>> optionItems = new ArrayList<>();

    /**
     * Display names in the same order as sectionItems and optionItems, fed to the pickers so a
     * picked position maps straight onto the item lists.
     */
    private ArrayList<String> fromNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> toNames = new ArrayList<>();

    private ExchangeCashAdapter cashAdapter;
    private TextView tipsText;

    private AccountManager accountManager;
    private RxApiRequest apiRequest;

    /**
     * Shared by the info load and the submit request; dismissLoading sets it back to null so a
     * second dismiss does nothing.
     */
    private CommonLoadingDialog loadingDialog = null;
    /**
     * Last rate string from the server, kept empty while a rate request is running or after it
     * failed; refreshAmount treats an empty rate as no rate and keeps the button disabled.
     */
    private String rate;
    /**
     * Kept so onSupportNavigateUp can close a picker that is still open.
     */
    private PickerViewManager fromPicker;
    private PickerViewManager toPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Collaborators are created here, before any view exists, because the later view callbacks
        // and onDestroy use them.
        accountManager = AccountManager.getInstance(getActivity());
        apiRequest = new RxApiRequest();
        cashAdapter = new ExchangeCashAdapter(getContext());
    }

    /**
     * Filled once by the static initializer below and reused for every onCreateView call.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeExchangeFragment.java", TradeExchangeFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeExchangeFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 94);
    }

    /**
     * Runs the superclass onCreateView for its effects, drops its result and inflates the exchange
     * layout instead. The false flag leaves attaching the view to the container to the fragment
     * machinery.
     */
    static final View onCreateViewAdvice(TradeExchangeFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_exchange, container, false);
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
            // FragmentAspectj returns a plain Object, which is the View produced by
            // onCreateViewAdvice.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeExchangeViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown as is and the method
        // never returns normally.
        throw (T) thrown;
    }

    // Gives the static onCreateViewAdvice access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() is the layout returned by onCreateView. findViews must run first because
        // initViews and initData use the fields it sets.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        recyclerView = view.findViewById(R.id.mRecyclerView);
        rateText = view.findViewById(R.id.text_exchange_rate);
        fromText = view.findViewById(R.id.text_exchange_from);
        toText = view.findViewById(R.id.text_exchange_to);
        moneyInput = view.findViewById(R.id.edit_exchange_money);
        typeText = view.findViewById(R.id.text_exchange_type);
        exchangeButton = view.findViewById(R.id.button_exchange);
        promptView = view.findViewById(R.id.promptView);
        tipsText = view.findViewById(R.id.text_tips);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.exchange_title);

        // The list does not take part in nested scrolling, so it does not scroll separately from
        // its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.common_list_divider, getActivity().getTheme()));
        recyclerView.addItemDecoration(itemDecoration);

        // Until exchange info arrives the name list is empty and tapping does nothing.
        fromText.setOnClickListener(view -> {
            if (fromNames.size() != 0) {
                showPicker(fromNames, exchangeFromTag, fromIndex);
            }
        });

        toText.setOnClickListener(view -> {
            // toNames.get(fromIndex) is reached only once toNames is non-empty, and fromIndex is
            // only set to valid positions, so this lookup stays in range.
            if (toNames.size() != 0 && toNames.get(fromIndex).size() != 0) {
                showPicker(toNames.get(fromIndex), exchangeToTag, toIndex);
            }
        });

        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit recomputes the amounts and the button state.
                refreshAmount();
            }
        });

        exchangeButton.setOnClickListener(view -> {
            // With an active trade session the confirmation dialog opens at once. Otherwise the
            // user must first pass fingerprint or trade password checks, and each success path
            // then opens the same dialog.
            if (accountManager.isTradeLoggedIn()) {
                showConfirmDialog();
            } else {
                FingerprintGuider guider = new FingerprintGuider(getActivity(), getChildFragmentManager());
                guider.setCallback(new FingerprintGuider.Callback2() {
                    @Override
                    public void onGuideEnd() {
                        // The guide may finish after the fragment has gone, so the dialog opens
                        // only while the fragment is still usable.
                        if (isEnable()) {
                            showConfirmDialog();
                        }
                    }

                    @Override
                    public void onGuideFailed(@NotNull CharSequence errorInfo) {
                        if (isEnable()) showToast(errorInfo.toString());
                    }
                });
                //首先查询是否支持指纹
                if (guider.checkFingerprintAvail(getActivity()) && !TextUtils.isEmpty(accountManager.getFingerprintToken())) {
                    guider.startFingerprintAuth(true);
                } else {
                    TradePasswordFragment passwordFragment = TradePasswordFragment.newInstance();
                    passwordFragment.setAuthListener(new TradePasswordFragment.TradeAuthListener() {
                        @Override
                        public void onTradeTokenReceived(String tradeToken) {
                            if (isEnable()) {
                                showConfirmDialog();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    passwordFragment.show(getChildFragmentManager(), "TradePasswordFragment");
                }
            }
        });
        // Placeholder text using 5:00 until bindExchangeInfo replaces it with the time that fits
        // the server's summer time flag.
        tipsText.setText(getContext().getString(R.string.exchange_tips_content, "5:00", "5:00"));
    }

    /**
     * Has three outcomes. Example: input "100" with rate "7.1" enables the button and passes 100.0
     * and 7.1 to the adapter. An empty input, or one that converts to 0.0, disables the button and
     * passes zeros. So does a missing rate, even with a valid amount.
     */
    private void refreshAmount() {
        // Nothing is computed before sections are loaded or when the current section has no
        // options, since the lookups below would go out of range.
        if (sectionItems.size() == 0 || optionItems.size() == 0 || optionItems.get(fromIndex).isEmpty())
            return;
        SectionItem fromItem = sectionItems.get(fromIndex);
        OptionItem toItem = optionItems.get(fromIndex).get(toIndex);
        if (TextUtils.isEmpty(moneyInput.getText()) || QuoteUtils.toDouble(moneyInput.getText()) == 0.0) {
            exchangeButton.setEnabled(false);
            cashAdapter.setExchangeData(fromItem, toItem, 0d, 0d);
            return;
        }
        if (!TextUtils.isEmpty(rate)) {
            exchangeButton.setEnabled(true);
            double amount = QuoteUtils.toDouble(moneyInput.getText());
            double rateV = QuoteUtils.toDouble(rate);
            cashAdapter.setExchangeData(fromItem, toItem, amount, rateV);
        } else {
            exchangeButton.setEnabled(false);
            cashAdapter.setExchangeData(fromItem, toItem, 0.0, 0.0);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadExchangeInfo();
    }

    /**
     * Requests the exchange info. onStart shows the loading dialog, and both success and failure
     * dismiss it; failure also shows the server's error message.
     */
    private void loadExchangeInfo() {
        if (isEnable()) {
            OnDataLoader onDataLoader = new OnDataLoader<IBExchangeInfo>() {
                @Override
                public void onSuccess(IBExchangeInfo o) {
                    handleExchangeInfo((IBExchangeInfo) o);
                }

                @Override
                public void onStart() {
                    Log.d("getExchangeInfo onStart");
                    if (isEnable()) loadingDialog = CommonLoadingDialog.show(getActivity(), getResources().getString(R.string.common_loading));
                }

                @Override
                public void onFailure(String code, String error) {
                    Log.d(TAG, "getExchangeInfo onFailure code:" + code + "," + error);
                    if (isEnable()) {
                        dismissLoading();
                        showToast(error);
                    }
                }

                /**
                 * 处理兑换信息
                 * @param info IBExchangeInfo
                 */
                public void handleExchangeInfo(IBExchangeInfo info) {
                    if (isEnable()) {
                        dismissLoading();
                        bindExchangeInfo(info);
                    }
                }
            };
            // The request carries the account token; its result arrives through the OnDataLoader
            // above.
            apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class).getExchangeInfo(accountManager.getToken()), true, onDataLoader);
        }
    }

    private void bindExchangeInfo(IBExchangeInfo info) {
        // When is_summer_time is 1, both placeholders of the tips get "5:00"; any other value
        // gives "6:00".
        tipsText.setText(getString(R.string.exchange_tips_content, info.getIs_summer_time() == 1 ? "5:00" : "6:00", info.getIs_summer_time() == 1 ? "5:00" : "6:00"));
        // The cash list is bound before the sections so the adapter has its data and base currency
        // before refreshAmount later sets exchange data on it.
        bindCashList(info);
        bindSections(info);
        // The selection views and the rate request both index sectionItems and optionItems at
        // fromIndex, so they must not run when no sections were built or the section has no options.
        if (sectionItems.isEmpty() || optionItems.get(fromIndex).isEmpty()) {
            return;
        }
        loadExchangeRate();
        updateSelectionViews();
    }

    private void bindCashList(IBExchangeInfo info) {
        // Clearing first means a repeated load replaces the list instead of adding to it.
        cashAdapter.clear();
        cashAdapter.addAll(info.getCash());
        cashAdapter.setBaseCurrency(info.getBase_ccy());
        recyclerView.setAdapter(cashAdapter);
    }

    private void bindSections(IBExchangeInfo info) {
        // With no sections the screen shows a toast and closes, and the lists keep their old
        // contents. On a first load they stay empty, so bindExchangeInfo returns right after.
        if (info.getSections().size() == 0) {
            showToast(getResources().getString(R.string.exchange_error_toast));
            popBackStack();
        } else {
            // All four lists are cleared together so they stay parallel.
            fromNames.clear();
            sectionItems.clear();
            toNames.clear();
            optionItems.clear();
            for (IBExchangeInfo.SectionsBean section : info.getSections()) {
                fromNames.add(section.getName());
                SectionItem sectionItem = new SectionItem();
                sectionItem.setCurrency(section.getCurrency());
                sectionItem.setName(section.getName());
                sectionItems.add(sectionItem);

                // Each section gets its own inner lists, even empty ones, so inner list i always
                // belongs to section i.
                ArrayList<OptionItem> options = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                for (IBExchangeInfo.SectionsBean.OptionsBean option : section.getOptions()) {
                    names.add(option.getCcy_name());
                    OptionItem item = new OptionItem();
                    item.setCcy(option.getCcy());
                    item.setCcyName(option.getCcy_name());
                    options.add(item);
                }
                toNames.add(names);
                optionItems.add(options);
            }
        }
    }

    /**
     * Needs fromIndex and toIndex to point at existing entries. The type label repeats the target
     * currency name shown in toText.
     */
    private void updateSelectionViews() {
        fromText.setText(fromNames.get(fromIndex));
        toText.setText(toNames.get(fromIndex).get(toIndex));
        typeText.setText(toNames.get(fromIndex).get(toIndex));
    }

    /**
     * onStart clears rate and disables the button, so a rate from the previous pair cannot be used
     * while the new one loads. The request sends the selected section's currency and option's
     * currency code.
     */
    private void loadExchangeRate() {
        if (isEnable()) {
            OnDataLoader onDataLoader = new OnDataLoader<IBExchangeRate>() {
                @Override
                public void onSuccess(IBExchangeRate o) {
                    handleRate((IBExchangeRate) o);
                }

                public void onStart() {
                    if (isEnable()) {
                        Log.d("getExchangeRate onStart");
                        promptView.showLoading();
                        rateText.setVisibility(View.GONE);
                        rate = "";
                        exchangeButton.setEnabled(false);
                    }
                }

                @Override
                public void onFailure(String code, String error) {
                    Log.d(TAG, "getExchangeRate onFailure code:" + code + "," + error);
                    if (isEnable()) {
                        showToast(error);
                        promptView.showContent();
                        // On failure the rate is cleared, showRate hides the rate text, and
                        // refreshAmount then disables the button.
                        rate = "";
                        showRate(rate);
                        refreshAmount();
                    }
                }

                public void handleRate(IBExchangeRate info) {
                    if (isEnable()) {
                        promptView.showContent();
                        // showRate stores the new rate in the field before refreshAmount reads it
                        // to recompute the amounts.
                        showRate(info.getRate());
                        refreshAmount();
                    }
                }
            };
            apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class).getExchangeRate(accountManager.getToken(),
                    sectionItems.get(fromIndex).getCurrency(), optionItems.get(fromIndex).get(toIndex).getCcy()), true, onDataLoader);
        }
    }

    /**
     * Also sets the rate field as a side effect. The text is filled even when hidden. Example:
     * value "7.1", section name "USD" and option name "CNH" give the format arguments "USD" and
     * "7.1CNH".
     */
    private void showRate(String value) {
        if (!TextUtils.isEmpty(value)) {
            rateText.setVisibility(View.VISIBLE);
            rate = value;
        } else {
            rateText.setVisibility(View.GONE);
            rate = "";
        }
        String from = sectionItems.get(fromIndex).getName();
        String to = rate + optionItems.get(fromIndex).get(toIndex).getCcyName();
        rateText.setText(String.format(getContext().getString(R.string.exchange_rate), from, to));
    }

    /**
     * Builds a fresh picker each time it is opened, starting at the current selection.
     */
    private void showPicker(ArrayList<String> dataList, String tag, int currentPosition) {
        switch (tag) {
            case exchangeFromTag:
                fromPicker = new PickFactory().getPickViewManager();
                fromPicker.setCurrentPosition(currentPosition);
                fromPicker.fillData(getContext(), dataList, new PickerListener.OnPickerListener() {
                    @Override
                    public void OnSelectPickerView(int index1, int index2, int index3) {
                        // Picking the same section again, or one without options, does nothing. A
                        // new section may have fewer options than the old one, so toIndex goes back
                        // to 0 before the views and the rate are refreshed.
                        if (index1 != fromIndex && !optionItems.get(index1).isEmpty()) {
                            fromIndex = index1;
                            toIndex = 0;
                            updateSelectionViews();
                            loadExchangeRate();
                        }
                    }
                });
                break;
            case exchangeToTag:
                toPicker = new PickFactory().getPickViewManager();
                toPicker.setCurrentPosition(currentPosition);
                toPicker.fillData(getContext(), dataList, new PickerListener.OnPickerListener() {
                    @Override
                    public void OnSelectPickerView(int index1, int index2, int index3) {
                        // Picking the current option again, or a position outside the list,
                        // changes nothing; otherwise the views and the rate follow the new option.
                        if (index1 != toIndex && index1 < dataList.size()) {
                            toText.setText(dataList.get(index1));
                            toIndex = index1;
                            updateSelectionViews();
                            loadExchangeRate();
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reads the amounts that the adapter computed during the last refreshAmount, so the dialog
     * shows the figures behind the enabled button. Each amount is grouped with two decimals and
     * followed by a currency name.
     */
    private void showConfirmDialog() {
        CommonBigAlertDialog alertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        alertDialog.setContentView(R.layout.layout_exchange_dialog);

        TextView toText = alertDialog.findViewById(R.id.text_money_to);
        TextView fromText = alertDialog.findViewById(R.id.text_money_from);
        TextView rateText = alertDialog.findViewById(R.id.text_rate);
        TextView errorTips = alertDialog.findViewById(R.id.text_error_tips);
        toText.setText(QuoteUtils.formatGrouped(cashAdapter.getAmountBase(), 2) + " " + toNames.get(fromIndex).get(toIndex));
        fromText.setText(QuoteUtils.formatGrouped(cashAdapter.getConvertedAmount(), 2) + " " + fromNames.get(fromIndex));
        StringBuilder sb = new StringBuilder();
        sb.append("1").append(sectionItems.get(fromIndex).getName()).append("=").append(rate)
                .append(" ").append(optionItems.get(fromIndex).get(toIndex).getCcyName());
        rateText.setText(sb.toString());
        // A negative base difference from the adapter selects the warning text with the adapter's
        // base value; otherwise the standard tips text is used.
        if (cashAdapter.getBaseDiff() < 0) {
            String errorMessage = getString(R.string.exchange_dialog_comfirm_tips2,
                    QuoteUtils.formatGrouped(cashAdapter.getBaseValue(), 2) + " " + fromNames.get(fromIndex),
                    cashAdapter.getBaseCurrencyName(), cashAdapter.getBaseCurrencyName());
            errorTips.setText(errorMessage);
        } else {
            errorTips.setText(getString(R.string.exchange_dialog_comfirm_tips1, cashAdapter.getBaseCurrencyName(), cashAdapter.getBaseCurrencyName()));
        }
        // Cancel runs no code of its own.
        alertDialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), view -> {
        });
        alertDialog.setRightButtonInfo(getString(R.string.exchange_dialog_button_confirm), view -> {
            // Submits first, then records an analytics event with the source and target names of
            // the current selection.
            submitExchange();
            AnalyticsProvider.getInstance().track2("exchange_submission",
                    EventConstants.originalExchangeCurrency(fromNames.get(fromIndex), toNames.get(fromIndex).get(toIndex))
            );
        });
    }

    /**
     * Sends the account token, the trade token, both currency codes and the amount parsed again
     * from the input. On success it shows the server's message and leaves the screen; on failure
     * it dismisses the dialog and shows the error.
     */
    private void submitExchange() {
        if (isEnable()) {
            OnDataLoader onDataLoader = new OnDataLoader<IBExchangeRate>() {
                @Override
                public void onSuccess(IBExchangeRate o) {
                    handleSubmitResult((IBExchangeRate) o);
                }

                @Override
                public void onStart() {
                    if (isEnable()) {
                        Log.d("submitExchange onStart");
                        loadingDialog = CommonLoadingDialog.show(getActivity(), getResources().getString(R.string.common_submitting));
                    }
                }

                @Override
                public void onFailure(String code, String error) {
                    Log.d(TAG, "submitExchange onFailure code:" + code + "," + error);
                    if (isEnable()) {
                        dismissLoading();
                        showToast(error);
                    }
                }

                public void handleSubmitResult(IBExchangeRate info) {
                    if (isEnable()) {
                        dismissLoading();
                        // The success message comes from the parsed response held by the loader.
                        ToastUtils.showSuccessToast(getContext(), this.getParserResult().getMessage());
                        popBackStack();
                    }
                }
            };
            apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class).IBExchange(accountManager.getToken(), accountManager.getTradeToken(),
                    sectionItems.get(fromIndex).getCurrency(), optionItems.get(fromIndex).get(toIndex).getCcy(), QuoteUtils.toDouble(moneyInput.getText())), true, onDataLoader);
        }
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean onMenuActionCreated(ActionMenu menu) {
        // Menu id 1 is the id that onMenuActionSelected matches to open the exchange records.
        menu.addMenu(1, R.string.exchange_record, -1, 1);
        return true;
    }

    @Override
    public boolean onMenuActionSelected(ActionMenuItem actionMenuItem) {
        switch (actionMenuItem.getId()) {
            case 1:
                // Without an account login the login screen opens instead of the records.
                if (!accountManager.isLoggedIn()) {
                    replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
                } else {
                    replaceFragment(ExchangeRecordFragment.class, "ExchangeRecordFragment", null);
                }
                break;
        }
        // The superclass result is returned for every item, including the one handled above.
        return super.onMenuActionSelected(actionMenuItem);
    }

    /**
     * Safe to call more than once: after the first dismiss the field is null.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Dropping all subscriptions stops the request callbacks, which touch views and dialogs,
        // after the fragment is destroyed.
        if (apiRequest != null)
            apiRequest.unAllSubscription();
        getCustomActionBar().clearActionTabs();
        dismissLoading();
        super.onDestroy();
    }

    /**
     * 返回前关闭正在显示的选择器
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Each picker is closed only if it is still showing, and its reference is dropped so a
        // later call skips it.
        if (fromPicker != null && fromPicker.getPickView() != null && fromPicker.getPickView().isShowing()) {
            fromPicker.getPickView().dismiss();
            fromPicker = null;
        }
        if (toPicker != null && toPicker.getPickView() != null && toPicker.getPickView().isShowing()) {
            toPicker.getPickView().dismiss();
            toPicker = null;
        }
        return super.onSupportNavigateUp();
    }

    /**
     * One source section: the currency code sent to the server and the name shown to the user.
     */
    public static class SectionItem {
        private String currency;
        private String name;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One target option of a section: the currency code sent to the server and its display name.
     */
    public static class OptionItem {
        private String ccy;
        private String ccyName;

        public String getCcy() {
            return ccy;
        }

        public void setCcy(String ccy) {
            this.ccy = ccy;
        }

        public String getCcyName() {
            return ccyName;
        }

        public void setCcyName(String ccyName) {
            this.ccyName = ccyName;
        }
    }
}
