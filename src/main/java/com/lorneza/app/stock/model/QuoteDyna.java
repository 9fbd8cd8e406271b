/*
 * Holds one live quote as primitive fields that are only written through setters here. Every field
 * is 0 until its setter runs.
 */
package com.lorneza.app.stock.model;

/**
 * The live (dynamic) quote of a stock from the quote socket.
 */
public class QuoteDyna {
    private long tradingDay;
    private long time;
    private double lastPrice;
    private double highestPrice;
    private double lowestPrice;
    private double averagePrice;
    /**
     * Volume is a whole-number long while amount is a double.
     */
    private long volume;
    private double amount;
    /**
     * A long count; like the other fields it stays 0 when the quote did not set it.
     */
    private long tickCount;

    public void setTradingDay(long tradingDay) {
        this.tradingDay = tradingDay;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setHighestPrice(double highestPrice) {
        this.highestPrice = highestPrice;
    }

    public void setLowestPrice(double lowestPrice) {
        this.lowestPrice = lowestPrice;
    }

    public void setAveragePrice(double averagePrice) {
        this.averagePrice = averagePrice;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTickCount(long tickCount) {
        this.tickCount = tickCount;
    }
}
