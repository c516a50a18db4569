/*
 * Describes one venue: its id, name, contact, category, rating, tips, reviews and photos, plus a
 * nested location with address parts, a LatLng and a distance.
 */
package com.velvania.velvania.model.network;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

// foursquare venue
public class FSVenue {
    /**
     * Inner rather than static, so each location belongs to an enclosing FSVenue.
     */
    public class FSLocation {
        public String address;
        public String city;
        public String country;
        public LatLng coordinate;
        public Integer distance;
    }

    public String venueId;
    public String name;
    public FSLocation location;
    public String url;
    public String formattedPhone;
    public String category;
    public String categoryId;
    public String photoUrl;
    /**
     * A primitive float, so it reads 0 when unset rather than null.
     */
    public float rating;
    public String tips;
    public List<String> reviews;
    public List<String> photoUrlArray;
}
