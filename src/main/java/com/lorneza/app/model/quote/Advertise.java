/*
 * Holds two kinds of stock-page promotion: a list of ads, each with a title, logo and jump link,
 * and one stock_page block. The stock_page block keeps its target url in a nested Data object.
 * Either part may be null. Reaching the page link goes through getStock_page().getData().getUrl(),
 * so both levels need a null check.
 */
package com.lorneza.app.model.quote;

import java.util.List;

/**
 * Ads of the stock page.
 */
public class Advertise {
    private List<StockDetailAd> ads;
    private StockPage stock_page;

    public List<StockDetailAd> getAds() {
        return ads;
    }

    public StockPage getStock_page() {
        return stock_page;
    }

    public static class StockDetailAd {
        private String id;
        private String title;
        private String logo;
        private String jump_url;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getLogo() {
            return logo;
        }

        public String getJump_url() {
            return jump_url;
        }
    }

    public static class StockPage {
        private String title;
        private String logo;
        /**
         * A count kept as text; parse it before doing arithmetic.
         */
        private String view_count;
        private Data data;

        public String getTitle() {
            return title;
        }

        public String getLogo() {
            return logo;
        }

        public String getView_count() {
            return view_count;
        }

        public Data getData() {
            return data;
        }

        public static class Data {
            private String url;

            public String getUrl() {
                return url;
            }
        }
    }
}
