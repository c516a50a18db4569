/*
 * Declares an empty type with no fields or methods in the itinerary package.
 */
package com.velvania.velvania.model.itinerary;

public class PlaceParams {
}
