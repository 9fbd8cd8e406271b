/*
 * Fetches stock quotes, intraday time points and k-line bars over HTTP, either once or by repeated
 * polling, and hands each parsed result to a ReceiveListener bound to that request. Each public
 * subscribe method builds an okhttp Request, either a JSON POST or a plain GET, tagged with an id
 * from the QuoteBridge. The private subscribe then stores the request as a QuoteRequest in
 * subscriptions and binds the listener under the same id. Requests go through PollingHttpClient
 * only while active is true, and startSubscriptions replays every stored request on a fresh
 * client. Responses reach dispatchResponse, which switches on the request type, merges server data
 * with any seeded list and can chain a follow-up subscription; setConnection must come first,
 * since every subscribe method returns -1 while config is null.
 */
package com.lorneza.app.stock.quote;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.model.caixun.HttpResult;
import com.lorneza.app.stock.model.caixun.PeriodUtils;
import com.lorneza.app.stock.quote2.QuoteBridge;
import com.lorneza.app.stock.quote2.QuoteProcessor;
import com.lorneza.app.stock.quote2.QuoteUtils;
import com.lorneza.app.stock.quote2.ReceiveListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request id serves as the key in subscriptions, the key in listeners and the tag and cancel
 * key in httpClient, so a single number ties a stored request, its listener and its network calls
 * together.
 */
public class QuoteHttpSubscriber {
    private static final boolean DEBUG = false;
    private static final String TAG = "QuoteHttpSubscriber";

    /**
     * Polling intervals in milliseconds, used only when the caller passes isDelay; with isDelay
     * false the interval is 0 and the request runs once. QUOTE_DELAY_MS applies to
     * requestStockInfo, TIME_DELAY_MS to subscribeMin and KLINE_DELAY_MS to subscribeKlineToday.
     */
    private static final int QUOTE_DELAY_MS = 30000;
    private static final int TIME_DELAY_MS = 60000;
    private static final int KLINE_DELAY_MS = 60000;

    /**
     * Passed to every PollingHttpClient this subscriber creates, and prefixed to the error log
     * written when handling a response fails.
     */
    private String subscriberName;

    /**
     * Replaced by startSubscriptions and shut down by stopSubscriptions and release; after a stop
     * it still refers to the shut-down instance until the next start.
     */
    private PollingHttpClient httpClient;

    private QuoteBridge config;

    /**
     * Stored requests keyed by request id; startSubscriptions re-executes each one, and the
     * one-shot requests that chain a follow-up remove themselves after chaining.
     */
    private SparseArray<QuoteRequest> subscriptions = null;

    /**
     * Listeners keyed by request id; dispatchResponse cancels any request whose id has no entry
     * here.
     */
    private SparseArray<ReceiveListener> listeners;

    /**
     * While false, subscribe stores requests without sending them; set by startSubscriptions and
     * cleared by stopSubscriptions.
     */
    private boolean active;

    /**
     * The client exists from construction, but nothing is sent until startSubscriptions sets active.
     */
    public QuoteHttpSubscriber(String name) {
        subscriberName = name;
        httpClient = PollingHttpClient.newInstance(subscriberName);
        subscriptions = new SparseArray<>();
        listeners = new SparseArray<>();

    }

    /**
     * Supplies the request-id counter and the server base URLs; until it is set, every subscribe
     * method returns -1 and startSubscriptions only sets active.
     */
    public void setConnection(QuoteBridge config) {
        this.config = config;
    }

    /**
     * 订阅多日的分时
     */
    public long subscribeMinMulti(Stock stock, List<TimeData> data,
                                  ReceiveListener<List<TimeData>> listener) {
        if (config == null) {
            return -1;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Ei", QuoteUtils.toInt(stock.getEi()));
            jsonObj.put("DayNum", 4);// 只请求四天的分时数据
        } catch (JSONException e) {
            Log.e(TAG, "subscribeMinMulti", e);
        }
        // The id is drawn before the request is built so that the same number tags the request and
        // keys it in both maps.
        int reqId = config.nextKlineReqId();
        Request request = new Request.Builder()
                .tag(reqId)
                .url(config.getKlineServer() + "hishq/queryHisNDayKline")
                .post(QuoteHttpClient.toRequestBody(jsonObj)).build();
        // Type 3 with interval 0 runs once, and its response handler chains a polling minute
        // subscription seeded with the returned points. Period is passed as -1 because case 3
        // never reads it.
        return subscribe(reqId, 3,
                0, request, HttpResult.class, stock,
                -1,
                data,
                listener);
    }

