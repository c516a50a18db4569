/*
 * Holds the create and drop SQL for the feed table, plus the table and column names that
 * FeedCursorWrapper reads by. Only static constants are exposed, and the private constructor
 * blocks instances.
 */
package com.velvania.velvania.database;

import android.provider.BaseColumns;

public class FeedDbSchema {

    /**
     * Builds "create table feed( _id integer primary key autoincrement, authorNo,
     * collectedUserNos, ..., userNo)". The columns are listed alphabetically and, apart from _id,
     * have no declared type, so SQLite stores each value as it was inserted. Readers look columns
     * up by name, so this order does not affect them.
     */
    public static final String SQL_CREATE_FEEDTABLE = "create table "
            + FeedTable.NAME + "( "
            + BaseColumns._ID + " integer primary key autoincrement, "
            + FeedTable.Cols.AUTHORNO + ", "
            + FeedTable.Cols.COLLECTEDUSERNOS + ", "
            + FeedTable.Cols.COMMENTNOS + ", "
            + FeedTable.Cols.FEEDCONTENTTYPE + ", "
            + FeedTable.Cols.FEEDNO + ", "
            + FeedTable.Cols.FEEDTEXT + ", "
            + FeedTable.Cols.FEEDTYPE + ", "
            + FeedTable.Cols.FORFEEDNO + ", "
            + FeedTable.Cols.FORTRIPSTATUS + ", "
            + FeedTable.Cols.HIDDEN + ", "
            + FeedTable.Cols.LASTSYNCTIME + ", "
            + FeedTable.Cols.LIKEUSERS + ", "
            + FeedTable.Cols.LOCATION + ", "
            + FeedTable.Cols.POSTEDTIME + ", "
            + FeedTable.Cols.POSTERNAME + ", "
            + FeedTable.Cols.POSTERPHOTO + ", "
            + FeedTable.Cols.PRIVACYLEVEL +  ", "
            + FeedTable.Cols.PRODUCTNO + ", "
            + FeedTable.Cols.RELATEDFEEDS + ", "
            + FeedTable.Cols.TRIPNO + ", "
            + FeedTable.Cols.USERNO
            + ")";

    /**
     * IF EXISTS lets the drop run when the feed table is absent.
     */
    public final static String SQL_DELETE_FEEDTABLE = "DROP TABLE IF EXISTS " + FeedTable.NAME;

    /**
     * NAME is the table name "feed".
     */
    public static final class FeedTable{
        public final static String NAME = "feed";

        /**
         * BaseColumns adds _ID ("_id") and _COUNT, and FeedCursorWrapper reads Cols._ID through
         * it.
         */
        public static final class Cols implements BaseColumns{

            public final static String AUTHORNO = "authorNo";
            public final static String COLLECTEDUSERNOS = "collectedUserNos";
            public final static String COMMENTNOS = "commentNos";
            public final static String FEEDCONTENTTYPE = "feedContentType";
            public final static String FEEDNO = "feedNo";
            public final static String FEEDTEXT = "feedText";
            public final static String FEEDTYPE = "feedType";
            public final static String FORFEEDNO = "forFeedNo";
            public final static String FORTRIPSTATUS = "forTripStatus";
            /**
             * HIDDEN is read back as an int by FeedCursorWrapper.
             */
            public final static String HIDDEN = "hidden";
            public final static String LASTSYNCTIME = "lastSyncTime";
            public final static String LIKEUSERS = "likeUsers";
            public final static String LOCATION = "location";
            public final static String POSTEDTIME = "postedTime";
            public final static String POSTERNAME = "posterName";
            public final static String POSTERPHOTO = "posterPhoto";
            public final static String PRIVACYLEVEL = "privacyLevel";
            public final static String PRODUCTNO = "productNo";
            public final static String RELATEDFEEDS = "relatedFeeds";
            public final static String TRIPNO = "tripNo";
            public final static String USERNO = "userNo";

        }
    }


    private FeedDbSchema(){
    }
}
