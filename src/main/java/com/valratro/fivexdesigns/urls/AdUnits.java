/*
 * Reads back the rewarded-video unit id that AppDataHelper stored in the default
 * SharedPreferences. The instance holds no state.
 */
package com.valratro.fivexdesigns.urls;

import android.content.Context;

import com.valratro.fivexdesigns.util.AppUtils2;

/**
 * Ad unit ids stored from the app data by AppDataHelper.loadAdUnitIds.
 */
public class AdUnits {

    /**
     * The rewarded-video unit id, "" when none is stored.
     */
    public String getRewardedVideoUnitId(Context ctx) {
        return AppUtils2.getPrefString(ctx, "rewarded_video_ad_unit_id", "");
    }
}
