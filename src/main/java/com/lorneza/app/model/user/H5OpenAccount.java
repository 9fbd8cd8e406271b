/*
 * Carries an int status, a URL string, an info string and a list of account entries, and Android
 * components pass it between them as a Parcel. The outer class and its nested AccountListsBean are
 * both Parcelable, so the list goes out through writeTypedList and comes back through
 * createTypedArrayList with the nested CREATOR. The nested bean is a separate class from the one
 * with the same name in AccountListInfo: it has five string fields and no numeric status.
 */
package com.lorneza.app.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class H5OpenAccount implements Parcelable {

    private int hk_account_status;
    private String hk_url;
    private String info;
    private List<AccountListsBean> account_lists;

    /**
     * Reads the int, then the two strings, then the typed list, matching the order writeToParcel
     * writes them. The nested CREATOR rebuilds each list entry.
     */
    protected H5OpenAccount(Parcel in) {
        hk_account_status = in.readInt();
        hk_url = in.readString();
        info = in.readString();
        account_lists = in.createTypedArrayList(AccountListsBean.CREATOR);
    }

    public static final Creator<H5OpenAccount> CREATOR = new Creator<H5OpenAccount>() {
        @Override
        public H5OpenAccount createFromParcel(Parcel in) {
            return new H5OpenAccount(in);
        }

        @Override
        public H5OpenAccount[] newArray(int size) {
            return new H5OpenAccount[size];
        }
    };

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getHk_account_status() {
        return hk_account_status;
    }

    public void setHk_account_status(int hk_account_status) {
        this.hk_account_status = hk_account_status;
    }

    public String getHk_url() {
        return hk_url;
    }

    public void setHk_url(String hk_url) {
        this.hk_url = hk_url;
    }

    public List<AccountListsBean> getAccount_lists() {
        return account_lists;
    }

    public void setAccount_lists(List<AccountListsBean> account_lists) {
        this.account_lists = account_lists;
    }

    /**
     * Its Parcel constructor and writeToParcel must handle uid, status, account_type, broker and
     * trade_account in one shared order, because every entry in the outer list is written and read
     * through these two methods.
     */
    public static class AccountListsBean implements Parcelable {

        private String uid;
        private String status;
        private String account_type;
        private String broker;
        private String trade_account;

        protected AccountListsBean(Parcel in) {
            uid = in.readString();
            status = in.readString();
            account_type = in.readString();
            broker = in.readString();
            trade_account = in.readString();
        }

        public static final Creator<AccountListsBean> CREATOR = new Creator<AccountListsBean>() {
            @Override
            public AccountListsBean createFromParcel(Parcel in) {
                return new AccountListsBean(in);
            }

            @Override
            public AccountListsBean[] newArray(int size) {
                return new AccountListsBean[size];
            }
        };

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

        public String getTrade_account() {
            return trade_account;
        }

        public void setTrade_account(String trade_account) {
            this.trade_account = trade_account;
        }

        /**
         * Leaves all five fields null, so an entry can be built through the setters.
         */
        public AccountListsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.status);
            dest.writeString(this.account_type);
            dest.writeString(this.broker);
            dest.writeString(this.trade_account);
        }
    }

    /**
     * Leaves the list and strings null and hk_account_status at 0 until they are set.
     */
    public H5OpenAccount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList writes each entry with the entry's own writeToParcel, which matches
     * createTypedArrayList on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hk_account_status);
        dest.writeString(hk_url);
        dest.writeString(info);
        dest.writeTypedList(account_lists);
    }
}
