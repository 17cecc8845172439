package com.ss.union.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Assorted static helpers: sizes, colors, permissions, device checks, hashing and signing.
 */
public class DimensionUtils {
    /**
     * One generator is shared by all callers. java.util.Random is thread-safe, so concurrent calls
     * need no lock.
     */
    private static final Random RANDOM = new Random();

    /**
     * Hash step for value objects: seed * 37 plus the object's hash (0 for null).
     */
    public static int hash(int seed, Object obj) {
        // Calls chain across fields: hash(hash(17, a), b). Int overflow wraps, as usual for hash
        // codes.
        return seed * 37 + (obj == null ? 0 : obj.hashCode());
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel. 1.5dp at density 2.0 gives 3; 1dp at density 1.5 gives 2,
        // because 1.5 rounds up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getColor(Context context, int colorResId) {
        // Context.getColor exists only from API 23. Below that, the Resources call is the one
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(colorResId);
        }
        return context.getResources().getColor(colorResId);
    }

    /**
     * True when this process holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A random int in [0, bound).
     */
    public static int randomInt(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return RANDOM.nextInt(bound);
    }

    /**
     * True for the SDK's own activities (all of them live under com.ss.union).
     */
    public static boolean isSdkActivity(Activity activity) {
        return activity != null && activity.getClass().getName().startsWith("com.ss.union.");
    }

    /**
     * The video editing engine ships ARM libraries only, so the device needs an ARM ABI.
     */
    public static boolean isDeviceSupported() {
        // Matches armeabi, armeabi-v7a and arm64-v8a. A device with only x86 or x86_64 ABIs
        // returns false.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Free space on external storage, in MB.
     */
    public static long getAvailableStorageMb() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates, so 1.9 MB free reports 1.
        return statFs.getAvailableBytes() / 1024 / 1024;
    }

    /**
     * Signs a pay payload: the fields already in it, sorted by name, joined as
     * "name1=value1&amp;name2=value2...", then "&amp;key=" + appKey; the result is the lowercase hex
     * MD5 of that text in UTF-8 (sign_type "MD5", the default the payload carries).
     */
    public static String sign(JSONObject payload, String appKey) {
        List<String> names = new ArrayList<>();
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        // Sorted by String.compareTo, which compares UTF-16 code units, so uppercase names come
        // before lowercase ones.
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            // Every field is included, even an empty one. A JSONObject.NULL value is written as
            // "null". Example: {"b":"2","a":"1"} with appKey k gives "a=1&b=2&key=k".
            text.append(name).append('=').append(payload.opt(name)).append('&');
        }
        text.append("key=").append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the byte to 0..255, so each byte gives exactly two digits: 32 hex
                // characters for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime has MD5.
            throw new IllegalStateException(e);
        }
    }
}
