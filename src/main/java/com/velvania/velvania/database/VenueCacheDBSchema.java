package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Stands in for the missing schema of the venuecache table, with the columns VelvaNiaBaseHelper
 * creates. VenueCacheCursorWrapper reads rows back by these names.
 */
public class VenueCacheDBSchema {

    public static final class VenueCacheTable {
        public static final String NAME = "venuecache";

        public static final class Cols implements BaseColumns {
            public static final String TIMESTAMP = "timestamp";
            public static final String RESULT = "result";
            public static final String LAT = "lat";
            public static final String LOG = "log";
            public static final String SECTION = "section";
        }
    }

    /**
     * Every column except _id is typeless.
     */
    public static final String SQL_CREATE_VENUECACHETABLE = "create table " + VenueCacheTable.NAME + "( " +
            VenueCacheTable.Cols._ID + " integer primary key autoincrement, " +
            VenueCacheTable.Cols.TIMESTAMP + ", " + VenueCacheTable.Cols.RESULT + ", " +
            VenueCacheTable.Cols.LAT + ", " + VenueCacheTable.Cols.LOG + ", " +
            VenueCacheTable.Cols.SECTION +
            ")";

    public static final String SQL_DELETE_VENUECACHETABLE =
            "DROP TABLE IF EXISTS " + VenueCacheTable.NAME;

    private VenueCacheDBSchema() {
    }
}
