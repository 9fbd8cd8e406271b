package com.lorneza.app;

import android.content.Context;
import android.text.TextUtils;

import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.AccountListInfo;
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.UserAuth;
import com.lorneza.app.util.UrlConfig;

import java.util.HashSet;
import java.util.Set;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.Session;
import mobi.brisatia.mobile.logging.Log;

/**
 * The logged-in user, kept in the framework session so it outlives the process: the login name,
 * the token and uid the back ends take, the user record of the current broker account, and per
 * broker account the trade token (this run only) and the fingerprint token (saved). The broker
 * type (0 international, 1 Hong Kong, 2 IB, 3 Saxo) follows the current user's broker.
 */
public class AccountManager {
    private static final String TAG = "AccountManager";

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UID = "uid";
    private static final String KEY_USER = "user";
    private static final String KEY_ACCOUNT_LIST = "account_list";
    /** The keys ("broker_uid") of the broker accounts of the last login, written by the login screen. */
    private static final String KEY_BROKERS = "Brokers";
    private static final String PREFIX_TRADE_TOKEN = "trade_token_";
    private static final String PREFIX_FINGER_TOKEN = "finger_token_";
    private static final String PREFIX_FINGER_GUIDE = "finger_guide_";

    private static AccountManager instance;

    private final Context app;
    private final Session session;
    private final RxApiRequest apiRequest = new RxApiRequest();

    private AccountManager(Context context) {
        this.app = context.getApplicationContext();
        this.session = ((CoreApplication) app).getSession();
    }

    /**
     * One per application (a new application, as in each test, gets a new one).
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    // ---- login state ----

    /**
     * A new registration: the user record is not known yet, only the token.
     */
    public void login2(String account, UserAuth auth) {
        session.saveString(KEY_ACCOUNT, account);
        session.saveString(KEY_TOKEN, auth.getToken());
        session.remove(KEY_UID);
        session.remove(KEY_USER);
    }

    /**
     * A login: the chosen broker account becomes the current user.
     */
    public void login3(String account, User user) {
        session.saveString(KEY_ACCOUNT, account);
        setUser(user);
        updateUserAuth(user.getUid(), user.getToken());
    }

    /**
     * Forgets the login and the trade tokens. The login name stays for the next login screen,
     * and the fingerprint tokens stay with the device.
     */
    public void logout2() {
        clearTradeTokens();
        session.remove(KEY_TOKEN);
        session.remove(KEY_UID);
        session.remove(KEY_USER);
        session.remove(KEY_ACCOUNT_LIST);
    }

