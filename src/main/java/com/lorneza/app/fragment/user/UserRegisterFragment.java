/*
 * Drives a two-step phone sign-up screen. In step 1 the user enters a phone number, region code,
 * an image captcha fetched from the trade API and an SMS code. When the server accepts the SMS
 * code, step becomes 2 and the password form slides in. Step 2 sends the encoded password, stores
 * the returned UserAuth in AccountManager under a region:phone key, and closes the fragment with
 * RESULT_OK. The step field is read by the back and up handlers, which return from step 2 to step
 * 1, and by initData, which shows step 2 again when the view is rebuilt.
 */
package com.lorneza.app.fragment.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.model.user.UserAuth;
import com.lorneza.app.model.user.VerifyCode;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.CountDownTextView;
import com.lorneza.app.view.Validator;
import com.lorneza.app.view.imageview.round.RoundedImageView;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.utils.BitmapUtils;
import mobi.brisatia.mobile.utils.DeviceInfo;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class UserRegisterFragment extends BaseContentFragment {

    /**
     * One request helper is shared by all four network calls, so the unAllSubscription call in
     * onDestroyView drops every pending one at once.
     */
    private RxApiRequest apiRequest;
    private AccountManager userAuthManager;

    /**
     * Holds the code in its display form with a leading "+". Each request method strips the "+",
     * but buildAccountKey receives the code as it is. The region picker replaces it with
     * string-resource text.
     */
    private String regionCode = "+86";
    /**
     * Only 1 or 2 are used. The back and up handlers, initData and switchStep all branch on it, so
     * it must be updated before switchStep is called.
     */
    private int step = 1;

    private EditText phoneInput;
    private EditText imageCodeInput;
    private EditText messageCodeInput;
    private TextView regionText;
    private CountDownTextView getCodeButton;
    private RoundedImageView imageCodeView;
    private EditText repasswordInput;
    private EditText passwordInput;
    private Button registerButton;
    private Button nextButton;
    private TextView agreementText;
    private LinearLayout layoutStep1;
    private LinearLayout layoutStep2;

    private TextView titleText;
    /**
     * Set in onDestroyView and never reset. The fields outlive the view while this instance is
     * kept, so initData can tell a rebuilt view from the first one.
     */
    private boolean viewDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userAuthManager = AccountManager.getInstance(getContext());
        // With adjust-pan the window shifts to keep the focused field above the keyboard instead
        // of being resized.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Filled by the static initializer below before any instance can call onCreateView, which
     * passes it to Factory.makeJP.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserRegisterFragment.java", UserRegisterFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.UserRegisterFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 81);
    }

    /**
     * The actual view-creation body, reached through the closure built in onCreateView. It is
     * static, so the fragment arrives as a parameter.
     */
    static final View createViewBody(UserRegisterFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        // The base-class view is discarded; only the call's effects on the base class remain. The
        // returned view is the inflated layout.
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user_register, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into createViewBody with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserRegisterFragmentOnCreateView(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does not check anything and the original throwable
        // is thrown unchanged. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    // Gives the static createViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initViews registers listeners on the fields that findViews fills, and
        // initData reads the step layouts.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        layoutStep1 = (LinearLayout) findViewById(R.id.layout_step1);
        regionText = (TextView) findViewById(R.id.text_user_register_region);
        phoneInput = (EditText) findViewById(R.id.edit_user_register_mobile);
        imageCodeInput = (EditText) findViewById(R.id.edit_register_verify_image);
        imageCodeView = (RoundedImageView) findViewById(R.id.image_register_verify_image);
        messageCodeInput = (EditText) findViewById(R.id.edit_register_message_code);
        getCodeButton = (CountDownTextView) findViewById(R.id.text_get_message_code);
        nextButton = (Button) findViewById(R.id.button_next_set_password);

        layoutStep2 = (LinearLayout) findViewById(R.id.layout_step2);
        agreementText = (TextView) findViewById(R.id.text_user_agreement);
        passwordInput = (EditText) view.findViewById(R.id.edit_user_register_password);
        repasswordInput = (EditText) view.findViewById(R.id.edit_user_register_repassword);
        registerButton = (Button) findViewById(R.id.button_step2_register);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.title_register);
        // Kept so onDestroyView can restore the title color that the next line changes.
        titleText = ((TextView) getCustomActionBar().findViewById(R.id.actionbar_main_title));
        titleText.setTextColor(getResources().getColor(R.color.white_F7F7F7));
        // The status bar and action bar take the login gradient color while this screen is shown.
        // onDestroyView resets both from theme attributes.
        getActionBarActivity().setStatusBarTintColor(getContext().getResources().getColor(R.color.login_bg_gradient_start_color));
        getActionBarActivity().getCustomActionBar().setBackgroundColor(getContext().getResources().getColor(R.color.login_bg_gradient_start_color));
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegionPicker();
            }
        });
        imageCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageCode();
            }
        });
        imageCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // 5 is EditorInfo.IME_ACTION_NEXT, so pressing Next on the image-code field
                // requests the SMS code. Only the phone field is checked before sending.
                if (actionId == 5) {
                    if (Validator.validateNotEmpty(phoneInput)) {
                        String phone = phoneInput.getText().toString();
                        String imageCode = imageCodeInput.getText().toString();
                        sendRegisterVerify(phone, regionCode.replace("+", ""), imageCode);
                    } else {
                        showToast(R.string.user_validate_mobile_notnull);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        messageCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // 6 is EditorInfo.IME_ACTION_DONE. It follows the same path as the Next button:
                // validate all three step-1 fields, then verify the SMS code.
                if (actionId == 6) {
                    if (validateStep1()) {
                        String phone = phoneInput.getText().toString();
                        String register_verify = messageCodeInput.getText().toString();
                        // regionCode is passed with its "+"; verifySms2 removes it before building
                        // the request.
                        verifySms2(phone, regionCode, register_verify);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are nested so that the toast names the first empty field, phone
                // before image code.
                if (Validator.validateNotEmpty(phoneInput)) {
                    if (Validator.validateNotEmpty(imageCodeInput)) {
                        String phone = phoneInput.getText().toString();
                        String imageCode = imageCodeInput.getText().toString();
                        sendRegisterVerify(phone, regionCode, imageCode);
                    } else {
                        showToast(R.string.user_validate_imagecode_notnull);
                    }
                } else {
                    showToast(R.string.user_validate_mobile_notnull);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateStep1()) {
                    String phone = phoneInput.getText().toString();
                    String register_verify = messageCodeInput.getText().toString();
                    verifySms2(phone, regionCode, register_verify);
                }
            }
        });

        repasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == 6) {
                    if (validateStep2()) {

                        String phone = phoneInput.getText().toString();
                        // The password is prefixed with a fixed string, and the bytes of the
                        // result in the platform default charset are Base64-encoded. The server
                        // receives only this encoded form.
                        String psw = "<PASSWORD_SALT>" + passwordInput.getText().toString();
                        register2(phone, regionCode, Base64.encodeToString(psw.getBytes(), Base64.DEFAULT));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateStep2()) {

                    String phone = phoneInput.getText().toString();
                    String psw = "<PASSWORD_SALT>" + passwordInput.getText().toString();
                    register2(phone, regionCode, Base64.encodeToString(psw.getBytes(), Base64.DEFAULT));
                }
                // The "register" event is tracked on every tap, whether or not validation passes.
                AnalyticsProvider.getInstance().track2("register", EventConstants.channelProperties(DeviceInfo.getAppStringMetaData(getContext(), "UMENG_CHANNEL")));
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page by giving DynamicActivity a fragment class name under
                // "class" and its arguments under "args". The arguments carry a title and a mobile
                // URL.
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_title", getString(R.string.user_agreement));
                bundle.putString("web_url", UrlConfig.getMobileUrl("demo/Agreement/index.html"));
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);
            }
        });
        // One watcher is shared by all five fields. After any edit it recomputes the enabled state
        // of the button for whichever step layout is currently shown.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isShown is true only if the view and every ancestor are visible and attached, so
                // only the active step's button is updated.
                if (layoutStep1.isShown()) {
                    nextButton.setEnabled(!TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(imageCodeInput.getText())
                            && !TextUtils.isEmpty(messageCodeInput.getText()));
                } else if (layoutStep2.isShown()) {
                    registerButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(repasswordInput.getText()));
                }
            }
        };
        phoneInput.addTextChangedListener(textWatcher);
        messageCodeInput.addTextChangedListener(textWatcher);
        imageCodeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        repasswordInput.addTextChangedListener(textWatcher);

        // Focus-change listeners fire on both gaining and losing focus, so each of these events is
        // tracked twice per focus cycle.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnalyticsProvider.getInstance().track2("enter_phone", null);
            }
        });
        messageCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnalyticsProvider.getInstance().track2("enter_code", null);
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnalyticsProvider.getInstance().track2("set_login_ps", null);
            }
        });
        repasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AnalyticsProvider.getInstance().track2("set_ps_again", null);
            }
        });
        // When the 60-second countdown ends, the button is re-enabled with the resend text. This
        // is the normal way it is re-enabled after a successful send.
        getCodeButton.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(getString(R.string.user_register_recount_down_time));
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // On a rebuilt view at step 2, the password form is shown directly and no captcha is
        // fetched. Otherwise, including a rebuilt view at step 1, a fresh image code is loaded.
        if (viewDestroyed && step == 2) {
            layoutStep1.setVisibility(View.GONE);
            layoutStep2.setVisibility(View.VISIBLE);
        } else {
            loadImageCode();
        }
    }

    private void showRegionPicker() {
        if (isEnable()) {
            View contentView = ViewGroup.inflate(getContext(), R.layout.list_item_phone_region, null);
            TextView inlandView = (TextView) contentView.findViewById(R.id.text_item_phone_inland);
            TextView hkView = (TextView) contentView.findViewById(R.id.text_item_phone_hk);
            // The width is the device density times 120, so 120 density-independent pixels. For
            // example, density 2.0 gives a 240 px popup.
            int width = (int) (DeviceInfo.getDensity(getContext()) * 120f);
            final PopupWindow popupWindow = CommonPopupWindow.build(getContext(), width, contentView);
            // Shifts the popup left by half the region label's width, then right by 10 dp. For
            // example, a 100 px label at density 2.0 gives -50 + 20 = -30 px.
            popupWindow.showAsDropDown(regionText, (int) (-regionText.getWidth() / 2f + 10f * DeviceInfo.getDensity(getContext())), 0);
            inlandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The resource text becomes the region code. Later requests strip any "+" from
                    // it, and the account key keeps it.
                    regionCode = getString(R.string.user_cn_);
                    regionText.setText(getString(R.string.user_cn_));
                    popupWindow.dismiss();
                }
            });
            hkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    regionCode = getString(R.string.user_cn_HK);
                    regionText.setText(getString(R.string.user_cn_HK));
                    popupWindow.dismiss();
                }
            });


        }
    }

    private void loadImageCode() {
        if (isEnable()) {
            // Fetches the captcha image as a Base64 string. On success the string is decoded to
            // bytes and turned into a bitmap for imageCodeView.
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).imageCode(2), true, new OnDataLoader<VerifyCode>() {
                @Override
                public void onStart() {
                    mobi.brisatia.mobile.logging.Log.d("imageCode onStart");

                }

                @Override
                public void onSuccess(VerifyCode data) {
                    mobi.brisatia.mobile.logging.Log.d("imageCode onSuccess " + data.getImage_code());
                    // The callbacks check isEnable again before touching views, because the
                    // response can arrive long after the request was sent.
                    if (isEnable()) {
                        Bitmap pic = BitmapUtils.bytes2Bitmap(Base64.decode(data.getImage_code(), Base64.DEFAULT));
                        mobi.brisatia.mobile.logging.Log.d(pic.getWidth()+","+pic.getHeight());
                        imageCodeView.setImageBitmap(pic);
                        // A new image makes any previously typed code stale, so the field is
                        // cleared.
                        if (!TextUtils.isEmpty(imageCodeInput.getText().toString())) {
                            imageCodeInput.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    mobi.brisatia.mobile.logging.Log.d(TAG, "imageCode onFailure code:" + errorNo + "," + strMsg);
                    if (isEnable()) {
                        showToast(strMsg);
                    }
                }
            });
        }
    }

    private void sendRegisterVerify(String phone, String country_code, String image_verify) {
        if (isEnable()) {
            AnalyticsProvider.getInstance().track2("register_get_code", null);
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).registerVerify(phone, country_code.replace("+", ""), image_verify), true, new OnDataLoader<String>() {
                @Override
                public void onStart() {
                    mobi.brisatia.mobile.logging.Log.d("registerVerify onStart");
                    // The button is disabled as soon as the request starts, so repeated taps
                    // cannot start a second send. It is re-enabled on failure or when the
                    // countdown finishes.
                    getCodeButton.setEnabled(false);
                }

                @Override
                public void onSuccess(String data) {
                    mobi.brisatia.mobile.logging.Log.d("registerVerify onSuccess " + data);
                    if (isEnable()) {
                        showToast(R.string.user_verify_success);
                        getCodeButton.setFomatSeconds(false);
                        getCodeButton.setSpecialTextStyle(getString(R.string.user_register_count_down_time));
                        // 60,000 ms, so the button stays disabled and shows a 60-second countdown
                        // before a resend is allowed.
                        getCodeButton.starTimeByMillisInFuture(60000L);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    mobi.brisatia.mobile.logging.Log.d(TAG, "registerVerify onFailure code:" + errorNo + "," + strMsg);
                    if (isEnable()) {
                        showToast(strMsg);
                        getCodeButton.setEnabled(true);
                        // After a failed send, the typed captcha is cleared and a new image is
                        // fetched, so the next attempt is made against a fresh code.
                        if (!TextUtils.isEmpty(imageCodeInput.getText())) {
                            imageCodeInput.setText("");
                        }
                        loadImageCode();
                    }
                }
            });
        }
    }

    private void verifySms2(String phone, String country_code, String register_verify) {
        if (isEnable()) {
            apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).verifySms(phone, country_code.replace("+", ""), register_verify), true, new OnDataLoader<String>() {
                @Override
                public void onStart() {
                    mobi.brisatia.mobile.logging.Log.d("verifySms onStart");
                }

                @Override
                public void onSuccess(String data) {
                    mobi.brisatia.mobile.logging.Log.d("verifySms onSuccess " + data);
                    if (isEnable()) {
                        // step must be 2 before switchStep runs, since switchStep switches on it.
                        step = 2;
                        // left=true slides step 1 out to the left and step 2 in from the right.
                        // Each layout is animated only if its visibility actually changes.
                        switchStep(true);
                    }
                }

                @Override
                public void onFailure(String errorNo, String strMsg) {
                    mobi.brisatia.mobile.logging.Log.d(TAG, "registerVerify onFailure code:" + errorNo + "," + strMsg);
                    if (isEnable()) {
                        showToast(strMsg);
                    }
                }
            });
        }
    }

    private void register2(String phone, String country_code, String psw) {
        // Unlike the other request methods, this one has no isEnable check at entry; each callback
        // checks isEnable for its own view work.
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class).register(phone, country_code.replace("+", ""), psw), true, new OnDataLoader<UserAuth>() {
            // The dialog belongs to this single request. It is created in onStart only when
            // isEnable holds, and is dismissed on success or failure.
            CommonLoadingDialog loadingDialog;

            @Override
            public void onStart() {
                mobi.brisatia.mobile.logging.Log.d("register onStart ");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }

            @Override
            public void onSuccess(UserAuth data) {
                mobi.brisatia.mobile.logging.Log.d("register onSuccess " + data.getToken());
                // The account is saved before the isEnable check, so it is stored even if the view
                // is already gone. The key is built from the region code including its "+".
                userAuthManager.login2(buildAccountKey(country_code, phone),data);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    AnalyticsProvider.getInstance().track2("register_ok", EventConstants.successProperties(true));
                    // RESULT_OK is set before popping, so the screen that opened registration can
                    // tell that sign-up succeeded.
                    setResult(Activity.RESULT_OK);
                    popBackStack();
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                mobi.brisatia.mobile.logging.Log.d(TAG, "register onFailure code:" + errorNo + "," + strMsg);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(strMsg);
                    // Failure is tracked under the same "register_ok" event as success, with a
                    // success property of false.
                    AnalyticsProvider.getInstance().track2("register_ok", EventConstants.successProperties(false));
                }
            }
        });
    }

    private String buildAccountKey(String countryCode,String phone){
        // Example: buildAccountKey("+86", "5551234") returns "+86:5551234".
        return countryCode+":"+phone;
    }

    /**
     * left is only read in case 2. Case 1 always plays the reverse slide, bringing step 1 in from
     * the left and sending step 2 out to the right.
     */
    private void switchStep(boolean left) {
        switch (step) {
            case 1:
                if (!layoutStep1.isShown()) {
                    AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
                    layoutStep1.setVisibility(View.VISIBLE);
                    layoutStep1.setAnimation(set);
                    // The get-code button is reset so that step 1 starts with an idle button
                    // rather than a leftover countdown label.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getString(R.string.user_register_get_message_code));
                }
                if (layoutStep2.isShown()) {
                    AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_out);
                    layoutStep2.setVisibility(View.GONE);
                    layoutStep2.setAnimation(set);
                }
                // Both codes are cleared, the timer is stopped and a new captcha is fetched, so
                // returning to step 1 requires a fresh image code and SMS code.
                if (!TextUtils.isEmpty(messageCodeInput.getText())) {
                    messageCodeInput.setText("");
                }
                if (!TextUtils.isEmpty(imageCodeInput.getText())) {
                    imageCodeInput.setText("");
                }
                getCodeButton.stopTime();
                loadImageCode();
                break;
            case 2:
                // With left=false, case 2 changes nothing.
                if (left) {
                    if (layoutStep1.isShown()) {
                        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_out);
                        layoutStep1.setVisibility(View.GONE);
                        layoutStep1.setAnimation(set);
                    }
                    if (!layoutStep2.isShown()) {
                        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
                        layoutStep2.setVisibility(View.VISIBLE);
                        layoutStep2.setAnimation(set);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the phone, image code and SMS code fields are all non-empty.
     * Otherwise it shows a toast for the first empty field and returns false.
     */
    private boolean validateStep1() {
        boolean result = false;
        if (Validator.validateNotEmpty(phoneInput)) {
            if (Validator.validateNotEmpty(imageCodeInput)) {
                if (Validator.validateNotEmpty(messageCodeInput)) {
                    result = true;
                } else {
                    showToast(R.string.user_validate_verifycode_notnull);
                }
            } else {
                showToast(R.string.user_validate_imagecode_notnull);
            }
        } else {
            showToast(R.string.user_validate_mobile_notnull);
        }
        return result;
    }

    /**
     * Checks the password, then the confirmation, then that the two match. Only the first failing
     * check is reported by toast.
     */
    private boolean validateStep2() {
        boolean result = false;
        if (Validator.validateNotEmpty(passwordInput)) {
            if (Validator.validateNotEmpty(repasswordInput)) {
                if (Validator.validateSamePassword(passwordInput, repasswordInput)) {
                    result = true;
                } else {
                    showToast(R.string.user_validate_repassword_notsame);
                }
            } else {
                showToast(R.string.user_validate_repassword_notnull);
            }
        } else {
            showToast(R.string.user_validate_password_notnull);
        }
        return result;
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden before either branch, so it closes even when navigation stays
        // within this fragment.
        hideSoftInput();
        // At step 2, up navigation returns to step 1 and consumes the event. At step 1 the base
        // class handles it.
        if (step == 2) {
            step = 1;
            switchStep(false);
            return true;
        } else {
            return super.onSupportNavigateUp();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Mirrors onSupportNavigateUp, but does not hide the keyboard.
        if (step == 2) {
            step = 1;
            switchStep(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the instance so the next onActivityCreated treats the view as rebuilt and initData
        // can restore step 2.
        viewDestroyed = true;
        hideSoftInput();
        // Drops every subscription made through apiRequest, including captcha, SMS and register
        // calls still pending.
        apiRequest.unAllSubscription();
        // Puts back the title, status-bar and action-bar colors from the theme attributes, undoing
        // the login colors set in initViews.
        titleText.setTextColor(getThemeAttrColor(R.attr.actionbarTitle));
        getActionBarActivity().setStatusBarTintColor(getThemeAttrColor(R.attr.actionbarBackground));
        getActionBarActivity().getCustomActionBar().setBackgroundColor(getThemeAttrColor(R.attr.actionbarBackground));
    }

}
