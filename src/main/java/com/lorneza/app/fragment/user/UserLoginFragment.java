/*
 * Runs a phone-and-password login screen, sends the credentials to the trade API, and on success
 * stores the returned users and navigates on. onCreate reads the navigation target from the
 * arguments, onCreateView is routed through FragmentAspectj, and onActivityCreated then calls
 * findViews, initViews and initData in that order. The Done key on either field and the login
 * button each validate the input, Base64-encode the prefixed password and call login5. The
 * regionCode and needImageCode fields are shared by all of these paths. A "1005" failure sets
 * needImageCode, which shows and loads an image code that later logins must send. onDestroyView
 * cancels pending requests and restores the action bar.
 */
package com.lorneza.app.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.HomeFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.model.user.VerifyCode;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.CommonLoadingDialog;
import com.lorneza.app.view.CommonPopupWindow;
import com.lorneza.app.view.Validator;
import com.lorneza.app.view.imageview.round.RoundedImageView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.DeviceInfo;

import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 登录
 */

public class UserLoginFragment extends BaseContentFragment {

    /**
     * Owns the subscriptions for both the login and image-code requests, so onDestroyView can
     * cancel all of them at once.
     */
    private RxApiRequest apiRequest;
    private AccountManager userManager;

    private TextView regionText;
    private EditText mobileEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView registerText;
    private TextView forgetText;
    private LinearLayout verifyLayout;
    private EditText verifyImageEdit;
    private RoundedImageView verifyImageView;

    /**
     * loginTo, loginModule and loginExtras are passed unchanged to navigateAfterLogin. Without
     * arguments they stay null, 0 and null.
     */
    private String loginTo;
    private int loginModule;

