// Stand-in for the StartApp SDK's StartAppAd class: it does no network and shows no real ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * An interstitial of the stand-in. Loading always succeeds; showing a loaded ad displays nothing
 * and reports displayed, then hidden. The ad is used up by showing it. Every callback is posted
 * on the main looper.
 */
public class StartAppAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Ad ad = new Ad();
    private boolean ready;

    public StartAppAd(Context context) {
    }

    /** The real SDK's splash ad; the stand-in has none to turn off. */
    public static void disableSplash() {
    }

    /** The real SDK's automatic interstitials; the stand-in shows none on its own. */
    public static void disableAutoInterstitial() {
    }

    public void loadAd(final AdEventListener listener) {
        // Always succeeds here; StartApp loads over the network and can call onFailedToReceiveAd.
        handler.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onReceiveAd(ad);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Returns whether the ad is shown; either way the outcome also reaches the listener. */
    public boolean showAd(final AdDisplayListener listener) {
        if (!ready) {
            handler.post(() -> {
                if (listener != null) {
                    listener.adNotDisplayed(ad);
                }
            });
            return false;
        }
        ready = false;
        handler.post(() -> {
            if (listener != null) {
                listener.adDisplayed(ad);
            }
        });
        // Hidden follows displayed at once; StartApp reports it when the user closes the ad.
        handler.post(() -> {
            if (listener != null) {
                listener.adHidden(ad);
            }
        });
        return true;
    }
}
