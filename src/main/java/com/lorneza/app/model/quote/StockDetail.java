/*
 * Carries the detail data for one stock as strings or nested holder classes. These cover currency
 * rates, valuation and share figures, events, opening time, IPO state, short-borrow terms, pledge
 * and CFD settings, and a related ETF. Every value is kept as received, with no parsing or
 * arithmetic here, so callers convert strings to numbers themselves. The nested static classes are
 * plain holders that StockDetail reaches through its fields. toString reports only part of the
 * data, which matters when it is used for logging.
 */
package com.lorneza.app.model.quote;

import java.util.List;

public class StockDetail {
    /**
     * Rates are strings, so a caller converting trade amounts must parse them and handle null when
     * a rate is not set.
     */
    private String usd_cny_rate; //美元兑换人民币汇率,用于交易金额换算
    private String hkd_cny_rate; //港元兑换人民币汇率,用于交易金额换算
    private String ttmepsxclx;//	市盈率
    private String ttmdivshr;//每股收益
    private String SharesOut;//总股本
    private String SharesOutTotalFloat;//流通股
    private String peexclxor;//市盈率（TTM)
    private String aprice2bk;//市净率
    private String price2bk;//市净率
    private String DivYield_CurTTM;//每股股息(TTM)
    /**
     * List of StockEvent title/label pairs; the setter keeps the caller's list reference.
     */
    private List<StockEvent> events;
    /**
     * Opening time held in OpenTime as two strings, one for seconds and one for time; neither is
     * derived from the other here.
     */
    private OpenTime open_time;
    /**
     * Subscription state and its description text, as an Ipo status/disc pair.
     */
    private Ipo ipo;
    /**
     * Short-borrowing terms for this stock, held in StockShort.
     */
    private StockShort going_short;

    private String uic;//标的代码
    /**
     * Stored as text like the other flags; no boolean conversion happens in this class.
     */
    private String trade_as_cfd;//是否可交易CFD
    /**
     * The value stays a string, so checks for an ETF must compare text with "1" rather than parse
     * a number.
     */
    private String is_etf;//"1" 为ETF
    private RelationStock relation_stock;//相关ETF
    private String plateType;//插旗股、反向清盘都显示此部分 hk
    private Mortgage mortgage;//抵押率,1-抵押率  hkus
    private CfdInfo cfd_info;//杠杆倍率cn/mixed-us
    private String level;


    public String getIs_etf() {
        return is_etf;
    }

    public void setIs_etf(String is_etf) {
        this.is_etf = is_etf;
    }

    public RelationStock getRelation_stock() {
        return relation_stock;
    }

    public void setRelation_stock(RelationStock relation_stock) {
        this.relation_stock = relation_stock;
    }

    public String getPlateType() {
        return plateType;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }

    public Mortgage getMortgage() {
        return mortgage;
    }

    public void setMortgage(Mortgage mortgage) {
        this.mortgage = mortgage;
    }

    public CfdInfo getCfd_info() {
        return cfd_info;
    }

    public void setCfd_info(CfdInfo cfd_info) {
        this.cfd_info = cfd_info;
    }

    public String getUic() {
        return uic;
    }

    public void setUic(String uic) {
        this.uic = uic;
    }

    public String getTrade_as_cfd() {
        return trade_as_cfd;
    }

    public void setTrade_as_cfd(String trade_as_cfd) {
        this.trade_as_cfd = trade_as_cfd;
    }

    /**
     * Declared among the accessors rather than with the other two rates. Java field order does not
     * change how they are accessed, but toString leaves both out.
     */
    private String eur_cny_rate; //欧元兑换人民币汇率,用于交易金额换算
    private String twd_cny_rate; //台币兑换人民币汇率,用于交易金额换算

    public String getEur_cny_rate() {
        return eur_cny_rate;
    }

    public void setEur_cny_rate(String eur_cny_rate) {
        this.eur_cny_rate = eur_cny_rate;
    }

    public String getTwd_cny_rate() {
        return twd_cny_rate;
    }

    public void setTwd_cny_rate(String twd_cny_rate) {
        this.twd_cny_rate = twd_cny_rate;
    }

