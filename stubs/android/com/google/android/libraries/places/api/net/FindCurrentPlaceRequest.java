/*
 * Stand-in for the Places SDK's FindCurrentPlaceRequest (com.google.android.libraries.places,
 * whose served versions lack the findCurrentPlace API this app uses): which Place fields
 * PlacesClient.findCurrentPlace should fill.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindCurrentPlaceRequest {

    private final List<Place.Field> placeFields;

    private FindCurrentPlaceRequest(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public static FindCurrentPlaceRequest newInstance(List<Place.Field> placeFields) {
        return new FindCurrentPlaceRequest(Collections.unmodifiableList(new ArrayList<>(placeFields)));
    }

    public List<Place.Field> getPlaceFields() {
        return placeFields;
    }
}
