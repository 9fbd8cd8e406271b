/*
 * Wraps one HttpExchange, and its constructor reads the whole request up front, so the accessors
 * only read the maps it fills. The host is lower-cased with any port removed, and each header is
 * keyed lower-case with its first value. Query parameters are added first, then those from a
 * url-encoded or multipart body, after them under the same name. Every reply goes through json()
 * and send(): ok and fail use the status/data/info envelope, crmOk and crmFail the
 * code/result/message one. An empty body is sent with length -1, so no response body is written.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * One request to an endpoint: its host, path, parameters (query, url-encoded form and the text
 * parts of a multipart body) and headers, and the replies in the envelopes the app parses.
 */
final class Call {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final String host;
    final String method;
    final String path;
    final byte[] body;
    private final HttpExchange exchange;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, FilePart> files = new LinkedHashMap<>();

    /**
     * A file part of a multipart body: its file name, content type and bytes.
     */
    static final class FilePart {
        final String filename;
        final String type;
        final byte[] bytes;

        FilePart(String filename, String type, byte[] bytes) {
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String h = exchange.getRequestHeaders().getFirst("Host");
        host = (h == null ? "" : h.replaceFirst(":\\d+$", "")).toLowerCase(Locale.ROOT);
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        parseForm(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
        String type = headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    Received received() {
        return new Received(host, method, path, new LinkedHashMap<>(params), new LinkedHashMap<>(headers));
    }

    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a parameter, in order (empty when none). */
    List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    /** The parameter names, in order. */
    List<String> paramNames() {
        return new ArrayList<>(params.keySet());
    }

    String param(String name, String otherwise) {
        String value = param(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(param(name, String.valueOf(otherwise)).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The file part of that name, or null. */
    FilePart file(String name) {
        return files.get(name);
    }

    /** The first file part of the body, or null. */
    FilePart firstFile() {
        return files.isEmpty() ? null : files.values().iterator().next();
    }

    String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    // ---- replies ----

    /**
     * ApiResult's success: status 0, the payload under "data", the message under "info".
     */
    void ok(Object data, String info) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("data", GSON.toJsonTree(data));
        o.addProperty("info", info);
        json(o);
    }

    void ok(Object data) throws IOException {
        ok(data, "success");
    }

    /**
     * ApiResult's failure: a non-zero status the app reads as its error code, and the message.
     */
    void fail(int status, String info) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("data", null);
        o.addProperty("info", info);
        json(o);
    }

    /**
     * CrmApiResult's success: code 1 with "result" and "message".
     */
    void crmOk(Object result, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.add("result", GSON.toJsonTree(result));
        o.addProperty("message", message);
        json(o);
    }

    void crmFail(int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.add("result", null);
        o.addProperty("message", message);
        json(o);
    }

    void json(JsonElement e) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- parsing ----

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /**
     * Text parts become parameters; a file part is kept as its file name, and its bytes in files.
     */
    private void parseMultipart(String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            String name = head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String filename = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                String type = head.matches("(?is).*content-type:.*")
                        ? head.replaceFirst("(?is).*content-type:\\s*([^\r\n;]+).*", "$1").trim() : "application/octet-stream";
                files.put(name, new FilePart(filename, type, value.getBytes(StandardCharsets.ISO_8859_1)));
                value = filename;
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
