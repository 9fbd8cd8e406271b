/*
 * Robolectric tests that drive the app's home, web, settings, push, share, update and analytics
 * screens against a local StubServer that runs for the whole class. A screen is opened either
 * inside DynamicActivity through open(), which passes the screen's class name and an argument
 * Bundle, or over a freshly set-up MainActivity through settings() or replaceFragment.
 * Asynchronous work is waited for with await, which idles the main looper in 50 ms steps until a
 * condition holds, and texts, screenText and withText walk the view tree to read or find shown
 * text. The tests share process-wide state, namely the server, singletons such as PushProvider,
 * RedDotManager and ThemeFactory, and the app Session, so several of them first reset or read that
 * state before they act.
 */
package com.lorneza.app.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorneza.app.R;
import cn.bingoogolapple.bgabanner.BGABanner;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.fragment.BullManFragment;
import com.lorneza.app.fragment.HomeFragment;
import com.lorneza.app.fragment.MarketsFragment;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.im.ChatFragment;
import com.lorneza.app.RedDotManager;
import com.lorneza.app.AccountManager;
import com.lorneza.app.activity.MainActivity;
import com.huawei.hms.support.api.push.PushReceiver;
import mobi.brisatia.mobile.base.BaseNavigationFragmentActivity;
import mobi.brisatia.mobile.sdk.push.PushProvider;
import io.rong.push.notification.PushMessageReceiver;
import com.lorneza.app.fragment.more.AboutFragment;
import com.lorneza.app.fragment.more.FeedbackFragment;
import com.lorneza.app.fragment.more.SettingsFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.view.badgeview.BadgeTextView;
import com.lorneza.app.image.ImageLoader;
import mobi.brisatia.mobile.utils.TimeUtils;

import mobi.brisatia.mobile.CoreApplication;
import com.lorneza.app.js.JsCallback;
import com.lorneza.app.js.WebJsBridge;
import com.lorneza.app.stock.quote2.QuoteBridge;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import mobi.brisatia.mobile.Session;

