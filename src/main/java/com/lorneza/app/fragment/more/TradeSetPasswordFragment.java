/*
 * Lets the user set a trade password for the current trade account by typing it twice in a dialog.
 * On OK, both fields must be non-empty and equal once the same fixed prefix is added to each; the
 * fields are then cleared. The prefixed text is Base64-encoded and sent with the account token to
 * the server chosen by broker type. On success the returned trade token is saved, the cached
 * account is marked, an optional listener is told and the dialog closes; on failure the server's
 * reason is shown and the dialog stays open.
 */
package com.lorneza.app.fragment.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.trade.TradeAuth;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.PasswordEditText;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 设置交易密码
 */

public class TradeSetPasswordFragment extends BaseDialogFragment {
    /**
     * Created in onCreate; it tracks the subscription made by submitTradePassword so that
     * onDestroyView can cancel it.
     */
    private RxApiRequest apiRequest;
    private AccountManager accountManager;

    private TextView titleView;
    private PasswordEditText passwordInput;
    private EditText repasswordInput;
    /**
     * Built lazily by the first showLoading call and reused for later calls.
     */
    private CommonLoadingDialog loadingDialog;

    /**
     * Optional; when set, it gets the new trade token after a successful submit, just before the
     * dialog closes.
     */
    private TradePasswordFragment.TradeAuthListener passwordSetListener;

    public static TradeSetPasswordFragment newInstance() {

        Bundle args = new Bundle();

        // The arguments bundle is empty and nothing reads it.
        TradeSetPasswordFragment fragment = new TradeSetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getActivity());
        setStyle(STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.layout_ib_set_pwd, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title);
        passwordInput = (PasswordEditText) view.findViewById(R.id.edit_content_login_password);
        repasswordInput = (EditText) view.findViewById(R.id.edit_content_login_repassword);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either field is empty, the login-password hint is shown and nothing is
                // compared or sent.
                if (!TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(repasswordInput.getText())) {
                    // The same prefix goes on both inputs, so the equality test gives the same
                    // result as comparing the raw text: "abc" and "abc" match, while "abc" and
                    // "abd" show the mismatch hint.
                    String pwd = "PASSWORD_SALT_PLACEHOLDER" + passwordInput.getText().toString();
                    String repasswd = "PASSWORD_SALT_PLACEHOLDER" + repasswordInput.getText().toString();
                    if (TextUtils.equals(pwd, repasswd)) {
                        // Both fields are cleared before the request starts, so after a failure
                        // the user must type both again.
                        passwordInput.setText("");
                        repasswordInput.setText("");
                        // The prefixed text is encoded, not the raw input; getBytes uses the
                        // platform default charset.
                        submitTradePassword(Base64.encodeToString((pwd).getBytes(), Base64.DEFAULT));
                    } else {
                        showToast(R.string.trade_set_ib_password_error_hint);
                    }
                } else {
                    showToast(R.string.trade_login_password_hint);
                }
            }
        });
        passwordInput.setOnActionClickListener(new PasswordEditText.OnActionClickListener() {
            @Override
            public void OnClick() {
                // The action on the first field toggles masking on the confirm field. Any
                // transformation other than the shared PasswordTransformationMethod instance is
                // treated as unmasked, so the next tap masks it.
                if (repasswordInput.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                    repasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    repasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, which is where titleView is assigned.
        titleView.setText(getString(R.string.trade_login_account, accountManager.getTradeAccount()));
        // The keyboard request is posted to run 300 ms later on the input's view rather than right
        // away.
        passwordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(passwordInput);
            }
        }, 300);
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Hides the loading dialog and cancels the pending request before the views go away, so no
        // request stays subscribed after the views are destroyed.
        dismissLoading();
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    protected void findViews(View view) {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }


    public void setPasswordSetListener(TradePasswordFragment.TradeAuthListener passwordSetListener) {
        this.passwordSetListener = passwordSetListener;
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = CommonLoadingDialog.create(getActivity(), getString(R.string.common_loading));
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 提交交易密码
     */
    private void submitTradePassword(String password) {
        // The server URL comes from the account's broker type, and the account token goes with the
        // encoded password.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class).SetTradePwd(accountManager.getToken(), password), true, new OnDataLoader<TradeAuth>() {
            @Override
            public void onSuccess(TradeAuth token) {
                Log.d("doSetIBPwd onSuccess");
                // When isEnable is false, nothing is saved and the listener is not called, even
                // though the server accepted the password.
                if (isEnable()) {
                    accountManager.saveTradeToken(token.getTradeToken());
                    if (accountManager.getAccount() != null) {
                        // The cached account is flagged with 1; this is skipped when no account is
                        // cached.
                        accountManager.getAccount().setSet_trade_pwd(1);
                    }
                    if (passwordSetListener != null) {
                        passwordSetListener.onTradeTokenReceived(token.getTradeToken());
                    }
                    // The loading dialog is not hidden here; closing the dialog destroys the view,
                    // and onDestroyView hides it.
                    dismiss();
                }
            }

            @Override
            public void onStart() {
                Log.d("doSetIBPwd onStart");
                // Shows loading when the request starts; only the failure path and onDestroyView
                // hide it.
                showLoading();
            }

            @Override
            public void onFailure(String code, String reason) {
                Log.d(TAG, "doSetIBPwd onFailure code:" + code + "," + reason);
                if (isEnable()) {
                    dismissLoading();
                    showToast(reason);
                }
            }
        });
    }

}
