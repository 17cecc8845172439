package com.ss.union.sdk.antiaddiction.request;

/**
 * Real-name submission for the device (identify_validate/device); the requester adds the device
 * id.
 */
public class DeviceRealNameRequest extends RealNameResponse {
    /**
     * Sent as id_card and real_name, together with the device id the requester adds.
     */
    public String idCardNumber;
    public String realName;
}
