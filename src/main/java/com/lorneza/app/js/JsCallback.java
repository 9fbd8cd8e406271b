package com.lorneza.app.js;

/**
 * What a web screen offers the page's calls that come in through WebJsBridge.
 */
public interface JsCallback {

    /** Calls the page's function with one JSON text argument. */
    void callJavascript(String functionName, String json);

    /** Shares a link to a channel (empty values fall back to the page's own). */
    void shareLinkTo(String channel, String shareTitle, String shareContent, String shareUrl, String shareImgUrl);

    /** Opens url in the screen's web view. */
    void loadUrl(String url);

    /** The URL the screen was opened with. */
    String getUrl();
}
