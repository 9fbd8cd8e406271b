// Stand-in for Umeng share (com.umeng.socialize, share-core): the SHARE_MEDIA platforms. The app
// passes ordinals on as platform codes (SocialProvider: SINA 4, QQ 6, WEIXIN 8, WEIXIN_CIRCLE 9,
// copy-url as FLICKR 29, browser as TUMBLR 30), so the constants keep the library's order.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    GOOGLEPLUS, GENERIC, SMS, EMAIL, SINA, QZONE, QQ, RENREN, WEIXIN, WEIXIN_CIRCLE,
    WEIXIN_FAVORITE, TENCENT, DOUBAN, FACEBOOK, FACEBOOK_MESSAGER, TWITTER, LAIWANG, LAIWANG_DYNAMIC,
    YIXIN, YIXIN_CIRCLE, INSTAGRAM, PINTEREST, EVERNOTE, POCKET, LINKEDIN, FOURSQUARE, YNOTE,
    WHATSAPP, LINE, FLICKR, TUMBLR;

    // The share-pane entry of this platform: its keyword, label and icon resource names.
    public SnsPlatform toSnsPlatform() {
        String keyword;
        String icon;
        switch (this) {
            case WEIXIN:
                keyword = "wxsession";
                icon = "umeng_socialize_wechat";
                break;
            case WEIXIN_CIRCLE:
                keyword = "wxtimeline";
                icon = "umeng_socialize_wxcircle";
                break;
            default:
                keyword = name().toLowerCase();
                icon = "umeng_socialize_" + keyword;
                break;
        }
        SnsPlatform platform = new SnsPlatform(keyword);
        platform.mPlatform = this;
        platform.mShowWord = "umeng_socialize_text_" + keyword + "_key";
        platform.mIcon = icon;
        return platform;
    }
}
