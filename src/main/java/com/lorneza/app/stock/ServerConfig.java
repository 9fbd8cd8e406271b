/*
 * Supplies fixed server endpoints through static getters: a quotes host and port, plus history,
 * K-line, Hq and stock-data base URLs. Test and backup variants sit beside them, while each getter
 * returns the plain, non-test field.
 */
package com.lorneza.app.stock;

/**
 * 服务器配置文件
 */
public class ServerConfig {

    /**
     * Follows the build flag, so it is false in this release build.
     */
    public static final boolean debug = BuildInfo.debug;

    public static final String delayPrefix = "DELAY_";

    /**
     * Private constructor blocks instances; everything here is static.
     */
    private ServerConfig() {

    }

    /**
     * 行情服务器地址
     * @return 结果
     */
    public static final String getQuotesHost() {
        return quotesHost;
    }

    /**
     * 行情服务器端口
     */
    public static final int  getQuotesPort() {
        return  quotesPort;
    }

    /**
     * Test quotes endpoint; the getters above return quotesHost and quotesPort instead.
     */
    private static final String testQuotesHost = "test-quotes.stockapp.example";
    private static final int    testQuotesPort = 18889;

    private static final String quotesHost = "quotes.stockapp.example";
    private static final int    quotesPort = 9999;


    /**
     * 历史主地址
     */
    public static String getHistoryUrl() {
        return historyUrl;
    }

    private static final String historyUrl = "http://history.stockapp.example/";

    /**
     * Backup and main history URLs hold the same address.
     */
    private static final String historyBackupUrl = "http://history.stockapp.example/";

    /**
     * K-line history server (hishq/curhq).
     */
    public static String getCaixunUrl() {
        return caixunUrl;
    }

    private static final String caixunUrl = "http://caixun.stockapp.example/";

    /**
     * Hq服务器地址.
     */
    public static String getHqUrl() {
        return hqUrl;
    }

    private static final String hqUrl = "https://hq.sinajs.cn";
    private static final String hqBackupUrl = "https://hq.sinajs.cn";

    /**
     * 行情数据服务器地址
     */
    public static String getStockDataUrl() {
        return stockDataUrl;
    }

    private static final String stockDataUrl = "http://stockhq.quotefeed.example/";

    private static final String testStockDataUrl = "http://test-hq.quotefeed.example/";
}
