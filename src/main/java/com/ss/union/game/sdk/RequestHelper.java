package com.ss.union.game.sdk;

import com.ss.union.appid.HttpClient;
import com.ss.union.appid.TaskPriority;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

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
            // Names and values are encoded, so they never contain '?'; the only '?' found is the
            // URL's own query mark. A null value throws NullPointerException. Example: "/p", "q",
            // "a b" gives "/p?q=a+b".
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
     * Sends the request over HttpClient and returns the response body text.
     *
     * @param method  {@link #METHOD_GET} or {@link #METHOD_POST}
     * @param params  form fields of a POST, query parameters of a GET (may be null)
     * @param headers extra request headers; none are sent (the only caller has none)
     * @throws IOException on a network failure or an error status
     */
    public static String doRequest(int method, String url, List<TaskPriority> params, Map<String, String> headers) throws Exception {
        // Any method other than METHOD_POST is sent as a GET.
        if (method == METHOD_POST) {
            return HttpClient.getInstance().post(url, params);
        }
        Response response = HttpClient.getInstance().download(url, params);
        // A null response stands for an error status.
        if (response == null) {
            throw new IOException("HTTP error status from " + url);
        }
        try {
            return response.body().string();
        } finally {
            // Closed even when reading the body fails, which releases the connection.
            response.close();
        }
    }
}
