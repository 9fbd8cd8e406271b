/*
 * Builds the settings screen: onActivityCreated wires the click handlers and the broker-dependent
 * visibility, fills the status labels from stored preferences, starts a cache-size measurement and
 * queries the authorization status. Sub-pages open through replaceFragment, while cache clearing
 * and logout first go through confirmation dialogs. The fingerprint switch is driven by
 * fingerprintEnabled: a user toggle is reverted at once, confirmed with the trade password, and
 * only a server success sets the new state. Network calls go through apiRequest and cache work
 * through cacheSizeLoader, and onDestroyView calls unAllSubscription and clearSubscriptions on
 * them before the view goes away.
 */
package com.lorneza.app.fragment.more;

import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.RxTaskManager;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.trade.HSAuthUpgradeFragment;
import com.lorneza.app.fragment.trade.IBTradeResetPasswordFragment;
import com.lorneza.app.fragment.trade.TradeChangePasswordFragment;
import com.lorneza.app.fragment.trade.TradeResetPasswordFragment;
import com.lorneza.app.fragment.user.UserChangePwdFragment;
import com.lorneza.app.image.ImageLoader;
import com.lorneza.app.model.trade.FingerAuthResult;
import com.lorneza.app.model.trade.HSGTAuthInfo;
import com.lorneza.app.stock.quote.QuoteHttpClient;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.util.WebUtils;
import com.lorneza.app.view.CommonBigAlertDialog;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.sdk.push.PushProvider;
import mobi.brisatia.mobile.service.cache.CacheManager;
import mobi.brisatia.mobile.utils.FileUtils;

public class SettingsFragment extends BaseContentFragment implements CompoundButton.OnCheckedChangeListener {

