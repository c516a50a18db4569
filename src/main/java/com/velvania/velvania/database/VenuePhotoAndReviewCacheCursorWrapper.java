package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.VenuePhotoAndReviewCache;

/**
 * Stands in for the missing wrapper that turns a venuephotoandreviewcache row into a
 * VenuePhotoAndReviewCache.
 */
public class VenuePhotoAndReviewCacheCursorWrapper extends CursorWrapper {
    public VenuePhotoAndReviewCacheCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Builds a VenuePhotoAndReviewCache from the cursor's current row, so the caller must move the
     * cursor onto a row first.
     */
    public VenuePhotoAndReviewCache getVenuePhotoAndReviewCache() {
        String venueId = getString(getColumnIndex(VenuePhotoAndReviewCacheDBSchema.VenuePhotoAndReviewCacheTable.Cols.VENUEID));
        String result = getString(getColumnIndex(VenuePhotoAndReviewCacheDBSchema.VenuePhotoAndReviewCacheTable.Cols.RESULT));
        String timestamp = getString(getColumnIndex(VenuePhotoAndReviewCacheDBSchema.VenuePhotoAndReviewCacheTable.Cols.TIMESTAMP));

        VenuePhotoAndReviewCache cache = new VenuePhotoAndReviewCache();
        cache.setVenueId(venueId);
        cache.setResult(result);
        cache.setTimestamp(timestamp);

        return cache;
    }
}
