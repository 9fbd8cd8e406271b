package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Market data computed from the data file: each instrument's previous close, volatility and
 * trading sessions give a deterministic price path per trading day (a random walk seeded by the
 * code and the day; past days are bridged from their open to their close), from which quotes,
 * minute series, K-lines, ticks and the order book are computed for the moment asked. The live
 * price also moves from second to second in session (none trade out of hours), so subscriptions
 * see changes. Plates are the average of their members. HK stocks' prices lie on the HKEX steps.
 */
public final class Market {

    /**
     * An exchange's clock: UTC offset in hours and sessions as HHmm pairs, and the pre- and
     * post-market hours where it has them (else null); currency is its price money type as the
     * app numbers it (1 CNY, 2 USD, 3 HKD).
     */
    static final class Exchange {
        final ZoneOffset zone;
        final int[][] sessions;
        final int[][] pre;
        final int[][] post;
        final int currency;

        Exchange(JsonObject o) {
            zone = ZoneOffset.ofHours(o.get("timezone").getAsInt());
            sessions = hours(o.getAsJsonArray("sessions"));
            pre = o.has("pre") ? hours(o.getAsJsonArray("pre")) : null;
            post = o.has("post") ? hours(o.getAsJsonArray("post")) : null;
            currency = o.get("currency").getAsInt();
        }

        private static int[][] hours(JsonArray s) {
            int[][] out = new int[s.size()][2];
            for (int i = 0; i < s.size(); i++) {
                out[i][0] = s.get(i).getAsJsonArray().get(0).getAsInt();
                out[i][1] = s.get(i).getAsJsonArray().get(1).getAsInt();
            }
            return out;
        }

        int minutesPerDay() {
            int n = 0;
            for (int[] s : sessions) {
                n += toMinutes(s[1]) - toMinutes(s[0]);
            }
            return n;
        }

        /** Epoch second of the start of the i-th trading minute of a day. */
        long minuteTime(LocalDate day, int i) {
            for (int[] s : sessions) {
                int len = toMinutes(s[1]) - toMinutes(s[0]);
                if (i < len) {
                    LocalTime t = LocalTime.of(s[0] / 100, s[0] % 100).plusMinutes(i);
                    return LocalDateTime.of(day, t).toEpochSecond(zone);
                }
                i -= len;
            }
            throw new IllegalArgumentException("minute " + i);
        }

        /** Trading minutes of the day begun by this epoch second (all of them after the close). */
        int elapsedMinutes(LocalDate day, long epochSecond) {
            int n = 0;
            for (int[] s : sessions) {
                long open = LocalDateTime.of(day, LocalTime.of(s[0] / 100, s[0] % 100)).toEpochSecond(zone);
                int len = toMinutes(s[1]) - toMinutes(s[0]);
                if (epochSecond < open) {
                    return n;
                }
                n += (int) Math.min(len, (epochSecond - open) / 60 + 1);
            }
            return n;
        }

        boolean inSession(long epochSecond) {
            return within(sessions, epochSecond);
        }

        /** Whether this epoch second falls in those hours (none when null) of a trading day. */
        boolean within(int[][] hours, long epochSecond) {
            LocalDateTime t = LocalDateTime.ofEpochSecond(epochSecond, 0, zone);
            if (hours == null || !isTradingDay(t.toLocalDate())) {
                return false;
            }
            int hhmm = t.getHour() * 100 + t.getMinute();
            for (int[] s : hours) {
                if (hhmm >= s[0] && hhmm < s[1]) {
                    return true;
                }
            }
            return false;
        }

        /** The trading day whose data hold at this moment: today once it opened, else the one before. */
        LocalDate tradingDay(long epochSecond) {
            return dayFrom(sessions[0][0], epochSecond);
        }

        /** The last trading day on which the time hhmm has come by this epoch second. */
        LocalDate dayFrom(int hhmm, long epochSecond) {
            LocalDateTime t = LocalDateTime.ofEpochSecond(epochSecond, 0, zone);
            LocalDate d = t.toLocalDate();
            if (isTradingDay(d) && t.getHour() * 100 + t.getMinute() >= hhmm) {
                return d;
            }
            return previous(d);
        }

