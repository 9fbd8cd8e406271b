/*
 * Holds personal details as fourteen String fields, each tagged with an @Element key and exposed
 * through a plain getter and setter. Unlike EmployData, there is no @SerializedName. Gson, if used
 * on this class, would therefore match keys by the Java field names, not by the @Element keys.
 */
package com.lorneza.app.model.open;

import mobi.brisatia.mobile.parser.Element;

public class PersonalInformation {
    /**
     * Keys and field names differ here: last_name tags surName, and first_name tags name. Search
     * by key when tracing where a value comes from.
     */
    @Element("last_name")
    private String surName;

    @Element("first_name")
    private String name;

    /**
     * Each address-type field sits next to its address text and is set independently, so setting a
     * type value never clears or fills the address.
     */
    @Element("residence_address_options")
    private String houseAddressType;

    @Element("cert_address")
    private String certAddress;

    @Element("residence_address")
    private String houseAddress;

    /**
     * houseAddressPropertyType and houseAddressProperty pair an option value with other_residency
     * text. Nothing here ties them together, so both can be set at once.
     */
    @Element("residency_options")
    private String houseAddressPropertyType;

    @Element("other_residency")
    private String houseAddressProperty;

    @Element("education_level")
    private String educationLevel;

    @Element("marriage_status")
    private String marriageStatus;

    @Element("email")
    private String email;

    @Element("contact_address_options")
    private String contactAddressType;

    @Element("contact_address")
    private String contactAddress;

    /**
     * The start and end times are plain Strings, and no ordering between them is checked.
     */
    @Element("service_start_time")
    private String startServiceTime;

    @Element("service_end_time")
    private String endServiceTime;

    /**
     * Setters come first and getters after, except getHouseAddressProperty, which sits beside its
     * setter; method order has no effect.
     */
    public void setSurName(String surName) {
        this.surName = surName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHouseAddressType(String houseAddressType) {
        this.houseAddressType = houseAddressType;
    }

    public void setCertAddress(String certAddress) {
        this.certAddress = certAddress;
    }

    public void setHouseAddress(String houseAddress) {
        this.houseAddress = houseAddress;
    }

    public void setHouseAddressPropertyType(String houseAddressPropertyType) {
        this.houseAddressPropertyType = houseAddressPropertyType;
    }

    public String getHouseAddressProperty() {
        return houseAddressProperty;
    }

    public void setHouseAddressProperty(String houseAddressProperty) {
        this.houseAddressProperty = houseAddressProperty;
    }

    public void setEducationLevel(String educationLevel) {
        this.educationLevel = educationLevel;
    }

    public void setMarriageStatus(String marriageStatus) {
        this.marriageStatus = marriageStatus;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setContactAddressType(String contactAddressType) {
        this.contactAddressType = contactAddressType;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setStartServiceTime(String startServiceTime) {
        this.startServiceTime = startServiceTime;
    }

    public void setEndServiceTime(String endServiceTime) {
        this.endServiceTime = endServiceTime;
    }

    public String getSurName() {
        return surName;
    }

    public String getName() {
        return name;
    }

    public String getHouseAddressType() {
        return houseAddressType;
    }

    public String getCertAddress() {
        return certAddress;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getHouseAddressPropertyType() {
        return houseAddressPropertyType;
    }

    public String getEducationLevel() {
        return educationLevel;
    }

    public String getMarriageStatus() {
        return marriageStatus;
    }

    public String getEmail() {
        return email;
    }

    public String getContactAddressType() {
        return contactAddressType;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getStartServiceTime() {
        return startServiceTime;
    }

    public String getEndServiceTime() {
        return endServiceTime;
    }
}
