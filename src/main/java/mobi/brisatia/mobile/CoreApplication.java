/*
 * Sets up the app when its process starts: onCreate applies the strict-mode and async flags, which
 * count only if their setters ran before it, then runs the subclass's init inline or on a separate
 * thread. Alongside, it keeps one lazily made Session and a name-keyed map of services, each built
 * on first request and served from the map after that. Services that need ConfigService fetch it
 * through the same lookup, so it is created and cached along with them. exit empties that map and
 * kills the process.
 */
package mobi.brisatia.mobile;

import android.app.Application;
import android.os.Process;
import android.os.StrictMode;

import java.util.HashMap;
import java.util.Map;

import mobi.brisatia.mobile.logging.Log;
import mobi.brisatia.mobile.service.cache.CacheManager;
import mobi.brisatia.mobile.service.conf.ConfigService;
import mobi.brisatia.mobile.service.event.ObserverManager;
import mobi.brisatia.mobile.service.upgrade.UpgradeService;

/**
 * Base Application of the framework: holds the session and the app services, and runs the app's
 * init() once the flags set before onCreate() are applied.
 */
public abstract class CoreApplication extends Application {
    private static final String TAG = "CoreApplication";

    private boolean devMode;
    private boolean strictMode;
    private boolean asyncInit;
    private Session session;
    private final Map<String, Object> services = new HashMap<>();

    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }

    public boolean isDevMode() {
        return devMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void setAsyncInit(boolean asyncInit) {
        this.asyncInit = asyncInit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate devMode=" + devMode + ", strictMode=" + strictMode + ", asyncInit=" + asyncInit);
        // Both policies only log violations, so the app keeps running; the thread policy covers
        // the thread running onCreate.
        if (strictMode) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
        // With asyncInit, onCreate can return while init is still running, so nothing started
        // after it can assume init's work is done.
        if (asyncInit) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, "CoreApplication-init").start();
        } else {
            init();
        }
    }

    /** The app's own start-up, run by onCreate(). */
    protected abstract void init();

    /**
     * Synchronized so that two first callers, such as the init thread and the main thread, still
     * end up with one Session.
     */
    public synchronized Session getSession() {
        if (session == null) {
            session = new Session(this);
        }
        return session;
    }

    /**
     * The service of that name ("ConfigService", "CacheManager", "ObserverManager",
     * "UpgradeService"), made on first use and shared after; null for an unknown name.
     */
    public synchronized Object getAppService(String name) {
        // The lock is reentrant, and createService may call back into this method on the same
        // thread. Example: the first getAppService("CacheManager") misses, createService asks for
        // ConfigService, which is built and stored, then CacheManager is stored too, leaving two
        // entries. A null result is never stored, so an unknown name logs on every call.
        Object service = services.get(name);
        if (service == null) {
            service = createService(name);
            if (service != null) {
                services.put(name, service);
            } else {
                Log.e(TAG, "Unknown app service " + name);
            }
        }
        return service;
    }

    private Object createService(String name) {
        if ("ConfigService".equals(name)) {
            return new ConfigService(this);
        } else if ("CacheManager".equals(name)) {
            return new CacheManager((ConfigService) getAppService("ConfigService"));
        } else if ("ObserverManager".equals(name)) {
            return new ObserverManager();
        } else if ("UpgradeService".equals(name)) {
            return new UpgradeService(this, (ConfigService) getAppService("ConfigService"));
        }
        return null;
    }

    /** Drops the services and ends the process. */
    public void exit() {
        Log.i(TAG, "exit");
        synchronized (this) {
            services.clear();
        }
        Process.killProcess(Process.myPid());
    }
}
