/*
 * Sends an integer l for one place's info in one language, with the user number and digest. The
 * constructor fixes all five values.
 */
package com.velvania.velvania.model.network;

public class LikePlaceInfoRequest {
    public Integer userNo;
    public String digest;
    public String placeRef;
    public String lang;
    public Integer l;

    public LikePlaceInfoRequest(Integer userNo, String digest, String placeRef, String lang, Integer l) {
        this.userNo = userNo;
        this.digest = digest;
        this.placeRef = placeRef;
        this.lang = lang;
        this.l = l;
    }
}
