/*
 * Holds one fired alert: its id, title and time, plus the stock's name, symbol, market, exchange
 * and ei strings that together identify the quote.
 */
package com.lorneza.app.model.message;

/**
 * A price alert that fired for a stock.
 */
public class QuoteMessage {
    private String id;
    private String title;
    private String created_time;
    private String name;
    private String symbol;
    private String market;
    private String exchange;
    /**
     * Kept as the raw string; this class does not read or interpret it.
     */
    private String ei;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated_time() {
        return created_time;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getMarket() {
        return market;
    }

    public String getExchange() {
        return exchange;
    }

    public String getEi() {
        return ei;
    }
}
