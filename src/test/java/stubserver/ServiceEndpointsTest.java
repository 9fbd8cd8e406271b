/*
 * Runs the chat and message-centre endpoints of the stub server through the app's own request
 * code. Answer records a callback's data or failure, and await spins the main looper until one
 * arrives. Each test logs in first through login, which also creates the Retrofit instance, then
 * picks the account for a named broker. Chat calls go through subscriber2 (crm), and trade and
 * Saxo calls go through subscriber with a root field (trade).
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.message.SaxoMessage;
import com.lorneza.app.model.im.SendResult;
import com.lorneza.app.model.user.MessageInfo;
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.util.UrlConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mobi.brisatia.mobile.sdk.im.model.ChatMessage;
import mobi.brisatia.mobile.sdk.im.model.RongUser;
import rx.Observable;

/** The chat and message-centre back ends, through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEndpointsTest {
    /**
     * One shared request object, used by all the static helpers.
     */
    private static final RxApiRequest request = new RxApiRequest();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** A loader that keeps what it got. */
    private abstract static class Answer<T> extends OnDataLoader<T> {
        /**
         * Only done is volatile; data and code are written before it, so a reader that sees done
         * true also sees them.
         */
        volatile boolean done;
        T data;
        String code;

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
            this.code = code + " " + msg;
            done = true;
        }

        @Override
        protected void onCancel(String code, String msg) {
            onFailure(code, msg);
        }

        /** Runs the main looper until the answer came; fails on a failure. */
        T await() {
            // Gives up after 60 s; the assertions then fail with "no answer", or with the failure
            // text if code was set.
            long end = System.currentTimeMillis() + 60000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            assertTrue("no answer", done);
            assertNull(code);
            return data;
        }
    }

    private static ApiService api(String url) {
        // Builds no Retrofit instance itself; each test calls login first, and login does that.
        return request.api(url, ApiService.class, false);
    }

    /** Logs in and returns the token of the person's account at that broker. */
    private static String login(String region, String mobile, String password, String broker) {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the Retrofit instance that the later api and request calls use.
        ApiRetrofit.createInstance(app, app.getCacheDir());
        // The login field is the Base64 of the fixed prefix followed by the password.
        String field = Base64.encodeToString(("PASSWORD_SALT_PLACEHOLDER" + password).getBytes(), Base64.DEFAULT);
        Answer<UserWrapper> users = new Answer<UserWrapper>() { };
        request.subscriber(api(UrlConfig.getTradeApiUrl()).login(region, mobile, field, ""), true, users);
        // Goes through every account in the reply and returns the first token whose broker matches
        // exactly; if none matches it throws AssertionError, which fails the test.
        for (User user : users.await().getList()) {
            if (broker.equals(user.getBroker())) {
                return user.getToken();
            }
        }
        throw new AssertionError("no " + broker + " account");
    }

    private static <T> T crm(Observable<String> call, Answer<T> answer) {
        // Chat back-end calls go through subscriber2 with no root field.
        request.subscriber2(call, true, answer);
        return answer.await();
    }

    @Test
    public void chatMessageComesBackInTheHistoryWithTheAgentsAnswer() throws Exception {
        String token = login("86", "13800138000", "Passw0rd!", "FDHongKong");
        ApiService crm = api(UrlConfig.getMycrmUrl());
        // The user info gives the user's chat uid and, through its custom service, the agent's uid
        // that messages are sent to.
        RongUser user = crm(crm.chatUserInfo(token, "app"), new Answer<RongUser>() { });
        String agent = user.getCustom_service().getUid();

        // a picture sent as a message (chatSend's two unannotated parameters make Retrofit refuse it)
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        // Writes the decoded bytes to screen.png, so the returned content path is expected to end
        // with that file name.
        Files.write(picture.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
        // Each text part is wrapped with fromString and the picture with fromImage under the part
        // name "fname".
        SendResult sent = crm(crm.chatWithPic(ApiRetrofit.fromString(token), ApiRetrofit.fromString(user.getUid()),
                ApiRetrofit.fromString(agent), ApiRetrofit.fromString("1"), ApiRetrofit.fromString("2"),
                ApiRetrofit.fromImage("fname", picture.getPath())), new Answer<SendResult>() { });
        assertTrue(sent.getContent(), sent.getContent().endsWith("/screen.png"));

        List<ChatMessage> history = crm(crm.chatHistory(token, agent, "0", "20"), new Answer<List<ChatMessage>>() { });
        // newest first: the agent's answer, then the message sent
        assertEquals(sent.getMsg_id(), history.get(1).getId());
        assertEquals("1", history.get(1).getFrom());
        assertEquals("2", history.get(0).getFrom());
        assertEquals(sent.getContent(), history.get(1).getContent());
        assertTrue(history.get(0).getContent(), history.get(0).getContent().startsWith("已收到您的图片"));
    }

    @Test
    public void messageMarkedReadLeavesTheUnreadCount() {
        // A second account, on region 852 with the FDSaxo broker, is used for the Saxo message
        // centre.
        String token = login("852", "61234567", "Hk123456", "FDSaxo");
        ApiService trade = api(UrlConfig.getTradeApiUrl());
        // the Saxo broker's host, as SaxoMessageListFragment picks it (broker type 3)
        ApiService saxo = api(UrlConfig.getServerUrl(3));
        // Requires at least one unread message, so that reading one can lower the count.
        List<SaxoMessage> before = trade(saxo.getSaxoMessageList(token), "list", new Answer<List<SaxoMessage>>() { });
        int unread = unread(before);
        assertTrue(unread > 0);
        MessageInfo info = trade(trade.getMessageInfo(token), null, new Answer<MessageInfo>() { });
        // The message info names the newest Saxo message, and that id is the one marked read
        // below.
        String newest = info.getSaxo_message().getId();

        trade(saxo.readSaxoMessageList(token, newest), null, new Answer<Object>() { });

        // Reading one message lowers the unread count by exactly one; this holds only if the
        // newest message was unread.
        assertEquals(unread - 1, unread(trade(saxo.getSaxoMessageList(token), "list", new Answer<List<SaxoMessage>>() { })));
        MessageInfo after = trade(trade.getMessageInfo(token), null, new Answer<MessageInfo>() { });
        // Afterwards the message info names no Saxo message, or a different one.
        assertTrue(after.getSaxo_message() == null || !newest.equals(after.getSaxo_message().getId()));
    }

    private static <T> T trade(Observable<String> call, String root, Answer<T> answer) {
        // Uses subscriber with a root field, "list" for list replies and null otherwise, unlike
        // crm.
        request.subscriber(call, root, true, answer);
        return answer.await();
    }

    private static int unread(List<SaxoMessage> messages) {
        int n = 0;
        for (SaxoMessage m : messages) {
            // Counts the messages whose isRead is false; an empty list gives 0.
            if (!m.isRead()) {
                n++;
            }
        }
        return n;
    }
}
