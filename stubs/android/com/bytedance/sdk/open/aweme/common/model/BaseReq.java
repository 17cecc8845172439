// Stand-in for the Douyin open SDK's request base.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    /** Class name of the app's activity that receives the response. */
    public String callerLocalEntry;

    public abstract int getType();
}
