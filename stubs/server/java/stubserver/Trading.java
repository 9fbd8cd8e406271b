package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The brokers' books, in memory: per broker account (uid) the trade password, cash per currency,
 * positions, orders, cash movements, currency swaps and IPO applications. It starts from the
 * "trade" section of the data file; prices come from {@link Market}. Orders fill against the
 * current price: a market order at once, a limit order when the price reaches it (checked
 * whenever the account is read).
 */
final class Trading {
    /** Wrong trade passwords after which the trade login is locked (TradePasswordFragment: 1113). */
    static final int TRADE_PASSWORD_TRIES = 5;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Times of records are Hong Kong time. */
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);

    /** A holding. */
    static final class Position {
        final Market.Instrument in;
        long qty;
        /** Average cost per share, in the instrument's currency. */
        double cost;

        Position(Market.Instrument in) {
            this.in = in;
        }
    }

    /** An order: filled, partly not at all, cancelled or rejected. */
    static final class Order {
        String no;
        Market.Instrument in;
        String side;
        String type;
        double price;
        long qty;
        long filled;
        double execPrice;
        String status;
        double fees;
        /** Cash held for a buy while it waits, in the instrument's currency. */
        double held;
        LocalDateTime created;
        LocalDateTime updated;
    }

    /** One broker account's book. */
    static final class Book {
        final String uid;
        final String baseCcy;
        byte[] salt;
        byte[] hash;
        int failures;
        String idCard = "";
        boolean idChecked;
        String fingerToken;
        String randomCode;
        boolean hsgtAuthorised;
        boolean upgradeRequested;
        boolean hsgtUpgradeRequested;
        final Map<String, Double> cash = new LinkedHashMap<>();
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        final List<JsonObject> cashIo = new ArrayList<>();
        final List<JsonObject> swaps = new ArrayList<>();
        final List<JsonObject> dividends = new ArrayList<>();
        final Map<String, JsonObject> ipoApplications = new LinkedHashMap<>();

        Book(String uid, String baseCcy) {
            this.uid = uid;
            this.baseCcy = baseCcy;
        }

        double cash(String ccy) {
            return cash.getOrDefault(ccy, 0.0);
        }

        /** Cash not held for waiting buys or IPO applications. */
        double available(String ccy) {
            double held = 0;
            for (Order o : orders) {
                if (o.held > 0 && ccy.equals(currency(o.in))) {
                    held += o.held;
                }
            }
            return cash(ccy) - held;
        }

        /** Shares not promised to waiting sells. */
        long availableToSell(Market.Instrument in) {
            Position p = positions.get(key(in));
            long qty = p == null ? 0 : p.qty;
            for (Order o : orders) {
                if ("S".equals(o.side) && o.in == in && isOpen(o)) {
                    qty -= o.qty - o.filled;
                }
            }
            return qty;
        }
    }

    private final Market market;
    private final JsonObject section;
    private final Map<String, Double> rates = new LinkedHashMap<>();
    private final Map<String, Book> books = new ConcurrentHashMap<>();
    private final AtomicLong orderNumbers = new AtomicLong(80000000);
    private final SecureRandom random = new SecureRandom();
    /** Mails "sent" (trade password resets), as "uid text". */
    private final List<String> mailOutbox = new ArrayList<>();

    Trading(Data data, Market market) {
        this.market = market;
        this.section = data.section("trade");
        for (Map.Entry<String, JsonElement> e : section.getAsJsonObject("rates").entrySet()) {
            rates.put(e.getKey(), e.getValue().getAsDouble());
        }
    }

    static String key(Market.Instrument in) {
        return in.market + ":" + in.code;
    }

    /** The currency of an instrument's exchange (0 CNY, 1 HKD, 2 USD). */
    static String currency(Market.Instrument in) {
        switch (in.exchange.currency) {
            case 1:
                return "CNY";
            case 2:
                return "USD";
            default:
                return "HKD";
        }
    }

    /** The exchange code the trade screens use (trade_config: HKEX, US, CN). */
    static String exchangeCode(Market.Instrument in) {
        switch (in.exchange.currency) {
            case 1:
                return "CN";
            case 2:
                return "US";
            default:
                return "HKEX";
        }
    }

    static String currencyName(String ccy) {
        switch (ccy) {
            case "USD":
                return "美元";
            case "CNY":
                return "人民币";
            default:
                return "港币";
        }
    }

    static boolean isOpen(Order o) {
        return "NEW".equals(o.status) || "PEX".equals(o.status);
    }

    /** An amount of one currency in another, at the fixed rates of the data file. */
    double convert(double amount, String from, String to) {
        return amount * rates.get(from) / rates.get(to);
    }

    double rate(String from, String to) {
        return rates.get(from) / rates.get(to);
    }

    boolean knowsCurrency(String ccy) {
        return ccy != null && rates.containsKey(ccy);
    }

    /**
     * The instrument of a trade request's exchange (HKEX, HK, SEHK; US; CN, SHA, SZA…) and
     * symbol; null when unknown or an index.
     */
    Market.Instrument instrument(String exchange, String symbol) {
        if (symbol == null) {
            return null;
        }
        String ex = exchange == null ? "" : exchange.toUpperCase();
        Market.Instrument in = null;
        if (ex.startsWith("HK") || ex.equals("SEHK")) {
            in = market.find("HKEX", symbol.length() < 5 && symbol.matches("\\d+") ? String.format("%05d", Integer.parseInt(symbol)) : symbol);
        } else if (ex.startsWith("US") || ex.equals("NASDAQ") || ex.equals("NYSE")) {
            in = market.find("US", symbol);
        } else {
            in = market.find(null, symbol);
        }
        return in == null || in.index || in.isPlate() ? null : in;
    }

    double price(Market.Instrument in) {
        return market.quote(in, Market.now()).last;
    }

    // ---- books ----

    /** The book of a broker account, made from the data file the first time. */
    Book book(JsonObject account) {
        String uid = account.get("uid").getAsString();
        return books.computeIfAbsent(uid, u -> {
            String broker = account.get("broker").getAsString();
            Book b = new Book(u, "FDHongKong".equals(broker) ? "HKD" : "USD");
            JsonObject seed = section.getAsJsonObject("accounts").getAsJsonObject(u);
            if (seed == null) {
                return b;
            }
            if (seed.has("trade_password")) {
                setPassword(b, seed.get("trade_password").getAsString());
            }
            b.idCard = seed.has("id_card") ? seed.get("id_card").getAsString() : "";
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cash").entrySet()) {
                b.cash.put(e.getKey(), e.getValue().getAsDouble());
            }
            for (JsonElement e : seed.getAsJsonArray("positions")) {
                JsonObject o = e.getAsJsonObject();
                Market.Instrument in = market.find(o.get("market").getAsString(), o.get("code").getAsString());
                Position p = new Position(in);
                p.qty = o.get("qty").getAsLong();
                p.cost = o.get("cost").getAsDouble();
                b.positions.put(key(in), p);
            }
            for (JsonElement e : seed.getAsJsonArray("cash_io")) {
                JsonObject o = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                LocalDate day = LocalDate.now(ZONE).minusDays(o.get("days_ago").getAsInt());
                r.addProperty("title", o.get("title").getAsString());
                r.addProperty("type", o.get("type").getAsString());
                r.addProperty("status", o.get("status").getAsString());
                r.addProperty("ccy", o.get("ccy").getAsString());
                // a withdrawal is a negative amount, as the fund history signs and colours it
                r.addProperty("money", String.format("%.2f", ("2".equals(o.get("type").getAsString()) ? -1 : 1)
                        * o.get("money").getAsDouble()));
                r.addProperty("create_time", day.atTime(10, 30).format(TIME));
                b.cashIo.add(r);
            }
            if (seed.has("dividends")) {
                for (JsonElement e : seed.getAsJsonArray("dividends")) {
                    JsonObject o = e.getAsJsonObject();
                    Market.Instrument in = market.find(o.get("market").getAsString(), o.get("code").getAsString());
                    JsonObject d = new JsonObject();
                    d.addProperty("name", in.name);
                    d.addProperty("symbol", in.code);
                    d.addProperty("market", in.market);
                    d.addProperty("exchange", exchangeCode(in));
                    d.addProperty("ei", in.code);
                    d.addProperty("gross_amount", String.format("%.2f", o.get("per_share").getAsDouble() * o.get("qty").getAsLong()));
                    d.addProperty("unit", currency(in));
                    d.addProperty("pay_date", LocalDate.now(ZONE).minusDays(o.get("days_ago").getAsInt()).toString());
                    b.dividends.add(d);
                }
            }
            return b;
        });
    }

    // ---- trade passwords ----

    void setPassword(Book b, String password) {
        b.salt = new byte[16];
        random.nextBytes(b.salt);
        b.hash = digest(b.salt, password);
        b.failures = 0;
    }

    /** A trade password the brokers take: 6 to 16 characters. */
    static boolean isValidPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    boolean hasPassword(Book b) {
        return b.hash != null;
    }

    boolean checkPassword(Book b, String password) {
        return b.hash != null && password != null && MessageDigest.isEqual(b.hash, digest(b.salt, password));
    }

    private static byte[] digest(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new random password of six digits, mailed to the account holder (reset by e-mail). */
    String resetPassword(Book b, String email) {
        String password = String.format("%06d", random.nextInt(1000000));
        setPassword(b, password);
        synchronized (mailOutbox) {
            mailOutbox.add(b.uid + " " + email + " " + password);
        }
        return password;
    }

    /** The mails sent so far, as "uid e-mail new-password". */
    List<String> mailOutbox() {
        synchronized (mailOutbox) {
            return new ArrayList<>(mailOutbox);
        }
    }

    String newSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // ---- fees ----

    /**
     * The charges of a trade, by name, in the instrument's currency (the app's first fee tier,
     * FeeCalculator tier A, without the amount).
     */
    static Map<String, Double> charges(Market.Instrument in, boolean buy, long qty, double price) {
        Map<String, Double> c = new LinkedHashMap<>();
        double amount = qty * price;
        if (qty <= 0 || price <= 0) {
            return c;
        }
        switch (currency(in)) {
            case "USD":
                c.put("佣金", Math.max(20.00, amount * 0.002));
                c.put("平台费", 5.95);
                break;
            case "HKD":
                c.put("佣金", Math.max(100.00, amount * 0.0025));
                c.put("印花税", Math.floor(amount * 0.001));
                c.put("交易征费", amount * 0.00003);
                c.put("交易费", amount * 0.00005);
                c.put("平台费", Math.min(10.00, Math.max(2.00, amount * 0.00005)));
                break;
            default:
                c.put("佣金", Math.max(80.00, amount * 0.0025) + (buy ? 0 : Math.floor(amount * 0.001)));
                c.put("过户费", amount * 0.00002);
                c.put("经手费", amount * 0.0000487);
                c.put("平台费", amount * 0.00004);
                break;
        }
        for (Map.Entry<String, Double> e : c.entrySet()) {
            e.setValue(Math.round(e.getValue() * 100) / 100.0);
        }
        return c;
    }

    static double total(Map<String, Double> charges) {
        double t = 0;
        for (double v : charges.values()) {
            t += v;
        }
        return Math.round(t * 100) / 100.0;
    }

    // ---- orders ----

    /** Why an order cannot be placed, or null. */
    String check(Book b, Market.Instrument in, String side, String type, double price, long qty) {
        if (qty <= 0 || qty % in.lot != 0) {
            return "数量须为每手股数(" + in.lot + ")的整数倍";
        }
        if (!isMarket(type) && price <= 0) {
            return "请输入有效价格";
        }
        if ("B".equals(side)) {
            double at = isMarket(type) ? price(in) : price;
            double need = qty * at + total(charges(in, true, qty, at));
            if (b.available(currency(in)) < need - 1e-6) {
                return "可用资金不足";
            }
        } else if (b.availableToSell(in) < qty) {
            return "可卖数量不足";
        }
        return null;
    }

    static boolean isMarket(String type) {
        return "M".equals(type) || "MKT".equals(type) || "A".equals(type) || "Market".equals(type);
    }

    /** Places a checked order; it fills at once when its market is open and its price allows. */
    synchronized Order place(Book b, Market.Instrument in, String side, String type, double price, long qty) {
        Order o = new Order();
        o.no = String.valueOf(orderNumbers.incrementAndGet());
        o.in = in;
        o.side = side;
        o.type = type;
        o.price = isMarket(type) ? 0 : price;
        o.qty = qty;
        o.status = "NEW";
        o.created = o.updated = LocalDateTime.now(ZONE);
        b.orders.add(o);
        hold(o);
        sweep(b);
        return o;
    }

    /** Holds the cash of a waiting buy: the amount at its price with the charges. */
    private static void hold(Order o) {
        if ("B".equals(o.side) && isOpen(o) && o.price > 0) {
            long left = o.qty - o.filled;
            o.held = left * o.price + total(charges(o.in, true, left, o.price));
        } else {
            o.held = 0;
        }
    }

    /**
     * Fills the waiting orders whose price the current price has reached while their market is in
     * session (out of it they wait); orders of an earlier day (good for the day only) lapse.
     */
    synchronized void sweep(Book b) {
        LocalDate today = LocalDate.now(ZONE);
        for (Order o : b.orders) {
            if (!isOpen(o)) {
                continue;
            }
            if (o.created.toLocalDate().isBefore(today)) {
                cancel(b, o);
                continue;
            }
            double now = price(o.in);
            boolean reached = o.in.exchange.inSession(Market.now() / 1000) && (isMarket(o.type)
                    || ("B".equals(o.side) ? now <= o.price : now >= o.price));
            if (reached) {
                // a limit order that finds a better price takes it
                fill(b, o, isMarket(o.type) ? now : "B".equals(o.side) ? Math.min(now, o.price) : Math.max(now, o.price));
            }
        }
    }

    private void fill(Book b, Order o, double at) {
        long qty = o.qty - o.filled;
        String ccy = currency(o.in);
        Map<String, Double> fees = charges(o.in, "B".equals(o.side), qty, at);
        double fee = total(fees);
        Position p = b.positions.computeIfAbsent(key(o.in), k -> new Position(o.in));
        if ("B".equals(o.side)) {
            if (b.available(ccy) + o.held < qty * at + fee - 1e-6) {
                o.status = "REJ";
                o.held = 0;
                o.updated = LocalDateTime.now(ZONE);
                return;
            }
            b.cash.put(ccy, b.cash(ccy) - qty * at - fee);
            p.cost = (p.cost * p.qty + qty * at + fee) / (p.qty + qty);
            p.qty += qty;
        } else {
            b.cash.put(ccy, b.cash(ccy) + qty * at - fee);
            p.qty -= qty;
            if (p.qty == 0) {
                b.positions.remove(key(o.in));
            }
        }
        o.execPrice = (o.execPrice * o.filled + at * qty) / (o.filled + qty);
        o.filled += qty;
        o.fees += fee;
        o.status = "FEX";
        o.held = 0;
        o.updated = LocalDateTime.now(ZONE);
    }

    synchronized boolean cancel(Book b, Order o) {
        if (!isOpen(o)) {
            return false;
        }
        o.status = "CAN";
        o.held = 0;
        o.updated = LocalDateTime.now(ZONE);
        return true;
    }

    /** Changes a waiting order's price and quantity; the caller has checked them. */
    synchronized void update(Book b, Order o, double price, long qty) {
        o.price = price;
        o.qty = qty;
        o.updated = LocalDateTime.now(ZONE);
        hold(o);
        sweep(b);
    }

    Order order(Book b, String no) {
        for (Order o : b.orders) {
            if (o.no.equals(no)) {
                return o;
            }
        }
        return null;
    }

    // ---- currency exchange ----

    /**
     * Buys qty of one currency (the amount the app asks to receive) with another at the fixed
     * rate; the paying currency may go negative while the account's cash in all currencies
     * covers the cost, false when it does not.
     */
    synchronized boolean swap(Book b, String from, String to, double qty) {
        double cost = Math.round(convert(qty, to, from) * 100) / 100.0;
        if (qty <= 0 || netCash(b, from) < cost - 1e-6) {
            return false;
        }
        b.cash.put(from, b.cash(from) - cost);
        b.cash.put(to, b.cash(to) + qty);
        JsonObject r = new JsonObject();
        r.addProperty("created_time", LocalDateTime.now(ZONE).format(TIME));
        r.addProperty("direction", from + "->" + to);
        r.addProperty("from_ccy", from);
        r.addProperty("from_amount", String.format("%.2f", cost));
        r.addProperty("to_ccy", to);
        r.addProperty("to_amount", String.format("%.2f", qty));
        r.addProperty("rate", String.format("%.6f", rate(from, to)));
        b.swaps.add(r);
        return true;
    }

    /** The available cash of all currencies, in one. */
    private double netCash(Book b, String ccy) {
        double sum = 0;
        for (String c : b.cash.keySet()) {
            sum += convert(b.available(c), c, ccy);
        }
        return sum;
    }

    // ---- the account's figures ----

    /** The account summary (model.trade.Portfolio), positions valued at the current prices. */
    synchronized Map<String, Object> portfolio(Book b) {
        sweep(b);
        String base = b.baseCcy;
        double availCash = 0;
        double totalCash = 0;
        double osBuy = 0;
        double debt = 0;
        List<Map<String, String>> cash = new ArrayList<>();
        for (String ccy : rates.keySet()) {
            double value = b.cash(ccy);
            totalCash += convert(value, ccy, base);
            availCash += convert(b.available(ccy), ccy, base);
            osBuy += convert(value - b.available(ccy), ccy, base);
            if (value < 0) {
                debt += convert(-value, ccy, base);
            }
            Map<String, String> c = new LinkedHashMap<>();
            c.put("currency", ccy);
            c.put("name", currencyName(ccy));
            c.put("value", money(value));
            cash.add(c);
        }
        double ipoHold = 0;
        for (JsonObject a : b.ipoApplications.values()) {
            if ("0".equals(a.get("status").getAsString())) {
                ipoHold += convert(a.get("own_amt").getAsDouble(), "HKD", base);
            }
        }
        double mktValue = 0;
        double pl = 0;
        List<Map<String, String>> products = new ArrayList<>();
        for (Position p : b.positions.values()) {
            double price = price(p.in);
            String ccy = currency(p.in);
            double value = p.qty * price;
            mktValue += convert(value, ccy, base);
            pl += convert((price - p.cost) * p.qty, ccy, base);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("exchange", exchangeCode(p.in));
            m.put("symbol", p.in.code);
            m.put("name", p.in.name);
            m.put("name_en", p.in.code);
            m.put("price", Market.round(price, p.in.decimals) + "");
            m.put("qty", String.valueOf(p.qty));
            m.put("avg_cost", String.format("%.3f", p.cost));
            m.put("mkt_value", money(value));
            m.put("hold_profit_loss_usd", money(convert((price - p.cost) * p.qty, ccy, "USD")));
            m.put("asset_type", "STK");
            m.put("market", p.in.market);
            m.put("loan_percent", "0");
            m.put("margin_value", "0.00");
            m.put("level", "0");
            m.put("avail_sell_qty", String.valueOf(b.availableToSell(p.in)));
            m.put("price_usd", String.format("%.3f", convert(price, ccy, "USD")));
            m.put("mkt_value_usd", money(convert(value, ccy, "USD")));
            m.put("avg_cost_usd", String.format("%.3f", convert(p.cost, ccy, "USD")));
            m.put("ccy", ccy);
            m.put("rate", String.format("%.6f", rate(ccy, base)));
            m.put("ei", p.in.code);
            products.add(m);
        }
        double asset = totalCash + mktValue;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("base_ccy", base);
        d.put("total_avail_cash", money(availCash));
        d.put("total_avail_cash_usd", money(convert(availCash, base, "USD")));
        d.put("total_avail_margin", money(availCash));
        d.put("avail_pp", money(availCash));
        d.put("avail_pp_usd", money(convert(availCash, base, "USD")));
        d.put("used_pp", money(osBuy));
        d.put("used_pp_usd", money(convert(osBuy, base, "USD")));
        d.put("used_margin_value", "0.00");
        d.put("used_margin_value_usd", "0.00");
        d.put("ipo_hold", money(ipoHold));
        d.put("ipo_hold_usd", money(convert(ipoHold, base, "USD")));
        d.put("ipo_pending", money(ipoHold));
        d.put("os_buy", money(osBuy));
        d.put("os_buy_usd", money(convert(osBuy, base, "USD")));
        d.put("arrears", debt > 0 ? "1" : "0");
        d.put("arrears_amount", money(debt));
        d.put("accrued_cash", "0.00");
        d.put("cost_to_close", "0.00");
        // margin use: debt against the positions' value
        double pct = mktValue > 0 ? debt / mktValue * 100 : 0;
        d.put("margin_pct", String.format("%.2f", pct));
        d.put("first_threshold", "70");
        d.put("second_threshold", "80");
        d.put("third_threshold", "90");
        // IB's grade: 0 safe, 1 high risk, 2 extreme risk
        d.put("safe_grade", pct < 70 ? "0" : pct < 80 ? "1" : "2");
        d.put("limit", money(0));
        d.put("t_plus_0", "0");
        d.put("rate", String.format("%.6f", rate("USD", base)));
        d.put("usd_cny_rate", String.format("%.6f", rate("USD", "CNY")));
        d.put("hkd_cny_rate", String.format("%.6f", rate("HKD", "CNY")));
        d.put("total_asset_cash", money(asset));
        d.put("total_asset_cash_usd", money(convert(asset, base, "USD")));
        d.put("total_mkt_value", money(mktValue));
        d.put("total_mkt_value_s", money(mktValue));
        d.put("total_mkt_value_usd", money(convert(mktValue, base, "USD")));
        d.put("total_pl", money(pl));
        // IB's excess liquidity by day and overnight: equity over 25% and 30% maintenance margin
        d.put("day_wind", money(asset - mktValue * 0.25));
        d.put("night_wind", money(asset - mktValue * 0.30));
        d.put("avail_exchange", "USD".equals(base) ? 1 : 0);
        d.put("cash", cash);
        d.put("products", products);
        return d;
    }

    static String money(double v) {
        return String.format("%.2f", Math.round(v * 100) / 100.0);
    }
}
