/*
 * A read-only wrapper in which status starts at -1 until filled, alongside the info text and the
 * PersonalInformation data.
 */
package com.lorneza.app.model.open;

public class PersonalInfoResponse {

    private int status = -1;
    private String info;
    private PersonalInformation data;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public PersonalInformation getData() {
        return data;
    }
}
