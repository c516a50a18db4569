/*
 * Pairs a trip place with its map marker, a checked flag and an index.
 */
package com.velvania.velvania.model;

import com.google.android.gms.maps.model.MarkerOptions;

public class WishListPlace {
    public TripPlaces tripPlace;
    public MarkerOptions marker;
    public boolean checked;
    public int index;
}
