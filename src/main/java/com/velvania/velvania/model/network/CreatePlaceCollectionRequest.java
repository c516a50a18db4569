/*
 * Builds a request to save a place into a collection from a Collections record, the user number
 * and the digest. Every boxed or string value taken from the record is defaulted when null:
 * numbers become 0 and strings become "". Only lat and log are copied without a check.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Collections;

public class CreatePlaceCollectionRequest {
    /**
     * Private fields with no accessors; values are set only in the constructor.
     */
    private Integer userNo;
    private String digest;
    private Integer collectionNo;
    private String country;
    private String description;
    /**
     * Primitive doubles, so a coordinate cannot be null here even though other fields accept
     * defaults.
     */
    private double lat;
    private double log;
    private String photo;
    private String placeAddr;
    private String placeName;
    private String placePhone;
    private String ref;
    private String region;
    private String title;
    private Integer type;
    private String placeRef;
    private Integer userDefinedType;
    private String openHour;
    private String affiliateUrl;

    public CreatePlaceCollectionRequest(Integer userNo, String digest, Collections collection) {
        this.userNo = userNo;
        this.digest = digest;

        // For example, a collection that is not saved yet, with a null collection number, is sent
        // with collectionNo 0.
        this.collectionNo = collection.getCollectionNo() == null ? 0 : collection.getCollectionNo();
        this.country = collection.getCountry() == null ? "" : collection.getCountry();
        // The record's getDesc value is sent under the longer name description.
        this.description = collection.getDesc() == null ? "" : collection.getDesc();
        this.lat = collection.getLat();
        this.log = collection.getLog();
        this.photo = collection.getPhoto() == null ? "" : collection.getPhoto();
        this.placeAddr = collection.getPlaceAddr() == null ? "" : collection.getPlaceAddr();
        this.placeName = collection.getPlaceName() == null ? "" : collection.getPlaceName();
        this.placePhone = collection.getPlacePhone() == null ? "" : collection.getPlacePhone();
        this.ref = collection.getRef() == null ? "" : collection.getRef();
        this.region = collection.getRegion() == null ? "" : collection.getRegion();
        this.title = collection.getTitle() == null ? "" : collection.getTitle();
        this.type = collection.getType() == null ? 0 : collection.getType();
        this.placeRef = collection.getPlaceRef() == null ? "" : collection.getPlaceRef();
        this.userDefinedType = collection.getUserDefinedType() == null ? 0 : collection.getUserDefinedType();
        this.openHour = collection.getOpenHour() == null ? "" : collection.getOpenHour();
        this.affiliateUrl = collection.getAffiliateUrl() == null ? "" : collection.getAffiliateUrl();
    }
}
