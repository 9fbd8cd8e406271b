package com.lorneza.app.stock.widget;

import com.lorneza.app.stock.model.KLineData;

import java.util.ArrayList;

/**
 * Technical indicators over a K-line series, oldest bar first. Each method stores its result on
 * every bar of the list and returns the same list. Parameters are those the chart labels name
 * (KLineData.*.name()); the formulas are the usual ones of quote software:
 * EMA(X,N) = (2 * X + (N - 1) * EMA') / (N + 1) and SMA(X,N,1) = (X + (N - 1) * SMA') / N, both
 * starting from the first value; MA, SUM, HHV and LLV over the last N bars, or over all bars
 * while there are fewer; REF(X,N) is the value N bars back, or the first one.
 * The chart draws each line only from the bar where its window is full.
 */
public class IndexCalculation {

    private IndexCalculation() {
    }

    /**
     * VOL(5,10,20): the volume and its 5, 10 and 20 bar averages.
     */
    public static ArrayList<KLineData> calculationVol(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        double[] vol = new double[data.size()];
        for (int i = 0; i < vol.length; i++) {
            vol[i] = data.get(i).getCjl();
        }
        for (int i = 0; i < vol.length; i++) {
            data.get(i).setVolume(new KLineData.Volume(vol[i], ma(vol, i, 5), ma(vol, i, 10), ma(vol, i, 20)));
        }
        return data;
    }

    /**
     * MACD(12,26,9): DIF = EMA(C,12) - EMA(C,26), DEA = EMA(DIF,9), MACD = 2 * (DIF - DEA).
     */
    public static ArrayList<KLineData> calculationMACD(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        double ema12 = 0, ema26 = 0, dea = 0;
        for (int i = 0; i < data.size(); i++) {
            double close = data.get(i).getClose();
            ema12 = i == 0 ? close : ema(close, ema12, 12);
            ema26 = i == 0 ? close : ema(close, ema26, 26);
            double dif = ema12 - ema26;
            dea = i == 0 ? dif : ema(dif, dea, 9);
            data.get(i).setMacd(new KLineData.MACD(dif, dea, 2 * (dif - dea)));
        }
        return data;
    }

    /**
     * BOLL(26,2): MID = MA(C,26), UPPER and LOWER = MID plus and minus 2 standard deviations of
     * the closes in the window.
     */
    public static ArrayList<KLineData> calculationBOLL(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        double[] close = closes(data);
        for (int i = 0; i < close.length; i++) {
            int from = Math.max(0, i - 26 + 1);
            double mid = ma(close, i, 26);
            double sum = 0;
            for (int j = from; j <= i; j++) {
                sum += (close[j] - mid) * (close[j] - mid);
            }
            double std = Math.sqrt(sum / (i - from + 1));
            data.get(i).setBoll(new KLineData.BOLL(mid + 2 * std, mid, mid - 2 * std));
        }
        return data;
    }

    /**
     * KDJ(9,3,3): RSV = (C - LLV(L,9)) / (HHV(H,9) - LLV(L,9)) * 100, K = SMA(RSV,3,1),
     * D = SMA(K,3,1), J = 3K - 2D; K and D start from 50.
     */
    public static ArrayList<KLineData> calculationKDJ(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        double[][] kd = kd(data);
        for (int i = 0; i < data.size(); i++) {
            double k = kd[0][i];
            double d = kd[1][i];
            data.get(i).setKdj(new KLineData.KDJ(k, d, 3 * k - 2 * d));
        }
        return data;
    }

