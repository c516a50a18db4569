/*
 * Stand-in for Google Mobile Ads' NativeAd (play-services-ads, not on the class path here): a
 * loaded native ad as OnNativeAdLoadedListener receives it and TemplateView shows it. AdLoader
 * here never loads one.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
