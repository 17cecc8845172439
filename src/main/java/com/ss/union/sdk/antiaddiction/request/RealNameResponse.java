package com.ss.union.sdk.antiaddiction.request;

/**
 * Outcome of a real-name submission, filled in place by RealNameRequester: the reply's
 * has_identify_validated and is_adult on success, the envelope's error_code and error_msg on
 * failure.
 */
public class RealNameResponse {
    /**
     * Only written on failure, so it stays 0 on a fresh object that succeeds. -12 means no
     * network, -18 an unreadable reply.
     */
    public int errorCode;
    public String errorMessage;
    public boolean realNameAuthed;
    public boolean adult;
}
