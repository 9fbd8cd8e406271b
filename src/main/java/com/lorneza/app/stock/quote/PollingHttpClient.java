/*
 * Runs HTTP requests on a small thread pool, repeating each one up to a set number of times with a
 * pause between attempts, and lets callers cancel work by a tag object. sendForm and sendBody
 * build an OkHttp request that carries the tag and pass it to submit. submit queues a PollingTask
 * on the RequestExecutor and records the callback and the task's Future under that tag. cancel and
 * cancelAll use those records to cancel Futures and callbacks, then cancel matching calls in the
 * client's dispatcher. shutdown stops the executor's threads at once and removes its pool from
 * PoolManager.
 */
package com.lorneza.app.stock.quote;

import com.lorneza.app.stock.socket.RequestExecutor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import mobi.brisatia.mobile.service.PoolManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 轮询 HTTP 请求客户端
 */
@NBSInstrumented
public class PollingHttpClient {
    public static final String TAG = "PollingHttpClient";
    public static final boolean DEBUG = false;
    private static final int MAX_CONNECTIONS = 10;
    /**
     * Each timeout is 10 * 1000 = 10,000 ms. They apply to every single attempt of a PollingTask,
     * not to the whole polling run.
     */
    private static final int READ_TIMEOUT = 10 * 1000;
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int WRITE_TIMEOUT = 10 * 1000;
    private static final int THREAD_POOL_SIZE = 3;
    /**
     * Holds the last callback submitted under each tag, so a later submit with an equal tag
     * replaces the entry. Callbacks are held weakly, so this map does not keep them alive.
     */
    private final Map<Object, WeakReference<HttpCallback>> callbacks;
    /**
     * Holds every Future submitted under each tag, in submission order. The WeakHashMap drops a
     * tag's list once the tag object is unreachable elsewhere. Each Future is also held weakly, so
     * an entry can read null and is then skipped.
     */
    private final Map<Object, List<WeakReference<Future<?>>>> futures;
    private OkHttpClient client;
    private RequestExecutor executor;

    public PollingHttpClient(String tag) {
        // The default client retries on connection failure, follows HTTP and HTTPS redirects, and
        // uses the timeouts above.
        this.client = NBSOkHttp3Instrumentation.builderInit()
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .followSslRedirects(true)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
        this.executor = new RequestExecutor(tag, THREAD_POOL_SIZE);
        this.callbacks = new HashMap<Object, WeakReference<HttpCallback>>();
        this.futures = new WeakHashMap<>();
    }

    /**
     * Uses the caller's client exactly as given; none of the timeout or redirect settings above
     * are applied to it.
     */
    public PollingHttpClient(String tag, OkHttpClient client) {
        this.client = client;
        this.executor = new RequestExecutor(tag, THREAD_POOL_SIZE);
        this.callbacks = new HashMap<Object, WeakReference<HttpCallback>>();
        this.futures = new WeakHashMap<>();
    }

    /**
     * 创建PollingHttpClient
     *
     * @param tag
     * @return
     */
    public static PollingHttpClient newInstance(String tag) {
        return new PollingHttpClient(tag);
    }

    /**
     * 创建PollingHttpClient
     *
     * @param tag
     * @param client 定制的OkHttpClient
     * @return
     */
    public static PollingHttpClient newInstance(String tag, OkHttpClient client) {
        return new PollingHttpClient(tag, client);
    }

