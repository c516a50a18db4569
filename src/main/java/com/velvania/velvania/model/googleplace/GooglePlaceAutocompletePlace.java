/*
 * Holds one autocomplete prediction, with public fields named after the JSON keys they bind to.
 */
package com.velvania.velvania.model.googleplace;

public class GooglePlaceAutocompletePlace {
    public String description;
    public String id;
    public String place_id;
    public String reference;

}
