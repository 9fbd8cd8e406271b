/*
 * Describes one IPO offering as a record of mostly String fields, plus a list of QtyListBean rows
 * and two nested objects, IpoStocksInfo and CMSData. It supports two transport paths. Java
 * serialization writes every non-transient field, while the Parcelable path uses writeToParcel and
 * a Parcel constructor that handle a fixed subset of 29 strings and the qty_list in one shared
 * order. Fields outside that subset, such as aastocks, cms_api, price, process_status, remaining
 * and every app_* field except app_true_listing_date, come back null after a Parcel round trip.
 * QtyListBean and IpoStocksInfo follow the same write-then-read-in-order pattern.
 */
package com.lorneza.app.model.ipo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class IpoInfo implements Parcelable, Serializable {
    /**
     * Every field except qty_list, aastocks and cms_api is a String; this class neither parses nor
     * validates any of them, so empty, null or malformed text passes through unchanged.
     */
    private String exchange_code;
    private String product_code;
    private String id;
    private String name;
    private String ccy;
    private String info_url;
    private String interest_rate;
    private String interest_day;
    private String charge;
    private String loan_charge;
    private String issued_shares;
    private String issue_price_range;
    private String listing_date;
    private String allot_date;
    private String allot_price;
    private String max_margin_ratio;
    private String remark;
    private String start_time;
    private String close_time;
    private String margin_close_time;
    private String other_loan_ratio;
    private String allow_web_cancel;
    private String waive_web_charge;
    private String other_info_url;
    private String eipo;
    private String close_time_eipo;
    private String remaining_days;
    /**
     * Written with writeTypedList and read back with createTypedArrayList and QtyListBean.CREATOR.
     * A null list therefore returns as null, and a non-null list returns as a new ArrayList of new
     * QtyListBean objects.
     */
    private List<QtyListBean> qty_list;
    /**
     * Not written by writeToParcel, so an IpoInfo rebuilt from a Parcel has this null even though
     * IpoStocksInfo is itself Parcelable.
     */
    private IpoStocksInfo aastocks;
    /**
     * Also left out of the Parcel path; it survives only Java serialization, and only if CMSData
     * can be serialized.
     */
    private CMSData cms_api;
    /**
     * Left out of the Parcel path, unlike issue_price_range, so it is null after a Parcel round
     * trip.
     */
    private String true_price_range;
    private String company_url;
    /**
     * Has a getter but no setter here, and the Parcel methods neither write nor read it.
     */
    private String remaining;

    /**
     * The only app_* field that is parcelled; it is written and read right after company_url.
     */
    private String app_true_listing_date;

    /**
     * These app_* fields, like price and process_status below, are skipped by the Parcel methods
     * and are null in a copy made from a Parcel.
     */
    private String app_start_time;
    private String app_allot_date;
    private String app_listing_date;
    private String app_apply_date;
    private String app_close_time;
    private String price;
    private String process_status;

    public String getRemaining() {
        return remaining;
    }

    public String getApp_listing_date() {
        return app_listing_date;
    }

    public void setApp_listing_date(String app_listing_date) {
        this.app_listing_date = app_listing_date;
    }

    public String getApp_close_time() {
        return app_close_time;
    }

    public void setApp_close_time(String app_close_time) {
        this.app_close_time = app_close_time;
    }

    public String getCompany_url() {
        return company_url;
    }

    public void setCompany_url(String company_url) {
        this.company_url = company_url;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getInfo_url() {
        return info_url;
    }

    public void setInfo_url(String info_url) {
        this.info_url = info_url;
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

    public String getIssued_shares() {
        return issued_shares;
    }

    public void setIssued_shares(String issued_shares) {
        this.issued_shares = issued_shares;
    }

    public String getIssue_price_range() {
        return issue_price_range;
    }

    public void setIssue_price_range(String issue_price_range) {
        this.issue_price_range = issue_price_range;
    }

    public String getListing_date() {
        return listing_date;
    }

    public void setListing_date(String listing_date) {
        this.listing_date = listing_date;
    }

    public String getAllot_date() {
        return allot_date;
    }

    public void setAllot_date(String allot_date) {
        this.allot_date = allot_date;
    }

    public String getAllot_price() {
        return allot_price;
    }

    public void setAllot_price(String allot_price) {
        this.allot_price = allot_price;
    }

    public String getMax_margin_ratio() {
        return max_margin_ratio;
    }

    public void setMax_margin_ratio(String max_margin_ratio) {
        this.max_margin_ratio = max_margin_ratio;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getMargin_close_time() {
        return margin_close_time;
    }

    public void setMargin_close_time(String margin_close_time) {
        this.margin_close_time = margin_close_time;
    }

    public String getOther_loan_ratio() {
        return other_loan_ratio;
    }

    public void setOther_loan_ratio(String other_loan_ratio) {
        this.other_loan_ratio = other_loan_ratio;
    }

    public String getAllow_web_cancel() {
        return allow_web_cancel;
    }

    public void setAllow_web_cancel(String allow_web_cancel) {
        this.allow_web_cancel = allow_web_cancel;
    }

    public String getWaive_web_charge() {
        return waive_web_charge;
    }

    public void setWaive_web_charge(String waive_web_charge) {
        this.waive_web_charge = waive_web_charge;
    }

    public String getOther_info_url() {
        return other_info_url;
    }

    public void setOther_info_url(String other_info_url) {
        this.other_info_url = other_info_url;
    }

    public String getEipo() {
        return eipo;
    }

    public void setEipo(String eipo) {
        this.eipo = eipo;
    }

    public String getClose_time_eipo() {
        return close_time_eipo;
    }

    public void setClose_time_eipo(String close_time_eipo) {
        this.close_time_eipo = close_time_eipo;
    }

    public String getRemaining_days() {
        return remaining_days;
    }

    public void setRemaining_days(String remaining_days) {
        this.remaining_days = remaining_days;
    }

    public List<QtyListBean> getQty_list() {
        return qty_list;
    }

    public void setQty_list(List<QtyListBean> qty_list) {
        this.qty_list = qty_list;
    }

    public String getApp_true_listing_date() {
        return app_true_listing_date;
    }

    public void setApp_true_listing_date(String app_true_listing_date) {
        this.app_true_listing_date = app_true_listing_date;
    }

    public IpoStocksInfo getAastocks() {
        return aastocks;
    }

    public void setAastocks(IpoStocksInfo aastocks) {
        this.aastocks = aastocks;
    }

    public CMSData getCms_api() {
        return cms_api;
    }

    public void setCms_api(CMSData cms_api) {
        this.cms_api = cms_api;
    }

    public String getTrue_price_range() {
        return true_price_range;
    }

    public void setTrue_price_range(String true_price_range) {
        this.true_price_range = true_price_range;
    }

    public String getApp_start_time() {
        return app_start_time;
    }

    public void setApp_start_time(String app_start_time) {
        this.app_start_time = app_start_time;
    }

    public String getApp_allot_date() {
        return app_allot_date;
    }

    public void setApp_allot_date(String app_allot_date) {
        this.app_allot_date = app_allot_date;
    }

    public String getApp_apply_date() {
        return app_apply_date;
    }

    public void setApp_apply_date(String app_apply_date) {
        this.app_apply_date = app_apply_date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProcess_status() {
        return process_status;
    }

    public void setProcess_status(String process_status) {
        this.process_status = process_status;
    }

    /**
     * One id/qty/amount row of qty_list, parcelled on its own as three strings in that order; like
     * IpoInfo it is also Serializable, where all three fields are kept.
     */
    public static class QtyListBean implements Parcelable, Serializable {
        private String id;
        private String qty;
        private String amount;

        /**
         * Leaves all three fields null; the Parcel constructor below is the other way to build
         * one.
         */
        public QtyListBean() {
        }

        /**
         * Reads id, qty and amount in the order writeToParcel wrote them. A Parcel has no field
         * names, so swapping two reads would put the qty text into id, and so on.
         */
        protected QtyListBean(Parcel in) {
            id = in.readString();
            qty = in.readString();
            amount = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR; IpoInfo passes it to createTypedArrayList to
         * rebuild each row of qty_list.
         */
        public static final Creator<QtyListBean> CREATOR = new Creator<QtyListBean>() {
            @Override
            public QtyListBean createFromParcel(Parcel in) {
                return new QtyListBean(in);
            }

            @Override
            public QtyListBean[] newArray(int size) {
                return new QtyListBean[size];
            }
        };

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getQty() {
            return qty;
        }

        public void setQty(String qty) {
            this.qty = qty;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The flags argument i is ignored; the three writes must stay in step with the Parcel
         * constructor.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(id);
            parcel.writeString(qty);
            parcel.writeString(amount);
        }
    }
    /**
     * Leaves every field null, including qty_list, aastocks and cms_api, so getters return null
     * until the matching setter runs.
     */
    public IpoInfo() {
    }
    /**
     * Rebuilds an IpoInfo from a Parcel by reading the 29 strings in exactly the order
     * writeToParcel writes them, then qty_list last. To add a parcelled field, insert its read and
     * its write at the same position in both methods; a mismatch silently shifts every later value
     * into the wrong field.
     */
    protected IpoInfo(Parcel parcel) {
        exchange_code = parcel.readString();
        product_code = parcel.readString();
        id = parcel.readString();
        name = parcel.readString();
        ccy = parcel.readString();
        info_url = parcel.readString();
        interest_rate = parcel.readString();
        interest_day = parcel.readString();
        charge = parcel.readString();
        loan_charge = parcel.readString();
        issued_shares = parcel.readString();
        issue_price_range = parcel.readString();
        listing_date = parcel.readString();
        allot_date = parcel.readString();
        allot_price = parcel.readString();
        max_margin_ratio = parcel.readString();
        remark = parcel.readString();
        start_time = parcel.readString();
        close_time = parcel.readString();
        margin_close_time = parcel.readString();
        other_loan_ratio = parcel.readString();
        allow_web_cancel = parcel.readString();
        waive_web_charge = parcel.readString();
        other_info_url = parcel.readString();
        eipo = parcel.readString();
        close_time_eipo = parcel.readString();
        remaining_days = parcel.readString();
        company_url = parcel.readString();
        app_true_listing_date = parcel.readString();
        // Must stay last, matching the writeTypedList call that ends writeToParcel.
        qty_list = parcel.createTypedArrayList(QtyListBean.CREATOR);
    }

    /**
     * Parcelable requires this public static CREATOR; createFromParcel delegates to the protected
     * constructor, and newArray allocates an array of nulls of the requested size.
     */
    public static final Creator<IpoInfo> CREATOR = new Creator<IpoInfo>() {
        @Override
        public IpoInfo createFromParcel(Parcel in) {
            return new IpoInfo(in);
        }

        @Override
        public IpoInfo[] newArray(int size) {
            return new IpoInfo[size];
        }
    };

    /**
     * 0 signals that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 29 strings in the same order the Parcel constructor reads them, then qty_list;
     * the flags argument i is not used. For example, an object with both price and company_url set
     * comes back from a Parcel with company_url intact but price null, because price is never
     * written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(exchange_code);
        parcel.writeString(product_code);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(ccy);
        parcel.writeString(info_url);
        parcel.writeString(interest_rate);
        parcel.writeString(interest_day);
        parcel.writeString(charge);
        parcel.writeString(loan_charge);
        parcel.writeString(issued_shares);
        parcel.writeString(issue_price_range);
        parcel.writeString(listing_date);
        parcel.writeString(allot_date);
        parcel.writeString(allot_price);
        parcel.writeString(max_margin_ratio);
        parcel.writeString(remark);
        parcel.writeString(start_time);
        parcel.writeString(close_time);
        parcel.writeString(margin_close_time);
        parcel.writeString(other_loan_ratio);
        parcel.writeString(allow_web_cancel);
        parcel.writeString(waive_web_charge);
        parcel.writeString(other_info_url);
        parcel.writeString(eipo);
        parcel.writeString(close_time_eipo);
        parcel.writeString(remaining_days);
        parcel.writeString(company_url);
        parcel.writeString(app_true_listing_date);
        // A null qty_list is written as a marker that createTypedArrayList turns back into null.
        parcel.writeTypedList(qty_list);
    }

    /**
     * Holds the two strings from the aastocks field. It parcels sub_multiples and then
     * allocation_app, and its private Parcel constructor reads them back in that order. Because
     * IpoInfo.writeToParcel does not write aastocks, this Parcelable support comes into play only
     * when an IpoStocksInfo is parcelled separately.
     */
    public static class IpoStocksInfo implements Parcelable, Serializable {
        private String sub_multiples;//认购倍数
        private String allocation_app;

        /**
         * Stores both strings as given, with no null or format checks.
         */
        public IpoStocksInfo(String sub_multiples, String allocation_app) {
            this.sub_multiples = sub_multiples;
            this.allocation_app = allocation_app;
        }

        public IpoStocksInfo() {
        }

        public String getSub_multiples() {
            return sub_multiples;
        }

        public void setSub_multiples(String sub_multiples) {
            this.sub_multiples = sub_multiples;
        }

        public String getAllocation_app() {
            return allocation_app;
        }

        public void setAllocation_app(String allocation_app) {
            this.allocation_app = allocation_app;
        }

        /**
         * Wraps both values in quotes, so a null shows as 'null' inside them.
         */
        @Override
        public String toString() {
            return "IpoStocksInfo{" +
                    "sub_multiples='" + sub_multiples + '\'' +
                    ", allocation_app='" + allocation_app + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Private, so the CREATOR below is the only way to build one from a Parcel; the read order
         * must match writeToParcel.
         */
        private IpoStocksInfo(Parcel parcel) {
            sub_multiples = parcel.readString();
            allocation_app = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(sub_multiples);
            parcel.writeString(allocation_app);
        }

        /**
         * Parcelable needs this static CREATOR to turn a Parcel back into an IpoStocksInfo.
         */
        public static final Creator<IpoStocksInfo> CREATOR = new Creator<IpoStocksInfo>() {
            @Override
            public IpoStocksInfo createFromParcel(Parcel in) {
                return new IpoStocksInfo(in);
            }

            @Override
            public IpoStocksInfo[] newArray(int size) {
                return new IpoStocksInfo[size];
            }
        };

    }
}
