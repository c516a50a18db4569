/*
 * Stand-in for the Places SDK's PlacesClient (com.google.android.libraries.places, whose served
 * versions lack the findCurrentPlace API this app uses); Places.createClient returns one.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    /**
     * The places around the device's current location. The task completes on a background
     * thread; its listeners added without an executor run on the main thread.
     */
    Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request);
}
