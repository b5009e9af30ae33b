// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener: it does no network and shows no real ad.
package com.google.android.gms.ads.initialization;

/**
 * Told when MobileAds.initialize has finished.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
