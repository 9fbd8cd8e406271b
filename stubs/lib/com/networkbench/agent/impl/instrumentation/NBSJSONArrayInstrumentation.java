// Stand-in for the Tingyun (networkbench) agent's NBSJSONArrayInstrumentation: each call does what
// the org.json call it wraps does.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public final class NBSJSONArrayInstrumentation {

    private NBSJSONArrayInstrumentation() {
    }

    // new JSONArray(json)
    public static JSONArray init(String json) throws JSONException {
        return new JSONArray(json);
    }
}
