/*
 * Holds one notice for the message list: id, title, link, source and date, each a raw string with
 * no parsing or checks.
 */
package com.lorneza.app.model.message;

public class NoticeMessage {
    private String id;
    private String title;
    private String url;
    private String source;
    private String date;

    public String getId() {
        return id;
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

    public String getDate() {
        return date;
    }
}
