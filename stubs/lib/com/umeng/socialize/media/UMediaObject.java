// Stand-in for Umeng share (com.umeng.socialize, share-core): what a share carries besides text.
package com.umeng.socialize.media;

public interface UMediaObject {

    enum MediaType {
        IMAGE, WEBPAGE
    }

    MediaType getMediaType();
}
