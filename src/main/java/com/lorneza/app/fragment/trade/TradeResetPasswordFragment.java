/*
 * Runs a two-stage trade-password reset on one screen. First, the trimmed text of the entry field
 * goes to the validateIDCard endpoint. Then a reset email is requested through tradeResetPwd. Both
 * requests use the fragment's RxApiRequest and the token from AccountManager. A successful verify
 * swaps the verify layout for the email layout. A sent email turns the submit button into a
 * confirm button, and the next tap on it pops the back stack. onCreateView is routed through
 * FragmentAspectj, while views are looked up only in onActivityCreated, so findViews must run
 * before initData.
 */
package com.lorneza.app.fragment.trade;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.User;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;

public class TradeResetPasswordFragment extends BaseContentFragment {

    /**
     * First stage: visible at start, hidden once the ID check succeeds.
     */
    private ViewGroup verifyLayout;
    private EditText passwordEditText;
    private Button verifyButton;

    /**
     * Second stage: hidden at start and shown only after validateIDCard succeeds.
     */
    private ViewGroup sendEmailLayout;
    private ImageView emailStatusImage;
    private TextView emailHintOne;
    private TextView emailHintTwo;
    private Button submitButton;

    private AccountManager userManager;
    private RxApiRequest apiRequest;
    /**
     * Holds only the email request's dialog, so onDestroyView can dismiss it if the view goes away
     * mid-request; the verify dialog is not kept here.
     */
    private CommonLoadingDialog sendLoadingDialog;

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before any click handler fires; onDestroyView cancels
        // all of its subscriptions.
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Filled once by the static initializer below; onCreateView reads it on every call to build
     * its join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("TradeResetPasswordFragment.java", TradeResetPasswordFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.TradeResetPasswordFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 64);
    }

    /**
     * Real body of onCreateView, reached through the closure. It runs super.onCreateView for the
     * base class's work, drops that result, and inflates the reset layout with attachToRoot false
     * so the fragment manager attaches it.
     */
    static final View createFragmentView(TradeResetPasswordFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trade_reset_password, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createFragmentView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new TradeResetPasswordViewClosure(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Static createFragmentView cannot call super itself, so this instance method exposes the base
     * implementation.
     */
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView returned the inflated layout; the fields
        // set by findViews are used by initData, so the order matters.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View contentView) {

        verifyLayout = (ViewGroup) contentView.findViewById(R.id.layout_reset_trade_password_verify_id);
        passwordEditText = (EditText) contentView.findViewById(R.id.edit_reset_trade_password_id);
        verifyButton = (Button) contentView.findViewById(R.id.button_trade_reset_password_verify_id);

        sendEmailLayout = (ViewGroup) contentView.findViewById(R.id.layout_reset_trade_password_send_email);
        emailStatusImage = (ImageView) contentView.findViewById(R.id.image_email_status);
        emailHintOne = (TextView) contentView.findViewById(R.id.text_email_message_hint_one);
        emailHintTwo = (TextView) contentView.findViewById(R.id.text_email_message_hint_two);
        submitButton = (Button) contentView.findViewById(R.id.button_trade_reset_password_submit);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        setTitle(R.string.trade_title_resetpwd);

        // Always starts on the verify stage, even when the view is recreated.
        verifyLayout.setVisibility(View.VISIBLE);
        sendEmailLayout.setVisibility(View.GONE);

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the trimmed text is non-empty, e.g. "   "
                // disables it; the watcher reacts only to edits, so the starting state comes from
                // the layout.
                verifyButton.setEnabled(!TextUtils.isEmpty(passwordEditText.getText().toString().trim()));
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is sent, matching the check that enabled the button.
                verifyIdCard(passwordEditText.getText().toString().trim());
            }
        });


        User user = userManager.getUser();

        emailStatusImage.setImageResource(R.mipmap.ic_trade_password_email_send);
        emailHintOne.setText(getString(R.string.trade_reset_email));
        // With no stored user the second hint keeps whatever the layout gives it.
        if (null != user) {
            emailHintTwo.setText(user.getEmail());
        }
        submitButton.setText(getString(R.string.trade_reset_send_pwd));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button label is the only record of the stage: it reads trade_reset_send_pwd
                // until onEmailSent relabels it common_dialog_confirm, after which a tap closes
                // the screen instead of sending again.
                if (getString(R.string.trade_reset_send_pwd).equals(submitButton.getText().toString().trim())) {
                    sendResetPasswordEmail();
                } else {
                    popBackStack();
                }
            }
        });
    }

    protected void sendResetPasswordEmail() {
        // Uses the current account token; the server response is passed to the loader only as a
        // String.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .tradeResetPwd(userManager.getToken()), true, new OnDataLoader<String>() {
            CommonLoadingDialog loadingDialog;

            @Override
            public void onSuccess(String data) {
                onEmailSent(data);
            }

            @Override
            public void onStart() {
                // isEnable guards every UI touch so a callback arriving after the fragment is
                // unusable does nothing.
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext(), R.string.common_submitting);
                    sendLoadingDialog = loadingDialog;
                }
            }

            // On success the icon, both hints and the button label all change; the new label is
            // what flips the submit handler to popBackStack.
            public void onEmailSent(String data) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    emailStatusImage.setImageResource(R.mipmap.ic_trade_password_email_send_success);
                    User user = userManager.getUser();
                    // With no stored user the first hint becomes just the sent-message text with
                    // an empty suffix.
                    emailHintOne.setText(getString(R.string.trade_reset_email_send) + (null != user ? user.getEmail() : ""));
                    emailHintTwo.setText(getString(R.string.trade_reset_email_check));
                    submitButton.setText(getString(R.string.common_dialog_confirm));
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests so their callbacks cannot reach views that are being destroyed.
        if (null != apiRequest) {
            apiRequest.unAllSubscription();
        }
        if (sendLoadingDialog != null) {
            sendLoadingDialog.dismiss();
            // Cleared so a later destroy does not dismiss the same dialog twice.
            sendLoadingDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        // Returns null, so no FragmentInfo is supplied for up navigation.
        return null;
    }

    /**
     * Sends the entered text with the account token to validateIDCard; only success moves the
     * screen to the email stage.
     */
    protected void verifyIdCard(String password) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .validateIDCard(userManager.getToken(), password), true, new OnDataLoader<String>() {
            CommonLoadingDialog loadingDialog;

            @Override
            public void onSuccess(String data) {
                onIdCardValidated(data);
            }

            @Override
            public void onStart() {
                if (isEnable()) {
                    // Shows a dialog with its default message and keeps it only in this loader,
                    // not in sendLoadingDialog.
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }

            public void onIdCardValidated(String data) {
                if (isEnable()) {
                    loadingDialog.dismiss();
                    // The stage switch is the whole visible effect of a successful check; the
                    // returned data is not read.
                    verifyLayout.setVisibility(View.GONE);
                    sendEmailLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (isEnable()) {
                    // The server's error message is shown as given, and the verify stage stays
                    // visible for another try.
                    loadingDialog.dismiss();
                    showToast(errorMsg);
                }
            }
        });
    }

}
