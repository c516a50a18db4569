/*
 * Defines the SQLite product table: its name, its column names and the SQL text that creates and
 * drops it. ProductCursorWrapper reads rows back through the same Cols constants, so each column
 * name is spelled only in this class. The class holds only constants and cannot be instantiated.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class ProductDBSchema {
    /**
     * A private constructor keeps the class from being instantiated; all members are static.
     */
    private ProductDBSchema() {}

    /**
     * Builds the CREATE TABLE statement when the class loads by joining the table name and each
     * column name with ", ". Only _ID gets a declared type; SQLite gives untyped columns BLOB
     * affinity, which stores each value as given, so an int stays INTEGER and a string stays TEXT.
     * "integer primary key autoincrement" makes SQLite assign a rising row id that is never reused
     * after a delete. The last column is closed with ")" and not ", ", so a new column must be
     * placed before TRIPNO or the parenthesis moved with it.
     */
    public static final String SQL_CREATE_PRODUCTTABLE =
            "create table " + ProductTable.NAME + "( " +
                    BaseColumns._ID + " integer primary key autoincrement, " +
                    ProductTable.Cols.CANCELPOLICYNO + ", " +
                    ProductTable.Cols.COLLECTUSERS + ", " +
                    ProductTable.Cols.COUNTRY + ", " +
                    ProductTable.Cols.CURRENCY + ", " +
                    ProductTable.Cols.DISCOUNTSPEC+ ", " +
                    ProductTable.Cols.DURATION + ", " +
                    ProductTable.Cols.FEEDESC + ", " +
                    ProductTable.Cols.LANGUAGE + ", " +
                    ProductTable.Cols.LASTEDIT + ", " +
                    ProductTable.Cols.LIKEUSERS + ", " +
                    ProductTable.Cols.MAXQUANTITY + ", " +
                    ProductTable.Cols.MTPIMAGEURL + ", " +
                    ProductTable.Cols.MTPLAT + ", " +
                    ProductTable.Cols.MTPLOG + ", " +
                    ProductTable.Cols.MTPPLACENAME + ", " +
                    ProductTable.Cols.MTPPLACENO + ", " +
                    ProductTable.Cols.MTPPLACENOTE + ", " +
                    ProductTable.Cols.NOTE + ", " +
                    ProductTable.Cols.PHOTODESC + ", " +
                    ProductTable.Cols.PHOTOS + ", " +
                    ProductTable.Cols.PRICESPEC + ", " +
                    ProductTable.Cols.PRODDESC + ", " +
                    ProductTable.Cols.PRODDESCLANG + ", " +
                    ProductTable.Cols.PRODUCTNO + ", " +
                    ProductTable.Cols.PURCHASEORDERNOS + ", " +
                    ProductTable.Cols.PURCHASEUSERS + ", " +
                    ProductTable.Cols.REGION + ", " +
                    ProductTable.Cols.REPEATPRODUCT + ", " +
                    ProductTable.Cols.RESERVERULENO + ", " +
                    ProductTable.Cols.SCHEDULE + ", " +
                    ProductTable.Cols.SELLERNO + ", " +
                    ProductTable.Cols.SHAREDUSERS + ", " +
                    ProductTable.Cols.SPECDESC + ", " +
                    ProductTable.Cols.SPECTITLE + ", " +
                    ProductTable.Cols.THEME + ", " +
                    ProductTable.Cols.TIMEZONE + ", " +
                    ProductTable.Cols.TITLE + ", " +
                    ProductTable.Cols.TRIPNO + ")";

    /**
     * IF EXISTS makes the drop do nothing when the table is absent, so it can run before a fresh
     * create without failing.
     */
    public static final String SQL_DELETE_PRODUCTTABLE =
            "DROP TABLE IF EXISTS " + ProductTable.NAME;

    /**
     * Groups the table name with its column constants so callers write ProductTable.NAME and
     * ProductTable.Cols.X.
     */
    public static final class ProductTable {

        /**
         * Implementing BaseColumns makes Cols._ID and Cols._COUNT resolve to the Android standard
         * names alongside the columns declared here.
         */
        public static final class Cols implements BaseColumns {

            /**
             * Each string is the real SQLite column name used both in the create statement and by
             * the cursor wrapper. SQLite compares column names without regard to case, so two
             * constants that differ only in case would collide.
             */
            public static final String CANCELPOLICYNO = "cancelPolicyNo";
            public static final String COLLECTUSERS = "collectUsers";
            public static final String COUNTRY = "country";
            public static final String CURRENCY = "currency";
            public static final String DISCOUNTSPEC = "discountSpec";
            public static final String DURATION = "duration";
            public static final String FEEDESC = "feeDesc";
            public static final String LANGUAGE = "language";
            public static final String LASTEDIT = "lastEdit";
            public static final String LIKEUSERS = "likeUsers";
            public static final String MAXQUANTITY = "maxQuantity";
            public static final String MTPIMAGEURL = "mtpImageURL";
            public static final String MTPLAT = "mtplat";
            public static final String MTPLOG = "mtplog";
            public static final String MTPPLACENAME = "mtpPlaceName";
            public static final String MTPPLACENO = "mtpPlaceNo";
            public static final String MTPPLACENOTE = "mtpPlaceNote";
            public static final String NOTE = "note";
            public static final String PHOTODESC = "photoDesc";
            public static final String PHOTOS = "photos";
            public static final String PRICESPEC = "priceSpec";
            public static final String PRODDESC = "prodDesc";
            public static final String PRODDESCLANG = "prodDescLang";
            public static final String PRODUCTNO = "productNo";
            public static final String PURCHASEORDERNOS = "purchaseOrderNos";
            public static final String PURCHASEUSERS = "purchaseUsers";
            public static final String REGION = "region";
            public static final String REPEATPRODUCT = "repeatProduct";
            public static final String RESERVERULENO = "reserveRuleNo";
            public static final String SCHEDULE = "schedule";
            public static final String SELLERNO = "sellerNo";
            public static final String SHAREDUSERS = "sharedUsers";
            public static final String SPECDESC = "specDesc";
            public static final String SPECTITLE = "specTitle";
            public static final String THEME = "theme";
            public static final String TIMEZONE = "timeZone";
            public static final String TITLE = "title";
            public static final String TRIPNO = "tripNo";
        }

        /**
         * The table name used by both SQL strings; changing it makes them target a different table
         * than one already created under the old name.
         */
        public static final String NAME = "product";
    }
}
