package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The back ends' state, in memory: people (a mobile number with a hashed password) and their
 * broker accounts, the login tokens, and the image and SMS codes issued and not yet used. It
 * starts from the "users" of the data file.
 */
public final class Store {
    /** Failed logins of a device after which the login wants an image code. */
    static final int FAILURES_BEFORE_IMAGE_CODE = 3;
    /** The salt the app puts before a password before Base64 (UserLoginFragment). */
    static final String CLIENT_SALT = "PASSWORD_SALT_PLACEHOLDER";
    /**
     * Every salt placeholder the app's screens put before a password (trade login, register,
     * reset), longest first so that none is taken for the start of another.
     */
    static final String[] CLIENT_SALTS = {"TRADE_PASSWORD_SALT_PLACEHOLDER", "PASSWORD_PREFIX_PLACEHOLDER", CLIENT_SALT,
            "<PASSWORD_SALT>", "PASSWORD_SALT"};

    /**
     * One person: a login name (region and mobile), and one account per broker.
     */
    public static final class Person {
        public final String region;
        public final String mobile;
        final JsonObject profile;
        final List<JsonObject> accounts = new ArrayList<>();
        private byte[] salt;
        private byte[] hash;

        Person(String region, String mobile, JsonObject profile) {
            this.region = region;
            this.mobile = mobile;
            this.profile = profile;
        }
    }

    /**
     * A login token: the person and the broker account it was issued for.
     */
    static final class Session {
        final Person person;
        final JsonObject account;

