/*
 * Carries one string, head_portrait, through a plain getter and setter that do not check its
 * value.
 */
package com.lorneza.app.model.user;

public class ChangeAvatar {
    private String head_portrait;

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }
}
