// Stand-in for the Douyin open SDK's share content holder.
package com.bytedance.sdk.open.aweme.base;

public class TikTokMediaContent {
    public TikTokMediaObject mMediaObject;
}
