/*
 * Carries a trade account's assets as text amounts, an int flag, a cash list and a product list.
 * It implements Parcelable so a Portfolio can be handed between Android components. writeToParcel
 * and the Parcel constructor must write and read the same fields in the same order. Only the
 * totals, total_pl and the two wind fields have setters, so those can be overwritten after the
 * object is built. Cash is parcelled the same way, and the products list is rebuilt through
 * Product.CREATOR.
 */
package com.lorneza.app.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Assets of a trade account. Amounts are text as received; the totals are recomputed on
 * the device from live quotes. avail_exchange 1 means currency exchange is open.
 */
public class Portfolio implements Parcelable {
    private String base_ccy;
    private String total_avail_cash;
    private String total_avail_cash_usd;
    private String total_avail_margin;
    private String avail_pp;
    private String avail_pp_usd;
    private String used_pp;
    private String used_pp_usd;
    private String used_margin_value;
    private String used_margin_value_usd;
    private String ipo_hold;
    private String ipo_hold_usd;
    private String ipo_pending;
    private String os_buy;
    private String os_buy_usd;
    private String arrears;
    private String arrears_amount;
    private String accrued_cash;
    private String cost_to_close;
    private String margin_pct;
    private String first_threshold;
    private String second_threshold;
    private String third_threshold;
    private String safe_grade;
    private String limit;
    private String t_plus_0;
    private String rate;
    private String usd_cny_rate;
    private String hkd_cny_rate;
    private String total_asset_cash;
    private String total_asset_cash_usd;
    private String total_mkt_value;
    private String total_mkt_value_s;
    private String total_mkt_value_usd;
    private String total_pl;
    private String day_wind;
    private String night_wind;
    /**
     * A primitive int, so it is 0 whenever nothing set it. It is the only value parcelled with
     * writeInt and readInt.
     */
    private int avail_exchange;
    /**
     * Both lists go through writeTypedList and createTypedArrayList. A null list is written as a
     * marker and comes back as null, not as an empty list.
     */
    private ArrayList<Cash> cash;
    private List<Product> products;

    public String getBase_ccy() {
        return base_ccy;
    }

    public String getTotal_avail_cash() {
        return total_avail_cash;
    }

    public String getTotal_avail_cash_usd() {
        return total_avail_cash_usd;
    }

    public String getTotal_avail_margin() {
        return total_avail_margin;
    }

    public String getAvail_pp() {
        return avail_pp;
    }

    public String getAvail_pp_usd() {
        return avail_pp_usd;
    }

    public String getUsed_pp() {
        return used_pp;
    }

    public String getUsed_pp_usd() {
        return used_pp_usd;
    }

    public String getUsed_margin_value() {
        return used_margin_value;
    }

    public String getUsed_margin_value_usd() {
        return used_margin_value_usd;
    }

    public String getIpo_hold() {
        return ipo_hold;
    }

    public String getIpo_hold_usd() {
        return ipo_hold_usd;
    }

    public String getIpo_pending() {
        return ipo_pending;
    }

    public String getOs_buy() {
        return os_buy;
    }

    public String getOs_buy_usd() {
        return os_buy_usd;
    }

    public String getArrears() {
        return arrears;
    }

    public String getArrears_amount() {
        return arrears_amount;
    }

    public String getAccrued_cash() {
        return accrued_cash;
    }

    public String getCost_to_close() {
        return cost_to_close;
    }

    public String getMargin_pct() {
        return margin_pct;
    }

    public String getFirst_threshold() {
        return first_threshold;
    }

    public String getSecond_threshold() {
        return second_threshold;
    }

    public String getThird_threshold() {
        return third_threshold;
    }

    public String getSafe_grade() {
        return safe_grade;
    }

    public String getLimit() {
        return limit;
    }

    public String getT_plus_0() {
        return t_plus_0;
    }

    public String getRate() {
        return rate;
    }

    public String getUsd_cny_rate() {
        return usd_cny_rate;
    }

    public String getHkd_cny_rate() {
        return hkd_cny_rate;
    }

    public String getTotal_asset_cash() {
        return total_asset_cash;
    }

    /**
     * Setters for the totals let values recomputed on the device replace the received text. A
     * later writeToParcel carries the replaced values, not the originals.
     */
    public void setTotal_asset_cash(String total_asset_cash) {
        this.total_asset_cash = total_asset_cash;
    }

    public void setTotal_asset_cash_usd(String total_asset_cash_usd) {
        this.total_asset_cash_usd = total_asset_cash_usd;
    }

    public String getTotal_mkt_value() {
        return total_mkt_value;
    }

    public void setTotal_mkt_value(String total_mkt_value) {
        this.total_mkt_value = total_mkt_value;
    }

    public String getTotal_mkt_value_s() {
        return total_mkt_value_s;
    }

    public void setTotal_mkt_value_s(String total_mkt_value_s) {
        this.total_mkt_value_s = total_mkt_value_s;
    }

    public String getTotal_mkt_value_usd() {
        return total_mkt_value_usd;
    }

    public void setTotal_mkt_value_usd(String total_mkt_value_usd) {
        this.total_mkt_value_usd = total_mkt_value_usd;
    }

    public String getTotal_pl() {
        return total_pl;
    }

    public void setTotal_pl(String total_pl) {
        this.total_pl = total_pl;
    }

    public String getDay_wind() {
        return day_wind;
    }

    public void setDay_wind(String day_wind) {
        this.day_wind = day_wind;
    }

