/*
 * Builds a Trips model from the row under a cursor. getTrip looks up each of thirty-one columns by
 * a string literal name and copies the value into a new object through its setters. Unlike the
 * other wrappers in this package, these names are written inline rather than taken from schema
 * constants, so they must match the table's column names exactly.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Trips;

/**
 * CursorWrapper for a table of Trip reading from the database.
 * <p>
 * Provides a method to deserialize a DB row into a new instance of the Trip model class
 */
public class TripsCursorWrapper extends CursorWrapper {
    /**
     * The wrapper keeps a reference to the given cursor and reads whatever row that cursor is on.
     */
    public TripsCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * The cursor must already be positioned on a row. getTrip neither moves nor closes it, and
     * each call returns a new Trips.
     */
    public Trips getTrip() {
        // getColumnIndex returns -1 for a name that is absent from the result, so the query has to
        // select every column named here, _id included.
        Integer _id = getInt(getColumnIndex("_id"));
        Integer coEdit = getInt(getColumnIndex("coEdit"));
        String collectedUserNos = getString(getColumnIndex("collectedUserNos"));
        Integer copiedFromTrip = getInt(getColumnIndex("copiedFromTrip"));
        String copiedUserNos = getString(getColumnIndex("copiedUserNos"));
        String coverPhoto = getString(getColumnIndex("coverPhoto"));
        // "desc" and "description" are two separate columns, both read as text and passed to
        // separate setters.
        String desc = getString(getColumnIndex("desc"));
        String description = getString(getColumnIndex("description"));
        Integer distanceUnit = getInt(getColumnIndex("distanceUnit"));
        Integer hideSystemMsg = getInt(getColumnIndex("hideSystemMsg"));
        Integer leaderNo = getInt(getColumnIndex("leaderNo"));
        Integer loadFrom = getInt(getColumnIndex("loadFrom"));
        Integer numberDays = getInt(getColumnIndex("numberDays"));
        String orderNos = getString(getColumnIndex("orderNos"));
        Integer privacyLevel = getInt(getColumnIndex("privacyLevel"));
        Integer productNo = getInt(getColumnIndex("productNo"));
        String sharedUserNos = getString(getColumnIndex("sharedUserNos"));
        String suggestedProducts = getString(getColumnIndex("suggestedProducts"));

        // The date and sync fields are kept as the stored strings; no parsing or time-zone
        // handling takes place here.
        String tripCreatedDate = getString(getColumnIndex("tripCreatedDate"));
        String tripFromDate = getString(getColumnIndex("tripFromDate"));
        String tripId = getString(getColumnIndex("tripId"));
        String tripLastSync = getString(getColumnIndex("tripLastSync"));
        String tripAllDataLastSync = getString(getColumnIndex("tripAllDataLastSync"));
        String tripName = getString(getColumnIndex("tripName"));
        Integer tripNo = getInt(getColumnIndex("tripNo"));
        Integer tripStatus = getInt(getColumnIndex("tripStatus"));
        String tripToDate = getString(getColumnIndex("tripToDate"));
        Integer viewCount = getInt(getColumnIndex("viewCount"));
        Integer feedNo = getInt(getColumnIndex("feedNo"));
        String shareUri = getString(getColumnIndex("shareUri"));
        String qrInvite = getString(getColumnIndex("qrInvite"));

        // _id is set first, ahead of the named fields; each setter receives the value read above
        // for the column of the same name.
        Trips trip = new Trips();
        trip.set_id(_id);
        trip.setCoEdit(coEdit);
        trip.setCollectedUserNos(collectedUserNos);
        trip.setCopiedFromTrip(copiedFromTrip);
        trip.setCopiedUserNos(copiedUserNos);
        trip.setCoverPhoto(coverPhoto);
        trip.setDesc(desc);
        trip.setDescription(description);
        trip.setDistanceUnit(distanceUnit);
        trip.setHideSystemMsg(hideSystemMsg);
        trip.setLeaderNo(leaderNo);
        trip.setLoadFrom(loadFrom);
        trip.setNumberDays(numberDays);
        trip.setOrderNos(orderNos);
        trip.setPrivacyLevel(privacyLevel);
        trip.setProductNo(productNo);
        trip.setSharedUserNos(sharedUserNos);
        trip.setSuggestedProducts(suggestedProducts);
        trip.setTripCreatedDate(tripCreatedDate);
        trip.setTripFromDate(tripFromDate);
        trip.setTripId(tripId);
        trip.setTripLastSync(tripLastSync);
        trip.setTripAllDataLastSync(tripAllDataLastSync);
        trip.setTripName(tripName);
        trip.setTripNo(tripNo);
        trip.setTripStatus(tripStatus);
        trip.setTripToDate(tripToDate);
        trip.setViewCount(viewCount);
        trip.setFeedNo(feedNo);
        trip.setShareUri(shareUri);
        trip.setQrInvite(qrInvite);
        return trip;
    }
}
