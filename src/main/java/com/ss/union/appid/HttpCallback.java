package com.ss.union.appid;

/**
 * Result of an asynchronous {@link HttpClient} call. Called on an HTTP thread, not the main
 * thread.
 */
public interface HttpCallback {
    /**
     * The server answered with a success envelope; {@code body} is the whole response text.
     */
    void onResponse(String body);

    /**
     * The request failed, the server answered with an error status, or its envelope said
     * "error" (then the code and message are data.error_code and data.error_msg).
     */
    void onFailure(ShareResult error);
}
