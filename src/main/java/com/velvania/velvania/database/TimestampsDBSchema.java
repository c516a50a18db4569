/*
 * Holds the SQL text and column names for the timestamps table. The create statement builds its
 * column list from the nested Cols constants, so renaming a constant changes both the table and
 * any code that reads the column through that constant.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Description of the timestamps table.<br/>
 * <p>
 * Stores timestamp data with its value range
 */

public class TimestampsDBSchema {
    private TimestampsDBSchema() {
    }

    /**
     * No column has a declared type, so SQLite stores each value as given; the string resolves to
     * "create table timestamps( _id integer primary key autoincrement, identifier, timestamps,
     * valueRange, minValue, maxValue)".
     */
    public static final String SQL_CREATE_TIMESTAMPSTABLE = "create table " + TimestampsTable.NAME + "( _id integer primary key autoincrement, " +
            TimestampsTable.Cols.KEY + ", " +
            TimestampsTable.Cols.TIMESTAMP + ", " +
            TimestampsTable.Cols.VALUERANGE + ", " +
            TimestampsTable.Cols.MINVALUE + ", " +
            TimestampsTable.Cols.MAXVALUE +
            ")";

    public static final String SQL_DELETE_TIMESTAMPSTABLE = "DROP TABLE IF EXISTS " + TimestampsTable.NAME;

    public static final class TimestampsTable {
        public static final String NAME = "timestamps";

        public static final class Cols implements BaseColumns {
            public static final String KEY = "identifier";
            public static final String TIMESTAMP = "timestamps";
            public static final String VALUERANGE = "valueRange";
            public static final String MINVALUE = "minValue";
            public static final String MAXVALUE = "maxValue";
        }
    }

}
