/*
 * Shows a frameless dialog that collects the trade password and exchanges it for a trade token
 * through the API, with optional follow-up steps. The authStep field drives the flow. PASSWORD
 * sends a prefixed, Base64-encoded password. When broker type 1 gets back a random code, the
 * dialog moves to SMS, where a filled code grid triggers the second-auth call; the no-message link
 * moves to DOCUMENTS, where an ID number is validated instead; error 1113 moves to LOCK, where OK
 * opens a reset screen. updateStepView swaps the layouts for each step and carries the random code
 * between steps as the OK button's tag; every successful call saves the token, dismisses and
 * notifies the TradeAuthListener.
 */
package com.lorneza.app.fragment.more;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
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
import com.lorneza.app.fragment.trade.IBTradeResetPasswordFragment;
import com.lorneza.app.fragment.trade.TradeResetPasswordFragment;
import com.lorneza.app.model.trade.TradeAuth;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.jungly.gridpasswordview.GridPasswordView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Method;

import mobi.brisatia.mobile.base.BaseDialogFragment;
import mobi.brisatia.mobile.base.BaseFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;

/**
 * 交易密码输入
 */

@NBSInstrumented
public class TradePasswordFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Account singleton that supplies the broker type, session token and user data, and stores the
     * trade token once one is received.
     */
    private AccountManager tradeAccount;
    /**
     * Starts at PASSWORD and is changed by server responses and clicks; onClick and updateStepView
     * both branch on it.
     */
    private AuthStep authStep = AuthStep.PASSWORD;
    /**
     * Owns every request subscription; all are dropped in onDestroyView so no callback runs after
     * the view is gone.
     */
    private RxApiRequest apiRequest;
    /**
     * Optional receiver set through setAuthListener; it is null-checked before each use.
     */
    private TradeAuthListener authListener;
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private CommonLoadingDialog loadingDialog;

    private TextView titleText;
    private TextView okButton;
    private TextView cancelButton;

    private ViewGroup passwordLayout;
    private EditText loginPasswordInput;

    private ViewGroup smsLayout;
    private TextView smsMessageText;
    private GridPasswordView gridPasswordView;

    private ViewGroup documentsLayout;
    private EditText idNumberInput;

    private View containerView;

    /**
     * Both come from the arguments; only when both are non-empty does the dialog show cash-out
     * confirmation text, the cancel button and the cash-out label on OK.
     */
    private String currency;
    private String amount;

    /**
     * Passes an empty Bundle, so onCreate reads null currency and amount and the dialog shows the
     * plain login prompt.
     */
    public static TradePasswordFragment newInstance() {
        Bundle args = new Bundle();
        TradePasswordFragment fragment = new TradePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 提现
     * @param currency 币种
     * @param amount  金额
     * @return fragment
     */
    public static TradePasswordFragment newInstance(String currency, String amount) {
        // The keys "ccy" and "amount" must match the ones onCreate reads back.
        Bundle args = new Bundle();
        args.putString("ccy", currency);
        args.putString("amount", amount);
        TradePasswordFragment fragment = new TradePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        // getArguments() is never null here because both factories set a Bundle; absent keys fall
        // back to null.
        currency = getArguments().getString("ccy", null);
        amount = getArguments().getString("amount", null);

        tradeAccount = AccountManager.getInstance(getActivity());
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Common_Alert_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_trade_password, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews runs here because it needs the inflated view as well as the currency, amount
        // and account prepared in onCreate.
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Broker types 0 and 1 get masked plain-text input; other types keep the input type
        // defined in the layout.
        if (tradeAccount.getBrokerType() == 0
                || tradeAccount.getBrokerType() == 1) {
            loginPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // The keyboard is requested 300 ms later, posted on the field's own message queue.
        loginPasswordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput(loginPasswordInput);
            }
        },300);
        // Tapping outside does not close the dialog; it ends through the close or cancel buttons,
        // back (onCancel), a success, or the reset link.
        getDialog().setCanceledOnTouchOutside(false);
    }

    /**
     * Left empty; views are bound in findViews, called from onViewCreated.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void findViews(View view) {
        titleText = (TextView) view.findViewById(R.id.title);
        okButton = (TextView) view.findViewById(R.id.btn_ok);
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);

        passwordLayout = (ViewGroup) view.findViewById(R.id.layout_password);
        loginPasswordInput = (EditText)view.findViewById(R.id.edit_content_login_password);
        TextView textTips = (TextView) view.findViewById(R.id.text_tips);
        // With both cash-out arguments, the tip is HTML-formatted from amount then currency and
        // the cancel button is shown; otherwise it names the trade account.
        if(!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(amount)){
            textTips.setText(Html.fromHtml(getString(R.string.trade_cash_out_confirm_info,amount,currency)));
            cancelButton.setVisibility(View.VISIBLE);
        }else{
            textTips.setText(getString(R.string.trade_login_account,tradeAccount.getTradeAccount()));
        }

        View resetPasswordLink = view.findViewById(R.id.tv_link);
        resetPasswordLink.setOnClickListener(this);

        smsLayout = (ViewGroup) view.findViewById(R.id.layout_sms);
        smsMessageText = (TextView) view.findViewById(R.id.text_phone_message);
        gridPasswordView = (GridPasswordView) view.findViewById(R.id.image_content_verify_code);
        gridPasswordView.setPasswordVisibility(true);
        // Only onInputFinish acts: the completed code is sent together with the random code that
        // updateStepView stored as the OK button's tag.
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String str) {

            }

            @Override
            public void onInputFinish(String s) {
                loginWithSecondAuth(s,okButton.getTag().toString());
            }
        });
        View noRequestButton = view.findViewById(R.id.text_no_message);
        noRequestButton.setOnClickListener(this);

        documentsLayout = (ViewGroup) view.findViewById(R.id.layout_documents);
        idNumberInput = (EditText) view.findViewById(R.id.edit_id_number);
        containerView = view.findViewById(R.id.ll_container);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // For broker type 1 with second_auth equal to 1, OK is labelled as a next step, with a
        // separate label for cash-out.
        if(1 == tradeAccount.getBrokerType() && tradeAccount.getUser().getSecond_auth()==1){
            if(!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(amount)){
                okButton.setText(R.string.trade_sms_dialog_cashout_next);
            }else{
                okButton.setText(R.string.trade_sms_dialog_next);
            }
        }
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    private void loginWithPassword(String tradePassword) {
        // The login URL depends on the broker type, unlike the second-auth and ID calls, which use
        // the trade API URL.
        String url=UrlConfig.getServerUrl(tradeAccount.getBrokerType());
        apiRequest.subscriber(apiRequest.api(url, ApiService.class)
                .tradeLogin(tradeAccount.getToken(), tradePassword), true, new OnDataLoader<TradeAuth>() {

            @Override
            public void onSuccess(TradeAuth auth) {
                Log.d("login onSuccess");
                // Broker type 1 with a non-empty random code switches to the SMS step and keeps
                // the dialog open; any other success means the password alone suffices, so the
                // token is saved, the dialog dismissed and the listener notified.
                if (1 == tradeAccount.getBrokerType() && !TextUtils.isEmpty(auth.getRandom_code())) {
                    authStep = AuthStep.SMS;
                    updateStepView(R.string.trade_sms_dialog_title, auth.getRandom_code());
                    hideLoading();
                } else {
                    tradeAccount.saveTradeToken(auth.getTradeToken());
                    dismiss();
                    if(authListener!=null){
                        authListener.onTradeTokenReceived(auth.getTradeToken());
                    }
                }
            }

            @Override
            public void onStart() {
                Log.d("login onStart");
                showLoading();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.d(TAG, "login onFailure code:" + errorCode + "," + errorMsg);
                // When isEnable() is false the failure is ignored before any view is touched.
                if (!isEnable()) {
                    return;
                }
                hideLoading();
                // Codes 1107 and 1002 just close the dialog; every other code shows the message
                // and clears the password field.
                if ("1107".equals(errorCode) || "1002".equals(errorCode)) {
                    dismiss();
                } else {
                    showToast(errorMsg);
                    loginPasswordInput.setText("");
                    // Except for 1113, the keyboard reopens after 300 ms for a retry; 1113
                    // switches to LOCK, and passing 0 and null keeps the current title and tag.
                    if(!"1113".equals(errorCode)){
                        loginPasswordInput.postDelayed(new Runnable() {//输入框重新弹出
                            @Override
                            public void run() {
                                showSoftInput(loginPasswordInput);
                            }
                        },300);
                    }else{
                        authStep=AuthStep.LOCK;
                        updateStepView(0,null);
                    }
                }
            }
        });
    }

    /**
     * Second factor: sends the grid's code plus the random code from the password step; on failure
     * only a toast is shown and the step stays SMS so the code can be entered again.
     */
    private void loginWithSecondAuth(String tradePassword,String randomCode) {
        String url=UrlConfig.getTradeApiUrl();

        apiRequest.subscriber(apiRequest.api(url, ApiService.class)
                .client2ndAuth(tradeAccount.getToken(), tradePassword,randomCode), true, new OnDataLoader<TradeAuth>() {

            @Override
            public void onSuccess(TradeAuth auth) {
                Log.d("login onSuccess");
                tradeAccount.saveTradeToken(auth.getTradeToken());
                dismiss();
                if(authListener!=null){
                    authListener.onTradeTokenReceived(auth.getTradeToken());
                }
            }

            @Override
            public void onStart() {
                Log.d("login onStart");
                showLoading();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.d(TAG, "login onFailure code:" + errorCode + "," + errorMsg);
                if (!isEnable()) {
                    return;
                }
                hideLoading();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Same flow as loginWithSecondAuth, but proves identity with the ID number; a failure leaves
     * the DOCUMENTS step open for another attempt.
     */
    private  void  validateIdCard(String num,String random){
        String url = UrlConfig.getTradeApiUrl();
        apiRequest.subscriber(apiRequest.api(url, ApiService.class)
                .validateIDCardHK(tradeAccount.getToken(), num, random), true, new OnDataLoader<TradeAuth>() {

            @Override
            public void onSuccess(TradeAuth auth) {
                Log.d("login onSuccess");
                tradeAccount.saveTradeToken(auth.getTradeToken());
                dismiss();
                if (authListener != null) {
                    authListener.onTradeTokenReceived(auth.getTradeToken());
                }
            }

            @Override
            public void onStart() {
                Log.d("login onStart");
                showLoading();
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "login onFailure code:" + code + "," + message);
                if (!isEnable()) {
                    return;
                }
                hideLoading();
                showToast(message);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by back; the close and cancel buttons
        // call dismiss(), which does not go through onCancel, so the listener hears nothing then.
        super.onCancel(dialog);
        if (authListener != null) {
            authListener.onCancel();
        }
    }

    @Override
    public void onDestroyView() {
        // The loading dialog is hidden and subscriptions dropped before super tears the view down,
        // so pending callbacks cannot reach released views.
        hideLoading();
        apiRequest.unAllSubscription();
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // The default message is shown when the DOCUMENTS step is submitted with an empty ID;
        // PASSWORD overrides it with the password hint. The toast at the end is reached only when
        // a step breaks out with empty input.
        int errorMsg = R.string.trade_auth_dialog_title;
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                switch (authStep) {
                    // OK is hidden during SMS; submission comes from the grid's onInputFinish, so
                    // a click here does nothing.
                    case SMS:
                        return;
                    case PASSWORD:
                        errorMsg = R.string.trade_login_password_hint;
                        if (!TextUtils.isEmpty(loginPasswordInput.getText())) {
                            // A fixed prefix is prepended, then the bytes (platform default
                            // charset) are encoded with Base64.DEFAULT, which adds line breaks,
                            // including a trailing newline.
                            String tradePassword = "TRADE_PASSWORD_SALT_PLACEHOLDER" + loginPasswordInput.getText().toString();
                            // The keyboard is hidden 100 ms later, while the request starts at
                            // once.
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideSoftInput();
                                }
                            },100);
                            loginWithPassword(Base64.encodeToString(tradePassword.getBytes(), Base64.DEFAULT));
                            return;
                        }
                        break;
                    case DOCUMENTS:
                        // The random code was put on the OK button's tag when the SMS step began.
                        Object randomCode = v.getTag();
                        if (!TextUtils.isEmpty(idNumberInput.getText())) {
                            // Emptiness is checked on the raw text, but the ID is trimmed before
                            // sending.
                            validateIdCard(idNumberInput.getText().toString().trim(), randomCode.toString());
                            return;
                        }
                        break;
                    case LOCK:
                        resetPassword();
                        return;
                }
                showToast(errorMsg);
                break;
            case R.id.text_no_message://校验身份证
                // Switches to ID validation: focus moves from the grid to the ID field, and null
                // keeps the stored random code.
                authStep = AuthStep.DOCUMENTS;
                gridPasswordView.clearFocus(); //隐藏光标
                idNumberInput.requestFocus();
                updateStepView(R.string.trade_auth_dialog_title, null);
                break;
            case R.id.tv_link:
                resetPassword();
                break;
        }
    }

    public void setAuthListener(TradeAuthListener authListener) {
        this.authListener = authListener;
    }

    /**
     * The reset screen replaces content in the outermost fragment: broker types 2 and 3 get the IB
     * variant, all others the standard one. If the root is not a BaseFragment, nothing happens and
     * the dialog stays open.
     */
    private void resetPassword() {
        Fragment fragment = findRootFragment(this);
        if (fragment instanceof BaseFragment) {
            if (tradeAccount.getBrokerType() != 2 && tradeAccount.getBrokerType() != 3) {
                ((BaseFragment)fragment).replaceFragment(TradeResetPasswordFragment.class, "TradeResetPasswordFragment", null);
            } else {
                ((BaseFragment)fragment).replaceFragment(IBTradeResetPasswordFragment.class, "IBTradeResetPasswordFragment", null);
            }
            dismiss();
        }
    }

    /**
     * Walks getParentFragment until it is null; a dialog with no parent returns itself.
     */
    private Fragment findRootFragment(Fragment fragment) {
        if (fragment.getParentFragment() != null) {
            return findRootFragment(fragment.getParentFragment());
        } else {
            return fragment;
        }
    }


    /**
     * A title of 0 keeps the current title and an empty code keeps the previous tag. SMS and
     * DOCUMENTS fall through to the confirm label and hide the password layout; the default branch
     * (LOCK) hides every input layout and the title, shows the unlock label and the cancel button,
     * then returns before those lines.
     */
    private void updateStepView(@StringRes int title, String randomCode) {
        if (title != 0) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(randomCode)) {
            okButton.setTag(randomCode);
        }
        switch (authStep) {
            case SMS:
                okButton.setVisibility(View.GONE);
                documentsLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.VISIBLE);
                smsMessageText.setText(getString(R.string.trade_sms_dialog_content, tradeAccount.getUser().getMobile()));
                // After 200 ms, reflection looks up GridPasswordView's declared method
                // forceInputViewGetFocus, makes it accessible and invokes it on the grid; any
                // exception is logged and otherwise ignored.
                getHandler().postDelayed(new BaseFragment.StaticInnerRunnable(){
                    @Override
                    public void run() {
                        try {
                            Method method= GridPasswordView.class.getDeclaredMethod("forceInputViewGetFocus");
                            method.setAccessible(true);
                            method.invoke(gridPasswordView);
                        } catch (Exception e) {
                            Log.e(TAG,"forceInputViewGetFocus",e);
                        }
                    }
                },200);
                break;
            case DOCUMENTS:
                smsLayout.setVisibility(View.GONE);
                documentsLayout.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.VISIBLE);
                break;
            default:
                containerView.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                documentsLayout.setVisibility(View.GONE);
                smsLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.GONE);
                okButton.setText(R.string.unlock_immediately);
                cancelButton.setVisibility(View.VISIBLE);
                return;
        }
        okButton.setText(R.string.trade_sms_dialog_sure);
        passwordLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = CommonLoadingDialog.create(getActivity(), getString(R.string.common_loading));
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when the loading dialog was never created or is already hidden, so destroy and
     * failure paths can all call it.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * onTradeTokenReceived is called after the token is saved and the dialog dismissed; onCancel
     * only from a dialog cancel.
     */
    public interface TradeAuthListener {
        void onTradeTokenReceived(String token);

        void onCancel();
    }

    /**
     * PASSWORD is the start; SMS follows a random code, DOCUMENTS is reached from SMS through the
     * no-message link, and LOCK follows error 1113.
     */
    private enum AuthStep {
        PASSWORD,
        SMS,
        DOCUMENTS,
        LOCK;
    }

}
