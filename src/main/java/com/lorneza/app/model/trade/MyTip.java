/*
 * Holds a stock alert: the stock's identifying strings, a frequency and an active value, four
 * double thresholds, and an attached live quote. It is Parcelable. writeToParcel writes seven
 * strings and then four doubles. The Parcel constructor reads them back in the same order and
 * leaves stock null. setStock is the class's only setter, used to attach a quote after loading or
 * unparcelling.
 */
package com.lorneza.app.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorneza.app.stock.model.Stock;

/**
 * A price alert of a stock: rise to (zd), drop to (dd), rise by % (zf), drop by % (df);
 * 0 means unset. stock is set on the device and not parcelled.
 */
public class MyTip implements Parcelable {
    private String symbol;
    private String name;
    private String market;
    private String exchange;
    private String ei;
    private String frequency;
    /**
     * Kept as a raw string; this class does not interpret it.
     */
    private String active;
    /**
     * Primitive doubles, so an absent value reads 0, which matches the unset meaning. A threshold
     * of exactly 0 therefore reads as unset.
     */
    private double zd;
    private double dd;
    private double zf;
    private double df;
    private Stock stock;

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public String getMarket() {
        return market;
    }

    public String getExchange() {
        return exchange;
    }

    public String getEi() {
        return ei;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getActive() {
        return active;
    }

    public double getZd() {
        return zd;
    }

    public double getDd() {
        return dd;
    }

    public double getZf() {
        return zf;
    }

    public double getDf() {
        return df;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public MyTip() {
    }

    protected MyTip(Parcel in) {
        symbol = in.readString();
        name = in.readString();
        market = in.readString();
        exchange = in.readString();
        ei = in.readString();
        frequency = in.readString();
        active = in.readString();
        // The doubles follow the strings; reading them in any other order would misalign every
        // field.
        zd = in.readDouble();
        dd = in.readDouble();
        zf = in.readDouble();
        df = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(name);
        dest.writeString(market);
        dest.writeString(exchange);
        dest.writeString(ei);
        dest.writeString(frequency);
        dest.writeString(active);
        dest.writeDouble(zd);
        dest.writeDouble(dd);
        dest.writeDouble(zf);
        dest.writeDouble(df);
    }

    @Override
    public int describeContents() {
        // 0 since nothing written is a file descriptor.
        return 0;
    }

    public static final Creator<MyTip> CREATOR = new Creator<MyTip>() {
        @Override
        public MyTip createFromParcel(Parcel in) {
            return new MyTip(in);
        }

        @Override
        public MyTip[] newArray(int size) {
            return new MyTip[size];
        }
    };
}
