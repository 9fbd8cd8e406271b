package com.lorneza.app.stock.socket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of worker threads for socket and polling requests. Each executor owns its pool:
 * quote subscribers of one screen class share a name, and one page's PollingHttpClient.shutdown
 * must not stop the polls of another page open beside it.
 */
public class RequestExecutor {
    private static final long KEEP_ALIVE_SECONDS = 30;

    private final String poolName;
    private final ThreadPoolExecutor pool;

    public RequestExecutor(String poolName, int poolSize) {
        this.poolName = poolName;
        final AtomicInteger count = new AtomicInteger();
        pool = new ThreadPoolExecutor(poolSize, poolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, RequestExecutor.this.poolName + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // idle threads end, so a client that is dropped without shutdown leaves none behind
        pool.allowCoreThreadTimeOut(true);
    }

    public String getPoolName() {
        return poolName;
    }

    public ThreadPoolExecutor getPool() {
        return pool;
    }

    public ExecutorService getExecutorService() {
        return pool;
    }

    public Future<?> submit(Runnable request) {
        return pool.submit(request);
    }
}
