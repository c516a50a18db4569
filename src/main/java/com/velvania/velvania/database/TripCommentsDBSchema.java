package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Description of the tripComments table.<br/>
 * <p/>
 * Stores the comments of a trip, it has many to one relationship to the trips list:<br/>
 * - belongs to a Trip
 */
public class TripCommentsDBSchema {
    /**
     * Private constructor: the class only holds constants.
     */
    private TripCommentsDBSchema() {
    }

    /**
     * Only _id has a declared type. The other columns have none, so SQLite stores values as
     * written: a tripNo inserted as text stays text.
     */
    public static final String SQL_CREATE_TRIPCOMMENTSTABLE = "create table " + TripCommentsTable.NAME + "( _id integer primary key autoincrement, " +
            TripCommentsTable.Cols.COMMENTNO + ", " +
            TripCommentsTable.Cols.COMMENTDATE + ", " +
            TripCommentsTable.Cols.TRIPNO + ", " +
            TripCommentsTable.Cols.AUTHORNO + ", " +
            TripCommentsTable.Cols.COMMENTSTRING +
            ")";

    public static final String SQL_DELETE_TRIPCOMMENTSTABLE = "DROP TABLE IF EXISTS " + TripCommentsTable.NAME;

    public static final class TripCommentsTable {
        public static final String NAME = "tripcomments";

        /**
         * BaseColumns supplies _ID, which the cursor wrapper reads to match the primary key.
         */
        public static final class Cols implements BaseColumns {
            public static final String COMMENTNO = "commentNo";
            public static final String COMMENTDATE = "commentDate";
            public static final String TRIPNO = "tripNo";
            public static final String AUTHORNO = "authorNo";
            public static final String COMMENTSTRING = "commentString";
        }
    }
}
