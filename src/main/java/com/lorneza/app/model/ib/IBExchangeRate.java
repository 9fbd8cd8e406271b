package com.lorneza.app.model.ib;

/**
 * The rate of one currency exchange, as text.
 */
public class IBExchangeRate {
    private String rate;

    public String getRate() {
        return rate;
    }
}
