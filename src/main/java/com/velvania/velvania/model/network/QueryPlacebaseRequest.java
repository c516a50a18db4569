/*
 * Asks for stored data on one placeRef in a given locale, with the user number and digest.
 */
package com.velvania.velvania.model.network;

public class QueryPlacebaseRequest {
    public Integer userNo;
    public String digest;
    public String locale;
    public String placeRef;

    public QueryPlacebaseRequest(Integer userNo, String digest, String locale, String placeRef) {
        this.userNo = userNo;
        this.digest = digest;
        this.locale = locale;
        this.placeRef = placeRef;
    }
}
