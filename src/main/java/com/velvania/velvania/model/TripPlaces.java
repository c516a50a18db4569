/*
 * Describes one place attached to a trip, as a mutable bean with one getter and setter per field:
 * name, address, phone, coordinates, ratings, vote, planned day, assigned event and references.
 * Most String fields, along with clonedParentPlaceNo and delete, start with non-null defaults. The
 * other numbers, both coordinates, and placeName, tripId, placeInfo, createdDate and
 * modifyTimestamp start as null. A Gson annotation ties affiliateUrl to a differently spelled JSON
 * key. clone makes a copy that can be edited on its own, since each field holds an immutable
 * String, Integer, Float or Double.
 */
package com.velvania.velvania.model;

import com.google.gson.annotations.SerializedName;

public class TripPlaces implements Cloneable{
    private Integer _id;
    private Integer advisorNo;
    private Integer advisorRate;
    private Integer assignedEventNo;
    private Float avgRate;
    /**
     * Starts at 0, so getClonedParentPlaceNo does not return null unless null is set explicitly.
     */
    private Integer clonedParentPlaceNo = 0;
    private String country = "";
    private String imageUrl = "";
    /**
     * Both coordinates are boxed Doubles that start as null; unboxing them to double before they
     * are set throws NullPointerException.
     */
    private Double lat;
    private Double log;
    private String modifyTimestamp;
    private String placeAddr = "";
    private String placeName;
    private Integer placeNo;
    private String placeNote = "";
    private String placePhone = "";
    private String placeRef = "";
    private Integer plannedDay;
    private String ref = "";
    private String region = "";
    private Integer type;
    private Integer userDefinedType;
    private String tripId;
    private Integer tripNo;
    private Integer vote;
    private String locale = "";
    private String category = "";
    private String placeInfo;
    private String createdDate;
    private String openHour = "";
    private Integer delete = 0;
    /**
     * Gson reads and writes this field under the JSON name affiliateURL instead of the field name,
     * so renaming the Java field does not change the JSON key.
     */
    @SerializedName("affiliateURL") private String affiliateUrl = "";

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getAdvisorNo() {
        return advisorNo;
    }

    public void setAdvisorNo(Integer advisorNo) {
        this.advisorNo = advisorNo;
    }

    public Integer getAdvisorRate() {
        return advisorRate;
    }

    public void setAdvisorRate(Integer advisorRate) {
        this.advisorRate = advisorRate;
    }

    /**
     * Returns "" rather than null when no value was ever set, since the field has an initializer.
     */
    public String getAffiliateUrl() {
        return affiliateUrl;
    }

    public void setAffiliateUrl(String affiliateUrl) {
        this.affiliateUrl = affiliateUrl;
    }

    public Integer getAssignedEventNo() {
        return assignedEventNo;
    }

    public void setAssignedEventNo(Integer assignedEventNo) {
        this.assignedEventNo = assignedEventNo;
    }

    public Float getAvgRate() {
        return avgRate;
    }

    public void setAvgRate(Float avgRate) {
        this.avgRate = avgRate;
    }

    public Integer getClonedParentPlaceNo() {
        return clonedParentPlaceNo;
    }

    public void setClonedParentPlaceNo(Integer clonedParentPlaceNo) {
        this.clonedParentPlaceNo = clonedParentPlaceNo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLog() {
        return log;
    }

    public void setLog(Double log) {
        this.log = log;
    }

    public String getModifyTimestamp() {
        return modifyTimestamp;
    }

    public void setModifyTimestamp(String modifyTimestamp) {
        this.modifyTimestamp = modifyTimestamp;
    }

    public String getPlaceAddr() {
        return placeAddr;
    }

    public void setPlaceAddr(String placeAddr) {
        this.placeAddr = placeAddr;
    }

    /**
     * Unlike placeAddr and the other address-like fields, placeName has no default and can return
     * null.
     */
    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public Integer getPlaceNo() {
        return placeNo;
    }

    public void setPlaceNo(Integer placeNo) {
        this.placeNo = placeNo;
    }

    public String getPlaceNote() {
        return placeNote;
    }

    public void setPlaceNote(String placeNote) {
        this.placeNote = placeNote;
    }

    public String getPlacePhone() {
        return placePhone;
    }

    public void setPlacePhone(String placePhone) {
        this.placePhone = placePhone;
    }

    public String getPlaceRef() {
        return placeRef;
    }

    public void setPlaceRef(String placeRef) {
        this.placeRef = placeRef;
    }

    public Integer getPlannedDay() {
        return plannedDay;
    }

    public void setPlannedDay(Integer plannedDay) {
        this.plannedDay = plannedDay;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getUserDefinedType() {
        return userDefinedType;
    }

    public void setUserDefinedType(Integer userDefinedType) {
        this.userDefinedType = userDefinedType;
    }

    public Integer getVote() {
        return vote;
    }

    public void setVote(Integer vote) {
        this.vote = vote;
    }

    public String getOpenHour() {
        return openHour;
    }

    public void setOpenHour(String openHour) {
        this.openHour = openHour;
    }

    /**
     * delete starts at 0 like clonedParentPlaceNo, so its getter is non-null by default.
     */
    public Integer getDelete() {
        return delete;
    }

    public void setDelete(Integer delete) {
        this.delete = delete;
    }

    public void setLocale(String locale) { this.locale = locale; }

    public String getLocale() { return locale; }

    public void setCategory(String category) { this.category = category; }

    public String getCategory() { return category; }

    public String getPlaceInfo() {
        return placeInfo;
    }

    public void setPlaceInfo(String placeInfo) {
        this.placeInfo = placeInfo;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Relies on Object.clone, which copies the field values one by one; because the class
     * implements Cloneable, the declared CloneNotSupportedException is not thrown for this class.
     */
    public TripPlaces clone() throws CloneNotSupportedException {
        return (TripPlaces) super.clone();
    }
}
