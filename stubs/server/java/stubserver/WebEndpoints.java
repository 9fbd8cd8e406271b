package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The H5 pages the app opens on mobile.broker.example (and the ranking on tg.broker.example): every path answers a small page made from
 * the path (its title, the query, the cookies the web view sent) with buttons that call the app's
 * "fdzq" bridge (share, openUrl, getUrl, scanIdCard) and show what came back. A notice or
 * article page (/app-h5/notice/{id}.html, /app-h5/article/{id}.html) shows that message.
 */
final class WebEndpoints implements Endpoints {
    /** Titles of the pages the app names; other pages take their file name. */
    private static final Map<String, String> TITLES = new LinkedHashMap<>();

    static {
        TITLES.put("/app-h5/module/feedback.html", "意见反馈");
        TITLES.put("/app-h5/module/glossary.html", "名词解释");
        TITLES.put("/app-h5/module/EIPO.html", "新股认购");
        TITLES.put("/demo/Agreement/index.html", "用户协议");
        TITLES.put("/fdzq/Account/introduction.html", "公司介绍");
        TITLES.put("/fdzq/Account/disclaimer.html", "免责声明");
        TITLES.put("/fdzq/Contact/index.html", "联系我们");
        TITLES.put("/fdzq/Service/index.html", "帮助中心");
        TITLES.put("/special/bulllistman/index.html", "牛人榜");
    }

    private final JsonObject messages;

    WebEndpoints(Data data) {
        this.messages = data.section("messages");
    }

    @Override
    public void register(Router router) {
        router.on(new String[]{Hosts.MOBILE, Hosts.TG}, "/*", this::page);
    }

    private void page(Call call) throws IOException {
        String path = call.path;
        String title = TITLES.get(path);
        String body = "";
        JsonObject message = message(path, "/app-h5/notice/", "notices");
        if (message == null) {
            message = message(path, "/app-h5/article/", "hotpots");
        }
        if (message != null) {
            title = message.get("title").getAsString();
            body = "<p class=\"meta\">" + escape(message.get("source").getAsString()) + " "
                    + escape(message.has("date") ? message.get("date").getAsString() : message.get("created_time").getAsString()) + "</p>";
        } else if (path.startsWith("/app-h5/notice/") || path.startsWith("/app-h5/article/")) {
            call.send(404, "text/html; charset=utf-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (title == null) {
            String name = path.replaceFirst("/+$", "");
            name = name.substring(name.lastIndexOf('/') + 1).replaceFirst("\\.html?$", "");
            title = name.isEmpty() ? call.host : name;
        }
        String query = call.received().params.toString();
        String cookies = call.header("Cookie") == null ? "" : call.header("Cookie");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + escape(title) + "</title></head><body>"
                + "<h1>" + escape(title) + "</h1>" + body
                + "<p id=\"path\">" + escape(path) + "</p><p id=\"query\">" + escape(query) + "</p>"
                + "<p id=\"cookies\">" + escape(cookies) + "</p>"
                + "<button onclick=\"call('share', JSON.stringify({channel:'wechat',title:document.title,content:document.title,url:location.href}))\">分享</button>"
                + "<button onclick=\"call('openUrl', location.origin + '/app-h5/module/glossary.html')\">打开</button>"
                + "<button onclick=\"call('getUrl')\">地址</button>"
                + "<button onclick=\"call('scanIdCard', JSON.stringify({side:0,callback:'onIdCard'}))\">扫描证件</button>"
                + "<p id=\"result\"></p><script>"
                + "function show(t){document.getElementById('result').textContent=t;}"
                + "function call(m,a){if(!window.fdzq){show('no fdzq bridge');return;}"
                + "try{var r=a===undefined?window.fdzq[m]():window.fdzq[m](a);show(m+': '+(r===undefined?'ok':r));}catch(e){show(m+': '+e);}}"
                + "function onIdCard(r){var o=JSON.parse(r);show('idcard: '+(o.idcardImg?o.idcardImg.length:0)+' chars');}"
                + "</script></body></html>";
        call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The data file's message of the list whose number ends the path after prefix, or null. */
    private JsonObject message(String path, String prefix, String list) {
        if (!path.startsWith(prefix)) {
            return null;
        }
        String id = path.substring(prefix.length()).replaceFirst("\\.html$", "");
        JsonArray items = messages.getAsJsonArray(list);
        try {
            int n = Integer.parseInt(id);
            return n >= 1 && n <= items.size() ? items.get(n - 1).getAsJsonObject() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
