package com.lorneza.app.model.message;

public class SaxoMessage {
    private String id;
    private String title;
    private String content;
    private String created_time;
    private boolean read;

    public String getId() {
        return id;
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

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /** One message is one id, however its read mark or the copy it came in (the list merges on it). */
    @Override
    public boolean equals(Object o) {
        return o instanceof SaxoMessage && java.util.Objects.equals(id, ((SaxoMessage) o).id);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(id);
    }
}
