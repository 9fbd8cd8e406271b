package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.design.widget.TabLayout;
import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.cache.StockService;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.widget.KLineChartView;
import com.lorneza.app.util.UrlConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Received;
import stubserver.StubServer;

/** The chart and list jobs of the quotes (Q3, Q5, Q9-Q12), on top of MainActivity and its quote socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteChartJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Boots MainActivity (it connects the quote socket), then opens the screen on top of it. */
    static Activity open(String fragment, Bundle args) throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> QuoteBridge.getInstance().isConnected());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class);
        intent.putExtra("class", fragment);
        intent.putExtra("args", args);
        screen = Robolectric.buildActivity(DynamicActivity.class, intent).setup();
        return screen.get();
    }

    /** The last screen open() opened. */
    static ActivityController<DynamicActivity> screen;

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached in time", done.call());
    }

    public static Bundle stockArgs(String symbol, String exchange, String name) {
        Stock stock = new Stock();
        stock.setSymbol(symbol);
        stock.setExchange(exchange);
        stock.setMarket(exchange);
        stock.setName(name);
        Bundle args = new Bundle();
        args.putParcelable("stock", stock);
        return args;
    }

    /** Holds a finger on a chart (its middle, then further left) past the long-press timeout; returns the texts of ids in the floating info (joined by |), then lifts it. */
    static String pressed(View root, View chart, int info, int... ids) throws Exception {
        // the chart takes its data on a worker thread or a posted runnable: press until it shows some
        String found = "";
        for (int i = 0; i < 300 && found.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // in session the day's minutes may fill only the chart's left part
            found = pressOnce(root, chart, new float[] {0.5f, 0.2f, 0.05f, 0.01f}[i % 4], info, ids);
        }
        return found;
    }

    static String pressOnce(View root, View chart, float at, int info, int... ids) {
        long now = SystemClock.uptimeMillis();
        float x = chart.getWidth() * at;
        float y = chart.getHeight() / 3f;
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        StringBuilder text = new StringBuilder();
        for (int id : ids) {
            if (root.findViewById(info).getVisibility() == View.VISIBLE) {
                text.append(text.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
            }
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return text.toString();
    }

    /** Q9: the minute chart from the socket, then the 5-day chart from the HTTP history; a long press on each shows a minute's price and time. */
    @Test
    public void minuteAndFiveDayCharts() throws Exception {
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsFragment", stockArgs("00700", "HKEX", "腾讯控股"));
        View progress = activity.findViewById(R.id.progressbar_stock_chart_loading);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        View minChart = activity.findViewById(R.id.chart_stock_min);
        String info = pressed(activity.getWindow().getDecorView(), minChart, R.id.layout_stock_min_float, R.id.text_stock_min_float_price, R.id.text_stock_min_float_time);
        assertTrue(info, info.matches("[0-9,]+\\.[0-9]+\\|[0-9]{2}:[0-9]{2}"));

        TabLayout tabs = activity.findViewById(R.id.tab_chart);
        tabs.getTabAt(1).select();
        idleUntil(() -> StubServer.get().lastRequest("/v1/http") != null && progress.getVisibility() == View.GONE);
        assertEquals("MIN", StubServer.get().lastRequest("/v1/http").param("servicetype"));
        // the 5-day chart's info names the day and the minute
        String time = pressed(activity.getWindow().getDecorView(), activity.findViewById(R.id.chart_stock_min2), R.id.layout_stock_min_float, R.id.text_stock_min_float_time);
        assertTrue(time, time.matches("[0-9]{2}-[0-9]{2}\n[0-9]{2}:[0-9]{2}"));
    }

    /** Q10: the day K-line from the HTTP history and the socket (a long press shows a bar's date and close), then 5-minute bars from the period popup. */
    @Test
    public void dayKLineChart() throws Exception {
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsFragment", stockArgs("00700", "HKEX", "腾讯控股"));
        View progress = activity.findViewById(R.id.progressbar_stock_chart_loading);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        TabLayout tabs = activity.findViewById(R.id.tab_chart);
        tabs.getTabAt(2).select();
        idleUntil(() -> StubServer.get().lastRequest("/v1/http") != null && progress.getVisibility() == View.GONE);
        assertEquals("KLINE", StubServer.get().lastRequest("/v1/http").param("servicetype"));
        assertEquals("DAY", StubServer.get().lastRequest("/v1/http").param("period"));
        View chart = activity.findViewById(R.id.chart_stock_kline);
        String info = pressed(activity.getWindow().getDecorView(), chart, R.id.layout_stock_kline_float, R.id.text_stock_kline_float_date, R.id.text_stock_kline_float_close);
        assertTrue(info, info.matches("20[0-9]{2}\\n[0-9]{2}-[0-9]{2}\\|[0-9,]+\\.[0-9]+"));

        // the last tab's popup picks a minute period: 5-minute bars, the tab named after it
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView periods = popup.getContentView().findViewById(R.id.pop_listView);
        periods.performItemClick(null, 1, 1);
        idleUntil(() -> "MIN5".equals(StubServer.get().lastRequest("/v1/http").param("period")) && progress.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.kline_tab_5m), tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        KLineChartView bars = (KLineChartView) chart;
        // bars five minutes apart
        idleUntil(() -> bars.getData() != null && bars.getData().size() > 1
                && bars.getData().get(1).getTime() - bars.getData().get(0).getTime() == 300);
    }

    /** The texts of the views of id in the rows of a list, top to bottom (as its adapter makes them). */
    static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = list.getAdapter().getView(i, null, list).findViewById(id);
            if (cell != null) {
                out.add(((TextView) cell).getText().toString());
            }
        }
        return out;
    }

    /** Q3: the HK picks list the featured stocks with their quotes; the rate header sorts them by rate, highest first; the quotes are kept in the database. */
    @Test
    public void recommendedListSortsByRate() throws Exception {
        Bundle args = new Bundle();
        args.putString("destTab", "RecommendListFragment_HKEX");
        Activity activity = open("com.lorneza.app.fragment.quote.RecommendTabFragment", args);
        ListView list = activity.findViewById(R.id.listView);
        idleUntil(() -> column(list, R.id.list_item_stock_name).size() == 4 && !column(list, R.id.list_item_stock_rate).contains("--"));
        assertTrue(column(list, R.id.list_item_stock_name).containsAll(Arrays.asList("腾讯控股", "阿里巴巴-SW", "小米集团-W", "建设银行")));
        assertTrue(StubServer.get().received().stream().anyMatch(r -> r.path.equals("/quotes/select/lists") && "2".equals(r.param("type"))));

        activity.findViewById(R.id.text_header_stock_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rates = column(list, R.id.list_item_stock_rate);
        for (int i = 1; i < rates.size(); i++) {
            assertTrue(rates.toString(), percent(rates.get(i - 1)) >= percent(rates.get(i)));
        }
        // a second tap sorts lowest first
        activity.findViewById(R.id.text_header_stock_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rates = column(list, R.id.list_item_stock_rate);
        for (int i = 1; i < rates.size(); i++) {
            assertTrue(rates.toString(), percent(rates.get(i - 1)) <= percent(rates.get(i)));
        }
        // leaving the screen keeps the rows' last quotes in the database
        screen.pause().stop();
        StockService cache = new StockService(activity);
        Stock shown = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Stock && "00700".equals(((Stock) list.getAdapter().getItem(i)).getSymbol())) {
                shown = (Stock) list.getAdapter().getItem(i);
            }
        }
        double price = shown.getLastPrice();
        idleUntil(() -> cache.findBySymbol("00700", "HKEX").getLastPrice() == price);
    }

    static double percent(String rate) {
        return Double.parseDouble(rate.replace("%", "").replace("+", ""));
    }

    /** Adds a stock to the logged-in person's watchlist through the app's own call. */
    static void addToWatchlist(String token, String symbol) throws Exception {
        addToWatchlist(token, symbol, "HKEX");
    }

    static void addToWatchlist(String token, String symbol, String exchange) throws Exception {
        final boolean[] done = new boolean[1];
        RxApiRequest request = new RxApiRequest();
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).optionalAdd(token, symbol, exchange),
                true, new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        done[0] = true;
                    }
                });
        idleUntil(() -> done[0]);
    }

    /**
     * Q5: from the watchlist's edit menu, a stock is pinned to the top, another is deleted after
     * confirming, and done saves the order with the pinned stock.
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp-xhdpi")
    public void batchEditPinsDeletesAndSavesTheOrder() throws Exception {
        AccountManager accounts = QuoteJobsTest.login();
        for (String symbol : new String[]{"00700", "09988", "00939"}) {
            addToWatchlist(accounts.getToken(), symbol);
        }
        Activity activity = open("com.lorneza.app.fragment.quote.SelfListFragment", new Bundle());
        idleUntil(() -> QuoteJobsTest.texts(activity.getWindow().getDecorView()).contains("建设银行"));
        activity.findViewById(R.id.menu_edit_id).performClick();
        idleUntil(() -> activity.findViewById(R.id.list_item_self_top) != null);
        ListView list = activity.findViewById(R.id.listView);
        idleUntil(() -> column(list, R.id.list_item_self_name).size() == 3);
        List<String> before = column(list, R.id.list_item_self_name);

        // pin the last row: it moves to the top
        row(list, 2).findViewById(R.id.list_item_self_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> pinned = column(list, R.id.list_item_self_name);
        assertEquals(Arrays.asList(before.get(2), before.get(0), before.get(1)), pinned);

        // delete does nothing until a row is selected; the label then counts the selection
        TextView delete = activity.findViewById(R.id.text_self_edit_del);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
        row(list, 2).findViewById(R.id.list_item_self_check).performClick();
        assertTrue(delete.getText().toString(), delete.getText().toString().endsWith("(1)"));
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_right).performClick();
        idleUntil(() -> StubServer.get().lastRequest("/quotes/optional/del") != null && column(list, R.id.list_item_self_name).size() == 2);
        assertEquals(Arrays.asList(pinned.get(0), pinned.get(1)), column(list, R.id.list_item_self_name));

        // done saves the order, the pinned stock first
        activity.findViewById(1).performClick();
        idleUntil(() -> StubServer.get().lastRequest("/quotes/optional/modify") != null);
        Received modify = StubServer.get().lastRequest("/quotes/optional/modify");
        assertEquals(modify.param("top") + ",", modify.param("symbol").substring(0, modify.param("top").length() + 1));
        assertEquals(2, modify.param("symbol").split(",").length);
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition() + list.getHeaderViewsCount());
    }

    /**
     * Q11: the day K-line's full-screen button opens the landscape chart with the stock's quote;
     * choosing BOLL and MACD there computes those indicators on the bars.
     */
    @Test
    public void landscapeChartSwitchesIndicators() throws Exception {
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsFragment", stockArgs("00700", "HKEX", "腾讯控股"));
        View progress = activity.findViewById(R.id.progressbar_stock_chart_loading);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        ((TabLayout) activity.findViewById(R.id.tab_chart)).getTabAt(2).select();
        idleUntil(() -> StubServer.get().lastRequest("/v1/http") != null && progress.getVisibility() == View.GONE);
        activity.findViewById(R.id.image_fullscreen_kline).performClick();
        idleUntil(() -> activity.findViewById(R.id.list_stock_kline_index) != null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        KLineChartView chart = activity.findViewById(R.id.chart_stock_kline);
        idleUntil(() -> chart.getData() != null && !chart.getData().isEmpty()
                && text(activity, R.id.text_stock_name).contains("腾讯控股") && text(activity, R.id.text_stock_price).matches("[0-9,]+\\.[0-9]+"));

        ListView main = activity.findViewById(R.id.list_stock_kline_index_switch);
        main.performItemClick(null, 1, 1);
        ListView sub = activity.findViewById(R.id.list_stock_kline_index);
        sub.performItemClick(null, 1, 1);
        idleUntil(() -> chart.getData().get(chart.getData().size() - 1).getBoll() != null
                && chart.getData().get(chart.getData().size() - 1).getMacd() != null);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Q12: after the US close a US stock's details show its after-hours row, before the open its pre-market row,
     * at its New York time; a tap opens the chart of those minutes with that price and time, and a long press on it
     * shows one of them.
     */
    @Test
    public void extendedHoursChartOfAUsStock() throws Throwable {
        // New York (the data file's UTC-5) 17:30 after the close (16:00-20:00) and 06:00 before the open (04:00-09:30)
        atStubTime("2026-12-16T06:30", () -> extendedHours(R.string.stock_status_post, "17:[23][0-9] ET", "0[56]:[0-9]{2}"));
        atStubTime("2026-12-16T19:00", () -> extendedHours(R.string.stock_status_prev, "0[56]:[0-9]{2} ET", "1[7-9]:[0-9]{2}"));
    }

    /**
     * Runs body with the stub's quote clock at now (Hong Kong time, stubserver.now), on a fresh quote socket: the
     * socket outlives a test, the app numbers its requests anew in each test, and the subscriptions of earlier
     * tests would answer under those numbers.
     */
    static void atStubTime(String now, org.junit.function.ThrowingRunnable body) throws Throwable {
        System.setProperty("stubserver.now", now);
        try {
            StubServer.get().dropQuoteConnections();
            idleUntil(() -> !QuoteBridge.getInstance().isConnected());
            body.run();
        } finally {
            System.clearProperty("stubserver.now");
        }
    }

    /** At the stub's moment the details' extended-hours row, at time, opens its chart, whose minutes show at the hours here. */
    private static void extendedHours(int status, String time, String hours) throws Exception {
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsFragment", stockArgs("AAPL", "US", "苹果"));
        View post = activity.findViewById(R.id.layout_stock_post);
        idleUntil(() -> post.getVisibility() == View.VISIBLE && activity.getString(status).equals(text(activity, R.id.text_stock_post_status)));
        String price = text(activity, R.id.text_stock_post_price);
        assertTrue(text(activity, R.id.text_stock_post_time), text(activity, R.id.text_stock_post_time).matches(time));
        Dialog before = ShadowDialog.getLatestDialog();
        post.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.progressbar_stock_chart_loading).getVisibility() == View.GONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(status), ((TextView) dialog.findViewById(R.id.text_stock_status)).getText().toString());
        assertEquals(price, ((TextView) dialog.findViewById(R.id.text_stock_price)).getText().toString());
        assertEquals(text(activity, R.id.text_stock_post_time), ((TextView) dialog.findViewById(R.id.text_stock_time)).getText().toString());
        String minute = pressed(dialog.getWindow().getDecorView(), dialog.findViewById(R.id.chart_stock_min), R.id.layout_stock_min_float,
                R.id.text_stock_min_float_time);
        assertTrue(minute, minute.matches(hours));
    }

    /** Q2: the US and China pages of the market home show their indices' quotes, and China its A/H strip. */
    @Test
    public void marketHomeUsAndChinaPagesQuoteTheirIndices() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // a swipe to the US page, then to the China page
        android.support.v4.view.ViewPager pages = QuoteJobsTest.usIndicesPage();
        View root = pages.getRootView();
        pages.setCurrentItem(2);
        idleUntil(() -> QuoteJobsTest.texts(root).matches("(?s).*上证指数\\|[0-9,]+\\.[0-9]+\\|.*建设银行\\|00939\\|[0-9.]+\\|.*"));
    }
}
