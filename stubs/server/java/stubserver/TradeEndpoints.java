/*
 * Handlers for the trade paths of the broker hosts, registered on the Router, answer in memory
 * from the login token's Trading.Book. Every handler except the Saxo web login first calls
 * session, which checks the login token through Store, or traded, which also needs a trade token
 * that Store bound to that login token, and each stops once that has sent 1001 or 1101. A trade
 * login runs through clientAuth, then secondAuth or validateIdCard when clientAuth handed out a
 * random code, and ends in tradeToken, which clears that code. Placing and changing orders sweep
 * the book and check it under a lock on the Trading object.
 */
package stubserver;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Trading on the three broker hosts (TRADE for HK, T2 for IB, T3 for Saxo): the trade login
 * and trade passwords, the account summary, orders, fees, order and cash history, IB currency
 * exchange, dividends, HSGT authorisation and the account upgrade. The book is the one of the
 * login token's account. Errors as the app reads them: 1001 an invalid login token, 1101 no or
 * an invalid trade token (the trade login again), 1113 the trade login locked, 1110 currency
 * exchange closed, 1111 not enough of another currency to repay, 1112 nothing to repay.
 */
final class TradeEndpoints implements Endpoints {
    static final int TRADE_TOKEN_INVALID = 1101;
    static final int WRONG_TRADE_PASSWORD = 1106;
    static final int TRADE_LOCKED = 1113;
    static final int EXCHANGE_CLOSED = 1110;
    static final int REPAY_NEEDS_EXCHANGE = 1111;
    static final int NOTHING_TO_REPAY = 1112;
    static final int ORDER_REFUSED = 1201;

    private final Store store;
    private final Trading trading;

