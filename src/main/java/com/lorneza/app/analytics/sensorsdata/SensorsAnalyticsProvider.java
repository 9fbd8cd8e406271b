/*
 * Sends the app's analytics to the Sensors Data SDK. init sets up the SDK's shared instance with a
 * test or production server and debug mode, turns on automatic start, end, screen-view and click
 * events, and stores the context that each later call passes back to
 * SensorsDataAPI.sharedInstance. The other methods forward to that shared instance and cast the
 * untyped extend argument to JSONObject. track, registerSuperProperties, trackTimerEnd and
 * profileSet catch and log any exception, while login, logout, trackTimerBegin and getAnonymousId
 * let exceptions reach the caller.
 */
package com.lorneza.app.analytics.sensorsdata;

import android.content.Context;
import android.text.TextUtils;

import com.lorneza.app.analytics.AnalyticsProvider;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

import org.json.JSONObject;

/**
 * 神策埋点
 */
public class SensorsAnalyticsProvider extends AnalyticsProvider {

    static final String TAG = "SensorsAnalyticsProvider";

    static final String TEST_URL = "https://test-sensors-api.analytics.example/sa?project=PROJECT_NAME_test";

    static final String TEST_CONFIG_URL = "http://sensors.analytics.example:8006/config/?project=PROJECT_NAME_test";

    static final String PROD_URL = "https://sensors.analytics.example:4106/sa?project=PROJECT_NAME&token=YOUR_TOKEN";

    /**
     * Application context stored by init. It stays null until init has run.
     */
    Context appContext;

    public SensorsAnalyticsProvider() {
    }

    public static String getServerUrl(boolean debug) {
        return debug ? TEST_URL : PROD_URL;
    }

    @Override
    public void init(Context appContext, boolean debug) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this long-lived provider.
        this.appContext = appContext.getApplicationContext();
        Log.d(TAG, "init debug" + debug);
        // Creates the SDK's shared instance with the server and debug mode. The calls below only
        // fetch that instance, so this must run first.
        SensorsDataAPI.sharedInstance(this.appContext, getServerUrl(debug),
                debug ? SensorsDataAPI.DebugMode.DEBUG_AND_TRACK
                        : SensorsDataAPI.DebugMode.DEBUG_OFF);
        List<SensorsDataAPI.AutoTrackEventType> enableList = new ArrayList<>();
        enableList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
        enableList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
        enableList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
        enableList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK);

        SensorsDataAPI.sharedInstance(appContext).enableAutoTrack(enableList);// 全埋点
        // Turns SDK logging off even when debug mode was chosen above.
        SensorsDataAPI.sharedInstance().enableLog(false);
    }

    @Override
    public void registerSuperProperties(Object extend) {
        try {
            SensorsDataAPI.sharedInstance(appContext).registerSuperProperties(
                    (JSONObject) extend);
        } catch (Exception e) {
            Log.e(TAG, "commons", e);
        }
    }

    @Override
    public void track(String eventName, Object extend) {
        try {
            // A null or empty event name is dropped silently. An extend that is not a JSONObject
            // throws ClassCastException, which is logged, and the event is not sent.
            if (!TextUtils.isEmpty(eventName)) {
                SensorsDataAPI.sharedInstance(appContext)
                        .track(eventName, extend == null ? null : (JSONObject) extend);
            }
        } catch (Exception e) {
            Log.e(TAG, "track", e);
        }
    }

    @Override
    public void trackTimerBegin(String eventName, Object extend) {
        // extend is ignored here. Properties can only be attached when trackTimerEnd closes the
        // timer.
        SensorsDataAPI.sharedInstance(appContext).trackTimerBegin(eventName);
    }

    @Override
    public void trackTimerEnd(String eventName, Object extend) {
        try {
            SensorsDataAPI.sharedInstance(appContext)
                    .trackTimerEnd(eventName, (JSONObject) extend);
        } catch (Exception e) {
            Log.e(TAG, "trackTimeEnd", e);
        }
    }

    @Override
    public void login(final String uid) {
        SensorsDataAPI.sharedInstance(appContext).login(uid);
    }

    @Override
    public void logout() {
        SensorsDataAPI.sharedInstance(appContext).logout();
    }

    @Override
    public void profileSet(Object extend) {
        try {
            SensorsDataAPI.sharedInstance(appContext).profileSet(
                    (JSONObject) extend);
        } catch (Exception e) {
            Log.e(TAG, "profileSet", e);
        }
    }


    @Override
    public String getAnonymousId() {
        return SensorsDataAPI.sharedInstance(appContext).getAnonymousId();
    }
}
