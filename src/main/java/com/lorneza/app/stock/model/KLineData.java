/*
 * Holds one candlestick bar of price data together with the indicator values attached to it, as a
 * serializable value object. The outer class carries the bar's day, time, open, close, high and
 * low prices and the cje and cjl figures. Each indicator lives in its own nested class and is
 * attached through its own setter. Every nested indicator type exposes name(), keys() and
 * values(), and keys() and values() return arrays of equal length in matching order, so a caller
 * can label each number without knowing which indicator it holds. The moving-average and volume
 * getters return zero-filled defaults when unset; every other indicator getter returns null until
 * its setter has been called.
 */
package com.lorneza.app.stock.model;

import java.io.Serializable;

public class KLineData implements Serializable {

    /**
     * Both tradingDay and time are raw longs; the class does no date or time conversion, so their
     * meaning is whatever the code that builds the bar puts in them.
     */
    private long tradingDay;
    private long time;
    private double open;
    private double close;
    private double highPrice;
    private double lowPrice;
    private double cje;
    private double cjl;
    /**
     * preClose, change and changeRate are not set by the eight-argument constructor and stay 0.0
     * until their setters are called; nothing here derives change or changeRate from close and
     * preClose, so changing close leaves them stale.
     */
    private double preClose;
    private double change;
    private double changeRate; // 涨跌幅度
    /**
     * dayMovingAverage and volume may stay null; their getters hide this by returning a
     * zero-filled object instead.
     */
    private DayMovingAverage dayMovingAverage;
    private Volume volume; // 成交量
    /**
     * These indicator fields start as null and their getters return them unchanged, so a caller
     * must null-check each one before drawing it.
     */
    private MACD macd;
    private DMI dmi;
    private WR wr;
    private BOLL boll;
    private KDJ kdj;
    private KD kd;
    private OBV obv;
    private RSI rsi;
    private SAR sar;
    private BIAS bias;
    private BRAR brar;
    private CCI cci;
    private CR cr;
    private PSY psy;
    private DMA dma;
    private TRIX trix;
    /**
     * Defaults to false; it is exposed as the boolean property drawLongitude and is left out of
     * toString.
     */
    private boolean isDrawLongitude;

    public KLineData() {
    }

    /**
     * All eight parameters after the two longs are doubles, so passing open and close, or high and
     * low, in the wrong order still compiles; indicators stay null and preClose, change and
     * changeRate stay 0.0.
     */
    public KLineData(long tradingDay, long time, double open, double close, double highPrice, double lowPrice, double cje, double cjl) {
        this.tradingDay = tradingDay;
        this.time = time;
        this.open = open;
        this.close = close;
        this.highPrice = highPrice;
        this.lowPrice = lowPrice;
        this.cje = cje;
        this.cjl = cjl;
    }

    @Override
    public String toString() {
        // Prints only the scalar price fields; the indicator objects and the drawLongitude flag
        // are omitted, so two bars that print the same text can still differ.
        return "KLineData{" +
                "tradingDay=" + tradingDay +
                ", time=" + time +
                ", open=" + open +
                ", close=" + close +
                ", highPrice=" + highPrice +
                ", lowPrice=" + lowPrice +
                ", cje=" + cje +
                ", cjl=" + cjl +
                ", preClose=" + preClose +
                ", change=" + change +
                ", changeRate=" + changeRate +
                '}';
    }

    public boolean isDrawLongitude() {
        return isDrawLongitude;
    }

