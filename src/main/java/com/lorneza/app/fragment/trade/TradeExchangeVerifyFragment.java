/*
 * Runs, inside a frameless transparent dialog, the server checks that come before a currency
 * exchange, and ends the flow by dismissing itself. initData starts a chain of requests: it loads
 * the portfolio if none was passed in, checks the trading time, and then either opens the exchange
 * page or fetches a repay style. The repay style is shown in a confirm dialog that submits the
 * exchange. The request callbacks share the portfolio, ccy and loadingDialog fields; each request
 * shows the loading dialog in onStart and hides it when it finishes. The arguments must be read in
 * onCreate before onActivityCreated calls initData.
 */
package com.lorneza.app.fragment.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.ib.IBExchangeRate;
import com.lorneza.app.model.ib.IBRepayStyle;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

public class TradeExchangeVerifyFragment extends BaseDialogFragment {

    /**
     * Holds the portfolio passed in through the arguments or set by loadPortfolio. Only the
     * no-currency branch of checkExchangeTime reads it.
     */
    private Portfolio portfolio;
    private RxApiRequest apiRequest;
    /**
     * Target currency from the arguments. When it is null or empty, handleExchangeTime takes the
     * exchange-page path instead of fetching a repay style.
     */
    private String ccy;

    private AccountManager account;
    /**
     * A single slot shared by all four requests. Each onStart overwrites it, and hideLoading
     * dismisses it and clears it to null, so a second hideLoading does nothing.
     */
    private CommonLoadingDialog loadingDialog = null;

    public static class Factory {

        public TradeExchangeVerifyFragment newInstance(Context context, Portfolio portfolio, String ccy) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("portfolio", portfolio);
            bundle.putString("ccy", ccy);
            // Fragment.instantiate puts the bundle in the arguments, so the values survive when
            // the fragment is re-created. The "portfolio" and "ccy" keys must match the ones
            // onCreate reads.
            return (TradeExchangeVerifyFragment) Fragment.instantiate(context, TradeExchangeVerifyFragment.class.getName(), bundle);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, both fields stay null. initData then loads the portfolio, and
        // the null ccy later leads to the exchange-page branch.
        if (getArguments() != null) {
            portfolio = getArguments().getParcelable("portfolio");
            ccy = getArguments().getString("ccy");
        }
        // STYLE_NO_FRAME with the given theme drops the standard dialog frame, so only the
        // inflated transparent layout and the popups that follow are visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
        apiRequest = new RxApiRequest();
        // Every request below takes its tokens from this account, and loadPortfolio also takes the
        // broker type from it.
        account = AccountManager.getInstance(getContext());
    }

    /**
     * Set once by the static initializer before any instance exists. Each onCreateView call reuses
     * it to build its join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        org.aspectj.runtime.reflect.Factory factory = new org.aspectj.runtime.reflect.Factory("TradeExchangeVerifyFragment.java", TradeExchangeVerifyFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeExchangeVerifyFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 77);
    }

    /**
     * The body the aspect's closure runs. It calls the superclass first, then removes the title,
     * then inflates the transparent layout. Dialog.requestWindowFeature must run before the
     * dialog's content is set, and DialogFragment sets that content only after onCreateView
     * returns, so the call belongs here.
     */
    static final View createViewBody(TradeExchangeVerifyFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        fragment.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_transparent, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createViewBody with the array below.
            JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeExchangeVerifyViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it throws no ClassCastException and the original
        // throwable propagates as it is. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    // Gives the static createViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews is empty here, so this call only keeps the BaseDialogFragment hook order.
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData starts the first request, and it runs only after the activity exists, because
        // the loading dialog is built from getContext().
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returning null gives this dialog no navigation-up target.
        return null;
    }

