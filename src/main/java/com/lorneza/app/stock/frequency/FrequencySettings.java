/*
 * Holds seven refresh intervals, in seconds, and retunes them from network and memory conditions.
 * Getters and setters read and write the fields directly. autoFit overwrites the fields in two
 * passes: first from the network class and, on Wi-Fi, the signal strength, then from total and
 * used system memory. The memory pass replaces the network values in every branch but one, which
 * is more than 3G of memory with at most 85% used. If reading memory fails, the network values
 * stay. The class keeps no other state and takes no locks.
 */
package com.lorneza.app.stock.frequency;

import android.app.ActivityManager;
import android.content.Context;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.DeviceInfo;

/**
 * 频率设定类
 *
 */
public class FrequencySettings {
    private static final String TAG = "FrequencySettings";
    /**
     * These are the only interval values autoFit ever assigns; the setters accept any int.
     */
    private static final int FREQ_0 = 0;
    private static final int FREQ_1 = 1;
    private static final int FREQ_2 = 2;
    private static final int FREQ_3 = 3;
    private static final int FREQ_5 = 5;
    private static final int FREQ_10 = 10;
    private static final int FREQ_30 = 30;
    private static final int FREQ_60 = 60;

    //单个实时刷新频率, 秒
    private int dynaRate = FREQ_0;
    //分时刷新频率, 秒
    private int minRate = FREQ_0;
    //申买申卖刷新频率, 秒
    private int mmpRate = FREQ_0;
    //逐笔刷新频率, 秒
    private int tickRate = FREQ_0;
    //K线刷新频率, 秒
    private int klineRate = FREQ_60;
    //经纪人刷新频率, 秒
    private int brokerRate = FREQ_0;
    //盘前盘后刷新频率, 秒
    private int preRate = FREQ_0;

    /**
     * Instances can only be built from this package or a subclass; FrequencySettingsHolder keeps
     * the shared one. A fresh instance reports a K-line interval of 60 seconds and 0 for every
     * other interval.
     */
    protected FrequencySettings() {
    }

    /**
     * 获取动态刷新频率, 秒
     *
     * @return
     */
    public int getDynaFrequency() {
        return dynaRate;
    }

    /**
     * 设置动态刷新频率, 秒
     *
     * @param dynaRate
     */
    public void setDynaRate(int dynaRate) {
        // The value is stored as given, and a later autoFit(context, true) may overwrite it. The
        // other setters behave the same way.
        this.dynaRate = dynaRate;
    }

    /**
     * 获取分时刷新频率, 秒
     *
     * @return
     */
    public int getMinFrequency() {
        return minRate;
    }

    /**
     * 设置分时刷新频率, 秒
     *
     * @param minRate
     */
    public void setMinRate(int minRate) {
        this.minRate = minRate;
    }

    /**
     * 获取申买申卖刷新频率, 秒
     *
     * @return
     */
    public int getMmpFrequency() {
        return mmpRate;
    }

    /**
     * 设置申买申卖刷新频率, 秒
     *
     * @param mmpRate
     */
    public void setMmpRate(int mmpRate) {
        this.mmpRate = mmpRate;
    }

    /**
     * 获取逐笔刷新频率, 秒
     *
     * @return
     */
    public int getTickFrequency() {
        return tickRate;
    }

    /**
     * 设置逐笔刷新频率, 秒
     *
     * @param tickRate
     */
    public void setTickRate(int tickRate) {
        this.tickRate = tickRate;
    }

    /**
     * 获取K线刷新频率, 秒
     *
     * @return
     */
    public int getKLineFrequency() {
        return klineRate;
    }

    /**
     * 设置K线刷新频率, 秒
     *
     * @param klineRate
     */
    public void setKlineRate(int klineRate) {
        this.klineRate = klineRate;
    }

    /**
     * 获取经纪人刷新频率, 秒
     *
     * @return
     */
    public int getBrokerFrequency() {
        return brokerRate;
    }

    /**
     * 设置经纪人刷新频率, 秒
     *
     * @param brokerRate
     */
    public void setBrokerRate(int brokerRate) {
        this.brokerRate = brokerRate;
    }

    /**
     * 获取盘前盘后刷新频率, 秒
     *
     * @return
     */
    public int getExtendedHoursFrequency() {
        return preRate;
    }

    /**
     * 设置盘前盘后刷新频率, 秒
     *
     * @param preRate
     */
    public void setPreRate(int preRate) {
        this.preRate = preRate;
    }

