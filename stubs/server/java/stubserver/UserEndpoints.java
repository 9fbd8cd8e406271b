package stubserver;

import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Login, the user record, image codes, the push registration and logout (apitrade). Errors as the app reads them:
 * 1001 an invalid token (RxApiRequest posts it on RxBus), 1005 the login wants an image code
 * (UserLoginFragment then loads one), 1003 a wrong mobile or password.
 */
final class UserEndpoints implements Endpoints {
    static final int TOKEN_INVALID = 1001;
    static final int WRONG_PASSWORD = 1003;
    static final int IMAGE_CODE_NEEDED = 1005;

    private final Store store;

    UserEndpoints(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.TRADE, "/user/login", this::login);
        router.on(Hosts.TRADE, "/user/index/info", this::info);
        router.on(Hosts.TRADE, "/user/index/logout", this::logout);
        router.on(Hosts.TRADE, "/user/message/bind", this::bindPush);
        router.on(Hosts.TRADE, "/user/index/imageCode", this::imageCode);
        router.on(Hosts.TRADE, "/user/register/imageCode", this::imageCode);
    }

    /**
     * region, mobile, password (Base64 of the app's salt and the password), image_code. After
     * FAILURES_BEFORE_IMAGE_CODE failures a device must give the image code it was shown. The
     * reply lists one user record per broker account, each with its own token, and the index of
     * the account to start with.
     */
    private void login(Call call) throws IOException {
        String device = call.header("Device-Id");
        if (store.loginFailures(device) >= Store.FAILURES_BEFORE_IMAGE_CODE) {
            String code = call.param("image_code", "");
            if (code.isEmpty()) {
                call.fail(IMAGE_CODE_NEEDED, "请输入图形验证码");
                return;
            }
            if (!store.checkImageCode(device, code)) {
                call.fail(IMAGE_CODE_NEEDED, "图形验证码错误");
                return;
            }
        }
        Store.Person p = store.person(call.param("region", ""), call.param("mobile", ""));
        String password = Store.clientPassword(call.param("password", ""));
        if (p == null || password == null || !store.checkPassword(p, password)) {
            store.loginFailed(device);
            call.fail(store.loginFailures(device) >= Store.FAILURES_BEFORE_IMAGE_CODE ? IMAGE_CODE_NEEDED : WRONG_PASSWORD,
                    "手机号或密码错误");
            return;
        }
        store.loginSucceeded(device);
        List<JsonObject> users = new ArrayList<>();
        int index = 0;
        for (JsonObject account : p.accounts) {
            if (account.has("current") && account.get("current").getAsBoolean()) {
                index = users.size();
            }
            JsonObject user = store.user(p, account, store.issueToken(p, account), null);
            user.remove("current");
            users.add(user);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("index", String.valueOf(index));
        data.put("list", users);
        call.ok(data, "登录成功");
    }

    /** token, tradeToken: the record of the token's account (trade_login "1" while the trade token holds). */
    private void info(Call call) throws IOException {
        String token = call.param("token");
        Store.Session s = store.session(token);
        if (s == null) {
            call.fail(TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        JsonObject user = store.user(s.person, s.account, token, call.param("tradeToken"));
        user.remove("current");
        call.ok(user);
    }

    private void logout(Call call) throws IOException {
        String token = call.param("token");
        if (store.session(token) == null) {
            call.fail(TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        store.unbindPush(store.session(token).account, call.param("register_id", ""));
        store.revoke(token);
        call.ok(null, "已退出登录");
    }

    /** token, register_id, platformType: pushes for the token's account go to that registration. */
    private void bindPush(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        String registerId = call.param("register_id", "");
        if (registerId.isEmpty()) {
            call.fail(1, "register_id 不能为空");
            return;
        }
        store.bindPush(s.account, call.param("platformType", ""), registerId);
        call.ok(null, "绑定成功");
    }

    /** A new image code for the device (Device-Id header): {image_code: Base64 PNG}. */
    private void imageCode(Call call) throws IOException {
        String code = store.issueImageCode(call.header("Device-Id"));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("image_code", Base64.getEncoder().encodeToString(Images.code(code)));
        call.ok(data);
    }
}
