/*
 * Holds one news item for a stock: an id, a read flag, two separate title/link pairs, a creation
 * time as both a number and a string, and a media name. All values are kept as set, and nothing
 * ties the two title/link pairs or the two time forms to each other.
 */
package com.lorneza.app.model.quote;

public class StockNews {
    private String news_id;
    /**
     * Primitive boolean, so it is false until setRead is called; there is no unknown state.
     */
    private boolean read;
    private String title;
    private String url;
    private String waptitle;
    private String wapurl;
    /**
     * Primitive long, so an item with no time set reports 0; ctime_str is stored separately and is
     * not derived from this value.
     */
    private long ctime;
    private String ctime_str;
    private String media;

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWaptitle() {
        return waptitle;
    }

    public void setWaptitle(String waptitle) {
        this.waptitle = waptitle;
    }

    public String getWapurl() {
        return wapurl;
    }

    public void setWapurl(String wapurl) {
        this.wapurl = wapurl;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getCtime_str() {
        return ctime_str;
    }

    public void setCtime_str(String ctime_str) {
        this.ctime_str = ctime_str;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }
}
