package com.lorneza.app.stock.socket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import mobi.brisatia.mobile.service.PoolManager;

/**
 * Runs socket and polling requests on the named pool of PoolManager (PoolManager.clear(name)
 * stops it).
 */
public class RequestExecutor {
    private final String poolName;
    private final ExecutorService pool;

    public RequestExecutor(String poolName, int poolSize) {
        this.poolName = poolName;
        this.pool = PoolManager.getPool(poolName, poolSize);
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
