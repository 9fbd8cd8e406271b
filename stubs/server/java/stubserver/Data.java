package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The data file (stubs/server/data.json unless -Dstubserver.data names another): the markets and
 * their instruments, the quotes jobs' content (rates, fundamentals, A/H pairs, picks, notices,
 * news, adverts, home operations), the start pictures, the current app version and the users the
 * store starts with.
 */
final class Data {
    final JsonObject root;

    private Data(JsonObject root) {
        this.root = root;
    }

    static Data load() {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Data(JsonParser.parseReader(in).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("stub server data " + path + ": " + e, e);
        }
    }

    JsonObject section(String name) {
        return root.getAsJsonObject(name);
    }
}
