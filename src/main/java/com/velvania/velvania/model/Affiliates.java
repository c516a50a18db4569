/*
 * Plain data holder for one affiliate place linked to a trip. It is filled either by Gson from
 * JSON or through its setters, and read back through its getters. Apart from the name mapping on
 * lang it holds no logic and does no validation. Every field has a getter, and every field except
 * removed also has a setter.
 */
package com.velvania.velvania.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stands in for the missing affiliate model. Gson fills it from the affs array of getAffByTrip,
 * so field names are the JSON keys and the affiliates table's columns: the language is lang, as in
 * the table (a language key is read too). removed (1 = removed on the server) comes only from
 * JSON; _id is the row id.
 */
public class Affiliates {
    private Integer _id;
    private Integer affNo;
    private Integer category;
    private String country;
    private String descr;
    private String dest;
    private String img;
    /**
     * When Gson reads JSON it fills this field from either key. When it writes JSON it emits the
     * key lang.
     */
    @SerializedName(value = "lang", alternate = {"language"})
    private String lang;
    private String lastUpdate;
    private Double lat;
    private Double log;
    private String name;
    private String openHr;
    private String placeAddr;
    private Integer placeBaseNo;
    private String placePhone;
    private String placeRef;
    /**
     * All numeric fields are boxed types, so a key that is absent from the JSON leaves the field
     * null rather than 0. score is a Float, while lat and log are Doubles.
     */
    private Float score;
    private Integer sellerNo;
    private Integer tripNo;
    private String url;
    /**
     * There is no setter for this field, so an Affiliates built in code keeps it null. Only Gson's
     * reflective fill, or code inside this class, can give it a value.
     */
    private Integer removed;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getAffNo() {
        return affNo;
    }

    public void setAffNo(Integer affNo) {
        this.affNo = affNo;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * The getter and setter use the name language but read and write the field lang. Code calling
     * them and Gson reading either JSON key therefore touch the same value.
     */
    public String getLanguage() {
        return lang;
    }

    public void setLanguage(String lang) {
        this.lang = lang;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenHr() {
        return openHr;
    }

    public void setOpenHr(String openHr) {
        this.openHr = openHr;
    }

    public String getPlaceAddr() {
        return placeAddr;
    }

    public void setPlaceAddr(String placeAddr) {
        this.placeAddr = placeAddr;
    }

    public Integer getPlaceBaseNo() {
        return placeBaseNo;
    }

    public void setPlaceBaseNo(Integer placeBaseNo) {
        this.placeBaseNo = placeBaseNo;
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

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Integer getSellerNo() {
        return sellerNo;
    }

    public void setSellerNo(Integer sellerNo) {
        this.sellerNo = sellerNo;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns a boxed Integer. Unboxing it, for example with == 1 or intValue(), throws
     * NullPointerException when the JSON had no removed key.
     */
    public Integer getRemoved() {
        return removed;
    }
}
