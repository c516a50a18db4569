package com.velvania.velvania.database;

import android.provider.BaseColumns;

/**
 * Stands in for the missing schema of the venuephotoandreviewcache table, with the columns
 * VelvaNiaBaseHelper creates. VenuePhotoAndReviewCacheCursorWrapper reads rows back by these names.
 */
public class VenuePhotoAndReviewCacheDBSchema {

    public static final class VenuePhotoAndReviewCacheTable {
        public static final String NAME = "venuephotoandreviewcache";

        public static final class Cols implements BaseColumns {
            public static final String VENUEID = "venueId";
            public static final String RESULT = "result";
            public static final String TIMESTAMP = "timestamp";
        }
    }

    /**
     * Every column except _id is typeless.
     */
    public static final String SQL_CREATE_VENUEPHOTOANDREVIEWCACHETABLE = "create table " + VenuePhotoAndReviewCacheTable.NAME + "( " +
            VenuePhotoAndReviewCacheTable.Cols._ID + " integer primary key autoincrement, " +
            VenuePhotoAndReviewCacheTable.Cols.VENUEID + ", " + VenuePhotoAndReviewCacheTable.Cols.RESULT + ", " +
            VenuePhotoAndReviewCacheTable.Cols.TIMESTAMP +
            ")";

    public static final String SQL_DELETE_VENUEPHOTOANDREVIEWCACHETABLE =
            "DROP TABLE IF EXISTS " + VenuePhotoAndReviewCacheTable.NAME;

    private VenuePhotoAndReviewCacheDBSchema() {
    }
}
