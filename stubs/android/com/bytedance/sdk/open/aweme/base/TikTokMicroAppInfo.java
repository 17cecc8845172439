// Stand-in for the Douyin open SDK's mini-program card attached to a share; the project only passes it on.
package com.bytedance.sdk.open.aweme.base;

public class TikTokMicroAppInfo {
}
