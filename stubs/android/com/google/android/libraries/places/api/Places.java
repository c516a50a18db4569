/*
 * Stand-in for the Places SDK's Places (com.google.android.libraries.places, whose served versions
 * lack the findCurrentPlace API this app uses): initialize keeps the API key, createClient returns
 * a PlacesClient that answers findCurrentPlace from the Places web service (see
 * NearbyPlacesClient).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private static Context applicationContext;
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("API key must not be empty.");
        }
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
        apiKey = key;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (applicationContext == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new NearbyPlacesClient(applicationContext, apiKey);
    }
}
