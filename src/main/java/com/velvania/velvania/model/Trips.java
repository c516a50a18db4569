/*
 * Holds one trip's header data: name, dates, cover photo, privacy and status flags, sync
 * timestamps, counts and several user-number fields held as Strings, plus an optional list of
 * mates. Most String fields start as "", so their getters return an empty string until set, while
 * every Integer field, shareUri and qrInvite start as null. The fields desc and description are
 * aliases: both setters write both fields, and each getter falls back to the other only when its
 * own field is null. The mates list is public with no accessor and stays null until code assigns
 * one.
 */
package com.velvania.velvania.model;

import java.util.ArrayList;

public class Trips {
    private Integer _id;
    private Integer coEdit;
    /**
     * The three user-number fields and orderNos are plain Strings defaulting to "", so an absent
     * value reads as an empty string, not null.
     */
    private String collectedUserNos="";
    private Integer copiedFromTrip;
    private String copiedUserNos="";
    private String coverPhoto = "";
    /**
     * Both start as "", and both setters write the pair together, so the getter fallbacks take
     * effect only when one of the two fields is null while the other is not, a state these setters
     * never produce.
     */
    private String desc = "";
    private String description = "";
    private Integer distanceUnit;
    private Integer feedNo;
    private Integer hideSystemMsg;
    private Integer leaderNo;
    private Integer loadFrom;
    private Integer numberDays;
    private String orderNos = "";
    private Integer privacyLevel;
    private Integer productNo;
    private String sharedUserNos =  "";
    private String suggestedProducts =  "";
    private String tripCreatedDate = "";
    private String tripFromDate = "";
    private String tripId = "";
    private String tripLastSync = "";
    private String tripName = "";
    /**
     * tripNo and the other Integer fields have no initializer; unboxing a null value to int throws
     * NullPointerException.
     */
    private Integer tripNo;
    private Integer tripStatus;
    private String tripToDate = "";
    /**
     * Unlike the Strings above, shareUri and qrInvite start as null.
     */
    private String shareUri;
    private Integer viewCount;
    private String tripAllDataLastSync = "";
    private String qrInvite;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getCoEdit() {
        return coEdit;
    }

    public void setCoEdit(Integer coEdit) {
        this.coEdit = coEdit;
    }

    public String getCollectedUserNos() {
        return collectedUserNos;
    }

    public void setCollectedUserNos(String collectedUserNos) {
        this.collectedUserNos = collectedUserNos;
    }

    public Integer getCopiedFromTrip() {
        return copiedFromTrip;
    }

    public void setCopiedFromTrip(Integer copiedFromTrip) {
        this.copiedFromTrip = copiedFromTrip;
    }

    public String getCopiedUserNos() {
        return copiedUserNos;
    }

    public void setCopiedUserNos(String copiedUserNos) {
        this.copiedUserNos = copiedUserNos;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getDesc() {
        // Example: desc null and description "Road trip" returns "Road trip"; a desc of "" is
        // returned as is, since only null triggers the fallback.
        return desc != null ? desc : description;
    }

    public void setDesc(String desc) {
        this.description = this.desc = desc;
    }

    public String getDescription() {
        return description != null ? description : desc;
    }

    /**
     * Takes a parameter named desc but, like setDesc, assigns it to both description and desc.
     */
    public void setDescription(String desc) {
        this.description = this.desc = desc;
    }

    public Integer getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(Integer distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public Integer getHideSystemMsg() {
        return hideSystemMsg;
    }

    public void setHideSystemMsg(Integer hideSystemMsg) {
        this.hideSystemMsg = hideSystemMsg;
    }

    public Integer getLeaderNo() {
        return leaderNo;
    }

    public void setLeaderNo(Integer leaderNo) {
        this.leaderNo = leaderNo;
    }

    public Integer getLoadFrom() {
        return loadFrom;
    }

    public void setLoadFrom(Integer loadFrom) {
        this.loadFrom = loadFrom;
    }

    public Integer getNumberDays() {
        // Returns null when numberDays was never set, so callers doing arithmetic on it must check
        // first.
        return numberDays;
    }

    public void setNumberDays(Integer numberDays) {
        this.numberDays = numberDays;
    }

    public String getOrderNos() {
        return orderNos;
    }

    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }

    public Integer getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(Integer privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public Integer getProductNo() {
        return productNo;
    }

    public void setProductNo(Integer productNo) {
        this.productNo = productNo;
    }

    public String getSharedUserNos() {
        return sharedUserNos;
    }

    public void setSharedUserNos(String sharedUserNos) {
        this.sharedUserNos = sharedUserNos;
    }

    public String getSuggestedProducts() {
        return suggestedProducts;
    }

    public void setSuggestedProducts(String suggestedProducts) {
        this.suggestedProducts = suggestedProducts;
    }

    public String getTripCreatedDate() {
        return tripCreatedDate;
    }

    public void setTripCreatedDate(String tripCreatedDate) {
        this.tripCreatedDate = tripCreatedDate;
    }

    public String getTripFromDate() {
        return tripFromDate;
    }

    public void setTripFromDate(String tripFromDate) {
        this.tripFromDate = tripFromDate;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripLastSync() {
        return tripLastSync;
    }

    public void setTripLastSync(String tripLastSync) {
        this.tripLastSync = tripLastSync;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public Integer getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(Integer tripStatus) {
        this.tripStatus = tripStatus;
    }

    public String getTripToDate() {
        return tripToDate;
    }

    public void setTripToDate(String tripToDate) {
        this.tripToDate = tripToDate;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getFeedNo() {
        return feedNo;
    }

    public void setFeedNo(Integer feedNo) {
        this.feedNo = feedNo;
    }

    public String getShareUri() {
        return shareUri;
    }

    public void setShareUri(String shareUri) {
        this.shareUri = shareUri;
    }

    public String getTripAllDataLastSync() {
        return tripAllDataLastSync;
    }

    public void setTripAllDataLastSync(String tripAllDataLastSync) {
        this.tripAllDataLastSync = tripAllDataLastSync;
    }

    public String getQrInvite() {
        return qrInvite;
    }

    public void setQrInvite(String qrInvite) {
        this.qrInvite = qrInvite;
    }

    /**
     * Declared after the accessors with no getter or setter. It is null until assigned, so reading
     * it requires a null check, and the TripMates it holds are mutable beans.
     */
    public ArrayList<TripMates> mates;
}
