package com.lorneza.app.model.trade;

/**
 * Reply to an order request; RxApiRequest keys its handling of codes 1101/1102 on this type.
 */
public class OrderResult {

}
