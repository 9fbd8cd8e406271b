// Stand-in for the Tingyun (networkbench) agent's NBSOkHttp3Instrumentation: builderInit() is the
// plain new OkHttpClient.Builder(), with no monitoring interceptor added.
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public final class NBSOkHttp3Instrumentation {

    private NBSOkHttp3Instrumentation() {
    }

    public static OkHttpClient.Builder builderInit() {
        return new OkHttpClient.Builder();
    }
}