    /**
     * 订阅一段多日的k线
     */
    public long subscribeKline(Stock stock, int period, List<KLineData> klineDatas,
                               ReceiveListener<List<KLineData>> listener) {
        if (config == null) {
            return -1;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Ei", QuoteUtils.toInt(stock.getEi()));
            jsonObj.put("Period", PeriodUtils.getPeriod(period));
            jsonObj.put("Lmt", 650);// 取多少条数据
            jsonObj.put("QryTm", 0);// 开始时间
            jsonObj.put("QryEndTm", 0);// 结束时间
        } catch (JSONException e) {
            Log.e(TAG, "subscribeKline", e);
        }
        int reqId = config.nextKlineReqId();
        Request request = new Request.Builder()
                .tag(reqId)
                .url(config.getKlineServer() + "hishq/queryHisKline")
                .post(QuoteHttpClient.toRequestBody(jsonObj)).build();
        // Type 4 runs once with the caller's period, which dispatchResponse uses to choose between
        // chaining a today subscription (period 6 or lower), adding or merging a bar built from
        // the Stock's live fields (10, 11, 12), or neither.
        return subscribe(reqId, 4, 0, request,
                HttpResult.class, stock, period,
                klineDatas,
                listener);
    }

    /**
     * 订阅当日k线
     */
    public long subscribeKlineToday(Stock stock, boolean isDelay, int period,
                                    List<KLineData> klineDatas, ReceiveListener<List<KLineData>> listener) {
        if (config == null) {
            return -1;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Ei", QuoteUtils.toInt(stock.getEi()));
            jsonObj.put("Period", PeriodUtils.getPeriod(period));
        } catch (JSONException e) {
            Log.e(TAG, "subscribeKlineToday", e);
        }
        int reqId = config.nextKlineReqId();
        Request request = new Request.Builder()
                .tag(reqId)
                .url(config.getKlineServer() + "curhq/QueryStockTodayKline")
                .post(QuoteHttpClient.toRequestBody(jsonObj)).build();
        // Type 5 polls every KLINE_DELAY_MS when isDelay is set. Period is passed as -1 because
        // case 5 does not read it; here the period only shapes the JSON body.
        return subscribe(reqId, 5, isDelay ? KLINE_DELAY_MS : 0, request,
                HttpResult.class, stock, -1,
                klineDatas,
                listener);
    }

    /**
     * 订阅分时
     */
    public long subscribeMin(Stock stock, boolean isDelay,
                             List<TimeData> data, ReceiveListener<List<TimeData>> listener) {
        if (config == null) {
            return -1;
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("Ei", QuoteUtils.toInt(stock.getEi()));
            // Same endpoint as subscribeKlineToday with Period fixed at 1, but the response is
            // read as time points rather than bars.
            jsonObj.put("Period", 1);// 分时
        } catch (JSONException e) {
            Log.e(TAG, "subscribeMin", e);
        }
        int reqId = config.nextKlineReqId();
        Request request = new Request.Builder()
                .tag(reqId)
                .url(config.getKlineServer() + "curhq/QueryStockTodayKline")
                .post(QuoteHttpClient.toRequestBody(jsonObj)).build();
        // Type 2 merges each polled response into the list stored on the request, so the seed
        // passed as data grows from one poll to the next.
        return subscribe(reqId, 2,
                isDelay ? TIME_DELAY_MS : 0,
                request, HttpResult.class, stock, -1,
                data, listener);
    }

