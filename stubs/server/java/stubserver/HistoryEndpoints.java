package stubserver;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

import com.lorneza.app.stock.protobuf.quote.Service;

/**
 * The HTTP quote history (history.stockapp.example /v1/http): market, inst, servicetype MIN or
 * KLINE, period (a PeriodType name such as DAY or MIN5), starttime, endtime, limit. Replies are
 * Service.ResponseMin / ResponseKline in protobuf. MIN gives the minutes of the last -limit
 * trading days up to endtime (a yyyyMMdd day, or now); KLINE the last -limit bars up to endtime
 * (epoch seconds).
 */
final class HistoryEndpoints implements Endpoints {
    private final Market market;

    HistoryEndpoints(Market market) {
        this.market = market;
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.HISTORY, "/v1/http", this::history);
    }

    private void history(Call call) throws IOException {
        Market.Instrument in = market.find(call.param("market"), call.param("inst"));
        long now = System.currentTimeMillis();
        int limit = Math.abs(call.intParam("limit", -1));
        long end = parseLong(call.param("endtime"));
        if ("MIN".equalsIgnoreCase(call.param("servicetype"))) {
            Service.ResponseMin.Builder b = Service.ResponseMin.newBuilder()
                    .setResult(in == null ? Service.ServiceError.ErrServiceFailed : Service.ServiceError.ErrServiceOK);
            if (in != null) {
                LocalDate today = market.tradingDay(in, now);
                LocalDate last = end > 19000000 && end < 30000000 ? Market.toDate(end) : today;
                if (last.isAfter(today)) {
                    last = today;
                }
                for (LocalDate day : market.days(in, last, Math.max(1, Math.min(limit, 10)))) {
                    for (Market.Point p : market.minutes(in, day, now / 1000)) {
                        b.addMinData(QuoteReplies.min(p));
                    }
                }
            }
            call.send(200, "application/x-protobuf", b.build().toByteArray());
        } else if ("KLINE".equalsIgnoreCase(call.param("servicetype"))) {
            Service.ResponseKline.Builder b = Service.ResponseKline.newBuilder();
            int period = period(call.param("period"));
            if (in == null || period < 0) {
                b.setResult(Service.ServiceError.ErrServiceFailed);
            } else {
                b.setResult(Service.ServiceError.ErrServiceOK);
                long at = end > 0 ? Math.min(now, end * 1000 + 999) : now;
                List<Market.Bar> bars = market.klines(in, period, at, parseLong(call.param("starttime")),
                        Math.max(1, Math.min(limit, 1500)));
                for (Market.Bar bar : bars) {
                    b.addKlineData(QuoteReplies.kline(bar));
                }
            }
            call.send(200, "application/x-protobuf", b.build().toByteArray());
        } else {
            call.send(400, "text/plain", "servicetype MIN or KLINE".getBytes("UTF-8"));
        }
    }

    /** The PeriodType number of a name in any case (DAY 10), or -1. */
    private static int period(String name) {
        for (Service.PeriodType t : Service.PeriodType.values()) {
            if (t.name().equalsIgnoreCase(name == null ? "DAY" : name)) {
                return t.getNumber();
            }
        }
        return -1;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
