// Stand-in server (test scope): runs on 127.0.0.1 beside the app and answers what the app calls,
// and sets the settings that point the app at it. Object storage: PUT /oss/<bucket>/<name>
// stores the body, GET returns it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oss/", this::oss);
        server.start();
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        System.setProperty("oss.endpoint", stub.url("/oss/avatars"));
        return stub;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The stored object at this path, or null. */
    public byte[] object(String path) {
        return objects.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void oss(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, exchange.getRequestBody().readAllBytes());
            reply(exchange, 200, new byte[0]);
        } else {
            byte[] body = objects.get(path);
            reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        }
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
