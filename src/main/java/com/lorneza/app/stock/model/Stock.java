/*
 * Holds one listed instrument: its identity strings, quote prices and volumes, pre- and
 * post-market figures, split and dividend data, per-share ratios and sector summary values. The
 * exchange string drives most derived behaviour: isHsExchange, isUsExchange and isHkExchange feed
 * getType, getTimeZone, the trading-unit getters, hasBroker and hasTickMmp, while market drives
 * isPlate and getStockMarket. Identity for equals and hashCode is the symbol and exchange pair
 * alone. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 * Java serialization, the Parcel pair and the @DatabaseField flags each cover a different set of
 * fields.
 */
package com.lorneza.app.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.TimeZone;

import mobi.brisatia.mobile.db.DatabaseField;
import mobi.brisatia.mobile.db.DatabaseTable;
import mobi.brisatia.mobile.parser.Element;
import mobi.brisatia.mobile.utils.TimeUtils;

/**
 * Every setter stores its argument as given, with no range or null checks. Values are only
 * reinterpreted in a few getters (trading units, decimals, symbol, market), so the raw field and
 * its getter can disagree.
 */
@DatabaseTable("Stock")
public class Stock implements Parcelable, Serializable, Cloneable {

    /**
     * Java serialization checks this fixed id. Adding new fields is a compatible change, so older
     * serialized forms still read back, with the added fields left at their defaults.
     */
    private static final long serialVersionUID = 0;

    /**
     * This is the only column flagged notNull and primaryKey, and it is public. equals and
     * hashCode ignore it, so two objects with different ids but the same symbol and exchange
     * compare equal.
     */
    @DatabaseField(notNull = true, primaryKey = true)
    public int id;
    @DatabaseField
    private int sno;
    @DatabaseField
    private String uid;
    @DatabaseField
    @Element(value = "mark")
    private int isSelf;
    @DatabaseField
    private int isIndex;
    @DatabaseField
    private int ipoStatus;
    @DatabaseField
    private String recommend;
    @DatabaseField
    private int search;
    @DatabaseField
    private String cacheTime;
    private int isFinance;
    @DatabaseField
    private String name;
    @DatabaseField
    private String symbol;
    @DatabaseField
    private String level;
    @DatabaseField
    private String exchange;
    @DatabaseField
    private String market;
    @DatabaseField
    private String ei;
    /**
     * It has no column flag. In the Parcel it travels near the end, after duration, rather than
     * beside exchange and market.
     */
    private String marketName;
    @DatabaseField
    private double rate;
    @DatabaseField
    private double change;
    @DatabaseField
    private double lastPrice;
    @DatabaseField
    private int quoteStatus;
    /**
     * The stored int is persisted and parceled, but getTimeZone ignores it and chooses the zone
     * from the exchange string.
     */
    @DatabaseField
    private int timezone;
    /**
     * This is the raw value. getTradingUnit replaces it with 100 for the SZA/SHA/SZ/SH group,
     * while toString and string() print this raw field.
     */
    @DatabaseField
    private int tradingUnit;
    @DatabaseField
    private double minTradingUnit;
    @DatabaseField
    private double maxTradingUnit;
    /**
     * The stored value is persisted, parceled and printed, but getDecimalBitNum never returns it.
     */
    @DatabaseField
    private int decimalBitNum;
    @DatabaseField
    private long preTradingDay;
    @DatabaseField
    private long tradingDay;
    @DatabaseField
    private long time;

    @DatabaseField
    private double preSettlementPrice;
    @DatabaseField
    private double preClosePrice;
    @DatabaseField
    private double preOpenInterest;
    @DatabaseField
    private double preDelta;
    @DatabaseField
    private double openPrice;
    @DatabaseField
    private double closePrice;
    @DatabaseField
    private double upperLimitPrice;
    @DatabaseField
    private double lowerLimitPrice;
    @DatabaseField
    private double settlementPrice;
    @DatabaseField
    private double highestPrice;
    @DatabaseField
    private double lowestPrice;
    @DatabaseField
    private double volume;
    @DatabaseField
    private double amount;
    @DatabaseField
    private double tickCount;
    @DatabaseField
    private double buyPrice;
    @DatabaseField
    private double buyVolume;
    @DatabaseField
    private double sellPrice;
    /**
     * This String sits between sellPrice and sellVolume, and the Parcel order repeats that
     * position. Moving the field in one of the two Parcel methods without the other shifts every
     * later read.
     */
    @DatabaseField
    private String is_top;
    @DatabaseField
    private double sellVolume;
    @DatabaseField
    private double averagePrice;
    //pre
    @DatabaseField
    private double prePrice;
    @DatabaseField
    private double wk52High;
    @DatabaseField
    private double wk52Low;
    @DatabaseField
    private double pERatio;
    //pre-after
    @DatabaseField
    private double preMarketPrice;
    @DatabaseField
    private double preMarketRate;
    @DatabaseField
    private double preMarketChange;
    @DatabaseField
    private long preMarketTime;
    /**
     * This field and the four after it carry no column flag, and neither do the matching
     * post-market fields. Only price, rate, change and time are flagged in each session. All ten
     * unflagged fields are still parceled.
     */
    private double preMarketVolume;
    private double preMarketAmount;
    private double preMarketAveragePrice;
    private double preMarketHighestPrice;
    private double preMarketLowestPrice;
    @DatabaseField
    private double postMarketPrice;
    @DatabaseField
    private double postMarketRate;
    @DatabaseField
    private double postMarketChange;
    @DatabaseField
    private long postMarketTime;
    private double postMarketVolume;
    private double postMarketAmount;
    private double postMarketAveragePrice;
    private double postMarketHighestPrice;
    private double postMarketLowestPrice;
    /**
     * The split and ex-dividend dates are kept as Strings. Nothing in this class parses them or
     * checks their format.
     */
    @DatabaseField
    private String splitDate;

    @DatabaseField
    private double splitFrom;

    @DatabaseField
    private double splitTo;

    @DatabaseField
    private int splitDirection;

    @DatabaseField
    private String exDividendsDate;

    @DatabaseField
    private double exDividendsValue;

