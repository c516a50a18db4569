/*
 * Keeps per-user app state in a single private SharedPreferences file named "MyPreferences":
 * account details, tokens, one-time hint flags, sync timestamps, ad details and friend-request id
 * lists. Callers obtain the one shared instance through get, and every getter then reads directly
 * from preferences, so any value is visible to all callers as soon as it is committed. Every
 * setter writes through one shared editor and commits synchronously before returning.
 * Friend-request lists are stored as single semicolon-terminated strings, and getUid and
 * getUUIDValue also write to preferences when read.
 */
package com.velvania.velvania.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class UserProfile {

    /**
     * Process-wide instance, built by the first call to get and reused by every later call.
     */
    private static UserProfile sUserProfile;
    private Context mContext;
    /**
     * Backing store for every accessor below; all keys live in this single file, so clearing it
     * resets every value at once.
     */
    SharedPreferences mPreferences;
    /**
     * One editor shared by all setters; each setter puts its value and then commits, so nothing
     * stays pending between calls.
     */
    SharedPreferences.Editor mEditor;

    private String accessToken;
    private String userName;
    private String userNickName;
    private String email;
    private String purchaserName;
    private String cellphone;
    private Integer loginType;
    private String UUIDValue;
    private Integer uid;


    private String refreshToken;
    private Integer userNo;
    private String userPhoto;
    private String coverPhoto;
    private String currency;
    private String commentIndex;
    private Set<String> searchHistoryArray;
    private String digest;
    private String purchasedItems;
    private String modifyingTrips;
    private String lastSudoUpdate;
    private String lastMyTripsUpdate;
    private String lastMyProfileUpdate;
    private String lastFriendInfoUpdate;
    private List<String> friendRequests;
    private List<String> FBfriendRequests;
    private String modifyingFriends;
    private String modifying2021Profile;
    private String modifyingSellerProfile;


    private String homeAdsId;
    private String homeAdsPlaceName;
    private String homeAdsPhoto;
    private String homeAdsURL;


    private boolean registered;
    private boolean logined;
    private boolean invited;
    private boolean syncedTrip;

    private boolean hintAddEventShown;
    private boolean hintMovePlaceShown;
    private boolean hintSlidePlaceShown;
    private boolean hintInviteFriendShown;
    private boolean hintCreateTripShown;
    private boolean longPressOnMapShown;
    private boolean grantServerPush;
    private boolean dbNeedsRefresh;
    private boolean hintAddPlaceShown;


    private UserProfile(Context context) {
        // The application context is held rather than the caller's, because the static instance
        // outlives any Activity or Service that first requested it.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    /**
     * Only the context passed on the first call is used to build the instance; contexts passed on
     * later calls are ignored.
     */
    public static UserProfile get(Context context) {
        if (sUserProfile == null) {
            sUserProfile = new UserProfile(context);
        }
        return sUserProfile;
    }

    /**
     * Clears every key in the file, not just the profile fields, so the stored UUID, the UID
     * counter and all hint flags go too: afterwards getUUIDValue asks the device factory again,
     * and getUid starts over and returns -1001.
     */
    public void deleteUserProfile() {
        mEditor.clear();
        mEditor.commit();
    }

    public boolean isRegistered() {
        // Like the other flag getters, this returns false when the key has never been written or
        // has been cleared.
        return mPreferences.getBoolean("registered", false);
    }

    public void setRegistered(boolean registered) {
        mEditor.putBoolean("registered", registered);
        mEditor.commit();
    }

    public boolean isLogined() {
        return mPreferences.getBoolean("logined", false);
    }

    /**
     * Lazily creates and caches the device id under "UUID", so DeviceUuidFactory is consulted only
     * while no value is stored. If the factory returns null, an empty string is stored; because
     * that counts as present, the factory is not asked again on later calls.
     */
    public String getUUIDValue() {
        if (mPreferences.getString("UUID", null) == null) {
            DeviceUuidFactory duf = new DeviceUuidFactory(mContext);
            UUID uuid = duf.getDeviceUuid();
            String UUIDValue = (uuid == null) ? "" : uuid.toString();
            if (UUIDValue == null) {
                UUIDValue = UUID.randomUUID().toString();
            }
            mEditor.putString("UUID", UUIDValue);
            mEditor.commit();
        }
        // The result is read back from preferences rather than taken from the local variable, so
        // first and later calls go through the same path.
        return mPreferences.getString("UUID", null);
    }

    public void setLogined(boolean logined) {
        mEditor.putBoolean("logined", logined);
        mEditor.commit();
    }

    public boolean isInvited() {
        return mPreferences.getBoolean("invited", false);
    }

    public void setInvited(boolean invited) {
        mEditor.putBoolean("invited", invited);
        mEditor.commit();
    }

    public boolean isSyncedTrip() {
        return mPreferences.getBoolean("syncedTrip", false);
    }

    public void setSyncedTrip(boolean syncedTrip) {
        mEditor.putBoolean("syncedTrip", syncedTrip);
        mEditor.commit();
    }

    public boolean isHintAddEventShown() {
        return mPreferences.getBoolean("hintAddEventShown", false);
    }

    public void setHintAddEventShown(boolean hintAddEventShown) {
        mEditor.putBoolean("hintAddEventShown", hintAddEventShown);
        mEditor.commit();
    }

    public boolean isHintMovePlaceShown() {
        return mPreferences.getBoolean("hintMovePlaceShown", false);
    }

    public void setHintMovePlaceShown(boolean hintMovePlaceShown) {
        mEditor.putBoolean("hintMovePlaceShown", hintMovePlaceShown);
        mEditor.commit();
    }

    public boolean isHintSlidePlaceShown() {
        return mPreferences.getBoolean("hintSlidePlaceShown", false);
    }

    public void setHintSlidePlaceShown(boolean hintSlidePlaceShown) {
        mEditor.putBoolean("hintSlidePlaceShown", hintSlidePlaceShown);
        mEditor.commit();
    }

    public boolean isHintInviteFriendShown() {
        return mPreferences.getBoolean("hintInviteFriendShown", false);
    }

    public void setHintInviteFriendShown(boolean hintInviteFriendShown) {
        mEditor.putBoolean("hintInviteFriendShown", hintInviteFriendShown);
        mEditor.commit();
    }

    public boolean isHintCreateTripShown() {
        return mPreferences.getBoolean("hintCreateTripShown", false);
    }

    public void setHintCreateTripShown(boolean hintCreateTripShown) {
        mEditor.putBoolean("hintCreateTripShown", hintCreateTripShown);
        mEditor.commit();
    }

    public boolean isLongPressOnMapShown() {
        return mPreferences.getBoolean("longPressOnMapShown", false);
    }

    public void setLongPressOnMapShown(boolean longPressOnMapShown) {
        mEditor.putBoolean("longPressOnMapShown", longPressOnMapShown);
        mEditor.commit();
    }

    public boolean isGrantServerPush() {
        return mPreferences.getBoolean("grantServerPush", false);
    }

    public void setGrantServerPush(boolean grantServerPush) {
        mEditor.putBoolean("grantServerPush", grantServerPush);
        mEditor.commit();
    }

    public boolean isDbNeedsRefresh() {
        return mPreferences.getBoolean("dbNeedsRefresh", false);
    }

    public void setDbNeedsRefresh(boolean dbNeedsRefresh) {
        mEditor.putBoolean("dbNeedsRefresh", dbNeedsRefresh);
        mEditor.commit();
    }

    public boolean isHintAddPlaceShown() {
        return mPreferences.getBoolean("hintAddPlaceShown", false);
    }

    public void setHintAddPlaceShown(boolean hintAddPlaceShown) {
        mEditor.putBoolean("hintAddPlaceShown", hintAddPlaceShown);
        mEditor.commit();
    }

    public Integer getLoginType() {
        // Returns 1 when no login type has been stored.
        return mPreferences.getInt("loginType", 1);
    }

    /**
     * The Integer argument is unboxed by putInt, so passing null throws a NullPointerException
     * before anything is written.
     */
    public void setLoginType(Integer loginType) {
        mEditor.putInt("loginType", loginType);
        mEditor.commit();
    }

    public String getUserName() {
        // Plain profile strings such as this one return null until set; setting a key to null
        // through putString removes it.
        return mPreferences.getString("userName", null);
    }

    public void setUserName(String userName) {
        mEditor.putString("userName", userName);
        mEditor.commit();
    }

    public String getUserNickName() {
        return mPreferences.getString("userNickName", null);
    }

    public void setUserNickName(String userNickName) {
        mEditor.putString("userNickName", userNickName);
        mEditor.commit();
    }


    public String getEmail() {
        return mPreferences.getString("email", null);
    }

    public void setEmail(String email) {
        mEditor.putString("email", email);
        mEditor.commit();
    }

    public String getPurchaserName() {
        return mPreferences.getString("purchaserName", null);
    }

    public void setPurchaserName(String purchaserName) {
        mEditor.putString("purchaserName", purchaserName);
        mEditor.commit();
    }

    public String getCellphone() {
        return mPreferences.getString("cellphone", null);
    }

    public void setCellphone(String cellphone) {
        mEditor.putString("cellphone", cellphone);
        mEditor.commit();
    }

    public String getUserPhoto() {
        // When no photo name has been stored, the fixed local file name is returned instead of
        // null; getCoverPhoto follows the same pattern.
        return mPreferences.getString("userPhoto", "selfphoto.jpg");
    }

    public void setUserPhoto(String userPhoto) {
        mEditor.putString("userPhoto", userPhoto);
        mEditor.commit();
    }

    public String getCoverPhoto() {
        return mPreferences.getString("coverPhoto", "coverphoto.jpg");
    }

    public void setCoverPhoto(String coverPhoto) {
        mEditor.putString("coverPhoto", coverPhoto);
        mEditor.commit();
    }

    public String getHomeAdsId() {
        return mPreferences.getString("homeAdsId", null);
    }

    public void setHomeAdsId(String homeAdsId) {
        mEditor.putString("homeAdsId", homeAdsId);
        mEditor.commit();
    }

    public String getHomeAdsPlaceName() {
        return mPreferences.getString("homeAdsPlaceName", null);
    }

    public void setHomeAdsPlaceName(String homeAdsPlaceName) {
        mEditor.putString("homeAdsPlaceName", homeAdsPlaceName);
        mEditor.commit();
    }

    public String getHomeAdsPhoto() {
        return mPreferences.getString("homeAdsPhoto", null);
    }

    public void setHomeAdsPhoto(String homeAdsPhoto) {
        mEditor.putString("homeAdsPhoto", homeAdsPhoto);
        mEditor.commit();
    }

    public String getHomeAdsURL() {
        return mPreferences.getString("homeAdsURL", null);
    }

    public void setHomeAdsURL(String homeAdsURL) {
        mEditor.putString("homeAdsURL", homeAdsURL);
        mEditor.commit();
    }


    public String getCurrency() {
        return mPreferences.getString("currency", null);
    }

    public void setCurrency(String currency) {
        mEditor.putString("currency", currency);
        mEditor.commit();
    }

    public String getPurchasedItems() {
        return mPreferences.getString("purchasedItems", null);
    }

    public void setPurchasedItems(String purchasedItems) {
        mEditor.putString("purchasedItems", purchasedItems);
        mEditor.commit();
    }


    public String getCommentIndex() {
        return mPreferences.getString("commentIndex", null);
    }

    public void setCommentIndex(String commentIndex) {
        mEditor.putString("commentIndex", commentIndex);
        mEditor.commit();
    }

    public Set<String> getSearchHistoryArray() {
        // Returns null when no set has been saved; callers must check for it before iterating.
        return mPreferences.getStringSet("searchHistoryArray", null);
    }

    public void setSearchHistoryArray(Set<String> value) {
        // The whole set is stored under a single key, so each call replaces the previous history
        // rather than adding to it.
        mEditor.putStringSet("searchHistoryArray", value);
        mEditor.commit();
    }

    public String getDigest() {
        return mPreferences.getString("digest", null);
    }

    public void setDigest(String digest) {
        mEditor.putString("digest", digest);
        mEditor.commit();
    }

    public String getAccessToken() {
        return mPreferences.getString("accessToken", null);
    }

    public void setAccessToken(String accessToken) {
        mEditor.putString("accessToken", accessToken);
        mEditor.commit();
    }

    public String getRefreshToken() {
        return mPreferences.getString("refreshToken", null);
    }

    public void setRefreshToken(String refreshToken) {
        mEditor.putString("refreshToken", refreshToken);
        mEditor.commit();
    }

    public Integer getUserNo() {
        // Returns 0 when no user number has been stored.
        return mPreferences.getInt("userNo", 0);
    }

    /**
     * As with setLoginType, a null argument fails on unboxing.
     */
    public void setUserNo(Integer userNo) {
        mEditor.putInt("userNo", userNo);
        mEditor.commit();
    }

    // Hands out decreasing negative ids, restarting at -1 once the lower bound is reached
    public Integer getUid() {
        // Each call reads the last id handed out (starting from -1000), moves one step and stores
        // it before returning, so every call uses up an id even if the caller discards it. Trace:
        // first call returns -1001, then -1002; once -100000 has been stored, the next call
        // returns -1 and the one after that -2.
        Integer uid = mPreferences.getInt("UID", -1000);
        if (uid > -100000) {
            uid--;
        } else {
            uid = -1;
        }
        mEditor.putInt("UID", uid);
        mEditor.commit();
        return uid;
    }

    public String getModifyingTrips() {
        // The Modifying* getters default to an empty string rather than null when nothing is
        // stored.
        return mPreferences.getString("ModifyingTrips", "");
    }

    public void setModifyingTrips(String modifyingTrips) {
        mEditor.putString("ModifyingTrips", modifyingTrips);
        mEditor.commit();
    }


    public String getCollectionLastUpdate() {
        // Sync timestamps are kept as strings, and an unset one reads as "0" rather than null; the
        // other last*Update getters behave the same way.
        return mPreferences.getString("collectionLastUpdate", "0");
    }

    public void setCollectionLastUpdate(String collectionLastUpdate) {
        mEditor.putString("collectionLastUpdate", collectionLastUpdate);
        mEditor.commit();
    }

    public String getLastSudoUpdate() {
        return mPreferences.getString("lastSudoUpdate", "0");
    }

    public void setLastSudoUpdate(String lastSudoUpdate) {
        mEditor.putString("lastSudoUpdate", lastSudoUpdate);
        mEditor.commit();
    }

    public String getModifyingFriends() {
        return mPreferences.getString("ModifyingFriends", "");
    }

    public void setModifyingFriends(String modifyingFriends) {
        mEditor.putString("ModifyingFriends", modifyingFriends);
        mEditor.commit();
    }

    public String getModifying2021Profile() {
        return mPreferences.getString("Modifying2021Profile", "");
    }

    public void setModifying2021Profile(String modifying2021Profile) {
        mEditor.putString("Modifying2021Profile", modifying2021Profile);
        mEditor.commit();
    }

    public String getModifyingSellerProfile() {
        return mPreferences.getString("ModifyingSellerProfile", "");
    }

    public void setModifyingSellerProfile(String modifyingSellerProfile) {
        mEditor.putString("ModifyingSellerProfile", modifyingSellerProfile);
        mEditor.commit();
    }

    /**
     * Writes under a caller-supplied key in the same file as the named accessors, so a key such as
     * "email" or "UID" overwrites the value those accessors use.
     */
    public void setGeneralStrObj(String key, String val) {
        mEditor.putString(key, val);
        mEditor.commit();
    }

    public String getGeneralStrObj(String key) {
        // A missing key yields an empty string, so an absent value and a value stored as an empty
        // string cannot be told apart.
        return mPreferences.getString(key, "");
    }

    /**
     * Removes only this key; unlike deleteUserProfile, the rest of the file is kept.
     */
    public void removeGeneralStrObj(String key) {
        mEditor.remove(key);
        mEditor.commit();
    }



    public String getLastMyTripsUpdate() {
        return mPreferences.getString("lastMyTripsUpdate", "0");
    }

    public void setLastMyTripsUpdate(String updateTime) {
        mEditor.putString("lastMyTripsUpdate", updateTime);
        mEditor.commit();
    }


    public String getLastMyProfileUpdate() {
        return mPreferences.getString("lastMyProfileUpdate", "0");
    }

    public void setLastMyProfileUpdate(String updateTime) {
        mEditor.putString("lastMyProfileUpdate", updateTime);
        mEditor.commit();
    }

    public String getLastFriendInfoUpdate() {
        return mPreferences.getString("lastFriendInfoUpdate", "0");
    }

    public void setLastFriendInfoUpdate(String updateTime) {
        mEditor.putString("lastFriendInfoUpdate", updateTime);
        mEditor.commit();
    }

    /**
     * Parses the stored semicolon-terminated string and drops empty pieces. For example, "a;b;"
     * gives [a, b], and an unset key gives an empty list rather than null.
     */
    public List<String> getFriendRequests() {
        List<String> friendList = new ArrayList<String>();
        String[] fidlistArray = mPreferences.getString("friendRequests", "").split(";");
        for (String fid : fidlistArray) {
            if (!fid.equals("")) {
                friendList.add(fid);
            }
        }
        return friendList;
    }

    /**
     * Adds one id only if it is not already in the parsed list, so repeated calls with the same id
     * keep a single entry.
     */
    public void setFriendRequests(String fid) {
        boolean fidFound = false;
        for (String f : getFriendRequests()) {
            if (f.equals(fid)) {
                fidFound = true;
                break;
            }
        }
        if (!fidFound) {
            // Appends to the raw stored string: stored "a;" plus id "b" becomes "a;b;". An id that
            // itself contains ";" would come back as separate entries from getFriendRequests.
            String friendRequests = mPreferences.getString("friendRequests", "") + fid + ";";
            mEditor.putString("friendRequests", friendRequests);
            mEditor.commit();
        }
    }

    /**
     * Rebuilds the string from the parsed list, dropping every copy of the given id; removing "a"
     * from "a;b;a;" stores "b;", and removing the last id stores an empty string.
     */
    public void removeFriendRequest(String fid) {
        String friendRequests = "";
        for (String f : getFriendRequests()) {
            // The empty-string check repeats the filtering already done in getFriendRequests, so
            // no empty pieces are written back.
            if (!f.equals(fid) && !f.equals("")) {
                friendRequests += f + ";";
            }
        }
        mEditor.putString("friendRequests", friendRequests);
        mEditor.commit();
    }


    /**
     * Same parsing as getFriendRequests, but over the separate "FBfriendRequests" key; the two
     * lists never share entries.
     */
    public List<String> getFBfriendRequests() {
        List<String> FBfriendList = new ArrayList<String>();
        String[] FBfidlistArray = mPreferences.getString("FBfriendRequests", "").split(";");
        for (String FBfid : FBfidlistArray) {
            if (!FBfid.equals("")) {
                FBfriendList.add(FBfid);
            }
        }
        return FBfriendList;
    }

    /**
     * Adds an id to the FB list only when it is not already there, appending it with a trailing
     * semicolon.
     */
    public void setFBFriendRequests(String FBfid) {
        boolean FBfidFound = false;
        for (String FBf : getFBfriendRequests()) {
            if (FBf.equals(FBfid)) {
                FBfidFound = true;
                break;
            }
        }
        if (!FBfidFound) {
            String FBFriendRequests = mPreferences.getString("FBfriendRequests", "") + FBfid + ";";
            mEditor.putString("FBfriendRequests", FBFriendRequests);
            mEditor.commit();
        }
    }

    /**
     * Rewrites the FB list without any copy of the given id, using the same rebuild as
     * removeFriendRequest.
     */
    public void removeFBFriendRequest(String FBfid) {
        String FBfriendRequests = "";
        for (String FBf : getFBfriendRequests()) {
            if (!FBf.equals(FBfid) && !FBf.equals("")) {
                FBfriendRequests += FBf + ";";
            }
        }
        mEditor.putString("FBfriendRequests", FBfriendRequests);
        mEditor.commit();
    }
}
