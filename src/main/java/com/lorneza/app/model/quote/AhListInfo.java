/*
 * Carries a list of stocks with an H side and an A side, plus a shared rate. The server fields are
 * read-only. Premium and the two Stock quotes have setters, so a caller fills them in after
 * loading, for example by fetching both quotes and storing a premium back into each entry.
 */
package com.lorneza.app.model.quote;

import com.lorneza.app.stock.model.Stock;

import java.util.List;

/**
 * Stocks listed both in HK (H) and mainland (A); rate is the HKD to CNY rate as text.
 */
public class AhListInfo {
    /**
     * Kept as text, so it must be parsed before it is used in any calculation.
     */
    private String rate;
    private List<AhInfo> list;

    public String getRate() {
        return rate;
    }

    public List<AhInfo> getList() {
        return list;
    }

    /**
     * The H side (symbol, name, …), the A side (a_*), and the premium and quotes set on the device.
     */
    public static class AhInfo {
        private String name;
        private String symbol;
        private String market;
        private String exchange;
        private String a_name;
        private String a_symbol;
        private String a_market;
        private String a_exchange;
        private String a_ei;
        /**
         * A primitive double, so it reads 0.0 until setPremium is called. A real zero premium
         * therefore cannot be told apart from an unset one.
         */
        private double premium;
        /**
         * Both quotes stay null until their setters run, so readers must check for null before
         * use.
         */
        private Stock hk_stock;
        private Stock hs_stock;

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getMarket() {
            return market;
        }

        public String getExchange() {
            return exchange;
        }

        public String getA_name() {
            return a_name;
        }

        public String getA_symbol() {
            return a_symbol;
        }

        public String getA_market() {
            return a_market;
        }

        public String getA_exchange() {
            return a_exchange;
        }

        public String getA_ei() {
            return a_ei;
        }

        public double getPremium() {
            return premium;
        }

        public void setPremium(double premium) {
            this.premium = premium;
        }

        public Stock getHk_stock() {
            return hk_stock;
        }

        public void setHk_stock(Stock hk_stock) {
            this.hk_stock = hk_stock;
        }

        public Stock getHs_stock() {
            return hs_stock;
        }

        public void setHs_stock(Stock hs_stock) {
            this.hs_stock = hs_stock;
        }
    }
}
