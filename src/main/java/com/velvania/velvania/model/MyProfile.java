/*
 * Holds a user profile as a mutable bean, with each private field declared right beside its getter
 * and setter. Each accessor reads or writes one field with no logic, so whatever a caller or JSON
 * mapper stores comes back unchanged, including null. Only photo is annotated, taking the JSON key
 * photoPath; every other field maps by its own name. Lists such as friends, trips and followers
 * are each a single String, and times are unparsed Strings.
 */
package com.velvania.velvania.model;

import com.google.gson.annotations.SerializedName;

public class MyProfile {

    /**
     * coverPhoto, photo, photos and headPhoto are four unrelated fields. No getter reads another,
     * so filling one leaves the others null.
     */
    private String coverPhoto;
    public String getCoverPhoto() { return coverPhoto; }
    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    /**
     * dataSyncTime is a raw String; nothing here parses or compares it, so its format is set by
     * whoever writes it.
     */
    private String dataSyncTime;
    public String getDataSyncTime() { return dataSyncTime; }
    public void setDataSyncTime(String dataSyncTime) { this.dataSyncTime = dataSyncTime; }

    private String email;
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    private String facebookId;
    public String getFacebookId() {
        return facebookId;
    }
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * The fb_ fields are stored apart from email and name: setting fb_email does not change email,
     * and getEmail never falls back to it.
     */
    private String fb_email;
    public String getFb_email() {
        return fb_email;
    }
    public void setFb_email(String fb_email) {
        this.fb_email = fb_email;
    }

    private String fb_hometownId;
    public String getFb_hometownId() {
        return fb_hometownId;
    }
    public void setFb_hometownId(String fb_hometownId) {
        this.fb_hometownId = fb_hometownId;
    }

    private String fb_hometownName;
    public String getFb_hometownName() {
        return fb_hometownName;
    }
    public void setFb_hometownName(String fb_hometownName) {
        this.fb_hometownName = fb_hometownName;
    }

    private String fb_lastUpdatedTime;
    public String getFb_lastUpdatedTime() {
        return fb_lastUpdatedTime;
    }
    public void setFb_lastUpdatedTime(String fb_lastUpdatedTime) {
        this.fb_lastUpdatedTime = fb_lastUpdatedTime;
    }

    private String fb_locale;
    public String getFb_locale() {
        return fb_locale;
    }
    public void setFb_locale(String fb_locale) {
        this.fb_locale = fb_locale;
    }

    private String fb_locationId;
    public String getFb_locationId() {
        return fb_locationId;
    }
    public void setFb_locationId(String fb_locationId) {
        this.fb_locationId = fb_locationId;
    }

    private String fb_locationName;
    public String getFb_locationName() {
        return fb_locationName;
    }
    public void setFb_locationName(String fb_locationName) {
        this.fb_locationName = fb_locationName;
    }

    /**
     * fb_timezone is an Integer, so an absent value reads as null rather than 0, and unboxing it
     * without a check throws NullPointerException.
     */
    private Integer fb_timezone;
    public Integer getFb_timezone() {
        return fb_timezone;
    }
    public void setFb_timezone(Integer fb_timezone) {
        this.fb_timezone = fb_timezone;
    }

    private String fb_userName;
    public String getFb_userName() {
        return fb_userName;
    }
    public void setFb_userName(String fb_userName) {
        this.fb_userName = fb_userName;
    }

    /**
     * followers is a String and followersCount an Integer, with no link between them. The setters
     * never recompute the count from the list, or the other way round.
     */
    private String followers;
    public String getFollowers() {
        return followers;
    }
    public void setFollowers(String followers) {
        this.followers = followers;
    }

    private Integer followersCount;
    public Integer getFollowersCount() {
        return followersCount;
    }
    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    /**
     * friends is kept as one String; the class never splits or counts it.
     */
    private String friends;
    public String getFriends() {
        return friends;
    }
    public void setFriends(String friends) {
        this.friends = friends;
    }

    /**
     * gender is a nullable Integer with no range check, so any int or null is stored as given.
     */
    private Integer gender;
    public Integer getGender() {
        return gender;
    }
    public void setGender(Integer gender) {
        this.gender = gender;
    }

