/*
 * Shape of a place autocomplete reply: a list of GooglePlaceAutocompletePlace predictions and a
 * status string.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.googleplace.GooglePlaceAutocompletePlace;

import java.util.List;

public class GooglePlaceAutocompleteResponse {
    public List<GooglePlaceAutocompletePlace> predictions;
    public String status;
}
