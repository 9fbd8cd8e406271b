package com.lorneza.app.stock.model;

/**
 * One point of the intraday chart: time in seconds, price, the volume and amount of the bar, the
 * average price, change and rate (%) against the previous close, and the day totals of volume and
 * amount up to this point, from which the per-bar values are worked out.
 */
public class TimeData {
    private long time;
    private double price;
    private long volume;
    private double amount;
    private double avgPrice;
    private double change;
    private double rate;
    private long totalVolume;
    private double totalAmount;

    /**
     * A point from a feed that gives the day totals; volume, amount, average, change and rate are
     * set afterwards.
     */
    public TimeData(long time, double price, long totalVolume, double totalAmount) {
        this.time = time;
        this.price = price;
        this.totalVolume = totalVolume;
        this.totalAmount = totalAmount;
    }

    /**
     * A single point with all its values known (pre- and post-market). The volume comes as a
     * double and is kept in whole shares.
     */
    public TimeData(long time, double price, double volume, double amount, double avgPrice, double change, double rate) {
        this.time = time;
        this.price = price;
        this.volume = (long) volume;
        this.amount = amount;
        this.avgPrice = avgPrice;
        this.change = change;
        this.rate = rate;
    }

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public long getTotalVolume() {
        return totalVolume;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
