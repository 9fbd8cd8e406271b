/*
 * Holds a recommended broker string and a list of account entries. Each entry carries broker,
 * trade account, status text and two int status codes. The outer object is Parcelable, but the
 * entries are only Serializable, so writeToParcel stores the list with writeList. The Parcel
 * constructor reads it back into a new ArrayList, using the entries' class loader to resolve them.
 */
package com.lorneza.app.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AccountListInfo implements Parcelable {

    private String recommend_broker;
    private List<AccountListsBean> account_lists;

    /**
     * Leaves both fields null, so getAccount_lists returns null until setAccount_lists is called.
     */
    public AccountListInfo() {
    }

    public String getRecommend_broker() {
        return recommend_broker;
    }

    public void setRecommend_broker(String recommend_broker) {
        this.recommend_broker = recommend_broker;
    }

    public List<AccountListsBean> getAccount_lists() {
        return account_lists;
    }

    public void setAccount_lists(List<AccountListsBean> account_lists) {
        this.account_lists = account_lists;
    }

    /**
     * Serializable rather than Parcelable because the outer class writes it through writeList. Any
     * field added here must itself be serializable for the list to survive a Parcel round trip.
     */
    public static class AccountListsBean implements Serializable {

        private String uid;
        private String status;
        private String account_type;
        private String broker;
        private String broker_name;
        private String status_name;
        private String trade_account;
        private String open_url;
        /**
         * Unlike the string fields, status_num and user_status are ints and read as 0 until they
         * are set.
         */
        private int status_num;
        private int user_status;
        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAccount_type() {
            return account_type;
        }

        public void setAccount_type(String account_type) {
            this.account_type = account_type;
        }

        public String getBroker() {
            return broker;
        }

        public void setBroker(String broker) {
            this.broker = broker;
        }

        public String getBroker_name() {
            return broker_name;
        }

        public void setBroker_name(String broker_name) {
            this.broker_name = broker_name;
        }

        public String getTrade_account() {
            return trade_account;
        }

        public void setTrade_account(String trade_account) {
            this.trade_account = trade_account;
        }

        public String getOpen_url() {
            return open_url;
        }

        public void setOpen_url(String open_url) {
            this.open_url = open_url;
        }

        public String getStatus_name() {
            return status_name;
        }

        public void setStatus_name(String status_name) {
            this.status_name = status_name;
        }

        public int getStatus_num() {
            return status_num;
        }

        public void setStatus_num(int status_num) {
            this.status_num = status_num;
        }

        public int getUser_status() {
            return user_status;
        }

        public void setUser_status(int user_status) {
            this.user_status = user_status;
        }
    }

    public static final Creator<AccountListInfo> CREATOR = new Creator<AccountListInfo>() {
        @Override
        public AccountListInfo createFromParcel(Parcel source) {
            return new AccountListInfo(source);
        }

        @Override
        public AccountListInfo[] newArray(int size) {
            return new AccountListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the broker string first and then the list; the Parcel constructor reads them back in
     * that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recommend_broker);
        dest.writeList(this.account_lists);
    }

    /**
     * Always gives account_lists a new ArrayList before readList fills it, so a list read through
     * this constructor is never null.
     */
    protected AccountListInfo(Parcel in) {
        this.recommend_broker = in.readString();
        this.account_lists = new ArrayList<AccountListsBean>();
        in.readList(this.account_lists, AccountListsBean.class.getClassLoader());
    }
}
