/*
 * Converts between the quote server's protobuf messages and the app's quote models. Outgoing, it
 * builds BaseMsg frames with a head of request ID and message ID and, where needed, a body of
 * serialized request bytes; it also derives an unsubscribe frame from a subscribe frame. Incoming,
 * it copies the first data entry of a response onto a Stock that it changes in place and returns,
 * or it merges a response into an earlier list of minute points, ticks or K-lines. Call order
 * matters: applyStatic sets the decimal digits and trading unit, and applyStatistics sets the
 * previous price, which the later dyna, depth, tick and K-line methods use for rounding and for
 * change values.
 */
package com.lorneza.app.stock.quote2;

import android.text.TextUtils;

import com.lorneza.app.stock.model.Broker;
import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Mmp;
import com.lorneza.app.stock.model.QuoteDyna;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.protobuf.BaseProto.BaseBody;
import com.lorneza.app.stock.protobuf.BaseProto.BaseHead;
import com.lorneza.app.stock.protobuf.BaseProto.BaseMsg;
import com.lorneza.app.stock.protobuf.ClientInfoProto;
import com.lorneza.app.stock.protobuf.MsgIDProto;
import com.lorneza.app.stock.protobuf.quote.Brokerrow;
import com.lorneza.app.stock.protobuf.quote.DynaOuterClass;
import com.lorneza.app.stock.protobuf.quote.Level2OuterClass;
import com.lorneza.app.stock.protobuf.quote.MinOuterClass;
import com.lorneza.app.stock.protobuf.quote.Service;
import com.lorneza.app.stock.protobuf.quote.StaticOuterClass;
import com.lorneza.app.stock.protobuf.quote.StatisticsOuterClass;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 *数据处理器
 */
public class QuoteProcessor {
    /**
     * Log tag used by mergeTicks when a tick response arrives without a stock.
     */
    private static final String TAG="QuoteProcessor";
    private static final boolean DEBUG = false;

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private QuoteProcessor() {
    }

    /**
     * 返回类型
     */
    public static Class<?> getRawClass(Type type) {
        // Descends through the first type argument only, so List<Map<String, Integer>> resolves to
        // Map<String, Integer> and then to String.class. Any Type that is neither parameterized
        // nor a Class, such as a wildcard or type variable, reaches the cast below and throws
        // ClassCastException.
        if (type instanceof ParameterizedType) {
            Type[] params = ((ParameterizedType) type).getActualTypeArguments();
            return getRawClass(params[0]);
        } else {
            return (Class<?>) type;
        }
    }

    public static BaseMsg buildHeartbeatMsg() {
        // A heartbeat carries only a head: a fixed request ID and the heartbeat message ID, with
        // no body.
        return BaseMsg.newBuilder()
                .setHead(BaseHead.newBuilder()
                        .setReqID(12L)
                        .setMsgID(MsgIDProto.EnumMsgID.Msg_Heartbeat)
                        .build())
                .build();
    }

    public static BaseMsg buildClientInfoSetMsg(String clientType, String clientVersion, String UID, String serialID, int reqID) {
        // The caller supplies the request ID; the client fields are serialized into the body's
        // msgData bytes, so the receiver must parse them as ClientInfoSetReq.
        return BaseMsg.newBuilder()
                .setHead(BaseHead.newBuilder()
                        .setReqID(reqID)
                        .setMsgID(MsgIDProto.EnumMsgID.Msg_ClientInfoSetReq)
                        .build())
                .setBody(BaseBody.newBuilder()
                        .setMsgData(
                                ClientInfoProto.ClientInfoSetReq.newBuilder()
                                        .setClientType(clientType)
                                        .setClientVersion(clientVersion)
                                        .setUID(UID)
                                        .setSerialID(serialID)
                                        .build()
                                        .toByteString())
                        .build())
                .build();
    }

    public static BaseMsg buildBaseMsg(int reqID, MsgIDProto.EnumMsgID msgID, ByteString body) {
        // Generic frame for a body that is already serialized; unsubscribe uses it to rebuild a
        // request with the subscription switched off.
        return BaseMsg.newBuilder()
                .setHead(BaseHead.newBuilder()
                        .setReqID(reqID)
                        .setMsgID(msgID)
                        .build())
                .setBody(BaseBody.newBuilder().setMsgData(body).build())
                .build();
    }

