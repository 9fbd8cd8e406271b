package stubserver;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The message centre (apitrade unless named): the latest message of each kind
 * (/user/msg/top_lists), trade reminders of the account with its orders that ended
 * (/user/msg/lists), notices (/app/notice),
 * hot-point articles (cms /api/Article/recommendList), activities, which are the start and home
 * pictures (/app/startPic/lists), the person's price alerts that fired (/quotes/reminder/message)
 * and the Saxo messages of the account with their read marks (/message/lists, /message/read on
 * every broker's host). Lists come newest first, PAGE_SIZE to a page; ids grow with time.
 */
final class MessageEndpoints implements Endpoints {
    static final int PAGE_SIZE = 10;
    /** Order messages are numbered after this, above the data file's trade reminders. */
    static final int ORDER_MESSAGE_BASE = 1000;
    /** An alert's thresholds: price up to, price down to, rise and fall in percent. */
    static final String[] ALERT_KINDS = {"zd", "dd", "zf", "df"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Store store;
    private final Market market;
    private final Instruments instruments;
    private final Trading trading;
    /** The message id of each ended order, by account uid and order number. */
    private final Map<String, Map<String, Integer>> orderMessages = new ConcurrentHashMap<>();
    private final JsonObject messages;
    private final JsonObject app;
    /** The price-alert messages of each person (region:mobile), by stock, kind and threshold. */
    private final Map<String, Map<String, JsonObject>> fired = new ConcurrentHashMap<>();
    private final AtomicInteger alertIds = new AtomicInteger();
    /** The read Saxo message ids of each account uid. */
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();

    MessageEndpoints(Store store, Market market, Trading trading, Data data) {
        this.store = store;
        this.market = market;
        this.instruments = new Instruments(market, data);
        this.trading = trading;
        this.messages = data.section("messages");
        this.app = data.section("app");
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.TRADE, "/user/msg/top_lists", this::latest);
        router.on(Hosts.TRADE, "/user/msg/lists", this::tradeList);
        router.on(Hosts.TRADE, "/app/notice", call -> page(call, "list", notices()));
        router.on(Hosts.CMS, "/api/Article/recommendList", this::hotpotList);
        router.on(Hosts.TRADE, "/app/startPic/lists", call -> page(call, "lists", activities()));
        router.on(Hosts.TRADE, "/quotes/reminder/message", this::alertList);
        router.on(Hosts.BROKERS, "/message/lists", this::saxoList);
        router.on(Hosts.BROKERS, "/message/read", this::saxoRead);
    }

    private Store.Session session(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return s;
    }

    /** The entries of a data list, numbered from 1 in file order (oldest first), for one uid when they name one. */
    private List<JsonObject> entries(String list, String uid) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement items = messages.get(list);
        int n = 0;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            n++;
            if (uid != null && o.has("uid") && !o.remove("uid").getAsString().equals(uid)) {
                continue;
            }
            if (!o.has("id")) {
                o.addProperty("id", String.valueOf(n));
            }
            out.add(o);
        }
        Collections.reverse(out);
        return out;
    }

    private List<JsonObject> notices() {
        List<JsonObject> out = entries("notices", null);
        for (JsonObject o : out) {
            o.addProperty("url", "https://" + Hosts.MOBILE + "/app-h5/notice/" + o.get("id").getAsString() + ".html");
        }
        return out;
    }

    private List<JsonObject> hotpots() {
        List<JsonObject> out = entries("hotpots", null);
        for (JsonObject o : out) {
            o.addProperty("rid", o.remove("id").getAsString());
            o.addProperty("url", "https://" + Hosts.MOBILE + "/app-h5/article/" + o.get("rid").getAsString() + ".html");
        }
        return out;
    }

    /** The start and home pictures as activity messages (AdvertMessage), newest first by start date. */
    private List<JsonObject> activities() {
        List<JsonObject> out = new ArrayList<>();
        int n = 0;
        for (String list : new String[]{"startPics", "homePics"}) {
            for (JsonElement e : app.getAsJsonArray(list)) {
                JsonObject pic = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(++n));
                o.addProperty("name", pic.get("name").getAsString());
                o.addProperty("url", pic.get("url").getAsString());
                o.addProperty("created_at", pic.get("from").getAsString() + " 00:00:00");
                out.add(o);
            }
        }
        out.sort((a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString()));
        return out;
    }

    /**
     * Trade reminders of the account, newest first: the data file's, then one for each of its
     * orders that ended (filled, cancelled or rejected), numbered when first seen. data is the
     * JSON text the app reads by type ("order" messages carry order_no).
     */
    private List<JsonObject> trades(JsonObject account) {
        String uid = account.get("uid").getAsString();
        List<JsonObject> out = entries("trade", uid);
        for (JsonObject o : out) {
            o.addProperty("data", Call.GSON.toJson(o.get("data")));
        }
        Map<String, Integer> ids = orderMessages.computeIfAbsent(uid, k -> new ConcurrentHashMap<>());
        Trading.Book book = trading.book(account);
        List<JsonObject> ended = new ArrayList<>();
        synchronized (trading) {
            trading.sweep(book);
            for (Trading.Order o : book.orders) {
                if (Trading.isOpen(o)) {
                    continue;
                }
                JsonObject m = new JsonObject();
                m.addProperty("id", String.valueOf(ids.computeIfAbsent(o.no, k -> ORDER_MESSAGE_BASE + ids.size() + 1)));
                m.addProperty("type", "order");
                String side = "B".equals(o.side) ? "买入" : "卖出";
                String what = o.in.name + "(" + o.in.code + ") " + side + " " + o.qty + " 股";
                if ("FEX".equals(o.status)) {
                    m.addProperty("title", "订单成交");
                    m.addProperty("content", what + "已全部成交，成交价 " + String.format("%." + o.in.decimals + "f", o.execPrice));
                } else if ("CAN".equals(o.status)) {
                    m.addProperty("title", "订单已撤销");
                    m.addProperty("content", what + "已撤销");
                } else {
                    m.addProperty("title", "订单被拒绝");
                    m.addProperty("content", what + "被拒绝");
                }
                m.addProperty("created_time", o.updated.format(TIME));
                JsonObject data = new JsonObject();
                data.addProperty("order_no", o.no);
                m.addProperty("data", Call.GSON.toJson(data));
                ended.add(m);
            }
        }
        ended.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        ended.addAll(out);
        return ended;
    }

    /**
     * Price alerts that fired: each active alert of the person (set through /quotes/reminder/add)
     * whose price or rate threshold the stock's current quote has reached gives one message, kept
     * from the moment it was first seen, until the threshold is changed.
     */
    private List<JsonObject> alerts(Store.Person p) {
        Map<String, JsonObject> mine = fired.computeIfAbsent(Store.key(p.region, p.mobile), k -> new ConcurrentHashMap<>());
        List<JsonObject> tips = store.alerts(p);
        long now = System.currentTimeMillis();
        synchronized (tips) {
            for (JsonObject tip : tips) {
                Market.Instrument in = instruments.find(tip.get("symbol").getAsString(), tip.get("exchange").getAsString());
                if (in == null || !"1".equals(tip.get("active").getAsString())) {
                    continue;
                }
                Market.Quote q = market.quote(in, now);
                double rate = q.preClose == 0 ? 0 : (q.last / q.preClose - 1) * 100;
                for (String kind : ALERT_KINDS) {
                    double t = tip.get(kind).getAsDouble();
                    boolean hit = t > 0 && (kind.equals("zd") ? q.last >= t : kind.equals("dd") ? q.last <= t
                            : kind.equals("zf") ? rate >= t : -rate >= t);
                    if (hit) {
                        mine.computeIfAbsent(tip.get("symbol").getAsString() + ":" + kind + ":" + t,
                                k -> alertMessage(tip, kind, t, q.last, in.decimals));
                    }
                }
            }
        }
        List<JsonObject> out = new ArrayList<>(mine.values());
        out.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        return out;
    }

    /** A QuoteMessage for an alert that fired. */
    private JsonObject alertMessage(JsonObject tip, String kind, double threshold, double last, int decimals) {
        String price = String.format("%." + decimals + "f", last);
        String set = java.math.BigDecimal.valueOf(threshold).stripTrailingZeros().toPlainString();
        String rule;
        switch (kind) {
            case "zd":
                rule = "股价涨到 " + price + "，已达到您设置的 " + set;
                break;
            case "dd":
                rule = "股价跌到 " + price + "，已达到您设置的 " + set;
                break;
            case "zf":
                rule = "涨幅达到 " + set + "%，现价 " + price;
                break;
            default:
                rule = "跌幅达到 " + set + "%，现价 " + price;
                break;
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(alertIds.incrementAndGet()));
        m.addProperty("title", tip.get("name").getAsString() + "(" + tip.get("symbol").getAsString() + ") " + rule);
        m.addProperty("created_time", LocalDateTime.now().format(TIME));
        for (String f : new String[]{"name", "symbol", "market", "exchange", "ei"}) {
            m.add(f, tip.get(f));
        }
        return m;
    }

    /** Saxo messages with the account's read marks. */
    private List<JsonObject> saxo(String uid) {
        Set<String> marks = read.getOrDefault(uid, Collections.emptySet());
        List<JsonObject> out = entries("saxo", uid);
        for (JsonObject o : out) {
            o.addProperty("id", "SX" + o.get("id").getAsString());
            o.addProperty("read", marks.contains(o.get("id").getAsString()));
        }
        return out;
    }

    /** p (from 1): one page of the list under key. */
    private void page(Call call, String key, List<JsonObject> all) throws IOException {
        int page = Math.max(1, call.intParam(call.param("p") != null ? "p" : "page", 1));
        int size = Math.max(1, call.intParam("page_size", PAGE_SIZE));
        int from = Math.min(all.size(), (page - 1) * size);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, all.subList(from, Math.min(all.size(), from + size)));
        call.ok(data);
    }

    private void tradeList(Call call) throws IOException {
        Store.Session s = session(call);
        if (s != null) {
            page(call, "lists", trades(s.account));
        }
    }

    private void hotpotList(Call call) throws IOException {
        page(call, "lists", hotpots());
    }

    private void alertList(Call call) throws IOException {
        Store.Session s = session(call);
        if (s != null) {
            page(call, "list", alerts(s.person));
        }
    }

    /** token: the account's Saxo messages, newest first, each with its read mark. */
    private void saxoList(Call call) throws IOException {
        Store.Session s = session(call);
        if (s != null) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", saxo(s.account.get("uid").getAsString()));
            call.ok(data);
        }
    }

    /** token, message_ids (comma-separated; empty items are skipped): those of the account's messages are marked read. */
    private void saxoRead(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        String uid = s.account.get("uid").getAsString();
        Set<String> own = new java.util.HashSet<>();
        for (JsonObject o : saxo(uid)) {
            own.add(o.get("id").getAsString());
        }
        int marked = 0;
        Set<String> marks = read.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
        for (String id : call.param("message_ids", "").split(",")) {
            if (own.contains(id.trim()) && marks.add(id.trim())) {
                marked++;
            }
        }
        call.ok(null, "已读 " + marked + " 条");
    }

    /**
     * token: the latest message of each kind (MessageInfo); for Saxo the latest unread one. A
     * kind with no message is left null.
     */
    private void latest(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        String uid = s.account.get("uid").getAsString();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("trade", summary(trades(s.account), "title", "created_time"));
        data.put("notice", summary(notices(), "title", "date"));
        List<JsonObject> hot = hotpots();
        for (JsonObject o : hot) {
            o.addProperty("id", o.get("rid").getAsString());
        }
        data.put("reference", summary(hot, "title", "created_time"));
        data.put("activity", summary(activities(), "name", "created_at"));
        data.put("reminder", summary(alerts(s.person), "title", "created_time"));
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject o : saxo(uid)) {
            if (!o.get("read").getAsBoolean()) {
                unread.add(o);
            }
        }
        data.put("saxo_message", summary(unread, "title", "created_time"));
        call.ok(data);
    }

    /** The first (newest) entry as a MessageInfo.Message, or null. */
    private static Map<String, String> summary(List<JsonObject> list, String title, String time) {
        if (list.isEmpty()) {
            return null;
        }
        JsonObject o = list.get(0);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", o.get("id").getAsString());
        m.put("title", o.get(title).getAsString());
        m.put("created_time", o.get(time).getAsString());
        return m;
    }
}
