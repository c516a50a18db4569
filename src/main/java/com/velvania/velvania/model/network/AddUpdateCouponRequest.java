/*
 * Callers fill it through setters and Gson reads the private fields directly, so fields without a
 * getter still reach the request; pic alone also has a getter, letting a caller read back the
 * picture name it set.
 */
package com.velvania.velvania.model.network;

/**
 * Stands in for the missing request body of coupon/addUpdateCoupon. Gson sends the field names as
 * keys and leaves out null fields, so couponNo is sent only when an existing coupon is edited.
 * userNo is the seller's user number, authorNo the user who writes the coupon.
 */
public class AddUpdateCouponRequest {
    /**
     * userNo and authorNo may be different users, so both are sent; setting one does not fill the
     * other.
     */
    private Integer userNo;
    private Integer authorNo;
    /**
     * accessToken is sent in the body as set; nothing here fetches or refreshes it.
     */
    private String accessToken;
    private Integer couponNo;
    private Integer sellerNo;
    private Integer shopCat;
    private String title;
    private String pic;
    /**
     * benefit is sent as text as set; a percent benefit written like b1_-20% is the form
     * GeneralUtility.getPrintedCouponBenefit later reads back.
     */
    private String benefit;
    private String cond;
    private String terms;
    /**
     * validFrom and validTo are strings with no format or order check, so a validTo before
     * validFrom is sent as it is.
     */
    private String validFrom;
    private String validTo;
    private String shopAddr;
    private String shopName;
    private String shopPhone;
    private String shopPlaceBase;
    private String country;
    private String region;

    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }

    public void setAuthorNo(Integer authorNo) {
        this.authorNo = authorNo;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCouponNo(Integer couponNo) {
        this.couponNo = couponNo;
    }

    public void setSellerNo(Integer sellerNo) {
        this.sellerNo = sellerNo;
    }

    public void setShopCat(Integer shopCat) {
        this.shopCat = shopCat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public void setCond(String cond) {
        this.cond = cond;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public void setShopAddr(String shopAddr) {
        this.shopAddr = shopAddr;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public void setShopPlaceBase(String shopPlaceBase) {
        this.shopPlaceBase = shopPlaceBase;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
