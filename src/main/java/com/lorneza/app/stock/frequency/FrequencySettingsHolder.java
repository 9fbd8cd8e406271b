/*
 * Keeps one FrequencySettings, created when this class loads and shared by every caller. autoFit
 * forwards to it with the application context, so all getInstance readers see the retuned
 * intervals.
 */
package com.lorneza.app.stock.frequency;

import android.content.Context;

/**
 * 频率设定静态实例,集成自动调频功能
 *
 */
public class FrequencySettingsHolder {
    private static FrequencySettings instance = new FrequencySettings();

    private FrequencySettingsHolder() {
    }

    /**
     * 获取FrequencySettings实例
     *
     * @return
     */
    public static FrequencySettings getInstance() {
        return instance;
    }

    /**
     * 自动适配频率
     *
     * @param context
     * @param autoFit
     */
    public static void autoFit(Context context, boolean autoFit) {
        instance.autoFit(context.getApplicationContext(), autoFit);
    }
}
