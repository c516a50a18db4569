/*
 * Turns the current row of a cursor into a Timestamps object, reading its columns by literal names
 * instead of schema constants, so the queried table must use exactly those names.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.BaseColumns;

import com.velvania.velvania.model.Timestamps;

public class TimestampsCursorWrapper extends CursorWrapper {
    public TimestampsCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads _ID and five named columns, then fills a new Timestamps. The "identifier" column goes
     * to setKey and "timestamps" to setTimestamp, so column and setter names differ. minValue and
     * maxValue come from getInt and are never null.
     */
    public Timestamps getTimestamps() {
        Integer itemId = getInt(getColumnIndex(BaseColumns._ID));
        String identifier = getString(getColumnIndex("identifier"));
        String timestamps = getString(getColumnIndex("timestamps"));
        String valueRange = getString(getColumnIndex("valueRange"));
        Integer minValue = getInt(getColumnIndex("minValue"));
        Integer maxValue = getInt(getColumnIndex("maxValue"));

        Timestamps timestampsCursorWrapper = new Timestamps();
        timestampsCursorWrapper.set_id(itemId);
        timestampsCursorWrapper.setKey(identifier);
        timestampsCursorWrapper.setTimestamp(timestamps);
        timestampsCursorWrapper.setValueRange(valueRange);
        timestampsCursorWrapper.setMinValue(minValue);
        timestampsCursorWrapper.setMaxValue(maxValue);

        return timestampsCursorWrapper;
    }
}
