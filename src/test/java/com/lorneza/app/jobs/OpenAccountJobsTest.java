package com.lorneza.app.jobs;

import static com.lorneza.app.jobs.IpoJobsTest.click;
import static com.lorneza.app.jobs.IpoJobsTest.find;
import static com.lorneza.app.jobs.IpoJobsTest.last;
import static com.lorneza.app.jobs.IpoJobsTest.login;
import static com.lorneza.app.jobs.IpoJobsTest.open;
import static com.lorneza.app.jobs.IpoJobsTest.shown;
import static com.lorneza.app.jobs.IpoJobsTest.texts;
import static com.lorneza.app.jobs.IpoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.ApiRetrofit;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.more.WebFragment;
import com.lorneza.app.fragment.open.AccountHKFinishFragment;
import com.lorneza.app.fragment.open.AccountHKOpenFragment;
import com.lorneza.app.fragment.open.AccountHKOpenGuide;
import com.lorneza.app.fragment.open.AccountHKOrderFragment;
import com.lorneza.app.fragment.open.AccountStatusFragment;
import com.lorneza.app.fragment.open.EmployStatusFragment;
import com.lorneza.app.fragment.open.FinanceStatusFragment;
import com.lorneza.app.fragment.open.IDCardAreaFragment;
import com.lorneza.app.fragment.open.IDCardVerifyFragment;
import com.lorneza.app.fragment.open.UserInvestFragment;
import com.lorneza.app.fragment.open.UserRiskFragment;
import com.lorneza.app.fragment.open.UserSignatureFragment;
import com.lorneza.app.fragment.open.UserVideoRecordFragment;
import com.lorneza.app.fragment.open.UserVideoWatchFragment;
import com.lorneza.app.fragment.open.WritePersonalInfoFragment;
import com.lorneza.app.fragment.user.TradeAccountFragment;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.SpinnerView;
import com.lorneza.cardscan.camera.CameraRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
     * malformed e-mail; a home address other than the ID card's needs a region from the picker;
     * filled in, it is saved and the employment step follows.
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
                R.id.select_view_address_property, R.id.select_view_contact_address_info}) {
            choose(a, id, 0);
        }
        choose(a, R.id.select_view_person_address_info, 1);
        type(a, R.id.edit_open_diff_address, "2 Nathan Road");
        assertEquals("Please enter your address", next(a));
        waitFor(() -> {
            a.findViewById(R.id.layout_open_address_pick).performClick();
            return ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK") != null;
        });
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        choose(a, R.id.select_view_contact_address_info, 2);
        assertEquals("Please enter your contact address", next(a));
        choose(a, R.id.select_view_contact_address_info, 0);
        type(a, R.id.edit_open_email, "chan.mail.example");
        next(a);
        assertEquals(null, last("/OpenAccount/finish_userinfo"));
        type(a, R.id.edit_open_email, "chan@mail.example");
        next(a);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        waitFor(() -> top(a) instanceof EmployStatusFragment);
        assertEquals("chan@mail.example", last("/OpenAccount/finish_userinfo").param("email"));
        String address = last("/OpenAccount/finish_userinfo").param("residence_address");
        assertTrue(address, address.matches(".+@@@2 Nathan Road"));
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
    /** Stream mode, as the flow opens each step after the one before. */
    static Bundle stream() {
        Bundle b = new Bundle();
        b.putBoolean("stream", true);
        return b;
    }

    /** A step the review refused: its screen loads the answers given before. */
    static Bundle refused() {
        Bundle b = new Bundle();
        b.putString("open_account_step_status", "refused");
        return b;
    }

    /** Clicks the step's continue button and gives the toast it shows. */
    static String submit(Activity a) {
        return submit(a, R.id.btn_open_continue);
    }

    static String submit(Activity a, int button) {
        ShadowToast.reset();
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A user's choice: a tap on the row (none chosen yet the first time), then on the dialog's row. */
    static void choose(Activity a, int id, int position) {
        a.findViewById(id).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        QuoteJobsTest.find(dialog, ListView.class).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the progress screen, once the application's state is shown. */
    static String progress() throws Exception {
        Activity a = open(AccountStatusFragment.class, null);
        waitFor(() -> last("/OpenAccount/status") != null);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return shown(a);
    }

    /**
     * O6: employment needs a status, then the company's name and region (from the area picker);
     * saved, the finance step follows and the progress shows the step done; refused, the screen
     * shows the answers again.
     */
    @Test
    public void employmentIsCheckedThenSaved() throws Exception {
        applied();
        Activity a = open(EmployStatusFragment.class, stream());
        assertEquals("Please choose your employment status", submit(a));
        choose(a, R.id.select_open_employ_status, 0);
        assertEquals("Please enter the company name", submit(a));
        type(a, R.id.edit_open_employ_company, "Lorneza Ltd");
        assertEquals("Please choose the company region", submit(a));
        waitFor(() -> {
            a.findViewById(R.id.edit_open_employ_status_company_area).performClick();
            return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK") != null;
        });
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        type(a, R.id.edit_open_employ_status_company_address, "1 Queen's Road");
        choose(a, R.id.select_open_employ_company_industry, 0);
        assertEquals("Please choose your position", submit(a));
        choose(a, R.id.select_open_employ_company_position, 0);
        assertEquals("Please choose your years of service", submit(a));
        choose(a, R.id.select_open_employ_company_year, 0);
        submit(a);
        waitFor(() -> top(a) instanceof FinanceStatusFragment);
        String address = last("/OpenAccount/finish_work").param("company_address");
        assertTrue(address, address.matches(".+@@@1 Queen's Road"));
        assertTrue(progress().contains("Employment|Done|"));
        Activity refused = open(EmployStatusFragment.class, refused());
        waitFor(() -> shown(refused).contains("Lorneza Ltd|"));
        assertTrue(shown(refused), shown(refused).contains("1 Queen's Road|"));
    }
    /**
     * O7: finance needs a source of income ("other" with its text), the annual income and the net
     * assets; saved, the investment step follows; refused, the screen shows the answers again.
     */
    @Test
    public void financeIsCheckedThenSaved() throws Exception {
        applied();
        Activity a = open(FinanceStatusFragment.class, stream());
        assertEquals("Please choose your source of income", submit(a));
        ListView sources = a.findViewById(R.id.select_open_finance_income_source).findViewById(android.R.id.list);
        // Several sources: each tap adds its row.
        shadowOf(sources).performItemClick(0);
        shadowOf(sources).performItemClick(5);
        assertFalse(a.findViewById(R.id.btn_open_continue).isEnabled());
        type(a, R.id.edit_open_finance_income_source_other, "Royalties");
        assertEquals("Please choose your annual income", submit(a));
        choose(a, R.id.select_open_finance_annual_income, 1);
        assertEquals("Please choose your net assets", submit(a));
        choose(a, R.id.select_open_finance_total_assert, 1);
        submit(a);
        waitFor(() -> top(a) instanceof UserInvestFragment);
        assertEquals("salary other", last("/OpenAccount/finish_finance").param("income_source_options[0]")
                + " " + last("/OpenAccount/finish_finance").param("income_source_options[1]"));
        assertEquals("Royalties", last("/OpenAccount/finish_finance").param("other_income_source"));
        assertTrue(progress().contains("Financial details|Done|"));
        Activity refused = open(FinanceStatusFragment.class, refused());
        waitFor(() -> shown(refused).contains("Royalties|"));
        assertEquals("200k-500k", ((SpinnerView) refused.findViewById(R.id.select_open_finance_annual_income)).getSelectValue());
    }
    /**
     * O8: another product needs its years, a goal is needed ("other" with its text), and the risk
     * tolerance; saved, the risk disclosure follows; refused, the screen shows the answers again.
     */
    @Test
    public void experienceIsCheckedThenSaved() throws Exception {
        applied();
        Activity a = open(UserInvestFragment.class, stream());
        type(a, R.id.et_invest_other_product_name, "Warrants");
        assertEquals("Please enter the years of experience", submit(a, R.id.btn_invest_continue));
        type(a, R.id.et_invest_other_product_years, "3");
        assertEquals("Please choose your investment goal", submit(a, R.id.btn_invest_continue));
        ListView goals = a.findViewById(R.id.select_open_invest_purpose).findViewById(android.R.id.list);
        shadowOf(goals).performItemClick(4);
        assertEquals("Please enter your investment goal", submit(a, R.id.btn_invest_continue));
        type(a, R.id.et_invest_destination_other, "Retirement");
        assertEquals("Please choose your risk tolerance", submit(a, R.id.btn_invest_continue));
        choose(a, R.id.select_view_invest_risk_tolerance, 2);
        submit(a, R.id.btn_invest_continue);
        waitFor(() -> top(a) instanceof UserRiskFragment);
        assertEquals("3", last("/OpenAccount/finish_experience").param("investment_products[other][year]"));
        assertEquals("3", last("/OpenAccount/finish_experience").param("risk_tolerance"));
        assertTrue(progress().contains("Investment experience|Done|"));
        Activity refused = open(UserInvestFragment.class, refused());
        waitFor(() -> shown(refused).contains("Retirement|"));
        assertEquals("3", ((SpinnerView) refused.findViewById(R.id.select_view_invest_risk_tolerance)).getSelectValue());
    }
    /**
     * O9: a "yes" to a disclosure question is refused with a dialog, and the agreement must be
     * confirmed (in the forms' dialog); saved, the signature follows. Each form opens as a page.
     */
    @Test
    public void riskDisclosureIsCheckedThenSaved() throws Exception {
        applied();
        Activity a = open(UserRiskFragment.class, stream());
        waitFor(() -> shown(a).contains("Margin account agreement"));
        choose(a, R.id.select_view_fdzq_suffrage, 1);
        submit(a, R.id.btn_risk_continue);
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("An account cannot be opened online with a Yes to any of these questions."));
        for (int id : new int[]{R.id.select_view_CSRC_registrant, R.id.select_view_work_in_CSRC,
                R.id.select_view_work_in_fdzq, R.id.select_view_work_associate_fdzq, R.id.select_view_fdzq_worker_relation,
                R.id.select_view_relation_open_account, R.id.select_view_work_in_HK_quoted_company,
                R.id.select_view_fdzq_suffrage, R.id.select_view_fdzq_stock_right}) {
            choose(a, id, 0);
        }
        assertEquals("Please confirm the risk disclosure", submit(a, R.id.btn_risk_continue));
        a.findViewById(R.id.text_protocol).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        submit(a, R.id.btn_risk_continue);
        waitFor(() -> top(a) instanceof UserSignatureFragment);
        assertEquals("true", last("/OpenAccount/finish_risk").param("agree"));
        assertTrue(progress().contains("Risk disclosure|Done|"));

        Activity forms = open(UserRiskFragment.class, null);
        forms.findViewById(R.id.text_protocol).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_w8ben).performClick();
        waitFor(() -> top(forms) instanceof WebFragment);
        String url = ((WebFragment) top(forms)).getArguments().getString("web_url");
        assertTrue(url, url.endsWith("/OpenAccount/w8ben?token=" + AccountManager.getInstance(forms).getToken()));
    }
    /**
     * O10: finishing unsigned is refused; a drawn signature is uploaded as a picture and the step
     * is saved, and the step then shows the uploaded signature.
     */
    @Test
    public void signatureIsDrawnAndUploaded() throws Exception {
        applied();
        Activity a = open(UserSignatureFragment.class, stream());
        waitFor(() -> last("/OpenAccount/info") != null);
        assertEquals("Please sign here", submit(a, R.id.btn_finish));
        View pad = a.findViewById(R.id.lp_draw_view);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 80, 0));
        submit(a, R.id.btn_finish);
        waitFor(() -> top(a) instanceof AccountStatusFragment);
        assertTrue(progress().contains("Signature|Done|"));
        Activity again = open(UserSignatureFragment.class, null);
        waitFor(() -> again.findViewById(R.id.lp_draw_view).getVisibility() == View.GONE);
    }
    /** Sends one of the app's own open-account calls, as the ID-card screens would, and waits for its answer. */
    static void send(rx.Observable<String> call) throws Exception {
        boolean[] done = new boolean[1];
        new RxApiRequest().subscriber(call, true, new OnDataLoader<String>() {
            public void onStart() {
            }

            public void onSuccess(String data) {
                done[0] = true;
            }

            public void onFailure(String code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> done[0]);
    }

    /**
     * O11: agreeing needs the video watched; the front camera then records the statement, which
     * can be stopped after 10 s. The recorder of Robolectric writes no file, so the test puts one
     * where the recording goes. It is uploaded and played back; the ID step is refused while the
     * card's pictures are missing, and saved once they are in.
     */
    @Test
    public void witnessVideoWatchedRecordedAndUploaded() throws Exception {
        applied();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(30, 2, 2, 1000000, 30, 640, 480, 3, 64000, 44100, 1, 0));
        Bundle args = stream();
        args.putString("name", "陈大文");
        args.putString("card_num", "A1234567");
        Activity a = open(UserVideoWatchFragment.class, args);
        a.findViewById(R.id.layout_agreen).performClick();
        assertFalse(a.findViewById(R.id.btn_next).isEnabled());
        a.findViewById(R.id.image_videoview_play).performClick();
        shadowOf((VideoView) a.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        a.findViewById(R.id.layout_agreen).performClick();
        a.findViewById(R.id.btn_next).performClick();
        waitFor(() -> top(a) instanceof UserVideoRecordFragment);
        assertTrue(shown(a), shown(a).contains("I, 陈大文, ID 4567, apply for a margin account."));

        // Robolectric leaves the window's visibility GONE, which keeps the chronometer still: show it.
        a.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        View record = a.findViewById(R.id.layout_video_control);
        record.performClick();
        assertFalse(record.isEnabled());
        Field recorder = UserVideoRecordFragment.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String file = shadowOf(((CameraRecorder) recorder.get(top(a))).mediaRecorder).getOutputPath();
        Files.write(Paths.get(file), new byte[300000]);
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, "11000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(record.isEnabled());
        record.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains("Video uploaded"));
        a.findViewById(R.id.image_thumbnail).performClick();
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) a.findViewById(R.id.videoView)).getCurrentVideoState());

        a.findViewById(R.id.layout_btn_next).performClick();
        waitFor(() -> "请上传证件照片".equals(ShadowToast.getTextOfLatestToast()));
        ApiService open = new RxApiRequest().api(UrlConfig.getOpenUrl(), ApiService.class);
        String token = AccountManager.getInstance(a).getToken();
        for (String side : new String[]{"front", "back"}) {
            send(open.uploadIdCard(ApiRetrofit.fromString(token), ApiRetrofit.fromString(side),
                    ApiRetrofit.fromImage("image", new byte[]{1, 2, 3}, "image/jpeg", side + ".jpg")));
        }
        Map<String, String> card = new HashMap<>();
        card.put("full_name", "CHAN TAI MAN");
        card.put("id_card_number", "A123456(7)");
        send(open.finishCardVerify(token, card));
        a.findViewById(R.id.layout_btn_next).performClick();
        waitFor(() -> top(a) instanceof WritePersonalInfoFragment);
        assertTrue(progress().contains("ID verification|Done|"));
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
        assertTrue(((WebFragment) top(form)).getArguments().getString("web_url").startsWith("https://open.partner.example/OpenAccount/w8ben?token="));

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