    /**
     * The fields from ttmepsxclx through DivYield_CurTTM have no column flag. They travel through
     * the Parcel and Java serialization, and toString prints them.
     */
    private double ttmepsxclx;
    private double ttmdivshr;
    private double SharesOut;
    private double SharesOutTotalFloat;
    private double peexclxor;
    //per/net
    private double aprice2bk;
    private double price2bk;

    //divident
    private double DivYield_CurTTM;

    //mmp
    private int mmpSize;

    private int brokerLevel;

    /**
     * This list is the only mutable reference-typed field. clone shares it with the copy, while
     * the Parcel constructor always builds a fresh list.
     */
    private ArrayList<Long> duration;

    /**
     * It leaves every field at its Java default: zero, false or null.
     */
    public Stock() {
    }

    /**
     * exchange stays null here, so isUsExchange, isHkExchange and isHsExchange are all false and
     * getType returns 3. Such an object equals any other with the same symbol and a null exchange.
     */
    public Stock(String name, String symbol, String market) {
        super();
        this.name = name;
        this.symbol = symbol;
        this.market = market;
    }

    public double getNAV() {
        return NAV;
    }

    public void setNAV(double NAV) {
        this.NAV = NAV;
    }

    public double getNetProfNew() {
        return NetProfNew;
    }

    public void setNetProfNew(double netProfNew) {
        NetProfNew = netProfNew;
    }

    public double getNetProfTTM() {
        return NetProfTTM;
    }

    public void setNetProfTTM(double netProfTTM) {
        NetProfTTM = netProfTTM;
    }

    public String getIs_etf() {
        return is_etf;
    }

    public void setIs_etf(String is_etf) {
        this.is_etf = is_etf;
    }

    public String getPlateType() {
        return plateType;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }

    public String getPlateMaxUpInstru() {
        return plateMaxUpInstru;
    }

    public void setPlateMaxUpInstru(String plateMaxUpInstru) {
        this.plateMaxUpInstru = plateMaxUpInstru;
    }

    public String getPlateMaxUpExchang() {
        return plateMaxUpExchang;
    }

    public void setPlateMaxUpExchang(String plateMaxUpExchang) {
        this.plateMaxUpExchang = plateMaxUpExchang;
    }

    public String getPlateMaxUpInstruName() {
        return plateMaxUpInstruName;
    }

    public void setPlateMaxUpInstruName(String plateMaxUpInstruName) {
        this.plateMaxUpInstruName = plateMaxUpInstruName;
    }

    public double getPlateMaxUp() {
        return plateMaxUp;
    }

    public void setPlateMaxUp(double plateMaxUp) {
        this.plateMaxUp = plateMaxUp;
    }

    public String getPlateMaxDownInstruName() {
        return plateMaxDownInstruName;
    }

    public void setPlateMaxDownInstruName(String plateMaxDownInstruName) {
        this.plateMaxDownInstruName = plateMaxDownInstruName;
    }

    public double getPlateMaxDown() {
        return plateMaxDown;
    }

    public void setPlateMaxDown(double plateMaxDown) {
        this.plateMaxDown = plateMaxDown;
    }

    public double getPlateMaxUpValue() {
        return plateMaxUpValue;
    }

    public void setPlateMaxUpValue(double plateMaxUpValue) {
        this.plateMaxUpValue = plateMaxUpValue;
    }

    public String getPlateMaxDownInstru() {
        return plateMaxDownInstru;
    }

    public void setPlateMaxDownInstru(String plateMaxDownInstru) {
        this.plateMaxDownInstru = plateMaxDownInstru;
    }

    public String getPlateMaxDownExchang() {
        return plateMaxDownExchang;
    }

    public void setPlateMaxDownExchang(String plateMaxDownExchang) {
        this.plateMaxDownExchang = plateMaxDownExchang;
    }

    public double getPlateMaxUpLastPrice() {
        return plateMaxUpLastPrice;
    }

    public void setPlateMaxUpLastPrice(double plateMaxUpLastPrice) {
        this.plateMaxUpLastPrice = plateMaxUpLastPrice;
    }

    public double getPlateMaxDownLastPrice() {
        return plateMaxDownLastPrice;
    }

    public void setPlateMaxDownLastPrice(double plateMaxDownLastPrice) {
        this.plateMaxDownLastPrice = plateMaxDownLastPrice;
    }

    public double getPlateMaxDownValue() {
        return plateMaxDownValue;
    }

    public void setPlateMaxDownValue(double plateMaxDownValue) {
        this.plateMaxDownValue = plateMaxDownValue;
    }

    public double getPlateUpNum() {
        return plateUpNum;
    }

    public void setPlateUpNum(double plateUpNum) {
        this.plateUpNum = plateUpNum;
    }

    public double getPlateFlatNum() {
        return plateFlatNum;
    }

    public void setPlateFlatNum(double plateFlatNum) {
        this.plateFlatNum = plateFlatNum;
    }

    public double getPlateDownNum() {
        return plateDownNum;
    }

    public void setPlateDownNum(double plateDownNum) {
        this.plateDownNum = plateDownNum;
    }

    public String getUic() {
        return uic;
    }

    public void setUic(String uic) {
        this.uic = uic;
    }

    public double getCirVolume() {
        return cirVolume;
    }

    public void setCirVolume(double cirVolume) {
        this.cirVolume = cirVolume;
    }

    public double getCirValue() {
        return cirValue;
    }

    public void setCirValue(double cirValue) {
        this.cirValue = cirValue;
    }

    public double getTotVolume() {
        return totVolume;
    }

    public void setTotVolume(double totVolume) {
        this.totVolume = totVolume;
    }

    public double getTotValue() {
        return totValue;
    }

    public void setTotValue(double totValue) {
        this.totValue = totValue;
    }

    public int getPriceMoneyType() {
        return priceMoneyType;
    }

    public void setPriceMoneyType(int priceMoneyType) {
        this.priceMoneyType = priceMoneyType;
    }

    public int getRecommendSno() {
        return recommendSno;
    }

    public void setRecommendSno(int recommendSno) {
        this.recommendSno = recommendSno;
    }

    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public void setIsSelf(int isSelf) {
        this.isSelf = isSelf;
    }

    public int getIsIndex() {
        return isIndex;
    }

