/*
 * Preset config for reward video ads at 1080 by 1920, adding public reward name, amount, user id
 * and extra fields for the caller to set.
 */
package com.ss.union.sdk.config;

public class RewardVideoConfig extends AdConfig {
    public String rewardName;
    public int rewardAmount;
    public String userId;
    public String extra;



    public RewardVideoConfig() {
        this.imageSize = new ImageSize(1080, 1920);//全屏
        this.adType = AdType.TYPE_REWARD_VIDEO;
    }

}
