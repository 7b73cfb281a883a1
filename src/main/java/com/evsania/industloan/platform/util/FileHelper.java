/*
 * Small static helpers over java.io.File and android.os.Environment: checks for a mounted external
 * store and for a path, creation and recursive deletion of directories, and reading a whole stream
 * into a String. Each method works on its own and keeps no state.
 */
package com.evsania.industloan.platform.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File-system helpers.
 */
public class FileHelper {

    public static boolean isExternalStorageAvailable() {
        // Only the fully mounted state counts, so storage mounted read-only also gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True if the directory already exists; mkdirs also creates missing parents, and the
        // result is false when the path names an existing plain file.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty directory; listFiles returns
        // null for a plain file, so the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Only this last delete decides the result; failures on children are not reported except
        // through it.
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static String readStream(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The stream is not closed here; an unknown charset name fails with an
        // UnsupportedEncodingException, which is an IOException.
        return out.toString(charset);
    }
}
