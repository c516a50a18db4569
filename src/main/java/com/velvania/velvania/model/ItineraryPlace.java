/*
 * Public fields tie an int id to a TripPlaces, a type and an index.
 */
package com.velvania.velvania.model;

public class ItineraryPlace {
    public int id;
    public Integer type;
    public TripPlaces tripPlace;
    public Integer placeIndex;
}
