/*
 * Defines the SQLite serverqueuefile table: its name, its columns and the statements that create
 * and drop it. ServerQueueFileCursorWrapper reads rows back through the same Cols constants plus
 * the _ID key.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class ServerQueueFileDBSchema {
    private ServerQueueFileDBSchema() {
    }

    /**
     * Joins the table name, an autoincrement _ID key and seven untyped columns into a CREATE TABLE
     * string; TIME carries the closing ")".
     */
    public static final String SQL_CREATE_SERVERQUEUEFILETABLE =
            "create table " + ServerQueueFileTable.NAME + "( " +
                    BaseColumns._ID + " integer primary key autoincrement, " +
                    ServerQueueFileTable.Cols.DATAOBJ + ", " +
                    ServerQueueFileTable.Cols.DATATABLE + ", " +
                    ServerQueueFileTable.Cols.NDATANO + ", " +
                    ServerQueueFileTable.Cols.ODATANO + ", " +
                    ServerQueueFileTable.Cols.PROCSTA + ", " +
                    ServerQueueFileTable.Cols.SELECTOR + ", " +
                    ServerQueueFileTable.Cols.TIME +")";

    /**
     * The drop statement is private, so only this class can reach it.
     */
    private static final String SQL_DELETE_SERVERQUEUEFILETABLE =
            "DROP TABLE IF EXISTS " + ServerQueueFileTable.NAME;

    public static final class ServerQueueFileTable {
        /**
         * Also exposes _ID and _COUNT from BaseColumns.
         */
        public static final class Cols implements BaseColumns {
            public static final String DATAOBJ = "dataObj";
            public static final String DATATABLE = "dataTable";
            public static final String NDATANO = "nDataNo";
            public static final String ODATANO = "oDataNo";
            public static final String PROCSTA = "procSta";
            public static final String SELECTOR = "selector";
            public static final String TIME = "time";
        }

        /**
         * The table name used by both SQL strings.
         */
        public static final String NAME = "serverqueuefile";
    }
}
