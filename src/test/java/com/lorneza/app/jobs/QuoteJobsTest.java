package com.lorneza.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.lorneza.app.AccountManager;
import com.lorneza.app.ForthrightApplication;
import com.lorneza.app.core.api.ApiService;
import com.lorneza.app.core.api.rx.OnDataLoader;
import com.lorneza.app.core.api.rx.RxApiRequest;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.util.UrlConfig;
import com.lorneza.app.R;
import com.lorneza.app.activity.DynamicActivity;
import com.lorneza.app.activity.MainActivity;
import com.lorneza.app.view.SearchEditText;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.brisatia.mobile.CoreApplication;
import stubserver.StubServer;

/** The quotes jobs (Q1-Q26) through their screens, with the stub server's HTTP side and quote socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ForthrightApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteJobsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    static Activity open(String fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class);
        intent.putExtra("class", fragment);
        intent.putExtra("args", args);
        return Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        boolean reached;
        // The condition is judged once per round, so live quotes that move on after it held do not
        // undo it.
        while (!(reached = done.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("not reached in time", reached);
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Q1: the Markets hub shows the notice marquee the stock API gives. */
    @Test
    public void marketsHubShowsTheNoticeMarquee() throws Exception {
        Activity activity = open("com.lorneza.app.fragment.MarketsFragment", new Bundle());
        TextView marquee = activity.findViewById(R.id.text_warning_content);
        idleUntil(() -> marquee.getText().toString().contains("圣诞节假期"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_warning).getVisibility());
        assertNotNull(StubServer.get().lastRequest("/quotes/stock/notice"));
    }

    /** Q2: the Market tab's home shows the market's indices from quotes/market/home, and the IPO counts. */
    @Test
    public void marketHomeShowsTheIndices() throws Exception {
        lastMarketPage("MarketListFragment_HKEX");
        Bundle args = new Bundle();
        args.putString("curTab", "MarketTabFragment");
        Activity activity = open("com.lorneza.app.fragment.MarketsFragment", args);
        idleUntil(() -> texts(activity.getWindow().getDecorView()).matches("(?s).*恒生指数\\|[0-9,]+\\.[0-9]+\\|.*"));
        // the data file's new shares: one closed and waiting to list, two open for subscription
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Available market|1|Available to subscribe|2|"));
        // the hot plates are those the data marks hot
        assertTrue(texts(activity.getWindow().getDecorView()).matches("(?s).*Hot sectors\\|All\\|(银行|科网股)\\|.*") && !texts(activity.getWindow().getDecorView()).contains("恒指成份股"));
        assertTrue(StubServer.get().received().stream().anyMatch(r -> r.path.equals("/quotes/market/home") && "HKEX".equals(r.param("exchange"))));
    }

    /** The market home opens on the page last left (without one, by the hour: HK in its hours, else US). */
    static void lastMarketPage(String tab) {
        ((CoreApplication) RuntimeEnvironment.getApplication()).getSession().put("MarketTabFragment_tab", tab);
    }

    /**
     * D3: when the server drops the quote socket, the app reconnects and the open market page subscribes again;
     * a market home opened after that, beside the first, quotes its US indices too.
     */
    @Test
    public void marketHomeResubscribesAfterTheSocketDrops() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Bundle args = new Bundle();
        args.putString("curTab", "MarketTabFragment");
        int before = StubServer.get().quoteRequests().size();
        open("com.lorneza.app.fragment.MarketsFragment", args);
        idleUntil(() -> sentSince(before).stream().anyMatch(r -> r.startsWith("1025 ")));
        String dyna = sentSince(before).stream().filter(r -> r.startsWith("1025 ")).findFirst().get();
        int dropped = StubServer.get().quoteRequests().size();
        StubServer.get().dropQuoteConnections();
        idleUntil(() -> sentSince(dropped).contains(dyna));
        usIndicesPage();
    }

    /** Opens the market home on its HK page, swipes to the US page and waits for both US indices' quotes; its pager. */
    static android.support.v4.view.ViewPager usIndicesPage() throws Exception {
        lastMarketPage("MarketListFragment_HKEX");
        Bundle args = new Bundle();
        args.putString("curTab", "MarketTabFragment");
        View root = open("com.lorneza.app.fragment.MarketsFragment", args).getWindow().getDecorView();
        android.support.v4.view.ViewPager pages = find(root, android.support.v4.view.ViewPager.class);
        idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 3);
        pages.setCurrentItem(1);
        idleUntil(() -> texts(root).matches("(?s).*道琼斯\\|[0-9,]+\\.[0-9]+\\|.*纳斯达克\\|[0-9,]+\\.[0-9]+\\|.*"));
        return pages;
    }

    /** The quote socket requests the stub received after the first count of them. */
    static List<String> sentSince(int count) {
        List<String> sent = StubServer.get().quoteRequests();
        return sent.subList(count, sent.size());
    }

    /** Q7: search shows the hot stocks, and a typed keyword gives the matching stocks. */
    @Test
    public void searchShowsHotStocksThenFindsTheKeyword() throws Exception {
        Activity activity = open("com.lorneza.app.fragment.quote.SearchFragment", new Bundle());
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> texts(root).contains("腾讯控股|00700.HK"));
        SearchEditText edit = find(root, SearchEditText.class);
        edit.setText("00700");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> StubServer.get().lastRequest("/quotes/stock/search") != null);
        assertEquals("00700", StubServer.get().lastRequest("/quotes/stock/search").param("keyword"));
        idleUntil(() -> !texts(root).contains("特斯拉") && texts(root).contains("腾讯控股"));
        // a keyword without a match: its prompt lies over the former results, which stay in the list
        edit.setText("zzzz");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View prompt = activity.findViewById(R.id.promptView);
        View list = activity.findViewById(R.id.listView);
        idleUntil(() -> prompt.isShown() && texts(prompt).contains("No stocks found"));
        assertTrue(prompt.getParent() == list.getParent() && prompt.getTop() <= list.getTop() && prompt.getBottom() >= list.getBottom());
    }

    /** Q17: the hot plate list shows the market's plates from quotes/stock/boardlist, each quoted by the socket. */
    @Test
    public void plateListShowsThePlates() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Bundle args = new Bundle();
        args.putString("exchange", "HKEX");
        args.putString("type", "2");
        int before = StubServer.get().quoteRequests().size();
        Activity activity = open("com.lorneza.app.fragment.quote.PlateListFragment", args);
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("银行"));
        idleUntil(() -> !texts(activity.getWindow().getDecorView()).contains("--"));
        // three requests (status, statistics, dyna) for each of the three plates
        assertEquals(3 * 3, sentSince(before).stream().filter(r -> r.matches("10(41|33|25) .*")).distinct().count());
        // A pull covers the rows with the loading panel until the answer comes.
        ((SmartRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).autoRefresh();
        assertTrue(texts(activity.findViewById(R.id.promptView)), texts(activity.findViewById(R.id.promptView)).contains("Loading…"));
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("银行") && !texts(activity.getWindow().getDecorView()).contains("Loading…"));
    }

    /** Logs the seeded user in through the app's login call, as the login screen does. */
    static AccountManager login() throws Exception {
        return TradeJobsTest.login("86", "13800138000", "Passw0rd!");
    }

    /** Q6: the self mark of a search result adds the stock to the person's watchlist. */
    @Test
    public void searchRowAddsTheStockToTheWatchlist() throws Exception {
        login();
        Activity activity = open("com.lorneza.app.fragment.quote.SearchFragment", new Bundle());
        View root = activity.getWindow().getDecorView();
        SearchEditText edit = find(root, SearchEditText.class);
        edit.setText("00700");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> !texts(root).contains("特斯拉") && texts(root).contains("腾讯控股"));
        activity.findViewById(R.id.list_item_search_self).performClick();
        idleUntil(() -> StubServer.get().lastRequest("/quotes/optional/add") != null);
        assertEquals("00700", StubServer.get().lastRequest("/quotes/optional/add").param("symbol"));
    }

    /**
     * Q4: the watchlist tab lists the person's stocks from the server; a row opens the stock's
     * details, titled with its name (drawn as on a device, where text has its real width); a US
     * stock's extended-hours line reads on one line, and its details' title shows its status.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void watchlistTabListsThePersonsStocks() throws Throwable {
        AccountManager accounts = login();
        QuoteChartJobsTest.addToWatchlist(accounts.getToken(), "00005");
        Activity activity = open("com.lorneza.app.fragment.quote.SelfListFragment", new Bundle());
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> row(root, "汇丰控股") != null);
        View row = row(root, "汇丰控股");
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        idleUntil(() -> text(root, "汇丰控股(00005)") != null);
        QuoteChartJobsTest.addToWatchlist(accounts.getToken(), "TSLA", "US");
        // 06:00 in New York, before its market opens
        QuoteChartJobsTest.atStubTime("2026-12-16T19:00", () -> {
            View watchlist = open("com.lorneza.app.fragment.quote.SelfListFragment", new Bundle()).getWindow().getDecorView();
            QuoteBridge.getInstance().connect(false);
            idleUntil(() -> row(watchlist, "特斯拉") != null && row(watchlist, "特斯拉").findViewById(R.id.list_item_stock_rate_prev).isShown());
            View tsla = row(watchlist, "特斯拉");
            TextView rate = tsla.findViewById(R.id.list_item_stock_rate_prev);
            assertEquals(rate.getText().toString(), 1, rate.getLineCount());
            // opened from the list, its details' title shows the market's status and time
            android.widget.ListView rows = (android.widget.ListView) tsla.getParent();
            rows.performItemClick(tsla, rows.getPositionForView(tsla), 0);
            idleUntil(() -> watchlist.findViewById(R.id.text_stock_time) != null
                    && ((TextView) watchlist.findViewById(R.id.text_stock_time)).getText().toString().matches("Pre-market 12-16 06:0[0-9]:[0-9]{2} ET"));
            TextView time = watchlist.findViewById(R.id.text_stock_time);
            assertTrue(time.getWidth() >= time.getPaint().measureText(time.getText().toString()));
        });
    }

    /** Q8: a stock's details screen asks quotes/stock/detail and shows the stock. */
    @Test
    public void stockDetailsShowTheStock() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        int before = StubServer.get().quoteRequests().size();
        Stock stock = new Stock();
        stock.setSymbol("00700");
        stock.setExchange("HKEX");
        stock.setMarket("HKEX");
        stock.setName("腾讯控股");
        Bundle args = new Bundle();
        args.putParcelable("stock", stock);
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsFragment", args);
        idleUntil(() -> texts(activity.getWindow().getDecorView()).matches("(?s).*(\\(00700\\)腾讯控股|腾讯控股\\(00700\\)).*派息.*"));
        assertEquals("00700", StubServer.get().lastRequest("/quotes/stock/detail").param("symbol"));
        // the currency follows the price money type of the socket's static data (3 HKD)
        idleUntil(() -> sentSince(before).stream().anyMatch(r -> r.startsWith("1037 ")));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HKD", ((TextView) activity.findViewById(R.id.text_stock_currency)).getText().toString());
    }

    /** Q8: out of the market's hours the ticks end with the session's last minute (TSLA: 15:59 New York, 04:59 here). */
    @Test
    public void ticksEndAtTheCloseOutOfHours() throws Throwable {
        QuoteChartJobsTest.atStubTime("2026-12-16T12:00", () -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            Activity activity = details(stock("TSLA", "US", "US", "特斯拉"));
            android.widget.ListView ticks = activity.findViewById(R.id.listView_tick);
            idleUntil(() -> QuoteChartJobsTest.column(ticks, R.id.textview_quote_tick_time).size() == 100);
            List<String> times = QuoteChartJobsTest.column(ticks, R.id.textview_quote_tick_time);
            assertEquals("04:59", times.get(times.size() - 1));
        });
    }

    /**
     * T6: the last price of a HK stock, which Buy on its details fills in, lies on the HKEX price steps, so the order goes to its
     * confirmation; sent before the market opens, it waits and can be cancelled.
     */
    @Test
    public void hkLastPriceIsBoughtFromTheDetails() throws Throwable {
        AccountManager accounts = login();
        TradeJobsTest.tradeLogin(accounts, "123456");
        QuoteChartJobsTest.atStubTime("2026-12-16T08:00", () -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            Activity activity = details(stock("00005", "HKEX", "HKEX", "汇丰控股"));
            idleUntil(() -> texts(activity.getWindow().getDecorView()).matches("(?s).*\\|6[0-9]\\.[0-9]{3}\\|.*"));
            activity.findViewById(R.id.layout_stock_buy).performClick();
            // Submitted once the account's cash has come, as the screen refuses a buy beyond it.
            idleUntil(() -> activity.findViewById(R.id.text_place_cash) != null
                    && ((TextView) activity.findViewById(R.id.text_place_cash)).getText().toString().matches("[1-9][0-9]*\\.[0-9]{2}"));
            activity.findViewById(R.id.button_place_submit).performClick();
            idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).matches("(?s).*Price 6[0-9]\\.[0-9]{2}, quantity 400.*"));
            TradeJobsTest.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
            idleUntil(() -> StubServer.get().lastRequest("/trade/index/orderActionAdd") != null
                    && "00005".equals(StubServer.get().lastRequest("/trade/index/orderActionAdd").param("symbol")));
            long cancels = StubServer.get().received().stream().filter(r -> r.path.equals("/trade/index/orderActionCancel")).count();
            TradeJobsTest.cancelWaiting(accounts);
            assertEquals(cancels + 1, StubServer.get().received().stream().filter(r -> r.path.equals("/trade/index/orderActionCancel")).count());
        });
    }

    /**
     * The Markets hub opened on its current first tab (Watchlist, logged in) shows that tab's list; with a stock
     * listed the watchlist adds its Edit menu, and each action-bar tab still shows its whole title beside it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void marketsHubShowsItsCurrentFirstTab() throws Exception {
        QuoteChartJobsTest.addToWatchlist(login().getToken(), "00005");
        long asked = StubServer.get().received().stream().filter(r -> r.path.equals("/quotes/optional/lists")).count();
        Activity activity = open("com.lorneza.app.fragment.MarketsFragment", new Bundle());
        idleUntil(() -> StubServer.get().received().stream().filter(r -> r.path.equals("/quotes/optional/lists")).count() > asked);
        assertTrue(((ViewGroup) activity.findViewById(R.id.realtabcontent)).getChildCount() > 0);
        idleUntil(() -> activity.findViewById(R.id.menu_edit_id).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = find(activity.getWindow().getDecorView(), mobi.brisatia.mobile.actionbar.view.ActionTabView.class);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            assertTrue(tab.getText().toString(), tab.getPaint().measureText(tab.getText().toString()) <= tab.getWidth() - tab.getTotalPaddingLeft() - tab.getTotalPaddingRight());
        }
    }

    /** Q20: the A/H list shows each pair with the premium computed from the socket's prices. */
    @Test
    public void ahListShowsThePairsWithTheirPremium() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = open("com.lorneza.app.fragment.quote.AHListFragment", new Bundle());
        idleUntil(() -> texts(activity.getWindow().getDecorView()).matches("(?s).*建设银行\\|00939\\|[0-9.]+\\|.*\\|[-+][0-9.]+%\\|.*"));
    }

    /** Q21: the investment calendar opens with its title and an empty list (it loads nothing). */
    @Test
    public void investmentCalendarOpensEmpty() throws Exception {
        Activity activity = open("com.lorneza.app.fragment.quote.InvestmentCalendarFragment", new Bundle());
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Calendar|"));
        assertEquals(0, find(activity.getWindow().getDecorView(), android.widget.ListView.class).getAdapter().getCount());
    }

    static Stock stock(String symbol, String exchange, String market, String name) {
        Stock stock = new Stock();
        stock.setSymbol(symbol);
        stock.setExchange(exchange);
        stock.setMarket(market);
        stock.setName(name);
        return stock;
    }

    static Activity details(Stock stock) {
        Bundle args = new Bundle();
        args.putParcelable("stock", stock);
        return open("com.lorneza.app.fragment.quote.StockDetailsFragment", args);
    }

    /** The row (a child of a RecyclerView or ListView) holding a text view that contains text. */
    static View row(View view, String text) {
        if (view.getParent() instanceof android.support.v7.widget.RecyclerView || view.getParent() instanceof android.widget.ListView) {
            return texts(view).contains(text) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Q13: the details' news tab lists the stock's news; a tap logs the click to Sina. Back on the
     * details, the notices tab shows its rows alone.
     */
    @Test
    public void newsTabListsTheNewsAndLogsTheClick() throws Exception {
        Activity activity = details(stock("00700", "HKEX", "HKEX", "腾讯控股"));
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> row(root, "腾讯控股发布第三季度业绩") != null);
        row(root, "腾讯控股发布第三季度业绩").performClick();
        idleUntil(() -> StubServer.get().lastRequest("/ct_news/ct_news_click_log/add") != null);
        assertEquals("hk", StubServer.get().lastRequest("/ct_news/ct_news_click_log/add").param("market"));
        ((DynamicActivity) activity).popBackStack();
        idleUntil(() -> row(root, "腾讯控股发布第三季度业绩") != null);
        selectTab(root, "Notices");
        idleUntil(() -> row(root, "月报表") != null);
        assertEquals(null, row(root, "腾讯控股发布第三季度业绩"));
    }

    /** Q14: an A-share's notices tab lists its filings; a tap opens the filing in the PDF viewer. */
    @Test
    public void noticeOpensInThePdfViewer() throws Exception {
        Activity activity = details(stock("600519", "SHA", "SHA", "贵州茅台"));
        View root = activity.getWindow().getDecorView();
        selectTab(root, "Notices");
        idleUntil(() -> row(root, "季度业绩公告") != null);
        row(root, "季度业绩公告").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBundleExtra("args").getString("web_url").matches(".*pdf/web/viewer\\.html\\?file=.*600519_.*_Q\\.pdf.*"));
    }

    /** Q14's other branch: a HK stock's notice opens the report-detail page of its event. */
    @Test
    public void hkNoticeOpensTheReportDetail() throws Exception {
        Activity activity = details(stock("00700", "HKEX", "HKEX", "腾讯控股"));
        View root = activity.getWindow().getDecorView();
        selectTab(root, "Notices");
        idleUntil(() -> row(root, "月报表") != null);
        row(root, "月报表").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getBundleExtra("args").getString("web_url").matches(".*report-detail\\.html\\?eventid=00700_[0-9]{8}_M"));
    }

    /** Q16: a plate's details show its member stocks, quoted by the socket, in the news slot. */
    @Test
    public void plateDetailsRankTheMembers() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = details(stock("BK1001", "HKEX", "HKSECTOR", "科网股"));
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> texts(root).matches("(?s).*阿里巴巴-SW\\|09988\\|.*") && texts(root).matches("(?s).*腾讯控股\\|00700\\|.*"));
        assertEquals("BK1001", StubServer.get().lastRequest("/quotes/stock/detail").param("symbol"));
    }

    /** Q18: a plate's constituents come by page, strongest first; the rate header's second tap turns the order. */
    @Test
    public void plateStocksArePagedAndSorted() throws Exception {
        Bundle args = new Bundle();
        args.putParcelable("stock", stock("BK1001", "HKEX", "HKSECTOR", "科网股"));
        Activity activity = open("com.lorneza.app.fragment.quote.PlateStockListFragment", args);
        android.widget.ListView list = activity.findViewById(R.id.listView);
        // the rates move with the quotes of the hour: the order is checked against those shown
        idleUntil(() -> rates(list).size() == 3 && ordered(rates(list), -1));
        assertEquals("1", StubServer.get().lastRequest("/quotes/stock/boardstocks").param("page"));
        activity.findViewById(R.id.text_header_stock_rate).performClick();
        activity.findViewById(R.id.text_header_stock_rate).performClick();
        idleUntil(() -> ordered(rates(list), 1));
        // A page that failed is asked for again by the next scroll, and joins the rows in the order shown.
        args.putParcelable("stock", stock("BK1003", "HKEX", "HKSECTOR", "恒指成份股"));
        Activity more = open("com.lorneza.app.fragment.quote.PlateStockListFragment", args);
        android.widget.ListView rows = more.findViewById(R.id.listView);
        idleUntil(() -> rows.getCount() == 20);
        more.findViewById(R.id.text_header_stock_rate).performClick();
        more.findViewById(R.id.text_header_stock_rate).performClick();
        int toasts = ShadowToast.shownToastCount();
        StubServer.get().failNext("/quotes/stock/boardstocks");
        rows.setSelection(19);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        rows.setSelection(0);
        rows.setSelection(19);
        idleUntil(() -> rows.getCount() == 22 && ordered(rates(rows), 1));
        assertEquals("2", StubServer.get().lastRequest("/quotes/stock/boardstocks").param("page"));
    }

    /** The change rates the list's rows show, in their order (a rate of 1,000% and more is shown grouped). */
    static List<Double> rates(android.widget.ListView list) {
        List<Double> out = new ArrayList<>();
        for (String rate : QuoteChartJobsTest.column(list, R.id.list_item_stock_rate)) {
            out.add(Double.parseDouble(rate.replace("%", "").replace(",", "")));
        }
        return out;
    }

    /** Whether the rates rise (direction 1) or fall (-1) from row to row. */
    static boolean ordered(List<Double> rates, int direction) {
        for (int i = 1; i < rates.size(); i++) {
            if (Double.compare(rates.get(i), rates.get(i - 1)) * direction < 0) {
                return false;
            }
        }
        return true;
    }

    /** Q18's delay rule: from the plate's second page on, a non-professional user gets the HK rows delayed, marked as such. */
    @Test
    public void plateSecondPageIsDelayedForNonProfessionals() throws Exception {
        assertTrue(!login().isProfessional());
        Robolectric.buildActivity(MainActivity.class).setup();
        Bundle args = new Bundle();
        args.putParcelable("stock", stock("BK1003", "HKEX", "HKSECTOR", "恒指成份股"));
        Activity activity = open("com.lorneza.app.fragment.quote.PlateStockListFragment", args);
        android.widget.ListView list = activity.findViewById(R.id.listView);
        idleUntil(() -> list.getCount() == 20);
        list.setSelection(19);
        idleUntil(() -> list.getCount() == 22);
        assertEquals("2", StubServer.get().lastRequest("/quotes/stock/boardstocks").param("page"));
        list.setSelection(21);
        idleUntil(() -> Boolean.TRUE.equals(delayShown(list, 21)) && Boolean.TRUE.equals(delayShown(list, 20)));
        list.setSelection(0);
        idleUntil(() -> Boolean.FALSE.equals(delayShown(list, 0)));
    }

    /** Whether the row at that position shows its delay mark (null while the row is not laid out). */
    static Boolean delayShown(android.widget.ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row == null || position < list.getFirstVisiblePosition() ? null
                : row.findViewById(R.id.list_item_stock_delay).getVisibility() == View.VISIBLE;
    }

    /** Q22: a price to rise to, saved from the alert settings, goes to the server with the frequency. */
    @Test
    public void alertSettingsSaveThePrice() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        Bundle args = new Bundle();
        args.putParcelable("stock", stock("00700", "HKEX", "HKEX", "腾讯控股"));
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsTipTabFragment", args);
        idleUntil(() -> texts(activity.getWindow().getDecorView()).matches("(?s).*腾讯控股\\|[0-9]+\\.[0-9]+\\|.*"));
        ((TextView) activity.findViewById(R.id.edit_text_detail_tip_setting_price_add)).setText("999");
        activity.findViewById(R.id.menu_save_id).performClick();
        idleUntil(() -> StubServer.get().lastRequest("/quotes/reminder/add") != null);
        assertEquals("999", StubServer.get().lastRequest("/quotes/reminder/add").param("zd"));
        assertEquals("00700", StubServer.get().lastRequest("/quotes/reminder/add").param("symbol"));
    }

    /** Q22's rule: a price to rise to below the last price is refused, and nothing is sent. */
    @Test
    public void alertSettingsRefuseARisePriceBelowTheLast() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        Bundle args = new Bundle();
        args.putParcelable("stock", stock("00939", "HKEX", "HKEX", "建设银行"));
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsTipTabFragment", args);
        idleUntil(() -> texts(activity.getWindow().getDecorView()).matches("(?s).*建设银行\\|[0-9]+\\.[0-9]+\\|.*"));
        ((TextView) activity.findViewById(R.id.edit_text_detail_tip_setting_price_add)).setText("0.5");
        activity.findViewById(R.id.menu_save_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).contains(activity.getString(R.string.stock_setting_price_low)));
        assertTrue(StubServer.get().received().stream().noneMatch(r -> r.path.equals("/quotes/reminder/add") && "00939".equals(r.param("symbol"))));
    }

    /**
     * Q23: my alerts list the person's alerts; select all and delete removes them. The tapped tab
     * reads selected, and the next screen shows none of these tabs.
     */
    @Test
    public void myAlertsListAndDelete() throws Exception {
        AccountManager accounts = login();
        final boolean[] set = new boolean[1];
        RxApiRequest request = new RxApiRequest();
        request.subscriber(request.api(UrlConfig.getTradeApiUrl(), ApiService.class).editMyTip(accounts.getToken(), "HKEX", "00005", "80", "50", "5", "5", "1"),
                true, new OnDataLoader<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        set[0] = true;
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                    }
                });
        idleUntil(() -> set[0]);
        Bundle args = new Bundle();
        args.putParcelable("stock", stock("00700", "HKEX", "HKEX", "腾讯控股"));
        Activity activity = open("com.lorneza.app.fragment.quote.StockDetailsTipTabFragment", args);
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.menu_my_tip_id).performClick();
        assertTrue(activity.findViewById(R.id.menu_my_tip_id).isSelected());
        idleUntil(() -> row(root, "汇丰控股") != null);
        // the row shows all of its values: the four thresholds and the frequency, each whole
        GridView grid = row(root, "汇丰控股").findViewById(R.id.grid_tip_view);
        assertEquals(5, grid.getChildCount());
        assertTrue(grid.getChildAt(4).getBottom() <= grid.getHeight());
        activity.findViewById(R.id.menu_save_id).performClick();
        activity.findViewById(R.id.text_self_edit_all).performClick();
        activity.findViewById(R.id.text_self_edit_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.common_dialog_confirm)).performClick();
        idleUntil(() -> StubServer.get().lastRequest("/quotes/reminder/delete") != null);
        assertTrue(StubServer.get().lastRequest("/quotes/reminder/delete").param("symbol").contains("00005"));
        idleUntil(() -> row(root, "汇丰控股") == null);
        ((DynamicActivity) activity).replaceFragment(com.lorneza.app.fragment.trade.TradeSearchFragment.class, "TradeSearchFragment", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.menu_my_tip_id));
    }

    /** Q19: an industry list (the HK risers) shows the socket's ranked stocks, named through get_info. */
    @Test
    public void industryListShowsTheRankedStocks() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        com.lorneza.app.model.quote.Industry industry = new com.lorneza.app.model.quote.Industry();
        industry.setName("港股领涨榜");
        industry.setSymbol("MAIN");
        industry.setMarket("HKEX");
        industry.setExchange("HKEX");
        industry.setUpDown("0");
        Bundle args = new Bundle();
        args.putParcelable("industry", industry);
        Activity activity = open("com.lorneza.app.fragment.quote.StockListFragment", args);
        idleUntil(() -> texts(activity.getWindow().getDecorView()).matches("(?s)港股领涨榜\\|.*\\|[0-9]{5}\\|HKEX\\|[0-9.]+\\|.*"));
        assertTrue(StubServer.get().lastRequest("/quotes/stock/get_info").param("symbol").contains(".HKEX"));
    }

    /** Q24: the financing mark of a details screen explains margin and routes a logged-in HK client to the upgrade. */
    @Test
    public void financingDialogRoutesToTheUpgrade() throws Exception {
        login();
        Activity activity = details(stock("00700", "HKEX", "HKEX", "腾讯控股"));
        View root = activity.getWindow().getDecorView();
        idleUntil(() -> texts(root).contains("Margin ratio 70"));
        activity.findViewById(R.id.text_financing_money_lever).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).startsWith("Margin|"));
        dialog.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("AccountUpgradeFragment") != null);
    }

    /** Q25: share captures the details screen and opens the share pane with the picture. */
    @Test
    public void shareOpensThePaneWithTheScreenshot() throws Exception {
        Activity activity = details(stock("00700", "HKEX", "HKEX", "腾讯控股"));
        idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("派息"));
        activity.findViewById(R.id.layout_stock_share).performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.custom_share_pane_gridview) != null);
        android.widget.ImageView picture = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.share_image);
        assertNotNull(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    /** Q15: a HK stock's finance tab is the H5 finance page of the stock. */
    @Test
    public void financeTabLoadsTheH5Page() throws Exception {
        Activity activity = details(stock("00700", "HKEX", "HKEX", "腾讯控股"));
        View root = activity.getWindow().getDecorView();
        selectTab(root, "Financials");
        idleUntil(() -> find(root, android.webkit.WebView.class) != null
                && shadowOf(find(root, android.webkit.WebView.class)).getLastLoadedUrl() != null);
        assertTrue(shadowOf(find(root, android.webkit.WebView.class)).getLastLoadedUrl()
                .endsWith("app-h5/module/finance.html?market=HKEX&symbol=00700"));
    }

    /** Taps the tab (of a TabLayout) labelled label once it shows. */
    static void selectTab(View root, String label) throws Exception {
        idleUntil(() -> text(root, label) != null);
        View tab = text(root, label);
        while (!(tab.getParent().getParent() instanceof android.support.design.widget.TabLayout)) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
    }

    /** The shown text view whose text is text. */
    static TextView text(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
