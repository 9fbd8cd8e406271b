/*
 * Builds every cms reply from the data file's "quotes" and "ipos" sections and the simulated
 * market at the moment of the call, not from editorial content. Click counts live only in this
 * object's map, so they start at zero on each run. View counts on the home page are the clicks
 * logged for that exact url. Advert and operation logos are always empty strings.
 */
package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The content host (cms): hot stocks (the most traded of the moment), a stock's news, the
 * stock-page adverts and the home page; and the news click log on cj.sina.com.cn. News, adverts,
 * home operations, videos and banners come from the "quotes" section of the data file, the new
 * shares from "ipos".
 */
final class CmsEndpoints implements Endpoints {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Instruments instruments;
    private final JsonObject quotes;
    private final JsonArray ipos;
    private final Map<String, Integer> newsClicks = new ConcurrentHashMap<>();

    CmsEndpoints(Instruments instruments, Data data) {
        this.instruments = instruments;
        this.quotes = instruments.quotes();
        this.ipos = data.root.getAsJsonArray("ipos");
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.CMS, "/api/HotStock/stocks", this::hotStocks);
        router.on(Hosts.CMS, "/api/StockNews/news", this::stockNews);
        router.on(Hosts.CMS, "/zbs/AdvertisePosition/getAdsNew", this::stockAds);
        router.on(Hosts.CMS, "/api/HomePageNew/index", this::home);
        router.on(Hosts.CMS, "/api/HomePageNew/picture", this::picture);
        router.on(Hosts.SINA_CJ, "/ct_news/ct_news_click_log/add", this::newsClick);
    }

    private static Map<String, Object> list(String key, Object items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, items);
        return m;
    }

    /** The stocks (no indices or plates) by turnover of the moment, the largest first. */
    private List<Market.Instrument> mostTraded(long now) {
        List<Market.Instrument> stocks = new ArrayList<>();
        for (Market.Instrument in : instruments.all()) {
            if (!in.index && !in.isPlate()) {
                stocks.add(in);
            }
        }
        stocks.sort(Comparator.comparingDouble((Market.Instrument in) -> instruments.market().quote(in, now).amount
                * rateTo(in)).reversed());
        return stocks;
    }

    /** The CNY value of one unit of the instrument's currency (turnovers compare in CNY). */
    private double rateTo(Market.Instrument in) {
        JsonObject rates = quotes.getAsJsonObject("rates");
        if ("HKEX".equals(in.market)) {
            return rates.get("hkd_cny_rate").getAsDouble();
        }
        return "US".equals(in.market) ? rates.get("usd_cny_rate").getAsDouble() : 1;
    }

    /** limit: that many of the most traded stocks (Stock). */
    private void hotStocks(Call call) throws IOException {
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        for (Market.Instrument in : mostTraded(now)) {
            if (out.size() < call.intParam("limit", 9)) {
                out.add(instruments.stock(in, now));
            }
        }
        call.ok(list("list", out));
    }

    /** The news items of the data file, newest first. */
    private List<JsonObject> news() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : quotes.getAsJsonArray("news")) {
            all.add(e.getAsJsonObject());
        }
        all.sort(Comparator.comparing((JsonObject o) -> o.get("time").getAsString()).reversed());
        return all;
    }

    private static String newsUrl(JsonObject n) {
        return "https://" + Hosts.MOBILE + "/app-h5/module/news?id=" + n.get("id").getAsString();
    }

    private static long epoch(JsonObject n) {
        return LocalDateTime.parse(n.get("time").getAsString(), TIME).toEpochSecond(ZoneOffset.ofHours(8));
    }

    /** market, symbol, page, num (page size), fr: the news naming the stock (StockNews), newest first. */
    private void stockNews(Call call) throws IOException {
        Market.Instrument in = instruments.find(call.param("symbol"), call.param("market"));
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : news()) {
            if (in != null && n.getAsJsonArray("codes").contains(new com.google.gson.JsonPrimitive(in.code))) {
                JsonObject o = new JsonObject();
                o.addProperty("news_id", n.get("id").getAsString());
                o.addProperty("title", n.get("title").getAsString());
                o.addProperty("url", newsUrl(n));
                o.addProperty("waptitle", n.get("title").getAsString());
                o.addProperty("wapurl", newsUrl(n));
                o.addProperty("ctime", epoch(n));
                o.addProperty("ctime_str", n.get("time").getAsString());
                o.addProperty("media", n.get("media").getAsString());
                mine.add(o);
            }
        }
        int size = Math.max(1, call.intParam("num", 20));
        int from = Math.max(0, (call.intParam("page", 1) - 1) * size);
        call.ok(list("list", from >= mine.size() ? new ArrayList<>() : mine.subList(from, Math.min(mine.size(), from + size))));
    }

    /** category_id (1 HK, 2 US, 4 A shares), symbol, exchange: the adverts of that stock page (Advertise). */
    private void stockAds(Call call) throws IOException {
        int category = call.intParam("category_id", 0);
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement e : quotes.getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("category").getAsInt() == category) {
                JsonObject o = new JsonObject();
                o.addProperty("id", a.get("id").getAsString());
                o.addProperty("title", a.get("title").getAsString());
                o.addProperty("logo", "");
                o.addProperty("jump_url", a.get("url").getAsString());
                ads.add(o);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ads", ads);
        data.put("stock_page", null);
        call.ok(data);
    }

    private static JsonObject link(String url) {
        JsonObject d = new JsonObject();
        d.addProperty("url", url);
        d.addProperty("userName", "");
        d.addProperty("path", "");
        d.addProperty("type", "openWebView");
        return d;
    }

    private static JsonObject section(String title, String type, String url) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.addProperty("type", type);
        s.addProperty("url_title", "更多");
        s.add("data", link(url));
        s.add("ads", new JsonArray());
        s.add("list", new JsonArray());
        return s;
    }

    /**
     * token: the home page (HomeInfo): the operations of the data file, the three strongest
     * stocks of the moment as the selection, the new shares where they stand today, the videos,
     * the news as articles, and each section's banners (home_ads by slot).
     */
    private void home(Call call) throws IOException {
        long now = System.currentTimeMillis();
        JsonObject home = new JsonObject();

        JsonArray operations = new JsonArray();
        for (JsonElement e : quotes.getAsJsonArray("operations")) {
            JsonObject op = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", op.get("title").getAsString());
            o.addProperty("type", op.get("type").getAsString());
            o.addProperty("logo", "");
            o.addProperty("label", op.get("label").getAsString());
            JsonObject data = link(op.get("url").getAsString());
            if (op.has("userName")) {
                // a mini-program: its original id and page path
                data.add("userName", op.get("userName"));
                data.add("path", op.get("path"));
            }
            o.add("data", data);
            operations.add(o);
        }
        JsonObject operation = new JsonObject();
        operation.add("list", operations);
        home.add("operation_position", operation);

        List<Market.Instrument> stocks = new ArrayList<>(mostTraded(now));
        stocks.sort(Comparator.comparingDouble((Market.Instrument in) -> instruments.rate(in, now)).reversed());
        JsonObject selected = section("精选股票", "stock", "https://" + Hosts.MOBILE + "/app-h5/module/selected");
        JsonObject stockData = new JsonObject();
        stockData.addProperty("type", "rise");
        stockData.addProperty("market", "");
        selected.add("data", stockData);
        JsonArray picks = selected.getAsJsonArray("list");
        for (Market.Instrument in : stocks.subList(0, Math.min(3, stocks.size()))) {
            double rate = instruments.rate(in, now);
            JsonObject o = new JsonObject();
            o.addProperty("name", in.name);
            o.addProperty("symbol", in.code);
            o.addProperty("market", in.market);
            o.addProperty("exchange", instruments.exchange(in));
            o.addProperty("ei", instruments.ei(in));
            o.addProperty("label", rate >= 0 ? "领涨" : "抗跌");
            o.addProperty("introduction", in.name + String.format("今日%s%.2f%%", rate >= 0 ? "涨" : "跌", Math.abs(rate)));
            o.addProperty("type", "stock");
            picks.add(o);
        }
        home.add("stock_selected", selected);

        // "more" opens the app's subscription list (ipoList, data type 0)
        JsonObject recommend = section("新股推荐", "ipoList", "https://" + Hosts.MOBILE + "/fdzq/ipo");
        recommend.getAsJsonObject("data").addProperty("type", "0");
        for (JsonElement e : ipos) {
            recommend.getAsJsonArray("list").add(newShare(e.getAsJsonObject()));
        }
        home.add("new_stock_recommend", recommend);
        JsonObject videos = section("视频", "video", "https://" + Hosts.MOBILE + "/app-h5/module/video");
        for (JsonElement e : quotes.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", v.get("title").getAsString());
            o.addProperty("pic", picture(v, 690, 388));
            o.addProperty("video_time", v.get("time").getAsString());
            o.addProperty("view_count", String.valueOf(newsClicks.getOrDefault(v.get("url").getAsString(), 0)));
            o.add("data", link(v.get("url").getAsString()));
            videos.getAsJsonArray("list").add(o);
        }
        home.add("video_position", videos);

        JsonObject articles = section("要闻", "news", "https://" + Hosts.MOBILE + "/app-h5/module/news");
        JsonArray items = articles.getAsJsonArray("list");
        for (JsonObject n : news()) {
            JsonObject category = new JsonObject();
            category.addProperty("title", n.get("media").getAsString());
            category.addProperty("type", "openWebView");
            category.add("data", link("https://" + Hosts.MOBILE + "/app-h5/module/news"));
            JsonObject o = new JsonObject();
            o.addProperty("title", n.get("title").getAsString());
            o.addProperty("type", "openWebView");
            o.addProperty("img_url", "");
            o.addProperty("logo_url", "");
            o.addProperty("index_time", n.get("time").getAsString());
            o.addProperty("view_count", String.valueOf(newsClicks.getOrDefault(newsUrl(n), 0)));
            o.add("category", category);
            o.add("data", link(newsUrl(n)));
            items.add(o);
        }
        home.add("article_position", articles);
        for (JsonElement e : quotes.getAsJsonArray("home_ads")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", a.get("title").getAsString());
            o.addProperty("type", a.get("type").getAsString());
            o.addProperty("logo", picture(a, 690, 200));
            o.addProperty("image_width", "690");
            o.addProperty("image_height", "200");
            JsonObject data = link(a.get("url").getAsString());
            if (a.has("userName")) {
                data.add("userName", a.get("userName"));
                data.add("path", a.get("path"));
            }
            o.add("data", data);
            home.getAsJsonObject(a.get("slot").getAsString()).getAsJsonArray("ads").add(o);
        }
        call.ok(home);
    }

    /** A new share of the data file as the home card (NewStockInfo), where it stands today. */
    private JsonObject newShare(JsonObject ipo) {
        LocalDate today = LocalDate.now(Trading.ZONE);
        LocalDate start = today.plusDays(ipo.get("start").getAsInt());
        LocalDate close = today.plusDays(ipo.get("close").getAsInt());
        LocalDate listing = today.plusDays(ipo.get("listing").getAsInt());
        String status = today.isBefore(start) ? "wait" : !today.isAfter(close) ? "subscribe"
                : today.isBefore(listing) ? "to_be_listed" : "listed";
        String symbol = ipo.get("symbol").getAsString();
        double low = ipo.get("price_low").getAsDouble();
        double high = ipo.get("price_high").getAsDouble();
        Market.Instrument in = instruments.find(symbol, "HKEX");
        JsonObject o = new JsonObject();
        o.addProperty("title", ipo.get("name").getAsString() + " " + symbol);
        o.addProperty("name", ipo.get("name").getAsString());
        o.addProperty("symbol", symbol);
        o.addProperty("market", "HKEX");
        o.addProperty("exchange", in != null ? instruments.exchange(in) : "HKEX");
        o.addProperty("ei", in != null ? instruments.ei(in) : "");
        o.addProperty("introduction", "wait".equals(status) ? "招股日 " + start
                : ipo.get("industry").getAsString() + "，发行" + ipo.get("shares").getAsString());
        o.addProperty("media_time", start.toString());
        o.addProperty("media_type", "article");
        o.addProperty("stock_list_status", status);
        // the entry fee: one lot at the top of the range, with the application's charges
        o.addProperty("admission_fee", String.format("HK$%.2f", ipo.get("lot").getAsInt() * high * (1 + IpoEndpoints.APPLY_RATE)));
        o.addProperty("deadline", close.toString());
        o.addProperty("true_price_range", low == high ? String.format("%.2f", high) : String.format("%.2f-%.2f", low, high));
        o.addProperty("true_listing_date", listing.toString());
        // the issue price is fixed on the allotment day
        o.addProperty("true_issue_price", ipo.get("allot").getAsInt() > 0 ? "" : String.valueOf(ipo.get("final_price").getAsDouble()));
        o.add("data", link("https://" + Hosts.MOBILE + "/fdzq/ipo?symbol=" + symbol));
        return o;
    }

    /** The address of an entry's picture (its caption on its colour), drawn by picture(Call). */
    private static String picture(JsonObject entry, int width, int height) {
        return "https://" + Hosts.CMS + "/api/HomePageNew/picture?title="
                + java.net.URLEncoder.encode(entry.get("title").getAsString(), java.nio.charset.StandardCharsets.UTF_8)
                + "&w=" + width + "&h=" + height;
    }

    /** title, w, h: the picture of that video or banner. */
    private void picture(Call call) throws IOException {
        for (String list : new String[]{"videos", "home_ads"}) {
            for (JsonElement e : quotes.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("title").getAsString().equals(call.param("title", ""))) {
                    call.send(200, "image/png", Images.poster(call.intParam("w", 690), call.intParam("h", 200),
                            Integer.parseInt(o.get("color").getAsString().substring(1), 16), o.get("caption").getAsString()));
                    return;
                }
            }
        }
        call.send(404, "text/plain", new byte[0]);
    }

    /** market, symbol, url (of the news read), referer, frtype, format: counts the click. */
    private void newsClick(Call call) throws IOException {
        String url = call.param("url", "");
        if (url.contains("%")) {
            // the app encodes the url before Retrofit encodes the query
            url = java.net.URLDecoder.decode(url, java.nio.charset.StandardCharsets.UTF_8);
        }
        int clicks = newsClicks.merge(url, 1, Integer::sum);
        JsonObject status = new JsonObject();
        status.addProperty("code", 0);
        status.addProperty("msg", "");
        JsonObject result = new JsonObject();
        result.add("status", status);
        result.addProperty("data", clicks);
        JsonObject o = new JsonObject();
        o.add("result", result);
        call.json(o);
    }
}
