/*
 * A single place detail as a GooglePlace, with a status string.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.googleplace.GooglePlace;

public class GooglePlaceDetailResponse {
    public GooglePlace result;
    public String status;
}