    /**
     * 订阅行情
     */
    public long requestStockInfo(Stock stock, boolean isDelay,
                               ReceiveListener<Stock> listener) {
        if (config == null) {
            return -1;
        }
        String symbol;
        // Dots are removed and the symbol is lower-cased for US stocks and upper-cased otherwise,
        // so "ab.c" becomes "abc" or "ABC"; any stock not on the US exchange takes the second URL
        // form.
        if (stock.isUsExchange()) {
            symbol = stock.getSymbol().replace(".", "").toLowerCase();
        } else {
            symbol = stock.getSymbol().replace(".", "").toUpperCase();
        }
        String httpUrl = stock.isUsExchange() ? config.getQuoteServer() + "/list=usr_" + symbol
                : config.getQuoteServer() + "/list=rt_hk" + symbol;
        int reqId = config.nextKlineReqId();
        // With no body attached okhttp sends this as a GET; the response is read as a String and
        // parsed by position in case 1.
        Request request = new Request.Builder().tag(reqId).url(httpUrl).build();
        // The null list skips the seeding step in subscribe, and type 1 updates the passed Stock
        // in place.
        return subscribe(reqId, 1,
                isDelay ? QUOTE_DELAY_MS : 0, request,
                String.class, stock, -1, null, listener);
    }

    /**
     * 订阅http请求
     */
    private long subscribe(int reqId, int type, int interval, Request request,
                           Class objectType, Stock stock, int period, List list, ReceiveListener listener) {
        // -1 comes back only when config is missing; a null stock still returns the id, but then
        // nothing is stored, bound or sent.
        if (config == null) {
            return -1;
        }
        if (stock != null) {
            // 构造请求
            QuoteRequest quoteRequest = new QuoteRequest(stock, request, reqId);
            // 传递数据到request
            if (list instanceof List) {
                // The element class comes from QuoteProcessor.getRawClass applied to the first
                // generic interface of the listener's class; the seed is stored as k-line, time or
                // tick data to match that class, and is not stored at all when it matches none of
                // them.
                Type t = listener.getClass().getGenericInterfaces()[0];
                Class c = QuoteProcessor.getRawClass(t);
                if (c == KLineData.class) {
                    quoteRequest.setKLineDatas(list);
                } else if (c == TimeData.class) {
                    quoteRequest.setTimeDatas(list);
                } else if (c == Tick.class) {
                    quoteRequest.setTicks(list);
                }
            }
            quoteRequest.setPeriod(period);
            // 传递类型
            quoteRequest.setType(type);
            // 设置时间间隔
            quoteRequest.setInterval(interval);
            // 设置类型
            quoteRequest.setObjectType(objectType);
            // 缓存请求
            subscriptions.put(reqId, quoteRequest);
            // 绑定监听器
            bindListener(reqId, listener);
            // 处于活动状态，立即执行
            if (active) {
                // A request added while inactive waits in subscriptions until startSubscriptions
                // runs it.
                execute(quoteRequest);
            }
        }
        // This id is the value removeSubscription expects.
        return reqId;
    }

