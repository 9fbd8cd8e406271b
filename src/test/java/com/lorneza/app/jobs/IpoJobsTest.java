/*
 * Drives the IPO screens end to end under Robolectric, against a stub back end that is started
 * before every test and stopped after it. Each test first logs in through the app's own API calls,
 * which leave the session in AccountManager. It then opens a screen inside DynamicActivity by its
 * fragment class name and polls with waitFor, which keeps running the main looper until a
 * condition holds. What a screen shows is read through texts and shown, which join the text of
 * visible TextViews with '|', and what the app sent is read back from the stub through last. The
 * trading tests build on shared helpers: tradeScreen logs in with a trade password and opens the
 * subscription screen, and subscribed goes on to submit a cash subscription.
 */
package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.trade.TradeAuth;
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.util.UrlConfig;

import com.lorneza.app.R;
import com.lorneza.app.fragment.ipo.IPOAlreadyListedFragment;
import com.lorneza.app.fragment.ipo.IPOOrderRescindedFragment;
import com.lorneza.app.fragment.ipo.IPOScheduleListFragment;
import com.lorneza.app.fragment.ipo.IPOTabFragment;
import com.lorneza.app.fragment.ipo.IPOTobeListedFragment;
import com.lorneza.app.fragment.open.AccountHKOpenGuide;
import com.lorneza.app.fragment.user.UserLoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.Received;
import stubserver.StubServer;