    public OpenTime getOpen_time() {
        return open_time;
    }

    public void setOpen_time(OpenTime open_time) {
        this.open_time = open_time;
    }

    public String getUsd_cny_rate() {
        return usd_cny_rate;
    }

    public void setUsd_cny_rate(String usd_cny_rate) {
        this.usd_cny_rate = usd_cny_rate;
    }

    public String getHkd_cny_rate() {
        return hkd_cny_rate;
    }

    public void setHkd_cny_rate(String hkd_cny_rate) {
        this.hkd_cny_rate = hkd_cny_rate;
    }

    public String getTtmepsxclx() {
        return ttmepsxclx;
    }

    public void setTtmepsxclx(String ttmepsxclx) {
        this.ttmepsxclx = ttmepsxclx;
    }

    public String getTtmdivshr() {
        return ttmdivshr;
    }

    public void setTtmdivshr(String ttmdivshr) {
        this.ttmdivshr = ttmdivshr;
    }

    public String getSharesOut() {
        return SharesOut;
    }

    /**
     * The field starts with a capital letter, so the lower-case parameter does not shadow it and
     * the assignment needs no this prefix.
     */
    public void setSharesOut(String sharesOut) {
        SharesOut = sharesOut;
    }

    public String getSharesOutTotalFloat() {
        return SharesOutTotalFloat;
    }

    public void setSharesOutTotalFloat(String sharesOutTotalFloat) {
        SharesOutTotalFloat = sharesOutTotalFloat;
    }

    public String getPeexclxor() {
        return peexclxor;
    }

    public void setPeexclxor(String peexclxor) {
        this.peexclxor = peexclxor;
    }

    public String getAprice2bk() {
        return aprice2bk;
    }

    public void setAprice2bk(String aprice2bk) {
        this.aprice2bk = aprice2bk;
    }

    public String getPrice2bk() {
        return price2bk;
    }

    public void setPrice2bk(String price2bk) {
        this.price2bk = price2bk;
    }

    public String getDivYield_CurTTM() {
        return DivYield_CurTTM;
    }

    /**
     * Same pattern as setSharesOut: the parameter differs from the field only in case, so the
     * field is assigned directly.
     */
    public void setDivYield_CurTTM(String divYield_CurTTM) {
        DivYield_CurTTM = divYield_CurTTM;
    }

    public List<StockEvent> getEvents() {
        return events;
    }

    public void setEvents(List<StockEvent> events) {
        this.events = events;
    }

    public Ipo getIpo() {
        return ipo;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setIpo(Ipo ipo) {
        this.ipo = ipo;
    }

    /**
     * Returns a field declared further down with the loan comments; Java lets methods use fields
     * declared later in the class.
     */
    public String getLoan_percent() {
        return loan_percent;
    }

    public void setLoan_percent(String loan_percent) {
        this.loan_percent = loan_percent;
    }

    public String getLoan_rate() {
        return loan_rate;
    }

    public void setLoan_rate(String loan_rate) {
        this.loan_rate = loan_rate;
    }

    public StockShort getGoing_short() {
        return going_short;
    }

    public void setGoing_short(StockShort going_short) {
        this.going_short = going_short;
    }

    /**
     * 质押率
     */
    private String loan_percent;

    /**
     * 融资利率
     */
    private String loan_rate;

    /**
     * Lists thirteen fields, from usd_cny_rate through ipo. It leaves out going_short, uic,
     * trade_as_cfd, is_etf, relation_stock, plateType, mortgage, cfd_info, level, the euro and
     * Taiwan dollar rates, and both loan fields. Nested values print through their own toString,
     * and events prints through the List's, which calls StockEvent.toString for each item.
     */
    @Override
    public String toString() {
        return "StockDetail{" +
                "usd_cny_rate='" + usd_cny_rate + '\'' +
                ", hkd_cny_rate='" + hkd_cny_rate + '\'' +
                ", ttmepsxclx='" + ttmepsxclx + '\'' +
                ", ttmdivshr='" + ttmdivshr + '\'' +
                ", SharesOut='" + SharesOut + '\'' +
                ", SharesOutTotalFloat='" + SharesOutTotalFloat + '\'' +
                ", peexclxor='" + peexclxor + '\'' +
                ", aprice2bk='" + aprice2bk + '\'' +
                ", price2bk='" + price2bk + '\'' +
                ", DivYield_CurTTM='" + DivYield_CurTTM + '\'' +
                ", events=" + events +
                ", open_time=" + open_time +
                ", ipo=" + ipo +
                '}';
    }

    /**
     * Title and label pair for one stock event, printed by StockDetail's toString through the
     * events list.
     */
    public static class StockEvent {
        private String title;
        private String label;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return "StockEvent{" +
                    "title='" + title + '\'' +
                    ", label='" + label + '\'' +
                    '}';
        }
    }

