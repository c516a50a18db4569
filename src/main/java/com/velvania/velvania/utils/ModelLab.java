package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import com.velvania.velvania.database.CancelLogCursorWrapper;
import com.velvania.velvania.database.CollectionsCursorWrapper;
import com.velvania.velvania.database.ExrateCursorWrapper;
import com.velvania.velvania.database.FeedCursorWrapper;
import com.velvania.velvania.model.CancelLog;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.Exrate;
import com.velvania.velvania.model.feed.Feed;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Single access point to the app's SQLite database. It converts model objects to rows and back for
 * cancel logs, collections, exchange rates and feeds.
 */
public class ModelLab {
    private static ModelLab sModelLab;
    private Context mContext;
    private SQLiteDatabase mDatabase;
    private String TAG = "[TA] ModelLab";

    public static HashMap<String, Drawable> defaultTripCovers;

    /**
     * Keeps the application context so the singleton does not hold on to an Activity for the life
     * of the process.
     */
    private ModelLab(Context context) {
        mContext = context.getApplicationContext();
        // open the database once for the singleton
        mDatabase = new VelvaNiaBaseHelper(context)
                .getWritableDatabase();
        // Write-ahead logging lets reads proceed while a write is in progress on this one shared
        // connection.
        mDatabase.enableWriteAheadLogging();
    }

    /**
     * The first call creates the instance and the cover map. Later calls return the same instance
     * and ignore their context.
     */
    public static ModelLab get(Context context) {
        if (sModelLab == null) {
            sModelLab = new ModelLab(context);
            // defaultTripCovers is created only together with the first instance, so it stays
            // empty until get() has run once.
            defaultTripCovers = new HashMap<String, Drawable>();
        }
        return sModelLab;
    }

    /**
     * Empties every listed table but keeps the schema. A null where clause deletes all rows. Each
     * delete runs on its own, so a failure part way leaves the earlier tables already emptied.
     */
    public void deleteAllData() {
        mDatabase.delete("cancellog", null, null);
        mDatabase.delete("collections", null, null);
        mDatabase.delete("exrate", null, null);
        mDatabase.delete("feed", null, null);
        mDatabase.delete("friends", null, null);
        mDatabase.delete("msg", null, null);
        mDatabase.delete("myprofile", null, null);
        mDatabase.delete("orders", null, null);
        mDatabase.delete("product", null, null);
        mDatabase.delete("review", null, null);
        mDatabase.delete("routecache", null, null);
        mDatabase.delete("seller", null, null);
        mDatabase.delete("serverqueue", null, null);
        mDatabase.delete("serverqueue", null, null);
        mDatabase.delete("transactions", null, null);
        mDatabase.delete("tripcomments", null, null);
        mDatabase.delete("tripevents", null, null);
        mDatabase.delete("tripmates", null, null);
        mDatabase.delete("tripplaces", null, null);
        mDatabase.delete("trips", null, null);
        mDatabase.delete("venuecache", null, null);
        mDatabase.delete("venuephotoandreviewcache", null, null);

        mDatabase.delete("timestamps", null, null);
        mDatabase.delete("affiliates", null, null);
        mDatabase.delete("coupon", null, null);
        mDatabase.delete("serverqueuefile", null, null);
        mDatabase.delete("files", null, null);
    }

