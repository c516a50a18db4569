/*
 * Asks for affiliates by countries, country weights and language, sent with the user number and
 * digest. All six values come through the constructor.
 */
package com.velvania.velvania.model.network;

public class GetAffByTripRequest {
    private Integer userNo;
    private String digest;
    private String countries;
    private String countryWeight;
    private String lang;
    /**
     * Unlike the other fields this one is public, so it can be read or replaced after
     * construction.
     */
    public String affnos;

    public GetAffByTripRequest(Integer userNo, String digest, String countries, String countryWeight, String lang, String affnos) {
        this.userNo = userNo;
        this.digest = digest;
        this.countries = countries;
        this.countryWeight = countryWeight;
        this.lang = lang;
        this.affnos = affnos;
    }
}
