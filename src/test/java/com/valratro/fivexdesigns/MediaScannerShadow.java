/*
 * Replaces MediaScannerConnection.scanFile under Robolectric so that code waiting on scan
 * callbacks gets one per path.
 */
package com.valratro.fivexdesigns;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The system's part of a media scan, which Robolectric leaves out: like the system, it reports
 * each scanned path back on another thread, with no MediaStore uri.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback != null) {
            for (String path : paths) {
                // Each path reports on its own new thread, so listeners cannot rely on running on
                // the main thread; a null callback gets nothing.
                new Thread(() -> callback.onScanCompleted(path, null)).start();
            }
        }
    }
}
