/*
 * Holds one money movement: title, type, status, currency, amount and creation time, all strings.
 */
package com.lorneza.app.model.trade;

/**
 * A deposit or withdrawal. type "1" is money in.
 */
public class FundHistory {
    private String title;
    /**
     * Compared as a string; only "1" marks money in, and any other value is left to the reader to
     * handle.
     */
    private String type;
    private String status;
    private String ccy;
    private String money;
    private String create_time;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getCcy() {
        return ccy;
    }

    public String getMoney() {
        return money;
    }

    public String getCreate_time() {
        return create_time;
    }
}
