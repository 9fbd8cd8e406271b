/*
 * Exercises the quote layer against the stub server: a socket subscription with reconnect and
 * unsubscribe, HTTP quotes and bar histories through subscribers, the class check on serialized
 * socket messages, and failure reporting by the polling HTTP client. Building MainActivity starts
 * the QuoteBridge singleton's connection; subscribers register with it and send their requests
 * when startSubscriptions is called. Listener callbacks arrive as main-thread work, so waiting
 * pumps the main looper. The stub logs each quote socket request as the message id, a space and
 * the request id, and the counts and assertions match that form.
 */
package com.lorneza.app.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParseException;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.protobuf.MsgIDProto.EnumMsgID;
import com.lorneza.app.stock.protobuf.quote.Service;
import com.lorneza.app.stock.quote.HttpCallback;
import com.lorneza.app.stock.quote.PollingHttpClient;
import com.lorneza.app.stock.quote.QuoteHttpSubscriber;
import com.lorneza.app.stock.quote2.ConnectionListener;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteSubscriber;
import com.lorneza.app.stock.quote2.ReceiveListener;
import com.lorneza.app.stock.socket.SocketSerializableHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** D3: the quote socket engine as screens drive it, against the stub server's quote socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class)
public class QuoteEngineTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Polls for up to 60 seconds with 20 ms pauses, idling the main looper each round so that
     * posted callbacks run.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached in time", done.call());
    }

    static int count(String request) {
        // Exact-match count of one logged request string; a subscribe and its unsubscribe share
        // the message id and request id, so both add to the same count.
        return Collections.frequency(StubServer.get().quoteRequests(), request);
    }

    /**
     * A subscribed quote arrives and keeps coming; after the server drops the socket the bridge
     * reconnects and the screen's resubscription brings quotes again; removing it unsubscribes.
     */
    @Test
    public void subscriptionRoundTripAndReconnect() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up the activity starts the bridge connecting, and the test waits for the
        // connection before subscribing.
        idleUntil(() -> QuoteBridge.getInstance().isConnected());
        Stock stock = new Stock();
        stock.setSymbol("00700");
        stock.setExchange("HKEX");
        stock.setMarket("HKEX");
        final QuoteSubscriber subscriber = new QuoteSubscriber("test");
        // One-slot array so the anonymous listener can count reconnects.
        final int[] connects = new int[1];
        // as StockDetailsFragment.onConnected: a running subscriber resubscribes after a reconnect
        subscriber.setStateListener(new ConnectionListener() {
            @Override
            public void onConnected() {
                connects[0]++;
                if (subscriber.isRunning()) {
                    subscriber.startSubscriptions();
                }
            }

            @Override
            public void onDisconnected() {
            }
        });
        QuoteBridge.getInstance().addSubscriber(subscriber);
        final List<Double> prices = new CopyOnWriteArrayList<>();
        // The returned request id is part of the string the stub logs for this subscription.
        int reqId = (int) subscriber.requestDyna(stock, true, new ReceiveListener<Stock>() {
            @Override
            public void onReceive(int reqId, Stock data) {
                prices.add(data.getLastPrice());
            }
        });
        // Nothing goes out before this call; afterwards the subscribe string has been logged once.
        subscriber.startSubscriptions();
        String subscribe = EnumMsgID.Msg_Quotation_ReqDyna.getNumber() + " " + reqId;
        // the reply, then a push of the subscription
        idleUntil(() -> prices.size() >= 2);
        assertTrue(prices.get(0) > 0);
        assertTrue(QuoteBridge.getInstance().isConnected());
        assertEquals(1, count(subscribe));

        int before = prices.size();
        // Dropping every socket on the stub side makes the bridge reconnect; the listener
        // resubscribes, so the same string is logged a second time and at least two more prices
        // arrive.
        StubServer.get().dropQuoteConnections();
        idleUntil(() -> connects[0] >= 1 && count(subscribe) == 2 && prices.size() > before + 1);
        assertTrue(QuoteBridge.getInstance().isConnected());
        // the server's heartbeat (every 15 s) is answered
        idleUntil(() -> StubServer.get().quoteRequests().contains(EnumMsgID.Msg_Heartbeat.getNumber() + " 12"));

        subscriber.removeSubscription(reqId);
        // the unsubscribe goes out under the same request id
        idleUntil(() -> count(subscribe) == 3);
        // Once unsubscribed, 1.5 s with the looper idled must add no price.
        int after = prices.size();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(after, prices.size());
    }

    /**
     * D4: the real-time quote of the quote list through QuoteSubscriber, and the caixun history
     * bars and today's minutes through QuoteHttpSubscriber.
     */
    @Test
    public void httpQuoteAndHistory() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Stock stock = new Stock();
        stock.setSymbol("00700");
        stock.setExchange("HKEX");
        stock.setMarket("HKEX");
        stock.setEi("10001");
        QuoteSubscriber subscriber = new QuoteSubscriber("test");
        QuoteBridge.getInstance().addSubscriber(subscriber);
        final Stock[] quote = new Stock[1];
        subscriber.requestStockInfo(stock, true, new ReceiveListener<Stock>() {
            @Override
            public void onReceive(int reqId, Stock data) {
                quote[0] = data;
            }
        });
        subscriber.startSubscriptions();
        idleUntil(() -> quote[0] != null);
        assertTrue(quote[0].getLastPrice() > 0);
        // The HK quote is fetched from /list=rt_hk followed by the symbol.
        assertEquals("/list=rt_hk00700", StubServer.get().lastRequest("/list=rt_hk00700").path);
        // a US symbol is asked in lower case from the US list
        Stock us = new Stock();
        us.setSymbol("AAPL");
        us.setExchange("US");
        us.setMarket("US");
        final Stock[] usQuote = new Stock[1];
        // startSubscriptions is not called again, yet the subscriber, already started, still sends
        // this request and delivers the reply.
        subscriber.requestStockInfo(us, false, new ReceiveListener<Stock>() {
            @Override
            public void onReceive(int reqId, Stock data) {
                usQuote[0] = data;
            }
        });
        idleUntil(() -> usQuote[0] != null);
        assertTrue(usQuote[0].getLastPrice() > 0);
        assertEquals("/list=usr_aapl", StubServer.get().lastRequest("/list=usr_aapl").path);

        QuoteHttpSubscriber http = new QuoteHttpSubscriber("test");
        // The HTTP subscriber is handed the bridge as its connection before anything is
        // subscribed.
        http.setConnection(QuoteBridge.getInstance());
        final List<List<KLineData>> bars = new CopyOnWriteArrayList<>();
        final List<List<TimeData>> minutes = new CopyOnWriteArrayList<>();
        http.subscribeKline(stock, Service.PeriodType.Day_VALUE, null, new ReceiveListener<List<KLineData>>() {
            @Override
            public void onReceive(int reqId, List<KLineData> data) {
                bars.add(data);
            }
        });
        http.subscribeMin(stock, false, null, new ReceiveListener<List<TimeData>>() {
            @Override
            public void onReceive(int reqId, List<TimeData> data) {
                minutes.add(data);
            }
        });
        http.startSubscriptions();
        idleUntil(() -> !bars.isEmpty() && !minutes.isEmpty());
        List<KLineData> days = bars.get(0);
        assertTrue(days.size() > 100);
        // each bar's change is against the close of the bar before
        KLineData last = days.get(days.size() - 1);
        // Example: closes of 10.0 and then 10.5 give a change of 0.5 on the last bar, compared
        // within 1e-6.
        assertEquals(last.getClose() - days.get(days.size() - 2).getClose(), last.getChange(), 1e-6);
        assertTrue(!minutes.get(0).isEmpty());
        // today's bars, asked for with bars before them, come after those bars
        final List<List<KLineData>> today = new CopyOnWriteArrayList<>();
        // The first history bar is passed as the bars already held, and the reply's first element
        // must equal it, so today's bars come after the given ones.
        http.subscribeKlineToday(stock, false, Service.PeriodType.Day_VALUE, Collections.singletonList(days.get(0)), new ReceiveListener<List<KLineData>>() {
            @Override
            public void onReceive(int reqId, List<KLineData> data) {
                today.add(data);
            }
        });
        // Calling startSubscriptions again sends the subscription added since the last start.
        http.startSubscriptions();
        idleUntil(() -> !today.isEmpty());
        assertEquals(days.get(0), today.get(0).get(0));
    }

    /** A serialized message is read when it names only the JDK's classes and the app's, and refused when it names another's. */
    @Test
    public void serializedMessagesNameOnlyTheJdksAndTheAppsClasses() throws Exception {
        // Local subclass that runs a write through the protected helpers and reads it back; the
        // other overrides are empty because only reading is tested.
        class Reader extends SocketSerializableHandler {
            Serializable read(Serializable data) throws Exception {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                writeSerializable(out, data);
                return readSerializable(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
            }

            @Override
            public void onReceive(Serializable data) {
            }

            @Override
            protected void onError(Object data, Exception e) {
            }

            @Override
            protected Object getRequest() {
                return null;
            }
        }
        // An ArrayList holding a String, and an int array: JDK classes only, so they read back
        // equal.
        Object[] jdk = {new ArrayList<>(Collections.singletonList("a")), new int[]{1}};
        assertTrue(Arrays.deepEquals(jdk, (Object[]) new Reader().read(jdk)));
        try {
            // Gson's JsonParseException is neither a JDK class nor one of the app's, so the read
            // must throw InvalidClassException; reaching fail() would mean it was accepted.
            new Reader().read(new JsonParseException("not ours"));
            fail();
        } catch (InvalidClassException expected) {
        }
    }

    /** A poll whose connection the server resets is reported as failed and ends, its caller told so. */
    @Test
    public void pollingReportsAResetConnection() throws Exception {
        // A local server on a free port whose thread accepts each connection and closes it with
        // SO_LINGER set to 0, which sends a TCP reset instead of a normal close.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread resetter = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        socket.setSoLinger(true, 0);
                    } catch (IOException e) {
                        // accept throws once try-with-resources closes the server socket, which
                        // ends the thread.
                        return;
                    }
                }
            });
            resetter.start();
            final List<String> events = new CopyOnWriteArrayList<>();
            PollingHttpClient.newInstance("reset").sendForm("reset", "http://127.0.0.1:" + server.getLocalPort() + "/", null, String.class, new HttpCallback() {
                @Override
                public void onFailure(Throwable error, String content) {
                    events.add("failure");
                }

                @Override
                public void onComplete(int times) {
                    events.add("complete " + times);
                }
            }, 3, 0);
            // Exactly two events are expected: the failure, and the end of the poll, reported by
            // onComplete with times 1.
            idleUntil(() -> events.size() == 2);
            assertTrue(events.contains("failure"));
            assertTrue(events.contains("complete 1"));
        }
    }
}
