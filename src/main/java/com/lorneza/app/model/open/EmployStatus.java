/*
 * Wraps employment answers: a token, two option strings and a nested EmployData. Each field
 * carries matching Gson and @Element keys, so the nested object is filled from the employment_data
 * entry.
 */
package com.lorneza.app.model.open;

import com.google.gson.annotations.SerializedName;

import mobi.brisatia.mobile.parser.Element;

/**
 * 就业信息
 */
public class EmployStatus {

    @Element("token")
    @SerializedName("token")
    private String token;

    @Element("employment_options")
    @SerializedName("employment_options")
    private String employStatusOptions;

    @Element("other_employment")
    @SerializedName("other_employment")
    private String otherEmploy;

    /**
     * This is null until set, since no constructor creates it, so check it before reading its
     * fields.
     */
    @Element("employment_data")
    @SerializedName("employment_data")
    private EmployData data;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmployStatusOptions() {
        return employStatusOptions;
    }

    public void setEmployStatusOptions(String employStatusOptions) {
        this.employStatusOptions = employStatusOptions;
    }

    public String getOtherEmploy() {
        return otherEmploy;
    }

    public void setOtherEmploy(String otherEmploy) {
        this.otherEmploy = otherEmploy;
    }

    public EmployData getData() {
        return data;
    }

    public void setData(EmployData data) {
        this.data = data;
    }
}
