package com.lorneza.app.model.trade;

/**
 * The token that fingerprint login sends in place of the trade password.
 */
public class FingerAuthResult {
    private String finger_token;

    public String getFinger_token() {
        return finger_token;
    }
}
