/*
 * Converts rows of the tripmates table into TripMates model objects. After a query cursor is
 * wrapped and moved to a row, getTripMate reads every column by the name defined in
 * TripMatesDBSchema and copies the values through the model's setters. Because lookup is by name,
 * the column order of the query does not matter, but each named column must appear in the result
 * set.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.TripMates;

/**
 * CursorWrapper for a table of Trip Mates reading from the database.
 * <p/>
 * Provides a method to deserialize a DB row into a new instance of the TripMate model class
 */
public class TripMatesCursorWrapper extends CursorWrapper {
    public TripMatesCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Works on the row under the cursor, so the caller must position it first, for example with
     * moveToFirst, or moveToNext in a loop. It does not move the cursor, and it returns a new
     * object on each call.
     */
    public TripMates getTripMate() {
        // _id is the autoincrement key named by BaseColumns; it is copied last via set_id,
        // alongside numbers such as mateNo and tripMateRecNo.
        Integer _id = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols._ID));
        String inviteeEmail = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEEEMAIL));
        String inviteeFBId = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEEFBID));
        Integer inviteeGender = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEEGENDER));
        String inviteeName = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEENAME));
        Integer inviteeNo = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEENO));
        String inviteePhoto = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEEPHOTO));
        String inviteePhotoPath = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEEPHOTOPATH));
        String inviteeQuestions = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEEQUESTIONS));
        Integer inviteeVolunteer = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITEEVOLUNTEER));
        // invitorNo is read as text, while inviteeNo and mateNo are read with getInt, matching the
        // setter types of the model.
        String invitorNo = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.INVITORNO));
        Integer mateNo = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.MATENO));
        Integer tripMateRecNo = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.TRIPMATERECNO));
        Integer mean = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.MEAN));
        Integer respond = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.RESPOND));
        // Both timestamps and lastSync are carried as the stored strings; no parsing happens here.
        String respondTimestamp = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.RESPONDTIMESTAMP));
        String sentTimestamp = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.SENTTIMESTAMP));
        String tripId = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.TRIPID));
        Integer tripNo = getInt(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.TRIPNO));
        String lastSync = getString(getColumnIndex(TripMatesDBSchema.TripMatesTable.Cols.LASTSYNC));

        TripMates tripMate = new TripMates();
        tripMate.setInviteeEmail(inviteeEmail);
        tripMate.setInviteeFBId(inviteeFBId);
        tripMate.setInviteeGender(inviteeGender);
        tripMate.setInviteeName(inviteeName);
        tripMate.setInviteeNo(inviteeNo);
        tripMate.setInviteePhoto(inviteePhoto);
        tripMate.setInviteePhoto(inviteePhotoPath);
        tripMate.setInviteeQuestions(inviteeQuestions);
        tripMate.setInviteeVolunteer(inviteeVolunteer);
        tripMate.setInvitorNo(invitorNo);
        tripMate.setMateNo(mateNo);
        tripMate.setTripMateRecNo(tripMateRecNo);
        tripMate.setMean(mean);
        tripMate.setRespond(respond);
        tripMate.setRespondTimestamp(respondTimestamp);
        tripMate.setSentTimestamp(sentTimestamp);
        tripMate.setTripId(tripId);
        tripMate.setTripNo(tripNo);
        tripMate.setLastSync(lastSync);
        tripMate.set_id(_id);
        return tripMate;
    }
}
