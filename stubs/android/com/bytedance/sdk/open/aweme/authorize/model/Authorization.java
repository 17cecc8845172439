// Stand-in for the Douyin open SDK's authorization request and response (OAuth auth code).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class Authorization {
    public static final int TYPE_REQUEST = 1;
    public static final int TYPE_RESPONSE = 2;

    private Authorization() {
    }

    public static class Request extends BaseReq {
        /** Comma-separated permissions asked for. */
        public String scope;
        /** Returned unchanged in the response. */
        public String state;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }
    }
}
