package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The message centre (apitrade unless named): the latest message of each kind
 * (/user/msg/top_lists), trade reminders of the account (/user/msg/lists), notices (/app/notice),
 * hot-point articles (cms /api/Article/recommendList), activities, which are the start and home
 * pictures (/app/startPic/lists), price-alert messages of the account (/quotes/reminder/message)
 * and the Saxo messages of the account with their read marks (/message/lists, /message/read on
 * every broker's host). Lists come newest first, PAGE_SIZE to a page; ids grow with time.
 */
final class MessageEndpoints implements Endpoints {
    static final int PAGE_SIZE = 10;

    private final Store store;
    private final Market market;
    private final JsonObject messages;
    private final JsonObject app;
    /** The read Saxo message ids of each account uid. */
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();

    MessageEndpoints(Store store, Market market, Data data) {
        this.store = store;
        this.market = market;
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

    /** Trade reminders: data is the JSON text the app reads by type. */
    private List<JsonObject> trades(String uid) {
        List<JsonObject> out = entries("trade", uid);
        for (JsonObject o : out) {
            o.addProperty("data", Call.GSON.toJson(o.get("data")));
        }
        return out;
    }

    /** Price alerts: the title names the stock and the rule that fired. */
    private List<JsonObject> alerts(String uid) {
        List<JsonObject> out = entries("alerts", uid);
        for (JsonObject o : out) {
            Market.Instrument ins = market.find(null, o.get("symbol").getAsString());
            String name = ins == null ? o.get("symbol").getAsString() : ins.name;
            o.addProperty("name", name);
            o.addProperty("market", ins == null ? "" : ins.market);
            o.addProperty("exchange", ins == null ? "" : ins.market);
            o.addProperty("title", name + "(" + o.get("symbol").getAsString() + ") " + o.remove("rule").getAsString());
        }
        return out;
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
            page(call, "lists", trades(s.account.get("uid").getAsString()));
        }
    }

    private void hotpotList(Call call) throws IOException {
        page(call, "lists", hotpots());
    }

    private void alertList(Call call) throws IOException {
        Store.Session s = session(call);
        if (s != null) {
            page(call, "list", alerts(s.account.get("uid").getAsString()));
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
        data.put("trade", summary(trades(uid), "title", "created_time"));
        data.put("notice", summary(notices(), "title", "date"));
        List<JsonObject> hot = hotpots();
        for (JsonObject o : hot) {
            o.addProperty("id", o.get("rid").getAsString());
        }
        data.put("reference", summary(hot, "title", "created_time"));
        data.put("activity", summary(activities(), "name", "created_at"));
        data.put("reminder", summary(alerts(uid), "title", "created_time"));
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
