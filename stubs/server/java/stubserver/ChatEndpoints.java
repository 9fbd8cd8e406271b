package stubserver;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Customer-service chat (mycrm, CrmApiResult envelope): the user and the agent assigned to them
 * (/zbs/user/userInfo; accounts not yet opened get none, so the app offers the phone), the
 * history of a user with an agent, newest first and paged by message id (/kf/chat/history), text
 * sent (/kf/chat/send), files uploaded (/kf/chat/upload) or sent as a message
 * (/kf/chat/chatWithPic), the history cleared (/kf/chat/swipe) and the app's error log
 * (/kf/chat/log). The user is named by "ukey", the login token. Each message the user sends is
 * answered by the agent with an acknowledgement that names what was received.
 */
final class ChatEndpoints implements Endpoints {
    static final String FROM_USER = "1";
    static final String FROM_AGENT = "2";
    static final String TEXT = "1";
    static final String IMAGE = "2";
    static final String VOICE = "3";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The messages of one user with one agent, oldest first, and the id up to which they were cleared. */
    private static final class Room {
        final List<JsonObject> messages = new ArrayList<>();
        int clearedTo;
    }

    private final Store store;
    private final Uploads uploads;
    private final List<JsonObject> agents = new ArrayList<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    ChatEndpoints(Store store, Uploads uploads, Data data) {
        this.store = store;
        this.uploads = uploads;
        for (JsonElement e : data.section("service").getAsJsonArray("agents")) {
            agents.add(e.getAsJsonObject());
        }
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.CRM, "/zbs/user/userInfo", this::userInfo);
        router.on(Hosts.CRM, "/kf/chat/history", this::history);
        router.on(Hosts.CRM, "/kf/chat/send", this::send);
        router.on(Hosts.CRM, "/kf/chat/upload", call -> upload(call, false));
        router.on(Hosts.CRM, "/kf/chat/chatWithPic", call -> upload(call, true));
        router.on(Hosts.CRM, "/kf/chat/swipe", this::swipe);
        router.on(Hosts.CRM, "/kf/chat/log", this::log);
    }

    /** The agent of an opened account (one with a trade account), chosen by its uid; null otherwise. */
    private JsonObject agent(JsonObject account) {
        if (agents.isEmpty() || account.get("trade_account").getAsString().isEmpty()) {
            return null;
        }
        return agents.get(Math.floorMod(account.get("uid").getAsString().hashCode(), agents.size()));
    }

    private Store.Session session(Call call) throws IOException {
        Store.Session s = store.session(call.param("ukey"));
        if (s == null) {
            call.crmFail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return s;
    }

    /** The room of the session's account with the agent named by service_uid; null (and a failure sent) when that is not its agent. */
    private Room room(Call call, Store.Session s) throws IOException {
        JsonObject agent = agent(s.account);
        if (agent == null || !agent.get("uid").getAsString().equals(call.param("service_uid"))) {
            call.crmFail(0, "客服不存在");
            return null;
        }
        return rooms.computeIfAbsent(s.account.get("uid").getAsString() + ":" + agent.get("uid").getAsString(),
                k -> new Room());
    }

    /** ukey, agent: the user (RongUser) with custom_service, the assigned agent, or null. */
    private void userInfo(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", s.account.get("uid").getAsString());
        user.put("nickname", s.person.profile.get("nickname").getAsString());
        user.put("head_portrait", s.person.profile.get("head_portrait").getAsString());
        JsonObject agent = agent(s.account);
        user.put("custom_service", agent);
        call.crmOk(user, agent == null ? "暂无专属客服" : "success");
    }

    /**
     * ukey, service_uid, msg_id ("0" for the latest), limit_num: up to limit_num messages older
     * than msg_id, newest first. The message is the id up to which the history was cleared.
     */
    private void history(Call call) throws IOException {
        Store.Session s = session(call);
        Room room = s == null ? null : room(call, s);
        if (room == null) {
            return;
        }
        int before = call.intParam("msg_id", 0);
        int limit = Math.max(1, call.intParam("limit_num", 20));
        List<JsonObject> page = new ArrayList<>();
        synchronized (room) {
            for (int i = room.messages.size() - 1; i >= 0 && page.size() < limit; i--) {
                JsonObject m = room.messages.get(i);
                int id = m.get("id").getAsInt();
                if (id > room.clearedTo && (before <= 0 || id < before)) {
                    page.add(m);
                }
            }
            call.crmOk(page, String.valueOf(room.clearedTo));
        }
    }

    /**
     * ukey, service_uid, uid (the side it comes from, as the app sends it: "1" the user), category,
     * content, extra (a voice message's length in seconds): the message is kept and answered; the
     * reply is the kept copy (SendResult).
     */
    private void send(Call call) throws IOException {
        Store.Session s = session(call);
        Room room = s == null ? null : room(call, s);
        if (room == null) {
            return;
        }
        String category = call.param("category", TEXT);
        String content = call.param("content", "");
        if (TEXT.equals(category) && content.trim().isEmpty()) {
            call.crmFail(0, "发送内容不能为空");
            return;
        }
        JsonObject sent = post(room, s, call.param("service_uid"), call.param("uid", FROM_USER), category, content);
        if (!call.param("extra", "").isEmpty()) {
            sent.addProperty("voice_time", call.param("extra"));
        }
        call.crmOk(sendResult(sent), "发送成功");
    }

    /**
     * ukey, uid, service_uid, from, category and the file: the file is kept and its URL returned;
     * with asMessage (chatWithPic) it is also sent as a message and the kept copy returned.
     */
    private void upload(Call call, boolean asMessage) throws IOException {
        Store.Session s = session(call);
        Room room = s == null ? null : room(call, s);
        if (room == null) {
            return;
        }
        Call.FilePart file = call.firstFile();
        if (file == null || file.bytes.length == 0) {
            call.crmFail(0, "请选择文件");
            return;
        }
        String url = Uploads.url(call, uploads.put(s.account.get("uid").getAsString(), file));
        if (!asMessage) {
            call.crmOk(url, "上传成功");
            return;
        }
        JsonObject sent = post(room, s, call.param("service_uid"), call.param("from", FROM_USER), call.param("category", IMAGE), url);
        call.crmOk(sendResult(sent), "发送成功");
    }

    /** ukey, service_uid: the history so far is cleared. */
    private void swipe(Call call) throws IOException {
        Store.Session s = session(call);
        Room room = s == null ? null : room(call, s);
        if (room == null) {
            return;
        }
        synchronized (room) {
            room.clearedTo = ids.get();
        }
        call.crmOk(null, "清除成功");
    }

    /** ukey, info, version, phone: kept in the error log. */
    private void log(Call call) throws IOException {
        synchronized (logs) {
            logs.add(call.param("phone", "") + " " + call.param("version", "") + " " + call.param("info", ""));
        }
        call.crmOk(null, "success");
    }

    /** The error logs received so far, as "phone version info". */
    List<String> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** Keeps the user's message and the agent's answer to it; returns the user's. */
    private JsonObject post(Room room, Store.Session s, String agentUid, String from, String category, String content) {
        String uid = s.account.get("uid").getAsString();
        synchronized (room) {
            JsonObject sent = message(uid, agentUid, from, category, content, s.person.profile.get("nickname").getAsString());
            room.messages.add(sent);
            room.messages.add(message(uid, agentUid, FROM_AGENT, TEXT, answer(category, content),
                    agent(s.account).get("nickname").getAsString()));
            return sent;
        }
    }

    /** The agent's acknowledgement, naming what was received (a file by its kind: the chat would draw its name as a link). */
    static String answer(String category, String content) {
        if (IMAGE.equals(category)) {
            return "已收到您的图片，客服正在查看。";
        }
        if (VOICE.equals(category)) {
            return "已收到您的语音，客服正在收听。";
        }
        return "已收到您的消息：“" + content + "”，客服将尽快为您解答。";
    }

    private JsonObject message(String uid, String agentUid, String from, String category, String content, String nickname) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(ids.incrementAndGet()));
        m.addProperty("uid", uid);
        m.addProperty("service_uid", agentUid);
        m.addProperty("from", from);
        m.addProperty("category", category);
        m.addProperty("content", content);
        m.addProperty("nickname", nickname);
        m.addProperty("create_time", LocalDateTime.now().format(TIME));
        return m;
    }

    private static Map<String, String> sendResult(JsonObject sent) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("msg_id", sent.get("id").getAsString());
        r.put("content", sent.get("content").getAsString());
        return r;
    }
}
