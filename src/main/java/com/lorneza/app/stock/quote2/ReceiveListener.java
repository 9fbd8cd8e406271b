package com.lorneza.app.stock.quote2;

/**
 * Callback for parsed data. reqId ties the data to the request that asked for it.
 */
public interface ReceiveListener<T> {

    /**
     * 接收到数据
     *
     * @param reqId 请求ID
     * @param t     数据
     */
    void onReceive(int reqId, T t);

}
