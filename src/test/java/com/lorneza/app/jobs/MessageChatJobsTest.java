package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.fragment.im.ChatFragment;
import com.lorneza.app.fragment.more.FileFragment;
import com.lorneza.app.fragment.user.UserLoginFragment;
import com.lorneza.app.model.user.User;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.view.listview.LoadMoreAdapter;

import mobi.brisatia.mobile.utils.StringUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The message centre (M1–M7) and the customer-service chat (C1–C5) through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class)
public class MessageChatJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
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
        if (!"86".equals(region)) {
            // The login screen offers the login name used last.
            ((ForthrightApplication) main.getApplication()).getSession().saveString("account", "+" + region + ":" + mobile);
        }
        main.replaceFragment(UserLoginFragment.class, "UserLoginFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) main.findViewById(R.id.edit_user_login_mobile)).setText(mobile);
        ((TextView) main.findViewById(R.id.edit_user_login_password)).setText(password);
        main.findViewById(R.id.button_user_login).performClick();
        final AccountManager accounts = AccountManager.getInstance(main);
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

    private static Fragment top(MainActivity main) {
        return main.getCustomFragmentManager().getTopFragment();
    }

    /** Opens the message centre from the Mine tab's menu. */
    private static void openMessageCentre(MainActivity main) throws Exception {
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
        final Fragment list = top(main);
        list.getView().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment opened = top(main);
        waitFor(() -> texts(opened.getView()).contains(text));
        return opened;
    }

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
        waitFor(() -> main.findViewById(R.id.dot_message_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.layout_message_saxo).getVisibility());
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
    public void m2TradeReminderOfAnEndedOrderOpensTheOrder() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        AccountManager accounts = AccountManager.getInstance(main);
        TradeJobsTest.tradeLogin(accounts, "123456");
        // A market buy fills at once, which ends the order.
        final boolean[] placed = new boolean[1];
        RxApiRequest request = new RxApiRequest();
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).addOrder(accounts.getToken(),
                accounts.getTradeToken(), "HKEX", "B", "01810", "M", "", "200", "STK"), loaded(() -> placed[0] = true));
        waitFor(() -> placed[0]);
        openMessageCentre(main);
        Fragment opened = openList(main, R.id.layout_message_trade, "已全部成交");
        assertEquals("OrderDetailsFragment", opened.getClass().getSimpleName());
        waitFor(() -> texts(opened.getView()).contains("小米集团-W (01810.HK)|") && texts(opened.getView()).contains("|全部成交|"));
    }

    @Test
    public void m3NoticeOpensItsPage() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        openMessageCentre(main);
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
        ((TextView) chat.findViewById(R.id.customer_input_text)).setText("你好");
        chat.findViewById(R.id.customer_input_send_btn).performClick();
        waitFor(() -> StubServer.get().received().stream().anyMatch(r -> r.path.equals("/kf/chat/send") && "你好".equals(r.param("content"))));
        // The agent's answer is in the history the chat shows when opened again.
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
        RxApiRequest request = new RxApiRequest();
        final int[] set = new int[1];
        for (String stock : stocks) {
            request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).editMyTip(AccountManager.getInstance(main).getToken(),
                    stock.split(":")[0], stock.split(":")[1], "0.001", "", "", "", "1"), loaded(() -> set[0]++));
        }
        waitFor(() -> set[0] == stocks.length);
        openMessageCentre(main);
        waitFor(() -> main.findViewById(R.id.dot_message_quote).getVisibility() == View.VISIBLE);
        Fragment list = showList(main, R.id.layout_message_quote, "股价涨到");
        // A full first page lets the list ask for the next one as it is scrolled to its end.
        final LoadMoreAdapter<?> pages = (LoadMoreAdapter<?>) ((ListView) list.getView().findViewById(R.id.listView)).getAdapter();
        assertEquals(10, pages.getCount() - 1);
        pages.loadMore();
        waitFor(() -> "2".equals(StubServer.get().lastRequest("/quotes/reminder/message").param("p")) && pages.getCount() == 11);
        // A tap opens the stock's details.
        assertEquals("StockDetailsFragment", tapFirst(main, list).getClass().getSimpleName());
        waitFor(() -> StubServer.get().lastRequest("/quotes/stock/detail") != null);
    }

    @Test
    public void m7SaxoMessagesAreListedAndMarkedRead() throws Exception {
        MainActivity main = login("852", "61234567", "Hk123456");
        // The Saxo account becomes the current one, as the account switchers do with the stored user.
        AccountManager accounts = AccountManager.getInstance(main);
        User saxo = (User) ((ForthrightApplication) main.getApplication()).getSession().getSerializable("FDSaxo_100004");
        accounts.setUser(saxo);
        accounts.updateUserAuth(saxo.getUid(), saxo.getToken());
        openMessageCentre(main);
        waitFor(() -> main.findViewById(R.id.dot_message_saxo).getVisibility() == View.VISIBLE);
        showList(main, R.id.layout_message_saxo, "账户资料更新");
        waitFor(() -> StubServer.get().lastRequest("/message/read") != null);
        assertEquals("SX3,SX2,SX1", StubServer.get().lastRequest("/message/read").param("message_ids"));
        // Listed again, every message is read: the ids are left out.
        main.popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        showList(main, R.id.layout_message_saxo, "账户资料更新");
        waitFor(() -> ",,".equals(StubServer.get().lastRequest("/message/read").param("message_ids")));
    }

    @Test
    public void c3EmojiPanelPutsAFaceTagInTheTextAndDeletesIt() throws Exception {
        MainActivity main = login("86", "13800138000", "Passw0rd!");
        Activity chat = openChat(main);
        chat.findViewById(R.id.customer_input_face_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.customer_input_expand_face_layout).getVisibility());
        GridView page = findGrid(chat.findViewById(R.id.customer_input_faceStoreView));
        TextView input = chat.findViewById(R.id.customer_input_text);
        shadowOf(page).performItemClick(0);
        assertTrue(input.getText().toString().matches("\\[.+\\]"));
        // The 21st cell deletes the whole tag before the cursor.
        shadowOf(page).performItemClick(20);
        assertEquals("", input.getText().toString());
    }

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
    public void c4FileOfAChatRowIsDownloadedThenOpened() throws Exception {
        ForthrightApplication app = (ForthrightApplication) RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("file", "https://mobile.broker.example/files/guide.pdf");
        Intent intent = new Intent(app, DynamicActivity.class);
        intent.putExtra("class", FileFragment.class.getName());
        intent.putExtra("args", args);
        Activity shown = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View button = shown.findViewById(R.id.button_file);
        button.performClick();
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains("guide.pdf")
                && app.getSession().getBoolean("file:" + StringUtils.md5(args.getString("file")), false));
        button.performClick();
        Intent open = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }
}
