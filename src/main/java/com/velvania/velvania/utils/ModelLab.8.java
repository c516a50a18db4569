package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.velvania.velvania.database.ServerQueueCursorWrapper;
import com.velvania.velvania.database.TripsCursorWrapper;
import com.velvania.velvania.database.VenueCacheCursorWrapper;
import com.velvania.velvania.database.VenuePhotoAndReviewCacheCursorWrapper;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.ServerQueue;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.VenueCache;
import com.velvania.velvania.model.VenuePhotoAndReviewCache;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.network.CreateCollectionResponse;
import com.velvania.velvania.model.network.ShareTripResponse;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class reads and writes the local trips, venuecache, venuephotoandreviewcache and
 * serverqueue tables. Each write runs in its own transaction, which commits because
 * setTransactionSuccessful is called before endTransaction. The Context is used only to load
 * UserProfile.
 */
public class ModelLab {
    private String TAG = "[TA] ModelLab";
    private Context mContext;
    private SQLiteDatabase mDatabase;

    /**
     * Trip numbers come as one semicolon-separated string, and empty segments are dropped. For
     * example, "12;;7;" becomes "tripNo IN (12,7)". The numbers are written into the SQL text
     * directly, and rows come back newest tripNo first. Only trips with a positive tripNo and a
     * from-date are returned.
     */
    public List<Trips> getMySuccessTrips() {
        String myTripNos = getMyInfo().getTrips();
        LogUtils.debug(TAG, "getMySuccessTrips() myTripNos:" + myTripNos);
        // parse myTripNos into array
        String[] myTripNosList = myTripNos.split(";");
        List<String> myTripNosArgs = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        for (int i=0; i<myTripNosList.length; i++) {
            if (!myTripNosList[i].equals("")) {
                myTripNosArgs.add(myTripNosList[i]);
                args.add("?");
            }
        }
        List<Trips> trips = new ArrayList<>();
        TripsCursorWrapper cursor = queryTrips("tripNo IN (" + TextUtils.join(",", myTripNosArgs) + ") AND tripNo > 0  AND tripFromDate IS NOT NULL", null, "tripNo DESC");
        try {
            // Returning from inside try still runs the finally block, so the cursor is closed on
            // every path.
            if (cursor.getCount() == 0) {
                return trips;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                trips.add(cursor.getTrip());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return trips;
    }

    /**
     * This returns the first matching row, or null when no trip has that _id.
     */
    public Trips getTripByInternalId(Integer id) {
        TripsCursorWrapper cursor = queryTrips("_id = " + id.toString(), null, null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getTrip();
        } finally {
            cursor.close();
        }
    }

    public List<Trips> getMyPastTrips() {
        // parse trips
        List<Trips> myTrips = getMyTrips();
        // parse toDate and if past, insert into return list
        List<Trips> pastTrips = new ArrayList<>();
        // The pattern must match the stored text exactly, or parse throws. A date-only string
        // makes the trip silently skipped by the catch below. Parsing uses the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Trips trips : myTrips) {
            if (trips.getTripToDate() != null) {
                // parse tripToDate
                try {
                    Date tripToDate = sdf.parse(trips.getTripToDate());
                    Calendar c = Calendar.getInstance();
                    c.setTime(tripToDate);
                    c.add(Calendar.DATE, 1);
                    tripToDate = c.getTime();
                    // compare tripToDate to current date
                    Date currentDate = new Date();
                    // The to-date is pushed one day forward before comparing, so the trip's whole
                    // final day still counts as upcoming. A to-date of day N at 00:00:00 becomes
                    // past only after day N+1 at 00:00:00.
                    if (currentDate.compareTo(tripToDate) > 0) {
                        pastTrips.add(trips);
                    }
                } catch (ParseException e) {

                }
            } else if (trips.getTripFromDate() == null || trips.getNumberDays() == null) {

            } else {
                // parse tripFromDate
                try {
                    Date tripFromDate = sdf.parse(trips.getTripFromDate());
                    Calendar c = Calendar.getInstance();
                    c.setTime(tripFromDate);
                    c.add(Calendar.DATE, trips.getNumberDays());
                    tripFromDate = c.getTime();
                    // compare the trip's end (from date plus its days) to current date
                    Date currentDate = new Date();
                    // The end is fromDate plus numberDays at the same clock time. A trip from day
                    // N at 09:00:00 with 3 days becomes past after day N+3 at 09:00:00.
                    if (currentDate.compareTo(tripFromDate) > 0) {
                        pastTrips.add(trips);
                    }
                } catch (ParseException e) {

                }
            }
        }
        // The joined trip numbers feed only the debug log below; the returned list does not depend
        // on them.
        String tripString = "";
        for (Trips trips : pastTrips) {
            tripString = tripString + trips.getTripNo().toString();
            tripString = tripString + ";";
        }
        LogUtils.debug(TAG, "getMyPastTrips() tripString:" + tripString);
        return pastTrips;
    }

    public List<Trips> getMyUpcomingTrips() {
        // parse trips
        List<Trips> myTrips = getMyTrips();
        // parse toDate and if not yet past, insert into return list
        List<Trips> upcomingTrips = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Trips trips : myTrips) {
            if (trips.getTripToDate() != null) {
                // parse tripToDate
                try {
                    Date tripToDate = sdf.parse(trips.getTripToDate());
                    Calendar c = Calendar.getInstance();
                    c.setTime(tripToDate);
                    c.add(Calendar.DATE, 1);
                    tripToDate = c.getTime();
                    // compare tripToDate to current date
                    Date currentDate = new Date();
                    // This is the exact complement of the > 0 test in getMyPastTrips, so a trip
                    // whose dates parse lands in exactly one of the two lists. A trip whose date
                    // fails to parse lands in neither.
                    if (currentDate.compareTo(tripToDate) <= 0) {
                        upcomingTrips.add(trips);
                    }
                } catch (ParseException e) {

                }
            } else if (trips.getTripFromDate() == null || trips.getNumberDays() == null) {
                upcomingTrips.add(trips);
            } else {
                // parse tripFromDate
                try {
                    Date tripFromDate = sdf.parse(trips.getTripFromDate());
                    Calendar c = Calendar.getInstance();
                    c.setTime(tripFromDate);
                    c.add(Calendar.DATE, trips.getNumberDays());
                    tripFromDate = c.getTime();
                    // compare the trip's end (from date plus its days) to current date
                    Date currentDate = new Date();
                    if (currentDate.compareTo(tripFromDate) <= 0) {
                        upcomingTrips.add(trips);
                    }
                } catch (ParseException e) {

                }
            }
        }
        String tripString = "";
        for (Trips trips : upcomingTrips) {
            tripString = tripString + trips.getTripNo().toString();
            tripString = tripString + ";";
        }
        LogUtils.debug(TAG, "getMyUpcomingTrips() tripString:" + tripString);
        return upcomingTrips;
    }