    /**
     * The token and uid the back ends take; set after the current user changes.
     */
    public void updateUserAuth(String uid, String token) {
        session.saveString(KEY_UID, uid);
        session.saveString(KEY_TOKEN, token);
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public String getToken() {
        return session.getString(KEY_TOKEN, null);
    }

    /**
     * After a registration the uid is known only once the user record has been loaded.
     */
    public String getUid() {
        String uid = session.getString(KEY_UID, null);
        if (uid == null && getUser() != null) {
            uid = getUser().getUid();
        }
        return uid;
    }

    /**
     * The login name, "region:mobile".
     */
    public String getAccountName() {
        return session.getString(KEY_ACCOUNT, null);
    }

    // ---- the current user ----

    public void setUser(User user) {
        session.saveSerializable(KEY_USER, user);
        // Kept in memory too, so changes callers make to the record are seen for this run.
        session.put(KEY_USER, user);
    }

    public User getUser() {
        Object user = session.get(KEY_USER);
        if (user == null) {
            user = session.getSerializable(KEY_USER);
            if (user != null) {
                session.put(KEY_USER, user);
            }
        }
        return (User) user;
    }

    public User getAccount() {
        return getUser();
    }

    public User getAccountInfo() {
        return getUser();
    }

    public User getUserInfo() {
        return getUser();
    }

    public User getCurrentUser() {
        return getUser();
    }

    public User getCurrentAccount() {
        return getUser();
    }

    public String getSuid() {
        User user = getUser();
        return user != null ? user.getSuid() : null;
    }

    public String getTradeAccount() {
        User user = getUser();
        return user != null ? user.getTrade_account() : null;
    }

    /**
     * 0 international (and no user), 1 Hong Kong, 2 IB, 3 Saxo, from the user's broker.
     */
    public int getBrokerType() {
        User user = getUser();
        String broker = user != null ? user.getBroker() : null;
        if ("FDHongKong".equals(broker)) {
            return 1;
        } else if ("FDInteractive".equals(broker)) {
            return 2;
        } else if ("FDSaxo".equals(broker)) {
            return 3;
        }
        return 0;
    }

    /**
     * The trade type of the account, which is its broker type (3 trades Saxo CFDs).
     */
    public int getAccountType() {
        return getBrokerType();
    }

    /**
     * Account opening is done once the process reaches step 4.
     */
    public boolean isProcessComplete() {
        User user = getUser();
        return user != null && user.getProcess() >= 4;
    }

    /**
     * The account can trade: opening done and the account open (user_status 0, not closed or
     * reopening).
     */
    public boolean isTradeActivated() {
        User user = getUser();
        return isProcessComplete() && user.getUser_status() == 0;
    }

    /**
     * HK quotes in real time: the user's quote level is 1 (real time) or 2 (professional, with
     * depth); 0 or none gets delayed HK quotes.
     */
    public boolean isHkRealtime() {
        User user = getUser();
        return isLoggedIn() && user != null && ("1".equals(user.getLevel()) || "2".equals(user.getLevel()));
    }

    /**
     * Professional quote level (2): HK real time in lists too.
     */
    public boolean isProfessional() {
        User user = getUser();
        return isLoggedIn() && user != null && "2".equals(user.getLevel());
    }

    // ---- broker accounts ----

    public void setAccountList(AccountListInfo accountList) {
        session.put(KEY_ACCOUNT_LIST, accountList);
    }

    public AccountListInfo getAccountList() {
        return (AccountListInfo) session.get(KEY_ACCOUNT_LIST);
    }

    /**
     * The account of the broker the server recommends, or null before the list is loaded.
     */
    public AccountListInfo.AccountListsBean getRecommendedAccount() {
        AccountListInfo accountList = getAccountList();
        if (accountList == null || accountList.getAccount_lists() == null) {
            return null;
        }
        for (AccountListInfo.AccountListsBean bean : accountList.getAccount_lists()) {
            if (TextUtils.equals(bean.getBroker(), accountList.getRecommend_broker())) {
                return bean;
            }
        }
        return null;
    }

    // ---- trade and fingerprint tokens, per broker account ----

    private String accountKey() {
        User user = getUser();
        return String.format("%s_%s", user != null ? user.getBroker() : null, getUid());
    }

    /**
     * The trade token lasts for this run only.
     */
    public void saveTradeToken(String tradeToken) {
        session.put(PREFIX_TRADE_TOKEN + accountKey(), tradeToken);
    }

    public String getTradeToken() {
        return (String) session.get(PREFIX_TRADE_TOKEN + accountKey());
    }

    public boolean isTradeLoggedIn() {
        return !TextUtils.isEmpty(getTradeToken());
    }

    public void clearTradeToken() {
        session.remove(PREFIX_TRADE_TOKEN + accountKey());
    }

    /**
     * Clears the trade token of every broker account of the login.
     */
    public void clearTradeTokens() {
        Set<String> keys = session.getStringSet(KEY_BROKERS, new HashSet<String>());
        keys.add(accountKey());
        for (String key : keys) {
            session.remove(PREFIX_TRADE_TOKEN + key);
        }
    }

    public void saveFingerprintToken(String fingerToken) {
        session.saveString(PREFIX_FINGER_TOKEN + accountKey(), fingerToken);
    }

    public String getFingerprintToken() {
        return session.getString(PREFIX_FINGER_TOKEN + accountKey(), null);
    }

    public void clearFingerprintToken() {
        session.remove(PREFIX_FINGER_TOKEN + accountKey());
    }

    public boolean isFingerprintEnabled() {
        return !TextUtils.isEmpty(getFingerprintToken());
    }

    void setFingerprintGuideShown(boolean shown) {
        session.saveBoolean(PREFIX_FINGER_GUIDE + accountKey(), shown);
    }

    public boolean isFingerprintGuideShown() {
        return session.getBoolean(PREFIX_FINGER_GUIDE + accountKey(), false);
    }

    // ---- requests ----

    /**
     * Reloads the current user's record, keeping the token it was asked with; a trade_login of
     * "0" means the trade login has ended.
     */
    public void refreshUser() {
        if (!isLoggedIn()) {
            return;
        }
        final String token = getToken();
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .info(token, getTradeToken()), true, new OnDataLoader<User>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(User user) {
                // A reply that comes after a logout or an account switch is dropped.
                if (user == null || !TextUtils.equals(token, getToken())) {
                    return;
                }
                user.setToken(token);
                setUser(user);
                if ("0".equals(user.getTrade_login())) {
                    clearTradeToken();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.w(TAG, "refreshUser " + code + " " + msg);
            }
        });
    }

    /**
     * Binds the push registration of this device to the logged-in user.
     */
    public void registerDevice(String platform, String registerId) {
        if (!isLoggedIn()) {
            return;
        }
        apiRequest.subscriber(apiRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                .bind(getToken(), registerId, platform), true, new OnDataLoader<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                Log.d(TAG, "registerDevice done");
            }

            @Override
            public void onFailure(String code, String msg) {
                Log.w(TAG, "registerDevice " + code + " " + msg);
            }
        });
    }

    /**
     * Drops the requests still running, when the app exits.
     */
    public void cancelRequests() {
        apiRequest.unAllSubscription();
    }
}
