/*
 * Runs the app's own Retrofit API calls against the stub server for the watchlist and stock
 * search. send subscribes a call and spins the main looper until the Loader records an answer,
 * then fails on any failure. The watchlist test depends on order: it logs in for a token, adds two
 * stocks, lists them (all and filtered), and deletes them one at a time, checking the list after
 * each delete. codes flattens a stock list into one comparable string.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.util.UrlConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.Observable;

/** The quotes jobs' APIs answer the app's own requests: the watchlist round trip and the stock search. */
@RunWith(RobolectricTestRunner.class)
public class QuoteEndpointsTest {
    /**
     * Starts the stub server once before any test in the class, and stops it after the last one.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** What a loader got: the data, or the failure code. */
    private static class Loader<T> extends OnDataLoader<T> {
        /**
         * The fields are volatile because the callback may run on another thread; done is written
         * after data or failure, so once done reads true the value is visible.
         */
        volatile boolean done;
        volatile T data;
        volatile String failure;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String code, String msg) {
            // Records the code and the message joined by a space; send asserts this stays null.
            failure = code + " " + msg;
            done = true;
        }
    }

    private final RxApiRequest request = new RxApiRequest();

    private ApiService api(String base) {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the Retrofit instance with the app's cache directory before each service is
        // built.
        ApiRetrofit.createInstance(app, app.getCacheDir());
        return request.api(base, ApiService.class, false);
    }

    /** Sends the call and runs the main looper until its loader has answered. */
    private <T> T send(Observable<String> call, String root, Loader<T> loader) {
        // root is "list" for the calls that return stock lists and null for the others.
        request.subscriber(call, root, true, loader);
        long end = System.currentTimeMillis() + 60000;
        // Spins for up to 60 s, idling the main looper and yielding each pass, until the loader
        // sets done.
        while (!loader.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", loader.done);
        assertEquals(null, loader.failure);
        return loader.data;
    }

    private String login() {
        // The login field is the Base64 of a fixed prefix joined directly to the password.
        String password = Base64.encodeToString("PASSWORD_SALT_PLACEHOLDERPassw0rd!".getBytes(), Base64.DEFAULT);
        UserWrapper users = send(api(UrlConfig.getTradeApiUrl()).login("86", "13800138000", password, ""), null,
                new Loader<UserWrapper>() { });
        // getIndex is a string holding the list position of the account the server selected; its
        // token is used by the watchlist calls.
        return users.getList().get(Integer.parseInt(users.getIndex())).getToken();
    }

    private static String codes(List<Stock> stocks) {
        StringBuilder sb = new StringBuilder();
        for (Stock s : stocks) {
            // A comma goes before every entry except the first, so for example AAPL/US then
            // 00700/HKEX give "AAPL.US,00700.HKEX", and an empty list gives "".
            sb.append(sb.length() > 0 ? "," : "").append(s.getSymbol()).append('.').append(s.getExchange());
        }
        return sb.toString();
    }

    @Test
    public void watchlistAddListDelete() {
        String token = login();
        ApiService trade = api(UrlConfig.getTradeApiUrl());
        send(trade.optionalAdd(token, "00700", "HKEX"), null, new Loader<String>() { });
        send(trade.optionalAdd(token, "AAPL", "US"), null, new Loader<String>() { });

        List<Stock> all = send(trade.optionalList(token, ""), "list", new Loader<List<Stock>>() { });
        // The stock added later, AAPL, comes first, and both entries are checked: the first is
        // marked as the user's own (isSelf 1) and the second has a positive last price.
        assertEquals("AAPL.US,00700.HKEX", codes(all));
        assertEquals(1, all.get(0).getIsSelf());
        assertTrue(all.get(1).getLastPrice() > 0);
        // The market argument "US" filters the list down to AAPL.
        assertEquals("AAPL.US", codes(send(trade.optionalList(token, "US"), "list", new Loader<List<Stock>>() { })));

        // Delete takes the combined "symbol.exchange" code, while add takes the symbol and the
        // exchange separately.
        send(trade.optionalDelete(token, "00700.HKEX"), null, new Loader<String>() { });
        assertEquals("AAPL.US", codes(send(trade.optionalList(token, ""), "list", new Loader<List<Stock>>() { })));
        send(trade.optionalDelete(token, "AAPL.US"), null, new Loader<String>() { });
        assertEquals("", codes(send(trade.optionalList(token, ""), "list", new Loader<List<Stock>>() { })));
    }

    @Test
    public void searchFiltersByKeyword() {
        ApiService stock = api(UrlConfig.getStockApiUrl());
        List<Stock> banks = send(stock.search("", "银行", "1"), "list", new Loader<List<Stock>>() { });
        assertEquals("00939.HKEX,601939.SHA", codes(banks));
        // The keyword also matches part of a code, so "700" finds 00700.
        assertEquals("00700.HKEX", codes(send(stock.search("", "700", "1"), "list", new Loader<List<Stock>>() { })));
        // trade mode ("0") leaves the indices out
        assertEquals("HSI.HKEX", codes(send(stock.search("", "hsi", "1"), "list", new Loader<List<Stock>>() { })));
        assertEquals("", codes(send(stock.search("", "hsi", "0"), "list", new Loader<List<Stock>>() { })));
    }
}
