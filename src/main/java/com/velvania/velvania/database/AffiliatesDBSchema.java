/*
 * Holds the SQL text that creates and drops the affiliates table, plus the table name and column
 * names that AffiliatesCursorWrapper uses to read rows back. Everything is a static constant, and
 * the private constructor stops the class from being instantiated.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class AffiliatesDBSchema {

    /**
     * Builds "create table affiliates( _id integer primary key autoincrement, affNo, category,
     * ..., url)". Only _id has a declared type; the other columns have none, so SQLite keeps each
     * value in the storage class it was inserted with. Column order here does not matter to
     * readers, which look columns up by name.
     */
    public final static String SQL_CREATE_AFFILIATESTABLE = "create table "
            + AffiliateTable.NAME + "( "
            + BaseColumns._ID + " integer primary key autoincrement, "
            + AffiliateTable.Cols.AFFNO + ", "
            + AffiliateTable.Cols.CATEGORY + ", "
            + AffiliateTable.Cols.COUNTRY + ", "
            + AffiliateTable.Cols.DESCR + ", "
            + AffiliateTable.Cols.DEST + ", "
            + AffiliateTable.Cols.IMG + ", "
            + AffiliateTable.Cols.LANGUAGE + ", "
            + AffiliateTable.Cols.LASTUPDATE + ", "
            + AffiliateTable.Cols.LAT + ", "
            + AffiliateTable.Cols.LOG + ", "
            + AffiliateTable.Cols.NAME + ", "
            + AffiliateTable.Cols.OPENHR + ", "
            + AffiliateTable.Cols.PLACEADDR + ", "
            + AffiliateTable.Cols.PLACEBASENO + ", "
            + AffiliateTable.Cols.PLACEPHONE + ", "
            + AffiliateTable.Cols.PLACEREF + ", "
            + AffiliateTable.Cols.SCORE + ", "
            + AffiliateTable.Cols.SELLERNO + ", "
            + AffiliateTable.Cols.TRIPNO + ", "
            + AffiliateTable.Cols.URL
            + ")";

    /**
     * IF EXISTS lets this run when the table is absent; when the table exists, its rows are lost.
     */
    public final static String SQL_DELETE_AFFILIATESTABLE = "DROP TABLE IF EXISTS " + AffiliateTable.NAME;

    /**
     *
     1.For every table class, declare a private constructor
     2.Define nested classes that contain the table content - i.e column names
     3.Let the columns implement BaseColumns.
     *     The BaseColumns interface provides the _ID and _COUNT columns for you
     */

    private AffiliatesDBSchema(){
    }

    /**
     * AffiliateTable.NAME is the table name "affiliates"; Cols.NAME below is the separate column
     * "name".
     */
    public static final class AffiliateTable{
        public final static String NAME = "affiliates";

        /**
         * Implementing BaseColumns gives Cols the _ID ("_id") and _COUNT constants. The create
         * statement uses BaseColumns._ID, which is the same string.
         */
        public static final class Cols implements BaseColumns{
            public final static String AFFNO = "affNo";
            public final static String CATEGORY = "category";
            public final static String COUNTRY = "country";
            public final static String DESCR = "descr";
            public final static String DEST = "dest";
            public final static String IMG = "img";
            /**
             * The constant is LANGUAGE but the stored column is "lang", so raw SQL and projections
             * must use "lang".
             */
            public final static String LANGUAGE = "lang";
            public final static String LASTUPDATE = "lastUpdate";
            public final static String LAT = "lat";
            public final static String LOG = "log";
            public final static String NAME = "name";
            public final static String OPENHR = "openHr";
            public final static String PLACEADDR = "placeAddr";
            public final static String PLACEBASENO = "placeBaseNo";
            public final static String PLACEPHONE = "placePhone";
            public final static String PLACEREF = "placeRef";
            public final static String SCORE = "score";
            public final static String SELLERNO = "sellerNo";
            public final static String TRIPNO = "tripNo";
            public final static String URL = "url";
        }
    }



}
