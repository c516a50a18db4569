/*
 * Holds the create and drop SQL for the cancellog table, plus the table and column names that
 * CancelLogCursorWrapper reads by. Only static constants are exposed; the private constructor
 * blocks instances.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class CancelLogDBSchema {

    /**
     * Yields "create table cancellog( _id integer primary key autoincrement, cancelNo, ...,
     * transNo)". Apart from _id, the columns have no declared type, so SQLite stores values as
     * they are inserted.
     */
    public static final String SQL_CREATE_CANCELLOGTABLE = "create table "
            + CancelLogTable.NAME + "( "
            + BaseColumns._ID + " integer primary key autoincrement, "
            + CancelLogTable.Cols.CANCELNO + ", "
            + CancelLogTable.Cols.CANCELREASON + ", "
            + CancelLogTable.Cols.CANCELTIME + ", "
            + CancelLogTable.Cols.LOG + ", "
            + CancelLogTable.Cols.ORDERNO + ", "
            + CancelLogTable.Cols.PRICESPEC + ", "
            + CancelLogTable.Cols.QUANTITY + ", "
            + CancelLogTable.Cols.REFUND + ", "
            + CancelLogTable.Cols.STATUS + ", "
            + CancelLogTable.Cols.STPCHID + ", "
            + CancelLogTable.Cols.TRANSNO
            + ")";

    /**
     * IF EXISTS makes this succeed when there is no cancellog table.
     */
    public static final String SQL_DELETE_CANCELLOGTABLE = "DROP TABLE IF EXISTS " + CancelLogTable.NAME;


    private CancelLogDBSchema(){

    }

    public static final class CancelLogTable{
        public static final String NAME = "cancellog";

        /**
         * BaseColumns adds _ID and _COUNT, so Cols._ID names the autoincrement key column "_id".
         */
        public static final class Cols implements BaseColumns{

            public static final String CANCELNO = "cancelNo";
            public static final String CANCELREASON = "cancelReason";
            public static final String CANCELTIME = "cancelTime";
            public static final String LOG = "log";
            public static final String ORDERNO = "orderNo";
            public static final String PRICESPEC = "priceSpec";
            public static final String QUANTITY = "quantity";
            public static final String REFUND = "refund";
            public static final String STATUS = "status";
            public static final String STPCHID = "stpChId";
            public static final String TRANSNO = "transNo";
        }



    }
}
