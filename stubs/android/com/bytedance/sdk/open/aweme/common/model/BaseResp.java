// Stand-in for the Douyin open SDK's response base: 0 is success, anything else an error.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    /** 2 = authorization response, 4 = share response. */
    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