        private static int toMinutes(int hhmm) {
            return hhmm / 100 * 60 + hhmm % 100;
        }
    }

    /** One instrument of the data file (a stock, an index or a plate). */
    public static final class Instrument {
        public final String code;
        public final String market;
        public final String name;
        final Exchange exchange;
        final int decimals;
        final int lot;
        final double preClose;
        final double volatility;
        final double shares;
        final double pe;
        final boolean index;
        /** A plate the market home shows among its hot plates. */
        final boolean hot;
        final List<Instrument> members = new ArrayList<>();

        Instrument(JsonObject o, Exchange exchange) {
            code = o.get("code").getAsString();
            market = o.get("market").getAsString();
            name = o.get("name").getAsString();
            this.exchange = exchange;
            decimals = o.has("decimals") ? o.get("decimals").getAsInt() : 2;
            lot = o.has("lot") ? o.get("lot").getAsInt() : 1;
            preClose = o.has("preClose") ? o.get("preClose").getAsDouble() : 1000;
            volatility = o.has("volatility") ? o.get("volatility").getAsDouble() : 0.015;
            shares = o.has("shares") ? o.get("shares").getAsDouble() : 0;
            pe = o.has("pe") ? o.get("pe").getAsDouble() : 0;
            index = o.has("index") && o.get("index").getAsBoolean();
            hot = o.has("hot") && o.get("hot").getAsBoolean();
        }

        public boolean isPlate() {
            return !members.isEmpty();
        }
    }

    /** One minute: start time, price, and the day's running volume and amount. */
    static final class Point {
        final long time;
        final double price;
        final long volume;
        final double amount;

        Point(long time, double price, long volume, double amount) {
            this.time = time;
            this.price = price;
            this.volume = volume;
            this.amount = amount;
        }
    }

    /** One bar. */
    static final class Bar {
        long tradingDay;
        long time;
        double open;
        double high;
        double low;
        double close;
        long volume;
        double amount;
    }

    /** A quote at one moment. */
    static final class Quote {
        long tradingDay;
        long time;
        double open;
        double high;
        double low;
        double last;
        double preClose;
        long volume;
        double amount;
        int ticks;
        boolean inSession;
        int up;
        int down;
        int flat;
    }

    private final Map<String, Instrument> instruments = new LinkedHashMap<>();
    /** Closes of past days, by instrument, current day and day. */
    private final Map<String, Double> closes = new java.util.concurrent.ConcurrentHashMap<>();
    /** The earliest day walked back to, and its close, by instrument and current day. */
    private final Map<String, Object[]> earliest = new java.util.concurrent.ConcurrentHashMap<>();

    private final List<String[]> brokers = new ArrayList<>();

