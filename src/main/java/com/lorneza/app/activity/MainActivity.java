package com.lorneza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.analytics.AnalyticsProvider;
import com.lorneza.app.analytics.sensorsdata.EventConstants;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.GuideFragment;
import com.lorneza.app.fragment.HomeFragment;
import com.lorneza.app.fragment.LogoFragment;
import com.lorneza.app.fragment.MenuFragment;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.quote.StockDetailsFragment;
import com.lorneza.app.model.markets.AdvertPicInfo;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.util.UrlConfig;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.Session;
import mobi.brisatia.mobile.base.BaseNavigationFragmentActivity;
import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.event.ObserverManager;

/**
 * The launcher and the host of the bottom tabs: the splash (the guide on the first run), then
 * Home; the screens a push opens; the quote connection and the start picture of the next splash.
 */
public class MainActivity extends BaseNavigationFragmentActivity {
    private static final String TAG = "MainActivity";
    /** Session flag: the guide has been shown once. */
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    private final RxApiRequest rxRequest = new RxApiRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeFactory.instance().getDefaultThemeType() == ThemeFactory.TYPE_LIGHT
                ? R.style.AppTheme_Light : R.style.AppTheme_Black);
        super.onCreate(savedInstanceState);
        setMenuFragment(new MenuFragment());
        if (savedInstanceState == null) {
            Session session = getSession();
            if (getIntent().hasExtra("action")) {
                // Opened from a push: Home under the pushed screen, no splash.
                setContentFragment(HomeFragment.class, "HomeFragment", null, MenuFragment.TAB_HOME);
                routePush(getIntent());
            } else if (!session.getBoolean(KEY_GUIDE_SHOWN, false)) {
                session.saveBoolean(KEY_GUIDE_SHOWN, true);
                setContentFragment(GuideFragment.class, "GuideFragment", null, MenuFragment.TAB_HOME);
            } else if (TextUtils.isEmpty(session.getString("startup_logo_picture", null))) {
                // No start picture kept yet: LogoFragment would load nothing and never move on.
                setContentFragment(HomeFragment.class, "HomeFragment", null, MenuFragment.TAB_HOME);
            } else {
                setContentFragment(LogoFragment.class, "LogoFragment", null, MenuFragment.TAB_HOME);
            }
            loadStartPicture();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The quote socket connects only while the app is in front; a live one is kept.
        QuoteBridge.getInstance().connect(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        routePush(intent);
    }

    private Session getSession() {
        return ((CoreApplication) getApplication()).getSession();
    }

    /** Opens the screen of a push's extras (ForthrightApplication.buildPushBundle); "action" is its type. */
    private void routePush(Intent intent) {
        String action = intent.getStringExtra("action");
        Bundle extras = intent.getExtras();
        if (action == null || extras == null) {
            return;
        }
        Log.i(TAG, "push " + action + " " + extras);
        if ("news".equals(action) || "openWebView".equals(action)) {
            Intent web = new Intent(this, DynamicActivity.class);
            web.putExtra("class", WebFragment.class.getName());
            web.putExtra("args", extras);
            startActivity(web);
        } else if ("ipoList".equals(action)) {
            // type "0" opens New shares and "1" Listed, as Home's link does
            String type = extras.getString("type");
            extras.putString("curTab", "0".equals(type) ? "IPOListFragment" : "1".equals(type) ? "IPOAlreadyListedFragment" : null);
            replaceFragment(IPOTabFragment.class, "IPOTabFragment", extras);
        } else if ("stock_detail".equals(action)) {
            Stock stock = new Stock(extras.getString("name"), extras.getString("symbol"), extras.getString("market"));
            stock.setExchange(extras.getString("exchange"));
            stock.setEi(extras.getString("ei"));
            Bundle args = new Bundle();
            args.putParcelable("stock", stock);
            replaceFragment(StockDetailsFragment.class, "StockDetailsFragment", args);
        }
    }

    /**
     * Asks for the start picture sized to this screen and keeps it for the next splash
     * (LogoFragment reads these session keys); no picture clears them.
     */
    private void loadStartPicture() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        rxRequest.subscriber(rxRequest.api(UrlConfig.getTradeApiUrl(), ApiService.class)
                        .startPic(String.valueOf(metrics.widthPixels), String.valueOf(metrics.heightPixels)),
                null, true, new OnDataLoader<AdvertPicInfo>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(AdvertPicInfo result) {
                        Session session = getSession();
                        if (result != null && !TextUtils.isEmpty(result.getImage())) {
                            session.saveString("startup_logo_picture", result.getImage());
                            session.saveString("startup_logo_picture_click_url", result.getUrl());
                            session.saveString("startup_logo_picture_name", result.getName());
                        } else {
                            session.remove("startup_logo_picture");
                            session.remove("startup_logo_picture_click_url");
                            session.remove("startup_logo_picture_name");
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Log.d(TAG, "startPic onFailure code:" + code + "," + message);
                    }
                });
    }

    /**
     * After a login the login screen leaves (a screen that asked for its result gets it); then the
     * screen named by loginTo opens with loginExtras, on tab loginModule when one is given. Trade
     * opens through the Trade tab, which checks the account's state.
     */
    public void navigateAfterLogin(String loginTo, Bundle loginExtras, int loginModule) {
        popBackStack();
        if (TextUtils.isEmpty(loginTo)) {
            return;
        }
        if (TradeFragment.class.getName().equals(loginTo)) {
            findViewById(R.id.layout_menu_trade).performClick();
            return;
        }
        try {
            Class<?> cls = Class.forName(loginTo);
            if (loginModule > 0) {
                setContentFragment(cls, cls.getSimpleName(), loginExtras, loginModule);
            } else {
                replaceFragment(cls, cls.getSimpleName(), loginExtras);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "navigateAfterLogin " + loginTo, e);
        }
    }

    /** Another account of the login is now the current one: analytics follows it. */
    public void onAccountSwitched() {
        AccountManager accountManager = AccountManager.getInstance(this);
        AnalyticsProvider.getInstance().login(accountManager.getUid());
        AnalyticsProvider.getInstance().profileSet(EventConstants.userInfo(this, accountManager.getUser()));
    }

    /** The quote lists reload: their quote rights and watchlist belong to the current account. */
    public void refreshBrokerViews() {
        ObserverManager observerManager = (ObserverManager) ((CoreApplication) getApplication()).getAppService("ObserverManager");
        observerManager.post("selfRefresh", true);
        observerManager.post("marketRefresh", true);
        observerManager.post("recomendRefresh", true);
    }

    /** The current trade account changed (e.g. its Saxo login completed). */
    public void onTradeAccountChanged() {
        onAccountSwitched();
        refreshBrokerViews();
    }

    /** The theme or the up/down colours changed: the screens are built again with them. */
    public void refreshTheme() {
        recreate();
    }

    /** The user asked for customer service by phone (no chat agent). */
    public void onContactCustomerService() {
        AnalyticsProvider.getInstance().track2("contact_customer_service", EventConstants.entranceOnly(getString(R.string.contact_service_call)));
    }

    @Override
    protected void onDestroy() {
        rxRequest.unAllSubscription();
        super.onDestroy();
        if (isFinishing()) {
            QuoteBridge.getInstance().disconnect();
            ((CoreApplication) getApplication()).exit();
        }
    }
}
