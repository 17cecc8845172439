// Stand-in server area (test scope): see StubServer.
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * The event logs: the app log, the error log and the debug log. Each upload is a JSON object
 * {header, event: [...]}, gzipped or plain; it is kept as it arrived, decoded, and answered the
 * way the log client checks (magic_tag and message "success").
 */
public class LogEndpoints implements StubServer.Endpoints {
    private static final String[] PATHS = {"/game_sdk/log/", "/game_sdk/log/error", "/game_sdk/light_game/debug_log"};

    /** The uploads each path accepted, decoded, in order of arrival. */
    public final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();
    /** How many uploads came gzipped. */
    public final AtomicInteger gzipped = new AtomicInteger();
    /** How many of the next uploads to refuse (answered with an error); they go to refused. */
    public volatile int refuse;
    public final List<JSONObject> refused = new CopyOnWriteArrayList<>();

    LogEndpoints() {
        for (String path : PATHS) {
            received.put(path, new CopyOnWriteArrayList<>());
        }
    }

    @Override
    public Object answer(String path, Map<String, String> params, byte[] body, String contentType) throws Exception {
        List<JSONObject> uploads = received.get(path);
        if (uploads == null) {
            return null;
        }
        // The request's Content-Encoding does not reach the areas; a gzip body shows by its magic.
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            gzipped.incrementAndGet();
        }
        JSONObject upload = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (refuse > 0) {
            refuse--;
            refused.add(upload);
            throw new StubServer.ApiError(1001, "log service unavailable");
        }
        uploads.add(upload);
        return new JSONObject().put("magic_tag", "ss_app_log").put("message", "success")
                .put("server_time", System.currentTimeMillis() / 1000).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** How many events with this tag the uploads carry. */
    public static int count(List<JSONObject> uploads, String tag) {
        int n = 0;
        for (JSONObject upload : uploads) {
            for (int i = 0; i < upload.optJSONArray("event").length(); i++) {
                n += tag.equals(upload.optJSONArray("event").optJSONObject(i).optString("tag")) ? 1 : 0;
            }
        }
        return n;
    }
}
