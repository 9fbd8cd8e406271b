/*
 * Entry point for every analytics call. Callers get the shared instance from getInstance, which
 * creates a SensorsAnalyticsProvider on the first call, and call init before login, track, timers,
 * super properties or profile updates. track2 only forwards to track.
 */
package com.lorneza.app.analytics;

import android.content.Context;

import com.lorneza.app.analytics.sensorsdata.SensorsAnalyticsProvider;

/**
 * 埋点事件总入口
 */
public abstract class AnalyticsProvider {

    /**
     * Shared provider. getInstance fills it on the first call and never replaces it afterwards.
     */
    private static AnalyticsProvider instance;

    protected AnalyticsProvider() {
    }

    public static AnalyticsProvider getInstance() {
        if (instance == null) {
                instance = new SensorsAnalyticsProvider();
        }
        return instance;
    }

    public abstract void init(Context appContext, boolean debug);

    public abstract void login(String uid);

    public abstract void logout();

    public abstract void track(String eventName, Object extend);

    /**
     * The form the screens call: the same as track.
     */
    public void track2(String eventName, Object extend) {
        track(eventName, extend);
    }

    public abstract void trackTimerBegin(String eventName, Object extend);

    public abstract void trackTimerEnd(String eventName, Object extend);

    public abstract void registerSuperProperties(Object extend);

    public abstract String getAnonymousId();

    public abstract void profileSet(Object extend);
}
