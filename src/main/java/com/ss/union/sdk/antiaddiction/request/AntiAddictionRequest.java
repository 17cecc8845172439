package com.ss.union.sdk.antiaddiction.request;

import com.ss.union.sdk.antiaddiction.model.AntiAddictionInfo;

/**
 * Query of anti_addiction_info; the reply is filled into the inherited fields. An ACCOUNT query
 * carries the user's id and token, a DEVICE query only the device id.
 */
public class AntiAddictionRequest extends AntiAddictionInfo {
    public enum RequestType {
        DEVICE, ACCOUNT
    }

    /**
     * Defaults to DEVICE, so userId and token are not sent unless type is set to ACCOUNT.
     */
    public RequestType type = RequestType.DEVICE;
    public String userId;
    public String token;
}
