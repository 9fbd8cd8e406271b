/*
 * Holds one IPO list entry as 28 String fields and one Stock reference, with accessors that simply
 * store or return each value. No parsing, defaulting or validation happens here. Unlike IpoInfo,
 * the class is neither Parcelable nor Serializable, and it does not override equals or hashCode.
 * Two objects with the same ids are therefore still different keys in a hash-based collection.
 */
package com.lorneza.app.model.ipo;

import com.lorneza.app.stock.model.Stock;

public class IpoListInfo {


    /**
     * id and ipo_id are stored independently; nothing here links them or checks one against the
     * other.
     */
    private String id;
    private String ipo_id;
    private String exchange_code;
    private String product_code;
    private String broker;
    private String name;
    private String ccy;
    /**
     * Held as text like the other 27 strings, so a caller that needs a number must parse it and
     * handle null or empty values itself.
     */
    private String price;
    private String max_margin_ratio;
    /**
     * Times and dates here are plain strings: no parsing happens, and no ordering between
     * start_time, close_time, allot_date and listing_date is enforced.
     */
    private String start_time;
    private String close_time;
    private String allot_date;
    private String listing_date;
    private String charge;
    private String loan_charge;
    private String interest_rate;
    private String interest_day;
    private String info_url;
    private String remark;
    private String created_time;
    private String allow_web_cancel;
    private String stock_level;
    private String market;
    private String ei;
    /**
     * IpoInfo.IpoStocksInfo has a field of the same name; this class keeps its own String with no
     * link to that object.
     */
    private String sub_multiples;
    /**
     * setStock keeps the passed reference as is, null included, so later changes to that Stock are
     * visible here. The accessors are named getStock and setStock while the field is mStock, so a
     * mapper that works by field name and one that works by accessor name see different keys.
     */
    private Stock mStock;
    /**
     * 真实发行价
     */
    private String true_issue_price;
    /**
     * 真实上市日期
     */
    private String true_listing_date;
    /**
     * 真实价格区间
     */
    private String true_price_range;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIpo_id() {
        return ipo_id;
    }

    public void setIpo_id(String ipo_id) {
        this.ipo_id = ipo_id;
    }

    public String getExchange_code() {
        return exchange_code;
    }

    public void setExchange_code(String exchange_code) {
        this.exchange_code = exchange_code;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getBroker() {
        return broker;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCcy() {
        return ccy;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMax_margin_ratio() {
        return max_margin_ratio;
    }

    public void setMax_margin_ratio(String max_margin_ratio) {
        this.max_margin_ratio = max_margin_ratio;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getClose_time() {
        return close_time;
    }

    public void setClose_time(String close_time) {
        this.close_time = close_time;
    }

    public String getAllot_date() {
        return allot_date;
    }

    public void setAllot_date(String allot_date) {
        this.allot_date = allot_date;
    }

    public String getListing_date() {
        return listing_date;
    }

    public void setListing_date(String listing_date) {
        this.listing_date = listing_date;
    }

    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getLoan_charge() {
        return loan_charge;
    }

    public void setLoan_charge(String loan_charge) {
        this.loan_charge = loan_charge;
    }

    public String getInterest_rate() {
        return interest_rate;
    }

    public void setInterest_rate(String interest_rate) {
        this.interest_rate = interest_rate;
    }

    public String getInterest_day() {
        return interest_day;
    }

    public void setInterest_day(String interest_day) {
        this.interest_day = interest_day;
    }

    public String getInfo_url() {
        return info_url;
    }

    public void setInfo_url(String info_url) {
        this.info_url = info_url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getAllow_web_cancel() {
        return allow_web_cancel;
    }

    public void setAllow_web_cancel(String allow_web_cancel) {
        this.allow_web_cancel = allow_web_cancel;
    }

    /**
     * Separate from listing_date; the two are set and read independently, and neither falls back
     * to the other when null.
     */
    public String getTrue_listing_date() {
        return true_listing_date;
    }

    public void setTrue_listing_date(String true_listing_date) {
        this.true_listing_date = true_listing_date;
    }

    public String getTrue_price_range() {
        return true_price_range;
    }

    public String getSub_multiples() {
        return sub_multiples;
    }

    public void setSub_multiples(String sub_multiples) {
        this.sub_multiples = sub_multiples;
    }

    /**
     * Setting true_price_range leaves every other field untouched; the class keeps no derived
     * values that would need updating.
     */
    public void setTrue_price_range(String true_price_range) {
        this.true_price_range = true_price_range;
    }

    public String getStock_level() {
        return stock_level;
    }

    public void setStock_level(String stock_level) {
        this.stock_level = stock_level;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }

    /**
     * Returns the same Stock instance that was last passed to setStock, or null if none was.
     */
    public Stock getStock() {
        return mStock;
    }

    public void setStock(Stock mStock) {
        this.mStock = mStock;
    }

    public String getTrue_issue_price() {
        return true_issue_price;
    }

    public void setTrue_issue_price(String true_issue_price) {
        this.true_issue_price = true_issue_price;
    }
}
