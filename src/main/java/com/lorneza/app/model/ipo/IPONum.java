package com.lorneza.app.model.ipo;

/**
 * IPO counts: apply = open for subscription, market = waiting to list.
 */
public class IPONum {
    private String apply;
    private String market;

    public String getApply() {
        return apply;
    }

    public String getMarket() {
        return market;
    }
}
