// Stand-in for the StartApp SDK's AdEventListener: it does no network and shows no real ad.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

/**
 * Told whether StartAppAd.loadAd got an ad, on the main looper.
 */
public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
