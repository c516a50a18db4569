/*
 * Defines the tripplaces table: its name, thirty data column names, and the SQL to create and drop
 * it. The create statement adds the autoincrement _id key, then concatenates the Cols constants in
 * a fixed list. TripPlacesCursorWrapper reads the same constants back by name, so renaming a
 * constant changes both sides together. A constant added to Cols but left out of the create list
 * does not exist as a column in the table.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Description of the tripplaces table.<br/>
 * Stores the planned places as table, it has many to one relationship to the trips list:<br/>
 * - belongs to a Trip
 */

//class defines the trip place name and table elements, DB stands for database
public class TripPlacesDBSchema {

    /**
     * The constructor is private; the class only carries static constants and is never
     * instantiated.
     */
    private TripPlacesDBSchema() {
    }

    //represents command to create my trip place table
    public static final String SQL_CREATE_TRIPPLACESTABLE = "create table " + TripPlacesTable.NAME + "( _id integer primary key autoincrement, " +
            TripPlacesTable.Cols.ADVISORNO + ", " +
            TripPlacesTable.Cols.ADVISORRATE + ", " +
            TripPlacesTable.Cols.AFFILIATEURL + ", " +
            TripPlacesTable.Cols.ASSIGNEDEVENTNO + ", " +
            TripPlacesTable.Cols.AVGRATE + ", " +
            TripPlacesTable.Cols.CLONEDPARENTPLACENO + ", " +
            TripPlacesTable.Cols.COUNTRY + ", " +
            TripPlacesTable.Cols.IMAGEURL + ", " +
            TripPlacesTable.Cols.LAT + ", " +
            TripPlacesTable.Cols.LOG + ", " +
            TripPlacesTable.Cols.MODIFYTIMESTAMP + ", " +
            TripPlacesTable.Cols.PLACEADDR + ", " +
            TripPlacesTable.Cols.PLACENAME + ", " +
            TripPlacesTable.Cols.PLACENO + ", " +
            TripPlacesTable.Cols.PLACENOTE + ", " +
            TripPlacesTable.Cols.PLACEPHONE + ", " +
            TripPlacesTable.Cols.PLACEREF + ", " +
            TripPlacesTable.Cols.PLANNEDDAY + ", " +
            TripPlacesTable.Cols.REF + ", " +
            TripPlacesTable.Cols.REGION + ", " +
            TripPlacesTable.Cols.TRIPID + ", " +
            TripPlacesTable.Cols.TRIPNO + ", " +
            TripPlacesTable.Cols.TYPE + ", " +
            TripPlacesTable.Cols.USERDEFINEDTYPE + ", " +
            TripPlacesTable.Cols.VOTE + ", " +
            TripPlacesTable.Cols.OPENHOUR + ", " +
            TripPlacesTable.Cols.LOCALE + ", " +
            TripPlacesTable.Cols.CATEGORY + ", " +
            TripPlacesTable.Cols.PLACEINFO + ", " +
            TripPlacesTable.Cols.CREATEDDATE +
            ")";

    //this command deletes the old table from the database if it exist
    public static final String SQL_DELETE_TRIPPLACESTABLE = "DROP TABLE IF EXISTS " + TripPlacesTable.NAME;

    /**
     * NAME "tripplaces" is used in both the create and the drop statement, so changing it renames
     * the table without editing either string.
     */
    public static final class TripPlacesTable {
        public static final String NAME = "tripplaces";

        /**
         * Extending BaseColumns brings in _ID ("_id"), the name the wrapper uses for the key
         * column spelled out literally in the create string.
         */
        public static final class Cols implements BaseColumns {

            public static final String ADVISORNO = "advisorNo";
            public static final String ADVISORRATE = "advisorRate";
            public static final String AFFILIATEURL = "affiliateUrl";
            public static final String ASSIGNEDEVENTNO = "assignedEventNo";
            public static final String AVGRATE = "avgRate";
            public static final String CLONEDPARENTPLACENO = "clonedParentPlaceNo";
            public static final String COUNTRY = "country";
            public static final String IMAGEURL = "imageUrl";
            /**
             * LAT and LOG hold the coordinates. Because the create statement gives them no
             * declared type, they keep the storage class they were inserted with, and the wrapper
             * converts them to double on read.
             */
            public static final String LAT = "lat";
            public static final String LOG = "log";
            public static final String MODIFYTIMESTAMP = "modifyTimestamp";
            public static final String PLACEADDR = "placeAddr";
            public static final String PLACENAME = "placeName";
            public static final String PLACENO = "placeNo";
            public static final String PLACENOTE = "placeNote";
            public static final String PLACEPHONE = "placePhone";
            public static final String PLACEREF = "placeRef";
            public static final String PLANNEDDAY = "plannedDay";
            /**
             * REF and PLACEREF are separate columns holding separate values; both are stored and
             * read as text.
             */
            public static final String REF = "ref";
            public static final String REGION = "region";
            public static final String TRIPID = "tripId";
            public static final String TRIPNO = "tripNo";
            public static final String TYPE = "type";
            public static final String USERDEFINEDTYPE = "userDefinedType";
            public static final String VOTE = "vote";
            public static final String OPENHOUR = "openHour";
            public static final String LOCALE = "locale";
            public static final String CATEGORY = "category";
            public static final String PLACEINFO = "placeInfo";
            /**
             * CREATEDDATE is the last entry in the create statement, so its constant closes the
             * list with no trailing separator. A column appended after it needs a ", " added
             * before the closing parenthesis.
             */
            public static final String CREATEDDATE = "createdDate";
        }
    }
}
