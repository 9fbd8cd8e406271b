// Stand-in for Umeng share (com.umeng.socialize, share-core): the app keys of each share platform.
package com.umeng.socialize;

import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    // The platforms given keys so far.
    public static Map<SHARE_MEDIA, Platform> configs = new HashMap<>();

    public interface Platform {

        SHARE_MEDIA getName();

        boolean isConfigured();
    }

    private static class APPIDPlatform implements Platform {
        private final SHARE_MEDIA media;
        private final String appId;
        private final String appKey;

        APPIDPlatform(SHARE_MEDIA media, String appId, String appKey) {
            this.media = media;
            this.appId = appId;
            this.appKey = appKey;
        }

        @Override
        public SHARE_MEDIA getName() {
            return media;
        }

        @Override
        public boolean isConfigured() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        }
    }

    // WeChat keys serve both chats and moments.
    public static void setWeixin(String appId, String appSecret) {
        configs.put(SHARE_MEDIA.WEIXIN, new APPIDPlatform(SHARE_MEDIA.WEIXIN, appId, appSecret));
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, new APPIDPlatform(SHARE_MEDIA.WEIXIN_CIRCLE, appId, appSecret));
    }

    /**
     * The redirect URL is ignored in this stub, while Umeng keeps it for the Sina sign-in.
     */
    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        configs.put(SHARE_MEDIA.SINA, new APPIDPlatform(SHARE_MEDIA.SINA, appKey, appSecret));
    }

    // QQ keys serve both QQ and QZone.
    public static void setQQZone(String appId, String appKey) {
        configs.put(SHARE_MEDIA.QQ, new APPIDPlatform(SHARE_MEDIA.QQ, appId, appKey));
        configs.put(SHARE_MEDIA.QZONE, new APPIDPlatform(SHARE_MEDIA.QZONE, appId, appKey));
    }
}
