// Stand-in for the video editing SDK's setup: its work folder and its effect model files.
package com.ss.android.vesdk;

import android.content.Context;

import java.io.File;

/**
 * The effect model files are a folder in the work folder; the stand-in has no model data, so
 * updating them only creates the folder.
 */
public final class VESDK {
    private static volatile File workspace;

    private VESDK() {
    }

    public static void init(Context context, String workspacePath) {
        workspace = new File(workspacePath);
    }

    public static boolean needUpdateEffectModelFiles() {
        File dir = modelDir();
        return dir != null && !dir.isDirectory();
    }

    public static void updateEffectModelFiles() {
        File dir = modelDir();
        if (dir != null) {
            dir.mkdirs();
        }
    }

    private static File modelDir() {
        return workspace == null ? null : new File(workspace, "ve_models");
    }
}
