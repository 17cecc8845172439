// Stand-in for the video editing SDK's output encoding settings: the stand-in editor copies the
// video as it is, so the settings are taken and not kept.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    public static class Builder {
        /**
         * @param usage what the output is for (2 = compile/export)
         */
        public Builder(int usage) {
        }

        public Builder setVideoRes(int width, int height) {
            return this;
        }

        public Builder setFps(int fps) {
            return this;
        }

        public Builder setGopSize(int gopSize) {
            return this;
        }

        public Builder setHwEnc(boolean hwEnc) {
            return this;
        }

        public Builder setBps(int bps) {
            return this;
        }

        public Builder setSWCRF(int crf) {
            return this;
        }

        public VEVideoEncodeSettings build() {
            return new VEVideoEncodeSettings();
        }
    }
}
