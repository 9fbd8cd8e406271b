/*
 * Serves quote, watchlist and price-alert requests registered on a router, building each reply
 * from Instruments lookups and the quotes JSON at the moment of the call. Handlers that need a
 * login resolve the person through Store and stop once person() has replied with an error for an
 * unknown token. Each person's watchlist and alert list comes from Store and is read or changed
 * only inside a synchronized block on that list, and alert replies hand out deep copies. The
 * announcement list and the PDF endpoint both rely on filings(), so a PDF is served only for a
 * file name that filings() currently lists for that stock.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The quotes jobs' REST APIs. On apistock: the notice marquee, the market home (indices and
 * rank groups), plates and their members, stock names, detail, search, announcements and base
 * info. On apitrade: the A/H list, the IPO counts, the featured lists, the watchlist and the
 * price alerts (kept per person in {@link Store}), the latest message ids and the announcement
 * PDFs. Quotes are those of {@link Market} at the moment asked.
 */
final class QuoteEndpoints implements Endpoints {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final Store store;
    private final Instruments instruments;
    private final Market market;
    private final JsonObject quotes;

    QuoteEndpoints(Store store, Instruments instruments) {
        this.store = store;
        this.instruments = instruments;
        this.market = instruments.market();
        this.quotes = instruments.quotes();
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.STOCK, "/quotes/stock/notice", this::notice);
        router.on(Hosts.STOCK, "/quotes/market/home", this::marketHome);
        router.on(Hosts.STOCK, "/quotes/stock/boardlist", this::boardList);
        router.on(Hosts.STOCK, "/quotes/stock/boardstocks", this::boardStocks);
        router.on(Hosts.STOCK, "/quotes/stock/get_info", this::info);
        router.on(Hosts.STOCK, "/quotes/stock/detail", this::detail);
        router.on(Hosts.STOCK, "/quotes/stock/search", this::search);
        router.on(Hosts.STOCK, "/quotes/stock/announcement", this::announcements);
        router.on(Hosts.STOCK, "/quotes/stock/base_info", this::baseInfo);
        router.on(Hosts.TRADE, "/quotes/stock/getAhlist", this::ahList);
        router.on(Hosts.TRADE, "/quotes/select/lists", this::selectList);
        router.on(Hosts.TRADE, "/quotes/optional/lists", this::watchlist);
        router.on(Hosts.TRADE, "/quotes/optional/add", this::watchAdd);
        router.on(Hosts.TRADE, "/quotes/optional/del", this::watchDelete);
        router.on(Hosts.TRADE, "/quotes/optional/modify", this::watchModify);
        router.on(Hosts.TRADE, "/quotes/reminder/add", this::alertSet);
        router.on(Hosts.TRADE, "/quotes/reminder/detail", this::alertDetail);
        router.on(Hosts.TRADE, "/quotes/reminder/lists", this::alertList);
        router.on(Hosts.TRADE, "/quotes/reminder/delete", this::alertDelete);
        router.on(Hosts.TRADE, "/quotes/stock/pdf", this::pdf);
    }

    // ---- helpers ----

    /** The person of the call's token, or null after replying 1001. */
    private Store.Person person(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return null;
        }
        return s.person;
    }

    /** The person of the token when there is one; lists mark the watchlist's stocks for them. */
    private Store.Person personOrNull(Call call) {
        Store.Session s = store.session(call.param("token"));
        return s == null ? null : s.person;
    }

    private static Map<String, Object> list(String key, Object items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, items);
        return m;
    }

    /** One page (from 1) of a list. */
    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String key(Market.Instrument in, Instruments instruments) {
        return in.code + "." + instruments.exchange(in);
    }

    private boolean current(JsonObject o) {
        String today = LocalDate.now().toString();
        return o.get("from").getAsString().compareTo(today) <= 0 && o.get("to").getAsString().compareTo(today) >= 0;
    }

    // ---- apistock ----

    /** The notices in force today (MarketsMarquee: id, content, notice_url). */
    private void notice(Call call) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : quotes.getAsJsonArray("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (current(n)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n.get("id").getAsString());
                o.addProperty("content", n.get("content").getAsString());
                o.addProperty("notice_url", n.get("notice_url").getAsString());
                out.add(o);
            }
        }
        call.ok(list("list", out));
    }

    /**
     * exchange (HKEX, US, CN; all when absent): the indices of its markets, and the rank groups
     * (Industry: the market to rank, upDown 0 risers and 1 fallers) the app fills from the socket.
     */
    private void marketHome(Call call) throws IOException {
        String exchange = call.param("exchange", "");
        List<JsonObject> indices = new ArrayList<>();
        List<String> markets = new ArrayList<>();
        for (Market.Instrument in : instruments.all()) {
            if (in.isPlate() || !instruments.inExchange(in, exchange)) {
                continue;
            }
            if (in.index) {
                indices.add(industry(in.name, in.code, in.market, instruments.exchange(in), "0", instruments.ei(in)));
            } else if (!markets.contains(in.market)) {
                markets.add(in.market);
            }
        }
        List<JsonObject> groups = new ArrayList<>();
        for (String m : markets) {
            String name = "HKEX".equals(m) ? "港股" : "US".equals(m) ? "美股" : "SHA".equals(m) ? "沪市" : "深市";
            groups.add(industry(name + "领涨榜", "MAIN", m, m, "0", ""));
            groups.add(industry(name + "领跌榜", "MAIN", m, m, "1", ""));
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("index_list", indices);
        info.put("market_list", groups);
        call.ok(info);
    }

    private static JsonObject industry(String name, String symbol, String market, String exchange, String upDown, String ei) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("symbol", symbol);
        o.addProperty("market", market);
        o.addProperty("exchange", exchange);
        o.addProperty("upDown", upDown);
        o.addProperty("ei", ei);
        return o;
    }

    /** The sector market of a plate type: 2 HK, 4 US. */
    private static String sectorOf(String type) {
        return "2".equals(type) ? "HKSECTOR" : "4".equals(type) ? "USSECTOR" : null;
    }

    /** type: the plates of that market (HotPlate), the strongest first. */
    private void boardList(Call call) throws IOException {
        String type = call.param("type", "");
        String sector = sectorOf(type);
        long now = System.currentTimeMillis();
        List<Market.Instrument> plates = new ArrayList<>();
        for (Market.Instrument in : instruments.all()) {
            if (in.isPlate() && (sector == null || sector.equals(in.market))) {
                plates.add(in);
            }
        }
        plates.sort(Comparator.comparingDouble((Market.Instrument in) -> instruments.rate(in, now)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Market.Instrument in : plates) {
            JsonObject o = new JsonObject();
            o.addProperty("name", in.name);
            o.addProperty("code", in.code);
            o.addProperty("market", in.market);
            o.addProperty("exchange", instruments.exchange(in));
            o.addProperty("type", "HKSECTOR".equals(in.market) ? "2" : "4");
            o.addProperty("tag", in.hot ? "1" : "");
            out.add(o);
        }
        call.ok(list("list", out));
    }

    /** type, code, page, page_size: a plate's members by change, the strongest first. */
    private void boardStocks(Call call) throws IOException {
        String sector = sectorOf(call.param("type", ""));
        Market.Instrument plate = market.find(sector, call.param("code"));
        if (plate == null || !plate.isPlate()) {
            call.fail(1, "板块不存在");
            return;
        }
        long now = System.currentTimeMillis();
        List<Market.Instrument> members = new ArrayList<>(plate.members);
        members.sort(Comparator.comparingDouble((Market.Instrument in) -> instruments.rate(in, now)).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Market.Instrument in : page(members, call.intParam("page", 1), call.intParam("page_size", 20))) {
            out.add(instruments.stock(in, now));
        }
        call.ok(list("list", out));
    }

    /** symbol: "code.exchange" joined by commas; names, ei and level keyed by the same strings. */
    private void info(Call call) throws IOException {
        JsonObject found = new JsonObject();
        for (String s : call.param("symbol", "").split(",")) {
            Market.Instrument in = s.isEmpty() ? null : instruments.findDotted(s.trim());
            if (in != null) {
                JsonObject o = new JsonObject();
                o.addProperty("name", in.name);
                o.addProperty("symbol", in.code);
                o.addProperty("exchange", instruments.exchange(in));
                o.addProperty("market", in.market);
                o.addProperty("ei", instruments.ei(in));
                o.addProperty("level", instruments.level(in));
                found.add(s.trim(), o);
            }
        }
        call.ok(list("list", found));
    }

    /** symbol, exchange: the stock's static figures, exchange rates, the next open and its A/H twin (StockDetail). */
    private void detail(Call call) throws IOException {
        Market.Instrument in = instruments.find(call.param("symbol"), call.param("exchange"));
        if (in == null) {
            call.fail(1, "股票不存在");
            return;
        }
        JsonObject f = instruments.fundamentals(in);
        double pb = f.has("pb") ? f.get("pb").getAsDouble() : 0;
        double dps = f.has("dps") ? f.get("dps").getAsDouble() : 0;
        double eps = in.pe > 0 ? in.preClose / in.pe : 0;
        JsonObject d = new JsonObject();
        for (Map.Entry<String, JsonElement> e : quotes.getAsJsonObject("rates").entrySet()) {
            d.addProperty(e.getKey(), e.getValue().getAsString());
        }
        d.addProperty("ttmepsxclx", num(eps));
        d.addProperty("ttmdivshr", num(dps));
        d.addProperty("SharesOut", num(in.shares));
        d.addProperty("SharesOutTotalFloat", num(in.shares));
        d.addProperty("peexclxor", num(in.pe));
        d.addProperty("aprice2bk", num(pb));
        d.addProperty("price2bk", num(pb));
        d.addProperty("DivYield_CurTTM", num(dps > 0 ? dps / in.preClose * 100 : 0));
        JsonArray events = new JsonArray();
        if (dps > 0) {
            JsonObject ev = new JsonObject();
            ev.addProperty("title", "派息：每股 " + num(dps));
            ev.addProperty("label", "除净");
            events.add(ev);
        }
        d.add("events", events);
        d.add("open_time", openTime(in));
        d.addProperty("uic", "");
        d.addProperty("trade_as_cfd", "0");
        d.addProperty("is_etf", "0");
        d.addProperty("plateType", in.isPlate() ? ("HKSECTOR".equals(in.market) ? "2" : "4") : "");
        String level = instruments.level(in);
        d.addProperty("level", level);
        String loan = f.has("loan_rate") ? f.get("loan_rate").getAsString() : "0";
        d.addProperty("loan_rate", loan);
        d.addProperty("loan_percent", loan);
        if (!"N".equals(level)) {
            JsonObject mortgage = new JsonObject();
            mortgage.addProperty("is_mortgage", "1");
            mortgage.addProperty("rate", loan);
            d.add("mortgage", mortgage);
        }
        Market.Instrument twin = twin(in);
        if (twin != null) {
            JsonObject r = new JsonObject();
            r.addProperty("symbol", twin.code);
            r.addProperty("display", twin.name);
            r.addProperty("name", twin.name);
            r.addProperty("name_en", "");
            r.addProperty("exchange", instruments.exchange(twin));
            r.addProperty("market", twin.market);
            r.addProperty("ei", instruments.ei(twin));
            r.addProperty("rate", "");
            d.add("relation_stock", r);
        }
        call.ok(d);
    }

    private static String num(double v) {
        return String.valueOf(Market.round(v, 4));
    }

    /** seconds: until the next session opens (0 in session); time: that opening, exchange time. */
    private static JsonObject openTime(Market.Instrument in) {
        long now = System.currentTimeMillis() / 1000;
        long next = 0;
        ZoneOffset zone = in.exchange.zone;
        if (!in.exchange.inSession(now)) {
            LocalDate day = LocalDateTime.ofEpochSecond(now, 0, zone).toLocalDate();
            for (int i = 0; i < 10 && next == 0; i++, day = day.plusDays(1)) {
                if (!Market.isTradingDay(day)) {
                    continue;
                }
                for (int[] s : in.exchange.sessions) {
                    long open = LocalDateTime.of(day, LocalTime.of(s[0] / 100, s[0] % 100)).toEpochSecond(zone);
                    if (open > now) {
                        next = open;
                        break;
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("seconds", String.valueOf(next == 0 ? 0 : next - now));
        o.addProperty("time", next == 0 ? "" : DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
                .format(LocalDateTime.ofEpochSecond(next, 0, zone)));
        return o;
    }

    /** The other listing of an A/H pair, or null. */
    private Market.Instrument twin(Market.Instrument in) {
        for (JsonElement e : quotes.getAsJsonArray("ah")) {
            String h = e.getAsJsonArray().get(0).getAsString();
            String a = e.getAsJsonArray().get(1).getAsString();
            if (in.code.equals(h) && "HKEX".equals(in.market)) {
                return instruments.find(a, "CN");
            }
            if (in.code.equals(a) && Instruments.isA(in)) {
                return instruments.find(h, "HKEX");
            }
        }
        return null;
    }

    /**
     * keyword: codes beginning with it, then names holding it (any case); enable_index "0"
     * leaves indices out. mark 1 on the stocks of the user's watchlist.
     */
    private void search(Call call) throws IOException {
        String keyword = call.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        boolean indices = !"0".equals(call.param("enable_index"));
        long now = System.currentTimeMillis();
        List<String> watched = watchedKeys(personOrNull(call));
        List<JsonObject> byCode = new ArrayList<>();
        List<JsonObject> byName = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Market.Instrument in : instruments.all()) {
                if (in.isPlate() || (in.index && !indices)) {
                    continue;
                }
                boolean code = in.code.toLowerCase(Locale.ROOT).startsWith(keyword)
                        || in.code.toLowerCase(Locale.ROOT).replaceFirst("^0+", "").startsWith(keyword.replaceFirst("^0+", ""))
                        && !keyword.replaceFirst("^0+", "").isEmpty();
                boolean name = in.name.toLowerCase(Locale.ROOT).contains(keyword);
                if (code || name) {
                    JsonObject o = instruments.stock(in, now);
                    o.addProperty("mark", watched.contains(key(in, instruments)) ? 1 : 0);
                    (code ? byCode : byName).add(o);
                }
            }
        }
        byCode.addAll(byName);
        call.ok(list("list", byCode));
    }

    /**
     * market, symbol, page, page_size: the issuer's filings, newest first (StockReport): the
     * monthly returns of the last year and the quarterly results of the last two years, each a
     * PDF from /quotes/stock/pdf.
     */
    private void announcements(Call call) throws IOException {
        Market.Instrument in = instruments.find(call.param("symbol"), call.param("market"));
        if (in == null || in.index || in.isPlate()) {
            call.ok(list("lists", new ArrayList<>()));
            return;
        }
        List<JsonObject> all = filings(in);
        call.ok(list("lists", page(all, call.intParam("page", 1), call.intParam("page_size", 20))));
    }

    private List<JsonObject> filings(Market.Instrument in) {
        LocalDate today = LocalDate.now();
        List<Object[]> found = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            LocalDate month = today.withDayOfMonth(1).minusMonths(i);
            LocalDate filed = month.withDayOfMonth(5);
            if (!filed.isAfter(today)) {
                LocalDate covered = month.minusMonths(1);
                found.add(new Object[]{filed, "M", "截至" + covered.getYear() + "年" + covered.getMonthValue() + "月止之股份发行人的证券变动月报表"});
            }
        }
        LocalDate quarterEnd = today.withDayOfMonth(1).minusMonths((today.getMonthValue() - 1) % 3).minusDays(1);
        for (int i = 0; i < 8; i++, quarterEnd = quarterEnd.withDayOfMonth(1).minusMonths(2).minusDays(1)) {
            LocalDate filed = quarterEnd.plusDays(45);
            if (!filed.isAfter(today)) {
                found.add(new Object[]{filed, "Q", "截至" + quarterEnd.getYear() + "年" + quarterEnd.getMonthValue() + "月"
                        + quarterEnd.getDayOfMonth() + "日止季度业绩公告"});
            }
        }
        found.sort((x, y) -> ((LocalDate) y[0]).compareTo((LocalDate) x[0]));
        List<JsonObject> out = new ArrayList<>();
        for (Object[] f : found) {
            String file = in.code + "_" + DAY.format((LocalDate) f[0]) + "_" + f[1] + ".pdf";
            JsonObject o = new JsonObject();
            o.addProperty("eventId", in.code + "_" + DAY.format((LocalDate) f[0]) + "_" + f[1]);
            o.addProperty("eventName", in.name + "：" + f[2]);
            o.addProperty("eventDate", f[0].toString());
            o.addProperty("url", "https://" + Hosts.TRADE + "/quotes/stock/pdf?filename=" + file);
            o.addProperty("pdf_link", file);
            out.add(o);
        }
        return out;
    }

    /** filename (as the announcements give it): the filing as a one-page PDF. */
    private void pdf(Call call) throws IOException {
        String file = call.param("filename", "");
        String[] parts = file.replaceFirst("\\.pdf$", "").split("_");
        Market.Instrument in = parts.length == 3 ? instruments.find(parts[0], null) : null;
        if (in != null) {
            for (JsonObject f : filings(in)) {
                if (f.get("pdf_link").getAsString().equals(file)) {
                    String kind = "Q".equals(parts[2]) ? "Quarterly results announcement" : "Monthly return of equity issuer";
                    call.send(200, "application/pdf", Pdf.text(in.code + " " + kind, "Filed " + f.get("eventDate").getAsString()));
                    return;
                }
            }
        }
        call.send(404, "text/plain", "no such filing".getBytes(StandardCharsets.UTF_8));
    }

    /** market, symbol: the company profile (StockProfiles) from the data file: its plates, shares and ratios. */
    private void baseInfo(Call call) throws IOException {
        Market.Instrument in = instruments.find(call.param("symbol"), call.param("market"));
        if (in == null) {
            call.fail(1, "股票不存在");
            return;
        }
        List<String> plates = new ArrayList<>();
        for (Market.Instrument p : instruments.all()) {
            if (p.members.contains(in)) {
                plates.add(p.name);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("company_name_en", "");
        summary.addProperty("company_name_zh", in.name);
        summary.addProperty("company_summary", in.index ? in.name + "为" + instruments.exchange(in) + "市场指数。"
                : in.name + "（" + in.code + "）于" + instruments.exchange(in) + "上市，总股本" + String.format("%.2f", in.shares / 1e8)
                + "亿股，市盈率" + in.pe + "倍。");
        summary.addProperty("chairman", "");
        summary.addProperty("listing_date", "");
        JsonObject o = new JsonObject();
        o.addProperty("industry", String.join("、", plates));
        o.addProperty("history", "");
        o.addProperty("prospect", "");
        o.add("summary", summary);
        call.ok(o);
    }

    // ---- apitrade ----

    /** The A/H pairs (AhListInfo): the rate (HKD to one CNY, as the app divides by it) and each pair with its premium (the H price in CNY over the A price, as the app computes it), highest first. */
    private void ahList(Call call) throws IOException {
        double rate = quotes.getAsJsonObject("rates").get("hkd_cny_rate").getAsDouble();
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : quotes.getAsJsonArray("ah")) {
            Market.Instrument h = instruments.find(e.getAsJsonArray().get(0).getAsString(), "HKEX");
            Market.Instrument a = instruments.find(e.getAsJsonArray().get(1).getAsString(), "CN");
            JsonObject hk = instruments.stock(h, now);
            JsonObject hs = instruments.stock(a, now);
            JsonObject o = new JsonObject();
            o.addProperty("name", h.name);
            o.addProperty("symbol", h.code);
            o.addProperty("market", h.market);
            o.addProperty("exchange", instruments.exchange(h));
            o.addProperty("a_name", a.name);
            o.addProperty("a_symbol", a.code);
            o.addProperty("a_market", a.market);
            o.addProperty("a_exchange", instruments.exchange(a));
            o.addProperty("a_ei", instruments.ei(a));
            o.addProperty("premium", Market.round((hk.get("lastPrice").getAsDouble() * rate
                    / hs.get("lastPrice").getAsDouble() - 1) * 100, 2));
            o.add("hk_stock", hk);
            o.add("hs_stock", hs);
            out.add(o);
        }
        out.sort(Comparator.comparingDouble((JsonObject o) -> o.get("premium").getAsDouble()).reversed());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("rate", String.valueOf(Market.round(1 / rate, 4)));
        info.put("list", out);
        call.ok(info);
    }

    /** type (1 China concept, 2 HK, 3 US picks), page, page_size: the data file's featured stocks. */
    private void selectList(Call call) throws IOException {
        JsonArray picks = quotes.getAsJsonObject("picks").getAsJsonArray(call.param("type", ""));
        long now = System.currentTimeMillis();
        List<JsonObject> all = new ArrayList<>();
        if (picks != null) {
            for (JsonElement e : picks) {
                Market.Instrument in = instruments.find(e.getAsString(), null);
                JsonObject o = instruments.stock(in, now);
                o.addProperty("recommendSno", all.size());
                all.add(o);
            }
        }
        call.ok(list("list", page(all, call.intParam("page", 1), call.intParam("page_size", 20))));
    }

    // ---- the watchlist ----

    private List<String> watchedKeys(Store.Person p) {
        List<String> keys = new ArrayList<>();
        if (p != null) {
            List<JsonObject> list = store.watchlist(p);
            synchronized (list) {
                for (JsonObject o : list) {
                    keys.add(o.get("symbol").getAsString() + "." + o.get("exchange").getAsString());
                }
            }
        }
        return keys;
    }

    /** token, exchange ("" all): the user's watchlist in its order, with quotes, is_top and sno. */
    private void watchlist(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        String exchange = call.param("exchange", "");
        long now = System.currentTimeMillis();
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> list = store.watchlist(p);
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                Market.Instrument in = instruments.find(list.get(i).get("symbol").getAsString(), list.get(i).get("exchange").getAsString());
                if (in != null && instruments.inExchange(in, exchange)) {
                    JsonObject o = instruments.stock(in, now);
                    o.addProperty("mark", 1);
                    o.addProperty("is_top", list.get(i).get("is_top").getAsString());
                    o.addProperty("sno", i);
                    out.add(o);
                }
            }
        }
        call.ok(list("list", out));
    }

    /** token, symbol, exchange: adds the stock below the pinned ones. */
    private void watchAdd(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        Market.Instrument in = instruments.find(call.param("symbol"), call.param("exchange"));
        if (in == null) {
            call.fail(1, "股票不存在");
            return;
        }
        List<JsonObject> list = store.watchlist(p);
        synchronized (list) {
            int at = 0;
            for (JsonObject o : list) {
                if (o.get("symbol").getAsString().equals(in.code) && o.get("exchange").getAsString().equals(instruments.exchange(in))) {
                    call.fail(1, "该股票已在自选中");
                    return;
                }
                if ("1".equals(o.get("is_top").getAsString())) {
                    at++;
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("symbol", in.code);
            entry.addProperty("exchange", instruments.exchange(in));
            entry.addProperty("is_top", "0");
            list.add(at, entry);
        }
        call.ok(null, "添加自选成功");
    }

    /** token, symbol: "code.exchange" joined by commas; removes them. */
    private void watchDelete(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        List<String> gone = new ArrayList<>();
        for (String s : call.param("symbol", "").split(",")) {
            Market.Instrument in = s.trim().isEmpty() ? null : instruments.findDotted(s.trim());
            if (in != null) {
                gone.add(key(in, instruments));
            }
        }
        int removed = 0;
        List<JsonObject> list = store.watchlist(p);
        synchronized (list) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (gone.contains(list.get(i).get("symbol").getAsString() + "." + list.get(i).get("exchange").getAsString())) {
                    list.remove(i);
                    removed++;
                }
            }
        }
        if (removed == 0) {
            call.fail(1, "该股票不在自选中");
            return;
        }
        call.ok(null, "删除自选成功");
    }

    /**
     * token, symbol: the whole list as "code.exchange" in its new order; top: the pinned ones
     * (without top the pins stay as they were). Stocks not named keep their place after those named.
     */
    private void watchModify(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        List<String> order = new ArrayList<>();
        for (String s : call.param("symbol", "").split(",")) {
            Market.Instrument in = s.trim().isEmpty() ? null : instruments.findDotted(s.trim());
            if (in != null) {
                order.add(key(in, instruments));
            }
        }
        String topParam = call.param("top");
        List<String> tops = new ArrayList<>();
        if (topParam != null) {
            for (String s : topParam.split(",")) {
                Market.Instrument in = s.trim().isEmpty() ? null : instruments.findDotted(s.trim());
                if (in != null) {
                    tops.add(key(in, instruments));
                }
            }
        }
        List<JsonObject> list = store.watchlist(p);
        synchronized (list) {
            List<JsonObject> sorted = new ArrayList<>(list);
            sorted.sort(Comparator.comparingInt((JsonObject o) -> {
                int i = order.indexOf(o.get("symbol").getAsString() + "." + o.get("exchange").getAsString());
                return i < 0 ? Integer.MAX_VALUE : i;
            }));
            if (topParam != null) {
                for (JsonObject o : sorted) {
                    o.addProperty("is_top", tops.contains(o.get("symbol").getAsString() + "." + o.get("exchange").getAsString()) ? "1" : "0");
                }
            }
            list.clear();
            list.addAll(sorted);
        }
        call.ok(null, "修改成功");
    }

    // ---- price alerts ----

    private JsonObject findAlert(List<JsonObject> alerts, Market.Instrument in) {
        for (JsonObject o : alerts) {
            if (o.get("symbol").getAsString().equals(in.code) && o.get("exchange").getAsString().equals(instruments.exchange(in))) {
                return o;
            }
        }
        return null;
    }

    private static double threshold(String s) {
        try {
            return s == null || s.trim().isEmpty() ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * token, exchange, symbol, zd and dd (prices to rise to and fall to), zf and df (rates in
     * percent), frequency: sets the stock's alert; active while any threshold is set.
     */
    private void alertSet(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        Market.Instrument in = instruments.find(call.param("symbol"), call.param("exchange"));
        if (in == null) {
            call.fail(1, "股票不存在");
            return;
        }
        double[] t = new double[4];
        String[] names = {"zd", "dd", "zf", "df"};
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            t[i] = threshold(call.param(names[i]));
            if (t[i] < 0) {
                call.fail(1, "提醒数值有误");
                return;
            }
            any |= t[i] > 0;
        }
        List<JsonObject> alerts = store.alerts(p);
        synchronized (alerts) {
            JsonObject tip = findAlert(alerts, in);
            if (tip == null) {
                tip = new JsonObject();
                alerts.add(0, tip);
            }
            tip.addProperty("symbol", in.code);
            tip.addProperty("name", in.name);
            tip.addProperty("market", in.market);
            tip.addProperty("exchange", instruments.exchange(in));
            tip.addProperty("ei", instruments.ei(in));
            tip.addProperty("frequency", call.param("frequency", ""));
            tip.addProperty("active", any ? "1" : "0");
            for (int i = 0; i < 4; i++) {
                tip.addProperty(names[i], t[i]);
            }
        }
        call.ok(null, "设置成功");
    }

    /** token, exchange, symbol: the stock's alert (MyTip), or null when none is set. */
    private void alertDetail(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        Market.Instrument in = instruments.find(call.param("symbol"), call.param("exchange"));
        List<JsonObject> alerts = store.alerts(p);
        synchronized (alerts) {
            JsonObject tip = in == null ? null : findAlert(alerts, in);
            call.ok(tip == null ? null : tip.deepCopy());
        }
    }

    /** token, page, page_size: the user's alerts, the last set first. */
    private void alertList(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        List<JsonObject> all = new ArrayList<>();
        List<JsonObject> alerts = store.alerts(p);
        synchronized (alerts) {
            for (JsonObject o : alerts) {
                all.add(o.deepCopy());
            }
        }
        call.ok(list("list", page(all, call.intParam("page", 1), call.intParam("page_size", 20))));
    }

    /** token, symbol: "code.exchange" joined by commas; removes their alerts. */
    private void alertDelete(Call call) throws IOException {
        Store.Person p = person(call);
        if (p == null) {
            return;
        }
        int removed = 0;
        List<JsonObject> alerts = store.alerts(p);
        synchronized (alerts) {
            for (String s : call.param("symbol", "").split(",")) {
                Market.Instrument in = s.trim().isEmpty() ? null : instruments.findDotted(s.trim());
                JsonObject tip = in == null ? null : findAlert(alerts, in);
                if (tip != null) {
                    alerts.remove(tip);
                    removed++;
                }
            }
        }
        if (removed == 0) {
            call.fail(1, "提醒不存在");
            return;
        }
        call.ok(null, "删除成功");
    }
}
