/*
 * Keeps a table of quote requests sent over a shared QuoteBridge connection and turns the protobuf
 * replies into model objects for per-request listeners. Most request methods build a protobuf
 * request and pass it through sendRequest to dispatchRequest. That wraps it in a BaseMsg with a
 * request id, stores it as a QuoteResponse keyed by that id, registers the listener, binds this
 * subscriber on the connection and enqueues the message only while running. Replies come back
 * through parseResponse, which decodes the body by message id, merges it into the stored entry and
 * returns a result that dispatchResult hands to the listener. startSubscriptions and
 * stopSubscriptions resend or cancel all stored entries under the connection's lock, so stored
 * requests outlive a stop. requestManager is given the same connection and follows each lifecycle
 * call.
 */
package com.lorneza.app.stock.quote2;

import android.util.SparseArray;

import com.lorneza.app.stock.api.fundamental.FundamentalApi;
import com.lorneza.app.stock.frequency.FrequencySettingsHolder;
import com.lorneza.app.stock.quote.QuoteHttpClient;
import com.lorneza.app.stock.quote.QuoteHttpSubscriber;
import com.lorneza.app.stock.model.Broker;
import com.lorneza.app.stock.model.Index;
import com.lorneza.app.stock.model.KLineData;
import com.lorneza.app.stock.model.Mmp;
import com.lorneza.app.stock.model.Stock;
import com.lorneza.app.stock.model.Tick;
import com.lorneza.app.stock.model.TimeData;
import com.lorneza.app.stock.protobuf.BaseProto;
import com.lorneza.app.stock.protobuf.MsgIDProto;
import com.lorneza.app.stock.protobuf.quote.Service;
import com.google.gson.Gson;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.TimeUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Quote Hq
 */

public class QuoteSubscriber {
    /**
     * Log tag for exceptions caught while walking the subscription table.
     */
    private static final String TAG = "QuoteSubscriber";

    /**
     * Shared bridge that carries every message; the same object is also the lock held while
     * subscriptions is iterated or an entry is removed.
     */
    private QuoteBridge connection;
    /**
     * Request id to QuoteResponse: the original message plus the stock and the accumulated ticks,
     * minute or K-line lists, kept so the request can be resent and later replies merged onto
     * earlier data.
     */
    private SparseArray<QuoteResponse> subscriptions;
    /**
     * Request id to listener. parseResponse returns null for any id with no listener here, so
     * removing a listener silences replies even while the subscription entry remains.
     */
    private SparseArray<ReceiveListener> responseListeners;
    /**
     * Label used by toString and formatLog, and passed to requestManager when it is created.
     */
    private String name;
    /**
     * Gate for traffic: dispatchRequest enqueues only while true and parseResponse ignores replies
     * while false. startSubscriptions sets it and stopSubscriptions clears it.
     */
    private boolean running;
    private boolean paused;
    /**
     * Companion created with the same name; it receives the connection and is forwarded start,
     * stop, unsubscribe, release and clear calls, plus stock-info requests and ids above 2000000
     * in removeSubscription.
     */
    private QuoteHttpSubscriber requestManager;
    /**
     * Notified by resume and pause; nothing else in this class calls it.
     */
    private ConnectionListener stateListener;
    private static final boolean DEBUG= false;
    private static final boolean VERBOSE= false;

    /**
     * Starts with empty tables and no connection, so setConnection has to be called before
     * requests can be sent.
     */
    public QuoteSubscriber(String name){
        this.name = name;
        subscriptions = new SparseArray();
        responseListeners = new SparseArray<>();
        requestManager = new QuoteHttpSubscriber(name);
    }

    @Override
    public String toString() {
        return "QuoteSubscriber["+this.name+"]";
    }

    /**
     * Gives requestManager the same bridge so both share one connection. Stored subscriptions are
     * not resent here; startSubscriptions does that.
     */
    protected void setConnection(QuoteBridge connection){
        this.connection = connection;
        requestManager.setConnection(connection);
    }

