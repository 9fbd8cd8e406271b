/*
 * Groups a cert_authentication string, FaceFront and FaceBack objects and two URL strings, with
 * plain accessors and a toString for display.
 */
package com.lorneza.app.model.open;

public class IDCardResult {
    private String cert_authentication;
    private FaceFront front;
    private FaceBack back;
    /**
     * The image addresses are plain Strings, and nothing here checks their format.
     */
    private String idcard_face_url;
    private String idcard_back_url;

    public String getCert_authentication() {
        return cert_authentication;
    }

    public void setCert_authentication(String cert_authentication) {
        this.cert_authentication = cert_authentication;
    }

    public FaceFront getFront() {
        return front;
    }

    public void setFront(FaceFront front) {
        this.front = front;
    }

    public FaceBack getBack() {
        return back;
    }

    public void setBack(FaceBack back) {
        this.back = back;
    }

    public String getIdcard_face_url() {
        return idcard_face_url;
    }

    public void setIdcard_face_url(String idcard_face_url) {
        this.idcard_face_url = idcard_face_url;
    }

    public String getIdcard_back_url() {
        return idcard_back_url;
    }

    public void setIdcard_back_url(String idcard_back_url) {
        this.idcard_back_url = idcard_back_url;
    }

    /**
     * This omits cert_authentication. Front and back print through their own toString, or as
     * "null" when unset, because string concatenation turns a null reference into "null".
     */
    @Override
    public String toString() {
        return "IDCardResult{" +
                "front=" + front +
                ", back=" + back +
                ", idcard_face_url='" + idcard_face_url + '\'' +
                ", idcard_back_url='" + idcard_back_url + '\'' +
                '}';
    }
}
