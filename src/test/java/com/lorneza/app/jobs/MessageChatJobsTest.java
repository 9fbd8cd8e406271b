/*
 * Drives the message centre and the customer-service chat under Robolectric, against a stub back
 * end that is started once for the whole class, with the stub's trading day set before it starts.
 * Each test logs in through the app's own login screen in a fresh MainActivity and then navigates
 * as a user would. openMessageCentre goes through the Mine tab, showList taps a centre row and
 * waits for the opened fragment to show given text, tapFirst taps the first message and returns
 * the fragment that tap pushed, and openChat hosts the chat in DynamicActivity. Results are
 * checked on the views through texts and on the requests the stub recorded; where a test counts
 * requests, it compares them with a count taken earlier in the same test.
 */
package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.im.ChatFragment;
import com.lorneza.app.fragment.message.MessageCenterFragment;
import com.lorneza.app.fragment.more.FileFragment;
import com.lorneza.app.fragment.more.GalleryImageFragment;
import com.lorneza.app.fragment.more.PlayerFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.message.QuoteMessage;
import com.lorneza.app.model.user.User;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.listview.LoadMoreAdapter;

import mobi.brisatia.mobile.utils.StringUtils;
import mobi.brisatia.mobile.sdk.chat.VoiceRecorderTest;
import mobi.brisatia.mobile.sdk.im.model.ChatMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The message centre (M1–M7) and the customer-service chat (C1–C5) through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class)
public class MessageChatJobsTest {
    static final String WEEKDAY = "2026-12-16";

    @BeforeClass
    public static void startServer() {
        System.setProperty("stubserver.today", WEEKDAY); // orders go in on a trading day, whatever day the tests run
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * The same polling as in IpoJobsTest: up to 60 s of looper runs with 10 ms pauses, then a
     * final idle and a check that fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }

    /** Boots the app and logs in through its login screen as region:mobile. */
    private static MainActivity login(String region, String mobile, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For any region but 86 the stored login name is set first, as "+" + region + ":" +
        // mobile, for example "+852:61234567".
        if (!"86".equals(region)) {
            // The login screen offers the login name used last.
            ((ForthrightApplication) main.getApplication()).getSession().saveString("account", "+" + region + ":" + mobile);
        }
        // Pushes the login screen directly rather than through the menus; the idle lets it inflate
        // before its fields are looked up.
        main.replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) main.findViewById(R.id.edit_user_login_mobile)).setText(mobile);
        ((TextView) main.findViewById(R.id.edit_user_login_password)).setText(password);
        main.findViewById(R.id.button_user_login).performClick();
        final AccountManager accounts = AccountManager.getInstance(main);
        // The login answer arrives asynchronously, so the test waits until AccountManager reports
        // a logged-in user.
        waitFor(() -> accounts.isLoggedIn());
        return main;
    }

    /** A loader that runs done on success. */
    private static OnDataLoader<Object> loaded(Runnable done) {
        return new OnDataLoader<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object data) {
                done.run();
            }

            @Override
            public void onFailure(String code, String msg) {
            }
        };
    }

    /**
     * The screen last pushed on MainActivity's own fragment stack.
     */
    private static Fragment top(MainActivity main) {
        return main.getCustomFragmentManager().getTopFragment();
    }

    /** Opens the message centre from the Mine tab's menu. */
    private static void openMessageCentre(MainActivity main) throws Exception {
        // Each click is followed by an idle so that the next view exists before it is looked up.
        main.findViewById(R.id.layout_menu_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_message_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible views under view, one string. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Opens a list of the message centre by its row, waits for text, and taps the first message. */
    private static Fragment openList(MainActivity main, int row, String text) throws Exception {
        return tapFirst(main, showList(main, row, text));
    }

    /** Opens a list of the message centre by its row and waits for text. */
    private static Fragment showList(MainActivity main, int row, String text) throws Exception {
        // Takes the top fragment before the tap and again after it, so opened is the list the tap
        // pushed; waiting on its text means that list's first data has arrived.
        final Fragment list = top(main);
        list.getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment opened = top(main);
        waitFor(() -> texts(opened.getView()).contains(text));
        return opened;
    }

    /**
     * Taps row 0 through the list's shadow and returns whatever the tap pushed on top, which the
     * tests then check by class name.
     */
    private static Fragment tapFirst(MainActivity main, Fragment opened) {
        ListView listView = opened.getView().findViewById(R.id.listView);
        shadowOf(listView).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        return top(main);
    }

    @Test
    public void m1HubShowsADotForEachKindWithNewMessages() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        openMessageCentre(main);
        assertEquals("MessageCenterFragment", top(main).getClass().getSimpleName());
        // For the 86 user the notice row shows its dot once the counts load, while the row that m7
        // shows only after switching the current account stays GONE.
        waitFor(() -> main.findViewById(R.id.dot_message_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_message_saxo).getVisibility());
    }

    @Test
    public void m1ASeenListLosesItsDot() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        openMessageCentre(main);
        waitFor(() -> main.findViewById(R.id.dot_message_notice).getVisibility() == View.VISIBLE);
        // Opening the notice list marks that list as seen.
        showList(main, R.id.layout_message_notice, "系统升级维护通知");
        // Opened anew (in its own window), the centre shows the dots of the lists not seen only.
        Intent intent = new Intent(main, DynamicActivity.class);
        intent.putExtra("class", MessageCenterFragment.class.getName());
        intent.putExtra("args", new Bundle());
        // A fresh centre works its dots out anew. The hot-point dot is still shown, so the notice
        // dot being GONE comes from that list having been seen, not from a lack of data.
        final Activity again = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.dot_message_hotpot).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.dot_message_notice).getVisibility());
    }

    @Test
    public void c4APictureRefusedIsResentInPlace() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        Activity chat = openChat(main);
        // The history has come (it replaces the rows).
        waitFor(() -> StubServer.get().lastRequest("/kf/chat/history") != null);
        // The pause and idle let the history replace the rows before the picture's row is added,
        // so the last row read below is the picture's.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // Granting read access lets the photo button start the picker, whose intent is captured
        // rather than launched.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.customer_input_expand_btn).performClick();
        chat.findViewById(R.id.customer_input_expand_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picture's file is still empty when it is picked: its upload is refused.
        File photo = new File(main.getCacheDir(), "late.png");
        // createNewFile leaves a zero-length file at the path.
        photo.createNewFile();
        // The picked paths go back under the DATA_GALLERY_MULTIPLE_PICK extra, the same way the
        // gallery returns them.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("DATA_GALLERY_MULTIPLE_PICK", new ArrayList<>(Arrays.asList(photo.getPath()))));
        final ListView rows = chat.findViewById(R.id.customer_chat_listview);
        final int count = rows.getAdapter().getCount();
        // The picture's row is the last one; the test takes status -1 as the refused upload and,
        // further down, 1 as sent.
        final ChatMessage sent = (ChatMessage) rows.getAdapter().getItem(count - 1);
        waitFor(() -> sent.getStatus() == -1);
        // Once the file holds the picture, a tap on the row's failure mark sends the same row.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 PNG now fills the same path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // getView with a null convertView builds a fresh view bound to the last row; its failure
        // mark resends that row's message.
        rows.getAdapter().getView(count - 1, null, rows).findViewById(R.id.customer_chat_item_fail).performClick();
        waitFor(() -> sent.getStatus() == 1);
        // An unchanged row count means the resend reused the row rather than adding one; category
        // 2 is the picture kind, as in the gallery test.
        assertEquals(count, rows.getAdapter().getCount());
        assertEquals("2", StubServer.get().lastRequest("/kf/chat/send").param("category"));
    }

    @Test
    public void m2TradeReminderOfANewIpoOpensTheIpoList() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        openMessageCentre(main);
        Fragment opened = openList(main, R.id.layout_message_trade, "新股认购已开始");
        assertEquals("IPOTabFragment", opened.getClass().getSimpleName());
        // The list kept the newest id it showed, which the centre's dot compares with.
        assertEquals(1, ((ForthrightApplication) main.getApplication()).getSession().getInt("tradeRemid_messageid100001", -1));
    }

    @Test
    public void m2TradeReminderOfAnEndedOrderOpensTheOrder() throws Throwable {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        AccountManager accounts = AccountManager.getInstance(main);
        TradeJobsTest.tradeLogin(accounts, "123456");
        // A market buy in the market's hours fills at once, which ends the order.
        final boolean[] placed = new boolean[1];
        // The order goes in at the stub's 10:30 on WEEKDAY, inside market hours, and the test
        // waits inside the block until the order call has succeeded.
        QuoteChartJobsTest.atStubTime(WEEKDAY + "T10:30", () -> {
            RxApiRequest request = new RxApiRequest();
            request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).addOrder(accounts.getToken(),
                    accounts.getTradeToken(), "HKEX", "B", "01810", "M", "", "200", "STK"), loaded(() -> placed[0] = true));
            waitFor(() -> placed[0]);
        });
        openMessageCentre(main);
        // The reminder that the order was all filled opens the order's details, which show the
        // stock's name with its code and the filled status.
        Fragment opened = openList(main, R.id.layout_message_trade, "已全部成交");
        assertEquals("OrderDetailsFragment", opened.getClass().getSimpleName());
        waitFor(() -> texts(opened.getView()).contains("小米集团-W (01810.HK)|") && texts(opened.getView()).contains("|全部成交|"));
    }

    @Test
    public void m3NoticeOpensItsPage() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        openMessageCentre(main);
        // The notice opens a WebFragment, whose argument bundle's toString is searched for the
        // notice page's path.
        Fragment opened = openList(main, R.id.layout_message_notice, "系统升级维护通知");
        assertEquals("WebFragment", opened.getClass().getSimpleName());
        assertTrue(opened.getArguments().toString().contains("/app-h5/notice/2.html"));
    }

    @Test
    public void m4HotPointArticleOpensItsPage() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        openMessageCentre(main);
        Fragment opened = openList(main, R.id.layout_message_hotpot, "美联储议息前瞻");
        assertEquals("WebFragment", opened.getClass().getSimpleName());
        assertTrue(opened.getArguments().toString().contains("/app-h5/article/2.html"));
    }

    @Test
    public void m5ActivityMessageOpensItsPage() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        openMessageCentre(main);
        Fragment opened = openList(main, R.id.layout_message_advert, "港股开户");
        assertEquals("WebFragment", opened.getClass().getSimpleName());
    }

    /** Opens the chat as the app does, in DynamicActivity, and waits for the agent's name. */
    private static Activity openChat(MainActivity main) throws Exception {
        Intent intent = new Intent(main, DynamicActivity.class);
        intent.putExtra("class", ChatFragment.class.getName());
        intent.putExtra("args", new Bundle());
        final Activity chat = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("客服"));
        return chat;
    }

    @Test
    public void c1TextSentToTheAgentIsAnswered() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        final Activity chat = openChat(main);
        // The agent's pushed messages come in by broadcast from this app alone.
        assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction("com.lorneza.action.service") && (r.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        ((TextView) chat.findViewById(R.id.customer_input_text)).setText("你好");
        chat.findViewById(R.id.customer_input_send_btn).performClick();
        // Matched on content, so the check passes only once this very message has reached the
        // stub.
        waitFor(() -> StubServer.get().received().stream().anyMatch(r -> r.path.equals("/kf/chat/send") && "你好".equals(r.param("content"))));
        // After the next start Home's customer menu opens the chat again, the agent's answer in its history.
        main.getApplication().onCreate();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.findViewById(R.id.layout_menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next.findViewById(R.id.menu_customer_id).performClick();
        // The menu only starts the chat's activity; Robolectric does not launch it, so openChat
        // builds that activity to check the history.
        assertEquals(ChatFragment.class.getName(), shadowOf(next).getNextStartedActivity().getStringExtra("class"));
        final Activity again = openChat(main);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("已收到您的消息：“你好”"));
    }

    @Test
    public void c5WithoutAnAgentTheHomeMenuOffersThePhone() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        // The chat user is known only once the chat has been opened; until then Home offers the phone.
        main.findViewById(R.id.layout_menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.menu_customer_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no chat user known, the customer menu shows a dialog whose right button dials, and
        // the dial intent carries a tel: number.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_right).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void m6FiredPriceAlertsAreListedPageByPageAndOpenTheStock() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        // Alerts set as the stock's alert screen sets them: price up to 0.001, which every quote has passed.
        String[] stocks = {"HKEX:00700", "HKEX:09988", "HKEX:01810", "HKEX:00939", "HKEX:00005", "US:AAPL", "US:TSLA",
                "US:BABA", "SHA:600519", "SHA:601939", "SHA:000001"};
        // Eleven alerts make one more than a full page, so the list has a second page holding a
        // single row.
        RxApiRequest request = new RxApiRequest();
        final int[] set = new int[1];
        for (String stock : stocks) {
            request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).editMyTip(AccountManager.getInstance(main).getToken(),
                    stock.split(":")[0], stock.split(":")[1], "0.001", "", "", "", "1"), loaded(() -> set[0]++));
        }
        // Each successful alert call adds one, and the wait ends once all eleven have succeeded.
        waitFor(() -> set[0] == stocks.length);
        openMessageCentre(main);
        waitFor(() -> main.findViewById(R.id.dot_message_quote).getVisibility() == View.VISIBLE);
        Fragment list = showList(main, R.id.layout_message_quote, "股价涨到");
        // A full first page lets the list ask for the next one as it is scrolled to its end.
        final LoadMoreAdapter<?> pages = (LoadMoreAdapter<?>) ((ListView) list.getView().findViewById(R.id.listView)).getAdapter();
        // A full first page holds 10 alerts plus one more adapter row, hence getCount() - 1.
        assertEquals(10, pages.getCount() - 1);
        pages.loadMore();
        // The wait ends once page 2 has been requested and the adapter holds all 11 alerts with no
        // extra row.
        waitFor(() -> "2".equals(StubServer.get().lastRequest("/quotes/reminder/message").param("p")) && pages.getCount() == 11);
        // A tap opens the stock's details.
        assertEquals("StockDetailsFragment", tapFirst(main, list).getClass().getSimpleName());
        waitFor(() -> StubServer.get().lastRequest("/quotes/stock/detail") != null);
        // Back, the list loads anew from its first page: each alert once, newest first, and the next page still comes.
        String newest = ((QuoteMessage) pages.getItem(0)).getId();
        main.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        final LoadMoreAdapter<?> again = (LoadMoreAdapter<?>) ((ListView) list.getView().findViewById(R.id.listView)).getAdapter();
        // A full first page offers the next.
        waitFor(() -> again.hasMore());
        // 11 again: 10 alerts plus the extra row of a list that has more to load.
        assertEquals(11, again.getCount());
        assertEquals(newest, ((QuoteMessage) again.getItem(0)).getId());
        again.loadMore();
        // After the second page there are 11 alerts and nothing more to load; the 11 distinct ids
        // show that no alert repeats across the pages.
        waitFor(() -> again.getCount() == 11 && !again.hasMore());
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < 11; i++) {
            ids.add(((QuoteMessage) again.getItem(i)).getId());
        }
        assertEquals(11, ids.size());
    }

    @Test
    public void m7SaxoMessagesAreListedAndMarkedRead() throws Exception {
        MainActivity main = login("852", "61234567", "Hk123456");
        // The Saxo account becomes the current one, as the account switchers do with the stored user.
        AccountManager accounts = AccountManager.getInstance(main);
        // The account stored in the session under that key is made current, together with its own
        // uid and token.
        User saxo = (User) ((ForthrightApplication) main.getApplication()).getSession().getSerializable("FDSaxo_100004");
        accounts.setUser(saxo);
        accounts.updateUserAuth(saxo.getUid(), saxo.getToken());
        openMessageCentre(main);
        waitFor(() -> main.findViewById(R.id.dot_message_saxo).getVisibility() == View.VISIBLE);
        showList(main, R.id.layout_message_saxo, "账户资料更新");
        waitFor(() -> StubServer.get().lastRequest("/message/read") != null);
        // All three ids go out in one request, separated by commas, in the order the list holds
        // them.
        assertEquals("SX3,SX2,SX1", StubServer.get().lastRequest("/message/read").param("message_ids"));
        // the read's reply handled: the list is kept as read
        waitFor(() -> ((ForthrightApplication) main.getApplication()).getSession().get("saxo_message_" + saxo.getUid()) != null);
        // Listed again (the kept list, then the reply merged on the ids), every message is read: no read request goes out.
        main.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        Callable<Long> reads = () -> StubServer.get().received().stream().filter(r -> r.path.equals("/message/read")).count();
        Callable<Long> lists = () -> StubServer.get().received().stream().filter(r -> r.path.equals("/message/lists")).count();
        // The counts are taken before reopening, so only the requests made by the reopened list
        // are measured.
        long before = reads.call();
        long listed = lists.call();
        Fragment list = showList(main, R.id.layout_message_saxo, "账户资料更新");
        waitFor(() -> lists.call() == listed + 1);
        // The pause and idle after the new list reply give any read request time to go out before
        // the count is compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) list.getView().findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals(before, (long) reads.call());
    }

    @Test
    public void c3EmojiPanelPutsAFaceTagInTheTextAndDeletesIt() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        Activity chat = openChat(main);
        // The face button opens the face panel; the first GridView under the face store view is
        // that panel's first page.
        chat.findViewById(R.id.customer_input_face_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.customer_input_expand_face_layout).getVisibility());
        GridView page = findGrid(chat.findViewById(R.id.customer_input_faceStoreView));
        TextView input = chat.findViewById(R.id.customer_input_text);
        shadowOf(page).performItemClick(0);
        // Cell 0 puts a tag of the form [name] in as the whole input text.
        assertTrue(input.getText().toString().matches("\\[.+\\]"));
        // The 21st cell deletes the whole tag before the cursor.
        shadowOf(page).performItemClick(20);
        assertEquals("", input.getText().toString());
    }

    /**
     * Depth-first search for the first GridView, regardless of visibility; returns null if there
     * is none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void c2VoiceIsRecordedToMp3AndSentThenDownloadedAndPlayed() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        Activity chat = openChat(main);
        // Hold to talk for 2.3 s.
        View talk = pressToTalk(main, chat);
        // The finger stays down for 2.3 s of real time, and the release is made inside the button
        // so the recording is sent.
        Thread.sleep(2300);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        File dir = chat.getFileStreamPath("audio");
        VoiceRecorderTest.encoded(chat, dir);
        waitFor(() -> StubServer.get().received().stream().anyMatch(r -> r.path.equals("/kf/chat/send") && "3".equals(r.param("category"))));
        String url = StubServer.get().lastRequest("/kf/chat/send").param("content");
        // The recording is kept under its upload's name, and sent with its seconds.
        final File downloaded = new File(dir, StringUtils.md5(url) + ".mp3");
        // The extra parameter holds the recording's length in whole seconds.
        assertEquals(String.valueOf(VoiceRecorderTest.seconds(downloaded)), StubServer.get().lastRequest("/kf/chat/send").param("extra"));
        // The bytes are kept so the download can be checked against the recording.
        byte[] recorded = Files.readAllBytes(downloaded.toPath());
        // With no copy kept, the chat opened again downloads the voice of its history ...
        for (File kept : dir.listFiles()) {
            kept.delete();
        }
        // ShadowMediaPlayer must know a data source before a player can use it; this one lasts
        // 2300 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.fromFile(downloaded)), new ShadowMediaPlayer.MediaInfo(2300, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player the app creates from here on is collected, so the last one is the player
        // the tap started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity again = openChat(main);
        waitFor(() -> downloaded.exists() && Arrays.equals(recorded, Files.readAllBytes(downloaded.toPath())));
        // ... and a tap plays it, animated until it completes.
        ListView rows = again.findViewById(R.id.customer_chat_listview);
        // The latest voice row wins; selecting it scrolls it into the laid-out children so its
        // audio view can be found.
        int voice = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            voice = "3".equals(((ChatMessage) rows.getAdapter().getItem(i)).getCategory()) ? i : voice;
        }
        rows.setSelection(voice);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView audio = null;
        // Of the laid-out rows, the last one showing an audio view is the one tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i).findViewById(R.id.customer_chat_item_audio);
            audio = row != null && row.isShown() ? (ImageView) row : audio;
        }
        audio.performClick();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(main, Uri.fromFile(downloaded)), player.getDataSource());
        // A device reports "prepared" after prepare() returns, when the listener is set.
        player.invokePreparedListener();
        // Once prepared, the audio view shows an animation; on completion it is swapped for a
        // still drawable.
        assertTrue(audio.getDrawable() instanceof AnimationDrawable);
        player.invokeCompletionListener();
        assertTrue(!(audio.getDrawable() instanceof AnimationDrawable));
    }

    /** Opens the voice input with the microphone allowed and holds the talk button until the recording starts. */
    private static View pressToTalk(MainActivity main, Activity chat) {
        // Sets up the shadowed microphone and grants recording before the voice button switches
        // the input to the talk button.
        VoiceRecorderTest.toneMicrophone();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.customer_input_record_btn).performClick();
        View talk = chat.findViewById(R.id.customer_input_voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the looper clock by the long-press timeout turns the press into the long press
        // that starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        return talk;
    }

    /** A press slid up out of the talk button stays cancelled, as its panel says, though the finger comes back before the release. */
    @Test
    public void c2VoiceSlidOutAndBackIsNotSent() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        Activity chat = openChat(main);
        long voices = voicesSent();
        View talk = pressToTalk(main, chat);
        // y = -50 lies above the button, which cancels the recording; moving back to y = 5 and
        // releasing there must not undo the cancel.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, -50, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        Thread.sleep(1500);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        VoiceRecorderTest.encoded(chat, chat.getFileStreamPath("audio"));
        // Ten rounds of 150 ms give a send, had one been made, time to reach the stub.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(voices, voicesSent());
    }

    /** The voice messages the stub has been sent so far. */
    private static long voicesSent() {
        // Counts every category 3 send the stub has recorded; the test compares this with the
        // count it took before its own press.
        return StubServer.get().received().stream().filter(r -> r.path.equals("/kf/chat/send") && "3".equals(r.param("category"))).count();
    }

    /** The device's media store: the paths of its photos. */
    public static class Photos extends ContentProvider {
        /**
         * Shared by every query. The test sets it before the provider is registered; until then it
         * is empty, which yields an empty cursor.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row per path with one value per row, so the caller's projection must have
            // exactly one column, since MatrixCursor.addRow needs a value for each column. The
            // uri, selection, args and order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Returns no MIME type, and the write operations below change nothing.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void c4PicturePickedInTheGalleryIsSentAndOpensFullSize() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        Activity chat = openChat(main);
        // The device's media store holds one photo, which the app may read.
        File photo = new File(main.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photos.paths = new String[]{photo.getPath()};
        // Registered under MediaStore's authority, so the gallery's media queries reach Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.customer_input_expand_btn).performClick();
        chat.findViewById(R.id.customer_input_expand_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picker intent is hosted the way the app would host it, so the gallery fragment runs
        // inside DynamicActivity.
        final Activity gallery = Robolectric.buildActivity(DynamicActivity.class, pick.intent).setup().get();
        final GridView grid = findGrid(gallery.getWindow().getDecorView());
        // One grid cell for the one photo in the store.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.gallery_item_image_selected).performClick();
        // The counter shows 1 picked out of at most 8.
        assertTrue(texts(gallery.getWindow().getDecorView()).contains("已选择1/8"));
        // The done menu (id 1) returns the picks.
        gallery.findViewById(1).performClick();
        assertTrue(gallery.isFinishing());
        // The gallery's result intent is fed back to the chat as the answer to its pick request.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        waitFor(() -> StubServer.get().received().stream().anyMatch(r -> r.path.equals("/kf/chat/send") && "2".equals(r.param("category"))));
        String url = StubServer.get().lastRequest("/kf/chat/send").param("content");
        // A tap on the picture opens it full size.
        ListView rows = chat.findViewById(R.id.customer_chat_listview);
        // Clicks the image of each laid-out row that shows one, which starts the full-size viewer.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View image = rows.getChildAt(i).findViewById(R.id.customer_chat_item_image);
            if (image != null && image.getVisibility() == View.VISIBLE) {
                image.performClick();
            }
        }
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryImageFragment.class.getName(), viewer.getStringExtra("class"));
        Activity shown = Robolectric.buildActivity(DynamicActivity.class, viewer).setup().get();
        ViewPager pages = shown.findViewById(R.id.galleryViewPager);
        assertEquals(1, pages.getAdapter().getCount());
        // The viewer gets exactly the uploaded URL, which is the single page its pager shows.
        assertEquals(Arrays.asList(url), viewer.getBundleExtra("args").getStringArrayList("images"));
        // The viewer's menu is the close label the chat gave, and closes it.
        assertEquals("Close", ((TextView) shown.findViewById(1)).getText().toString());
        shown.findViewById(1).performClick();
        assertTrue(shown.isFinishing());
        // C1: the agent's acknowledgement, in the reopened chat, is plain text, no link
        final Activity again = openChat(main);
        final ListView history = again.findViewById(R.id.customer_chat_listview);
        final TextView[] ack = new TextView[1];
        // Scans the laid-out rows until one text starts with the agent's picture acknowledgement.
        waitFor(() -> {
            for (int i = 0; i < history.getChildCount(); i++) {
                TextView text = history.getChildAt(i).findViewById(R.id.customer_chat_item_text);
                if (text != null && text.getText().toString().startsWith("已收到您的图片")) {
                    ack[0] = text;
                }
            }
            return ack[0] != null;
        });
        // No ClickableSpan anywhere in the text means nothing in it is a link.
        assertEquals(0, android.text.SpannableString.valueOf(ack[0].getText()).getSpans(0, ack[0].length(), android.text.style.ClickableSpan.class).length);
    }

    @Test
    public void c4FileOfAChatRowIsDownloadedThenOpened() throws Exception {
        ForthrightApplication app = (ForthrightApplication) RuntimeEnvironment.getApplication();
        // The FileFragment is given only the file's URL.
        Bundle args = new Bundle();
        args.putString("file", "https://mobile.broker.example/files/guide.pdf");
        Intent intent = new Intent(app, DynamicActivity.class);
        intent.putExtra("class", FileFragment.class.getName());
        intent.putExtra("args", args);
        Activity shown = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View button = shown.findViewById(R.id.button_file);
        button.performClick();
        // The first click downloads the file: its name shows, and the session records the download
        // under "file:" plus the MD5 of the URL.
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains("guide.pdf")
                && app.getSession().getBoolean("file:" + StringUtils.md5(args.getString("file")), false));
        // With the download recorded, the same button now opens the file with a viewing intent
        // typed as PDF.
        button.performClick();
        Intent open = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void c4VideoOfAChatRowPlaysAndCloses() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", "https://mobile.broker.example/files/1700_intro.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class);
        intent.putExtra("class", PlayerFragment.class.getName());
        intent.putExtra("args", args);
        Activity shown = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        assertTrue(texts(shown.getWindow().getDecorView()).contains("intro.mp4"));
        // Play hides its own button and starts the VideoView on the given URL.
        View play = shown.findViewById(R.id.image_videoview_play);
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        ShadowVideoView video = shadowOf((VideoView) shown.findViewById(R.id.videoView));
        assertEquals(args.getString("url"), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The close button in the action bar's left menu (id 17).
        shown.findViewById(17).performClick();
        assertTrue(shown.isFinishing());
    }
}
