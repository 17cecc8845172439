package com.ss.union.game.sdk;

import com.ss.union.appid.HttpClient;
import com.ss.union.appid.TaskPriority;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP helpers over the SDK's {@link HttpClient}.
 */
public class RequestHelper {
    /**
     * Methods of {@link #doRequest}.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /**
     * Appends "?name=value", or "&amp;name=value" when the URL already has a query; both parts are
     * URL-encoded.
     */
    public static void appendParam(StringBuilder url, String name, String value) {
        try {
            url.append(url.indexOf("?") < 0 ? '?' : '&')
                    .append(URLEncoder.encode(name, "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the request and returns the response body text.
     *
     * @param method  {@link #METHOD_GET} or {@link #METHOD_POST}
     * @param params  form fields of a POST (may be null)
     * @param headers extra request headers (may be null)
     * @throws IOException on a network failure or an error status
     */
    public static String doRequest(int method, String url, List<TaskPriority> params, Map<String, String> headers) throws Exception {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (method == METHOD_POST) {
            builder.post(HttpClient.toFormBody(params));
        }
        Response response = HttpClient.getInstance().getClient().newCall(builder.build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
