package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The start: the start picture (/app/startPic/index, for the screen size asked), the home
 * popup picture (/app/startPic/home, once a day per user or device), the pictures themselves,
 * and the version check (/app/version/upgrade: success only when the app's Version header is
 * older than the data file's version) and the download of that version's APK.
 */
final class AppEndpoints implements Endpoints {
    private final Store store;
    private final JsonObject app;
    private final Set<String> homeShown = ConcurrentHashMap.newKeySet();

    AppEndpoints(Store store, Data data) {
        this.store = store;
        this.app = data.section("app");
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.TRADE, "/app/startPic/index", this::startPicture);
        router.on(Hosts.TRADE, "/app/startPic/home", this::homePicture);
        router.on(Hosts.TRADE, "/app/startPic/image", this::picture);
        router.on(Hosts.TRADE, "/app/version/upgrade", this::upgrade);
        router.on(Hosts.TRADE, "/app/version/download/*", this::download);
    }

    /** The pictures of a list whose from/to dates hold today. */
    private List<JsonObject> current(String list) {
        List<JsonObject> out = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonElement e : app.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("from").getAsString().compareTo(today) <= 0 && o.get("to").getAsString().compareTo(today) >= 0) {
                out.add(o);
            }
        }
        return out;
    }

    /** The advert record the app reads (AdvertPicInfo): name, image, url, url_type. */
    private Map<String, String> advert(JsonObject pic, int width, int height) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("name", pic.get("name").getAsString());
        data.put("image", "https://" + Hosts.TRADE + "/app/startPic/image?name="
                + URLEncoder.encode(pic.get("name").getAsString(), StandardCharsets.UTF_8) + "&w=" + width + "&h=" + height);
        data.put("url", pic.get("url").getAsString());
        data.put("url_type", pic.get("url_type").getAsString());
        return data;
    }

    /** width, height: the day's start picture (they take turns by day), drawn at that size. */
    private void startPicture(Call call) throws IOException {
        List<JsonObject> pics = current("startPics");
        if (pics.isEmpty()) {
            call.ok(null, "无启动图");
            return;
        }
        JsonObject pic = pics.get(LocalDate.now().getDayOfYear() % pics.size());
        call.ok(advert(pic, call.intParam("width", 1080), call.intParam("height", 1920)));
    }

    /** token: the home popup, shown once a day to each user (each device when not logged in). */
    private void homePicture(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        String viewer = s != null ? "uid:" + s.account.get("uid").getAsString() : "device:" + call.header("Device-Id");
        List<JsonObject> pics = current("homePics");
        if (pics.isEmpty() || !homeShown.add(viewer + ":" + LocalDate.now())) {
            call.ok(null);
            return;
        }
        call.ok(advert(pics.get(0), 600, 800));
    }

    private void picture(Call call) throws IOException {
        String name = call.param("name", "");
        for (String list : new String[]{"startPics", "homePics"}) {
            for (JsonElement e : app.getAsJsonArray(list)) {
                JsonObject pic = e.getAsJsonObject();
                if (pic.get("name").getAsString().equals(name)) {
                    int rgb = Integer.parseInt(pic.get("color").getAsString().substring(1), 16);
                    call.send(200, "image/png", Images.poster(call.intParam("w", 1080), call.intParam("h", 1920), rgb,
                            pic.get("caption").getAsString()));
                    return;
                }
            }
        }
        call.send(404, "text/plain", new byte[0]);
    }

    /**
     * token; the app's version comes in the Version header. notice_type "1" (forced) when the
     * app is older than force_below.
     */
    private void upgrade(Call call) throws IOException {
        JsonObject v = app.getAsJsonObject("version");
        String current = call.header("Version");
        if (current != null && compare(current, v.get("name").getAsString()) >= 0) {
            call.fail(1, "当前已是最新版本");
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("title", v.get("title").getAsString());
        data.put("content", v.get("content").getAsString());
        data.put("notice_type", current == null || compare(current, v.get("force_below").getAsString()) < 0 ? "1" : "0");
        data.put("download_url", v.get("download_url").getAsString());
        call.ok(data);
    }

    /** The APK at the data file's download_url: a small archive whose manifest names the version. */
    private void download(Call call) throws IOException {
        JsonObject v = app.getAsJsonObject("version");
        if (!v.get("download_url").getAsString().endsWith(call.path)) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Name: " + v.get("name").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        call.send(200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
