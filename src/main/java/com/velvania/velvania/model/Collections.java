/*
 * Holds one record's data as a mutable bean that a JSON mapper such as Gson can fill by field
 * name, with a getter and usually a setter per field. Most accessors read or write one field
 * directly. The exception is the desc/description pair: the setters keep the two equal, and each
 * getter falls back to the other field. The affiliateUrl field takes its JSON key from its
 * annotation rather than its name. Nothing is validated or converted, so callers get back exactly
 * what was stored, including null.
 */
package com.velvania.velvania.model;

import com.google.gson.annotations.SerializedName;

public class Collections {

    /**
     * Integer fields are wrappers that stay null until set, so unboxing a getter such as
     * getCollectionNo into an int throws NullPointerException when the value is absent.
     */
    private Integer _id;
    private Integer collectionNo;
    private Integer collectionType;
    private Integer collectorNo;
    private String country;
    private Integer creatorNo;
    /**
     * desc and description are two slots for one value. Both setters write both fields, so the two
     * can differ only when the fields are written directly, as Gson's field reflection does.
     */
    private String desc;
    private String description;
    private Integer feedNo;
    /**
     * lat and log are primitive doubles, so an absent value reads as 0.0 rather than null and
     * cannot be told apart from a real zero.
     */
    private double lat;
    private double log;
    private String openHour;
    private String photo;
    private String placeAddr;
    private String placeName;
    private Integer placeNo;
    private String placeNote;
    private String placePhone;
    private String placeRef;
    private Integer productNo;
    private String ref;
    private String region;
    private String title;
    private String tripId;
    private Integer tripNo;
    private Integer type;
    private Integer userDefinedType;
    private String lastEdit;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getCollectionNo() {
        return collectionNo;
    }

    public void setCollectionNo(Integer collectionNo) {
        this.collectionNo = collectionNo;
    }

    public Integer getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(Integer collectionType) {
        this.collectionType = collectionType;
    }

    public Integer getCollectorNo() {
        return collectorNo;
    }

    public void setCollectorNo(Integer collectorNo) {
        this.collectorNo = collectorNo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getCreatorNo() {
        return creatorNo;
    }

    public void setCreatorNo(Integer creatorNo) {
        this.creatorNo = creatorNo;
    }

    /**
     * Prefers desc and falls back to description only when desc is null. For example, desc null
     * and description "x" gives "x", and both null gives null.
     */
    public String getDesc() {
        if(this.desc != null) {
            return this.desc;
        } else {
            return description;
        }
    }

    /**
     * Mirror of getDesc with the preference reversed. If the fields were written separately as
     * desc "a" and description "b", this returns "b" while getDesc returns "a".
     */
    public String getDescription() {
        if(this.description != null) {
            return this.description;
        } else {
            return desc;
        }
    }

    /**
     * Writes both fields, so afterwards getDesc and getDescription return the same value; passing
     * null clears both.
     */
    public void setDesc(String desc) {
        this.desc = desc;
        this.description = desc;
    }

    /**
     * Same effect as setDesc: whichever setter is called last decides what both getters return.
     */
    public void setDescription(String desc) {
        this.desc = desc;
        this.description = desc;
    }

    public Integer getFeedNo() {
        return feedNo;
    }

    public void setFeedNo(Integer feedNo) {
        this.feedNo = feedNo;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLog() {
        return log;
    }

    public void setLog(double log) {
        this.log = log;
    }

    public String getOpenHour() {
        return openHour;
    }

    public void setOpenHour(String openHour) {
        this.openHour = openHour;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPlaceAddr() {
        return placeAddr;
    }

    public void setPlaceAddr(String placeAddr) {
        this.placeAddr = placeAddr;
    }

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

    public Integer getProductNo() {
        return productNo;
    }

    public void setProductNo(Integer productNo) {
        this.productNo = productNo;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getLastEdit() {
        return lastEdit;
    }

    /**
     * Gson reads and writes this field under the JSON key affiliateURL. Renaming the Java field
     * leaves the wire format unchanged, but changing the annotation breaks matching with existing
     * JSON.
     */
    @SerializedName("affiliateURL")
    private String affiliateUrl;

    public String getAffiliateUrl() { return affiliateUrl; }

    public void setAffiliateUrl(String affiliateUrl) { this.affiliateUrl = affiliateUrl; }

    /**
     * Unlike affiliateUrl, placeInfo has no annotation, so Gson matches it by its exact field
     * name.
     */
    private String placeInfo;

    public String getPlaceInfo() { return placeInfo; }

    public void setPlaceInfo(String placeInfo) { this.placeInfo = placeInfo; }
}
