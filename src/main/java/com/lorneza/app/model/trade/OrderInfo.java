package com.lorneza.app.model.trade;

/**
 * A label and its value row of the order details.
 */
public class OrderInfo {
    private String orderLabel;
    private String orderInfos;

    public OrderInfo() {
    }

    public OrderInfo(String orderLabel, String orderInfos) {
        this.orderLabel = orderLabel;
        this.orderInfos = orderInfos;
    }

    public String getOrderLabel() {
        return orderLabel;
    }

    public String getOrderInfos() {
        return orderInfos;
    }
}
