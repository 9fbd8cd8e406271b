/*
 * Runs a repay flow for a fragment in three server steps: a trade time check, a repay style
 * request and, once the user confirms, an exchange request. The user's tradeTime is carried
 * unchanged from startRepay through to the exchange request. Callbacks that touch the fragment
 * first call isActive, so a response that arrives after detach does nothing. loadingDialog is the
 * one piece of state shared across calls: onStart of the second and third requests fills it, and
 * dismissLoading clears it. Callers construct the object, may set an ExchangeCallback, call
 * startRepay, and call detach when the fragment goes away.
 */
package com.lorneza.app.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.ib.IBExchangeRate;
import com.lorneza.app.model.ib.IBRepayStyle;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;

import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.logging.Log;

public class ExchangeRepayUtil {

    /**
     * Host fragment for dialogs, toasts and Context; detach sets it to null, and isActive then
     * reports false.
     */
    private BaseFragment fragment;

    private RxApiRequest apiRequest;

    private AccountManager account;

    /**
     * Holds the spinner for whichever request is running; null whenever nothing is being waited
     * on.
     */
    private CommonLoadingDialog loadingDialog = null;

    /**
     * May stay null; both places that call it check for null first.
     */
    private ExchangeCallback exchangeCallback;

    public ExchangeRepayUtil(BaseFragment fragment, RxApiRequest apiRequest, AccountManager account) {
        this.fragment = fragment;
        this.apiRequest = apiRequest;
        this.account = account;
    }