    ////
    /// check whether a column exists in a table
    ////
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // Query no rows, only the column names
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() will return the index of the column named "columnToCheck"
            // If the index is -1, the column name does not exist
            int colIndex = mCursor.getColumnIndex(columnToCheck);
            if (colIndex != -1) {
                return (true);
            }
            // Else
            return (false);
        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
            return (false);
        } finally {
            // The cursor is closed on every path, including the early returns above.
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Running this more than once is harmless because the column is added only when the check says
     * it is absent. myprofile must exist: if it does not, the check reports false and the ALTER
     * statement fails.
     */
    public void addHeadPhotoColumnIfNotExist() {
        boolean exists = existsColumnInTable(mDatabase, "myprofile", "headPhoto");

        if (!exists) {
            // The column is declared without a type, so SQLite gives it no type affinity and
            // stores values as given.
            String queryStr = "ALTER TABLE myprofile ADD COLUMN headPhoto";
            mDatabase.execSQL(queryStr);
        }
    }

    ///////////////////////////////////////////
    // Convert ModelData to ContentValues
    ///////////////////////////////////////////

    private static ContentValues getCancelLogContentValues(CancelLog cancelLog) {
        ContentValues values = new ContentValues();

        values.put("cancelNo", cancelLog.getCancelNo());
        values.put("cancelReason", cancelLog.getCancelReason());
        values.put("cancelTime", cancelLog.getCancelTime());
        values.put("log", cancelLog.getLog());
        values.put("orderNo", cancelLog.getOrderNo());
        values.put("priceSpec", cancelLog.getPriceSpec());
        values.put("quantity", cancelLog.getQuantity());
        values.put("refund", cancelLog.getRefund());
        values.put("status", cancelLog.getStatus());
        values.put("stpChId", cancelLog.getStpChId());
        values.put("transNo", cancelLog.getTransNo());

        return values;
    }

    //////////////
    // CancelLog
    private CancelLogCursorWrapper queryCancelLog(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "cancellog",
                null, // null selects all columns
                whereClause,
                whereArgs,
                null,  // groupBy
                null,   // having
                null   // orderBy
        );
        return new CancelLogCursorWrapper(cursor);
    }

    public CancelLog getCancelLogByCancelNo(Integer cancelNo) {
        // cancelNo must be non-null. If several rows share the number, only the first one returned
        // is used.
        CancelLogCursorWrapper cursor = queryCancelLog("cancelNo = " + cancelNo.toString(), null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getCancelLog();
        } finally {
            cursor.close();
        }
    }

    /**
     * cancelNo is the key: an existing row is overwritten with every column, otherwise a new row
     * is inserted.
     */
    public void addOrUpdateCancelLog(CancelLog cancelLog) {
        CancelLog localEntity = getCancelLogByCancelNo(cancelLog.getCancelNo());

        if (localEntity != null) {
            //update
            updateCancelLog(cancelLog);
        } else {
            //add
            ContentValues values = getCancelLogContentValues(cancelLog);

            mDatabase.beginTransaction();
            mDatabase.insert("cancellog", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }

    public void updateCancelLog(CancelLog cancelLog) {
        ContentValues values = getCancelLogContentValues(cancelLog);

        mDatabase.beginTransaction();
        mDatabase.update("cancellog",
                values,
                "cancelNo = " + cancelLog.getCancelNo().toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    ///////////////
    /// Collections
    private static ContentValues getCollectionsContentValues(Collections collections) {
        ContentValues values = new ContentValues();

        values.put("collectionNo", collections.getCollectionNo());
        values.put("collectionType", collections.getCollectionType());
        values.put("collectorNo", collections.getCollectorNo());
        values.put("country", collections.getCountry());
        values.put("creatorNo", collections.getCreatorNo());
        // The two description columns are kept equal: desc wins when set, otherwise description is
        // used. Example: desc "a" and description "b" store "a" in both; desc null and description
        // "b" store "b" in both; both null store NULL in both.
        if (collections.getDesc() != null) {
            values.put("desc", collections.getDesc());
            values.put("description", collections.getDesc());
        } else if (collections.getDescription() != null) {
            values.put("desc", collections.getDescription());
            values.put("description", collections.getDescription());
        } else {
            values.put("desc", collections.getDesc());
            values.put("description", collections.getDescription());
        }
        values.put("feedNo", collections.getFeedNo());
        values.put("lat", collections.getLat());
        values.put("log", collections.getLog());
        values.put("openHour", collections.getOpenHour());
        values.put("photo", collections.getPhoto());
        values.put("placeAddr", collections.getPlaceAddr());
        values.put("placeName", collections.getPlaceName());
        values.put("placeNo", collections.getPlaceNo());
        values.put("placeNote", collections.getPlaceNote());
        values.put("placePhone", collections.getPlacePhone());
        values.put("placeRef", collections.getPlaceRef());
        values.put("productNo", collections.getProductNo());
        values.put("ref", collections.getRef());
        values.put("region", collections.getRegion());
        values.put("title", collections.getTitle());
        values.put("tripId", collections.getTripId());
        values.put("tripNo", collections.getTripNo());
        values.put("type", collections.getType());
        values.put("userDefinedType", collections.getUserDefinedType());

        values.put("affiliateUrl", collections.getAffiliateUrl());
        values.put("placeInfo", collections.getPlaceInfo());

        return values;
    }

    /**
     * A null orderBy leaves the row order to SQLite.
     */
    private CollectionsCursorWrapper queryCollections(String whereClause, String[] whereArgs, String orderBy) {
        Cursor cursor = mDatabase.query(
                "collections",
                null, // null selects all columns
                whereClause,
                whereArgs,
                null,  // groupBy
                null,   // having
                orderBy   // orderBy
        );
        return new CollectionsCursorWrapper(cursor);
    }

    public Collections getCollectionByCollectionNo(Integer collectionNo) {
        // Only the first matching row is returned. null means no row has this number.
        CollectionsCursorWrapper cursor = queryCollections("collectionNo = " + collectionNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getCollection();
        } finally {
            cursor.close();
        }
    }

    // get my saved collections of a type
    public List<Collections> getMyCollectionsForType(Integer type) {
        List<Collections> collections = new ArrayList<>();
        CollectionsCursorWrapper cursor;

        // 1. collections with no < 0, ascending
        cursor = queryCollections("collectionNo < 0 AND " +
                "collectionType = " + type.toString(), null, "collectionNo ASC");
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Collections collection = cursor.getCollection();
                    collections.add(collection);

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        // 2. collections with no > 0, descending
        cursor = queryCollections("collectionNo > 0 AND " +
                "collectionType = " + type.toString(), null, "collectionNo DESC");
        try {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Collections collection = cursor.getCollection();
                    collections.add(collection);

                    cursor.moveToNext();
                }
            }
        } finally {
            cursor.close();
        }

        return collections;
    }

    // get a collection by its _id in local db
    public Collections getCollectionByInternalId(Integer _id) {
        // _id is the local row id, separate from the collectionNo key.
        String selectionStr = "_id = " + _id.toString();
        CollectionsCursorWrapper cursor = queryCollections(selectionStr, null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getCollection();
        } finally {
            cursor.close();
        }
    }

    // delete a collection
    public void deleteCollection(Collections collection) {
        // A delete by _id is preferred; collectionNo is used only when _id is null. One of the two
        // must be set.
        String selectionStr = "";
        if (collection.get_id() != null) {
            selectionStr = "_id = " + collection.get_id().toString();
        } else {
            selectionStr = "collectionNo = " + collection.getCollectionNo().toString();
        }

        mDatabase.beginTransaction();
        mDatabase.delete("collections",
                selectionStr,
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * The row is matched by _id when the object has one, otherwise by collectionNo.
     */
    public void addOrUpdateCollections(Collections collections) {
        Collections localEntity = null;
        if (collections.get_id() != null) {
            localEntity = getCollectionByInternalId(collections.get_id());
        } else {
            localEntity = getCollectionByCollectionNo(collections.getCollectionNo());
        }
        if (localEntity != null) {
            //update
            updateCollections(collections);
        } else {
            //add
            ContentValues values = getCollectionsContentValues(collections);
            mDatabase.beginTransaction();
            mDatabase.insert("collections", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();

            // After an insert, the row is read back by collectionNo so the caller's object gets
            // its local _id. So collectionNo must be non-null here even when _id was set. If
            // several rows share that number, the _id of the first row returned is used.
            Collections newCollection = getCollectionByCollectionNo(collections.getCollectionNo());
            if (newCollection != null) {
                collections.set_id(newCollection.get_id());
            }
        }

    }

    /**
     * All columns are overwritten, in the row chosen by _id first and by collectionNo otherwise.
     */
    public void updateCollections(Collections collections) {
        ContentValues values = getCollectionsContentValues(collections);
        String selectionStr = "";
        if (collections.get_id() != null) {
            selectionStr = "_id = " + collections.get_id().toString();
        } else {
            selectionStr = "collectionNo = " + collections.getCollectionNo().toString();
        }

        mDatabase.beginTransaction();
        mDatabase.update("collections",
                values,
                selectionStr,
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    //////////////
    // Exrate
    private static ContentValues getExrateContentValues(Exrate exrate) {
        ContentValues values = new ContentValues();

        values.put("exrateNo", exrate.getExrateNo());
        values.put("updatedTime", exrate.getUpdatedTime());
        values.put("currency", exrate.getCurrency());
        values.put("rate", exrate.getRate());

        return values;
    }

    private ExrateCursorWrapper queryExrate(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "exrate",
                null, // null selects all columns
                whereClause,
                whereArgs,
                null,  // groupBy
                null,   // having
                null   // orderBy
        );
        return new ExrateCursorWrapper(cursor);
    }

    public Exrate getExrateByRateNo(Integer exrateNo) {
        ExrateCursorWrapper cursor = queryExrate("exrateNo = " + exrateNo.toString(), null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getExrate();
        } finally {
            cursor.close();
        }
    }

    public Exrate getExrateByCurrencyString(String currencyString) {
        // The currency is bound as an argument and matched exactly. Only the first matching row is
        // returned.
        ExrateCursorWrapper cursor = queryExrate("currency = ?", new String[]{currencyString});
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getExrate();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every row whose currency equals either string, in no defined order. Example: "USD"
     * and "JPY" normally give two rows. Passing the same string twice still returns each matching
     * row once.
     */
    public List<Exrate> getExrateByTwoCurrencyString(String currencyString1, String currencyString2) {
        ExrateCursorWrapper cursor = queryExrate(
                "currency = ? OR " +
                        "currency = ?",
                new String[]{currencyString1, currencyString2});

        List<Exrate> exrates = new ArrayList<>();
        try {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Exrate exrate = cursor.getExrate();
                exrates.add(exrate);
            }
        } finally {
            cursor.close();
        }

        return exrates;
    }

    /**
     * exrateNo is the key and must be non-null.
     */
    public void addOrUpdateExrate(Exrate exrate) {
        Exrate localEntity = getExrateByRateNo(exrate.getExrateNo());

        if (localEntity != null) {
            //update
            updateExrate(exrate);
        } else {
            //add
            ContentValues values = getExrateContentValues(exrate);
            mDatabase.beginTransaction();
            mDatabase.insert("exrate", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }

    public void updateExrate(Exrate exrate) {
        ContentValues values = getExrateContentValues(exrate);

        mDatabase.beginTransaction();
        mDatabase.update("exrate",
                values,
                "exrateNo = " + exrate.getExrateNo().toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    //////////////
    // Feed
    private static ContentValues getFeedContentValues(Feed feed) {
        ContentValues values = new ContentValues();

        values.put("collectedUserNos", feed.getCollectedUserNos());
        values.put("commentNos", feed.getCommentNos());
        values.put("feedContentType", feed.getFeedContentType());
        values.put("feedNo", feed.getFeedNo());
        values.put("feedText", feed.getFeedText());
        values.put("feedType", feed.getFeedType());
        values.put("forFeedNo", feed.getForFeedNo());
        values.put("forTripStatus", feed.getForTripStatus());
        values.put("hidden", feed.getHidden());
        values.put("lastSyncTime", feed.getLastSyncTime());
        values.put("likeUsers", feed.getLikeUsers());
        values.put("location", feed.getLocation());
        values.put("postedTime", feed.getPostedTime());
        values.put("posterName", feed.getPosterName());
        values.put("posterPhoto", feed.getPosterPhoto());
        values.put("privacyLevel", feed.getPrivacyLevel());
        values.put("productNo", feed.getProductNo());
        values.put("relatedFeeds", feed.getRelatedFeeds());
        values.put("tripNo", feed.getTripNo());
        values.put("userNo", feed.getUserNo());
        values.put("authorNo", feed.getAuthorNo());

        return values;
    }

    private FeedCursorWrapper queryFeeds(String whereClause, String[] whereArgs, String orderBy) {
        Cursor cursor = mDatabase.query(
                "feed",
                null, // null selects all columns
                whereClause,
                whereArgs,
                null,  // groupBy
                null,   // having
                orderBy   // orderBy
        );
        return new FeedCursorWrapper(cursor);
    }

    public Feed getFeedByFeedNo(Integer feedNo) {
        FeedCursorWrapper cursor = queryFeeds("feedNo = " + feedNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getFeed();
        } finally {
            cursor.close();
        }
    }

    /**
     * Both numbers must be non-null. The row order is left to SQLite.
     */
    public List<Feed> getFeedsByUserNoAndTripNo(Integer userNo, Integer tripNo) {
        String selectionStr = "";
        selectionStr = "userNo = " + userNo.toString() + " AND " +
                "tripNo = " + tripNo.toString();
        FeedCursorWrapper cursor = queryFeeds(selectionStr, null, null);
        try {
            List<Feed> myFeeds = new ArrayList<>();

            if (cursor.getCount() == 0) {
                return myFeeds;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Feed feed = cursor.getFeed();
                myFeeds.add(feed);
            }

            return myFeeds;
        } finally {
            cursor.close();
        }
    }

    /**
     * A NULL hidden value counts as visible. Feeds come newest feedNo first.
     */
    public List<Feed> getUnHiddenFeedsByTripNo(Integer tripNo) {
        String selectionStr = "tripNo = " + tripNo.toString() + " AND" +
                " (hidden IS NULL OR " +
                "hidden = 0 )";
        FeedCursorWrapper cursor = queryFeeds(selectionStr, null, "feedNo DESC");
        try {
            List<Feed> tripFeeds = new ArrayList<>();

            if (cursor.getCount() == 0) {
                return tripFeeds;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Feed feed = cursor.getFeed();
                tripFeeds.add(feed);
            }

            return tripFeeds;
        } finally {
            cursor.close();
        }
    }

    /**
     * The feed itself comes first, followed by its comments in posting order. The list is empty
     * when the feed is not stored.
     */
    public List<Feed> getFeedAndComment(Integer feedNo) {
        List<Feed> result = new ArrayList<>();
        Feed feed = getFeedByFeedNo(feedNo);
        if (feed != null) {
            result.add(feed);

            List<Feed> comments = getFeedCommentsWithFeedNo(feedNo);
            if (comments != null && comments.size() > 0) {
                result.addAll(comments);
            }
        }

        return result;
    }

    /**
     * Comments are feed rows whose forFeedNo points at the given feed, oldest first.
     */
    public List<Feed> getFeedCommentsWithFeedNo(Integer feedNo) {
        FeedCursorWrapper cursor = queryFeeds("forFeedNo = " + feedNo.toString(), null, "postedTime ASC");
        try {
            List<Feed> feeds = new ArrayList<>();

            if (cursor.getCount() == 0) {
                return feeds;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Feed feed = cursor.getFeed();
                feeds.add(feed);
            }

            return feeds;
        } finally {
            cursor.close();
        }
    }

    public List<Feed> getRelatedFeedsWithFeedNo(Integer feedNo) {
        Feed feed = getFeedByFeedNo(feedNo);
        List<Feed> feeds = new ArrayList<>();
        // A missing feed or an absent relatedFeeds value gives an empty list without querying.
        if (feed == null || feed.getRelatedFeeds() == null) {
            return feeds;
        }
        // relatedFeeds holds feed numbers separated by ";". Example: "12;15" gives two
        // placeholders bound to "12" and "15", and results come in postedTime order. An empty
        // string gives one placeholder bound to "".
        String[] feedNos = feed.getRelatedFeeds().split(";");

        FeedCursorWrapper cursor = queryFeeds("feedNo IN (" + makePlaceholders(feedNos.length) + ")", feedNos, "postedTime ASC");
        try {
            if (cursor.getCount() == 0) {
                return feeds;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Feed theFeed = cursor.getFeed();
                feeds.add(theFeed);
            }

            return feeds;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the filter from the display type. myUserNo is read only for MyWall and
     * velvaNiaUserNo only for VelvaNia, so the other types may pass null for them. A type
     * matching no branch leaves the filter empty, and the query then returns every feed row,
     * hidden ones included. Results come newest feedNo first.
     */
    public ArrayList<Feed> getFeedsWithFeedDisplayType(
            Integer feedDisplayType,
            Integer myUserNo,
            Integer velvaNiaUserNo) {

        ArrayList<Feed> feedItems = new ArrayList<>();

        String filterStr = "";

        if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_Feed)) {
            filterStr = "(feedType=1 OR feedType=4)";
            filterStr += " AND (hidden IS NULL OR " +
                    "hidden = 0)";
        } else if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_MyWall)) {
            filterStr = "feedType=1";
            filterStr += " AND (hidden IS NULL OR " +
                    "hidden = 0)";

            filterStr += " AND userNo=" + myUserNo.toString();
        } else if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_VelvaNia)) {
            filterStr = "feedType=1";
            filterStr += " AND (hidden IS NULL OR " +
                    "hidden = 0)";

            filterStr += " AND userNo=" + velvaNiaUserNo.toString();
        } else if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_FeaturedTrip)) {
            filterStr = "feedType=1";
            filterStr += " AND (hidden IS NULL OR " +
                    "hidden = 0)";

            filterStr += " AND forTripStatus=3";
        } else if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_TripArticle)) {
            filterStr = "feedType=1";
            filterStr += " AND (hidden IS NULL OR " +
                    "hidden = 0)";

            filterStr += " AND feedContentType=1";
        } else if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_Product)) {
            filterStr = "feedType=1";
            filterStr += " AND (hidden IS NULL OR " +
                    "hidden = 0)";

            filterStr += " AND productNo>" + "0";
        }

        String orderByStr = "feedNo DESC";
        FeedCursorWrapper cursor = queryFeeds(filterStr, null, orderByStr);

        try {
            if (cursor.getCount() == 0) {
                return feedItems;
            }

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Feed feed = cursor.getFeed();

                feedItems.add(feed);
            }
            return feedItems;
        } finally {
            cursor.close();
        }
    }

    /**
     * Applies a batch of feeds from the server in list order. Rows with delete == 1 are removed,
     * and every other row is added or updated. A null list does nothing.
     */
    public void saveFeedsToFeedsTable(ArrayList<Feed> inFeeds) {
        if (inFeeds == null) return;

        for (Feed feed : inFeeds) {
            Feed localEntity = getFeedByFeedNo(feed.getFeedNo());
            // The delete flag is checked before the upsert so that a feed marked deleted is
            // removed, not written back.
            if (localEntity != null && feed.getDelete() != null && feed.getDelete() == 1) {
                //delete
                deleteFeedByFeedNo(localEntity.getFeedNo());
                continue;
            }

            // A feed marked deleted that has no local row is skipped, so it is never inserted.
            if (feed.getDelete() != null && feed.getDelete() == 1) {
                //not an item you need to handle since it doesn't exist locally
                continue;
            }

            // Every feed that is kept also passes its poster's number, photo and name on to the
            // friends record.
            addOrUpdateFeed(feed);
            addOrUpdateSimpleUserInfoFromServerToFriendTable(feed.getUserNo(), feed.getPosterPhoto(), feed.getPosterName());
        }
    }

    public void deleteFeedByFeedNo(Integer feedNo) {
        mDatabase.beginTransaction();
        mDatabase.delete("feed",
                "feedNo = " + feedNo.toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * The numbers are passed as strings and bound one per placeholder.
     */
    public void deleteFeedByFeedNos(List<String> feedNos) {
        mDatabase.beginTransaction();
        mDatabase.delete("feed",
                "feedNo IN (" + makePlaceholders(feedNos.size()) + ")",
                feedNos.toArray(new String[0]));
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Builds a comma-separated list of "?" marks so each value is bound, not concatenated.
     * Example: 3 gives "?,?,?" and 0 gives "".
     */
    private static String makePlaceholders(int count) {
        String[] marks = new String[count];
        for (int i = 0; i < count; i++) {
            marks[i] = "?";
        }
        return TextUtils.join(",", marks);
    }

    /**
     * Removes every row of the feed table only; other tables are untouched.
     */
    public void deleteAllFeeds() {
        String whereClause = "delete from feed";

        mDatabase.beginTransaction();
        mDatabase.execSQL(whereClause);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

}
