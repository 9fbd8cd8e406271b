// Stand-in for Umeng share (com.umeng.socialize, share-core): UMShareAPI, sign-in and share through
// the platforms' apps. This stand-in carries no platform SDK, so it can hand off to no app: it
// answers that none is installed, and a sign-in or profile fetch ends in onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ContextUtil;

import java.util.HashMap;

import mobi.brisatia.mobile.logging.Log;

public class UMShareAPI {
    private static final String TAG = "UMShareAPI";
    public static final int ACTION_AUTH = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI sInstance;

    private UMShareAPI(Context context) {
        ContextUtil.setContext(context);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    // Results of a platform app's activity; none is ever started here.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_AUTH, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        fail(platform, ACTION_GET_PROFILE, listener);
    }

    // No authorisation is ever held, so there is nothing to delete.
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
        }
    }

    private void fail(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Log.w(TAG, "no app installed for " + platform);
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, action, new IllegalStateException("no app installed for " + platform));
        }
    }
}
