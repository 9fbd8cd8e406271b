/*
 * Keeps one process-wide socket connection to the quote server and routes protobuf messages
 * between it and QuoteSubscriber objects. init must run first, since it stores the Context and
 * creates the subscriber list, the request-id map and the outgoing queue that connect, disconnect
 * and every subscriber method use. Outgoing messages go into pendingMsgs through enqueue, and the
 * SocketProtobufHandler built in doConnect polls them. Each incoming message is parsed by the
 * subscriber bound to its request id and then handed back to that subscriber. A ConnectState field
 * decides when to reconnect automatically; the handler callbacks, disconnect and a connectivity
 * receiver update it.
 */
package com.lorneza.app.stock.quote2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.lorneza.app.stock.ServerConfig;
import com.lorneza.app.stock.frequency.FrequencySettingsHolder;
import com.lorneza.app.stock.socket.SocketClient;
import com.lorneza.app.stock.socket.SocketHandler;
import com.lorneza.app.stock.socket.SocketProtobufHandler;
import com.lorneza.app.stock.protobuf.BaseProto;
import com.lorneza.app.stock.protobuf.MsgIDProto;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.utils.DeviceInfo;

@SuppressLint("MissingPermission")
@TargetApi(9)
public class QuoteBridge {

    /**
     * 请求ID的起始值
     */
    protected static final int REQ_ID_BASE = 1000000;
    private static final String TAG = "QuoteBridge";
    private static final boolean DEBUG = false;
    /**
     * Value 20 * 1000 = 20000, handed to submitRequest as its timeout argument.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    /**
     * These hold ServerConfig URLs: getQuoteServer returns the getHqUrl value, getHttpUrl returns
     * the getHistoryUrl value and getKlineServer returns the getCaixunUrl value.
     */
    private String appId = ServerConfig.getHqUrl();
    private String appKey = ServerConfig.getHistoryUrl();
    private String appSecret = ServerConfig.getCaixunUrl();
    private Context context;
    /**
     * Default quote server address from ServerConfig. setServer may replace it, and only doConnect
     * reads it, so a change takes effect at the next connection.
     */
    private String host = ServerConfig.getQuotesHost();
    private int port = ServerConfig.getQuotesPort();
    /**
     * Replaced by a fresh SocketClient on each connect that passes its checks; disconnect cancels
     * the current one.
     */
    private SocketClient socketConnector;
    /**
     * All registered subscribers, resumed or paused together when the connection changes. Loops
     * over it lock the list itself, because a synchronized list does not lock its iterators.
     */
    private List<QuoteSubscriber> subscribers;
    /**
     * Maps each active request id to the subscriber that issued it. SparseArray has no locking of
     * its own, so several accesses synchronize on the map.
     */
    private SparseArray<QuoteSubscriber> subscribersByReqId;
    /**
     * Outgoing queue. enqueue and heartbeat replies add to its tail and the socket handler polls
     * its head; disconnect drops anything not yet sent.
     */
    private LinkedBlockingDeque<BaseProto.BaseMsg> pendingMsgs;
    /**
     * Counters behind nextQuoteReqId and nextKlineReqId. destroy resets both to 0, but only when
     * unregistering the receiver succeeds.
     */
    protected AtomicInteger quoteReqCounter;
    protected AtomicInteger klineReqCounter;

    private BroadcastReceiver networkReceiver;
    /**
     * Handler of the current connection, built anew by each doConnect; disconnect stops it.
     */
    private SocketHandler socketClient;
    /**
     * Starts as INTERRUPT, so the connectivity receiver does not reconnect until a connect call
     * has reached doConnect and moved the state on.
     */
    private ConnectState state = ConnectState.INTERRUPT;
    /**
     * Never changed in this class, so autoFit always receives true.
     */
    private boolean sendFlag = true;
    private String cacheDir;

    /**
     * CONNECTING and CONNECTED make a non-forced connect return early. DISCONNECTED marks a
     * connection lost without a disconnect call. INTERRUPT is the initial state and the state
     * after disconnect, and it blocks automatic reconnection.
     */
    private enum ConnectState {
        CONNECTING, CONNECTED, DISCONNECTED, INTERRUPT
    }

