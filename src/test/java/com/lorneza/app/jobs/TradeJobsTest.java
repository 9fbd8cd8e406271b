/*
 * Drives the app's trading screens inside Robolectric against an in-process stub server, with one
 * test for each trade job. The helpers log a seeded customer in through the app's own login
 * request and AccountManager, do the trade login, and open each screen in DynamicActivity the way
 * the app does. Each test then clicks or types into views and waits on the paused main looper with
 * idleUntil until the expected text, toast, dialog or stub-server request appears. The stub
 * server, its store and the AccountManager singleton are shared across tests, so a test that
 * changes the seeded trade password sets it back and a test that leaves a waiting order cancels
 * it.
 */
package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.Start;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.more.FingerprintAuthFragment;
import com.lorneza.app.fragment.more.SettingsFragment;
import com.lorneza.app.fragment.more.TradePasswordFragment;
import com.lorneza.app.fragment.more.TradeSetPasswordFragment;
import com.lorneza.app.fragment.trade.TradeChangePasswordFragment;
import com.lorneza.app.fragment.trade.TradePlaceFragment;
import com.lorneza.app.fragment.trade.TradePositionFragment;
import com.lorneza.app.fragment.trade.TradeResetPasswordFragment;
import com.lorneza.app.model.trade.Order;
import com.lorneza.app.model.trade.OrderResult;
import com.lorneza.app.model.trade.TradeAuth;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.User;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.widget.theme.ThemeFactory;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.util.UrlConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.brisatia.mobile.CoreApplication;
import stubserver.Received;
import stubserver.StubServer;

