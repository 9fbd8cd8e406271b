/*
 * Keeps one in-memory account-opening application per account uid, holding the chosen types, each
 * step's status, the posted data as Gson JSON, the reasons for refused steps, an audit log and the
 * uploaded files. Most handlers find the token's session and its application through
 * withApplication and run under that application's lock, so loginCreate must come first; until
 * then they fail with code 1. A finish call stores its step, and once no step is unsubmitted or
 * refused, review checks every step not yet passed and logs each result. When all steps pass, the
 * trade account, full name and last four ID digits are written into the session's account JSON.
 * The form method turns bracketed parameter names into nested JSON and collapses groups keyed by
 * index, or by their own value, into arrays.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Account opening (open.partner.example, ApiResult envelope), one application per
 * broker account of the login token: the account types applied for (/OpenAccount/loginCreate),
 * then seven steps, each kept as the app posted it and given back by /OpenAccount/info?module=:
 * idcard (the card's fields, both sides' pictures and the witness video), userinfo, work,
 * finance, experience, risk and signature (the picture). Once every step is in, the application
 * is reviewed: a step whose answers do not hold is refused with its reasons (the app sends the
 * user back to it), and when all pass the account is opened. Also the witness appointment and its
 * SMS code, the uploaded pictures for their owner, and the agreement and form pages.
 */
final class OpenEndpoints implements Endpoints {
    static final String[] MODULES = {"idcard", "userinfo", "work", "finance", "experience", "risk", "signature"};
    static final String[] MODULE_NAMES = {"身份证", "个人信息", "就业信息", "财务状况", "投资经验", "风险披露", "签名"};
    static final String[] PAGES = {"agreement", "w8ben", "fatca", "crs", "cssq", "cstq", "khsqh", "hsbcxy"};
    static final String[] PAGE_TITLES = {"开户协议", "W-8BEN 表格", "FATCA 声明", "CRS 自我证明", "沪股通风险披露", "深股通风险披露", "客户声明书", "银行服务协议"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** One account's application. */
    private static final class Application {
        final List<String> types = new ArrayList<>();
        final Map<String, String> status = new LinkedHashMap<>();
        final Map<String, JsonObject> data = new ConcurrentHashMap<>();
        final Map<String, List<String>> reasons = new LinkedHashMap<>();
        final List<Map<String, String>> audit = new ArrayList<>();
        final Map<String, Uploads.Upload> files = new ConcurrentHashMap<>();
        String progress = "opening";

        Application() {
            for (String m : MODULES) {
                status.put(m, "unsubmit");
            }
        }
    }

    private final Store store;
    private final Uploads uploads;
    private final JsonObject open;
    private final Map<String, Application> applications = new ConcurrentHashMap<>();

    OpenEndpoints(Store store, Uploads uploads, Data data) {
        this.store = store;
        this.uploads = uploads;
        this.open = data.section("open");
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.OPEN, "/OpenAccount/loginCreate", this::create);
        router.on(Hosts.OPEN, "/OpenAccount/status", this::status);
        router.on(Hosts.OPEN, "/OpenAccount/info", this::info);
        router.on(Hosts.OPEN, "/OpenAccount/idcard_info", call -> withApplication(call, (s, a) -> call.ok(idcard(call, a))));
        router.on(Hosts.OPEN, "/OpenAccount/upload_idcard", this::uploadIdCard);
        router.on(Hosts.OPEN, "/OpenAccount/edit_idcard_info", this::editIdCard);
        router.on(Hosts.OPEN, "/OpenAccount/upload_video", call -> upload(call, "video"));
        router.on(Hosts.OPEN, "/OpenAccount/upload_signature", this::uploadSignature);
        router.on(Hosts.OPEN, "/OpenAccount/finish_idcard", call -> finish(call, "idcard"));
        router.on(Hosts.OPEN, "/OpenAccount/finish_userinfo", call -> finish(call, "userinfo"));
        router.on(Hosts.OPEN, "/OpenAccount/finish_work", call -> finish(call, "work"));
        router.on(Hosts.OPEN, "/OpenAccount/finish_finance", call -> finish(call, "finance"));
        router.on(Hosts.OPEN, "/OpenAccount/finish_experience", call -> finish(call, "experience"));
        router.on(Hosts.OPEN, "/OpenAccount/finish_risk", call -> finish(call, "risk"));
        router.on(Hosts.OPEN, "/OpenAccount/finish_signature", call -> finish(call, "signature"));
        router.on(Hosts.OPEN, "/OpenAccount/image", this::image);
        router.on(Hosts.OPEN, "/OpenAccount/witness_info", this::witnessInfo);
        router.on(Hosts.OPEN, "/OpenAccount/witness_sms", this::witnessSms);
        for (String page : PAGES) {
            router.on(Hosts.OPEN, "/OpenAccount/" + page, this::page);
        }
    }

