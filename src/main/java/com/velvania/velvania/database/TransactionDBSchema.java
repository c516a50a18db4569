/*
 * Defines the name of the transactions table, its column names, and the SQL to create and drop it.
 * The create string is assembled from the nested Cols constants, so the table layout and the names
 * TransactionCursorWrapper reads by stay in step. Both SQL strings are compile-time constants for
 * execution on a SQLite database.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Description of the transactions table.<br/>
 * <p>
 * Stores the field names of a transaction
 */

//class defines the transaction name and table elements, DB stands for database
public class TransactionDBSchema {
    /**
     * The constructor is private, so the class only holds constants and is never instantiated.
     */
    private TransactionDBSchema() {
    }

    //represents command to create my transaction table
    public static final String SQL_CREATE_TRANSACTIONTABLE = "create table " + TransactionTable.NAME + "( _id integer primary key autoincrement, " +
            TransactionTable.Cols.TRANSNO + ", " +
            TransactionTable.Cols.CREATEDTIME + ", " +
            TransactionTable.Cols.STATUS + ", " +
            TransactionTable.Cols.PURCHASERNO + ", " +
            TransactionTable.Cols.PRICESPEC + ", " +
            TransactionTable.Cols.QUANTITY + ", " +
            TransactionTable.Cols.ORIAMOUNT + ", " +
            TransactionTable.Cols.SELLERDISCOUNT + ", " +
            TransactionTable.Cols.THDISCOUNT + ", " +
            TransactionTable.Cols.SPENTPOINT + ", " +
            TransactionTable.Cols.TOTAL + ", " +
            TransactionTable.Cols.CHARGEAMOUNT + ", " +
            TransactionTable.Cols.ORDERNO + ", " +
            TransactionTable.Cols.STPLASTFOUR + ", " +
            TransactionTable.Cols.LASTEDIT +
            ")";

    //this command deletes the old tables from the database if they exist
    public static final String SQL_DELETE_TRANSACTIONTABLE = "DROP TABLE IF EXISTS " + TransactionTable.NAME;

    /**
     * The table is named "transactions". The create statement gives none of the column constants
     * below a declared type, so SQLite keeps each value in whatever storage class it was inserted
     * with.
     */
    public static final class TransactionTable {
        public static final String NAME = "transactions";

        /**
         * Extending BaseColumns supplies _ID, whose value "_id" matches the autoincrement key
         * spelled out literally in the create statement, so Cols._ID can be used to query that
         * key.
         */
        public static final class Cols implements BaseColumns {
            public static final String TRANSNO = "transNo";
            public static final String CREATEDTIME = "createdTime";
            public static final String STATUS = "status";
            public static final String PURCHASERNO = "purchaserNo";
            public static final String PRICESPEC = "priceSpec";
            public static final String QUANTITY = "quantity";
            public static final String ORIAMOUNT = "oriAmount";
            public static final String SELLERDISCOUNT = "sellerDiscount";
            public static final String THDISCOUNT = "thDiscount";
            public static final String SPENTPOINT = "spentPoint";
            public static final String TOTAL = "total";
            public static final String CHARGEAMOUNT = "chargeAmount";
            public static final String ORDERNO = "orderNo";
            public static final String STPLASTFOUR = "stpLastFour";
            public static final String LASTEDIT = "lastEdit";
        }
    }

}
