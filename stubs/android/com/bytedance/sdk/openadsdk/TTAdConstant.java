// Stand-in for the ad SDK's constants: the show scene passed to the video ads.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    /**
     * The project only passes a scene through; the stand-in knows one, a custom scene named by
     * the text passed beside it.
     */
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
