/*
 * Holds a currency exchange snapshot: a base currency, a summer-time flag, the cash held in each
 * currency, and exchange sections. A caller finds the source currency in sections, then reads that
 * section's options to list the allowed targets. It reads balances from cash.
 */
package com.lorneza.app.model.ib;

import java.util.List;

/**
 * IB currency exchange: the cash per currency and, per source currency, the currencies it can go to.
 */
public class IBExchangeInfo {
    /**
     * This is an int, not a boolean, so callers compare the number themselves. It reads 0 when the
     * value is absent.
     */
    private int is_summer_time;
    private String base_ccy;
    private List<CashBean> cash;
    private List<SectionsBean> sections;

    public int getIs_summer_time() {
        return is_summer_time;
    }

    public String getBase_ccy() {
        return base_ccy;
    }

    public List<CashBean> getCash() {
        return cash;
    }

    public List<SectionsBean> getSections() {
        return sections;
    }

    public static class CashBean {
        private String currency;
        private String name;
        /**
         * A primitive double, so a missing amount reads as 0.0, never null.
         */
        private double value;

        public String getCurrency() {
            return currency;
        }

        public String getName() {
            return name;
        }

        public double getValue() {
            return value;
        }
    }

    public static class SectionsBean {
        private String currency;
        private String name;
        private List<OptionsBean> options;

        public String getCurrency() {
            return currency;
        }

        public String getName() {
            return name;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public static class OptionsBean {
            private String ccy;
            private String ccy_name;

            public String getCcy() {
                return ccy;
            }

            public String getCcy_name() {
                return ccy_name;
            }
        }
    }
}
