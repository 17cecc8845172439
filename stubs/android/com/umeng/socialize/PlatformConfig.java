// Stand-in for the Umeng platform keys: remembers which platforms the app configured.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    /**
     * Only the ids are kept: the secret and key arguments are dropped here, unlike Umeng, which
     * keeps them with the ids.
     */
    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String id, String secret) {
        APP_IDS.put(SHARE_MEDIA.WEIXIN, id);
        APP_IDS.put(SHARE_MEDIA.WEIXIN_CIRCLE, id);
    }

    public static void setQQZone(String id, String key) {
        APP_IDS.put(SHARE_MEDIA.QQ, id);
        APP_IDS.put(SHARE_MEDIA.QZONE, id);
    }

    static String appId(SHARE_MEDIA platform) {
        return platform == null ? null : APP_IDS.get(platform);
    }
}
