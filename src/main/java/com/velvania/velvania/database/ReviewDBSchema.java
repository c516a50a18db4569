/*
 * Defines the SQLite review table: its name, its column names and the SQL that creates and drops
 * it. ReviewCursorWrapper reads rows through the same Cols constants, so the names are spelled in
 * one place. Only constants live here and the class cannot be instantiated.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class ReviewDBSchema {
    /**
     * The private constructor prevents instances; everything is static.
     */
    private ReviewDBSchema() {}

    /**
     * Joins the table name and the fifteen column names into one CREATE TABLE string when the
     * class loads. Only _ID is typed, as an autoincrement integer key; the others are untyped, so
     * SQLite stores each value with the type it was written with. TRIPNO is closed with ")", so
     * any new column must go before it.
     */
    public static final String SQL_CREATE_REVIEWTABLE =
            "create table " + ReviewTable.NAME + "( " +
                    BaseColumns._ID + " integer primary key autoincrement, " +
                    ReviewTable.Cols.AUTHORNAME + ", " +
                    ReviewTable.Cols.AUTHORNO + ", " +
                    ReviewTable.Cols.AUTHORPHOTO+ ", " +
                    ReviewTable.Cols.CONTENT + ", " +
                    ReviewTable.Cols.LIKEUSERNOS + ", " +
                    ReviewTable.Cols.ORDERNO+ ", " +
                    ReviewTable.Cols.PRODUCTNO+ ", " +
                    ReviewTable.Cols.REPLYCONTENT + ", " +
                    ReviewTable.Cols.REPLYTIME + ", " +
                    ReviewTable.Cols.REVIEWNO + ", " +
                    ReviewTable.Cols.REVIEWTIME + ", " +
                    ReviewTable.Cols.SCORE + ", " +
                    ReviewTable.Cols.SERVTIME + ", " +
                    ReviewTable.Cols.TITLE + ", " +
                    ReviewTable.Cols.TRIPNO + ")";

    /**
     * IF EXISTS lets the drop run safely whether or not the table was created yet.
     */
    public static final String SQL_DELETE_REVIEWTABLE =
            "DROP TABLE IF EXISTS " + ReviewTable.NAME;

    public static final class ReviewTable {

        /**
         * Inherits _ID and _COUNT from BaseColumns, which is why the create statement can use
         * BaseColumns._ID for the key column.
         */
        public static final class Cols implements BaseColumns {
            public static final String AUTHORNAME = "authorName";
            public static final String AUTHORNO = "authorNo";
            public static final String AUTHORPHOTO = "authorPhoto";
            public static final String CONTENT = "content";
            public static final String LIKEUSERNOS = "likeUserNos";
            public static final String ORDERNO = "orderNo";
            public static final String PRODUCTNO = "productNo";
            public static final String REPLYCONTENT = "replyContent";
            public static final String REPLYTIME = "replyTime";
            public static final String REVIEWNO = "reviewNo";
            public static final String REVIEWTIME = "reviewTime";
            public static final String SCORE = "score";
            public static final String SERVTIME = "servTime";
            public static final String TITLE = "title";
            public static final String TRIPNO = "tripNo";

        }

        /**
         * The table name shared by both SQL strings.
         */
        public static final String NAME = "review";
    }
}
