// Stand-in for the Douyin open SDK's video media: the video files to share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;
import java.util.List;

public class TikTokVideoObject implements TikTokMediaObject {
    public ArrayList<String> mVideoPaths;

    @Override
    public List<String> getPaths() {
        return mVideoPaths;
    }
}
