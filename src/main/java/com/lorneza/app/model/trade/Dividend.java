/*
 * Holds one dividend row: the stock's identifying strings (name, symbol, market, exchange, ei),
 * the gross amount, its unit and the pay date.
 */
package com.lorneza.app.model.trade;

/**
 * A dividend of a held stock.
 */
public class Dividend {
    private String name;
    private String symbol;
    private String market;
    private String exchange;
    private String ei;
    /**
     * Amount and date stay unparsed text; any arithmetic or date sorting needs parsing first.
     */
    private String gross_amount;
    private String unit;
    private String pay_date;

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

    public String getGross_amount() {
        return gross_amount;
    }

    public String getUnit() {
        return unit;
    }

    public String getPay_date() {
        return pay_date;
    }
}
