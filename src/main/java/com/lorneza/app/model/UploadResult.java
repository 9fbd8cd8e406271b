package com.lorneza.app.model;

/**
 * The id the server gives an uploaded image.
 */
public class UploadResult {
    private String image_id;

    public String getImage_id() {
        return image_id;
    }
}
