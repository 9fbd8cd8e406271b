package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;

/**
 * The app services the opening and settings screens call (apitrade): the area tree for address
 * pickers (/app/area/query) and feedback (/user/feedback/add), kept with the account that sent it.
 */
final class ServiceEndpoints implements Endpoints {
    private final Store store;
    private final JsonElement areas;
    private final List<String> feedback = new ArrayList<>();

    ServiceEndpoints(Store store, Data data) {
        this.store = store;
        this.areas = data.root.get("areas");
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.TRADE, "/app/area/query", this::areas);
        router.on(Hosts.TRADE, "/user/feedback/add", this::feedback);
    }

    private Store.Session session(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return s;
    }

    /** token: {list: provinces, each {name, list: cities, each {name, list: districts}}} (ProvinceArea). */
    private void areas(Call call) throws IOException {
        if (session(call) == null) {
            return;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", areas);
        call.ok(data);
    }

    /** token, type, content: kept as "uid type content". */
    private void feedback(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        String content = call.param("content", "").trim();
        if (content.isEmpty()) {
            call.fail(1, "请输入反馈内容");
            return;
        }
        synchronized (feedback) {
            feedback.add(s.account.get("uid").getAsString() + " " + call.param("type", "") + " " + content);
        }
        call.ok(null, "感谢您的反馈");
    }

    /** The feedback received so far, as "uid type content". */
    List<String> feedback() {
        synchronized (feedback) {
            return new ArrayList<>(feedback);
        }
    }
}
