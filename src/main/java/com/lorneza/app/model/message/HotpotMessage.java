/*
 * Holds one news item for the message list: id, title, link, source and creation time as raw
 * strings, plus a local read mark.
 */
package com.lorneza.app.model.message;

/**
 * read is kept on the device, not sent by the server.
 */
public class HotpotMessage {
    private String rid;
    private String title;
    private String url;
    private String source;
    private String created_time;
    /**
     * Starts false on every new object; only setRead changes it.
     */
    private boolean read;

    public String getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getSource() {
        return source;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
