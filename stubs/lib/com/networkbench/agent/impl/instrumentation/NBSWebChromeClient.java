// Stand-in for the Tingyun (networkbench) agent's NBSWebChromeClient: initJSMonitor would inject its
// page-timing script as a page loads. No monitor is kept, so it does nothing.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public final class NBSWebChromeClient {

    private NBSWebChromeClient() {
    }

    public static void initJSMonitor(WebView view, int newProgress) {
    }
}
