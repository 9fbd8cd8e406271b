package com.lorneza.app.js;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.lorneza.cardscan.IDCardScanActivity;

import org.json.JSONException;
import org.json.JSONObject;

import mobi.brisatia.mobile.logging.Log;

/**
 * The object H5 pages call as `fdzq`. Each call is handed to the screen's JsCallback; a screen
 * that is no JsCallback (e.g. BullManFragment) gets none of them. Calls arrive on a WebView
 * thread; anything touching views goes to the UI thread.
 */
public class WebJsBridge {

    private static final String TAG = "WebJsBridge";
    /** Request codes under which WebFragment takes the card photo of side 0 and side 1. */
    private static final int REQUEST_CODE_IDCARD_FIRST = 201;
    private static final int REQUEST_CODE_IDCARD_SECOND = 202;

    private final Fragment fragment;
    private final JsCallback callback;

    public WebJsBridge(Fragment fragment) {
        this.fragment = fragment;
        this.callback = fragment instanceof JsCallback ? (JsCallback) fragment : null;
    }

    private JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "bad json: " + json, e);
            return null;
        }
    }

    private void runOnUiThread(Runnable runnable) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /** Share a link: {"channel", "title", "content", "url", "img"}; the result comes to onShareResult. */
    @JavascriptInterface
    public void share(String json) {
        final JSONObject object = parse(json);
        if (callback == null || object == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.shareLinkTo(object.optString("channel"), object.optString("title"),
                        object.optString("content"), object.optString("url"), object.optString("img", null));
            }
        });
    }

    /** Opens url in this web screen. */
    @JavascriptInterface
    public void openUrl(String url) {
        if (callback != null) {
            callback.loadUrl(url);
        }
    }

    /** The URL the web screen was opened with. */
    @JavascriptInterface
    public String getUrl() {
        return callback != null ? callback.getUrl() : null;
    }

    /**
     * Photographs a side of the ID card: {"side": 0 front or 1 back, "callback": function}. The
     * screen hands the picture to callback as {"idcardImg": base64}.
     */
    @JavascriptInterface
    public void scanIdCard(String json) {
        JSONObject object = parse(json);
        if (callback == null || object == null || fragment.getActivity() == null) {
            return;
        }
        final int side = object.optInt("side", 0);
        final Intent intent = new Intent(fragment.getActivity(), IDCardScanActivity.class);
        intent.putExtra("side", side);
        intent.putExtra("isvertical", false);
        intent.putExtra("callback", object.optString("callback"));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.startActivityForResult(intent, side == 0 ? REQUEST_CODE_IDCARD_FIRST : REQUEST_CODE_IDCARD_SECOND);
            }
        });
    }
}
