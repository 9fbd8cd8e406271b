package com.lorneza.app.jobs;

import static com.lorneza.app.jobs.IpoJobsTest.last;
import static com.lorneza.app.jobs.IpoJobsTest.login;
import static com.lorneza.app.jobs.IpoJobsTest.open;
import static com.lorneza.app.jobs.IpoJobsTest.shown;
import static com.lorneza.app.jobs.IpoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.fragment.open.AccountHKOpenGuide;
import com.lorneza.app.fragment.open.IDCardAreaFragment;
import com.lorneza.app.fragment.open.IDCardVerifyFragment;
import com.lorneza.app.fragment.user.TradeAccountFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubserver.StubServer;

/** Issue Q: the account-opening jobs O1-O13 through their screens, against the stub back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class)
public class OpenAccountJobsTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The user whose HK account is not opened yet. */
    static AccountManager newUser() throws Exception {
        return login("852", "61234567", "Hk123456", null);
    }

    /** The fragment on top of the activity's content stack. */
    static Object top(Activity a) {
        return ((com.lorneza.app.activity.DynamicActivity) a).getCustomFragmentManager().getTopFragment();
    }

    /** O1: the guide leads to the account list, and then to the HK account's opening page. */
    @Test
    public void guideLeadsToTheAccountsAndTheOpeningPage() throws Exception {
        AccountManager accounts = newUser();
        Activity a = open(AccountHKOpenGuide.class, null);
        a.findViewById(R.id.text_login).performClick();
        waitFor(() -> top(a) instanceof TradeAccountFragment && accounts.getAccountList() != null);

        Activity guide = open(AccountHKOpenGuide.class, null);
        guide.findViewById(R.id.button_verify_id_card).performClick();
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertTrue(web.getBundleExtra("args").getString("web_url").endsWith("/fdzq/openAccount?broker=FDHongKong"));
    }

    /** O3: continuing needs the area's agreement; then the HK and US margin accounts are applied for. */
    @Test
    public void areaAgreementThenMarginAccountsAreCreated() throws Exception {
        newUser();
        Activity a = open(IDCardAreaFragment.class, null);
        a.findViewById(R.id.text_open_account_inland).performClick();
        assertFalse(a.findViewById(R.id.btn_continue_open).isEnabled());
        ((android.widget.CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        assertTrue(a.findViewById(R.id.btn_continue_open).isEnabled());
        a.findViewById(R.id.btn_continue_open).performClick();
        waitFor(() -> top(a) instanceof IDCardVerifyFragment);
        assertEquals(Arrays.asList("HKMargin", "USMargin"), last("/OpenAccount/loginCreate").params.get("type[]"));
    }
}
