package com.lorneza.app.stock.quote;

import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.model.TimeData;

import java.util.List;

import okhttp3.Request;

/**
 * Holds one quote request: the OkHttp request, its type flag and the result fields filled in
 * afterwards.
 */
public class QuoteRequest {
    /**
     * 分时数据
     */
    public static final int TYPE_TIME_DATA = 1;
    /**
     * 行情
     */
    public static final int TYPE_QUOTE = 2;
    /**
     * K线图
     */
    public static final int TYPE_KLINE = 3;
    /**
     * 逐笔
     */
    public static final int TYPE_TICK = 4;
    /**
     * 行情列表
     */
    public static final int TYPE_STOCK_LIST = 5;
    private List<Stock> stocks;
    private Stock stock;
    private Request request;
    /**
     * One of the TYPE_* constants, taken unchecked from the constructor's type argument.
     */
    private int flag;
    /**
     * The result lists stay null until set, and the ints stay 0.
     */
    private List<TimeData> timeDataList;
    private List<KLineData> klineList;
    private List<Tick> tickList;
    private int pageNumber;
    private int resultCount;
    private int errorCode;
    private Class responseClass;

    /**
     * The constructor used decides which of stocks and stock is set; the other stays null.
     */
    protected QuoteRequest(List<Stock> stocks, Request request, int type) {
        this.stocks = stocks;
        this.request = request;
        this.flag = type;
    }

    protected QuoteRequest(Stock stock, Request request, int type) {
        this.stock = stock;
        this.request = request;
        this.flag = type;
    }

    protected QuoteRequest(Request request, int type) {
        this.request = request;
        this.flag = type;
    }

    public Class getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    protected Stock getStock() {
        return stock;
    }

    protected void setStock(Stock stock) {
        this.stock = stock;
    }

    protected List<Stock> getStocks() {
        return stocks;
    }

    protected void setStocks(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    protected int getFlag() {
        return flag;
    }

    protected void setFlag(int flag) {
        this.flag = flag;
    }

    protected List<TimeData> getTimeDataList() {
        return timeDataList;
    }

    protected void setTimeDataList(List<TimeData> timeDataList) {
        this.timeDataList = timeDataList;
    }

    public List<KLineData> getKLineDataList() {
        return klineList;
    }

    public void setKLineDataList(List<KLineData> klineList) {
        this.klineList = klineList;
    }


    public List<Tick> getTickList() {
        return tickList;
    }

    public void setTickList(List<Tick> tickList) {
        this.tickList = tickList;
    }
}
