// Stand-in for the video editing SDK's listener types.
package com.ss.android.vesdk;

public final class VEListener {
    private VEListener() {
    }

    /** Compile (export) progress and result. */
    public interface VEEditorCompileListener {
        /** Progress, 0 to 1. */
        void onCompileProgress(float progress);

        /** The compile failed. */
        void onCompileError(int ret, int ext, float f, String msg);

        /** The compile is done; the output file is complete. */
        void onCompileDone();
    }
}