    /**
     * The lookup key follows the same rule as updateTrip: _id when present, otherwise tripNo. A
     * trip found by either key is updated rather than inserted twice.
     */
    public void addOrUpdateTrip(Trips trips) {
        Trips foundTrip;
        if (trips.get_id() != null) {
            foundTrip = getTripByInternalId(trips.get_id());
        } else {
            foundTrip = getTripByTripNo(trips.getTripNo());
        }
        if (foundTrip != null) {
            updateTrip(trips);
        } else {
            ContentValues cv = getTripsContentValues(trips);
            mDatabase.beginTransaction();
            mDatabase.insert("trips", null, cv);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    /**
     * Before writing, the stored hideSystemMsg replaces whatever the caller's object carries, so a
     * chat setting changed through this method never persists; updateTripWithChatSetting is the
     * path that writes it. The lookup is always by tripNo, even when the row update below matches
     * on _id.
     */
    public void updateTrip(Trips trips) {

        // get existing trips
        Trips currTrips = getTripByTripNo(trips.getTripNo());
        if (currTrips != null) {
            if (currTrips.getHideSystemMsg() != null) {
                trips.setHideSystemMsg(currTrips.getHideSystemMsg());
            }
        }

        ContentValues cv = getTripsContentValues(trips);
        mDatabase.beginTransaction();
        if (trips.get_id() != null) {
            mDatabase.update(
                    "trips",
                    cv,
                    "_id = " + trips.get_id().toString(),
                    null
            );
        } else {
            mDatabase.update(
                    "trips",
                    cv,
                    "tripNo = " + trips.getTripNo().toString(),
                    null
            );
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    // writes the trip as given, without keeping the stored hideSystemMsg
    public void updateTripWithChatSetting(Trips trips) {
        ContentValues cv = getTripsContentValues(trips);
        mDatabase.beginTransaction();
        if (trips.get_id() != null) {
            mDatabase.update(
                    "trips",
                    cv,
                    "_id = " + trips.get_id().toString(),
                    null
            );
        } else {
            mDatabase.update(
                    "trips",
                    cv,
                    "tripNo = " + trips.getTripNo().toString(),
                    null
            );
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    // only update social stat
    public void updateTripSocialCount(CreateCollectionResponse response, Integer tripNo) {
        Trips updatedTrip = getTripByTripNo(tripNo);
        if (response.collectedUserNos != null) {
            updatedTrip.setCollectedUserNos(response.collectedUserNos);
        }
        if (response.viewCount != null) {
            updatedTrip.setViewCount(response.viewCount);
        }
        if (response.sharedUserNos != null) {
            updatedTrip.setSharedUserNos(response.sharedUserNos);
        }
        if (response.copiedUserNos != null) {
            updatedTrip.setCopiedUserNos(response.copiedUserNos);
        }
        updateTrip(updatedTrip);
    }

    public void updateTripSocialCount(ShareTripResponse response, Integer tripNo) {
        Trips updatedTrip = getTripByTripNo(tripNo);
        if (response.collectedUserNos != null) {
            updatedTrip.setCollectedUserNos(response.collectedUserNos);
        }
        if (response.viewCount != null) {
            updatedTrip.setViewCount(response.viewCount);
        }
        if (response.sharedUserNos != null) {
            updatedTrip.setSharedUserNos(response.sharedUserNos);
        }
        if (response.copiedUserNos != null) {
            updatedTrip.setCopiedUserNos(response.copiedUserNos);
        }
        updateTrip(updatedTrip);
    }

    /**
     * Unlike updateTrip, this builds its values with getTripsContentValuesWithLastSync and does
     * not carry over the stored hideSystemMsg.
     */
    public void updateTripWithLastSync(Trips trips) {
        ContentValues cv = getTripsContentValuesWithLastSync(trips);
        mDatabase.beginTransaction();
        if (trips.get_id() != null) {
            mDatabase.update(
                    "trips",
                    cv,
                    "_id = " + trips.get_id().toString(),
                    null
            );
        } else {
            mDatabase.update(
                    "trips",
                    cv,
                    "tripNo = " + trips.getTripNo().toString(),
                    null
            );
        }
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTrip(Trips trips) {
        String whereClause = "";
        if (trips.get_id() != null) {
            whereClause = "_id = " + trips.get_id().toString();
        } else {
            whereClause = "tripNo = " + trips.getTripNo().toString();
        }
        mDatabase.beginTransaction();
        mDatabase.delete("trips",
                whereClause,
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Every related list is read before the trip row is changed or deleted, so the lookups by
     * tripNo still see the full set. Children are then deleted by their _id values, and feeds by
     * feedNo. Feeds are limited to those of the current user for this trip.
     */
    public void deleteTripsAndRelated(Integer tripNo, Boolean shouldKeepDeleted) {
        // query related records
        List<TripPlaces> tripPlaces = getTripPlacesByTripNo(tripNo);
        List<TripEvents> tripEvents = getTripEventsByTripNo(tripNo);
        getTripCommentsByTripNo(tripNo);
        List<TripMates> tripMates = getTripMatesByTripNo(tripNo);
        List<Msg> msgs = getMsgByTripNo(tripNo);
        Trips trip = getTripByTripNo(tripNo);


        // keep the trip row but clear its last sync, or delete it
        if (shouldKeepDeleted) {
            // The row is kept with tripLastSync set to null and goes through updateTrip, so its
            // hideSystemMsg is preserved.
            trip.setTripLastSync(null);
            updateTrip(trip);
        } else {
            deleteTrip(trip);
        }

        // clean up child records
        if (tripPlaces.size() > 0) {
            List<String> deleteIds = new ArrayList<>();
            for (TripPlaces tripPlace: tripPlaces) {
                deleteIds.add(tripPlace.get_id().toString());
            }
            deleteTripPlaceByIds(deleteIds);
        }

        if (tripEvents.size() > 0) {
            List<String> deleteIds = new ArrayList<>();
            for (TripEvents tripEvent: tripEvents) {
                deleteIds.add(tripEvent.get_id().toString());
            }
            deleteTripEventByIds(deleteIds);
        }

        if (tripEvents.size() > 0) {
            List<String> deleteIds = new ArrayList<>();
            for (TripEvents tripEvent: tripEvents) {
                deleteIds.add(tripEvent.get_id().toString());
            }
            deleteTripEventByIds(deleteIds);
        }

        if (msgs.size() > 0) {
            List<String> deleteIds = new ArrayList<>();
            for (Msg msg: msgs) {
                deleteIds.add(msg.get_id().toString());
            }
            deleteMsgByIds(deleteIds);
        }
        if (tripMates.size() > 0) {
            List<String> deleteIds = new ArrayList<>();
            for (TripMates tripMate: tripMates) {
                deleteIds.add(tripMate.get_id().toString());
            }
            deleteTripMatesByIds(deleteIds);
        }
        UserProfile userProfile = UserProfile.get(mContext);
        List<Feed> listFeed = getFeedsByUserNoAndTripNo(userProfile.getUserNo(), tripNo);
        if (listFeed.size() > 0) {
            List<String> deleteIds = new ArrayList<>();
            for (Feed feed: listFeed) {
                deleteIds.add(feed.getFeedNo().toString());
            }
            deleteFeedByFeedNos(deleteIds);
        }
    }

    private static ContentValues getVenueCacheContentValues(VenueCache venueCache) {
        ContentValues values = new ContentValues();


        values.put("timestamp", venueCache.getTimestamp());
        values.put("result", venueCache.getResult());
        values.put("lat", venueCache.getLat());
        values.put("log", venueCache.getLog());
        values.put("section", venueCache.getSection());

        return values;
    }

    private VenueCacheCursorWrapper queryVenueCache(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "venuecache",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new VenueCacheCursorWrapper(cursor);
    }

    public VenueCache getVenueCacheByGeoLocationAndSection(Double lat, Double log, String section) {
        // lat and log match only on their exact decimal text. A coordinate that differs in any
        // digit misses the cache, and addOrUpdateVenueCache then inserts a new row. String.valueOf
        // turns a null section into the text "null", which is escaped and matched like any other
        // string.
        VenueCacheCursorWrapper cursor = queryVenueCache("lat = " + lat.toString() + " AND log = " + log.toString() + " AND section = " + DatabaseUtils.sqlEscapeString(String.valueOf(section)), null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getVenueCache();
        } finally {
            cursor.close();
        }
    }

    /**
     * An existing entry is recognised by the same lat, log and section key that updateVenueCache
     * matches on.
     */
    public void addOrUpdateVenueCache(VenueCache venueCache) {
        VenueCache foundVenueCache = getVenueCacheByGeoLocationAndSection(venueCache.getLat(), venueCache.getLog(), venueCache.getSection());

        if (foundVenueCache != null) {
            updateVenueCache(venueCache);
        } else {
            ContentValues cv = getVenueCacheContentValues(venueCache);
            mDatabase.beginTransaction();
            mDatabase.insert("venuecache", null, cv);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateVenueCache(VenueCache venueCache) {
        ContentValues cv = getVenueCacheContentValues(venueCache);
        mDatabase.beginTransaction();
        // The same lat, log and section key as the lookup is used here, so the update rewrites
        // every row that shares that key.
        mDatabase.update(
                "venuecache",
                cv,
                "lat = " + venueCache.getLat().toString() + " AND " +
                        "log = " + venueCache.getLog().toString() + " AND " +
                        "section = " + DatabaseUtils.sqlEscapeString(String.valueOf(venueCache.getSection())),
                null
        );
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    private static ContentValues getVenuePhotoAndReviewCacheContentValues(VenuePhotoAndReviewCache venuePhotoAndReviewCache) {
        ContentValues values = new ContentValues();

        values.put("venueId", venuePhotoAndReviewCache.getVenueId());
        values.put("result", venuePhotoAndReviewCache.getResult());
        values.put("timestamp", venuePhotoAndReviewCache.getTimestamp());

        return values;
    }

    private VenuePhotoAndReviewCacheCursorWrapper queryVenuePhotoAndReviewCache(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "venuephotoandreviewcache",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new VenuePhotoAndReviewCacheCursorWrapper(cursor);
    }

    public VenuePhotoAndReviewCache getVenuePhotoAndReviewByVenueId(String venueId) {
        // A null venueId becomes the quoted text 'null' here, so it is matched and stored like any
        // other id.
        VenuePhotoAndReviewCacheCursorWrapper cursor = queryVenuePhotoAndReviewCache("venueId = " + DatabaseUtils.sqlEscapeString(String.valueOf(venueId)), null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getVenuePhotoAndReviewCache();
        } finally {
            cursor.close();
        }
    }

    /**
     * The entry is keyed by venueId alone. A second save for the same venue replaces its result
     * and timestamp instead of adding a row.
     */
    public void addOrUpdateVenuePhotoAndReviewCache(VenuePhotoAndReviewCache venuePhotoAndReviewCache) {
        VenuePhotoAndReviewCache foundVenueCache = getVenuePhotoAndReviewByVenueId(venuePhotoAndReviewCache.getVenueId());

        if (foundVenueCache != null) {
            updateVenuePhotoAndReviewCache(venuePhotoAndReviewCache);
        } else {
            ContentValues cv = getVenuePhotoAndReviewCacheContentValues(venuePhotoAndReviewCache);
            mDatabase.beginTransaction();
            mDatabase.insert("venuephotoandreviewcache", null, cv);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateVenuePhotoAndReviewCache(VenuePhotoAndReviewCache venuePhotoAndReviewCache) {
        ContentValues cv = getVenuePhotoAndReviewCacheContentValues(venuePhotoAndReviewCache);
        mDatabase.beginTransaction();
        mDatabase.update(
                "venuephotoandreviewcache",
                cv,
                "venueId = " + DatabaseUtils.sqlEscapeString(String.valueOf(venuePhotoAndReviewCache.getVenueId())),
                null
        );
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * _id is never put here. An insert therefore gets a fresh row id, and an update leaves the
     * row's id unchanged.
     */
    private static ContentValues getServerQueueContentValues(ServerQueue serverQueue) {
        ContentValues values = new ContentValues();


        values.put("dataNo", serverQueue.getDataNo());
        values.put("tripNo", serverQueue.getTripNo());
        values.put("dataObj", serverQueue.getDataObj());
        values.put("dataTable", serverQueue.getDataTable());
        values.put("processedDelete", serverQueue.getProcessedDelete());
        values.put("selector", serverQueue.getSelector());
        values.put("time", serverQueue.getTime());

        return values;
    }

    private ServerQueueCursorWrapper queryServerQueue(String whereClause, String[] whereArgs, String orderClause) {
        Cursor cursor = mDatabase.query(
                "serverqueue",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                orderClause
        );

        return new ServerQueueCursorWrapper(cursor);
    }

    public ServerQueue getServerQueueByDataNo(Integer dataNo) {
        ServerQueueCursorWrapper cursor = queryServerQueue("dataNo = " + dataNo.toString(), null, null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getServerQueue();
        } finally {
            cursor.close();
        }
    }

    public List<ServerQueue> getServerQueueBySelectorAndDataNo(String selector, Integer dataNo) {
        // Matches are returned oldest first by time, so callers can replay them in the order they
        // were queued.
        ServerQueueCursorWrapper cursor = queryServerQueue("selector = " + "\"" + selector + "\"" + " AND " + "dataNo = " + dataNo.toString(), null, "time ASC");
        try {
            List<ServerQueue> serverQueueList = new ArrayList<>();
            if (cursor.getCount() == 0) {
                return serverQueueList;
            }
            for (int i=0; i<cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                serverQueueList.add(cursor.getServerQueue());
            }

            return serverQueueList;

        } finally {
            cursor.close();
        }
    }

    public List<ServerQueue> getServerQueueBySelectorAndDataNos(String selector, List<String> dataNos) {
        List<ServerQueue> serverQueueList = new ArrayList<>();
        // The numbers are joined into the SQL as given. For example, ["3","8"] gives dataNo IN
        // (3,8). No order is requested, so row order is whatever SQLite returns.
        String whereClause2 = "dataNo IN (" + TextUtils.join(",", dataNos) + ")";
        ServerQueueCursorWrapper cursor = queryServerQueue("dataNo IN (" + TextUtils.join(",", dataNos) + ")", null, null);
        try {
            if (cursor.getCount() == 0) {
                return serverQueueList;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                serverQueueList.add(cursor.getServerQueue());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return serverQueueList;
    }

    public List<ServerQueue> getServerQueueBySelectors(List<String> selectors) {
        List<String> selectorsStrArr = new ArrayList<>();
        for(String selector : selectors){
            selectorsStrArr.add("\"" + selector + "\"");
        }
        ServerQueueCursorWrapper cursor = queryServerQueue("selector IN (" + TextUtils.join(",", selectorsStrArr) + ")", null, null);
        try {
            List<ServerQueue> serverQueueList = new ArrayList<>();
            if (cursor.getCount() == 0) {
                return serverQueueList;
            }
            for (int i=0; i<cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                serverQueueList.add(cursor.getServerQueue());
            }

            return serverQueueList;

        } finally {
            cursor.close();
        }
    }

    public List<ServerQueue> getServerQueuesByTripNo(Integer tripNo) {
        ServerQueueCursorWrapper cursor = queryServerQueue("tripNo = " + tripNo.toString(), null, null);
        try {
            List<ServerQueue> serverQueueList = new ArrayList<>();
            if (cursor.getCount() == 0) {
                return serverQueueList;
            }

            for (int i=0; i<cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                serverQueueList.add(cursor.getServerQueue());
            }

            return serverQueueList;
        } finally {
            cursor.close();
        }
    }

    public List<ServerQueue> getAllServerQueueRecords() {
        // The default ORDER BY direction is ascending, so the list runs from the oldest queued
        // entry to the newest.
        ServerQueueCursorWrapper cursor = queryServerQueue(null, null, "time");
        try {
            List<ServerQueue> serverQueueList = new ArrayList<>();
            if (cursor.getCount() == 0) {
                return serverQueueList;
            }

            for (int i=0; i<cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                serverQueueList.add(cursor.getServerQueue());
            }

            return serverQueueList;
        } finally {
            cursor.close();
        }
    }

    /**
     * This returns the entry with the smallest time. When several entries share that time, which
     * one comes back is not fixed.
     */
    public ServerQueue getFirstRecordInServerQueue() {
        ServerQueueCursorWrapper cursor = queryServerQueue(null, null, "time");
        try {

            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getServerQueue();
        } finally {
            cursor.close();
        }
    }

    /**
     * Emptiness is tested by loading one full record, and an empty queue gives false.
     */
    public boolean anyRecordInServerQueue() {
        return (getFirstRecordInServerQueue() != null);
    }

    public void addServerQueue(ServerQueue serverQueue) {
        ContentValues cv = getServerQueueContentValues(serverQueue);
        mDatabase.beginTransaction();
        mDatabase.insert("serverqueue", null, cv);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Rows are matched by _id, so the serverQueue passed in must come from a query, not a new
     * object.
     */
    public void updateServerQueue(ServerQueue serverQueue) {
        ContentValues cv = getServerQueueContentValues(serverQueue);
        mDatabase.beginTransaction();
        mDatabase.update(
                "serverqueue",
                cv,
                "_id = " + serverQueue.get_id().toString(),
                null
        );
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteServerQueue(ServerQueue serverQueue) {
        mDatabase.beginTransaction();
        mDatabase.delete("serverqueue",
                "_id = " + serverQueue.get_id().toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * This removes every queued entry for the trip in a single delete, whatever its selector or
     * dataNo.
     */
    public void removeServerQueueObjWithTripNo(Integer tripNo) {
        mDatabase.beginTransaction();
        mDatabase.delete("serverqueue",
                "tripNo = " + tripNo.toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }
}
