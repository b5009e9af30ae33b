// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd: it does no network and shows no real ad.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad, from MobileAds.getRewardedVideoAdInstance. Loading and showing report
 * through the listener, on the main looper.
 */
public interface RewardedVideoAd {
    void setUserId(String userId);

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    boolean isLoaded();

    void loadAd(String adUnitId, AdRequest request);

    void show();

    void destroy(Context context);

    void pause(Context context);

    void resume(Context context);
}
