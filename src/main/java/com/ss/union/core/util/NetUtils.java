package com.ss.union.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ss.union.appid.HttpClient;
import com.ss.union.appid.TaskPriority;
import com.ss.union.core.AppConfig;
import com.ss.union.core.SdkEnvironment;

import org.json.JSONException;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Network state, the common request parameters, and synchronous POSTs over the shared
 * {@link HttpClient}.
 */
public class NetUtils {
    /**
     * Marks a body for compression: GzipRequestInterceptor gzips every body of exactly this type
     * and sends it with Content-Encoding: gzip.
     */
    public static final MediaType GZIP_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    /**
     * volatile so the value set at init is seen by request threads without locking.
     */
    private static volatile SdkEnvironment environment;

    public enum CompressType {
        NONE, GZIP
    }

    public enum NetworkType {
        NONE, WIFI, MOBILE, OTHER
    }

    /**
     * Set by the SDK's init; the source of the app part of the common parameters.
     */
    public static void setEnvironment(SdkEnvironment env) {
        environment = env;
    }

    /**
     * Adds the parameters every request carries.
     *
     * @param appInfo    app_id, channel, app_name, version_code and package (once the SDK's init
     *                   has set the environment)
     * @param deviceInfo os, os_version, device_model and sdk_version
     */
    public static void addCommonParams(List<TaskPriority> params, boolean appInfo, boolean deviceInfo) {
        // Read once into a local so the null check and every read use the same environment.
        SdkEnvironment env = environment;
        // Before init no app fields are added, even when appInfo is true.
        if (appInfo && env != null) {
            params.add(new TaskPriority("app_id", env.getAppId()));
            params.add(new TaskPriority("channel", env.getChannel()));
            params.add(new TaskPriority("app_name", env.getAppName()));
            params.add(new TaskPriority("version_code", String.valueOf(env.getVersionCode())));
            params.add(new TaskPriority("package", env.getContext().getPackageName()));
        }
        if (deviceInfo) {
            params.add(new TaskPriority("os", "android"));
            params.add(new TaskPriority("os_version", Build.VERSION.RELEASE));
            params.add(new TaskPriority("device_model", Build.MODEL));
            params.add(new TaskPriority("sdk_version", AppConfig.sdkVersion));
        }
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any other transport, such as Ethernet, is reported as OTHER.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        return NetworkType.OTHER;
    }

    public static boolean isNetworkAvailable(Context context) {
        // True as soon as any network is connected. This says nothing about whether a server can
        // be reached.
        return getNetworkType(context) != NetworkType.NONE;
    }

    /**
     * Form POST; returns the response body text.
     */
    public static String post(String url, List<TaskPriority> params) throws IOException, JSONException {
        // Blocks the calling thread until the reply is read.
        return HttpClient.getInstance().post(url, params);
    }

    /**
     * POSTs raw bytes and returns the response body text, or null when the server answers with an
     * error status. With {@link CompressType#GZIP} the body is typed {@link #GZIP_MEDIA_TYPE} so
     * that it is sent gzipped; the content type given is then not sent (the server knows the
     * format from the endpoint).
     */
    public static String post(String url, byte[] body, CompressType compressType, String contentType) throws IOException {
        // With GZIP the contentType argument is not used. With NONE, MediaType.parse returns null
        // for a type it cannot parse.
        MediaType type = compressType == CompressType.GZIP ? GZIP_MEDIA_TYPE : MediaType.parse(contentType);
        Request request = new Request.Builder().url(url).post(RequestBody.create(type, body)).build();
        // Synchronous call that blocks the calling thread. Network calls on Android's main thread
        // throw NetworkOnMainThreadException.
        Response response = HttpClient.getInstance().getClient().newCall(request).execute();
        try {
            // An error status returns null instead of throwing. Connection failures still throw
            // IOException from execute.
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            // Closing releases the connection even when the body was not read.
            response.close();
        }
    }
}
