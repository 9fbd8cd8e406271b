package com.lorneza.app.model.open;

/**
 * A product the user named himself, with years of experience.
 */
public class InvestProductOther {
    private String name;
    private String year;

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }
}
