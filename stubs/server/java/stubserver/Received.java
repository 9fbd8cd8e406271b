package stubserver;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request as the stub received it: host, method, path, the query and form parameters,
 * and the headers (names lower-cased).
 */
public final class Received {
    public final String host;
    public final String method;
    public final String path;
    public final Map<String, List<String>> params;
    public final Map<String, String> headers;

    Received(String host, String method, String path, Map<String, List<String>> params, Map<String, String> headers) {
        this.host = host;
        this.method = method;
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.headers = Collections.unmodifiableMap(headers);
    }

    /**
     * The first value of a parameter, or null.
     */
    public String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    @Override
    public String toString() {
        return method + " " + host + path + " " + params;
    }
}
