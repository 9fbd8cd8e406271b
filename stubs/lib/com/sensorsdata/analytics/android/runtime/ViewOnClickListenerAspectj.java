// Stand-in for ViewOnClickListenerAspectj of the Sensors Analytics runtime
// (SensorsAnalyticsSDK-Runtime), the aspect whose advice the woven click handlers call.
package com.sensorsdata.analytics.android.runtime;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.aspectj.lang.JoinPoint;

public class ViewOnClickListenerAspectj {
    private static final ViewOnClickListenerAspectj INSTANCE = new ViewOnClickListenerAspectj();

    public static ViewOnClickListenerAspectj aspectOf() {
        return INSTANCE;
    }

    // After onClick(View): the clicked view is the first argument.
    public void onViewClickAOP(JoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length > 0 && args[0] instanceof View) {
            SensorsDataAutoTrackHelper.trackViewOnClick((View) args[0]);
        }
    }

    // After onLongClick(View): the SDK has no auto-track call for long clicks.
    public void onViewLongClickAOP(JoinPoint joinPoint) throws Throwable {
    }
}
