/*
 * Holds five independent String fields with plain getters and setters. No field depends on
 * another, and all start null.
 */
package com.lorneza.app.model.open;

public class InvestOptions {
    /**
     * Each option is a String rather than a boolean, so callers read its text value.
     */
    private String dividend;
    private String capitalGrowth;
    private String speculation;
    private String hedge;
    /**
     * This other is a plain String, whereas InvestProduct keeps its other as a nested
     * InvestProductOther object.
     */
    private String other;

    public String getCapitalGrowth() {
        return capitalGrowth;
    }

    public void setCapitalGrowth(String capitalGrowth) {
        this.capitalGrowth = capitalGrowth;
    }

    public String getDividend() {
        return dividend;
    }

    public void setDividend(String dividend) {
        this.dividend = dividend;
    }

    public String getHedge() {
        return hedge;
    }

    public void setHedge(String hedge) {
        this.hedge = hedge;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getSpeculation() {
        return speculation;
    }

    public void setSpeculation(String speculation) {
        this.speculation = speculation;
    }
}
