package com.lorneza.app.model.open;

/**
 * The uploaded signature image.
 */
public class Signature {
    private String url;

    public String getUrl() {
        return url;
    }
}
