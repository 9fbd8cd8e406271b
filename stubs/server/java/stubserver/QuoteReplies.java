package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorneza.app.stock.protobuf.MsgIDProto.EnumMsgID;
import com.lorneza.app.stock.protobuf.quote.Brokerrow;
import com.lorneza.app.stock.protobuf.quote.DynaOuterClass;
import com.lorneza.app.stock.protobuf.quote.KlineOuterClass;
import com.lorneza.app.stock.protobuf.quote.Level2OuterClass;
import com.lorneza.app.stock.protobuf.quote.MinOuterClass;
import com.lorneza.app.stock.protobuf.quote.Service;
import com.lorneza.app.stock.protobuf.quote.StaticOuterClass;
import com.lorneza.app.stock.protobuf.quote.StatisticsOuterClass;
import com.lorneza.app.stock.protobuf.quote.TickOuterClass;

/**
 * The reply body of each quote request (socket) at a moment. A push (a later reply to a
 * subscription) carries only what changes: the last minute, the last bar, the latest ticks.
 */
final class QuoteReplies {
    private static final Service.ServiceError OK = Service.ServiceError.ErrServiceOK;
    private static final Service.ServiceError FAILED = Service.ServiceError.ErrServiceFailed;

    private final Market market;

    QuoteReplies(Market market) {
        this.market = market;
    }

