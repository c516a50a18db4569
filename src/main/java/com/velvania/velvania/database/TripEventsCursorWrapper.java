package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.TripEvents;

/**
 * CursorWrapper for a table of Trip Events reading from the database.
 * <p/>
 * Provides a method to deserialize a DB row into a new instance of the TripEvents model class
 */

//wrapper is used to support TripEvents object, constructs the wrapper for object and gets it from the database
public class TripEventsCursorWrapper extends CursorWrapper {
    public TripEventsCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Builds a TripEvents from the current row, so the caller must position the cursor first. All
     * twelve named columns plus _id must be in the projection, since a missing one gives index -1.
     */
    public TripEvents getTripEvents() {
        Integer _id = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols._ID));
        // getInt yields a primitive, so day, order and the other Integer fields are never null.
        // With SQLite cursors a NULL column reads back as 0, the same as a stored 0.
        Integer day = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.DAY));
        Integer eventNo = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.EVENTNO));
        String eventNote = getString(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.EVENTNOTE));
        // Times are read as plain strings, with no parsing or format check here.
        String fromTime = getString(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.FROMTIME));
        // The column behind ORDER is "eventOrder". The lookup goes through the constant, so it
        // follows any rename.
        Integer order = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.ORDER));
        String orderNos = getString(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.ORDERNOS));
        Integer placeNo = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.PLACENO));
        Integer toProductNo = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.TOPRODUCTNO));
        Integer toProductTripNo = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.TOPRODUCTTRIPNO));
        String toTime = getString(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.TOTIME));
        Integer tripNo = getInt(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.TRIPNO));
        String endTime = getString(getColumnIndex(TripEventsDBSchema.TripEventsTable.Cols.ENDTIME));

        TripEvents tripEvents = new TripEvents();
        tripEvents.setDay(day);
        tripEvents.setEventNo(eventNo);
        tripEvents.setEventNote(eventNote);
        tripEvents.setFromTime(fromTime);
        tripEvents.setOrder(order);
        tripEvents.setOrderNos(orderNos);
        tripEvents.setPlaceNo(placeNo);
        tripEvents.setToProductNo(toProductNo);
        tripEvents.setToProductTripNo(toProductTripNo);
        tripEvents.setToTime(toTime);
        tripEvents.setTripNo(tripNo);
        tripEvents.setEndTime(endTime);
        tripEvents.set_id(_id);
        return tripEvents;
    }
}
