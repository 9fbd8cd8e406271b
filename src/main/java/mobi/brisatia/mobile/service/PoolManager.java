package mobi.brisatia.mobile.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named thread pools shared across the app.
 */
public final class PoolManager {
    private static final Map<String, ExecutorService> POOLS = new HashMap<>();

    private PoolManager() {
    }

    /** The pool of that name, made with size threads on first use. */
    public static synchronized ExecutorService getPool(final String name, int size) {
        ExecutorService pool = POOLS.get(name);
        if (pool == null || pool.isShutdown()) {
            pool = newPool(name, size);
            POOLS.put(name, pool);
        }
        return pool;
    }

    /** A pool of size daemon threads named after name, kept by its caller alone (not shared by name). */
    public static ExecutorService newPool(final String name, int size) {
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        // idle threads end, so a pool that is dropped without shutdown leaves none behind
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Stops the pool of that name, interrupting its tasks, and drops it. */
    public static synchronized void clear(String name) {
        ExecutorService pool = POOLS.remove(name);
        if (pool != null) {
            pool.shutdownNow();
        }
    }
}
