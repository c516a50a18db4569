/*
 * Holds one product as a mutable bean, read and written through plain getter and setter pairs that
 * store and return values unchanged. It carries identity and ownership numbers, a place with a
 * number, name, note, image address and two Double coordinates, descriptive text, and pricing and
 * policy references. Several fields named for users and order numbers are each held as one String.
 * No method validates, parses or links fields, and all fields start as null.
 */
package com.velvania.velvania.model;

public class Product {
    /**
     * productNo, tripNo and sellerNo are Integers like the same-named fields on Order, so matching
     * an order to its product means comparing getProductNo values with equals, not ==.
     */
    private Integer productNo;
    private Integer tripNo;
    private String title;
    private Integer sellerNo;
    /**
     * photos and photoDesc are separate Strings, and nothing keeps their contents aligned with
     * each other.
     */
    private String photos;
    private Integer mtpPlaceNo;
    private String mtpPlaceName;
    private String mtpPlaceNote;
    /**
     * mtplog and mtplat are boxed Doubles that may be null. Unboxing a missing one into a double
     * throws NullPointerException.
     */
    private Double mtplog;
    private Double mtplat;
    private String mtpImageURL;
    private String photoDesc;
    /**
     * collectUsers and likeUsers, like purchaseOrderNos, purchaseUsers and sharedUsers below, are
     * single Strings with no add or remove methods. Changing one entry means building a new String
     * and passing the whole value to the setter.
     */
    private String collectUsers;
    private String likeUsers;
    /**
     * timeZone and language are free text, and neither is validated or converted.
     */
    private String timeZone;
    private String language;
    private String prodDesc;
    private String country;
    private String region;
    private String theme;
    private String feeDesc;
    private String specTitle;
    /**
     * priceSpec is a String, as on Order and Transaction, so it can be copied between them with no
     * conversion. currency is a separate field that priceSpec does not carry.
     */
    private String priceSpec;
    private String currency;
    private String purchaseOrderNos;
    /**
     * reserveRuleNo and cancelPolicyNo are bare Integer references; this class never looks up what
     * they point to.
     */
    private Integer reserveRuleNo;
    private Integer cancelPolicyNo;
    private String discountSpec;
    /**
     * repeatProduct is an Integer rather than a boolean, so it may be null or hold any number the
     * writer stores.
     */
    private Integer repeatProduct;
    private String lastEdit;
    /**
     * duration and schedule are Strings with no unit or structure enforced.
     */
    private String duration;
    private String schedule;
    /**
     * maxQuantity is an Integer while Order.quantity is a String. A check needs a parse first, for
     * example "3" to 3, before comparing it against a maxQuantity of 5.
     */
    private Integer maxQuantity;
    private String note;
    private String purchaseUsers;
    private String sharedUsers;
    /**
     * prodDescLang is an Integer while language is a String. The two are set independently and
     * never kept in step.
     */
    private Integer prodDescLang;
    private String specDesc;

    public Integer getCancelPolicyNo() {
        return cancelPolicyNo;
    }

    public void setCancelPolicyNo(Integer cancelPolicyNo) {
        this.cancelPolicyNo = cancelPolicyNo;
    }

    public String getCollectUsers() {
        return collectUsers;
    }

    public void setCollectUsers(String collectUsers) {
        this.collectUsers = collectUsers;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDiscountSpec() {
        return discountSpec;
    }

    public void setDiscountSpec(String discountSpec) {
        this.discountSpec = discountSpec;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFeeDesc() {
        return feeDesc;
    }

    public void setFeeDesc(String feeDesc) {
        this.feeDesc = feeDesc;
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

    public String getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(String likeUsers) {
        this.likeUsers = likeUsers;
    }

    public Integer getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(Integer maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public String getMtpImageURL() {
        return mtpImageURL;
    }

    public void setMtpImageURL(String mtpImageURL) {
        this.mtpImageURL = mtpImageURL;
    }

    public Double getMtplat() {
        return mtplat;
    }

    public void setMtplat(Double mtplat) {
        this.mtplat = mtplat;
    }

    public Double getMtplog() {
        return mtplog;
    }

    public void setMtplog(Double mtplog) {
        this.mtplog = mtplog;
    }

    public String getMtpPlaceName() {
        return mtpPlaceName;
    }

    public void setMtpPlaceName(String mtpPlaceName) {
        this.mtpPlaceName = mtpPlaceName;
    }

    public Integer getMtpPlaceNo() {
        return mtpPlaceNo;
    }

    public void setMtpPlaceNo(Integer mtpPlaceNo) {
        this.mtpPlaceNo = mtpPlaceNo;
    }

    public String getMtpPlaceNote() {
        return mtpPlaceNote;
    }

    public void setMtpPlaceNote(String mtpPlaceNote) {
        this.mtpPlaceNote = mtpPlaceNote;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPhotoDesc() {
        return photoDesc;
    }

    public void setPhotoDesc(String photoDesc) {
        this.photoDesc = photoDesc;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public String getPriceSpec() {
        return priceSpec;
    }

    public void setPriceSpec(String priceSpec) {
        this.priceSpec = priceSpec;
    }

    public String getProdDesc() {
        return prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public Integer getProdDescLang() {
        return prodDescLang;
    }

    public void setProdDescLang(Integer prodDescLang) {
        this.prodDescLang = prodDescLang;
    }

    public Integer getProductNo() {
        return productNo;
    }

    public void setProductNo(Integer productNo) {
        this.productNo = productNo;
    }

    public String getPurchaseOrderNos() {
        return purchaseOrderNos;
    }

    public void setPurchaseOrderNos(String purchaseOrderNos) {
        this.purchaseOrderNos = purchaseOrderNos;
    }

    public String getPurchaseUsers() {
        return purchaseUsers;
    }

    public void setPurchaseUsers(String purchaseUsers) {
        this.purchaseUsers = purchaseUsers;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Integer getRepeatProduct() {
        return repeatProduct;
    }

    public void setRepeatProduct(Integer repeatProduct) {
        this.repeatProduct = repeatProduct;
    }

    public Integer getReserveRuleNo() {
        return reserveRuleNo;
    }

    public void setReserveRuleNo(Integer reserveRuleNo) {
        this.reserveRuleNo = reserveRuleNo;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public Integer getSellerNo() {
        return sellerNo;
    }

    public void setSellerNo(Integer sellerNo) {
        this.sellerNo = sellerNo;
    }

    public String getSharedUsers() {
        return sharedUsers;
    }

    public void setSharedUsers(String sharedUsers) {
        this.sharedUsers = sharedUsers;
    }

    public String getSpecDesc() {
        return specDesc;
    }

    public void setSpecDesc(String specDesc) {
        this.specDesc = specDesc;
    }

    public String getSpecTitle() {
        return specTitle;
    }

    public void setSpecTitle(String specTitle) {
        this.specTitle = specTitle;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }
}