    public void setStateListener(ConnectionListener stateListener) {
        this.stateListener = stateListener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only notifies the state listener of a connection; it sends nothing and leaves running
     * unchanged.
     */
    public void resume(){
        paused=true;
        if(stateListener!=null)
            stateListener.onConnected();
    }

    /**
     * Only notifies the state listener of a disconnection; running and the stored subscriptions
     * stay as they are, and nothing is cancelled on the server.
     */
    public void pause(){
        paused=false;
        if(stateListener!=null)
            stateListener.onDisconnected();
    }

    /**
     * Drops every listener here and in requestManager but keeps the subscriptions, so server
     * updates may keep arriving while parseResponse returns null for each of them.
     */
    public void clearListeners(){
        if(responseListeners!=null)
            responseListeners.clear();
        if(requestManager!=null) {
            requestManager.clearListeners();
        }
    }
    /**
     * Sends cancels only when running and at least one entry is stored, then empties both tables
     * whatever the outcome, leaving nothing to resend on a later start.
     */
    public void release() {
        if(running&&subscriptions.size()>0) {
            unsubscribeAndClear();
        }
        subscriptions.clear();
        responseListeners.clear();
        if(requestManager!=null){
            requestManager.release();
        }
    }

    /**
     * Sends a cancel and unbinds each stored entry while holding the connection lock, then clears
     * requestManager and both tables. An exception in the loop is logged and the tables are still
     * cleared. With no connection, nothing at all happens, not even clearing.
     */
    public void unsubscribeAndClear() {
        if (connection != null) {
            try {
                synchronized (connection) {
                    // The instanceof test also passes over any null value.
                    for (int i = 0; i < subscriptions.size(); i++) {
                        Object object = subscriptions.valueAt(i);
                        if (object instanceof QuoteResponse) {
                            unsubscribeEntry((QuoteResponse) object);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
            if(requestManager!=null) {
                requestManager.unsubscribeAndClear();
            }
            subscriptions.clear();
            responseListeners.clear();
        }
    }

    /**
     * Re-enqueues the stored original message under the same id and rebinds it. An unknown id
     * yields a null entry, which subscribeEntry ignores. The running flag is not checked here.
     */
    public void subscribe(int reqId) {
        QuoteResponse entry = subscriptions.get(reqId);
        subscribeEntry(entry);
    }

    /**
     * The entry stays in subscriptions, so a later subscribe or startSubscriptions can send it
     * again.
     */
    public void unsubscribe(int reqId) {
        QuoteResponse entry = subscriptions.get(reqId);
        unsubscribeEntry(entry);
    }

    /**
     * Ids greater than 2000000 are handed to requestManager; for example 2000001 goes there while
     * 2000000 is cancelled and removed here.
     */
    public void removeSubscription(int reqId) {
        if(reqId>2000000){
            if(requestManager!=null) {
                requestManager.removeSubscription(reqId);
            }
        }else {
            // The cancel is sent before the entry is removed, because unsubscribe looks the entry
            // up by id to build the cancel message.
            unsubscribe(reqId);
            responseListeners.remove(reqId);
            // Without a connection the listener is still removed, but the entry is left in
            // subscriptions.
            if (connection != null) {
                synchronized (connection) {
                    subscriptions.remove(reqId);
                }
            }
        }
    }

    /**
     * Sets running inside the lock before resending, so requests dispatched afterwards are
     * enqueued directly. Every stored entry is sent again, and a second call sends them all a
     * second time. requestManager is started after the lock is released.
     */
    public void startSubscriptions() {
        if (connection != null) {
            try {
                synchronized (connection) {
                    running = true;
                    for (int i = 0; i < subscriptions.size(); i++) {
                        Object object = subscriptions.valueAt(i);
                        if (object instanceof QuoteResponse) {
                            subscribeEntry((QuoteResponse) object);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure part-way through the loop is logged; entries after the failing one are
                // not resent on this call, but running is already true.
                Log.e(TAG, "" + e.getMessage(), e);
            }
            if(requestManager!=null){
                requestManager.startSubscriptions();
            }
        }
    }

    /**
     * Does nothing unless running. It clears running so later requests are stored but not sent,
     * and it cancels each entry while keeping it stored for the next start.
     */
    public void stopSubscriptions() {
        if (connection != null&&running) {
            try {
                synchronized (connection) {
                    running = false;
                    for (int i = 0; i < subscriptions.size(); i++) {
                        Object object = subscriptions.valueAt(i);
                        if (object instanceof QuoteResponse) {
                            unsubscribeEntry((QuoteResponse) object);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
            if(requestManager!=null){
                requestManager.stopSubscriptions();
            }
        }
    }



    /**
     * Sends the entry's original message, with the same request id, and binds that id to this
     * subscriber so replies are routed back here. A null entry is skipped. The connection is used
     * without a null check.
     */
    private void subscribeEntry(QuoteResponse entry) {
        if (entry != null) {
            connection.enqueue(entry.getMsg());
            connection.bindSubscriber(entry.getReqId(),this);
        }
    }

    /**
     * QuoteProcessor.unsubscribe builds a cancel from the original message. When it returns null
     * or the message cannot be parsed, nothing is sent, but the id is still unbound.
     */
    private void unsubscribeEntry(QuoteResponse entry) {
        if (connection != null && entry!= null) {
            try {
                BaseProto.BaseMsg unsubscribe = QuoteProcessor.unsubscribe(entry.getMsg());
                if (unsubscribe != null)
                    connection.enqueue(unsubscribe);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            if(connection!=null) {
                connection.unbindSubscriber(entry.getReqId(), this);
            }
        }
    }

    /**
     * A null listener is rejected before anything is stored, which also stops dispatchRequest
     * before the entry is created. A second listener for the same id replaces the first.
     */
    protected void addResponseListener(int reqid, ReceiveListener onQuoteResponseListener) {
        if (onQuoteResponseListener == null) {
            throw new IllegalArgumentException("onQuoteResponseListener is null!");
        }
        responseListeners.put(reqid, onQuoteResponseListener);
    }

    protected void removeResponseListener(int reqid) {
        responseListeners.remove(reqid);
    }

    /**
     * Builds "name CODE.MARKET tag:method reqId=N:data time=T", with DELAY_ put before the market
     * for delayed stocks. For example, name "main", code "ABC", market "XX" delayed, tag "rsp",
     * method "dyna", reqId 5 and data "ok" give "main ABC.DELAY_XX rsp:dyna reqId=5:ok time=…". A
     * null stock leaves that part empty.
     */
    private String formatLog(Stock stock, String tag,String method, int reqId,String data){
        StringBuilder sb=new StringBuilder(name).append(" ")
                .append(stock!=null?stock.getCode()+"."+(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket()):"")
                .append(" "+tag)
                .append(":"+method)
                .append(" reqId="+reqId)
                .append(":"+data)
                .append(" time="+ TimeUtils.getCurrentTime());
        return sb.toString();
    }
    /**
     * A result for an id with no registered listener is dropped.
     */
    protected void dispatchResult(int reqId, Object response) {
        if (responseListeners.get(reqId) != null) {
            ReceiveListener listener = responseListeners.get(reqId);
            if (listener != null)
                listener.onReceive(reqId, response);
        }
    }

    /**
     * Returns null when stopped, when no listener is registered, for an unhandled message id or
     * for any result other than ErrServiceOK, so callers must treat null as nothing to deliver.
     * Body parse errors are thrown to the caller.
     */
    protected Object parseResponse(int reqId, BaseProto.BaseMsg msg) throws InvalidProtocolBufferException {
        if(!running){
            return null;
        }
        Service.ServiceError error;

        MsgIDProto.EnumMsgID msgID = msg.getHead().getMsgID();
        if (responseListeners.get(reqId) == null) return null;
        QuoteResponse entry = subscriptions.get(reqId);

        // Every case follows one pattern: parse the body into its response type; on ErrServiceOK
        // return the processed result; on ErrServiceAlreadySubscribe send a cancel and resend the
        // stored request; any other error falls through to null.
        switch (msgID) {
            case Msg_Quotation_RspInstrumentList: {//股票列表解析
                // This case does not read entry, so it works for requests dispatched without a
                // stock.
                Service.ResponseInstrumentList response = Service.ResponseInstrumentList.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应

                    return QuoteProcessor.toInstrumentList(response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    // unsubscribe sends the cancel and subscribe resends the original message
                    // under the same id; this call returns null, and data comes with the next
                    // reply.
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspInstrumentStatus: {//股票状态
                Service.ResponseInstStatus response = Service.ResponseInstStatus.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // The Stock passed at request time is stored in the entry and handed to
                    // QuoteProcessor here, so replies are applied against the caller's own object.
                    return QuoteProcessor.applyInstrumentStatus(entry.getStock(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspStatic: {//股票静态数据
                Service.ResponseStatic response = Service.ResponseStatic.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    return QuoteProcessor.applyStatic(entry.getStock(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspStatistics: {//股票统计数据
                Service.ResponseStatistics response = Service.ResponseStatistics.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    return QuoteProcessor.applyStatistics(entry.getStock(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspDyna: {//股票动态数据
                Service.ResponseDyna response = Service.ResponseDyna.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    return QuoteProcessor.applyDyna(entry.getStock(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspMMP: {// 买卖盘
                Service.ResponseMmp response = Service.ResponseMmp.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // Plain order-book reply, reached from requestMmp for markets that are US or
                    // HS.
                    return QuoteProcessor.toMmpList(entry.getStock(),response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspLevel2: {// 买卖盘
                Service.ResponseLevel2 response = Service.ResponseLevel2.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // Level-2 reply, reached from requestLevel2 and from requestMmp for other
                    // markets.
                    return QuoteProcessor.toLevel2MmpList(entry.getStock(),response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspTick: {// tick
                Service.ResponseTick response = Service.ResponseTick.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // The ticks seeded into the entry at dispatch are passed in. Unlike the minute
                    // and K-line cases, the merged list is not written back to the entry.
                    return QuoteProcessor.mergeTicks(entry.getStock(), entry.getTicks(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspMin: {//分时
                Service.ResponseMin response = Service.ResponseMin.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // The merged list is written back to the entry so the next incremental reply
                    // merges onto it; the first argument is false here and true for the pre- and
                    // post-market cases.
                    List<TimeData> list=QuoteProcessor.mergeMinData(false, entry.getStock(), entry.getTimeDataList(), response);
                    entry.setTimeDataList(list);
                    return list;
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspKline: {//K线
                Service.ResponseKline response = Service.ResponseKline.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // entry.getPeriod() holds the K-line period that requestKLine passed as the
                    // limit, and the merged bars are stored back for the next merge.
                    List<KLineData> list = QuoteProcessor.mergeKlines(entry.getStock(), entry.getKLines(), entry.getPeriod(), response);
                    entry.setKLines(list);
                    return list;
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspBrokerRow: {// 经纪表
                Service.ResponseBrokerRow response = Service.ResponseBrokerRow.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // The reply is turned into a broker list using the entry's stock, as requested
                    // by requestBrokers.
                    return QuoteProcessor.toBrokerList(entry.getStock(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;

            }
            case Msg_Quotation_RspDynaPre: {//股票动态数据
                Service.ResponseDyna response = Service.ResponseDyna.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // Same ResponseDyna body as the regular dynamic case, but routed to the
                    // pre-market processor.
                    return QuoteProcessor.applyPreMarket(entry.getStock(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspDynaPost: {//股票动态数据
                Service.ResponseDyna response = Service.ResponseDyna.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {//成功响应
                    // Same ResponseDyna body again, routed to the post-market processor.
                    return QuoteProcessor.applyPostMarket(entry.getStock(), response);
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspMinPre: {// 盘前
                Service.ResponseMin response = Service.ResponseMin.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {
                    // Pre- and post-market replies read and write the same timeDataList field that
                    // regular minute data uses in its own entries.
                    List<TimeData> list=QuoteProcessor.mergeMinData(true,entry.getStock(),entry.getTimeDataList(), response);
                    entry.setTimeDataList(list);
                    return list;
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
            case Msg_Quotation_RspMinPost: {// 盘后
                Service.ResponseMin response = Service.ResponseMin.parseFrom(msg.getBody().getMsgData());
                error = response.getResult();
                if (error == Service.ServiceError.ErrServiceOK) {
                    List<TimeData> list=QuoteProcessor.mergeMinData(true,entry.getStock(),entry.getTimeDataList(), response);
                    entry.setTimeDataList(list);
                    return list;
                } else if (error == Service.ServiceError.ErrServiceAlreadySubscribe) {
                    //重新订阅一次
                    unsubscribe(reqId);
                    subscribe(reqId);
                }
                break;
            }
        }
        // Reached for message ids without a case and for error results other than the ones handled
        // above.
        return null;
    }


    protected void onRequestError(int reqId, Exception e){
        if(!running){
            return ;
        }
        ReceiveListener listener = responseListeners.get(reqId);
        if (listener != null && listener != null) {
        }
    }

    /**
     * One-shot (SubNone) list request for ids startID to endID, sorted on "UPDOWN" in the
     * direction given by asc. The industry field is set only for a non-null, non-empty sector. No
     * stock is stored, so the entry carries only the message.
     */
    public long requestInstrumentList(String market,String sector,int startID,int endID,int asc,ReceiveListener<List<String>> listener) {
        //订阅股票列表
        Service.RequestInstrumentList request;
        if(sector!=null&&!"".equals(sector)) {
            request = Service.RequestInstrumentList.newBuilder()
                    .setMarket(market)//市场
                    .setIndustry(sector)
                    .setSub(Service.SubType.SubNone)//订阅
                    .setStartID(startID)
                    .setEndID(endID)
                    .setSortField("UPDOWN")
                    .setOrderBy(asc)
                    .build();
        }else{
            request = Service.RequestInstrumentList.newBuilder()
                    .setMarket(market)//市场
                    .setSub(Service.SubType.SubNone)//订阅
                    .setStartID(startID)
                    .setEndID(endID)
                    .setSortField("UPDOWN")
                    .setOrderBy(asc)
                    .build();
        }
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqInstrumentList, request.toByteString(), null, null, listener);
    }

    /**
     * Delayed stocks have DELAY_ put before the market; for example, market "XX" becomes
     * "DELAY_XX". isSub picks SubOn for streamed updates or SubNone for a single reply. Returns
     * the request id, or -1 without a connection. The request methods below build their market and
     * subscription fields in the same way.
     */
    public long requestStatic(Stock stock,boolean isSub,ReceiveListener<Stock> listener) {
        Service.RequestStatic request = Service.RequestStatic.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqStatic, request.toByteString(), stock, null, listener);
    }

    /**
     * Statistics request; the reply is applied to the same stock by the RspStatistics case.
     */
    public long requestStatistics(Stock stock,boolean isSub,ReceiveListener<Stock> listener) {
        Service.RequestStatistics request = Service.RequestStatistics.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .build();

        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqStatistics, request.toByteString(), stock, null, listener);
    }

    /**
     * Instrument-status request; the reply goes through applyInstrumentStatus in parseResponse.
     */
    public long requestInstStatus(Stock stock,boolean isSub,ReceiveListener<Stock> listener) {
        Service.RequestInstStatus request = Service.RequestInstStatus.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .build();

        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqInstrumentStatus, request.toByteString(), stock, null, listener);
    }

    /**
     * The push frequency is read from FrequencySettingsHolder on each call and mapped to the
     * protobuf enum with FrequencyType.valueOf, so a settings change affects only later requests.
     */
    public long requestDyna(Stock stock,boolean isSub,ReceiveListener<Stock> listener) {
        Service.RequestDyna request = Service.RequestDyna.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getDynaFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqDyna, request.toByteString(), stock, null, listener);
    }
    /**
     * Fetches fundamental data as JSON, parses it into Index with Gson and copies NAV, profit and
     * total-share figures onto the stock inside the callback. No request id or listener is
     * involved, so callers are not told when the stock changes. Parse or read errors are logged,
     * and network failures are ignored.
     */
    public void loadIndexInfo(final Stock stock) {
        Retrofit retrofit = QuoteHttpClient.newJsonRetrofit(connection.getContext(), "http://test-quotes.example:8642", true, connection.getCacheDir());

        retrofit.create(FundamentalApi.class)
                .getFundamentalInfo(stock.getMarket(), stock.getCode())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response != null && response.body() != null) {
                                // the body can only be read once
                                String body = response.body().string();
                                Index index = new Gson().fromJson(body, Index.class);
                                Log.e("response:" + body);
                                stock.setNAV(index.getNAV());
                                stock.setNetProfTTM(index.getNetProfTTM());
                                stock.setNetProfNew(index.getNetProfNew());
                                stock.setSharesOut(index.getTotalShare());
                            }
                        } catch (Exception e) {
                            Log.v("getIndexs failure exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }
    /**
     * Same body as requestDyna, with the same dyna frequency setting, but sent under the
     * pre-market message id.
     */
    public long requestDynaPre(Stock stock,boolean isSub,ReceiveListener<Stock> listener) {
        Service.RequestDyna request = Service.RequestDyna.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getDynaFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqDynaPre, request.toByteString(), stock, null, listener);
    }

    /**
     * Post-market variant; unlike the pre-market request it uses the extended-hours frequency
     * setting.
     */
    public long requestDynaPost(Stock stock,boolean isSub,ReceiveListener<Stock> listener) {
        Service.RequestDyna request = Service.RequestDyna.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getExtendedHoursFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqDynaPost, request.toByteString(), stock, null, listener);
    }

    /**
     * With endId above zero, the request pages back from that id without subscribing; with zero or
     * less, it subscribes to the live stream with no end id. Both branches pass a limit of -100.
     */
    public long requestTicks(Stock stock,long endId,ReceiveListener<List<Tick>> listener) {
        Service.RequestTick request;
        if(endId>0){
            request = Service.RequestTick.newBuilder()
                    .setInstrument(stock.getCode())//代码
                    .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())//市场
                    .setSub(Service.SubType.SubNone)//订阅
                    .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getTickFrequency()))
                    .setEndID(endId)//结束ID
                    .setLimits(-100)//最大个数
                    .build();
        }else{
            request = Service.RequestTick.newBuilder()
                    .setInstrument(stock.getCode())//代码
                    .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())//市场
                    .setSub(Service.SubType.SubOn)//订阅
                    .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getTickFrequency()))
                    .setLimits(-100)//最大个数
                    .build();
        }
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqTick, request.toByteString(), stock, null, listener);
    }

    /**
     * Asks for ticks from startId onward with a limit of 0; isSub decides whether the stream
     * continues after the reply.
     */
    public long requestTicksFrom(Stock stock,boolean isSub,long startId,ReceiveListener<List<Tick>> listener) {
        Service.RequestTick request = Service.RequestTick.newBuilder()
                .setInstrument(stock.getCode())//代码
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())//市场
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)//订阅
                .setStartID(startId)//起始ID
                .setLimits(0)//最大个数
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getTickFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqTick, request.toByteString(), stock, null, listener);
    }

    /**
     * Markets that are neither US nor HS get a Level-2 request; the rest send a body built with
     * the RequestMin builder under the ReqMMP message id. Both use the mmp frequency setting.
     */
    public long requestMmp(Stock stock,boolean isSub,ReceiveListener<List<Mmp>> listener) {
        boolean isLevel2= !stock.isUsExchange() &&!stock.isHsExchange();
        if(isLevel2){
            Service.RequestLevel2 request = Service.RequestLevel2.newBuilder()
                    .setInstrument(stock.getCode())
                    .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                    .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                    .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getMmpFrequency()))
                    .build();
            return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqLevel2, request.toByteString(), stock, null, listener);
        }else {
            Service.RequestMin request = Service.RequestMin.newBuilder()
                    .setInstrument(stock.getCode())
                    .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                    .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                    .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getMmpFrequency()))
                    .build();
            return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqMMP, request.toByteString(), stock, null, listener);
        }
    }

    /**
     * Always sends a Level-2 request, whatever the market, with the same mmp frequency setting as
     * requestMmp.
     */
    public long requestLevel2(Stock stock,boolean isSub,ReceiveListener<List<Mmp>> listener) {
        Service.RequestLevel2 request = Service.RequestLevel2.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getMmpFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqLevel2, request.toByteString(), stock, null, listener);
    }

    /**
     * The given list is stored in the entry as the base for merging, but only when the listener's
     * declared type resolves to TimeData in dispatchRequest.
     */
    public long requestMinPre(Stock stock,boolean isSub,List<TimeData> list,ReceiveListener<List<TimeData>> listener) {
        Service.RequestMin request = Service.RequestMin.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getExtendedHoursFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqMinPre, request.toByteString(), stock, list, listener);
    }

    /**
     * Post-market minute request, built the same way as the pre-market one with the extended-hours
     * frequency.
     */
    public long requestMinPost(Stock stock,boolean isSub,List<TimeData> list,ReceiveListener<List<TimeData>> listener) {
        Service.RequestMin request = Service.RequestMin.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub?Service.SubType.SubOn:Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getExtendedHoursFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqMinPost, request.toByteString(), stock, list, listener);
    }

    /**
     * Regular-session minute request using the min frequency setting; the reply is merged with the
     * flag false.
     */
    public long requestMin(Stock stock,boolean isSub,List<TimeData> list,ReceiveListener<List<TimeData>> listener) {
        Service.RequestMin request = Service.RequestMin.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getMinFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqMin, request.toByteString(), stock, list, listener);
    }


    /**
     * Reserves an id first and returns it at once. An HTTP history call for the stock's trading
     * day is merged from scratch, a non-empty result goes to the listener, and then the live
     * request is sent under the same id, seeded with that data. A null body or an IOException,
     * which includes protobuf parse errors, delivers an empty list and sends no live request. A
     * network failure sends the live request unseeded.
     */
    public long requestMinViaHttp(final Stock stock,final boolean isSub,final List<TimeData> list,final ReceiveListener<List<TimeData>> listener) {
        if(connection==null)return -1;
        final int reqId=connection.nextQuoteReqId();
        Retrofit retrofit = QuoteHttpClient.newRetrofit(connection.getContext(), connection.getHttpUrl(), true, connection.getCacheDir());
        retrofit.create(FundamentalApi.class)
                .getHttpHistory(stock.getMarket(), stock.getCode(),"MIN","0",""+stock.getTradingDay(),"-4")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if(response!=null&&response.body()!=null){
                                Service.ResponseMin min=Service.ResponseMin.parseFrom(ByteString.copyFrom(response.body().bytes()));
                                List<TimeData> data=QuoteProcessor.mergeMinData(false,stock,null, min);
                                if(data!=null&&!data.isEmpty())
                                    listener.onReceive(reqId,data);
                                // Sent even when the history is empty or null, so the live
                                // subscription starts either way.
                                sendHttpRequest(data);
                            }else{
                                listener.onReceive(reqId,new ArrayList<TimeData>());
                            }
                        } catch (IOException e) {
                            listener.onReceive(reqId,new ArrayList<TimeData>());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        sendHttpRequest(null);
                    }

                    // Reuses the reserved id, so the listener receives the HTTP result and the
                    // later live updates under one id.
                    private void sendHttpRequest(List<TimeData> list){
                        Service.RequestMin request = Service.RequestMin.newBuilder()
                                .setInstrument(stock.getCode())
                                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                                .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getMinFrequency()))
                                .build();
                        sendRequestWithId(reqId, MsgIDProto.EnumMsgID.Msg_Quotation_ReqMin, request.toByteString(), stock, list, listener);
                    }
                });
        return reqId;
    }

    /**
     * Reserves an id, fetches up to the "-1500" history window for the period, ending at the
     * stock's time or at the current time in seconds, then sends the live request under the same
     * id. That request is seeded with the fetched bars and carries kline as the limit, which
     * becomes the entry's period.
     */
    public long requestKLine(final Stock stock,final boolean isSub,final int kline,final ReceiveListener<List<KLineData>> listener) {
        if (connection == null) return -1;
        final int reqId = connection.nextQuoteReqId();
        Retrofit retrofit = QuoteHttpClient.newRetrofit(connection.getContext(), connection.getHttpUrl(), true, connection.getCacheDir());
        retrofit.create(FundamentalApi.class)
                .getHttpPeriodHistory(stock.getMarket(), stock.getCode(), "KLINE",Service.PeriodType.valueOf(kline).name().toUpperCase(), "0",""+(stock.getTime()>0?stock.getTime():System.currentTimeMillis()/1000),"-1500")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if(response!=null&&response.body()!=null){
                                Service.ResponseKline resp=Service.ResponseKline.parseFrom(ByteString.copyFrom(response.body().bytes()));
                                List<KLineData> data=QuoteProcessor.mergeKlines(stock,null,kline,resp);
                                long endid=0;
                                if(data!=null&&!data.isEmpty()) {
                                    // The last fetched bar's time becomes the start of the live
                                    // request; an empty or null result leaves it at 0.
                                    endid = data.get(data.size()- 1).getTime();
                                }
                                Service.RequestKline request;
                                // Periods below 10 ask the server to begin at endid; other periods
                                // leave the begin time unset.
                                if(kline<10) {
                                    request = Service.RequestKline.newBuilder()
                                            .setInstrument(stock.getCode())
                                            .setMarket(stock.isDelay() ? "DELAY_" + stock.getMarket() : stock.getMarket())
                                            .setPeriod(Service.PeriodType.valueOf(kline))
                                            .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                                            .setBegintime(endid)
                                            .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getKLineFrequency()))
                                            .build();
                                }else{
                                    request = Service.RequestKline.newBuilder()
                                            .setInstrument(stock.getCode())
                                            .setMarket(stock.isDelay() ? "DELAY_" + stock.getMarket() : stock.getMarket())
                                            .setPeriod(Service.PeriodType.valueOf(kline))
                                            .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                                            .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getKLineFrequency()))
                                            .build();
                                }
                                sendRequestWithIdLimit(reqId, MsgIDProto.EnumMsgID.Msg_Quotation_ReqKline, request.toByteString(), stock, data,kline, listener);
                            }else{
                                // A null body delivers an empty list and no live request is sent.
                                listener.onReceive(reqId,new ArrayList<KLineData>());
                            }
                        } catch (IOException e) {
                            listener.onReceive(reqId,new ArrayList<KLineData>());
                        }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // When the history call fails, the live request begins at 0 and carries no
                        // seed bars.
                        Service.RequestKline request = Service.RequestKline.newBuilder()
                                    .setInstrument(stock.getCode())
                                    .setMarket(stock.isDelay() ? "DELAY_" + stock.getMarket() : stock.getMarket())
                                    .setPeriod(Service.PeriodType.valueOf(kline))
                                    .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                                    .setBegintime(0)
                                    .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getKLineFrequency()))
                                    .build();
                        sendRequestWithIdLimit(reqId, MsgIDProto.EnumMsgID.Msg_Quotation_ReqKline, request.toByteString(), stock, null,kline, listener);
                    }
                });
        return reqId;
    }

    /**
     * Delegated to requestManager, which allocates and tracks this id itself.
     */
    public long requestStockInfo(Stock stock,boolean isCache,ReceiveListener<Stock> listener){
        return requestManager.requestStockInfo(stock,isCache,listener);
    }

    /**
     * Broker-row request using the broker frequency setting; the reply is handled by the
     * RspBrokerRow case.
     */
    public long requestBrokers(Stock stock,boolean isSub,ReceiveListener<List<Broker>> listener) {
        Service.RequestBrokerRow request = Service.RequestBrokerRow.newBuilder()
                .setInstrument(stock.getCode())
                .setMarket(stock.isDelay()?"DELAY_"+stock.getMarket():stock.getMarket())
                .setSub(isSub ? Service.SubType.SubOn : Service.SubType.SubNone)
                .setFrequency(Service.FrequencyType.valueOf(FrequencySettingsHolder.getInstance().getBrokerFrequency()))
                .build();
        return sendRequest(MsgIDProto.EnumMsgID.Msg_Quotation_ReqBrokerRow, request.toByteString(), stock, null, listener);
    }

    /**
     * Takes a fresh id from the connection; -1 means no connection and nothing was stored.
     */
    private <T> long sendRequest(MsgIDProto.EnumMsgID msgId, ByteString bs, Stock stock, List list,ReceiveListener<T> listener) {
        if (connection == null) return -1;
        return dispatchRequest(QuoteProcessor.buildBaseMsg(connection.nextQuoteReqId(), msgId, bs), stock,list,-1, listener);
    }

    /**
     * Uses an id reserved earlier by an HTTP-first path instead of allocating a new one.
     */
    private <T> long sendRequestWithId(int reqId, MsgIDProto.EnumMsgID msgId, ByteString bs, Stock stock, List list,ReceiveListener<T> listener) {
        if (connection == null) return -1;
        return dispatchRequest(QuoteProcessor.buildBaseMsg(reqId, msgId, bs), stock,list,-1, listener);
    }

    /**
     * The limit carries a K-line period into the stored entry; the other send paths pass -1.
     */
    private <T> long sendRequestWithIdLimit(int reqId, MsgIDProto.EnumMsgID msgId, ByteString bs, Stock stock, List list,int limit,ReceiveListener<T> listener) {
        if (connection == null) return -1;
        return dispatchRequest(QuoteProcessor.buildBaseMsg(reqId, msgId, bs), stock,list,limit, listener);
    }

    /**
     * The id is read from the message head and cast to int. The listener is registered first, so a
     * null listener throws before anything is stored. The entry is stored and bound even when not
     * running, so startSubscriptions sends it later. A reused id replaces the earlier entry and
     * listener.
     */
    private long dispatchRequest(BaseProto.BaseMsg msg , Stock stock, List list,int limit,ReceiveListener listener) {
        if(connection==null) return -1;
        int reqId=(int)msg.getHead().getReqID();
        addResponseListener(reqId, listener);
        QuoteResponse response;
        if(stock!=null){
            response=new QuoteResponse(stock,msg,reqId);
            if(list!=null&&list instanceof List){
                // The raw class of the listener's first generic interface decides which field the
                // seed list fills; any other type leaves the entry unseeded.
                Class clazz=QuoteProcessor.getRawClass(listener.getClass().getGenericInterfaces()[0]);
                if(clazz==KLineData.class){
                    response.setKLines(list);
                }else if(clazz==TimeData.class){
                    response.setTimeDataList(list);
                }else if(clazz==Tick.class){
                    response.setTicks(list);
                }
            }
            // The -1 passed by the plain send paths leaves the period unset.
            if(limit>0){
                response.setPeriod(limit);
            }
        }else{
            // Requests without a stock, such as the instrument list, store only the message and
            // id.
            response=new QuoteResponse(msg,reqId);
        }
        subscriptions.put(reqId, response);
        connection.bindSubscriber(reqId, this);
        // While stopped the message is only stored; startSubscriptions sends it when the
        // subscriber starts again.
        if (running) {
            connection.enqueue(msg);
        }
        return reqId;
    }
}
