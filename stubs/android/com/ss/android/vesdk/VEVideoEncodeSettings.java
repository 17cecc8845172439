// Stand-in for the video editing SDK's output encoding settings.
package com.ss.android.vesdk;

public class VEVideoEncodeSettings {
    final int usage;
    final int width;
    final int height;
    final int fps;
    final int gopSize;
    final boolean hwEnc;
    final int bps;
    final int swCrf;

    private VEVideoEncodeSettings(Builder b) {
        usage = b.usage;
        width = b.width;
        height = b.height;
        fps = b.fps;
        gopSize = b.gopSize;
        hwEnc = b.hwEnc;
        bps = b.bps;
        swCrf = b.swCrf;
    }

    public static class Builder {
        private final int usage;
        private int width;
        private int height;
        private int fps;
        private int gopSize;
        private boolean hwEnc;
        private int bps;
        private int swCrf;

        /**
         * @param usage what the output is for (2 = compile/export)
         */
        public Builder(int usage) {
            this.usage = usage;
        }

        public Builder setVideoRes(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setGopSize(int gopSize) {
            this.gopSize = gopSize;
            return this;
        }

        public Builder setHwEnc(boolean hwEnc) {
            this.hwEnc = hwEnc;
            return this;
        }

        public Builder setBps(int bps) {
            this.bps = bps;
            return this;
        }

        public Builder setSWCRF(int crf) {
            this.swCrf = crf;
            return this;
        }

        public VEVideoEncodeSettings build() {
            return new VEVideoEncodeSettings(this);
        }
    }
}
