/*
 * Holds one trade as primitives that are fixed once the six-argument constructor has run. The
 * empty constructor leaves all of them 0, and property 0 then matches neither the buy nor the sell
 * value.
 */
package com.lorneza.app.stock.model;

/**
 * One trade: id, time in seconds, price, volume, change against the previous close, and
 * property (1 buy, 2 sell).
 */
public class Tick {
    private long id;
    private long time;
    private double price;
    private long volume;
    private double change;
    private long property;

    public Tick() {
    }

    /**
     * id, time, volume and property are all long, so passing them in the wrong order still
     * compiles; price and change are doubles.
     */
    public Tick(long id, long time, double price, long volume, double change, long property) {
        this.id = id;
        this.time = time;
        this.price = price;
        this.volume = volume;
        this.change = change;
        this.property = property;
    }

    public long getId() {
        return id;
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

    public double getChange() {
        return change;
    }

    public long getProperty() {
        return property;
    }
}
