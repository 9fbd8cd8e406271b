/*
 * Drives a two-step password reset screen: step one collects a mobile number, a region code, a
 * picture code and an SMS code, and step two collects the new password twice and submits it. The
 * `step` field and the layout currently shown decide what the buttons, the text watcher and the
 * back and up actions do, and switchStep moves between the two layouts with slide animations.
 * Every server call goes through one RxApiRequest created in onCreate and pointed at the trade
 * API, and all its subscriptions are dropped in onDestroyView. View creation passes through an
 * AspectJ join point so FragmentAspectj observes it before createViewBody inflates the
 * registration layout, which initViews then relabels for resetting.
 */
package com.lorneza.app.fragment.user;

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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.VerifyCode;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.CountDownTextView;
import com.lorneza.app.view.Validator;
import com.lorneza.app.view.imageview.round.RoundedImageView;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.BitmapUtils;
import mobi.brisatia.mobile.utils.DeviceInfo;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Resets the password in two steps: verify the mobile number, then set a new password.
 */

public class UserResetPwdFragment extends BaseContentFragment {

    /**
     * Shared by every request in this class; it is built in onCreate so it already exists when
     * onActivityCreated triggers the first picture code load.
     */
    private RxApiRequest apiRequest;
    private AccountManager userManager;

    /**
     * Only one of the two step layouts is meant to be visible at a time, and their visibility, not
     * the step field, is what the text watcher checks; the agreement row is hidden because the
     * reset flow reuses the registration layout.
     */
    private LinearLayout layoutStep1, layoutStep2, layoutAgreement;

    private RoundedImageView verifyImageView;
    private EditText mobileEdit, imageCodeEdit, messageCodeEdit, passwordEdit, repasswordEdit;
    private Button nextButton, registerButton;
    private TextView setPwdTitle, actionBarTitle, regionText;
    /**
     * Holds the dialing code with its plus sign; every request strips the "+" first, so "+86" is
     * sent as "86". A choice in the region popup replaces it with a string resource.
     */
    private String regionCode = "+86";
    /**
     * Disabled as soon as a code request starts and counted down for 60 seconds after a successful
     * one; it is enabled again by the countdown listener, by a failed request or by a return to
     * step 1.
     */
    private CountDownTextView getMessageCodeButton;