/** Issue P: the IPO jobs I1-I7 through their screens, against the stub back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class)
public class IpoJobsTest {

    /** A fresh stub back end for each job. */
    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Polls done for up to 60 s. Each round runs the main looper's queued work, where the app's
     * replies and view updates land, then sleeps 10 ms so background work can progress; the
     * condition is always evaluated on the test thread.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle and check after the loop: a condition that came true during the final
        // sleep still passes, and a timeout fails with "no answer" instead of returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer", done.call());
    }

    /** Opens a screen as the app does, in DynamicActivity. */
    static Activity open(Class<?> screen, Bundle args) {
        // DynamicActivity is told which fragment to host through the "class" extra and gets that
        // fragment's arguments through "args"; callers here pass null when the screen needs none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class);
        intent.putExtra("class", screen.getName());
        intent.putExtra("args", args);
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist on return, while its network data arrives later and must be waited for.
        return Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
    }

    /** The texts of the visible views. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /**
     * Walks depth-first in child order, so sibling texts come out in layout order, and skips any
     * INVISIBLE or GONE subtree whole. For a row holding TextViews "A" and "B" the output is
     * "A|B|", which is how the tests can match runs such as the tab titles joined by '|'.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Logs in with the app's login call and, given a trade password, its trade login call. */
    static AccountManager login(String region, String mobile, String password, String tradePassword) throws Exception {
        // One RxApiRequest serves both calls; the password goes out Base64-encoded with the fixed
        // prefix in front of it, its bytes taken in the platform's default charset.
        RxApiRequest request = new RxApiRequest();
        String encoded = Base64.encodeToString(("PASSWORD_SALT_PLACEHOLDER" + password).getBytes(), Base64.DEFAULT);
        // A one-slot array shared by the loader and the waitFor lambda: null means no answer yet,
        // an AssertionError means the call failed, and anything else is the reply.
        final Object[] got = new Object[1];
        // Got is abstract, so it is subclassed anonymously here even though the subclass adds
        // nothing.
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).login(region, mobile, encoded, ""),
                true, new Got<UserWrapper>(got) {
        });
        waitFor(() -> got[0] != null);
        // Rethrows a stored failure before the cast below, so a refused login fails with the
        // server's code and message instead of a ClassCastException.
        failed(got[0]);
        UserWrapper w = (UserWrapper) got[0];
        // The reply carries a list of users and, as a decimal string, the index of the one to use:
        // "0" picks the first, and an index that is not a number throws NumberFormatException.
        User user = w.getList().get(Integer.parseInt(w.getIndex()));
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        // The session has to be in AccountManager before the trade login, which takes its broker
        // type and token from there.
        accounts.login3(region + ":" + mobile, user);
        if (tradePassword != null) {
            // Cleared so that the next waitFor waits for the trade login's answer, rather than
            // passing at once on the login reply still in the slot.
            got[0] = null;
            // The trade login goes to the server chosen by the account's broker type, not to the
            // trade API URL the login used.
            request.subscriber(request.api(UrlConfig.getServerUrl(accounts.getBrokerType()), ApiService.class)
                    .tradeLogin(accounts.getToken(), Base64.encodeToString(("TRADE_PASSWORD_SALT_PLACEHOLDER" + tradePassword).getBytes(), Base64.DEFAULT)), true, new Got<TradeAuth>(got) {
                    });
            waitFor(() -> got[0] != null);
            failed(got[0]);
            // The trade token is stored here so the trade screens opened afterwards can act on the
            // account.
            accounts.saveTradeToken(((TradeAuth) got[0]).getTradeToken());
        }
        return accounts;
    }

    private static void failed(Object got) {
        if (got instanceof AssertionError) {
            throw (AssertionError) got;
        }
    }

    /** Keeps the call's answer, or its failure as an AssertionError. */
    abstract static class Got<T> extends OnDataLoader<T> {
        /**
         * The caller's slot, written from the callbacks and read by the caller's waitFor.
         */
        private final Object[] got;

        Got(Object[] got) {
            this.got = got;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T data) {
            got[0] = data;
        }

        @Override
        public void onFailure(String code, String msg) {
            // The failure is stored rather than thrown: the test thread sees a non-null slot,
            // stops waiting and rethrows it through failed.
            got[0] = new AssertionError(code + " " + msg);
        }
    }

    /** Clicks the first visible view showing the text. */
    static void click(View root, String text) {
        // Fails, naming the text sought, when nothing matches. It also idles the main looper so
        // that the click's posted work, such as a dialog closing or a screen opening, has run on
        // return.
        View v = find(root, text);
        assertTrue("no view " + text, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first visible TextView, depth-first, whose whole text equals text. contentEquals
     * compares the characters, so styled text matches too, while a longer text that merely
     * contains it does not. Returns null when nothing matches or when the root itself is not
     * visible.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last request the stub received on that path. */
    public static Received last(String path) {
        // Each received request on path replaces the previous match, so the latest one wins; the
        // result is null if the stub got none on that path.
        Received found = null;
        for (Received r : StubServer.get().received()) {
            found = r.path.equals(path) ? r : found;
        }
        return found;
    }

    /**
     * Reads only the activity window's decor view; a dialog has a window of its own, hence the
     * overload below.
     */
    public static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static String shown(android.app.Dialog d) {
        return texts(d.getWindow().getDecorView());
    }

    /** I1: the hub's four tabs, with the shares open for subscription. */
    @Test
    public void hubShowsItsTabsAndTheSharesOpen() throws Exception {
        login("86", "13800138000", "Passw0rd!", null);
        Activity a = open(IPOTabFragment.class, null);
        waitFor(() -> shown(a).contains("星河科技"));
        String s = shown(a);
        // The four tab titles sit next to each other in this order, and the open share's row shows
        // its code, lot price, issue price and lot size in sequence.
        assertTrue(s, s.contains("Schedule|New shares|To be listed|Listed|"));
        assertTrue(s, s.contains("02888.HK|HKD 4,848.37|HKD 9.600|500 shares per lot"));
        // The four titles are the tab widget's tabs; a tap on one shows its page.
        TabWidget tabs = a.findViewById(android.R.id.tabs);
        // Index 3 is the fourth title, Listed. Its page showing a listed share, and the pager
        // moving to item 3, prove that the tabs and the pager are tied together.
        assertEquals(4, tabs.getTabCount());
        tabs.getChildTabViewAt(3).performClick();
        waitFor(() -> shown(a).contains("远航物流"));
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    /** I2: the schedule lists the shares whose subscription is still to come. */
    @Test
    public void scheduleListsTheComingShares() throws Exception {
        login("86", "13800138000", "Passw0rd!", null);
        Activity a = open(IPOScheduleListFragment.class, null);
        waitFor(() -> shown(a).contains("云图智能"));
        assertTrue(shown(a), shown(a).contains("云图智能|资讯科技"));
    }

    /** Opens the trade screen of 星河科技 from the hub, with the funds loaded. */
    static Activity tradeScreen() throws Exception {
        login("86", "13800138000", "Passw0rd!", "123456");
        Activity a = open(IPOTabFragment.class, null);
        waitFor(() -> shown(a).contains("星河科技"));
        // The trade screen opens inside the same activity. The wait needs both the quarter button
        // and the available money in HKD, since the quarter choice is worked out from the loaded
        // funds.
        a.findViewById(R.id.button_ipo_trade).performClick();
        waitFor(() -> a.findViewById(R.id.text_trade_one_fourth) != null
                && ((TextView) a.findViewById(R.id.tex_trade_avaliable_money)).getText().toString().contains("HKD"));
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Subscribes for cash with a quarter of the cash; the screen then shows the orders. */
    static Activity subscribed() throws Exception {
        Activity a = tradeScreen();
        // Cash must be chosen here: left as it opens, the screen subscribes with financing, as the
        // financing test shows by sending a loan ratio of 90.0.
        a.findViewById(R.id.text_trade_style_cash).performClick();
        a.findViewById(R.id.text_trade_one_fourth).performClick();
        a.findViewById(R.id.button_submit).performClick();
        // The submit opens a confirmation dialog, found as the latest dialog and confirmed by its
        // button's text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm subscription");
        // Waits both for the request to reach the stub and for the screen to turn to the orders.
        waitFor(() -> last("/trade/ipo/add") != null && shown(a).contains("My subscriptions"));
        return a;
    }

    /** I4: a quarter of the cash buys 10 lots for cash; confirmed, the subscription is made and the orders open. */
    @Test
    public void subscribeWithCash() throws Exception {
        Activity a = tradeScreen();
        a.findViewById(R.id.text_trade_style_cash).performClick();
        a.findViewById(R.id.text_trade_one_fourth).performClick();
        assertEquals("HKD 48,583.70", text(a, R.id.text_take_out_hk_dollar_value));
        a.findViewById(R.id.button_submit).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm subscription");
        waitFor(() -> last("/trade/ipo/add") != null && shown(a).contains("My subscriptions"));
        waitFor(() -> shown(a).contains("星河科技"));
        // 10 lots at the hub's 500 shares per lot give a quantity of 5000.
        assertEquals("5000", last("/trade/ipo/add").param("qty"));
        assertEquals("0.0", last("/trade/ipo/add").param("loan_ratio"));
    }

    /**
     * I4 financing: a quarter of the cash pays the own part of 100 lots financed at 90%, with its
     * fees and interest; a second subscription to the same share is refused.
     */
    @Test
    public void subscribeWithFinancingThenAgainIsRefused() throws Exception {
        Activity a = tradeScreen();
        a.findViewById(R.id.text_trade_one_fourth).performClick();
        assertEquals("HKD 436,353.26", text(a, R.id.text_financing_money_value));
        assertEquals("HKD 125.53", text(a, R.id.text_expected_interest_value));
        assertEquals("HKD 48,683.70", text(a, R.id.text_take_out_hk_dollar_value));
        assertEquals("Up to 90% financing", text(a, R.id.text_financing_money_lever));
        a.findViewById(R.id.button_submit).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm subscription");
        waitFor(() -> last("/trade/ipo/add") != null && shown(a).contains("My subscriptions"));
        // The 90% lever shown above goes out as a loan ratio of 90.0.
        assertEquals("90.0", last("/trade/ipo/add").param("loan_ratio"));

        // tradeScreen logs in again and opens a fresh hub against the same stub, which still holds
        // the first subscription, so the refusal comes back in a dialog.
        Activity again = tradeScreen();
        again.findViewById(R.id.text_trade_one_fourth).performClick();
        again.findViewById(R.id.button_submit).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm subscription");
        waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains("您已认购该新股"));
    }
    /** I5: the order is cancelled from the orders and then listed among the cancelled ones. */
    @Test
    public void cancelAnOrderThenItIsRescinded() throws Exception {
        Activity a = subscribed();
        // The rescind button exists only once the orders are shown, so it is checked for null
        // before isShown.
        waitFor(() -> a.findViewById(R.id.button_ipo_rescind) != null && a.findViewById(R.id.button_ipo_rescind).isShown());
        a.findViewById(R.id.button_ipo_rescind).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Continue");
        waitFor(() -> last("/trade/ipo/cancel") != null);
        // The symbol goes out as the bare code, without the market suffix the hub shows.
        assertEquals("02888", last("/trade/ipo/cancel").param("symbol"));
        // Opens the cancelled list in a new activity; the share appears there only once the stub
        // has taken the cancel.
        Activity r = open(IPOOrderRescindedFragment.class, null);
        waitFor(() -> shown(r).contains("星河科技"));
    }
    /** I6 and I7: the shares closed and waiting to list, and those listed. */
    @Test
    public void toBeListedAndListedShares() throws Exception {
        login("86", "13800138000", "Passw0rd!", null);
        Activity waiting = open(IPOTobeListedFragment.class, null);
        waitFor(() -> shown(waiting).contains("海川饮品"));
        Robolectric.buildActivity(com.lorneza.app.activity.MainActivity.class).setup();
        // In the wait below, (?s) lets '.' cross line breaks in the joined texts. The name must be
        // followed, each value separated by '|', by a price of 3 point something and then a signed
        // percentage.
        Activity listed = open(IPOAlreadyListedFragment.class, null);
        // the listed share's latest price and change come from the quote socket
        waitFor(() -> shown(listed).matches("(?s).*远航物流.*\\|3\\.[0-9]+\\|[-+]?[0-9.]+%\\|.*"));
    }

    /** I3: a share open for subscription opens its prospectus in the PDF viewer and its company page. */
    @Test
    public void prospectusAndCompanyPageOpen() throws Exception {
        login("86", "13800138000", "Passw0rd!", null);
        Activity a = open(IPOTabFragment.class, null);
        waitFor(() -> shown(a).contains("星河科技"));
        a.findViewById(R.id.text_view_prospectus).performClick();
        // The click starts an activity rather than showing one, so its intent is taken from the
        // shadow. The viewer URL carries the document proxy's URL, which itself holds the
        // prospectus URL, all percent-encoded once: ':' as %3A, '/' as %2F, '?' as %3F and '=' as
        // %3D.
        Bundle pdf = shadowOf(a).getNextStartedActivity().getBundleExtra("args");
        assertEquals("https://mobile.broker.example/pdf/web/viewer.html?file="
                + "https%3A%2F%2Fapitrade.broker.example%2Fquotes%2Fstock%2Fpdf%3Ffilename%3D"
                + "https%3A%2F%2Ffiles.example%2Fipo%2F02888%2Fprospectus.pdf", pdf.getString("web_url"));
        a.findViewById(R.id.text_view_company_introduce).performClick();
        Bundle company = shadowOf(a).getNextStartedActivity().getBundleExtra("args");
        // The company page is addressed by the share's code, and its title is the share's name.
        assertEquals("https://cms.broker.example/company/02888", company.getString("web_url"));
        assertEquals("星河科技", company.getString("web_title"));
    }

    /** I6: a share waiting to list opens its detail, the timeline reached up to the allotment. */
    @Test
    public void detailTimelineOfAShareWaitingToList() throws Exception {
        login("86", "13800138000", "Passw0rd!", null);
        Activity a = open(IPOTobeListedFragment.class, null);
        waitFor(() -> shown(a).contains("海川饮品"));
        android.widget.ListView list = a.findViewById(R.id.listView);
        // Taps the first row, position 0 with id 0, passing the row's view as the list itself
        // would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The first timeline icon being selected marks the detail as loaded, at which point the
        // detail request for id 303 is on record.
        waitFor(() -> a.findViewById(R.id.icon1) != null && a.findViewById(R.id.icon1).isSelected());
        assertEquals("303", last("/trade/ipo/detail").param("ipo_id"));
        // The third stage is reached and the fourth is not, with the bar after the third stage at
        // 50.
        assertTrue(a.findViewById(R.id.icon3).isSelected());
        assertTrue(!a.findViewById(R.id.icon4).isSelected());
        assertEquals(50, ((android.widget.ProgressBar) a.findViewById(R.id.progress3)).getProgress());
        // The first stage's text is its label, then a CRLF break, then a year starting with 20.
        assertTrue(text(a, R.id.text1), text(a, R.id.text1).startsWith("开始认购\r\n20"));
        assertEquals("32.00", text(a, R.id.text_ipo_price));
    }

    /** I3's gates: subscribing asks for a login first, then for an opened HK or US account. */
    @Test
    public void subscribingNeedsALoginThenAnOpenedAccount() throws Exception {
        // With no login, the trade button pushes the login screen onto the activity's own fragment
        // stack instead of opening the trade screen.
        Activity a = open(IPOTabFragment.class, null);
        waitFor(() -> shown(a).contains("星河科技"));
        a.findViewById(R.id.button_ipo_trade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DynamicActivity) a).getCustomFragmentManager().getTopFragment() instanceof UserLoginFragment);
        // The 852 user is logged in but has no opened HK or US account, so the same button now
        // leads to the account-opening guide.
        login("852", "61234567", "Hk123456", null);
        Activity b = open(IPOTabFragment.class, null);
        waitFor(() -> shown(b).contains("星河科技"));
        b.findViewById(R.id.button_ipo_trade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DynamicActivity) b).getCustomFragmentManager().getTopFragment() instanceof AccountHKOpenGuide);
    }
}