    public String getNight_wind() {
        return night_wind;
    }

    public void setNight_wind(String night_wind) {
        this.night_wind = night_wind;
    }

    public int getAvail_exchange() {
        return avail_exchange;
    }

    /**
     * Returns the held list, not a copy, so a caller that changes it changes this portfolio.
     */
    public ArrayList<Cash> getCash() {
        return cash;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Leaves every field null and avail_exchange at 0; the other constructor fills them from a
     * Parcel.
     */
    public Portfolio() {
    }

    /**
     * Reads 37 strings, then one int, then the two lists, in exactly the order writeToParcel
     * writes them. Since almost all fields are strings, a swapped or missing read raises no error;
     * it silently shifts values into the wrong fields. A new field must be added at the same
     * position on both sides.
     */
    protected Portfolio(Parcel in) {
        base_ccy = in.readString();
        total_avail_cash = in.readString();
        total_avail_cash_usd = in.readString();
        total_avail_margin = in.readString();
        avail_pp = in.readString();
        avail_pp_usd = in.readString();
        used_pp = in.readString();
        used_pp_usd = in.readString();
        used_margin_value = in.readString();
        used_margin_value_usd = in.readString();
        ipo_hold = in.readString();
        ipo_hold_usd = in.readString();
        ipo_pending = in.readString();
        os_buy = in.readString();
        os_buy_usd = in.readString();
        arrears = in.readString();
        arrears_amount = in.readString();
        accrued_cash = in.readString();
        cost_to_close = in.readString();
        margin_pct = in.readString();
        first_threshold = in.readString();
        second_threshold = in.readString();
        third_threshold = in.readString();
        safe_grade = in.readString();
        limit = in.readString();
        t_plus_0 = in.readString();
        rate = in.readString();
        usd_cny_rate = in.readString();
        hkd_cny_rate = in.readString();
        total_asset_cash = in.readString();
        total_asset_cash_usd = in.readString();
        total_mkt_value = in.readString();
        total_mkt_value_s = in.readString();
        total_mkt_value_usd = in.readString();
        total_pl = in.readString();
        day_wind = in.readString();
        night_wind = in.readString();
        // The int comes right after night_wind on both sides. Reading it at any other point would
        // take bytes of a string as a number.
        avail_exchange = in.readInt();
        // Cash must be read before products because that is the write order; each element is
        // rebuilt by Cash.CREATOR.
        cash = in.createTypedArrayList(Cash.CREATOR);
        products = in.createTypedArrayList(Product.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract the Parcel constructor relies on.
        dest.writeString(base_ccy);
        dest.writeString(total_avail_cash);
        dest.writeString(total_avail_cash_usd);
        dest.writeString(total_avail_margin);
        dest.writeString(avail_pp);
        dest.writeString(avail_pp_usd);
        dest.writeString(used_pp);
        dest.writeString(used_pp_usd);
        dest.writeString(used_margin_value);
        dest.writeString(used_margin_value_usd);
        dest.writeString(ipo_hold);
        dest.writeString(ipo_hold_usd);
        dest.writeString(ipo_pending);
        dest.writeString(os_buy);
        dest.writeString(os_buy_usd);
        dest.writeString(arrears);
        dest.writeString(arrears_amount);
        dest.writeString(accrued_cash);
        dest.writeString(cost_to_close);
        dest.writeString(margin_pct);
        dest.writeString(first_threshold);
        dest.writeString(second_threshold);
        dest.writeString(third_threshold);
        dest.writeString(safe_grade);
        dest.writeString(limit);
        dest.writeString(t_plus_0);
        dest.writeString(rate);
        dest.writeString(usd_cny_rate);
        dest.writeString(hkd_cny_rate);
        dest.writeString(total_asset_cash);
        dest.writeString(total_asset_cash_usd);
        dest.writeString(total_mkt_value);
        dest.writeString(total_mkt_value_s);
        dest.writeString(total_mkt_value_usd);
        dest.writeString(total_pl);
        dest.writeString(day_wind);
        dest.writeString(night_wind);
        dest.writeInt(avail_exchange);
        // Written with writeTypedList, so each Cash is parcelled through its own writeToParcel.
        dest.writeTypedList(cash);
        dest.writeTypedList(products);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up a static field named CREATOR to rebuild a Parcelable, so the name and
     * modifiers must stay. newArray gives typed arrays of the requested size.
     */
    public static final Creator<Portfolio> CREATOR = new Creator<Portfolio>() {
        @Override
        public Portfolio createFromParcel(Parcel in) {
            return new Portfolio(in);
        }

        @Override
        public Portfolio[] newArray(int size) {
            return new Portfolio[size];
        }
    };

    /**
     * Cash in one currency.
     */
    public static class Cash implements Parcelable {
        private String currency;
        private String name;
        private String value;

        public String getCurrency() {
            return currency;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public Cash() {
        }

        /**
         * Reads currency, name and value in the same order as writeToParcel below; reordering
         * either side swaps the three strings silently.
         */
        protected Cash(Parcel in) {
            currency = in.readString();
            name = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(currency);
            dest.writeString(name);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the Portfolio Parcel constructor through createTypedArrayList to rebuild each
         * cash entry.
         */
        public static final Creator<Cash> CREATOR = new Creator<Cash>() {
            @Override
            public Cash createFromParcel(Parcel in) {
                return new Cash(in);
            }

            @Override
            public Cash[] newArray(int size) {
                return new Cash[size];
            }
        };
    }
}
