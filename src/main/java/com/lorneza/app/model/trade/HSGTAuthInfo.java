package com.lorneza.app.model.trade;

/**
 * Northbound (HK-Shanghai/Shenzhen connect) authorisation state.
 */
public class HSGTAuthInfo {
    private String is_need_authorize;
    private String msg;

    public String getMsg() {
        return msg;
    }

    /**
     * The authorisation level, "1" to "3", or "-1" when not upgraded.
     */
    public String is_need_authorize() {
        return is_need_authorize;
    }
}
