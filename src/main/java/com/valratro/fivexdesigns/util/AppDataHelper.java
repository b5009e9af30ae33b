/*
 * Parses the cached app-data JSON into ResponseApp with Gson on every call. It copies selected
 * fields into default SharedPreferences keys, which AppUtils, AdUnits and other readers use. Each
 * load method re-reads and re-parses the cache on its own, so they can run in any order. A value
 * reaches the preferences only once its load method has run after the cache was written. A parse
 * failure is logged and treated the same as an empty cache.
 */
package com.valratro.fivexdesigns.util;

import android.content.Context;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reads the cached app-data response (preference "last_responce_data") and copies its settings into
 * the preference keys the screens read. Does nothing while no response is cached or it can't be
 * parsed.
 */
public class AppDataHelper {

    /**
     * One Gson instance is shared by all calls; Gson instances can be used from several threads.
     */
    private static final Gson GSON = new Gson();

    private static ResponseApp readResponse(Context ctx) {
        String json = AppUtils2.getPrefString(ctx, "last_responce_data", "");
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, ResponseApp.class);
        } catch (RuntimeException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }

    private static String orEmpty(String value) {
        // Keeps stored strings non-null, so a missing field reads back the same as the "" default
        // used by the getters.
        return value == null ? "" : value;
    }

    /**
     * Developer name, feedback e-mail, privacy-policy URL, share caption, category id,
     * clear_data_count and last_update_data_interval.
     */
    public static void loadGeneralSettings(Context ctx) {
        ResponseApp response = readResponse(ctx);
        if (response == null) {
            return;
        }
        AppUtils2.putPrefString(ctx, "developer_name", orEmpty(response.developer_name));
        AppUtils2.putPrefString(ctx, "feedback_email", orEmpty(response.feedback_email));
        AppUtils2.putPrefString(ctx, "privacy_policy_url", orEmpty(response.privacy_policy_url));
        AppUtils2.putPrefString(ctx, "share_caption", orEmpty(response.share_caption));
        AppUtils2.putPrefString(ctx, "category_id", orEmpty(response.category_id));
        // Numeric and boolean fields missing from the JSON stay 0 or false after parsing, and
        // those values overwrite whatever was stored before.
        AppUtils2.putPrefInt(ctx, "clear_data_count", response.clear_data_count);
        AppUtils2.putPrefLong(ctx, "last_update_data_interval", response.last_update_data_interval);
    }

    /**
     * show_progress, facebook_ad, check_google_rewarded_video_ad, add_data and
     * rewarded_video_ad_impressions_interval.
     */
    public static void loadAdSettings(Context ctx) {
        ResponseApp response = readResponse(ctx);
        if (response == null) {
            return;
        }
        AppUtils2.putPrefBoolean(ctx, "show_progress", response.show_progress);
        AppUtils2.putPrefBoolean(ctx, "facebook_ad", response.facebook_ad);
        AppUtils2.putPrefBoolean(ctx, "check_google_rewarded_video_ad", response.check_google_rewarded_video_ad);
        AppUtils2.putPrefInt(ctx, "add_data", response.add_data);
        AppUtils2.putPrefLong(ctx, "rewarded_video_ad_impressions_interval", response.rewarded_video_ad_impressions_interval);
    }

    /**
     * The rewarded-video unit id, read back by AdUnits.
     */
    public static void loadAdUnitIds(Context ctx) {
        ResponseApp response = readResponse(ctx);
        if (response == null) {
            return;
        }
        AppUtils2.putPrefString(ctx, "rewarded_video_ad_unit_id", orEmpty(response.rewarded_video_ad_unit_id));
    }

    /**
     * The top-level categories as JSON in "meta_data" ("" when the response has none).
     */
    public static void loadMetaData(Context ctx) {
        ResponseApp response = readResponse(ctx);
        if (response == null) {
            return;
        }
        // The categories are serialized back to JSON, so the whole structure fits in one string
        // preference.
        AppUtils2.putPrefString(ctx, "meta_data", response.meta_data == null ? "" : GSON.toJson(response.meta_data));
    }

    public static ArrayList<MoreAppData> getMoreApps(Context ctx) {
        ResponseApp response = readResponse(ctx);
        if (response == null || response.more_apps == null) {
            return new ArrayList<>();
        }
        // Always returns a new list and never null; an empty list means no cache or no entries.
        return new ArrayList<>(response.more_apps);
    }

    /**
     * True when the server's latest version code is above this app's.
     */
    public static boolean isUpdateRequired(Context ctx) {
        ResponseApp response = readResponse(ctx);
        // Example: latest 12 and installed 11 gives true. If the version code cannot be read,
        // getVersionCode returns 0, so any positive latest value gives true.
        return response != null && response.latest_version_code > AppUtils2.getVersionCode(ctx);
    }
}
