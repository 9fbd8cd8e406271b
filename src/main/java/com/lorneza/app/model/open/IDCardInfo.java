/*
 * Carries the text fields read from an ID card plus two image references. Each text field has a
 * getter and a setter. A form can show the read values, let the user change them, and write the
 * edits back into the same object before it is sent. The two image fields have only getters, so
 * they keep whatever values the object arrived with.
 */
package com.lorneza.app.model.open;

/**
 * The ID card as read by the server, edited by the user before it is sent back.
 */
public class IDCardInfo {
    private String full_name;
    private String sex;
    private String nationality;
    private String birth;
    private String id_card_number;
    private String address;
    private String issued;
    /**
     * Start and end of validity are separate strings. Nothing here parses either one as a date or
     * checks that start comes before end.
     */
    private String valid_start;
    private String valid_end;
    private String id_card_front;
    private String id_card_back;

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIssued() {
        return issued;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public String getValid_start() {
        return valid_start;
    }

    public void setValid_start(String valid_start) {
        this.valid_start = valid_start;
    }

    public String getValid_end() {
        return valid_end;
    }

    public void setValid_end(String valid_end) {
        this.valid_end = valid_end;
    }

    public String getId_card_front() {
        return id_card_front;
    }

    public String getId_card_back() {
        return id_card_back;
    }
}
