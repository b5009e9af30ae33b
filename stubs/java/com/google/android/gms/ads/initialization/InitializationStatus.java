// Stand-in for the Google Mobile Ads SDK's InitializationStatus: it does no network and shows no real ad.
package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * The result of MobileAds.initialize: the status of each mediation adapter by class name (the
 * stand-in has none).
 */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
