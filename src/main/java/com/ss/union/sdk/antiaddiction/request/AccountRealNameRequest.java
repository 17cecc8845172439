package com.ss.union.sdk.antiaddiction.request;

/**
 * Real-name submission for the logged-in account (identify_validate).
 */
public class AccountRealNameRequest extends RealNameResponse {
    /**
     * Sent as user_id and token. The reply fills the inherited RealNameResponse fields.
     */
    public String userId;
    public String token;
    public String idCardNumber;
    public String realName;
}
