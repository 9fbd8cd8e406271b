/*
 * Holds one quote row as six strings (name, symbol, market, exchange, up/down text and ei) and
 * implements Android's Parcelable, so instances can be written into and rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR connects
 * them when Android rebuilds objects. getCodeMarket derives a combined code from symbol and
 * market.
 */
package com.lorneza.app.model.quote;

import android.os.Parcel;
import android.os.Parcelable;

public class Industry implements Parcelable {
    /**
     * Android looks this static field up by name to rebuild instances; createFromParcel delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<Industry> CREATOR = new Creator<Industry>() {
        @Override
        public Industry createFromParcel(Parcel in) {
            return new Industry(in);
        }

        @Override
        public Industry[] newArray(int size) {
            return new Industry[size];
        }
    };
    private String name;
    private String symbol;
    private String market;
    private String exchange;
    private String upDown;
    private String ei;

    public Industry() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other shifts values into the wrong fields.
     */
    protected Industry(Parcel in) {
        name = in.readString();
        symbol = in.readString();
        market = in.readString();
        exchange = in.readString();
        upDown = in.readString();
        ei = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getUpDown() {
        return upDown;
    }

    public void setUpDown(String upDown) {
        this.upDown = upDown;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * Joins symbol and market with a dot, e.g. symbol "0700" and market "HK" give "0700.HK"; a
     * null part appears as the text "null".
     */
    public String getCodeMarket() {
        return symbol + "." + market;
    }

    public String getExchange() {
        return exchange;
    }

    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeString(market);
        dest.writeString(exchange);
        dest.writeString(upDown);
        dest.writeString(ei);

    }

    @Override
    public String toString() {
        return "Industry{" +
                "name='" + name + '\'' +
                ", symbol='" + symbol + '\'' +
                ", market='" + market + '\'' +
                ", exchange='" + exchange + '\'' +
                ", upDown='" + upDown + '\'' +
                ", ei='" + ei + '\'' +
                '}';
    }
}
