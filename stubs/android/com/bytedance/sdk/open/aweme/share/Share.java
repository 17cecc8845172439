// Stand-in for the Douyin open SDK's share request and response.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public final class Share {
    public static final int TYPE_REQUEST = 3;
    public static final int TYPE_RESPONSE = 4;
    /** Error code when a file to share cannot be read. */
    public static final int ERROR_UPLOAD_FAILED = -3;

    private Share() {
    }

    public static class Request extends BaseReq {
        public String mHashTag;
        public TikTokMediaContent mMediaContent;
        /** Returned unchanged in the response. */
        public String mState;
        public TikTokMicroAppInfo mMicroAppInfo;

        @Override
        public int getType() {
            return TYPE_REQUEST;
        }
    }

    public static class Response extends BaseResp {
        public String state;

        @Override
        public int getType() {
            return TYPE_RESPONSE;
        }
    }
}
