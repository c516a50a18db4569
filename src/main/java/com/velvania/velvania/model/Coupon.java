/*
 * Data holder for one coupon, made of boxed and String fields with getters and setters and no
 * logic. _id has a getter but no setter, so no code outside this class can assign it through a
 * method. An object built up with setters keeps _id null, and any code that keys on the row id
 * must handle that null.
 */
package com.velvania.velvania.model;

/**
 * Stands in for the missing coupon model. Field names are the coupon table's columns and the keys
 * of the coupon JSON the server returns. _id is the row id; CouponCursorWrapper does not read it, so
 * it stays null and updates fall back to couponNo.
 */
public class Coupon {
    /**
     * Has no setter, so it is read-only from outside. It is non-null only if something fills it
     * reflectively.
     */
    private Integer _id;
    private String benefit;
    private String code;
    /**
     * cond, terms and benefit are free text strings, stored and returned without any parsing.
     */
    private String cond;
    private String country;
    /**
     * Compare couponNo with equals. Using == on two boxed Integers compares references, so two
     * coupons with the same number can look different once the number is outside the small cached
     * range.
     */
    private Integer couponNo;
    private String lastEdit;
    private String pic;
    private String region;
    private Integer sellerNo;
    private String sellerPhoto;
    private String shopAddr;
    private Integer shopCat;
    private String shopName;
    private String shopPhone;
    /**
     * This is a String here, whereas Affiliates holds placeBaseNo as an Integer. Matching the two
     * needs an explicit conversion.
     */
    private String shopPlaceBase;
    private String terms;
    private String title;
    /**
     * validFrom and validTo are plain strings. Deciding whether a coupon is currently valid needs
     * them parsed. A plain string comparison orders them correctly only if their format sorts the
     * same way lexically as it does by time.
     */
    private String validFrom;
    private String validTo;

    public Integer get_id() {
        return _id;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCond() {
        return cond;
    }

    public void setCond(String cond) {
        this.cond = cond;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(Integer couponNo) {
        this.couponNo = couponNo;
    }

    public String getLastEdit() {
        return lastEdit;
    }

    public void setLastEdit(String lastEdit) {
        this.lastEdit = lastEdit;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Integer getSellerNo() {
        return sellerNo;
    }

    public void setSellerNo(Integer sellerNo) {
        this.sellerNo = sellerNo;
    }

    public String getSellerPhoto() {
        return sellerPhoto;
    }

    public void setSellerPhoto(String sellerPhoto) {
        this.sellerPhoto = sellerPhoto;
    }

    public String getShopAddr() {
        return shopAddr;
    }

    public void setShopAddr(String shopAddr) {
        this.shopAddr = shopAddr;
    }

    public Integer getShopCat() {
        return shopCat;
    }

    public void setShopCat(Integer shopCat) {
        this.shopCat = shopCat;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopPlaceBase() {
        return shopPlaceBase;
    }

    public void setShopPlaceBase(String shopPlaceBase) {
        this.shopPlaceBase = shopPlaceBase;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }
}
