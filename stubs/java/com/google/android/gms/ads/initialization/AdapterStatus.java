// Stand-in for the Google Mobile Ads SDK's AdapterStatus: it does no network and shows no real ad.
package com.google.android.gms.ads.initialization;

/**
 * The status of one mediation adapter. The app only reads the map's keys, so it has no members.
 */
public interface AdapterStatus {
}