    public void setDrawLongitude(boolean drawLongitude) {
        isDrawLongitude = drawLongitude;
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

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public double getCje() {
        return cje;
    }

    public void setCje(double cje) {
        this.cje = cje;
    }

    public double getCjl() {
        return cjl;
    }

    public void setCjl(double cjl) {
        this.cjl = cjl;
    }

    public double getChange() {
        return change;
    }

    public double getPreClose() {
        return preClose;
    }

    public void setPreClose(double preClose) {
        this.preClose = preClose;
    }

    /**
     * Stores the value as given; changeRate is not recomputed from it.
     */
    public void setChange(double change) {
        this.change = change;
    }

    public double getChangeRate() {
        return changeRate;
    }

    public void setChangeRate(double changeRate) {
        this.changeRate = changeRate;
    }

    public DayMovingAverage getDayMovingAverage() {
        // The zero-filled fallback is built fresh on each call and never stored, so on an unset
        // bar getDayMovingAverage().setMa5(x) is lost; call setDayMovingAverage first when the
        // values must persist.
        return dayMovingAverage == null ? new DayMovingAverage(0, 0, 0) : dayMovingAverage;
    }

    public void setDayMovingAverage(DayMovingAverage dayMovingAverage) {
        this.dayMovingAverage = dayMovingAverage;
    }

    public Volume getVolume() {
        // Same fallback rule as the moving average: an unset bar yields a new Volume with num and
        // all three averages at zero, not saved back into the field.
        return volume == null ? new Volume(0d, 0, 0, 0d) : volume;
    }

    public void setVolume(Volume volume) {
        this.volume = volume;
    }

    public MACD getMacd() {
        return macd;
    }

    public void setMacd(MACD macd) {
        this.macd = macd;
    }

    public DMI getDmi() {
        return dmi;
    }

    public void setDmi(DMI dmi) {
        this.dmi = dmi;
    }

    public WR getWr() {
        return wr;
    }

    public void setWr(WR wr) {
        this.wr = wr;
    }

    public BOLL getBoll() {
        return boll;
    }

    public void setBoll(BOLL boll) {
        this.boll = boll;
    }

    public KDJ getKdj() {
        return kdj;
    }

    public void setKdj(KDJ kdj) {
        this.kdj = kdj;
    }

    public KD getKd() {
        return kd;
    }

    public void setKd(KD kd) {
        this.kd = kd;
    }

    public OBV getObv() {
        return obv;
    }

    public void setObv(OBV obv) {
        this.obv = obv;
    }

    public RSI getRsi() {
        return rsi;
    }

    public void setRsi(RSI rsi) {
        this.rsi = rsi;
    }

    public SAR getSar() {
        return sar;
    }

    public void setSar(SAR sar) {
        this.sar = sar;
    }

    public BIAS getBias() {
        return bias;
    }

    public void setBias(BIAS bias) {
        this.bias = bias;
    }

    public BRAR getBrar() {
        return brar;
    }

    public void setBrar(BRAR brar) {
        this.brar = brar;
    }

    public CCI getCci() {
        return cci;
    }

    public void setCci(CCI cci) {
        this.cci = cci;
    }

    public CR getCr() {
        return cr;
    }

    public void setCr(CR cr) {
        this.cr = cr;
    }

    public PSY getPsy() {
        return psy;
    }

    public void setPsy(PSY psy) {
        this.psy = psy;
    }

    public DMA getDma() {
        return dma;
    }

    public void setDma(DMA dma) {
        this.dma = dma;
    }

    public TRIX getTrix() {
        return trix;
    }

    public void setTrix(TRIX trix) {
        this.trix = trix;
    }

    /**
     * Static nested class, so it can be created without a KLineData instance; the no-argument
     * constructor leaves all three averages at 0.0.
     */
    public static class DayMovingAverage implements Serializable {
        private double ma5;
        private double ma10;
        private double ma20;

        public DayMovingAverage() {
        }

        public DayMovingAverage(double ma5, double ma10, double ma20) {
            this.ma5 = ma5;
            this.ma10 = ma10;
            this.ma20 = ma20;
        }

        public double getMa5() {
            return ma5;
        }

        public void setMa5(double ma5) {
            this.ma5 = ma5;
        }

        public double getMa10() {
            return ma10;
        }

        public void setMa10(double ma10) {
            this.ma10 = ma10;
        }

        public double getMa20() {
            return ma20;
        }

        public void setMa20(double ma20) {
            this.ma20 = ma20;
        }

        /**
         * Builds its label from constant periods, giving "MA(5,10,20)"; the text does not change
         * if the averages are computed with other periods.
         */
        public String name() {
            return String.format("MA(%d,%d,%d)", 5, 10, 20);
        }

        /**
         * Indexes line up with values(): keys()[1] is "MA10" and labels values()[1], which is
         * ma10.
         */
        public String[] keys() {
            return new String[]{"MA5", "MA10", "MA20"};
        }

        public double[] values() {
            return new double[]{ma5, ma10, ma20};
        }
    }

    /**
     * Unlike DayMovingAverage, this class has no no-argument constructor, so every instance needs
     * all four numbers up front.
     */
    public static class Volume implements Serializable {
        private double num;
        private double ma5;
        private double ma10;
        private double ma20;

        public Volume(double num, double ma5, double ma10, double ma20) {
            this.num = num;
            this.ma5 = ma5;
            this.ma10 = ma10;
            this.ma20 = ma20;
        }

        public double getNum() {
            return num;
        }

        public void setNum(double num) {
            this.num = num;
        }

        public double getMa5() {
            return ma5;
        }

        public void setMa5(double ma5) {
            this.ma5 = ma5;
        }

        public double getMa10() {
            return ma10;
        }

        public void setMa10(double ma10) {
            this.ma10 = ma10;
        }

        public double getMa20() {
            return ma20;
        }

        public void setMa20(double ma20) {
            this.ma20 = ma20;
        }


        public String name() {
            return String.format("VOL(%d,%d,%d)", 5, 10, 20);
        }

        public String[] keys() {
            return new String[]{"MA5", "MA10", "MA20"};
        }

        /**
         * num is not part of this array, so keys() and values() stay at three entries; for example
         * new Volume(1200, 1000, 900, 800).values() gives {1000, 900, 800}, and the 1200 is
         * reachable only through getNum().
         */
        public double[] values() {
            return new double[]{ma5, ma10, ma20};
        }
    }

    public static class MACD implements Serializable {
        private double diff;
        private double dea;
        private double macd;

        /**
         * Argument order is diff, dea, macd, the same order used by keys() and values().
         */
        public MACD(double diff, double dea, double macd) {
            this.diff = diff;
            this.dea = dea;
            this.macd = macd;
        }

        public double getDiff() {
            return diff;
        }

        public void setDiff(double diff) {
            this.diff = diff;
        }

        public double getDea() {
            return dea;
        }

        public void setDea(double dea) {
            this.dea = dea;
        }

        public double getMacd() {
            return macd;
        }

        public void setMacd(double macd) {
            this.macd = macd;
        }

        /**
         * Yields "MACD(12,26,9)" from fixed constants.
         */
        public String name() {
            return String.format("MACD(%d,%d,%d)", 12, 26, 9);
        }

        public String[] keys() {
            return new String[]{"DIFF", "DEA", "MACD"};
        }

        public double[] values() {
            return new double[]{diff, dea, macd};
        }
    }

    /**
     * Four values are carried while name() shows only two numbers, "DMI(14,6)"; the count of
     * numbers in a name is unrelated to the number of keys.
     */
    public static class DMI implements Serializable {
        private double pdi;
        private double mdi;
        private double adx;
        private double adxr;

        public DMI(double pdi, double mdi, double adx, double adxr) {
            this.pdi = pdi;
            this.mdi = mdi;
            this.adx = adx;
            this.adxr = adxr;
        }

        public double getPdi() {
            return pdi;
        }

        public void setPdi(double pdi) {
            this.pdi = pdi;
        }

        public double getMdi() {
            return mdi;
        }

        public void setMdi(double mdi) {
            this.mdi = mdi;
        }

        public double getAdx() {
            return adx;
        }

        public void setAdx(double adx) {
            this.adx = adx;
        }

        public double getAdxr() {
            return adxr;
        }

        public void setAdxr(double adxr) {
            this.adxr = adxr;
        }

        public String name() {
            return String.format("DMI(%d,%d)", 14, 6);
        }

        public String[] keys() {
            return new String[]{"PDI", "MDI", "ADX", "ADXR"};
        }

        public double[] values() {
            return new double[]{pdi, mdi, adx, adxr};
        }
    }

    /**
     * Declared without static, so it is an inner class: creating one needs an enclosing KLineData,
     * as in bar.new WR(a, b), and each instance keeps a hidden reference to that bar, which is
     * serialized along with it.
     */
    public class WR implements Serializable {
        private double wr1;
        private double wr2;

        public WR(double wr1, double wr2) {
            this.wr1 = wr1;
            this.wr2 = wr2;
        }

        public double getWr1() {
            return wr1;
        }

        public void setWr1(double wr1) {
            this.wr1 = wr1;
        }

        public double getWr2() {
            return wr2;
        }

        public void setWr2(double wr2) {
            this.wr2 = wr2;
        }

        /**
         * Gives "WR(14)" even though two values, WR1 and WR2, are reported.
         */
        public String name() {
            return String.format("WR(%d)", 14);
        }

        public String[] keys() {
            return new String[]{"WR1", "WR2"};
        }

        public double[] values() {
            return new double[]{wr1, wr2};
        }
    }

    /**
     * The middle band's accessors are spelled getmID and setmID, while its label in keys() is
     * "MID".
     */
    public static class BOLL implements Serializable {
        private double upper;
        private double mID;
        private double lower;

        public BOLL(double upper, double mID, double lower) {
            this.upper = upper;
            this.mID = mID;
            this.lower = lower;
        }

        public double getUpper() {
            return upper;
        }

        public void setUpper(double upper) {
            this.upper = upper;
        }

        public double getmID() {
            return mID;
        }

        public void setmID(double mID) {
            this.mID = mID;
        }

        public double getLower() {
            return lower;
        }

        public void setLower(double lower) {
            this.lower = lower;
        }

        /**
         * Gives "BOLL(26,2)" from fixed constants.
         */
        public String name() {
            return String.format("BOLL(%d,%d)", 26, 2);
        }

        public String[] keys() {
            return new String[]{"UPPER", "MID", "LOWER"};
        }

        public double[] values() {
            return new double[]{upper, mID, lower};
        }
    }

    /**
     * Fields are the upper-case K, D and J; the constructor and setters take lower-case names and
     * assign without this because the names differ by case.
     */
    public static class KDJ implements Serializable {
        private double K;
        private double D;
        private double J;

        public KDJ(double k, double d, double j) {
            K = k;
            D = d;
            J = j;
        }

        public double getK() {
            return K;
        }

        public void setK(double k) {
            K = k;
        }

        public double getD() {
            return D;
        }

        public void setD(double d) {
            D = d;
        }

        public double getJ() {
            return J;
        }

        public void setJ(double j) {
            J = j;
        }

        public String name() {
            return String.format("KDJ(%d,%d,%d)", 9, 3, 3);
        }

        public String[] keys() {
            return new String[]{"K", "D", "J"};
        }

        public double[] values() {
            return new double[]{K, D, J};
        }
    }

    /**
     * A separate two-value type rather than a view of KDJ, so a bar can hold a KD and a KDJ that
     * disagree.
     */
    public static class KD implements Serializable {
        private double K;
        private double D;

        public KD(double k, double d) {
            K = k;
            D = d;
        }

        public double getK() {
            return K;
        }

        public void setK(double k) {
            K = k;
        }

        public double getD() {
            return D;
        }

        public void setD(double d) {
            D = d;
        }
        /**
         * Gives "KD(9,3)".
         */
        public String name() {
            return String.format("KD(%d,%d)", 9, 3);
        }

        public String[] keys() {
            return new String[]{"K", "D"};
        }

        public double[] values() {
            return new double[]{K, D};
        }
    }

    /**
     * Also an inner class without static, so it needs an enclosing KLineData to construct and
     * carries that bar with it when serialized.
     */
    public class OBV implements Serializable {
        private double obv;

        public OBV(double obv) {
            this.obv = obv;
        }

        public double getObv() {
            return obv;
        }

        public void setObv(double obv) {
            this.obv = obv;
        }

        public String name() {
            // With no format arguments, String.format returns the text unchanged, "OBV".
            return String.format("OBV");
        }

        public String[] keys() {
            return new String[]{"OBV"};
        }

        /**
         * Single-element array, matching the single key "OBV".
         */
        public double[] values() {
            return new double[]{obv};
        }
    }


    /**
     * The numeric suffixes of the three fields line up with the periods printed by name(): rsi6,
     * rsi12 and rsi24 against 6, 12 and 24.
     */
    public static class RSI implements Serializable {
        private double rsi6;
        private double rsi12;
        private double rsi24;

        public RSI(double rsi6, double rsi12, double rsi24) {
            this.rsi6 = rsi6;
            this.rsi12 = rsi12;
            this.rsi24 = rsi24;
        }

        public double getRsi6() {
            return rsi6;
        }

        public void setRsi6(double rsi6) {
            this.rsi6 = rsi6;
        }

        public double getRsi12() {
            return rsi12;
        }

        public void setRsi12(double rsi12) {
            this.rsi12 = rsi12;
        }

        public double getRsi24() {
            return rsi24;
        }

        public void setRsi24(double rsi24) {
            this.rsi24 = rsi24;
        }

        public String name() {
            return String.format("RSI(%d,%d,%d)", 6, 12, 24);
        }

        public String[] keys() {
            return new String[]{"RSI6", "RSI12", "RSI24"};
        }

        public double[] values() {
            return new double[]{rsi6, rsi12, rsi24};
        }
    }

    /**
     * Inner class like WR and OBV: construction needs an enclosing KLineData, for example bar.new
     * SAR(v).
     */
    public class SAR implements Serializable {
        private double sar;

        public SAR(double sar) {
            this.sar = sar;
        }

        public double getSar() {
            return sar;
        }

        public void setSar(double sar) {
            this.sar = sar;
        }

        public String name() {
            return String.format("SAR");
        }

        public String[] keys() {
            return new String[]{"SAR"};
        }

        /**
         * One value, labelled "SAR" by keys().
         */
        public double[] values() {
            return new double[]{sar};
        }
    }

    /**
     * Keys are positional, BIAS1 to BIAS3, in the same order as the fields and as the periods 6,
     * 12 and 24 in name().
     */
    public static class BIAS implements Serializable {
        private double bias1; // bias(6)值
        private double bias2; // bias(12)值
        private double bias3; // bias(24)值

        public BIAS(double bias1, double bias2, double bias3) {
            this.bias1 = bias1;
            this.bias2 = bias2;
            this.bias3 = bias3;
        }

        public double getBias1() {
            return bias1;
        }

        public void setBias1(double bias1) {
            this.bias1 = bias1;
        }

        public double getBias2() {
            return bias2;
        }

        public void setBias2(double bias2) {
            this.bias2 = bias2;
        }

        public double getBias3() {
            return bias3;
        }

        public void setBias3(double bias3) {
            this.bias3 = bias3;
        }

        public String name() {
            return String.format("BIAS(%d,%d,%d)", 6, 12, 24);
        }

        public String[] keys() {
            return new String[]{"BIAS1", "BIAS2", "BIAS3"};
        }

        public double[] values() {
            return new double[]{bias1, bias2, bias3};
        }
    }

    /**
     * values() is declared before keys() here, but the orders still match: BR at index 0 and AR at
     * index 1.
     */
    public static class BRAR implements Serializable {
        private double br;
        private double ar;

        public BRAR(double br, double ar) {
            this.br = br;
            this.ar = ar;
        }

        public double getBr() {
            return br;
        }

        public void setBr(double br) {
            this.br = br;
        }

        public double getAr() {
            return ar;
        }

        public void setAr(double ar) {
            this.ar = ar;
        }

        /**
         * Gives "BRAR(26)".
         */
        public String name() {
            return String.format("BRAR(%d)", 26);
        }

        public double[] values() {
            return new double[]{br, ar};
        }

        public String[] keys() {
            return new String[]{"BR", "AR"};
        }
    }

    /**
     * Both arrays have length one, so callers that loop over keys() and values() handle it like
     * any other indicator.
     */
    public static class CCI implements Serializable {
        private double cci;

        public CCI(double cci) {
            this.cci = cci;
        }

        public double getCci() {
            return cci;
        }

        public void setCci(double cci) {
            this.cci = cci;
        }

        public String name() {
            // Gives "CCI(14)".
            return String.format("CCI(%d)", 14);
        }

        public String[] keys() {
            return new String[]{"CCI"};
        }

        public double[] values() {
            return new double[]{cci};
        }
    }

    /**
     * Holds the main cr value plus three further averages, all four exposed through keys() and
     * values() in declaration order.
     */
    public static class CR implements Serializable {
        private double cr;
        private double ma1;
        private double ma2;
        private double ma3;

        public CR(double cr, double ma1, double ma2, double ma3) {
            this.cr = cr;
            this.ma1 = ma1;
            this.ma2 = ma2;
            this.ma3 = ma3;
        }

        public double getCr() {
            return cr;
        }

        public void setCr(double cr) {
            this.cr = cr;
        }

        public double getMa1() {
            return ma1;
        }

        public void setMa1(double ma1) {
            this.ma1 = ma1;
        }

        public double getMa2() {
            return ma2;
        }

        public void setMa2(double ma2) {
            this.ma2 = ma2;
        }

        public double getMa3() {
            return ma3;
        }

        public void setMa3(double ma3) {
            this.ma3 = ma3;
        }


        /**
         * Gives "CR(26,5,10,20)", four numbers next to four keys.
         */
        public String name() {
            return String.format("CR(%d,%d,%d,%d)", 26, 5, 10, 20);
        }

        public String[] keys() {
            return new String[]{"CR", "MA1", "MA2", "MA3"};
        }

        public double[] values() {
            return new double[]{cr, ma1, ma2, ma3};
        }
    }

    public static class PSY implements Serializable {
        private double psy;

        public PSY(double psy) {
            this.psy = psy;
        }

        public double getPsy() {
            return psy;
        }

        public void setPsy(double psy) {
            this.psy = psy;
        }

        public String name() {
            // Gives "PSY(12)".
            return String.format("PSY(%d)", 12);
        }

        public String[] keys() {
            return new String[]{"PSY"};
        }

        public double[] values() {
            return new double[]{psy};
        }
    }

    /**
     * Two values, dif and ama, reported under the keys DIF and AMA.
     */
    public static class DMA implements Serializable {
        private double dif;
        private double ama;

        public DMA(double dif, double ama) {
            this.dif = dif;
            this.ama = ama;
        }

        public double getDif() {
            return dif;
        }

        public void setDif(double dif) {
            this.dif = dif;
        }

        public double getAma() {
            return ama;
        }

        public void setAma(double ama) {
            this.ama = ama;
        }

        public String name() {
            // Gives "DMA(10,50,20)"; three numbers in the label, two entries in keys().
            return String.format("DMA(%d,%d,%d)", 10, 50, 20);
        }

        public String[] keys() {
            return new String[]{"DIF", "AMA"};
        }

        public double[] values() {
            return new double[]{dif, ama};
        }
    }

    /**
     * The second value is stored as maTrix and labelled "MATRIX" in keys().
     */
    public static class TRIX implements Serializable {
        private double trix;
        private double maTrix;

        public TRIX(double trix, double maTrix) {
            this.trix = trix;
            this.maTrix = maTrix;
        }

        public double getTrix() {
            return trix;
        }

        public void setTrix(double trix) {
            this.trix = trix;
        }

        public double getMaTrix() {
            return maTrix;
        }

        public void setMaTrix(double maTrix) {
            this.maTrix = maTrix;
        }
        public String name() {
            // Gives "TRIX(12,26)" from fixed constants.
            return String.format("TRIX(%d,%d)", 12, 26);
        }

        public String[] keys() {
            return new String[]{"TRIX", "MATRIX"};
        }

        /**
         * Order trix then maTrix matches keys(), so index 0 is TRIX and index 1 is MATRIX.
         */
        public double[] values() {
            return new double[]{trix, maTrix};
        }
    }
}
