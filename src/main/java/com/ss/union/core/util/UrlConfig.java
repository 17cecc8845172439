package com.ss.union.core.util;

import com.ss.union.core.AppConfig;

/**
 * Base of the SDK's endpoint URLs: scheme and host in front of a path. The hosts come from
 * {@link AppConfig}. The JVM system property {@value #SERVER_PROPERTY} (for example
 * "http://127.0.0.1:8080") replaces scheme and host of every URL, so a run or a test can point
 * the SDK at a local server. It is read when the URL constants are built, that is before
 * ApiPaths is first used.
 */
public class UrlConfig {
    public static final String SERVER_PROPERTY = "sdk.server";

    public static String buildGameSdkUrl(String path) {
        return base(AppConfig.apiHost) + path;
    }

    public static String buildOauthUrl(String path) {
        return base(AppConfig.openHost) + path;
    }

    private static String base(String host) {
        // Read on every call. An empty value counts as unset.
        String server = System.getProperty(SERVER_PROPERTY);
        // The path is appended as given. An override ending in "/" followed by a path starting
        // with "/" gives a double slash.
        return StringUtils.isEmpty(server) ? "https://" + host : server;
    }
}
