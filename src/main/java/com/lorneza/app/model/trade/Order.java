/*
 * Holds one broker order as text fields plus a live price kept as a double. No constructor or
 * setter here fills the broker fields. The only setters are for the status, its description, the
 * cancel flag and lastPrice, so an existing order can be updated in place. getDisPlayCode,
 * isUsExchange and isHkExchange derive display and market answers from exchange and symbol. Fees
 * hang off the order as a list of ChargeInfo name and amount pairs.
 */
package com.lorneza.app.model.trade;

import java.util.List;

/**
 * An order as the broker reports it. Numbers are kept as text; lastPrice is the live
 * quote, set on the device.
 */
public class Order {
    private String order_no;
    private String name;
    private String symbol;
    private String market;
    private String exchange;
    private String ei;
    private String asset_type;
    private String bs_flag;
    private String bs_desc;
    private String order_type;
    private String order_type_desc;
    private String price;
    private String qty;
    private String exec_price;
    private String exec_qty;
    private String outstand_qty;
    private String tif;
    private String ccy_name;
    private String create_time;
    private String updated_time;
    private String reject_reason;
    private String order_status;
    private String order_status_desc;
    private String enable_cancel;
    /**
     * The getter hands out this list itself, so changes made through it show up in the order; the
     * field is null when nothing filled it.
     */
    private List<ChargeInfo> charge_info;
    /**
     * A primitive, so it reads 0.0 until setLastPrice runs; unlike the text fields it can never be
     * null.
     */
    private double lastPrice;

    public String getOrder_no() {
        return order_no;
    }

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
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

    public String getAsset_type() {
        return asset_type;
    }

    public String getBs_flag() {
        return bs_flag;
    }

    public String getBs_desc() {
        return bs_desc;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getOrder_type_desc() {
        return order_type_desc;
    }

    public String getPrice() {
        return price;
    }

    public String getQty() {
        return qty;
    }

    public String getExec_price() {
        return exec_price;
    }

    public String getExec_qty() {
        return exec_qty;
    }

    public String getOutstand_qty() {
        return outstand_qty;
    }

    public String getTif() {
        return tif;
    }

    public String getCcy_name() {
        return ccy_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdated_time() {
        return updated_time;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public String getOrder_status() {
        return order_status;
    }

    /**
     * Status, status description and the cancel flag are the only broker fields that can be
     * overwritten, so a status change can be applied to the object already on screen.
     */
    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_status_desc() {
        return order_status_desc;
    }

    public void setOrder_status_desc(String order_status_desc) {
        this.order_status_desc = order_status_desc;
    }

    public String getEnable_cancel() {
        return enable_cancel;
    }

    public void setEnable_cancel(String enable_cancel) {
        this.enable_cancel = enable_cancel;
    }

    public List<ChargeInfo> getCharge_info() {
        return charge_info;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    /**
     * The symbol as shown: a 4-character HK symbol gets a leading zero, so "0700" becomes "00700".
     */
    public String getDisPlayCode() {
        // All four tests must pass, otherwise the symbol comes back unchanged, null included. For
        // example, exchange "US" with "AAPL" returns "AAPL" because the prefix test fails. A
        // five-character "00700" on "HKEX" also stays as it is, because the length test fails.
        if (exchange != null && exchange.startsWith("HK") && symbol != null && symbol.length() == 4) {
            return "0" + symbol;
        }
        return symbol;
    }

    public boolean isUsExchange() {
        // Only the exact code "US" in any letter case counts, so a code such as "NASDAQ" returns
        // false.
        return "US".equalsIgnoreCase(exchange);
    }

    public boolean isHkExchange() {
        // These are exact, case-insensitive matches on three codes, while getDisPlayCode uses a
        // case-sensitive prefix. So "hkex" counts as HK here but its four-character symbols are
        // not padded there.
        return "HK".equalsIgnoreCase(exchange) || "HKEX".equalsIgnoreCase(exchange) || "HKSE".equalsIgnoreCase(exchange);
    }

    /**
     * A fee of the order.
     */
    public static class ChargeInfo {
        private String name;
        private String amt;

        public String getName() {
            return name;
        }

        public String getAmt() {
            return amt;
        }
    }
}