    public void setIsIndex(int isIndex) {
        this.isIndex = isIndex;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public int getSearch() {
        return search;
    }

    public void setSearch(int search) {
        this.search = search;
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getIpoStatus() {
        return ipoStatus;
    }

    public void setIpoStatus(int ipoStatus) {
        this.ipoStatus = ipoStatus;
    }

    public int getIsFinance() {
        return isFinance;
    }

    public void setIsFinance(int isFinance) {
        this.isFinance = isFinance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        // It returns "" in place of null so callers can use the result without a check. equals,
        // getCode, getDisplayCode and the join methods read the raw field, so they still see null.
        return symbol == null ? "" : symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getMarket() {
        // It maps null to "" the same way, while isPlate and getStockMarket read the raw field.
        // For a null market, getStockMarket returns null even though this getter returns "".
        return market == null ? "" : market;
    }

    /**
     * This flag is declared at the end of the class, has no column flag, and is parceled as a
     * single byte after every other field.
     */
    public boolean isDelay() {
        return isDelay;
    }

    public void setDelay(boolean delay) {
        isDelay = delay;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public int getQuoteStatus() {
        return quoteStatus;
    }

    public void setQuoteStatus(int quoteStatus) {
        this.quoteStatus = quoteStatus;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public int getTradingUnit() {
        // For exchange "SH" it returns 100 even if 200 is stored. For "HK" it returns whatever
        // tradingUnit holds, which is 0 when the field was never set.
        return isHsExchange() ? 100 : tradingUnit;
    }

    public void setTradingUnit(int tradingUnit) {
        this.tradingUnit = tradingUnit;
    }

    public double getMinTradingUnit() {
        // For the SZA/SHA/SZ/SH group it returns the constant 0.01. For any other exchange it
        // returns the stored field unchanged.
        return isHsExchange() ? 0.01 : minTradingUnit;
    }

    public void setMinTradingUnit(double minTradingUnit) {
        this.minTradingUnit = minTradingUnit;
    }

    public double getMaxTradingUnit() {
        return isHsExchange() ? 0.01 : maxTradingUnit;
    }

    public void setMaxTradingUnit(double maxTradingUnit) {
        this.maxTradingUnit = maxTradingUnit;
    }

    public int getDecimalBitNum() {
        // always three decimals, whatever value is stored
        return 3;
    }

    public void setDecimalBitNum(int decimalBitNum) {
        this.decimalBitNum = decimalBitNum;
    }

    public long getPreTradingDay() {
        return preTradingDay;
    }

    public void setPreTradingDay(long preTradingDay) {
        this.preTradingDay = preTradingDay;
    }

    public long getTradingDay() {
        return tradingDay;
    }

    public void setTradingDay(long tradingDay) {
        this.tradingDay = tradingDay;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getPreSettlementPrice() {
        return preSettlementPrice;
    }

    public void setPreSettlementPrice(double preSettlementPrice) {
        this.preSettlementPrice = preSettlementPrice;
    }

    public double getPreClosePrice() {
        return preClosePrice;
    }

    public void setPreClosePrice(double preClosePrice) {
        this.preClosePrice = preClosePrice;
    }

    public double getPreOpenInterest() {
        return preOpenInterest;
    }

    public void setPreOpenInterest(double preOpenInterest) {
        this.preOpenInterest = preOpenInterest;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public double getPreDelta() {
        return preDelta;
    }

    public void setPreDelta(double preDelta) {
        this.preDelta = preDelta;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public double getUpperLimitPrice() {
        return upperLimitPrice;
    }

    public void setUpperLimitPrice(double upperLimitPrice) {
        this.upperLimitPrice = upperLimitPrice;
    }

    public double getLowerLimitPrice() {
        return lowerLimitPrice;
    }

    public void setLowerLimitPrice(double lowerLimitPrice) {
        this.lowerLimitPrice = lowerLimitPrice;
    }

    public double getSettlementPrice() {
        return settlementPrice;
    }

    public void setSettlementPrice(double settlementPrice) {
        this.settlementPrice = settlementPrice;
    }

    public double getHighestPrice() {
        return highestPrice;
    }

    public void setHighestPrice(double highestPrice) {
        this.highestPrice = highestPrice;
    }

    public double getLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(double lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getTickCount() {
        return tickCount;
    }

    public void setTickCount(double tickCount) {
        this.tickCount = tickCount;
    }

    public double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public double getBuyVolume() {
        return buyVolume;
    }

    public void setBuyVolume(double buyVolume) {
        this.buyVolume = buyVolume;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public double getSellVolume() {
        return sellVolume;
    }

    public void setSellVolume(double sellVolume) {
        this.sellVolume = sellVolume;
    }

    public double getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(double averagePrice) {
        this.averagePrice = averagePrice;
    }

    public double getPrePrice() {
        return prePrice;
    }

    public void setPrePrice(double prePrice) {
        this.prePrice = prePrice;
    }

    public double getWk52High() {
        return wk52High;
    }

    public void setWk52High(double wk52High) {
        this.wk52High = wk52High;
    }

    public double getWk52Low() {
        return wk52Low;
    }

    public void setWk52Low(double wk52Low) {
        this.wk52Low = wk52Low;
    }

    public double getPERatio() {
        return pERatio;
    }

    public void setPERatio(double PERatio) {
        this.pERatio = PERatio;
    }

    public double getPreMarketPrice() {
        return preMarketPrice;
    }

    public void setPreMarketPrice(double preMarketPrice) {
        this.preMarketPrice = preMarketPrice;
    }

    public double getPreMarketRate() {
        return preMarketRate;
    }

    public void setPreMarketRate(double preMarketRate) {
        this.preMarketRate = preMarketRate;
    }

    public double getPreMarketChange() {
        return preMarketChange;
    }

    public void setPreMarketChange(double preMarketChange) {
        this.preMarketChange = preMarketChange;
    }

    public double getPostMarketPrice() {
        return postMarketPrice;
    }

    public void setPostMarketPrice(double postMarketPrice) {
        this.postMarketPrice = postMarketPrice;
    }

    public double getPostMarketRate() {
        return postMarketRate;
    }

    public void setPostMarketRate(double postMarketRate) {
        this.postMarketRate = postMarketRate;
    }

    public double getPostMarketChange() {
        return postMarketChange;
    }

    public void setPostMarketChange(double postMarketChange) {
        this.postMarketChange = postMarketChange;
    }

    public double getPreMarketHighestPrice() {
        return preMarketHighestPrice;
    }

    public void setPreMarketHighestPrice(double preMarketHighestPrice) {
        this.preMarketHighestPrice = preMarketHighestPrice;
    }

    public double getPreMarketLowestPrice() {
        return preMarketLowestPrice;
    }

    public void setPreMarketLowestPrice(double preMarketLowestPrice) {
        this.preMarketLowestPrice = preMarketLowestPrice;
    }

    public double getPostMarketHighestPrice() {
        return postMarketHighestPrice;
    }

    public void setPostMarketHighestPrice(double postMarketHighestPrice) {
        this.postMarketHighestPrice = postMarketHighestPrice;
    }

    public double getPostMarketLowestPrice() {
        return postMarketLowestPrice;
    }

    public void setPostMarketLowestPrice(double postMarketLowestPrice) {
        this.postMarketLowestPrice = postMarketLowestPrice;
    }

    public double getPreMarketVolume() {
        return preMarketVolume;
    }

    public void setPreMarketVolume(double preMarketVolume) {
        this.preMarketVolume = preMarketVolume;
    }

    public double getPreMarketAmount() {
        return preMarketAmount;
    }

    public void setPreMarketAmount(double preMarketAmount) {
        this.preMarketAmount = preMarketAmount;
    }

    public double getPreMarketAveragePrice() {
        return preMarketAveragePrice;
    }

    public void setPreMarketAveragePrice(double preMarketAveragePrice) {
        this.preMarketAveragePrice = preMarketAveragePrice;
    }

    public double getPostMarketVolume() {
        return postMarketVolume;
    }

    public void setPostMarketVolume(double postMarketVolume) {
        this.postMarketVolume = postMarketVolume;
    }

    public double getPostMarketAmount() {
        return postMarketAmount;
    }

    public void setPostMarketAmount(double postMarketAmount) {
        this.postMarketAmount = postMarketAmount;
    }

    public double getPostMarketAveragePrice() {
        return postMarketAveragePrice;
    }

    public void setPostMarketAveragePrice(double postMarketAveragePrice) {
        this.postMarketAveragePrice = postMarketAveragePrice;
    }

    public long getPreMarketTime() {
        return preMarketTime;
    }

    public void setPreMarketTime(long preMarketTime) {
        this.preMarketTime = preMarketTime;
    }

    public long getPostMarketTime() {
        return postMarketTime;
    }

    public void setPostMarketTime(long postMarketTime) {
        this.postMarketTime = postMarketTime;
    }

    public String getSplitDate() {
        return splitDate;
    }

    public void setSplitDate(String splitDate) {
        this.splitDate = splitDate;
    }

    public double getSplitFrom() {
        return splitFrom;
    }

    public void setSplitFrom(double splitFrom) {
        this.splitFrom = splitFrom;
    }

    public double getSplitTo() {
        return splitTo;
    }

    public void setSplitTo(double splitTo) {
        this.splitTo = splitTo;
    }

    public int getSplitDirection() {
        return splitDirection;
    }

    public void setSplitDirection(int splitDirection) {
        this.splitDirection = splitDirection;
    }

    public String getExDividendsDate() {
        return exDividendsDate;
    }

    public void setExDividendsDate(String exDividendsDate) {
        this.exDividendsDate = exDividendsDate;
    }

    public double getExDividendsValue() {
        return exDividendsValue;
    }

    public void setExDividendsValue(double exDividendsValue) {
        this.exDividendsValue = exDividendsValue;
    }

    public double getTtmepsxclx() {
        return ttmepsxclx;
    }

    public void setTtmepsxclx(double ttmepsxclx) {
        this.ttmepsxclx = ttmepsxclx;
    }

    public double getTtmdivshr() {
        return ttmdivshr;
    }

    public void setTtmdivshr(double ttmdivshr) {
        this.ttmdivshr = ttmdivshr;
    }

    public double getSharesOut() {
        return SharesOut;
    }

    public void setSharesOut(double sharesOut) {
        SharesOut = sharesOut;
    }

    public double getSharesOutTotalFloat() {
        return SharesOutTotalFloat;
    }

    public void setSharesOutTotalFloat(double sharesOutTotalFloat) {
        SharesOutTotalFloat = sharesOutTotalFloat;
    }

    public double getPeexclxor() {
        return peexclxor;
    }

    public void setPeexclxor(double peexclxor) {
        this.peexclxor = peexclxor;
    }

    public double getAprice2bk() {
        return aprice2bk;
    }

    public void setAprice2bk(double aprice2bk) {
        this.aprice2bk = aprice2bk;
    }

    public double getPrice2bk() {
        return price2bk;
    }

    public void setPrice2bk(double price2bk) {
        this.price2bk = price2bk;
    }

    public double getDivYield_CurTTM() {
        return DivYield_CurTTM;
    }

    public void setDivYield_CurTTM(double divYield_CurTTM) {
        DivYield_CurTTM = divYield_CurTTM;
    }

    public ArrayList<Long> getDuration() {
        return duration;
    }

    public void setDuration(ArrayList<Long> duration) {
        this.duration = duration;
    }

    public int getMmpSize() {
        return mmpSize;
    }

    public void setMmpSize(int mmpSize) {
        this.mmpSize = mmpSize;
    }

    public int getBrokerLevel() {
        return brokerLevel;
    }

    public void setBrokerLevel(int brokerLevel) {
        this.brokerLevel = brokerLevel;
    }

    public boolean isSuspended() {
        // It is true when quoteStatus equals 6 or is 16 or above. For example, 6 and 20 give true,
        // while 7 and 15 give false. The field defaults to 0, which is not suspended.
        return quoteStatus == 6 || quoteStatus >= 16;
    }

    @Override
    public boolean equals(Object o) {
        // Reference equality short-cuts the field checks.
        if (this == o) return true;
        // It compares exact runtime classes rather than using instanceof, so an instance of a
        // subclass never equals a plain Stock, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Stock stock = (Stock) o;

        // Symbols compare case-sensitively and two nulls count as equal. market, name and id play
        // no part in equality.
        if (symbol != null ? !symbol.equals(stock.symbol) : stock.symbol != null) return false;
        // Exchange also compares case-sensitively, so "US" and "us" are unequal even though
        // isUsExchange accepts both.
        return exchange != null ? exchange.equals(stock.exchange) : stock.exchange == null;

    }

    @Override
    public int hashCode() {
        // It hashes exactly the two fields equals compares, so equal objects hash alike. A null
        // field contributes 0.
        int result = symbol != null ? symbol.hashCode() : 0;
        // Worked example: symbol "A" hashes to 65 and exchange "US" to 85*31+83 = 2718, so the
        // result is 31*65 + 2718 = 4733.
        result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
        return result;
    }

    @Override
    public Stock clone() {
        try {
            // Object.clone copies fields shallowly. Primitives and Strings are independent in the
            // copy, but the copy and the original share the same duration ArrayList, so changing
            // that list through one object shows in the other.
            return (Stock) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here. The checked
            // exception is wrapped only to satisfy the compiler.
            throw new RuntimeException(e);
        }
    }

    public String getCode() {
        // The prefix test is case-sensitive startsWith("HK"), so it matches "HK", "HKEX", "HKSE"
        // and "HKSECTOR" but not "hk". For exchange "HKEX" and symbol "00700", the code drops one
        // leading zero and returns "0700".
        if (exchange != null && exchange.startsWith("HK")
                && symbol != null && symbol.length() == 5 && symbol.startsWith("0")) {
            return symbol.substring(1);
        }
        // Any other combination returns the raw symbol, which may be null.
        return symbol;
    }

    public String getDisplayCode() {
        // This is the reverse padding for the same exchange prefix. Symbol "0700" becomes "00700",
        // so getDisplayCode(getCode()) gives back a five-character HK symbol. A symbol of any
        // other length passes through unchanged.
        if (exchange != null && exchange.startsWith("HK") && symbol != null && symbol.length() == 4) {
            return "0" + symbol;
        }
        return symbol;
    }

    public boolean isUsExchange() {
        // With the literal as receiver, a null exchange gives false instead of throwing. The match
        // ignores case, so "us" and "Us" also count.
        return "US".equalsIgnoreCase(exchange);
    }

    /** The zone of this stock's quote times: New York's for a US stock (the screens label it ET), else the device's. */
    public TimeZone getTimeZone() {
        return isUsExchange() ? TimeUtils.NEW_YORK : TimeZone.getDefault();
    }

    public boolean isHkExchange() {
        // It accepts three spellings, ignoring case. It is not the same test as the case-sensitive
        // startsWith("HK") in getCode: "hkex" passes here but not there, and "HKSECTOR" passes
        // there but not here.
        return "HK".equalsIgnoreCase(exchange) || "HKEX".equalsIgnoreCase(exchange) || "HKSE".equalsIgnoreCase(exchange);
    }

    public boolean isHsExchange() {
        // Four exchange codes form this group, matched ignoring case and null-safe. The group
        // overrides the trading-unit getters and makes getType return 0.
        return "SZA".equalsIgnoreCase(exchange) || "SHA".equalsIgnoreCase(exchange) || "SZ".equalsIgnoreCase(exchange) || "SH".equalsIgnoreCase(exchange);
    }

    public boolean isIndex() {
        // Since && binds tighter than ||, this is the flag OR three exact exchange-and-symbol
        // pairs. For example, exchange "SZA" with symbol "399001" counts as an index even when the
        // isIndex field is 0. The exchange in each pair must match exactly one code, so "SH" with
        // "000001" does not qualify.
        return (isIndex == 1 || ("SHA".equalsIgnoreCase(exchange) && "000001".equalsIgnoreCase(symbol))
                || "SZA".equalsIgnoreCase(exchange) && "399001".equalsIgnoreCase(symbol) || "SZA".equalsIgnoreCase(exchange) && "399006".equalsIgnoreCase(symbol)
        );
    }

    public int getType() {
        // The checks run in the order HS, US, HK. The exchange sets do not overlap, so the order
        // does not change the result. "sh" gives 0, "HKEX" gives 1, "US" gives 2, and any other
        // value, including null, gives 3.
        return isHsExchange() ? 0 : (isUsExchange() ? 2 : (isHkExchange() ? 1 : 3));
    }

    public boolean isPlate() {
        // Only the two exact sector markets count, ignoring case. A market such as "SGSECTOR" is
        // not a plate here, even though getStockMarket strips its suffix.
        return "HKSECTOR".equalsIgnoreCase(market) || "USSECTOR".equalsIgnoreCase(market);
    }

    public String getStockMarket() {
        // "HKSECTOR" maps to "HKSE" and "USSECTOR" to "US". Otherwise the case-sensitive text
        // "SECTOR" is removed, so "SGSECTOR" becomes "SG", while "sgsector" and "US" stay
        // unchanged. A null market returns null.
        return "HKSECTOR".equalsIgnoreCase(market) ? "HKSE" : ("USSECTOR".equalsIgnoreCase(market) ? "US" : (market != null ? market.replace("SECTOR", "") : market));
    }

    public boolean hasBroker(boolean login) {
        // It requires login and an exchange outside both the US and the HS group, and the
        // instrument must not be an index. For example, a logged-in HKEX stock gives true, and
        // logging out turns it false. isPlate is not consulted here, unlike hasTickMmp.
        return !isUsExchange() && !isHsExchange() && !isIndex() && login;
    }

    public boolean hasTickMmp(boolean login) {
        // The branches reduce to: not an index or plate, and then either a US or HS exchange, or
        // login for any other exchange. For example, a US stock gives true even when logged out, a
        // logged-out HK stock gives false, and a logged-in HK plate also gives false.
        boolean result = false;
        if (isUsExchange()) {
            result = true;
            if (isIndex() || isPlate()) {
                result = false;
            }
        } else if (isHsExchange()) {
            result = true;
            if (isIndex() || isPlate()) {
                result = false;
            }
        } else {
            if (login) {
                result = true;
                if (isIndex() || isPlate()) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    public String getCodeMarket() {
        // It joins the raw fields as "symbol.market". StringBuilder.append writes the text "null"
        // for a null market, so market null with symbol "AAPL" gives "AAPL.null".
        return new StringBuilder(symbol).append('.').append(market).toString();
    }

    public String getSymbolExchange() {
        // It joins the same way with exchange, so "AAPL" and "US" give "AAPL.US".
        return new StringBuilder(symbol).append('.').append(exchange).toString();
    }

    public String getSymbolDotExchange() {
        // It keeps only the first two characters of the exchange when it is longer than one. For
        // example, "00700" with "HKEX" gives "00700.HK", and a one-character exchange is kept
        // whole. A null exchange yields "symbol.null".
        return exchange != null ? new StringBuilder(symbol).append('.').append(exchange.length() > 1 ? exchange.substring(0, 2) : exchange).toString() : new StringBuilder(symbol).append('.').append(exchange).toString();
    }

    public String str() {
        // This is the short identity form: name, symbol, market, exchange and ei only.
        return "Stock{" +
                "name='" + name + '\'' +
                ", symbol='" + symbol + '\'' +
                ", market='" + market + '\'' +
                ", exchange='" + exchange + '\'' +
                ", ei='" + ei + '\'' +
                '}';
    }

    public String string() {
        // This form covers identity plus the quote and session prices. It omits exchange and
        // prints the raw tradingUnit, minTradingUnit, maxTradingUnit and decimalBitNum fields
        // rather than the getter-adjusted values.
        return "Stock{" +
                "name='" + name + '\'' +
                ", symbol='" + symbol + '\'' +
                ", market='" + market + '\'' +
                ", ei='" + ei + '\'' +
                ", level=" + level +
                ", openPrice=" + openPrice +
                ", lastPrice=" + lastPrice +
                ", highestPrice=" + highestPrice +
                ", lowestPrice=" + lowestPrice +
                ", prePrice=" + prePrice +
                ", rate=" + rate +
                ", change=" + change +
                ", quoteStatus=" + quoteStatus +
                ", time=" + time +
                ", NAV=" + NAV +
                ", NetProfNew=" + NetProfNew +
                ", NetProfTTM=" + NetProfTTM +
                ", tradingDay=" + tradingDay +
                ", tradingUnit=" + tradingUnit +
                ", priceMoneyType=" + priceMoneyType +
                ", minTradingUnit=" + minTradingUnit +
                ", maxTradingUnit=" + maxTradingUnit +
                ", decimalBitNum=" + decimalBitNum +
                ", preMarketPrice=" + preMarketPrice +
                ", preMarketChange=" + preMarketChange +
                ", preMarketRate=" + preMarketRate +
                ", preMarketTime=" + preMarketTime +
                ", postMarketPrice=" + postMarketPrice +
                ", postMarketChange=" + postMarketChange +
                ", postMarketRate=" + postMarketRate +
                ", postMarketTime=" + postMarketTime +
                '}';
    }

    @Override
    public String toString() {
        // This is the long dump of identity, quote, session, split, dividend and fundamentals
        // fields. Plate fields are printed only by toStringPlate, and NAV, the net-profit fields,
        // uic, suid and isDelay appear in neither form. The numbers are the raw fields, so an HS
        // stock may show a tradingUnit other than the 100 its getter returns.
        final StringBuilder sb = new StringBuilder("Stock{");
        sb.append("id=").append(id);
        sb.append(", sno=").append(sno);
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", isSelf='").append(isSelf).append('\'');
        sb.append(", isIndex=").append(isIndex);
        sb.append(", ipoStatus=").append(ipoStatus);
        sb.append(", recommend='").append(recommend).append('\'');
        sb.append(", search=").append(search);
        sb.append(", cacheTime='").append(cacheTime).append('\'');
        sb.append(", isFinance='").append(isFinance).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", symbol='").append(symbol).append('\'');
        sb.append(", exchange='").append(exchange).append('\'');
        sb.append(", market='").append(market).append('\'');
        sb.append(", ei='").append(ei).append('\'');
        sb.append(", rate=").append(rate);
        sb.append(", change=").append(change);
        sb.append(", lastPrice=").append(lastPrice);
        sb.append(", quoteStatus=").append(quoteStatus);
        sb.append(", timezone=").append(timezone);
        sb.append(", tradingUnit=").append(tradingUnit);
        sb.append(", minTradingUnit=").append(minTradingUnit);
        sb.append(", maxTradingUnit=").append(maxTradingUnit);
        sb.append(", decimalBitNum=").append(decimalBitNum);
        sb.append(", preTradingDay=").append(preTradingDay);
        sb.append(", tradingDay=").append(tradingDay);
        sb.append(", time=").append(time);
        sb.append(", preSettlementPrice=").append(preSettlementPrice);
        sb.append(", preClosePrice=").append(preClosePrice);
        sb.append(", preOpenInterest=").append(preOpenInterest);
        sb.append(", preDelta=").append(preDelta);
        sb.append(", openPrice=").append(openPrice);
        sb.append(", closePrice=").append(closePrice);
        sb.append(", upperLimitPrice=").append(upperLimitPrice);
        sb.append(", lowerLimitPrice=").append(lowerLimitPrice);
        sb.append(", settlementPrice=").append(settlementPrice);
        sb.append(", highestPrice=").append(highestPrice);
        sb.append(", lowestPrice=").append(lowestPrice);
        sb.append(", volume=").append(volume);
        sb.append(", amount=").append(amount);
        sb.append(", tickCount=").append(tickCount);
        sb.append(", buyPrice=").append(buyPrice);
        sb.append(", buyVolume=").append(buyVolume);
        sb.append(", sellPrice=").append(sellPrice);
        sb.append(", is_top=").append(is_top);
        sb.append(", sellVolume=").append(sellVolume);
        sb.append(", averagePrice=").append(averagePrice);
        sb.append(", prePrice=").append(prePrice);
        sb.append(", wk52High=").append(wk52High);
        sb.append(", wk52Low=").append(wk52Low);
        sb.append(", pERatio=").append(pERatio);
        sb.append(", preMarketPrice=").append(preMarketPrice);
        sb.append(", preMarketRate=").append(preMarketRate);
        sb.append(", preMarketChange=").append(preMarketChange);
        sb.append(", postMarketPrice=").append(postMarketPrice);
        sb.append(", postMarketRate=").append(postMarketRate);
        sb.append(", postMarketChange=").append(postMarketChange);
        sb.append(", splitDate='").append(splitDate).append('\'');
        sb.append(", splitFrom=").append(splitFrom);
        sb.append(", splitTo=").append(splitTo);
        sb.append(", splitDirection=").append(splitDirection);
        sb.append(", exDividendsDate='").append(exDividendsDate).append('\'');
        sb.append(", exDividendsValue=").append(exDividendsValue);
        sb.append(", ttmepsxclx=").append(ttmepsxclx);
        sb.append(", ttmdivshr=").append(ttmdivshr);
        sb.append(", SharesOut=").append(SharesOut);
        sb.append(", SharesOutTotalFloat=").append(SharesOutTotalFloat);
        sb.append(", peexclxor=").append(peexclxor);
        sb.append(", aprice2bk=").append(aprice2bk);
        sb.append(", price2bk=").append(price2bk);
        sb.append(", DivYield_CurTTM=").append(DivYield_CurTTM);
        sb.append(", mmpSize=").append(mmpSize);
        sb.append(", brokerLevel=").append(brokerLevel);
        sb.append(", duration=").append(duration);
        sb.append('}');
        return sb.toString();
    }

    public String toStringPlate() {
        // It prints only the sector-summary fields, the same set the plate getters and setters
        // expose.
        final StringBuilder sb = new StringBuilder("Stock{");
        sb.append("plateMaxUpInstru='").append(plateMaxUpInstru).append('\'');
        sb.append(", plateMaxUpExchang='").append(plateMaxUpExchang).append('\'');
        sb.append(", plateMaxUpInstruName='").append(plateMaxUpInstruName).append('\'');
        sb.append(", plateMaxUpValue=").append(plateMaxUpValue);
        sb.append(", plateMaxUp=").append(plateMaxUp);
        sb.append(", plateMaxUpLastPrice=").append(plateMaxUpLastPrice);
        sb.append(", plateMaxDownInstru='").append(plateMaxDownInstru).append('\'');
        sb.append(", plateMaxDownExchang='").append(plateMaxDownExchang).append('\'');
        sb.append(", plateMaxDownInstruName='").append(plateMaxDownInstruName).append('\'');
        sb.append(", plateMaxDownValue=").append(plateMaxDownValue);
        sb.append(", plateMaxDown=").append(plateMaxDown);
        sb.append(", plateMaxDownLastPrice=").append(plateMaxDownLastPrice);
        sb.append(", plateUpNum=").append(plateUpNum);
        sb.append(", plateFlatNum=").append(plateFlatNum);
        sb.append(", plateDownNum=").append(plateDownNum);
        sb.append(", plateType='").append(plateType).append('\'');
        sb.append('}');
        return sb.toString();
    }

    protected Stock(Parcel in) {
        // The read order must mirror writeToParcel field for field, because a Parcel carries no
        // names. Swapping two reads misaligns everything after them. Fields never written, such as
        // NAV, the plate fields, suid, priceMoneyType and recommendSno, come back as zero or null.
        id = in.readInt();
        sno = in.readInt();
        uid = in.readString();
        isSelf = in.readInt();
        isIndex = in.readInt();
        ipoStatus = in.readInt();
        recommend = in.readString();
        search = in.readInt();
        cacheTime = in.readString();
        isFinance = in.readInt();
        name = in.readString();
        symbol = in.readString();
        level = in.readString();
        exchange = in.readString();
        market = in.readString();
        ei = in.readString();
        rate = in.readDouble();
        change = in.readDouble();
        lastPrice = in.readDouble();
        quoteStatus = in.readInt();
        timezone = in.readInt();
        tradingUnit = in.readInt();
        minTradingUnit = in.readDouble();
        maxTradingUnit = in.readDouble();
        decimalBitNum = in.readInt();
        preTradingDay = in.readLong();
        tradingDay = in.readLong();
        time = in.readLong();
        preSettlementPrice = in.readDouble();
        preClosePrice = in.readDouble();
        preOpenInterest = in.readDouble();
        preDelta = in.readDouble();
        openPrice = in.readDouble();
        closePrice = in.readDouble();
        upperLimitPrice = in.readDouble();
        lowerLimitPrice = in.readDouble();
        settlementPrice = in.readDouble();
        highestPrice = in.readDouble();
        lowestPrice = in.readDouble();
        volume = in.readDouble();
        amount = in.readDouble();
        tickCount = in.readDouble();
        buyPrice = in.readDouble();
        buyVolume = in.readDouble();
        sellPrice = in.readDouble();
        is_top = in.readString();
        sellVolume = in.readDouble();
        averagePrice = in.readDouble();
        prePrice = in.readDouble();
        wk52High = in.readDouble();
        wk52Low = in.readDouble();
        pERatio = in.readDouble();
        preMarketPrice = in.readDouble();
        preMarketRate = in.readDouble();
        preMarketChange = in.readDouble();
        preMarketTime = in.readLong();
        preMarketVolume = in.readDouble();
        preMarketAmount = in.readDouble();
        preMarketAveragePrice = in.readDouble();
        preMarketHighestPrice = in.readDouble();
        preMarketLowestPrice = in.readDouble();
        postMarketPrice = in.readDouble();
        postMarketRate = in.readDouble();
        postMarketChange = in.readDouble();
        postMarketTime = in.readLong();
        postMarketVolume = in.readDouble();
        postMarketAmount = in.readDouble();
        postMarketAveragePrice = in.readDouble();
        postMarketHighestPrice = in.readDouble();
        postMarketLowestPrice = in.readDouble();
        splitDate = in.readString();
        splitFrom = in.readDouble();
        splitTo = in.readDouble();
        splitDirection = in.readInt();
        exDividendsDate = in.readString();
        exDividendsValue = in.readDouble();
        ttmepsxclx = in.readDouble();
        ttmdivshr = in.readDouble();
        SharesOut = in.readDouble();
        SharesOutTotalFloat = in.readDouble();
        peexclxor = in.readDouble();
        aprice2bk = in.readDouble();
        price2bk = in.readDouble();
        DivYield_CurTTM = in.readDouble();
        mmpSize = in.readInt();
        brokerLevel = in.readInt();
        // A fresh list is created before filling, so a recreated object never shares its list with
        // the sender.
        duration = new ArrayList<Long>();
        in.readList(duration, Long.class.getClassLoader());
        // These two strings were written after the list, so they must be read after it too.
        marketName = in.readString();
        uic = in.readString();

        // The flag travels as one byte: any nonzero value reads as true, matching the 1 or 0
        // written below.
        isDelay = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // It returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor.
        // Adding a field means inserting it at the same spot in both methods.
        dest.writeInt(id);
        dest.writeInt(sno);
        dest.writeString(uid);
        dest.writeInt(isSelf);
        dest.writeInt(isIndex);
        dest.writeInt(ipoStatus);
        dest.writeString(recommend);
        dest.writeInt(search);
        dest.writeString(cacheTime);
        dest.writeInt(isFinance);
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeString(level);
        dest.writeString(exchange);
        dest.writeString(market);
        dest.writeString(ei);
        dest.writeDouble(rate);
        dest.writeDouble(change);
        dest.writeDouble(lastPrice);
        dest.writeInt(quoteStatus);
        dest.writeInt(timezone);
        dest.writeInt(tradingUnit);
        dest.writeDouble(minTradingUnit);
        dest.writeDouble(maxTradingUnit);
        dest.writeInt(decimalBitNum);
        dest.writeLong(preTradingDay);
        dest.writeLong(tradingDay);
        dest.writeLong(time);
        dest.writeDouble(preSettlementPrice);
        dest.writeDouble(preClosePrice);
        dest.writeDouble(preOpenInterest);
        dest.writeDouble(preDelta);
        dest.writeDouble(openPrice);
        dest.writeDouble(closePrice);
        dest.writeDouble(upperLimitPrice);
        dest.writeDouble(lowerLimitPrice);
        dest.writeDouble(settlementPrice);
        dest.writeDouble(highestPrice);
        dest.writeDouble(lowestPrice);
        dest.writeDouble(volume);
        dest.writeDouble(amount);
        dest.writeDouble(tickCount);
        dest.writeDouble(buyPrice);
        dest.writeDouble(buyVolume);
        dest.writeDouble(sellPrice);
        dest.writeString(is_top);
        dest.writeDouble(sellVolume);
        dest.writeDouble(averagePrice);
        dest.writeDouble(prePrice);
        dest.writeDouble(wk52High);
        dest.writeDouble(wk52Low);
        dest.writeDouble(pERatio);
        dest.writeDouble(preMarketPrice);
        dest.writeDouble(preMarketRate);
        dest.writeDouble(preMarketChange);
        dest.writeLong(preMarketTime);
        dest.writeDouble(preMarketVolume);
        dest.writeDouble(preMarketAmount);
        dest.writeDouble(preMarketAveragePrice);
        dest.writeDouble(preMarketHighestPrice);
        dest.writeDouble(preMarketLowestPrice);
        dest.writeDouble(postMarketPrice);
        dest.writeDouble(postMarketRate);
        dest.writeDouble(postMarketChange);
        dest.writeLong(postMarketTime);
        dest.writeDouble(postMarketVolume);
        dest.writeDouble(postMarketAmount);
        dest.writeDouble(postMarketAveragePrice);
        dest.writeDouble(postMarketHighestPrice);
        dest.writeDouble(postMarketLowestPrice);
        dest.writeString(splitDate);
        dest.writeDouble(splitFrom);
        dest.writeDouble(splitTo);
        dest.writeInt(splitDirection);
        dest.writeString(exDividendsDate);
        dest.writeDouble(exDividendsValue);
        dest.writeDouble(ttmepsxclx);
        dest.writeDouble(ttmdivshr);
        dest.writeDouble(SharesOut);
        dest.writeDouble(SharesOutTotalFloat);
        dest.writeDouble(peexclxor);
        dest.writeDouble(aprice2bk);
        dest.writeDouble(price2bk);
        dest.writeDouble(DivYield_CurTTM);
        dest.writeInt(mmpSize);
        dest.writeInt(brokerLevel);
        // The list holds Long values, which writeList writes as values, and the reader rebuilds
        // them with Long's class loader.
        dest.writeList(duration);
        dest.writeString(marketName);
        dest.writeString(uic);

        // The boolean is encoded as 1 or 0 in a single byte.
        dest.writeByte((byte) (isDelay ? 1 : 0));
    }

    /**
     * Android code rebuilds instances through this static field, and each call delegates to the
     * Parcel constructor.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            // The returned array holds nulls only; the caller fills it.
            return new Stock[size];
        }
    };


    /**
     * These three values and the ETF and sector fields below are neither column-flagged nor
     * parceled. Across a Parcel they reset to defaults, and they survive only clone and Java
     * serialization.
     */
    private double NAV;
    private double NetProfNew;
    private double NetProfTTM;
    //ETF
    private String is_etf;
    //sector
    private String plateType;

    /**
     * The best-gaining member of the sector: code, exchange, name, values and last price.
     * toStringPlate prints them together.
     */
    private String plateMaxUpInstru;
    private String plateMaxUpExchang;
    private String plateMaxUpInstruName;
    private double plateMaxUpValue;
    private double plateMaxUp;
    private double plateMaxUpLastPrice;

    /**
     * These six fields mirror the group above for the sector's worst-performing member and are
     * equally absent from the Parcel.
     */
    private String plateMaxDownInstru;
    private String plateMaxDownExchang;
    private String plateMaxDownInstruName;
    private double plateMaxDownValue;
    private double plateMaxDown;
    private double plateMaxDownLastPrice;

    /**
     * The sector's up, flat and down counts are held as doubles rather than ints.
     */
    private double plateUpNum;
    private double plateFlatNum;
    private double plateDownNum;
    /**
     * Among the fields declared in this tail block, only uic is parceled, written after
     * marketName.
     */
    private String uic;
    private double cirVolume;//发行股
    private double cirValue;//发行额
    private double totVolume;//上市股
    private double totValue;//上市额
    /**
     * This field is column-flagged but missing from both Parcel methods, so it is persisted yet
     * reset to null after parcelling.
     */
    @DatabaseField
    private String suid;
    /**
     * This is persisted and printed by string(), but not parceled, so it reads back as 0 after
     * crossing a Parcel.
     */
    @DatabaseField
    private int priceMoneyType;

    /**
     * This is flagged for the table like the two fields above, and it is also absent from the
     * Parcel.
     */
    @DatabaseField
    private int recommendSno;
    /**
     * This is the only field written as a raw byte. It defaults to false and is the last item read
     * from the Parcel.
     */
    private boolean isDelay;

}
