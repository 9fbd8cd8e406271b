package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonObject;

/**
 * The user jobs UserEndpoints leaves out (apitrade): registration (image code, SMS code,
 * password), the login and trade password reset by SMS, changing the login password, the
 * profile (nickname, avatar upload), the list of broker accounts and the IB reopen request.
 * A number's SMS step holds until the step after it is accepted, within VERIFIED_MILLIS.
 */
final class ProfileEndpoints implements Endpoints {
    static final int NUMBER_TAKEN = 1004;
    static final int NO_SUCH_USER = 1006;
    static final long VERIFIED_MILLIS = 10 * 60 * 1000;

    private final Store store;
    private final Trading trading;
    /** Numbers that passed the SMS step, by "purpose region:mobile", with the time. */
    private final Map<String, Long> verified = new ConcurrentHashMap<>();
    /** Uploaded pictures by image_id: content type and bytes. */
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    private final AtomicLong fileIds = new AtomicLong(1000);

    ProfileEndpoints(Store store, Trading trading) {
        this.store = store;
        this.trading = trading;
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.TRADE, "/user/register/verify", call -> sendSms(call, "register"));
        router.on(Hosts.TRADE, "/user/register/verifySms", call -> checkSms(call, "register"));
        router.on(Hosts.TRADE, "/user/register/app", this::register);
        router.on(Hosts.TRADE, "/user/index/verify", call -> sendSms(call, "reset"));
        router.on(Hosts.TRADE, "/user/index/verifySms", call -> checkSms(call, "reset"));
        router.on(Hosts.TRADE, "/user/index/forgetPwd", this::forgetPassword);
        router.on(Hosts.TRADE, "/user/index/exist", this::exist);
        router.on(Hosts.TRADE, "/user/index/chgPwd", this::changePassword);
        router.on(Hosts.TRADE, "/app/file/upload", this::upload);
        router.on(Hosts.TRADE, "/app/file/image", this::image);
        router.on(Hosts.TRADE, "/user/index/update", this::update);
        router.on(Hosts.TRADE, "/user/index/get_account_list", this::accountList);
        router.on(Hosts.TRADE, "/user/index/ib_reopen", this::ibReopen);
    }

    /**
     * The number a step is for: with type 1 and a token (trade password reset), the token
     * holder's; else the mobile and region given.
     */
    private String[] number(Call call) {
        if ("1".equals(call.param("type"))) {
            Store.Session s = store.session(call.param("token"));
            return s == null ? null : new String[]{s.person.region, s.person.mobile};
        }
        String mobile = call.param("mobile", "").trim();
        String region = call.param("region", "").trim();
        return mobile.isEmpty() || region.isEmpty() ? null : new String[]{region, mobile};
    }

    /**
     * mobile, region, image_code (type, token): checks the device's image code and sends an SMS
     * code. Registration wants a new number, a login password reset a known one.
     */
    private void sendSms(Call call, String purpose) throws IOException {
        String[] n = number(call);
        if (n == null) {
            call.fail("1".equals(call.param("type")) ? UserEndpoints.TOKEN_INVALID : 1, "请输入手机号码");
            return;
        }
        boolean known = store.person(n[0], n[1]) != null;
        if (purpose.equals("register") && known) {
            call.fail(NUMBER_TAKEN, "该手机号已注册，请直接登录");
            return;
        }
        if (purpose.equals("reset") && !known) {
            call.fail(NO_SUCH_USER, "该手机号未注册");
            return;
        }
        if (!store.checkImageCode(call.header("Device-Id"), call.param("image_code"))) {
            call.fail(UserEndpoints.IMAGE_CODE_NEEDED, "图形验证码错误");
            return;
        }
        store.issueSmsCode(n[0], n[1]);
        call.ok("", "验证码已发送");
    }

    /** mobile, region, captcha (type, token): the SMS code; the number may then take the last step. */
    private void checkSms(Call call, String purpose) throws IOException {
        String[] n = number(call);
        if (n == null || !store.checkSmsCode(n[0], n[1], call.param("captcha", "").trim())) {
            call.fail(1, "短信验证码错误");
            return;
        }
        verified.put(purpose + call.param("type", "") + " " + Store.key(n[0], n[1]), System.currentTimeMillis());
        call.ok("", "验证成功");
    }

    private boolean isVerified(String purpose, String[] n) {
        Long at = verified.get(purpose + " " + Store.key(n[0], n[1]));
        return at != null && System.currentTimeMillis() - at < VERIFIED_MILLIS;
    }

    /** The step after the SMS one was accepted: the next needs a new SMS code. */
    private void done(String purpose, String[] n) {
        verified.remove(purpose + " " + Store.key(n[0], n[1]));
    }

    /** mobile, region, password: after the SMS step, a new user; the reply is its token (UserAuth). */
    private void register(Call call) throws IOException {
        String[] n = number(call);
        String password = Store.clientPassword(call.param("password", ""));
        if (n == null || !isVerified("register", n)) {
            call.fail(1, "请先完成短信验证");
            return;
        }
        if (password == null || password.length() < 6) {
            call.fail(1, "密码至少6位");
            return;
        }
        Store.Person p = store.addPerson(n[0], n[1], password);
        if (p == null) {
            call.fail(NUMBER_TAKEN, "该手机号已注册，请直接登录");
            return;
        }
        done("register", n);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("token", store.issueToken(p, p.accounts.get(0)));
        call.ok(data, "注册成功");
    }

    /**
     * mobile, region, password after the SMS step: a new login password; with type 1 and a
     * token, a new trade password for the token's account.
     */
    private void forgetPassword(Call call) throws IOException {
        String[] n = number(call);
        boolean trade = "1".equals(call.param("type"));
        if (n == null || !isVerified("reset" + (trade ? "1" : ""), n)) {
            call.fail(1, "请先完成短信验证");
            return;
        }
        String password = Store.clientPassword(call.param("password", ""));
        if (trade) {
            if (!Trading.isValidPassword(password)) {
                call.fail(1, "交易密码须为6-16位");
                return;
            }
            Store.Session s = store.session(call.param("token"));
            trading.setPassword(trading.book(s.account), password);
            s.account.addProperty("set_trade_pwd", 1);
            done("reset1", n);
            call.ok("", "交易密码已重置");
            return;
        }
        if (password == null || password.length() < 6) {
            call.fail(1, "密码至少6位");
            return;
        }
        store.setPassword(store.person(n[0], n[1]), password);
        done("reset", n);
        call.ok("", "密码已重置，请重新登录");
    }

    /** mobile: whether a user has it (in any region). */
    private void exist(Call call) throws IOException {
        String mobile = call.param("mobile", "");
        boolean found = false;
        for (String region : new String[]{"86", "852", "853", "886", "1"}) {
            found |= store.person(region, mobile) != null;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("exist", found ? "1" : "0");
        call.ok(data);
    }

    /** token, old_pwd, new_pwd (Base64 with the salt). */
    private void changePassword(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        String old = Store.clientPassword(call.param("old_pwd", ""));
        String next = Store.clientPassword(call.param("new_pwd", ""));
        if (old == null || !store.checkPassword(s.person, old)) {
            call.fail(UserEndpoints.WRONG_PASSWORD, "原密码错误");
            return;
        }
        if (next == null || next.length() < 6) {
            call.fail(1, "密码至少6位");
            return;
        }
        store.setPassword(s.person, next);
        call.ok("", "密码修改成功");
    }

    /** Multipart token and file: keeps the picture; the reply's image_id names it (UploadResult). */
    private void upload(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        Object[] file = filePart(call);
        if (file == null || ((byte[]) file[1]).length == 0) {
            call.fail(1, "请选择图片");
            return;
        }
        String id = String.valueOf(fileIds.incrementAndGet());
        files.put(id, file);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("image_id", id);
        call.ok(data, "上传成功");
    }

    /** The first file part of a multipart body: its content type and bytes. */
    private static Object[] filePart(Call call) {
        String type = String.valueOf(call.header("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            return null;
        }
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("filename=\"")) {
                continue;
            }
            String head = part.substring(0, split);
            String contentType = head.matches("(?s).*Content-Type:\\s*([^\\r\\n]+).*")
                    ? head.replaceFirst("(?s).*Content-Type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            return new Object[]{contentType, value.getBytes(StandardCharsets.ISO_8859_1)};
        }
        return null;
    }

    /** id: an uploaded picture. */
    private void image(Call call) throws IOException {
        Object[] file = files.get(call.param("id", ""));
        if (file == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        call.send(200, (String) file[0], (byte[]) file[1]);
    }

    /**
     * token, type, content: type 1 the nickname (the reply is the nickname), type 2 the avatar
     * from an uploaded image_id (the reply is its address, ChangeAvatar).
     */
    private void update(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        String content = call.param("content", "").trim();
        if ("1".equals(call.param("type"))) {
            if (content.isEmpty() || content.length() > 20) {
                call.fail(1, "昵称须为1-20个字符");
                return;
            }
            s.person.profile.addProperty("nickname", content);
            call.ok(content, "修改成功");
        } else if ("2".equals(call.param("type"))) {
            if (!files.containsKey(content)) {
                call.fail(1, "图片不存在，请重新上传");
                return;
            }
            String url = "https://" + Hosts.TRADE + "/app/file/image?id=" + content;
            s.person.profile.addProperty("head_portrait", url);
            Map<String, String> data = new LinkedHashMap<>();
            data.put("head_portrait", url);
            call.ok(data, "修改成功");
        } else {
            call.fail(1, "不支持的修改类型");
        }
    }

    /**
     * token: the person's broker accounts with their opening state (AccountListInfo): status_num
     * 3 opened, 2 in review, 1 not finished.
     */
    private void accountList(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        String recommend = null;
        for (JsonObject a : s.person.accounts) {
            int process = a.get("process").getAsInt();
            int num = process >= 4 ? 3 : process == 3 ? 2 : 1;
            String broker = a.get("broker").getAsString();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uid", a.get("uid").getAsString());
            m.put("status", String.valueOf(process));
            m.put("account_type", a.get("account_type").getAsString());
            m.put("broker", broker);
            m.put("broker_name", a.get("broker_name").getAsString());
            m.put("status_name", num == 3 ? "去交易" : num == 2 ? "审核中" : "继续开户");
            m.put("trade_account", a.get("trade_account").getAsString());
            m.put("open_url", "https://" + Hosts.MOBILE + "/fdzq/openAccount?broker=" + broker);
            m.put("status_num", num);
            m.put("user_status", a.get("user_status").getAsInt());
            list.add(m);
            if (recommend == null && num != 3) {
                recommend = broker;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("recommend_broker", recommend == null ? s.account.get("broker").getAsString() : recommend);
        data.put("account_lists", list);
        call.ok(data);
    }

    /** token (a closed IB account, user_status 1): asks to reopen it (back to 0 after review). */
    private void ibReopen(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        if (!"FDInteractive".equals(s.account.get("broker").getAsString()) || s.account.get("user_status").getAsInt() == 0) {
            call.fail(1, "账户无需重新开启");
            return;
        }
        s.account.addProperty("user_status", 0);
        call.ok("", "账户已重新开启");
    }
}
