/*
 * Each upload runs on a new thread: put streams the file and returns its URL or throws, run folds
 * either outcome into one JSON object, and the reply reaches the script through the static
 * curActivity.
 */
package com.rentetor.tnwzgame;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the cropped avatar to object storage: the file is PUT under its own name into the bucket
 * that the setting "oss.endpoint" names (http://host/bucket). The script hears the outcome as
 * nativeData.onUploadImage({code, url | msg}), code 0 on success.
 */
public class OssManager {
    private static final String TAG = "OssManager";
    /**
     * Used from the worker thread when an upload ends; send2Js is called on it without a null
     * check, so set it before any upload finishes.
     */
    public static AppActivity curActivity = null;
    private static OssManager mInstance;

    public static synchronized OssManager getInstance() {
        if (mInstance == null) {
            mInstance = new OssManager();
        }
        return mInstance;
    }

    public void uploadImage(final String localPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                try {
                    try {
                        String url = put(localPath);
                        result.put("code", 0).put("url", url);
                    } catch (Exception e) {
                        Log.e(TAG, "uploadImage " + localPath, e);
                        // Any failure, a missing setting or a non-200 reply included, becomes code
                        // -1; String.valueOf turns a null message into "null".
                        result.put("code", -1).put("msg", String.valueOf(e.getMessage()));
                    }
                } catch (JSONException e) {
                    // JSONObject.put declares JSONException, which run cannot throw as a checked
                    // exception.
                    throw new IllegalStateException(e);
                }
                curActivity.send2Js("nativeData.onUploadImage(" + result + ");");
            }
        }).start();
    }

    private String put(String localPath) throws Exception {
        String endpoint = System.getProperty("oss.endpoint");
        if (endpoint == null) {
            throw new IllegalStateException("oss.endpoint is not set");
        }
        File file = new File(localPath);
        String url = endpoint + "/" + file.getName();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("PUT");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "image/jpeg");
        // Content-Length is the file size, so the bytes written must match it exactly.
        conn.setFixedLengthStreamingMode(file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        }
        int code = conn.getResponseCode();
        conn.disconnect();
        // Only 200 counts, so a 201 or 204 reply fails as "HTTP 201" or "HTTP 204".
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + code);
        }
        return url;
    }
}
