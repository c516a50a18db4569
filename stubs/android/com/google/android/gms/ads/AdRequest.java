/*
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not on the class path here): the
 * request passed to AdLoader.loadAd. The app sets no targeting, so it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
