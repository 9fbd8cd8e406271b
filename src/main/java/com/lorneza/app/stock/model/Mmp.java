package com.lorneza.app.stock.model;

/**
 * One price level of the order book. broker is the number of broker orders at the level; no
 * feed fills it here, so it stays 0.
 */
public class Mmp {
    private boolean buy;
    private String name;
    private double price;
    private long volume;
    private double change;
    private long broker;

    public Mmp() {
    }

    public Mmp(boolean buy, String name, double price, long volume, double change) {
        this.buy = buy;
        this.name = name;
        this.price = price;
        this.volume = volume;
        this.change = change;
    }

    public boolean isBuy() {
        return buy;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public long getVolume() {
        return volume;
    }

    public double getChange() {
        return change;
    }

    public long getBroker() {
        return broker;
    }
}
