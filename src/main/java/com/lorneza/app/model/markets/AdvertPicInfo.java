package com.lorneza.app.model.markets;

/**
 * The start-up popup. url_type "1" means url is an app page key, "0" a web url.
 */
public class AdvertPicInfo {
    private String name;
    private String image;
    private String url;
    private String url_type;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_type() {
        return url_type;
    }
}
