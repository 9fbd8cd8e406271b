/*
 * Holds one set of employment details as nine String fields with plain getters and setters. Each
 * field carries the same key in both Gson's @SerializedName and the @Element annotation, so both
 * mappings point at one key per field.
 */
package com.lorneza.app.model.open;

import com.google.gson.annotations.SerializedName;

import mobi.brisatia.mobile.parser.Element;

public class EmployData {
    @Element("company_name")
    @SerializedName("company_name")
    private String companyName;

    @Element("company_address")
    @SerializedName("company_address")
    private String companyAddress;

    @Element("tax_area")
    @SerializedName("tax_area")
    private String taxArea;

    /**
     * The serialized key contry_code differs from the field name countryCode. Gson uses the
     * annotation value, so renaming the field keeps the mapping, but changing the key string
     * changes which JSON key fills it.
     */
    @Element("contry_code")
    @SerializedName("contry_code")
    private String countryCode;

    /**
     * Several fields differ from their keys: telephone from company_phone_number, post from
     * job_title and ageLimit from years_of_service. Search by key, not by field name, when tracing
     * where a value comes from.
     */
    @Element("company_phone_number")
    @SerializedName("company_phone_number")
    private String telephone;

    @Element("business_industry_options")
    @SerializedName("business_industry_options")
    private String businessOptions;

    @Element("other_business_industry")
    @SerializedName("other_business_industry")
    private String otherBusiness;

    @Element("job_title")
    @SerializedName("job_title")
    private String post;

    @Element("years_of_service")
    @SerializedName("years_of_service")
    private String ageLimit;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getTaxArea() {
        return taxArea;
    }

    public void setTaxArea(String taxArea) {
        this.taxArea = taxArea;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getBusinessOptions() {
        return businessOptions;
    }

    public void setBusinessOptions(String businessOptions) {
        this.businessOptions = businessOptions;
    }

    public String getOtherBusiness() {
        return otherBusiness;
    }

    public void setOtherBusiness(String otherBusiness) {
        this.otherBusiness = otherBusiness;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getAgeLimit() {
        return ageLimit;
    }

    public void setAgeLimit(String ageLimit) {
        this.ageLimit = ageLimit;
    }
}
