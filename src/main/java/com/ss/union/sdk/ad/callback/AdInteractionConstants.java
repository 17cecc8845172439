/*
 * Defines the enum that ties each ad interaction kind to an integer code, with lookups in both
 * directions; the ad interfaces extend this interface to share it.
 */
package com.ss.union.sdk.ad.callback;

public interface AdInteractionConstants {
    public enum InteractionType {
        BROWSER(2), // 浏览器打开
        LANDING_PAGE(3), // 落地页
        DOWNLOAD(4), // 下载
        DIAL(5), // 拨号
        UNKNOWN(-1); // 未定义

        int code;

        InteractionType(int code) {
            this.code = code;
        }

        /**
         * Any code outside 2 to 5, such as 0 or 7, yields UNKNOWN, and so does -1, which is
         * UNKNOWN's own code.
         */
        public static InteractionType fromCode(int code) {
            switch (code) {
                case 2:
                    return BROWSER;
                case 3:
                    return LANDING_PAGE;
                case 4:
                    return DOWNLOAD;
                case 5:
                    return DIAL;
                default:
                    return UNKNOWN;
            }
        }

        public int getCode() {
            return code;
        }
    }
}
