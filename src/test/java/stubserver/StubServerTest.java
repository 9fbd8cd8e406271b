/*
 * Runs the app's API client and its quote socket client against the stub server, which answers at
 * the app's own host names. The login test runs three calls in order: a correct login, then user
 * info with that login's token, then a login with a wrong password. It then reads the server's
 * record of the requests to check the host, the parameters and a header. The socket test sends one
 * dyna subscription, then waits for its reply and a later push, skipping heartbeats. The
 * StubServer kept from start is what exposes the recorded requests.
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
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.stock.ServerConfig;
import com.lorneza.app.stock.protobuf.BaseProto;
import com.lorneza.app.stock.protobuf.MsgIDProto.EnumMsgID;
import com.lorneza.app.stock.protobuf.quote.Service;
import com.lorneza.app.stock.socket.SocketClient;
import com.lorneza.app.stock.socket.SocketProtobufHandler;
import com.lorneza.app.util.UrlConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;


/** The stub back ends answer the app's own API requests and quote socket client at the app's host names. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
    /**
     * Held so the tests can query lastRequest and quoteRequests on the running server.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void loginAndUserInfoThroughTheAppsRequests() {
        Application app = RuntimeEnvironment.getApplication();
        ApiRetrofit.createInstance(app, app.getCacheDir());
        RxApiRequest request = new RxApiRequest();
        String password = Base64.encodeToString("PASSWORD_SALT_PLACEHOLDERPassw0rd!".getBytes(), Base64.DEFAULT);

        // Slot 0 receives the success data and slot 1 the failure code; await returns once either
        // one is set.
        final Object[] result = new Object[2];
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).login("86", "13800138000", password, ""),
                true, new OnDataLoader<UserWrapper>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(UserWrapper data) {
                        result[0] = data;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        result[1] = code;
                    }
                });
        await(result);
        UserWrapper users = (UserWrapper) result[0];
        // The login returns two accounts; the index chooses the FDHongKong one with uid 100001,
        // whose token the info call then uses.
        assertEquals(2, users.getList().size());
        User user = users.getList().get(Integer.parseInt(users.getIndex()));
        assertEquals("FDHongKong", user.getBroker());
        assertEquals("100001", user.getUid());

        final Object[] info2 = new Object[2];
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).info(user.getToken(), ""),
                true, new OnDataLoader<User>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(User data) {
                        info2[0] = data;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        info2[1] = code;
                    }
                });
        await(info2);
        assertEquals("H1000001", ((User) info2[0]).getTrade_account());

        final Object[] wrong = new Object[2];
        // The same user with a different password: the test expects onFailure with code "1003" and
        // no data.
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).login("86", "13800138000",
                Base64.encodeToString("PASSWORD_SALT_PLACEHOLDERwrong".getBytes(), Base64.DEFAULT), ""),
                true, new OnDataLoader<UserWrapper>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(UserWrapper data) {
                        wrong[0] = data;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        wrong[1] = code;
                    }
                });
        await(wrong);
        assertEquals("1003", wrong[1]);

        // The recorded host is the app's trade host name, which shows the client's request reached
        // the stub while addressed to that name.
        Received login = server.lastRequest("/user/login");
        assertEquals("apitrade.broker.example", login.host);
        assertEquals("86", login.param("region"));
        assertNotNull(login.header("Device-Id"));
        // The info request carried the token returned by the first login.
        assertEquals(user.getToken(), server.lastRequest("/user/index/info").param("token"));
    }

    /** Runs the main looper until the loader has answered (the replies come on it). */
    private static void await(Object[] result) {
        // Polls for up to 60 s, idling the main looper each pass since the replies are delivered
        // there.
        long end = System.currentTimeMillis() + 60000;
        while (result[0] == null && result[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", result[0] != null || result[1] != null);
    }

    @Test
    public void dynaRequestGetsItsReplyAndPushes() throws Exception {
        final BlockingQueue<BaseProto.BaseMsg> replies = new LinkedBlockingQueue<>();
        final ConcurrentLinkedQueue<BaseProto.BaseMsg> requests = new ConcurrentLinkedQueue<>();
        // A single request with request id 1000001 and message id ReqDyna; its body is a
        // serialized RequestDyna subscribing to 00700 on HKEX at Frequency1.
        requests.add(BaseProto.BaseMsg.newBuilder()
                .setHead(BaseProto.BaseHead.newBuilder().setReqID(1000001).setMsgID(EnumMsgID.Msg_Quotation_ReqDyna))
                .setBody(BaseProto.BaseBody.newBuilder().setMsgData(Service.RequestDyna.newBuilder()
                        .setInstrument("00700").setMarket("HKEX").setSub(Service.SubType.SubOn)
                        .setFrequency(Service.FrequencyType.Frequency1).build().toByteString()))
                .build());
        // getRequest hands over the queued request once and null afterwards; unpack puts every
        // incoming message, heartbeats included, on the replies queue.
        SocketProtobufHandler handler = new SocketProtobufHandler() {
            @Override
            protected Object getRequest() {
                return requests.poll();
            }

            @Override
            public Object unpack(BaseProto.BaseMsg msg) {
                replies.add(msg);
                return msg;
            }

            @Override
            public void onReceive(int reqId, Object data) {
            }

            @Override
            protected void onError(Object data, Exception e) {
            }
        };
        SocketClient client = SocketClient.create();
        // Uses the same host, port and secure setting the app takes from ServerConfig.
        client.setHost(ServerConfig.getQuotesHost());
        client.setPort(ServerConfig.getQuotesPort());
        client.setSecure(true);
        client.submit("test", handler);
        try {
            BaseProto.BaseMsg first = nextQuote(replies, 60);
            assertNotNull("no reply", first);
            assertEquals(EnumMsgID.Msg_Quotation_RspDyna, first.getHead().getMsgID());
            assertEquals(1000001, first.getHead().getReqID());
            Service.ResponseDyna dyna = Service.ResponseDyna.parseFrom(first.getBody().getMsgData());
            double last = dyna.getDynaData(0).getLastPrice();
            // The last price must be within ±50% of 368.2, which is between 184.1 and 552.3.
            assertTrue("price " + last, last > 368.2 * 0.5 && last < 368.2 * 1.5);

            BaseProto.BaseMsg push = nextQuote(replies, 60);
            assertNotNull("no push", push);
            // The push's time is later than the first reply's, so the server keeps sending updates
            // after the answer.
            assertTrue(Service.ResponseDyna.parseFrom(push.getBody().getMsgData()).getDynaData(0).getTime()
                    > dyna.getDynaData(0).getTime());
            // The server's log of quote requests contains an entry ending with this request's id,
            // 1000001.
            assertTrue(server.quoteRequests().contains("1025 1000001"));
        } finally {
            // The socket client is cancelled and shut down in finally, so it closes even when an
            // assertion fails.
            client.cancelAll(true);
            client.shutdown2();
        }
    }

    /** The next reply that is not the server's heartbeat (sent every 15 s), or null after seconds. */
    private static BaseProto.BaseMsg nextQuote(BlockingQueue<BaseProto.BaseMsg> replies, int seconds) throws InterruptedException {
        BaseProto.BaseMsg msg;
        do {
            // The timeout applies to each poll separately, so a steady flow of heartbeats can make
            // the total wait longer than the given seconds.
            msg = replies.poll(seconds, TimeUnit.SECONDS);
        } while (msg != null && msg.getHead().getMsgID() == EnumMsgID.Msg_Heartbeat);
        return msg;
    }
}
