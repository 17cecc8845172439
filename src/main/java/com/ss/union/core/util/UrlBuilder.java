package com.ss.union.core.util;

/**
 * Request URL built from an endpoint constant. Common parameters are not added here: the HTTP
 * client's CommonParamsInterceptor adds them to every form body.
 */
public class UrlBuilder {
    private final String url;

    public UrlBuilder(String baseUrl) {
        this.url = baseUrl;
    }

    @Override
    public String toString() {
        // Returns the base URL unchanged; no parameters are ever appended here.
        return url;
    }
}
