// Stand-in for the video editing SDK's file checks, reading the file's metadata through Android.
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;

public final class VEUtils {
    private VEUtils() {
    }

    /**
     * 0 when the file has a video track the editor can take, -1 otherwise.
     */
    public static int isCanImport(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) ? 0 : -1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            release(retriever);
        }
    }

    /**
     * Fills out[0] width, out[1] height, out[2] rotation in degrees, out[3] duration in ms
     * (0 where unknown). Returns 0, or -1 when the file cannot be read.
     */
    public static int getVideoFileInfo(String path, int[] out) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            out[0] = intOf(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            out[1] = intOf(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            out[2] = intOf(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            out[3] = intOf(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            release(retriever);
        }
    }

    private static int intOf(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // Nothing left to free.
        }
    }
}
