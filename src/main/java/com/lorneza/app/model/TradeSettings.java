/*
 * Holds trading configuration as lists. Order types are grouped per exchange through MarketType,
 * and currency, cash-in status and cash-out status entries are Type records of code, value and
 * desc. A Type is identified by its code alone and can tell whether a code names a market-price
 * order, using a fixed set of five strings. Getters hand back the stored lists themselves, so a
 * change a caller makes to a returned list is also seen through this object.
 */
package com.lorneza.app.model;

import java.util.List;

public class TradeSettings {

   /**
    * Each element lists the order types offered on one exchange; a null list stays null, as
    * nothing here fills in defaults.
    */
   private  List<MarketType> order_type;
    private  List<Type>  currency_list;
    private List<Type>  cash_in_status;
    private  List<Type>  cash_out_status;

    public List<MarketType> getOrder_type() {
        return order_type;
    }

    public void setOrder_type(List<MarketType> order_type) {
        this.order_type = order_type;
    }

    public List<Type> getCurrency_list() {
        return currency_list;
    }

    public void setCurrency_list(List<Type> currency_list) {
        this.currency_list = currency_list;
    }

    public List<Type> getCash_in_status() {
        return cash_in_status;
    }

    public void setCash_in_status(List<Type> cash_in_status) {
        this.cash_in_status = cash_in_status;
    }

    public List<Type> getCash_out_status() {
        return cash_out_status;
    }

    public void setCash_out_status(List<Type> cash_out_status) {
        this.cash_out_status = cash_out_status;
    }

    @Override
    public String toString() {
        return "TradeSettings{" +
                "order_type=" + order_type +
                ", currency_list=" + currency_list +
                ", cash_in_status=" + cash_in_status +
                ", cash_out_status=" + cash_out_status +
                '}';
    }
    /**
     * Pairs an exchange string with its list of Type entries; it does not override equals, so two
     * MarketType objects are equal only when they are the same instance.
     */
    public static class MarketType{
        private String exchange;
        private List<Type> types;

        public String getExchange() {
            return exchange;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public List<Type> getTypes() {
            return types;
        }

        public void setTypes(List<Type> types) {
            this.types = types;
        }

        @Override
        public String toString() {
            return "MarketType{" +
                    "exchange='" + exchange + '\'' +
                    ", types=" + types +
                    '}';
        }
    }

    public static class Type{
        private String code;
        private String value;
        private String desc;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        @Override
        public String toString() {
            return "Type{" +
                    "code='" + code + '\'' +
                    ", value='" + value + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Type type = (Type) o;

            // Only code decides equality, so entries with code "M" but different value or desc are
            // equal, and two null codes are equal too.
            return code != null ? code.equals(type.code) : type.code == null;

        }

        @Override
        public int hashCode() {
            // Agrees with equals by hashing code alone, with 0 for a null code.
            return code != null ? code.hashCode() : 0;
        }

        public boolean isMarketPriceType() {
          return isMarketPriceType(this.code);
        }
        /**
         * Case-sensitive exact match against five codes: "MKT" gives true, while "mkt" or null
         * gives false, because each check calls equals on the literal.
         */
        public static boolean isMarketPriceType(String marketPriceType) {
            return "A".equals(marketPriceType) ||
                    "M".equals(marketPriceType) ||
                    "MKT".equals(marketPriceType) ||
                    "Market".equals(marketPriceType) ||
                    "MarketStopOut".equals(marketPriceType);
        }
    }

}
