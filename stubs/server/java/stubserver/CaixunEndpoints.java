/*
 * Serves the caixun quote endpoints and the fundamental figures from the simulated Market. Each
 * caixun handler first calls request(), which reads the JSON body (an unparseable body becomes an
 * empty object) and looks up the instrument by Ei; when none matches, request() has already
 * replied errorCode 1 and returns null, so the handler must stop. Bars go through bar() into the
 * field names the app reads, and reply() wraps them with the request's Ei and Period echoed back.
 * A Period in minutes maps to a PeriodType index through MINUTES: an unlisted one gets errorCode 2
 * from history and an empty list from today. Minute bars carry each minute's volume and amount as
 * the difference between consecutive running day totals.
 */
package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The HTTP quote fallbacks of QuoteHttpSubscriber and QuoteSubscriber: the caixun K-line server
 * (POST JSON {Ei, Period in minutes, Lmt, QryTm, QryEndTm} or {Ei, DayNum}; replies
 * caixun.HttpResult: errorCode, errorMsg, Ei, Period, Comm, data bars) and the fundamental
 * figures on test-quotes.example:8642 (stock.model.Index).
 */
final class CaixunEndpoints implements Endpoints {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** The caixun period in minutes of each PeriodType number (index). */
    private static final int[] MINUTES = {0, 1, 3, 5, 15, 30, 60, 120, 180, 240, 1440, 10080, 43200, 129600, 259200, 518400};

    private final Instruments instruments;
    private final Market market;