    /**
     * 由订阅请求生成取消订阅请求，非订阅请求返回null
     */
    public static BaseMsg unsubscribe(BaseMsg req) throws InvalidProtocolBufferException {
        // Stays null unless the message ID is one of the cases below and the parsed request has
        // SubOn, so null means there is nothing to unsubscribe.
        ByteString subByteString = null;
        // Each case parses the body with the request type that matches the message ID, then copies
        // it through toBuilder so every other field is kept and only sub becomes SubOff. A body
        // that does not parse throws InvalidProtocolBufferException to the caller, and any message
        // ID not listed leaves the result null.
        switch (req.getHead().getMsgID()) {
            case Msg_Quotation_ReqStatic:
                Service.RequestStatic reqStatic = Service.RequestStatic.parseFrom(req.getBody().getMsgData());
                if (reqStatic.getSub() == Service.SubType.SubOn) {
                    subByteString = reqStatic.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;
            case Msg_Quotation_ReqStatistics:
                Service.RequestStatistics reqStatistics = Service.RequestStatistics.parseFrom(req.getBody().getMsgData());
                if (reqStatistics.getSub() == Service.SubType.SubOn) {
                    subByteString = reqStatistics.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            //dyna
            case Msg_Quotation_ReqDyna:
                Service.RequestDyna reqDyna = Service.RequestDyna.parseFrom(req.getBody().getMsgData());
                if (reqDyna.getSub() == Service.SubType.SubOn) {
                    subByteString = reqDyna.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            //1m
            case Msg_Quotation_ReqMin:
                Service.RequestMin reqMin = Service.RequestMin.parseFrom(req.getBody().getMsgData());
                if (reqMin.getSub() == Service.SubType.SubOn) {
                    subByteString = reqMin.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            //mmp
            case Msg_Quotation_ReqMMP:
                Service.RequestMmp reqMmp = Service.RequestMmp.parseFrom(req.getBody().getMsgData());
                if (reqMmp.getSub() == Service.SubType.SubOn) {
                    subByteString = reqMmp.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            //tick
            case Msg_Quotation_ReqTick:
                Service.RequestTick reqTick = Service.RequestTick.parseFrom(req.getBody().getMsgData());
                if (reqTick.getSub() == Service.SubType.SubOn) {
                    subByteString = reqTick.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            //kline
            case Msg_Quotation_ReqKline:
                Service.RequestKline reqKline = Service.RequestKline.parseFrom(req.getBody().getMsgData());
                if (reqKline.getSub() == Service.SubType.SubOn) {
                    subByteString = reqKline.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            case Msg_Quotation_ReqKlineIndicat:
                Service.RequestKlineIndicat reqKlineIndicat = Service.RequestKlineIndicat.parseFrom(req.getBody().getMsgData());
                if (reqKlineIndicat.getSub() == Service.SubType.SubOn) {
                    subByteString = reqKlineIndicat.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            case Msg_Quotation_ReqInstrumentStatus:
                Service.RequestInstStatus reqInstStatus = Service.RequestInstStatus.parseFrom(req.getBody().getMsgData());
                if (reqInstStatus.getSub() == Service.SubType.SubOn) {
                    subByteString = reqInstStatus.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;
            case Msg_Quotation_ReqLevel2:
                Service.RequestLevel2 level2Req = Service.RequestLevel2.parseFrom(req.getBody().getMsgData());
                if (level2Req.getSub() == Service.SubType.SubOn) {
                    subByteString = level2Req.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;
            case Msg_Quotation_ReqInstrumentList:
                Service.RequestInstrumentList reqInstrumentList = Service.RequestInstrumentList.parseFrom(req.getBody().getMsgData());
                if (reqInstrumentList.getSub() == Service.SubType.SubOn) {
                    subByteString = reqInstrumentList.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;
            case Msg_Quotation_ReqBrokerRow:
                Service.RequestBrokerRow reqBrokerRow = Service.RequestBrokerRow.parseFrom(req.getBody().getMsgData());
                if (reqBrokerRow.getSub() == Service.SubType.SubOn) {
                    subByteString = reqBrokerRow.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            // The pre-market and post-market dyna requests use the same RequestDyna payload as the
            // regular dyna request, so they are switched off the same way.
            case Msg_Quotation_ReqDynaPre:
                Service.RequestDyna reqDynaPre = Service.RequestDyna.parseFrom(req.getBody().getMsgData());
                if (reqDynaPre.getSub() == Service.SubType.SubOn) {
                    subByteString = reqDynaPre.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;
            case Msg_Quotation_ReqDynaPost:
                Service.RequestDyna reqDynaPost = Service.RequestDyna.parseFrom(req.getBody().getMsgData());
                if (reqDynaPost.getSub() == Service.SubType.SubOn) {
                    subByteString = reqDynaPost.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            // The pre-market and post-market minute requests likewise reuse the RequestMin
            // payload.
            case Msg_Quotation_ReqMinPre:
                Service.RequestMin reqMinPre = Service.RequestMin.parseFrom(req.getBody().getMsgData());
                if (reqMinPre.getSub() == Service.SubType.SubOn) {
                    subByteString = reqMinPre.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;

            case Msg_Quotation_ReqMinPost:
                Service.RequestMin reqMinPost = Service.RequestMin.parseFrom(req.getBody().getMsgData());
                if (reqMinPost.getSub() == Service.SubType.SubOn) {
                    subByteString = reqMinPost.toBuilder().setSub(Service.SubType.SubOff).build().toByteString();
                }
                break;
        }
        // The reply reuses the original request ID and message ID, with only the body changed. The
        // ID is read as a long and cast to int, so bits above 32 are dropped.
        if (subByteString != null) {
            return QuoteProcessor.buildBaseMsg((int) req.getHead().getReqID(),
                    req.getHead().getMsgID(),
                    subByteString);
        } else {
            return null;
        }
    }

    public static List<String> toInstrumentList(Service.ResponseInstrumentList rsp) {
        // Copies the IDs into a new mutable list; an empty response gives an empty list.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rsp.getInstrumentDataList().size(); i++) {
            ids.add(rsp.getInstrumentDataList().get(i));
        }
        return ids;
    }

    public static Stock applyInstrumentStatus(Stock stock, Service.ResponseInstStatus rsp) {
        // Only the first status entry is applied; an empty response leaves the stock unchanged.
        if (rsp.getInstStatusDataCount() > 0) {
            stock.setQuoteStatus(rsp.getInstStatusData(0).getStatusType().getNumber());
        }
        return stock;
    }

    public static Stock applyStatic(Stock stock, Service.ResponseStatic rsp) {
        // Only the first static entry is read. With none, the stock comes back unchanged.
        if (rsp.getStaticDataCount() > 0) {
            StaticOuterClass.Static obj = rsp.getStaticData(0);
            // A name the stock already holds is kept; the server's instrument name only fills an
            // empty one.
            if (TextUtils.isEmpty(stock.getName())) {
                stock.setName(obj.getInstrumentName());
            }
            stock.setDecimalBitNum(obj.getPriceDecimalBitNum());
            stock.setTradingUnit(obj.getTradingUnit());
            // Min and max are ordered here, so reversed server values still give min <= max: a
            // minimum of 500 and a maximum of 100 become 100 and 500.
            stock.setMinTradingUnit(Math.min(obj.getMinTradingUnit(), obj.getMaxTradingUnit()));
            stock.setMaxTradingUnit(Math.max(obj.getMinTradingUnit(), obj.getMaxTradingUnit()));
            stock.setPriceMoneyType(obj.getPriceMoneyType());
            // The timezone field is narrowed to int.
            stock.setTimezone((int) obj.getTradetime().getTimezone());
            List<Long> durationList = obj.getTradetime().getDurationList();
            // The durations are copied only when non-empty, so a response without them keeps the
            // durations the stock already has.
            if(durationList!=null&&!durationList.isEmpty()){
                stock.setDuration(new ArrayList<>(durationList));
            }
        }
        return stock;
    }

    public static Stock applyStatistics(Stock stock, Service.ResponseStatistics rsp) {
        // Only the first statistics entry is used; with none, nothing changes.
        if (rsp.getStatisticsDataCount() > 0) {
            StatisticsOuterClass.Statistics obj = rsp.getStatisticsData(0);
            stock.setTradingDay(obj.getTradingDay());
            stock.setPreTradingDay(obj.getPreTradingDay());
            stock.setPreSettlementPrice(obj.getPreSettlementPrice());
            // The stored previous close is rounded to 3 places, while prePrice below uses the
            // stock's own decimal digits. applyStatic should therefore run first, or the rounding
            // uses whatever digit count the stock held before.
            stock.setPreClosePrice(QuoteUtils.roundDouble(obj.getPreClosePrice(), 3));
            stock.setPreOpenInterest(obj.getPreOpenInterest());
            stock.setPreDelta(obj.getPreDelta());
            stock.setOpenPrice(obj.getOpenPrice());
            stock.setClosePrice(obj.getClosePrice());
            stock.setUpperLimitPrice(obj.getUpperLimitPrice());
            stock.setLowerLimitPrice(obj.getLowerLimitPrice());
            stock.setSettlementPrice(obj.getSettlementPrice());
            stock.setPrePrice(QuoteUtils.roundDouble(obj.getPreClosePrice(), stock.getDecimalBitNum()));
            stock.setSplitDate(obj.getSplitDate());
            stock.setSplitFrom(obj.getSplitFrom());
            stock.setSplitTo(obj.getSplitTo());
            stock.setSplitDirection(obj.getSplitDirection());
            stock.setExDividendsDate(obj.getExDividendsDate());
            stock.setExDividendsValue(obj.getExDividendsValue());
        }
        return stock;
    }

    public static Stock applyDyna(Stock stock, Service.ResponseDyna rsp) {
        // The current wall-clock time is read on every call.
        long dateTime = System.currentTimeMillis();
        // Only the first dyna entry is applied; an empty response leaves every field, including
        // change and rate, as it was.
        if (rsp.getDynaDataCount() > 0) {
            DynaOuterClass.Dyna obj = rsp.getDynaData(0);
            stock.setTradingDay(obj.getTradingDay());
            stock.setTime(obj.getTime());
            stock.setHighestPrice(obj.getHighestPrice());
            stock.setLowestPrice(obj.getLowestPrice());
            stock.setLastPrice(obj.getLastPrice());
            stock.setVolume(obj.getVolume());
            stock.setAmount(obj.getAmount());
            stock.setTickCount(obj.getTickCount());
            stock.setTotVolume(obj.getTotStock());
            stock.setTotValue(obj.getTotVal());
            stock.setCirVolume(obj.getCirStock());
            stock.setCirValue(obj.getCirVal());
            // The average price is turnover over volume, rounded to the stock's digits: an amount
            // of 1,000,000 over a volume of 50,000 gives 20.0.
            stock.setAveragePrice(QuoteUtils.roundDouble(obj.getAmount() / obj.getVolume(), stock.getDecimalBitNum()));
            stock.setWk52High(obj.getWk52High());
            stock.setWk52Low(obj.getWk52Low());
            stock.setPERatio(obj.getPERatio());
            // For HS-exchange stocks, total and circulating stock are scaled by 10000 into share
            // counts (25 becomes 250,000), and the P/E ratio is copied a second time.
            if (stock.isHsExchange()) {
                stock.setSharesOut(obj.getTotStock() * 10000d);
                stock.setSharesOutTotalFloat(obj.getCirStock() * 10000d);
                stock.setPeexclxor(obj.getPERatio());
            }

            // With both prices known, change is last minus previous close, rounded, and rate is
            // the percent of the previous close: a last price of 10.5 against 10 gives a change of
            // 0.5 and a rate of 5.0.
            if (stock.getLastPrice() > 0 && stock.getPrePrice() > 0 && stock.getLastPrice() > 0) {
                double change = QuoteUtils.roundDouble(stock.getLastPrice() - stock.getPrePrice(), stock.getDecimalBitNum());
                double rate = change * 100 / stock.getPrePrice();
                stock.setChange(change);
                stock.setRate(rate);
            } else if (stock.getLastPrice() <= 0 && stock.getPrePrice() > 0) {
                stock.setLastPrice(stock.getPrePrice());
                double change = QuoteUtils.roundDouble(stock.getLastPrice() - stock.getPrePrice(), stock.getDecimalBitNum());
                double rate = change * 100 / stock.getPrePrice();
                stock.setChange(change);
                stock.setRate(rate);
            } else {
                // NaN marks change and rate as unknown when there is no previous close to compare
                // against.
                stock.setChange(Double.NaN);
                stock.setRate(Double.NaN);
            }

            // For plate stocks, the sector's top gainer and top loser are copied from the sector
            // sort data.
            if (stock.isPlate()) {
                //sort
                DynaOuterClass.SectorSort sector = obj.getSectorSortData();
                stock.setPlateMaxDownInstru(sector.getMaxDownInstru());
                // The max-down and max-up values are multiplied by 100, so 0.0345 is stored as
                // 3.45.
                stock.setPlateMaxDownValue(sector.getMaxDownValue()*100);
                stock.setPlateMaxDownInstruName(sector.getMaxDownInstruName());
                stock.setPlateMaxDownExchang(sector.getMaxDownExchang());
                stock.setPlateMaxDown(sector.getMaxDown());
                stock.setPlateMaxDownLastPrice(sector.getMaxDownLastPrice());
                stock.setPlateMaxUpInstru(sector.getMaxUpInstru());
                stock.setPlateMaxUpValue(sector.getMaxUpValue()*100);
                stock.setPlateMaxUpInstruName(sector.getMaxUpInstruName());
                stock.setPlateMaxUpExchang(sector.getMaxUpExchang());
                stock.setPlateMaxUp(sector.getMaxUp());
                stock.setPlateMaxUpLastPrice(sector.getMaxUpLastPrice());
                stock.setPlateUpNum(obj.getZ());
                stock.setPlateDownNum(obj.getD());
                stock.setPlateFlatNum(obj.getP());
            }
        }
        return stock;
    }

    public static Stock applyPreMarket(Stock stock, Service.ResponseDyna rsp) {
        // Only the first entry is used. The tick price is rounded to the stock's digits; the
        // average price is amount over volume and is not rounded, unlike applyDyna.
        if (rsp.getDynaDataCount() > 0) {
            DynaOuterClass.Dyna obj = rsp.getDynaData(0);
            stock.setTradingDay(obj.getTradingDay());
            stock.setPreMarketTime(obj.getTime());
            stock.setPreMarketPrice(QuoteUtils.roundDouble(obj.getLastPrice(), stock.getDecimalBitNum()));
            stock.setPreMarketVolume(obj.getVolume());
            stock.setPreMarketAmount(obj.getAmount());
            stock.setPreMarketAveragePrice(obj.getAmount() / obj.getVolume());

            stock.setPreMarketHighestPrice(obj.getHighestPrice());
            stock.setPreMarketLowestPrice(obj.getLowestPrice());

            // Pre-market change is measured against the stock's last regular price, not the
            // previous close: a pre-market price of 10.2 against 10 gives 0.2 and 2.0. If either
            // price is missing, both values become NaN.
            if (stock.getPreMarketPrice() > 0 && stock.getLastPrice() > 0) {
                double change = QuoteUtils.roundDouble(stock.getPreMarketPrice() - stock.getLastPrice(), stock.getDecimalBitNum());
                double rate = change * 100 / stock.getLastPrice();
                stock.setPreMarketChange(change);
                stock.setPreMarketRate(rate);
            } else {
                stock.setPreMarketChange(Double.NaN);
                stock.setPreMarketRate(Double.NaN);
            }
        }
        return stock;
    }

    public static Stock applyPostMarket(Stock stock, Service.ResponseDyna rsp) {
        // Mirrors applyPreMarket for the post-market fields: the first entry only, the price
        // rounded and the average price not.
        if (rsp.getDynaDataCount() > 0) {
            DynaOuterClass.Dyna obj = rsp.getDynaData(0);

            stock.setTradingDay(obj.getTradingDay());
            stock.setPostMarketTime(obj.getTime());
            stock.setPostMarketPrice(QuoteUtils.roundDouble(obj.getLastPrice(), stock.getDecimalBitNum()));
            stock.setPostMarketVolume(obj.getVolume());
            stock.setPostMarketAmount(obj.getAmount());
            stock.setPostMarketAveragePrice(obj.getAmount() / obj.getVolume());

            stock.setPostMarketHighestPrice(obj.getHighestPrice());
            stock.setPostMarketLowestPrice(obj.getLowestPrice());

            // Post-market change is likewise taken against the last regular price, with NaN when
            // either price is not positive.
            if (stock.getPostMarketPrice() > 0 && stock.getLastPrice() > 0) {
                double change = QuoteUtils.roundDouble(stock.getPostMarketPrice() - stock.getLastPrice(), stock.getDecimalBitNum());
                double rate = change * 100 / stock.getLastPrice();
                stock.setPostMarketChange(change);
                stock.setPostMarketRate(rate);
            } else {
                stock.setPostMarketChange(Double.NaN);
                stock.setPostMarketRate(Double.NaN);
            }
        }
        return stock;
    }

    public static QuoteDyna toQuoteDyna(Stock stock, Service.ResponseDyna rsp) {
        // Returns null when the response has no dyna entry; callers must handle that.
        QuoteDyna dyna = null;
        if (rsp.getDynaDataCount() > 0) {
            DynaOuterClass.Dyna obj = rsp.getDynaData(0);
            dyna = new QuoteDyna();
            dyna.setTradingDay(obj.getTradingDay());
            dyna.setTime(obj.getTime());
            dyna.setHighestPrice(obj.getHighestPrice());
            dyna.setLastPrice(obj.getLastPrice());
            dyna.setLowestPrice(obj.getLowestPrice());
            dyna.setVolume(obj.getVolume());
            dyna.setAmount(obj.getAmount());
            dyna.setTickCount(obj.getTickCount());
            // The server's average price is divided by the trading unit that applyStatic stored.
            dyna.setAveragePrice(obj.getAveragePrice() / stock.getTradingUnit());

            // Change and rate are written onto the stock, not onto the returned dyna. They use the
            // stock's stored last price rather than this response's, so they only reflect this
            // update after applyDyna has run.
            if (stock.getPrePrice() > 0) {
                double change = QuoteUtils.roundDouble(stock.getLastPrice() - stock.getPrePrice(), stock.getDecimalBitNum());
                double rate = change * 100 / stock.getPrePrice();
                stock.setChange(change);
                stock.setRate(rate);
            }
        }
        return dyna;
    }


    public static List<TimeData> mergeMinData(boolean preMarket,Stock stock, List<TimeData> oldMinDatas, Service.ResponseMin rsp) {
        // A null earlier list is replaced by a new one. The result may be that same list changed
        // in place, or a fresh empty list.
        if (oldMinDatas == null)
            oldMinDatas = new ArrayList<>();
        if(stock!=null) {
            // The longest list that is treated as a single session: 390 points for US, 340 for HK,
            // and 240 otherwise.
            int minSize = stock.isUsExchange()?390:(stock.isHkExchange()?340:240);
            int oldSize = 0;
            if (!oldMinDatas.isEmpty() && !rsp.getMinDataList().isEmpty()) {
                // The old points are dropped when they fit within one session and the last old
                // point falls on a different date from the first new point; minute times are in
                // seconds, hence the factor of 1000. For example, a US list of 390 points ending
                // yesterday is cleared, while a list longer than 390 points is kept as multi-day
                // data.
                if(oldMinDatas.size() <= minSize){
                    final String oldMinTimeDate = TimeUtils.formatYmd(oldMinDatas.get(oldMinDatas.size() - 1).getTime() * 1000L);
                    final String newMinTimeDate = TimeUtils.formatYmd(rsp.getMinDataList().get(0).getTime() * 1000L);
                    //跨天请求，
                    if (!oldMinTimeDate.equals(newMinTimeDate)) {
                        oldMinDatas.clear();
                    }
                }
            }
            // Taken after any clear, so the recompute loop below starts from the last kept old
            // point.
            oldSize = oldMinDatas.size();
            // Pre-market minute data is measured against the last regular price; otherwise the
            // previous close is the base.
            double prePrice = preMarket? stock.getLastPrice(): stock.getPrePrice();
            // Without a base price, change and rate cannot be computed, so an empty list is
            // returned and any earlier points are discarded.
            if (prePrice == 0) {
                oldMinDatas = new ArrayList<>();
            } else {
                if (oldMinDatas.isEmpty()) {
                    for (int i = 0; i < rsp.getMinDataList().size(); i++) {
                        final MinOuterClass.Min min = rsp.getMinDataList().get(i);
                        // On a first fill, points with price 0 are skipped; the incremental path
                        // below does not filter them.
                        if (min.getPrice() != 0) {//0数据过滤
                            TimeData data = new TimeData(min.getTime(),
                                    min.getPrice(),
                                    min.getVolume(),
                                    min.getAmount());
                            oldMinDatas.add(data);
                        }
                    }
                } else {
                    // Incremental merge: new points older than the last stored one are ignored, a
                    // point with the same time replaces it, and later points are appended. Every
                    // comparison uses that original last point.
                    int lastIndex = oldMinDatas.size() - 1;
                    TimeData last = oldMinDatas.get(lastIndex);
                    for (int i = 0; i < rsp.getMinDataList().size(); i++) {
                        final MinOuterClass.Min min = rsp.getMinDataList().get(i);
                        if (min.getTime() >= last.getTime()) {
                            TimeData data = new TimeData(min.getTime(),
                                    min.getPrice(),
                                    min.getVolume(),
                                    min.getAmount());
                            if (min.getTime() > last.getTime()) {
                                oldMinDatas.add(data);
                            } else {
                                oldMinDatas.set(lastIndex, data);
                            }
                        }
                    }
                }

                // Recomputes from the last old point, since it may have been replaced, through the
                // appended points; a first fill starts at 0.
                for (int i = oldSize > 0 ? oldSize - 1 : 0; i < oldMinDatas.size(); i++) {
                    TimeData data = oldMinDatas.get(i);
                    // The points carry running totals, so the average price is total amount over
                    // total volume; when that is NaN, for example 0 over 0, the point's own price
                    // is used.
                    double avgPrice = data.getTotalAmount() / data.getTotalVolume();
                    if (Double.isNaN(avgPrice)) {
                        avgPrice = data.getPrice();
                    }
                    data.setAvgPrice(avgPrice);
                    // Per-minute volume is this running total minus the previous point's, so
                    // totals of 1,200 then 1,500 give 300. The first point, and with earlier data
                    // any point whose date differs from the previous one, takes its total as is,
                    // because the running total restarts.
                    long volume = (i == 0 || (oldSize > 0 &&
                            !TimeUtils.formatYmd(data.getTime() * 1000L)
                                    .equals(TimeUtils.formatYmd(oldMinDatas.get(i - 1).getTime() * 1000L)))) ?
                            data.getTotalVolume() : data.getTotalVolume() - oldMinDatas.get(i - 1).getTotalVolume();
                    data.setVolume(volume);
                    double amount = (i == 0 || (oldSize > 0 &&
                            !TimeUtils.formatYmd(data.getTime() * 1000L)
                                    .equals(TimeUtils.formatYmd(oldMinDatas.get(i - 1).getTime() * 1000L))))?
                            data.getTotalAmount(): data.getTotalAmount() - oldMinDatas.get(i - 1).getTotalAmount();
                    data.setAmount(amount);
                    // Change and rate are taken against the chosen base: a price of 10.3 against
                    // 10 gives 0.3 and 3.0.
                    double change = data.getPrice() - prePrice;
                    data.setChange(change);
                    double rate = change / prePrice * 100;
                    data.setRate(rate);
                }
            }
        }
        return oldMinDatas;
    }

    public static List<Mmp> toMmpList(Stock stock, Service.ResponseMmp rsp) {
        // Non-OK or empty responses return an empty list. Otherwise the list always holds 2 ×
        // mmpSize entries, sell levels first and then buy levels.
        List<Mmp> list = new ArrayList<>();
        if (rsp.getResult() == Service.ServiceError.ErrServiceOK && rsp.getMmpDataCount() > 0) {
            com.lorneza.app.stock.protobuf.quote.DynaOuterClass.Mmp mmp = rsp.getMmpData(0);
            double prePrice = stock.getPrePrice();
            // Levels are labelled "1" to mmpSize. Levels the server did not send are padded with
            // zero price, volume and difference: with mmpSize 5 and 3 sell prices, levels 4 and 5
            // are zero.
            for (int i = 0; i < stock.getMmpSize(); i++) {
                if (i < mmp.getSellPriceCount()) {
                    // A volume list shorter than the price list gives volume 0; the last value is
                    // the level's price minus the previous close.
                    Mmp item = new Mmp(false, String.valueOf(i + 1),
                            mmp.getSellPrice(i),
                            mmp.getSellVolumeCount() > i?mmp.getSellVolume(i):0L,
                            mmp.getSellPrice(i) - prePrice);
                    list.add(item);
                } else {
                    Mmp item = new Mmp(false, String.valueOf(i + 1),
                            0d, 0l, 0d);
                    list.add(item);
                }
            }

            // The buy side uses the same padding and the same difference from the previous close,
            // marked true to tell it from the sell side.
            for (int i = 0; i < stock.getMmpSize(); i++) {
                if (i < mmp.getBuyPriceCount()) {
                    Mmp item = new Mmp(true, String.valueOf(i + 1), mmp.getBuyPrice(i),
                            mmp.getBuyVolumeCount() > i?mmp.getBuyVolume(i):0L,
                            mmp.getBuyPrice(i) - prePrice);
                    list.add(item);
                } else {
                    Mmp item = new Mmp(true, String.valueOf(i + 1), 0d, 0l, 0d);
                    list.add(item);
                }
            }
        }
        return list;
    }


    public static List<Mmp> toLevel2MmpList(Stock stock, Service.ResponseLevel2 rsp) {
        // The same layout as toMmpList, built from the first level-2 entry: 2 × mmpSize items,
        // sells then buys, padded with zeros.
        List<Mmp> list = new ArrayList<>();
        if (rsp.getResult() == Service.ServiceError.ErrServiceOK&&rsp.getLevel2DataCount() > 0) {
            Level2OuterClass.Level2 level2 = rsp.getLevel2Data(0);
            double prePrice = stock.getPrePrice();
            for (int i = 0; i< stock.getMmpSize(); i++) {
                if (i<level2.getSellPriceCount()) {
                    Mmp item = new Mmp(false, String.valueOf(i + 1),
                            level2.getSellPrice(i),
                            level2.getSellVolumeCount()>i?level2.getSellVolume(i):0l,
                            level2.getSellPrice(i) - prePrice);
                    list.add(item);
                } else {
                    Mmp item = new Mmp(false, String.valueOf(i + 1),
                            0d,
                            0l,
                            0d);
                    list.add(item);
                }
            }

            for (int i = 0; i< stock.getMmpSize(); i++) {
                if (i<level2.getBuyPriceCount()) {
                    Mmp item = new Mmp(true, String.valueOf(i + 1),  level2.getBuyPrice(i),
                            level2.getBuyVolumeCount()>i?level2.getBuyVolume(i):0l,
                            level2.getBuyPrice(i) - prePrice);
                    list.add(item);
                } else {
                    Mmp item = new Mmp(true, String.valueOf(i + 1), 0d, 0l, 0d);
                    list.add(item);
                }
            }
        }

        return list;
    }

    public static List<Tick> mergeTicks(Stock stock, List<Tick> ticks, Service.ResponseTick rsp) {
        // A new list receives the caller's ticks, so the caller's list itself is not resized or
        // reordered.
        List<Tick> mergeTick = new ArrayList<>();
        if (ticks != null) {
            mergeTick.addAll(ticks);
        }
        // If the stored ticks end on a different date from the first new tick, they are cleared.
        // This happens before the result code is checked, so even a failed response can empty the
        // list.
        if (!mergeTick.isEmpty() && !rsp.getTickDataList().isEmpty()) {
            final String newTimeDate = TimeUtils.formatYmd(mergeTick.get(mergeTick.size() - 1).getTime() * 1000L);
            final String oldTimeDate = TimeUtils.formatYmd(rsp.getTickDataList().get(0).getTime() * 1000L);
            //跨天请求，
            if (!newTimeDate.equals(oldTimeDate)) {
                mergeTick.clear();
            }
        }

        if (rsp.getResult() == Service.ServiceError.ErrServiceOK && rsp.getTickDataCount() > 0) {
            List<com.lorneza.app.stock.protobuf.quote.TickOuterClass.Tick> tickDataList = rsp.getTickDataList();
            // Without a stock there is no previous close, so the response ticks are not added and
            // only a debug log is written.
            if (stock != null) {
                double prePrice = stock.getPrePrice();
                //原本数据为空
                if (mergeTick.isEmpty()) {
                    for (int i = 0; i < tickDataList.size(); i++) {
                        com.lorneza.app.stock.protobuf.quote.TickOuterClass.Tick tick = tickDataList.get(i);
                        // Each tick's last value is its price minus the previous close.
                        Tick item = new Tick(tick.getID(),
                                tick.getTime(),
                                tick.getPrice(),
                                tick.getVolume(),
                                tick.getPrice() - prePrice,
                                tick.getProperty());
                        mergeTick.add(item);
                    }
                } else {
                    // Incremental merge against the last stored tick: an equal time replaces it, a
                    // later time appends, and an earlier one is ignored.
                    long oldTime = mergeTick.get(mergeTick.size() - 1).getTime();
                    for (int i = 0; i < tickDataList.size(); i++) {
                        final com.lorneza.app.stock.protobuf.quote.TickOuterClass.Tick tick = tickDataList.get(i);
                        Tick item = null;
                        if (tick.getTime() >= oldTime) {
                            if (oldTime == tick.getTime()){
                                item = new Tick(tick.getID(),
                                        tick.getTime(), tick.getPrice(),
                                        tick.getVolume(), tick.getPrice() - prePrice,
                                        tick.getProperty());
                                mergeTick.set(mergeTick.size() - 1, item);
                            } else if(tick.getTime() > oldTime) {
                                item = new Tick(tick.getID(),
                                        tick.getTime(), tick.getPrice(),
                                        tick.getVolume(), tick.getPrice() - prePrice,
                                        tick.getProperty());
                                mergeTick.add(item);
                            }
                        }
                    }
                }
            }else{
                Log.d(TAG,"ServiceTick not found ");
            }
        }
        return mergeTick;
    }


    public static List<KLineData> mergeKlines(Stock stock, List<KLineData> kLineDataList, int period, Service.ResponseKline rsp) {
        // A new list receives the caller's bars, so the caller's list is not changed. A stock must
        // be passed when the response is OK and has data, because its previous price is read.
        List<KLineData> mergeKLineDataList = new ArrayList<>();
        if (kLineDataList != null) {
            mergeKLineDataList.addAll(kLineDataList);
        }
        if (rsp.getResult() == Service.ServiceError.ErrServiceOK && rsp.getKlineDataCount() > 0) {
            List<com.lorneza.app.stock.protobuf.quote.KlineOuterClass.Kline> klineDataList = rsp.getKlineDataList();
            double prePrice = stock.getPrePrice();
            if (mergeKLineDataList.size() == 0) {//原本数据为空
                for (int i = 0; i < klineDataList.size(); i++) {
                    final com.lorneza.app.stock.protobuf.quote.KlineOuterClass.Kline kline = klineDataList.get(i);
                    KLineData item = new KLineData(kline.getTradingDay(),
                            kline.getTime(),
                            kline.getOpen(),
                            kline.getClose(),
                            kline.getHigh(),
                            kline.getLow(),
                            kline.getAmount(),
                            kline.getVolume());
                    // On a first fill, each bar's previous close comes from the bar before it in
                    // the response. The first bar gets none, so its change fields keep their
                    // defaults.
                    if (i > 0) {
                        double preClose = klineDataList.get(i-1).getClose();
                        item.setPreClose(preClose);
                        double change = item.getClose() - preClose;
                        item.setChange(change);
                        double changeRate = change / preClose * 100;
                        item.setChangeRate(changeRate);
                    }
                    mergeKLineDataList.add(item);
                }
            } else {
                long oldTime = 0;
                int lastIndex = mergeKLineDataList.size() - 1;
                // 周期值>=10时按交易日比较，否则按时间比较
                if(period>=10) {
                    oldTime = mergeKLineDataList.get(lastIndex).getTradingDay();
                }else {
                    oldTime = mergeKLineDataList.get(lastIndex).getTime();
                }
                for (int i = 0; i < klineDataList.size(); i++) {
                    final com.lorneza.app.stock.protobuf.quote.KlineOuterClass.Kline kline = klineDataList.get(i);
                    long newTime = 0;
                    if(period>=10) {
                        newTime = kline.getTradingDay();
                    }else {
                        newTime = kline.getTime();
                    }
                    // Bars older than the last stored one are skipped. For bars after the first,
                    // the previous close still comes from the preceding response bar, even if that
                    // bar was skipped.
                    if (newTime >= oldTime) {
                        KLineData item = new KLineData(kline.getTradingDay(),
                                kline.getTime(),
                                kline.getOpen(),
                                kline.getClose(),
                                kline.getHigh(),
                                kline.getLow(),
                                kline.getAmount(),
                                kline.getVolume());
                        if (i > 0) {
                            double preClose = klineDataList.get(i-1).getClose();
                            item.setPreClose(preClose);
                            double change = item.getClose() - preClose;
                            item.setChange(change);
                            double changeRate = change / preClose * 100;
                            item.setChangeRate(changeRate);
                        } else {
                            // For the first response bar, a newer bar takes the last stored close.
                            // A bar that replaces the last stored one takes the close before it;
                            // if only one bar is stored, the previous close stays 0 and the change
                            // rate is not set.
                            double preClose = 0;
                            if(newTime>oldTime){
                                preClose = mergeKLineDataList.get(lastIndex).getClose();
                            }else {
                                if(lastIndex - 1 < mergeKLineDataList.size() && lastIndex - 1 >= 0){
                                    preClose = mergeKLineDataList.get(lastIndex - 1).getClose();
                                }
                            }
                            item.setPreClose(preClose);
                            double change = item.getClose() - preClose;
                            item.setChange(change);
                            if(preClose!=0) {
                                double changeRate = change / preClose * 100;
                                item.setChangeRate(changeRate);
                            }
                        }
                        // Same rule as ticks: later time or trading day appends, and an equal one
                        // replaces the last bar.
                        if(newTime>oldTime){
                            mergeKLineDataList.add(item);
                        } else {
                            mergeKLineDataList.set(lastIndex, item);
                        }
                    }
                }
            }

            //移动平均线
            double count5 = 0;
            // Running sums for the 5-, 10- and 20-bar moving averages, recomputed over the whole
            // merged list on every call.
            double count10 = 0;
            double count20 = 0;
            double ma5,ma10,ma20;
            // At index i, each sum holds the closes of the current window. After the average is
            // read, the oldest close is subtracted so the next addition slides the window: closes
            // 1 to 5 give ma5 = 3 at i = 4, then 1 is removed. Bars before a window fills get 0
            // for that average.
            for(int i = 0; i < mergeKLineDataList.size(); i++){
                ma5 = 0;
                ma10 = 0;
                ma20 = 0;
                count5 += mergeKLineDataList.get(i).getClose();
                count10 += mergeKLineDataList.get(i).getClose();
                count20 += mergeKLineDataList.get(i).getClose();

                if(i >= 4){
                    ma5 = (count5 / 5);
                    count5 -= mergeKLineDataList.get(i - 4).getClose();
                    if(i >= 9){
                        ma10 = (count10 / 10);
                        count10 -= mergeKLineDataList.get(i - 9).getClose();
                        if(i >= 19){
                            ma20 = (count20 / 20);
                            count20 -= mergeKLineDataList.get(i - 19).getClose();
                        }
                    }
                }
                mergeKLineDataList.get(i).setDayMovingAverage(
                        new KLineData.DayMovingAverage(ma5, ma10, ma20));
            }

        }
        return mergeKLineDataList;
    }

    public static List<Broker> toBrokerList(Stock stock, Service.ResponseBrokerRow rsp) {
        // Non-OK or empty responses return an empty list.
        List<Broker> list = new ArrayList<>();
        if (rsp.getResult() == Service.ServiceError.ErrServiceOK && rsp.getBrokerRowDataCount() > 0) {
            // The broker level is capped at 41, so a level of 50 lists at most 41 brokers per side
            // per row; a level of 0 lists none.
            int brokerLevel = (stock.getBrokerLevel() > 41) ? 41 : stock.getBrokerLevel();
            // For each row, bid brokers (true) are added first and then ask brokers (false). Every
            // entry carries the row's ID, time and trading day, and each side stops at its own ID
            // count or the cap, whichever comes first.
            for (int i = 0; i < rsp.getBrokerRowDataCount(); i++) {
                Brokerrow.BrokerRow brokerRow = rsp.getBrokerRowData(i);
                for (int j = 0; j < brokerRow.getBidRowIDCount() && j < brokerLevel; j++) {
                    Broker item = new Broker(true, brokerRow.getID(), brokerRow.getTime(), brokerRow.getTradingDay(), brokerRow.getBidRowID(j), brokerRow.getBidRowName(j));
                    list.add(item);
                }
                for (int j = 0; j < brokerRow.getAskRowIDCount() && j < brokerLevel; j++) {
                    Broker item = new Broker(false, brokerRow.getID(), brokerRow.getTime(), brokerRow.getTradingDay(), brokerRow.getAskRowID(j), brokerRow.getAskRowName(j));
                    list.add(item);
                }

            }
        }
        return list;
    }


}
