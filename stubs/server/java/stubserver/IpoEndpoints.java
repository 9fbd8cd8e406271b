package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * New shares (apitrade): the schedule, the shares open for subscription, those waiting to list
 * and those listed, one share's details, subscribing with cash or financing, the applications
 * and cancelling one. The "ipos" of the data file give each share's dates as days from today,
 * so where a share stands follows from the day. Errors as IPOTradeFragment reads them: 1501 not
 * enough cash, 1502 the subscription cannot be made (closed, or made already).
 */
final class IpoEndpoints implements Endpoints {
    static final int CASH_SHORT = 1501;
    static final int CANNOT_SUBSCRIBE = 1502;
    /** Brokerage, levies and trading fee on an application amount (1% + 0.0027% + 0.005%). */
    static final double APPLY_RATE = 0.010077;

    /** One new share, its dates fixed from today when the server starts. */
    static final class Ipo {
        String id;
        String symbol;
        String name;
        String industry;
        int lot;
        double priceLow;
        double priceHigh;
        double finalPrice;
        String shares;
        double subMultiples;
        double charge;
        double loanCharge;
        double interestRate;
        int maxMarginRatio;
        LocalDate start;
        LocalDate close;
        LocalDate allot;
        LocalDate listing;
    }

    private final Store store;
    private final Trading trading;
    private final List<Ipo> ipos = new ArrayList<>();