    /**
     * Only success of the trade time request matters here, because its response body is never read
     * and success leads on to requestRepayStyle.
     */
    public void startRepay(final String tradeTime) {
        if (!isActive()) return;
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class).getIBTradeTime(account.getToken()), true, new OnDataLoader<String>() {
            @Override
            public void onSuccess(String result) {
                handleTradeTime(result);
            }

            @Override
            public void onStart() {
                Log.d("ExchangeRepayUtil", "getIBTradeTime onStart");
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d("ExchangeRepayUtil", "getIBTradeTime onSuccess");
                if (!isActive()) return;
                // The branch reads the loader's parsed result rather than the code parameter: a
                // parsed code of "1110" shows that result's message in a dialog, and any other
                // failure shows the failure message as a toast.
                if (TextUtils.equals("1110", getParserResult().getCode())) {
                    showMessageDialog(getParserResult().getMessage());
                } else {
                    fragment.showToast(message);
                }
            }

            public void handleTradeTime(String result) {
                if (!isActive()) return;
                Log.d("ExchangeRepayUtil", "getIBTradeTime onSuccess");
                requestRepayStyle(tradeTime);
            }
        });
    }

    /**
     * 提示信息弹框
     */
    public void showMessageDialog(String titleTest) {
        if (!isActive()) return;
        // The dialog has one acknowledge button, and its listener adds no action of its own.
        CommonBigAlertDialog chooseDeviceDialog = CommonBigAlertDialog.creatDialog(fragment.getContext());
        chooseDeviceDialog.setMessage(titleTest);
        chooseDeviceDialog.setRightButtonInfo(fragment.getContext().getString(R.string.common_dialog_i_known),
                new CommonBigAlertDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    private void requestRepayStyle(final String tradeTime) {
        if (!isActive()) return;
        // Sends both account tokens with tradeTime; the same tradeTime is kept for the confirm
        // dialog and the exchange request that follows.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class).getIBRepayStyle(account.getToken(), account.getTradeToken(), tradeTime), true, new OnDataLoader<IBRepayStyle>() {
            @Override
            public void onSuccess(IBRepayStyle repayStyle) {
                handleRepayStyle(repayStyle);
            }

            @Override
            public void onStart() {
                // The spinner is only created while the fragment is active, and it is stored so
                // that the success and failure handlers can dismiss it.
                if (isActive())
                    loadingDialog = CommonLoadingDialog.show(fragment.getContext(), fragment.getContext().getString(R.string.common_waiting));
            }

            public void handleRepayStyle(IBRepayStyle repayStyle) {
                if (!isActive()) return;
                // The spinner is dismissed before any dialog opens, so it never stays over the
                // dialog.
                dismissLoading();
                // The confirm text is the parsed result's message; repayStyle itself supplies only
                // the currency and amount used later by requestExchange.
                showRepayConfirmDialog(getParserResult().getMessage(), repayStyle, tradeTime);
            }

            @Override
            public void onFailure(String code, String message) {
                if (!isActive()) return;
                dismissLoading();
                // A parsed code of "1111" opens the dialog that can lead to the exchange, "1112"
                // opens a plain info dialog, and any other failure becomes a toast.
                if (TextUtils.equals("1111", getParserResult().getCode())) {
                    showExchangeDialog(getParserResult().getMessage());
                } else if (TextUtils.equals("1112", getParserResult().getCode())) {
                    showInfoDialog(getParserResult().getMessage());
                } else {
                    fragment.showToast(message);
                }
            }
        });
    }

    /**
     * 弹窗显示信息
     */
    public void showInfoDialog(final String message) {
        // Unlike the other dialog helpers, this one does not check isActive itself; its caller in
        // this class runs it only after its own check.
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(fragment.getContext());
        dialog.setMessage(message);
        dialog.setRightButtonInfo(fragment.getContext().getString(R.string.dialog_i_have_know), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 兑换弹窗
     */
    private void showExchangeDialog(String message) {
        if (!isActive()) return;
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(fragment.getContext());
        dialog.setMessage(message);
        dialog.setLeftButtonInfo(fragment.getContext().getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setRightButtonInfo(fragment.getContext().getString(R.string.repay_dialog_into_exchange), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is checked again at click time, because the user may press the
                // button after the fragment has been detached.
                if (isActive() && exchangeCallback != null) {
                    exchangeCallback.onGoToExchange();
                }
            }
        });
    }

    private void showRepayConfirmDialog(String messag, final IBRepayStyle repayStyle, final String tradeTime) {
        if (!isActive()) return;
        CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(fragment.getContext());
        // The layout must be set before findViewById, because text_content only exists once
        // layout_repay_dialog_item is the dialog's content.
        dialog.setContentView(R.layout.layout_repay_dialog_item);
        TextView content = (TextView) dialog.findViewById(R.id.text_content);
        content.setText(messag);
        dialog.setLeftButtonInfo(fragment.getContext().getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setRightButtonInfo(fragment.getContext().getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                // No isActive check is needed here, since requestExchange checks again before
                // sending.
                requestExchange(repayStyle, tradeTime);
            }
        });
    }

    private void requestExchange(IBRepayStyle repayStyle, String tradeTime) {
        if (isActive()) {
            apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(2), ApiService.class).
                    IBExchange(account.getToken(), account.getTradeToken(), repayStyle.getCcy(),
                            tradeTime, QuoteUtils.toDouble(repayStyle.getAmount())), true, new OnDataLoader<IBExchangeRate>() {
                @Override
                public void onSuccess(IBExchangeRate ibExchangeRate) {
                    handleExchangeRate(ibExchangeRate);
                }

                @Override
                public void onStart() {
                    if (isActive())
                        loadingDialog = CommonLoadingDialog.show(fragment.getContext(), fragment.getContext().getString(R.string.common_waiting));
                }

                public void handleExchangeRate(IBExchangeRate ibExchangeRate) {
                    if (!isActive()) return;
                    dismissLoading();
                    // The server's message is shown as a toast first; the host is then told
                    // through onExchangeSuccess, if a callback is set.
                    fragment.showToast(getParserResult().getMessage());
                    if (exchangeCallback != null) {
                        exchangeCallback.onExchangeSuccess();
                    }
                }

                @Override
                public void onFailure(String code, String message) {
                    if (!isActive()) return;
                    dismissLoading();
                    fragment.showToast(message);
                }
            });
        }
    }

    /**
     * Both conditions are needed: after detach the fragment is null, and a fragment that is still
     * attached can report isEnable as false.
     */
    private boolean isActive() {
        return fragment != null && fragment.isEnable();
    }

    private void dismissLoading() {
        // Clearing the reference after dismiss means repeated calls, such as detach after a
        // handler already ran, do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void detach() {
        // The fragment cannot be set again, so after detach every later call and pending callback
        // returns early.
        dismissLoading();
        fragment = null;
    }

    public void setExchangeCallback(ExchangeCallback exchangeCallback) {
        this.exchangeCallback = exchangeCallback;
    }

    /**
     * Its two methods let the host decide what to do when the user chooses to go to the exchange
     * and when an exchange succeeds.
     */
    public interface ExchangeCallback {
        void onGoToExchange();

        void onExchangeSuccess();
    }
}
