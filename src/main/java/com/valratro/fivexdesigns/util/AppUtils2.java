/*
 * Stateless static helpers built around the default SharedPreferences. Every getPref/putPref pair
 * uses that store, and other classes such as AppDataHelper, AdUnits, AppUtils and ImageUrls rely
 * on it. The rest cover connectivity, date parsing and arithmetic, package info, loopj client
 * settings, and the app's picture folder. getStoragePath names that folder, getDownloadedPath and
 * saveBitmap build files in it, and scanMediaFile and deleteMediaFile keep the MediaStore in step
 * with it. Parsing helpers catch their errors and return a fallback instead of throwing.
 */
package com.valratro.fivexdesigns.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.android.objects.PictureData;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers: default SharedPreferences access, network state, dates, package info, the HTTP
 * client setup and the app's picture folder (getExternalFilesDir(PICTURES)/"Sample Studio").
 */
public class AppUtils2 {

    /**
     * Folder name under the app's external pictures directory, shared by getStoragePath and so by
     * StorageUtils' listing.
     */
    private static final String PICTURE_FOLDER = "Sample Studio";
    /**
     * Prefix of the file names built by getDownloadedPath.
     */
    private static final String PICTURE_PREFIX = "Beauty Models";

    @SuppressWarnings("deprecation")
    private static SharedPreferences prefs(Context ctx) {
        // Each call fetches the default preferences; the framework caches the instance, so
        // repeated calls are cheap.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static String getPrefString(Context ctx, String key, String defValue) {
        // Like every typed getter here, this throws ClassCastException if the key holds a value of
        // another type.
        return prefs(ctx).getString(key, defValue);
    }

    public static void putPrefString(Context ctx, String key, String value) {
        // apply updates memory at once and writes to disk in the background. A following get sees
        // the new value, but a write can be lost if the process dies first.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context ctx, String key, boolean defValue) {
        return prefs(ctx).getBoolean(key, defValue);
    }

    public static void putPrefBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context ctx, String key, int defValue) {
        return prefs(ctx).getInt(key, defValue);
    }

    public static void putPrefInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static long getPrefLong(Context ctx, String key, long defValue) {
        return prefs(ctx).getLong(key, defValue);
    }

    public static void putPrefLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).apply();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service counts as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Checks only the active network; no active network gives false.
        return info != null && info.isConnected();
    }

    public static String formatDate(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe.
        // Locale.US keeps digits and names in ASCII on any device locale. The device's default
        // time zone is used.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Re-formats a date string; returns the input unchanged when it does not match fromPattern.
     */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        try {
            // parse may read only the leading part of the string that matches, so trailing text
            // does not cause a failure. A null date is caught and returned as null.
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException | RuntimeException e) {
            return date;
        }
    }

    /**
     * Whole days from fromDate to toDate (both yyyy-MM-dd), negative when toDate is earlier; 0 on a
     * parse error. Dates are read in UTC so a daylight-saving change doesn't cut a day short.
     */
    public static int getDayDifference(String fromDate, String toDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long from = format.parse(fromDate).getTime();
            long to = format.parse(toDate).getTime();
            // toDays truncates toward zero: 36 hours gives 1, and -36 hours gives -1.
            return (int) TimeUnit.MILLISECONDS.toDays(to - from);
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * toMillis minus fromMillis, both given as decimal strings; 0 when either is not a number.
     */
    public static long getTimeDifference(String fromMillis, String toMillis) {
        try {
            // trim lets padded numbers parse. A null or non-numeric argument throws
            // NumberFormatException or NullPointerException, and 0 is returned.
            return Long.parseLong(toMillis.trim()) - Long.parseLong(fromMillis.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context ctx) {
        try {
            // Reads the int versionCode of this app's own package; 0 if the lookup fails.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * A random id made on first use and kept in the "user_id" preference.
     */
    public static String getUserId(Context ctx) {
        String userId = getPrefString(ctx, "user_id", "");
        if (userId == null || userId.length() == 0) {
            // A random UUID in its 36-character text form. It is stored, so later calls return the
            // same id until the app's data is cleared.
            userId = UUID.randomUUID().toString();
            putPrefString(ctx, "user_id", userId);
        }
        return userId;
    }

    public static Typeface getTypeface(Context ctx) {
        // Returns the system font looked up by family name; the context is not read.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static boolean isAppInstalled(Context ctx, String pkg) {
        try {
            // Flags 0 asks for basic info only. NameNotFoundException is the only signal for "not
            // installed".
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 30 s timeouts and one retry for every request of the client.
     */
    public static void setupHttpClient(Context ctx, AsyncHttpClient client) {
        // setTimeout applies the same 30000 ms to connect and response timeouts.
        client.setTimeout(30000);
        // One retry, waiting the library's default sleep time before it.
        client.setMaxRetriesAndTimeout(1, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
    }

    /**
     * Absolute path of the app's picture folder, made first when create is true.
     */
    public static String getStoragePath(Context ctx, boolean create) {
        // The app-specific external directory needs no storage permission, and it is removed when
        // the app is uninstalled.
        File folder = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), PICTURE_FOLDER);
        if (create && !folder.exists()) {
            // mkdirs creates missing parent folders too.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Where the picture is saved: "Beauty Models_&lt;id&gt;_&lt;name&gt;.jpg" in the picture folder;
     * null for a null picture.
     */
    public static String getDownloadedPath(Context ctx, PictureData photo) {
        if (photo == null) {
            return null;
        }
        // Example: id 42 and name sunset give ".../Beauty Models_42_sunset.jpg". The folder is not
        // created here, because create is false.
        return getStoragePath(ctx, false) + File.separator + PICTURE_PREFIX + "_" + photo.id + "_" + photo.name + ".jpg";
    }

    public static boolean isPictureDownloaded(Context ctx, PictureData photo) {
        String path = getDownloadedPath(ctx, photo);
        return path != null && new File(path).exists();
    }

    /**
     * Writes the bitmap as fileName.extension in the picture folder (JPEG for jpg/jpeg, else PNG)
     * and returns its absolute path, or null when it could not be written.
     */
    public static String saveBitmap(Context ctx, Bitmap bitmap, String fileName, int quality, String extension) {
        // Any other extension, including null, selects PNG, which ignores quality.
        Bitmap.CompressFormat format = "jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        // The folder is created if needed. An existing file with the same name is overwritten,
        // because FileOutputStream truncates it.
        File file = new File(getStoragePath(ctx, true), fileName + "." + extension);
        boolean written;
        // try-with-resources closes the stream even when compress throws.
        try (OutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(format, quality, out);
            out.flush();
        } catch (Exception e) {
            ErrorLogger.logException(e);
            written = false;
        }
        if (!written) {
            // A partly written file is removed, so existence checks and listings never count it.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static void scanMediaFile(Context ctx, File file) {
        // A null MIME type lets the scanner infer it; no completion callback is given.
        MediaScannerConnection.scanFile(ctx, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Deletes the file and its MediaStore entry (the path is the selection argument).
     */
    public static void deleteMediaFile(Context ctx, File file) {
        String path = file.getAbsolutePath();
        if (file.exists()) {
            // The file is deleted first, then the MediaStore row whose DATA column equals its
            // path.
            file.delete();
        }
        try {
            ContentResolver resolver = ctx.getContentResolver();
            resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            // MediaStore errors are logged and not rethrown, so the file deletion above stands
            // either way.
            ErrorLogger.logException(e);
        }
    }
}
