package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;

/**
 * The quote list of hq.sinajs.cn as QuoteHttpSubscriber reads it: /list=usr_{symbol} (US: name,
 * last, rate, time, change, open, high, low, 52-week high and low, volume) and /list=rt_hk{code}
 * (HK: English name, name, open, previous close, high, low, last, change, rate, bid, ask,
 * amount, volume), as one line var hq_str_X="...";
 */
final class SinaEndpoints implements Endpoints {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Market market;

    SinaEndpoints(Market market) {
        this.market = market;
    }

    @Override
    public void register(Router router) {
        router.on(Hosts.SINA_HQ, "/list=*", this::list);
    }

    private void list(Call call) throws IOException {
        String name = call.path.substring("/list=".length());
        boolean us = name.startsWith("usr_");
        String code = name.replaceFirst("^(usr_|rt_hk)", "");
        Market.Instrument in = market.find(null, code);
        String fields = "";
        if (in != null) {
            long now = System.currentTimeMillis();
            Market.Quote q = market.quote(in, now);
            double change = Market.round(q.last - q.preClose, in.decimals);
            double rate = Market.round(change / q.preClose * 100, 2);
            String time = TIME.format(Instant.ofEpochSecond(q.time).atOffset(in.exchange.zone));
            if (us) {
                fields = String.join(",", in.name, str(q.last), str(rate), time, str(change), str(q.open), str(q.high),
                        str(q.low), str(q.high), str(q.low), String.valueOf(q.volume));
            } else {
                fields = String.join(",", in.code, in.name, str(q.open), str(q.preClose), str(q.high), str(q.low),
                        str(q.last), str(change), str(rate), str(Market.step(in, q.last, -1)),
                        str(Market.step(in, q.last, 1)), String.format("%.0f", q.amount), String.valueOf(q.volume));
            }
        }
        call.send(200, "application/javascript; charset=utf-8",
                ("var hq_str_" + name + "=\"" + fields + "\";").getBytes(StandardCharsets.UTF_8));
    }

    private static String str(double v) {
        return String.valueOf(v);
    }
}
