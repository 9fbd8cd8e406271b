package com.lorneza.app.model;

/**
 * A new app version. notice_type "1" means the upgrade is forced.
 */
public class Upgrade {
    private String title;
    private String content;
    private String notice_type;
    private String download_url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public String getDownload_url() {
        return download_url;
    }
}