    /**
     * Opening time as two independent strings; nothing here checks that seconds and time agree.
     */
    public static class OpenTime {
        private String seconds;
        private String time;

        public String getSeconds() {
            return seconds;
        }

        public void setSeconds(String seconds) {
            this.seconds = seconds;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public String toString() {
            return "OpenTile{" +
                    "seconds='" + seconds + '\'' +
                    ", time='" + time + '\'' +
                    '}';
        }
    }

    /**
     * "trader": "1",  店头交易
     * "currency": "USD", 借券货币
     * "contract": "SMALL", 借券合约大小 SMALL 小合约
     * "isin": "0000156850",  ISIN码
     *"rebate": "1.65", 借券返佣比例, 范围在0<= rebate.ratio <= 100%
     * "fee_rate": "0.0165",  借券費用,有借券返佣可以得到借券返佣金额
     * "available": "-1", 数量,借券可使用数量,可能返回-1表示无法確定该数量
     * "last_modified_time": "1512955200", 借券费用更新时间
     */
    public static class StockShort {
        /**
         * Every field is a string even where the notes above give numbers, so rebate, fee_rate,
         * available and last_modified_time must be parsed by the caller before any arithmetic.
         */
        private String trader;
        private String currency;
        private String contract;
        private String isin;
        private String rebate;
        private String fee_rate;

        public String getTrader() {
            return trader;
        }

        public void setTrader(String trader) {
            this.trader = trader;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getContract() {
            return contract;
        }

        public void setContract(String contract) {
            this.contract = contract;
        }

        public String getIsin() {
            return isin;
        }

        public void setIsin(String isin) {
            this.isin = isin;
        }

        public String getRebate() {
            return rebate;
        }

        public void setRebate(String rebate) {
            this.rebate = rebate;
        }

        public String getFee_rate() {
            return fee_rate;
        }

        public void setFee_rate(String fee_rate) {
            this.fee_rate = fee_rate;
        }

        public String getFee_rate_desc() {
            return fee_rate_desc;
        }

        public void setFee_rate_desc(String fee_rate_desc) {
            this.fee_rate_desc = fee_rate_desc;
        }

        public String getAvailable() {
            return available;
        }

        public void setAvailable(String available) {
            this.available = available;
        }

        public String getLast_modified_time() {
            return last_modified_time;
        }

        public void setLast_modified_time(String last_modified_time) {
            this.last_modified_time = last_modified_time;
        }

        /**
         * Declared after the accessors that use them; placement in the class has no effect on
         * behaviour.
         */
        private String fee_rate_desc;
        private String available;
        private String last_modified_time;

        /**
         * Covers all nine fields of StockShort, whereas the outer StockDetail toString does not
         * print going_short at all.
         */
        @Override
        public String toString() {
            return "StockShort{" +
                    "trader='" + trader + '\'' +
                    ", currency='" + currency + '\'' +
                    ", contract='" + contract + '\'' +
                    ", isin='" + isin + '\'' +
                    ", rebate='" + rebate + '\'' +
                    ", fee_rate='" + fee_rate + '\'' +
                    ", fee_rate_desc=" + fee_rate_desc + '\'' +
                    ", available='" + available + '\'' +
                    ", last_modified_time='" + last_modified_time + '\'' +
                    '}';
        }
    }

