// Stand-in for the Douyin open SDK's image media: the picture files to share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;
import java.util.List;

public class TikTokImageObject implements TikTokMediaObject {
    public ArrayList<String> mImagePaths;

    @Override
    public List<String> getPaths() {
        return mImagePaths;
    }
}