    private Bundle loginExtras;
    /**
     * Keeps the leading "+". login5 strips it before sending, so "+86" goes out as "86".
     */
    private String regionCode = "+86";
    /**
     * Set true only by a "1005" login failure and cleared by a successful login. It decides
     * validation, button enabling and whether the typed code is sent.
     */
    private boolean needImageCode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        userManager = AccountManager.getInstance(getContext());
        if (getArguments() != null) {
            loginTo = getArguments().getString("login_to");
            loginModule = getArguments().getInt("login_module");
            loginExtras = getArguments().getBundle("login_extras");
        }
        Log.d("Login", "toLogin from=" + loginTo + ",extras=" + loginExtras + ",moduleId=" + loginModule);
    }

    /**
     * Built once by the static initializer and reused for every onCreateView join point.
     */
    private static JoinPoint.StaticPart onCreateViewStaticPart = null;

    static {
        initStaticParts();
    }

    // Runs once when the class loads. The signature strings describe onCreateView as the aspect
    // reports it.
    private static void initStaticParts() {
        Factory factory = new Factory("UserLoginFragment.java", UserLoginFragment.class);
        onCreateViewStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.lorneza.app.fragment.user.UserLoginFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 90);
    }

    /**
     * The real body of onCreateView, run by the aspect closure. The superclass runs first, then
     * the layout is inflated with attachToRoot false, because the fragment framework adds the
     * returned view to the container itself.
     */
    static final View inflateLoginView(UserLoginFragment fragment, LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState, JoinPoint joinPoint) {
        fragment.callSuperOnCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_user_login, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Wraps the view creation so FragmentAspectj sees every onCreateView. The closure calls
            // back into inflateLoginView with the array below.
            JoinPoint joinPoint = Factory.makeJP(onCreateViewStaticPart, this, this, new Object[]{inflater, container, savedInstanceState});
            // Order must match the casts the closure performs: fragment, inflater, container, saved
            // state, join point.
            Object[] state = {this, inflater, container, savedInstanceState, joinPoint};
            // The closure's result comes back as Object and is cast to the inflated View.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new UserLoginFragmentOnCreateView(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Checked throwables from the aspect pass through unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so any Throwable leaves as-is. The RuntimeException
        // return type only lets callers write "throw sneakyThrow(...)"; the method never returns.
        throw (T) thrown;
    }

    // Gives the static inflateLoginView access to the superclass onCreateView.
    private View callSuperOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() exists only after onCreateView. findViews
        // must run before initViews, which dereferences every field, and initData needs the verify
        // layout already set up.
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void findViews(View view) {
        regionText = (TextView) findViewById(R.id.text_user_login_region);
        mobileEdit = (EditText) view.findViewById(R.id.edit_user_login_mobile);
        passwordEdit = (EditText) view.findViewById(R.id.edit_user_login_password);
        loginButton = (Button) view.findViewById(R.id.button_user_login);
        registerText = (TextView) view.findViewById(R.id.text_user_login_register);
        forgetText = (TextView) view.findViewById(R.id.text_user_login_forget);
        verifyLayout = (LinearLayout) view.findViewById(R.id.layout_verify_image);
        verifyImageEdit = (EditText) view.findViewById(R.id.edit_register_verify_image);
        verifyImageView = (RoundedImageView) view.findViewById(R.id.image_register_verify_image);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setMenuEnable(false);
        // Tints the status bar to the login gradient and hides the action bar. onDestroyView
        // undoes both.
        getActionBarActivity().setStatusBarTintColor(getContext().getResources().getColor(R.color.login_bg_gradient_start_color));
        getActionBarActivity().setActionbarShow(false);
        regionText.setText(regionCode);
        // needImageCode is false on first creation. It is still true when the view is rebuilt
        // after a "1005" failure, so the verify layout reappears.
        if (needImageCode) {
            verifyLayout.setVisibility(View.VISIBLE);
        }

        if (userManager.getAccountName() != null) {
            // A value with a colon is treated as "region:number", the format buildAccountKey
            // produces. For example, "+852:91234567" sets the region to "+852" and the number to
            // "91234567". A value without a colon fills only the number and keeps the default
            // region. Any parts after the second are ignored.
            String[] strings = userManager.getAccountName().split(":");
            if (strings.length == 1) {
                mobileEdit.setText(strings[0]);
                // Puts the cursor at the end of the prefilled number.
                mobileEdit.setSelection(strings[0].length());
            } else {
                regionCode = strings[0];
                regionText.setText(regionCode);
                mobileEdit.setText(strings[1]);
                mobileEdit.setSelection(strings[1].length());
            }
        }
        setClickListeners();
        // Done on the number field submits straight away. It returns true even when validation
        // fails, so the IME action is always consumed here.
        mobileEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInput()) {
                        String username = mobileEdit.getText().toString();
                        // the password is prefixed with a fixed salt and Base64-encoded before sending
                        String password = "PASSWORD_SALT_PLACEHOLDER"
                                + passwordEdit.getText().toString();
                        String code = needImageCode?verifyImageEdit.getText().toString():"";
                        // The same prefix-and-Base64 step appears in all three submit paths, so
                        // any change to the encoding must be made in all three.
                        login5(regionCode, username, Base64.encodeToString(password.getBytes(), Base64.DEFAULT), code);
                    }
                    ret = true;
                }
                return ret;
            }
        });
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // Unlike the number field, events are ignored while the fragment is not enabled,
                // and false is returned so the action is not consumed.
                if (!isEnable()) {
                    return ret;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (validateInput()) {
                        String username = mobileEdit.getText().toString();
                        String password = "PASSWORD_SALT_PLACEHOLDER"
                                + passwordEdit.getText().toString();
                        String code = needImageCode?verifyImageEdit.getText().toString():"";
                        login5(regionCode, username, Base64.encodeToString(password.getBytes(), Base64.DEFAULT), code);
                    }
                    ret = true;
                }
                return ret;
            }
        });
        // One watcher on all three fields recomputes the button state after any edit. The code
        // field only counts while needImageCode is true. For example, with number and password
        // filled but an empty code, the button is disabled in image-code mode and enabled
        // otherwise.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(needImageCode){
                    loginButton.setEnabled(!(TextUtils.isEmpty(mobileEdit.getText())
                            || TextUtils.isEmpty(passwordEdit.getText())
                            || TextUtils.isEmpty(verifyImageEdit.getText())));
                }else {
                    loginButton.setEnabled(!(TextUtils.isEmpty(mobileEdit.getText())
                            || TextUtils.isEmpty(passwordEdit.getText())));
                }
            }
        };
        passwordEdit.addTextChangedListener(textWatcher);
        mobileEdit.addTextChangedListener(textWatcher);
        verifyImageEdit.addTextChangedListener(textWatcher);
    }

    private void setClickListeners() {
        regionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionPicker();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    String username = mobileEdit.getText().toString();
                    String password = "PASSWORD_SALT_PLACEHOLDER"
                            + passwordEdit.getText().toString();
                    String code = needImageCode?verifyImageEdit.getText().toString():"";
                    login5(regionCode, username, Base64.encodeToString(password.getBytes(), Base64.DEFAULT), code);
                }
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration for a result with request code 1. onFragmentResult reacts to
                // RESULT_OK whatever the request code.
                replaceFragmentForResult(UserRegisterFragment.class, "UserRegisterFragment", null, 1);
                AnalyticsProvider.getInstance().track2("login_page", EventConstants.loginPage(getString(R.string.user_register_newuser)));
            }
        });

        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(UserResetPwdFragment.class, "UserResetPwdFragment", null);
                AnalyticsProvider.getInstance().track2("login_page", EventConstants.loginPage(getString(R.string.user_forget)));
            }
        });
        verifyImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image fetches a fresh code image.
                loadImageCode();
            }
        });
        findViewById(R.id.image_user_login_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one fragment in the custom manager, the keyboard is hidden. A
                // logged-out user is sent to HomeFragment, and a logged-in user pops back. With
                // one fragment or none, HomeFragment is always shown.
                if (((MainActivity)getActivity()).getCustomFragmentManager().size()>1) {
                    hideSoftInput();
                    if(!userManager.isLoggedIn()) {
                        setContentFragment(HomeFragment.class, "HomeFragment", null, 6);
                    }else{
                        ((MainActivity)getActivity()).getCustomFragmentManager().popBackStack();
                    }
                }else {
                    setContentFragment(HomeFragment.class, "HomeFragment", null, 6);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The image is loaded here only when the view is rebuilt in image-code mode. Otherwise the
        // first "1005" failure loads it.
        if (needImageCode) {
            loadImageCode();
        }
    }

    /**
     * Checks the fields in order and toasts only the first failure. The image code is checked only
     * when needImageCode is true.
     */
    private boolean validateInput() {
        boolean ret = true;
        if (!Validator.validateNotEmpty(mobileEdit)) {
            showToast(R.string.user_validate_mobile_notnull);
            ret = false;
        } else if (!Validator.validateNotEmpty(passwordEdit)) {
            showToast(R.string.user_validate_password_notnull);
            ret = false;
        }else if (needImageCode && !Validator.validateNotEmpty(verifyImageEdit)) {
            showToast(R.string.user_validate_imagecode_notnull);
            ret = false;
        }
        return ret;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A successful register result navigates just as a successful login does.
        if (resultCode == Activity.RESULT_OK) {
            ((MainActivity) getActivity()).navigateAfterLogin(loginTo, loginExtras, loginModule);
        }
    }

    private void showRegionPicker() {
        View contentView = ViewGroup.inflate(getContext(), R.layout.list_item_phone_region, null);
        TextView inlandText = (TextView) contentView.findViewById(R.id.text_item_phone_inland);
        TextView hkText = (TextView) contentView.findViewById(R.id.text_item_phone_hk);
        // The popup is 120 dp wide in pixels. At density 3 that is 360 px.
        int width = (int) (DeviceInfo.getDensity(getContext()) * 120f);
        final PopupWindow popupWindow = CommonPopupWindow.build(getContext(), width, contentView);
        // Shifts the dropdown left by half the region label's width and back right by 10 dp. At
        // density 3 with a 90 px label, the offset is -45 + 30 = -15 px.
        popupWindow.showAsDropDown(regionText, (int) (-regionText.getWidth() / 2f + 10 * DeviceInfo.getDensity(getContext())), 0);

        inlandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps after the fragment detaches are ignored, since getString needs an attached
                // context.
                if (isEnable()) {
                    // The same resource string is both stored and displayed, so regionCode always
                    // matches the label.
                    regionCode = getString(R.string.user_cn_);
                    regionText.setText(getString(R.string.user_cn_));
                    popupWindow.dismiss();
                }
            }
        });
        hkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnable()) {
                    regionCode = getString(R.string.user_cn_HK);
                    regionText.setText(getString(R.string.user_cn_HK));
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * Tracks the login tap, then sends the region without "+", the username, the encoded password
     * and the code, which is empty unless image-code mode is on.
     */
    private void login5(final String region,
                        final String username,
                        final String password,
                        final String code) {
        AnalyticsProvider.getInstance().track2("login_page", EventConstants.loginPage(getString(R.string.user_login)));
        apiRequest.subscriber(apiRequest
                .api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .login(region.replace("+", ""), username, password, code), true, new OnDataLoader<UserWrapper>() {
            // Created in onStart and dismissed in onSuccess or onFailure. It is held per request,
            // so each login gets its own dialog.
            CommonLoadingDialog loadingDialog;

            @Override
            public void onStart() {
                Log.d("login onStart ");
                if (isEnable()) {
                    loadingDialog = CommonLoadingDialog.show(getContext());
                }
            }

            @Override
            public void onSuccess(UserWrapper data) {
                Log.d("login onSuccess " + data);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    // Image-code mode is cleared before the user list is checked, so even an empty
                    // response resets it.
                    needImageCode = false;
                    verifyLayout.setVisibility(View.GONE);
                    List<User> users = data.getList();
                    // An empty list returns with no result set and no navigation. The dialog is
                    // already dismissed.
                    if (users.size() == 0) {
                        return;
                    }
                    setResult(Activity.RESULT_OK);
                    // The index arrives as a string and selects which returned user logs in. A
                    // non-numeric value throws NumberFormatException, and one outside the list
                    // throws IndexOutOfBoundsException. The account key keeps the "+", for example
                    // "+86:<number>".
                    userManager.login3(buildAccountKey(region, username),
                            users.get(Integer.parseInt(data.getIndex())));
                    // Each user is saved under "broker_uid", for example broker "A" with uid "7"
                    // becomes "A_7". The LinkedHashSet keeps response order and drops repeated
                    // keys before the set is saved as "Brokers".
                    Set<String> brokers = new LinkedHashSet<>();
                    for (User user : users) {
                        String key = String.format("%s_%s", user.getBroker(), user.getUid());
                        getSession().saveSerializable(key, user);
                        brokers.add(key);
                    }
                    getSession().saveStringSet("Brokers", brokers);
                    ((MainActivity) getActivity()).navigateAfterLogin(loginTo, loginExtras, loginModule);
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Log.d(TAG, "login onFailure code:" + errorEvent + "," + message);
                if (isEnable()) {
                    loadingDialog.dismiss();
                    showToast(message);
                    // the server requires an image verification code
                    if(errorEvent.equals("1005")){
                        needImageCode = true;
                        loadImageCode();
                    }
                }
            }
        });
    }
    private void loadImageCode() {
        if (isEnable()) {
            // On first display, the layout becomes visible and the button is enabled only if the
            // code field has text. The number and password are not checked until the watcher runs
            // on the next edit.
            if(verifyLayout.getVisibility()!=View.VISIBLE){
                verifyLayout.setVisibility(View.VISIBLE);
                loginButton.setEnabled(!(TextUtils.isEmpty(verifyImageEdit.getText())));
            }
            apiRequest.subscriber(apiRequest
                    .api(UrlConfig.getTradeApiUrl(), ApiService.class)
                    .resetImageCode(2), true, new OnDataLoader<VerifyCode>() {
                @Override
                public void onStart() {
                    Log.d("imageCode onStart");
                }

                @Override
                public void onSuccess(VerifyCode data) {
                    Log.d("imageCode onSuccess " + data.getImage_code());
                    if (isEnable()) {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // Decodes the Base64 image bytes and shows them at 90 by 30 dp. At density
                        // 2 that is 180 by 60 px.
                        ImageLoader.getInstance().displayByteArrayWithSize(
                                Base64.decode(data.getImage_code(), Base64.DEFAULT),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90f, dm),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, dm),
                                verifyImageView);
                        // A new image makes any typed code stale, so the field is cleared. That
                        // edit also runs the watcher, which disables the button until a new code
                        // is typed.
                        if(!TextUtils.isEmpty(verifyImageEdit.getText().toString()))
                            verifyImageEdit.setText("");
                    }
                }

                @Override
                public void onFailure(String errorEvent, String message) {
                    Log.d(TAG, "imageCode onFailure code:" + errorEvent+","+message);
                    if (isEnable()) {
                        showToast(message);
                    }
                }
            });
        }
    }
    private String buildAccountKey(String region, String username) {
        // Produces the "region:number" form that initViews splits on ":" to prefill the screen.
        return region + ":" + username;
    }

    @Override
    public void onDestroyView() {
        hideSoftInput();
        // Cancels pending requests so their callbacks stop after the view is gone. The callbacks
        // also check isEnable before touching views.
        apiRequest.unAllSubscription();
        super.onDestroyView();
        // Restores the themed action bar color and visibility that initViews changed for this
        // screen.
        getActionBarActivity().setStatusBarTintColor(getThemeAttrColor(R.attr.actionbarBackground));
        getActionBarActivity().setActionbarShow(true);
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
