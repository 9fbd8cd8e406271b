// Stand-in for Umeng share (com.umeng.socialize, share-core): the content of one share.
package com.umeng.socialize;

import com.umeng.socialize.media.UMediaObject;

public class ShareContent {
    public String mText;
    // The link the share points to.
    public String mFollow;
    public UMediaObject mMedia;
}
