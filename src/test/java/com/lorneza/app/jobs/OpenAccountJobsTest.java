package com.lorneza.app.jobs;

import static com.lorneza.app.jobs.IpoJobsTest.click;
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
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.open.AccountHKFinishFragment;
import com.lorneza.app.fragment.open.AccountHKOpenFragment;
import com.lorneza.app.fragment.open.AccountHKOpenGuide;
import com.lorneza.app.fragment.open.AccountHKOrderFragment;
import com.lorneza.app.fragment.open.AccountStatusFragment;
import com.lorneza.app.fragment.open.EmployStatusFragment;
import com.lorneza.app.fragment.open.IDCardAreaFragment;
import com.lorneza.app.fragment.open.IDCardVerifyFragment;
import com.lorneza.app.fragment.open.WritePersonalInfoFragment;
import com.lorneza.app.fragment.user.TradeAccountFragment;
import com.lorneza.app.view.SpinnerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
    /** The new user's application, made on the ID-card area screen (O3's path). */
    static Activity applied() throws Exception {
        newUser();
        Activity a = open(IDCardAreaFragment.class, null);
        a.findViewById(R.id.text_open_account_inland).performClick();
        ((android.widget.CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        a.findViewById(R.id.btn_continue_open).performClick();
        waitFor(() -> top(a) instanceof IDCardVerifyFragment);
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks continue and gives the toast it shows. */
    static String next(Activity a) {
        a.findViewById(R.id.button_open_account_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * O5: the personal-info form refuses an empty or non-Chinese name, an unchosen education and a
     * malformed e-mail; filled in, it is saved and the employment step follows.
     */
    @Test
    public void personalInfoIsCheckedThenSaved() throws Exception {
        applied();
        Bundle stream = new Bundle();
        stream.putBoolean("stream", true);
        Activity a = open(WritePersonalInfoFragment.class, stream);
        waitFor(() -> last("/OpenAccount/info") != null);
        assertEquals("Please enter your surname", next(a));
        type(a, R.id.edit_open_surname, "Chan");
        assertEquals("Name", next(a));
        type(a, R.id.edit_open_surname, "陈");
        type(a, R.id.edit_open_name, "大文");
        assertEquals("Please choose your education", next(a));
        for (int id : new int[]{R.id.select_view_person_education, R.id.select_view_person_marry,
                R.id.select_view_person_address_info, R.id.select_view_address_property,
                R.id.select_view_contact_address_info}) {
            ((SpinnerView) a.findViewById(id)).setPosition(0);
        }
        type(a, R.id.edit_open_email, "chan.mail.example");
        next(a);
        assertEquals(null, last("/OpenAccount/finish_userinfo"));
        type(a, R.id.edit_open_email, "chan@mail.example");
        next(a);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Leave");
        waitFor(() -> top(a) instanceof EmployStatusFragment);
        assertEquals("chan@mail.example", last("/OpenAccount/finish_userinfo").param("email"));
    }
    /** O13: the progress lists each step's state; a step not started opens its screen. */
    @Test
    public void progressListsTheSteps() throws Exception {
        applied();
        Activity a = open(AccountStatusFragment.class, null);
        waitFor(() -> last("/OpenAccount/status") != null);
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(a), shown(a).contains("ID verification|Not started|Personal details|Not started|"));
        a.findViewById(R.id.item_person_info).performClick();
        waitFor(() -> top(a) instanceof WritePersonalInfoFragment);
    }
    /**
     * O4: the ID-card scanner's licence check refuses, so the screen says the server cannot be
     * reached; continuing without the card's front picture is refused.
     */
    @Test
    public void scannerLicenceRefusedAndNoFrontPicture() throws Exception {
        Activity a = applied();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && IpoJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("服务器连接失败"));
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.btn_continue_open).performClick();
        assertEquals("Please scan the front of your ID card", ShadowToast.getTextOfLatestToast());
    }

    /**
     * O2: the HK account waits for the agreements; one of them opens with the token, confirming them
     * enables finishing, and the HK and US margin accounts are applied for before the finish screen.
     */
    @Test
    public void hkAccountAfterTheAgreementsThenTheFinishScreen() throws Exception {
        newUser();
        Activity form = open(AccountHKOpenFragment.class, null);
        form.findViewById(R.id.text_protocol).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_w8ben).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((WebFragment) top(form)).getArguments().getString("web_url").contains("OpenAccount/w8ben?token="));

        Activity a = open(AccountHKOpenFragment.class, null);
        assertFalse(a.findViewById(R.id.button_finish).isEnabled());
        a.findViewById(R.id.text_protocol).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        assertTrue(a.findViewById(R.id.button_finish).isEnabled());
        a.findViewById(R.id.button_finish).performClick();
        waitFor(() -> top(a) instanceof AccountHKFinishFragment);
        assertEquals(Arrays.asList("HKMargin", "USMargin"), last("/OpenAccount/loginCreate").params.get("type[]"));
        assertTrue(shown(a), shown(a).contains(a.getString(R.string.account_hk_commit_tips1)));
    }

    /** The n-th image code the stub issued to the app, once the app has shown it. */
    private static String imageCode(long n) throws Exception {
        String path = "/user/register/imageCode";
        waitFor(() -> StubServer.get().received().stream().filter(r -> r.path.equals(path)).count() >= n
                && StubServer.get().store().imageCode(last(path).header("Device-Id")) != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return StubServer.get().store().imageCode(last(path).header("Device-Id"));
    }

    /**
     * O12: the witness appointment shows the witness and the time; asking for the SMS code without
     * the image code is refused on the spot, with it the code is sent to the mobile.
     */
    @Test
    public void witnessAppointmentSmsNeedsTheImageCode() throws Exception {
        applied();
        Activity a = open(AccountHKOrderFragment.class, null);
        waitFor(() -> shown(a).contains("李见证"));
        a.findViewById(R.id.text_witness_address).performClick();
        imageCode(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_right).performClick();
        assertEquals(a.getString(R.string.user_validate_imagecode_notnull), ShadowToast.getTextOfLatestToast());
        assertEquals(null, last("/OpenAccount/witness_sms"));
        a.findViewById(R.id.text_witness_address).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_register_verify_image)).setText(imageCode(2));
        d.findViewById(R.id.dialog_common_right).performClick();
        waitFor(() -> last("/OpenAccount/witness_sms") != null && "验证码已发送至 ****4567".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** O2 refused: a user whose account is opened already is told so and stays on the screen. */
    @Test
    public void hkAccountOfAnOpenedUserIsRefused() throws Exception {
        login("86", "13800138000", "Passw0rd!", null);
        Activity a = open(AccountHKOpenFragment.class, null);
        ((android.widget.CheckBox) a.findViewById(R.id.checkbox_agree)).setChecked(true);
        a.findViewById(R.id.button_finish).performClick();
        waitFor(() -> "该账户已开户".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(a) instanceof AccountHKOpenFragment);
    }
}
