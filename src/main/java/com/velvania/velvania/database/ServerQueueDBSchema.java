/*
 * Defines the SQLite serverqueue table: its name, its columns and the statements that create and
 * drop it. ServerQueueCursorWrapper reads rows back through the same Cols constants and also reads
 * the _ID key.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class ServerQueueDBSchema {
    private ServerQueueDBSchema() {
    }

    /**
     * Builds the CREATE TABLE string with an autoincrement _ID key followed by seven untyped
     * columns, the last one closed by ")".
     */
    public static final String SQL_CREATE_SERVERQUEUETABLE =
            "create table " + ServerQueueTable.NAME + "( " +
                    BaseColumns._ID + " integer primary key autoincrement, " +
                    ServerQueueTable.Cols.DATANO + ", " +
                    ServerQueueTable.Cols.TRIPNO + ", " +
                    ServerQueueTable.Cols.DATAOBJ + ", " +
                    ServerQueueTable.Cols.DATATABLE + ", " +
                    ServerQueueTable.Cols.PROCESSEDDELETE + ", " +
                    ServerQueueTable.Cols.SELECTOR + ", " +
                    ServerQueueTable.Cols.TIME +")";

    /**
     * The drop statement is private, so only this class can reach it.
     */
    private static final String SQL_DELETE_SERVERQUEUETABLE =
            "DROP TABLE IF EXISTS " + ServerQueueTable.NAME;

    public static final class ServerQueueTable {
        /**
         * Inherits _ID and _COUNT from BaseColumns along with the seven columns declared here.
         */
        public static final class Cols implements BaseColumns {
            public static final String DATANO = "dataNo";
            public static final String TRIPNO = "tripNo";
            public static final String DATAOBJ = "dataObj";
            public static final String DATATABLE = "dataTable";
            public static final String PROCESSEDDELETE = "processedDelete";
            public static final String SELECTOR = "selector";
            public static final String TIME = "time";
        }

        /**
         * The table name used in both SQL strings.
         */
        public static final String NAME = "serverqueue";
    }
}
