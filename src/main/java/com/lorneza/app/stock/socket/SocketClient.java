/*
 * Runs socket requests on a per-client executor and tracks them by name so they can be cancelled.
 * Host, port and the secure flag are set first and used by submit; submitRequest takes them per
 * call instead. Each submission records its Future in a list under its name. When both name and
 * handler are non-null, it also records the handler. Both are held through weak references. cancel
 * and cancelAll walk these two maps to cancel futures and stop handlers.
 */
package com.lorneza.app.stock.socket;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.Future;

public class SocketClient {
    private static final String TAG = "SocketClient";

    /**
     * submit passes this as timeOut to every SocketRequest it creates.
     */
    private final static int DEFAULT_TIMEOUT = 20000;

    private String host;
    private int port;
    private boolean secure;

    private RequestExecutor executor = null;
    /**
     * Only one handler is kept per name. A later submit with the same name replaces the earlier
     * entry, so cancel stops only the latest handler, even though it cancels every future listed
     * under that name.
     */
    private final Map<String, WeakReference<SocketHandler>> handlers = new HashMap<String, WeakReference<SocketHandler>>();
    private final Map<String, List<WeakReference<Future<?>>>> futures = new HashMap<String, List<WeakReference<Future<?>>>>();

    protected SocketClient() {
        // The executor is named from TAG plus this instance's hash code.
        executor = new RequestExecutor(TAG+hashCode(), 3);
    }

    /**
     * 构造
     *
     * @return SocketClient对象
     */
    public static SocketClient create() {
        return new SocketClient();
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 提交一个请求到请求线程池中
     *
     * @param name          name
     *                      name不为null,用name标识请求,cancel可取消指定name的请求
     * @param socketHandler socketHandler
     *                      请求返回回调接口
     * @return Future
     */

    public Future submit(String name, SocketHandler socketHandler) {
        return submitRequest(name, host, port, secure, DEFAULT_TIMEOUT, socketHandler);
    }

    /**
     * 提交一个请求到请求线程池中
     *
     * @param name          name
     *                      name不为null,用name标识请求,用cancel可取消指定name的请求
     * @param timeOut       timeOut
     *                      连接超时
     * @param socketHandler socketHandler
     *                      请求返回回调接口
     * @return Future
     */
    public Future submitRequest(String name, String host, int port, boolean secure, int timeOut, SocketHandler socketHandler) {
        // The request is queued before any bookkeeping. A null name still records the future,
        // under the null key that HashMap allows, so cancel(null) reaches those futures.
        Future future = executor.submit(new SocketRequest(host, port, secure, timeOut, executor.getPool(), socketHandler));
        if (name != null && socketHandler != null) {
            handlers.put(name, new WeakReference<SocketHandler>(socketHandler));
        }
        List<WeakReference<Future<?>>> l = futures.get(name);
        if (l == null) {
            l = new LinkedList<WeakReference<Future<?>>>();
            futures.put(name, l);
        }
        // A Future no longer referenced elsewhere can be collected; cancel then skips it. Its list
        // slot remains until cancel removes the name.
        l.add(new WeakReference<Future<?>>(future));
        return future;
    }

    /**
     * 取消对应name的请求
     *
     * @param name name
     */
    public void cancel(String name) {
        List<WeakReference<Future<?>>> l = futures.get(name);
        if (l != null) {
            for (WeakReference<Future<?>> wf : l) {
                Future<?> future = wf.get();
                if (future != null) {
                    // Passing true interrupts a task that is already running.
                    future.cancel(true);
                }
            }
        }
        futures.remove(name);
        // The loop acts as a lookup for name. stop only sets the handler's stopped flag.
        for (Map.Entry<String, WeakReference<SocketHandler>> entry : handlers.entrySet()) {
            if (entry.getKey().equals(name) && entry.getValue().get() != null) {
                entry.getValue().get().stop();
            }
        }
        handlers.remove(name);
    }

    /**
     * 取消全部请求
     *
     * @param mayInterruptIfRunning
     */
    public void cancelAll(boolean mayInterruptIfRunning) {
        // Handlers are stopped before futures are cancelled. Neither map is cleared here, so a
        // later cancel(name) still finds the entries.
        for (Map.Entry<String, WeakReference<SocketHandler>> entry : handlers.entrySet()) {
            SocketHandler socketHandler = entry.getValue().get();
            if (socketHandler != null) {
                socketHandler.stop();
            }
        }
        for (Map.Entry<String, List<WeakReference<Future<?>>>> entry : futures.entrySet()) {
            List<WeakReference<Future<?>>> l = entry.getValue();
            for (WeakReference<Future<?>> wf : l) {
                Future<?> future = wf.get();
                if (future != null) {
                    future.cancel(mayInterruptIfRunning);
                }
            }
        }
    }

    public void shutdown2() {
        // This shuts down the pool that every SocketRequest received through getPool().
        executor.getPool().shutdown();
    }

}
