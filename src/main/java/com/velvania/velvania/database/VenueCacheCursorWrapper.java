package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.VenueCache;

/**
 * Stands in for the missing wrapper that turns a venuecache row into a VenueCache.
 */
public class VenueCacheCursorWrapper extends CursorWrapper {
    public VenueCacheCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Builds a VenueCache from the cursor's current row, so the caller must move the cursor onto a
     * row first. A NULL lat or log reads as 0.0.
     */
    public VenueCache getVenueCache() {
        String timestamp = getString(getColumnIndex(VenueCacheDBSchema.VenueCacheTable.Cols.TIMESTAMP));
        String result = getString(getColumnIndex(VenueCacheDBSchema.VenueCacheTable.Cols.RESULT));
        Double lat = getDouble(getColumnIndex(VenueCacheDBSchema.VenueCacheTable.Cols.LAT));
        Double log = getDouble(getColumnIndex(VenueCacheDBSchema.VenueCacheTable.Cols.LOG));
        String section = getString(getColumnIndex(VenueCacheDBSchema.VenueCacheTable.Cols.SECTION));

        VenueCache venueCache = new VenueCache();
        venueCache.setTimestamp(timestamp);
        venueCache.setResult(result);
        venueCache.setLat(lat);
        venueCache.setLog(log);
        venueCache.setSection(section);

        return venueCache;
    }
}
