/*
 * Stand-in for the Places SDK's PlaceLikelihood (com.google.android.libraries.places, whose served
 * versions lack the findCurrentPlace API this app uses): a place near the device with how likely
 * the device is there (0 to 1; the nearer, the likelier).
 */
package com.google.android.libraries.places.api.model;

public class PlaceLikelihood {

    private final Place place;
    private final double likelihood;

    private PlaceLikelihood(Place place, double likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public static PlaceLikelihood newInstance(Place place, double likelihood) {
        return new PlaceLikelihood(place, likelihood);
    }

    public Place getPlace() {
        return place;
    }

    public double getLikelihood() {
        return likelihood;
    }
}