    //更新设置
    protected void autoFit(Context context, boolean autoFit) {
        // The start time feeds the elapsed milliseconds in the final log line.
        final long bm = System.currentTimeMillis();
        // When autoFit is false, the current values are kept unchanged, whether they are the
        // defaults or were set through the setters; they are only logged.
        if (!autoFit) {
            Log.i(TAG, "autoFit=false,CurSettings=" + toString());
            return;
        }

        // The DeviceInfo calls receive the application context. A class code not handled below
        // leaves the fields as they are, but the memory pass still runs.
        int ret = DeviceInfo.getNetworkClass(context.getApplicationContext());
        Log.i(TAG, "NetworkClass=" + DeviceInfo.getNetworkClassName(context.getApplicationContext()));
        //-101: WIFI, 3: 4G, 2: 3G, 1: 2G
        if (ret == -101) {
            final int rssi = DeviceInfo.getWifiRssi(context.getApplicationContext());
            Log.i(TAG, "Wifi Rssi=" + rssi + "dBm");
            // The thresholds are strict. An RSSI of exactly -50 counts as weak and exactly -70
            // counts as bad. For example, -65 dBm gives dyna 1, min 1, mmp 3, tick 1, kline 60,
            // broker 3 and pre 2.
            if (rssi > -50) {
                Log.i(TAG, "Wifi well");
                dynaRate = FREQ_0;
                minRate = FREQ_0;
                mmpRate = FREQ_2;
                tickRate = FREQ_0;
                klineRate = FREQ_60;
                brokerRate = FREQ_2;
                preRate = FREQ_0;
            } else if (rssi > -70) {
                Log.i(TAG, "Wifi weak");
                dynaRate = FREQ_1;
                minRate = FREQ_1;
                mmpRate = FREQ_3;
                tickRate = FREQ_1;
                klineRate = FREQ_60;
                brokerRate = FREQ_3;
                preRate = FREQ_2;
            } else {
                Log.i(TAG, "Wifi bad");
                dynaRate = FREQ_5;
                minRate = FREQ_5;
                mmpRate = FREQ_5;
                tickRate = FREQ_5;
                klineRate = FREQ_60;
                brokerRate = FREQ_10;
                preRate = FREQ_10;
            }
        } else if (ret == 3) {
            Log.i(TAG, "Mobile 4G");
            dynaRate = FREQ_1;
            minRate = FREQ_1;
            mmpRate = FREQ_2;
            tickRate = FREQ_1;
            // 4G is the only network case that sets the K-line interval below 60 seconds.
            klineRate = FREQ_30;
            brokerRate = FREQ_2;
            preRate = FREQ_2;
        } else if (ret == 2) {
            Log.i(TAG, "Mobile 3G");
            dynaRate = FREQ_2;
            minRate = FREQ_2;
            mmpRate = FREQ_3;
            tickRate = FREQ_2;
            klineRate = FREQ_60;
            brokerRate = FREQ_3;
            preRate = FREQ_3;
        } else if (ret == 1) {
            Log.i(TAG, "Mobile 2G");
            dynaRate = FREQ_3;
            minRate = FREQ_3;
            mmpRate = FREQ_5;
            tickRate = FREQ_3;
            klineRate = FREQ_60;
            brokerRate = FREQ_5;
            preRate = FREQ_5;
        } else {
            // For an unknown network, the intervals already in place carry into the memory pass.
            Log.i(TAG, "NetworkClass UNKNOWN");
        }

        //系统占用memory
        final long totalMem;
        final long freeMem;
        final float usedPer;
        try {
            // If this block throws any Exception or NoSuchFieldError, autoFit returns early. The
            // network-pass values are kept and the final settings log is skipped.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            Log.d("totalMem:" + outInfo.totalMem + ",availMem:" + outInfo.availMem);

            totalMem = outInfo.totalMem;
            freeMem = outInfo.availMem;
            // Worked example: totalMem 4,000,000,000 and availMem 400,000,000 give (3.6e9 / 4e9) *
            // 100 = 90.0.
            usedPer = (totalMem - freeMem) * 1.0f / totalMem * 100;
            Log.i(TAG, "totalMem:" + totalMem * 1.0f / 1000000000 + "G,freeMem:" + freeMem * 1.0f / 1000000000 + "G,usedPer:" + usedPer + "%");
        } catch (Exception e) {
            Log.d(TAG, "getMemInfo", e);
            return;
        } catch (NoSuchFieldError e) {
            Log.d(TAG, "getMemInfo NoSuchFieldError", e);
            return;
        }

        //按内存大小调整频率
        if (totalMem * 1.0f / 1000000000 > 3) {
            Log.i(TAG, "totalMem >3G");
            if (usedPer > 85) {
                Log.i(TAG, "totalMem >3G && usedPer>85");
                dynaRate = FREQ_1;
                minRate = FREQ_1;
                mmpRate = FREQ_2;
                tickRate = FREQ_1;
                klineRate = FREQ_60;
                brokerRate = FREQ_2;
                preRate = FREQ_2;
            }
        } else if (totalMem * 1.0f / 1000000000 > 2) {
            Log.i(TAG, "totalMem >2G");
            dynaRate = FREQ_2;
            minRate = FREQ_2;
            mmpRate = FREQ_3;
            tickRate = FREQ_2;
            klineRate = FREQ_60;
            brokerRate = FREQ_3;
            preRate = FREQ_3;
        } else if (totalMem * 1.0f / 1000000000 > 1) {
            Log.i(TAG, "totalMem >1G");
            dynaRate = FREQ_3;
            minRate = FREQ_3;
            mmpRate = FREQ_5;
            tickRate = FREQ_3;
            klineRate = FREQ_60;
            brokerRate = FREQ_5;
            preRate = FREQ_5;
        } else {
            Log.i(TAG, "totalMem <1G");
            dynaRate = FREQ_10;
            minRate = FREQ_10;
            mmpRate = FREQ_10;
            tickRate = FREQ_10;
            klineRate = FREQ_60;
            brokerRate = FREQ_10;
            preRate = FREQ_10;
        }
        // The elapsed milliseconds are appended right after the closing brace, with no separator.
        Log.i(TAG, "CurSettings=" + toString() + (System.currentTimeMillis() - bm) + "ms");
    }

    @Override
    public String toString() {
        // A fresh instance prints {DYNA=0,MIN=0,MMP=0,TICK=0,KLINE=60,BROKER=0,PRE=0}.
        return new StringBuilder().append("{").append("DYNA=").append(dynaRate).append(",")
                .append("MIN=").append(minRate).append(",")
                .append("MMP=").append(mmpRate).append(",")
                .append("TICK=").append(tickRate).append(",")
                .append("KLINE=").append(klineRate).append(",")
                .append("BROKER=").append(brokerRate).append(",")
                .append("PRE=").append(preRate).append("}").toString();
    }
}
