/*
 * Holds nine account summary values as Strings and implements Android's Parcelable so an instance
 * can travel in a Parcel. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order, so the two must
 * stay in step. A no-arg constructor and an all-fields constructor cover direct creation, and the
 * getters and setters read or replace each field.
 */
package com.lorneza.app.model.open;

import android.os.Parcel;
import android.os.Parcelable;

public class FundAccount implements Parcelable {
    /**
     * 总资产现金
     */
    private String total_asset_cash;
    /**
     * 总现金
     */
    private String total_cash;
    /**
     * 总市值
     */
    private String total_mkt_value;
    /**
     * pp已使用
     */
    private String used_pp;
    /**
     * pp可用金额
     */
    private String avail_pp;
    /**
     * T+0现金
     */
    private String tplus0;
    /**
     * 风控
     */
    private String wind_control;
    /**
     * 重撸杆率
     */
    private String rate;
    /**
     * 总盈亏
     */
    private String total_profit_loss;

    /**
     * This leaves every field null. Parcel's writeString and readString carry nulls, so a blank
     * instance still round-trips.
     */
    public FundAccount() {
    }

    /**
     * The arguments follow field and parcel order. All of them are Strings, so swapping two
     * arguments still compiles and silently stores values in the wrong fields.
     */
    public FundAccount(String total_asset_cash, String total_cash, String total_mkt_value, String used_pp, String avail_pp, String tplus0, String wind_control, String rate, String total_profit_loss) {
        this.total_asset_cash = total_asset_cash;
        this.total_cash = total_cash;
        this.total_mkt_value = total_mkt_value;
        this.used_pp = used_pp;
        this.avail_pp = avail_pp;
        this.tplus0 = tplus0;
        this.wind_control = wind_control;
        this.rate = rate;
        this.total_profit_loss = total_profit_loss;
    }

    /**
     * The reads must match the writeToParcel order one for one. Dropping the wind_control read,
     * for example, would put the wind_control text into rate and the rate text into
     * total_profit_loss.
     */
    protected FundAccount(Parcel in) {
        total_asset_cash = in.readString();
        total_cash = in.readString();
        total_mkt_value = in.readString();
        used_pp = in.readString();
        avail_pp = in.readString();
        tplus0 = in.readString();
        wind_control = in.readString();
        rate = in.readString();
        total_profit_loss = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and newArray supplies typed arrays of
     * the requested size.
     */
    public static final Creator<FundAccount> CREATOR = new Creator<FundAccount>() {
        @Override
        public FundAccount createFromParcel(Parcel in) {
            return new FundAccount(in);
        }

        @Override
        public FundAccount[] newArray(int size) {
            return new FundAccount[size];
        }
    };

    public String getTotal_asset_cash() {
        return total_asset_cash;
    }

    public void setTotal_asset_cash(String total_asset_cash) {
        this.total_asset_cash = total_asset_cash;
    }

    public String getTotal_cash() {
        return total_cash;
    }

    public void setTotal_cash(String total_cash) {
        this.total_cash = total_cash;
    }

    public String getTotal_mkt_value() {
        return total_mkt_value;
    }

    public void setTotal_mkt_value(String total_mkt_value) {
        this.total_mkt_value = total_mkt_value;
    }

    public String getUsed_pp() {
        return used_pp;
    }

    public void setUsed_pp(String used_pp) {
        this.used_pp = used_pp;
    }

    public String getAvail_pp() {
        return avail_pp;
    }

    public void setAvail_pp(String avail_pp) {
        this.avail_pp = avail_pp;
    }

    public String getTplus0() {
        return tplus0;
    }

    public void setTplus0(String tplus0) {
        this.tplus0 = tplus0;
    }

    public String getWind_control() {
        return wind_control;
    }

    public void setWind_control(String wind_control) {
        this.wind_control = wind_control;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getTotal_profit_loss() {
        return total_profit_loss;
    }

    public void setTotal_profit_loss(String total_profit_loss) {
        this.total_profit_loss = total_profit_loss;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(total_asset_cash);
        dest.writeString(total_cash);
        dest.writeString(total_mkt_value);
        dest.writeString(used_pp);
        dest.writeString(avail_pp);
        dest.writeString(tplus0);
        dest.writeString(wind_control);
        dest.writeString(rate);
        dest.writeString(total_profit_loss);
    }
}
