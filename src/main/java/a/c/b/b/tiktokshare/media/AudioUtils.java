package a.c.b.b.tiktokshare.media;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device and media helpers of the video features: media duration and cover frame (read with
 * MediaMetadataRetriever), CPU and RAM figures for the remote config, and the SDK's video
 * directories.
 */
public class AudioUtils {

    /**
     * What MediaMetadataRetriever tells about a media file. duration is in ms (0 when unknown);
     * cover is only filled by getVideoInfo.
     */
    public static class MediaInfo {
        public long duration;
        public Bitmap cover;
    }

    /**
     * The cache file of one promotion video, in the app's files dir; the name joins recId with a
     * hash of the url, so a new url for the same material is a new file. Null when the directory
     * cannot be made.
     */
    public static File getVideoFile(Context context, String url, int recId) {
        // Checking isDirectory first matters because mkdirs returns false for a directory that
        // already exists.
        File dir = new File(context.getFilesDir(), "cross_promotion");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // A negative hash prints unsigned, so recId 7 with a hash of -1 gives "7_ffffffff.mp4".
        return new File(dir, recId + "_" + Integer.toHexString(url.hashCode()) + ".mp4");
    }

    /**
     * Highest clock of the first CPU in kHz, 0 when it cannot be read.
     */
    public static int getCpuFreq() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // The file holds kHz, so "1800000" is 1.8 GHz; an empty file gives a null line, and
            // the exception turns it into 0.
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Total RAM in bytes.
     */
    public static long getRamSize(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * Duration of an audio file in ms, 0 when unknown.
     */
    public static int getDuration(String path) {
        // Milliseconds fit an int up to about 24.8 days (2^31 ms); longer durations wrap.
        return (int) getMediaInfo(path).duration;
    }

    public static MediaInfo getMediaInfo(String path) {
        return read(path, false);
    }

    /**
     * getMediaInfo plus the video's cover frame.
     */
    public static MediaInfo getVideoInfo(String path) {
        return read(path, true);
    }

    private static MediaInfo read(String path, boolean withCover) {
        MediaInfo info = new MediaInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bad path or unsupported file throws here and leaves duration 0 and cover null.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // A value that is not a number throws, leaving duration 0 and skipping the cover.
                info.duration = Long.parseLong(duration);
            }
            if (withCover) {
                // cover stays null when no frame can be extracted.
                info.cover = retriever.getFrameAtTime();
            }
        } catch (Exception e) {
            // an unreadable file gives an empty MediaInfo
        } finally {
            // An exception from release must not replace the info already read.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing left to free
            }
        }
        return info;
    }

    /**
     * The screen-record directory on external storage, with a trailing separator, made on demand;
     * "" when storage is not mounted or the directory cannot be made.
     */
    public static String getRecordDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        // For example "/storage/emulated/0/ttgame/record/"; callers append a file name to it
        // directly.
        File dir = new File(Environment.getExternalStorageDirectory(), "ttgame" + File.separator + "record");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
