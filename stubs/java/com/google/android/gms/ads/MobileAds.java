// Stand-in for the Google Mobile Ads SDK's MobileAds class: it does no network and shows no real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Collections;

/**
 * Entry point of the ads stand-in: keeps the request configuration and hands out rewarded video
 * ads. Initialization completes at once, with no adapters, through the listener on the main
 * looper.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(() -> Collections.emptyMap()));
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** A new ad on each call; the caller destroys the one it holds when it closes. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Unlike the real SDK, which hands back one shared RewardedVideoAd, this returns a new
        // object on each call.
        return new LocalRewardedVideoAd();
    }

    /**
     * The stand-in's rewarded video ad. Loading succeeds for any non-empty ad unit id and fails
     * with error code 3 (no fill) otherwise. Showing a loaded ad plays no video: it reports
     * opened, started, completed, a reward of 1 "minutes" and closed, in that order. Every
     * callback is posted on the main looper and goes to the listener set at that moment.
     */
    private static class LocalRewardedVideoAd implements RewardedVideoAd {
        private static final int ERROR_CODE_NO_FILL = 3;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loaded;

        /** Kept by the real SDK for server-side reward checks; the stand-in has none. */
        @Override
        public void setUserId(String userId) {
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void loadAd(final String adUnitId, AdRequest request) {
            handler.post(() -> {
                if (adUnitId != null && adUnitId.length() != 0) {
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            });
        }

        /** Does nothing unless an ad is loaded; a shown ad is used up. */
        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            final RewardItem reward = new RewardItem() {
                @Override
                public String getType() {
                    return "minutes";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            };
            handler.post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
            });
            handler.post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
            });
            handler.post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                }
            });
            handler.post(() -> {
                if (listener != null) {
                    listener.onRewarded(reward);
                }
            });
            handler.post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            });
        }

        /** Drops the listener and the loaded ad, and cancels callbacks not yet delivered. */
        @Override
        public void destroy(Context context) {
            handler.removeCallbacksAndMessages(null);
            listener = null;
            loaded = false;
        }

        /**
         * Empty here; in the real SDK, pause and resume suspend and restart the ad's extra
         * processing along with the activity.
         */
        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }
    }
}