    /**
     * KD(9,3): the K and D of KDJ.
     */
    public static ArrayList<KLineData> calculationKD(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        double[][] kd = kd(data);
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setKd(new KLineData.KD(kd[0][i], kd[1][i]));
        }
        return data;
    }

    /**
     * RSI(6,12,24): SMA(MAX(C - LC, 0), N, 1) / SMA(ABS(C - LC), N, 1) * 100, LC the previous
     * close; 0 on the first bar.
     */
    public static ArrayList<KLineData> calculationRSI(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        int[] periods = {6, 12, 24};
        double[] up = new double[3];
        double[] all = new double[3];
        data.get(0).setRsi(new KLineData.RSI(0, 0, 0));
        for (int i = 1; i < data.size(); i++) {
            double change = data.get(i).getClose() - data.get(i - 1).getClose();
            double[] rsi = new double[3];
            for (int p = 0; p < 3; p++) {
                up[p] = i == 1 ? Math.max(change, 0) : sma(Math.max(change, 0), up[p], periods[p]);
                all[p] = i == 1 ? Math.abs(change) : sma(Math.abs(change), all[p], periods[p]);
                rsi[p] = ratio(up[p], all[p]);
            }
            data.get(i).setRsi(new KLineData.RSI(rsi[0], rsi[1], rsi[2]));
        }
        return data;
    }

    /**
     * BIAS(6,12,24): (C - MA(C,N)) / MA(C,N) * 100.
     */
    public static ArrayList<KLineData> calculationBIAS(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        double[] close = closes(data);
        for (int i = 0; i < close.length; i++) {
            data.get(i).setBias(new KLineData.BIAS(bias(close, i, 6), bias(close, i, 12), bias(close, i, 24)));
        }
        return data;
    }

    /**
     * BRAR(26): BR = SUM(MAX(0, H - LC), 26) / SUM(MAX(0, LC - L), 26) * 100,
     * AR = SUM(H - O, 26) / SUM(O - L, 26) * 100.
     */
    public static ArrayList<KLineData> calculationBRAR(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        int n = data.size();
        double[] brUp = new double[n], brDown = new double[n], arUp = new double[n], arDown = new double[n];
        for (int i = 0; i < n; i++) {
            KLineData bar = data.get(i);
            double lc = data.get(Math.max(0, i - 1)).getClose();
            brUp[i] = i == 0 ? 0 : Math.max(0, bar.getHighPrice() - lc);
            brDown[i] = i == 0 ? 0 : Math.max(0, lc - bar.getLowPrice());
            arUp[i] = bar.getHighPrice() - bar.getOpen();
            arDown[i] = bar.getOpen() - bar.getLowPrice();
        }
        for (int i = 0; i < n; i++) {
            data.get(i).setBrar(new KLineData.BRAR(ratio(sum(brUp, i, 26), sum(brDown, i, 26)),
                    ratio(sum(arUp, i, 26), sum(arDown, i, 26))));
        }
        return data;
    }

    /**
     * CCI(14): (TP - MA(TP,14)) / (0.015 * AVEDEV(TP,14)), TP = (H + L + C) / 3.
     */
    public static ArrayList<KLineData> calculationCCI(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        int n = data.size();
        double[] tp = new double[n];
        for (int i = 0; i < n; i++) {
            KLineData bar = data.get(i);
            tp[i] = (bar.getHighPrice() + bar.getLowPrice() + bar.getClose()) / 3;
        }
        for (int i = 0; i < n; i++) {
            int from = Math.max(0, i - 14 + 1);
            double mean = ma(tp, i, 14);
            double dev = 0;
            for (int j = from; j <= i; j++) {
                dev += Math.abs(tp[j] - mean);
            }
            dev /= (i - from + 1);
            data.get(i).setCci(new KLineData.CCI(dev == 0 ? 0 : (tp[i] - mean) / (0.015 * dev)));
        }
        return data;
    }

    /**
     * DMI(14,6): PDI = SUM(+DM,14) / SUM(TR,14) * 100, MDI = SUM(-DM,14) / SUM(TR,14) * 100,
     * ADX = MA(ABS(MDI - PDI) / (MDI + PDI) * 100, 6), ADXR = (ADX + REF(ADX,6)) / 2.
     */
    public static ArrayList<KLineData> calculationDMI(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        int n = data.size();
        double[] tr = new double[n], pdm = new double[n], mdm = new double[n];
        for (int i = 0; i < n; i++) {
            KLineData bar = data.get(i);
            double high = bar.getHighPrice();
            double low = bar.getLowPrice();
            tr[i] = high - low;
            if (i > 0) {
                KLineData pre = data.get(i - 1);
                tr[i] = Math.max(tr[i], Math.max(Math.abs(high - pre.getClose()), Math.abs(low - pre.getClose())));
                double hd = high - pre.getHighPrice();
                double ld = pre.getLowPrice() - low;
                pdm[i] = hd > 0 && hd > ld ? hd : 0;
                mdm[i] = ld > 0 && ld > hd ? ld : 0;
            }
        }
        double[] pdi = new double[n], mdi = new double[n], dx = new double[n], adx = new double[n];
        for (int i = 0; i < n; i++) {
            double trSum = sum(tr, i, 14);
            pdi[i] = ratio(sum(pdm, i, 14), trSum);
            mdi[i] = ratio(sum(mdm, i, 14), trSum);
            dx[i] = ratio(Math.abs(mdi[i] - pdi[i]), mdi[i] + pdi[i]);
            adx[i] = ma(dx, i, 6);
        }
        for (int i = 0; i < n; i++) {
            double adxr = (adx[i] + ref(adx, i, 6)) / 2;
            data.get(i).setDmi(new KLineData.DMI(pdi[i], mdi[i], adx[i], adxr));
        }
        return data;
    }

    /**
     * CR(26,5,10,20): MID = (H + L) / 2 of the previous bar,
     * CR = SUM(MAX(0, H - MID), 26) / SUM(MAX(0, MID - L), 26) * 100, and the averages
     * MAk = REF(MA(CR,Mk), Mk / 2.5 + 1) for Mk = 5, 10, 20.
     */
    public static ArrayList<KLineData> calculationCR(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        int n = data.size();
        double[] up = new double[n], down = new double[n], cr = new double[n];
        for (int i = 1; i < n; i++) {
            KLineData pre = data.get(i - 1);
            double mid = (pre.getHighPrice() + pre.getLowPrice()) / 2;
            up[i] = Math.max(0, data.get(i).getHighPrice() - mid);
            down[i] = Math.max(0, mid - data.get(i).getLowPrice());
        }
        for (int i = 0; i < n; i++) {
            cr[i] = ratio(sum(up, i, 26), sum(down, i, 26));
        }
        double[] ma1 = new double[n], ma2 = new double[n], ma3 = new double[n];
        for (int i = 0; i < n; i++) {
            ma1[i] = ma(cr, i, 5);
            ma2[i] = ma(cr, i, 10);
            ma3[i] = ma(cr, i, 20);
        }
        for (int i = 0; i < n; i++) {
            data.get(i).setCr(new KLineData.CR(cr[i], ref(ma1, i, 3), ref(ma2, i, 5), ref(ma3, i, 9)));
        }
        return data;
    }

    /**
     * PSY(12): the share of the last 12 bars that closed above the bar before, in percent.
     */
    public static ArrayList<KLineData> calculationPSY(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        int n = data.size();
        double[] rise = new double[n];
        for (int i = 1; i < n; i++) {
            rise[i] = data.get(i).getClose() > data.get(i - 1).getClose() ? 1 : 0;
        }
        for (int i = 0; i < n; i++) {
            data.get(i).setPsy(new KLineData.PSY(sum(rise, i, 12) / 12 * 100));
        }
        return data;
    }

    /**
     * DMA(10,50,10): DIF = MA(C,10) - MA(C,50), AMA = MA(DIF,10).
     */
    public static ArrayList<KLineData> calculationDMA(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        double[] close = closes(data);
        double[] dif = new double[close.length];
        for (int i = 0; i < close.length; i++) {
            dif[i] = ma(close, i, 10) - ma(close, i, 50);
        }
        for (int i = 0; i < close.length; i++) {
            data.get(i).setDma(new KLineData.DMA(dif[i], ma(dif, i, 10)));
        }
        return data;
    }

    /**
     * TRIX(12,20): TR = EMA(EMA(EMA(C,12),12),12), TRIX = (TR - REF(TR,1)) / REF(TR,1) * 100,
     * MATRIX = MA(TRIX,20).
     */
    public static ArrayList<KLineData> calculationTRIX(ArrayList<KLineData> data) {
        if (isEmpty(data)) {
            return data;
        }
        int n = data.size();
        double ema1 = 0, ema2 = 0, ema3 = 0;
        double[] trix = new double[n];
        for (int i = 0; i < n; i++) {
            double close = data.get(i).getClose();
            double pre = ema3;
            ema1 = i == 0 ? close : ema(close, ema1, 12);
            ema2 = i == 0 ? ema1 : ema(ema1, ema2, 12);
            ema3 = i == 0 ? ema2 : ema(ema2, ema3, 12);
            trix[i] = i == 0 || pre == 0 ? 0 : (ema3 - pre) / pre * 100;
        }
        for (int i = 0; i < n; i++) {
            data.get(i).setTrix(new KLineData.TRIX(trix[i], ma(trix, i, 20)));
        }
        return data;
    }

    private static boolean isEmpty(ArrayList<KLineData> data) {
        return data == null || data.isEmpty();
    }

    private static double[] closes(ArrayList<KLineData> data) {
        double[] close = new double[data.size()];
        for (int i = 0; i < close.length; i++) {
            close[i] = data.get(i).getClose();
        }
        return close;
    }

    /**
     * K and D of KDJ and KD, as [0] and [1].
     */
    private static double[][] kd(ArrayList<KLineData> data) {
        int n = data.size();
        double[][] kd = new double[2][n];
        double k = 50, d = 50;
        for (int i = 0; i < n; i++) {
            double high = Double.NEGATIVE_INFINITY;
            double low = Double.POSITIVE_INFINITY;
            for (int j = Math.max(0, i - 9 + 1); j <= i; j++) {
                high = Math.max(high, data.get(j).getHighPrice());
                low = Math.min(low, data.get(j).getLowPrice());
            }
            double rsv = high > low ? (data.get(i).getClose() - low) / (high - low) * 100 : 0;
            k = sma(rsv, k, 3);
            d = sma(k, d, 3);
            kd[0][i] = k;
            kd[1][i] = d;
        }
        return kd;
    }

    private static double ema(double value, double previous, int n) {
        return (2 * value + (n - 1) * previous) / (n + 1);
    }

    private static double sma(double value, double previous, int n) {
        return (value + (n - 1) * previous) / n;
    }

    private static double sum(double[] values, int i, int n) {
        double sum = 0;
        for (int j = Math.max(0, i - n + 1); j <= i; j++) {
            sum += values[j];
        }
        return sum;
    }

    private static double ma(double[] values, int i, int n) {
        return sum(values, i, n) / (i - Math.max(0, i - n + 1) + 1);
    }

    private static double ref(double[] values, int i, int n) {
        return values[Math.max(0, i - n)];
    }

    private static double bias(double[] close, int i, int n) {
        double ma = ma(close, i, n);
        return ma == 0 ? 0 : (close[i] - ma) / ma * 100;
    }

    private static double ratio(double part, double whole) {
        return whole == 0 ? 0 : part / whole * 100;
    }
}