        Session(Person person, JsonObject account) {
            this.person = person;
            this.account = account;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Person> people = new ConcurrentHashMap<>();
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> tradeTokens = new ConcurrentHashMap<>();
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> loginFailures = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final List<String> smsOutbox = new ArrayList<>();
    private final Map<String, String> pushBindings = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> watchlists = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> alerts = new ConcurrentHashMap<>();
    /** The last uid and suid given; registrations take the next ones. */
    private final java.util.concurrent.atomic.AtomicLong nextId = new java.util.concurrent.atomic.AtomicLong(9000000);

    Store(Data data) {
        for (JsonElement e : data.root.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            Person p = new Person(u.get("region").getAsString(), u.get("mobile").getAsString(), u);
            for (JsonElement a : u.remove("accounts").getAsJsonArray()) {
                p.accounts.add(a.getAsJsonObject());
            }
            setPassword(p, u.remove("password").getAsString());
            people.put(key(p.region, p.mobile), p);
        }
    }

    static String key(String region, String mobile) {
        return region + ":" + mobile;
    }

    public Person person(String region, String mobile) {
        return people.get(key(region, mobile));
    }

    /** The broker account of a uid, or null. */
    JsonObject account(String uid) {
        for (Person p : people.values()) {
            for (JsonObject a : p.accounts) {
                if (a.get("uid").getAsString().equals(uid)) {
                    return a;
                }
            }
        }
        return null;
    }

    /**
     * A new person (registration) with one HK account not opened yet; null when the number
     * is taken.
     */
    Person addPerson(String region, String mobile, String password) {
        JsonObject profile = new JsonObject();
        profile.addProperty("region", region);
        profile.addProperty("mobile", mobile);
        profile.addProperty("nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        profile.addProperty("email", "");
        profile.addProperty("head_portrait", "");
        profile.addProperty("suid", String.valueOf(nextId.incrementAndGet()));
        Person p = new Person(region, mobile, profile);
        JsonObject account = new JsonObject();
        account.addProperty("uid", String.valueOf(nextId.incrementAndGet()));
        account.addProperty("broker", "FDHongKong");
        account.addProperty("broker_name", "香港账户");
        account.addProperty("broker_sub_name", "HK");
        account.addProperty("trade_account", "");
        account.addProperty("full_name", "");
        account.addProperty("real_name", "");
        account.addProperty("process", 0);
        account.addProperty("account_type", "1");
        account.addProperty("level", "0");
        account.addProperty("user_status", 0);
        account.addProperty("set_trade_pwd", 0);
        account.addProperty("upgrade_status", "1");
        account.addProperty("upgrade_status_hsgt", "1");
        account.addProperty("last_four_idnumber", "");
        account.addProperty("current", true);
        p.accounts.add(account);
        setPassword(p, password);
        return people.putIfAbsent(key(region, mobile), p) == null ? p : null;
    }

    // ---- passwords ----

    void setPassword(Person p, String password) {
        p.salt = new byte[16];
        random.nextBytes(p.salt);
        p.hash = hash(password, p.salt);
    }

    boolean checkPassword(Person p, String password) {
        return java.security.MessageDigest.isEqual(p.hash, hash(password, p.salt));
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The password as the user typed it, from the app's form value: Base64 of the salt and the
     * password. Null when the value is not of that form.
     */
    static String clientPassword(String field) {
        try {
            String plain = new String(Base64.getMimeDecoder().decode(field), StandardCharsets.UTF_8);
            for (String salt : CLIENT_SALTS) {
                if (plain.startsWith(salt)) {
                    return plain.substring(salt.length());
                }
            }
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- tokens ----

    String issueToken(Person p, JsonObject account) {
        String token = newToken();
        tokens.put(token, new Session(p, account));
        return token;
    }

    Session session(String token) {
        return token == null ? null : tokens.get(token);
    }

    void revoke(String token) {
        tokens.remove(token);
    }

    /**
     * A trade token for the account of a login token (the trade login of a later job).
     */
    String issueTradeToken(String token) {
        String tradeToken = newToken();
        tradeTokens.put(tradeToken, token);
        return tradeToken;
    }

    boolean isTradeToken(String token, String tradeToken) {
        return tradeToken != null && token != null && token.equals(tradeTokens.get(tradeToken));
    }

    private String newToken() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /**
     * The user record the app reads (model.user.User): the account's fields, the person's, the
     * token, and whether the trade token is still valid.
     */
    JsonObject user(Person p, JsonObject account, String token, String tradeToken) {
        JsonObject u = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.profile.entrySet()) {
            u.add(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : account.entrySet()) {
            u.add(e.getKey(), e.getValue());
        }
        u.remove("region");
        u.addProperty("mobile", p.mobile);
        // the region as the app reads it: "CN" for +86, else Hong Kong (+852, the other one it offers)
        u.addProperty("phone_number_area", "86".equals(p.region) ? "CN" : "HK");
        u.addProperty("token", token);
        u.addProperty("trade_login", isTradeToken(token, tradeToken) ? "1" : "0");
        return u;
    }

    // ---- image codes (per device) and login failures ----

    /**
     * A new four-character code for the device, replacing the one before.
     */
    String issueImageCode(String device) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        imageCodes.put(String.valueOf(device), sb.toString());
        return sb.toString();
    }

    /**
     * Checks the device's image code, case-insensitively; a code is good for one check.
     */
    boolean checkImageCode(String device, String code) {
        String issued = imageCodes.remove(String.valueOf(device));
        return issued != null && code != null && issued.equalsIgnoreCase(code.trim());
    }

    /** The image code last issued to the device (what its picture shows), for tests. */
    public String imageCode(String device) {
        return imageCodes.get(String.valueOf(device));
    }

    int loginFailures(String device) {
        return loginFailures.getOrDefault(String.valueOf(device), 0);
    }

    void loginFailed(String device) {
        loginFailures.merge(String.valueOf(device), 1, Integer::sum);
    }

    void loginSucceeded(String device) {
        loginFailures.remove(String.valueOf(device));
    }

    // ---- SMS codes (per region and mobile) ----

    /**
     * A new six-digit code "sent" to the number: it goes to the outbox.
     */
    String issueSmsCode(String region, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(key(region, mobile), code);
        synchronized (smsOutbox) {
            smsOutbox.add(key(region, mobile) + " " + code);
        }
        return code;
    }

    /**
     * Checks the number's SMS code; it is used up by the right one, so a wrong one leaves it good.
     */
    boolean checkSmsCode(String region, String mobile, String code) {
        return code != null && smsCodes.remove(key(region, mobile), code);
    }

    /** The SMS messages sent so far, as "region:mobile code". */
    public List<String> smsOutbox() {
        synchronized (smsOutbox) {
            return new ArrayList<>(smsOutbox);
        }
    }

    // ---- push registrations (per broker account) ----

    void bindPush(JsonObject account, String platform, String registerId) {
        pushBindings.put(account.get("uid").getAsString(), platform + ":" + registerId);
    }

    void unbindPush(JsonObject account, String registerId) {
        pushBindings.computeIfPresent(account.get("uid").getAsString(),
                (uid, binding) -> binding.endsWith(":" + registerId) ? null : binding);
    }

    /** The push registration of an account as "platform:register_id", or null. */
    public String pushBinding(String uid) {
        return pushBindings.get(uid);
    }

    // ---- watchlists and price alerts (per person, found by any of their tokens) ----

    /**
     * The person's watchlist, in its order: entries of symbol, exchange and is_top ("1" pinned).
     * Callers lock the list while they read or change it.
     */
    List<JsonObject> watchlist(Person p) {
        return watchlists.computeIfAbsent(key(p.region, p.mobile), k -> new ArrayList<>());
    }

    /** The person's price alerts: entries of symbol, exchange, zd, dd, zf, df, frequency and active. */
    List<JsonObject> alerts(Person p) {
        return alerts.computeIfAbsent(key(p.region, p.mobile), k -> new ArrayList<>());
    }
}
