/*
 * Reads text files bundled in the app's assets and turns the JSON ones into model objects.
 * readAssetText loads a whole file as UTF-8 text. The loaders hand that text through the
 * instrumented JSONArray or JSONObject constructors to JsonUtils. On a read or parse failure each
 * method logs the error and returns null instead of throwing, so callers must check for null.
 */
package com.lorneza.app.util;

import android.content.Context;

import com.lorneza.app.model.TradeSettings;
import com.lorneza.app.model.quote.Market;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import tracking.annotation.TrackedAnnotation;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.parser.JsonUtils;

/**
 * assets文件读取
 */
@TrackedAnnotation
@NBSInstrumented
public class AssetsUtils {
    private final static String TAG = "AssetsUtils";

    public static String readAssetText(Context context, String name) {
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1, then decodes once at the end. A
            // multi-byte UTF-8 character split across two chunks therefore stays intact.
            byte[] buff = new byte[4096];
            int read = 0;
            while ((read = is.read(buff, 0, buff.length)) != -1) {
                baos.write(buff, 0, read);
            }
            return new String(baos.toByteArray(), "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "getStringFromAssets", e);
        } finally {
            // Closes the stream on success and on failure. A close error is only logged and does
            // not change the returned text.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException", e);
                }
            }
        }
        return null;
    }


    public static ArrayList<Market> loadRecommendTabs(Context context) {
        ArrayList<Market> tabs = null;
        try {
            // If readAssetText returned null, parsing fails, the exception is logged and the
            // method returns null.
            String json = readAssetText(context, "data/recomend.json");
            tabs = JsonUtils.parserToList(Market.class, NBSJSONArrayInstrumentation.init(json), true);
        } catch (Exception e) {
            Log.e(TAG, "getRecomendTabList", e);
        }
        return tabs;
    }

    public static ArrayList<Market> loadMarketTabs(Context context) {
        ArrayList<Market> tabs = null;
        try {
            String json = readAssetText(context, "data/market.json");
            tabs = JsonUtils.parserToList(Market.class, NBSJSONArrayInstrumentation.init(json), true);
        } catch (Exception e) {
            Log.e(TAG, "getMarketTabList", e);
        }
        return tabs;
    }

    public static ArrayList<Market> loadSelfTabs(Context context) {
        ArrayList<Market> tabs = null;
        try {
            String json = readAssetText(context, "data/self.json");
            tabs = JsonUtils.parserToList(Market.class, NBSJSONArrayInstrumentation.init(json), true);
        } catch (Exception e) {
            Log.e(TAG, "getSelfTabList", e);
        }
        return tabs;
    }

    public static TradeSettings loadTradeSettings(Context context, int tradeType) {
        try {
            String filename = "data/trade_config_ayers.json";//unknown plat use ayers trade plat
            // tradeType 3 picks the saxo file and 2 the ib file. Any other value falls back to the
            // ayers file; for example, tradeType 1 loads trade_config_ayers.json.
            if (tradeType == 3) {
                filename = "data/trade_config_saxo.json";
            } else if (tradeType == 2) {
                filename = "data/trade_config_ib.json";
            }
            String json = readAssetText(context, filename);
            return JsonUtils.parserToObject(TradeSettings.class, NBSJSONObjectInstrumentation.init(json), true);
        } catch (Exception e) {
            Log.e(TAG, "getTradeSettings", e);
        }
        return null;
    }
}
