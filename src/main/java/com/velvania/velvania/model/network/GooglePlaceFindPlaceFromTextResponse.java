/*
 * Candidate places matched from text, each a GooglePlace, plus a status string.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.googleplace.GooglePlace;

import java.util.List;

public class GooglePlaceFindPlaceFromTextResponse {
    public List<GooglePlace> candidates;
    public String status;
}
