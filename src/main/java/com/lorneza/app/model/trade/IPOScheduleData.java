/*
 * Holds the company name and industry name of a planned listing, both raw strings that may be
 * null.
 */
package com.lorneza.app.model.trade;

/**
 * A planned listing.
 */
public class IPOScheduleData {
    private String cn_planned_company_name;
    private String cn_planned_industry_name;

    public String getCn_planned_company_name() {
        return cn_planned_company_name;
    }

    public String getCn_planned_industry_name() {
        return cn_planned_industry_name;
    }
}
