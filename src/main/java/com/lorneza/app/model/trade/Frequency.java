package com.lorneza.app.model.trade;

/**
 * A name and value row of a price alert.
 */
public class Frequency {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
