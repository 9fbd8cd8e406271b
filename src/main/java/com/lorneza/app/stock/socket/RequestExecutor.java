package com.lorneza.app.stock.socket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import mobi.brisatia.mobile.service.PoolManager;

/**
 * A named pool of worker threads for socket and polling requests. Each executor owns its pool:
 * quote subscribers of one screen class share a name, and one page's PollingHttpClient.shutdown
 * must not stop the polls of another page open beside it.
 */
public class RequestExecutor {
    private final String poolName;
    private final ExecutorService pool;

    public RequestExecutor(String poolName, int poolSize) {
        this.poolName = poolName;
        this.pool = PoolManager.newPool(poolName, poolSize);
    }

    public String getPoolName() {
        return poolName;
    }

    public ExecutorService getPool() {
        return pool;
    }

    public ExecutorService getExecutorService() {
        return pool;
    }

    public Future<?> submit(Runnable request) {
        return pool.submit(request);
    }
}
