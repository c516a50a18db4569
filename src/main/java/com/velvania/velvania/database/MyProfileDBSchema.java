/*
 * Declares the myprofile table: its name, its column names, and statements to create it, drop it,
 * and add the headPhoto column. MyProfileCursorWrapper reads rows using these same constants, so a
 * column must appear both in Cols and in the create statement before it can be read back. Only _id
 * has a declared type; SQLite stores the other columns with whatever type each inserted value has.
 * The private constructor keeps the class a holder of constants.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class MyProfileDBSchema {

    public static final class MyProfileTable {
        public static final String NAME = "myprofile";

        /**
         * Inherits _ID from BaseColumns. In this list SELFINTRO sits between SALETRIPS and
         * SELLERNO, but the create statement puts selfIntro last. The resulting table order is
         * therefore not the same as the order of these constants, which is harmless because every
         * read is by name.
         */
        public static final class Cols implements BaseColumns{
            public static final String COVERPHOTO = "coverPhoto";
            public static final String CURRENCY = "currency";
            public static final String DATASYNCTIME = "dataSyncTime";
            public static final String EMAIL = "email";
            public static final String FACEBOOKID = "facebookId";
            public static final String FB_EMAIL = "fb_email";
            public static final String FB_HOMETOWNID = "fb_hometownId";
            public static final String FB_HOMETOWNNAME = "fb_hometownName";
            public static final String FB_LASTUPDATEDTIME = "fb_lastUpdatedTime";
            public static final String FB_LOCALE = "fb_locale";
            public static final String FB_LOCATIONID = "fb_locationId";
            public static final String FB_LOCATIONNAME = "fb_locationName";
            public static final String FB_TIMEZONE = "fb_timezone";
            public static final String FB_USERNAME = "fb_userName";
            public static final String FOLLOWERS = "followers";
            public static final String FOLLOWERSCOUNT = "followersCount";
            public static final String FRIENDS = "friends";
            public static final String GENDER = "gender";
            public static final String GOOGLEID = "googleId";
            public static final String HEADPHOTO = "headPhoto";
            public static final String LOCATION = "location";
            public static final String LOGINTIME = "loginTime";
            public static final String NAME = "name";
            public static final String ORDERNOS = "orderNos";
            public static final String PASSWORD = "password";
            public static final String PHONE = "phone";
            public static final String PHOTO = "photo";
            public static final String PHOTOS = "photos";
            public static final String PURCHASEDITEMS = "purchasedItems";
            public static final String SALETRIPS = "saleTrips";
            public static final String SELFINTRO = "selfIntro";
            public static final String SELLERNO = "sellerNo";
            public static final String SENTFRIENDINVITETO = "sentFriendInviteTo";
            public static final String SIGNUPFREETRIPS = "signupFreeTrips";
            public static final String SIGNUPSALETRIPS = "signupSaleTrips";
            public static final String STPCUSTOMERID = "stpCustomerId";
            public static final String TRAVELTHEME = "travelTheme";
            public static final String SUDOTO = "sudoTo";
            public static final String TRIPS = "trips";
            public static final String TRIPSCOLLECTEDCOUNT = "tripsCollectedCount";

            public static final String USERID = "userId";
            public static final String USERNO = "userNo";
            public static final String USERTYPE = "userType";
        }

    }
    /**
     * Builds "create table myprofile( _id integer primary key autoincrement, coverPhoto, currency,
     * ..., userType, selfIntro)". The list covers each constant in Cols exactly once, with
     * selfIntro moved to the end. Adding a constant to Cols without adding it here leaves a name
     * that the table does not have.
     */
    public static final String SQL_CREATE_MYPROFILETABLE = "create table " + MyProfileTable.NAME + "( " +
            MyProfileTable.Cols._ID + " integer primary key autoincrement, " +
            MyProfileTable.Cols.COVERPHOTO + ", " + MyProfileTable.Cols.CURRENCY + ", " +
            MyProfileTable.Cols.DATASYNCTIME + ", " + MyProfileTable.Cols.EMAIL + ", " +
            MyProfileTable.Cols.FACEBOOKID + ", " + MyProfileTable.Cols.FB_EMAIL + ", " +
            MyProfileTable.Cols.FB_HOMETOWNID + ", " + MyProfileTable.Cols.FB_HOMETOWNNAME + ", " +
            MyProfileTable.Cols.FB_LASTUPDATEDTIME + ", " + MyProfileTable.Cols.FB_LOCALE + ", " +
            MyProfileTable.Cols.FB_LOCATIONID + ", " + MyProfileTable.Cols.FB_LOCATIONNAME + ", " +
            MyProfileTable.Cols.FB_TIMEZONE + ", " + MyProfileTable.Cols.FB_USERNAME + ", " +
            MyProfileTable.Cols.FOLLOWERS + ", " + MyProfileTable.Cols.FOLLOWERSCOUNT + ", " +
            MyProfileTable.Cols.FRIENDS + ", " + MyProfileTable.Cols.GENDER + ", " +
            MyProfileTable.Cols.GOOGLEID + ", " + MyProfileTable.Cols.HEADPHOTO + ", " +
            MyProfileTable.Cols.LOCATION + ", " + MyProfileTable.Cols.LOGINTIME + ", " +
            MyProfileTable.Cols.NAME + ", " + MyProfileTable.Cols.ORDERNOS + ", " +
            MyProfileTable.Cols.PASSWORD + ", " + MyProfileTable.Cols.PHONE + ", " +
            MyProfileTable.Cols.PHOTO + ", " + MyProfileTable.Cols.PHOTOS + ", " +
            MyProfileTable.Cols.PURCHASEDITEMS + ", " + MyProfileTable.Cols.SALETRIPS + ", " +
            MyProfileTable.Cols.SELLERNO + ", " + MyProfileTable.Cols.SENTFRIENDINVITETO + ", " +
            MyProfileTable.Cols.SIGNUPFREETRIPS + ", " + MyProfileTable.Cols.SIGNUPSALETRIPS + ", " +
            MyProfileTable.Cols.STPCUSTOMERID + ", " + MyProfileTable.Cols.TRAVELTHEME + ", " +
            MyProfileTable.Cols.SUDOTO + ", " + MyProfileTable.Cols.TRIPS + ", " +
            MyProfileTable.Cols.TRIPSCOLLECTEDCOUNT + ", " + MyProfileTable.Cols.USERID + ", " +
            MyProfileTable.Cols.USERNO + ", " + MyProfileTable.Cols.USERTYPE + ", " +
            MyProfileTable.Cols.SELFINTRO +
            ")"
            ;

    /**
     * Removes the myprofile table and all profile data in it. Because of IF EXISTS, it also
     * succeeds when the table does not exist.
     */
    public static final String SQL_DELETE_MYPROFILETABLE =
            "DROP TABLE IF EXISTS " + MyProfileTable.NAME;

    /**
     * Builds "ALTER TABLE myprofile ADD COLUMN headPhoto" with no type, so existing rows get NULL
     * in the new column. The create statement above already includes headPhoto, so this statement
     * only works on a myprofile table that lacks that column. On a table made by
     * SQL_CREATE_MYPROFILETABLE, SQLite rejects it as a duplicate column name.
     */
    public static final String SQL_ADD_HEADPHOTO_COLUMN =
            "ALTER TABLE " + MyProfileTable.NAME + " ADD COLUMN " + MyProfileTable.Cols.HEADPHOTO;

    private MyProfileDBSchema() {
    }
}
