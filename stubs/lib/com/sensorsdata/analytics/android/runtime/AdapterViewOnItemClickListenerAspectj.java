// Stand-in for AdapterViewOnItemClickListenerAspectj of the Sensors Analytics runtime
// (SensorsAnalyticsSDK-Runtime), the aspect whose advice the woven item-click handlers call.
package com.sensorsdata.analytics.android.runtime;

import android.view.View;
import android.widget.AdapterView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.aspectj.lang.JoinPoint;

public class AdapterViewOnItemClickListenerAspectj {
    private static final AdapterViewOnItemClickListenerAspectj INSTANCE = new AdapterViewOnItemClickListenerAspectj();

    public static AdapterViewOnItemClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    // After onItemClick(AdapterView, View, int, long).
    public void onItemClickAOP(JoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length >= 3 && args[0] instanceof AdapterView && args[2] instanceof Integer) {
            SensorsDataAutoTrackHelper.trackListView((AdapterView<?>) args[0], (View) args[1], (Integer) args[2]);
        }
    }
}
