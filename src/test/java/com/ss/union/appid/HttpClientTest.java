package com.ss.union.appid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.core.util.NetUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

/**
 * The shared client's two interceptors, against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String url;
    private volatile String contentEncoding;
    private volatile byte[] body;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                contentEncoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
                body = readAll(exchange.getRequestBody());
                byte[] reply = "{\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8);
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
        HttpClient.getInstance().post(url, Collections.singletonList(new TaskPriority("order", "42")));

        String form = new String(body, StandardCharsets.UTF_8);
        assertTrue(form, form.startsWith("order=42&"));
        assertTrue(form, form.contains("&os=android"));
        assertTrue(form, form.contains("&sdk_version="));
    }

    @Test
    public void gzipPostArrivesCompressed() throws Exception {
        String json = "{\"event\":[1,2,3]}";

        NetUtils.post(url, json.getBytes(StandardCharsets.UTF_8), NetUtils.CompressType.GZIP, "application/json; charset=utf-8");

        assertEquals("gzip", contentEncoding);
        String unzipped = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
        assertEquals(json, unzipped);
    }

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
