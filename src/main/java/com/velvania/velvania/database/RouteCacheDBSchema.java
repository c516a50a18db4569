/*
 * Defines the SQLite routecache table: its name, columns and the statements that create and drop
 * it. RouteCacheCursorWrapper reads rows back through these same Cols constants. The class holds
 * only constants.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class RouteCacheDBSchema {
    private RouteCacheDBSchema() {}

    /**
     * Builds the CREATE TABLE string with an autoincrement _ID key and ten untyped columns. The
     * column order differs from the order the wrapper reads them, which is harmless because the
     * wrapper finds each column by name.
     */
    public static final String SQL_CREATE_ROUTECACHETABLE =
            "create table " + RouteCacheTable.NAME + "( " +
                    BaseColumns._ID + " integer primary key autoincrement, " +
                    RouteCacheTable.Cols.DESTLAT + ", " +
                    RouteCacheTable.Cols.DESTLOG + ", " +
                    RouteCacheTable.Cols.DINSTANCE+ ", " +
                    RouteCacheTable.Cols.DURATION + ", " +
                    RouteCacheTable.Cols.SOURCELAT + ", " +
                    RouteCacheTable.Cols.SOURCELOG+ ", " +
                    RouteCacheTable.Cols.TIMESTAMP + ", " +
                    RouteCacheTable.Cols.TRAVELMODE + ", " +
                    RouteCacheTable.Cols.TRIPNO+ ", " +
                    RouteCacheTable.Cols.POINTS + ")";

    /**
     * The drop is guarded by IF EXISTS, so it succeeds even when the table is absent.
     */
    public static final String SQL_DELETE_ROUTECACHETABLE =
            "DROP TABLE IF EXISTS " + RouteCacheTable.NAME;

    public static final class RouteCacheTable {

        public static final class Cols implements BaseColumns {
            public static final String DESTLAT = "destLat";
            public static final String DESTLOG = "destLog";
            /**
             * Code refers to this column as DINSTANCE while the stored column name is "distance".
             */
            public static final String DINSTANCE = "distance";
            public static final String DURATION = "duration";
            public static final String SOURCELAT = "sourceLat";
            public static final String SOURCELOG = "sourceLog";
            public static final String TIMESTAMP = "timestamp";
            public static final String TRAVELMODE = "travelMode";
            public static final String TRIPNO = "tripNo";
            public static final String POINTS = "points";
        }

        /**
         * The table name used by both SQL strings.
         */
        public static final String NAME = "routecache";
    }
}
