package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The instruments of the data file as the REST APIs name them: the exchange code the app keeps
 * on a stock (HKEX, US, SHA, SZA; a plate's exchange), the numeric ei (the caixun K-line
 * server's instrument id: 10001 on in data-file order), and the Stock record the lists give,
 * with the quote of the moment computed by {@link Market}.
 */
final class Instruments {
    private final Market market;
    private final JsonObject quotes;
    private final Map<Market.Instrument, JsonObject> raw = new LinkedHashMap<>();
    private final Map<Market.Instrument, String> eis = new LinkedHashMap<>();

    Instruments(Market market, Data data) {
        this.market = market;
        this.quotes = data.section("quotes");
        JsonObject m = data.section("market");
        int ei = 10001;
        for (String list : new String[]{"instruments", "plates"}) {
            for (JsonElement e : m.getAsJsonArray(list)) {
                JsonObject o = e.getAsJsonObject();
                Market.Instrument in = market.find(o.get("market").getAsString(), o.get("code").getAsString());
                raw.put(in, o);
                eis.put(in, String.valueOf(ei++));
            }
        }
    }

    Market market() {
        return market;
    }

    /** The "quotes" section of the data file. */
    JsonObject quotes() {
        return quotes;
    }

    /** Every instrument, in data-file order. */
    List<Market.Instrument> all() {
        return new java.util.ArrayList<>(raw.keySet());
    }

    String exchange(Market.Instrument in) {
        return raw.get(in).get("exchange").getAsString();
    }

    String ei(Market.Instrument in) {
        return eis.get(in);
    }

    /** The instrument of a numeric ei, or null. */
    Market.Instrument byEi(String ei) {
        for (Map.Entry<Market.Instrument, String> e : eis.entrySet()) {
            if (e.getValue().equals(ei)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * The instrument of a symbol and exchange as the app sends them: an HK code may come without
     * its leading zero, "hk" stands for HKEX, and "CN" for either A-share exchange.
     */
    Market.Instrument find(String symbol, String exchange) {
        if (symbol == null || symbol.isEmpty()) {
            return null;
        }
        String ex = exchange == null ? null : exchange.toUpperCase(java.util.Locale.ROOT);
        if ("HK".equals(ex) || "HKSE".equals(ex)) {
            ex = "HKEX";
        }
        for (Market.Instrument in : raw.keySet()) {
            boolean sameCode = in.code.equalsIgnoreCase(symbol)
                    || (in.code.length() == 5 && in.code.startsWith("0") && in.code.substring(1).equals(symbol));
            if (sameCode && (ex == null || ex.isEmpty() || ex.equals(exchange(in)) || ex.equals(in.market)
                    || ("CN".equals(ex) && isA(in)))) {
                return in;
            }
        }
        return null;
    }

    /** The instrument of "symbol.exchange" (split at the last dot), or null. */
    Market.Instrument findDotted(String symbolExchange) {
        int dot = symbolExchange.lastIndexOf('.');
        if (dot <= 0) {
            return find(symbolExchange, null);
        }
        return find(symbolExchange.substring(0, dot), symbolExchange.substring(dot + 1));
    }

    static boolean isA(Market.Instrument in) {
        return "SHA".equals(in.market) || "SZA".equals(in.market);
    }

    /** Whether the instrument belongs to an exchange filter of the app's tabs ("" all, CN the A shares). */
    boolean inExchange(Market.Instrument in, String filter) {
        return filter == null || filter.isEmpty() || filter.equalsIgnoreCase(exchange(in))
                || ("CN".equalsIgnoreCase(filter) && isA(in));
    }

    /** The fundamentals of the data file for a code (pb, dps, level, loan_rate), empty when none. */
    JsonObject fundamentals(Market.Instrument in) {
        JsonObject f = quotes.getAsJsonObject("fundamentals").getAsJsonObject(in.code);
        return f == null ? new JsonObject() : f;
    }

    String level(Market.Instrument in) {
        JsonObject f = fundamentals(in);
        return f.has("level") ? f.get("level").getAsString() : "N";
    }

    /** The change in percent at a moment. */
    double rate(Market.Instrument in, long nowMillis) {
        Market.Quote q = market.quote(in, nowMillis);
        return (q.last - q.preClose) / q.preClose * 100;
    }

    /** The record of a stock.model.Stock: names, codes and the quote of the moment. */
    JsonObject stock(Market.Instrument in, long nowMillis) {
        Market.Quote q = market.quote(in, nowMillis);
        JsonObject o = new JsonObject();
        o.addProperty("name", in.name);
        o.addProperty("symbol", in.code);
        o.addProperty("exchange", exchange(in));
        o.addProperty("market", in.market);
        o.addProperty("ei", ei(in));
        o.addProperty("level", level(in));
        o.addProperty("isIndex", in.index ? 1 : 0);
        o.addProperty("decimalBitNum", in.decimals);
        o.addProperty("tradingUnit", in.lot);
        o.addProperty("lastPrice", q.last);
        o.addProperty("preClosePrice", q.preClose);
        o.addProperty("prePrice", q.preClose);
        o.addProperty("openPrice", q.open);
        o.addProperty("highestPrice", q.high);
        o.addProperty("lowestPrice", q.low);
        o.addProperty("change", Market.round(q.last - q.preClose, in.decimals));
        o.addProperty("rate", Market.round((q.last - q.preClose) / q.preClose * 100, 2));
        o.addProperty("volume", q.volume);
        o.addProperty("amount", Market.round(q.amount, 2));
        o.addProperty("tradingDay", q.tradingDay);
        o.addProperty("time", q.time);
        if (in.isPlate()) {
            o.addProperty("plateUpNum", q.up);
            o.addProperty("plateDownNum", q.down);
            o.addProperty("plateFlatNum", q.flat);
        }
        return o;
    }
}