    CaixunEndpoints(Instruments instruments) {
        this.instruments = instruments;
        this.market = instruments.market();
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.CAIXUN, "/hishq/queryHisNDayKline", this::nDayMinutes);
        router.on(Hosts.CAIXUN, "/hishq/queryHisKline", this::history);
        router.on(Hosts.CAIXUN, "/curhq/QueryStockTodayKline", this::today);
        router.on(Hosts.FUNDAMENTAL, "/fundamental/info", this::fundamental);
    }

    private static int periodType(int minutes) {
        for (int i = 1; i < MINUTES.length; i++) {
            if (MINUTES[i] == minutes) {
                return i;
            }
        }
        return -1;
    }

    private static long longOf(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : 0;
    }

    /** The request body, or null after replying errorCode 1 when it names no instrument. */
    private Object[] request(Call call) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(call.bodyText()).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        Market.Instrument in = instruments.byEi(String.valueOf(longOf(body, "Ei")));
        if (in == null) {
            call.json(reply(1, "unknown Ei", body, new ArrayList<>()));
            return null;
        }
        return new Object[]{body, in};
    }

    private static JsonObject reply(int code, String msg, JsonObject body, List<JsonObject> bars) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        o.addProperty("Ei", longOf(body, "Ei"));
        o.addProperty("Period", longOf(body, "Period"));
        o.add("Comm", null);
        o.add("data", Call.GSON.toJsonTree(bars));
        return o;
    }

    private static JsonObject bar(long tradingDay, long time, double preClose, double open, double high, double low,
                                  double close, long volume, double amount, long dayVolume, double dayAmount) {
        JsonObject b = new JsonObject();
        b.addProperty("TrdDy", String.valueOf(tradingDay));
        b.addProperty("KlTm", time);
        b.addProperty("PreClPri", preClose);
        b.addProperty("OpPri", open);
        b.addProperty("HiPri", high);
        b.addProperty("LoPri", low);
        b.addProperty("ClPri", close);
        b.addProperty("Vol", volume);
        b.addProperty("Tuov", Market.round(amount, 2));
        b.addProperty("DayVol", dayVolume);
        b.addProperty("DayTuov", Market.round(dayAmount, 2));
        b.addProperty("AvPri", dayVolume > 0 ? Market.round(dayAmount / dayVolume, 4) : close);
        return b;
    }

    /** A day's minutes as bars, each with the day's running totals. */
    private List<JsonObject> minuteBars(Market.Instrument in, LocalDate day, long now, double preClose) {
        List<JsonObject> out = new ArrayList<>();
        long prevVolume = 0;
        double prevAmount = 0;
        long tradingDay = Long.parseLong(DAY.format(day));
        for (Market.Point p : market.minutes(in, day, now / 1000)) {
            out.add(bar(tradingDay, p.time, preClose, p.price, p.price, p.price, p.price, p.volume - prevVolume,
                    p.amount - prevAmount, p.volume, p.amount));
            prevVolume = p.volume;
            prevAmount = p.amount;
        }
        return out;
    }

    /** K-line bars with each one's previous close (the bar before it; the first's taken from one more). */
    private List<JsonObject> bars(Market.Instrument in, int type, long at, long begin, int limit) {
        List<Market.Bar> bars = market.klines(in, type, at, 0, limit + 1);
        List<JsonObject> out = new ArrayList<>();
        for (int i = 0; i < bars.size(); i++) {
            Market.Bar b = bars.get(i);
            if ((i == 0 && bars.size() > limit) || (begin > 0 && b.time < begin)) {
                continue;
            }
            double pre = i > 0 ? bars.get(i - 1).close : b.open;
            out.add(bar(b.tradingDay, b.time, pre, b.open, b.high, b.low, b.close, b.volume, b.amount, b.volume, b.amount));
        }
        return out;
    }

    /** Ei, DayNum: the minutes of the last DayNum trading days, oldest first. */
    private void nDayMinutes(Call call) throws IOException {
        Object[] r = request(call);
        if (r == null) {
            return;
        }
        JsonObject body = (JsonObject) r[0];
        Market.Instrument in = (Market.Instrument) r[1];
        long now = System.currentTimeMillis();
        int n = (int) Math.max(1, Math.min(10, longOf(body, "DayNum")));
        List<LocalDate> days = market.days(in, market.tradingDay(in, now), n + 1);
        List<JsonObject> out = new ArrayList<>();
        double preClose = 0;
        for (int i = 0; i < days.size(); i++) {
            List<Market.Point> minutes = market.minutes(in, days.get(i), now / 1000);
            if (i > 0) {
                out.addAll(minuteBars(in, days.get(i), now, preClose));
            }
            if (!minutes.isEmpty()) {
                preClose = minutes.get(minutes.size() - 1).price;
            }
        }
        call.json(reply(0, "", body, out));
    }

    /** Ei, Period (minutes), Lmt, QryTm, QryEndTm (epoch seconds, 0 none): the bars, oldest first. */
    private void history(Call call) throws IOException {
        Object[] r = request(call);
        if (r == null) {
            return;
        }
        JsonObject body = (JsonObject) r[0];
        int type = periodType((int) longOf(body, "Period"));
        if (type < 0) {
            call.json(reply(2, "unknown Period", body, new ArrayList<>()));
            return;
        }
        long now = System.currentTimeMillis();
        long end = longOf(body, "QryEndTm");
        int limit = (int) Math.max(1, Math.min(1500, longOf(body, "Lmt") > 0 ? longOf(body, "Lmt") : 650));
        call.json(reply(0, "", body, bars((Market.Instrument) r[1], type, end > 0 ? Math.min(now, end * 1000 + 999) : now,
                longOf(body, "QryTm"), limit)));
    }

    /** Ei, Period: today's bars of that period; Period 1 gives the minutes with their running totals. */
    private void today(Call call) throws IOException {
        Object[] r = request(call);
        if (r == null) {
            return;
        }
        JsonObject body = (JsonObject) r[0];
        Market.Instrument in = (Market.Instrument) r[1];
        long now = System.currentTimeMillis();
        LocalDate day = market.tradingDay(in, now);
        int minutes = (int) longOf(body, "Period");
        List<JsonObject> out = new ArrayList<>();
        if (minutes <= 1) {
            out = minuteBars(in, day, now, in.preClose);
        } else if (periodType(minutes) > 0) {
            long tradingDay = Long.parseLong(DAY.format(day));
            for (JsonObject b : bars(in, periodType(minutes), now, 0, 500)) {
                if (b.get("TrdDy").getAsLong() == tradingDay || periodType(minutes) >= 10) {
                    out.add(b);
                }
            }
            if (periodType(minutes) >= 10 && !out.isEmpty()) {
                out = out.subList(out.size() - 1, out.size());
            }
        }
        call.json(reply(0, "", body, out));
    }

    /**
     * market, instrucode: the figures of stock.model.Index from the data file (shares, P/E, and
     * the fundamentals' P/B and dividend); code "0" when found.
     */
    private void fundamental(Call call) throws IOException {
        Market.Instrument in = instruments.find(call.param("instrucode"), call.param("market"));
        JsonObject o = new JsonObject();
        if (in == null) {
            o.addProperty("code", "1");
            o.addProperty("message", "unknown instrument");
            call.json(o);
            return;
        }
        JsonObject f = instruments.fundamentals(in);
        double eps = in.pe > 0 ? in.preClose / in.pe : 0;
        double pb = f.has("pb") ? f.get("pb").getAsDouble() : 0;
        o.addProperty("code", "0");
        o.addProperty("message", "success");
        o.addProperty("BoardLot", in.lot);
        o.addProperty("DivPerShare", f.has("dps") ? f.get("dps").getAsDouble() : 0);
        o.addProperty("EPS", Market.round(eps, 4));
        o.addProperty("FloatShare", in.shares);
        o.addProperty("NAV", pb > 0 ? Market.round(in.preClose / pb, 4) : 0);
        // the data file holds one profit figure, the trailing twelve months'
        o.addProperty("NetProfNew", Market.round(eps * in.shares, 0));
        o.addProperty("NetProfTTM", Market.round(eps * in.shares, 0));
        o.addProperty("TotalShare", in.shares);
        call.json(o);
    }
}
