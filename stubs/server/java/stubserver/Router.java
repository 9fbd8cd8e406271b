package stubserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Dispatches each request by its Host header (without the port) and path to the route an
 * endpoint class registered; anything else gets a 404.
 */
final class Router implements HttpHandler {
    /**
     * What an endpoint does with one request.
     */
    interface Route {
        void handle(Call call) throws IOException;
    }

    private final StubServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> prefixes = new HashMap<>();

    Router(StubServer server) {
        this.server = server;
    }

    /**
     * Routes a path on each of the hosts; a path ending in '*' matches every path it begins (the longest such one wins).
     */
    void on(String[] hosts, String path, Route route) {
        for (String host : hosts) {
            if (path.endsWith("*")) {
                prefixes.put(host + path.substring(0, path.length() - 1), route);
            } else {
                routes.put(host + path, route);
            }
        }
    }

    void on(String host, String path, Route route) {
        on(new String[]{host}, path, route);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            server.record(call.received());
            if (server.takeFailure(call.path)) {
                call.send(503, "text/plain", new byte[0]);
                return;
            }
            Route route = routes.get(call.host + call.path);
            if (route == null) {
                String longest = "";
                for (Map.Entry<String, Route> e : prefixes.entrySet()) {
                    if ((call.host + call.path).startsWith(e.getKey()) && e.getKey().length() > longest.length()) {
                        longest = e.getKey();
                        route = e.getValue();
                    }
                }
            }
            if (route == null) {
                call.send(404, "text/plain", ("no route for " + call.host + call.path).getBytes("UTF-8"));
            } else {
                route.handle(call);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the reply had begun already
            }
        } finally {
            exchange.close();
        }
    }
}
