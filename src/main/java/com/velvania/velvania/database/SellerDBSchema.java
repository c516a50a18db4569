/*
 * Defines the SQLite seller table: its name, its columns and the statements to create and drop it.
 * SellerCursorWrapper reads rows back through the same Cols constants. Only constants live here
 * and the class cannot be instantiated.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class SellerDBSchema {
    /**
     * The private constructor blocks instances; all members are static.
     */
    private SellerDBSchema() {}

    /**
     * Joins the table name and the twenty-six column names into a CREATE TABLE string. Only _ID
     * has a type, an autoincrement integer key; the other columns take values as written. ZOFFSET
     * carries the closing ")", so a new column must go before it.
     */
    public static final String SQL_CREATE_SELLERTABLE =
            "create table " + SellerTable.NAME + "( " +
                    BaseColumns._ID + " integer primary key autoincrement, " +
                    SellerTable.Cols.ADDR + ", " +
                    SellerTable.Cols.BIZHR + ", " +
                    SellerTable.Cols.COUNTRY+ ", " +
                    SellerTable.Cols.COUPONS + ", " +
                    SellerTable.Cols.EVENTS + ", " +
                    SellerTable.Cols.FEEDS+ ", " +
                    SellerTable.Cols.LANGUAGE + ", " +
                    SellerTable.Cols.LASTEDIT + ", " +
                    SellerTable.Cols.LAT + ", " +
                    SellerTable.Cols.LOG + ", " +
                    SellerTable.Cols.MOTRIPS + ", " +
                    SellerTable.Cols.NAME + ", " +
                    SellerTable.Cols.PHOTOPATH + ", " +
                    SellerTable.Cols.PLACEBASE + ", " +
                    SellerTable.Cols.REGION + ", " +
                    SellerTable.Cols.SCORE + ", " +
                    SellerTable.Cols.SELLERUSERNO + ", " +
                    SellerTable.Cols.SELLERID + ", " +
                    SellerTable.Cols.SELLERNO + ", " +
                    SellerTable.Cols.EMAIL + ", " +
                    SellerTable.Cols.OFFICEPHONE + ", " +
                    SellerTable.Cols.MOBILE + ", " +
                    SellerTable.Cols.SELLERDESC + ", " +
                    SellerTable.Cols.HOSTEDTRIPNOS + ", " +
                    SellerTable.Cols.SHOPCAT + ", " +
                    SellerTable.Cols.ZOFFSET + ")";

    /**
     * IF EXISTS keeps the drop from failing when no seller table exists yet.
     */
    public static final String SQL_DELETE_SELLERTABLE =
            "DROP TABLE IF EXISTS " + SellerTable.NAME;

    public static final class SellerTable {

        /**
         * Also exposes _ID and _COUNT from BaseColumns.
         */
        public static final class Cols implements BaseColumns {
            public static final String ADDR = "addr";
            public static final String BIZHR = "bizHr";
            public static final String COUNTRY = "country";
            public static final String COUPONS = "coupons";
            public static final String EVENTS = "events";
            public static final String FEEDS = "feeds";
            public static final String LANGUAGE = "language";
            public static final String LASTEDIT = "lastEdit";
            public static final String LAT = "lat";
            public static final String LOG = "log";
            public static final String MOTRIPS = "moTrips";
            /**
             * Cols.NAME is the column "name", while SellerTable.NAME is the table name "seller";
             * the create statement uses both, so the two must not be confused.
             */
            public static final String NAME = "name";
            public static final String PHOTOPATH = "photoPath";
            public static final String PLACEBASE = "placeBase";
            public static final String REGION = "region";
            public static final String SCORE = "score";
            public static final String SELLERUSERNO = "sellerUserNo";
            public static final String SELLERID = "sellerId";
            public static final String SELLERNO = "sellerNo";
            public static final String EMAIL= "email";
            public static final String OFFICEPHONE = "officePhone";
            public static final String MOBILE = "mobile";
            public static final String SELLERDESC = "sellerDesc";
            public static final String HOSTEDTRIPNOS = "hostedTripNos";
            public static final String SHOPCAT = "shopCat";
            public static final String ZOFFSET = "zOffset";
        }

        /**
         * The table name shared by the create and drop statements.
         */
        public static final String NAME = "seller";
    }
}
