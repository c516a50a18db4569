/*
 * Holds the create and drop SQL for the collections table, along with the table name and column
 * names that CollectionsCursorWrapper uses to read rows. All members are static constants, and the
 * private constructor stops instantiation.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class CollectionsDBSchema {


    /**
     * Produces "create table collections( _id integer primary key autoincrement, collectionNo,
     * collectionType, ..., placeInfo)". Only _id has a declared type. The other twenty-eight
     * columns are untyped, so SQLite keeps each value in the storage class it was inserted with.
     * Column order only affects SELECT *; readers look columns up by name.
     */
    public static final String SQL_CREATE_COLLECTIONSTABLE = "create table "
            + CollectionsTable.NAME + "( "
            + BaseColumns._ID + " integer primary key autoincrement, "
            + CollectionsTable.Cols.COLLECTIONNO + ", "
            + CollectionsTable.Cols.COLLECTIONTYPE + ", "
            + CollectionsTable.Cols.COLLECTORNO + ", "
            + CollectionsTable.Cols.COUNTRY + ", "
            + CollectionsTable.Cols.CREATORNO + ", "
            + CollectionsTable.Cols.DESC + ", "
            + CollectionsTable.Cols.DESCRIPTION + ", "
            + CollectionsTable.Cols.FEEDNO + ", "
            + CollectionsTable.Cols.LAT + ", "
            + CollectionsTable.Cols.LOG + ", "
            + CollectionsTable.Cols.OPENHOUR + ", "
            + CollectionsTable.Cols.PHOTO + ", "
            + CollectionsTable.Cols.PLACEADDR + ", "
            + CollectionsTable.Cols.PLACENAME + ", "
            + CollectionsTable.Cols.PLACENO + ", "
            + CollectionsTable.Cols.PLACENOTE + ", "
            + CollectionsTable.Cols.PLACEPHONE + ", "
            + CollectionsTable.Cols.PLACEREF + ", "
            + CollectionsTable.Cols.PRODUCTNO + ", "
            + CollectionsTable.Cols.REF + ", "
            + CollectionsTable.Cols.REGION + ", "
            + CollectionsTable.Cols.TITLE + ", "
            + CollectionsTable.Cols.TRIPID + ", "
            + CollectionsTable.Cols.TRIPNO + ", "
            + CollectionsTable.Cols.TYPE + ", "
            + CollectionsTable.Cols.USERDEFINEDTYPE + ", "
            + CollectionsTable.Cols.AFFILIATEURL + ", "
            + CollectionsTable.Cols.PLACEINFO
            + ")";

    /**
     * IF EXISTS keeps the drop from failing when the table does not exist.
     */
    public final static String SQL_DELETE_COLLECTIONSTABLE = "DROP TABLE IF EXISTS "
            + CollectionsTable.NAME;


    private CollectionsDBSchema(){

    }

    /**
     * NAME is the table name "collections", not a column.
     */
    public static final class CollectionsTable{
        public static final String NAME = "collections";

        /**
         * BaseColumns supplies _ID ("_id") and _COUNT, which is how the cursor wrapper can read
         * Cols._ID.
         */
        public static final class Cols implements BaseColumns{

            public final static String COLLECTIONNO = "collectionNo";
            public final static String COLLECTIONTYPE = "collectionType";
            public final static String COLLECTORNO = "collectorNo";
            public final static String COUNTRY = "country";
            public final static String CREATORNO = "creatorNo";
            /**
             * DESC and DESCRIPTION are two separate columns, "desc" and "description";
             * CollectionsCursorWrapper reads the "desc" column.
             */
            public final static String DESC = "desc";
            public final static String DESCRIPTION = "description";
            public final static String FEEDNO = "feedNo";
            public final static String LAT = "lat";
            /**
             * LOG is the "log" column, which pairs with lat and is read as a double.
             */
            public final static String LOG = "log";
            public final static String OPENHOUR = "openHour";
            public final static String PHOTO = "photo";
            public final static String PLACEADDR = "placeAddr";
            public final static String PLACENAME = "placeName";
            public final static String PLACENO = "placeNo";
            public final static String PLACENOTE = "placeNote";
            public final static String PLACEPHONE = "placePhone";
            public final static String PLACEREF = "placeRef";
            public final static String PRODUCTNO = "productNo";
            public final static String REF = "ref";
            public final static String REGION = "region";
            public final static String TITLE = "title";
            public final static String TRIPID = "tripId";
            public final static String TRIPNO = "tripNo";
            public final static String TYPE = "type";
            public final static String USERDEFINEDTYPE = "userDefinedType";
            /**
             * The AFFILIATEURL constant names the column "affiliateUrl".
             */
            public final static String AFFILIATEURL = "affiliateUrl";
            public final static String PLACEINFO = "placeInfo";


        }

    }

}
