package com.ss.union.appid;

import android.content.Context;

import com.ss.union.core.AppConfig;
import com.ss.union.core.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP client: one OkHttpClient with {@link CommonParamsInterceptor} (common
 * parameters on form and multipart bodies) and {@link GzipRequestInterceptor} (gzip for bodies
 * typed NetUtils.GZIP_MEDIA_TYPE).
 * <p>
 * The server wraps its answers in an envelope {"message":"success"|"error", "data":{...}}; an
 * "error" envelope carries data.error_code and data.error_msg.
 */
public class HttpClient {
    /**
     * Code of a failure that never got an HTTP answer (no network, timeout, ...).
     */
    public static final int ERROR_NETWORK = -1;
    private static final MediaType VIDEO_MEDIA_TYPE = MediaType.parse("video/mp4");
    /**
     * volatile keeps the double-checked lock in getInstance from publishing a half-built client.
     */
    private static volatile HttpClient instance;

    private final OkHttpClient client;

    private HttpClient() {
        // Interceptors run in the order added, so common parameters join the body before it is
        // gzipped.
        client = new OkHttpClient.Builder()
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(new GzipRequestInterceptor())
                .build();
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * A form body of the pairs, in order. Pairs with a null value are left out.
     */
    public static RequestBody toFormBody(List<TaskPriority> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (TaskPriority param : params) {
                // FormBody.Builder.add rejects a null value, so such pairs are skipped.
                if (param.getValue() != null) {
                    builder.add(param.getName(), param.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Asynchronous request: a GET when params is null, otherwise a form POST.
     */
    public void request(String url, List<TaskPriority> params, HttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        // An empty, non-null list still makes a POST, with an empty body.
        if (params != null) {
            builder.post(toFormBody(params));
        }
        enqueue(builder.build(), callback);
    }

    /**
     * Synchronous form POST; returns the response body text whatever the envelope says.
     *
     * @throws IOException on a network failure or an error status
     */
    public String post(String url, List<TaskPriority> params) throws IOException, JSONException {
        Request request = new Request.Builder().url(url).post(toFormBody(params)).build();
        Response response = client.newCall(request).execute();
        try {
            // Only the status is checked; an "error" envelope is returned as an ordinary body.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Asynchronous multipart upload of a video file, with the form fields "type" and, when given,
     * "video_id"; the file goes in the part "video".
     */
    public void upload(Context context, String url, String filePath, int type, String videoId, HttpCallback callback) {
        // This early failure is delivered on the caller's thread, not an HTTP thread.
        if (!NetUtils.isNetworkAvailable(context)) {
            callback.onFailure(new ShareResult(ERROR_NETWORK, "network unavailable"));
            return;
        }
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", String.valueOf(type));
        if (videoId != null) {
            body.addFormDataPart("video_id", videoId);
        }
        // The file is read only when the request is sent; a missing file then reaches onFailure as
        // ERROR_NETWORK.
        body.addFormDataPart("video", file.getName(), RequestBody.create(VIDEO_MEDIA_TYPE, file));
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * Synchronous GET with params as query parameters. Returns the open response, whose body the
     * caller reads and closes, or null when the server answers with an error status.
     */
    public Response download(String url, List<TaskPriority> params) throws IOException {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (TaskPriority param : params) {
                // The value is encoded; a null value adds the name alone, as "?name".
                httpUrl.addQueryParameter(param.getName(), param.getValue());
            }
        }
        Response response = client.newCall(new Request.Builder().url(httpUrl.build()).build()).execute();
        // Closed here, so the caller only has to close a successful response.
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        return response;
    }

    private void enqueue(Request request, final HttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message can be null when the exception carries none.
                callback.onFailure(new ShareResult(ERROR_NETWORK, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    if (!response.isSuccessful()) {
                        callback.onFailure(new ShareResult(response.code(), response.message()));
                        return;
                    }
                    // The body is read inside the try, so the response is closed on both paths
                    // before any callback.
                    body = response.body().string();
                } finally {
                    response.close();
                }
                // The envelope is parsed only after the response is closed.
                ShareResult error = envelopeError(body);
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onResponse(body);
                }
            }
        });
    }

    /**
     * The error an "error" envelope carries, or null for any other body.
     */
    private static ShareResult envelopeError(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // Only an explicit error status fails; a body that is not JSON, or any other message,
            // counts as success.
            if (!AppConfig.statusError.equals(json.optString(AppConfig.keyMessage))) {
                return null;
            }
            JSONObject data = json.optJSONObject(AppConfig.keyData);
            return data == null ? new ShareResult(AppConfig.statusError)
                    : new ShareResult(data.optInt("error_code"), data.optString("error_msg"));
        } catch (JSONException e) {
            return null;
        }
    }
}
