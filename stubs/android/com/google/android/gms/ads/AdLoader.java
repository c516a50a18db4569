/*
 * Stand-in for Google Mobile Ads' AdLoader (play-services-ads, not on the class path here): built
 * with the native-ad listener, ad listener and options the app sets. No ad network is reachable
 * here, so loadAd loads no ad: it reports onAdFailedToLoad with a "no fill" LoadAdError saying no
 * ad is available, posted on the main thread as the real loader's callbacks are.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    /** Error code for "the request went through but no ad was returned". */
    private static final int ERROR_CODE_NO_FILL = 3;
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private final String adUnitId;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener == null) {
            return;
        }
        final LoadAdError error = new LoadAdError(ERROR_CODE_NO_FILL,
                "No ad is available here: this build has no ad service (ad unit " + adUnitId + ").",
                ERROR_DOMAIN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /**
         * The listener a loaded native ad would go to; no ad loads here, so it is never called.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * Options for a loaded native ad; no ad loads here, so they change nothing.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
