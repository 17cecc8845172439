/*
 * Tests the shared client's form post against a JDK HttpServer opened on a free loopback port for
 * each test. The server's one handler records the raw request body and replies with a fixed JSON
 * success. The test then decodes that body and checks where its own parameter and the common ones
 * sit.
 */
package com.ss.union.appid;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The shared client's form post, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String url;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile byte[] body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the URL. Backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                body = readAll(exchange.getRequestBody());
                byte[] reply = "{\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
                // Sending the exact reply length gives the client a fixed-length body, which close
                // then completes.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game_sdk/test";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void formPostCarriesCommonParamsAfterItsOwn() throws Exception {
        // body is read right after post returns, so the test relies on post finishing the exchange
        // before it returns.
        HttpClient.getInstance().post(url, Collections.singletonList(new TaskPriority("order", "42")));

        String form = new String(body, StandardCharsets.UTF_8);
        // The caller's parameter must come first, followed by "&" and the common parameters.
        assertTrue(form, form.startsWith("order=42&"));
        assertTrue(form, form.contains("&os=android"));
        assertTrue(form, form.contains("&sdk_version="));
    }

    /**
     * Copies the stream to its end in 4 KB chunks.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
