/*
 * Logs in against the stub back end through RxApiRequest, hands the returned user to
 * AccountManager, and then checks two follow-up requests. The first is that refreshUser installs
 * the server's user and drops a trade token the server does not accept. The second is that
 * registerDevice leaves a push binding in the stub server's store. Replies come back on other
 * threads, so idleUntil keeps running the main looper until each result is visible. The stub
 * server is started once for the class and stopped after it.
 */
package com.lorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.model.user.User;
import com.lorneza.app.model.user.UserWrapper;
import com.lorneza.app.util.UrlConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** S1 and U11: AccountManager's requests to the stub back end (user refresh, push binding). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRulesTest.App.class)
public class AccountRequestsTest {

    /**
     * Every test here talks to the same stub server, so it starts once before any of them.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Polls done for up to 60 seconds of real time, idling the main looper on each pass so that
     * work posted to the main thread runs. A final check after the loop turns a timeout into a "no
     * answer" failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", done.call());
    }

    @Test
    public void refreshDropsAStaleTradeLoginAndTheDeviceIsBound() throws Exception {
        AccountRulesTest.App app = (AccountRulesTest.App) RuntimeEnvironment.getApplication();
        // The App used here has an empty init, so the API client must be created before the first
        // request is built.
        ApiRetrofit.createInstance(app, app.getCacheDir());

        RxApiRequest request = new RxApiRequest();
        // The password is sent Base64-encoded with DEFAULT flags, which end the text with a
        // newline.
        String password = Base64.encodeToString("PASSWORD_SALT_PLACEHOLDERPassw0rd!".getBytes(), Base64.DEFAULT);
        // A one-element array lets the anonymous callback hand its result out of the lambda-free
        // inner class.
        final UserWrapper[] login = new UserWrapper[1];
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).login("86", "13800138000", password, ""),
                true, new OnDataLoader<UserWrapper>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(UserWrapper data) {
                        login[0] = data;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
        idleUntil(() -> login[0] != null);
        // The wrapper carries a list of users and a string index picking the signed-in one; a
        // non-numeric index throws NumberFormatException here.
        final User user = login[0].getList().get(Integer.parseInt(login[0].getIndex()));

        final AccountManager accounts = AccountManager.getInstance(app);
        // The account name is country code and mobile joined by a colon, the same form
        // AccountRulesTest reads back from getAccountName.
        accounts.login3("86:13800138000", user);
        // A trade token the stub does not recognise; the refresh below is expected to clear it.
        accounts.saveTradeToken("not-a-trade-token");
        final User before = accounts.getUser();
        accounts.refreshUser();
        // The wait compares references, so this only ends if refreshUser stores a new User object
        // rather than changing the old one.
        idleUntil(() -> accounts.getUser() != before);
        assertEquals(user.getUid(), accounts.getUid());
        assertEquals(user.getToken(), accounts.getUser().getToken());
        assertFalse(accounts.isTradeLoggedIn());

        accounts.registerDevice("huawei", "reg-1");
        // registerDevice returns before the server has the binding, so the test polls the stub
        // store for this uid.
        idleUntil(() -> StubServer.get().store().pushBinding(user.getUid()) != null);
        // The binding is stored as push vendor and registration id joined by a colon.
        assertEquals("huawei:reg-1", StubServer.get().store().pushBinding(user.getUid()));
    }
}
