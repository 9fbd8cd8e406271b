// Stand-in for CheckBoxOnCheckedChangedAspectj of the Sensors Analytics runtime
// (SensorsAnalyticsSDK-Runtime), the aspect whose advice the woven onCheckedChanged handlers call.
package com.sensorsdata.analytics.android.runtime;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.aspectj.lang.JoinPoint;

public class CheckBoxOnCheckedChangedAspectj {
    private static final CheckBoxOnCheckedChangedAspectj INSTANCE = new CheckBoxOnCheckedChangedAspectj();

    public static CheckBoxOnCheckedChangedAspectj aspectOf() {
        return INSTANCE;
    }

    // After onCheckedChanged(CompoundButton, boolean): the button counts as a clicked view.
    public void onCheckedChangedAOP(JoinPoint joinPoint) throws Throwable {
        Object[] args = joinPoint.getArgs();
        if (args != null && args.length > 0 && args[0] instanceof View) {
            SensorsDataAutoTrackHelper.trackViewOnClick((View) args[0]);
        }
    }
}
