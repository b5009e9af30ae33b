/*
 * Constants only, with no behavior. Each int code must stay distinct among the app's codes.
 * Changing a key's text leaves values already stored under the old key unread.
 */
package com.valratro.fivexdesigns.util;

/**
 * Activity-result and permission request codes (distinct, and apart from the 108, 212 and 9824
 * used directly in the code), and preference keys shared by several screens.
 */
public class RequestCodes {

    public static final int GOOGLE_IMAGE_SEARCH = 301;
    public static final int PERMISSION_DOWNLOAD = 302;
    public static final int PERMISSION_PICTURE = 303;
    public static final int REQUEST_DOWNLOAD = 304;
    public static final int REQUEST_PICTURE = 305;
    public static final int SHARE_IMAGE = 306;

    /** Preference key of the messaging token. */
    public static final String KEY_FCM_TOKEN = "fcm_token";
    /** Prefix of the per-version "first launch" preference key. */
    public static final String KEY_VERSION_PREFIX = "version_code_";
}
