/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads, not on the class path here): the
 * callbacks of an ad load; the app overrides onAdFailedToLoad(LoadAdError).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
