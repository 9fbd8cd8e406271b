package stubserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the app's back ends: the HTTPS APIs on 443, the plain-http hosts on 80 (and
 * 8642, 8006), the analytics collector on 4106 and the quote socket on 9999, all on 127.0.0.1 (stubs/hosts points
 * every host name the app names there). Requests are dispatched by Host header and path to the
 * endpoint classes; state lives in memory ({@link Store}), market data come from the data file.
 * Start it with {@link #start()} in the JVM that runs the app, or alone with {@link #main}.
 */
public final class StubServer {
    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;
    public static final int SENSORS_PORT = 4106;
    public static final int QUOTE_PORT = 9999;
    /** Plain http: QuoteSubscriber's fundamental host (test-quotes.example) and the analytics test config. */
    public static final int FUNDAMENTAL_PORT = 8642;
    public static final int SENSORS_CONFIG_PORT = 8006;

    /** Where the running server's stop action is kept for every class loader of the JVM. */
    private static final String STOP_KEY = "stubserver.stop";
    private static final Runnable STOPPER = StubServer::stop;

    private static StubServer running;

    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Set<String> unavailable = ConcurrentHashMap.newKeySet();
    private final List<Object> servers = new ArrayList<>();
    private final Store store;
    private final Market market;
    private final Trading trading;
    private final Router router;
    private final SensorsEndpoints sensors;
    private ExecutorService pool;
    private QuoteSocketServer quotes;

    private StubServer(Data data) {
        store = new Store(data);
        market = new Market(data);
        trading = new Trading(data, market);
        router = new Router(this);
        new AppEndpoints(store, data).register(router);
        new UserEndpoints(store).register(router);
        new ProfileEndpoints(store, trading).register(router);
        new TradeEndpoints(store, trading).register(router);
        new IpoEndpoints(store, trading, data).register(router);
        new HistoryEndpoints(market).register(router);
        new SinaEndpoints(market).register(router);
        new QuoteEndpoints(store, new Instruments(market, data)).register(router);
        new CmsEndpoints(new Instruments(market, data), data).register(router);
        new CaixunEndpoints(new Instruments(market, data)).register(router);
        // account opening, message centre, customer-service chat, app services and H5 pages
        Uploads uploads = new Uploads();
        uploads.register(router);
        new ChatEndpoints(store, uploads, data).register(router);
        new MessageEndpoints(store, market, trading, data).register(router);
        new OpenEndpoints(store, uploads, data).register(router);
        new ServiceEndpoints(store, data).register(router);
        new WebEndpoints(data).register(router);
        sensors = new SensorsEndpoints();
        sensors.register(router);
    }

    /**
     * Starts the servers; later calls return the running one. A server another class loader
     * started in this JVM (another Robolectric sandbox) is stopped first, as the ports are
     * the same.
     */
    public static synchronized StubServer start() {
        if (running == null) {
            Object other = System.getProperties().get(STOP_KEY);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            StubServer server = new StubServer(Data.load());
            try {
                server.listen();
            } catch (Exception e) {
                server.close();
                throw new IllegalStateException("stub server: " + e, e);
            }
            running = server;
            System.getProperties().put(STOP_KEY, STOPPER);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
            System.getProperties().remove(STOP_KEY, STOPPER);
        }
    }

    public static synchronized StubServer get() {
        return running;
    }

    private void listen() throws Exception {
        SSLContext ssl = sslContext();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        for (int port : new int[]{HTTPS_PORT, SENSORS_PORT}) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, port), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", router);
            https.setExecutor(pool);
            https.start();
            servers.add(https);
        }
        for (int port : new int[]{HTTP_PORT, FUNDAMENTAL_PORT, SENSORS_CONFIG_PORT}) {
            HttpServer http = HttpServer.create(new InetSocketAddress(local, port), 50);
            http.createContext("/", router);
            http.setExecutor(pool);
            http.start();
            servers.add(http);
        }
        quotes = new QuoteSocketServer(market, ssl.getServerSocketFactory(), local, QUOTE_PORT);
        quotes.start();
    }

    private void close() {
        for (Object s : servers) {
            ((HttpServer) s).stop(0);
        }
        servers.clear();
        if (quotes != null) {
            quotes.close();
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    /**
     * The key pair keytool made at build time (target/stub-tls/server.p12 unless
     * -Dstubserver.keystore names another).
     */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore", "target/stub-tls/server.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    void record(Received r) {
        received.add(r);
    }

    /**
     * Every HTTP request received so far, oldest first.
     */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /**
     * The last request to this path (on any host), or null.
     */
    public Received lastRequest(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).path.equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    /**
     * The quote-socket requests received so far, as "msgId reqId".
     */
    public List<String> quoteRequests() {
        return quotes.received();
    }

    /** Answers the next request to this path with 503, as a back end down for a moment. */
    public void failNext(String path) {
        unavailable.add(path);
    }

    boolean takeFailure(String path) {
        return unavailable.remove(path);
    }

    /** Ends the open quote-socket connections; the server keeps listening. */
    public void dropQuoteConnections() {
        quotes.dropConnections();
    }

    /** The analytics events received so far. */
    public List<com.google.gson.JsonElement> analyticsEvents() {
        return sensors.received();
    }

    public Store store() {
        return store;
    }

    public Market market() {
        return market;
    }

    /** The trade password mails sent so far, as "uid e-mail new-password". */
    public List<String> mails() {
        return trading.mailOutbox();
    }

    /** The brokers' books (cash, positions, orders, the trade password mails). */
    Trading trading() {
        return trading;
    }

    /**
     * Runs the servers until the process is stopped (Ctrl-C).
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server on 127.0.0.1: https :" + HTTPS_PORT + " :" + SENSORS_PORT + ", http :"
                + HTTP_PORT + " :" + FUNDAMENTAL_PORT + " :" + SENSORS_CONFIG_PORT + ", quotes :" + QUOTE_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
        Thread.currentThread().join();
    }
}
