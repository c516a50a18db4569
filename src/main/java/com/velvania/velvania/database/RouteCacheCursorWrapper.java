/*
 * Rebuilds a RouteCache object from the current row of a route-cache query, with column names
 * taken from RouteCacheDBSchema.RouteCacheTable.Cols. A caller positions the wrapped cursor and
 * calls getRouteCache for each row.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.database.RouteCacheDBSchema.RouteCacheTable.Cols;
import com.velvania.velvania.model.RouteCache;

public class RouteCacheCursorWrapper extends CursorWrapper {
    public RouteCacheCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads ten columns by name from the current row and copies them into a new RouteCache. The
     * cursor must be on a valid row and the query must select each of these columns.
     */
    public RouteCache getRouteCache() {
        RouteCache tmpClass = new RouteCache();
        // The source and destination coordinates are read as Double so fractional degrees are
        // kept.
        Double destLat = getDouble(getColumnIndex(Cols.DESTLAT));
        Double destLog = getDouble(getColumnIndex(Cols.DESTLOG));
        Double sourceLat = getDouble(getColumnIndex(Cols.SOURCELAT));
        Double sourceLog = getDouble(getColumnIndex(Cols.SOURCELOG));
        String timestamp = getString(getColumnIndex(Cols.TIMESTAMP));
        Integer travelMode = getInt(getColumnIndex(Cols.TRAVELMODE));
        Integer tripNo = getInt(getColumnIndex(Cols.TRIPNO));
        String points = getString(getColumnIndex(Cols.POINTS));
        // duration and distance use getLong into primitive longs, unlike the Integer fields, so
        // values beyond the int range are not cut off; the DINSTANCE constant names the "distance"
        // column.
        long duration = getLong(getColumnIndex(Cols.DURATION));
        long distance = getLong(getColumnIndex(Cols.DINSTANCE));

        tmpClass.setDestLat(destLat);
        tmpClass.setDestLog(destLog);
        tmpClass.setSourceLat(sourceLat);
        tmpClass.setSourceLog(sourceLog);
        tmpClass.setTimestamp(timestamp);
        tmpClass.setTravelMode(travelMode);
        tmpClass.setTripNo(tripNo);
        tmpClass.setPoints(points);
        tmpClass.setDistance(distance);
        tmpClass.setDuration(duration);

        return tmpClass;
    }
}
