/*
 * Asks for info on the places in placeRefs, passed as one string, in one language, with
 * lastUpdate, the user number and digest.
 */
package com.velvania.velvania.model.network;

public class GetPlaceInfosRequest {
    public Integer userNo;
    public String digest;
    public String lang;
    public String placeRefs;
    public String lastUpdate;

    public GetPlaceInfosRequest(Integer userNo, String digest, String lang, String placeRefs, String lastUpdate) {
        this.userNo = userNo;
        this.digest = digest;
        this.lang = lang;
        this.placeRefs = placeRefs;
        this.lastUpdate = lastUpdate;
    }
}
