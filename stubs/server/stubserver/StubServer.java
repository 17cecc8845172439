// Stand-in server (test scope): runs on 127.0.0.1 beside the app, answers what the app and its
// SDK call, computed from the request and from the content it holds (promoted games, notices,
// effect packs), and sets the settings that point the app at it. One server per JVM.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    private static StubServer instance;
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Every request as "METHOD path", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Content: promoted games (title, pkg_name, game_name, game_id, app_id, rec_id) and notices (id, type, rate, title, content). */
    public final List<JSONObject> promotedGames = new CopyOnWriteArrayList<>();
    public final List<JSONObject> notices = new CopyOnWriteArrayList<>();
    /** The effect and bgm packs on offer: their version is the checksum the config names. */
    public volatile String effectVersion = "1";
    public volatile String bgmVersion = "1";
    /** The high-quality videos offered for sharing (video_id), served under /media/. */
    public final List<JSONObject> hqVideos = new CopyOnWriteArrayList<>();
    /** Status of the next config replies (0 = a config). */
    public volatile int configStatus = 0;
    /** Paths that answer with a server error (500), as a failing server does. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** One area's endpoints: the reply envelope's data for a path of its own, or null for any other path. */
    public interface Endpoints {
        Object answer(String path, Map<String, String> params, byte[] body, String contentType) throws Exception;
    }

    /** The areas, each in its own file (accounts and login, real name, pay, share, logs). */
    public final LoginEndpoints login = new LoginEndpoints(this);
    public final RealNameEndpoints realName = new RealNameEndpoints(this);
    public final PayEndpoints pay = new PayEndpoints(this);
    public final ShareEndpoints share = new ShareEndpoints(this);
    public final LogEndpoints logs = new LogEndpoints();
    private final Endpoints[] areas = {login, realName, pay, share, logs};

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        try {
            promotedGames.add(game(101, "Star Puzzle", "com.example.starpuzzle"));
            promotedGames.add(game(102, "Tiny Racer", "com.example.tinyracer"));
            notices.add(new JSONObject().put("id", 1).put("type", 1).put("rate", 1)
                    .put("title", "Maintenance").put("content", "Servers restart at 02:00."));
            hqVideos.add(new JSONObject().put("video_id", 7));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            instance = new StubServer();
        }
        System.setProperty("oss.endpoint", instance.url("/oss/avatars"));
        System.setProperty("sdk.server", instance.url(""));
        return instance;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The stored object at this path, or null. */
    public byte[] object(String path) {
        return objects.get(path);
    }

    /** How many requests went to this path. */
    public int count(String path) {
        int n = 0;
        for (String request : requests) {
            n += request.endsWith(" " + path) ? 1 : 0;
        }
        return n;
    }

    private static JSONObject game(int recId, String name, String pkg) throws JSONException {
        return new JSONObject().put("rec_id", recId).put("game_id", recId * 10).put("title", "Play " + name)
                .put("game_name", name).put("pkg_name", pkg).put("app_id", String.valueOf(200000 + recId));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        System.out.println("stub server: " + exchange.getRequestMethod() + " " + path);
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (failing.contains(path)) {
                reply(exchange, 500, new byte[0]);
                return;
            }
            if (path.startsWith("/oss/")) {
                oss(exchange, path, body);
                return;
            }
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            switch (path) {
                case "/game_sdk/cross_recommend/v2": reply(exchange, 200, success(crossRecommend())); break;
                case "/game_sdk/light_game_notices": reply(exchange, 200, success(new JSONObject().put("list", new JSONArray(notices)))); break;
                case "/game_sdk/config": reply(exchange, 200, config(params).toString().getBytes(StandardCharsets.UTF_8)); break;
                case "/game_sdk/light_game_init_param": reply(exchange, 200, success(initParam(params))); break;
                default:
                    for (Endpoints area : areas) {
                        Object data = area.answer(path, params, body, type);
                        if (data != null) {
                            reply(exchange, 200, data instanceof byte[] ? (byte[]) data : envelope(data));
                            return;
                        }
                    }
                    if (path.startsWith("/media/")) {
                        reply(exchange, 200, ("video of " + path).getBytes(StandardCharsets.UTF_8));
                    } else if (path.startsWith("/res/")) {
                        reply(exchange, 200, zip(path));
                    } else {
                        reply(exchange, 404, new byte[0]);
                    }
            }
        } catch (ApiError e) {
            reply(exchange, 200, ("{\"message\":\"error\",\"data\":" + e.json() + "}").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] success(Object data) throws JSONException {
        return new JSONObject().put("message", "success").put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** An error the client parses into ShareResult(code, msg); an area throws it to answer with it. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }

        String json() {
            return "{\"error_code\":" + code + ",\"error_msg\":" + JSONObject.quote(getMessage()) + "}";
        }
    }

    private static byte[] envelope(Object data) throws JSONException {
        return success(data);
    }

    private JSONObject crossRecommend() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject game : promotedGames) {
            JSONObject item = new JSONObject(game.toString());
            item.put("video_url", url("/media/" + game.getInt("rec_id") + ".mp4"));
            item.put("download_url", url("/apk/" + game.getString("pkg_name") + ".apk"));
            list.put(item);
        }
        return new JSONObject().put("button_text", "Play").put("button_background_color", "#FF3366")
                .put("button_text_color", "#FFFFFF").put("recommendations", list);
    }

    /** Recording is offered to devices that ask for it with at least 1 GB of RAM; the real-name popup and time limits to all. */
    private JSONObject config(Map<String, String> params) throws JSONException {
        JSONObject reply = new JSONObject().put("status", configStatus).put("server_timestamp", System.currentTimeMillis());
        if (configStatus != 0) {
            return reply.put("message", "config unavailable");
        }
        long ram = Long.parseLong(params.getOrDefault("ram_mem", "0"));
        boolean record = "1".equals(params.get("sup_record_screen")) && ram >= 1024;
        JSONObject editing = new JSONObject().put("use_huawei_encoding", false)
                .put("effect", new JSONObject().put("download_url", url("/res/effect_" + effectVersion + ".zip")).put("checksum", effectVersion))
                .put("bgm", new JSONObject().put("download_url", url("/res/bgm_" + bgmVersion + ".zip")).put("checksum", bgmVersion));
        // The real-name form opens after a login of a player who is not verified; the time limits hold.
        JSONObject realName = new JSONObject().put("identify_validate_popup_config", new JSONObject().put("show", true))
                .put("ignore_game_time_prohibition", false);
        JSONObject data = new JSONObject()
                .put("record_screen_switch", new JSONObject().put("status", record).put("code", record ? 0 : -2001)
                        .put("message", record ? "" : "recording needs 1 GB of RAM"))
                .put("share_videos", new JSONObject().put("share_count", ShareEndpoints.DAILY_SHARES).put("video_list", hqVideoList()))
                .put("video_config", new JSONObject().put("sharing_topic", "#" + params.getOrDefault("app_name", "game"))
                        .put("editing_config", editing))
                .put("anti_addiction_config", new JSONObject().put("account_config", realName).put("device_config", realName));
        return reply.put("data", data);
    }

    private JSONArray hqVideoList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject video : hqVideos) {
            int id = video.getInt("video_id");
            list.put(new JSONObject().put("video_id", id).put("video_url", url("/media/hq_" + id + ".mp4"))
                    .put("cover_image", url("/media/hq_" + id + ".jpg")));
        }
        return list;
    }

    /** The open-platform and ad ids of the app that asks, Base64 of their JSON (AppIdCipher). */
    private static String initParam(Map<String, String> params) throws JSONException {
        String old = params.getOrDefault("old", "");
        String ids = new JSONObject().put("dy_appID", "dy" + old).put("ad_appID", "ad" + old).put("ap_appID", "ap" + old).toString();
        return Base64.getEncoder().encodeToString(ids.getBytes(StandardCharsets.UTF_8));
    }

    /** A pack named by its path (effect_<version>.zip): one file that tells its version. */
    private static byte[] zip(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".zip", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name + "/version.txt"));
            zip.write(name.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private void oss(HttpExchange exchange, String path, byte[] body) throws IOException {
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, body);
            reply(exchange, 200, new byte[0]);
        } else {
            byte[] object = objects.get(path);
            reply(exchange, object == null ? 404 : 200, object == null ? new byte[0] : object);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