    private String googleId;
    public String getGoogleId() {
        return googleId;
    }
    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    private String location;
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }

    private String loginTime;
    public String getLoginTime() {
        return loginTime;
    }
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    private String name;
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    private String orderNos;
    public String getOrderNos() {
        return orderNos;
    }
    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }

    private String password;
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }

    private String phone;
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Gson maps the JSON key photoPath onto this field, so JSON whose key is named photo does not
     * fill it. Renaming the Java field keeps the wire name unchanged.
     */
    @SerializedName("photoPath")
    private String photo;
    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * purchasedItems, saleTrips, signupFreeTrips and signupSaleTrips are separate Strings; none is
     * derived from another or from trips.
     */
    private String purchasedItems;
    public String getPurchasedItems() {
        return purchasedItems;
    }
    public void setPurchasedItems(String purchasedItems) {
        this.purchasedItems = purchasedItems;
    }

    private String saleTrips;
    public String getSaleTrips() {
        return saleTrips;
    }
    public void setSaleTrips(String saleTrips) {
        this.saleTrips = saleTrips;
    }

    private String sentFriendInviteTo;
    public String getSentFriendInviteTo() {
        return sentFriendInviteTo;
    }
    public void setSentFriendInviteTo(String sentFriendInviteTo) {
        this.sentFriendInviteTo = sentFriendInviteTo;
    }

    private String signupFreeTrips;
    public String getSignupFreeTrips() {
        return signupFreeTrips;
    }
    public void setSignupFreeTrips(String signupFreeTrips) {
        this.signupFreeTrips = signupFreeTrips;
    }

    private String signupSaleTrips;
    public String getSignupSaleTrips() {
        return signupSaleTrips;
    }
    public void setSignupSaleTrips(String signupSaleTrips) {
        this.signupSaleTrips = signupSaleTrips;
    }

    private String stpCustomerId;
    public String getStpCustomerId() {
        return stpCustomerId;
    }
    public void setStpCustomerId(String stpCustomerId) {
        this.stpCustomerId = stpCustomerId;
    }

    private String travelTheme;
    public String getTravelTheme() {
        return travelTheme;
    }
    public void setTravelTheme(String travelTheme) {
        this.travelTheme = travelTheme;
    }

    private String trips;
    public String getTrips() {
        return trips;
    }
    public void setTrips(String trips) {
        this.trips = trips;
    }

    /**
     * tripsCollectedCount is stored, not computed, so it can disagree with trips unless the caller
     * sets both.
     */
    private Integer tripsCollectedCount;
    public Integer getTripsCollectedCount() {
        return tripsCollectedCount;
    }
    public void setTripsCollectedCount(Integer tripsCollectedCount) {
        this.tripsCollectedCount = tripsCollectedCount;
    }

    private String userId;
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * userNo is an Integer and userId a String. They are kept apart, and neither setter fills the
     * other.
     */
    private Integer userNo;
    public Integer getUserNo() {
        return userNo;
    }
    public void setUserNo(Integer userNo) {
        this.userNo = userNo;
    }

    private Integer userType;
    public Integer getUserType() {
        return userType;
    }
    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    private String selfIntro;
    public String getSelfIntro() {
        return selfIntro;
    }
    public void setSelfIntro(String selfIntro) {
        this.selfIntro = selfIntro;
    }

    private String currency;
    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * loginType and userType are nullable Integers with no validation; no particular values are
     * given a meaning here.
     */
    private Integer loginType;
    public Integer getLoginType() {
        return loginType;
    }
    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    /**
     * resetPassword is an Integer rather than a boolean, so callers test its value and must handle
     * null when it is absent.
     */
    private Integer resetPassword;
    public Integer getResetPassword() {
        return resetPassword;
    }
    public void setResetPassword(Integer resetPassword) {
        this.resetPassword = resetPassword;
    }

    private String photos;
    public String getPhotos() {
        return photos;
    }
    public void setPhotos(String photos) {
        this.photos = photos;
    }

    private Integer sellerNo;
    public Integer getSellerNo() {
        return sellerNo;
    }
    public void setSellerNo(Integer sellerNo) {
        this.sellerNo = sellerNo;
    }

    /**
     * sudoTo is stored as a String like the other fields, with no check on its content.
     */
    private String sudoTo;
    public String getSudoTo() {
        return sudoTo;
    }
    public void setSudoTo(String sudoTo) {
        this.sudoTo = sudoTo;
    }

    /**
     * headPhoto's getter names this.headPhoto explicitly but behaves like the others, returning
     * the stored value or null.
     */
    private String headPhoto;
    public String getHeadPhoto() { return this.headPhoto; }
    public void setHeadPhoto(String headPhoto) { this.headPhoto = headPhoto; }
}
