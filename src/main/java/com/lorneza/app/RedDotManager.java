package com.lorneza.app;

import android.content.Context;

import mobi.brisatia.mobile.CoreApplication;
import mobi.brisatia.mobile.Session;
import mobi.brisatia.mobile.service.event.ObserverManager;

/**
 * The badge counts, saved in the session: unread messages on the "mine" message menu (up on each
 * push, down when one is opened, cleared when the message centre opens) and unread customer
 * service messages. When the message count turns from zero to some or back, the screens showing
 * the badge are told through "updateMessageCenterRedPot".
 */
public class RedDotManager {
    private static final String KEY_MINE = "red_dot_mine";
    private static final String KEY_CUSTOMER = "red_dot_customer";

    private static RedDotManager instance;

    private final Context app;
    private final Session session;
    private final ObserverManager observerManager;

    private RedDotManager(Context context) {
        this.app = context.getApplicationContext();
        this.session = ((CoreApplication) app).getSession();
        this.observerManager = (ObserverManager) ((CoreApplication) app).getAppService("ObserverManager");
    }

    /**
     * One per application (a new application, as in each test, gets a new one).
     */
    public static synchronized RedDotManager getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new RedDotManager(context);
        }
        return instance;
    }

    public synchronized int getMineRedDot() {
        return session.getInt(KEY_MINE, 0);
    }

    public synchronized void increaseMineRedDotByOne() {
        setMineRedDot(getMineRedDot() + 1);
    }

    /**
     * Never goes below zero.
     */
    public synchronized void decreaseMineRedDotByOne() {
        setMineRedDot(Math.max(0, getMineRedDot() - 1));
    }

    public synchronized void resetMineRedDot() {
        setMineRedDot(0);
    }

    public synchronized int getCustomerRedDot() {
        return session.getInt(KEY_CUSTOMER, 0);
    }

    private void setMineRedDot(int count) {
        boolean shown = getMineRedDot() > 0;
        session.saveInt(KEY_MINE, count);
        if (shown != count > 0) {
            observerManager.post("updateMessageCenterRedPot", count > 0);
        }
    }
}
