package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The files the app uploaded (chat images and voice, ID-card pictures, signatures, the witness
 * video), kept in memory and served back at the URL the upload returned:
 * /upload/{id}/{file name} on the host that took it.
 */
final class Uploads implements Endpoints {
    /** One stored file. */
    static final class Upload {
        final String id;
        final String owner;
        final Call.FilePart file;

        Upload(String id, String owner, Call.FilePart file) {
            this.id = id;
            this.owner = owner;
            this.file = file;
        }
    }

    private final AtomicInteger ids = new AtomicInteger(1000);
    private final Map<String, Upload> files = new ConcurrentHashMap<>();

    @Override
    public void register(Router router) {
        router.on(new String[]{Hosts.CRM, Hosts.OPEN, Hosts.TRADE}, "/upload/*", this::serve);
    }

    /** Keeps the file for its owner (an account uid) and returns it. */
    Upload put(String owner, Call.FilePart file) {
        Upload u = new Upload(String.valueOf(ids.incrementAndGet()), owner, file);
        files.put(u.id, u);
        return u;
    }

    Upload get(String id) {
        return id == null ? null : files.get(id);
    }

    /** The URL the file is served at, on the host of the call that took it. */
    static String url(Call call, Upload u) {
        String name = u.file.filename.isEmpty() ? "file" : u.file.filename;
        return "https://" + call.host + "/upload/" + u.id + "/"
                + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private void serve(Call call) throws IOException {
        String[] parts = call.path.split("/");
        Upload u = parts.length > 2 ? get(parts[2]) : null;
        if (u == null) {
            call.send(404, "text/plain", new byte[0]);
            return;
        }
        call.send(200, u.file.type, u.file.bytes);
    }
}
