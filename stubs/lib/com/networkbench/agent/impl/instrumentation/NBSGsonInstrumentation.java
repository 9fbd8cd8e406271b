// Stand-in for the Tingyun (networkbench) agent's NBSGsonInstrumentation: each call does what the
// Gson call it wraps does.
package com.networkbench.agent.impl.instrumentation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public final class NBSGsonInstrumentation {

    private NBSGsonInstrumentation() {
    }

    // gson.fromJson(json, classOfT)
    public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) throws JsonSyntaxException {
        return gson.fromJson(json, classOfT);
    }
}
