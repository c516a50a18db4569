/*
 * Builds an add-place request from a TripPlaces record, together with an add number, the user
 * number and the digest. Nearly every field is copied as it is, so nulls in the place remain nulls
 * in the request.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripPlaces;

public class AddTripPlaceServerRequest {

    public AddTripPlaceServerRequest(TripPlaces place, Integer addNo, Integer userNo, String digest) {
        this.userNo = userNo;
        this.digest = digest;
        // Calls toString on addNo, so addNo must not be null; for example, 1 becomes "1".
        this.add = addNo.toString();

        this.advisorNo = place.getAdvisorNo();
        this.advisorRate = place.getAdvisorRate();
        this.assignedEventNo = place.getAssignedEventNo();
        // The getter is named getAffiliateUrl, but the value lands in the field affiliateURL, and
        // the field name is what gets sent.
        this.affiliateURL = place.getAffiliateUrl();
        this.avgRate = place.getAvgRate();
        this.clonedParentPlaceNo = place.getClonedParentPlaceNo();
        this.country = place.getCountry();
        this.imageUrl = place.getImageUrl();
        // Boxed Double fields, so a null coordinate stays null and is not turned into 0.
        this.lat = place.getLat();
        this.log = place.getLog();
        // modifyTimestamp is the only field given a default, becoming "" when null.
        this.modifyTimestamp = place.getModifyTimestamp() == null? "" : place.getModifyTimestamp();
        this.openHour = place.getOpenHour();
        this.placeAddr = place.getPlaceAddr();
        this.placeName = place.getPlaceName();
        this.placeNo = place.getPlaceNo();
        this.tripId = place.getTripId();
        this.placePhone = place.getPlacePhone();
        this.placeNote = place.getPlaceNote();
        this.placeRef = place.getPlaceRef();
        this.plannedDay = place.getPlannedDay();
        this.ref = place.getRef();
        this.region = place.getRegion();
        this.tripNo = place.getTripNo();
        this.type = place.getType();
        this.userDefinedType = place.getUserDefinedType();
        this.locale = place.getLocale();
        this.category = place.getCategory();
    }

    public String add;
    public String category;
    public Integer advisorNo;
    public Integer userNo;
    public String digest;
    public Double log;
    public Double lat;
    public String openHour;
    public Integer userDefinedType;
    public Float avgRate;
    public Integer placeNo;
    public String imageUrl;
    public Integer clonedParentPlaceNo;
    public String region;
    public String locale;
    public Integer type;
    public String affiliateURL;
    public Integer plannedDay;
    public String ref;
    public String placeName;
    public String country;
    public Integer advisorRate;
    public String placeRef;
    public String modifyTimestamp;
    public Integer assignedEventNo;
    public String placeAddr;
    public String placePhone;
    public String tripId;
    public Integer tripNo;
    public String placeNote;

}
