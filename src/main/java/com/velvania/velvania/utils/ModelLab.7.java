package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.velvania.velvania.database.TripPlacesCursorWrapper;
import com.velvania.velvania.database.TripsCursorWrapper;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ModelLab
{
    private String TAG = "[TA] ModelLab";
    private Context mContext;
    private SQLiteDatabase mDatabase;

    /**
     * Neither _id nor the delete flag is written, so inserts get a fresh row id and the delete
     * flag is never stored. Keys must match the tripplaces column names.
     */
    private static ContentValues getTripPlacesContentValues(TripPlaces tripPlaces) {
        ContentValues values = new ContentValues();
        values.put("advisorNo", tripPlaces.getAdvisorNo());
        values.put("advisorRate", tripPlaces.getAdvisorRate());
        values.put("assignedEventNo", tripPlaces.getAssignedEventNo());
        values.put("affiliateUrl", tripPlaces.getAffiliateUrl());
        values.put("avgRate", tripPlaces.getAvgRate());
        values.put("clonedParentPlaceNo", tripPlaces.getClonedParentPlaceNo());
        values.put("country", tripPlaces.getCountry());
        values.put("imageUrl", tripPlaces.getImageUrl());
        values.put("lat", tripPlaces.getLat());
        values.put("log", tripPlaces.getLog());
        values.put("modifyTimestamp", tripPlaces.getModifyTimestamp());
        values.put("placeAddr", tripPlaces.getPlaceAddr());
        values.put("placeName", tripPlaces.getPlaceName());
        values.put("placeNo", tripPlaces.getPlaceNo());
        values.put("placeNote", tripPlaces.getPlaceNote());
        values.put("placePhone", tripPlaces.getPlacePhone());
        values.put("placeRef", tripPlaces.getPlaceRef());
        values.put("plannedDay", tripPlaces.getPlannedDay());
        values.put("ref", tripPlaces.getRef());
        values.put("region", tripPlaces.getRegion());
        values.put("tripId", tripPlaces.getTripId());
        values.put("tripNo", tripPlaces.getTripNo());
        values.put("type", tripPlaces.getType());
        values.put("userDefinedType", tripPlaces.getUserDefinedType());
        values.put("vote", tripPlaces.getVote());
        values.put("openHour", tripPlaces.getOpenHour());
        values.put("locale", tripPlaces.getLocale());
        values.put("category", tripPlaces.getCategory());
        values.put("placeInfo", tripPlaces.getPlaceInfo());
        values.put("createdDate", tripPlaces.getCreatedDate());

        return values;
    }

    /**
     * The caller owns the returned wrapper and must close it.
     */
    private TripPlacesCursorWrapper queryTripPlaces(String whereClause, String[] whereArgs, String orderBy) {
        Cursor cursor = mDatabase.query(
                "tripplaces",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderBy
        );

        return new TripPlacesCursorWrapper(cursor);
    }

    /**
     * Returns null when no row matches; if several match, only the first is returned.
     */
    public TripPlaces getTripPlacesByPlaceNo(Integer placeNo) {

        TripPlacesCursorWrapper cursor = queryTripPlaces(
                "placeNo = " + placeNo.toString(), null, null
        );

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getTripPlace();
        } finally {
            cursor.close();
        }
    }

    public TripPlaces getTripPlacesByInternalId(Integer internalId) {

        TripPlacesCursorWrapper cursor = queryTripPlaces(
                "_id = " + internalId.toString(), null, null
        );

        try {
            if (cursor.getCount() == 0) {

                return null;
            }

            cursor.moveToFirst();
            return cursor.getTripPlace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Places are returned in ascending placeNo order, or as an empty list when none match.
     */
    public List<TripPlaces> getTripPlacesByTripNo(Integer tripNo) {

        TripPlacesCursorWrapper cursor = queryTripPlaces(
                "tripNo = " + tripNo.toString(), null, "placeNo ASC"
        );

        List<TripPlaces> result = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) {
                return result;
            }

            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);
                result.add(cursor.getTripPlace());
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * plannedDay>0 excludes both null and 0, the opposite set of getPollListByTripNo. No order is
     * requested.
     */
    public List<TripPlaces> getPlannedTripPlacesByTripNo(Integer tripNo) {
        TripPlacesCursorWrapper cursor = queryTripPlaces(
                "tripNo = " + tripNo.toString() +
                        " AND plannedDay>0",
                null,
                null
        );

        List<TripPlaces> result = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) {
                return result;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                result.add(cursor.getTripPlace());
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    // get trip places created within 24 hours
    public List<TripPlaces> getTripPlacesCreatedWithin24Hours() {
        long currentTime = System.currentTimeMillis();
        // The window is 86,400,000 ms (24 × 60 × 60 × 1000), counted back from now.
        long trustedDate = currentTime - 60 * 60 * 24 * 1000L;
        Date trustedDateObj = new Date(trustedDate);
        // The cutoff is formatted with the same GMT formatter that parses createdDate below. If
        // either side changes format, every parse fails and no place counts.
        String trustedDateStr = GeneralUtility.getGMTDateTimeFormatter().format(trustedDateObj);

        // createdDate is a formatted string, so the 24-hour filter runs in Java after loading
        // every dated row rather than in SQL.
        TripPlacesCursorWrapper cursor = queryTripPlaces(
                "createdDate IS NOT NULL",
                null,
                null
        );

        List<TripPlaces> tripPlaces = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) {
                return tripPlaces;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                tripPlaces.add(cursor.getTripPlace());
            }

            // keep only the trip places created within 24 hours
            List<TripPlaces> result = new ArrayList<>();
            for (TripPlaces tp : tripPlaces) {
                try {
                    // A row whose createdDate cannot be parsed is dropped from the result without
                    // any error.
                    Date createDate = GeneralUtility.getGMTDateTimeFormatter().parse(tp.getCreatedDate());
                    // The comparison is strictly after the cutoff, so a place created exactly 24
                    // hours ago is not counted.
                    if (createDate.compareTo(trustedDateObj) > 0) {
                        result.add(tp);
                    }
                } catch(ParseException ex) {

                }
            }
            return result;

        } finally {
            cursor.close();
        }
    }

    // true when more than 10 places were created within the last 24 hours
    public boolean isOverCreated() {
        int tpWithin24Hours = getTripPlacesCreatedWithin24Hours().size();
        int limit = 10;
        // The check is strictly greater than the limit: 10 places in the window is allowed, and 11
        // returns true.
        if (tpWithin24Hours > limit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only unplanned places (plannedDay null or 0) are kept, with the highest avgRate first and
     * ties broken by the newest placeNo.
     */
    public List<TripPlaces> getPollListByTripNo(Integer tripNo) {

        TripPlacesCursorWrapper cursor = queryTripPlaces(
                "tripNo = " + tripNo.toString(),
                null,
                "avgRate DESC , placeNo DESC"
        );

        List<TripPlaces> result = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) {
                return result;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                TripPlaces tripPlaces = cursor.getTripPlace();
                if (tripPlaces.getPlannedDay() == null || tripPlaces.getPlannedDay().equals(0)) {
                    result.add(cursor.getTripPlace());
                }
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    public List<TripPlaces> getTripPlacesByPlaceNos(List<String> placeNos) {

        String inClause;

        // A lone empty string returns an empty list without querying. One value uses a single
        // placeholder, and more values use one "?" each. The bound argument count must equal the
        // placeholder count.
        if (placeNos.size() == 1) {
            if (placeNos.get(0).equals("")) {

                return new ArrayList<>();
            }
            inClause = "placeNo=?";
        }
        else {

            inClause = "placeNo IN (" + buildPlaceHolders(placeNos.size()) + ")";
        }

        // Ordering by placeNo gives the ascending stored list that the merge in
        // addOrUpdateTripPlaces(List, Integer) depends on.
        TripPlacesCursorWrapper cursor = queryTripPlaces(
                inClause, placeNos.toArray(new String[0]), "placeNo"
        );

        List<TripPlaces> tripPlaces = new ArrayList<>();

        try {
            tripPlaces = new ArrayList<>();

            Integer count = cursor.getCount();

            if (cursor.getCount() == 0) {

                return tripPlaces;
            }

            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);
                tripPlaces.add(cursor.getTripPlace());
            }

        } finally {

            cursor.close();
        }

        return tripPlaces;
    }

    public List<TripPlaces> getPlacesForTripByPlaceRefs(Set<String> placeRefs, Integer tripNo) {

        String inClause = "";

        // place refs are bound as arguments instead of being quoted into the SQL
        List<String> inArgs = new ArrayList<>();

        Iterator iterator = placeRefs.iterator();

        if (placeRefs.size() == 1) {

            String placeRef = (String) iterator.next();

            if (placeRef.equals("")) {

                return new ArrayList<>();
            }
            else {

                // tripNo is placed into the SQL directly, while each place ref is bound as an
                // argument.
                inClause = "tripNo=" + tripNo.toString() + " AND " +
                        "placeRef=?";
                inArgs.add(placeRef);
            }
        } else {

            // This builds "?,?,?" for three refs, adding them to inArgs in the same iteration
            // order.
            while(iterator.hasNext()) {
                inClause += "?";
                inArgs.add((String) iterator.next());

                if(iterator.hasNext()) {
                    inClause += ",";
                }
            }

            inClause = "tripNo=" + tripNo.toString() + " AND " +
                    "placeRef IN (" + inClause + ")";
        }

        TripPlacesCursorWrapper cursor = queryTripPlaces(
                inClause, inArgs.toArray(new String[0]), "placeNo"
        );

        List<TripPlaces> tripPlaces = new ArrayList<>();

        try {
            tripPlaces = new ArrayList<>();

            Integer count = cursor.getCount();

            if (cursor.getCount() == 0) {

                return tripPlaces;
            }

            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);
                tripPlaces.add(cursor.getTripPlace());
            }

        } finally {

            cursor.close();
        }

        return tripPlaces;
    }

    public TripPlaces copyTripPlaces(TripPlaces original) {
        try {
            // _id is cleared so that storing the copy creates a new row instead of overwriting the
            // original.
            TripPlaces tp = original.clone();
            tp.set_id(null);

            // Null fields get defaults: 0 for numbers and "" for text. The delete flag becomes 0,
            // so later equals(1) checks do not hit null.
            if (tp.getClonedParentPlaceNo() == null)
                tp.setClonedParentPlaceNo(0);

            if (tp.getCountry() == null)
                tp.setCountry("");

            if (tp.getImageUrl() == null)
                tp.setImageUrl("");

            if (tp.getPlaceAddr() == null)
                tp.setPlaceAddr("");

            if (tp.getPlaceNote() == null)
                tp.setPlaceNote("");

            if (tp.getPlacePhone() == null)
                tp.setPlacePhone("");

            if (tp.getPlaceRef() == null)
                tp.setPlaceRef("");

            if (tp.getRef() == null)
                tp.setRef("");

            if (tp.getRegion() == null)
                tp.setRegion("");

            if (tp.getOpenHour() == null)
                tp.setOpenHour("");

            if (tp.getDelete() == null)
                tp.setDelete(0);

            return tp;
        } catch(CloneNotSupportedException e) {
            // Returns null when cloning is unsupported; callers must check.
            return null;
        }
    }

    public void addOrUpdateTripPlaces(TripPlaces tripPlaces) {

        TripPlaces tripPlacesElement;

        if (tripPlaces.get_id() != null) {

            tripPlacesElement = getTripPlacesByInternalId(tripPlaces.get_id());
        } else {

            // Without a local _id, the row is matched by the server placeNo.
            tripPlacesElement = getTripPlacesByPlaceNo(tripPlaces.getPlaceNo());
        }


        boolean isDeleteFromServer = false;

        // Only a delete flag of exactly 1 counts as a server deletion; null or any other value
        // means keep.
        if (tripPlaces.getDelete() != null) {
            int serverDeleteFlag = tripPlaces.getDelete();
            isDeleteFromServer = serverDeleteFlag == 1;
        }

        if (tripPlacesElement != null) {

            if (isDeleteFromServer) {

                // The stored row is deleted through its own _id, not the incoming object.
                deleteTripPlace(tripPlacesElement);
            } else {
                updateTripPlaces(tripPlaces);
            }
        } else {

            // A deletion for a place that is not stored locally does nothing.
            if (!isDeleteFromServer) {

                ContentValues values = getTripPlacesContentValues(tripPlaces);

                mDatabase.beginTransaction();

                mDatabase.insert("tripplaces", null, values);

                mDatabase.setTransactionSuccessful();

                mDatabase.endTransaction();

                // update reference
                TripPlaces added = getTripPlacesByPlaceNo(tripPlaces.getPlaceNo());

                if (added != null) {

                    tripPlaces.set_id(added.get_id());
                }
            }
        }
    }

    public void addOrUpdateTripPlaces(List<TripPlaces> tripPlacesList, Integer tripNo) {

        LogUtils.debug(TAG, "addOrUpdateTripPlaces() tripNo:" + tripNo);

        // debug
        for (TripPlaces tripPlaces : tripPlacesList) {
            LogUtils.debug(TAG, "addOrUpdateTripPlaces() placeNo:" + tripPlaces.getPlaceNo());
            LogUtils.debug(TAG, "addOrUpdateTripPlaces() name:" + tripPlaces.getPlaceName());
            if (tripPlaces.getAssignedEventNo() == null) {
                LogUtils.debug(TAG, "addOrUpdateTripPlaces() assignedEventNo: null");
            } else {
                LogUtils.debug(TAG, "addOrUpdateTripPlaces() assignedEventNo:" + tripPlaces.getAssignedEventNo());
            }

            if (tripPlaces.getPlannedDay() == null) {
                LogUtils.debug(TAG, "addOrUpdateTripPlaces() plannedDay: null");
            } else {
                LogUtils.debug(TAG, "addOrUpdateTripPlaces() plannedDay:" + tripPlaces.getPlannedDay());
            }
            LogUtils.debug(TAG, "addOrUpdateTripPlaces() delete:" + tripPlaces.getDelete());
        }


        Integer size = tripPlacesList.size();

        List<String> inClause = new ArrayList<>();

        for (TripPlaces tripPlaces : tripPlacesList) {

            inClause.add(tripPlaces.getPlaceNo().toString());
        }

        List<TripPlaces> tripPlacesDbList = getTripPlacesByPlaceNos(inClause);

        // resume at this index
        Integer resume = 0;
        List<TripPlaces> pushToDb = new ArrayList<>();
        TripPlaces source;
        TripPlaces destination;

        if (tripPlacesDbList.size() > 0) {

            // looping through the list of incoming trip places
            for (int i = 0 ; i < size; i++) {

                source = tripPlacesList.get(i);
                destination = tripPlacesDbList.get(0);

                // stored place number is bigger, so no place with this number
                // has been added to the device yet; add the incoming place
                if (destination.getPlaceNo() > source.getPlaceNo()) {

                    // getDelete() must be non-null on every incoming place here and below, since
                    // equals is called on it.
                    if (!source.getDelete().equals(1)) {

                        pushToDb.add(source);
                    }
                }
                // incoming place has been added to the device
                else if (destination.getPlaceNo().equals(source.getPlaceNo())) {

                    if (!source.getDelete().equals(1)) {

                        addOrUpdateTripPlaces(source);
                    }
                    else {

                        deleteTripPlace(destination);
                    }

                    // can safely remove place already saved
                    tripPlacesDbList.remove(destination);
                }

                if (tripPlacesDbList.size() == 0) {

                    // The remaining incoming places have no stored counterpart, so they are
                    // handled by the loop below from this index.
                    resume = i + 1;

                    break;
                }

            }
        }


        // If the stored list never empties, resume stays 0 and this loop queues every non-deleted
        // incoming place. addOrUpdateTripPlaces then updates the ones that already exist.
        for (Integer j = resume; j < size; j++) {
            TripPlaces element = tripPlacesList.get(j);

            if (!element.getDelete().equals(1)) {

                pushToDb.add(element);
            }
        }

        addTripPlacesToLocalFromServer(pushToDb);
    }

    /**
     * Entries flagged 1 are skipped; each other entry goes through the single-place upsert, so an
     * existing row is updated rather than duplicated.
     */
    public void addTripPlacesToLocalFromServer(List<TripPlaces> tripPlacesList) {

        for (TripPlaces element : tripPlacesList) {

            if (!element.getDelete().equals(1)) {

                addOrUpdateTripPlaces(element);
            }
        }
    }


    public void updateTripPlaces(TripPlaces tripPlaces) {

        String whereClause;

        if (tripPlaces.get_id() != null) {

            // _id takes precedence; placeNo is used only when no local id is known.
            whereClause = "_id = " + tripPlaces.get_id().toString();
        }
        else {

            whereClause = "placeNo = " + tripPlaces.getPlaceNo().toString();
        }

        TripPlaces tripPlacesElement;

        if (tripPlaces.get_id() != null) {

            tripPlacesElement = getTripPlacesByInternalId(tripPlaces.get_id());
        }
        else {

            tripPlacesElement = getTripPlacesByPlaceNo(tripPlaces.getPlaceNo());
        }

        // do not override if no new value supplied
        if (tripPlacesElement.getPlaceInfo() != null &&
                !tripPlacesElement.getPlaceInfo().equals("")) {

            // An empty or null incoming placeInfo keeps the stored value instead of blanking it.
            if (tripPlaces.getPlaceInfo() == null ||
                    tripPlaces.getPlaceInfo().equals("")) {

                tripPlaces.setPlaceInfo(tripPlacesElement.getPlaceInfo());
            }
        }

        // do not override create date
        if (tripPlacesElement.getCreatedDate() != null &&
                !tripPlacesElement.getCreatedDate().equals("")) {

            tripPlaces.setCreatedDate(tripPlacesElement.getCreatedDate());
        }

        ContentValues values = getTripPlacesContentValues(tripPlaces);

        mDatabase.beginTransaction();

        mDatabase.update("tripplaces", values, whereClause, null);

        mDatabase.setTransactionSuccessful();

        mDatabase.endTransaction();
    }

    public void deleteTripPlace(TripPlaces tripPlaces) {

        String whereClause;

        if (tripPlaces.get_id() != null) {

            whereClause = "_id = " + tripPlaces.get_id().toString();
        }
        else {

            whereClause = "placeNo = " + tripPlaces.getPlaceNo().toString();
        }

        mDatabase.beginTransaction();

        mDatabase.delete("tripplaces", whereClause, null);

        mDatabase.setTransactionSuccessful();

        mDatabase.endTransaction();
    }


    /**
     * count 3 gives "?,?,?".
     */
    private static String buildPlaceHolders(int count) {
        List<String> placeHolders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            placeHolders.add("?");
        }
        return TextUtils.join(",", placeHolders);
    }

    /**
     * Ids are bound as arguments, one placeholder per id.
     */
    public void deleteTripPlaceByIds(List<String> ids) {

        mDatabase.beginTransaction();

        mDatabase.delete("tripplaces",
                "_id IN (" + buildPlaceHolders(ids.size()) + ")",
                ids.toArray(new String[0]));

        mDatabase.setTransactionSuccessful();

        mDatabase.endTransaction();
    }

    //////////////////////// TRIPS ///////////////////////////////

    private static ContentValues getTripsContentValues(Trips trips) {
        ContentValues values = new ContentValues();
        values.put("coEdit", trips.getCoEdit());
        values.put("collectedUserNos", trips.getCollectedUserNos());
        values.put("copiedFromTrip", trips.getCopiedFromTrip());
        values.put("copiedUserNos", trips.getCopiedUserNos());
        values.put("coverPhoto", trips.getCoverPhoto());
        values.put("desc", trips.getDesc());
        values.put("description", trips.getDescription());
        values.put("distanceUnit", trips.getDistanceUnit());
        values.put("hideSystemMsg", trips.getHideSystemMsg());
        values.put("leaderNo", trips.getLeaderNo());
        values.put("loadFrom", trips.getLoadFrom());
        values.put("numberDays", trips.getNumberDays());
        values.put("orderNos", trips.getOrderNos());
        values.put("privacyLevel", trips.getPrivacyLevel());
        values.put("productNo", trips.getProductNo());
        values.put("sharedUserNos", trips.getSharedUserNos());
        values.put("suggestedProducts", trips.getSuggestedProducts());
        values.put("tripCreatedDate", trips.getTripCreatedDate());
        values.put("tripFromDate", trips.getTripFromDate());
        values.put("tripId", trips.getTripId());
        values.put("tripLastSync", trips.getTripLastSync());
        values.put("tripName", trips.getTripName());
        values.put("tripNo", trips.getTripNo());
        values.put("tripStatus", trips.getTripStatus());
        values.put("tripToDate", trips.getTripToDate());
        values.put("viewCount", trips.getViewCount());
        values.put("feedNo", trips.getFeedNo());
        values.put("shareUri", trips.getShareUri());
        values.put("qrInvite", trips.getQrInvite());
        return values;
    }

    /**
     * This differs from getTripsContentValues only by also writing tripAllDataLastSync.
     */
    private static ContentValues getTripsContentValuesWithLastSync(Trips trips) {
        ContentValues values = new ContentValues();
        values.put("coEdit", trips.getCoEdit());
        values.put("collectedUserNos", trips.getCollectedUserNos());
        values.put("copiedFromTrip", trips.getCopiedFromTrip());
        values.put("copiedUserNos", trips.getCopiedUserNos());
        values.put("coverPhoto", trips.getCoverPhoto());
        values.put("desc", trips.getDesc());
        values.put("description", trips.getDescription());
        values.put("distanceUnit", trips.getDistanceUnit());
        values.put("hideSystemMsg", trips.getHideSystemMsg());
        values.put("leaderNo", trips.getLeaderNo());
        values.put("loadFrom", trips.getLoadFrom());
        values.put("numberDays", trips.getNumberDays());
        values.put("orderNos", trips.getOrderNos());
        values.put("privacyLevel", trips.getPrivacyLevel());
        values.put("productNo", trips.getProductNo());
        values.put("sharedUserNos", trips.getSharedUserNos());
        values.put("suggestedProducts", trips.getSuggestedProducts());
        values.put("tripCreatedDate", trips.getTripCreatedDate());
        values.put("tripFromDate", trips.getTripFromDate());
        values.put("tripId", trips.getTripId());
        values.put("tripLastSync", trips.getTripLastSync());
        values.put("tripAllDataLastSync", trips.getTripAllDataLastSync());
        values.put("tripName", trips.getTripName());
        values.put("tripNo", trips.getTripNo());
        values.put("tripStatus", trips.getTripStatus());
        values.put("tripToDate", trips.getTripToDate());
        values.put("viewCount", trips.getViewCount());
        values.put("feedNo", trips.getFeedNo());
        values.put("shareUri", trips.getShareUri());
        values.put("qrInvite", trips.getQrInvite());
        return values;
    }

    private TripsCursorWrapper queryTrips(String whereClause, String[] whereArgs, String orderBy) {
        Cursor cursor = mDatabase.query(
                "trips",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderBy
        );

        return new TripsCursorWrapper(cursor);
    }

    public Trips getTripByTripNo(Integer tripNo) {
        // A negative tripNo is used as a key into the profile's general strings. A stored value
        // other than "" or "0" replaces it, so -3 mapped to "128" queries trip 128.
        if (tripNo < 0) {
            UserProfile myProfile = UserProfile.get(mContext);

            if (!myProfile.getGeneralStrObj(tripNo.toString()).equals("") &&
                    !myProfile.getGeneralStrObj(tripNo.toString()).equals("0")) {

                tripNo = Integer.parseInt(myProfile.getGeneralStrObj(tripNo.toString()));
            }
        }

        TripsCursorWrapper cursor = queryTrips(
                "tripNo = " + tripNo.toString(), null, null
        );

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

    public List<Trips> getMyTrips() {
        String myTrips = getMyInfo().getTrips();
        LogUtils.debug(TAG, "getMyTrips() myTripNos:" + myTrips);
        // Empty segments are dropped, so ";12;-3;;40" yields 12, -3 and 40, each with its own
        // placeholder.
        String[] myTripsArray = myTrips.split(";");

        List<String> myTripsArrayList = new ArrayList<>();
        List<String> placeHolders = new ArrayList<>();

        for(int x = 0; x < myTripsArray.length; x++) {
            if (!myTripsArray[x].equals("")) {
                myTripsArrayList.add(myTripsArray[x]);
                placeHolders.add("?");
            }
        }

        List<Trips> result = new ArrayList<>();

        String[] tripNoArgs = myTripsArrayList.toArray(new String[0]);

        // Trips with negative numbers first, ascending
        TripsCursorWrapper cursor = queryTrips(
                "tripNo IN (" + TextUtils.join(",", placeHolders) + ")" +
                        " AND tripNo < 0 ", tripNoArgs,
                "tripNo ASC"
        );

        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getTrip());
                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        // Then trips with positive numbers, descending
        TripsCursorWrapper cursor1 = queryTrips(
                "tripNo IN (" + TextUtils.join(",", placeHolders) + ")" +
                        " AND tripNo > 0", tripNoArgs,
                "tripNo DESC"
        );

        try {
            if (cursor1.getCount() != 0) {
                cursor1.moveToFirst();
                while (!cursor1.isAfterLast()) {
                    result.add(cursor1.getTrip());
                    cursor1.moveToNext();
                }
            }
        } finally {
            cursor1.close();
        }
        return result;
    }

}
