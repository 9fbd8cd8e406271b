package com.lorneza.app;

import android.content.Context;

/**
 * What the fingerprint flow needs of the account: the token and broker type to call with, and
 * where its results go (trade token, fingerprint token, the guide shown once).
 */
public class AccountVerify {
    private static AccountVerify instance;

    private final Context app;
    private final AccountManager accountManager;

    private AccountVerify(Context context) {
        this.app = context.getApplicationContext();
        this.accountManager = AccountManager.getInstance(context);
    }

    /**
     * One per application (a new application, as in each test, gets a new one).
     */
    public static synchronized AccountVerify getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new AccountVerify(context);
        }
        return instance;
    }

    public String getToken() {
        return accountManager.getToken();
    }

    public int getBrokerType() {
        return accountManager.getBrokerType();
    }

    public String getFingerprintToken() {
        return accountManager.getFingerprintToken();
    }

    public void clearFingerprintToken() {
        accountManager.clearFingerprintToken();
    }

    public void saveTradeToken(String tradeToken) {
        accountManager.saveTradeToken(tradeToken);
    }

    /**
     * Registers this device for fingerprint login with the token the server issued.
     */
    public void registerDevice(String fingerToken) {
        accountManager.saveFingerprintToken(fingerToken);
    }

    public void setFingerprintGuide(boolean shown) {
        accountManager.setFingerprintGuideShown(shown);
    }
}
