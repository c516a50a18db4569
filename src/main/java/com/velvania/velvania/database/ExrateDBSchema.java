package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class ExrateDBSchema {

    /**
     * Four untyped columns plus the autoincrement _id. Reads go by column name, so reordering the
     * columns here does not affect ExrateCursorWrapper.
     */
    public final static String SQL_CREATE_EXRATETABLE = "create table "
            + ExrateTable.NAME + "( "
            + BaseColumns._ID + " integer primary key autoincrement, "
            + ExrateTable.Cols.EXRATENO + ", "
            + ExrateTable.Cols.UPDATEDTIME + ", "
            + ExrateTable.Cols.CURRENCY + ", "
            + ExrateTable.Cols.RATE
            + ")";

    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public final static String SQL_DELETE_EXRATETABLE = "DROP TABLE IF EXISTS " + ExrateTable.NAME;


    /**
     *
     1.For every table class, declare a private constructor
     2.Define nested classes that contain the table content - i.e column names
     3.Let the columns implement BaseColumns.
     *     The BaseColumns interface provides the _ID and _COUNT columns for you
     */

    private ExrateDBSchema(){
    }

    public static final class ExrateTable{
        public static final String NAME = "exrate";

        public static final class Cols implements BaseColumns{
            public final static String EXRATENO = "exrateNo";
            public final static String UPDATEDTIME = "updatedTime";
            public final static String CURRENCY = "currency";
            public final static String RATE = "rate";
        }
    }
}
