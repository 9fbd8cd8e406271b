/*
 * Holds a sector entry with name, code, market, exchange, type and tag strings, plus a live Stock
 * quote attached later by setStock. It implements Parcelable so Android components can pass it
 * between them. writeToParcel writes the six strings, and the Parcel constructor reads them back
 * in the same order. The quote is left out of the parcel, so a copy rebuilt through CREATOR has a
 * null stock.
 */
package com.lorneza.app.model.quote;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorneza.app.stock.model.Stock;

/**
 * A hot plate (sector). type "2"/"4" pick the plate kind, tag "1" marks it. stock
 * holds its live quote, set on the device and not parcelled.
 */
public class HotPlate implements Parcelable {
    private String name;
    private String code;
    private String market;
    private String exchange;
    private String type;
    private String tag;
    private Stock stock;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getMarket() {
        return market;
    }

    public String getExchange() {
        return exchange;
    }

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public HotPlate() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Adding a field means adding it at the same
     * position in both methods.
     */
    protected HotPlate(Parcel in) {
        name = in.readString();
        code = in.readString();
        market = in.readString();
        exchange = in.readString();
        type = in.readString();
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(market);
        dest.writeString(exchange);
        dest.writeString(type);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        // 0 because no field carries a file descriptor.
        return 0;
    }

    public static final Creator<HotPlate> CREATOR = new Creator<HotPlate>() {
        @Override
        public HotPlate createFromParcel(Parcel in) {
            return new HotPlate(in);
        }

        @Override
        public HotPlate[] newArray(int size) {
            return new HotPlate[size];
        }
    };
}
