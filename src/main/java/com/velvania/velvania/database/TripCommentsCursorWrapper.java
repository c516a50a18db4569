package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.TripComments;

/**
 * CursorWrapper for a table of Trip Comments reading from the database.
 * <p/>
 * Provides a method to deserialize a DB row into a new instance of the TripComments model class
 */
public class TripCommentsCursorWrapper extends CursorWrapper {
    public TripCommentsCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor currently points at, so the cursor must be positioned on a row
     * first. Every column named here must be in the projection, or getColumnIndex returns -1.
     */
    public TripComments getTripComments() {
        // _id is the autoincrement row key from BaseColumns, a separate column from commentNo.
        Integer _id = getInt(getColumnIndex(TripCommentsDBSchema.TripCommentsTable.Cols._ID));
        Integer commentNo = getInt(getColumnIndex(TripCommentsDBSchema.TripCommentsTable.Cols.COMMENTNO));
        String commentDate = getString(getColumnIndex(TripCommentsDBSchema.TripCommentsTable.Cols.COMMENTDATE));
        Integer tripNo = getInt(getColumnIndex(TripCommentsDBSchema.TripCommentsTable.Cols.TRIPNO));
        Integer authorNo = getInt(getColumnIndex(TripCommentsDBSchema.TripCommentsTable.Cols.AUTHORNO));
        String commentString = getString(getColumnIndex(TripCommentsDBSchema.TripCommentsTable.Cols.COMMENTSTRING));

        TripComments tripComments = new TripComments();
        tripComments.setCommentNo(commentNo);
        tripComments.setCommentDate(commentDate);
        tripComments.setTripNo(tripNo);
        tripComments.setAuthorNo(authorNo);
        tripComments.setCommentString(commentString);

        tripComments.set_id(_id);
        return tripComments;
    }
}
