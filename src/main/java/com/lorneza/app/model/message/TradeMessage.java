/*
 * Holds one trade notice: id, title, body text and time, plus a type string and a data payload.
 */
package com.lorneza.app.model.message;

/**
 * data is a JSON text read according to type (e.g. "ipoList").
 */
public class TradeMessage {
    private String id;
    /**
     * Selects how data is to be read; this class reads neither, so both stay raw strings.
     */
    private String type;
    private String title;
    private String content;
    private String created_time;
    private String data;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getData() {
        return data;
    }
}
