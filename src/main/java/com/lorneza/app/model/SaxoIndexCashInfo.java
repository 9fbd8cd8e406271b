/*
 * Holds an account's cash-in state: two flag strings, a notice text and a list of
 * label/name/remark rows. There are only getters, so every value comes from outside and any of
 * them may be null.
 */
package com.lorneza.app.model;

import java.util.List;

/**
 * Cash-in state of a Saxo account; the flags are "1" or "0".
 */
public class SaxoIndexCashInfo {
    /**
     * The flags are strings, so a check compares text such as "1" and must allow for null.
     */
    private String has_cash_in;
    private String first_login;
    private String notice;
    private List<Info> info;

    public String getHas_cash_in() {
        return has_cash_in;
    }

    public String getFirst_login() {
        return first_login;
    }

    public String getNotice() {
        return notice;
    }

    public List<Info> getInfo() {
        return info;
    }

    /**
     * One row of the info list. All three texts are optional.
     */
    public static class Info {
        private String label;
        private String name;
        private String remark;

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }
    }
}
