/*
 * Loads bitmaps for fragment views through a chain: with(fragment).load(url).into(view). into tags
 * the view with the source, then either sets a cached bitmap at once or decodes on a worker
 * thread, caches the result and posts it back to the main thread. The cache, pool and main-thread
 * handler are static, so every Request shares them.
 */
package com.ss.union.sdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image (http(s) URL or local file path) off the main thread into an ImageView, with a
 * memory cache. A result is dropped when the fragment has left its activity or the view has been
 * given another image meanwhile.
 */
public class ImageLoader {
    /**
     * Sized in bytes: sizeOf returns each bitmap's byte count and the limit is an eighth of the
     * heap limit, e.g. 32 MB when maxMemory is 256 MB; min keeps the int cast from overflowing.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /**
     * At most two decodes run at once; further loads wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Request with(Fragment fragment) {
        return new Request(fragment);
    }

    public static class Request {
        private final Fragment fragment;
        private String url;

        Request(Fragment fragment) {
            this.fragment = fragment;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        public void into(final ImageView view) {
            // Copied so that a later load() on the same Request does not change this load.
            final String source = url;
            // Set before any early return, so an empty source also cancels a pending result for
            // this view, because the later equals check then fails.
            view.setTag(source);
            if (TextUtils.isEmpty(source)) {
                return;
            }
            // A hit is set synchronously, so into touches the view directly and is meant for the
            // main thread.
            Bitmap cached = CACHE.get(source);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(source);
                    // A failed decode is not cached and leaves the view unchanged; a later into
                    // tries again.
                    if (bitmap == null) {
                        return;
                    }
                    // Cached before delivery, so the bitmap is kept even if the view has moved on.
                    CACHE.put(source, bitmap);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when the fragment has no activity or the view's tag now
                            // names another source.
                            if (fragment.getActivity() != null && source.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    private static Bitmap decode(String source) {
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            return BitmapFactory.decodeFile(source);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Only a 200 reply is decoded; any other status gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any URL or I/O error gives null, like a failed decode.
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null returns.
                connection.disconnect();
            }
        }
    }
}
