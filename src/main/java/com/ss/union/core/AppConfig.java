/*
 * Holds shared constant strings: host names for the SDK's remote services, status words and keys
 * such as message, data and logid, and version identifiers for the SDK, its protocol and its
 * library.
 */
package com.ss.union.core;

public class AppConfig {
    public static final String ichannelHost = "ichannel.sdkhost.example";
    public static final String ibHost = "ib.sdkhost.example";
    public static final String isubHost = "isub.sdkhost.example";
    public static final String openHost = "open.sdkhost.example";
    public static final String mobileHost = "m.newsportal.example";
    public static final String apiHost = "i.sdkhost.example";
    public static final String statusSuccess = "success";
    public static final String statusError = "error";
    public static final String keyMessage = "message";
    public static final String keyData = "data";
    public static final String keyLogId = "logid";
    public static final String sdkVersion = "3.3.16";
    public static final String protocolVersion = "0.0.1.2";
    public static final String protocolVersionNext = "0.0.1.3";
    public static final String sdkTag = "lg_sdk";
    public static final String libVersion = "1.4.9";
    /**
     * Matches libVersion 1.4.9 with its dots dropped, giving 149.
     */
    public static final int sdkBuildCode = 149;
}
