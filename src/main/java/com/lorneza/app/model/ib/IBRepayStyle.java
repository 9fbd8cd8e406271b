package com.lorneza.app.model.ib;

/**
 * How a debt would be repaid: the currency to pay with (ccy), the amount to exchange into the
 * debt's currency and the base currency name.
 */
public class IBRepayStyle {
    private String ccy;
    private String base_ccy_name;
    private String amount;

    public String getCcy() {
        return ccy;
    }

    public String getBase_ccy_name() {
        return base_ccy_name;
    }

    public String getAmount() {
        return amount;
    }
}
