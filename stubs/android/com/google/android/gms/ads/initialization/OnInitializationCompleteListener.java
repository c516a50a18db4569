/*
 * Stand-in for Google Mobile Ads' OnInitializationCompleteListener (play-services-ads, not on the
 * class path here): called by MobileAds.initialize when it is done.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
