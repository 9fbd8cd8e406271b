/*
 * Holds two cash amounts as unparsed strings: the HKD figure and a total. Parse them before
 * comparing.
 */
package com.lorneza.app.model.trade;

/**
 * Cash available for an IPO subscription.
 */
public class AvailFund {
    private String avail_cash_hkd;
    private String total_avail_cash;

    public String getAvail_cash_hkd() {
        return avail_cash_hkd;
    }

    public String getTotal_avail_cash() {
        return total_avail_cash;
    }
}
