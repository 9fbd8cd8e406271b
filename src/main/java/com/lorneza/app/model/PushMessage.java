package com.lorneza.app.model;

/**
 * The "extras" JSON of a push. data is itself a JSON text, read by the type's handler.
 */
public class PushMessage {
    private String id;
    private String type;
    private String source;
    private String url;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }
}
