/*
 * Holds one company report: event id, name, date, a page url and a pdf link, all raw strings.
 */
package com.lorneza.app.model.quote;

/**
 * A company report. read is kept on the device.
 */
public class StockReport {
    private String eventId;
    private String eventName;
    private String eventDate;
    private String url;
    private String pdf_link;
    /**
     * Defaults to false on each new object. setRead changes it and isRead reports it.
     */
    private boolean read;

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getUrl() {
        return url;
    }

    public String getPdf_link() {
        return pdf_link;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
