// Stand-in for the StartApp SDK's StartAppSDK class: it does no network and shows no real ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Entry point of the StartApp stand-in. There is nothing to set up, so init does nothing.
 */
public class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
