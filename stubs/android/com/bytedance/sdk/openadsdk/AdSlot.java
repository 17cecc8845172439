// Stand-in for the ad SDK's ad request: what the game asks for, which the stand-in ads are made from.
package com.bytedance.sdk.openadsdk;

/**
 * Holds the settings of one ad request, filled through the builder and fixed once built; only the
 * code id has a public getter.
 */
public class AdSlot {
    final String codeId;
    final boolean supportDeepLink;
    final int orientation;
    final int imageWidth;
    final int imageHeight;
    final String userId;
    final String rewardName;
    final int rewardAmount;
    final String mediaExtra;
    final int adCount;
    final int nativeAdType;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        supportDeepLink = b.supportDeepLink;
        orientation = b.orientation;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
        userId = b.userId;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        mediaExtra = b.mediaExtra;
        adCount = b.adCount;
        nativeAdType = b.nativeAdType;
    }

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private int orientation;
        private int imageWidth;
        private int imageHeight;
        private String userId;
        private String rewardName;
        private int rewardAmount;
        private String mediaExtra;
        private int adCount = 1;
        private int nativeAdType;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setNativeAdType(int nativeAdType) {
            this.nativeAdType = nativeAdType;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
