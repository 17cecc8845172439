// Stand-in for the Douyin open SDK's shared media (videos or images), the type of TikTokMediaContent.mMediaObject.
package com.bytedance.sdk.open.aweme.base;

import java.util.List;

public interface TikTokMediaObject {
    /** The files to share. */
    List<String> getPaths();
}
