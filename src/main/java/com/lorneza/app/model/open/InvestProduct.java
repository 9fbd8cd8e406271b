/*
 * Holds seven String fields, one per product kind, plus a nested InvestProductOther, each with a
 * plain getter and setter. Experience holds one instance as investment_products.
 */
package com.lorneza.app.model.open;

public class InvestProduct {
    private String bond;
    private String funds;
    private String preciousMetals;
    private String securities;
    private String forex;
    private String futures;
    private String derivatives;
    /**
     * This is the only non-String field. It stays null until set, so callers check it before
     * reading into it.
     */
    private InvestProductOther other;

    public String getBond() {
        return bond;
    }

    public void setBond(String bond) {
        this.bond = bond;
    }

    public String getDerivatives() {
        return derivatives;
    }

    public void setDerivatives(String derivatives) {
        this.derivatives = derivatives;
    }

    public String getForex() {
        return forex;
    }

    public void setForex(String forex) {
        this.forex = forex;
    }

    public String getFunds() {
        return funds;
    }

    public void setFunds(String funds) {
        this.funds = funds;
    }

    public String getFutures() {
        return futures;
    }

    public void setFutures(String futures) {
        this.futures = futures;
    }

    /**
     * Returns the nested object itself, so changes made through it are seen by this instance.
     */
    public InvestProductOther getOther() {
        return other;
    }

    public void setOther(InvestProductOther other) {
        this.other = other;
    }

    public String getPreciousMetals() {
        return preciousMetals;
    }

    public void setPreciousMetals(String preciousMetals) {
        this.preciousMetals = preciousMetals;
    }

    public String getSecurities() {
        return securities;
    }

    public void setSecurities(String securities) {
        this.securities = securities;
    }
}
