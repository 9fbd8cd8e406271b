// Stand-in for FragmentAspectj of the Sensors Analytics runtime (SensorsAnalyticsSDK-Runtime), the
// aspect whose advice the woven fragments call around onCreateView and after onResume.
package com.sensorsdata.analytics.android.runtime;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;

public class FragmentAspectj {
    private static final FragmentAspectj INSTANCE = new FragmentAspectj();

    public static FragmentAspectj aspectOf() {
        return INSTANCE;
    }

    // Around onCreateView: runs the fragment's own body (the closure) and returns its view.
    public Object fragmentOnCreateViewMethod(ProceedingJoinPoint joinPoint) throws Throwable {
        return joinPoint.proceed();
    }

    // After onResume: the fragment is the join point's target.
    public void onResumeMethod(JoinPoint joinPoint) throws Throwable {
        SensorsDataAutoTrackHelper.trackFragmentResume(joinPoint.getTarget());
    }
}
