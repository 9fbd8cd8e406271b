/*
 * Holds a trade token and a random code as plain strings with getters and setters; nothing here
 * creates, checks or clears either value.
 */
package com.lorneza.app.model.trade;

public class TradeAuth {
    private String tradeToken;
    private String random_code;

    public String getTradeToken() {
        return this.tradeToken;
    }

    public void setTradeToken(String tradeToken) {
        this.tradeToken = tradeToken;
    }

    public String getRandom_code() {
        return random_code;
    }

    public void setRandom_code(String random_code) {
        this.random_code = random_code;
    }
}
