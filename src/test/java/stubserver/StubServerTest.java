package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorneza.app.core.api.ApiService;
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** The stub back ends answer the app's own HTTP client and quote socket client at the app's host names. */
@RunWith(RobolectricTestRunner.class)
public class StubServerTest {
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
    public void loginAndUserInfoThroughTheAppsClient() {
        // ApiRetrofit's own client needs the manifest's UMENG_CHANNEL meta-data (not there yet), so
        // a plain client sends the Device-Id header it would add
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Device-Id", "test-device").build())).build();
        ApiService api = new Retrofit.Builder().baseUrl(UrlConfig.getTradeApiUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client).build().create(ApiService.class);
        String password = Base64.encodeToString("PASSWORD_SALT_PLACEHOLDERPassw0rd!".getBytes(), Base64.DEFAULT);

        JsonObject login = JsonParser.parseString(api.login("86", "13800138000", password, "").toBlocking().first()).getAsJsonObject();
        assertEquals(0, login.get("status").getAsInt());
        JsonObject user = login.getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("FDHongKong", user.get("broker").getAsString());
        String token = user.get("token").getAsString();

        JsonObject info = JsonParser.parseString(api.info(token, "").toBlocking().first()).getAsJsonObject();
        assertEquals("100001", info.getAsJsonObject("data").get("uid").getAsString());
        JsonObject wrong = JsonParser.parseString(api.login("86", "13800138000",
                Base64.encodeToString("PASSWORD_SALT_PLACEHOLDERwrong".getBytes(), Base64.DEFAULT), "").toBlocking().first()).getAsJsonObject();
        assertEquals(1003, wrong.get("status").getAsInt());

        assertEquals("apitrade.broker.example", server.lastRequest("/user/login").host);
        assertEquals("test-device", server.lastRequest("/user/login").header("Device-Id"));
        assertEquals(token, server.lastRequest("/user/index/info").param("token"));
    }

    @Test
    public void dynaRequestGetsItsReplyAndPushes() throws Exception {
        final BlockingQueue<BaseProto.BaseMsg> replies = new LinkedBlockingQueue<>();
        final ConcurrentLinkedQueue<BaseProto.BaseMsg> requests = new ConcurrentLinkedQueue<>();
        requests.add(BaseProto.BaseMsg.newBuilder()
                .setHead(BaseProto.BaseHead.newBuilder().setReqID(1000001).setMsgID(EnumMsgID.Msg_Quotation_ReqDyna))
                .setBody(BaseProto.BaseBody.newBuilder().setMsgData(Service.RequestDyna.newBuilder()
                        .setInstrument("00700").setMarket("HKEX").setSub(Service.SubType.SubOn)
                        .setFrequency(Service.FrequencyType.Frequency1).build().toByteString()))
                .build());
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
        client.setHost(ServerConfig.getQuotesHost());
        client.setPort(ServerConfig.getQuotesPort());
        client.setSecure(true);
        client.submit("test", handler);
        try {
            BaseProto.BaseMsg first = replies.poll(10, TimeUnit.SECONDS);
            assertNotNull("no reply", first);
            assertEquals(EnumMsgID.Msg_Quotation_RspDyna, first.getHead().getMsgID());
            assertEquals(1000001, first.getHead().getReqID());
            Service.ResponseDyna dyna = Service.ResponseDyna.parseFrom(first.getBody().getMsgData());
            double last = dyna.getDynaData(0).getLastPrice();
            assertTrue("price " + last, last > 368.2 * 0.5 && last < 368.2 * 1.5);

            BaseProto.BaseMsg push = replies.poll(5, TimeUnit.SECONDS);
            assertNotNull("no push", push);
            assertTrue(Service.ResponseDyna.parseFrom(push.getBody().getMsgData()).getDynaData(0).getTime()
                    > dyna.getDynaData(0).getTime());
            assertTrue(server.quoteRequests().contains("1025 1000001"));
        } finally {
            client.cancelAll(true);
            client.shutdown2();
        }
    }
}
