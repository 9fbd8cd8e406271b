package stubserver;

/**
 * The host names the app's URLs give (util/UrlConfig, stock/ServerConfig, the analytics SDK).
 */
final class Hosts {
    static final String TRADE = "apitrade.broker.example";
    static final String T2 = "t2.broker.example";
    static final String T3 = "t3.broker.example";
    static final String STOCK = "apistock.broker.example";
    static final String CMS = "cms.broker.example";
    static final String OPEN = "open.partner.example";
    static final String CRM = "mycrm.broker.example";
    static final String MOBILE = "mobile.broker.example";
    /** The "bull man" ranking pages (UrlConfig.getBullListUrl). */
    static final String TG = "tg.broker.example";
    static final String HISTORY = "history.stockapp.example";
    static final String CAIXUN = "caixun.stockapp.example";
    static final String SINA_HQ = "hq.sinajs.cn";
    static final String SINA_CJ = "cj.sina.com.cn";
    /** QuoteSubscriber's fundamental host (plain http on 8642). */
    static final String FUNDAMENTAL = "test-quotes.example";
    static final String SENSORS = "sensors.analytics.example";
    /** The quote socket's host; the socket itself is {@link QuoteSocketServer}. */
    static final String QUOTES = "quotes.stockapp.example";

    /** The hosts of the three brokers' APIs (getServerUrl 1, 2 and 3). */
    static final String[] BROKERS = {TRADE, T2, T3};

    private Hosts() {
    }
}
