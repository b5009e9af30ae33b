// Stand-in for the Google Mobile Ads SDK's AdRequest class: it does no network and shows no real ad.
package com.google.android.gms.ads;

/**
 * An ad request of the stand-in. It carries nothing; loading depends only on the ad unit id.
 */
public class AdRequest {
    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static class Builder {
        /**
         * The real Builder also takes targeting such as keywords and a content URL; this one can
         * only build.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