    /**
     * 认购状态:
     * status：可认购 disc: 02月02日至02月05日可认购价格3.70至4.80
     * status：待定价 disc: 价格待定, 03月02日最快上市
     * status：已中止 disc: 结束马拉松，准备上市
     * status：已截止 disc: 截止申购，结果待公布
     * status：已提交 disc: 申购-价格4.20（举例）
     * status：已分配 disc: 认购-36手，暂收款1062.19（举例）
     * status：未中签 disc: 未中签
     * status：已退款 disc: 申购款已退回
     */

    public static class Ipo {
        /**
         * The status values listed above are not enforced; any string can be stored, and disc is
         * declared further down after its accessors.
         */
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getDisc() {
            return disc;
        }

        public void setDisc(String disc) {
            this.disc = disc;
        }

        private String disc;

        @Override
        public String toString() {
            return "Ipo{" +
                    "status='" + status + '\'' +
                    ", disc='" + disc + '\'' +
                    '}';
        }
    }

    /**
     * Pledge settings: is_mortgage is a "1"/"0" string and rate a whole-number string. The
     * percentage conversion the field comment mentions is not done here and is left to callers.
     */
    public static class Mortgage {
        private String is_mortgage;//是否可质押 1：可以, 0：不可以
        private String rate;//（整数，需要转百分比）抵押率,1-抵押率

        public String getIs_mortgage() {
            return is_mortgage;
        }

        public void setIs_mortgage(String is_mortgage) {
            this.is_mortgage = is_mortgage;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        @Override
        public String toString() {
            return "Mortgage{" +
                    "is_mortgage='" + is_mortgage + '\'' +
                    "rate='" + rate + '\'' +
                    '}';
        }
    }

    /**
     * CFD settings whose enable_empty and empty_rate follow the same string conventions as
     * Mortgage; toString prints only leverage_ratio.
     */
    public static class CfdInfo {
        private String enable_empty;//是否支持开空仓 0:不支持 1:支持
        private String empty_rate;//（整数，需要转百分比）
        private String leverage_ratio;

        public String getEnable_empty() {
            return enable_empty;
        }

        public void setEnable_empty(String enable_empty) {
            this.enable_empty = enable_empty;
        }

        public String getEmpty_rate() {
            return empty_rate;
        }

        public void setEmpty_rate(String empty_rate) {
            this.empty_rate = empty_rate;
        }

        public String getLeverage_ratio() {
            return leverage_ratio;
        }

        public void setLeverage_ratio(String leverage_ratio) {
            this.leverage_ratio = leverage_ratio;
        }

        @Override
        public String toString() {
            return "CfdInfo{" +
                    "leverage_ratio='" + leverage_ratio + '\'' +
                    '}';
        }
    }

    /**
     * Related-ETF data in eight strings, with the notes below covering all but symbol. display and
     * rate arrive separately, so nothing here keeps the shown weight in step with rate.
     */
    public static class RelationStock {
        /*
    "display": "XXXXXXXXXX",//该ETF在HK HSI UP ETF(7200.HK)中的权重展示值
    "name": "XXXXXX",//ETF名称
    "name_en":"XXXXXX",//name
    "exchange_name":"HKEX",//
    "market":"HK",//ETF市场
    "ei": "7200.HK",//ETF唯一标识
    "rate":"0.1108"//该ETF在HK HSI UP ETF(7200.HK)中的权重
     */
        private String symbol;
        private String display;
        private String name;
        private String name_en;
        private String exchange;
        private String market;
        private String ei;
        private String rate;

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName_en() {
            return name_en;
        }

        public void setName_en(String name_en) {
            this.name_en = name_en;
        }

        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public String getEi() {
            return ei;
        }

        public void setEi(String ei) {
            this.ei = ei;
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        /**
         * Prints all eight fields in declaration order.
         */
        @Override
        public String toString() {
            return "RelationStock{" +
                    "symbol='" + symbol + '\'' +
                    "display='" + display + '\'' +
                    "name='" + name + '\'' +
                    "name_en='" + name_en + '\'' +
                    "exchange='" + exchange + '\'' +
                    "market='" + market + '\'' +
                    "ei='" + ei + '\'' +
                    "rate='" + rate + '\'' +
                    '}';
        }
    }
}