    /**
     * 1 while the mobile verification layout is active, 2 while the new password layout is active.
     * It becomes 2 only after the server accepts the SMS code, and back or up navigation resets it
     * to 1.
     */
    private int step = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getContext());

        // Pan mode shifts the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Describes onCreateView for the aspect; it is filled once by the static block and reused for
     * every join point made in onCreateView.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserResetPwdFragment.java", UserResetPwdFragment.class);
        // The parameter type and name strings must stay in step with onCreateView's real
        // signature, because the aspect reports the method through this description.
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.UserResetPwdFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 74);
    }

    /**
     * Holds the real body of onCreateView and is reached through the closure, not called directly.
     * The superclass view is created and its result discarded, then the registration layout is
     * inflated without attaching it to the container, which the fragment manager does itself.
     */
    static final View createViewBody(UserResetPwdFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_user_register, container, false);
        return view;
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
            // The cast assumes the aspect returns the result of the closure, which is the view
            // createViewBody inflated.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserResetPwdFragmentOnCreateView(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type exists only so callers can write throw in front of the
        // call.
        throw (T) thrown;
    }

    // Gives the static createViewBody access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Views are looked up here and not in onCreateView, so every view field stays null until this
     * runs. findViews must come before initViews, which attaches listeners to those fields, and
     * initData then loads the first picture code.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        findViews(view);
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        // The registration layout holds the views of both steps at once, so every field can be
        // looked up here regardless of which step is showing.
        layoutStep1 = (LinearLayout) findViewById(R.id.layout_step1);
        regionText = (TextView) findViewById(R.id.text_user_register_region);
        mobileEdit = (EditText) findViewById(R.id.edit_user_register_mobile);
        imageCodeEdit = (EditText) findViewById(R.id.edit_register_verify_image);
        verifyImageView = (RoundedImageView) findViewById(R.id.image_register_verify_image);
        messageCodeEdit = (EditText) findViewById(R.id.edit_register_message_code);
        getMessageCodeButton = (CountDownTextView) findViewById(R.id.text_get_message_code);
        nextButton = (Button) findViewById(R.id.button_next_set_password);

        layoutStep2 = (LinearLayout) findViewById(R.id.layout_step2);
        layoutAgreement = (LinearLayout) findViewById(R.id.layout_agreenment);
        setPwdTitle = (TextView) findViewById(R.id.text_setpwd_title);
        passwordEdit = (EditText) view.findViewById(R.id.edit_user_register_password);
        repasswordEdit = (EditText) view.findViewById(R.id.edit_user_register_repassword);
        registerButton = (Button) findViewById(R.id.button_step2_register);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Relabels the shared layout for resetting, tints the status bar and action bar with the
        // login colour, which onDestroyView undoes, and then wires all listeners.
        setTitle(R.string.user_resetpwd);
        actionBarTitle = (TextView) getCustomActionBar().findViewById(R.id.actionbar_main_title);
        actionBarTitle.setTextColor(getResources().getColor(R.color.white_F7F7F7));

        nextButton.setText(getString(R.string.user_resetpwd_step1_button));
        setPwdTitle.setText(getString(R.string.user_resetpwd_set_psd));
        registerButton.setText(getString(R.string.user_resetpwd_step2_button));
        layoutAgreement.setVisibility(View.GONE);


        getActionBarActivity().setStatusBarTintColor(
                getContext().getResources().getColor(R.color.login_bg_gradient_start_color));
        getActionBarActivity().getCustomActionBar().setBackgroundColor(
                getContext().getResources().getColor(R.color.login_bg_gradient_start_color));

        regionText.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              showRegionPopup();
                                          }
                                      }
        );
        verifyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageCode();
            }
        });

        // The keyboard's next action on the picture code field requests the SMS code straight
        // away; unlike the get-code button, it checks only that the mobile number is filled in.
        imageCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!Validator.validateNotEmpty(mobileEdit)) {
                        showToast(R.string.user_validate_mobile_notnull);
                    } else {
                        final String mobile = mobileEdit.getText().toString();
                        final String imageCode = imageCodeEdit.getText().toString();
                        requestResetVerify(mobile, regionCode.replace("+", ""), imageCode);
                    }
                    // Returning true consumes the action, so the keyboard does not move focus on
                    // by itself.
                    return true;
                }
                return false;
            }
        });

        // Done on the SMS code field runs the same validation and verification as the next button.
        messageCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateStepOne()) {
                        final String mobile = mobileEdit.getText().toString();
                        final String messageCode = messageCodeEdit.getText().toString();
                        verifySmsCode(mobile, regionCode.replace("+", ""), messageCode);
                    }
                    return true;
                }
                return false;
            }
        });


        // Requires both the mobile number and the picture code before asking the server to send an
        // SMS code.
        getMessageCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Validator.validateNotEmpty(mobileEdit)) {
                    showToast(R.string.user_validate_mobile_notnull);
                } else if (!Validator.validateNotEmpty(imageCodeEdit)) {
                    showToast(R.string.user_validate_imagecode_notnull);
                } else {
                    final String mobile = mobileEdit.getText().toString();
                    final String imageCode = imageCodeEdit.getText().toString();
                    requestResetVerify(mobile, regionCode.replace("+", ""), imageCode);
                }
            }
        });

        // Does not switch layouts itself; verifySmsCode moves to step 2 only after the server
        // accepts the code.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateStepOne()) {
                    final String mobile = mobileEdit.getText().toString();
                    final String messageCode = messageCodeEdit.getText().toString();

                    verifySmsCode(mobile, regionCode.replace("+", ""), messageCode);
                }
            }
        });

        // Done on the repeat field submits exactly as the button does, but without the analytics
        // event.
        repasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateStepTwo()) {
                        final String mobile = mobileEdit.getText().toString();
                        // The password is sent with a fixed prefix, Base64-encoded
                        final String password = "PASSWORD_SALT" + passwordEdit.getText().toString();
                        // A typed "abc" becomes the fixed prefix followed by "abc", turned into
                        // bytes with the platform default charset and then Base64-encoded; the
                        // DEFAULT flag wraps long output and ends it with a line break, and that
                        // break is part of the value sent.
                        final String encodePassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

                        resetPassword(mobile, regionCode.replace("+", ""), encodePassword);
                    }
                    return true;
                } else {
                    return false;
                }

            }

        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateStepTwo()) {
                    final String mobile = mobileEdit.getText().toString();
                    // The password is sent with a fixed prefix, Base64-encoded
                    final String password = "PASSWORD_SALT" + passwordEdit.getText().toString();
                    final String encodePassword = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);

                    resetPassword(mobile, regionCode.replace("+", ""), encodePassword);
                }
                // This event is tracked on every click, whether or not validation passed, with a
                // channel value read from the app's metadata.
                AnalyticsProvider.getInstance().track2("register", EventConstants.channelProperties(
                        DeviceInfo.getAppStringMetaData(getContext(), "UMENG_CHANNEL")));
            }
        });

        // One watcher serves all five fields. After each edit it enables the visible step's button
        // only when every field of that step is non-empty; clearing the SMS code in step 1, for
        // example, disables next. Until the first edit, each button keeps the state the layout
        // gave it.
        TextWatcher enableTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // isShown is also false while any ancestor is hidden or the view is detached, and
                // then neither button is changed.
                if (layoutStep1.isShown()) {
                    nextButton.setEnabled(!(TextUtils.isEmpty(mobileEdit.getText()) ||
                            TextUtils.isEmpty(imageCodeEdit.getText())
                            || TextUtils.isEmpty(messageCodeEdit.getText())));
                } else if (layoutStep2.isShown()) {
                    registerButton.setEnabled(!(TextUtils.isEmpty(passwordEdit.getText()) ||
                            TextUtils.isEmpty(repasswordEdit.getText())));
                }
            }
        };

        mobileEdit.addTextChangedListener(enableTextWatcher);
        messageCodeEdit.addTextChangedListener(enableTextWatcher);
        imageCodeEdit.addTextChangedListener(enableTextWatcher);
        passwordEdit.addTextChangedListener(enableTextWatcher);
        repasswordEdit.addTextChangedListener(enableTextWatcher);
        // When the 60-second countdown ends, the button is enabled again and shows the resend
        // label.
        getMessageCodeButton.setOnCountDownListener(new CountDownTextView.OnCountDownListener() {
            @Override
            public void onFinish() {
                getMessageCodeButton.setEnabled(true);
                getMessageCodeButton.setText(getString(R.string.user_register_recount_down_time));
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first picture code is needed before the user can request an SMS code.
        loadImageCode();
    }

    /**
     * Offers two regions, and each choice writes the same resource string to both regionCode and
     * the visible label, so what the user sees is what is sent. It returns early when isEnable is
     * false.
     */
    private void showRegionPopup() {
        if (!isEnable()) {
            return;
        }
        View countryView = ViewGroup.inflate(getContext(), R.layout.list_item_phone_region, null);
        TextView textInland = (TextView) countryView.findViewById(R.id.text_item_phone_inland);
        TextView textHk = (TextView) countryView.findViewById(R.id.text_item_phone_hk);

        // The width is 120 density-independent pixels converted to pixels, so at density 3.0 the
        // popup is 360 px wide.
        int width = (int) (120 * DeviceInfo.getDensity(getContext()));
        final PopupWindow countryPopupWindow = CommonPopupWindow.build(getContext(), width, countryView);
        // The popup is shifted left by half the label's width and right by 10 dp; a 200 px label
        // at density 3.0 gives an x offset of -100 + 30 = -70 px.
        countryPopupWindow.showAsDropDown(regionText, (int) (-regionText.getWidth() / 2.0f + 10 * DeviceInfo.getDensity(getContext())), 0);
        textInland.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionCode = getString(R.string.user_cn_);
                regionText.setText(getString(R.string.user_cn_));
                countryPopupWindow.dismiss();
            }
        });
        textHk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionCode = getString(R.string.user_cn_HK);
                regionText.setText(getString(R.string.user_cn_HK));
                countryPopupWindow.dismiss();
            }
        });
    }

    /**
     * Fetches a picture code, decodes its Base64 payload into a bitmap and shows it, then clears
     * any typed answer because it belonged to the previous image. It is called from initData, from
     * a tap on the image, after a failed SMS request and on a return to step 1.
     */
    private void loadImageCode() {
        if (!isEnable()) {
            return;
        }
        ApiService apiService = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class);
        apiRequest.subscriber(apiService.resetImageCode(2), true, new OnDataLoader<VerifyCode>() {
            @Override
            public void onSuccess(VerifyCode data) {
                handleImageCode((VerifyCode) data);
            }

            @Override
            public void onStart() {
                Log.d("imageCode onStart");
            }

            public void handleImageCode(VerifyCode code) {
                Log.d("imageCode onSuccess " + code.getImage_code());
                if (isEnable()) {
                    Bitmap bitmap = BitmapUtils.bytes2Bitmap(Base64.decode(code.getImage_code(), Base64.DEFAULT));
                    Log.d(bitmap.getWidth() + "," + bitmap.getHeight());
                    verifyImageView.setImageBitmap(bitmap);
                    if (!TextUtils.isEmpty(imageCodeEdit.getText().toString())) {
                        imageCodeEdit.setText("");
                    }
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "imageCode onFailure code:" + code + "," + message);
                if (isEnable()) {
                    showToast(message);
                }
            }
        });
    }

    /**
     * Asks the server to send an SMS code to the number, gated by the picture code. onStart
     * disables the button to block repeat taps, success starts a countdown of 60,000 ms, which is
     * 60 seconds, and failure re-enables the button, clears the picture code and loads a new
     * picture.
     */
    private void requestResetVerify(String mobile, String regCode, String imageCode) {
        if (!isEnable()) {
            return;
        }
        // Tracked before the request is made, so it fires whether or not the request succeeds.
        AnalyticsProvider.getInstance().track2("register_get_code", null);

        ApiService apiService = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class);
        apiRequest.subscriber(apiService.resetVerify(mobile, regCode, imageCode), true, new OnDataLoader() {
            @Override
            public void onSuccess(Object data) {
                handleVerifySuccess((String) data);
            }

            @Override
            public void onStart() {
                Log.d("registerVerify onStart");
                getMessageCodeButton.setEnabled(false);
            }

            public void handleVerifySuccess(String data) {
                Log.d("registerVerify onSuccess " + data);
                if (isEnable()) {
                    showToast(R.string.user_verify_success);
                    getMessageCodeButton.setFomatSeconds(false);
                    getMessageCodeButton.setSpecialTextStyle(getString(R.string.user_register_count_down_time));
                    getMessageCodeButton.starTimeByMillisInFuture(60000L);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "registerVerify onFailure code:" + code + "," + message);
                if (isEnable()) {
                    showToast(message);
                    getMessageCodeButton.setEnabled(true);
                    if (!TextUtils.isEmpty(imageCodeEdit.getText())) {
                        imageCodeEdit.setText("");
                    }
                    loadImageCode();
                }
            }
        });
    }

    /**
     * On success it sets step to 2 before calling switchStep, which reads that field. On failure
     * it only shows the message, so the user stays on step 1 with every field kept.
     */
    private void verifySmsCode(String mobile, String regCode, String messageCode) {
        if (!isEnable()) {
            return;
        }
        ApiService apiService = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class);
        apiRequest.subscriber(apiService.resetVerifySms(mobile, regCode, messageCode), true, new OnDataLoader() {
            @Override
            public void onSuccess(Object data) {
                handleSmsVerified((String) data);
            }

            @Override
            public void onStart() {
                Log.d("verifySms onStart");
            }


            public void handleSmsVerified(String data) {
                Log.d("verifySms onSuccess " + data);
                if (isEnable()) {
                    step = 2;
                    switchStep(true);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "registerVerify onFailure code:" + code + "," + message);
                if (isEnable()) {
                    showToast(message);
                }
            }
        });
    }

    /**
     * Each call's loader keeps its own loading dialog, which it shows on start and dismisses on
     * success or failure; success also shows the server's message and leaves the screen.
     */
    private void resetPassword(String mobile, String regCode, String encodePassword) {
        ApiService apiService = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class);
        apiRequest.subscriber(apiService.forgetPwd(mobile, regCode, encodePassword), true, new OnDataLoader<Object>() {

            CommonLoadingDialog loadingDialog;

            @Override
            public void onStart() {
                Log.d("resetPwd onStart ");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }

            @Override
            public void onSuccess(Object data) {
                Log.d("resetPwd onSuccess ");
                if (isEnable()) {
                    loadingDialog.dismiss();
                    // The message shown comes from the loader's parsed result, not from the data
                    // argument.
                    showToast(getParserResult().getMessage());
                    popBackStack();
                }

            }

            @Override
            public void onFailure(String code, String message) {
                Log.d(TAG, "resetPwd onFailure code:" + code + "," + message);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(message);
                }
            }
        });
    }

    /**
     * For step 1 it shows the first layout and hides the second with slide animations, clears both
     * codes, stops the countdown and loads a new picture, so returning to step 1 always needs a
     * fresh SMS code. For step 2 it acts only when forward is true, and any other step value does
     * nothing.
     */
    private void switchStep(boolean forward) {
        switch (step) {
            case 1: {
                if (!layoutStep1.isShown()) {
                    AnimationSet leftInAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_in);
                    layoutStep1.setVisibility(View.VISIBLE);
                    layoutStep1.setAnimation(leftInAnimationSet);
                    getMessageCodeButton.setEnabled(true);
                    getMessageCodeButton.setText(getString(R.string.user_register_get_message_code));
                }
                if (layoutStep2.isShown()) {
                    AnimationSet rightOutAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_out);
                    layoutStep2.setVisibility(View.GONE);
                    layoutStep2.setAnimation(rightOutAnimationSet);
                }
                // Checking for text first avoids a setText call, and so a text watcher pass, when
                // the field is already empty.
                if (!TextUtils.isEmpty(messageCodeEdit.getText())) {
                    messageCodeEdit.setText("");
                }
                if (!TextUtils.isEmpty(imageCodeEdit.getText())) {
                    imageCodeEdit.setText("");
                }
                getMessageCodeButton.stopTime();
                loadImageCode();
                break;
            }
            case 2: {
                if (forward) {
                    if (layoutStep1.isShown()) {
                        AnimationSet leftOutAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_left_out);
                        layoutStep1.setVisibility(View.GONE);
                        layoutStep1.setAnimation(leftOutAnimationSet);
                    }
                    if (!layoutStep2.isShown()) {
                        AnimationSet rightInAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.anim_right_in);
                        layoutStep2.setVisibility(View.VISIBLE);
                        layoutStep2.setAnimation(rightInAnimationSet);
                    }

                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Checks the mobile number, the picture code and the SMS code in that order, shows the message
     * for the first empty field only and returns false.
     */
    private boolean validateStepOne() {
        if (!Validator.validateNotEmpty(mobileEdit)) {
            showToast(R.string.user_validate_mobile_notnull);
            return false;
        } else if (!Validator.validateNotEmpty(imageCodeEdit)) {
            showToast(R.string.user_validate_imagecode_notnull);
            return false;
        } else if (!Validator.validateNotEmpty(messageCodeEdit)) {
            showToast(R.string.user_validate_verifycode_notnull);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires both password fields to be filled before comparing them, so the mismatch message
     * appears only once both are non-empty.
     */
    private boolean validateStepTwo() {
        if (!Validator.validateNotEmpty(passwordEdit)) {
            showToast(R.string.user_validate_password_notnull);
            return false;
        } else if (!Validator.validateNotEmpty(repasswordEdit)) {
            showToast(R.string.user_validate_repassword_notnull);
            return false;
        } else if (!Validator.validateSamePassword(passwordEdit, repasswordEdit)) {
            showToast(R.string.user_validate_repassword_notsame);
            return false;
        } else {
            return true;
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The keyboard is hidden first so it does not stay open after the layout changes or the
        // screen closes.
        hideSoftInput();
        // From step 2 up navigation returns to step 1 instead of leaving; from step 1 it pops the
        // fragment. Returning true marks the event as handled in both cases.
        if (step == 2) {
            step = 1;
            switchStep(false);
        } else {
            popBackStack();
        }
        return true;
    }

    /**
     * Behaves like up navigation but leaves the keyboard as it is.
     */
    @Override
    public boolean onBackPressed() {
        if (step == 2) {
            step = 1;
            switchStep(false);
        } else {
            popBackStack();
        }
        return true;
    }

    /**
     * Drops every pending request so no callback runs after the views are gone, then restores the
     * title colour, status bar and action bar to the theme colours that initViews replaced.
     * actionBarTitle must have been set by initViews before this runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSoftInput();
        apiRequest.unAllSubscription();
        actionBarTitle.setTextColor(getThemeAttrColor(R.attr.actionbarTitle));
        getActionBarActivity().setStatusBarTintColor(getThemeAttrColor(R.attr.actionbarBackground));
        getActionBarActivity().getCustomActionBar().setBackgroundColor(getThemeAttrColor(R.attr.actionbarBackground));

    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }
}
