// Stand-in for the Tingyun (networkbench) agent's NBSJSONObjectInstrumentation: each call does what
// the org.json call it wraps does.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public final class NBSJSONObjectInstrumentation {

    private NBSJSONObjectInstrumentation() {
    }

    // new JSONObject(json)
    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    // jsonObject.toString()
    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
