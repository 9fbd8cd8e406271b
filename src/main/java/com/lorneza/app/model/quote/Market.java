/*
 * Describes a market tab and can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle exchange, name and type in the same order.
 */
package com.lorneza.app.model.quote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A market tab: exchange filter, shown name and list type.
 */
public class Market implements Parcelable {
    private String exchange;
    private String name;
    private String type;

    public Market() {
    }

    /**
     * Leaves type null; there is no setter, so in this class only the Parcel constructor assigns
     * it.
     */
    public Market(String exchange, String name) {
        this.exchange = exchange;
        this.name = name;
    }

    public String getExchange() {
        return exchange;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Field order must match writeToParcel, or values land in the wrong fields.
     */
    protected Market(Parcel in) {
        exchange = in.readString();
        name = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exchange);
        dest.writeString(name);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Market> CREATOR = new Creator<Market>() {
        @Override
        public Market createFromParcel(Parcel in) {
            return new Market(in);
        }

        @Override
        public Market[] newArray(int size) {
            return new Market[size];
        }
    };
}