    /**
     * 发送 Form
     *
     * @param tag           取消使用
     * @param url           请求url
     * @param form          form
     * @param callback      回调
     * @param maxRetries    最大重试次数
     * @param retryInterval 重试间隔
     * @return Request
     */
    public Request sendForm(Object tag, String url,
                            HashMap<String, String> form, Class responseClass,
                            HttpCallback callback, int maxRetries, long retryInterval) {
        Request request;
        // A non-null form becomes a POST with each map entry as a url-encoded field. An empty map
        // still gives a POST, with an empty body. A null form leaves Request.Builder at its
        // default method, GET.
        if (form != null) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            request = new Request.Builder().tag(tag).url(url).post(builder.build()).build();
        } else {
            request = new Request.Builder().tag(tag).url(url).build();
        }
        // The task is queued before the method returns. The caller gets back the same Request
        // object the task sends.
        submit(client, request, responseClass, callback, tag, maxRetries, retryInterval);
        return request;
    }

    /**
     * 发送 body
     *
     * @param tag           取消使用
     * @param url           请求url
     * @param requestBody   requestBody
     * @param callback      回调
     * @param maxRetries    最大重试次数
     * @param retryInterval 重试间隔
     * @return Request
     */
    public Request sendBody(Object tag, String url, RequestBody requestBody, Class responseClass, HttpCallback callback, int
            maxRetries, long retryInterval) {
        // This is always a POST, so OkHttp requires requestBody to be non-null here.
        Request request = new Request.Builder()
                .tag(tag).url(url).post(requestBody).build();
        submit(client, request, responseClass, callback, tag, maxRetries, retryInterval);
        return request;
    }

    /**
     * 执行Request
     *
     * @param request  Request
     * @param callback 回调
     */
    protected void execute(Request request, Class responseClass, HttpCallback callback, Object tag, int
            maxRetries, long retryInterval) {
        submit(client, request, responseClass, callback, tag, maxRetries, retryInterval);
    }

    /**
     * 提交任务Task
     *
     * @param client        OkHttpClient
     * @param request       Request
     * @param callback      回调
     * @param maxRetries    最大重试次数
     * @param retryInterval 重试间隔
     */
    protected void submit(OkHttpClient client, Request request, Class responseClass,
                          HttpCallback callback, Object tag, int maxRetries, long retryInterval) {
        Future<?> future = executor.submit(new PollingTask(client, request, responseClass, callback, maxRetries, retryInterval));
        // With a null tag the task still runs, but neither its callback nor its Future is
        // recorded, so cancel(tag) and the Future loop in cancelAll cannot reach it. The callback
        // is stored only when both tag and callback are non-null.
        if (tag != null && callback != null) {
            callbacks.put(tag, new WeakReference<HttpCallback>(callback));

        }
        if (tag != null) {
            // Creates the tag's list on first use. Each submit appends one weak Future, so one tag
            // can hold many tasks.
            List<WeakReference<Future<?>>> list = futures.get(tag);
            if (list == null) {
                list = new LinkedList<>();
                futures.put(tag, list);
            }
            list.add(new WeakReference<Future<?>>(future));
        }
    }

    /**
     * 根据tag 取消任务
     *
     * @param tag
     * @param interrupt 是否可以中断
     */
    public void cancel(Object tag, boolean interrupt) {
        // The steps run in this order: cancel the recorded Futures (running tasks are interrupted
        // only when interrupt is true), mark the tag's live callback cancelled, forget that
        // callback, then cancel this tag's OkHttp calls that are still queued or running in the
        // dispatcher. Cancelling the dispatcher call is what breaks a blocking call.execute()
        // inside PollingTask, which then sees it as an exception.
        List<WeakReference<Future<?>>> list = futures.get(tag);
        if (list != null) {
            for (WeakReference<Future<?>> future : list) {
                Future<?> task = future.get();
                if (task != null) {
                    task.cancel(interrupt);
                }
            }
        }
        // Scans every entry and compares keys with equals, rather than looking the tag up
        // directly.
        for (Map.Entry<Object, WeakReference<HttpCallback>> item : callbacks.entrySet()) {
            if (item.getKey().equals(tag) && item.getValue().get() != null) {
                item.getValue().get().cancel();
            }
        }
        callbacks.remove(tag);
        // Matches on the tag that sendForm and sendBody put on each Request.
        for (Call item : client.dispatcher().queuedCalls()) {
            if (item.request().tag().equals(tag)) {
                item.cancel();
            }
        }
        for (Call item : client.dispatcher().runningCalls()) {
            if (item.request().tag().equals(tag)) {
                item.cancel();
            }
        }

    }

    /**
     * 取消所有任务
     */
    public void cancelAll() {
        // Cancels every live callback, then cancels every live Future with interruption, then
        // cancels all dispatcher calls. The maps themselves are left unchanged.
        for (Map.Entry<Object, WeakReference<HttpCallback>> item : callbacks.entrySet()) {
            if (item.getValue().get() != null) {
                item.getValue().get().cancel();
            }
        }

        for (Map.Entry<Object, List<WeakReference<Future<?>>>> item : futures.entrySet()) {
            List<WeakReference<Future<?>>> list = item.getValue();
            for (WeakReference<Future<?>> future : list) {
                Future<?> task = future.get();
                if (task != null) {
                    task.cancel(true);
                }
            }
        }

        // Also reaches calls made by tasks that were submitted with a null tag and so have no
        // recorded Future.
        client.dispatcher().cancelAll();

    }

    /**
     * 关闭线程池
     */
    public void shutdown() {
        // shutdownNow interrupts running tasks; a task stops polling when it sees the interrupt at
        // one of its checks.
        executor.getExecutorService().shutdownNow();
        PoolManager.clear(executor.getPoolName());
    }

    /**
     * polling 任务
     */
    class PollingTask implements Runnable {
        /**
         * The defaults of 3 attempts and 20,000 ms are always replaced by the constructor's
         * arguments.
         */
        private int maxRetries = 3;
        private long retryDelay = 20 * 1000;
        /**
         * Must be non-null: run() calls isCancelled() on it before any null check.
         */
        private final HttpCallback callback;
        private OkHttpClient client;
        private Request request;
        private Class responseClass;
        public PollingTask(OkHttpClient client, Request request, Class responseClass,
                           HttpCallback callback, int maxRetries, long retryDelay) {
            this.client = client;
            this.request = request;
            this.callback = callback;
            this.maxRetries = maxRetries;
            this.retryDelay = retryDelay;
            this.responseClass = responseClass;
        }

        @Override
        public void run() {
            // Set when the run ends through cancellation or interruption. Together with result, it
            // decides whether onComplete fires.
            boolean cancel = false;
            // A task that is cancelled or interrupted before it starts returns without calling
            // onStart, onFailure or onComplete.
            if (Thread.currentThread().isInterrupted() || callback.isCancelled()) {
                return;
            }
            callback.onStart();
            // time counts the attempts made and is passed to onComplete. Example: with maxRetries
            // 3, retryInterval 5000 and onResponse always true, the task makes three calls,
            // starting at about 0, 5 and 10 s plus call time, with no sleep after the third. The
            // loop then exits with result true, so onComplete is not called. With maxRetries 0 the
            // loop is skipped and onComplete(0) is called.
            int time = 0;
            boolean result = false;
            //少于最大重试次数继续重试
            while (!Thread.currentThread().isInterrupted() && (time < maxRetries) && !callback.isCancelled()) {
                ++time;
                try {
                    long start = System.currentTimeMillis();
                    Call call = client.newCall(request);
                    Response response = call.execute();
                    // A response that arrives after a cancel is closed here, because it is never
                    // handed to the callback, and closing releases its connection.
                    if (Thread.currentThread().isInterrupted() || callback.isCancelled()) {
                        response.close();
                        break;
                    }
                    // The callback receives the open response and must read and close it. Its
                    // boolean return decides whether polling continues.
                    if (callback != null) {
                        result = callback.onResponse(response, responseClass);
                        // 回调返回 false 时停止轮询
                        if (!result) {
                            break;
                        }
                    }

                    // Checked before sleeping, so the last attempt, or a cancel noticed after the
                    // callback, ends the run without waiting another retryDelay.
                    if (Thread.currentThread().isInterrupted() || (time >= maxRetries) || callback.isCancelled()) {
                        break;
                    }

                    // The pause happens only between attempts; an interrupt during it throws
                    // InterruptedException.
                    Thread.sleep(retryDelay);

                } catch (InterruptedException e) {
                    // Restores the interrupt status that the throw cleared, and marks the run as
                    // cancelled so onComplete is skipped.
                    Thread.currentThread().interrupt();
                    cancel = true;
                    break;
                } catch (SocketException e) {
                    // SocketException is a subclass of IOException, so this catch has to come
                    // before the IOException one. A cancel closes the running call's socket,
                    // which lands here and ends the task: neither onFailure nor onComplete is
                    // called. Any other socket error (a refused or reset connection) is reported
                    // and ends the task through onComplete, without a retry at once that would
                    // spin while the network is down.
                    if (!callback.isCancelled() && !Thread.currentThread().isInterrupted()) {
                        callback.onFailure(e, (Object) e.getMessage());
                        result = false;
                        break;
                    }
                    Thread.currentThread().interrupt();
                    cancel = true;
                    break;
                } catch (IOException e) {
                    // Any other I/O failure is reported, and the loop moves to the next attempt at
                    // once, without retryDelay, until maxRetries is used up.
                    callback.onFailure(e, (Object) e.getMessage());
                    // An OkHttp cancellation, whose cause message is "Canceled", still reaches
                    // onFailure above, but then ends the run as cancelled.
                    if ((e.getCause() != null) && "Canceled".equals(e.getCause().getMessage())) {
                        Thread.currentThread().interrupt();
                        cancel = true;
                        break;
                    }
                }
            }


            // result holds the last onResponse value, and an IOException leaves it unchanged.
            // onComplete(time) fires only when result is false and no cancel was seen. Examples:
            // onResponse returned false, a socket error was reported, or every attempt failed with
            // an IOException.
            if (!result && !cancel) {
                callback.onComplete(time);
            }

        }

    }
}
