// Stand-in for Umeng share (com.umeng.socialize, share-core): a share-pane entry.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mKeyword;
    // Names of the label string and icon drawable resources.
    public String mShowWord;
    public String mIcon;
    public SHARE_MEDIA mPlatform;

    public SnsPlatform(String keyword) {
        mKeyword = keyword;
    }
}
