/*
 * Drives the user account flows end to end under Robolectric: each test builds a fresh
 * MainActivity, opens a screen through the app's own fragment manager, types into its fields and
 * clicks its buttons, then waits for the stub server's replies to be handled. The stub server runs
 * for the whole class, so its request log and store (image codes, SMS outbox, push bindings) build
 * up across tests. The helpers therefore count requests before an action and look only at what
 * came after it. Waiting means polling with the main looper idled, because work posted to the main
 * thread only runs when Robolectric idles the looper.
 */
package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.lorneza.app.AccountManager;
import com.lorneza.app.R;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.fragment.MineFragment;
import com.lorneza.app.fragment.more.SettingsFragment;
import com.lorneza.app.fragment.user.TradeAccountFragment;
import com.lorneza.app.fragment.user.UserChangePwdFragment;
import com.lorneza.app.fragment.user.UserInfoFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.fragment.user.UserModifyNicknameFragment;
import com.lorneza.app.fragment.user.UserRegisterFragment;
import com.lorneza.app.fragment.user.UserResetPwdFragment;
import com.lorneza.app.fragment.user.UserSaxoLoginFragment;
import com.lorneza.app.model.user.User;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.sdk.push.PushProvider;
import stubserver.Received;
import stubserver.StubServer;

/** U1–U11: the user account jobs through their screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * One stub server serves the whole class, and tests share its state, so no test may assume an
     * empty request log.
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
     * Polls the condition for up to 60 seconds, idling the main looper each round so that
     * callbacks posted from network threads run; the 5 ms sleep gives those threads time to
     * progress.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last idle runs work posted by the final callback before the check, so a timeout
        // fails with "no answer" rather than returning quietly.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer", done.call());
    }

    private static MainActivity main() {
        // setup() takes the activity through create, start and resume; the idle then runs whatever
        // those steps posted before any screen is opened.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a screen as the app does and returns its view. */
    private static View open(MainActivity activity, Class<?> cls, Bundle args) {
        // The simple class name is used as the fragment's tag, and the idle lets any posted
        // transaction run before the top fragment's view is read.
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

    /**
     * Idles after the click so that work the handler posted, such as a toast or a fragment change,
     * has run before the caller checks anything.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the latest toast shown in the process, which may come from an earlier action;
     * callers expecting a new message wait for its exact text.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the login screen. */
    private static AccountManager login(MainActivity activity, String mobile, String password) throws Exception {
        View v = open(activity, UserLoginFragment.class, null);
        // A number that does not start with 1, such as 61234567, needs the other region: the
        // region popup is opened and its text_item_phone_hk item chosen before the number is
        // typed.
        if (!mobile.startsWith("1")) {
            click(v, R.id.text_user_login_region);
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.text_item_phone_hk).performClick();
        }
        type(v, R.id.edit_user_login_mobile, mobile);
        type(v, R.id.edit_user_login_password, password);
        click(v, R.id.button_user_login);
        AccountManager accounts = AccountManager.getInstance(activity);
        // Returns only once the shared AccountManager singleton reports a login, within the
        // waitFor limit.
        waitFor(accounts::isLoggedIn);
        return accounts;
    }

    @Test
    public void u1LogInStoresEveryBrokerUserAndGoesOnToLoginTo() throws Exception {
        MainActivity activity = main();
        Bundle args = new Bundle();
        // login_to names the screen to show after a successful login; the last assertion checks
        // that the top fragment is of that class.
        args.putString("login_to", UserInfoFragment.class.getName());
        View v = open(activity, UserLoginFragment.class, args);
        type(v, R.id.edit_user_login_mobile, "13800138000");
        type(v, R.id.edit_user_login_password, "Passw0rd!");
        click(v, R.id.button_user_login);
        AccountManager accounts = AccountManager.getInstance(activity);
        waitFor(accounts::isLoggedIn);
        assertEquals("100001", accounts.getUid());
        // The stub's data for this number leaves two entries in the session's "Brokers" string
        // set.
        assertEquals(2, ((CoreApplication) activity.getApplication()).getSession().getStringSet("Brokers", null).size());
        assertTrue(top(activity) instanceof UserInfoFragment);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        // Resolves the resource against the running app, so the assertions compare with the exact
        // text the app shows.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks the right (confirm) button of the dialog on top. */
    private static void confirmDialog() {
        // Uses the latest dialog shown, so it must follow the click that opened the dialog it is
        // meant to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long count(String path) {
        // Counts the requests for an exact path received over the whole run; callers take a count
        // before acting and compare against it.
        return StubServer.get().received().stream().filter(r -> r.path.equals(path)).count();
    }

    /** Waits for a new image code (after the count before) and returns what its picture shows. */
    private static String imageCode(String path, long before) throws Exception {
        // Waits for a request to the path newer than the earlier count, and for the stub to hold a
        // code for that request's Device-Id header.
        waitFor(() -> count(path) > before
                && StubServer.get().store().imageCode(StubServer.get().lastRequest(path).header("Device-Id")) != null);
        // The pause and idle let the screen finish handling the fetched picture; the code is then
        // looked up again from the newest request to the path.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return StubServer.get().store().imageCode(StubServer.get().lastRequest(path).header("Device-Id"));
    }

    /** Waits for the SMS code sent to the number ("86:139..."). */
    private static String sms(String number) throws Exception {
        // A send is first confirmed by the user_verify_success toast, and only then is the outbox
        // searched.
        waitFor(() -> string(R.string.user_verify_success).equals(toast()));
        waitFor(() -> StubServer.get().store().smsOutbox().stream().anyMatch(m -> m.startsWith(number + " ")));
        // Outbox entries read "number code"; the loop keeps the last match, so the newest code
        // wins over codes sent to the same number by earlier tests. Example: "86:13900000002
        // 654321" yields "654321".
        String last = null;
        for (String m : StubServer.get().store().smsOutbox()) {
            if (m.startsWith(number + " ")) {
                last = m.substring(number.length() + 1);
            }
        }
        return last;
    }

    @Test
    public void u1AnEmptyFieldIsRefusedAndRepeatedFailuresAskForTheImageCode() throws Exception {
        MainActivity activity = main();
        // The count is taken before the screen opens, so an image code the screen fetches when it
        // opens still counts as new.
        long codes = count("/user/index/imageCode");
        View v = open(activity, UserLoginFragment.class, null);
        click(v, R.id.button_user_login);
        // The toast is checked right after the click without waiting, so the empty-mobile refusal
        // happens on the main thread before any request.
        assertEquals(string(R.string.user_validate_mobile_notnull), toast());
        type(v, R.id.edit_user_login_mobile, "13800138000");
        type(v, R.id.edit_user_login_password, "wrong");
        long sent = count("/user/login");
        // Three wrong-password attempts, each waiting until its own request, number sent + i, has
        // reached the server so the clicks do not run together.
        for (int i = 1; i <= 3; i++) {
            final long n = sent + i;
            click(v, R.id.button_user_login);
            waitFor(() -> count("/user/login") >= n);
        }
        // After those failures the image-code row must become visible, and the next login only
        // passes with the code the stub issued.
        waitFor(() -> v.findViewById(R.id.layout_verify_image).getVisibility() == View.VISIBLE);
        type(v, R.id.edit_user_login_password, "Passw0rd!");
        type(v, R.id.edit_register_verify_image, imageCode("/user/index/imageCode", codes));
        click(v, R.id.button_user_login);
        waitFor(AccountManager.getInstance(activity)::isLoggedIn);
    }

    @Test
    public void u2RegisterWithImageAndSmsCodes() throws Exception {
        MainActivity activity = main();
        long codes = count("/user/register/imageCode");
        View v = open(activity, UserRegisterFragment.class, null);
        type(v, R.id.edit_user_register_mobile, "13900000002");
        // The register screen fetches its image code from its own path, /user/register/imageCode.
        type(v, R.id.edit_register_verify_image, imageCode("/user/register/imageCode", codes));
        // A made-up SMS code, with no code requested yet, is refused by the server, and its
        // message shows as a toast.
        type(v, R.id.edit_register_message_code, "123456");
        click(v, R.id.button_next_set_password);
        waitFor(() -> "短信验证码错误".equals(toast()));
        click(v, R.id.text_get_message_code);
        // The code is read from the stub outbox under the "86:" country prefix.
        type(v, R.id.edit_register_message_code, sms("86:13900000002"));
        click(v, R.id.button_next_set_password);
        waitFor(() -> v.findViewById(R.id.layout_step2).getVisibility() == View.VISIBLE);
        type(v, R.id.edit_user_register_password, "Reg12345");
        // The repeat differs from the password, and the refusal is asserted without waiting, so it
        // is checked on the main thread.
        type(v, R.id.edit_user_register_repassword, "Reg1234");
        click(v, R.id.button_step2_register);
        assertEquals(string(R.string.user_validate_repassword_notsame), toast());
        type(v, R.id.edit_user_register_repassword, "Reg12345");
        click(v, R.id.button_step2_register);
        waitFor(AccountManager.getInstance(activity)::isLoggedIn);
        // The account name is stored as "+86:" followed by the number.
        assertEquals("+86:13900000002", AccountManager.getInstance(activity).getAccountName());
    }

    @Test
    public void u3ResetThePasswordInTwoSteps() throws Exception {
        MainActivity activity = main();
        long codes = count("/user/index/imageCode");
        View v = open(activity, UserResetPwdFragment.class, null);
        type(v, R.id.edit_user_register_mobile, "13800138000");
        click(v, R.id.text_get_message_code);
        // Asking for an SMS code while the image field is empty is refused at once.
        assertEquals(string(R.string.user_validate_imagecode_notnull), toast());
        type(v, R.id.edit_register_verify_image, imageCode("/user/index/imageCode", codes));
        click(v, R.id.text_get_message_code);
        type(v, R.id.edit_register_message_code, sms("86:13800138000"));
        click(v, R.id.button_next_set_password);
        waitFor(() -> v.findViewById(R.id.layout_step2).getVisibility() == View.VISIBLE);
        // A password too short is refused; the corrected one needs no new SMS code.
        type(v, R.id.edit_user_register_password, "Pw0!");
        type(v, R.id.edit_user_register_repassword, "Pw0!");
        click(v, R.id.button_step2_register);
        waitFor(() -> "密码至少6位".equals(toast()));
        type(v, R.id.edit_user_register_password, "Passw0rd!");
        type(v, R.id.edit_user_register_repassword, "Passw0rd!");
        click(v, R.id.button_step2_register);
        waitFor(() -> "密码已重置，请重新登录".equals(toast()));
        // Logging in with the new password shows the reset took effect on the stub server.
        login(activity, "13800138000", "Passw0rd!");
    }

    @Test
    public void u4ChangeThePasswordRefusesAWrongOldOne() throws Exception {
        MainActivity activity = main();
        login(activity, "13800138000", "Passw0rd!");
        View v = open(activity, UserChangePwdFragment.class, null);
        // The new password equals the current one, so once the old password is corrected the
        // stored password stays the same.
        type(v, R.id.edit_user_changepwd_oldpassword, "nope123");
        type(v, R.id.edit_user_changepwd_newpassword, "Passw0rd!");
        type(v, R.id.edit_user_changepwd_repassword, "Passw0rd!");
        click(v, R.id.button_user_changepwd_submit);
        waitFor(() -> "原密码错误".equals(toast()));
        // Only the old-password field changes; the new and repeat fields keep their text.
        type(v, R.id.edit_user_changepwd_oldpassword, "Passw0rd!");
        click(v, R.id.button_user_changepwd_submit);
        waitFor(() -> string(R.string.user_change_success).equals(toast()));
    }

    @Test
    public void u6ChangeTheNicknameButNotToNothing() throws Exception {
        MainActivity activity = main();
        AccountManager accounts = login(activity, "13800138000", "Passw0rd!");
        View v = open(activity, UserModifyNicknameFragment.class, null);
        // Spaces alone count as empty, and the refusal is immediate.
        type(v, R.id.edit_user_modify_nickname, "   ");
        click(v, R.id.button_user_modify_submit);
        assertEquals(string(R.string.input_can_not_empty), toast());
        type(v, R.id.edit_user_modify_nickname, "股神");
        click(v, R.id.button_user_modify_submit);
        // Success shows in the account manager's user object, and the screen must no longer be on
        // top.
        waitFor(() -> "股神".equals(accounts.getUser().getNickname()));
        assertFalse(top(activity) instanceof UserModifyNicknameFragment);
    }

    @Test
    public void u7TheMinePageShowsTheUser() throws Exception {
        MainActivity activity = main();
        login(activity, "61234567", "Hk123456");
        // The Mine page is put into the content area with index 4; the wait needs both the view
        // and the nickname, which ends in the last four digits of 61234567.
        activity.setContentFragment(MineFragment.class, "MineFragment", null, 4);
        waitFor(() -> top(activity).getView() != null
                && "新用户4567".equals(text(top(activity).getView(), R.id.text_mine_account_nickname)));
    }

    @Test
    public void u8SwitchToAnotherOpenedTradeAccount() throws Exception {
        MainActivity activity = main();
        AccountManager accounts = login(activity, "61234567", "Hk123456");
        View v = open(activity, TradeAccountFragment.class, null);
        android.widget.LinearLayout rows = v.findViewById(R.id.layout_container);
        // The stub gives this user two trade accounts, one row each.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals("盛宝账户", text(rows.getChildAt(1), R.id.tv_title));
        // Clicking the second row opens a confirmation; once confirmed, the uid becomes that
        // account's, 100004, and the row is marked selected.
        rows.getChildAt(1).performClick();
        confirmDialog();
        assertEquals("100004", accounts.getUid());
        assertTrue(rows.getChildAt(1).isSelected());
    }

    @Test
    public void u9LogOutUnbindsThePushId() throws Exception {
        MainActivity activity = main();
        AccountManager accounts = login(activity, "13800138000", "Passw0rd!");
        // The token is read before logout, since logging out clears the login.
        String token = accounts.getToken();
        View v = open(activity, SettingsFragment.class, null);
        click(v, R.id.layout_settings_user_logout);
        confirmDialog();
        // The login is cleared as soon as the dialog is confirmed, while the logout request is
        // waited for only afterwards.
        assertFalse(accounts.isLoggedIn());
        waitFor(() -> StubServer.get().lastRequest("/user/index/logout") != null);
        Received logout = StubServer.get().lastRequest("/user/index/logout");
        // The request carries the old token and this device's push id as register_id.
        assertEquals(token, logout.param("token"));
        assertEquals(PushProvider.getInstance().getPushId(activity), logout.param("register_id"));
    }

    @Test
    public void u10TheSaxoAccountWithoutCashInAsksForIt() throws Exception {
        MainActivity activity = main();
        AccountManager accounts = login(activity, "61234567", "Hk123456");
        // The session keeps each broker user under a key built from its uid; making it the current
        // user and its uid and token the auth makes the next screen act for that account.
        User saxo = (User) ((CoreApplication) activity.getApplication()).getSession().getSerializable("FDSaxo_100004");
        accounts.setUser(saxo);
        accounts.updateUserAuth(saxo.getUid(), saxo.getToken());
        View v = open(activity, UserSaxoLoginFragment.class, null);
        waitFor(() -> v.findViewById(R.id.text_notice) != null);
        assertEquals("您的账户尚未入金，入金到账后即可开始交易", text(v, R.id.text_notice));
        // after the Saxo web login (its page's form, posted as the page does) Log in shows the ready screen, with the e-mail
        java.net.HttpURLConnection form = (java.net.HttpURLConnection) new java.net.URL(saxo.getSaxo_login_url()).openConnection();
        form.setDoOutput(true);
        // The form fields are posted straight to the login URL the user carries, and a 200
        // response means the stub accepted them.
        form.getOutputStream().write("uid=100004&password=654321".getBytes());
        assertEquals(200, form.getResponseCode());
        // The screen is opened again so that it reads the state after the web login.
        View again = open(activity, UserSaxoLoginFragment.class, null);
        waitFor(() -> again.findViewById(R.id.text_login) != null);
        click(again, R.id.text_login);
        waitFor(() -> QuoteJobsTest.texts(again).contains("|lee.siuming@mail.example|"));
    }

    /** U11: at the next start, the login kept, the Jiguang registration id is bound to the user. */
    @Test
    public void u11ThePushTokenIsRegisteredForTheUser() throws Exception {
        MainActivity activity = main();
        login(activity, "13800138000", "Passw0rd!");
        // Calling onCreate again stands for the next app start, with the login still kept.
        activity.getApplication().onCreate();
        // The stub stores the binding for uid 100001 as "1:" followed by the push id.
        String binding = "1:" + PushProvider.getInstance().getPushId(activity);
        waitFor(() -> binding.equals(StubServer.get().store().pushBinding("100001")));
    }

    @Test
    public void u5TheAvatarFromTheGalleryIsUploadedThenAttached() throws Exception {
        MainActivity activity = main();
        AccountManager accounts = login(activity, "61234567", "Hk123456");
        View v = open(activity, UserInfoFragment.class, null);
        assertEquals("新用户4567", text(v, R.id.text_user_nickname));
        // Storage permission is granted first, so choosing the gallery goes on without a
        // permission request.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(v, R.id.layout_user_modify_avatar);
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list);
        // Item 1 of the avatar dialog's list is the gallery choice; the click starts an activity
        // for result whose "class" extra names the gallery fragment.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.lorneza.app.fragment.more.GalleryFragment", gallery.intent.getStringExtra("class"));

        // An 8x8 PNG written to the cache directory serves as the picked picture.
        java.io.File picture = new java.io.File(activity.getCacheDir(), "avatar.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("DATA_GALLERY_PICK", "file://" + picture.getPath()));
        // The upload is done once the head portrait is a stub file URL; the update request that
        // attaches it carries type 2.
        waitFor(() -> accounts.getAccount().getHead_portrait().contains("/app/file/image?id="));
        assertEquals("2", StubServer.get().lastRequest("/user/index/update").param("type"));
    }
}
