/*
 * One seller's profile as plain fields, filled by Gson from server replies or through the setters,
 * each accessor storing and returning the value unchanged. A setter changes only this object; the
 * shown caller, GeneralUtility.deleteCoupon, looks the seller up by sellerNo, replaces its coupons
 * with the server's list and then saves the object with ModelLab.updateSeller.
 */
package com.velvania.velvania.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stands in for the missing seller model. Field names are the seller table's columns and the JSON
 * keys Gson reads from the profile and login replies. Numbers are boxed and stay null when a key is
 * absent; lat and log are Double.
 */
public class Seller {
    private String addr;
    private String bizHr;
    private String country;
    /**
     * coupons is a single String that GeneralUtility.deleteCoupon overwrites whole with the
     * reply's sellerC; it is not merged, so a local change to it is lost at that point.
     */
    private String coupons;
    private String events;
    private String feeds;
    private String language;
    /**
     * lastEdit is kept as text and not parsed here.
     */
    private String lastEdit;
    /**
     * lat and log are boxed Double, so a seller with no position keeps null; unboxing them without
     * a check throws NullPointerException.
     */
    private Double lat;
    private Double log;
    /**
     * The server's seller JSON spells this key motrips (see ModelLab.addOrUpdateSellerToDB).
     */
    @SerializedName(value = "moTrips", alternate = {"motrips"})
    private String moTrips;
    private String name;
    private String photoPath;
    private String placeBase;
    private String region;
    /**
     * score and the other numbers are boxed Integer with no range check; an absent JSON key leaves
     * them null, never 0.
     */
    private Integer score;
    /**
     * sellerUserNo and sellerNo are separate numbers: GeneralUtility.deleteCoupon finds the local
     * seller by sellerNo, while the coupon requests send the seller's user number as userNo.
     */
    private Integer sellerUserNo;
    private String sellerId;
    private Integer sellerNo;
    /**
     * email, officePhone and mobile are stored as given, with no format check.
     */
    private String email;
    private String officePhone;
    private String mobile;
    private String sellerDesc;
    private Integer hostedTripNos;
    private Integer shopCat;
    /**
     * Gson works on fields, not accessors, so the JSON key is the field name zOffset; renaming
     * getzOffset or setzOffset leaves the key as it is, but renaming the field changes it.
     */
    private Integer zOffset;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getBizHr() {
        return bizHr;
    }

    public void setBizHr(String bizHr) {
        this.bizHr = bizHr;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getFeeds() {
        return feeds;
    }

    public void setFeeds(String feeds) {
        this.feeds = feeds;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(String lastEdit) {
        this.lastEdit = lastEdit;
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

    public String getMoTrips() {
        return moTrips;
    }

    public void setMoTrips(String moTrips) {
        this.moTrips = moTrips;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPlaceBase() {
        return placeBase;
    }

    public void setPlaceBase(String placeBase) {
        this.placeBase = placeBase;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getSellerUserNo() {
        return sellerUserNo;
    }

    public void setSellerUserNo(Integer sellerUserNo) {
        this.sellerUserNo = sellerUserNo;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public Integer getSellerNo() {
        return sellerNo;
    }

    public void setSellerNo(Integer sellerNo) {
        this.sellerNo = sellerNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSellerDesc() {
        return sellerDesc;
    }

    public void setSellerDesc(String sellerDesc) {
        this.sellerDesc = sellerDesc;
    }

    public Integer getHostedTripNos() {
        return hostedTripNos;
    }

    public void setHostedTripNos(Integer hostedTripNos) {
        this.hostedTripNos = hostedTripNos;
    }

    public Integer getShopCat() {
        return shopCat;
    }

    public void setShopCat(Integer shopCat) {
        this.shopCat = shopCat;
    }

    public Integer getzOffset() {
        return zOffset;
    }

    public void setzOffset(Integer zOffset) {
        this.zOffset = zOffset;
    }
}