    private TextView notifyMessageStatus;
    private TextView colorStatus;
    private TextView themeStatus;
    private TextView clearCacheStatus;
    /**
     * Shared by every request on this screen (fingerprint on/off, authorization query, logout);
     * onDestroyView ends its subscriptions.
     */
    private RxApiRequest apiRequest;
    private TextView fundLabel;
    private TextView authStatus;
    /**
     * Row for the authorization upgrade; once the query returns state "1" its tag holds the
     * HSGTAuthInfo that the click handler reads back.
     */
    private View authLayout;
    private CacheManager cacheManager;
    /**
     * Runs both the cache-size measurement and the cache clearing, so one clearSubscriptions call
     * in onDestroyView ends either task.
     */
    private RxTaskManager cacheSizeLoader;
    private View changeTradePasswordView;
    private View tradeResetPasswordView;
    private View saxoResetPasswordView;
    private AccountManager accountManager;
    /**
     * Stays null unless updateFingerprintSwitch runs on API 23 or later, which is why onResume and
     * onPause check it for null.
     */
    private SwitchCompat fingerprintSwitch;
    /**
     * Last confirmed fingerprint state; onCheckedChanged compares the switch against it to tell a
     * user toggle from a change made by this code.
     */
    private boolean fingerprintEnabled;

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public boolean isCleanStack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiRequest = new RxApiRequest();
        // Object cache looked up by name from the app services; initViews reads its size directly,
        // loadCacheSize adds it to the other caches, and clearCache empties it.
        cacheManager = (CacheManager) getAppService("CacheManager");
        accountManager = AccountManager.getInstance(getContext());
        cacheSizeLoader = new RxTaskManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before queryHsgtAuth: it hides the auth row, and the query result may
        // later make that row visible again.
        initViews(savedInstanceState);
        initData(savedInstanceState);
        queryHsgtAuth();
    }

    @Override
    protected void findViews(View view) {
        notifyMessageStatus = view.findViewById(R.id.text_settings_notify_message_status);
        colorStatus = view.findViewById(R.id.text_settings_color_status);
        themeStatus = view.findViewById(R.id.text_settings_theme_status);
        clearCacheStatus = view.findViewById(R.id.text_settings_clear_cache_status);
        fundLabel = view.findViewById(R.id.text_label_fund);
        authStatus = view.findViewById(R.id.text_auth_status);
        authLayout = view.findViewById(R.id.ll_account_auth);
        changeTradePasswordView = view.findViewById(R.id.text_settings_change_trade_password);
        tradeResetPasswordView = view.findViewById(R.id.text_settings_trade_reset_password);
        saxoResetPasswordView = view.findViewById(R.id.text_settings_reset_SAXO_login_password);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setTitle(R.string.title_settings);
        findViewById(R.id.text_settings_reset_SAXO_login_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DynamicActivity.class);
                Bundle bundle = new Bundle();
                // Opens a web page inside DynamicActivity by passing WebFragment's class name and
                // a bundle holding the page address, then copies the trade account to the
                // clipboard.
                bundle.putString("web_url", "https://www.saxotrader.com/login/passwordreset/zh-CN");
                intent.putExtra("class", WebFragment.class.getName());
                intent.putExtra("args", bundle);
                startActivity(intent);
                copyAccountNumber();
                AnalyticsProvider.getInstance().track2("setting", EventConstants.setting(getString(R.string.settings_trade_reset_SAXO_pwd)));
                //重置密码
            }
        });

        findViewById(R.id.text_settings_change_login_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(UserChangePwdFragment.class);
                AnalyticsProvider.getInstance().track2("setting", EventConstants.setting(getString(R.string.settings_user_changepwd)));
            }
        });
        findViewById(R.id.text_settings_change_trade_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(TradeChangePasswordFragment.class);
                AnalyticsProvider.getInstance().track2("setting", EventConstants.setting(getString(R.string.settings_trade_changepwd)));
            }
        });
        findViewById(R.id.text_settings_trade_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broker types 2 and 3 get IBTradeResetPasswordFragment; every other type, 0 and 1
                // included, gets TradeResetPasswordFragment.
                if (accountManager.getBrokerType() == 2 || accountManager.getBrokerType() == 3) {
                    replaceFragment(IBTradeResetPasswordFragment.class);
                } else {
                    replaceFragment(TradeResetPasswordFragment.class);
                }
                AnalyticsProvider.getInstance().track2("setting", EventConstants.setting(getString(R.string.settings_trade_resetpwd)));
            }
        });

        // Same condition as queryHsgtAuth, so the handler is attached only when a query can set
        // the tag it reads; the row is enabled and shown only for state "1", the one case that
        // sets the tag.
        if ((accountManager.isLoggedIn() && (accountManager.getBrokerType() == 1 || accountManager.getBrokerType() == 0))) {
            authLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HSGTAuthInfo data = (HSGTAuthInfo) v.getTag();
                    HSAuthUpgradeFragment fragment = HSAuthUpgradeFragment.newInstance(data.is_need_authorize(), data.getMsg());
                    // The dialog is shown only while the new fragment's state is not saved; on
                    // authorization the row switches to the state-2 text and is disabled, matching
                    // what a later query would report for "2".
                    if (!fragment.isStateSaved()) {
                        fragment.setUpgradeListener(new HSAuthUpgradeFragment.UpgradeListener() {
                            @Override
                            public void onAuthorized() {
                                authStatus.setText(R.string.settings_auth_upgrade_2);
                                authLayout.setEnabled(false);
                            }
                        });
                        fragment.show(getChildFragmentManager(), "HSAuthUpgradeFragment");
                    }

                }
            });
        }
        // Hidden by default; only states "1" and "2" of the auth query make it visible.
        authLayout.setVisibility(View.GONE);
        findViewById(R.id.layout_settings_message_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(SettingMessageFragment.class);
            }
        });
        findViewById(R.id.layout_settings_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(SettingsColorFragment.class);
                AnalyticsProvider.getInstance().track2("setting", EventConstants.setting(getString(R.string.settings_color)));
            }
        });
        findViewById(R.id.layout_settings_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(SettingsThemeFragment.class);
                AnalyticsProvider.getInstance().track2("setting", EventConstants.setting(getString(R.string.settings_theme)));
            }
        });
        findViewById(R.id.layout_settings_clear_cache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearCacheDialog();
                AnalyticsProvider.getInstance().track2("setting", EventConstants.setting(getString(R.string.settings_clear_cache)));
            }
        });
        findViewById(R.id.layout_settings_user_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        //股票未开通状态隐藏 已开通状态展示
        if (accountManager.getBrokerType() == 2) {
            // A nonzero set_trade_pwd shows the label, both trade password rows and the
            // fingerprint check; zero hides all three.
            if (accountManager.getAccount().getSet_trade_pwd() != 0) {
                fundLabel.setVisibility(View.VISIBLE);
                fundLabel.setText(R.string.title_IB_account);
                changeTradePasswordView.setVisibility(View.VISIBLE);
                tradeResetPasswordView.setVisibility(View.VISIBLE);
                updateFingerprintSwitch();
            } else {
                fundLabel.setVisibility(View.GONE);
                changeTradePasswordView.setVisibility(View.GONE);
                tradeResetPasswordView.setVisibility(View.GONE);
            }
        } else if (accountManager.getBrokerType() == 3) {
            // For type 3 the label text is set first, then an incomplete process hides both the
            // reset row and the label, while the trade password rows follow set_trade_pwd on their
            // own.
            fundLabel.setText(R.string.title_SAXO_account);
            if (accountManager.isProcessComplete()) {
                saxoResetPasswordView.setVisibility(View.VISIBLE);
            } else {
                saxoResetPasswordView.setVisibility(View.GONE);
                fundLabel.setVisibility(View.GONE);
            }
            if (accountManager.getAccount().getSet_trade_pwd() != 0) {
                changeTradePasswordView.setVisibility(View.VISIBLE);
                tradeResetPasswordView.setVisibility(View.VISIBLE);
                updateFingerprintSwitch();
            } else {
                changeTradePasswordView.setVisibility(View.GONE);
                tradeResetPasswordView.setVisibility(View.GONE);
            }
        } else {
            // Types other than 0 and 1 keep the label text from the layout.
            if (accountManager.getBrokerType() == 0) {
                fundLabel.setText(R.string.title_GJ_account);
            } else if (accountManager.getBrokerType() == 1) {
                fundLabel.setText(R.string.title_HK_account);
            }
            // A null account or a process below 4 hides the rows: process 3 hides them, process 4
            // shows them and runs the fingerprint check.
            if (accountManager.getAccount() == null || accountManager.getAccount().getProcess() < 4) {
                fundLabel.setVisibility(View.GONE);
                changeTradePasswordView.setVisibility(View.GONE);
                tradeResetPasswordView.setVisibility(View.GONE);
            } else {
                fundLabel.setVisibility(View.VISIBLE);
                changeTradePasswordView.setVisibility(View.VISIBLE);
                tradeResetPasswordView.setVisibility(View.VISIBLE);
                updateFingerprintSwitch();
            }
        }
        // Missing keys fall back to push on, the default color scheme and theme type 0, which
        // shows the black theme text.
        if (getSession().getBoolean("MESSAGE_PUSH", true)) {
            notifyMessageStatus.setText(R.string.settings_message_push_on);
        } else {
            notifyMessageStatus.setText(R.string.settings_message_push_off);
        }
        if (getSession().getBoolean("THEME_REDUPGREENDOWN", true)) {
            colorStatus.setText(getString(R.string.settings_color_default));
        } else {
            colorStatus.setText(getString(R.string.settings_color_reverse));
        }
        if (getSession().getInt("THEME_TYPE", 0) == 0) {
            themeStatus.setText(getString(R.string.settings_theme_black));
        } else {
            themeStatus.setText(getString(R.string.settings_theme_light));
        }

        // Quick first value from the object cache alone; loadCacheSize later replaces it with the
        // total of five caches. Thresholds: 0 shows the default text, 1 to 1048575 bytes shows
        // settings_cache_1m, and 1048576 or more, e.g. 3145728, is formatted by
        // FileUtils.formatSize.
        long size = cacheManager.size();
        if (size == 0) {
            clearCacheStatus.setText(R.string.settings_clear_cache_default);
        } else if (size > 0 && size < 1024 * 1024) {
            clearCacheStatus.setText(getString(R.string.settings_cache_1m));
        } else {
            String cacheSize = FileUtils.formatSize(size);
            clearCacheStatus.setText(cacheSize);
        }
    }

    private void copyAccountNumber() {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing is copied and no toast shows when the clipboard service is missing or the trade
        // account is empty.
        if (cm!=null && !TextUtils.isEmpty(accountManager.getTradeAccount())){
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText("Label", accountManager.getTradeAccount()));
            showToast("已复制您的盛宝账号", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The label set in initViews stays until this measurement's result arrives.
        loadCacheSize();
    }

    private void updateFingerprintSwitch() {
        // Below API 23 nothing happens and the field stays null. Otherwise the switch shows only
        // when the device has fingerprint hardware, at least one enrolled print and a secure
        // keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintSwitch = (SwitchCompat) findViewById(R.id.switcher);
            FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
            if (manager!=null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
                KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager!=null && keyguardManager.isDeviceSecure()) {
                    fingerprintSwitch.setVisibility(View.VISIBLE);
                } else {
                    fingerprintSwitch.setVisibility(View.GONE);//no pin or password
                }
            } else {
                fingerprintSwitch.setVisibility(View.GONE);//no device or none add
            }
        }
    }

    private void showFingerprintAuth() {
        // A successful scan dismisses the dialog and registers with the server; the switch turns
        // on only when that request succeeds.
        final FingerprintAuthFragment fragment = FingerprintAuthFragment.newInstance(false);
        fragment.setListener(new FingerprintAuthFragment.FingerprintListener() {
            @Override
            public void onAuthenticated() {
                fragment.dismiss();
                requestFingerprintAuth();
            }

            @Override
            public void onFallback() {

            }

            @Override
            public void onAuthError() {
                // fingerprintEnabled is cleared before setChecked, so the resulting
                // onCheckedChanged sees no mismatch and does not prompt for the password again.
                fingerprintEnabled = false;
                fingerprintSwitch.setChecked(false);
            }
        });
        fragment.show(getChildFragmentManager(), "FingerprintAuthFragment");
    }

    private void requestFingerprintAuth() {
        // The server address depends on the broker type, unlike the logout and auth queries, which
        // use the trade API address.
        ApiService service = apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class);
        apiRequest.subscriber(service.fingerprintAuth(accountManager.getToken()), true, new OnDataLoader<FingerAuthResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(FingerAuthResult obj) {
                onFingerAuthSuccess(obj);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Log.d("FingerAuth", "FingerAuth Error: " + errorMsg);
                // isEnable guards the toast because the reply can arrive after the screen has
                // left.
                if (isEnable()) {
                    showToast(errorMsg);
                }
            }

            public void onFingerAuthSuccess(FingerAuthResult result) {
                Log.d("FingerAuth", "FingerAuth Success: " + result);
                if (isEnable()) {
                    // State is updated before setChecked for the same reason as in onAuthError;
                    // the saved finger token is what onResume reads to restore the switch.
                    fingerprintEnabled = true;
                    fingerprintSwitch.setChecked(true);
                    accountManager.saveFingerprintToken(result.getFinger_token());
                }
            }
        });
    }

    private void requestFingerprintShutDown() {
        ApiService service = apiRequest.api(UrlConfig.getServerUrl(accountManager.getBrokerType()), ApiService.class);
        apiRequest.subscriber(service.fingerprintShutDown(accountManager.getToken()), true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object obj) {
                if (isEnable()) {
                    // Clearing the stored token makes the next onResume show the switch off.
                    fingerprintEnabled = false;
                    fingerprintSwitch.setChecked(false);
                    accountManager.clearFingerprintToken();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (isEnable()) {
                    showToast(errorMsg);
                }
            }
        });
    }

    private void showLogoutDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
        dialog.setMessage(R.string.dialog_logout_content);
        dialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before the isEnable check, so the event is sent even if the rest is
                // skipped.
                AnalyticsProvider.getInstance().track2("leave_userid",null);
                if (isEnable()) {
                    // Creates the push platform on demand so getPushId and getPlatform have an
                    // instance to read from.
                    if (PushProvider.getInstance() == null) {
                        PushProvider.initPlatform(app);
                    }
                    String registionId = PushProvider.getInstance().getPushId(getContext());
                    String client = PushProvider.getInstance().getPlatform().getValue();
                    // requestLogout reads accountManager.getToken() while building the request, so
                    // the request carries the token held before logout2 runs; the screen then
                    // leaves with popBackStack.
                    requestLogout(registionId, client);
                    accountManager.logout2();
                    popBackStack();
                }
            }
        });
        dialog.show();
    }

    private void requestLogout(String registionId, String client) {
        // Kept out of the screen's requests, which end as it closes right after: the push id is still unbound.
        apiRequest.subscriber(apiRequest
                        .api(UrlConfig.getTradeApiUrl(), ApiService.class)
                        .loginOut(accountManager.getToken(), registionId, client),
                null,
                true, new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                        Log.d("loginOut onStart ");
                    }

                    @Override
                    public void onSuccess(String obj) {
                        onLogoutSuccess(obj);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        Log.d(TAG, "loginOut onFailure code:"+errorCode+","+errorMsg);
                    }

                    public void onLogoutSuccess(String o) {
                        Log.d("login onSuccess " + o);
                    }
                }, false);
    }

    private void queryHsgtAuth() {
        // Only logged-in users with broker type 0 or 1 are queried; any other case just logs the
        // two values.
        if (accountManager.isLoggedIn() && (accountManager.getBrokerType() == 1 || accountManager.getBrokerType() == 0)) {
            final ApiService service = apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class, false);
            apiRequest.subscriber(service.queryHSGTAuth(accountManager.getToken()), true, new OnDataLoader<HSGTAuthInfo>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(HSGTAuthInfo obj) {
                    onAuthQuerySuccess(obj);
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Log.d("QueryAuth", "Error: " + errorMsg);
                }

                public void onAuthQuerySuccess(HSGTAuthInfo data) {
                    Log.d("QueryAuth", "Data: " + data);
                    if (isEnable()) {
                        // The state arrives as a string code: "1" shows the upgrade text and
                        // stores the data as the row's tag, enabled and visible; "2" shows the row
                        // disabled; "3", "-1" and any other value only change the text, so the row
                        // stays hidden.
                        switch (data.is_need_authorize()) {
                            case "1":
                                authStatus.setText(R.string.settings_auth_upgrade_1);
                                authLayout.setTag(data);
                                authLayout.setEnabled(true);
                                authLayout.setVisibility(View.VISIBLE);
                                break;
                            case "2":
                                authStatus.setText(R.string.settings_auth_upgrade_2);
                                authLayout.setEnabled(false);
                                authLayout.setVisibility(View.VISIBLE);
                                break;
                            case "3":
                                authStatus.setText(R.string.settings_auth_upgrade_3);
                                break;
                            case "-1":
                            default:
                                authStatus.setText(R.string.settings_auth_upgrade_n);
                                break;
                        }
                    }
                }
            });
        } else {
            Log.d("QueryAuth", "Condition error: " + accountManager.isLoggedIn() + ", " + accountManager.getBrokerType());
        }
    }

    private void loadCacheSize() {
        cacheSizeLoader.executeLoader(new RxTaskManager.ResultLoader<Long>() {
            @Override
            public Long load(String param) {
                // Sums five separate caches, e.g. quote 200000, http 300000, object 100000, image
                // 400000 and web 100000 give 1100000 bytes, which is at least 1048576 and is shown
                // through FileUtils.formatSize.
                long quoteSize = QuoteHttpClient.getCacheSize();
                long httpSize = ApiRetrofit.getCacheSize();
                long objectSize = cacheManager.size();
                long imageSize = ImageLoader.getInstance().getCacheSize(getContext());
                long webCache = WebUtils.getWebCacheSize(getContext());
                Log.d(TAG, "quoteSize=" + quoteSize + ",httpSize=" + httpSize + ",objectSize:"
                        + objectSize + ",imageSize=" + imageSize + ",webCache=" + webCache);
                return quoteSize + httpSize + objectSize + imageSize + webCache;
            }

            @Override
            public void accept(Long size) {
                // Same thresholds as initViews, applied only while isEnable holds so a late result
                // does not touch the views.
                if (isEnable()) {
                    if (size == 0) {
                        clearCacheStatus.setText(R.string.settings_clear_cache_default);
                    } else if (size > 0 && size < 1024 * 1024) {
                        clearCacheStatus.setText(getString(R.string.settings_cache_1m));
                    } else {
                        String cacheSize = FileUtils.formatSize(size);
                        clearCacheStatus.setText(cacheSize);
                    }
                }
            }
        });
    }

    private void clearCache() {
        cacheSizeLoader.executeLoader(new RxTaskManager.ResultLoader<Void>() {
            @Override
            public Void load(String param) {
                // The image step calls ImageLoader.initialize rather than a clear method; the
                // other four caches each have their own clear call.
                QuoteHttpClient.clearCache();
                ApiRetrofit.clearCache();
                ImageLoader.getInstance().initialize(getContext());
                cacheManager.clearCache();
                WebUtils.clearWebCache(getContext());
                return null;
            }

            @Override
            public void accept(Void aVoid) {
                if (isEnable()) {
                    showToast(getString(R.string.settings_clear_success));
                    // The label is set back to the default text rather than measured again.
                    clearCacheStatus.setText(R.string.settings_clear_cache_default);
                }
            }
        });
    }

    /**
     * 清理缓存对话框
     */
    private void showClearCacheDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
        dialog.setMessage(R.string.dialog_cache_content);
        dialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                // isEnable is checked because the dialog can be confirmed after the screen is no
                // longer active.
                if (isEnable()) {
                    clearCache();
                }
            }
        });
        dialog.show();
    }

    private void showTradeLogoutDialog() {
        final CommonBigAlertDialog dialog = CommonBigAlertDialog.creatDialog(getContext());
        dialog.setTitle(R.string.trade_dialog_logout_title);
        dialog.setMessage(R.string.trade_dialog_logout_content);
        dialog.setLeftButtonInfo(getString(R.string.common_dialog_cancel), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.setRightButtonInfo(getString(R.string.common_dialog_confirm), new CommonBigAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls clearTradeTokens on the account manager; cancel does nothing.
                accountManager.clearTradeTokens();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fingerprintSwitch != null) {
            // The switch state comes from the stored fingerprint token, non-empty meaning on, and
            // is set before the listener is attached so the restore does not prompt for a
            // password; onPause detaches it again.
            fingerprintEnabled = !TextUtils.isEmpty(accountManager.getFingerprintToken());
            fingerprintSwitch.setChecked(fingerprintEnabled);
            fingerprintSwitch.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fingerprintSwitch != null) {
            fingerprintSwitch.setOnCheckedChangeListener(null);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        Log.d("Switcher_onCheckedChanged", "mChecked: " + fingerprintEnabled + ", btnView == switcher: " + (buttonView == fingerprintSwitch));
        // Example: the state is off and the user turns the switch on, so isChecked is true and
        // differs from false. setChecked(false) reverts it, and the nested call sees no mismatch
        // and returns. The password dialog then decides whether the change proceeds.
        if (buttonView.isChecked() != fingerprintEnabled) {
            buttonView.setChecked(!isChecked);
            final TradePasswordFragment fragment = TradePasswordFragment.newInstance();
            fragment.setAuthListener(new TradePasswordFragment.TradeAuthListener() {
                @Override
                public void onTradeTokenReceived(String msg) {
                    // After the password step the stored trade token is cleared, then the
                    // direction of the original toggle picks the path: on starts the fingerprint
                    // scan, off asks the server to turn it off.
                    accountManager.clearTradeToken();
                    if (isChecked) {
                        showFingerprintAuth();
                    } else {
                        requestFingerprintShutDown();
                    }
                }

                @Override
                public void onCancel() {
                    buttonView.setChecked(!isChecked);
                }
            });
            fragment.show(getChildFragmentManager(), "TradePasswordFragment");
        }
    }
    @Override
    public void onDestroyView() {
        // Subscriptions end before super.onDestroyView, so pending requests and cache tasks do not
        // deliver results to views that are going away.
        if (apiRequest!=null) {
            apiRequest.unAllSubscription();
        }
        if(cacheSizeLoader!=null){
            cacheSizeLoader.clearSubscriptions();
        }
        super.onDestroyView();
    }
}
