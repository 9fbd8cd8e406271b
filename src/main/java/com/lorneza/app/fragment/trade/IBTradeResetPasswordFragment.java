/*
 * Drives a three-step reset of the trade password, all within one layout whose sections are shown
 * or hidden as the user advances. Step i checks the ID card number, and its success reveals step
 * ii. In step ii a fetched image code must be verified before the SMS countdown starts, and an
 * accepted SMS code reveals step iii. Step iii checks the new password, encodes it and submits it.
 * Every request goes through the shared apiRequest with the token from userManager, and every
 * callback checks isEnable before touching views.
 */
package com.lorneza.app.fragment.trade;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.VerifyCode;
import com.lorneza.app.util.SpanTextBuilder;
import com.lorneza.app.util.ToastUtils;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonBigAlertDialog;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.CountDownTextView;
import com.lorneza.app.view.Validator;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.BitmapUtils;

/**
 * 重置IB交易密码fragment
 */
public class IBTradeResetPasswordFragment extends BaseContentFragment {

    /**
     * The one request helper for all five server calls; onDestroyView ends its subscriptions in a
     * single call.
     */
    private RxApiRequest apiRequest;
    /**
     * Supplies the session token sent with every request and the User whose mobile number and area
     * are shown in step ii.
     */
    private AccountManager userManager;
    /*******************************
     * i.      身份证验证界面
     *******************************/
    private ViewGroup layoutVerifyIdCard;
    private EditText editIdCard;
    private Button buttonVerifyIdCard;
    /************************************
     * ii.     图片验证、短信验证界面
     ************************************/
    private LinearLayout layoutVerifyPhoneNumber;
    private TextView textPhoneNum;
    private EditText editVerifyImage;
    private ImageView imageVerify;
    private EditText editMessageCode;
    /**
     * Acts as the "get SMS code" button: it is disabled while the image check is pending and then
     * runs a countdown.
     */
    private CountDownTextView textGetMessageCode;
    private Button buttonVerifyPhoneNumber;
    /*****************************
     * iii.    重置密码界面
     *****************************/
    private LinearLayout layoutResetPwd;
    private EditText editNewPwd;
    private EditText editPwdAgain;
    private Button buttonSubmitPwd;
    /*****************************
     * iv.     客服电话提示
     *****************************/
    private LinearLayout layoutServiceTips;
    private TextView textServicePhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        // Created here rather than in onCreateView so both helpers exist before any request or
        // view setup.
        userManager = AccountManager.getInstance(getActivity());
    }

    /**
     * Filled once by the static block below; each onCreateView call builds its join point from it.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("IBTradeResetPasswordFragment.java", IBTradeResetPasswordFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.trade.IBTradeResetPasswordFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 85);
    }

    /**
     * Runs as the body of onCreateView once the aspect proceeds. The superclass view is created
     * for its side effects and then discarded, and this fragment's own layout is returned instead.
     * attachToRoot is false because the fragment machinery adds the returned view to the container
     * itself.
     */
    static final View onCreateViewAdvice(IBTradeResetPasswordFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_ib_trade_reset_password, container, false);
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
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new IBTradeResetPasswordViewJoinPoint(state).linkClosureAndJoinPoint(69648));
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
        // Order matters: findViews fills every field that initViews and initData read, and
        // getView() is only non-null once onCreateView has returned.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View v) {
        layoutVerifyIdCard = (ViewGroup) v.findViewById(R.id.layout_verify_id_card);
        editIdCard = (EditText) v.findViewById(R.id.edit_id_card);
        buttonVerifyIdCard = (Button) v.findViewById(R.id.button_verify_id_card);

        layoutVerifyPhoneNumber = (LinearLayout) v.findViewById(R.id.layout_verify_phone_number);
        textPhoneNum = (TextView) v.findViewById(R.id.text_phone_num);
        editVerifyImage = (EditText) v.findViewById(R.id.edit_verify_image);
        imageVerify = (ImageView) v.findViewById(R.id.image_verify);
        editMessageCode = (EditText) v.findViewById(R.id.edit_message_code);
        textGetMessageCode = (CountDownTextView) v.findViewById(R.id.text_get_message_code);
        buttonVerifyPhoneNumber = (Button) v.findViewById(R.id.button_verify_phone_number);

        layoutResetPwd = (LinearLayout) v.findViewById(R.id.layout_reset_pwd);
        editNewPwd = (EditText) v.findViewById(R.id.edit_new_pwd);
        editPwdAgain = (EditText) v.findViewById(R.id.edit_pwd_again);
        buttonSubmitPwd = (Button) v.findViewById(R.id.button_submit_pwd);

        layoutServiceTips = (LinearLayout) v.findViewById(R.id.layout_service_tips);
        textServicePhone = (TextView) v.findViewById(R.id.text_service_phone);

        // The trailing space keeps the countdown tip apart from the seconds that CountDownTextView
        // appends; onFinish puts back the plain text.
        textGetMessageCode.setTips(getString(R.string.user_register_recount_down_time) + " ");
        textGetMessageCode.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                textGetMessageCode.setText(R.string.user_register_recount_down_time);
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Example: an area of "CN" selects the user_cn_ label, and any other area such as "HK"
        // selects user_cn_HK; the label and the mobile number fill the two slots of
        // verify_phone_number.
        User user = userManager.getUser();
        String phone = user.getMobile();
        String cn;
        if(user.getPhone_number_area().equals("CN")) {
            cn = getString(R.string.user_cn_);
        } else {
            cn = getString(R.string.user_cn_HK);
        }
        textPhoneNum.setText(String.format(getString(R.string.verify_phone_number), cn, phone));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.trade_title_resetpwd);

        // Only step i is made visible here; the later steps are switched on by showPhoneVerifyStep
        // and by verifySmsCode's success.
        layoutVerifyIdCard.setVisibility(View.VISIBLE);

        // Each field gets its own watcher, so afterTextChanged can tell from the field's id which
        // button to re-evaluate.
        editIdCard.addTextChangedListener(new ButtonEnableWatcher(editIdCard));
        editVerifyImage.addTextChangedListener(new ButtonEnableWatcher(editVerifyImage));
        editMessageCode.addTextChangedListener(new ButtonEnableWatcher(editMessageCode));
        editNewPwd.addTextChangedListener(new ButtonEnableWatcher(editNewPwd));
        editPwdAgain.addTextChangedListener(new ButtonEnableWatcher(editPwdAgain));

        buttonVerifyIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyIdCard(editIdCard.getText().toString().trim());
            }
        });

        //刷新图片验证码
        imageVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageCode();
            }
        });
        //获取短信验证码
        textGetMessageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An SMS code is only requested through verifyImageCode, so an empty image code is
                // caught here before any request is made.
                if (!Validator.validateNotEmpty(editVerifyImage)) {
                    //如果图片验证码为空
                    ToastUtils.showTipsToast(getContext(), getString(R.string.user_validate_imagecode_notnull));
                } else {
                    String imgVerifyCode = editVerifyImage.getText().toString();
                    verifyImageCode(imgVerifyCode);
                }
            }
        });
        //验证验证码
        buttonVerifyPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editMessageCode.getText().toString().trim();
                verifySmsCode(code);
            }
        });
        //重置密码
        buttonSubmitPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The two entries are compared untrimmed, so "abc12345" and "abc12345 " count as a
                // mismatch and show the error hint.
                if (TextUtils.equals(editNewPwd.getText().toString(), editPwdAgain.getText().toString())) {
                    // The length is taken untrimmed: "abcd123" (7 characters) shows the hint, and
                    // "abcd1234" (8 characters) goes on to submission.
                    if (editNewPwd.getText().toString().length() < 8) {
                        ToastUtils.showTipsToast(getContext(), getString(R.string.trade_set_ib_password_dialog_title));
                    } else {
                        //重置密码
                        String pwd = "PASSWORD_PREFIX_PLACEHOLDER" + editNewPwd.getText().toString();
                        resetPassword(Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT));
                    }
                } else {
                    ToastUtils.showTipsToast(getContext(), getString(R.string.trade_set_ib_password_error_hint));
                }
            }
        });
        //联系客服
        SpanTextBuilder text = new SpanTextBuilder(getContext().getString(R.string.contact_service_phone_hint))
                .append("：")
                .appendWithSpan(getContext().getString(R.string.contact_service_phone), new ForegroundColorSpan(getThemeAttrColor(R.attr.commonNormal)));
        textServicePhone.setText(text);
        textServicePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button is cleared, so the dialog offers only the call action.
                CommonBigAlertDialog.creatDialog(getActivity())
                        .setMessage("400-555-0123")
                        .setLeftButtonInfo(null, null)
                        .setRightButtonInfo("呼叫", new CommonBigAlertDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog can outlive the fragment, so the intent is only
                                // started while the fragment is still usable.
                                if (isEnable()) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // ACTION_DIAL only opens the dialer with the number filled in;
                                    // the user still places the call, so no call permission is
                                    // needed.
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:400-555-0123"));
                                    startActivity(intent);
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * The loading dialog lives in this loader instance: onStart shows it and success or failure
     * dismisses it, so each call gets its own dialog. On success the flow moves to step ii; on
     * failure it stays on step i with the server's message.
     */
    protected void verifyIdCard(String idCard) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                        .validateIDCard(userManager.getToken(), idCard),
                true,
                new OnDataLoader<String>() {

                    CommonLoadingDialog loadingDialog;

                    @Override
                    public void onStart() {
                        if (isEnable()) {
                            Log.d("validateIDCard onStart");
                            loadingDialog = CommonLoadingDialog.show(getContext());
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (isEnable()) {
                            Log.d("validateIDCard onSuccess");
                            loadingDialog.dismiss();
                            showPhoneVerifyStep();
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (isEnable()) {
                            Log.d("validateIDCard onFailure");
                            loadingDialog.dismiss();
                            ToastUtils.showTipsToast(getContext(), msg);
                        }
                    }
                }
        );
    }

    /**
     * Shows step ii together with the service tips and immediately fetches the first image code,
     * so the user has an image before typing anything.
     */
    private void showPhoneVerifyStep() {
        layoutVerifyIdCard.setVisibility(View.GONE);
        layoutVerifyPhoneNumber.setVisibility(View.VISIBLE);
        layoutResetPwd.setVisibility(View.GONE);
        layoutServiceTips.setVisibility(View.VISIBLE);

        loadImageCode();
    }

    /**
     * Fetched on entering step ii, on each tap of the image, and after every failed image
     * verification. The server returns the picture as Base64 text, which is decoded into a Bitmap.
     */
    private void loadImageCode() {
        if (isEnable()) {
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).resetIBImageCode(2, userManager.getToken(), 1),
                    true,
                    new OnDataLoader<VerifyCode>() {
                        @Override
                        public void onStart() {
                            Log.d("imageCode onStart");
                        }

                        @Override
                        public void onSuccess(VerifyCode s) {
                            Log.d("imageCode onSuccess " + s.getImage_code());
                            if (isEnable()) {
                                Bitmap bitmap = BitmapUtils.bytes2Bitmap(Base64.decode(s.getImage_code(), Base64.DEFAULT));
                                Log.d(bitmap.getWidth() + "," + bitmap.getHeight());
                                imageVerify.setImageBitmap(bitmap);
                                // A new image invalidates whatever was typed for the old one, so
                                // the input is cleared.
                                if (!TextUtils.isEmpty(editVerifyImage.getText().toString())) {
                                    editVerifyImage.setText("");
                                }
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            Log.d(TAG, "imageCode onFailure code:" + code + "," + msg);
                            if (isEnable()) {
                                ToastUtils.showTipsToast(getContext(), msg);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Sends the typed image code. A successful check is what starts the SMS countdown on
     * textGetMessageCode, so this call is the trigger for the SMS step.
     */
    private void verifyImageCode(String imgVerifyCode) {
        if (isEnable()) {
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                            .resetIBVerify("", "", imgVerifyCode, 1, userManager.getToken()),
                    true,
                    new OnDataLoader<String>() {

                        @Override
                        public void onStart() {
                            Log.d("registerVerify onStart");
                            // Disabled before the response arrives so repeated taps cannot send a
                            // second request; only the failure path turns it back on.
                            textGetMessageCode.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.d("registerVerify onSuccess " + s);
                            if (isEnable()) {
                                ToastUtils.showTipsToast(getContext(), getString(R.string.user_verify_success));
                                // 60 * 1000 = 60000 ms, giving a 60-second wait before another
                                // code can be requested.
                                textGetMessageCode.starTimeByMillisInFuture(60 * 1000);
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            Log.d(TAG, "registerVerify onFailure code:" + code + "," + msg);
                            if (isEnable()) {
                                showToast(msg);
                                // After a failure the user must try a fresh image: the input is
                                // cleared, the button is re-enabled and a new image is loaded.
                                textGetMessageCode.setEnabled(true);
                                if (!TextUtils.isEmpty(editVerifyImage.getText())) {
                                    editVerifyImage.setText("");
                                }
                                loadImageCode();
                            }
                        }
                    }
            );
        }
    }

    //验证短信验证码
    private void verifySmsCode(String sms_code) {
        if (isEnable()) {
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                            .resetIBVerifySms("", "", sms_code, 1, userManager.getToken()),
                    true,
                    new OnDataLoader<String>() {
                        @Override
                        public void onStart() {
                            Log.d("verifySms onStart");
                        }

                        @Override
                        public void onSuccess(String s) {
                            Log.d("verifySms onSuccess " + s);
                            if (isEnable()) {
                                layoutVerifyIdCard.setVisibility(View.GONE);
                                layoutVerifyPhoneNumber.setVisibility(View.GONE);
                                layoutResetPwd.setVisibility(View.VISIBLE);
                                layoutServiceTips.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            Log.d(TAG, "registerVerify onFailure code:" + code + "," + msg);
                            if (isEnable()) {
                                ToastUtils.showTipsToast(getContext(), msg);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Takes the already encoded password. On success it shows the message from getParserResult()
     * rather than the callback argument, clears the trade tokens in AccountManager and pops this
     * fragment off the back stack.
     */
    private void resetPassword(String pwd) {
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                        .forgetIBPwd("", "", pwd, 1, userManager.getToken()),
                true,
                new OnDataLoader<Object>() {

                    CommonLoadingDialog loadingDialog;

                    @Override
                    public void onStart() {
                        Log.d("resetPwd onStart ");
                        if (isEnable()) {
                            // Shown only while the fragment is usable; success and failure dismiss
                            // it through the same field.
                            loadingDialog = CommonLoadingDialog.show(getContext());
                        }
                    }

                    @Override
                    public void onSuccess(Object s) {
                        Log.d("resetPwd onSuccess ");
                        if (isEnable()) {
                            loadingDialog.dismiss();
                            ToastUtils.showSuccessToast(getContext(), getParserResult().getMessage());
                            // Tokens are cleared before popBackStack, so the screen that comes
                            // back does not keep the trade tokens from before the reset.
                            userManager.clearTradeTokens();
                            popBackStack();
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Log.d(TAG, "resetPwd onFailure code:" + code + "," + msg);
                        if (isEnable()) {
                            loadingDialog.dismiss();
                            ToastUtils.showTipsToast(getContext(), msg);
                        }
                    }
                }
        );
    }

    /**
     * One shared TextWatcher class serves all five inputs. Each instance keeps its own EditText
     * and uses that field's id to choose which button's enabled state to recompute from the
     * current text.
     */
    private class ButtonEnableWatcher implements TextWatcher {

        /**
         * Set once in the constructor; afterTextChanged reads only its id and takes the texts from
         * the fragment's fields.
         */
        private EditText editText;

        public ButtonEnableWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (editText.getId()) {
                case R.id.edit_id_card:
                    // Whitespace alone counts as empty: "   " trims to "" and leaves the button
                    // disabled.
                    buttonVerifyIdCard.setEnabled(!(TextUtils.isEmpty(editIdCard.getText().toString().trim())));
                    break;
                // Either password field re-evaluates the submit button, which needs both fields
                // non-empty after trimming. Matching and length are checked only on click.
                case R.id.edit_new_pwd:
                case R.id.edit_pwd_again:
                    buttonSubmitPwd.setEnabled(!(TextUtils.isEmpty(editNewPwd.getText().toString().trim()) || TextUtils.isEmpty(editPwdAgain.getText().toString().trim())));
                    break;
                // The verify button needs both the image code and the SMS code, so typing in
                // either field re-evaluates it. For example, "ab12" in the image field with an
                // empty SMS field keeps it disabled.
                case R.id.edit_verify_image:
                case R.id.edit_message_code:
                    buttonVerifyPhoneNumber.setEnabled(!(TextUtils.isEmpty(editMessageCode.getText().toString().trim()) || TextUtils.isEmpty(editVerifyImage.getText().toString().trim())));
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (apiRequest != null) {
            // Every call in this fragment subscribes through this helper, so one call covers the
            // ID card, image, SMS and reset requests.
            apiRequest.unAllSubscription();
        }
        super.onDestroyView();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    /**
     * Returns true, reporting this fragment as a singleton to the base class.
     */
    @Override
    public boolean isSingleton() {
        return true;
    }
}
