// Stand-in for the Google Mobile Ads SDK's RewardItem: it does no network and shows no real ad.
package com.google.android.gms.ads.reward;

/**
 * The reward handed to onRewarded after a video was watched.
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