    @Override
    protected void findViews(View rootView) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With a portfolio from the arguments the portfolio request is skipped, and the flow goes
        // straight to the trading-time check with the stored ccy.
        if (portfolio == null) {
            loadPortfolio();
        } else {
            checkExchangeTime(ccy);
        }
    }

    private void loadPortfolio() {


        // This request alone uses the server URL chosen by the account's broker type. Later
        // requests pass the fixed value 2 to getServerUrl.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(account.getBrokerType()), ApiService.class, false).portfolio(account.getToken(), account.getTradeToken(), 0),
                true, new OnDataLoader<Portfolio>() {

                    @Override
                    public void onSuccess(Portfolio data) {
                        handlePortfolio(data);
                    }

                    @Override
                    public void onStart() {
                        Log.d("portfolio onStart");
                        // Every callback in this class does its UI work only when isEnable returns
                        // true. When it returns false, the response is dropped and any loading
                        // dialog is left as it is.
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getContext(), getString(R.string.common_waiting));
                        }
                    }

                    // The parameter shadows the field, which is why the qualified this is used to
                    // store it. The flow then continues with ccy from the arguments.
                    public void handlePortfolio(Portfolio portfolio) {
                        Log.d("portfolio onSuccess");
                        if (isEnable()) {
                            hideLoading();
                            TradeExchangeVerifyFragment.this.portfolio = portfolio;
                            checkExchangeTime(ccy);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Log.d(TAG, "portfolio onFailure code:" + code + "," + message);
                        // A portfolio failure ends the flow: the server message is shown as a
                        // toast and the dialog closes.
                        if (isEnable()) {
                            hideLoading();
                            showToast(message);
                            dismiss();
                        }
                    }
                });
    }

    /**
     * Checks the trading time; with no currency it opens the exchange page, otherwise it asks for the repay style.
     */
    public void checkExchangeTime(final String currency) {
        // Only the fact that this request succeeded is used; the returned string is never read.
        // The branch depends only on currency and the stored portfolio.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class).getIBTradeTime(account.getToken()),
                true, new OnDataLoader<String>() {

                    @Override
                    public void onSuccess(String data) {
                        handleExchangeTime(data);
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "getIBTradeTime onStart");
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getContext(), getString(R.string.common_waiting));
                        }
                    }

                    public void handleExchangeTime(String data) {
                        Log.d(TAG, "getIBTradeTime onStart");
                        if (isEnable()) {
                            hideLoading();
                            if (TextUtils.isEmpty(currency)) {
                                if (portfolio != null) {
                                    // An avail_exchange value of exactly 1 opens the exchange
                                    // page. Any other value shows the repay_dialog_error_tips
                                    // message instead.
                                    if (portfolio.getAvail_exchange() == 1) {
                                        navigateToExchange();
                                    } else {
                                        showKnownDialog(getString(R.string.repay_dialog_error_tips));
                                    }
                                } else {
                                    // A null portfolio here means none was passed in and none was
                                    // loaded. The user gets account_load_fail and the dialog
                                    // closes.
                                    showToast(getString(R.string.account_load_fail));
                                    dismiss();
                                }
                            } else {
                                fetchRepayStyle(currency);
                            }
                        }

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Log.d(TAG, "getIBTradeTime onFailure");
                        if (isEnable()) {
                            hideLoading();
                            // The branch reads the code from getParserResult() instead of the code
                            // parameter. Code "1110" keeps the dialog open with an error message
                            // that only the button dismisses; any other code shows a toast and
                            // dismisses.
                            if (TextUtils.equals("1110", getParserResult().getCode())) {
                                showErrorDialog(message);
                            } else {
                                showToast(message);
                                dismiss();
                            }
                        }
                    }
                });
    }

    private void navigateToExchange() {
        // The activity is captured before dismiss(), and the cast requires the host to be
        // MainActivity, otherwise a ClassCastException is thrown. replaceFragment passes null
        // arguments to TradeExchangeFragment.
        MainActivity activity = (MainActivity) getActivity();
        dismiss();
        activity.replaceFragment(TradeExchangeFragment.class, TradeExchangeFragment.class.getSimpleName(), null);
    }

    private void hideLoading() {
        // The null check makes hideLoading safe to call when onStart skipped showing a dialog or
        // when the dialog was already hidden.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showErrorDialog(String message) {

        if (isEnable()) {
            CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
            dialog.setMessage(message);
            dialog.setRightButtonInfo(getContext().getString(R.string.common_dialog_i_known), new CommonBigAlertDialog.OnButtonClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    private void fetchRepayStyle(final String currency) {
        // Asks how the given currency would be repaid. A success leads to the confirm dialog, and
        // a failure code chooses one of three outcomes.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class)
                        .getIBRepayStyle(account.getToken(), account.getTradeToken(), currency),
                true, new OnDataLoader<IBRepayStyle>() {

                    @Override
                    public void onSuccess(IBRepayStyle data) {
                        handleRepayStyle(data);
                    }

                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getContext(), getContext().getString(R.string.common_waiting));
                        }
                    }

                    public void handleRepayStyle(IBRepayStyle data) {
                        if (isEnable()) {
                            hideLoading();
                            // The success message from the parser result, not a field of data,
                            // becomes the main text of the repay dialog.
                            showRepayDialog(getParserResult().getMessage(), data, currency);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (isEnable()) {
                            hideLoading();
                            // Code "1111" offers a choice to cancel or go to the exchange page.
                            // Code "1112" shows an acknowledge-only message. Any other code shows
                            // a toast and dismisses. In both dialogs the text comes from
                            // getParserResult().
                            if (TextUtils.equals("1111", getParserResult().getCode())) {
                                showExchangeChoiceDialog(getParserResult().getMessage());
                            } else if (TextUtils.equals("1112", getParserResult().getCode())) {
                                showKnownDialog(getParserResult().getMessage());
                            } else {
                                showToast(message);
                                dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * This method does not call isEnable itself; each of its callers checks isEnable before
     * calling it.
     */
    private void showKnownDialog(String message) {
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
        dialog.setMessage(message);
        dialog.setRightButtonInfo(getContext().getString(R.string.dialog_i_have_know), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void showExchangeChoiceDialog(String message) {
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
        dialog.setMessage(message);
        dialog.setLeftButtonInfo(getContext().getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                // Button clicks can come long after the dialog was built, so each one checks
                // isEnable again before dismissing or navigating.
                if(isEnable()){
                    dismiss();
                }
            }
        });
        dialog.setRightButtonInfo(getContext().getString(R.string.repay_dialog_into_exchange), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                if(isEnable()){
                    navigateToExchange();
                }
            }
        });
    }

    /**
     * equity is the server message shown at the top. repayStyle and targetCurrency are captured
     * for the confirm button's exchange request.
     */
    private void showRepayDialog(String equity, final IBRepayStyle repayStyle, final String targetCurrency) {
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
        dialog.setContentView(R.layout.layout_repay_dialog_item);

        TextView textContent = (TextView) dialog.findViewById(R.id.text_content);
        TextView textTips = (TextView) dialog.findViewById(R.id.text_tips);
        textContent.setText(equity);


        String baseCcy;
        // When the base currency name is empty, the exchange_base_ccy string is used instead. The
        // chosen value fills both placeholders of repay_dialog_content_tips.
        if (TextUtils.isEmpty(repayStyle.getBase_ccy_name())) {
            baseCcy = getContext().getString(R.string.exchange_base_ccy);
        } else {
            baseCcy = repayStyle.getBase_ccy_name();
        }
        textTips.setText(getContext().getString(R.string.repay_dialog_content_tips, baseCcy, baseCcy));

        dialog.setLeftButtonInfo(getContext().getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog.setRightButtonInfo(getContext().getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                // The click is tracked under the repay_dialog_into_title label before the exchange
                // request starts, so the event is recorded even if the request fails.
                AnalyticsProvider.getInstance().track2("account", EventConstants.accountClick(getString(R.string.repay_dialog_into_title)));
                submitExchange(repayStyle, targetCurrency);
            }
        });

    }


    private void submitExchange(IBRepayStyle repayStyle, String targetCurrency) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class)
                        .IBExchange(account.getToken(), account.getTradeToken(), repayStyle.getCcy(), targetCurrency, QuoteUtils.toDouble(repayStyle.getAmount())),
                true, new OnDataLoader<IBExchangeRate>() {

                    @Override
                    public void onSuccess(IBExchangeRate data) {
                        handleExchangeRate(data);
                    }

                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            loadingDialog = CommonLoadingDialog.show(getContext(), getContext().getString(R.string.common_waiting));
                        }
                    }

                    public void handleExchangeRate(IBExchangeRate data) {
                        if (isEnable()) {
                            hideLoading();
                            // A success shows the server's parser-result message and not anything
                            // from the returned rate. Dismissing then ends the whole flow.
                            showToast(getParserResult().getMessage());
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        if (isEnable()) {
                            hideLoading();
                            // A failure ends the flow the same way: the message is shown as a
                            // toast and the dialog closes, with no retry.
                            showToast(message);
                            dismiss();
                        }
                    }
                });

    }
}