    TradeEndpoints(Store store, Trading trading) {
        this.store = store;
        this.trading = trading;
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.BROKERS, "/trade/index/clientAuth", this::clientAuth);
        router.on(Hosts.TRADE, "/trade/index/client2ndAuth", this::secondAuth);
        router.on(Hosts.TRADE, "/user/index/validateIDCard", this::validateIdCard);
        router.on(Hosts.BROKERS, "/trade/finger/open", this::fingerOpen);
        router.on(Hosts.BROKERS, "/trade/finger/close", this::fingerClose);
        router.on(Hosts.BROKERS, "/trade/finger/login", this::fingerLogin);
        router.on(Hosts.BROKERS, "/trade/index/initialPwd", this::initialPassword);
        router.on(Hosts.BROKERS, "/trade/index/chgPwd", this::changePassword);
        router.on(Hosts.BROKERS, "/trade/index/resetPwd", this::resetPassword);
        router.on(Hosts.BROKERS, "/trade/index/portfolio", this::portfolio);
        router.on(Hosts.BROKERS, "/trade/index/portfolioSymbol", this::portfolioSymbol);
        router.on(Hosts.BROKERS, "/trade/index/orderCharge", this::orderCharge);
        router.on(Hosts.BROKERS, "/trade/index/orderActionAdd", this::orderAdd);
        router.on(Hosts.BROKERS, "/trade/index/orderActionUpdate", this::orderUpdate);
        router.on(Hosts.BROKERS, "/trade/index/orderActionCancel", this::orderCancel);
        router.on(Hosts.BROKERS, "/trade/index/todayOrder", this::todayOrders);
        router.on(Hosts.BROKERS, "/trade/index/historyOrder", this::historyOrders);
        router.on(Hosts.BROKERS, "/trade/index/orderDetail", this::orderDetail);
        router.on(Hosts.BROKERS, "/trade/index/cashIo", this::cashIo);
        router.on(Hosts.T2, "/trade/ib/ccy_exchanges", this::exchangeInfo);
        router.on(Hosts.T2, "/trade/ib/ccy_rate", this::exchangeRate);
        router.on(Hosts.T2, "/trade/ib/swap", this::swap);
        router.on(Hosts.T2, "/trade/ib/is_open", this::exchangeOpen);
        router.on(Hosts.T2, "/trade/ib/instant_repay", this::repayStyle);
        router.on(Hosts.T2, "/trade/ib/ccy_orders", this::swapRecords);
        router.on(Hosts.T2, "/trade/ib/devidend_report", this::dividends);
        router.on(Hosts.T3, "/trade/index/devidend_report", this::dividends);
        router.on(Hosts.T3, "/trade/index/cashInfo", this::saxoCashInfo);
        router.on(Hosts.T3, "/saxo/login", this::saxoWebLogin);
        router.on(Hosts.TRADE, "/trade/index/hsgt_status", this::hsgtStatus);
        router.on(Hosts.TRADE, "/trade/index/hsgtAuthorize", this::hsgtAuthorize);
        router.on(Hosts.TRADE, "/app/account_upgrade", this::accountUpgrade);
        router.on(Hosts.TRADE, "/App/AccountUpgrade/hsgt", this::hsgtUpgrade);
    }

    // ---- sessions ----

    /** The login token's session, or null after replying 1001. */
    private Store.Session session(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return s;
    }

    /** The session when the trade token holds too, or null after replying 1001 or 1101. */
    private Store.Session traded(Call call) throws IOException {
        Store.Session s = session(call);
        if (s != null && !store.isTradeToken(call.param("token"), call.param("tradeToken"))) {
            call.fail(TRADE_TOKEN_INVALID, "交易登录已失效，请重新登录交易账户");
            return null;
        }
        return s;
    }

    private void tradeToken(Call call, Trading.Book b, String info) throws IOException {
        Map<String, String> auth = new LinkedHashMap<>();
        auth.put("tradeToken", store.issueTradeToken(call.param("token")));
        auth.put("random_code", "");
        b.randomCode = null;
        call.ok(auth, info);
    }

    // ---- trade login ----

    /**
     * token, password (Base64 of the salt and the trade password). An HK account with second
     * authentication gets a random code and an SMS code to its mobile instead of a trade token.
     */
    private void clientAuth(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        if (!trading.hasPassword(b)) {
            call.fail(1, "请先设置交易密码");
            return;
        }
        if (b.failures >= Trading.TRADE_PASSWORD_TRIES) {
            call.fail(TRADE_LOCKED, "交易密码错误次数过多，账户已锁定，请重置交易密码");
            return;
        }
        if (!trading.checkPassword(b, Store.clientPassword(call.param("password", "")))) {
            b.failures++;
            if (b.failures >= Trading.TRADE_PASSWORD_TRIES) {
                call.fail(TRADE_LOCKED, "交易密码错误次数过多，账户已锁定，请重置交易密码");
            } else {
                call.fail(WRONG_TRADE_PASSWORD, "交易密码错误，还可尝试" + (Trading.TRADE_PASSWORD_TRIES - b.failures) + "次");
            }
            return;
        }
        b.failures = 0;
        if ("FDHongKong".equals(s.account.get("broker").getAsString()) && s.account.has("second_auth")
                && s.account.get("second_auth").getAsInt() == 1) {
            b.randomCode = trading.newSecret();
            store.issueSmsCode(s.person.region, s.person.mobile);
            Map<String, String> auth = new LinkedHashMap<>();
            auth.put("tradeToken", "");
            auth.put("random_code", b.randomCode);
            call.ok(auth, "验证码已发送至" + s.person.mobile);
            return;
        }
        tradeToken(call, b, "交易登录成功");
    }

    /** token, sms_code, random_code: the second step of the HK trade login. */
    private void secondAuth(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        if (b.randomCode == null || !b.randomCode.equals(call.param("random_code"))) {
            call.fail(1, "请重新输入交易密码");
            return;
        }
        if (!store.checkSmsCode(s.person.region, s.person.mobile, call.param("sms_code", "").trim())) {
            call.fail(1, "短信验证码错误");
            return;
        }
        tradeToken(call, b, "交易登录成功");
    }

    /**
     * token, id_card[, random_code]: checks the holder's ID number. With the random code of the
     * trade login it ends that login (a trade token); without, it allows a trade password reset.
     */
    private void validateIdCard(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        String given = call.param("id_card", "").replaceAll("[^0-9A-Za-z]", "");
        if (b.idCard.isEmpty() || !b.idCard.replaceAll("[^0-9A-Za-z]", "").equalsIgnoreCase(given)) {
            call.fail(1, "证件号码不正确");
            return;
        }
        String random = call.param("random_code", "");
        if (!random.isEmpty()) {
            if (!random.equals(b.randomCode)) {
                call.fail(1, "请重新输入交易密码");
                return;
            }
            tradeToken(call, b, "验证成功");
            return;
        }
        b.idChecked = true;
        call.ok("", "验证成功");
    }

    /** token: turns fingerprint trade login on; the reply's finger_token logs in later. */
    private void fingerOpen(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        b.fingerToken = trading.newSecret();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("finger_token", b.fingerToken);
        call.ok(data, "指纹登录已开启");
    }

    private void fingerClose(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        trading.book(s.account).fingerToken = null;
        call.ok(null, "指纹登录已关闭");
    }

    /** token, finger_token: a trade token while the fingerprint login is on. */
    private void fingerLogin(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        if (b.fingerToken == null || !b.fingerToken.equals(call.param("finger_token"))) {
            call.fail(1, "指纹登录已失效，请使用交易密码登录");
            return;
        }
        tradeToken(call, b, "交易登录成功");
    }

    // ---- trade passwords ----

    /** token, password: the first trade password; the reply is a trade token. */
    private void initialPassword(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        String password = Store.clientPassword(call.param("password", ""));
        if (trading.hasPassword(b)) {
            call.fail(1, "交易密码已设置");
            return;
        }
        if (!Trading.isValidPassword(password)) {
            call.fail(1, "交易密码须为6-16位");
            return;
        }
        trading.setPassword(b, password);
        s.account.addProperty("set_trade_pwd", 1);
        tradeToken(call, b, "交易密码设置成功");
    }

    /** token, tradeToken, old_pwd, new_pwd. */
    private void changePassword(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        String next = Store.clientPassword(call.param("new_pwd", ""));
        if (!trading.checkPassword(b, Store.clientPassword(call.param("old_pwd", "")))) {
            call.fail(WRONG_TRADE_PASSWORD, "原交易密码错误");
            return;
        }
        if (!Trading.isValidPassword(next)) {
            call.fail(1, "交易密码须为6-16位");
            return;
        }
        trading.setPassword(b, next);
        call.ok("", "交易密码修改成功");
    }

    /** token, after the ID check: a new trade password goes to the holder's e-mail. */
    private void resetPassword(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        if (!b.idChecked) {
            call.fail(1, "请先验证证件号码");
            return;
        }
        b.idChecked = false;
        String email = s.person.profile.has("email") ? s.person.profile.get("email").getAsString() : "";
        if (email.isEmpty()) {
            call.fail(1, "账户未登记邮箱，请联系客服");
            return;
        }
        trading.resetPassword(b, email);
        call.ok("", "新交易密码已发送至" + email.replaceFirst("^(.).*@", "$1***@"));
    }

    // ---- the account ----

    /** token, tradeToken, force: the account summary with its positions. */
    private void portfolio(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s != null) {
            call.ok(trading.portfolio(trading.book(s.account)));
        }
    }

    /** token, tradeToken, symbol, exchange: the cash an IPO application can use (AvailFund). */
    private void portfolioSymbol(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        trading.sweep(b);
        double total = 0;
        for (String ccy : new ArrayList<>(b.cash.keySet())) {
            total += trading.convert(b.available(ccy), ccy, "HKD");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("avail_cash_hkd", Trading.money(b.available("HKD")));
        data.put("total_avail_cash", Trading.money(total));
        call.ok(data);
    }

    /**
     * The fees of a trade: token, bs_flag, price, qty and symbol with exchange (POST) or
     * product_code with exchange_code (GET). The order screen reads the charges under "list".
     */
    private void orderCharge(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Market.Instrument in = trading.instrument(call.param("exchange", call.param("exchange_code")),
                call.param("symbol", call.param("product_code")));
        if (in == null) {
            call.fail(1, "证券代码不存在");
            return;
        }
        double price = number(call.param("price"));
        long qty = (long) number(call.param("qty"));
        if (price <= 0) {
            price = trading.price(in);
        }
        Map<String, Double> charges = Trading.charges(in, "B".equals(call.param("bs_flag")), qty, price);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ccy", Trading.currency(in));
        data.put("amount", Trading.money(qty * price));
        data.put("total", Trading.money(Trading.total(charges)));
        data.put("list", chargeInfo(charges));
        call.ok(data);
    }

    private static List<Map<String, String>> chargeInfo(Map<String, Double> charges) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Double> e : charges.entrySet()) {
            Map<String, String> c = new LinkedHashMap<>();
            c.put("name", e.getKey());
            c.put("amt", Trading.money(e.getValue()));
            list.add(c);
        }
        return list;
    }

    /**
     * token, tradeToken, exchange, bs_flag (B or S), symbol, order_type (L, M…), price, qty,
     * asset_type: a buy needs the cash (with fees) free, a sell the shares; none on a day the market is closed.
     */
    private void orderAdd(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        Market.Instrument in = trading.instrument(call.param("exchange"), call.param("symbol"));
        String side = call.param("bs_flag", "");
        if (in == null || !(side.equals("B") || side.equals("S"))) {
            call.fail(ORDER_REFUSED, in == null ? "证券代码不存在" : "买卖方向不正确");
            return;
        }
        if (!isExchangeOpen()) {
            call.fail(ORDER_REFUSED, "今日休市，非交易日不接受委托");
            return;
        }
        String type = call.param("order_type", "L");
        double price = number(call.param("price"));
        long qty = (long) number(call.param("qty"));
        Trading.Order o;
        synchronized (trading) {
            trading.sweep(b);
            String refused = trading.check(b, in, side, type, price, qty);
            if (refused != null) {
                call.fail(ORDER_REFUSED, refused);
                return;
            }
            o = trading.place(b, in, side, type, price, qty);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("order_no", o.no);
        data.put("order_status", o.status);
        call.ok(data, "FEX".equals(o.status) ? "委托已成交" : "委托已提交");
    }

    /** token, tradeToken, order_no, price, qty: changes a waiting order. */
    private void orderUpdate(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        synchronized (trading) {
            trading.sweep(b);
            Trading.Order o = trading.order(b, call.param("order_no", ""));
            if (o == null || !Trading.isOpen(o)) {
                call.fail(ORDER_REFUSED, o == null ? "委托不存在" : "委托已不可修改");
                return;
            }
            double price = number(call.param("price"));
            long qty = (long) number(call.param("qty"));
            if (qty <= o.filled || qty % o.in.lot != 0 || price <= 0) {
                call.fail(ORDER_REFUSED, "价格或数量不正确");
                return;
            }
            double heldBefore = o.held;
            long left = qty - o.filled;
            if ("B".equals(o.side)) {
                double need = left * price + Trading.total(Trading.charges(o.in, true, left, price));
                if (b.available(Trading.currency(o.in)) + heldBefore < need - 1e-6) {
                    call.fail(ORDER_REFUSED, "可用资金不足");
                    return;
                }
            } else if (b.availableToSell(o.in) + (o.qty - o.filled) < left) {
                call.fail(ORDER_REFUSED, "可卖数量不足");
                return;
            }
            trading.update(b, o, price, qty);
            call.ok(order(o), "改单成功");
        }
    }

    /** token, tradeToken, order_no. */
    private void orderCancel(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        trading.sweep(b);
        Trading.Order o = trading.order(b, call.param("order_no", ""));
        if (o == null || !trading.cancel(b, o)) {
            call.fail(ORDER_REFUSED, o == null ? "委托不存在" : "委托已成交或已撤销");
            return;
        }
        call.ok("", "撤单成功");
    }

    /** token, category: today's orders, all (0), waiting (2) or done (3), newest first: {list}. */
    private void todayOrders(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        trading.sweep(b);
        String category = call.param("category", "0");
        LocalDate today = LocalDate.now(Trading.ZONE);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (trading) {
            for (int i = b.orders.size() - 1; i >= 0; i--) {
                Trading.Order o = b.orders.get(i);
                boolean open = Trading.isOpen(o);
                if (o.created.toLocalDate().equals(today)
                        && (category.equals("2") ? open : !category.equals("3") || !open)) {
                    list.add(order(o));
                }
            }
        }
        call.ok(listOf(list));
    }

    /**
     * token, tradeToken, from_trade_date, to_trade_date, category (0 orders, 1 deals), page,
     * page_size: {list}, newest first.
     */
    private void historyOrders(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        trading.sweep(b);
        LocalDate from = date(call.param("from_trade_date"), LocalDate.MIN);
        LocalDate to = date(call.param("to_trade_date"), LocalDate.MAX);
        boolean deals = "1".equals(call.param("category"));
        List<Map<String, Object>> all = new ArrayList<>();
        synchronized (trading) {
            for (int i = b.orders.size() - 1; i >= 0; i--) {
                Trading.Order o = b.orders.get(i);
                LocalDate day = o.created.toLocalDate();
                if (!day.isBefore(from) && !day.isAfter(to) && (!deals || o.filled > 0)) {
                    all.add(order(o));
                }
            }
        }
        call.ok(listOf(page(all, call.intParam("page", 1), call.intParam("page_size", 20))));
    }

    /** token, order_no: one order with its charges. */
    private void orderDetail(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        trading.sweep(b);
        Trading.Order o = trading.order(b, call.param("order_no", ""));
        if (o == null) {
            call.fail(1, "委托不存在");
            return;
        }
        call.ok(order(o));
    }

    /** token, tradeToken, from_trade_date, type (1 in, 2 out): {list: [{list: [FundHistory]}]}. */
    private void cashIo(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        LocalDate from = date(call.param("from_trade_date"), LocalDate.MIN);
        String type = call.param("type", "");
        Map<String, List<JsonObject>> byMonth = new LinkedHashMap<>();
        List<JsonObject> records = new ArrayList<>(b.cashIo);
        records.sort((x, y) -> y.get("create_time").getAsString().compareTo(x.get("create_time").getAsString()));
        for (JsonObject r : records) {
            String time = r.get("create_time").getAsString();
            if (!LocalDate.parse(time.substring(0, 10)).isBefore(from)
                    && (type.isEmpty() || type.equals(r.get("type").getAsString()))) {
                byMonth.computeIfAbsent(time.substring(0, 7), k -> new ArrayList<>()).add(r);
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (List<JsonObject> month : byMonth.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("list", month);
            list.add(m);
        }
        call.ok(listOf(list));
    }

    // ---- IB currency exchange ----

    /** token: balances and the currencies each can be exchanged into (IBExchangeInfo). */
    private void exchangeInfo(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        List<String> ccys = new ArrayList<>(List.of("USD", "HKD", "CNY"));
        List<Map<String, Object>> cash = new ArrayList<>();
        List<Map<String, Object>> sections = new ArrayList<>();
        for (String ccy : ccys) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("currency", ccy);
            c.put("name", Trading.currencyName(ccy));
            c.put("value", Math.round(b.cash(ccy) * 100) / 100.0);
            cash.add(c);
            List<Map<String, String>> options = new ArrayList<>();
            for (String to : ccys) {
                if (!to.equals(ccy)) {
                    Map<String, String> o = new LinkedHashMap<>();
                    o.put("ccy", to);
                    o.put("ccy_name", Trading.currencyName(to));
                    options.add(o);
                }
            }
            Map<String, Object> section = new LinkedHashMap<>();
            section.put("currency", ccy);
            section.put("name", Trading.currencyName(ccy));
            section.put("options", options);
            sections.add(section);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_summer_time", isUsSummerTime(LocalDate.now()) ? 1 : 0);
        data.put("base_ccy", b.baseCcy);
        data.put("cash", cash);
        data.put("sections", sections);
        call.ok(data);
    }

    /** US daylight saving: the second Sunday of March to the first Sunday of November. */
    static boolean isUsSummerTime(LocalDate d) {
        LocalDate start = LocalDate.of(d.getYear(), 3, 1);
        while (start.getDayOfWeek() != DayOfWeek.SUNDAY) {
            start = start.plusDays(1);
        }
        start = start.plusWeeks(1);
        LocalDate end = LocalDate.of(d.getYear(), 11, 1);
        while (end.getDayOfWeek() != DayOfWeek.SUNDAY) {
            end = end.plusDays(1);
        }
        return !d.isBefore(start) && d.isBefore(end);
    }

    /** token, from_ccy, to_ccy: {rate}. */
    private void exchangeRate(Call call) throws IOException {
        if (session(call) == null) {
            return;
        }
        String from = call.param("from_ccy");
        String to = call.param("to_ccy");
        if (!trading.knowsCurrency(from) || !trading.knowsCurrency(to)) {
            call.fail(1, "不支持的币种");
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("rate", String.format("%.6f", trading.rate(from, to)));
        call.ok(data);
    }

    /** token, tradeToken, from_ccy, to_ccy, qty (of to_ccy): exchanges at the fixed rate. */
    private void swap(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        String from = call.param("from_ccy");
        String to = call.param("to_ccy");
        if (!isExchangeOpen()) {
            call.fail(EXCHANGE_CLOSED, "货币兑换仅在交易日开放");
            return;
        }
        if (!trading.knowsCurrency(from) || !trading.knowsCurrency(to) || from.equals(to)) {
            call.fail(1, "不支持的币种");
            return;
        }
        double qty = number(call.param("qty"));
        Trading.Book b = trading.book(s.account);
        if (!trading.swap(b, from, to, qty)) {
            call.fail(1, qty <= 0 ? "请输入兑换金额" : "可兑换余额不足");
            return;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("rate", String.format("%.6f", trading.rate(from, to)));
        call.ok(data, "兑换成功");
    }

    /** Orders and currency exchange: open on weekdays in Hong Kong; the property stubserver.today (yyyy-MM-dd) sets the day. */
    private static boolean isExchangeOpen() {
        String today = System.getProperty("stubserver.today");
        DayOfWeek d = (today == null ? LocalDate.now(Trading.ZONE) : LocalDate.parse(today)).getDayOfWeek();
        return d != DayOfWeek.SATURDAY && d != DayOfWeek.SUNDAY;
    }

    /** token: whether currency exchange is open now (1110 when not). */
    private void exchangeOpen(Call call) throws IOException {
        if (session(call) == null) {
            return;
        }
        if (!isExchangeOpen()) {
            call.fail(EXCHANGE_CLOSED, "货币兑换仅在交易日开放，请于交易日再试");
            return;
        }
        call.ok("1");
    }

    /**
     * token, tradeToken, ccy (the currency in debt): the currency to pay with and the debt, the
     * amount to exchange into ccy (IBRepayStyle); 1112 when there is no debt, 1111 when no other currency covers it.
     */
    private void repayStyle(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        String target = call.param("ccy", "");
        double debt = -b.cash(target);
        if (!trading.knowsCurrency(target) || debt <= 0) {
            call.fail(NOTHING_TO_REPAY, "该币种没有需要偿还的欠款");
            return;
        }
        String best = null;
        for (String ccy : new ArrayList<>(b.cash.keySet())) {
            if (!ccy.equals(target) && b.available(ccy) >= trading.convert(debt, target, ccy)
                    && (best == null || trading.convert(b.available(ccy), ccy, "USD") > trading.convert(b.available(best), best, "USD"))) {
                best = ccy;
            }
        }
        if (best == null) {
            call.fail(REPAY_NEEDS_EXCHANGE, "其他币种余额不足以偿还欠款，请先存入资金或兑换");
            return;
        }
        double amount = Math.ceil(trading.convert(debt, target, best) * 100) / 100.0;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("ccy", best);
        data.put("base_ccy_name", Trading.currencyName(best));
        data.put("amount", Trading.money(debt));
        call.ok(data, "将使用" + Trading.money(amount) + Trading.currencyName(best) + "偿还"
                + Trading.money(debt) + Trading.currencyName(target) + "欠款");
    }

    /** token, from_date, to_date: the exchanges of the period (SwapRecord). */
    private void swapRecords(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        LocalDate from = date(call.param("from_date"), LocalDate.MIN);
        LocalDate to = date(call.param("to_date"), LocalDate.MAX);
        List<JsonObject> list = new ArrayList<>();
        List<Map<String, String>> in = new ArrayList<>();
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (trading) {
            for (int i = b.swaps.size() - 1; i >= 0; i--) {
                JsonObject r = b.swaps.get(i);
                LocalDate day = LocalDate.parse(r.get("created_time").getAsString().substring(0, 10));
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    list.add(r);
                    addCurrency(out, r.get("from_ccy").getAsString());
                    addCurrency(in, r.get("to_ccy").getAsString());
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("in", in);
        data.put("out", out);
        data.put("list", list);
        call.ok(data);
    }

    private static void addCurrency(List<Map<String, String>> list, String ccy) {
        for (Map<String, String> c : list) {
            if (c.get("ccy").equals(ccy)) {
                return;
            }
        }
        Map<String, String> c = new LinkedHashMap<>();
        c.put("ccy", ccy);
        c.put("name", Trading.currencyName(ccy));
        list.add(c);
    }

    /** from_trade_date, to_trade_date, token: the dividends paid in the period: {list}. */
    private void dividends(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        LocalDate from = date(call.param("from_trade_date"), LocalDate.MIN);
        LocalDate to = date(call.param("to_trade_date"), LocalDate.MAX);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : b.dividends) {
            LocalDate day = LocalDate.parse(d.get("pay_date").getAsString());
            if (!day.isBefore(from) && !day.isAfter(to)) {
                list.add(d);
            }
        }
        call.ok(listOf(list));
    }

    /**
     * token (a Saxo account): whether money came in and whether it has logged in on the Saxo web
     * login (SaxoIndexCashInfo), with the account's details.
     */
    private void saxoCashInfo(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        boolean cashIn = false;
        for (JsonObject r : b.cashIo) {
            cashIn |= "1".equals(r.get("type").getAsString()) && "Y".equals(r.get("status").getAsString());
        }
        List<Map<String, String>> info = new ArrayList<>();
        info.add(info("账户号码", s.account.get("trade_account").getAsString(), "入金时请填写此账户号码"));
        info.add(info("账户名称", s.account.get("full_name").getAsString(), ""));
        info.add(info("账户币种", b.baseCcy, ""));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("has_cash_in", cashIn ? "1" : "0");
        data.put("first_login", s.account.has("first_login") ? s.account.get("first_login").getAsString() : "0");
        data.put("notice", cashIn ? "" : "您的账户尚未入金，入金到账后即可开始交易");
        data.put("info", info);
        call.ok(data);
    }

    /**
     * The Saxo web login (the user record's saxo_login_url): GET uid shows the form, POST uid and
     * password (the trade password) logs in, after which the account is ready (saxo_login 1,
     * first_login 1).
     */
    private void saxoWebLogin(Call call) throws IOException {
        JsonObject account = store.account(call.param("uid", ""));
        if (account == null || !"FDSaxo".equals(account.get("broker").getAsString())) {
            html(call, 404, "<p>账户不存在</p>");
            return;
        }
        String form = "<form method=\"post\"><input type=\"hidden\" name=\"uid\" value=\""
                + account.get("uid").getAsString() + "\"><p>" + account.get("trade_account").getAsString()
                + "</p><input type=\"password\" name=\"password\"><button type=\"submit\">登录</button></form>";
        if (!"POST".equals(call.method)) {
            html(call, 200, form);
            return;
        }
        Trading.Book b = trading.book(account);
        if (!trading.checkPassword(b, call.param("password"))) {
            html(call, 200, "<p>密码错误</p>" + form);
            return;
        }
        account.addProperty("saxo_login", 1);
        account.addProperty("first_login", "1");
        html(call, 200, "<p>登录成功</p>");
    }

    private static void html(Call call, int status, String body) throws IOException {
        call.send(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Map<String, String> info(String label, String name, String remark) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("label", label);
        m.put("name", name);
        m.put("remark", remark);
        return m;
    }

    // ---- HSGT and the account upgrade ----

    /** token: {is_need_authorize (1 to authorise, 2 authorised), msg} (HSGTAuthInfo). */
    private void hsgtStatus(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        boolean done = trading.book(s.account).hsgtAuthorised;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("is_need_authorize", done ? "2" : "1");
        data.put("msg", done ? "已授权" : "买卖沪深港通股票前，请先授权");
        call.ok(data);
    }

    /** token, status (1 authorise, 0 withdraw). */
    private void hsgtAuthorize(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        trading.book(s.account).hsgtAuthorised = call.intParam("status", 0) == 1;
        call.ok(null, call.intParam("status", 0) == 1 ? "授权成功" : "已取消授权");
    }

    /**
     * token: asks for the upgrade from a cash to a margin account. upgrade_status as the app
     * reads it: 0 a margin account, 1 a cash account not applied, 2 applied (in review).
     */
    private void accountUpgrade(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        if (!"1".equals(str(s.account, "upgrade_status"))) {
            call.fail(1, "0".equals(str(s.account, "upgrade_status")) ? "账户已是保证金账户" : "已提交升级申请");
            return;
        }
        s.account.addProperty("upgrade_status", "2");
        call.ok(null, "升级申请已提交");
    }

    /** token: asks for HSGT trading; upgrade_status_hsgt 0 open, 1 not applied, 2 applied. */
    private void hsgtUpgrade(Call call) throws IOException {
        Store.Session s = session(call);
        if (s == null) {
            return;
        }
        if (!"1".equals(str(s.account, "upgrade_status_hsgt"))) {
            call.fail(1, "2".equals(str(s.account, "upgrade_status_hsgt")) ? "已提交开通申请" : "已开通沪深港通交易");
            return;
        }
        s.account.addProperty("upgrade_status_hsgt", "2");
        call.ok(null, "开通申请已提交");
    }

    // ---- helpers ----

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "0" : e.getAsString();
    }

    /** The order record the app reads (model.trade.Order). */
    private static Map<String, Object> order(Trading.Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean buy = "B".equals(o.side);
        m.put("order_no", o.no);
        m.put("name", o.in.name);
        m.put("symbol", o.in.code);
        m.put("market", o.in.market);
        m.put("exchange", Trading.exchangeCode(o.in));
        m.put("ei", o.in.code);
        m.put("asset_type", "STK");
        m.put("bs_flag", o.side);
        m.put("bs_desc", buy ? "买入" : "卖出");
        m.put("order_type", o.type);
        m.put("order_type_desc", Trading.isMarket(o.type) ? "市价单" : "限价单");
        m.put("price", o.price > 0 ? String.valueOf(o.price) : "0");
        m.put("qty", String.valueOf(o.qty));
        m.put("exec_price", o.filled > 0 ? String.format("%.3f", o.execPrice) : "0");
        m.put("exec_qty", String.valueOf(o.filled));
        m.put("outstand_qty", String.valueOf(Trading.isOpen(o) ? o.qty - o.filled : 0));
        m.put("tif", "DAY");
        m.put("ccy_name", Trading.currencyName(Trading.currency(o.in)));
        m.put("create_time", o.created.format(Trading.TIME));
        m.put("updated_time", o.updated.format(Trading.TIME));
        m.put("reject_reason", "REJ".equals(o.status) ? "可用资金不足" : "");
        m.put("order_status", o.status);
        m.put("order_status_desc", statusDesc(o.status));
        m.put("enable_cancel", Trading.isOpen(o) ? "1" : "0");
        m.put("charge_info", chargeInfo(o.filled > 0
                ? Trading.charges(o.in, buy, o.filled, o.execPrice) : new LinkedHashMap<>()));
        return m;
    }

    private static String statusDesc(String status) {
        switch (status) {
            case "NEW":
                return "等待成交";
            case "PEX":
                return "部分成交";
            case "FEX":
                return "全部成交";
            case "CAN":
                return "已撤单";
            default:
                return "已拒绝";
        }
    }

    static Map<String, Object> listOf(List<?> list) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        return data;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(size, 1));
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + Math.max(size, 1), all.size())));
    }

    /** A date given as yyyy-MM-dd or yyyyMMdd (its first part); the fallback when absent. */
    static LocalDate date(String s, LocalDate otherwise) {
        if (s == null || s.trim().isEmpty()) {
            return otherwise;
        }
        String t = s.trim();
        try {
            if (t.matches("\\d{8}.*")) {
                return LocalDate.of(Integer.parseInt(t.substring(0, 4)), Integer.parseInt(t.substring(4, 6)),
                        Integer.parseInt(t.substring(6, 8)));
            }
            return LocalDate.parse(t.substring(0, Math.min(10, t.length())).replace('/', '-'));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
