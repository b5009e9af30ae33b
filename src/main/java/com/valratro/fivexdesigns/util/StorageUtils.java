/*
 * File helpers that only read. fileExists rejects null and empty paths before touching the file
 * system. getDownloadedFiles lists the regular files in AppUtils2.getStoragePath's folder without
 * creating it.
 */
package com.valratro.fivexdesigns.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File checks and the list of pictures saved in the app's picture folder.
 */
public class StorageUtils {

    public static boolean fileExists(String path) {
        return path != null && path.length() != 0 && new File(path).exists();
    }

    /**
     * Absolute paths of the files in the picture folder, newest first; empty when there are none.
     */
    public static ArrayList<String> getDownloadedFiles(Context ctx) {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the filter drops
        // subfolders.
        File[] files = new File(AppUtils2.getStoragePath(ctx, false)).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return paths;
        }
        // Sorted by lastModified, largest first: times 100, 300 and 200 come out as 300, 200, 100.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
