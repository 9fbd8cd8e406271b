// Stand-in for the Tingyun (networkbench) agent's NBSAppInstrumentation: start-up timing hooks around
// Application.attachBaseContext and onCreate. No trace is kept, so each does nothing.
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

public final class NBSAppInstrumentation {

    private NBSAppInstrumentation() {
    }

    public static void attachBaseContextBeginIns(Context base) {
    }

    public static void attachBaseContextEndIns() {
    }

    public static void applicationCreateBeginIns() {
    }

    public static void applicationCreateEndIns() {
    }
}