    private interface Step {
        void run(Store.Session s, Application a) throws IOException;
    }

    /** Runs the step on the token's application; fails when the token or the application is missing. */
    private void withApplication(Call call, Step step) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        Application a = applications.get(s.account.get("uid").getAsString());
        if (a == null) {
            call.fail(1, "请先选择开户类型");
            return;
        }
        synchronized (a) {
            step.run(s, a);
        }
    }

    /** token, source, broker, type[]: the application of the token's account, with the types applied for. */
    private void create(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        List<String> types = call.params("type[]");
        if (types.isEmpty()) {
            call.fail(1, "请选择账户类型");
            return;
        }
        if (!s.account.get("trade_account").getAsString().isEmpty()) {
            call.fail(1, "该账户已开户");
            return;
        }
        Application a = applications.computeIfAbsent(s.account.get("uid").getAsString(), k -> new Application());
        synchronized (a) {
            a.types.clear();
            a.types.addAll(types);
            s.account.addProperty("account_type_intl", margin(a) ? "M" : "C");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("broker", call.param("broker", ""));
            data.put("types", a.types);
            data.put("progress", a.progress);
            call.ok(data, "创建成功");
        }
    }

    /** token: progress, the state of each step, the reasons of refused steps and the review history (AccountStatus). */
    private void status(Call call) throws IOException {
        withApplication(call, (s, a) -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("progress", a.progress);
            data.put("modules", a.status);
            data.put("reason", a.reasons);
            data.put("audit_progress", a.audit);
            call.ok(data);
        });
    }

    /** module, token: the step as kept, in the shape of that step's model. */
    private void info(Call call) throws IOException {
        withApplication(call, (s, a) -> {
            String module = call.param("module", "");
            JsonObject kept = a.data.get(module);
            JsonObject out = kept == null ? new JsonObject() : kept.deepCopy();
            switch (module) {
                case "idcard":
                    out = idcard(call, a);
                    break;
                case "userinfo":
                    JsonObject card = a.data.get("idcard");
                    out.addProperty("cert_address", card != null && card.has("address") ? card.get("address").getAsString() : "");
                    break;
                case "work":
                    out = work(out);
                    break;
                case "risk":
                    out.addProperty("account_type", margin(a) ? "M" : "C");
                    break;
                case "signature":
                    out = new JsonObject();
                    // the signature screen shows this URL as given, so it carries the token
                    out.addProperty("signature_url", a.files.containsKey("signature") ? imageUrl(call, "signature") + "&token=" + call.param("token") : null);
                    break;
                default:
                    if (!java.util.Arrays.asList(MODULES).contains(module)) {
                        call.fail(1, "未知模块 " + module);
                        return;
                    }
            }
            call.ok(out);
        });
    }

    private static boolean margin(Application a) {
        for (String t : a.types) {
            if (t.toLowerCase().contains("margin")) {
                return true;
            }
        }
        return false;
    }

    /** The work step as EmployStatus reads it: the employer's fields under employment_data. */
    private static JsonObject work(JsonObject form) {
        JsonObject out = new JsonObject();
        JsonObject employer = new JsonObject();
        for (Map.Entry<String, JsonElement> e : form.entrySet()) {
            if (e.getKey().equals("employment_options") || e.getKey().equals("other_employment")) {
                out.add(e.getKey(), e.getValue());
            } else {
                employer.add(e.getKey(), e.getValue());
            }
        }
        out.add("employment_data", employer);
        return out;
    }

    /** The ID card as kept (IDCardInfo), with its pictures' URLs. */
    private JsonObject idcard(Call call, Application a) {
        JsonObject kept = a.data.get("idcard");
        JsonObject out = kept == null ? new JsonObject() : kept.deepCopy();
        out.addProperty("id_card_front", a.files.containsKey("front") ? imageUrl(call, "front") : "");
        out.addProperty("id_card_back", a.files.containsKey("back") ? imageUrl(call, "back") : "");
        return out;
    }

    /** The URL of one of the application's pictures; the app adds "&token=". */
    private static String imageUrl(Call call, String kind) {
        return "https://" + Hosts.OPEN + "/OpenAccount/image?type=" + kind;
    }

    /** token, type (front or back) and the picture. */
    private void uploadIdCard(Call call) throws IOException {
        String side = call.param("type", "");
        if (!side.equals("front") && !side.equals("back")) {
            call.fail(1, "请指明证件正面或反面");
            return;
        }
        upload(call, side);
    }

    /** Keeps the call's file as the application's picture or video of that kind; replies its URL. */
    private void upload(Call call, String kind) throws IOException {
        withApplication(call, (s, a) -> {
            Call.FilePart file = call.firstFile();
            if (file == null || file.bytes.length == 0) {
                call.fail(1, "上传文件为空");
                return;
            }
            a.files.put(kind, uploads.put(s.account.get("uid").getAsString(), file));
            call.ok(imageUrl(call, kind), "上传成功");
        });
    }

    /** token and the signature picture: Signature {url}. */
    private void uploadSignature(Call call) throws IOException {
        withApplication(call, (s, a) -> {
            Call.FilePart file = call.firstFile();
            if (file == null || file.bytes.length == 0) {
                call.fail(1, "签名为空");
                return;
            }
            a.files.put("signature", uploads.put(s.account.get("uid").getAsString(), file));
            Map<String, String> data = new LinkedHashMap<>();
            data.put("url", imageUrl(call, "signature"));
            call.ok(data, "上传成功");
        });
    }

    /** token and the card's fields (full_name, sex, nationality, birth, id_card_number, address, issued, valid_start, valid_end). */
    private void editIdCard(Call call) throws IOException {
        withApplication(call, (s, a) -> {
            JsonObject card = form(call);
            if (!card.has("full_name") || !card.has("id_card_number")) {
                call.fail(1, "请填写姓名和证件号码");
                return;
            }
            a.data.put("idcard", card);
            call.ok(null, "保存成功");
        });
    }

    /** token: the image of that kind (front, back, signature, video) of the token's application. */
    private void image(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        Application a = s == null ? null : applications.get(s.account.get("uid").getAsString());
        Uploads.Upload u = a == null ? null : a.files.get(call.param("type", ""));
        if (u == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        call.send(200, u.file.type, u.file.bytes);
    }

    /**
     * Saves a step: the posted form (the ID card's fields, pictures and video for idcard; the
     * picture for signature). FinishStatus: "all_submitted" once every step is in, when the
     * application is reviewed.
     */
    private void finish(Call call, String module) throws IOException {
        withApplication(call, (s, a) -> {
            if ("passed".equals(a.progress)) {
                call.fail(1, "开户已完成");
                return;
            }
            if (module.equals("idcard")) {
                for (String kind : new String[]{"front", "back", "video"}) {
                    if (!a.files.containsKey(kind)) {
                        call.fail(1, kind.equals("video") ? "请上传见证视频" : "请上传证件照片");
                        return;
                    }
                }
                if (!a.data.containsKey("idcard")) {
                    call.fail(1, "请确认证件信息");
                    return;
                }
            } else if (module.equals("signature")) {
                if (!a.files.containsKey("signature")) {
                    call.fail(1, "请先上传签名");
                    return;
                }
                a.data.put("signature", new JsonObject());
            } else {
                a.data.put(module, form(call));
            }
            a.status.put(module, "refused".equals(a.status.get(module)) ? "modified" : "submitted");
            a.reasons.remove(module);
            boolean all = !a.status.containsValue("unsubmit") && !a.status.containsValue("refused");
            if (all) {
                review(s, a);
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("status", all ? "all_submitted" : "submitted");
            call.ok(data, "提交成功");
        });
    }

    /** Checks every step not yet passed; refused steps get their reasons, and when all pass the account is opened. */
    private void review(Store.Session s, Application a) {
        LocalDateTime now = LocalDateTime.now();
        boolean allPassed = true;
        for (int i = 0; i < MODULES.length; i++) {
            String m = MODULES[i];
            if ("passed".equals(a.status.get(m))) {
                continue;
            }
            List<String> why = check(m, a);
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("day", now.format(DAY));
            entry.put("time", now.format(TIME));
            entry.put("module", MODULE_NAMES[i]);
            if (why.isEmpty()) {
                a.status.put(m, "passed");
                entry.put("value", "审核通过");
            } else {
                allPassed = false;
                a.status.put(m, "refused");
                a.reasons.put(m, why);
                entry.put("value", String.join("；", why));
            }
            a.audit.add(entry);
        }
        a.progress = allPassed ? "passed" : "opening";
        if (allPassed) {
            String uid = s.account.get("uid").getAsString();
            JsonObject card = a.data.get("idcard");
            s.account.addProperty("trade_account", s.account.get("broker_sub_name").getAsString().charAt(0) + uid);
            s.account.addProperty("full_name", card.get("full_name").getAsString());
            s.account.addProperty("process", 4);
            s.account.addProperty("upload_video_status", "1");
            String number = card.get("id_card_number").getAsString().replaceAll("\\W", "");
            s.account.addProperty("last_four_idnumber", number.substring(Math.max(0, number.length() - 4)));
        }
    }

    /** Why a step does not hold (empty when it does). */
    private List<String> check(String module, Application a) {
        List<String> why = new ArrayList<>();
        JsonObject d = a.data.getOrDefault(module, new JsonObject());
        switch (module) {
            case "idcard":
                String number = text(d, "id_card_number").replaceAll("[\\s()]", "").toUpperCase();
                if (!number.matches("[A-Z]{1,2}\\d{6}[0-9A]|\\d{17}[0-9X]")) {
                    why.add("证件号码格式不正确");
                }
                String end = text(d, "valid_end").replace('.', '-').replace('/', '-');
                if (end.matches("\\d{4}-\\d{2}-\\d{2}") && LocalDate.parse(end).isBefore(LocalDate.now())) {
                    why.add("证件已过有效期");
                }
                break;
            case "userinfo":
                if (text(d, "last_name").isEmpty() || text(d, "first_name").isEmpty()) {
                    why.add("请填写姓名");
                }
                if (!text(d, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    why.add("电子邮箱格式不正确");
                }
                if (text(d, "residence_address").isEmpty()) {
                    why.add("请填写住宅地址");
                }
                break;
            case "work":
                if (text(d, "employment_options").isEmpty()) {
                    why.add("请选择就业状况");
                }
                break;
            case "finance":
                if (!d.has("income_source_options") && text(d, "other_income_source").isEmpty()) {
                    why.add("请选择收入来源");
                }
                if (text(d, "annual_income").isEmpty() || text(d, "net_asset_value").isEmpty()) {
                    why.add("请填写年收入和资产净值");
                }
                break;
            case "experience":
                if (text(d, "risk_tolerance").isEmpty()) {
                    why.add("请选择风险承受能力");
                }
                break;
            case "risk":
                if (!"true".equals(text(d, "agree"))) {
                    why.add("请确认风险披露声明");
                }
                break;
            default:
                break;
        }
        return why;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    /**
     * The posted form but the token, as JSON: "a[b][c]" keys nest, and a group whose keys are
     * indexes or equal to their values (check boxes) becomes a list of the values.
     */
    static JsonObject form(Call call) {
        JsonObject root = new JsonObject();
        for (String name : call.paramNames()) {
            if (name.equals("token")) {
                continue;
            }
            List<String> path = new ArrayList<>();
            int b = name.indexOf('[');
            path.add(b < 0 ? name : name.substring(0, b));
            if (b >= 0) {
                for (String k : name.substring(b + 1).split("\\]\\[?")) {
                    path.add(k.replace("]", ""));
                }
            }
            JsonObject at = root;
            for (int i = 0; i < path.size() - 1; i++) {
                if (!at.has(path.get(i)) || !at.get(path.get(i)).isJsonObject()) {
                    at.add(path.get(i), new JsonObject());
                }
                at = at.getAsJsonObject(path.get(i));
            }
            at.addProperty(path.get(path.size() - 1), call.param(name));
        }
        return (JsonObject) lists(root);
    }

    private static JsonElement lists(JsonElement e) {
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject o = e.getAsJsonObject();
        boolean list = o.size() > 0;
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            en.setValue(lists(en.getValue()));
            boolean item = en.getValue().isJsonPrimitive()
                    && (en.getKey().matches("\\d*") || en.getKey().equals(en.getValue().getAsString()));
            list &= item;
        }
        if (!list) {
            return o;
        }
        JsonArray array = new JsonArray();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) {
            array.add(en.getValue());
        }
        return array;
    }

    /** token, broker: the witness appointment (WitnessInfo): the broker's witness, at the next working day. */
    private void witnessInfo(Call call) throws IOException {
        withApplication(call, (s, a) -> {
            JsonObject w = witness(call.param("broker", ""));
            if (w == null) {
                call.fail(1, "该券商暂无见证服务");
                return;
            }
            LocalDate day = LocalDate.now().plusDays(1);
            while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                day = day.plusDays(1);
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("witness", w.get("name").getAsString());
            data.put("witness_address", w.get("address").getAsString());
            data.put("witness_time", day.format(DAY) + " " + w.get("hours").getAsString());
            call.ok(data);
        });
    }

    private JsonObject witness(String broker) {
        for (JsonElement e : open.getAsJsonArray("witnesses")) {
            if (e.getAsJsonObject().get("broker").getAsString().equals(broker)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** token, broker, image_code (of the device, from /user/register/imageCode): an SMS code is sent to the person's mobile. */
    private void witnessSms(Call call) throws IOException {
        withApplication(call, (s, a) -> {
            if (witness(call.param("broker", "")) == null) {
                call.fail(1, "该券商暂无见证服务");
                return;
            }
            if (!store.checkImageCode(call.header("Device-Id"), call.param("image_code"))) {
                call.fail(UserEndpoints.IMAGE_CODE_NEEDED, "图形验证码错误");
                return;
            }
            store.issueSmsCode(s.person.region, s.person.mobile);
            call.ok(null, "验证码已发送至 " + s.person.mobile.replaceAll("\\d(?=\\d{4})", "*"));
        });
    }

    /** token: the agreement or form page, made out to the applicant. */
    private void page(Call call) throws IOException {
        String page = call.path.substring(call.path.lastIndexOf('/') + 1);
        String title = PAGE_TITLES[java.util.Arrays.asList(PAGES).indexOf(page)];
        Store.Session s = store.session(call.param("token"));
        String who = s == null ? "" : s.person.profile.get("nickname").getAsString() + "（" + s.person.mobile + "）";
        Application a = s == null ? null : applications.get(s.account.get("uid").getAsString());
        String types = a == null ? "" : String.join("、", a.types);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + (who.isEmpty() ? "<p>请先登录</p>" : "<p>申请人：" + who + "</p><p>账户类型：" + types + "</p>")
                + "</body></html>";
        call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
