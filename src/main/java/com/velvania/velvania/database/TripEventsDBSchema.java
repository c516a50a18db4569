package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Description of the tripevents table.<br/>
 * <p/>
 * Stores the planned events as table, it has many to one relationship to the trip table:<br/>
 * - belongs to a Trip
 */

//class defines the trip event name and table elements, DB stands for database
public class TripEventsDBSchema {
    /**
     * Private constructor: the class only holds constants.
     */
    private TripEventsDBSchema() {
    }

    //represents command to create my trip event table
    public static final String SQL_CREATE_TRIPEVENTSTABLE = "create table " + TripEventsTable.NAME + "( _id integer primary key autoincrement, " +
            TripEventsTable.Cols.DAY + ", " +
            TripEventsTable.Cols.EVENTNO + ", " +
            TripEventsTable.Cols.EVENTNOTE + ", " +
            TripEventsTable.Cols.FROMTIME + ", " +
            TripEventsTable.Cols.ORDER + ", " +
            TripEventsTable.Cols.ORDERNOS + ", " +
            TripEventsTable.Cols.PLACENO + ", " +
            TripEventsTable.Cols.TOPRODUCTNO + ", " +
            TripEventsTable.Cols.TOPRODUCTTRIPNO + ", " +
            TripEventsTable.Cols.TOTIME + ", " +
            TripEventsTable.Cols.TRIPNO + ", " +
            TripEventsTable.Cols.ENDTIME +
            ")";

    //this command deletes the old table from the database if it exist
    public static final String SQL_DELETE_TRIPEVENTSTABLE = "DROP TABLE IF EXISTS " + TripEventsTable.NAME;

    /**
     * The create statement leaves these columns untyped, so SQLite keeps each value in the storage
     * class it was inserted with.
     */
    public static final class TripEventsTable {
        public static final String NAME = "tripevents";

        /**
         * BaseColumns supplies _ID ("_id"), the autoincrement primary key that the create
         * statement declares first.
         */
        public static final class Cols implements BaseColumns {
            public static final String DAY = "day";
            public static final String EVENTNO = "eventNo";
            public static final String EVENTNOTE = "eventNote";
            public static final String FROMTIME = "fromTime";
            /**
             * ORDER is an SQL keyword, so a column literally called "order" would need quoting in
             * the create statement and in every query; "eventOrder" does not.
             */
            public static final String ORDER = "eventOrder";
            public static final String ORDERNOS = "orderNos";
            public static final String PLACENO = "placeNo";
            public static final String TOPRODUCTNO = "toProductNo";
            public static final String TOPRODUCTTRIPNO = "toProductTripNo";
            public static final String TOTIME = "toTime";
            public static final String TRIPNO = "tripNo";
            public static final String ENDTIME = "endTime";
        }
    }

}
