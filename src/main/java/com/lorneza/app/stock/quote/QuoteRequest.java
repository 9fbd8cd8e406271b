/*
 * Holds one quote request and its results: the OkHttp Request, the single stock or list of stocks
 * it concerns, the subscriber's settings, and result lists for time data, K-line data and ticks,
 * along with a page number, result count and error code. The three protected constructors differ
 * only in whether they store a list of stocks, one stock or no stock. Each constructor stores its
 * int argument as the id read by getId. Every other field is filled in later through setters and
 * reads 0 or null until then.
 */
package com.lorneza.app.stock.quote;

import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.model.TimeData;

import java.util.List;

import okhttp3.Request;

/**
 * The TYPE_ constants number the kinds of quote data from 1 to 5.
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
    /**
     * A constructor sets at most one of stocks and stock; the other stays null.
     */
    private List<Stock> stocks;
    private Stock stock;
    private Request request;
    /**
     * The constructor's third argument: the request id its subscriber keys it by.
     */
    private int flag;
    /**
     * The subscriber's reply type, polling interval (ms, 0: once) and K-line period.
     */
    private int type;
    private int interval;
    private int period;
    private List<TimeData> timeDataList;
    private List<KLineData> klineList;
    private List<Tick> tickList;
    private int pageNumber;
    private int resultCount;
    private int errorCode;
    /**
     * The class the response should be read into, exposed through getObjectType and setObjectType.
     */
    private Class responseClass;

    protected QuoteRequest(List<Stock> stocks, Request request, int type) {
        this.stocks = stocks;
        this.request = request;
        // type is not set here, so getType returns 0 until setType is called, whatever value was
        // passed in.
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

    public Class getObjectType() {
        return responseClass;
    }

    public void setObjectType(Class responseClass) {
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

    /**
     * Returns flag: the value given at construction, or a later value set through setFlag.
     */
    protected int getId() {
        return flag;
    }

    protected void setFlag(int flag) {
        this.flag = flag;
    }

    protected int getType() {
        return type;
    }

    protected void setType(int type) {
        this.type = type;
    }

    protected int getInterval() {
        return interval;
    }

    protected void setInterval(int interval) {
        this.interval = interval;
    }

    protected int getPeriod() {
        return period;
    }

    protected void setPeriod(int period) {
        this.period = period;
    }

    protected List<TimeData> getTimeDatas() {
        return timeDataList;
    }

    protected void setTimeDatas(List<TimeData> timeDataList) {
        this.timeDataList = timeDataList;
    }

    public List<KLineData> getKLineDatas() {
        return klineList;
    }

    public void setKLineDatas(List<KLineData> klineList) {
        this.klineList = klineList;
    }


    public List<Tick> getTickList() {
        return tickList;
    }

    /**
     * Setter paired with getTickList. It replaces the stored list reference.
     */
    public void setTicks(List<Tick> tickList) {
        this.tickList = tickList;
    }
}