    /**
     * 执行请求
     */
    private long execute(final QuoteRequest request) {
        // 有时间间隔时持续轮询，否则只请求一次
        httpClient.execute(request.getRequest(), request.getObjectType(), new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            // Errors and failures only run the base HttpCallback behaviour, so the listener hears
            // nothing for them.
            @Override
            public void onError(int errorNo, String strMsg) {
                super.onError(errorNo, strMsg);
            }

            @Override
            public void onSuccess(int statusCode, Object responseBody) {
                super.onSuccess(statusCode, responseBody);
                // Exceptions thrown while parsing or delivering are logged with the subscriber
                // name and request id and are not rethrown.
                try {
                    dispatchResponse(request, responseBody);
                } catch (Exception e) {
                    Log.e(TAG, subscriberName + " " + request.getId()
                            + " handleResponse", e);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
        }, request.getId(),
                request.getInterval() > 0 ? Integer.MAX_VALUE
                        : 1, request.getInterval());
        // The call above passes Integer.MAX_VALUE as the run count together with the interval when
        // the interval is positive, and 1 otherwise, so a zero-interval request is sent a single
        // time.
        return request.getId();
    }

    /**
     * 处理响应
     */
    private void dispatchResponse(QuoteRequest request, Object responseBody) {
        // A missing listener means the id was unbound by removeSubscription or one of the clearing
        // methods, and the else branch then cancels that id on the client instead of delivering.
        ReceiveListener listener = listeners.get(request.getId());
        if (listener != null) {
            Stock stock = request.getStock();
            switch (request.getType()) {
                case 1: {// 行情
                    String content = (String) responseBody;
                    if (!TextUtils.isEmpty(content)) {
                        // Drops everything up to and including the '=' and the character after it,
                        // plus the last two characters; for content v="p0,p1"; this leaves p0,p1.
                        String tmpCon = content.substring(content.indexOf('=') + 2, content.length() - 2);
                        // Fields are read by position below: US rows use indices 1, 2 and 4 for
                        // last price, rate and change, HK rows use 6, 8 and 7, and a row too short
                        // for its market leaves the stock unchanged.
                        String[] datas = tmpCon.split(",");
                        // 是美股
                        if (stock.isUsExchange() && datas.length > 4) {
                            stock.setLastPrice(QuoteUtils.toDouble(datas[1]));
                            stock.setRate(QuoteUtils.toDouble(datas[2]));
                            stock.setChange(QuoteUtils.toDouble(datas[4]));
                        } else if (stock.isHkExchange() && datas.length > 8) {
                            // 是港股
                            stock.setLastPrice(QuoteUtils.toDouble(datas[6]));
                            stock.setRate(QuoteUtils.toDouble(datas[8]));
                            stock.setChange(QuoteUtils.toDouble(datas[7]));
                        }
                    }
                    // The stock is delivered even when the body was empty or too short, still
                    // holding the values it already had.
                    listener.onReceive(request.getId(), stock);
                    break;
                }
                case 2: {// 分时图

                    HttpResult result = (HttpResult) responseBody;
                    // A null result or a non-zero error code delivers an empty list and leaves the
                    // stored points untouched.
                    if (result != null && result.getErrorCode() == 0) {
                        List<TimeData> timeDatas = new ArrayList<>();
                        if (request.getTimeDatas() != null) {
                            // Copying leaves the caller's seed list unmodified; the merged copy is
                            // what gets stored back below.
                            timeDatas.addAll(request.getTimeDatas());
                        }
                        // lastTime and index come from the last stored point and stay fixed for
                        // the whole loop. Example: stored times 100 and 160 with server times 160,
                        // 220 and 280 replace index 1 with the new 160 point and append 220 and
                        // 280; server points older than 160 are dropped.
                        long lastTime = 0;
                        int index = 0;
                        if (!timeDatas.isEmpty()) {
                            index = !timeDatas.isEmpty() ? timeDatas.size() - 1 : 0;
                            lastTime = timeDatas.get(timeDatas.size() - 1).getTime();
                        }
                        if (result.getData() != null) {
                            for (int i = 0; i < result.getData().size(); i++) {
                                TimeData td = ((HttpResult.Data) result.getData().get(i)).toTimeData();
                                // 有新增数据
                                if (lastTime < td.getTime()) {
                                    timeDatas.add(td);
                                } else if (td.getTime() == lastTime) {
                                    // 有实时更新数据
                                    timeDatas.set(index, td);
                                }
                            }
                        }
                        // Storing the merged list makes the next poll merge onto it, so in the
                        // example above the following response would see lastTime 280.
                        request.setTimeDatas(timeDatas);
                        listener.onReceive(request.getId(), timeDatas);
                    } else {
                        listener.onReceive(request.getId(), new ArrayList<TimeData>());
                    }
                    break;
                }
                case 3: {// 多日分时图
                    HttpResult result = (HttpResult) responseBody;
                    if (result != null && result.getErrorCode() == 0) {
                        List<TimeData> timeDatas = new ArrayList<>();
                        if (result.getData() != null) {
                            for (int i = 0; i < result.getData().size(); i++) {
                                // Every server point is converted in order, with no merge against
                                // a seed; the list given to subscribeMinMulti is not read here.
                                timeDatas.add(((HttpResult.Data) result.getData().get(i)).toTimeData());
                            }
                        }
                        request.setTimeDatas(timeDatas);
                        listener.onReceive(request.getId(), timeDatas);
                        // 开始订阅分时数据
                        Log.d(TAG, "subscribe MULTI->MIN");
                        // Chains a delayed minute subscription seeded with the multi-day points
                        // and the same listener, so live minute data lands on the end of this
                        // list. It gets its own request id from config, which is not returned to
                        // the caller. removeSubscription with the multi-day id does not reach it;
                        // unsubscribeAndClear, stopSubscriptions and release do.
                        subscribeMin(request.getStock(), true, timeDatas, listener);
                        // Only the subscription entry is removed, so a later startSubscriptions
                        // does not rerun the one-shot multi-day request; its listener stays bound
                        // under the old id.
                        subscriptions.remove(request.getId());
                    } else {
                        listener.onReceive(request.getId(), new ArrayList<TimeData>());
                    }
                    break;
                }
                case 4: {

                    HttpResult result = (HttpResult) responseBody;
                    if (result != null && result.getErrorCode() == 0) {
                        List<KLineData> klineDatas = new ArrayList<>();
                        // Seeded bars come first, and each server bar takes its preClose from the
                        // bar just before it, which for the first server bar is the last seeded
                        // one.
                        if (request.getKLineDatas() != null) {
                            klineDatas.addAll(request.getKLineDatas());
                        }
                        if (result.getData() != null) {
                            KLineData kd;
                            for (int i = 0; i < result.getData().size(); i++) {
                                kd = ((HttpResult.Data) result.getData().get(i)).toKLineData();
                                if (!klineDatas.isEmpty()) {// 计算昨收及涨跌幅
                                    // Example: a previous close of 10 and a close of 11 give
                                    // change 1 and changeRate 10. When the list is still empty the
                                    // bar keeps whatever preClose toKLineData gave it.
                                    kd.setPreClose(klineDatas.get(klineDatas.size() - 1).getClose());
                                    kd.setChange((kd.getClose() - kd.getPreClose()));
                                    kd.setChangeRate((kd.getChange() / kd.getPreClose()) * 100);
                                }
                                klineDatas.add(kd);
                            }
                        }

                        // 订阅当日/拼凑
                        if (request.getPeriod() <= 6) {
                            // Any period of 6 or lower hands the merged history to a polling today
                            // subscription as its seed, and the one-shot history request removes
                            // itself; the history is still averaged and delivered below before
                            // today's data arrives.
                            subscribeKlineToday(request.getStock(), true, request.getPeriod(), klineDatas, listener);
                            subscriptions.remove(request.getId());
                        } else if (request.getPeriod() == 10) {
                            //合成当日数据
                            if (!QuoteUtils.isZero(stock.getOpenPrice())) {
                                KLineData resolverData = new KLineData(stock.getTradingDay(), stock.getTime(),
                                        stock.getOpenPrice(), stock.getLastPrice(), stock.getHighestPrice(),
                                        stock.getLowestPrice(), stock.getAmount(), stock.getVolume());
                                if (!klineDatas.isEmpty()) {
                                    resolverData.setPreClose(klineDatas.get(klineDatas.size() - 1).getClose());
                                    resolverData.setChange((resolverData.getClose() - resolverData.getPreClose()));
                                    resolverData.setChangeRate((resolverData.getChange() / resolverData.getPreClose()) * 100);
                                }
                                klineDatas.add(resolverData);
                            }
                        } else if (request.getPeriod() == 11) {
                            if (!QuoteUtils.isZero(stock.getOpenPrice()) && !klineDatas.isEmpty()) {
                                // The condition's size check guarantees the last bar read here.
                                KLineData serverData = klineDatas.get(klineDatas.size() - 1);
                                // Stock times are multiplied by 1000 because setTimeInMillis takes
                                // milliseconds, so a time of 1,000 becomes 1,000,000 ms. Weeks
                                // start on Monday, and only WEEK_OF_YEAR is compared below.
                                Calendar cl1 = Calendar.getInstance();
                                cl1.setFirstDayOfWeek(Calendar.MONDAY);
                                cl1.setTimeInMillis(serverData.getTime() * 1000L);
                                int week1 = cl1.get(Calendar.WEEK_OF_YEAR);
                                Calendar cl2 = Calendar.getInstance();
                                cl2.setFirstDayOfWeek(Calendar.MONDAY);
                                cl2.setTimeInMillis(stock.getTime() * 1000L);
                                int week2 = cl2.get(Calendar.WEEK_OF_YEAR);
                                // When the last bar and the stock time share a week number, that
                                // bar is updated in place: high and low widen, close becomes the
                                // last price, amount and volume are added, time takes the stock's
                                // time, and change is recomputed against the bar's existing
                                // preClose. Otherwise a new bar is appended as for period 10.
                                if (week1 == week2) {//合并
                                    //合成当日数据
                                    KLineData resolverData = klineDatas.get(klineDatas.size() - 1);
                                    if (stock.getHighestPrice() > resolverData.getHighPrice()) {
                                        resolverData.setHighPrice(stock.getHighestPrice());
                                    }
                                    if (stock.getLowestPrice() < resolverData.getLowPrice()) {
                                        resolverData.setLowPrice(stock.getLowestPrice());
                                    }
                                    resolverData.setClose(stock.getLastPrice());
                                    // The bar changed in place may be an object shared with the
                                    // seed list, since addAll copies references rather than bars.
                                    resolverData.setCje(resolverData.getCje() + stock.getAmount());
                                    resolverData.setCjl(resolverData.getCjl() + stock.getVolume());
                                    resolverData.setTime(stock.getTime());

                                    resolverData.setChange((resolverData.getClose() - resolverData.getPreClose()));
                                    resolverData.setChangeRate((resolverData.getChange() / resolverData.getPreClose()) * 100);

                                } else {
                                    //合成当日数据
                                    KLineData resolverData = new KLineData(stock.getTradingDay(), stock.getTime(),
                                            stock.getOpenPrice(), stock.getLastPrice(), stock.getHighestPrice(),
                                            stock.getLowestPrice(), stock.getAmount(), stock.getVolume());

                                    if (!klineDatas.isEmpty()) {
                                        resolverData.setPreClose(klineDatas.get(klineDatas.size() - 1).getClose());
                                        resolverData.setChange((resolverData.getClose() - resolverData.getPreClose()));
                                        resolverData.setChangeRate((resolverData.getChange() / resolverData.getPreClose()) * 100);
                                    }
                                    klineDatas.add(resolverData);
                                }
                            }
                        } else if (request.getPeriod() == 12) {
                            if (!QuoteUtils.isZero(stock.getOpenPrice()) && !klineDatas.isEmpty()) {
                                KLineData serverData = klineDatas.get(klineDatas.size() - 1);
                                Calendar cl1 = Calendar.getInstance();
                                cl1.setFirstDayOfWeek(Calendar.MONDAY);

                                cl1.setTimeInMillis(serverData.getTime() * 1000L);

                                Calendar cl2 = Calendar.getInstance();
                                cl2.setFirstDayOfWeek(Calendar.MONDAY);

                                cl2.setTimeInMillis(stock.getTime() * 1000L);

                                // Same merge-or-append rule as period 11, but here the test is the
                                // same calendar year and month.
                                if (cl1.get(Calendar.YEAR) == cl2.get(Calendar.YEAR)
                                        && cl1.get(Calendar.MONTH) == cl2.get(Calendar.MONTH)) {//合并
                                    //合成当日数据
                                    KLineData resolverData = klineDatas.get(klineDatas.size() - 1);
                                    if (stock.getHighestPrice() > resolverData.getHighPrice()) {
                                        resolverData.setHighPrice(stock.getHighestPrice());
                                    }
                                    if (stock.getLowestPrice() < resolverData.getLowPrice()) {
                                        resolverData.setLowPrice(stock.getLowestPrice());
                                    }
                                    resolverData.setClose(stock.getLastPrice());
                                    resolverData.setCje(resolverData.getCje() + stock.getAmount());
                                    resolverData.setCjl(resolverData.getCjl() + stock.getVolume());
                                    resolverData.setTime(stock.getTime());

                                    resolverData.setChange((resolverData.getClose() - resolverData.getPreClose()));
                                    resolverData.setChangeRate((resolverData.getChange() / resolverData.getPreClose()) * 100);

                                } else {
                                    //合成当日数据
                                    KLineData resolverData = new KLineData(stock.getTradingDay(), stock.getTime(),
                                            stock.getOpenPrice(), stock.getLastPrice(), stock.getHighestPrice(),
                                            stock.getLowestPrice(), stock.getAmount(), stock.getVolume());

                                    if (!klineDatas.isEmpty()) {
                                        resolverData.setPreClose(klineDatas.get(klineDatas.size() - 1).getClose());
                                        resolverData.setChange((resolverData.getClose() - resolverData.getPreClose()));
                                        resolverData.setChangeRate((resolverData.getChange() / resolverData.getPreClose()) * 100);
                                    }
                                    klineDatas.add(resolverData);
                                }
                            }
                        } else if (request.getPeriod() == 13) {

                        } else if (request.getPeriod() == 15) {

                        }
                        // 5日平均线 10日平均线 20日平均线
                        double ma5 = 0, ma10 = 0, ma20 = 0;
                        double total5 = 0, total10 = 0, total20 = 0;
                        // Each running total adds the current close and, once its window is full,
                        // yields the average and subtracts the oldest close so that the next
                        // addition fills the next window. Example: closes 1, 2, 3, 4, 5 give ma5 =
                        // 15 / 5 = 3 at index 4, after which total5 drops to 14; bars before index
                        // 4, 9 or 19 carry 0 for any average they cannot fill yet.
                        for (int i = 0; i < klineDatas.size(); i++) {
                            // 日均线
                            total5 += klineDatas.get(i).getClose();
                            total10 += klineDatas.get(i).getClose();
                            total20 += klineDatas.get(i).getClose();
                            if (i >= 4) {
                                ma5 = total5 / 5;
                                // 减去移出窗口的收盘价
                                total5 -= klineDatas.get(i - 4).getClose();
                                if (i >= 9) {
                                    ma10 = total10 / 10;
                                    total10 -= klineDatas.get(i - 9).getClose();
                                    if (i >= 19) {
                                        ma20 = total20 / 20;
                                        total20 -= klineDatas.get(i - 19).getClose();
                                    }
                                }
                            }
                            // A new DayMovingAverage is set on every bar, replacing any averages
                            // that seeded bars already carried.
                            klineDatas.get(i).setDayMovingAverage(
                                    new KLineData.DayMovingAverage(ma5, ma10, ma20));
                        }
                        listener.onReceive(request.getId(), klineDatas);
                    } else {
                        listener.onReceive(request.getId(), new ArrayList<KLineData>());
                    }
                    break;
                }
                case 5: {
                    HttpResult result = (HttpResult) responseBody;
                    // Unlike case 2, the merged list is not stored back on the request, so each
                    // poll rebuilds from the original seed plus the whole server response for
                    // today.
                    if (result != null && result.getErrorCode() == 0) {
                        List<KLineData> klineDatas = new ArrayList<>();
                        if (request.getKLineDatas() != null) {
                            klineDatas.addAll(request.getKLineDatas());
                        }
                        if (result.getData() != null) {
                            KLineData kd;
                            for (int i = 0; i < result.getData().size(); i++) {
                                kd = ((HttpResult.Data) result.getData().get(i)).toKLineData();
                                if (!klineDatas.isEmpty()) {// 计算昨收及涨跌幅
                                    kd.setPreClose(klineDatas.get(klineDatas.size() - 1).getClose());
                                    kd.setChange((kd.getClose() - kd.getPreClose()));
                                    kd.setChangeRate((kd.getChange() / kd.getPreClose()) * 100);
                                }
                                klineDatas.add(kd);
                            }
                        }

                        // Averages run over the whole merged list, so today's bars are averaged
                        // together with the tail of the seeded history.
                        double ma5 = 0, ma10 = 0, ma20 = 0;
                        double total5 = 0, total10 = 0, total20 = 0;
                        for (int i = 0; i < klineDatas.size(); i++) {
                            // 日均线
                            total5 += klineDatas.get(i).getClose();
                            total10 += klineDatas.get(i).getClose();
                            total20 += klineDatas.get(i).getClose();
                            if (i >= 4) {
                                ma5 = total5 / 5;
                                // 减去移出窗口的收盘价
                                total5 -= klineDatas.get(i - 4).getClose();
                                if (i >= 9) {
                                    ma10 = total10 / 10;
                                    total10 -= klineDatas.get(i - 9).getClose();
                                    if (i >= 19) {
                                        ma20 = total20 / 20;
                                        total20 -= klineDatas.get(i - 19).getClose();
                                    }
                                }
                            }
                            klineDatas.get(i).setDayMovingAverage(
                                    new KLineData.DayMovingAverage(ma5, ma10, ma20));
                        }
                        listener.onReceive(request.getId(), klineDatas);
                    } else {
                        listener.onReceive(request.getId(), new ArrayList<KLineData>());
                    }
                    break;
                }

                // Unknown types deliver nothing and leave the request running.
                default:
                    break;
            }
        } else {// 没有监听器取消请求
            if (httpClient != null) {
                // Only the network side is cancelled; the entry in subscriptions stays, so
                // startSubscriptions would send it again.
                httpClient.cancel(request.getId(), true);
            }
        }
    }

    /**
     * 绑定响应监听器
     */
    protected void bindListener(int reqId, ReceiveListener listener) {
        // A null listener throws here, before anything is put into listeners.
        if (listener == null) {
            throw new IllegalArgumentException("onQuoteResponseListener is null!");
        }
        try {
            // 不重复添加监听器
            if (listeners.get(reqId) == null) {
                // A later listener for an id that is already bound is ignored, so the first one
                // keeps receiving.
                listeners.put(reqId, listener);
            }
        } catch (Exception e) {
            Log.e(TAG, "bindSubscriber put", e);
        }
    }

    /**
     * Responses that arrive afterwards find no listener and cancel their own requests, while
     * subscriptions keep every request for a later restart.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 解除响应监听器
     */
    protected void unbindListener(int reqId) {
        listeners.remove(reqId);
    }

    /**
     * 取消订阅主题
     */
    public void removeSubscription(int reqId) {
        // 移除请求队列
        if (reqId > 0) {
            // Reached only for positive ids, so the -1 returned when config was missing is
            // ignored.
            subscriptions.remove(reqId);
            unbindListener(reqId);
            httpClient.cancel(reqId, true);
        }
    }

    /**
     * 取消所有订阅主题
     */
    public void unsubscribeAndClear() {
        // Each stored id is cancelled, and cancelAll then also covers requests no longer in
        // subscriptions. The client stays up, so new subscriptions still go through it while
        // active.
        for (int i = 0; i < subscriptions.size(); i++) {
            if (httpClient != null) {
                httpClient.cancel(subscriptions.keyAt(i), true);
            }
        }
        subscriptions.clear();
        listeners.clear();
        if (httpClient != null) {
            httpClient.cancelAll();
        }
    }

    /**
     * 重启
     */
    public void startSubscriptions() {
        // active is set first, even when config is missing and nothing gets replayed.
        active = true;

        if (config != null) {
            // http请求线程依赖行情配置存在
            if (httpClient != null) {
                // The old client is cancelled and shut down before a new one is built, so each
                // stored request is sent from the new client alone.
                httpClient.cancelAll();
                httpClient.shutdown();
            }
            httpClient = PollingHttpClient.newInstance(subscriberName);
            // 立即执行请求
            for (int i = 0; i < subscriptions.size(); i++) {
                execute(subscriptions.valueAt(i));
            }
        }
    }

    /**
     * 暂停
     */
    public void stopSubscriptions() {
        active = false;
        // Subscriptions are kept so a later startSubscriptions can restart them; only the network work stops.
        for (int i = 0; i < subscriptions.size(); i++) {
            // Each stored id is cancelled before cancelAll and shutdown; the shut-down client
            // stays in httpClient until startSubscriptions replaces it.
            if (httpClient != null)
                httpClient.cancel(subscriptions.keyAt(i), true);
        }
        if (httpClient != null) {
            httpClient.cancelAll();
            httpClient.shutdown();
        }
    }

    /**
     * 清除状态
     */
    public void clearState() {
        // Only the maps are cleared; the client and any polling stay up, and later responses
        // cancel themselves in dispatchResponse because no listener remains.
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * 重置
     */
    public void release() {
        // Unlike stopSubscriptions, this discards the stored requests, so startSubscriptions has
        // nothing to replay. active is left as it was.
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (listeners != null) {
            listeners.clear();
        }
        // The client is not replaced here; startSubscriptions creates the next one.
        if (httpClient != null) {
            httpClient.cancelAll();
            httpClient.shutdown();
        }
    }
}