    Market(Data data) {
        JsonObject m = data.section("market");
        for (JsonElement e : m.getAsJsonArray("brokers")) {
            brokers.add(new String[]{e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString()});
        }
        Map<String, Exchange> exchanges = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : m.getAsJsonObject("exchanges").entrySet()) {
            exchanges.put(e.getKey(), new Exchange(e.getValue().getAsJsonObject()));
        }
        for (JsonElement e : m.getAsJsonArray("instruments")) {
            JsonObject o = e.getAsJsonObject();
            Instrument in = new Instrument(o, exchanges.get(o.get("exchange").getAsString()));
            instruments.put(key(in.market, in.code), in);
        }
        for (JsonElement e : m.getAsJsonArray("plates")) {
            JsonObject o = e.getAsJsonObject();
            Instrument plate = new Instrument(o, exchanges.get(o.get("exchange").getAsString()));
            for (JsonElement member : o.getAsJsonArray("members")) {
                plate.members.add(find(null, member.getAsString()));
            }
            instruments.put(key(plate.market, plate.code), plate);
        }
    }

    private static String key(String market, String code) {
        return market + ":" + code;
    }

    /**
     * The instrument of a market (a "DELAY_" prefix is dropped) and code; by code alone when the
     * market does not name it (an HK code may lack its leading zero). Null when unknown.
     */
    public Instrument find(String market, String code) {
        if (code == null) {
            return null;
        }
        if (market != null) {
            Instrument in = instruments.get(key(market.replaceFirst("^DELAY_", ""), code));
            if (in != null) {
                return in;
            }
        }
        for (Instrument in : instruments.values()) {
            // the app's socket requests send an HK code without its leading zero (Stock.getCode);
            // its Sina list asks a US code without its dot (QuoteHttpSubscriber: .DJI as usr_dji)
            if (in.code.equalsIgnoreCase(code) || (in.code.length() == 5 && in.code.startsWith("0") && in.code.substring(1).equals(code))
                    || in.code.replace(".", "").equalsIgnoreCase(code)) {
                return in;
            }
        }
        return null;
    }

    /** The brokers of the broker queue, as id and name. */
    List<String[]> brokers() {
        return brokers;
    }

    /** The instruments of a market (all when null), in data-file order. */
    List<Instrument> list(String market) {
        List<Instrument> out = new ArrayList<>();
        for (Instrument in : instruments.values()) {
            if (market == null || in.market.equals(market.replaceFirst("^DELAY_", ""))) {
                out.add(in);
            }
        }
        return out;
    }

    private static String pinned;
    private static long shift;

    /**
     * The quote socket's clock: the system's, or while the system property stubserver.now
     * (yyyy-MM-ddTHH:mm, Hong Kong time) is set, one that runs on from that moment.
     */
    static synchronized long now() {
        String at = System.getProperty("stubserver.now");
        if (at != null && !at.equals(pinned)) {
            shift = LocalDateTime.parse(at).atZone(Trading.ZONE).toInstant().toEpochMilli() - System.currentTimeMillis();
        }
        pinned = at;
        return System.currentTimeMillis() + (at == null ? 0 : shift);
    }

    // ---- the price path ----

    /** A standard-normal-ish number fixed by its seeds (sum of uniforms from SplitMix64). */
    private static double noise(String code, long a, long b) {
        long x = code.hashCode() * 0x9E3779B97F4A7C15L + a * 0xBF58476D1CE4E5B9L + b * 0x94D049BB133111EBL;
        double sum = 0;
        for (int i = 0; i < 4; i++) {
            x += 0x9E3779B97F4A7C15L;
            long z = x;
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            z = z ^ (z >>> 31);
            sum += (z >>> 11) * 0x1.0p-53;
        }
        return (sum - 2) * Math.sqrt(3);
    }

    private static long dayNumber(LocalDate d) {
        return d.getYear() * 10000L + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    static boolean isTradingDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static LocalDate previous(LocalDate d) {
        do {
            d = d.minusDays(1);
        } while (!isTradingDay(d));
        return d;
    }

    /** The close of a trading day before today's: the data file's close for the last one, walked back from there. */
    private double close(Instrument in, LocalDate day, LocalDate today) {
        Double cached = closes.get(in.code + ":" + today + ":" + day);
        if (cached != null) {
            return cached;
        }
        // walk back from the earliest close known (the last one at first), keeping each on the way
        String walked = in.code + ":" + today;
        LocalDate d = previous(today);
        double close = in.preClose;
        Object[] front = earliest.get(walked);
        if (front != null && ((LocalDate) front[0]).isAfter(day)) {
            d = (LocalDate) front[0];
            close = (Double) front[1];
        }
        for (; ; d = previous(d)) {
            closes.put(walked + ":" + d, close);
            earliest.put(walked, new Object[]{d, close});
            if (!d.isAfter(day)) {
                return close;
            }
            close /= Math.exp(in.volatility * noise(in.code, dayNumber(d), -1));
        }
    }

    private double open(Instrument in, LocalDate day, double preClose) {
        return preClose * Math.exp(in.volatility * 0.3 * noise(in.code, dayNumber(day), -2));
    }

    /**
     * The minutes of a trading day up to a moment (all of a past day). Past days run from their
     * open to their close; the current one walks freely from its open.
     */
    List<Point> minutes(Instrument in, LocalDate day, long now) {
        LocalDate today = in.exchange.tradingDay(now);
        if (in.isPlate()) {
            return plateMinutes(in, day, now);
        }
        int n = in.exchange.minutesPerDay();
        double preClose = day.equals(today) ? in.preClose : close(in, previous(day), today);
        double open = open(in, day, preClose);
        boolean past = day.isBefore(today);
        int count = past ? n : Math.min(n, in.exchange.elapsedMinutes(day, now));
        double step = in.volatility / Math.sqrt(n);
        double[] walk = new double[n + 1];
        for (int i = 1; i <= n; i++) {
            walk[i] = walk[i - 1] + step * noise(in.code, dayNumber(day), i);
        }
        double drift = past ? Math.log(close(in, day, today) / open) - walk[n] : 0;
        List<Point> out = new ArrayList<>();
        long volume = 0;
        double amount = 0;
        double perMinute = minuteVolume(in);
        for (int i = 0; i < count; i++) {
            double price = price(in, open * Math.exp(walk[i + 1] + drift * (i + 1) / n));
            long v = (long) (perMinute * (0.5 + Math.abs(noise(in.code, dayNumber(day), -10 - i))));
            if (in.lot > 1) {
                v = v / in.lot * in.lot;
            }
            volume += v;
            amount += v * price;
            out.add(new Point(in.exchange.minuteTime(day, i), price, volume, amount));
        }
        return out;
    }

    /** The mean volume of a trading minute: 0.4% of the shares a day, else 100000. */
    private static double minuteVolume(Instrument in) {
        return in.shares > 0 ? in.shares * 0.004 / in.exchange.minutesPerDay() : 1e5;
    }

    /**
     * The pre-market (pre) or post-market minutes up to a moment, of the last trading day whose
     * such hours have begun: a quieter walk on from the close before (pre) or the day's close
     * (post). None where the exchange has no such hours.
     */
    List<Point> extended(Instrument in, long now, boolean pre) {
        int[][] hours = pre ? in.exchange.pre : in.exchange.post;
        List<Point> out = new ArrayList<>();
        if (hours == null) {
            return out;
        }
        LocalDate day = in.exchange.dayFrom(hours[0][0], now);
        List<Point> before = minutes(in, pre ? previous(day) : day, now);
        double base = before.isEmpty() ? in.preClose : before.get(before.size() - 1).price;
        long open = LocalDateTime.of(day, LocalTime.of(hours[0][0] / 100, hours[0][0] % 100)).toEpochSecond(in.exchange.zone);
        long count = Math.min(Exchange.toMinutes(hours[0][1]) - Exchange.toMinutes(hours[0][0]), (now - open) / 60 + 1);
        int n = in.exchange.minutesPerDay();
        double perMinute = minuteVolume(in) * 0.1;
        double walk = 0;
        long volume = 0;
        double amount = 0;
        for (int i = 0; i < count; i++) {
            walk += in.volatility / Math.sqrt(n) * 0.5 * noise(in.code, dayNumber(day), (pre ? 100000 : 200000) + i);
            double price = price(in, base * Math.exp(walk));
            long v = (long) (perMinute * (0.5 + Math.abs(noise(in.code, dayNumber(day), (pre ? -100000 : -200000) - i))));
            volume += v;
            amount += v * price;
            out.add(new Point(open + i * 60L, price, volume, amount));
        }
        return out;
    }

    private List<Point> plateMinutes(Instrument plate, LocalDate day, long now) {
        List<List<Point>> series = new ArrayList<>();
        List<Double> bases = new ArrayList<>();
        for (Instrument m : plate.members) {
            series.add(minutes(m, day, now));
            LocalDate today = m.exchange.tradingDay(now);
            bases.add(day.equals(today) ? m.preClose : close(m, previous(day), today));
        }
        int count = Integer.MAX_VALUE;
        for (List<Point> s : series) {
            count = Math.min(count, s.size());
        }
        List<Point> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double ratio = 0;
            long volume = 0;
            double amount = 0;
            for (int k = 0; k < series.size(); k++) {
                Point p = series.get(k).get(i);
                ratio += p.price / bases.get(k) / series.size();
                volume += p.volume;
                amount += p.amount;
            }
            out.add(new Point(series.get(0).get(i).time, round(plate.preClose * ratio, plate.decimals), volume, amount));
        }
        return out;
    }

    /**
     * The quote at a moment: the day's minutes so far, with the last price moving a little from
     * second to second.
     */
    Quote quote(Instrument in, long nowMillis) {
        long now = nowMillis / 1000;
        LocalDate day = in.exchange.tradingDay(now);
        List<Point> minutes = minutes(in, day, now);
        Quote q = new Quote();
        q.tradingDay = dayNumber(day);
        q.preClose = in.preClose;
        q.inSession = in.exchange.inSession(now);
        q.time = now;
        if (minutes.isEmpty()) {
            q.open = q.high = q.low = q.last = in.preClose;
            return q;
        }
        Point last = minutes.get(minutes.size() - 1);
        q.open = minutes.get(0).price;
        q.high = q.low = q.open;
        for (Point p : minutes) {
            q.high = Math.max(q.high, p.price);
            q.low = Math.min(q.low, p.price);
        }
        // out of session the last trade stands
        q.last = !q.inSession ? last.price : price(in, last.price
                * Math.exp(in.volatility / Math.sqrt(in.exchange.minutesPerDay()) * 0.3 * noise(in.code, now / 3, -3)));
        q.high = Math.max(q.high, q.last);
        q.low = Math.min(q.low, q.last);
        q.volume = last.volume;
        q.amount = last.amount;
        q.ticks = minutes.size();
        for (Instrument m : in.members) {
            double change = quote(m, nowMillis).last - m.preClose;
            if (change > 0) {
                q.up++;
            } else if (change < 0) {
                q.down++;
            } else {
                q.flat++;
            }
        }
        return q;
    }

    /** The day's trades, one per minute plus the live one, by id (1 is the first). */
    List<Bar> ticks(Instrument in, long nowMillis) {
        long now = nowMillis / 1000;
        List<Bar> out = new ArrayList<>();
        List<Point> minutes = minutes(in, in.exchange.tradingDay(now), now);
        long prevVolume = 0;
        for (Point p : minutes) {
            Bar b = new Bar();
            b.time = p.time + 59;
            b.close = p.price;
            b.volume = p.volume - prevVolume;
            prevVolume = p.volume;
            out.add(b);
        }
        return out;
    }

    // ---- K-lines ----

    /** Minutes in a bar of the PeriodType numbers 1 to 9. */
    private static final int[] PERIOD_MINUTES = {0, 1, 3, 5, 15, 30, 60, 120, 180, 240};

    /**
     * Bars of a PeriodType number (1-9 minutes, 10 day, 11 week, 12 month, 13 season, 14 half
     * year, 15 year) ending at a moment, oldest first, at most limit of them, those from
     * begin (epoch seconds) on when begin > 0.
     */
    List<Bar> klines(Instrument in, int period, long nowMillis, long begin, int limit) {
        long now = nowMillis / 1000;
        LocalDate today = in.exchange.tradingDay(now);
        List<Bar> out = new ArrayList<>();
        if (period >= 1 && period <= 9) {
            int size = PERIOD_MINUTES[period];
            for (LocalDate d = today; out.size() < limit; d = previous(d)) {
                List<Point> minutes = minutes(in, d, now);
                List<Bar> day = new ArrayList<>();
                long prevVolume = 0;
                double prevAmount = 0;
                for (int i = 0; i < minutes.size(); i += size) {
                    List<Point> group = minutes.subList(i, Math.min(minutes.size(), i + size));
                    Bar b = bar(group, dayNumber(d), group.get(0).time, prevVolume, prevAmount);
                    prevVolume = group.get(group.size() - 1).volume;
                    prevAmount = group.get(group.size() - 1).amount;
                    day.add(b);
                }
                Collections.reverse(day);
                out.addAll(day);
                if (begin > 0 && !minutes.isEmpty() && minutes.get(0).time <= begin) {
                    break;
                }
            }
        } else {
            List<Bar> days = new ArrayList<>();
            int need = period == 10 ? limit : Math.min(limit * 260, 6000);
            for (LocalDate d = today; days.size() < need; d = previous(d)) {
                List<Point> minutes = minutes(in, d, now);
                if (!minutes.isEmpty()) {
                    days.add(bar(minutes, dayNumber(d), in.exchange.minuteTime(d, 0), 0, 0));
                }
                if (begin > 0 && in.exchange.minuteTime(d, 0) <= begin) {
                    break;
                }
            }
            if (period == 10) {
                out.addAll(days);
            } else {
                Bar current = null;
                long currentKey = -1;
                for (Bar day : days) {
                    long k = groupKey(toDate(day.tradingDay), period);
                    if (k != currentKey) {
                        current = new Bar();
                        current.tradingDay = day.tradingDay;
                        current.time = day.time;
                        current.close = day.close;
                        current.high = day.high;
                        current.low = day.low;
                        out.add(current);
                        currentKey = k;
                    }
                    current.open = day.open;
                    current.high = Math.max(current.high, day.high);
                    current.low = Math.min(current.low, day.low);
                    current.volume += day.volume;
                    current.amount += day.amount;
                }
            }
        }
        List<Bar> kept = new ArrayList<>();
        for (Bar b : out) {
            if (kept.size() < limit && (begin <= 0 || b.time >= begin)) {
                kept.add(b);
            }
        }
        Collections.reverse(kept);
        return kept;
    }

    private static long groupKey(LocalDate d, int period) {
        switch (period) {
            case 11:
                return d.toEpochDay() - d.getDayOfWeek().getValue();
            case 12:
                return d.getYear() * 12L + d.getMonthValue();
            case 13:
                return d.getYear() * 4L + (d.getMonthValue() - 1) / 3;
            case 14:
                return d.getYear() * 2L + (d.getMonthValue() - 1) / 6;
            default:
                return d.getYear();
        }
    }

    private static Bar bar(List<Point> group, long tradingDay, long time, long prevVolume, double prevAmount) {
        Bar b = new Bar();
        b.tradingDay = tradingDay;
        b.time = time;
        b.open = group.get(0).price;
        b.close = group.get(group.size() - 1).price;
        b.high = b.open;
        b.low = b.open;
        for (Point p : group) {
            b.high = Math.max(b.high, p.price);
            b.low = Math.min(b.low, p.price);
        }
        b.volume = group.get(group.size() - 1).volume - prevVolume;
        b.amount = group.get(group.size() - 1).amount - prevAmount;
        return b;
    }

    /** Trading days ending at a day, newest last. */
    List<LocalDate> days(Instrument in, LocalDate last, int count) {
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate d = last; out.size() < count; d = previous(d)) {
            out.add(0, d);
        }
        return out;
    }

    LocalDate tradingDay(Instrument in, long nowMillis) {
        return in.exchange.tradingDay(nowMillis / 1000);
    }

    static LocalDate toDate(long yyyymmdd) {
        return LocalDate.of((int) (yyyymmdd / 10000), (int) (yyyymmdd / 100 % 100), (int) (yyyymmdd % 100));
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    /** HKEX's spread table as the app's FeeCalculator checks an order's price: each band's top and its step. */
    private static final double[][] HK_STEPS = {{0.25, 0.001}, {0.5, 0.005}, {10, 0.01}, {20, 0.02}, {100, 0.05},
        {200, 0.1}, {500, 0.2}, {1000, 0.5}, {2000, 1}, {5000, 2}};

    private static boolean onHkSteps(Instrument in) {
        return "HKEX".equals(in.market) && !in.index;
    }

    /** The HK step at a price: at a band's top, the step of that band, or of the one above going up. */
    private static double hkStep(double price, boolean up) {
        for (double[] band : HK_STEPS) {
            if (up ? price < band[0] : price <= band[0]) {
                return band[1];
            }
        }
        return 5;
    }

    /** A price as the instrument's market has it: to its decimals, an HK stock's on the HKEX steps. */
    static double price(Instrument in, double v) {
        if (!onHkSteps(in)) {
            return round(v, in.decimals);
        }
        double step = hkStep(v, false);
        return round(Math.round(v / step) * step, in.decimals);
    }

    /**
     * The price n steps of the order book above (n > 0) or below a price: for an HK stock its
     * HKEX steps, else 1/1000 of the price, at least one unit of the last decimal.
     */
    static double step(Instrument in, double price, int n) {
        if (!onHkSteps(in)) {
            return round(price + n * Math.max(Math.pow(10, -in.decimals), round(price * 0.001, in.decimals)), in.decimals);
        }
        for (; n != 0; n -= Integer.signum(n)) {
            price = round(price + (n > 0 ? hkStep(price, true) : -hkStep(price, false)), in.decimals);
        }
        return price;
    }
}
