/*
 * Carries one product record as strings: prices, quantities, costs and market values (several also
 * in a USD form), plus exchange, market, currency, rate and level, with an optional attached
 * Stock. Android components pass it between them as a Parcel. writeToParcel and the Parcel
 * constructor must step through the same 21 strings in the same order. Helper methods read the
 * exchange field to build a display code and to sort the record into groups by exchange code.
 * clone gives a shallow copy that can be edited without changing the original's strings.
 */
package com.lorneza.app.model.trade;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorneza.app.stock.model.Stock;

public class Product implements Parcelable, Cloneable {
    private String exchange;
    private String symbol;
    private String name_en;
    private String price;
    private String qty;
    private String avg_cost;
    private String mkt_value;
    private String hold_profit_loss_usd;
    private String asset_type;
    private String market;
    private String loan_percent;
    private String margin_value;
    private String level;
    private String avail_sell_qty;
    private String name;
    private String price_usd;
    private String mkt_value_usd;
    private String avg_cost_usd;
    private String ccy;
    private String rate;
    private String ei;
    /**
     * Neither writeToParcel nor the Parcel constructor handles this field, so a Product rebuilt
     * from a Parcel has stock null. A clone also shares this same Stock object with the original.
     */
    private com.lorneza.app.stock.model.Stock stock;

    public String getCcy() {
        return ccy;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }

    public com.lorneza.app.stock.model.Stock getStock() {
        return stock;
    }

    public void setStock(com.lorneza.app.stock.model.Stock stock) {
        this.stock = stock;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Parcel values are positional and have no names. The reads here follow the write order in
     * writeToParcel, not the order the fields are declared, so avail_sell_qty comes before name.
     * Reordering or adding a read on one side only shifts every later value into the wrong field;
     * for example, swapping the ccy and rate lines would swap their contents.
     */
    protected Product(Parcel in) {
        exchange = in.readString();
        symbol = in.readString();
        name_en = in.readString();
        price = in.readString();
        qty = in.readString();
        avg_cost = in.readString();
        mkt_value = in.readString();
        avail_sell_qty = in.readString();
        name = in.readString();
        avg_cost_usd = in.readString();
        price_usd = in.readString();
        mkt_value_usd = in.readString();
        hold_profit_loss_usd = in.readString();
        market = in.readString();
        loan_percent = in.readString();
        margin_value = in.readString();
        level = in.readString();
        ei = in.readString();
        ccy = in.readString();
        rate = in.readString();
        asset_type = in.readString();
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getAvg_cost() {
        return avg_cost;
    }

    public void setAvg_cost(String avg_cost) {
        this.avg_cost = avg_cost;
    }

    public String getMkt_value() {
        return mkt_value;
    }

    public void setMkt_value(String mkt_value) {
        this.mkt_value = mkt_value;
    }

    public String getMargin_value() {
        return margin_value;
    }

    public void setMargin_value(String margin_value) {
        this.margin_value = margin_value;
    }

    public String getLoan_percent() {
        return loan_percent;
    }

    public void setLoan_percent(String loan_percent) {
        this.loan_percent = loan_percent;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAvail_sell_qty() {
        return avail_sell_qty;
    }

    public void setAvail_sell_qty(String avail_sell_qty) {
        this.avail_sell_qty = avail_sell_qty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice_usd() {
        return price_usd;
    }

    public void setPrice_usd(String price_usd) {
        this.price_usd = price_usd;
    }

    public String getMkt_value_usd() {
        return mkt_value_usd;
    }

    public void setMkt_value_usd(String mkt_value_usd) {
        this.mkt_value_usd = mkt_value_usd;
    }

    public String getHold_profit_loss_usd() {
        return hold_profit_loss_usd;
    }

    public void setHold_profit_loss_usd(String hold_profit_loss_usd) {
        this.hold_profit_loss_usd = hold_profit_loss_usd;
    }

    public String getAvg_cost_usd() {
        return avg_cost_usd;
    }

    public void setAvg_cost_usd(String avg_cost_usd) {
        this.avg_cost_usd = avg_cost_usd;
    }

    public String getAsset_type() {
        return asset_type;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    /**
     * Leaves every field null. Callers fill the record through the setters.
     */
    public Product() {

    }

    /**
     * Returning 0 reports that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write sequence defines the parcel layout and must stay in step with the Parcel
     * constructor. stock is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exchange);
        dest.writeString(symbol);
        dest.writeString(name_en);
        dest.writeString(price);
        dest.writeString(qty);
        dest.writeString(avg_cost);
        dest.writeString(mkt_value);
        dest.writeString(avail_sell_qty);
        dest.writeString(name);
        dest.writeString(avg_cost_usd);
        dest.writeString(price_usd);
        dest.writeString(mkt_value_usd);
        dest.writeString(hold_profit_loss_usd);
        dest.writeString(market);
        dest.writeString(loan_percent);
        dest.writeString(margin_value);
        dest.writeString(level);
        dest.writeString(ei);
        dest.writeString(ccy);
        dest.writeString(rate);
        dest.writeString(asset_type);

    }

    /**
     * Adds a leading zero to a 4-character symbol when the exchange begins with upper-case HK, so
     * exchange HK with symbol 0700 gives 00700. A 5-character symbol, or any other exchange, comes
     * back unchanged. Unlike isHkExchange, this test is case-sensitive and also accepts any code
     * that merely starts with HK.
     */
    public String getDisPlayCode() {
        if (exchange != null && exchange.startsWith("HK") && symbol.length() == 4) {
            return "0" + symbol;
        }
        return symbol;
    }

    /**
     * Case-insensitive exact match, so us and US both give true. A null exchange gives false
     * without an error.
     */
    public boolean isUsExchange() {
        return "US".equalsIgnoreCase(exchange);
    }

    /**
     * True for HK, HKEX or HKSE in any case. Other codes starting with HK give false here, even
     * though getDisPlayCode would still pad their symbols.
     */
    public boolean isHkExchange() {
        return "HK".equalsIgnoreCase(exchange) || "HKEX".equalsIgnoreCase(exchange) || "HKSE".equalsIgnoreCase(exchange);
    }

    /**
     * True only for SZA or SHA, in any case. A null exchange gives false.
     */
    public boolean isHsExchange() {
        return "SZA".equalsIgnoreCase(exchange) || "SHA".equalsIgnoreCase(exchange);
    }

    /**
     * super.clone copies each field by reference. Because strings cannot change, setters on the
     * copy leave the original untouched, but both objects point at one Stock. Since the class
     * implements Cloneable, the catch branch is not expected to run; it only rethrows the
     * exception unchecked.
     */
    @Override
    public Product clone()  {
        Product product = null;
        try {
            product = (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return product;
    }

}
