/*
 * Describes the local orders table: its name, its column names, and SQL statements to create and
 * drop it. OrderCursorWrapper reads rows through these constants, so a column has to be both
 * declared in Cols and listed in the create statement to round-trip. Every column except _id is
 * untyped, so SQLite keeps each value with the type it was inserted with. The private constructor
 * means the class is used only for its constants.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class OrderDBSchema {

    /**
     * The table is named "orders". The plural is not an SQL keyword, while ORDER is, so the name
     * can be used unquoted in create, drop and query statements.
     */
    public static final class OrderTable {
        public static final String NAME = "orders";

        /**
         * Inherits _ID ("_id") from BaseColumns. The create statement lists these columns in the
         * same order as they are declared here, with msgToSeller last.
         */
        public static final class Cols implements BaseColumns{
            public static final String CANCELNOS = "cancelNos";
            public static final String CHARGEAMOUNT = "chargeAmount";
            public static final String CREATEDTIME = "createdTime";
            public static final String DISPLAYORDERNO = "displayOrderNo";
            public static final String LANGUAGE = "language";
            public static final String LASTEDIT = "lastEdit";
            public static final String LINKEVENTNO = "linkEventNo";
            public static final String LINKTRIPNO = "linkTripNo";
            public static final String LOGTEXT = "logText";
            public static final String MAINCONTACTNAME = "mainContactName";
            public static final String MAINCONTACTUSERNO = "mainContactUserNo";
            public static final String MAINCONTACTWAY = "mainContactWay";
            public static final String ORDERLASTSYNC = "orderLastSync";
            public static final String ORDERNO = "orderNo";
            public static final String ORIAMOUNT = "oriAmount";
            public static final String PRICESPEC = "priceSpec";
            public static final String PRODUCTNO = "productNo";
            public static final String PURCHASERNO = "purchaserNo";
            public static final String QUANTITY = "quantity";
            public static final String REFUNDTOTAL = "refundTotal";
            public static final String SECONTACTNAME = "seContactName";
            public static final String SECONTACTUSERNO = "seContactUserNo";
            public static final String SECONTACTWAY = "seContactWay";
            public static final String SELLERDISCOUNT = "sellerDiscount";
            public static final String SELLERNO = "sellerNo";
            public static final String SERVTIME = "servTime";
            public static final String SERVTIMEZONE = "servTimeZone";
            public static final String SPENTPOINT = "spentPoint";
            public static final String STATUS = "status";
            public static final String STPCHID = "stpChId";
            public static final String STPLASTFOUR = "stpLastFour";
            public static final String THDISCOUNT = "thDiscount";
            public static final String TOTAL = "total";
            public static final String TRIPNO = "tripNo";
            public static final String MSGTOSELLER = "msgToSeller";
        }

    }
    /**
     * Builds "create table orders( _id integer primary key autoincrement, cancelNos, chargeAmount,
     * ..., tripNo, msgToSeller)". Because of autoincrement, SQLite does not reuse the id of a
     * deleted order row. A Cols constant must also be added to this list, or the table will not
     * have that column.
     */
    public static final String SQL_CREATE_ORDERTABLE = "create table " + OrderTable.NAME + "( " +
            OrderTable.Cols._ID + " integer primary key autoincrement, " +
            OrderTable.Cols.CANCELNOS + ", " + OrderTable.Cols.CHARGEAMOUNT + ", " +
            OrderTable.Cols.CREATEDTIME + ", " + OrderTable.Cols.DISPLAYORDERNO + ", " +
            OrderTable.Cols.LANGUAGE + ", " + OrderTable.Cols.LASTEDIT + ", " +
            OrderTable.Cols.LINKEVENTNO + ", " + OrderTable.Cols.LINKTRIPNO + ", " +
            OrderTable.Cols.LOGTEXT + ", " + OrderTable.Cols.MAINCONTACTNAME + ", " +
            OrderTable.Cols.MAINCONTACTUSERNO + ", " + OrderTable.Cols.MAINCONTACTWAY + ", " +
            OrderTable.Cols.ORDERLASTSYNC + ", " + OrderTable.Cols.ORDERNO + ", " +
            OrderTable.Cols.ORIAMOUNT + ", " + OrderTable.Cols.PRICESPEC + ", " +
            OrderTable.Cols.PRODUCTNO + ", " + OrderTable.Cols.PURCHASERNO + ", " +
            OrderTable.Cols.QUANTITY + ", " + OrderTable.Cols.REFUNDTOTAL + ", " +
            OrderTable.Cols.SECONTACTNAME + ", " + OrderTable.Cols.SECONTACTUSERNO + ", " +
            OrderTable.Cols.SECONTACTWAY + ", " + OrderTable.Cols.SELLERDISCOUNT + ", " +
            OrderTable.Cols.SELLERNO + ", " + OrderTable.Cols.SERVTIME + ", " +
            OrderTable.Cols.SERVTIMEZONE + ", " + OrderTable.Cols.SPENTPOINT + ", " +
            OrderTable.Cols.STATUS + ", " + OrderTable.Cols.STPCHID + ", " +
            OrderTable.Cols.STPLASTFOUR + ", " + OrderTable.Cols.THDISCOUNT + ", " +
            OrderTable.Cols.TOTAL + ", " + OrderTable.Cols.TRIPNO + ", " +
            OrderTable.Cols.MSGTOSELLER +
            ")"
            ;

    /**
     * Drops the orders table and every stored order. IF EXISTS keeps the statement from failing
     * when the table is already gone.
     */
    public static final String SQL_DELETE_ORDERTABLE =
            "DROP TABLE IF EXISTS " + OrderTable.NAME;

    private OrderDBSchema() {
    }
}
