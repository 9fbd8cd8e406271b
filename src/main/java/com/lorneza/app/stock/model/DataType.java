package com.lorneza.app.stock.model;

/**
 * A chart period tab: shown name and period code (-1 intraday, -2 five days, others K-line).
 */
public class DataType {
    private String name;
    private int type;

    public DataType() {
    }

    public DataType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
