/*
 * Checks the rules that AccountManager, AccountVerify and RedDotManager keep in the app session,
 * on a CoreApplication whose init does nothing. The first test logs in and switches between two
 * broker accounts, and finds that each keeps its own token, broker type, trade token and
 * fingerprint token. It then calls getSession().refresh() to stand for a new run, which shows what
 * is persisted and what is not. The second test drives the message badge count and records,
 * through an ObserverManager subscriber, when the badge is told to turn on or off.
 */
package com.lorneza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorneza.app.model.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.event.Subscribe;

/** U1/U9/T2 and P2: the login, broker and badge rules AccountManager and RedDotManager keep in the session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountRulesTest.App.class)
public class AccountRulesTest {

    /**
     * Empty init keeps the real application's start-up work out, leaving only what CoreApplication
     * itself sets up; AccountRequestsTest runs on this class too.
     */
    public static class App extends CoreApplication {
        @Override
        protected void init() {
        }
    }

    /**
     * Registered with ObserverManager, it receives each boolean posted on the
     * "updateMessageCenterRedPot" topic in the order sent.
     */
    public static class BadgeWatcher {
        final List<Boolean> events = new ArrayList<>();

        @Subscribe("updateMessageCenterRedPot")
        public void update(boolean show) {
            events.add(show);
        }
    }

    /**
     * Fixture user with process 4; the first test expects such a user to count as trade-activated
     * once logged in.
     */
    private static User user(String broker, String uid, String token) {
        User user = new User();
        user.setBroker(broker);
        user.setUid(uid);
        user.setToken(token);
        user.setProcess(4);
        return user;
    }

    @Test
    public void loginAndBrokerSwitchingLiveInTheSession() {
        App app = (App) RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.getInstance(app);
        // A fresh session has no login, and broker type 0 stands for no broker.
        assertFalse(accounts.isLoggedIn());
        assertEquals(0, accounts.getBrokerType());

        User hk = user("FDHongKong", "u1", "t1");
        User ib = user("FDInteractive", "u2", "t2");
        accounts.login3("+852:5551234", hk);
        // The session's "Brokers" set lists each account as broker name and uid joined by an
        // underscore.
        app.getSession().saveStringSet("Brokers", new HashSet<>(Arrays.asList("FDHongKong_u1", "FDInteractive_u2")));
        assertTrue(accounts.isLoggedIn());
        assertEquals("t1", accounts.getToken());
        // FDHongKong maps to broker type 1, and FDInteractive to 2 below.
        assertEquals(1, accounts.getBrokerType());
        assertTrue(accounts.isTradeActivated());
        accounts.saveTradeToken("trade-hk");
        accounts.saveFingerprintToken("finger-hk");

        // Switching broker account: its own token, type and trade login.
        accounts.setUser(ib);
        // setUser alone is not enough; updateUserAuth makes the new uid and token current. The
        // trade and fingerprint state then read as empty for an account that never saved any.
        accounts.updateUserAuth(ib.getUid(), ib.getToken());
        assertEquals("t2", accounts.getToken());
        assertEquals(2, accounts.getBrokerType());
        assertFalse(accounts.isTradeLoggedIn());
        assertFalse(accounts.isFingerprintEnabled());
        accounts.saveTradeToken("trade-ib");

        // Switching back restores the first account's trade and fingerprint tokens, so saving
        // "trade-ib" did not overwrite them.
        accounts.setUser(hk);
        accounts.updateUserAuth(hk.getUid(), hk.getToken());
        assertEquals("trade-hk", accounts.getTradeToken());
        assertEquals("finger-hk", AccountVerify.getInstance(app).getFingerprintToken());

        // A new run: the login, user and fingerprint token are read back, the trade login is not.
        app.getSession().refresh();
        assertEquals("t1", accounts.getToken());
        assertEquals(1, accounts.getBrokerType());
        assertEquals("u1", accounts.getUser().getUid());
        assertFalse(accounts.isTradeLoggedIn());
        assertTrue(accounts.isFingerprintEnabled());

        accounts.saveTradeToken("trade-hk");
        // Clearing drops the trade login even right after a save.
        accounts.clearTradeTokens();
        assertFalse(accounts.isTradeLoggedIn());

        // Logout clears the user and the login, but keeps the account name, presumably for the
        // next login form.
        accounts.logout2();
        assertFalse(accounts.isLoggedIn());
        assertNull(accounts.getUser());
        assertEquals("+852:5551234", accounts.getAccountName());
    }

    /**
     * Trace of the count: 0→1 (on), 1→2, 2→1, 1→0 (off), and a third decrease stays at 0. Then 0→1
     * (on), the count survives refresh, and the reset gives 1→0 (off), hence four events.
     */
    @Test
    public void messageBadgeCountsUpAndDownAndTellsTheScreens() {
        App app = (App) RuntimeEnvironment.getApplication();
        BadgeWatcher watcher = new BadgeWatcher();
        ((ObserverManager) app.getAppService("ObserverManager")).register(watcher);
        RedDotManager dots = RedDotManager.getInstance(app);

        dots.increaseMineRedDotByOne();
        dots.increaseMineRedDotByOne();
        assertEquals(2, dots.getMineRedDot());
        dots.decreaseMineRedDotByOne();
        dots.decreaseMineRedDotByOne();
        // Decreasing from zero leaves the count at zero instead of going negative.
        dots.decreaseMineRedDotByOne();
        assertEquals(0, dots.getMineRedDot());

        dots.increaseMineRedDotByOne();
        // The badge count is persisted, so it reads back after the session reloads.
        app.getSession().refresh();
        assertEquals(1, dots.getMineRedDot());
        dots.resetMineRedDot();
        assertEquals(0, dots.getMineRedDot());

        // Only the turns on and off are told.
        assertEquals(Arrays.asList(true, false, true, false), watcher.events);
        // The customer badge is a separate count and is untouched by the mine badge.
        assertEquals(0, dots.getCustomerRedDot());
    }
}