    IpoEndpoints(Store store, Trading trading, Data data) {
        this.store = store;
        this.trading = trading;
        LocalDate today = LocalDate.now(Trading.ZONE);
        for (JsonElement e : data.root.getAsJsonArray("ipos")) {
            JsonObject o = e.getAsJsonObject();
            Ipo i = new Ipo();
            i.id = o.get("id").getAsString();
            i.symbol = o.get("symbol").getAsString();
            i.name = o.get("name").getAsString();
            i.industry = o.get("industry").getAsString();
            i.lot = o.get("lot").getAsInt();
            i.priceLow = o.get("price_low").getAsDouble();
            i.priceHigh = o.get("price_high").getAsDouble();
            i.finalPrice = o.get("final_price").getAsDouble();
            i.shares = o.get("shares").getAsString();
            i.subMultiples = o.get("sub_multiples").getAsDouble();
            i.charge = o.get("charge").getAsDouble();
            i.loanCharge = o.get("loan_charge").getAsDouble();
            i.interestRate = o.get("interest_rate").getAsDouble();
            i.maxMarginRatio = o.get("max_margin_ratio").getAsInt();
            i.start = today.plusDays(o.get("start").getAsInt());
            i.close = today.plusDays(o.get("close").getAsInt());
            i.allot = today.plusDays(o.get("allot").getAsInt());
            i.listing = today.plusDays(o.get("listing").getAsInt());
            ipos.add(i);
        }
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.TRADE, "/trade/ipo/lists", this::lists);
        router.on(Hosts.TRADE, "/trade/ipo/plan_lists", this::planLists);
        router.on(Hosts.TRADE, "/trade/ipo/finish_lists", this::finishLists);
        router.on(Hosts.TRADE, "/trade/ipo/detail", this::detail);
        router.on(Hosts.TRADE, "/trade/ipo/today_num", this::todayNum);
        router.on(Hosts.TRADE, "/trade/ipo/add", this::add);
        router.on(Hosts.TRADE, "/trade/ipo/orders", this::orders);
        router.on(Hosts.TRADE, "/trade/ipo/cancel", this::cancel);
    }

    private static LocalDate today() {
        return LocalDate.now(Trading.ZONE);
    }

    private static boolean subscribing(Ipo i) {
        return !today().isBefore(i.start) && !today().isAfter(i.close);
    }

    /** Where a share stands (IpoInfo.process_status): 1 open, 2 closed, 3 allotted, 4 listed. */
    private static String process(Ipo i) {
        LocalDate t = today();
        return !t.isAfter(i.close) ? "1" : t.isBefore(i.allot) ? "2" : t.isBefore(i.listing) ? "3" : "4";
    }

    private Ipo find(String symbol) {
        for (Ipo i : ipos) {
            if (i.symbol.equals(symbol) || i.id.equals(symbol)) {
                return i;
            }
        }
        return null;
    }

    /** The amount of an application of qty shares at the top of the price range, with its fees. */
    static double amount(Ipo i, long qty) {
        return Math.round(qty * i.priceHigh * (1 + APPLY_RATE) * 100) / 100.0;
    }

    private static String range(Ipo i) {
        return i.priceLow == i.priceHigh ? String.format("%.2f", i.priceHigh)
                : String.format("%.2f-%.2f", i.priceLow, i.priceHigh);
    }

    /** The share as the app reads it (model.ipo.IpoInfo). */
    private Map<String, Object> info(Ipo i) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean allotted = !today().isBefore(i.allot);
        m.put("exchange_code", "HKEX");
        m.put("product_code", i.symbol);
        m.put("id", i.id);
        m.put("name", i.name);
        m.put("ccy", "HKD");
        m.put("info_url", "https://files.example/ipo/" + i.symbol + "/prospectus.pdf");
        m.put("interest_rate", String.valueOf(i.interestRate));
        m.put("interest_day", String.valueOf(ChronoUnit.DAYS.between(i.close, i.allot)));
        m.put("charge", String.format("%.2f", i.charge));
        m.put("loan_charge", String.format("%.2f", i.loanCharge));
        m.put("issued_shares", i.shares);
        // a single price: the list shows it and the trade screen parses it
        m.put("issue_price_range", String.format("%.2f", i.priceHigh));
        m.put("listing_date", i.listing.toString());
        m.put("allot_date", i.allot.toString());
        m.put("allot_price", allotted ? String.format("%.2f", i.finalPrice) : "");
        m.put("max_margin_ratio", String.valueOf(i.maxMarginRatio));
        m.put("remark", "");
        m.put("start_time", i.start + " 09:00:00");
        m.put("close_time", i.close + " 12:00:00");
        m.put("margin_close_time", i.close.minusDays(1) + " 17:00:00");
        m.put("other_loan_ratio", "");
        m.put("allow_web_cancel", "Y");
        m.put("waive_web_charge", "0");
        m.put("other_info_url", "");
        m.put("eipo", "1");
        m.put("close_time_eipo", i.close + " 12:00:00");
        long left = Math.max(0, ChronoUnit.DAYS.between(today(), i.close));
        m.put("remaining_days", String.valueOf(left));
        List<Map<String, String>> qtys = new ArrayList<>();
        for (int lots : new int[]{1, 2, 3, 4, 5, 10, 20, 50, 100}) {
            Map<String, String> q = new LinkedHashMap<>();
            q.put("id", String.valueOf(lots));
            q.put("qty", String.valueOf((long) lots * i.lot));
            q.put("amount", String.format("%.2f", amount(i, (long) lots * i.lot)));
            qtys.add(q);
        }
        m.put("qty_list", qtys);
        Map<String, String> stocks = new LinkedHashMap<>();
        stocks.put("sub_multiples", today().isAfter(i.close) ? String.valueOf(i.subMultiples) : "");
        stocks.put("allocation_app", allotted ? String.format("%.2f%%", Math.min(100, 1000 / i.subMultiples)) : "");
        m.put("aastocks", stocks);
        m.put("cms_api", null);
        m.put("true_price_range", allotted ? String.format("%.2f", i.finalPrice) : range(i));
        m.put("company_url", "https://cms.broker.example/company/" + i.symbol);
        m.put("remaining", left + (left == 1 ? " day" : " days"));
        m.put("app_true_listing_date", i.listing.toString());
        m.put("app_start_time", i.start.toString());
        m.put("app_allot_date", i.allot.toString());
        m.put("app_listing_date", i.listing.toString());
        m.put("app_apply_date", i.close.toString());
        m.put("app_close_time", i.close.toString());
        m.put("price", String.format("%.2f", i.priceHigh));
        m.put("process_status", process(i));
        return m;
    }

    /** token: the shares open for subscription now: {list}. */
    private void lists(Call call) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Ipo i : ipos) {
            if (subscribing(i)) {
                list.add(info(i));
            }
        }
        call.ok(TradeEndpoints.listOf(list));
    }

    /** token: the shares whose subscription is still to come (IPOScheduleData): {list}. */
    private void planLists(Call call) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        for (Ipo i : ipos) {
            if (today().isBefore(i.start)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("cn_planned_company_name", i.name);
                m.put("cn_planned_industry_name", i.industry);
                list.add(m);
            }
        }
        call.ok(TradeEndpoints.listOf(list));
    }

    /** token, type: closed and waiting to list (1) or listed (2) (IpoListInfo): {list}. */
    private void finishLists(Call call) throws IOException {
        int type = call.intParam("type", 1);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Ipo i : ipos) {
            boolean listed = !today().isBefore(i.listing);
            if (!today().isAfter(i.close) || listed != (type == 2)) {
                continue;
            }
            boolean allotted = !today().isBefore(i.allot);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", i.id);
            m.put("ipo_id", i.id);
            m.put("exchange_code", "HKEX");
            m.put("product_code", i.symbol);
            m.put("broker", "FDHongKong");
            m.put("name", i.name);
            m.put("ccy", "HKD");
            m.put("price", String.format("%.2f", i.priceHigh));
            m.put("max_margin_ratio", String.valueOf(i.maxMarginRatio));
            m.put("start_time", i.start + " 09:00:00");
            m.put("close_time", i.close + " 12:00:00");
            m.put("allot_date", i.allot.toString());
            m.put("listing_date", i.listing.toString());
            m.put("charge", String.format("%.2f", i.charge));
            m.put("loan_charge", String.format("%.2f", i.loanCharge));
            m.put("interest_rate", String.valueOf(i.interestRate));
            m.put("interest_day", String.valueOf(ChronoUnit.DAYS.between(i.close, i.allot)));
            m.put("info_url", "https://files.example/ipo/" + i.symbol + "/prospectus.pdf");
            m.put("remark", "");
            m.put("created_time", i.start + " 09:00:00");
            m.put("allow_web_cancel", "N");
            m.put("stock_level", "0");
            m.put("market", "HKEX");
            m.put("ei", i.symbol);
            m.put("sub_multiples", String.valueOf(i.subMultiples));
            m.put("true_issue_price", allotted ? String.format("%.2f", i.finalPrice) : "");
            m.put("true_listing_date", i.listing.toString());
            m.put("true_price_range", allotted ? String.format("%.2f", i.finalPrice) : range(i));
            list.add(m);
        }
        call.ok(TradeEndpoints.listOf(list));
    }

    /** ipo_id: one share. */
    private void detail(Call call) throws IOException {
        Ipo i = find(call.param("ipo_id", ""));
        if (i == null) {
            call.fail(1, "新股不存在");
            return;
        }
        call.ok(info(i));
    }

    /** token: the counts (IPONum) of the shares open for subscription (apply) and of those closed, waiting to list (market). */
    private void todayNum(Call call) throws IOException {
        int n = 0;
        int waiting = 0;
        for (Ipo i : ipos) {
            n += subscribing(i) ? 1 : 0;
            waiting += today().isAfter(i.close) && today().isBefore(i.listing) ? 1 : 0;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("apply", String.valueOf(n));
        data.put("market", String.valueOf(waiting));
        call.ok(data);
    }

    /**
     * token, tradeToken, exchange, symbol, qty, loan_ratio (0 for cash, else the financing
     * percentage): the own part (the amount less the loan, with the charge, the loan charge and
     * the loan's interest to the allotment day) comes off the HKD cash at once.
     */
    private void add(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Ipo i = find(call.param("symbol", ""));
        if (i == null || !subscribing(i)) {
            call.fail(CANNOT_SUBSCRIBE, i == null ? "新股不存在" : "该新股不在认购期内");
            return;
        }
        long qty = (long) TradeEndpoints.number(call.param("qty"));
        double ratio = TradeEndpoints.number(call.param("loan_ratio"));
        if (qty <= 0 || qty % i.lot != 0) {
            call.fail(1, "认购数量不正确");
            return;
        }
        if (ratio < 0 || ratio > i.maxMarginRatio) {
            call.fail(1, "融资比例不能超过" + i.maxMarginRatio + "%");
            return;
        }
        if (ratio > 0 && today().isAfter(i.close.minusDays(1))) {
            call.fail(CANNOT_SUBSCRIBE, "融资认购已截止，请使用现金认购");
            return;
        }
        Trading.Book b = trading.book(s.account);
        synchronized (trading) {
            JsonObject before = b.ipoApplications.get(i.symbol);
            if (before != null && !"-1".equals(before.get("status").getAsString())) {
                call.fail(CANNOT_SUBSCRIBE, "您已认购该新股，如需修改请先撤销");
                return;
            }
            double amount = amount(i, qty);
            double loan = Math.round(amount * ratio) / 100.0;
            long days = ChronoUnit.DAYS.between(i.close, i.allot);
            double interest = Math.round(loan * i.interestRate / 100 * days / 365 * 100) / 100.0;
            double own = amount - loan + i.charge + (loan > 0 ? i.loanCharge + interest : 0);
            if (b.available("HKD") < own - 1e-6) {
                call.fail(CASH_SHORT, "可用资金不足，本次认购需 " + Trading.money(own) + " 港元，可用 "
                        + Trading.money(Math.max(0, b.available("HKD"))) + " 港元");
                return;
            }
            b.cash.put("HKD", b.cash("HKD") - own);
            JsonObject a = new JsonObject();
            a.addProperty("ipo_id", i.id);
            a.addProperty("symbol", i.symbol);
            a.addProperty("apply_qty", qty);
            a.addProperty("apply_amt", amount);
            a.addProperty("loan_amt", loan);
            a.addProperty("interest", interest);
            a.addProperty("own_amt", own);
            a.addProperty("status", "0");
            a.addProperty("created_time", LocalDateTime.now(Trading.ZONE).format(Trading.TIME));
            b.ipoApplications.put(i.symbol, a);
        }
        call.ok("", "认购申请已提交");
    }

    /**
     * Allots an application on its allotment day: a share of the lots applied for that falls as
     * the subscription multiple rises; the part not allotted comes back, the loan is repaid
     * from it first.
     */
    private void settle(Trading.Book b, Ipo i, JsonObject a) {
        if (!"0".equals(a.get("status").getAsString()) || today().isBefore(i.allot)) {
            return;
        }
        long lots = a.get("apply_qty").getAsLong() / i.lot;
        long got = (long) Math.floor(lots * Math.min(1, 10 / i.subMultiples)) * i.lot;
        double cost = Math.round(got * i.finalPrice * (1 + APPLY_RATE) * 100) / 100.0;
        double refund = a.get("apply_amt").getAsDouble() - cost;
        b.cash.put("HKD", b.cash("HKD") + refund - a.get("loan_amt").getAsDouble());
        a.addProperty("actual_qty", got);
        a.addProperty("refund_amt", refund);
        a.addProperty("status", got > 0 ? "1" : "2");
    }

    /** token, page, page_size, type (1 applications, 2 cancelled ones): {list} (IpoOrderNew). */
    private void orders(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return;
        }
        boolean cancelled = call.intParam("type", 1) == 2;
        Trading.Book b = trading.book(s.account);
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (trading) {
            List<JsonObject> apps = new ArrayList<>(b.ipoApplications.values());
            for (int k = apps.size() - 1; k >= 0; k--) {
                JsonObject a = apps.get(k);
                Ipo i = find(a.get("symbol").getAsString());
                settle(b, i, a);
                String status = a.get("status").getAsString();
                if ("-1".equals(status) != cancelled) {
                    continue;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ipo_id", i.id);
                m.put("name", i.name);
                m.put("symbol", i.symbol);
                m.put("exchange_code", "HKEX");
                m.put("apply_qty", a.get("apply_qty").getAsString());
                m.put("actual_qty", a.has("actual_qty") ? a.get("actual_qty").getAsString() : "0");
                m.put("price", String.format("%.2f", today().isBefore(i.allot) ? i.priceHigh : i.finalPrice));
                m.put("apply_amt", Trading.money(a.get("apply_amt").getAsDouble()));
                m.put("loan_amt", Trading.money(a.get("loan_amt").getAsDouble()));
                m.put("listing_date", i.listing.toString());
                m.put("allot_date", i.allot.toString());
                m.put("status", status);
                m.put("refund_amt", a.has("refund_amt") ? Trading.money(a.get("refund_amt").getAsDouble()) : "0.00");
                m.put("close_time", i.close + " 12:00:00");
                m.put("apply_date", i.close.toString());
                m.put("frozen_date", a.get("created_time").getAsString().substring(0, 10));
                m.put("interest", Trading.money(a.get("interest").getAsDouble()));
                m.put("ipo_status", "0");
                m.put("process_status", cancelled ? "1" : process(i).equals("1") ? "1" : process(i));
                m.put("created_time", a.get("created_time").getAsString());
                m.put("true_listing_date", i.listing.toString());
                m.put("allow_web_cancel", !cancelled && subscribing(i) ? "Y" : "N");
                m.put("cancel_time", a.has("cancel_time") ? a.get("cancel_time").getAsString() : "");
                list.add(m);
            }
        }
        call.ok(TradeEndpoints.listOf(TradeEndpoints.page(list, call.intParam("page", 1), call.intParam("page_size", 20))));
    }

    /** token, tradeToken, exchange, symbol: withdraws an application while subscription is open. */
    private void cancel(Call call) throws IOException {
        Store.Session s = traded(call);
        if (s == null) {
            return;
        }
        Trading.Book b = trading.book(s.account);
        Ipo i = find(call.param("symbol", ""));
        synchronized (trading) {
            JsonObject a = i == null ? null : b.ipoApplications.get(i.symbol);
            if (a == null || !"0".equals(a.get("status").getAsString())) {
                call.fail(1, "没有可撤销的认购");
                return;
            }
            if (!subscribing(i)) {
                call.fail(1, "认购已截止，不能撤销");
                return;
            }
            b.cash.put("HKD", b.cash("HKD") + a.get("own_amt").getAsDouble());
            a.addProperty("status", "-1");
            a.addProperty("cancel_time", LocalDateTime.now(Trading.ZONE).format(Trading.TIME));
        }
        call.ok("", "撤销成功");
    }

    private Store.Session traded(Call call) throws IOException {
        Store.Session s = store.session(call.param("token"));
        if (s == null) {
            call.fail(UserEndpoints.TOKEN_INVALID, "登录已失效，请重新登录");
            return null;
        }
        if (!store.isTradeToken(call.param("token"), call.param("tradeToken"))) {
            call.fail(TradeEndpoints.TRADE_TOKEN_INVALID, "交易登录已失效，请重新登录交易账户");
            return null;
        }
        return s;
    }
}
