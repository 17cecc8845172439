// Stand-in server area (test scope): see StubServer.
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Douyin shares the app reports: a recorded video after a quick share (douyin_share_shortcut,
 * type 1) and the share of one of the server's high-quality videos (quality_video_share, type 2,
 * video_id), of which each app gets DAILY_SHARES a day. Both come as multipart forms whose part
 * "video" is the file.
 */
public class ShareEndpoints implements StubServer.Endpoints {
    /** High-quality shares per app and day; the config tells the app the same number. */
    static final int DAILY_SHARES = 3;

    private final StubServer server;
    /** The uploaded recordings, in order. */
    public final List<byte[]> recordings = new CopyOnWriteArrayList<>();
    /** Whether the Douyin user still grants the app video.create (the user may revoke it in Douyin). */
    public volatile boolean videoScope = true;
    /** High-quality shares made, by "app_id|date". */
    private final Map<String, Integer> sharesToday = new ConcurrentHashMap<>();

    ShareEndpoints(StubServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String path, Map<String, String> params, byte[] body, String contentType) throws Exception {
        switch (path) {
            case "/game_sdk/light_game/douyin_share_shortcut": {
                Map<String, byte[]> form = multipart(body, contentType);
                byte[] video = video(form, "1");
                recordings.add(video);
                return new JSONObject().put("size", video.length);
            }
            case "/game_sdk/light_game/quality_video_share": {
                Map<String, byte[]> form = multipart(body, contentType);
                video(form, "2");
                int videoId = Integer.parseInt(text(form, "video_id"));
                if (!held(videoId)) {
                    throw new StubServer.ApiError(10003, "no such video");
                }
                if (!videoScope) {
                    throw new StubServer.ApiError(10002, "douyin authorization lacks video.create");
                }
                String key = text(form, "app_id") + "|" + LocalDate.now();
                synchronized (sharesToday) {
                    int made = sharesToday.getOrDefault(key, 0);
                    if (made >= DAILY_SHARES) {
                        throw new StubServer.ApiError(30000, "no shares left today");
                    }
                    sharesToday.put(key, made + 1);
                    return new JSONObject().put("video_id", videoId).put("share_count", DAILY_SHARES - made - 1);
                }
            }
            default:
                return null;
        }
    }

    private boolean held(int videoId) {
        for (JSONObject video : server.hqVideos) {
            if (video.optInt("video_id") == videoId) {
                return true;
            }
        }
        return false;
    }

    /** The form's video part, after checking its type field. */
    private static byte[] video(Map<String, byte[]> form, String type) throws StubServer.ApiError {
        if (!type.equals(text(form, "type"))) {
            throw new StubServer.ApiError(10001, "bad type");
        }
        byte[] video = form.get("video");
        if (video == null || video.length == 0) {
            throw new StubServer.ApiError(10001, "no video");
        }
        return video;
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name (the last one of a repeated name wins). */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) throws StubServer.ApiError {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new StubServer.ApiError(10001, "not a multipart form");
        }
        byte[] boundary = ("--" + contentType.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headers = start + boundary.length + 2;
            int end = indexOf(body, boundary, headers);
            int blank = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            if (end < 0 || blank < 0 || blank > end) {
                break;
            }
            String head = new String(body, headers, blank - headers, StandardCharsets.UTF_8);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                byte[] value = new byte[end - 2 - (blank + 4)];
                System.arraycopy(body, blank + 4, value, 0, value.length);
                parts.put(head.substring(name + 6, head.indexOf('"', name + 6)), value);
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }
}
