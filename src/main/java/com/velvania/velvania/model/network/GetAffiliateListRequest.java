/*
 * Asks for affiliates for one place, given by name and by lat and log doubles, in one language,
 * with the user number and digest. Every field is boxed and public, so a null argument stays null.
 */
package com.velvania.velvania.model.network;

public class GetAffiliateListRequest {
    public Integer userNo;
    public String digest;
    public Double lat;
    public Double log;
    public String placeName;
    public String lang;

    public GetAffiliateListRequest(
            Integer userNo,
            String digest,
            Double lat,
            Double log,
            String placeName,
            String lang
    ) {
        this.userNo = userNo;
        this.digest = digest;
        this.lat = lat;
        this.log = log;
        this.placeName = placeName;
        this.lang = lang;
    }
}