import org.json.JSONObject;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemProperties;
import java.nio.charset.StandardCharsets;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, web, settings, push, share and analytics jobs (W*, ST*, P*, SS1, A1) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeWebSettingsJobsTest {

    /**
     * Runs once before any test, because every screen below gets its network replies from this
     * server.
     */
    @BeforeClass
    public static void startServer() {
        // Must finish before the first test, since opening a screen can send requests at once.
        StubServer.start();
    }

    /**
     * Runs once after the last test of the class.
     */
    @AfterClass
    public static void stopServer() {
        // Stops the server so it does not outlive the class.
        StubServer.stop();
    }

    /** Opens a screen in DynamicActivity as the app does. */
    private static Activity open(Class<?> screen, Bundle args) {
        // Builds the same kind of intent the app uses for DynamicActivity, with "class" naming the
        // screen to show and "args" carrying its arguments.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class);
        intent.putExtra("class", screen.getName());
        // A null args becomes an empty Bundle, so the screen never receives a missing "args"
        // extra.
        intent.putExtra("args", args == null ? new Bundle() : args);
        // setup() drives the activity through create, start and resume, so the screen's views
        // exist when the activity is returned.
        return Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (at most 60 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1200 rounds of about 50 ms each gives the 60 s bound, and the loop ends early
        // once done is true. A timeout does not fail here; the caller's next assertion reports it.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            // Runs the tasks queued on the main looper so that results posted from background
            // threads are delivered, and the sleep gives those threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs any task posted in the same round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that appends the text of each shown TextView in child order. Because
     * isShown is false when the view or any ancestor is hidden, text on hidden parts is left out,
     * while buttons and edit fields, being TextViews, are included.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns all visible text of the window as one string, for contains checks on what the user
     * sees.
     */
    private static String screenText(Activity a) {
        // Joins with "|", so views showing "A" and "B" give "A|B" and a check cannot match across
        // two views by accident unless it includes the separator.
        return String.join("|", texts(a.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** W3: the home page draws the operations, the selected stocks with live prices and the news section. */
    @Test
    public void homeShowsOperationsSelectedStocksWithQuotesAndNews() throws Exception {
        Activity a = open(HomeFragment.class, null);
        // Connects the quote bridge so that the selected stocks can receive the prices waited for
        // below.
        QuoteBridge.getInstance().connect(false);
        // The news header "要闻" is the sign that Home has drawn its sections.
        await(() -> screenText(a).contains("要闻"));
        String text = screenText(a);
        assertTrue(text, text.contains("新股中心") && text.contains("精选股票") && text.contains("要闻"));
        LinearLayout picks = a.findViewById(R.id.linear_stock_selected);
        // The stub server's data yields exactly three selected-stock rows.
        assertEquals(3, picks.getChildCount());
        TextView price = picks.getChildAt(0).findViewById(R.id.text_stock_price);
        // The pattern accepts only digits and dots, so any other text in the price field keeps the
        // wait going until a price arrives.
        await(() -> price.getText().toString().matches("[0-9.]+"));
        assertTrue(price.getText().toString(), price.getText().toString().matches("[0-9.]+"));
        // Confirms that Home asked the server for its start picture.
        assertNotNull(StubServer.get().lastRequest("/app/startPic/home"));
    }

    /**
     * WebFragment reads its page from "web_url" and its title from "web_title".
     */
    private static WebView openWeb(String url) {
        Bundle args = new Bundle();
        args.putString("web_url", url);
        args.putString("web_title", "News");
        Activity a = open(WebFragment.class, args);
        return a.findViewById(R.id.webView);
    }

    /** W1: the browser loads its URL with the app's cookies, and the page's fdzq calls reach the screen. */
    @Test
    public void webLoadsWithCookiesAndServesTheJsBridge() throws Exception {
        String url = "https://mobile.broker.example/app-h5/module/news?id=1";
        WebView web = openWeb(url);
        // The WebView shadow records the last URL passed to loadUrl, so this proves the page was
        // loaded as given.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Cookies are looked up by host, and only the cookie names are checked, not their values.
        String cookies = CookieManager.getInstance().getCookie("mobile.broker.example");
        assertTrue(cookies, cookies.contains("appVersion=") && cookies.contains("apptheme="));

        // Fetches the object registered under the name "fdzq", which is what the page's script
        // calls.
        WebJsBridge fdzq = (WebJsBridge) shadowOf(web).getJavascriptInterface("fdzq");
        assertEquals(url, fdzq.getUrl());
        // A page-side openUrl must load the new address in this same WebView.
        fdzq.openUrl("https://mobile.broker.example/fdzq/gift");
        assertEquals("https://mobile.broker.example/fdzq/gift", shadowOf(web).getLastLoadedUrl());
        ((JsCallback) fragmentOf(web)).callJavascript("onResult", "{\"ok\":1}");
        // callJavascript wraps its argument in single quotes after the function name, so
        // ("onResult", "{\"ok\":1}") runs onResult('{"ok":1}').
        assertEquals("onResult('{\"ok\":1}')", shadowOf(web).getLastEvaluatedJavascript());
    }

    /** W1: a PDF opens in the viewer, tel: dials, weixin: starts WeChat. */
    @Test
    public void webRoutesPdfTelAndWeixinLinks() throws Exception {
        // Each case below is handed straight to the client, as the WebView would do when a link is
        // followed.
        WebView web = openWeb("https://mobile.broker.example/app-h5/module/news?id=1");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handled the URL itself; a .pdf address is reloaded
        // through the app's PDF viewer page with the file passed as the file= parameter.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://apitrade.broker.example/a.pdf"));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("pdf/web/viewer.html?file="));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:95555"));
        // getNextStartedActivity removes the intent it returns, so each later call sees the next
        // started activity.
        Intent dial = shadowOf((Activity) web.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95555", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://"));
        // The weixin: link is started for a result, so it sits in the for-result queue and not in
        // the one read above.
        Intent wechat = shadowOf((Activity) web.getContext()).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
    }

    /**
     * Looks up the screen's WebFragment, which the browser screen adds under the tag
     * "WebFragment".
     */
    private static Fragment fragmentOf(View view) {
        // Returns null when no fragment with that tag is present.
        return ((FragmentActivity) view.getContext()).getSupportFragmentManager().findFragmentByTag("WebFragment");
    }

    /** The launcher as the app starts, with the settings screen opened over it. */
    private static ActivityController<MainActivity> settings() {
        // Runs MainActivity's whole start-up as the launcher does, and the settings screen is then
        // put in place of the current fragment.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().replaceFragment(SettingsFragment.class, "SettingsFragment", null);
        // Idling commits the fragment transaction, so the settings views exist before any click.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Clicks the view with that id in MainActivity's current window.
     */
    private static void click(ActivityController<MainActivity> main, int id) {
        // The idle that follows lets posted handlers and fragment transactions run before the
        // caller asserts.
        main.get().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ST2: settings → theme; light then black switch the theme, save it and redraw the app; the chosen one does nothing. */
    @Test
    public void themeSwitchesBetweenLightAndBlack() {
        ActivityController<MainActivity> main = settings();
        click(main, R.id.layout_settings_theme);
        // Black is selected at first, as the starting theme of the test app.
        assertTrue(main.get().findViewById(R.id.image_settings_theme_black).isSelected());
        MainActivity before = main.get();
        // Choosing the theme already in use must not rebuild the activity, which the assertSame
        // below checks.
        click(main, R.id.layout_settings_theme_black);
        assertSame(before, main.get());
        // Choosing light changes the theme, saves it and rebuilds the screen.
        click(main, R.id.layout_settings_theme_light);
        assertEquals(ThemeFactory.TYPE_LIGHT, ThemeFactory.instance().getDefaultThemeType());
        // The saved value for the light theme is 1 under "THEME_TYPE", and the default of 0 in the
        // call keeps a missing key from passing.
        assertEquals(1, ((CoreApplication) RuntimeEnvironment.getApplication()).getSession().getInt("THEME_TYPE", 0));
        // The activity shown before the switch has been destroyed, showing the app was redrawn.
        assertTrue(before.isDestroyed());
        // Switching back from the rebuilt screen restores the black theme.
        click(main, R.id.layout_settings_theme_black);
        assertEquals(ThemeFactory.TYPE_BLACK, ThemeFactory.instance().getDefaultThemeType());
    }

    /** ST3: settings → colours; green-up turns the price colours round and is kept. */
    @Test
    public void priceColoursSwitchToGreenUp() {
        ActivityController<MainActivity> main = settings();
        click(main, R.id.layout_settings_color);
        // The default colour choice is selected before anything is changed.
        assertTrue(main.get().findViewById(R.id.image_settings_color_default).isSelected());
        click(main, R.id.layout_settings_color_reverse);
        assertFalse(ThemeFactory.instance().getDefaultTheme().isRedUpGreenDown());
        // The default of true makes the check pass only when false was actually saved under
        // "THEME_REDUPGREENDOWN".
        assertFalse(((CoreApplication) RuntimeEnvironment.getApplication()).getSession().getBoolean("THEME_REDUPGREENDOWN", true));
    }

    /** Makes this device a Huawei one, with HMS when hms is true, and starts the push platform as the app does. */
    private static void huaweiDevice(boolean hms) {
        Application app = RuntimeEnvironment.getApplication();
        // The maker name and the EMUI system property together describe a Huawei device.
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "14");
        if (hms) {
            // HMS counts as present when a package named com.huawei.hwid is installed; with hms
            // false none is installed.
            PackageInfo hwid = new PackageInfo();
            hwid.packageName = "com.huawei.hwid";
            hwid.versionCode = 20401300;
            shadowOf(app.getPackageManager()).installPackage(hwid);
        }
        // Keeps the message callback set before initPlatform and sets it again afterwards, so
        // pushes that follow still reach the same handler whatever initPlatform sets.
        PushProvider.PushMessageCallback callback = PushProvider.getInstance().getPushMessageCallback();
        PushProvider.initPlatform(app);
        PushProvider.getInstance().setPushMessageCallback(callback);
    }

    /** P1: Jiguang on other makers and on Huawei without HMS; Huawei HMS where it is. */
    @Test
    public void pushPlatformIsChosenByDevice() {
        // The default Robolectric device is not a Huawei one, so Jiguang is chosen.
        assertEquals(PushProvider.Platform.JIGUANG, PushProvider.getInstance().getPlatform());
        huaweiDevice(false);
        assertEquals(PushProvider.Platform.JIGUANG, PushProvider.getInstance().getPlatform());
        huaweiDevice(true);
        assertEquals(PushProvider.Platform.HUAWEI, PushProvider.getInstance().getPlatform());
    }

    /** P2: a pushed message shows a notification on channel 102 and counts a red dot; opening it routes by type. */
    @Test
    public void pushIsShownAndOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        huaweiDevice(true);
        // Reads the current count first, so the check below does not depend on what earlier tests
        // left.
        int dots = RedDotManager.getInstance(app).getMineRedDot();
        // The page is a JSON object turned into a string, and it becomes the "data" of the extras.
        String page = new JSONObject().put("title", "开户礼包").put("url", "https://mobile.broker.example/fdzq/gift").toString();
        // "extras" is itself a JSON string nested inside the message, carrying the type
        // "openWebView" and the page.
        String msg = new JSONObject().put("title", "活动").put("msg", "开户送礼").put("extras",
                new JSONObject().put("type", "openWebView").put("data", page).toString()).toString();
        // The message travels as UTF-8 bytes in "msg_data", and setPackage keeps the broadcast
        // within the app's own receivers.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("msg_data", msg.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        // One pushed message raises Mine's red dot by exactly one.
        assertEquals(dots + 1, RedDotManager.getInstance(app).getMineRedDot());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The notification posted last is the one for this message.
        Notification n = shown.get(shown.size() - 1);
        assertEquals("102", n.getChannelId());
        assertEquals("活动", n.extras.getString(Notification.EXTRA_TITLE));
        // A message without extras is shown as well.
        app.sendBroadcast(new Intent(PushReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra("msg_data", new JSONObject().put("title", "通知").put("msg", "系统维护").toString().getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Searches every notification for the title instead of taking the last one.
        assertTrue(all.stream().anyMatch(shownOne -> "通知".equals(shownOne.extras.getString(Notification.EXTRA_TITLE))));

        // Starts MainActivity with the intent saved in the notification's PendingIntent, as
        // tapping the notification would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // For "openWebView", MainActivity starts DynamicActivity with WebFragment and the page's
        // url as web_url.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebFragment.class.getName(), web.getStringExtra("class"));
        assertEquals("https://mobile.broker.example/fdzq/gift", web.getBundleExtra("args").getString("web_url"));

        // An intent with action "ipoList" and type "1" must open the IPO tabs on the listed-shares
        // tab.
        Intent ipo = new Intent(app, MainActivity.class).putExtra("action", "ipoList").putExtra("type", "1");
        MainActivity second = Robolectric.buildActivity(MainActivity.class, ipo).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab screen is found by its fragment tag, and its TabHost holds the current tab.
        Fragment ipoTabs = second.getSupportFragmentManager().findFragmentByTag("IPOTabFragment");
        assertEquals("IPOAlreadyListedFragment", ((TabHost) ipoTabs.getView().findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    /** W3 and A1: an operation opens its web page, and its "common_function" event reaches the collector. */
    @Test
    public void homeOperationOpensItsPageAndIsTracked() throws Exception {
        Activity a = open(HomeFragment.class, null);
        RecyclerView grid = a.findViewById(R.id.recycler_common);
        // The operations grid fills only after the server's reply arrives.
        await(() -> grid.getChildCount() > 0);
        // The first operation is the one labelled "新股中心", as the event check below shows.
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = a.findViewById(R.id.webView);
        // The operation's page opens in the WebView of this same activity.
        assertEquals("https://mobile.broker.example/fdzq/ipo", shadowOf(web).getLastLoadedUrl());

        // normal permissions, granted at install on a device
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Sends the queued analytics events now instead of waiting for the SDK's own schedule.
        SensorsDataAPI.sharedInstance().flush();
        await(() -> StubServer.get().analyticsEvents().toString().contains("common_function"));
        String events = StubServer.get().analyticsEvents().toString();
        // Both the event name and the operation's label must be in what the collector received.
        assertTrue(events, events.contains("\"event\":\"common_function\"") && events.contains("新股中心"));
    }

    /** W3: the day's popup picture shows over Home and its tap opens its page; once it showed, Home asks no more that day. */
    @Test
    public void homePopupShowsOnceADay() throws Exception {
        // the HTTP cache outlives the app between tests: start as a fresh install, with none
        if (ApiRetrofit.getCacheClient() != null) {
            // Empties the HTTP cache so the popup reply comes from the server again.
            ApiRetrofit.getCacheClient().cache().evictAll();
        }
        // the replies come once the screen is up (the local stub can answer before the window is attached, when Home drops the popup)
        TestScheduler network = new TestScheduler();
        // Every IO-scheduler task is routed to the TestScheduler and held there until
        // triggerActions.
        RxJavaHooks.setOnIOScheduler(io -> network);
        Activity a = open(HomeFragment.class, null);
        // Resetting the hook right after opening leaves all later IO work on the normal scheduler.
        RxJavaHooks.setOnIOScheduler(null);
        // Runs the held network work now that the screen is up.
        network.triggerActions();
        // Waits for a dialog that contains the advert picture view, which marks it as the popup.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.image_advert) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        Session session = ((CoreApplication) a.getApplication()).getSession();
        // "start_pic" in the Session records the day the popup was shown.
        await(() -> session.getString("start_pic", null) != null);
        popup.findViewById(R.id.image_advert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the picture closes the popup and then opens its page.
        assertFalse(popup.isShowing());
        assertEquals("https://mobile.broker.example/fdzq/gift", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());

        // Opens Home a second time on the same day.
        open(HomeFragment.class, null);
        // This wait runs to its full 60 s when no new dialog appears, which is the expected case.
        await(() -> ShadowDialog.getLatestDialog() != popup);
        // The latest dialog is still the first popup, so Home showed none the second time.
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    /** W3: a tab tapped while Home's popup picture loads leaves Home; the picture, once loaded, still marks the day. */
    @Test
    public void homeLeftWhileItsPopupLoads() throws Exception {
        // Empties the HTTP cache so the popup is requested again in this test.
        if (ApiRetrofit.getCacheClient() != null) {
            ApiRetrofit.getCacheClient().cache().evictAll();
        }
        // Clears the memory image cache so the picture must load anew, which leaves time between
        // the popup showing and its picture arriving.
        ImageLoader.getInstance().clearMemory();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Taps the Home tab, which opens Home and starts the popup request.
        main.get().findViewById(R.id.layout_menu_home).performClick();
        // one task at a time: the tab is tapped right after the popup shows, its picture not yet there
        for (int i = 0; i < 12000 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.image_advert) == null); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Tapping Mine leaves Home while the picture is still loading.
        click(main, R.id.layout_menu_mine);
        Session session = ((CoreApplication) main.get().getApplication()).getSession();
        // Waits for the day marker that the loaded picture writes.
        await(() -> session.getString("start_pic", null) != null);
        // The marker equals TimeUtils.getCurrentDate(), so it is today's date string.
        assertEquals(TimeUtils.getCurrentDate(), session.getString("start_pic", null));
    }

    /** W3: Home shows the new shares where they stand, the videos and the sections' banners; a card, a video and a banner open their pages. */
    @Test
    public void homeNewSharesVideosAndBannersOpenTheirPages() throws Exception {
        Activity a = open(HomeFragment.class, null);
        LinearLayout videos = a.findViewById(R.id.linear_video_selected);
        // The two video rows appear once the home data has arrived.
        await(() -> videos.getChildCount() == 2);
        String text = screenText(a);
        assertTrue(text, text.contains("星河科技 02888") && text.contains("Entry fee HK$4848.37, subscribe until")
                && text.contains("三分钟看懂港股打新") && text.contains("美股盘前盘后怎么交易"));
        // The banner of the fourth ad section is on screen.
        assertTrue(a.findViewById(R.id.viewpager_home_ad4).isShown());
        List<String> opened = new ArrayList<>();
        // Pass 0 taps the new-share card, pass 1 the second video and pass 2 the first banner
        // item.
        for (int i = 0; i < 3; i++) {
            // Each page is opened from Home, shown again by Back after the one before.
            await(() -> a.findViewById(R.id.linear_video_selected) != null
                    && ((LinearLayout) a.findViewById(R.id.linear_video_selected)).getChildCount() == 2);
            // Picks the view to tap for this pass: the card is found by its text and the video by
            // its row.
            View tap = i == 0 ? withText(a.getWindow().getDecorView(), "星河科技 02888")
                    : i == 1 ? ((LinearLayout) a.findViewById(R.id.linear_video_selected)).getChildAt(1)
                    : ((BGABanner) a.findViewById(R.id.viewpager_home_ad4)).getItemView(0);
            // The found view may not handle clicks itself, so this climbs to the nearest clickable
            // ancestor.
            while (!tap.isClickable()) {
                tap = (View) tap.getParent();
            }
            tap.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The opened page is read from the WebFragment's own arguments.
            Fragment web = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("WebFragment");
            opened.add(web.getArguments().getString("web_url"));
            ((BaseNavigationFragmentActivity) a).popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The URLs are recorded in tap order: card, then video, then banner.
        assertEquals("[https://mobile.broker.example/fdzq/ipo?symbol=02888, https://mobile.broker.example/app-h5/module/video?id=2, "
                + "https://mobile.broker.example/fdzq/gift]", opened.toString());
    }

    /** W3: with WeChat installed, a mini-program operation hands its user name and path to WeChat. */
    @Test
    public void homeMiniProgramOpensInWeChat() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Reads the signature the WeChat SDK expects through reflection, so the installed package
        // passes the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Installs the signed package so the app treats WeChat as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // WeChat's side: its provider receives the launch query
        List<String> asked = new ArrayList<>();
        // Registers a provider under the authority the SDK queries, so the launch query lands
        // here.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Records the query path and selection arguments joined by commas, and answers with a
            // null cursor.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                asked.add(uri.getPath() + " " + String.join(",", args));
                return null;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });

        Activity a = open(HomeFragment.class, null);
        RecyclerView grid = a.findViewById(R.id.recycler_common);
        // Waits until the grid has at least four operations, since the fourth is tapped.
        await(() -> grid.getChildCount() > 3);
        // The fourth operation is the mini-program entry.
        grid.getChildAt(3).performClick();
        // The five arguments come joined by commas, so an empty last argument shows as a trailing
        // comma.
        assertEquals("[/launchWXMiniprogram YOUR_WECHAT_APP_ID,gh_5f2a8c91d0e4,pages/index/index?from=app,0,]", asked.toString());
    }

    /** W2: the BullMan tab loads the ranking page. */
    @Test
    public void bullManLoadsTheRankingPage() {
        Activity a = open(BullManFragment.class, null);
        WebView web = a.findViewById(R.id.webView);
        // Only the start of the ranking URL is checked, so any query parameters the tab adds are
        // allowed.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://tg.broker.example/special/bulllistman"));
    }

    /** ST4: settings → message push; turning the switch off is kept. */
    @Test
    public void pushSwitchIsKept() {
        ActivityController<MainActivity> main = settings();
        // Opens the message push page within settings.
        click(main, R.id.layout_settings_message_switch);
        CompoundButton push = main.get().findViewById(R.id.settings_message_switch);
        // Push is on before the user changes it.
        assertTrue(push.isChecked());
        push.performClick();
        // With a default of true, this passes only when false was stored under "MESSAGE_PUSH".
        assertFalse(((CoreApplication) RuntimeEnvironment.getApplication()).getSession().getBoolean("MESSAGE_PUSH", true));
    }

    /** SS1: a page's share to WeChat where WeChat is missing tells the user and answers the page with 1. */
    @Test
    public void shareToMissingWeChatAnswersThePage() throws Exception {
        WebView web = openWeb("https://mobile.broker.example/app-h5/module/news?id=1");
        // The share call comes through the same "fdzq" object the page uses.
        WebJsBridge fdzq = (WebJsBridge) shadowOf(web).getJavascriptInterface("fdzq");
        // The share request is JSON naming the channel, title and URL, and WeChat is not installed
        // in this test.
        fdzq.share("{\"channel\":\"wechat\",\"title\":\"要闻\",\"url\":\"https://mobile.broker.example/app-h5/module/news?id=1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // The page's onShareResult callback is answered with '1'.
        assertEquals("onShareResult('1')", shadowOf(web).getLastEvaluatedJavascript());
        // The user is told that WeChat is not installed.
        assertEquals(web.getContext().getString(R.string.stock_details_share_no_install), ShadowToast.getTextOfLatestToast());
    }

    /** ST1: settings → clear cache → confirm; the caches are cleared and the user told so. */
    @Test
    public void clearCacheAfterConfirming() throws Exception {
        ActivityController<MainActivity> main = settings();
        // Opens the clear-cache dialog.
        click(main, R.id.layout_settings_clear_cache);
        String confirm = main.get().getString(R.string.common_dialog_confirm);
        // Finds the confirm button in the dialog by its label text.
        View button = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), confirm);
        button.performClick();
        String done = main.get().getString(R.string.settings_clear_success);
        // The success toast comes after clearing finishes, so this waits for it.
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    /** ST5: About marks the new version; "update now" downloads the APK and "install" opens the installer with it. */
    @Test
    public void aboutDownloadsAndInstallsTheUpdate() throws Exception {
        Activity a = open(AboutFragment.class, null);
        View dot = a.findViewById(R.id.view_about_us_update_dot);
        // The dot becomes visible once the version check reports a newer version.
        await(() -> dot.getVisibility() == View.VISIBLE);
        // The about text from the server must be on screen.
        assertTrue(screenText(a), screenText(a).contains("local, 2025"));
        a.findViewById(R.id.text_about_us_desc).performClick();
        // The description entry opens the introduction page in the browser screen.
        assertTrue(shadowOf(a).getNextStartedActivity().getBundleExtra("args").getString("web_url").endsWith("fdzq/Account/introduction.html"));

        // The upgrade entry asks for the new version and shows its dialog.
        a.findViewById(R.id.linear_about_us_upgrade).performClick();
        await(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本 2.6.0") != null);
        // Taps the dialog's "update now" button, found by its label.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.dialog_upgrade_now)).performClick();
        // After the tap, the latest dialog is the download progress dialog.
        View progress = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String done = a.getString(R.string.dialog_upgrade_download_success);
        // The success text appears once the APK download has finished.
        await(() -> withText(progress, done) != null);
        View install = withText(progress, a.getString(R.string.dialog_upgrade_install));
        // The install button is enabled only after the download.
        assertTrue(install.isEnabled());
        install.performClick();
        // Installing starts an ACTION_VIEW intent carrying the APK type.
        Intent installer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The data URI points at the downloaded FDZQ.apk.
        assertTrue(installer.getDataString(), installer.getDataString().endsWith("/FDZQ.apk"));
    }

    /** The last badge put over the menu item of that id, or null. */
    private static View badge(Activity a, int menu) {
        // Badges are added as siblings inside the parent of the menu item, so the search runs over
        // that parent's children.
        ViewGroup parent = (ViewGroup) a.findViewById(menu).getParent();
        View badge = null;
        // Every child is checked and the last badge found wins; the result is null when there is
        // none.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeTextView) {
                badge = parent.getChildAt(i);
            }
        }
        return badge;
    }

    /** P4: the message badge on Markets, Trade and Mine comes and goes as the count turns; Home's customer badge shows when an agent's message comes and goes when the chat opens. */
    @Test
    public void badgesFollowTheRedDotEvents() {
        Application app = RuntimeEnvironment.getApplication();
        RedDotManager dots = RedDotManager.getInstance(app);
        // Starts from a count of zero whatever earlier tests left.
        dots.resetMineRedDot();
        // Opens three screens together so that one count change is checked on all of them.
        Activity[] tabs = {open(MarketsFragment.class, null), open(TradeFragment.class, null), open(MineFragment.class, null)};
        // Raising the count from zero shows the badge on every open screen.
        dots.increaseMineRedDotByOne();
        for (Activity a : tabs) {
            assertEquals(View.VISIBLE, badge(a, R.id.menu_message_id).getVisibility());
        }
        // Resetting to zero hides every badge again, with GONE rather than INVISIBLE.
        dots.resetMineRedDot();
        for (Activity a : tabs) {
            assertEquals(View.GONE, badge(a, R.id.menu_message_id).getVisibility());
        }
        dots.increaseMineRedDotByOne();
        // A screen opened after the count is set shows the badge straight away.
        assertEquals(View.VISIBLE, badge(open(MineFragment.class, null), R.id.menu_message_id).getVisibility());

        Activity home = open(HomeFragment.class, null);
        // Home has no customer badge before any agent message has arrived.
        assertEquals(null, badge(home, R.id.menu_customer_id));
        // An IM arrival broadcast carries the sender's name and the message text.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).setPackage(app.getPackageName())
                .putExtra("senderName", "客服小林").putExtra("pushContent", "您好"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge(home, R.id.menu_customer_id).getVisibility());
        // Opening the chat screen hides Home's customer badge.
        open(ChatFragment.class, null);
        assertEquals(View.GONE, badge(home, R.id.menu_customer_id).getVisibility());
    }

    /** P3: an IM push shows on channel 103 under the sender's name and opens the chat. */
    @Test
    public void imPushShowsAndOpensTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        // The same IM arrival broadcast now checks the notification it produces.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).setPackage(app.getPackageName())
                .putExtra("senderName", "客服小王").putExtra("pushContent", "您的问题已处理"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The notification posted last is the one for this IM message.
        Notification n = shown.get(shown.size() - 1);
        assertEquals("103", n.getChannelId());
        assertEquals("客服小王", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的问题已处理", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's saved intent opens DynamicActivity with ChatFragment.
        Intent chat = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DynamicActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatFragment.class.getName(), chat.getStringExtra("class"));
    }

    /** ST7: Mine's contact, school and help entries open their pages in the browser screen. */
    @Test
    public void mineOpensContactSchoolAndHelpPages() {
        Activity a = open(MineFragment.class, null);
        int[] entries = {R.id.text_mine_contacts, R.id.text_mine_class, R.id.text_mine_help};
        String[] pages = {"fdzq/Contact/index.html", "stockschool", "fdzq/Service/index.html"};
        // Entries and expected page endings are paired by index.
        for (int i = 0; i < entries.length; i++) {
            a.findViewById(entries[i]).performClick();
            // Each click's started intent is removed from the queue, so the next pass reads only
            // its own.
            Intent web = shadowOf(a).getNextStartedActivity();
            assertEquals(WebFragment.class.getName(), web.getStringExtra("class"));
            // Only the end of each URL is checked, so the host may vary.
            assertTrue(web.getBundleExtra("args").getString("web_url").endsWith(pages[i]));
        }
    }

    /** ST6: feedback asks a guest to log in; logged in, Mine opens the H5 form, and the native form refuses a short text and sends a long one. */
    @Test
    public void feedbackNeedsLoginThenIsSent() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().replaceFragment(MineFragment.class, "MineFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        // As a guest, tapping feedback brings up the login form, which the next lines fill in.
        click(main, R.id.text_mine_feedback);
        ((TextView) main.get().findViewById(R.id.edit_user_login_mobile)).setText("13800138000");
        ((TextView) main.get().findViewById(R.id.edit_user_login_password)).setText("Passw0rd!");
        click(main, R.id.button_user_login);
        // Login completes on the server's reply, so this waits until the account reports logged
        // in.
        await(() -> AccountManager.getInstance(main.get()).isLoggedIn());
        // Opens Mine again so it is built in the logged-in state.
        main.get().replaceFragment(MineFragment.class, "MineFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.text_mine_feedback);
        // Logged in, feedback opens the H5 feedback form in the browser screen.
        assertTrue(shadowOf(main.get()).getNextStartedActivity().getBundleExtra("args").getString("web_url").endsWith("app-h5/module/feedback.html"));

        // Opens the native feedback form directly.
        main.get().replaceFragment(FeedbackFragment.class, "FeedbackFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        TextView content = main.get().findViewById(R.id.edit_feedback_content);
        content.setText("太慢了");
        click(main, R.id.button_feedback_submit);
        // The short text is refused with a toast, so no request is expected.
        assertEquals(main.get().getString(R.string.feedback_validate_content_short), ShadowToast.getTextOfLatestToast());
        content.setText("行情刷新很快，希望增加港股期权");
        click(main, R.id.button_feedback_submit);
        String thanks = main.get().getString(R.string.feedback_success);
        // The thank-you toast follows the server's reply.
        await(() -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        // The server received exactly the long text as its "content" parameter.
        assertEquals("行情刷新很快，希望增加港股期权", StubServer.get().lastRequest("/user/feedback/add").param("content"));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null when none does.
     */
    private static View withText(View view, String text) {
        // contentEquals compares characters, so styled text matches its plain content, and hidden
        // views are not skipped.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
