// Stand-in for the Google Mobile Ads SDK's RewardedVideoAdListener: it does no network and shows no real ad.
package com.google.android.gms.ads.reward;

/**
 * Told about the loading and showing of a RewardedVideoAd, on the main looper.
 */
public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
