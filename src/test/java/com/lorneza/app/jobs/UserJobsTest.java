package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import android.support.v4.app.Fragment;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.fragment.user.UserLoginFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import mobi.brisatia.mobile.CoreApplication;
import stubserver.StubServer;

/** U1–U11: the user account jobs through their screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class)
public class UserJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer", done.call());
    }

    private static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a screen as the app does and returns its view. */
    private static View open(MainActivity activity, Class<?> cls, Bundle args) {
        activity.replaceFragment(cls, cls.getSimpleName(), args);
        shadowOf(Looper.getMainLooper()).idle();
        return top(activity).getView();
    }

    private static Fragment top(MainActivity activity) {
        return activity.getCustomFragmentManager().getTopFragment();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen. */
    private static AccountManager login(MainActivity activity, String mobile, String password) throws Exception {
        View v = open(activity, UserLoginFragment.class, null);
        type(v, R.id.edit_user_login_mobile, mobile);
        type(v, R.id.edit_user_login_password, password);
        click(v, R.id.button_user_login);
        AccountManager accounts = AccountManager.getInstance(activity);
        waitFor(accounts::isLoggedIn);
        return accounts;
    }

    @Test
    public void u1LogInStoresEveryBrokerUserAndLeavesTheScreen() throws Exception {
        MainActivity activity = main();
        AccountManager accounts = login(activity, "13800138000", "Passw0rd!");
        assertEquals("100001", accounts.getUid());
        assertEquals(2, ((CoreApplication) activity.getApplication()).getSession().getStringSet("Brokers", null).size());
        assertTrue(!(top(activity) instanceof UserLoginFragment));
    }
}
