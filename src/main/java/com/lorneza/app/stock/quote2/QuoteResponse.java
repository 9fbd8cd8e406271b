/*
 * Holds one parsed quote reply: the request id, the raw protobuf message, and whichever payload
 * the reply carries (a single stock, a stock list, time-share data, K-lines or ticks). Each
 * constructor sets the message, the request id and at most one stock payload, so the other
 * payloads stay null until their setters run.
 */
package com.lorneza.app.stock.quote2;

import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.protobuf.BaseProto;

import java.util.List;

/**
 * 行情响应
 */
public class QuoteResponse {

    /**
     * Set by every constructor and changeable through setReqId.
     */
    private int reqId;

    /**
     * 返回码
     */
    private int status;

    /**
     * 股票报价
     */
    private Stock stock;

    /**
     * 多只股票报价
     */
    private List<Stock> stockList;

    /**
     * 分时数据
     */
    private List<TimeData> timeDataList;

    /**
     * k线数据
     */
    private List<KLineData> klineList;

    /**
     * 盘口成交
     */
    private List<Tick> tickList;

    /**
     * Protobuf对象
     */
    private BaseProto.BaseMsg msg;

    /**
     * K-line period of the request, for merging its replies.
     */
    private int period;

    /**
     * Multi-stock reply. The passed list reference is stored directly, so later changes to that
     * list show through getStockList.
     */
    protected QuoteResponse(List<Stock> stockList, BaseProto.BaseMsg msg, int reqId) {
        this.stockList = stockList;
        this.msg = msg;
        this.reqId = reqId;
    }

    /**
     * Single-stock reply; stockList stays null.
     */
    protected QuoteResponse(Stock stock, BaseProto.BaseMsg msg, int reqId) {
        this.stock = stock;
        this.msg = msg;
        this.reqId = reqId;
    }

    /**
     * Message-only reply; every payload stays null until a setter sets it.
     */
    protected QuoteResponse(BaseProto.BaseMsg msg, int reqId) {
        this.msg = msg;
        this.reqId = reqId;
    }

    /**
     * Reads 0 until setStatus runs, because no constructor sets it.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    protected Stock getStock() {
        return stock;
    }

    protected void setStock(Stock stock) {
        this.stock = stock;
    }

    protected List<Stock> getStockList() {
        return stockList;
    }

    protected void setStockList(List<Stock> stockList) {
        this.stockList = stockList;
    }

    protected BaseProto.BaseMsg getMsg() {
        return msg;
    }

    protected void setMsg(BaseProto.BaseMsg msg) {
        this.msg = msg;
    }

    protected int getReqId() {
        return reqId;
    }

    protected void setReqId(int reqId) {
        this.reqId = reqId;
    }

    protected List<TimeData> getTimeDataList() {
        return timeDataList;
    }

    protected void setTimeDataList(List<TimeData> timeDataList) {
        this.timeDataList = timeDataList;
    }

    /**
     * Reads 0 until setPeriod runs, because no constructor sets it.
     */
    protected int getPeriod() {
        return period;
    }

    protected void setPeriod(int period) {
        this.period = period;
    }

    /**
     * Null unless setKLines has run.
     */
    public List<KLineData> getKLines() {
        return klineList;
    }

    public void setKLines(List<KLineData> klineList) {
        this.klineList = klineList;
    }

    public List<Tick> getTicks() {
        return tickList;
    }

    public void setTicks(List<Tick> tickList) {
        this.tickList = tickList;
    }
}
