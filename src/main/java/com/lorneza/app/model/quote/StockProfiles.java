/*
 * Holds a company profile for a stock: industry, history and prospect text plus a nested Summary.
 * The Summary holds English and Chinese names, a summary, the chairman and a listing date. Every
 * value is a string kept as set. Summary is reached only through getSummary and stays null until
 * setSummary is called.
 */
package com.lorneza.app.model.quote;

public class StockProfiles {
    private String industry;
    private String history;
    private String prospect;

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public String getProspect() {
        return prospect;
    }

    public void setProspect(String prospect) {
        this.prospect = prospect;
    }

    /**
     * The setter stores the given Summary reference, so later changes made through that object
     * show up here too.
     */
    private Summary summary;

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    /**
     * Static nested class, so a Summary can be created without a StockProfiles instance.
     */
    public static class Summary {
        private String company_name_en;
        private String company_name_zh;
        private String company_summary;
        private String chairman;
        /**
         * Kept as a string; no date parsing or format check is done here, so callers must handle
         * whatever format arrives.
         */
        private String listing_date;

        public String getCompany_name_en() {
            return company_name_en;
        }

        public void setCompany_name_en(String company_name_en) {
            this.company_name_en = company_name_en;
        }

        public String getCompany_name_zh() {
            return company_name_zh;
        }

        public void setCompany_name_zh(String company_name_zh) {
            this.company_name_zh = company_name_zh;
        }

        public String getCompany_summary() {
            return company_summary;
        }

        public void setCompany_summary(String company_summary) {
            this.company_summary = company_summary;
        }

        public String getChairman() {
            return chairman;
        }

        public void setChairman(String chairman) {
            this.chairman = chairman;
        }

        public String getListing_date() {
            return listing_date;
        }

        public void setListing_date(String listing_date) {
            this.listing_date = listing_date;
        }
    }
}
