// Stand-in for the Google Mobile Ads SDK's RequestConfiguration class: it does no network and shows no real ad.
package com.google.android.gms.ads;

/**
 * Ad request settings of the stand-in. Only the content-rating cap is kept; nothing reads it,
 * since no real ad is fetched.
 */
public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_T = "T";

    private final String maxAdContentRating;

    private RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(maxAdContentRating);
    }

    /** Builds a RequestConfiguration. */
    public static class Builder {
        private String maxAdContentRating = "";

        /**
         * Takes any text; the real builder also sets child-directed and under-age treatment and
         * test device ids.
         */
        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating);
        }
    }
}
