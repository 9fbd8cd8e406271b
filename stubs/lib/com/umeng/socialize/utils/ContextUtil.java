// Stand-in for Umeng share (com.umeng.socialize, share-core): utils.ContextUtil, which holds the
// context UMShareAPI.get was given.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // The app's package name; null before UMShareAPI.get has run.
    public static String getPackageName() {
        return sContext == null ? null : sContext.getPackageName();
    }
}
