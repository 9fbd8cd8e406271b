/*
 * Drives the app's own request layer against a StubServer that starts once for the class, with its
 * date pinned through the stubserver.today property and its clock moved through stubserver.now.
 * The single test logs in and needs a trade login before the portfolio answers. It then expects a
 * limit buy placed while the market is closed to wait and to fill once the clock is moved into
 * trading hours. It also expects a buy beyond the cash to be refused. Every request goes through
 * call(), which subscribes a Loader and idles the Robolectric main looper until a reply or an
 * error code arrives.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.trade.OrderResult;
import com.lorneza.app.model.trade.Portfolio;
import com.lorneza.app.model.trade.Product;
import com.lorneza.app.model.trade.TradeAuth;
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.util.UrlConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;

/** Trading on the stub broker through the app's own requests: trade login, a buy that fills, a buy refused. */
@RunWith(RobolectricTestRunner.class)
public class TradingStubTest {
    /**
     * Also the date part of each stubserver.now value set in the test, so the moved clock and the
     * pinned day agree.
     */
    static final String WEEKDAY = "2026-12-16";

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        System.setProperty("stubserver.today", WEEKDAY); // orders go in on a trading day, whatever day the tests run
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Clears the clock the test moved, so a later class in the same JVM does not inherit a
        // fixed time.
        System.clearProperty("stubserver.now");
        StubServer.stop();
    }

    @Test
    public void tradeLoginBuyFillsAndShortCashIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before request.api below, on the Robolectric application and its cache
        // directory.
        ApiRetrofit.createInstance(app, app.getCacheDir());
        RxApiRequest request = new RxApiRequest();
        ApiService trade = request.api(UrlConfig.getTradeApiUrl(), ApiService.class);

        UserWrapper users = (UserWrapper) call(request, trade.login("86", "13800138000",
                encode("PASSWORD_SALT_PLACEHOLDERPassw0rd!"), ""), new Loader<UserWrapper>() { })[0];
        // getIndex is a position in getList held as a string, so "0" picks the first user; that
        // user's token goes with every later call.
        User user = users.getList().get(Integer.parseInt(users.getIndex()));
        String token = user.getToken();

        // the portfolio wants the trade login; a wrong trade password is refused
        assertEquals("1101", call(request, trade.portfolio(token, "", 1), new Loader<Portfolio>() { })[1]);
        assertEquals("1106", call(request, trade.tradeLogin(token, encode("TRADE_PASSWORD_SALT_PLACEHOLDER000000")),
                new Loader<TradeAuth>() { })[1]);
        // The right trade password must give a non-empty trade token, which the portfolio and
        // order calls need from here on.
        TradeAuth auth = (TradeAuth) call(request, trade.tradeLogin(token, encode("TRADE_PASSWORD_SALT_PLACEHOLDER123456")),
                new Loader<TradeAuth>() { })[0];
        String tradeToken = auth.getTradeToken();
        assertTrue(tradeToken != null && !tradeToken.isEmpty());

        Portfolio before = (Portfolio) call(request, trade.portfolio(token, tradeToken, 1), new Loader<Portfolio>() { })[0];
        double cashBefore = cash(before, "HKD");
        // Expects the stub's starting account to hold 200 of the stock.
        assertEquals(200, held(before, "00700"));

        // a limit buy above the market waits while the market is closed, and fills at the current price once it opens
        System.setProperty("stubserver.now", WEEKDAY + "T07:00");
        // A limit buy of 100 shares at 1000, with the clock before the opening.
        Object[] placed = call(request, trade.addOrder(token, tradeToken, "HKEX", "B", "00700", "L", "1000", "100", "STK"),
                new Loader<OrderResult>() { });
        // A refused order leaves placed[0] null, and the message then shows the server's code.
        assertNotNull("order refused: " + placed[1], placed[0]);
        // At the closed hour the order must still be waiting, so the holding stays at 200.
        Portfolio closed = (Portfolio) call(request, trade.portfolio(token, tradeToken, 0), new Loader<Portfolio>() { })[0];
        assertEquals(200, held(closed, "00700"));
        System.setProperty("stubserver.now", WEEKDAY + "T10:30");
        Portfolio after = (Portfolio) call(request, trade.portfolio(token, tradeToken, 0), new Loader<Portfolio>() { })[0];
        // After the clock moves to 10:30 the same portfolio call must show the 100 shares filled.
        assertEquals(300, held(after, "00700"));
        double spent = cashBefore - cash(after, "HKD");
        // Bounds the cost of the fill: 100 shares at between 300 and 1000 each, so a fill at the
        // limit (100,000) or a charge below 30,000 fails the test.
        assertTrue("spent " + spent, spent > 100 * 300 && spent < 100 * 1000);

        // a buy beyond the cash is refused and changes nothing
        Object[] refused = call(request, trade.addOrder(token, tradeToken, "HKEX", "B", "00700", "L", "1000", "100000", "STK"),
                new Loader<OrderResult>() { });
        // 100000 shares at a limit of 1000 would cost 100,000,000, which the test expects to be
        // refused with code 1201.
        assertEquals("1201", refused[1]);
        Portfolio last = (Portfolio) call(request, trade.portfolio(token, tradeToken, 0), new Loader<Portfolio>() { })[0];
        // Cash is parsed from strings into doubles, hence the small tolerance.
        assertEquals(cash(after, "HKD"), cash(last, "HKD"), 0.001);
        assertEquals(300, held(last, "00700"));
        // Checks that the app sent the trade token as a parameter of the last order request the
        // server recorded.
        assertEquals(tradeToken, server.lastRequest("/trade/index/orderActionAdd").param("tradeToken"));
    }

    private static String encode(String s) {
        // Base64.DEFAULT wraps lines and ends the output with a line break, so the encoded
        // password carries one; getBytes uses the platform charset.
        return Base64.encodeToString(s.getBytes(), Base64.DEFAULT);
    }

    private static double cash(Portfolio p, String ccy) {
        for (Portfolio.Cash c : p.getCash()) {
            if (ccy.equals(c.getCurrency())) {
                return Double.parseDouble(c.getValue());
            }
        }
        // A missing currency fails the test at once rather than counting as zero cash.
        throw new AssertionError("no " + ccy);
    }

    private static long held(Portfolio p, String symbol) {
        for (Product product : p.getProducts()) {
            if (symbol.equals(product.getSymbol())) {
                return Long.parseLong(product.getQty());
            }
        }
        // A symbol not held counts as zero, so a position that never existed reads the same as an
        // empty one.
        return 0;
    }

    /** Keeps the reply (index 0) or the error code (index 1); made as an anonymous subclass so the reply type shows. */
    private static class Loader<T> extends OnDataLoader<T> {
        /**
         * call() waits until either slot is set; both start null.
         */
        final Object[] result = new Object[2];

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T data) {
            result[0] = data;
        }

        @Override
        public void onFailure(String code, String msg) {
            // Only the code is kept; the message is dropped.
            result[1] = code;
        }

        @Override
        protected void onCancel(String code, String msg) {
            // "-1" is the loader's own unsubscribe, not a server code
            if (!"-1".equals(code)) {
                result[1] = code;
            }
        }
    }

    /** Sends the request and runs the main looper until the loader has answered. */
    private static <T> Object[] call(RxApiRequest request, Observable<String> observable, Loader<T> loader) {
        request.subscriber(observable, true, loader);
        // Waits for at most 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (loader.result[0] == null && loader.result[1] == null && System.currentTimeMillis() < end) {
            // idle() runs the tasks queued on the main looper, which under Robolectric wait until
            // it is called; the yield gives other threads a turn.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // With neither slot set after the wait, the test fails here and does not go on with nulls.
        assertTrue("no answer", loader.result[0] != null || loader.result[1] != null);
        return loader.result;
    }
}
