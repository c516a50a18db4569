/*
 * Stand-in for Google Mobile Ads' NativeAdOptions (play-services-ads, not on the class path here):
 * the native-ad options given to AdLoader.Builder. The app sets none.
 */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
