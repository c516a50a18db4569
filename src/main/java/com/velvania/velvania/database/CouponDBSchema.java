package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * This class contains the table schema string.
 * Use this class to set up the database
 */


public class CouponDBSchema {


    /**
     *
     1.For every table class, declare a private constructor
     2.Define nested classes that contain the table content - i.e column names
     3.Let the columns implement BaseColumns.
     *     The BaseColumns interface provides the _ID and _COUNT columns for you
     */


    public final static String SQL_CREATE_COUPONTABLE = "create table "
            + CouponTable.NAME + "( "
            + BaseColumns._ID + " integer primary key autoincrement, "
            + CouponTable.Cols.BENEFIT + ", "
            + CouponTable.Cols.CODE + ", "
            + CouponTable.Cols.COND + ", "
            + CouponTable.Cols.COUNTRY + ", "
            + CouponTable.Cols.COUPONNO + ", "
            + CouponTable.Cols.LASTEDIT + ", "
            + CouponTable.Cols.PIC + ", "
            + CouponTable.Cols.REGION + ", "
            + CouponTable.Cols.SELLERNO + ", "
            + CouponTable.Cols.SELLERPHOTO + ", "
            + CouponTable.Cols.SHOPADDR + ", "
            + CouponTable.Cols.SHOPCAT + ", "
            + CouponTable.Cols.SHOPNAME + ", "
            + CouponTable.Cols.SHOPPHONE + ", "
            + CouponTable.Cols.SHOPPLACEBASE + ", "
            + CouponTable.Cols.TERMS + ", "
            + CouponTable.Cols.TITLE + ", "
            + CouponTable.Cols.VALIDFROM + ", "
            + CouponTable.Cols.VALIDTO
            + ")";

    private CouponDBSchema(){
        // not instantiable
    }
    // This give the table name
    public static final class CouponTable{
        /**
         * Table name used by the create statement. Its _id is AUTOINCREMENT, so ids are never
         * reused after a delete.
         */
        public final static String NAME = "coupon";
    // define the column names of the coupon table
        public static final class Cols implements BaseColumns{
            /**
             * Cols inherits _ID ("_id") from BaseColumns. None of the columns listed here has a
             * declared type, so each value keeps the type it was inserted with.
             */
            public final static String BENEFIT = "benefit";
            public final static String CODE = "code";
            public final static String COND = "cond";
            public final static String COUNTRY = "country";
            public final static String COUPONNO = "couponNo";
            public final static String LASTEDIT = "lastEdit";
            public final static String PIC = "pic";
            public final static String REGION = "region";
            public final static String SELLERNO = "sellerNo";
            public final static String SELLERPHOTO = "sellerPhoto";
            public final static String SHOPADDR = "shopAddr";
            /**
             * CouponCursorWrapper reads SHOPCAT with getInt and SHOPPLACEBASE with getString.
             */
            public final static String SHOPCAT = "shopCat";
            public final static String SHOPNAME = "shopName";
            public final static String SHOPPHONE = "shopPhone";
            public final static String SHOPPLACEBASE = "shopPlaceBase";
            public final static String TERMS = "terms";
            public final static String TITLE = "title";
            public final static String VALIDFROM = "validFrom";
            public final static String VALIDTO = "validTo";
        }
    }
}
