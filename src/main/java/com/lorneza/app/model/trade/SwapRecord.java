/*
 * Holds a currency exchange history as three lists of plain text beans: two lists of currency code
 * and name pairs, and the exchange records themselves. Nothing here relates the lists to each
 * other or works out any value.
 */
package com.lorneza.app.model.trade;

import java.util.List;

/**
 * Currency exchange history with the currencies to filter by.
 */
public class SwapRecord {
    private List<InBean> in;
    private List<OutBean> out;
    private List<ListBean> list;

    public List<InBean> getIn() {
        return in;
    }

    public List<OutBean> getOut() {
        return out;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * InBean and OutBean have the same two fields but are separate types, so a list of one cannot
     * stand in for the other.
     */
    public static class InBean {
        private String ccy;
        private String name;

        public String getCcy() {
            return ccy;
        }

        public String getName() {
            return name;
        }
    }

    public static class OutBean {
        private String ccy;
        private String name;

        public String getCcy() {
            return ccy;
        }

        public String getName() {
            return name;
        }
    }

    public static class ListBean {
        private String created_time;
        private String direction;
        private String from_ccy;
        private String from_amount;
        private String to_ccy;
        private String to_amount;
        /**
         * The rate is text as received; nothing here checks it against from_amount and to_amount.
         */
        private String rate;

        public String getCreated_time() {
            return created_time;
        }

        public String getDirection() {
            return direction;
        }

        public String getFrom_ccy() {
            return from_ccy;
        }

        public String getFrom_amount() {
            return from_amount;
        }

        public String getTo_ccy() {
            return to_ccy;
        }

        public String getTo_amount() {
            return to_amount;
        }

        public String getRate() {
            return rate;
        }
    }
}
