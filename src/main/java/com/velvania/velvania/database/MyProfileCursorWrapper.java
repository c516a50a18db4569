/*
 * Rebuilds a MyProfile object from the current row of a cursor over the myprofile table. It reads
 * every column that MyProfileDBSchema declares except _id, looking each one up by name rather than
 * by position. It then passes each value into the matching setter. The cursor must already be on a
 * row, and the query's projection must include all of these columns.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.MyProfile;

public class MyProfileCursorWrapper extends CursorWrapper {
    public MyProfileCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Every value is read into a local before the MyProfile is created, so all reads come from the
     * single row the cursor points at. The method never advances the cursor, so calling it twice
     * without moving returns two objects built from the same row. A column left out of the query
     * makes getColumnIndex return -1 for that name.
     */
    public MyProfile getMyProfile(){
        String coverPhoto = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.COVERPHOTO));
        String currency = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.CURRENCY));
        String dataSyncTime = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.DATASYNCTIME));
        String email = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.EMAIL));
        String facebookId = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FACEBOOKID));
        String fb_email = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_EMAIL));
        String fb_hometownId = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_HOMETOWNID));
        String fb_hometownName = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_HOMETOWNNAME));
        String fb_lastUpdatedTime = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_LASTUPDATEDTIME));
        String fb_locale = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_LOCALE));
        String fb_locationId = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_LOCATIONID));
        String fb_locationName = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_LOCATIONNAME));
        // fb_timezone is read with getInt, as are followersCount, gender, sellerNo,
        // tripsCollectedCount, userNo and userType. The result is autoboxed from a primitive int,
        // so these seven fields are never null on the returned profile, whatever the stored value.
        Integer fb_timezone = getInt(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_TIMEZONE));
        String fb_userName = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FB_USERNAME));
        // followers and friends are read as single strings with getString, and whatever structure
        // their text holds is passed to MyProfile unchanged.
        String followers = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FOLLOWERS));
        Integer followersCount = getInt(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FOLLOWERSCOUNT));
        String friends = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.FRIENDS));
        Integer gender = getInt(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.GENDER));
        String googleId = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.GOOGLEID));
        String headPhoto = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.HEADPHOTO));
        String location = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.LOCATION));
        String loginTime = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.LOGINTIME));
        String name = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.NAME));
        String orderNos = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.ORDERNOS));
        // password is read like every other text column and copied into the profile exactly as
        // stored.
        String password = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.PASSWORD));
        String phone = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.PHONE));
        String photo = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.PHOTO));
        String photos = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.PHOTOS));
        String purchasedItems = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.PURCHASEDITEMS));
        String saleTrips = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.SALETRIPS));
        // selfIntro is read here between saleTrips and sellerNo, following the order of the Cols
        // constants, but is set last. Since the lookup is by name, it does not matter that
        // selfIntro is the final column of the table.
        String selfIntro = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.SELFINTRO));
        Integer sellerNo = getInt(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.SELLERNO));
        String sentFriendInviteTo = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.SENTFRIENDINVITETO));
        String signupFreeTrips = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.SIGNUPFREETRIPS));
        String signupSaleTrips = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.SIGNUPSALETRIPS));
        // stpCustomerId and sudoTo are read as plain strings and copied over with no conversion.
        String stpCustomerId = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.STPCUSTOMERID));
        String travelTheme = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.TRAVELTHEME));
        String sudoTo = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.SUDOTO));
        String trips = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.TRIPS));
        Integer tripsCollectedCount = getInt(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.TRIPSCOLLECTEDCOUNT));
        String userId = getString(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.USERID));
        Integer userNo = getInt(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.USERNO));
        Integer userType = getInt(getColumnIndex(MyProfileDBSchema.MyProfileTable.Cols.USERTYPE));


        // The profile is filled only after every column has been read, so the order of the setters
        // below has no effect on which cursor values they receive.
        MyProfile profile = new MyProfile();
        profile.setCoverPhoto(coverPhoto);
        profile.setCurrency(currency);
        profile.setDataSyncTime(dataSyncTime);
        profile.setEmail(email);
        profile.setFacebookId(facebookId);
        profile.setFb_email(fb_email);
        profile.setFb_hometownId(fb_hometownId);
        profile.setFb_hometownName(fb_hometownName);
        profile.setFb_lastUpdatedTime(fb_lastUpdatedTime);
        profile.setFb_locale(fb_locale);
        profile.setFb_locationId(fb_locationId);
        profile.setFb_locationName(fb_locationName);
        profile.setFb_timezone(fb_timezone);
        profile.setFb_userName(fb_userName);
        profile.setFollowers(followers);
        profile.setFollowersCount(followersCount);
        profile.setFriends(friends);
        profile.setGender(gender);
        profile.setGoogleId(googleId);
        profile.setHeadPhoto(headPhoto);
        profile.setLocation(location);
        profile.setLoginTime(loginTime);
        profile.setName(name);
        profile.setOrderNos(orderNos);
        profile.setPassword(password);
        profile.setPhone(phone);
        profile.setPhoto(photo);
        profile.setPhotos(photos);
        profile.setPurchasedItems(purchasedItems);
        profile.setSaleTrips(saleTrips);
        profile.setSellerNo(sellerNo);
        profile.setSentFriendInviteTo(sentFriendInviteTo);
        profile.setSignupFreeTrips(signupFreeTrips);
        profile.setSignupSaleTrips(signupSaleTrips);
        profile.setStpCustomerId(stpCustomerId);
        profile.setTravelTheme(travelTheme);
        profile.setSudoTo(sudoTo);
        profile.setTrips(trips);
        profile.setTripsCollectedCount(tripsCollectedCount);
        profile.setUserId(userId);
        profile.setUserNo(userNo);
        profile.setUserType(userType);
        profile.setSelfIntro(selfIntro);

        return profile;
    }
}
