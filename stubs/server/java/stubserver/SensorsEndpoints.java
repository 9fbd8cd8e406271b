/*
 * Takes the data_list parameter, or data when that is absent, decodes it as MIME Base64, gunzips
 * it when gzip is 1, and parses it as JSON; the events are appended under the list's lock, and any
 * bad input gets a 400.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * The analytics collector (sensors.analytics.example:4106 /sa): takes the SDK's data_list
 * (Base64, gzipped when gzip=1, a JSON array of events or one event) and keeps the events.
 */
final class SensorsEndpoints implements Endpoints {
    private final List<JsonElement> events = new ArrayList<>();

    @Override
    public void register(Router router) {
        router.on(Hosts.SENSORS, "/sa", this::collect);
    }

    private void collect(Call call) throws IOException {
        String data = call.param("data_list", call.param("data"));
        if (data == null) {
            call.send(400, "text/plain", "no data".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            InputStream in = new ByteArrayInputStream(Base64.getMimeDecoder().decode(data));
            if ("1".equals(call.param("gzip"))) {
                in = new GZIPInputStream(in);
            }
            JsonElement sent = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            synchronized (events) {
                if (sent.isJsonArray()) {
                    sent.getAsJsonArray().forEach(events::add);
                } else {
                    events.add(sent);
                }
            }
            call.send(200, "text/plain", new byte[0]);
        } catch (IllegalArgumentException | IOException | com.google.gson.JsonParseException e) {
            call.send(400, "text/plain", ("bad data: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The events received so far. */
    List<JsonElement> received() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
