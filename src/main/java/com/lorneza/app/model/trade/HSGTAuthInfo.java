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
     * "1" authorisation can be upgraded, "2" pending, "3" done, "-1" not applicable.
     */
    public String is_need_authorize() {
        return is_need_authorize;
    }
}
