/*
 * Carries a single signature URL string through a getter and setter, with no checks or derived
 * values.
 */
package com.lorneza.app.model.open;

public class SignatureInfo {

    private String signature_url;

    public String getSignature_url() {
        return signature_url;
    }

    public void setSignature_url(String signature_url) {
        this.signature_url = signature_url;
    }

}
