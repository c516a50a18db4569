/*
 * Stand-in for the Places SDK's Place (com.google.android.libraries.places, whose served versions
 * lack the findCurrentPlace API this app uses): a place as PlacesClient.findCurrentPlace answers
 * it, with the fields the request asked for (Field.NAME, ADDRESS, LAT_LNG) and the attributions
 * that must be shown with it.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Place {

    public enum Field {
        ADDRESS,
        LAT_LNG,
        NAME
    }

    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<String> attributions;

    private Place(String name, String address, LatLng latLng, List<String> attributions) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.attributions = attributions;
    }

    /**
     * A place with the given values; a field that was not requested is passed as null.
     */
    public static Place newInstance(String name, String address, LatLng latLng, List<String> attributions) {
        return new Place(name, address, latLng,
                attributions != null ? Collections.unmodifiableList(attributions) : Collections.<String>emptyList());
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Attribution texts (HTML) of the data source; empty when there are none.
     */
    public List<String> getAttributions() {
        return attributions;
    }
}
