package com.ss.union.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers, one method per operation. Paths are plain strings.
 */
public class FileUtils {

    /**
     * False for a null or empty path.
     */
    public static boolean exists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes a file, or a directory with everything in it. True when nothing is left.
     */
    public static boolean delete(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Children go first because File.delete fails on a non-empty directory. For a plain file,
        // clear does nothing because listFiles returns null.
        clear(path);
        // Also returns true when the path never existed.
        return file.delete() || !file.exists();
    }

    /**
     * Empties a directory, keeping the directory itself.
     */
    public static void clear(String dir) {
        // Null when dir is not a directory or cannot be listed; nothing is removed then.
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Recurses through delete, so nested directories are emptied depth first.
            delete(child.getPath());
        }
    }

    /**
     * Unpacks a zip stream into destDir and closes the stream. A non-null namePrefix is put in
     * front of every entry name ("effect_" turns "shake/a.png" into "effect_shake/a.png").
     */
    public static void unzip(InputStream in, String destDir, String namePrefix) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // The prefix is joined without a separator: "effect_" plus "a.png" gives
                // "effect_a.png".
                String name = namePrefix == null ? entry.getName() : namePrefix + entry.getName();
                File target = new File(destDir, name);
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent directories are created even when the zip has no directory entry for
                    // them.
                    target.getParentFile().mkdirs();
                    // The ZipInputStream reports end of stream at the end of the current entry, so
                    // write copies only that entry. write does not close the stream.
                    write(zip, target);
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Copies a stream to dir/fileName, creating dir if needed, and closes the stream.
     */
    public static void copyStream(InputStream in, String dir, String fileName) throws IOException {
        File folder = new File(dir);
        // mkdirs returns false when the directory already exists, so its result is not checked.
        folder.mkdirs();
        try {
            write(in, new File(folder, fileName));
        } finally {
            in.close();
        }
    }

    /**
     * Copies the stream into target, replacing any existing file. Only the output is closed; the
     * caller keeps ownership of the input.
     */
    private static void write(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
