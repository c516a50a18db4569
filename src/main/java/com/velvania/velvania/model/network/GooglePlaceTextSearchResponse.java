/*
 * Text search results as a list of GooglePlace, with a status string.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.googleplace.GooglePlace;

import java.util.List;

public class GooglePlaceTextSearchResponse {
    public List<GooglePlace> results;
    public String status;
}