    ByteString reply(EnumMsgID id, ByteString data, long now, boolean push) throws InvalidProtocolBufferException {
        if (id == EnumMsgID.Msg_Quotation_ReqInstrumentList) {
            return instrumentList(Service.RequestInstrumentList.parseFrom(data), now).toByteString();
        }
        Service.RequestDyna head = Service.RequestDyna.parseFrom(data);
        Market.Instrument in = market.find(head.getMarket(), head.getInstrument());
        switch (id) {
            case Msg_Quotation_ReqStatic: {
                Service.ResponseStatic.Builder b = Service.ResponseStatic.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    b.addStaticData(staticData(in, head.getMarket()));
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqStatistics: {
                Service.ResponseStatistics.Builder b = Service.ResponseStatistics.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    b.addStatisticsData(statistics(in, head.getMarket(), now));
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqInstrumentStatus: {
                Service.ResponseInstStatus.Builder b = Service.ResponseInstStatus.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    long t = now / 1000;
                    b.addInstStatusData(Service.InstStatus.newBuilder().setInstrument(in.code).setMarket(head.getMarket())
                            .setStatusType(in.exchange.inSession(t) ? Service.InstStatusType.StatusNone
                                    : in.exchange.within(in.exchange.pre, t) ? Service.InstStatusType.StatusPreMarket
                                    : in.exchange.within(in.exchange.post, t) ? Service.InstStatusType.StatusPostMarket
                                    : Service.InstStatusType.StatusClosed));
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqDyna:
            case Msg_Quotation_ReqDynaPre:
            case Msg_Quotation_ReqDynaPost: {
                Service.ResponseDyna.Builder b = Service.ResponseDyna.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    // pre- or post-market: the last minute of those hours where the exchange has them
                    List<Market.Point> extended = id == EnumMsgID.Msg_Quotation_ReqDyna ? new ArrayList<>()
                            : market.extended(in, now / 1000, id == EnumMsgID.Msg_Quotation_ReqDynaPre);
                    b.addDynaData(extended.isEmpty() ? dyna(in, head.getMarket(), now) : extendedDyna(in, head.getMarket(), extended));
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqMin:
            case Msg_Quotation_ReqMinPre:
            case Msg_Quotation_ReqMinPost: {
                Service.ResponseMin.Builder b = Service.ResponseMin.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    List<Market.Point> minutes = id == EnumMsgID.Msg_Quotation_ReqMin
                            ? market.minutes(in, market.tradingDay(in, now), now / 1000)
                            : market.extended(in, now / 1000, id == EnumMsgID.Msg_Quotation_ReqMinPre);
                    // a push repeats the last two minutes: the one just closed and the one running
                    for (int i = push ? Math.max(0, minutes.size() - 2) : 0; i < minutes.size(); i++) {
                        b.addMinData(min(minutes.get(i)));
                    }
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqKline:
            case Msg_Quotation_ReqKlineIndicat: {
                Service.RequestKline req = Service.RequestKline.parseFrom(data);
                Service.ResponseKline.Builder b = Service.ResponseKline.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    int period = req.hasPeriod() ? req.getPeriod().getNumber() : 10;
                    List<Market.Bar> bars = market.klines(in, period, now, push ? 0 : req.getBegintime(), push ? 1 : 1500);
                    for (Market.Bar bar : bars) {
                        b.addKlineData(kline(bar));
                    }
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqTick: {
                Service.RequestTick req = Service.RequestTick.parseFrom(data);
                Service.ResponseTick.Builder b = Service.ResponseTick.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    for (TickOuterClass.Tick t : ticks(in, req, now, push)) {
                        b.addTickData(t);
                    }
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqMMP: {
                Service.ResponseMmp.Builder b = Service.ResponseMmp.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    b.addMmpData(mmp(in, head.getMarket(), now));
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqLevel2: {
                Service.ResponseLevel2.Builder b = Service.ResponseLevel2.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    DynaOuterClass.Mmp m = mmp(in, head.getMarket(), now, 10);
                    b.addLevel2Data(Level2OuterClass.Level2.newBuilder().setInstrument(m.getInstrument()).setMarket(m.getMarket())
                            .setTime(m.getTime()).addAllBuyPrice(m.getBuyPriceList()).addAllBuyVolume(m.getBuyVolumeList())
                            .addAllSellPrice(m.getSellPriceList()).addAllSellVolume(m.getSellVolumeList()));
                }
                return b.build().toByteString();
            }
            case Msg_Quotation_ReqBrokerRow: {
                Service.ResponseBrokerRow.Builder b = Service.ResponseBrokerRow.newBuilder().setResult(in == null ? FAILED : OK);
                if (in != null) {
                    b.addBrokerRowData(brokerRow(in, now));
                }
                return b.build().toByteString();
            }
            default:
                return Service.ResponseDyna.newBuilder().setResult(FAILED).build().toByteString();
        }
    }

    // ---- the messages ----

    private StaticOuterClass.Static staticData(Market.Instrument in, String market) {
        StaticOuterClass.Tradetime.Builder t = StaticOuterClass.Tradetime.newBuilder()
                .setTimezone(in.exchange.zone.getTotalSeconds() / 3600);
        for (int[] s : in.exchange.sessions) {
            t.addDuration(s[0]).addDuration(s[1]);
        }
        return StaticOuterClass.Static.newBuilder().setInstrument(in.code).setMarket(market).setInstrumentName(in.name)
                .setPriceDecimalBitNum(in.decimals).setTradingUnit(in.lot).setMinTradingUnit(in.lot).setMaxTradingUnit(in.lot)
                .setPriceMoneyType(in.exchange.currency).setTradetime(t).build();
    }

    private StatisticsOuterClass.Statistics statistics(Market.Instrument in, String market, long now) {
        Market.Quote q = this.market.quote(in, now);
        LocalDate day = Market.toDate(q.tradingDay);
        LocalDate pre = Market.previous(day);
        StatisticsOuterClass.Statistics.Builder b = StatisticsOuterClass.Statistics.newBuilder()
                .setInstrument(in.code).setMarket(market).setTradingDay(q.tradingDay)
                .setPreTradingDay(pre.getYear() * 10000L + pre.getMonthValue() * 100 + pre.getDayOfMonth())
                .setPreClosePrice(q.preClose).setPreSettlementPrice(q.preClose).setOpenPrice(q.open)
                .setClosePrice(q.inSession ? 0 : q.last);
        if (in.market.startsWith("SH") || in.market.startsWith("SZ")) {
            // A-shares move at most 10% from the previous close
            b.setUpperLimitPrice(Market.round(q.preClose * 1.1, in.decimals))
                    .setLowerLimitPrice(Market.round(q.preClose * 0.9, in.decimals));
        }
        return b.build();
    }

    private DynaOuterClass.Dyna dyna(Market.Instrument in, String market, long now) {
        Market.Quote q = this.market.quote(in, now);
        double high52 = q.high;
        double low52 = q.low;
        for (Market.Bar bar : this.market.klines(in, 10, now, 0, 250)) {
            high52 = Math.max(high52, bar.high);
            low52 = Math.min(low52, bar.low);
        }
        DynaOuterClass.Dyna.Builder b = DynaOuterClass.Dyna.newBuilder().setInstrument(in.code).setMarket(market)
                .setTradingDay(q.tradingDay).setTime(q.time).setHighestPrice(q.high).setLowestPrice(q.low)
                .setLastPrice(q.last).setVolume(q.volume).setAmount(q.amount).setTickCount(q.ticks)
                .setAveragePrice(q.volume > 0 && !in.isPlate() ? Market.round(q.amount / q.volume, in.decimals + 1) : q.last)
                .setTotStock(in.shares).setCirStock(in.shares).setTotVal(in.shares * q.last).setCirVal(in.shares * q.last)
                .setWk52High(high52).setWk52Low(low52)
                .setPERatio(in.pe > 0 ? Market.round(in.pe * q.last / q.preClose, 2) : 0);
        if (in.isPlate()) {
            b.setZ(q.up).setD(q.down).setP(q.flat);
            Market.Instrument up = null;
            Market.Instrument down = null;
            double upRate = 0;
            double downRate = 0;
            double upLast = 0;
            double downLast = 0;
            for (Market.Instrument m : in.members) {
                double last = this.market.quote(m, now).last;
                double rate = (last - m.preClose) / m.preClose * 100;
                if (up == null || rate > upRate) {
                    up = m;
                    upRate = rate;
                    upLast = last;
                }
                if (down == null || rate < downRate) {
                    down = m;
                    downRate = rate;
                    downLast = last;
                }
            }
            b.setSectorSortData(DynaOuterClass.SectorSort.newBuilder()
                    .setMaxUpInstru(up.code).setMaxUpExchang(up.market).setMaxUpInstruName(up.name)
                    .setMaxUp(Market.round(upRate, 2)).setMaxUpValue(Market.round(upRate / 100, 4))
                    .setMaxUpLastPrice(upLast)
                    .setMaxDownInstru(down.code).setMaxDownExchang(down.market).setMaxDownInstruName(down.name)
                    .setMaxDown(Market.round(downRate, 2)).setMaxDownValue(Market.round(downRate / 100, 4))
                    .setMaxDownLastPrice(downLast));
        }
        return b.build();
    }

    /** The snapshot of pre- or post-market hours: their last minute, with their high, low and totals. */
    private static DynaOuterClass.Dyna extendedDyna(Market.Instrument in, String market, List<Market.Point> minutes) {
        Market.Point last = minutes.get(minutes.size() - 1);
        double high = last.price;
        double low = last.price;
        for (Market.Point p : minutes) {
            high = Math.max(high, p.price);
            low = Math.min(low, p.price);
        }
        return DynaOuterClass.Dyna.newBuilder().setInstrument(in.code).setMarket(market).setTime(last.time)
                .setLastPrice(last.price).setHighestPrice(high).setLowestPrice(low).setVolume(last.volume)
                .setAmount(last.amount).build();
    }

    static MinOuterClass.Min min(Market.Point p) {
        return MinOuterClass.Min.newBuilder().setTime(p.time).setPrice(p.price).setVolume(p.volume).setAmount(p.amount).build();
    }

    static KlineOuterClass.Kline kline(Market.Bar bar) {
        return KlineOuterClass.Kline.newBuilder().setTradingDay(bar.tradingDay).setTime(bar.time).setOpen(bar.open)
                .setHigh(bar.high).setLow(bar.low).setClose(bar.close).setVolume(bar.volume).setAmount(bar.amount).build();
    }

    /**
     * Ticks by id (the first of the day is 1): after StartID, before EndID, or the latest; a
     * negative Limits keeps that many from the end, a positive one from the start.
     */
    private List<TickOuterClass.Tick> ticks(Market.Instrument in, Service.RequestTick req, long now, boolean push) {
        List<Market.Bar> all = market.ticks(in, now);
        Market.Quote q = market.quote(in, now);
        List<TickOuterClass.Tick> out = new ArrayList<>();
        double before = in.preClose;
        for (int i = 0; i < all.size(); i++) {
            Market.Bar t = all.get(i);
            long id = i + 1;
            if ((req.getStartID() > 0 && id < req.getStartID()) || (req.getEndID() > 0 && id >= req.getEndID())) {
                before = t.close;
                continue;
            }
            // Property 1 a trade at a higher price than the one before (buyer), 2 lower (seller)
            out.add(TickOuterClass.Tick.newBuilder().setID(id).setTime(t.time).setPrice(t.close).setVolume(t.volume)
                    .setProperty(t.close >= before ? 1 : 2).build());
            before = t.close;
        }
        int limit = push ? -2 : req.getLimits();
        if (limit < 0 && out.size() > -limit) {
            out = new ArrayList<>(out.subList(out.size() + limit, out.size()));
        } else if (limit > 0 && out.size() > limit) {
            out = new ArrayList<>(out.subList(0, limit));
        }
        if (!out.isEmpty() && q.last != out.get(out.size() - 1).getPrice()) {
            out.set(out.size() - 1, out.get(out.size() - 1).toBuilder().setPrice(q.last).setTime(q.time).build());
        }
        return out;
    }

    private DynaOuterClass.Mmp mmp(Market.Instrument in, String market, long now) {
        return mmp(in, market, now, 5);
    }

    /** The order book around the live price: bids from the last price down, asks from a step above. */
    private DynaOuterClass.Mmp mmp(Market.Instrument in, String market, long now, int levels) {
        Market.Quote q = this.market.quote(in, now);
        // Depth volumes here are made up, unlike a live quote feed, which reports the orders
        // actually queued. Each level is a base size times 1 to 9. The base is a quarter of the
        // average trade in whole lots, and at least one lot. The multiplier comes from the clock
        // and the code's hash and changes every three seconds.
        long base = Math.max(in.lot, (long) (q.volume / Math.max(1, q.ticks) / 4 / in.lot * in.lot));
        DynaOuterClass.Mmp.Builder b = DynaOuterClass.Mmp.newBuilder().setInstrument(in.code).setMarket(market).setTime(q.time);
        for (int i = 0; i < levels; i++) {
            long seed = now / 1000 / 3 + i;
            b.addBuyPrice(Market.step(in, q.last, -i))
                    .addBuyVolume(base * (1 + Math.floorMod(seed * 7 + in.code.hashCode(), 9)))
                    .addSellPrice(Market.step(in, q.last, i + 1))
                    .addSellVolume(base * (1 + Math.floorMod(seed * 5 + in.code.hashCode() * 3, 9)));
        }
        return b.build();
    }

    /** The broker queue: the data file's brokers, rotating with time. */
    private Brokerrow.BrokerRow brokerRow(Market.Instrument in, long now) {
        Market.Quote q = market.quote(in, now);
        List<String[]> brokers = market.brokers();
        Brokerrow.BrokerRow.Builder b = Brokerrow.BrokerRow.newBuilder().setID(now / 1000).setTime(q.time)
                .setTradingDay(q.tradingDay);
        // The broker queue is also invented rather than taken from actual queued orders. It
        // rotates the data file's brokers every five seconds and fills at most four rows per side.
        int shift = (int) (now / 1000 / 5);
        for (int i = 0; i < Math.min(4, brokers.size()); i++) {
            String[] bid = brokers.get(Math.floorMod(shift + i, brokers.size()));
            String[] ask = brokers.get(Math.floorMod(shift * 3 + i + 2, brokers.size()));
            b.addBidRowID(bid[0]).addBidRowName(bid[1]).addAskRowID(ask[0]).addAskRowName(ask[1]);
        }
        return b.build();
    }

    /**
     * Codes of a market's stocks sorted by their rise (OrderBy 0 descending, else ascending),
     * rows StartID to EndID; for a plate as Industry, its members as "code.market"; for a
     * sector market, its plates.
     */
    private Service.ResponseInstrumentList instrumentList(Service.RequestInstrumentList req, long now) {
        Market.Instrument plate = req.getIndustry().isEmpty() ? null : market.find(req.getMarket(), req.getIndustry());
        List<Market.Instrument> list = new ArrayList<>();
        if (plate != null && plate.isPlate()) {
            list.addAll(plate.members);
        } else {
            for (Market.Instrument in : market.list(req.getMarket())) {
                if (!in.index) {
                    list.add(in);
                }
            }
        }
        Comparator<Market.Instrument> byRise = Comparator.comparingDouble(in -> {
            Market.Quote q = market.quote(in, now);
            return (q.last - q.preClose) / q.preClose;
        });
        list.sort(req.getOrderBy() == 0 ? byRise.reversed() : byRise);
        Service.ResponseInstrumentList.Builder b = Service.ResponseInstrumentList.newBuilder().setResult(OK);
        int end = req.getEndID() > 0 ? Math.min(list.size() - 1, req.getEndID()) : list.size() - 1;
        for (int i = Math.max(0, req.getStartID()); i <= end; i++) {
            Market.Instrument in = list.get(i);
            b.addInstrumentData(plate != null ? in.code + "." + in.market : in.code);
        }
        return b.build();
    }
}
