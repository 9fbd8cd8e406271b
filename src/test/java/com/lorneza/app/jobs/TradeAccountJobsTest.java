/*
 * Drives trade account jobs T13 to T20 through the app's real screens under Robolectric, against a
 * stub broker server that each test starts fresh and stops afterwards. Each test logs in with
 * `login`, unlocks trading with `tradeLogin` where the screen needs it, and opens a fragment in
 * its own activity or in the launcher's trade tab. It then waits on the looper with `idleUntil`
 * until the expected text appears, and checks screen texts, dialogs, toasts, started intents and
 * the last request the stub recorded. The `stubserver.today` system property pins the stub's day
 * for the exchange rules and is cleared after each test.
 */
package com.lorneza.app.jobs;

import static com.lorneza.app.jobs.TradeJobsTest.click;
import static com.lorneza.app.jobs.TradeJobsTest.idleUntil;
import static com.lorneza.app.jobs.TradeJobsTest.login;
import static com.lorneza.app.jobs.TradeJobsTest.screenTexts;
import static com.lorneza.app.jobs.TradeJobsTest.texts;
import static com.lorneza.app.jobs.TradeJobsTest.tradeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.TradeFragment;
import com.lorneza.app.fragment.more.SettingsFragment;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.open.AccountUpgradeFinishFragment;
import com.lorneza.app.fragment.trade.TradeExchangeFragment;
import com.lorneza.app.fragment.trade.TradeStatusFragment;
import com.lorneza.app.model.ib.IBExchangeRate;
import com.lorneza.app.util.UrlConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubserver.Received;
import stubserver.StubServer;