/** Trade jobs T1-T21 through their screens against the stub broker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TradeJobsTest.App.class)
public class TradeJobsTest {
    /**
     * The day the stub server treats as today for the whole class;
     * tradeRefusesAWrongPasswordAndAnOrderOnAClosedDay switches to another day and restores this
     * one in its finally block.
     */
    static final String WEEKDAY = "2026-12-16";

    /** The application's framework with the app's HTTP clients (the quote, push and IM start-up is not needed). */
    public static class App extends CoreApplication {
        /**
         * Sets up only the HTTP client, the theme factory with theme 0 and the quote bridge over
         * the cache directory; t7 and t9 call QuoteBridge.getInstance().connect, so the bridge has
         * to exist before any screen opens.
         */
        @Override
        protected void init() {
            ApiRetrofit.createInstance(this, getCacheDir());
            ThemeFactory.createInstance(this).setDefaultTheme(0);
            QuoteBridge.init(this, getCacheDir().getPath());
        }
    }

    /**
     * A single stub server is started once, before any test, and serves all of them, so its store
     * keeps whatever earlier tests did.
     */
    @BeforeClass
    public static void startServer() {
        System.setProperty("stubserver.today", WEEKDAY); // orders go in on a trading day, whatever day the tests run
        StubServer.start();
    }

    /**
     * Stops the shared server after the last test in the class.
     */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Polls the condition for up to 60 seconds. Each round runs everything queued on the paused
     * main looper, which delivers callbacks and UI updates posted from replies, then sleeps 5 ms
     * so work off the main thread can progress. The condition is checked once more after the loop,
     * so a wait that never comes true fails with "no answer" instead of hanging; a request whose
     * ignored onFailure fires shows up this way.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done.call());
    }

    /** Logs the seeded HK customer in through the app's login request and AccountManager. */
    static AccountManager login(String region, String mobile, String password) throws Exception {
        // -1 tells the next overload to take the account the reply marks as current.
        return login(region, mobile, password, -1);
    }

    /** The same, with the broker account at that place of the reply's list (-1: the reply's current one). */
    static AccountManager login(String region, String mobile, String password, int account) throws Exception {
        UserWrapper reply = loginReply(region, mobile, password);
        // A non-negative index picks that entry of the reply's user list; otherwise the reply's
        // index string is parsed, so an index of "0" selects the first user.
        User user = reply.getList().get(account >= 0 ? account : Integer.parseInt(reply.getIndex()));
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // The key passed along with the user is the region and the mobile joined by a colon.
        accounts.login3(region + ":" + mobile, user);
        return accounts;
    }

    /** The same, on the account of the broker given. */
    static AccountManager login(String region, String mobile, String password, String broker) throws Exception {
        UserWrapper reply = loginReply(region, mobile, password);
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // Each user in the reply whose broker equals the given one is passed to login3, in list
        // order; if none matches, login3 is never called and the manager is returned unchanged.
        for (User user : reply.getList()) {
            if (broker.equals(user.getBroker())) {
                accounts.login3(region + ":" + mobile, user);
            }
        }
        return accounts;
    }

    /** The reply of the app's login request. */
    private static UserWrapper loginReply(String region, String mobile, String password) throws Exception {
        RxApiRequest request = new RxApiRequest();
        // The password goes out as Base64 of a fixed prefix followed by the plain password, the
        // same encoding salted builds and t3 decodes.
        String encoded = Base64.encodeToString(("PASSWORD_SALT_PLACEHOLDER" + password).getBytes(), Base64.DEFAULT);
        // The anonymous callback can only capture effectively final locals, so it stores the reply
        // in a one-element array.
        final UserWrapper[] reply = new UserWrapper[1];
        // onFailure does nothing, so a refused login leaves the slot null and the wait below fails
        // after 60 seconds.
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).login(region, mobile, encoded, ""),
                true, new OnDataLoader<UserWrapper>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(UserWrapper data) {
                        reply[0] = data;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
        idleUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** Opens a screen as the app does: DynamicActivity with the class and its arguments. */
    static FragmentActivity open(Class<?> screen, Bundle args) {
        // The activity gets the fragment's class name and its arguments through the "class" and
        // "args" extras; a null args is replaced by an empty Bundle, so the screen always receives
        // one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class);
        intent.putExtra("class", screen.getName());
        intent.putExtra("args", args == null ? new Bundle() : args);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever the screen posted while starting.
        FragmentActivity activity = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Searches only the activity's top-level fragments; dialogs and sheets added as child
     * fragments are found by passing a getChildFragmentManager().getFragments() list to the other
     * overload.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager().getFragments(), cls);
    }

    /**
     * Returns the first fragment that is an instance of cls, subclasses included, or null if there
     * is none; callers go straight on to getView(), so a missing screen stops the test there.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** The texts a user sees under a view, one string. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text under
        // GONE or INVISIBLE parents never shows up.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text is followed by '|', in depth-first order. A row holding "00700" and
        // then "200" yields "00700|200|", which is why tests search for label and value pairs
        // joined by bars.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        // Children are visited in index order, so texts appear in the same order as the layout's
        // children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the view showing the text, or its first clickable parent. */
    static void click(View root, String text) {
        // withText ignores visibility, so a hidden view with the text can still be found and
        // clicked.
        View v = withText(root, text);
        // On failure the message lists every visible text under root, showing what was on screen
        // instead.
        assertTrue("no " + text + " in " + texts(root), v != null);
        // Labels are often not clickable themselves. The loop climbs to the nearest clickable
        // ancestor, stops at a view whose parent is not a View, and clicks whatever it reached.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles after the click so that posted work, such as a fragment transaction or a new
        // dialog, has already happened when click returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View withText(View view, String text) {
        // contentEquals accepts any CharSequence, so spanned text matches on its characters alone;
        // the whole text must equal the string, not just part of it.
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

    /** The trade login as the password dialog sends it, kept in AccountManager. */
    static void tradeLogin(final AccountManager accounts, String password) throws Exception {
        RxApiRequest request = new RxApiRequest();
        // The trade password uses its own fixed prefix, not the one the user login uses, before
        // the Base64 encoding.
        String encoded = Base64.encodeToString(("TRADE_PASSWORD_SALT_PLACEHOLDER" + password).getBytes(), Base64.DEFAULT);
        // Goes to the server URL for the account's broker type with the login token; on success
        // the trade token is saved in the manager, and that saved token is what isTradeLoggedIn
        // waits for below.
        request.subscriber(request.api(UrlConfig.getServerUrl(accounts.getBrokerType()), ApiService.class)
                .tradeLogin(accounts.getToken(), encoded), true, new OnDataLoader<TradeAuth>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(TradeAuth data) {
                        accounts.saveTradeToken(data.getTradeToken());
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
        // A wrong password reaches the empty onFailure, so this wait fails after 60 seconds rather
        // than returning.
        idleUntil(accounts::isTradeLoggedIn);
    }

    /**
     * The decor view spans the whole activity window but not dialogs, which have windows of their
     * own; dialogs are read through ShadowDialog instead.
     */
    static String screenTexts(FragmentActivity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Unlike idleUntil, this always runs for the full time and asserts nothing; t21 uses it to let
     * a dismissed dialog settle before checking that nothing was sent.
     */
    static void idleFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A limit buy of 01810 well under the market, which waits. */
    static void waitingBuy(AccountManager accounts) throws Exception {
        // Set only in onSuccess, so a refused order keeps it false and the wait times out.
        final boolean[] placed = new boolean[1];
        RxApiRequest request = new RxApiRequest();
        // Placed directly through ApiService rather than through a screen, so the tests of the
        // order lists start with a known waiting order at 10.00 for 200 of 01810.
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).addOrder(accounts.getToken(),
                accounts.getTradeToken(), "HKEX", "B", "01810", "L", "10.00", "200", "STK"), true, new OnDataLoader<OrderResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(OrderResult data) {
                        placed[0] = true;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
        idleUntil(() -> placed[0]);
    }

    /** Cancels the account's waiting orders, which hold cash the other tests count on. */
    static void cancelWaiting(final AccountManager accounts) throws Exception {
        // Final so that the nested callbacks can send cancel requests through the same request
        // object and API.
        final RxApiRequest request = new RxApiRequest();
        final ApiService api = request.api(UrlConfig.getTradeApiUrl(), ApiService.class);
        // Starts at -1 rather than 0 so the wait below cannot end before the list arrives. The
        // reply sets it to the number of orders and each successful cancel subtracts one: three
        // orders give 3, then 2, 1, 0. An empty list makes it 0 at once, while a failed cancel
        // keeps it above 0 until the wait fails.
        final int[] left = {-1};
        // todayOrder is called with "2", and the order list is read from the reply's "list" field.
        request.subscriber(api.todayOrder(accounts.getToken(), "2"), "list", true, new OnDataLoader<List<Order>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<Order> orders) {
                left[0] = orders.size();
                for (Order order : orders) {
                    // Sends one cancel for each order from inside the list callback, each with the
                    // trade token, without waiting for earlier cancels to finish.
                    request.subscriber(api.cancelrder(accounts.getToken(), accounts.getTradeToken(), order.getOrder_no()),
                            true, new OnDataLoader<String>() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(String data) {
                                    // Only a successful cancel counts down, so a refused one keeps
                                    // idleUntil below from returning true.
                                    left[0]--;
                                }

                                @Override
                                public void onFailure(String code, String msg) {
                                }
                            });
                }
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        });
        idleUntil(() -> left[0] == 0);
    }

    @Test
    public void t1HubShowsTheAccountAndItsPositions() throws Exception {
        // Does the trade login first, so the hub shows the account's figures and positions rather
        // than asking for the password.
        tradeLogin(login("86", "13800138000", "Passw0rd!"), "123456");
        final FragmentActivity a = open(TradeFragment.class, null);
        // Waits for the symbol before reading the screen once, so the position rows have loaded
        // when the assertions run.
        idleUntil(() -> screenTexts(a).contains("01810"));
        String shown = screenTexts(a);
        // Each label and its value sit in separate text views, so in the collected text a value
        // follows its label after a single bar.
        assertTrue(shown, shown.contains("Total assets (HKD)|") && shown.contains("|About CNY 0.00|") && shown.contains("Buying power|23.90万|"));
        // Each position row reads name, symbol, quantity and a further figure, one text view each.
        assertTrue(shown, shown.contains("腾讯控股|00700|200|350|") && shown.contains("小米集团-W|01810|2000|14|"));
        // The tab label is not clickable itself, so click climbs to its parent; the empty-list
        // text confirms that the tab loaded.
        click(a.getWindow().getDecorView(), "Today's orders");
        idleUntil(() -> screenTexts(a).contains("No orders today"));
    }

    @Test
    public void t2TradeLoginByPasswordBeforeBuying() throws Exception {
        // Only the user login is done, so tapping Buy first shows the trade password dialog as a
        // child fragment of the hub.
        login("86", "13800138000", "Passw0rd!");
        final FragmentActivity a = open(TradeFragment.class, null);
        click(a.getWindow().getDecorView(), "Buy");
        View v = find(find(a, TradeFragment.class).getChildFragmentManager().getFragments(), TradePasswordFragment.class).getView();
        // The dialog's tip names the broker account it logs into.
        assertEquals("Account: H1000001", ((TextView) v.findViewById(R.id.text_tips)).getText().toString());
        ((EditText) v.findViewById(R.id.edit_content_login_password)).setText("000000");
        // A wrong password first; the toast carries the server's message with the number of tries
        // left.
        v.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("交易密码错误，还可尝试4次", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.edit_content_login_password)).setText("123456");
        v.findViewById(R.id.btn_ok).performClick();
        // After the right password the buy screen opens, and the manager holds a trade token.
        idleUntil(() -> find(a, TradePlaceFragment.class) != null);
        assertTrue(AccountManager.getInstance(a).isTradeLoggedIn());
    }

    /** The buy screen of Xiaomi (01810, 200 a lot, last 15), as a stock's Buy opens it. */
    private static FragmentActivity buyXiaomi() {
        // The Stock travels as a Parcelable under "stock" with side "B" under "bsflag", the same
        // key t7 checks on the order screen that a Sell opens.
        Stock stock = new Stock();
        stock.setExchange("HKEX");
        stock.setSymbol("01810");
        stock.setName("Xiaomi");
        stock.setTradingUnit(200);
        stock.setLastPrice(15);
        Bundle args = new Bundle();
        args.putParcelable("stock", stock);
        args.putString("bsflag", "B");
        return open(TradePlaceFragment.class, args);
    }

    @Test
    public void t6BuyIsConfirmedWithTheBrokersFeesAndSent() throws Exception {
        tradeLogin(login("86", "13800138000", "Passw0rd!"), "123456");
        final FragmentActivity a = buyXiaomi();
        // Submits only after 200000.00 appears on the screen.
        idleUntil(() -> screenTexts(a).contains("200000.00"));
        // Submitting does not send the order yet; it opens a confirmation dialog, which has a
        // window of its own.
        a.findViewById(R.id.button_place_submit).performClick();
        idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Confirm"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the broker's own fees, from orderCharge
        assertTrue(texts(dialog), texts(dialog).contains("Price 15.00, quantity 200\n佣金: 100.00\n印花税: 3.00"));
        click(dialog, "Confirm");
        // Confirming sends the order and the screen finishes. The stub's last orderActionAdd then
        // carries side B, symbol 01810, one lot of 200 as the quantity and the last price 15 as
        // "15.00".
        idleUntil(a::isFinishing);
        Received order = StubServer.get().lastRequest("/trade/index/orderActionAdd");
        assertEquals("B 01810 200 15.00", order.param("bs_flag") + " " + order.param("symbol") + " "
                + order.param("qty") + " " + order.param("price"));
    }

    @Test
    public void t8TodaysOrderIsCancelledFromTheHub() throws Exception {
        final AccountManager accounts = login("86", "13800138000", "Passw0rd!");
        tradeLogin(accounts, "123456");
        // waitingBuy supplies a waiting order for the hub to list and cancel.
        waitingBuy(accounts);
        final FragmentActivity a = open(TradeFragment.class, null);
        click(a.getWindow().getDecorView(), "Today's orders");
        idleUntil(() -> a.findViewById(R.id.list_item_order_cancel) != null);
        // The row's cancel control opens a dialog, and its "Cancel order" button sends
        // orderActionCancel.
        a.findViewById(R.id.list_item_order_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel order");
        idleUntil(() -> "Order cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // The add and the cancel must carry the same token parameter, so the cancel goes out for
        // the same logged-in user who placed the order.
        assertEquals(StubServer.get().lastRequest("/trade/index/orderActionAdd").param("token"),
                StubServer.get().lastRequest("/trade/index/orderActionCancel").param("token"));
    }

    @Test
    public void t3FirstTradePasswordIsSetBeforeBuying() throws Exception {
        // The seeded user whose opened HK account has no trade password yet.
        login("86", "13600136000", "Passw0rd!");
        // This user has no trade password, so Buy shows the set-password form instead of the login
        // dialog.
        final FragmentActivity a = open(TradeFragment.class, null);
        click(a.getWindow().getDecorView(), "Buy");
        View v = find(find(a, TradeFragment.class).getChildFragmentManager().getFragments(), TradeSetPasswordFragment.class).getView();
        ((EditText) v.findViewById(R.id.edit_content_login_password)).setText("246810");
        ((EditText) v.findViewById(R.id.edit_content_login_repassword)).setText("246811");
        v.findViewById(R.id.btn_ok).performClick();
        // Unequal entries are refused by the app before anything is sent, so the toast can be read
        // without idling.
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        // The broker takes 6 to 16 characters.
        ((EditText) v.findViewById(R.id.edit_content_login_password)).setText("24681");
        ((EditText) v.findViewById(R.id.edit_content_login_repassword)).setText("24681");
        v.findViewById(R.id.btn_ok).performClick();
        // The five-digit password is refused by the server, and its message arrives as a toast
        // after the reply, so this one needs a wait.
        idleUntil(() -> "交易密码须为6-16位".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) v.findViewById(R.id.edit_content_login_password)).setText("246810");
        ((EditText) v.findViewById(R.id.edit_content_login_repassword)).setText("246810");
        v.findViewById(R.id.btn_ok).performClick();
        // A valid pair sets the password, logs trading in and opens the buy screen.
        idleUntil(() -> find(a, TradePlaceFragment.class) != null);
        assertTrue(AccountManager.getInstance(a).isTradeLoggedIn());
        // The initialPwd request carries the new password under the login prefix; decoding it and
        // stripping the prefix must give back 246810.
        assertEquals("246810", new String(Base64.decode(StubServer.get().lastRequest("/trade/index/initialPwd")
                .param("password"), Base64.DEFAULT)).replace("PASSWORD_SALT_PLACEHOLDER", ""));
    }

    @Test
    public void t4TradePasswordIsChangedFromSettings() throws Exception {
        // Takes the reply's second account, index 1, rather than the current one.
        AccountManager accounts = login("86", "13800138000", "Passw0rd!", 1);
        tradeLogin(accounts, "123456");
        final FragmentActivity a = open(SettingsFragment.class, null);
        a.findViewById(R.id.text_settings_change_trade_password).performClick();
        idleUntil(() -> a.findViewById(R.id.button_trade_changepwd_submit) != null);
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_oldpassword)).setText("123456");
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_newpassword)).setText("135790");
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_repassword)).setText("135790");
        a.findViewById(R.id.button_trade_changepwd_submit).performClick();
        // After the change the trade token is dropped, so trading is logged out, and the new
        // password must then pass a trade login.
        idleUntil(() -> "Changed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!accounts.isTradeLoggedIn());
        tradeLogin(accounts, "135790");
    }

    @Test
    public void t5SaxoTradePasswordIsResetBySms() throws Exception {
        // A customer with region 852, on the second account of the reply.
        AccountManager accounts = login("852", "61234567", "Hk123456", 1);
        final FragmentActivity a = open(SettingsFragment.class, null);
        a.findViewById(R.id.text_settings_trade_reset_password).performClick();
        // The reset starts with an ID check and then shows the phone step.
        idleUntil(() -> a.findViewById(R.id.button_verify_id_card) != null);
        ((EditText) a.findViewById(R.id.edit_id_card)).setText("B7654567");
        a.findViewById(R.id.button_verify_id_card).performClick();
        idleUntil(() -> a.findViewById(R.id.layout_verify_phone_number).isShown()
                && StubServer.get().lastRequest("/user/index/imageCode") != null);
        assertEquals("Code sent to +852 61234567", ((TextView) a.findViewById(R.id.text_phone_num)).getText().toString());
        ((EditText) a.findViewById(R.id.edit_verify_image)).setText(StubServer.get().store()
                .imageCode(StubServer.get().lastRequest("/user/index/imageCode").header("Device-Id")));
        // The outbox size before the request marks the position where the new message will be.
        final List<String> sms = StubServer.get().store().smsOutbox();
        a.findViewById(R.id.text_get_message_code).performClick();
        idleUntil(() -> StubServer.get().store().smsOutbox().size() > sms.size());
        // The code is the second space-separated word of that new message.
        String code = StubServer.get().store().smsOutbox().get(sms.size()).split(" ")[1];
        // a mistyped code is refused and leaves the right one good
        ((EditText) a.findViewById(R.id.edit_message_code)).setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.button_verify_phone_number).performClick();
        // This toast uses the app's own view, so its text is read with toastText rather than
        // getTextOfLatestToast.
        idleUntil(() -> ShadowToast.getLatestToast() != null && "短信验证码错误".equals(toastText()));
        ((EditText) a.findViewById(R.id.edit_message_code)).setText(code);
        a.findViewById(R.id.button_verify_phone_number).performClick();
        idleUntil(() -> a.findViewById(R.id.layout_reset_pwd).isShown());
        // an unequal repetition and a password under 8 characters are refused before sending
        ((EditText) a.findViewById(R.id.edit_new_pwd)).setText("24681357");
        ((EditText) a.findViewById(R.id.edit_pwd_again)).setText("24681358");
        a.findViewById(R.id.button_submit_pwd).performClick();
        // Unequal entries get one hint from the app, shown straight away with no request.
        assertEquals(a.getString(R.string.trade_set_ib_password_error_hint), toastText());
        ((EditText) a.findViewById(R.id.edit_new_pwd)).setText("2468135");
        ((EditText) a.findViewById(R.id.edit_pwd_again)).setText("2468135");
        a.findViewById(R.id.button_submit_pwd).performClick();
        // A seven-character password gets the other message, and the assertion below confirms no
        // forgetPwd request went out for either refusal.
        assertEquals(a.getString(R.string.trade_set_ib_password_dialog_title), toastText());
        assertEquals(null, StubServer.get().lastRequest("/user/index/forgetPwd"));
        ((EditText) a.findViewById(R.id.edit_new_pwd)).setText("24681357");
        ((EditText) a.findViewById(R.id.edit_pwd_again)).setText("24681357");
        a.findViewById(R.id.button_submit_pwd).performClick();
        // The submit button disappearing from the activity's views marks the end of the reset; the
        // new password must then pass a trade login.
        idleUntil(() -> a.findViewById(R.id.button_submit_pwd) == null);
        tradeLogin(accounts, "24681357");
    }

    /** T5: the IB reset names the mobile with the region of the user's number (+86 for a mainland one). */
    @Test
    public void t5IbResetNamesTheMobileWithItsRegion() throws Exception {
        // The same mainland user on the second account, where the reset shows the phone step at
        // once.
        login("86", "13800138000", "Passw0rd!", 1);
        final FragmentActivity a = open(SettingsFragment.class, null);
        a.findViewById(R.id.text_settings_trade_reset_password).performClick();
        idleUntil(() -> a.findViewById(R.id.text_phone_num) != null);
        String shown = ((TextView) a.findViewById(R.id.text_phone_num)).getText().toString();
        // The number shown must end with the region code followed by the user's mobile.
        assertTrue(shown, shown.endsWith("+86 13800138000"));
    }

    @Test
    public void t5HkTradePasswordIsResetByIdAndMail() throws Exception {
        // The reply's current account, which the reset by ID and mail applies to.
        final AccountManager accounts = login("86", "13800138000", "Passw0rd!");
        final FragmentActivity a = open(SettingsFragment.class, null);
        a.findViewById(R.id.text_settings_trade_reset_password).performClick();
        idleUntil(() -> a.findViewById(R.id.button_trade_reset_password_verify_id) != null);
        ((EditText) a.findViewById(R.id.edit_reset_trade_password_id)).setText("A1231234");
        a.findViewById(R.id.button_trade_reset_password_verify_id).performClick();
        // A right ID reveals the send-mail step.
        idleUntil(() -> a.findViewById(R.id.layout_reset_trade_password_send_email).isShown());
        click(a.getWindow().getDecorView(), "Send new password");
        // The screen confirms that the mail was sent and to which address.
        idleUntil(() -> screenTexts(a).contains("|Email sent to demo@mail.example|Please check your email"));
        // The stub's first stored mail is split on spaces. Its first two words must be the
        // customer number and the seeded address, and the third is the new trade password, which
        // must pass a trade login.
        String[] mail = StubServer.get().mails().get(0).split(" ");
        assertEquals("100001 demo@mail.example", mail[0] + " " + mail[1]);
        tradeLogin(accounts, mail[2]);
        // back to the seeded password, which the other tests use
        final boolean[] back = new boolean[1];
        RxApiRequest request = new RxApiRequest();
        // Sets the password back to 123456 directly through changeTradePwd, with both the old and
        // the new value built by salted.
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).changeTradePwd(accounts.getToken(),
                accounts.getTradeToken(), salted(mail[2]), salted("123456")), true, new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        back[0] = true;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
        idleUntil(() -> back[0]);
    }

    /** T21: fingerprint trade login goes on from Settings after the trade password and a fingerprint (not after a failed one), is offered at the next trade login, and goes off. */
    @Test
    public void t21FingerprintTradeLoginIsTurnedOnAndOffFromSettings() throws Exception {
        // Start.device is called on the application before anything else in this test.
        Start.device(RuntimeEnvironment.getApplication());
        login("86", "13800138000", "Passw0rd!");
        final FragmentActivity a = open(SettingsFragment.class, null);
        final CompoundButton switcher = a.findViewById(R.id.switcher);
        // The Robolectric shadow of the fingerprint manager lets the test decide whether the next
        // scan fails or succeeds.
        ShadowFingerprintManager sensor = Shadow.extract(a.getSystemService(FingerprintManager.class));
        View dialog = fingerprintAfterTradePassword(a, switcher).getView();
        // A failed scan shows the unrecognised hint. The left button closes the dialog, and after
        // idleFor the switch must still be off with no finger/open request sent.
        sensor.authenticationFails();
        assertEquals(a.getString(R.string.setting_fp_unrecognized), ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        dialog.findViewById(R.id.dialog_common_left).performClick();
        idleFor(100);
        assertTrue(!switcher.isChecked() && StubServer.get().lastRequest("/trade/finger/open") == null);

        // Second round: the same trade password step, and this time the scan succeeds.
        fingerprintAfterTradePassword(a, switcher);
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tick shows before the dialog closes
        idleUntil(switcher::isChecked);
        // Switching on sends finger/open to the server.
        assertTrue(StubServer.get().lastRequest("/trade/finger/open") != null);
        // A fresh hub's Buy then offers the fingerprint dialog as a child fragment.
        final FragmentActivity trade = open(TradeFragment.class, null);
        click(trade.getWindow().getDecorView(), "Buy");
        assertTrue(find(find(trade, TradeFragment.class).getChildFragmentManager().getFragments(), FingerprintAuthFragment.class) != null);

        // Switching off asks for the trade password again and sends finger/close; only then does
        // the switch read off.
        switcher.performClick();
        tradePassword(find(a, SettingsFragment.class));
        idleUntil(() -> !switcher.isChecked() && StubServer.get().lastRequest("/trade/finger/close") != null);
    }

    /** Flips the fingerprint switch, gives the trade password and returns the fingerprint dialog that follows. */
    private static FingerprintAuthFragment fingerprintAfterTradePassword(FragmentActivity a, CompoundButton switcher) throws Exception {
        // The switch first asks for the trade password. The fingerprint dialog is a child fragment
        // of the settings screen and appears only after the password is accepted.
        switcher.performClick();
        final SettingsFragment settings = find(a, SettingsFragment.class);
        tradePassword(settings);
        idleUntil(() -> find(settings.getChildFragmentManager().getFragments(), FingerprintAuthFragment.class) != null);
        return find(settings.getChildFragmentManager().getFragments(), FingerprintAuthFragment.class);
    }

    private static void tradePassword(SettingsFragment settings) {
        // Idles first so the password dialog's fragment is attached before it is looked up; the
        // password given is always 123456.
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(settings.getChildFragmentManager().getFragments(), TradePasswordFragment.class).getView();
        ((EditText) v.findViewById(R.id.edit_content_login_password)).setText("123456");
        v.findViewById(R.id.btn_ok).performClick();
    }

    /** The text of the app's own toast view (ToastUtils). */
    static String toastText() {
        // Reads text_toast_msg from the latest toast's own view, which is where the app puts the
        // message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast_msg)).getText().toString();
    }

    static String salted(String password) {
        // Same fixed prefix and Base64 encoding as the login password in loginReply.
        return Base64.encodeToString(("PASSWORD_SALT_PLACEHOLDER" + password).getBytes(), Base64.DEFAULT);
    }

    @Test
    public void t7PositionsShowLivePricesAndProfitThenSell() throws Exception {
        tradeLogin(login("86", "13800138000", "Passw0rd!"), "123456");
        final FragmentActivity a = open(TradeFragment.class, null);
        // Connects the quote bridge so that the position rows receive live prices.
        QuoteBridge.getInstance().connect(false);
        // The groups capture the last price, the market value, and the profit with its sign;
        // commas are stripped before parsing.
        final java.util.regex.Pattern row = java.util.regex.Pattern.compile(
                "小米集团-W\\|01810\\|2000\\|14\\|([0-9.]+)\\|([0-9,.]+)\\|([-+][0-9,.]+)\\|");
        idleUntil(() -> row.matcher(screenTexts(a)).find());
        java.util.regex.Matcher m = row.matcher(screenTexts(a));
        assertTrue(m.find());
        double last = Double.parseDouble(m.group(1));
        // With a last price of 15, the value must be 15 × 2000 = 30000 and the profit (15 − 14.2)
        // × 2000 = 1600, each within 0.01.
        assertEquals(last * 2000, Double.parseDouble(m.group(2).replace(",", "")), 0.01);
        assertEquals((last - 14.2) * 2000, Double.parseDouble(m.group(3).replace(",", "")), 0.01);
        // Tapping the row's name opens the position sheet as a child fragment, and its Sell opens
        // the order screen with bsflag "S".
        click(a.getWindow().getDecorView(), "小米集团-W");
        click(find(find(a, TradeFragment.class).getChildFragmentManager().getFragments(), TradePositionFragment.class).getView(), "Sell");
        idleUntil(() -> find(a, TradePlaceFragment.class) != null);
        assertEquals("S", find(a, TradePlaceFragment.class).getArguments().getString("bsflag"));
        // the row's stock has no lot: the order screen takes it from the stock's static data
        idleUntil(() -> screenTexts(a).matches(".*\\|腾讯控股  00700\\|.*\\|100 shares per lot\\|.*"));
    }

    @Test
    public void t9WaitingOrderIsCancelledFromTheCancelScreen() throws Exception {
        final AccountManager accounts = login("86", "13800138000", "Passw0rd!");
        tradeLogin(accounts, "123456");
        waitingBuy(accounts);
        final FragmentActivity a = open(TradeFragment.class, null);
        // Live prices are needed for the row's last column.
        QuoteBridge.getInstance().connect(false);
        // The Cancel tab lists the waiting orders.
        click(a.getWindow().getDecorView(), "Cancel");
        // with the stock's live price
        idleUntil(() -> screenTexts(a).matches(".*小米集团-W\\|01810\\|买入\\|等待成交\\|200\\|0\\|10.000\\|1[0-9].[0-9]{3}\\|.*"));
        final ListView list = a.findViewById(R.id.listView);
        // The count is taken before cancelling the first row, so it must drop by exactly one.
        final int waiting = list.getCount();
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel order");
        idleUntil(() -> "Order cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(waiting - 1, list.getCount());
        // The cancelled order then shows in the Closed tab with the cancelled status.
        click(a.getWindow().getDecorView(), "Closed");
        idleUntil(() -> screenTexts(a).contains("小米集团-W|01810|买入|已撤单|200|0|10.000|"));
    }

    @Test
    public void t10HistoryShowsTheOrdersOfThePickedPeriod() throws Exception {
        final AccountManager accounts = login("86", "13800138000", "Passw0rd!");
        tradeLogin(accounts, "123456");
        waitingBuy(accounts);
        final FragmentActivity a = open(TradeFragment.class, null);
        click(a.getWindow().getDecorView(), "History");
        idleUntil(() -> screenTexts(a).contains("小米集团-W|(01810)|买入|等待成交|200|0|10.000|")
                && screenTexts(a).contains("No filled orders"));
        // LocalDate.now() is the machine's date, not the stub's pinned day; the default period
        // must run from one month back to today, as read from the last historyOrder request.
        LocalDate today = LocalDate.now();
        assertEquals(today.minusMonths(1) + " " + today, StubServer.get().lastRequest("/trade/index/historyOrder")
                .param("from_trade_date") + " " + StubServer.get().lastRequest("/trade/index/historyOrder").param("to_trade_date"));
        // Ending the period yesterday leaves out today's order, so the empty prompt shows and must
        // cover the list.
        pickDate(a.findViewById(R.id.text_order_history_to), today.minusDays(1));
        a.findViewById(R.id.text_order_history_search).performClick();
        idleUntil(() -> screenTexts(a).contains("No order history"));
        assertTrue(promptCoversList(a.getWindow().getDecorView()));
        // in the colour of the screen it lies on
        assertEquals(((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor(),
                ((ColorDrawable) shown(a.getWindow().getDecorView(), R.id.promptView).getBackground()).getColor());
        // a period that ends before it starts is refused
        pickDate(a.findViewById(R.id.text_order_history_from), today);
        a.findViewById(R.id.text_order_history_search).performClick();
        // The app refuses this before sending, so the toast is there without idling.
        assertEquals("Start date is after end date", ShadowToast.getTextOfLatestToast());
        // With the end back at today, the order shows again and the prompt no longer covers the
        // list; cancelWaiting then frees the held cash.
        pickDate(a.findViewById(R.id.text_order_history_to), today);
        a.findViewById(R.id.text_order_history_search).performClick();
        idleUntil(() -> !promptCoversList(a.getWindow().getDecorView()) && screenTexts(a).contains("|(01810)|"));
        cancelWaiting(accounts);
    }

    /** Whether the shown prompt lies over the whole of the shown list, as when a search finds nothing. */
    static boolean promptCoversList(View root) {
        // Both views must be shown and have a visible on-screen rectangle, and the list's
        // rectangle must lie inside the prompt's with shared edges allowed: a prompt at
        // (0,100,480,800) contains a list at (0,150,480,800).
        View prompt = shown(root, R.id.promptView);
        View list = shown(root, R.id.listView);
        Rect p = new Rect();
        Rect l = new Rect();
        return prompt != null && list != null && prompt.getGlobalVisibleRect(p) && list.getGlobalVisibleRect(l) && p.contains(l);
    }

    static View shown(View view, int id) {
        // isShown requires the view and all its ancestors to be visible, so hidden views with the
        // same id are passed over and the first shown one, depth-first, is returned.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the date in the picker the view opens. */
    static void pickDate(View view, LocalDate date) {
        // Clicking the view opens a date picker, which is taken as the latest dialog.
        view.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate's count from 1, so December, month 12, is
        // passed as 11.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The positive button hands the date to the screen, and the idle runs the screen's update.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The qualifier gives this test a screen 1000dp high.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void t11TodaysOrderOpensItsDetails() throws Exception {
        final AccountManager accounts = login("86", "13800138000", "Passw0rd!");
        tradeLogin(accounts, "123456");
        waitingBuy(accounts);
        final FragmentActivity a = open(TradeFragment.class, null);
        click(a.getWindow().getDecorView(), "Today's orders");
        idleUntil(() -> a.findViewById(R.id.list_item_order_detail) != null);
        // The details control of the waiting order opens its detail screen.
        a.findViewById(R.id.list_item_order_detail).performClick();
        idleUntil(() -> screenTexts(a).contains("小米集团-W (01810.HK)"));
        // The details show status, currency, side, order type, quantity at the limit price and the
        // filled amount, in that order.
        assertTrue(screenTexts(a), screenTexts(a).contains("|等待成交|Amounts in 港币|Side|买入|Order type|限价单|Quantity|200 at 10.0|Filled|0 at 0.000|"));
        cancelWaiting(accounts);
    }

    @Test
    public void t12FundHistoryShowsDepositsAndWithdrawals() throws Exception {
        tradeLogin(login("86", "13800138000", "Passw0rd!"), "123456");
        final FragmentActivity a = open(TradeFragment.class, null);
        // The Funds tab lists the last week's deposits and withdrawals.
        click(a.getWindow().getDecorView(), "Funds");
        // the last week's: the deposit still in process and the withdrawal
        idleUntil(() -> screenTexts(a).matches(".*\\|银行转入\\|[-0-9 :]+\\|\\+5,000.00 USD\\|Processing\\|.*"
                + "\\|提取资金\\|[-0-9 :]+\\|-10,000.00 HKD\\|Withdrawn\\|.*"));
    }

    @Test
    public void tradePasswordFormsRefuseUnequalNewPasswordsAWrongOldOneAndAWrongId() throws Exception {
        tradeLogin(login("86", "13800138000", "Passw0rd!"), "123456");
        // Keeps the last chgPwd request from before the test, possibly null; after the mismatch
        // the very same object must still be the last one, proving nothing was sent.
        Received changed = StubServer.get().lastRequest("/trade/index/chgPwd");
        FragmentActivity a = open(TradeChangePasswordFragment.class, null);
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_oldpassword)).setText("123456");
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_newpassword)).setText("135790");
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_repassword)).setText("135799");
        a.findViewById(R.id.button_trade_changepwd_submit).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The passwords do not match"));
        assertTrue(StubServer.get().lastRequest("/trade/index/chgPwd") == changed);
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_oldpassword)).setText("000000");
        ((EditText) a.findViewById(R.id.edit_trade_changepwd_repassword)).setText("135790");
        // A wrong old password does reach the server, and the server's message comes back as a
        // toast.
        a.findViewById(R.id.button_trade_changepwd_submit).performClick();
        idleUntil(() -> "原交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong ID on the reset screen is refused by the server, and the mail step stays hidden.
        final FragmentActivity r = open(TradeResetPasswordFragment.class, null);
        ((EditText) r.findViewById(R.id.edit_reset_trade_password_id)).setText("A0000000");
        r.findViewById(R.id.button_trade_reset_password_verify_id).performClick();
        idleUntil(() -> "证件号码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!r.findViewById(R.id.layout_reset_trade_password_send_email).isShown());
    }

    /** The refusals where they branch: a wrong trade password keeps trading logged out; on a closed day the order stays unsent. */
    @Test
    public void tradeRefusesAWrongPasswordAndAnOrderOnAClosedDay() throws Exception {
        AccountManager accounts = login("86", "13800138000", "Passw0rd!");
        FragmentActivity hub = open(TradeFragment.class, null);
        click(hub.getWindow().getDecorView(), "Buy");
        View v = find(find(hub, TradeFragment.class).getChildFragmentManager().getFragments(), TradePasswordFragment.class).getView();
        EditText password = v.findViewById(R.id.edit_content_login_password);
        password.setText("654321");
        v.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("交易密码错误，还可尝试4次", ShadowToast.getTextOfLatestToast());
        // After the refusal the field is cleared and the dialog stays on screen.
        assertTrue(password.getText().length() == 0 && v.isShown());
        assertTrue(!accounts.isTradeLoggedIn() && find(hub, TradePlaceFragment.class) == null);
        // the right password (which clears the count); then a Saturday
        tradeLogin(accounts, "123456");
        // Moves the stub to a day it treats as closed; the finally block restores WEEKDAY even
        // when an assertion fails.
        System.setProperty("stubserver.today", "2026-12-19");
        try {
            final FragmentActivity a = buyXiaomi();
            // Waits until the cash figure is no longer 0.00, so the account data has loaded before
            // submitting.
            idleUntil(() -> !"0.00".contentEquals(((TextView) a.findViewById(R.id.text_place_cash)).getText()));
            a.findViewById(R.id.button_place_submit).performClick();
            idleUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Confirm"));
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
            // The server refuses the order, the refusal comes back as a toast, and the order
            // screen stays open.
            idleUntil(() -> "今日休市，非交易日不接受委托".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!a.isFinishing() && find(a, TradePlaceFragment.class).isVisible());
        } finally {
            System.setProperty("stubserver.today", WEEKDAY);
        }
    }
}