    // 单例模式
    private QuoteBridge() {
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which happens on the
     * first getInstance or init call.
     */
    private static final class QuoteBridgeHolder {
        private static final QuoteBridge INSTANCE = new QuoteBridge();
    }

    /**
     * Returns the same instance before and after init, but its collections stay null until init
     * has run.
     */
    public static QuoteBridge getInstance() {
        return QuoteBridgeHolder.INSTANCE;
    }

    /**
     * 初始化行情连接器
     *
     * @param context      上下文
     * @param cacheRootDir 缓存根目录
     */
    public static QuoteBridge init(Context context, String cacheRootDir) {
        // Rejects null arguments. Each further call runs setupBridge again, which replaces the
        // subscriber collections and the queue and registers another receiver.
        if (context == null || cacheRootDir == null) {
            throw new IllegalArgumentException(
                    "Arguments context and cacheRootDir must not be null");
        }
        QuoteBridgeHolder.INSTANCE.setupBridge(context, cacheRootDir);
        return QuoteBridgeHolder.INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public String getHttpUrl() {
        return appKey;
    }

    public String getQuoteServer() {
        return appId;
    }

    public String getKlineServer() {
        return appSecret;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * Creates the collections, then registers a CONNECTIVITY_ACTION receiver. A failed
     * registration is only logged, which leaves the bridge working but without reconnection on
     * network changes.
     */
    private void setupBridge(Context cx, String rootDir) {
        context = cx;
        cacheDir = rootDir;
        subscribersByReqId = new SparseArray<>();
        subscribers = Collections.synchronizedList(new ArrayList<>());
        quoteReqCounter = new AtomicInteger();
        klineReqCounter = new AtomicInteger();
        pendingMsgs = new LinkedBlockingDeque<>();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo.State wifiState = null;
                NetworkInfo.State mobileState = null;
                Log.i(TAG, "CONNECTIVITY_CHANGE");
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // mobileinfo holds the TYPE_WIFI info and wifiInfo holds the TYPE_MOBILE info, so
                // wifiState and mobileState do match the networks they are named after.
                NetworkInfo mobileinfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mobileinfo != null) {
                    wifiState = mobileinfo.getState();
                }
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (wifiInfo != null) {
                    mobileState = wifiInfo.getState();
                }
                // Mobile up with Wi-Fi down reconnects, both down marks DISCONNECTED, and Wi-Fi up
                // reconnects. Every reconnect is skipped in INTERRUPT and uses connect(false),
                // which does nothing while CONNECTING or CONNECTED. If the mobile info is missing,
                // only the Wi-Fi branch can run.
                if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {

                    Log.i(TAG, "mobile network connected reconnect...");
                    if (state != ConnectState.INTERRUPT) {
                        Log.i(TAG, "mobile network connected reconnect...");
                        connect(false);
                    } else {
                        Log.i(TAG, "wifi network connected, but it's interrupt");
                    }
                } else if (wifiState != null && mobileState != null && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
                    Log.i(TAG, "network enable");
                    // Only records the loss; subscribers are not notified here.
                    state = ConnectState.DISCONNECTED;
                } else if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
                    if (state != ConnectState.INTERRUPT) {
                        Log.i(TAG, "wifi network connected reconnect...");
                        connect(false);
                    } else {
                        Log.i(TAG, "wifi network connected, but it's interrupt");
                    }
                }
            }
        };
        try {
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "registerReceiver", e);
        }
    }

    /**
     * 设置服务器地址
     *
     * @param host 域名
     * @param port 端口
     */
    public void setServer(String host, int port) {
        // Not checked here; doConnect skips connecting when host is null or port is not positive.
        this.host = host;
        this.port = port;
    }

    /**
     * True from the handler's onStop callback until the next state change.
     */
    public boolean isConnected() {
        return ConnectState.CONNECTED == state;
    }

    /**
     * 销毁，并清空所有订阅者
     */
    public void destroy() {
        // disconnect runs first, so the handler is stopped and the state is INTERRUPT before the
        // receiver is removed. The counters are reset inside the try, so they keep their values if
        // unregisterReceiver throws IllegalArgumentException.
        disconnect();
        Log.i(TAG, "destroy");
        try {
            context.unregisterReceiver(networkReceiver);
            quoteReqCounter = new AtomicInteger();
            klineReqCounter = new AtomicInteger();
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException " + e);
        }
    }

    /**
     * 连接到行情URL
     */
    public void connect(boolean flag) {
        // With flag true a new connection is made even while CONNECTING or CONNECTED; with false
        // those states return early. A connection is only attempted while the app is in the
        // foreground, and each attempt gets a new SocketClient before doConnect.
        FrequencySettingsHolder.autoFit(getContext(), sendFlag);
        Log.i(TAG, "invoke connect Status=" + state);
        if (!flag
                && (ConnectState.CONNECTED == state || ConnectState.CONNECTING == state)) {
            // 如果状态为连接中/已连接，则不必执行
            Log.i(TAG, "Status is CONNECTING|CONNECTED");
        } else if (DeviceInfo.isForegroundApplication(getContext().getPackageName(), context)) {
            socketConnector = SocketClient.create();
            doConnect(context, host, port);
        } else {
            Log.i(TAG, "app is not foregrounded");
        }
    }

    /**
     * Clears all subscribers, bindings and queued messages, stops the socket, then sets INTERRUPT,
     * so neither onFinish nor the connectivity receiver reconnects afterwards.
     */
    public void disconnect() {
        Log.i(TAG, "disconnecting");
        subscribersByReqId.clear();
        subscribers.clear();
        pendingMsgs.clear();
        if (socketClient != null) {
            socketClient.stop();
        }
        if (socketConnector != null) {
            socketConnector.cancel(TAG);
            socketConnector.cancelAll(true);
        }
        state = ConnectState.INTERRUPT;
    }

    /**
     * Sets CONNECTING before submitting, so concurrent non-forced connect calls return early while
     * the connection is being set up.
     */
    private void doConnect(Context context, String host, int port) {
        if (host != null && port > 0) {
            Log.i("connect " + host + ":" + port);
            state = ConnectState.CONNECTING;
            socketClient = new SocketProtobufHandler() {
                @Override
                protected Object getRequest() {
                    // Polls without blocking and returns null when the queue is empty.
                    return pollMsg();
                }

                protected BaseProto.BaseMsg pollMsg() {
                    return pendingMsgs.poll();
                }

                @Override
                public Object unpack(BaseProto.BaseMsg baseMsg) {
                    // A null message, or one that fails to parse, yields null, which onReceive
                    // then ignores.
                    if (baseMsg != null) {
                        try {
                            return dispatchMsg(baseMsg);
                        } catch (InvalidProtocolBufferException e) {
                            Log.e(TAG, "processResponse", e);
                        }
                    }
                    return null;
                }


                @Override
                public void onReceive(int reqId, Object object) {
                    // Ignore empty objects
                    if (object != null) {
                        try {
                            notifyReceive(reqId, object);
                        } catch (Exception e) {
                            Log.e(TAG, "notifyReceive", e);
                        }
                    }
                }

                @Override
                public void onError(Object o, Exception e) {
                    // The error object is read as a request id. Null, empty or non-numeric values
                    // become 0 and are dropped.
                    int status = QuoteUtils.toInt(o);
                    if (status != 0) {
                        QuoteBridge.this.notifyError(status, e);
                    }
                }

                @Override
                public void onStop() {
                    // The state becomes CONNECTED in this callback, and every registered
                    // subscriber is resumed from here.
                    Log.i(TAG, "SocketClient onConnected");
                    state = ConnectState.CONNECTED;
                    notifyConnected();
                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "SocketClient onDisconnected " + state);
                    // After a disconnect call, subscribers are paused. Otherwise the state becomes
                    // DISCONNECTED. If the network is up, it reconnects only while some request id
                    // is still bound; if it is down, subscribers are paused.
                    if (ConnectState.INTERRUPT == state) {
                        notifyDisconnected();
                    } else {
                        state = ConnectState.DISCONNECTED;
                        if (DeviceInfo.isConnection(context)) {
                            Log.i("mQuoteSubscriberMap "
                                    + subscribersByReqId.size());
                            if (subscribersByReqId.size() > 0) {
                                connect(false);
                            }
                        } else {
                            notifyDisconnected();
                        }
                    }
                }
            };
            socketConnector.submitRequest(TAG, host, port, true,
                    CONNECT_TIMEOUT, socketClient);
        } else {
            Log.i(TAG, "host|port is null, don't connect");
        }
    }


    /**
     * Errors for ids with no bound subscriber are dropped.
     */
    private void notifyError(int errorReqId, Exception e) {
        QuoteSubscriber subscriber = subscribersByReqId.get(errorReqId);
        if (subscriber != null) {
            subscriber.onRequestError(errorReqId, e);
        }
    }

    private Object dispatchMsg(BaseProto.BaseMsg baseMsg)
            throws InvalidProtocolBufferException {
        Object object = null;
        // A heartbeat is answered by queueing a heartbeat reply and yields null, so nothing is
        // delivered to a subscriber.
        if (baseMsg.getHead().getMsgID() == MsgIDProto.EnumMsgID.Msg_Heartbeat) {// 请求的心跳测试消息，返回心跳消息
            pendingMsgs.add(QuoteProcessor.buildHeartbeatMsg());
        } else {
            // The request id is narrowed from long to int. An id with no bound subscriber yields
            // null, which onReceive drops.
            int reqID = (int) baseMsg.getHead().getReqID();
            QuoteSubscriber subscriber;
            synchronized (subscribersByReqId) {
                subscriber = subscribersByReqId.get(reqID);
            }
            if (subscriber != null) {
                object = subscriber.parseResponse(reqID, baseMsg);
            }
        }
        return object;
    }

    private void notifyReceive(int reqId, Object object) {
        // Ignore empty objects
        if (object != null) {
            // The subscriber is looked up again by reqId, so if the id was unbound after parsing,
            // the parsed object is dropped.
            QuoteSubscriber subscriber = subscribersByReqId.get(reqId);
            if (subscriber != null) {
                subscriber.dispatchResult(reqId, object);
            }
        }
    }

    /**
     * 连接成功通知
     */
    private void notifyConnected() {
        // Resumes every registered subscriber, whether or not it has a bound request id.
        synchronized (subscribers) {
            for (QuoteSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.resume();
                }
            }
        }
    }

    /**
     * 连接断开，通知
     */
    private void notifyDisconnected() {
        synchronized (subscribers) {
            for (QuoteSubscriber subscriber : subscribers) {
                if (subscriber != null) {
                    subscriber.pause();
                }
            }
        }
    }

    /**
     * 添加一个订阅者
     *
     * @param subscriber 订阅者
     */
    public void addSubscriber(QuoteSubscriber subscriber) {
        // Adding a subscriber that is already registered does nothing; a new one is given this
        // bridge through setConnection.
        if (subscriber == null) {
            throw new IllegalArgumentException("quoteSubscriber is null!");
        } else {
            synchronized (subscribers) {
                if (!subscribers.contains(subscriber)) {
                    this.subscribers.add(subscriber);
                    subscriber.setConnection(this);
                }
            }
        }
    }

    /**
     * 删除一个订阅者
     *
     * @param subscriber 订阅者
     */
    public void removeSubscriber(QuoteSubscriber subscriber) {
        // indexOfValue finds one entry, so each call drops only one request id bound to this
        // subscriber. The subscriber is then unregistered and its connection set to null.
        if (subscriber == null) {
            throw new IllegalArgumentException("quoteSubscriber is null!");
        } else {
            synchronized (subscribersByReqId) {
                int index = subscribersByReqId.indexOfValue(subscriber);
                if (index >= 0) {
                    subscribersByReqId.removeAt(index);
                }
            }
            synchronized (subscribers) {
                subscribers.remove(subscriber);
            }
            subscriber.setConnection(null);
        }
    }

    /**
     * 解除订阅者绑定
     *
     * @param reqId      请求ID
     * @param subscriber 订阅者
     */
    protected void unbindSubscriber(int reqId, QuoteSubscriber subscriber) {
        // Removes whatever is bound to reqId. The subscriber argument is only checked for null and
        // is not compared with the bound one.
        if (reqId > 0 && subscriber != null) {
            synchronized (subscribersByReqId) {
                subscribersByReqId.remove(reqId);
            }
        } else {
            throw new IllegalArgumentException(
                    "reqID<=0 or quoteSubscriber is null!");
        }
    }

    /**
     * 绑定行情订阅者
     *
     * @param reqId      请求ID
     * @param subscriber 订阅者
     */
    protected void bindSubscriber(int reqId, QuoteSubscriber subscriber) {
        // The first binding for an id wins; binding an id that is already taken keeps the existing
        // subscriber.
        if (reqId > 0 && subscriber != null) {
            try {
                synchronized (subscribersByReqId) {
                    if (subscribersByReqId.get(reqId) == null) {
                        subscribersByReqId.put(reqId, subscriber);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "bindSubscriber put", e);
            }
        } else {
            throw new IllegalArgumentException(
                    "reqID<=0 or quoteSubscriber is null!");
        }
    }

    /**
     * The message goes out once the handler's getRequest polls it; until doConnect has built a
     * handler, nothing drains the queue.
     */
    public synchronized void enqueue(BaseProto.BaseMsg msg) {
        pendingMsgs.add(msg);
    }

    /**
     * Quote ids start just above REQ_ID_BASE: the first call returns 1000001 and the second
     * returns 1000002.
     */
    public int nextQuoteReqId() {
        return REQ_ID_BASE + quoteReqCounter.incrementAndGet();
    }

    /**
     * Kline ids start at twice REQ_ID_BASE, so the first call returns 2000001. They stay apart
     * from quote ids while fewer than 1000000 quote ids have been issued.
     */
    public int nextKlineReqId() {
        return REQ_ID_BASE + REQ_ID_BASE + klineReqCounter.incrementAndGet();
    }

}