/** Trade account jobs T13-T20 through their screens against the stub broker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TradeJobsTest.App.class)
public class TradeAccountJobsTest {

    /** Each test starts on the data file's books. */
    @Before
    public void startServer() {
        // Starting the stub per test resets balances, so a swap made in one test cannot change the
        // amounts another test asserts.
        StubServer.start();
    }

    /**
     * Runs even when a test fails, so the next test gets a new server and no leftover pinned day.
     */
    @After
    public void stopServer() {
        // Stops the stub that `startServer` started for this test.
        StubServer.stop();
        // Clearing the pinned day lets later tests fall back to the stub's default day.
        System.clearProperty("stubserver.today");
    }

    /** The trade tab in the launcher, as the menu opens it. */
    static MainActivity tradeTab() {
        // `setup()` takes the activity through create, start and resume before a fragment is
        // swapped in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Replaces the content with `TradeFragment`, passing no arguments.
        main.setContentFragment(TradeFragment.class, "TradeFragment", null);
        // Idling the main looper runs the pending fragment transaction, so the trade tab's views
        // exist when the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The text of the latest toast, a plain one or a view (ToastUtils). */
    static String toast() {
        // With no toast shown yet this returns an empty string, so polls with `contains` keep
        // waiting instead of throwing.
        Toast t = ShadowToast.getLatestToast();
        // A toast built from a custom view has no plain text, so its text is read from that view's
        // widgets instead.
        return t == null ? "" : t.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(t.getView());
    }

    static View dialog() {
        // Returns the window content of the most recent dialog. Callers must have opened one
        // first, or the chained calls fail on null.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** An exchange sent as the exchange page sends it. */
    static void swap(AccountManager accounts, String from, String to, double qty) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the wait below can read.
        final boolean[] done = new boolean[1];
        RxApiRequest request = new RxApiRequest();
        // Posts the exchange straight to server URL 2 with both the session token and the trade
        // token. It is used to seed a trade before a screen lists it.
        request.subscriber(request.api(UrlConfig.getServerUrl(2), ApiService.class).IBExchange(accounts.getToken(),
                accounts.getTradeToken(), from, to, qty), true, new OnDataLoader<IBExchangeRate>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(IBExchangeRate data) {
                        // Only a success sets the flag. A failure leaves it false, so the wait
                        // below never ends on one.
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
        // Pumps the looper until the response has been delivered, so the caller sees the server
        // after the swap is recorded.
        idleUntil(() -> done[0]);
    }

    /** Picks a date in the date dialog the view opens. */
    static void pickDate(View view, LocalDate day) {
        // The click opens the date dialog that belongs to this view.
        view.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `LocalDate` months run from 1 to 12, but the platform picker counts them from 0, hence
        // the minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the picker's result to the view before the caller presses search.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** T13: the HK trade screen tells of the IPOs open; a withdrawal opens its H5 page in the trade screen; an empty Saxo account is offered the deposit page. */
    @Test
    public void t13CashPagesAndTheEmptyAccountPrompt() throws Exception {
        // Logs in to the HK broker and unlocks trading with its trade password.
        tradeLogin(login("86", "13800138000", "Passw0rd!", "FDHongKong"), "123456");
        FragmentActivity hk = TradeJobsTest.open(TradeFragment.class, null);
        // Waits until the notice banner lists the open IPOs with their day counts.
        idleUntil(() -> screenTexts(hk).contains("Notice星河科技: 02888 HK (2 days)绿源医药: 06699 HK (3 days)"));
        // On the HK screen a withdrawal opens a `WebFragment` inside the same activity. The Saxo
        // deposit below instead starts a new activity, with the URL in the `args` bundle.
        click(hk.getWindow().getDecorView(), "Withdraw");
        assertEquals("https://mobile.broker.example/app/module/hkDrawEntrance.html",
                TradeJobsTest.find(hk, WebFragment.class).getArguments().getString("web_url"));
        // A second login switches the session to the Saxo account, whose empty balance brings up
        // the `btn_next` prompt.
        tradeLogin(login("852", "61234567", "Hk123456", "FDSaxo"), "654321");
        FragmentActivity saxo = TradeJobsTest.open(TradeFragment.class, null);
        idleUntil(() -> saxo.findViewById(R.id.btn_next) != null);
        assertTrue(screenTexts(saxo), screenTexts(saxo).contains("Account: S1000004"));
        saxo.findViewById(R.id.btn_next).performClick();
        Intent web = shadowOf(saxo).getNextStartedActivity();
        assertEquals("https://mobile.broker.example/app/module/saxoDepositCardStyle.html",
                web.getBundleExtra("args").getString("web_url"));
    }

    /** T14: trade menu → exchange → 7800 HKD bought with USD at 7.8, the preview and the confirmation as sent. */
    @Test
    public void t14ExchangeUsdToHkd() throws Exception {
        // Pins the stub to a trading day so the exchange entry is open.
        System.setProperty("stubserver.today", "2026-12-16");
        tradeLogin(login("86", "13800138000", "Passw0rd!", "FDInteractive"), "123456");
        MainActivity main = tradeTab();
        click(main.getWindow().getDecorView(), "Exchange");
        idleUntil(() -> screenTexts(main).contains("1 美元 = 7.800000港币"));
        ((EditText) main.findViewById(R.id.edit_exchange_money)).setText("7800");
        shadowOf(Looper.getMainLooper()).idle();
        // At 7.8 HKD per USD, 7,800 HKD costs 1,000 USD. USD goes 20,000 − 1,000 = 19,000 and HKD
        // goes −3,000 + 7,800 = 4,800.
        assertTrue(screenTexts(main), screenTexts(main).contains("美元 (base)|20,000.00|-1,000.00=19,000.00|港币|-3,000.00|+7,800.00=4,800.00|"));
        main.findViewById(R.id.button_exchange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation repeats the amount bought, the USD cost and the rate before anything is
        // sent.
        assertTrue(texts(dialog()), texts(dialog()).contains("7,800.00 港币|1,000.00 美元|1美元=7.800000 港币"));
        click(dialog(), "Exchange");
        idleUntil(() -> toast().contains("兑换成功"));
        Received swap = StubServer.get().lastRequest("/trade/ib/swap");
        // The quantity is the HKD bought, sent as a double, so it reads `7800.0`.
        assertEquals("USD HKD 7800.0", swap.param("from_ccy") + " " + swap.param("to_ccy") + " " + swap.param("qty"));
    }

    /** T14 rules: on a Saturday the exchange entry says it is closed; more than the account's cash is refused. */
    @Test
    public void t14ExchangeRules() throws Exception {
        // Pins the stub to a Saturday, a non-trading day, so the exchange entry opens a closed
        // notice instead of the page.
        System.setProperty("stubserver.today", "2026-12-19");
        tradeLogin(login("86", "13800138000", "Passw0rd!", "FDInteractive"), "123456");
        MainActivity main = tradeTab();
        click(main.getWindow().getDecorView(), "Exchange");
        idleUntil(() -> texts(dialog()).contains("货币兑换仅在交易日开放，请于交易日再试"));
        // Moves the stub back to a trading day so the exchange page opened directly loads its
        // rate.
        System.setProperty("stubserver.today", "2026-12-16");
        FragmentActivity a = TradeJobsTest.open(TradeExchangeFragment.class, null);
        idleUntil(() -> screenTexts(a).contains("1 美元 = 7.800000港币"));
        ((EditText) a.findViewById(R.id.edit_exchange_money)).setText("200000");
        // 200,000 HKD at 7.8 costs about 25,641 USD, more than the 20,000 USD held.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.button_exchange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page only warns about the negative balance and still lets the user confirm.
        assertTrue(texts(dialog()), texts(dialog()).contains("You hold only 20,000.00 美元. Your 美元 balance will be negative"));
        click(dialog(), "Exchange");
        // The refusal comes from the stub after the confirmed request, shown as a toast.
        idleUntil(() -> toast().contains("可兑换余额不足"));
    }

    /** T15: exchange page → history lists this week's exchange: day, time, direction, amounts and rate. */
    @Test
    public void t15ExchangeHistory() throws Exception {
        System.setProperty("stubserver.today", "2026-12-16");
        AccountManager accounts = login("86", "13800138000", "Passw0rd!", "FDInteractive");
        tradeLogin(accounts, "123456");
        // Seeds this week's history with 1,080 CNY bought with USD.
        swap(accounts, "USD", "CNY", 1080);
        FragmentActivity a = TradeJobsTest.open(TradeExchangeFragment.class, null);
        click(a.getWindow().getDecorView(), "Exchange history");
        idleUntil(() -> screenTexts(a).contains("USD->CNY"));
        // At 7.222222 CNY per USD, 1,080 CNY costs 1,080 / 7.222222 ≈ 149.54 USD, the second
        // amount in the row.
        assertTrue(screenTexts(a), screenTexts(a).contains("USD->CNY|1,080.00|149.54|7.222222|"));
    }

    /** T16: trade menu → account shows the IB risk, assets and cash by currency; its question opens the H5 tooltip; Saxo shows its risk and assets. */
    @Test
    public void t16AccountRisk() throws Exception {
        tradeLogin(login("86", "13800138000", "Passw0rd!", "FDInteractive"), "123456");
        FragmentActivity ib = TradeJobsTest.open(TradeFragment.class, null);
        // The position list showing AAPL marks the IB account data as loaded.
        idleUntil(() -> screenTexts(ib).contains("AAPL"));
        click(ib.getWindow().getDecorView(), "Account");
        // Only the negative HKD cash row carries a repay action.
        assertTrue(screenTexts(ib), screenTexts(ib).contains("Cash 美元 USD|20,000.00|Cash 港币 HKD|-3,000.00|Repay debt|Cash 人民币 CNY|0.00|"));
        // The question icon opens the risk tooltip page as a new activity.
        ib.findViewById(android.R.id.icon).performClick();
        assertEquals("https://mobile.broker.example/fdzq/Tooltip/ping-cang-feng-xian.html",
                shadowOf(ib).getNextStartedActivity().getBundleExtra("args").getString("web_url"));
        tradeLogin(login("852", "61234567", "Hk123456", "FDSaxo"), "654321");
        FragmentActivity saxo = TradeJobsTest.open(TradeFragment.class, null);
        // The Saxo screen has no AAPL to wait on, so its `btn_next` marks it as loaded.
        idleUntil(() -> saxo.findViewById(R.id.btn_next) != null);
        click(saxo.getWindow().getDecorView(), "Account");
        assertTrue(screenTexts(saxo), screenTexts(saxo).contains("Current risk: 0.0%|Total assets (USD)|"));
    }

    /** T16, T14: the IB header's debt → the HKD debt's repay → the repay offer → 3000 HKD bought with USD. */
    @Test
    public void t16DebtIsRepaidFromTheDebtDialog() throws Exception {
        System.setProperty("stubserver.today", "2026-12-16");
        tradeLogin(login("86", "13800138000", "Passw0rd!", "FDInteractive"), "123456");
        MainActivity main = tradeTab();
        idleUntil(() -> screenTexts(main).contains("AAPL"));
        // The header's title view opens the per-currency debt dialog.
        main.findViewById(android.R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // `startsWith` pins the row order: HKD with its debt and repay action first, then CNH,
        // then USD, then the debt flag.
        assertTrue(texts(dialog()), texts(dialog()).startsWith("港币: |-3,000.00|Repay debt|离岸人民币: |0.00|美元: |20,000.00|Debt: 有|"));
        click(dialog(), "Repay debt");
        // Repaying 3,000 HKD at 7.8 takes 3,000 / 7.8 = 384.615…, shown rounded to 384.62 USD.
        idleUntil(() -> texts(dialog()).contains("将使用384.62美元偿还3000.00港币欠款"));
        click(dialog(), "Confirm");
        idleUntil(() -> toast().contains("兑换成功"));
        Received swap = StubServer.get().lastRequest("/trade/ib/swap");
        // The repay is sent through the same swap call as a manual exchange, with the HKD debt as
        // the quantity bought.
        assertEquals("USD HKD 3000.0", swap.param("from_ccy") + " " + swap.param("to_ccy") + " " + swap.param("qty"));
    }

    /** T17: trade menu → dividends of the last 30 days; an end before the start is refused; a period without any says so. */
    @Test
    public void t17DividendReport() throws Exception {
        // Dividends load after a plain login, without the trade unlock the other screens need.
        login("86", "13800138000", "Passw0rd!", "FDInteractive");
        MainActivity main = tradeTab();
        click(main.getWindow().getDecorView(), "Dividends");
        idleUntil(() -> screenTexts(main).contains("AAPL"));
        // The AAPL dividend is dated 20 days back, inside the default range.
        assertTrue(screenTexts(main), screenTexts(main).contains("US|苹果|AAPL|12.00|USD|" + LocalDate.now().minusDays(20)));
        // An end 31 days back falls before the range's start, so the search is refused locally
        // with a toast and no wait.
        pickDate(main.findViewById(R.id.text_order_history_to), LocalDate.now().minusDays(31));
        main.findViewById(R.id.text_order_history_search).performClick();
        assertEquals("Start date is after end date", ShadowToast.getTextOfLatestToast());
        // A period ending 30 days back leaves out the dividend dated 20 days back, so the empty
        // prompt shows.
        pickDate(main.findViewById(R.id.text_order_history_to), LocalDate.now().minusDays(30));
        main.findViewById(R.id.text_order_history_search).performClick();
        idleUntil(() -> screenTexts(main).contains("暂无分红派息记录"));
        // The empty prompt must sit over the list area rather than below it.
        assertTrue(TradeJobsTest.promptCoversList(main.getWindow().getDecorView()));
        // A pull on the empty prompt asks again, and its answer closes the header.
        SmartRefreshLayout pull = main.findViewById(R.id.swipeRefreshLayout);
        // `autoRefresh` returns true only when the pull actually starts refreshing.
        assertTrue(pull.autoRefresh());
        // Waits for the pull's answer to finish and close the refresh header before the next
        // search.
        idleUntil(() -> !pull.isRefreshing());
        // Moving the end back to today brings the dividend into range again.
        pickDate(main.findViewById(R.id.text_order_history_to), LocalDate.now());
        main.findViewById(R.id.text_order_history_search).performClick();
        // The prompt must go away as well as the row returning, so a stale empty state cannot
        // pass.
        idleUntil(() -> !TradeJobsTest.promptCoversList(main.getWindow().getDecorView()) && screenTexts(main).contains("AAPL"));
    }

    /** T18: settings show the HK account's Stock Connect authorisation; the row's dialog authorises it. */
    @Test
    public void t18HsgtAuthorisation() throws Exception {
        // The HK account starts with Stock Connect not authorised.
        login("86", "13800138000", "Passw0rd!", "FDHongKong");
        FragmentActivity a = TradeJobsTest.open(SettingsFragment.class, null);
        idleUntil(() -> screenTexts(a).contains("Not authorised"));
        a.findViewById(R.id.ll_account_auth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(dialog()), texts(dialog()).contains("买卖沪深港通股票前，请先授权"));
        // The dialog's `btn_next` sends the authorisation.
        dialog().findViewById(R.id.btn_next).performClick();
        idleUntil(() -> screenTexts(a).contains("Authorised"));
        // Status `1` is what the stub receives for granting it.
        assertEquals("1", StubServer.get().lastRequest("/trade/index/hsgtAuthorize").param("status"));
        // Once authorised, the settings row is disabled so it cannot be used again.
        assertTrue(!a.findViewById(R.id.ll_account_auth).isEnabled());
    }

    /** T19: the HK cash account's upgrade → submit → the finish screen; the application stands and shows as in review. */
    @Test
    public void t19CashAccountUpgrade() throws Exception {
        tradeLogin(login("86", "13800138000", "Passw0rd!", "FDHongKong"), "123456");
        FragmentActivity a = TradeJobsTest.open(TradeFragment.class, null);
        a.findViewById(R.id.btn_upgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenTexts(a), screenTexts(a).contains("Upgrade HK account"));
        click(a.getWindow().getDecorView(), "Submit application");
        // Submitting replaces the form with `AccountUpgradeFinishFragment`. Waiting on it ensures
        // the response has been handled.
        idleUntil(() -> TradeJobsTest.find(a, AccountUpgradeFinishFragment.class) != null);
        assertTrue(screenTexts(a), screenTexts(a).contains("Your HK upgrade request has been submitted."));
        // The submitted application is stored on the local account as upgrade status `2`.
        assertEquals("2", AccountManager.getInstance(a).getAccountInfo().getUpgrade_status());
        // A freshly opened trade screen reads that stored status and shows the in-review state.
        FragmentActivity again = TradeJobsTest.open(TradeFragment.class, null);
        assertTrue(screenTexts(again), screenTexts(again).contains("Reviewing"));
    }

    /** T20: an account being opened shows its progress and continues on the broker's page; a closed IB account is reopened and shows in review. */
    @Test
    public void t20TradeAccountStatus() throws Exception {
        login("852", "61234567", "Hk123456", "FDHongKong");
        FragmentActivity opening = TradeJobsTest.open(TradeStatusFragment.class, null);
        // The opening account shows a continue button followed by its steps.
        idleUntil(() -> screenTexts(opening).contains("继续开户|HK account opening steps|"));
        click(opening.getWindow().getDecorView(), "继续开户");
        assertEquals("https://mobile.broker.example/fdzq/openAccount?broker=FDHongKong",
                TradeJobsTest.find(opening, WebFragment.class).getArguments().getString("web_url"));
        // This login is a different user whose IB account is closed.
        login("86", "13700137000", "Passw0rd!", "FDInteractive");
        FragmentActivity closed = TradeJobsTest.open(TradeStatusFragment.class, null);
        idleUntil(() -> screenTexts(closed).contains("Reopen"));
        // Before the reopen the in-review label must be absent, so the later check proves the
        // click changed it.
        assertTrue(screenTexts(closed), !screenTexts(closed).contains("Reviewing"));
        click(closed.getWindow().getDecorView(), "Reopen");
        idleUntil(() -> screenTexts(closed).contains("Reviewing"));
        assertTrue(screenTexts(closed), !screenTexts(closed).contains("Reopen"));
        // The reopen request carries the current session's token.
        assertEquals(AccountManager.getInstance(closed).getToken(), StubServer.get().lastRequest("/user/index/ib_reopen").param("token"));
    }
}
