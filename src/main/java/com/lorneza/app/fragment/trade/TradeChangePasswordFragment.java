/*
 * Changes the trade password through three input fields. A shared watcher enables the submit
 * button only while all three fields are non-empty. On submit the new password and its repeat must
 * match; each password is then trimmed, prefixed with a fixed string, Base64-encoded and sent with
 * the login and trade tokens. On success the trade and fingerprint tokens are cleared and the
 * fragment leaves the back stack; on failure the server message is shown as a toast. The pending
 * request and any open alert are released in onDestroyView.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.Validator;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

/**
 * 修改交易密码
 */
public class TradeChangePasswordFragment extends BaseContentFragment {
    private AccountManager accountManager;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText rePasswordEdit;
    private Button submitButton;
    private RxApiRequest apiRequest;
    /**
     * Built lazily by showAlert and reset to null on confirm or view destruction, so the next
     * alert builds a fresh dialog.
     */
    private CommonBigAlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        accountManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Filled once by the static block and shared by every onCreateView call on this class.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeChangePasswordFragment.java", TradeChangePasswordFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeChangePasswordFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 47);
    }

    /**
     * Calls the superclass onCreateView only for its side effects, then inflates the password
     * layout without attaching it to the container.
     */
    static final View onCreateViewAdvice(TradeChangePasswordFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_trade_changepwd, container, false);
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into onCreateViewAdvice with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeChangePasswordViewJoinPoint(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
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
        // Views are looked up here rather than in onViewCreated. getView() is non-null at this
        // point because onCreateView has already returned the inflated layout.
        findViews(this.getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        oldPasswordEdit = (EditText) view.findViewById(R.id.edit_trade_changepwd_oldpassword);
        newPasswordEdit = (EditText) view.findViewById(R.id.edit_trade_changepwd_newpassword);
        rePasswordEdit = (EditText) view.findViewById(R.id.edit_trade_changepwd_repassword);
        submitButton = (Button) view.findViewById(R.id.button_trade_changepwd_submit);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.trade_title_changepassword);
        // All three fields share one watcher, so an edit to any of them rechecks all three.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the raw text without trimming, so a field holding only "  " counts as
                // filled even though it is trimmed to empty before sending.
                submitButton.setEnabled(!TextUtils.isEmpty(oldPasswordEdit.getText())
                        && !TextUtils.isEmpty(newPasswordEdit.getText())
                        && !TextUtils.isEmpty(rePasswordEdit.getText()));
            }
        };
        oldPasswordEdit.addTextChangedListener(textWatcher);
        newPasswordEdit.addTextChangedListener(textWatcher);
        rePasswordEdit.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the new-password match is checked here, since the button can only be
                // clicked while all fields are non-empty.
                if (validateInput()) {
                    String oldPasswordSalt = "PASSWORD_SALT_PLACEHOLDER" + oldPasswordEdit.getText().toString().trim();
                    String newPasswordSalt = "PASSWORD_SALT_PLACEHOLDER" + newPasswordEdit.getText().toString().trim();
                    // getBytes() uses the platform default charset. Base64.DEFAULT wraps long
                    // output and ends it with a newline, and those characters are part of what is
                    // sent.
                    String oldPasswordStr = Base64.encodeToString(oldPasswordSalt.getBytes(), Base64.DEFAULT);
                    String newPasswordBase64 = Base64.encodeToString(newPasswordSalt.getBytes(), Base64.DEFAULT);
                    changePassword(oldPasswordStr, newPasswordBase64);

                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private boolean validateInput() {
        // On a mismatch the alert explains the error and false stops the request from being sent.
        if (!Validator.validateSamePassword(newPasswordEdit, rePasswordEdit)) {
            showAlert(R.string.user_validate_repassword_notsame);
            return false;
        }
        return true;
    }

    /**
     * 修改交易密码
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     */
    protected void changePassword(String oldPwd, String newPwd) {
        // The server base URL depends on the broker type, so the request goes to that broker's
        // server.
        ApiService apiService = apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class);
        apiRequest.subscriber(apiService.changeTradePwd(accountManager.getToken(), accountManager.getTradeToken(), oldPwd, newPwd), true, new OnDataLoader<String>() {
            // Set in onStart only when the fragment is enabled, and dismissed in both the success
            // and failure callbacks.
            CommonLoadingDialog loadingDialog;

            @Override
            public void onSuccess(String data) {
                onChangeSuccess(data);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext(), R.string.common_waiting);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(errMsg);
                }

            }

            public void onChangeSuccess(String data) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(R.string.user_change_success);
                    // Clearing both tokens makes the next trade action authenticate again with the
                    // new password.
                    accountManager.clearTradeToken();
                    accountManager.clearFingerprintToken();
                    popBackStack();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling subscriptions keeps the loader callbacks from running against a destroyed
        // view.
        if (apiRequest != null) {
            apiRequest.unAllSubscription();
        }
        if (alertDialog != null) {
            if (alertDialog.isShow()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        super.onDestroyView();
    }

    private void showAlert(int id) {
        // An existing dialog is reused, and its message and confirm button are replaced on each
        // call.
        if (alertDialog == null) {
            alertDialog = CommonBigAlertDialog.creatDialog(getActivity());
        }
        alertDialog.setMessage(id);
        alertDialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog and drops the reference, so the next call to showAlert
                // creates a new dialog.
                if (alertDialog != null) {
                    if (alertDialog.isShow()) {
                        alertDialog.dismiss();
                    }
                    alertDialog = null;
                }
            }
        });
        alertDialog.show();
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

}
