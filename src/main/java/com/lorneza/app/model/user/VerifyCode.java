/*
 * Holds a single image_code string, null until set.
 */
package com.lorneza.app.model.user;

/**
 * 图形验证码
 */
public class VerifyCode {
    private String image_code;

    public String getImage_code() {
        return image_code;
    }

    public void setImage_code(String image_code) {
        this.image_code = image_code;
    }
}
