// Stand-in for the video editing SDK's timeline editor and exporter.
package com.ss.android.vesdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the timeline the app builds (clips, in/out points, volumes, music, filter effects), but
 * has no encoder: compile writes a copy of the first clip's file to the output path on a
 * background thread, reporting progress by bytes copied, then done (or an error). Speeds, music,
 * volumes and effects are not applied to the copy.
 */
public class VEEditor {
    private String[] videos;
    private final List<String> audioTracks = new ArrayList<>();
    private int effectCount;
    private volatile boolean destroyed;

    /**
     * @param workspace the editor's scratch folder (the stand-in needs none)
     */
    public VEEditor(String workspace) {
    }

    public enum VIDEO_RATIO {
        VIDEO_OUT_RATIO_ORIGINAL
    }

    /**
     * Sets the clips (the other arrays are per clip). Returns 0, or -1 when there is no clip or
     * a clip file is missing.
     */
    public int init2(String[] videos, int[] inPoints, int[] outPoints, String[] transitions, String[] audios,
                     int[] trimIn, int[] trimOut, float[] speeds, ROTATE_DEGREE[] rotations, VIDEO_RATIO ratio) {
        if (videos == null || videos.length == 0) {
            return -1;
        }
        for (String video : videos) {
            if (video == null || !new File(video).isFile()) {
                return -1;
            }
        }
        this.videos = videos;
        return 0;
    }

    /** The export range; the copy is not trimmed. */
    public int setInOut(int inMs, int outMs) {
        return 0;
    }

    /**
     * @param trackType 0 = a clip's own sound, 1 = an added audio track
     */
    public boolean setVolume(int trackIndex, int trackType, float volume) {
        return trackIndex >= 0 && trackIndex < (trackType == 0 ? videos.length : audioTracks.size());
    }

    /** Returns the new track's index among the added audio tracks. */
    public int addAudioTrack(String path, int trimIn, int trimOut, boolean loop) {
        audioTracks.add(path);
        return audioTracks.size() - 1;
    }

    /** Returns the index of each added effect. */
    public int[] addFilterEffects(int[] inMs, int[] outMs, String[] effectDirs) {
        int[] indexes = new int[effectDirs.length];
        for (int i = 0; i < effectDirs.length; i++) {
            indexes[i] = effectCount++;
        }
        return indexes;
    }

    /**
     * Starts the export; false when the editor has no clips or was destroyed.
     */
    public boolean compile(final String outPath, String wavPath, VEVideoEncodeSettings settings,
                           final VEListener.VEEditorCompileListener listener) {
        if (videos == null || destroyed) {
            return false;
        }
        final File source = new File(videos[0]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File out = new File(outPath);
                File dir = out.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                long total = Math.max(1, source.length());
                long copied = 0;
                try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        if (destroyed) {
                            throw new IOException("editor destroyed");
                        }
                        os.write(buffer, 0, n);
                        copied += n;
                        listener.onCompileProgress((float) copied / total);
                    }
                } catch (IOException e) {
                    out.delete();
                    listener.onCompileError(-1, 0, (float) copied / total, e.getMessage());
                    return;
                }
                listener.onCompileDone();
            }
        }, "ve_compile").start();
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
