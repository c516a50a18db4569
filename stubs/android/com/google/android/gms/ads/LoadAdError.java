/*
 * Stand-in for Google Mobile Ads' LoadAdError (play-services-ads, not on the class path here): why
 * an ad did not load, as AdLoader reports it to AdListener.onAdFailedToLoad. The app only logs its
 * toString().
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
