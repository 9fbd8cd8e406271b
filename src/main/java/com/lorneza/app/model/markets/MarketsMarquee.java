/*
 * Plain holder of a notice's id, text and link url, all strings that may be null.
 */
package com.lorneza.app.model.markets;

/**
 * A notice shown on the markets screen.
 */
public class MarketsMarquee {
    private String id;
    private String content;
    private String notice_url;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getNotice_url() {
        return notice_url;
    }
}
