/*
 * Holds financial-status answers: a list of income source options plus three single-value strings,
 * with plain getters and setters.
 */
package com.lorneza.app.model.open;

import java.util.List;

/**
 * 财务状况
 */
public class FinanceStatus {

    /**
     * This is a List, unlike the arrays in Experience. The getter returns the same list object, so
     * adding to it changes this instance.
     */
    private List<String> income_source_options;
    private String other_income_source;
    /**
     * Income and asset values are text, so callers parse them if they need numbers.
     */
    private String annual_income;
    private String net_asset_value;

    public List<String> getIncome_source_options() {
        return income_source_options;
    }

    public void setIncome_source_options(List<String> income_source_options) {
        this.income_source_options = income_source_options;
    }

    public String getOther_income_source() {
        return other_income_source;
    }

    public void setOther_income_source(String other_income_source) {
        this.other_income_source = other_income_source;
    }

    public String getAnnual_income() {
        return annual_income;
    }

    public void setAnnual_income(String annual_income) {
        this.annual_income = annual_income;
    }

    public String getNet_asset_value() {
        return net_asset_value;
    }

    public void setNet_asset_value(String net_asset_value) {
        this.net_asset_value = net_asset_value;
    }
}
