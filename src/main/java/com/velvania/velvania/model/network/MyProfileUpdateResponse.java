/*
 * Flat profile record with account, login, social-login, locale, payment and removal fields, plus
 * counts. Every field is package-private and has no accessor, so only code in this package reads
 * them directly, though Gson can still fill non-public fields by reflection.
 */
package com.velvania.velvania.model.network;

public class MyProfileUpdateResponse {
    /**
     * friends and followers are kept as strings, separate from the integer followersCount below.
     */
    String friends;
    String followers;

    Integer userNo;
    String userId;
    String name;
    Integer gender;
    String thVersion;
    String phone;
    String photoPath;
    String photos;
    String coverPhoto;
    String trips;
    String saleTrips;
    String travelTheme;
    String selfIntro;
    String currency;
    String email;
    String stpCustomerId;
    String refreshToken;
    String googleId;
    String facebookId;
    String fb_locale;
    String fb_timezone;
    String fb_locationName;
    String fb_locationId;
    String fb_hometownId;
    String fb_email;
    String fb_userName;
    String googleToken;
    String loginTime;
    Integer userType;
    Integer loginType;
    String password;
    String updatedTime;
    String registerDate;
    Integer canBeMe;
    String lang;
    String signupFreeTrips;
    String signupSaleTrips;
    Integer removed;
    String removedDate;
    Integer resetPassword;
    String digest;

    Integer tripsCollectedCount;
    Integer followersCount;
    Integer sellNo;
    Integer sudoTo;
    String orderNos;
}
