/*
 * Maps the app's model objects to and from rows of one local SQLite database, and adds the sync
 * and bookkeeping rules on top of those rows. A single ModelLab, reached through get(), holds the
 * only writable handle. Every table follows one pattern: a static converter builds ContentValues,
 * a private query helper wraps a Cursor in a typed wrapper, lookups return one object or a list,
 * and add-or-update methods look a row up first to choose between insert and update. Server data
 * enters through parse and merge methods that apply delete flags, save related users and trip
 * mates, update counters kept in UserProfile and send local broadcasts. Lists such as friends or
 * trips live in the profile as ";"-separated number strings that these methods split, filter and
 * rebuild, and each write runs in its own short transaction.
 */
package com.velvania.velvania.utils;

import com.velvania.velvania.BuildConfig;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.velvania.velvania.GlideApp;
import com.velvania.velvania.database.AffiliatesCursorWrapper;
import com.velvania.velvania.database.CancelLogCursorWrapper;
import com.velvania.velvania.database.CollectionsCursorWrapper;
import com.velvania.velvania.database.CouponCursorWrapper;
import com.velvania.velvania.database.ExrateCursorWrapper;
import com.velvania.velvania.database.FeedCursorWrapper;
import com.velvania.velvania.database.FilesCursorWrapper;
import com.velvania.velvania.database.FriendsCursorWrapper;
import com.velvania.velvania.database.MsgCursorWrapper;
import com.velvania.velvania.database.MyProfileCursorWrapper;
import com.velvania.velvania.database.OrderCursorWrapper;
import com.velvania.velvania.database.ProductCursorWrapper;
import com.velvania.velvania.database.ReviewCursorWrapper;
import com.velvania.velvania.database.RouteCacheCursorWrapper;
import com.velvania.velvania.database.SellerCursorWrapper;
import com.velvania.velvania.database.ServerQueueCursorWrapper;
import com.velvania.velvania.database.ServerQueueFileCursorWrapper;
import com.velvania.velvania.database.TimestampsCursorWrapper;
import com.velvania.velvania.database.TransactionCursorWrapper;
import com.velvania.velvania.database.TripCommentsCursorWrapper;
import com.velvania.velvania.database.TripEventsCursorWrapper;
import com.velvania.velvania.database.TripMatesCursorWrapper;
import com.velvania.velvania.database.TripPlacesCursorWrapper;
import com.velvania.velvania.database.TripsCursorWrapper;
import com.velvania.velvania.database.VenueCacheCursorWrapper;
import com.velvania.velvania.database.VenuePhotoAndReviewCacheCursorWrapper;
import com.velvania.velvania.model.Affiliates;
import com.velvania.velvania.model.CancelLog;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.Exrate;
import com.velvania.velvania.model.Files;
import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Order;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.Review;
import com.velvania.velvania.model.RouteCache;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.ServerQueue;
import com.velvania.velvania.model.ServerQueueFile;
import com.velvania.velvania.model.Timestamps;
import com.velvania.velvania.model.Transaction;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.VenueCache;
import com.velvania.velvania.model.VenuePhotoAndReviewCache;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.network.CreateCollectionResponse;
import com.velvania.velvania.model.network.GetPlaceInfosResponse;
import com.velvania.velvania.model.network.MateSyncTime;
import com.velvania.velvania.model.network.MsgResponse;
import com.velvania.velvania.model.network.MsgUser;
import com.velvania.velvania.model.network.ShareTripResponse;
import com.velvania.velvania.networkservice.ServerComm;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ModelLab {
    /**
     * The one shared instance. get() creates it lazily and never replaces it, so every caller in
     * the process works through the same database handle and sees the other callers' writes at
     * once.
     */
    private static ModelLab sModelLab;
    /**
     * Holds the application context, not the caller's, so the long-lived singleton does not keep
     * an activity alive. It is used for UserProfile lookups, local broadcasts, file paths,
     * ServerComm and Glide image loading.
     */
    private Context mContext;
    /**
     * Opened once in the constructor and never closed here. Every query and every write in the
     * class goes through this handle, so all transactions begin and end on the same connection.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Log tag passed to the LogUtils and Log calls in this class, so that their debug output can
     * be filtered by one value.
     */
    private String TAG = "[TA] ModelLab";

    /**
     * Drawable cache keyed by string. It is created empty together with the singleton on the first
     * get() call, and it is public and static, so any class can read or fill it; the shown code
     * only creates it.
     */
    public static HashMap<String, Drawable> defaultTripCovers;

    private ModelLab(Context context) {
        // Only the application context is stored, but the helper below is built with the context
        // passed in; it is used only to open the database and is not kept.
        mContext = context.getApplicationContext();
        // open the database once for the singleton
        mDatabase = new VelvaNiaBaseHelper(context)
                .getWritableDatabase();
        // Write-ahead logging lets queries from other threads read the database while a write
        // transaction is open, instead of waiting on a single lock. This matters because the many
        // short begin/end transactions in this class would otherwise block readers each time.
        mDatabase.enableWriteAheadLogging();
    }

    /**
     * Returns the singleton and creates it, together with the empty defaultTripCovers map, on the
     * first call. Later calls ignore the context they pass, since the stored application context
     * is reused.
     */
    public static ModelLab get(Context context) {
        if (sModelLab == null) {
            sModelLab = new ModelLab(context);
            defaultTripCovers = new HashMap<String, Drawable>();
        }
        return sModelLab;
    }

    /**
     * Empties each listed table while keeping the schema, for example when all local data must go.
     * Each delete commits on its own, so an exception partway through leaves the earlier tables
     * empty and the later ones untouched.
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
        // The cursor is declared outside the try so that the finally block can close it on every
        // path, including the early returns from the try and catch blocks. Any failure, such as a
        // missing table, is logged and reported as false, so a caller cannot tell a missing column
        // from a missing table.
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
            if (mCursor != null) mCursor.close();
        }
    }

    /**
     * Adds the headPhoto column to myprofile when an older database lacks it. Checking first makes
     * repeated calls harmless, since SQLite's ALTER TABLE ADD COLUMN fails when the column already
     * exists. The new column has no declared type, which SQLite accepts, and existing rows get
     * NULL in it.
     */
    public void addHeadPhotoColumnIfNotExist() {
        boolean exists = existsColumnInTable(mDatabase, "myprofile", "headPhoto");

        if (!exists) {
            String queryStr = "ALTER TABLE myprofile ADD COLUMN headPhoto";
            mDatabase.execSQL(queryStr);
        }
    }

    ///////////////////////////////////////////
    // Convert ModelData to ContentValues
    ///////////////////////////////////////////

    private static ContentValues getCancelLogContentValues(CancelLog cancelLog) {
        // Copies each CancelLog field into the column of the same name. A null getter is stored as
        // SQL NULL, so an update built from these values also clears any column whose field is
        // unset in the object, rather than keeping the stored value. The same holds for every
        // converter in this class.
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
        // Returns a wrapper around an open cursor. The caller owns the cursor and must close it,
        // as each lookup here does in a finally block; otherwise the cursor stays open.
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
        // cancelNo is appended to the SQL as text rather than bound, and a null cancelNo throws
        // NullPointerException before the query runs. If several rows share the number, only the
        // first row returned is used.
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

    public void addOrUpdateCancelLog(CancelLog cancelLog) {
        // The lookup by cancelNo and the later insert or update run in separate transactions, so
        // the pair is not atomic. An existing row is overwritten in full by updateCancelLog;
        // otherwise the values are inserted as a new row.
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
        // Matches on cancelNo alone, so every row carrying that number receives the same values.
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
        // Whichever of desc and description is set, checking desc first, is written to both
        // columns, so readers of either column see the same text. For example, desc "A" with
        // description "B" stores "A" twice, and desc null with description "B" stores "B" twice.
        // When both are null, both columns become NULL.
        ContentValues values = new ContentValues();

        values.put("collectionNo", collections.getCollectionNo());
        values.put("collectionType", collections.getCollectionType());
        values.put("collectorNo", collections.getCollectorNo());
        values.put("country", collections.getCountry());
        values.put("creatorNo", collections.getCreatorNo());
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
     * Unlike the cancel-log helper, this one takes an orderBy, which getMyCollectionsForType uses
     * to sort locally created and server collections differently.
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
        // Builds the list in two passes: locally created collections with negative numbers come
        // first in ascending order, then server collections with positive numbers, highest first.
        // For numbers -3, -1, 8 and 15 the result order is -3, -1, 15, 8. A collectionNo of 0
        // matches neither pass and is left out.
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
        // _id is the local row id that SQLite assigns, independent of the server's collectionNo.
        // It identifies one row even when two rows share a collectionNo.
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
        String selectionStr = "";
        // Prefers the local _id, which pins exactly one row. Without an _id, every row with the
        // same collectionNo is removed.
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

    public void addOrUpdateCollections(Collections collections) {
        Collections localEntity = null;
        // Chooses the lookup key the same way as deleteCollection: the _id when the object came
        // from the database, otherwise the collectionNo. The key chosen here must match the one
        // updateCollections uses, or an update could target no row.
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

            // After an insert, the object's _id is filled by looking the new row up by
            // collectionNo, so later updates and deletes through this same object target that row
            // by id. If another row already had the same collectionNo, the id of whichever row the
            // query returns first is taken.
            Collections newCollection = getCollectionByCollectionNo(collections.getCollectionNo());
            if (newCollection != null) {
                collections.set_id(newCollection.get_id());
            }
        }

    }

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
        // The currency code is bound as an argument rather than concatenated, so any text,
        // including quotes, is matched literally. The first matching row is returned.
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

    public List<Exrate> getExrateByTwoCurrencyString(String currencyString1, String currencyString2) {
        // Returns the rows for either code in database order, not in argument order. A code with
        // no stored rate adds nothing, and passing the same code twice still returns each matching
        // row once, since the OR is evaluated per row.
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

    public void addOrUpdateExrate(Exrate exrate) {
        // Only exrateNo decides between insert and update; the currency column is not a key here,
        // so a rate arriving under a new number adds a row even when a row for that currency
        // exists.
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
        // Copies the feed's columns one to one. The delete flag that saveFeedsToFeedsTable reads
        // from incoming feeds has no column here and is never stored.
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

    public List<Feed> getFeedsByUserNoAndTripNo(Integer userNo, Integer tripNo) {
        String selectionStr = "";
        // Both numbers are appended directly to the SQL, so neither may be null. The result
        // follows database order; deleteTripsAndRelated uses it to collect the current user's
        // feeds for one trip.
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

    public List<Feed> getUnHiddenFeedsByTripNo(Integer tripNo) {
        // Rows whose hidden column is NULL count as visible, as do rows holding 0. The OR is
        // wrapped in parentheses so that it cannot loosen the tripNo condition. Results come
        // newest feedNo first.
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
     * Returns the feed followed by its comments in posting order. An unknown feedNo gives an empty
     * list, so comments are never returned without their parent.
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

    public List<Feed> getFeedCommentsWithFeedNo(Integer feedNo) {
        // Comments are feed rows whose forFeedNo points at the parent. They are sorted by the
        // postedTime text, which gives time order only when every value uses the same fixed-width
        // format.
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
        if (feed == null || feed.getRelatedFeeds() == null) {
            return feeds;
        }
        // relatedFeeds holds feed numbers separated by ";". For example "31;44" gives the two
        // bound arguments "31" and "44", and each placeholder casts its text to an integer so that
        // it compares equal to the stored numbers. A trailing ";" adds no element, since
        // String.split drops trailing empty strings.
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

        // The general feed accepts feed types 1 and 4; every other display type starts from type 1
        // and adds one more condition. Each branch repeats the visible-only test, so hidden rows
        // never appear for a recognised type.
        if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_Feed)) {
            filterStr = "(feedType=1 OR feedType=4)";
            filterStr += " AND (hidden IS NULL OR " +
                    "hidden = 0)";
        } else if (feedDisplayType.equals(ModelConstants.FeedDisplayStatus_MyWall)) {
            // myUserNo is appended to the SQL, so it must be non-null for this branch; this is the
            // only branch that reads it.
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
            // Keeps type-1 feeds whose forTripStatus is 3; other trip statuses are left out.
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

            // A productNo above 0 marks a feed linked to a product; NULL and 0 both fail the
            // comparison.
            filterStr += " AND productNo>" + "0";
        }

        // Newest first by feed number, for every display type.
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
     * Applies a server batch one feed at a time, so an exception partway leaves the earlier feeds
     * saved. A null list does nothing.
     */
    public void saveFeedsToFeedsTable(ArrayList<Feed> inFeeds) {
        if (inFeeds == null) return;

        for (Feed feed : inFeeds) {
            Feed localEntity = getFeedByFeedNo(feed.getFeedNo());
            if (localEntity != null && feed.getDelete() != null && feed.getDelete() == 1) {
                //delete
                deleteFeedByFeedNo(localEntity.getFeedNo());
                continue;
            }

            if (feed.getDelete() != null && feed.getDelete() == 1) {
                //not an item you need to handle since it doesn't exist locally
                continue;
            }

            addOrUpdateFeed(feed);
            // Every feed that is kept also refreshes its poster's row in the friends table with
            // the poster's number, photo and name. That call also starts a local download of the
            // poster photo, so a large batch can start many downloads.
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
     * Feed numbers arrive as strings and are bound, and each placeholder from makePlaceholders
     * casts its argument to an integer to match the stored numbers.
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
     * Builds count placeholders joined by commas. For count 3 the result is "CAST(? AS
     * INTEGER),CAST(? AS INTEGER),CAST(? AS INTEGER)", to be paired with a whereArgs array of the
     * same length.
     */
    private static String makePlaceholders(int count) {
        String[] marks = new String[count];
        // The number columns have no declared type, so a bound text argument must be cast to match them.
        for (int i = 0; i < count; i++) {
            marks[i] = "CAST(? AS INTEGER)";
        }
        return TextUtils.join(",", marks);
    }

    public void deleteAllFeeds() {
        // Removes every feed row in one statement; unlike deleteAllData, no other table is
        // touched.
        String whereClause = "delete from feed";

        mDatabase.beginTransaction();
        mDatabase.execSQL(whereClause);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    ///////////////// FEED ////////////////////
    ///////////////////////////////////////////
    //Add or update feed depending if the feedNo exists
    public void addOrUpdateFeed(Feed feed){
        // The existence check always looks up by feedNo, even when the feed carries an _id, while
        // updateFeed builds its WHERE clause from the _id when one is set.
        Feed feed_tmp = getFeedByFeedNo(feed.getFeedNo());
        //feed already existed, do update
        if (feed_tmp!=null){
            updateFeed(feed);
        }
        //add feed
        else{
            ContentValues values = getFeedContentValues(feed);
            mDatabase.beginTransaction();
            mDatabase.insert("feed", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }
    //update feed
    public void updateFeed(Feed feed){
        //Convert a feed to a ContentValues object
        ContentValues values = getFeedContentValues(feed);
        //Update the row containing the specific feed
        //use _id first, then use feedNo
        String feedSubcondition = "";
        if(feed.get_id()!=null){
            feedSubcondition = "_id = "+feed.get_id().toString();
        }else{
            feedSubcondition = "feedNo = "+feed.getFeedNo().toString();
        }
        mDatabase.beginTransaction();
        mDatabase.update("feed",
                values,
                feedSubcondition,
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

    }

    ///////////////// Friends ////////////////////
    ///////////////////////////////////////////
    private static ContentValues getFriendsContentValues(Friends friends){
        //Define a ContentValues object
        ContentValues contentValues = new ContentValues();
        // friendNo holds the user's number; getFriendByFriendNo and updateFriend use it as the
        // key. Every other field is overwritten, so null fields clear their columns.
        contentValues.put("fbId",friends.getFbId());
        contentValues.put("friendNo",friends.getFriendNo());
        contentValues.put("gender",friends.getGender());
        contentValues.put("name",friends.getName());
        contentValues.put("photo",friends.getPhoto());
        contentValues.put("userId",friends.getUserId());
        contentValues.put("userType",friends.getUserType());
        contentValues.put("selfIntro",friends.getSelfIntro());
        return contentValues;
    }

    private FriendsCursorWrapper queryFriends(String whereClause,String[] whereArgs,String sortOrder){
        Cursor cursor = mDatabase.query(
                    "friends",
                    null,
                    whereClause,
                    whereArgs,
                    null,
                    null,
                    sortOrder
                );

        return new FriendsCursorWrapper(cursor);
    }
    //Only return friend record
    public Friends getFriendByFriendNo(Integer friendNo) {
        String queryCondition = "friendNo = "+friendNo.toString();
        FriendsCursorWrapper cursor = queryFriends(queryCondition, null, null);
        //Return null if no friend is found

        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getFriend();
        }finally {
            cursor.close();
        }
    }

    /**
     * userId is bound as an argument, so it is matched literally, whatever characters it holds.
     */
    public Friends getFriendByUserId(String userId) {
        String queryCondition = "userId = ?";

        FriendsCursorWrapper cursor = queryFriends(queryCondition, new String[]{userId}, null);
        //Return null if no friend is found

        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getFriend();
        }finally {
            cursor.close();
        }
    }

    //get all my friends ordered by name; the argument is not used
    public List<Friends> getMyFriends(int numberOfFriends){
        MyProfile myProfile = getMyInfo();
        //collect the friend numbers from the ";"-separated list
        List<String> intStringList= new ArrayList<>();
        List<Friends> friendList= new ArrayList<>();
        // A friends string such as ";5;9" splits into "", "5" and "9". The empty piece from the
        // leading separator is dropped before the rest are joined into "friendNo IN (5,9)". A
        // profile row with a non-null friends string must exist.
        String friends[] = myProfile.getFriends().split(";");
        for (String friend:friends) {
            if(!friend.equals("")) {
                intStringList.add(friend);
            }
        }
        String queryCondition = "friendNo IN ("+TextUtils.join(",",intStringList)+")";
        //Order by name from A to Z
        FriendsCursorWrapper cursor = queryFriends(queryCondition, null, "name ASC");
        try{
            if (cursor.getCount() == 0) {
                return friendList;
            }else{
                //return all friends
                for(int i=0;i<cursor.getCount();i++){
                    cursor.moveToPosition(i);
                    friendList.add(cursor.getFriend());
                }
                return friendList;
            }
        }finally {
            cursor.close();
        }
    }

    //update myProfile's friend list and followers list
    public void deleteFriendOrFollowerFromDB(Integer friendNo,Integer friendType){
        // Any friendType other than FriendType_Friend edits the followers list. The chosen list is
        // rebuilt without friendNo and the profile is saved; for example, followers ";4;7;4" with
        // friendNo 4 become ";7", because every occurrence is removed.
        MyProfile myProfile = getMyInfo();
        String[] friend_list;
        if(friendType.equals(ModelConstants.FriendType_Friend)){
            LogUtils.debug(TAG,"deleteFriend():Before deleteing " + friendNo + ", my friends:" + myProfile.getFriends());
            friend_list = myProfile.getFriends().split(";");
        }else{
            LogUtils.debug(TAG,"deleteFriend():Before deleteing "+friendNo+", my followers:"+myProfile.getFollowers());
            friend_list = myProfile.getFollowers().split(";");
        }

        String new_list = "";
        //recreate new_list without -- deleted --
        for(int i=0;i<friend_list.length;i++){
            if(!friend_list[i].equals("")) {
                // Each non-empty piece must parse as an integer; non-numeric text throws
                // NumberFormatException before anything is saved.
                Integer ID = Integer.parseInt(friend_list[i]);
                if (!ID.equals(friendNo)) {
                    // The rebuilt string keeps the leading-separator form ";a;b" that
                    // addFriendToMyProfile produces, so both methods read and write the same
                    // format.
                    new_list = new_list.concat(";").concat(friend_list[i]);
                }
            }
        }
        //save to MyProfile
        if(friendType.equals(ModelConstants.FriendType_Friend)) {
            myProfile.setFriends(new_list);
            LogUtils.debug(TAG, "deleteFriend():After deleteing " + friendNo + ", my friends:" + myProfile.getFriends());
        }else{
            myProfile.setFollowers(new_list);
            LogUtils.debug(TAG, "deleteFriend():After deleteing " + friendNo + ", my followers:" + myProfile.getFollowers());
        }
        updateMyProfile(myProfile);
    }

    //Add or update friend to friend-table depending if the friendNo exists
    public void addOrUpdateFriend(Friends friends){
        Friends friend_tmp = getFriendByFriendNo(friends.getFriendNo());
        //friend already existed, do update
        if (friend_tmp!=null){
            updateFriend(friends);
        }
        //add friend
        else{
            ContentValues values = getFriendsContentValues(friends);
            mDatabase.beginTransaction();
            mDatabase.insert("friends", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }

    /**
     * Does nothing when the JSON has no userNo. An existing friend row is reused, so keys missing
     * from the JSON keep their stored values, except gender, which falls back to 0. JsonObject.get
     * returns null only for an absent key; a key holding JSON null returns JsonNull, and its getAs
     * calls throw.
     */
    public void addOrUpdateFriendFromServerToFriendTable(JsonObject user){
        if(user.get("userNo")!=null) {
            Friends oneUser = getFriendByFriendNo(user.get("userNo").getAsInt());
            //Create a new record if the friend doesn't exist yet
            if (oneUser == null) {
                oneUser = new Friends();
            }
            if (user.get("userId") != null) {
                oneUser.setUserId(user.get("userId").getAsString());
            }
            if (user.get("userNo") != null) {
                oneUser.setFriendNo(user.get("userNo").getAsInt());
            }
            if (user.get("gender")!= null) {
                oneUser.setGender(user.get("gender").getAsInt());
            }else{
                oneUser.setGender(0);
            }
            if (user.get("userId") != null) {
                oneUser.setUserId(user.get("userId").getAsString());
            }
            if (user.get("photoPath") != null) {
                String photoPath = user.get("photoPath").getAsString();
                oneUser.setPhoto(photoPath);
            }
            if (user.get("name") != null) {
                oneUser.setName(user.get("name").getAsString());
            }
            if (user.get("facebookId") != null) {
                oneUser.setFbId(user.get("facebookId").getAsString());
            }

            addOrUpdateFriend(oneUser);
        }
    }

    //Add or update friend from server to proper friend list
    public void addOrUpdateFriendFromServerToDB(JsonObject user,Integer friendType){
        // Adds the user to my friend or follower list first, then writes the user's details to the
        // friends table. friendType is passed on unchanged and read by addFriendToMyProfile as 1
        // for friends and 2 for followers.
        if(user.get("userNo")!=null) {
            Integer userNo = user.get("userNo").getAsInt();
            addFriendToMyProfile(userNo, friendType);
            addOrUpdateFriendFromServerToFriendTable(user);
        }
    }

    //Check whether the user is in MyProfileTable.friends
    public boolean isMyFriend(Integer userNo){
        // Reads the profile from the database on each call, so it reflects the last saved state,
        // not any unsaved copy held by the caller. A null or empty list gives false.
        MyProfile myProfile = getMyInfo();
        if (myProfile.getFriends()!=null && !myProfile.getFriends().equals("")){
            String[] friends_str = myProfile.getFriends().split(";");
            for (int i=0;i<friends_str.length;i++) {
                if (!friends_str[i].equals("")){
                    Integer friendNo = Integer.parseInt(friends_str[i]);
                    if (userNo.equals(friendNo)){
                        return true;
                    }
                }
            }
            return false;
        }else{
            return false;
        }
    }
    //Check whether the user is in MyProfileTable.Followers
    public boolean isMyFollower(Integer userNo){
        // Same scan as isMyFriend, over the followers list; every non-empty piece must be numeric.
        MyProfile myProfile = getMyInfo();
        if (myProfile.getFollowers()!=null && !myProfile.getFollowers().equals("")){
            String[] followers_str = myProfile.getFollowers().split(";");
            for (int i=0;i<followers_str.length;i++) {
                if (!followers_str[i].equals("")){
                    Integer userNo_tmp= Integer.parseInt(followers_str[i]);
                    if (userNo.equals(userNo_tmp)){
                        return true;
                    }
                }
            }
            return false;
        }else{
            return false;
        }
    }
    public void deleteMsgAfterDeletingFriend(Integer userNo, Integer friendNo) {
        // Deletes the friend-request and friend-accept messages exchanged between the two users in
        // either direction. Only messages to a single recipient match, because receiverNos must
        // equal the number followed by ";", as parseMsgToMsgDB stores it. For users 5 and 9 the
        // clause matches receiverNos "5;" sent by 9 and "9;" sent by 5.
        String deleteCondition = "((receiverNos=\""+userNo.toString()+";\""+" AND senderNo="+friendNo.toString()+")"
                    +" OR "+"(receiverNos=\""+friendNo.toString()+";\""+" AND senderNo="+userNo.toString()+")) AND " +
                "(msgType=" + ModelConstants.MsgType_FriendRequest.toString() +" OR msgType=" + ModelConstants.MsgType_FriendReplyYes.toString()+")";
        mDatabase.beginTransaction();
        mDatabase.delete("msg", deleteCondition, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

    }
    //Add a user to my friend list (type 1) or my follower list (type 2)
    public void addFriendToMyProfile(Integer friendNo, Integer friendType) {
        // Reads the profile once, edits that copy and writes it back at the end. The list string
        // is never reset to empty when it already holds values.
        MyProfile myProfile = getMyInfo();
        if (friendType.equals(1) ){
            boolean friend_exists=false;
            if(myProfile.getFriends()==null ){
                myProfile.setFriends("");
            }else if(isMyFriend(friendNo)){
                friend_exists = true;
            }
            if(!friend_exists) {
                // Appending gives the leading-separator form: friends "" plus 42 becomes ";42",
                // and ";42" plus 7 becomes ";42;7".
                myProfile.setFriends(myProfile.getFriends() + ";" + friendNo.toString());
                //delete from follower because follower has been accepted as friend
                if(isMyFollower(friendNo)){
                    deleteFriendOrFollowerFromDB(friendNo, 2);
                }
            }
        } else if (friendType.equals(2)){
            boolean follower_exists=false;
            if(myProfile.getFollowers()==null){
                myProfile.setFollowers("");
            }else if (isMyFollower(friendNo)){
                follower_exists = true;
            }
            if(!follower_exists) {
                myProfile.setFollowers(myProfile.getFollowers() + ";" + friendNo.toString());
            }
        }
        updateMyProfile(myProfile);
    }
    public void addOrUpdateSimpleUserInfoFromServerToFriendTable(Integer userNo, String photoPath, String userName){
        // Overwrites friendNo, name and photo with the given values even when they are null, and
        // keeps the row's other columns. It also asks GeneralUtility to download the photo before
        // the row is written.
        Friends oneUser = getFriendByFriendNo(userNo);
        //Create a new record if the friend doesn't exist yet
        if(oneUser==null){
            oneUser = new Friends();
        }
        oneUser.setFriendNo(userNo);
        oneUser.setName(userName);
        oneUser.setPhoto(photoPath);
        GeneralUtility.downloadImageToLocal(photoPath,mContext,2,false);
        addOrUpdateFriend(oneUser);
    }
    //update friend
    public void updateFriend(Friends friend){
        //Convert a friend to a ContentValues object
        ContentValues values = getFriendsContentValues(friend);
        //Update the row containing the specific friend
        String queryCondition = "friendNo = \""+friend.getFriendNo()+"\"";
        // Updates every friends row whose friendNo matches; friend numbers are expected to be
        // unique in this table.
        mDatabase.beginTransaction();
        mDatabase.update("friends",
                values,
                queryCondition,
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    ///////////////// MSG ////////////////////
    ///////////////////////////////////////////
    //CONVERT MSG to contentValue
    private static ContentValues getMsgContentValues(Msg msg){
        //Define a ContentValues object
        ContentValues contentValues = new ContentValues();
        contentValues.put("content",msg.getContent());
        contentValues.put("msgData",msg.getMsgData());
        contentValues.put("msgNo",msg.getMsgNo());
        contentValues.put("msgType",msg.getMsgType());
        contentValues.put("read",msg.getRead());
        contentValues.put("receiverEmail",msg.getReceiverEmail());
        contentValues.put("receiverFBId",msg.getReceiverFBId());
        contentValues.put("receiverNames",msg.getReceiverNames());
        contentValues.put("receiverNos",msg.getReceiverNos());
        contentValues.put("respondNo",msg.getRespondNo());
        contentValues.put("senderName",msg.getSenderName());
        contentValues.put("senderNo",msg.getSenderNo());
        contentValues.put("senderPhoto",msg.getSenderPhoto());
        contentValues.put("sentTime",msg.getSentTime());
        contentValues.put("title",msg.getTitle());
        contentValues.put("tripId",msg.getTripId());
        contentValues.put("tripName",msg.getTripName());
        contentValues.put("tripNo",msg.getTripNo());
        return contentValues;
    }

    private MsgCursorWrapper queryMsg(String whereClause,String[] whereArgs,String sortOrder) {
        Cursor cursor = mDatabase.query(
                "msg",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                sortOrder
        );

        return new MsgCursorWrapper(cursor);
    }

    //Only return msg record
    public Msg getMsgByMsgNo(Integer MsgNo) {
        String queryCondition = "msgNo = "+MsgNo.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        //Return null if no msg is found
        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getMsg();
        }finally {
            cursor.close();
        }

    }

    public Msg getMsgByInternalId(Integer _id){
        String queryCondition = "_id = "+_id.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        //Return null if no msg is found
        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getMsg();
        }finally {
            cursor.close();
        }
    }

    public Msg getInvitationMsgWithTripNo(Integer tripNo){
        // Returns the first stored invitation for the trip when several exist. getTripType uses a
        // non-null result as one of the conditions for an invited trip.
        String queryCondition = "tripNo = "+tripNo.toString()+" AND msgType = "+ ModelConstants.MsgType_InvitationToInvitee.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        //Return null if no msg is found
        try{
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getMsg();
        }finally {
            cursor.close();
        }
    }

    public List<Msg> getUnsentMsgByMsgType(Integer msgType){
        //msgNo being negative means it's not sent to server
        String queryCondition = "msgType = "+msgType.toString()+" AND msgNo < 0 ";
        List<Msg> msgs = new ArrayList<>();
        // Sorted by msgNo ascending; with negative local numbers, -5 comes before -2.
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "msgNo ASC");
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getMsgWithMsgType(Integer msgTypeName, Integer msgTypeValue){
        // The first argument is the message type and the second is compared with the msgData
        // column. parseMsgToMsgDB passes the msgData of a mate-join message, and
        // removeSignUpRequestMsg passes a trip mate record number, to find the join requests about
        // that mate. Newest msgNo first.
        String queryCondition = "msgType = "+msgTypeName.toString()+" AND msgData = "+msgTypeValue.toString();
        List<Msg> msgs = new ArrayList<>();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "msgNo DESC");
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getMsgByTripNo(Integer tripNo){
        String queryCondition = "tripNo = "+tripNo.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getInvitationMsgs(){
        //msgNo being negative means it's not sent to server
        String queryCondition = "msgType = "+ ModelConstants.MsgType_InvitationToInvitee.toString()+" AND msgNo < 0";
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, null);
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                msgs.add(cursor.getMsg());
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    /*
    notification Starts here
     */
    public List<Msg> getNotificationMsgs(){
        // The notification list is every message whose type is one of these fifteen, the same
        // fifteen that parseMsgToMsgDB counts as notifications rather than mail. There is no other
        // condition, so the ORs need no grouping. Newest sentTime first.
        String queryCondition = "msgType = "+ ModelConstants.MsgType_InvitationToInvitee.toString()
                +" OR msgType = "+ ModelConstants.MsgType_InvitationReplyToInvitor.toString()
                +" OR msgType = "+ ModelConstants.MsgType_SystemSent_RequestForInvitationMsg.toString()
                +" OR msgType = "+ ModelConstants.MsgType_FriendRequest.toString()
                +" OR msgType = "+ ModelConstants.MsgType_FriendReplyYes.toString()
                +" OR msgType = "+ ModelConstants.MsgType_SystemNotification.toString()
                +" OR msgType = "+ ModelConstants.MsgType_FriendAutoConnect.toString()
                +" OR msgType = "+ ModelConstants.MsgType_UpdateVersion.toString()
                +" OR msgType = "+ ModelConstants.MsgType_RequestToJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_AcceptRequestToJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_DenyRequestToJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_AssignLeader.toString()
                +" OR msgType = "+ ModelConstants.MsgType_MateJoin.toString()
                +" OR msgType = "+ ModelConstants.MsgType_Order.toString()
                +" OR msgType = "+ ModelConstants.MsgType_Product.toString();
        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "sentTime DESC");
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            // The profile is read once for the whole loop and must exist, since its userNo is
            // compared with each message's senderNo, which must also be non-null.
            MyProfile myProfile = getMyInfo();
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                //skip messages sent by myself
                if(cursor.getMsg().getSenderNo().intValue() != myProfile.getUserNo().intValue()) {
                    msgs.add(cursor.getMsg());
                }
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }

    public List<Msg> getMails(){
        // Mail is only MsgType_msg; message types outside both sets appear in neither list,
        // although parseMsgToMsgDB counts them as new mail.
        String queryCondition = "msgType = "+ ModelConstants.MsgType_msg.toString();

        MsgCursorWrapper cursor = queryMsg(queryCondition, null, "sentTime DESC");
        List<Msg> msgs = new ArrayList<>();
        try{
            if (cursor.getCount() == 0) {
                return msgs;
            }
            MyProfile myProfile = getMyInfo();
            for (int i=0; i<cursor.getCount(); i++){
                cursor.moveToPosition(i);
                //skip messages sent by myself
                if(cursor.getMsg().getSenderNo().intValue() != myProfile.getUserNo().intValue()) {
                    msgs.add(cursor.getMsg());
                }
            }
        }finally {
            cursor.close();
        }
        return msgs;
    }
    //Add or update MSG
    public void addOrUpdateMsg(Msg msg){
        Msg msg_tmp=null;
        // A message that already carries an _id is found by it; a message built from server data
        // without an _id is found by msgNo.
        if(msg.get_id()!=null) {
            msg_tmp = getMsgByInternalId(msg.get_id());
        }else{
            msg_tmp = getMsgByMsgNo(msg.getMsgNo());
        }
        //msg already existed, do update
        if (msg_tmp!=null){
            updateMsg(msg);
        }
        //add msg
        else{
            ContentValues values = getMsgContentValues(msg);
            mDatabase.beginTransaction();
            mDatabase.insert("msg", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }

    }

    /**
     * Writes every profile column, including the friends, followers and trips lists. A caller that
     * changes one list must start from a freshly read profile, or the other lists are written back
     * with whatever values that copy holds.
     */
    private static ContentValues getMyProfileContentValues(MyProfile myProfile) {
        ContentValues values = new ContentValues();

        values.put("coverPhoto", myProfile.getCoverPhoto());
        values.put("dataSyncTime", myProfile.getDataSyncTime());
        values.put("email", myProfile.getEmail());
        values.put("facebookId", myProfile.getFacebookId());
        values.put("fb_email", myProfile.getFb_email());
        values.put("fb_hometownId", myProfile.getFb_hometownId());
        values.put("fb_hometownName", myProfile.getFb_hometownName());
        values.put("fb_lastUpdatedTime", myProfile.getFb_lastUpdatedTime());
        values.put("fb_locale", myProfile.getFb_locale());
        values.put("fb_locationId", myProfile.getFb_locationId());
        values.put("fb_locationName", myProfile.getFb_locationName());
        values.put("fb_timezone", myProfile.getFb_timezone());
        values.put("fb_userName", myProfile.getFb_userName());
        values.put("followers", myProfile.getFollowers());
        values.put("followersCount", myProfile.getFollowersCount());
        values.put("friends", myProfile.getFriends());
        values.put("gender", myProfile.getGender());
        values.put("googleId", myProfile.getGoogleId());
        values.put("location", myProfile.getLocation());
        values.put("headPhoto", myProfile.getHeadPhoto());
        values.put("loginTime", myProfile.getLoginTime());
        values.put("name", myProfile.getName());
        values.put("orderNos", myProfile.getOrderNos());
        values.put("password", myProfile.getPassword());
        values.put("phone", myProfile.getPhone());
        values.put("photo", myProfile.getPhoto());
        values.put("purchasedItems", myProfile.getPurchasedItems());
        values.put("saleTrips", myProfile.getSaleTrips());
        values.put("sentFriendInviteTo", myProfile.getSentFriendInviteTo());
        values.put("signupFreeTrips", myProfile.getSignupFreeTrips());
        values.put("signupSaleTrips", myProfile.getSignupSaleTrips());
        values.put("stpCustomerId", myProfile.getStpCustomerId());
        values.put("travelTheme", myProfile.getTravelTheme());
        values.put("trips", myProfile.getTrips());
        values.put("tripsCollectedCount", myProfile.getTripsCollectedCount());
        values.put("userId", myProfile.getUserId());
        values.put("userNo", myProfile.getUserNo());
        values.put("userType", myProfile.getUserType());
        values.put("selfIntro", myProfile.getSelfIntro());
        values.put("currency", myProfile.getCurrency());
        values.put("photos", myProfile.getPhotos());
        values.put("sellerNo", myProfile.getSellerNo());
        values.put("sudoTo", myProfile.getSudoTo());

        return values;
    }

    /**
     * Merges one server batch into the msg table and returns the latest lastEdit, or sentTime when
     * lastEdit is missing, found in the batch, or null when none parses. Along the way it deletes
     * removed messages, saves senders and recipients as friends, creates trip mates for
     * invitations and join requests, edits the profile's trip lists on join replies, and finally
     * stores counters in UserProfile and sends local broadcasts.
     */
    public Date parseMsgToMsgDB(List<MsgResponse> msgResponses) {
        Integer i = 0;
        Integer friendReplyYesCount = 0;
        Integer sentFriendReqCount = 0;
        Integer inviteCount = 0;
        Integer sysNotificationCount = 0;
        Integer newEmailCount = 0;

        MyProfile myProfile = getMyInfo();
        UserProfile userProfile = UserProfile.get(mContext);
        // One GMT formatter parses both timestamp fields for the whole batch. A value it cannot
        // parse leaves the running maximum unchanged for that message, and the message is still
        // processed.
        SimpleDateFormat dateFormatter = GeneralUtility.getGMTDateTimeFormatter();

        // Stays null until at least one timestamp parses.
        Date latestModifiedMsgDate = null;

        for (i = 0; i < msgResponses.size(); i++) {
            MsgResponse msgResponse = msgResponses.get(i);
            Msg msg = msgResponse.msg;
            String sentTime = msg.getSentTime();
            String lastEdit = null;
            if (msg.getLastEdit() != null) {
                lastEdit = msg.getLastEdit();
            }

            try {
                Date currentMsgModifiedDate;
                if (lastEdit != null) {
                    currentMsgModifiedDate = dateFormatter.parse(lastEdit);
                } else {
                    currentMsgModifiedDate = dateFormatter.parse(sentTime);
                }

                // Keeps a running maximum, so input order does not matter: values parsing to
                // 10:00, 12:00 and 11:00 return the 12:00 date. This runs before any skip below,
                // so a message that is later skipped still moves the date forward.
                if (latestModifiedMsgDate == null || latestModifiedMsgDate.before(currentMsgModifiedDate)) {
                    latestModifiedMsgDate = currentMsgModifiedDate;
                }
            } catch (ParseException e) {
                // Unparseable timestamps are ignored
            }

            Msg existedMsg = getMsgByMsgNo(msg.getMsgNo());

            // removed must be non-null, since equals(1) is called on it; any value other than 1
            // sends the message to the store path below.
            Integer removed = msg.getRemoved();
            if (removed.equals(1)) {
                // If this server msg is removed, delete the local msg
                // If it was a trip invitation, reset invitation count
                if (existedMsg != null) {
                    // The type is read before deleteMsg removes the row. deleteMsg also queues
                    // removal of the server copy when msgNo is positive.
                    Boolean isTripInvitation = existedMsg.getMsgType().equals(ModelConstants.MsgType_InvitationToInvitee);
                    deleteMsg(existedMsg);

                    if (isTripInvitation) {
                        // Removing an invitation sets the stored invitation counter to "0"
                        // outright, not one less, and the broadcast lets listeners refresh.
                        userProfile.setGeneralStrObj("tripInvitationCount", "0");

                        // Send out broadcast message
                        Intent intent = new Intent();
                        intent.setAction("AcceptTripInvitationNotification");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            } else {
                if (msg.getMsgType().equals(ModelConstants.MsgType_InvitationToInvitee)) {
                    // For invitation to trip member, only update if the invitation is still valid
                    if (msgResponse.data != null) {
                        // data is turned into a JsonObject through Gson. The "delete" and
                        // "respond" keys must both be present, or get returns null and getAsInt
                        // throws.
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        Integer deleted = jsonObject.get("delete").getAsInt();
                        Integer responded = jsonObject.get("respond").getAsInt();
                        if (deleted.equals(1) || responded.equals(1)) {
                            // An invitation that was already deleted or answered is skipped
                            // entirely: it is not stored, counted or used for trip mates.
                            continue;
                        }
                    }
                }

                // Recipients may be null; then receiverNos and receiverNames are stored as empty
                // strings.
                List<MsgUser> recipients = msgResponse.recipients;

                // Count msgs not stored locally yet: plain mails and notifications
                if (existedMsg == null) {
                    // Only messages not yet stored are counted, so a batch received twice does not
                    // count the same message twice. Anything outside the fifteen notification
                    // types counts as new mail.
                    if (msg.getMsgType().intValue() != ModelConstants.MsgType_InvitationToInvitee.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_InvitationReplyToInvitor.intValue()
                            && msg.getMsgType().intValue()
                            != ModelConstants.MsgType_SystemSent_RequestForInvitationMsg.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_FriendRequest.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_FriendReplyYes.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_SystemNotification.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_FriendAutoConnect.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_UpdateVersion.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_RequestToJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_AcceptRequestToJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_DenyRequestToJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_AssignLeader.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_MateJoin.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_Order.intValue()
                            && msg.getMsgType().intValue() != ModelConstants.MsgType_Product.intValue()) {
                        // The mail count is added to the stored counter after the loop, not stored
                        // on its own.
                        newEmailCount++;
                    } else {
                        // Skip join requests from users who already joined the trip
                        if (msg.getMsgType() == ModelConstants.MsgType_RequestToJoin) {
                            Integer tripNo = msg.getTripNo();
                            TripMates tripMate = getTripMateWithInviteeNo(msg.getSenderNo(), tripNo);
                            if (tripMate != null && tripMate.getRespond() == ModelConstants.TripMatesRespond_YES) {
                                continue;
                            }
                        }

                        // Skip invitations that were already accepted
                        if (msg.getMsgType() == ModelConstants.MsgType_InvitationToInvitee) {
                            TripMates tripMate = getTripMateByMateNo(msg.getMsgData());
                            if (tripMate != null && tripMate.getRespond() == ModelConstants.TripMatesRespond_YES) {
                                continue;
                            }
                        }

                        // Skip friend requests from users who are already friends
                        if (msg.getMsgType() == ModelConstants.MsgType_FriendRequest) {
                            Integer senderNo = msg.getSenderNo();
                            if (myProfile.getFriends() != null && myProfile.getFriends().length() > 0) {
                                String[] friendNoArr = myProfile.getFriends().split(";");
                                boolean isFriend = false;
                                for (Integer j = 0; j < friendNoArr.length; j++) {
                                    String friendNo = friendNoArr[j];
                                    if (!friendNo.equals("") && Integer.parseInt(friendNo) == senderNo.intValue()) {
                                        isFriend = true;
                                        break;
                                    }
                                }
                                if (isFriend) {
                                    continue;
                                }
                            }
                        }

                        // Reached only when none of the checks above skipped the message. Each
                        // continue above also leaves the message unstored, not just uncounted.
                        sysNotificationCount++;
                    }
                }

                // Store recipient and sender user info before inserting into msg database
                String recipientNos = "";
                // For recipients 5 and 8 named "A" and "B", receiverNos becomes "5;8;" and
                // receiverNames "A;B;", with a trailing separator after each entry.
                String recipientNames = "";
                if (recipients != null) {
                    for (Integer j = 0; j < recipients.size(); j++) {
                        MsgUser msgUser = recipients.get(j);
                        recipientNos += msgUser.userNo + ";";
                        recipientNames += msgUser.name + ";";
                        // Each recipient is written to the friends table, with a photo download,
                        // whether or not the user is a friend.
                        addOrUpdateSimpleUserInfoFromServerToFriendTable(msgUser.userNo, msgUser.photoPath, msgUser.name);
                    }
                }

                // The sender is saved the same way when the response includes one.
                if (msgResponse.sender != null) {
                    addOrUpdateSimpleUserInfoFromServerToFriendTable(msgResponse.sender.userNo,
                            msgResponse.sender.photoPath, msgResponse.sender.name);
                }

                // Set recipient user nos and names for this msg
                msg.setReceiverNos(recipientNos);
                // The strings built above replace whatever recipient fields the server object
                // held.
                msg.setReceiverNames(recipientNames);

                // Update the msg's read status
                if (msg.getReadUserNos() != null) {
                    // readUserNos lists the users who have read the message; "3;12;" with my
                    // userNo 12 marks it read. When my number is absent, read stays as the server
                    // sent it.
                    String[] readUserNoArr = msg.getReadUserNos().split(";");
                    for (Integer j = 0; j < readUserNoArr.length; j++) {
                        if (!readUserNoArr[j].equals("") && Integer.valueOf(Integer.parseInt(readUserNoArr[j]))
                                .equals(myProfile.getUserNo())) {
                            msg.setRead(1);
                            break;
                        }
                    }
                }

                // Insert this new msg into msg database, or update the existing one
                addOrUpdateMsg(msg);

                // For invitations and join requests with data, a trip mate row is created only
                // when no stored row has the tripMateRecNo, and only then is inviteCount raised.
                // So a request seen again does not count twice.
                if (msg.getMsgType().equals(ModelConstants.MsgType_InvitationToInvitee) ||
                        msg.getMsgType().equals(ModelConstants.MsgType_RequestToJoin)) {
                    // Add invitation/join request count
                    if (msgResponse.data != null) {
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        if (jsonObject.get("tripMateRecNo") != null) {
                            TripMates t = getTripMateByMateNo(jsonObject.get("tripMateRecNo").getAsInt());
                            if (t == null) {
                                TripMates tripMate = new TripMates();
                                // Missing keys get "" or 0 so that the new trip mate row has no
                                // NULL in these columns; sentTimestamp is the one field left unset
                                // when absent.
                                if (jsonObject.get("inviteeEmail") != null) {
                                    tripMate.setInviteeEmail(jsonObject.get("inviteeEmail").getAsString());
                                } else {
                                    tripMate.setInviteeEmail("");
                                }

                                if (jsonObject.get("inviteeFBId") != null) {
                                    tripMate.setInviteeFBId(jsonObject.get("inviteeFBId").getAsString());
                                } else {
                                    tripMate.setInviteeFBId("");
                                }

                                if (jsonObject.get("inviteeGender") != null) {
                                    tripMate.setInviteeGender(jsonObject.get("inviteeGender").getAsInt());
                                } else {
                                    tripMate.setInviteeGender(0);

                                }

                                if (jsonObject.get("inviteeName") != null) {
                                    tripMate.setInviteeName(jsonObject.get("inviteeName").getAsString());
                                } else {
                                    tripMate.setInviteeName("");

                                }

                                if (jsonObject.get("inviteeNo") != null) {
                                    tripMate.setInviteeNo(jsonObject.get("inviteeNo").getAsInt());
                                } else {
                                    tripMate.setInviteeNo(0);

                                }

                                if (jsonObject.get("inviteeQuestions") != null) {
                                    tripMate.setInviteeQuestions(jsonObject.get("inviteeQuestions").getAsString());
                                } else {
                                    tripMate.setInviteeQuestions("");

                                }

                                if (jsonObject.get("invitorNo") != null) {
                                    tripMate.setInvitorNo(jsonObject.get("invitorNo").getAsString());
                                } else {
                                    tripMate.setInvitorNo("0");

                                }

                                if (jsonObject.get("tripMateRecNo") != null) {
                                    tripMate.setMateNo(jsonObject.get("tripMateRecNo").getAsInt());
                                } else {
                                    tripMate.setMateNo(0);
                                }

                                if (jsonObject.get("mean") != null) {
                                    tripMate.setMean(jsonObject.get("mean").getAsInt());
                                } else {
                                    tripMate.setMean(0);
                                }

                                if (jsonObject.get("sentTimestamp") != null) {
                                    tripMate.setSentTimestamp(jsonObject.get("sentTimestamp").getAsString());
                                }

                                if (jsonObject.get("tripId") != null) {
                                    tripMate.setTripId(jsonObject.get("tripId").getAsString());
                                } else {
                                    tripMate.setTripId("");
                                }

                                if (jsonObject.get("tripNo") != null) {
                                    tripMate.setTripNo(jsonObject.get("tripNo").getAsInt());
                                } else {
                                    tripMate.setTripNo(0);
                                }

                                if (jsonObject.get("inviteePhotoPath") != null) {
                                    tripMate.setInviteePhoto(jsonObject.get("inviteePhotoPath").getAsString());
                                } else {
                                    tripMate.setInviteePhoto("");
                                }

                                // No row has this mateNo, and the new object has no delete flag,
                                // so addOrUpdateTripMates inserts it.
                                addOrUpdateTripMates(tripMate);

                                inviteCount++;
                            }
                        }
                    }
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_FriendRequest)) {
                    // Add sent friend req count
                    sentFriendReqCount++;

                    // Save prospective friend's profile information
                    if (msgResponse.data != null) {
                        // The data object is passed on whole; its userNo, userId, gender,
                        // photoPath, name and facebookId keys fill the friends row, without adding
                        // the user to my friend list.
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        addOrUpdateFriendFromServerToFriendTable(jsonObject);
                    }
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_FriendReplyYes) ||
                        msg.getMsgType().equals(ModelConstants.MsgType_FriendAutoConnect)) {
                    // Save friend's profile information
                    if (msgResponse.data != null) {
                        // Passing type 1 also adds the sender to my friends list, not just to the
                        // friends table.
                        JsonObject jsonObject = (new Gson().toJsonTree(msgResponse.data)).getAsJsonObject();
                        addOrUpdateFriendFromServerToDB(jsonObject, 1);
                    }
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_DenyRequestToJoin) ||
                        msg.getMsgType().equals(ModelConstants.MsgType_AcceptRequestToJoin)) {
                    LogUtils.debug(TAG, "parseMsgToMsgDB(): before update myProfile.signupFreeTrips:" +
                            myProfile.getSignupFreeTrips() + ", msgType:" + msg.getMsgType().toString());
                    // The message's tripNo is the trip whose join request was accepted or denied.
                    Integer newTripNo = msg.getTripNo();

                    // The trip lists are edited only when the filtered modifyingTrips value is
                    // empty, for example when it is "" or "0". Otherwise the edits are skipped,
                    // but the broadcast below is still sent.
                    String modifyingTrips = userProfile.getModifyingTrips();
                    String[] modifyingTripsArray = modifyingTrips.split("");
                    String validModifyingTrips = "";
                    for (Integer j = 0; j < modifyingTripsArray.length; j++) {
                        String tNo = modifyingTripsArray[j];
                        if (!tNo.equals("0") && !tNo.equals("")) {
                            validModifyingTrips += tNo + ";";
                        }
                    }

                    if (validModifyingTrips.length() == 0) {
                        // Remove this trip no. from signupFreeTrips
                        String[] tripsStr = myProfile.getSignupFreeTrips().split(";");
                        // Removes the trip from signupFreeTrips: ";12;30" with trip 12 becomes
                        // ";30". signupFreeTrips must be non-null; updateMyProfile sets a null
                        // value to "" when a profile is saved.
                        String tripStrong = "";

                        for (Integer j = 0; j < tripsStr.length; j++) {
                            String tmpTripNo = tripsStr[j];

                            if (!tmpTripNo.equals("")) {
                                Integer tNo = Integer.parseInt(tmpTripNo);
                                if (!tNo.equals(newTripNo)) {
                                    tripStrong += ";" + tmpTripNo;
                                }
                            }
                        }

                        LogUtils.debug(TAG, "parseMsgToMsgDB() Start updating signupFreeTrips from server! tripStrong:" + tripStrong +
                                ", myProfile.signupFreeTrips:" + myProfile.getSignupFreeTrips() + ", modifyingTrips:" + modifyingTrips);

                        myProfile.setSignupFreeTrips(tripStrong);

                        LogUtils.debug(TAG, "parseMsgToMsgDB() Update myProfile.signupFreeTrips:" +
                                myProfile.getSignupFreeTrips() + ", modifyingTrips:" + modifyingTrips);

                        // On acceptance, put this trip no. at the end of the joined trips
                        if (msg.getMsgType().equals(ModelConstants.MsgType_AcceptRequestToJoin)) {
                            // On acceptance the trip moves to the end of trips, and any earlier
                            // copy and any 0 entry are dropped: "30;12;0;" with trip 12 becomes
                            // "30;12;".
                            String[] tripsStr1 = myProfile.getTrips().split(";");
                            String tripStr = "";
                            for (Integer j = 0; j < tripsStr1.length; j++) {
                                if (!tripsStr1[j].equals("")) {
                                    Integer tNo = Integer.parseInt(tripsStr1[j]);
                                    if (!tNo.equals(newTripNo) && !tNo.equals(0)) {
                                        tripStr += tripsStr1[j] + ";";
                                    }
                                }
                            }

                            myProfile.setTrips(tripStr + newTripNo.toString() + ";");
                        }

                        updateMyProfile(myProfile);
                    }

                    // Send out broadcast message
                    Intent intent = new Intent();
                    intent.setAction("ReplyTripInvitationNotification");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else if (msg.getMsgType().equals(ModelConstants.MsgType_MateJoin)) {
                    // Remove related join request msgs and reset invitation count
                    List<Msg> requestToJoinMsgs = getMsgWithMsgType(ModelConstants.MsgType_RequestToJoin, msg.getMsgData());
                    // Join requests whose msgData equals this message's msgData are removed
                    // locally, and deleteMsg also asks the server to remove those with positive
                    // numbers.
                    if (requestToJoinMsgs.size() > 0) {
                        for (Msg p : requestToJoinMsgs) {
                            deleteMsg(p);
                        }
                    }

                    // As with removed invitations, the counter is set to "0", not decremented.
                    userProfile.setGeneralStrObj("tripInvitationCount", "0");

                    // Send out broadcast message
                    Intent intent = new Intent();
                    intent.setAction("ReplyTripInvitationNotification");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }

        // The friend-request count replaces the stored value instead of adding to it. The else
        // branch runs only when no friend request arrived in this batch.
        if (sentFriendReqCount > 0) {
            userProfile.setGeneralStrObj("friendReqCount", sentFriendReqCount.toString());
        } else if (friendReplyYesCount > 0) {
            userProfile.setGeneralStrObj("friendReplyYesCount", friendReplyYesCount.toString());
        }

        // The invitation counter is likewise replaced by this batch's count, then broadcast.
        if (inviteCount > 0) {
            userProfile.setGeneralStrObj("tripInvitationCount", inviteCount.toString());

            // Send out broadcast message
            Intent intent = new Intent();
            intent.setAction("AcceptTripInvitationNotification");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        if (sysNotificationCount > 0) {
            // Notification and mail counters add up across batches: a stored "3" plus 2 new gives
            // "5". An empty stored string counts as 0; any other non-numeric text throws.
            String notificationCountStr = userProfile.getGeneralStrObj("notificationCount");
            Integer tmp = 0;
            if (!notificationCountStr.equals("")) {
                tmp = Integer.parseInt(notificationCountStr);
            }

            sysNotificationCount += tmp;
            userProfile.setGeneralStrObj("notificationCount", sysNotificationCount.toString());
        }

        if (newEmailCount > 0) {
            String newEmailCountStr = userProfile.getGeneralStrObj("newMailCount");
            Integer tmp = 0;
            if (!newEmailCountStr.equals("")) {
                tmp = Integer.parseInt(newEmailCountStr);
            }

            newEmailCount += tmp;
            userProfile.setGeneralStrObj("newMailCount", newEmailCount.toString());
        }

        // One GeneralNotification broadcast covers both counters, and it is sent only when either
        // grew in this batch.
        if (sysNotificationCount > 0 || newEmailCount > 0) {
            Intent intent = new Intent();
            intent.setAction("GeneralNotification");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        return latestModifiedMsgDate;
    }

    /**
     * Prefers _id, so a message that has no server msgNo yet can still be updated. The extra
     * braces only group the update with setTransactionSuccessful.
     */
    public void updateMsg(Msg msg) {
        ContentValues values = getMsgContentValues(msg);

        String whereClause;
        if (msg.get_id() != null) {
            whereClause = "_id = " + msg.get_id().toString();
        } else {
            whereClause = "msgNo = " + msg.getMsgNo().toString();
        }

        mDatabase.beginTransaction();
        {
            mDatabase.update("msg", values, whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();
    }

    /**
     * The local row is deleted first and the server is contacted only afterwards. msgNo must be
     * non-null.
     */
    public void deleteMsg(Msg msg) {
        String whereClause;
        if (msg.get_id() != null) {
            whereClause = "_id = " + msg.get_id().toString();
        } else {
            whereClause = "msgNo = " + msg.getMsgNo().toString();
        }

        mDatabase.beginTransaction();
        {
            mDatabase.delete("msg", whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();

        // Delete server msg
        if (msg.getMsgNo() > 0) {
            // Only server messages, with a positive msgNo, are queued for removal through
            // ServerComm using the "removeMsgAtServer:" selector. Local messages with negative
            // numbers never reach the server.
            Bundle params = new Bundle();
            params.putInt("msgNo", msg.getMsgNo());

            Bundle data = new Bundle();
            data.putString("selector", "removeMsgAtServer:");
            data.putBundle("data", params);
            ServerComm.get(mContext).saveDataAndSend(data);
        }
    }

    /**
     * The ids are joined into the SQL as written. They are _id values taken from stored rows, as
     * deleteTripsAndRelated collects them.
     */
    public void deleteMsgByIds(List<String> msg_ids) {
        String idStr = TextUtils.join(",", msg_ids);
        String whereClause = "_id IN (" + idStr + ")";

        mDatabase.beginTransaction();
        {
            mDatabase.delete("msg", whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();
    }

    /**
     * Same shape as deleteMsgAfterDeletingFriend, but for friend requests only, with single-quoted
     * receiverNos. For me as user 5 and sender 9, it removes requests to "5;" from 9 and to "9;"
     * from 5.
     */
    public void deleteMsgAfterAcceptingFriendReq(Integer myUserNo, Integer senderNo) {
        String whereClause = "msgType = " + ModelConstants.MsgType_FriendRequest +
                " AND ((receiverNos = '" + myUserNo + ";' AND " +
                "senderNo = " + senderNo + ") OR (receiverNos" +
                " = '" + senderNo + ";' AND senderNo = " + myUserNo + "))";

        mDatabase.beginTransaction();
        {
            mDatabase.delete("msg", whereClause, null);
            mDatabase.setTransactionSuccessful();
        }
        mDatabase.endTransaction();
    }

    private MyProfileCursorWrapper queryMyProfile(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "myprofile",
                null, // Columns - null select all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null // orderBy
        );

        return new MyProfileCursorWrapper(cursor);
    }

    public MyProfile getMyProfileByUserNo(Integer userNo) {
        MyProfileCursorWrapper cursor = queryMyProfile(
                "userNo = " + userNo.toString(), null);
        try {
            if (cursor.getCount() == 0) return null;

            cursor.moveToFirst();

            return cursor.getMyProfile();
        } finally {
            cursor.close();
        }
    }

    /**
     * The current user number comes from UserProfile. The result is null when no profile row
     * exists for it, and most callers here use the result directly, so they assume the signed-in
     * user's profile is already stored.
     */
    public MyProfile getMyInfo() {
        UserProfile userProfile = UserProfile.get(mContext);
        return getMyProfileByUserNo(userProfile.getUserNo());
    }


    /**
     * My Profile
     */

    public void addOrUpdateMyProfile(MyProfile mProfile) {
        // A new profile gets "" defaults for its list fields, so later split(";") calls never
        // receive null; followers gets its own fixed default. An existing profile goes through
        // updateMyProfile, which applies the same defaults.
        MyProfile dProfile = getMyProfileByUserNo(mProfile.getUserNo());
        if (dProfile != null) {
            updateMyProfile(mProfile);
        } else {
            // fill default values for fields that are not set
            if (mProfile.getTrips() == null) {
                mProfile.setTrips("");
            }
            if (mProfile.getFriends() == null) {
                mProfile.setFriends("");
            }
            if (mProfile.getTravelTheme() == null) {
                mProfile.setTravelTheme("");
            }
            if (mProfile.getFollowers() == null) {
                mProfile.setFollowers(";9");
            }
            if (mProfile.getOrderNos() == null) {
                mProfile.setOrderNos("");
            }
            if (mProfile.getSignupFreeTrips() == null) {
                mProfile.setSignupFreeTrips("");
            }
            ContentValues values = getMyProfileContentValues(mProfile);

            mDatabase.beginTransaction();
            mDatabase.insert("myprofile", null, values);

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateMyProfile(MyProfile mProfile) {
        // fill default values for fields that are not set
        if (mProfile.getTrips() == null) {
            mProfile.setTrips("");
        }
        if (mProfile.getFriends() == null) {
            mProfile.setFriends("");
        }
        if (mProfile.getTravelTheme() == null) {
            mProfile.setTravelTheme("");
        }
        if (mProfile.getFollowers() == null) {
            mProfile.setFollowers(";9");
        }
        if (mProfile.getOrderNos() == null) {
            mProfile.setOrderNos("");
        }
        if (mProfile.getSignupFreeTrips() == null) {
            mProfile.setSignupFreeTrips("");
        }
        ContentValues values = getMyProfileContentValues(mProfile);

        mDatabase.beginTransaction();
        // The update matches on userNo, so the object must carry the user number; its other fields
        // overwrite the stored ones.
        mDatabase.update("myprofile", values, "userNo"
                + " = " + mProfile.getUserNo().toString(), null);

        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteMyProfile(MyProfile profile) {
        String mWhereClause = "userNo"
                + " = "+ profile.getUserNo();

        mDatabase.beginTransaction();
        mDatabase.delete("myprofile", mWhereClause, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * sudoTo lists the user numbers this profile may act as, separated by ";": "12;30" allows 12
     * and 30. A null or empty list allows none.
     */
    public boolean canSudoTo(MyProfile myProfile, Integer userNo){
        //check if the profile logged in is allowed to sudo to as userNo
        if (myProfile.getSudoTo() != null && myProfile.getSudoTo().length() > 0){
            // Each piece is parsed with Integer.parseInt and compared with the number asked about;
            // the first match returns true.
            String[] sudoTos = myProfile.getSudoTo().split(";");
            for (int i = 0; i < sudoTos.length; i++) {
                if (Integer.parseInt(sudoTos[i]) == userNo.intValue()) { return true;}
            }
        }
        return false;
    }

    /**
     * Order
     */

    private static ContentValues getOrderContentValues(Order order) {
        ContentValues values = new ContentValues();
        values.put("cancelNos", order.getCancelNos());
        values.put("chargeAmount", order.getChargeAmount());
        values.put("createdTime", order.getCreatedTime());
        values.put("displayOrderNo", order.getDisplayOrderNo());
        values.put("language", order.getLanguage());
        values.put("lastEdit", order.getLastEdit());
        values.put("linkEventNo", order.getLinkEventNo());
        values.put("linkTripNo", order.getLinkTripNo());
        values.put("logText", order.getLogText());
        values.put("mainContactName", order.getMainContactName());
        values.put("mainContactUserNo", order.getMainContactUserNo());
        values.put("mainContactWay", order.getMainContactWay());
        values.put("orderLastSync", order.getOrderLastSync());
        values.put("orderNo", order.getOrderNo());
        values.put("oriAmount", order.getOriAmount());
        values.put("priceSpec", order.getPriceSpec());
        values.put("productNo", order.getProductNo());
        values.put("purchaserNo", order.getPurchaserNo());
        values.put("quantity", order.getQuantity());
        values.put("refundTotal", order.getRefundTotal());
        values.put("seContactName", order.getSeContactName());
        values.put("seContactUserNo", order.getSeContactUserNo());
        values.put("seContactWay", order.getSeContactWay());
        values.put("sellerDiscount", order.getSellerDiscount());
        values.put("sellerNo", order.getSellerNo());
        values.put("servTime", order.getServTime());
        values.put("servTimeZone", order.getServTimeZone());
        values.put("spentPoint", order.getSpentPoint());
        values.put("status", order.getStatus());
        values.put("stpChId", order.getStpChId());
        values.put("stpLastFour", order.getStpLastFour());
        values.put("thDiscount", order.getThDiscount());
        values.put("total", order.getTotal());
        values.put("tripNo", order.getTripNo());
        values.put("msgToSeller", order.getMsgToSeller());

        return values;
    }

    private OrderCursorWrapper queryOrder(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "orders",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null  // orderBy
        );
        return new OrderCursorWrapper(cursor);
    }
    public Order getOrderByOrderNo(Integer orderNo) {
        OrderCursorWrapper cursor = queryOrder("orderNo" + " = " + orderNo.toString(), null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getOrder();
        } finally {
            cursor.close();
        }
    }

    /**
     * Derives one screen status from the order row and the first transaction in the filtered list,
     * which is the newest, because getTransactionsWithOrderNo sorts by transNo descending. A
     * staff-handling transaction wins over everything. Next, a completed or delivered order shows
     * as delivered. After that, order statuses such as dispute and the cancel variants decide, and
     * then the transaction status. The order and at least one transaction must exist.
     */
    public Integer getOrderUIStatusWithOrderNo(Integer orderNo) {
        List<Transaction> transactions = getTransactionsWithOrderNo(orderNo);
        Order order = getOrderByOrderNo(orderNo);
        Integer OrderUIStatus = ModelConstants.OrderStatusUI_New;
        // The list must not be empty; get(0) on an empty list throws.
        Transaction thisTransaction = transactions.get(0);
        if (thisTransaction.getStatus().equals(ModelConstants.Transaction_RequireStaffhandle)){
            OrderUIStatus = ModelConstants.OrderStatusUI_RequireStaffHandle;
        }
        else if (order.getStatus().equals(ModelConstants.OrderStatus_Complete)
                || order.getStatus().equals(ModelConstants.OrderStatus_Delivered)) {  // completed or delivered
            OrderUIStatus = ModelConstants.OrderStatusUI_Delivered;
        }
        else {
            if (order.getStatus().equals(ModelConstants.OrderStatus_Dispute)) {
                OrderUIStatus = ModelConstants.OrderStatusUI_Dispute;
            } else if (order.getStatus().equals(ModelConstants.OrderStatus_Revised)
                && !thisTransaction.getStatus().equals(ModelConstants.Transaction_ChargeFailed)
                && !thisTransaction.getStatus().equals(ModelConstants.Transaction_CancelReq)
                && !thisTransaction.getStatus().equals(ModelConstants.Transaction_CancelConfirmed)) {
                // A revised order shows as a change request unless its newest transaction is a
                // charge failure or a cancel request or confirmation; those fall through to the
                // transaction branches below.
                OrderUIStatus = ModelConstants.OrderStatusUI_ChangeRequest;
            } else if (order.getStatus().equals(ModelConstants.OrderStatus_Confirmed_PurchaserCanceled)) {
                OrderUIStatus = ModelConstants.OrderStatusUI_Confirmed_PurchaserCanceled;
            } else if (order.getStatus().equals(ModelConstants.OrderStatus_Confirmed_SellerCanceled)) {
                OrderUIStatus = ModelConstants.OrderStatusUI_Confirmed_SellerCanceled;
            } else if (order.getStatus().equals(ModelConstants.OrderStatus_Confirmed_CanceledToConfirmwPurchaser)) {
                OrderUIStatus = ModelConstants.OrderStatusUI_SellerRejected;
            } else if (thisTransaction.getStatus().equals(ModelConstants.Transaction_AuthorizeCardSuccess)
                    || thisTransaction.getStatus().equals(ModelConstants.Transaction_CaptureSuccess)
                    || thisTransaction.getStatus().equals(ModelConstants.Transaction_CaptureFailed)) {
                // New or ChangeRequest, depending on whether the order status is Revised
                if (order.getStatus().equals(ModelConstants.OrderStatus_Revised)) {
                    OrderUIStatus = ModelConstants.OrderStatusUI_ChangeRequest;
                } else {
                    OrderUIStatus = ModelConstants.OrderStatusUI_New;
                }
            } else if (thisTransaction.getStatus().equals(ModelConstants.Transaction_Authorize_CardError) && transactions.size() == 1) {
                //if there are other Authorize transactions, meaning the charge fails for modify, not a new order
                OrderUIStatus = ModelConstants.OrderStatusUI_CardAuthFailed;
            } else if (thisTransaction.getStatus().equals(ModelConstants.Transaction_CancelReq)) {  //cancel requested != cancel confirmed
                OrderUIStatus = ModelConstants.OrderStatusUI_CancelReq;
            } else if (thisTransaction.getStatus().equals(ModelConstants.Transaction_CancelConfirmed)) {  //cancel requested != cancel confirmed
                OrderUIStatus = ModelConstants.OrderStatusUI_CancelConfirmed;
            } else if (thisTransaction.getStatus().equals(ModelConstants.Transaction_SellerRejected)) {
                OrderUIStatus = ModelConstants.OrderStatusUI_SellerRejected;
            } else if (thisTransaction.getStatus().equals(ModelConstants.Transaction_ChargeFailed)) {
                OrderUIStatus = ModelConstants.OrderStatusUI_CardCaptureFailed;
            } else if (thisTransaction.getStatus().equals(ModelConstants.Transaction_Confirmed)
                    || thisTransaction.getStatus().equals(ModelConstants.Transaction_SellerAccepted)) {
                if (order.getStatus().equals(ModelConstants.OrderStatus_Revised)) {
                    OrderUIStatus = ModelConstants.OrderStatusUI_ChangeRequest;
                } else {
                    OrderUIStatus = ModelConstants.OrderStatusUI_Confirmed;
                }

            }
        }
        return OrderUIStatus;
    }

    /**
     * orderNo alone decides between insert and update.
     */
    public void addOrUpdateOrder(Order order) {
        Order dOrder = getOrderByOrderNo(order.getOrderNo());
        if (dOrder != null) {
            updateOrder(order);
        } else {

            ContentValues values = getOrderContentValues(order);

            mDatabase.beginTransaction();
            mDatabase.insert("orders", null, values);

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateOrder(Order order) {
        ContentValues values = getOrderContentValues(order);
        mDatabase.beginTransaction();
        mDatabase.update("orders", values, "orderNo" + " = " + order.getOrderNo().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    /**
     * Product
     */

    private static ContentValues getProductContentValues(Product product) {
        ContentValues values = new ContentValues();
        values.put("cancelPolicyNo", product.getCancelPolicyNo());
        values.put("collectUsers", product.getCollectUsers());
        values.put("country", product.getCountry());
        values.put("currency", product.getCurrency());
        values.put("discountSpec", product.getDiscountSpec());
        values.put("duration", product.getDuration());
        values.put("feeDesc", product.getFeeDesc());
        values.put("language", product.getLanguage());
        values.put("lastEdit", product.getLastEdit());
        values.put("likeUsers", product.getLikeUsers());
        values.put("maxQuantity", product.getMaxQuantity());
        values.put("mtpImageURL", product.getMtpImageURL());
        values.put("mtplat", product.getMtplat());
        values.put("mtplog", product.getMtplog());
        values.put("mtpPlaceName", product.getMtpPlaceName());
        values.put("mtpPlaceNo", product.getMtpPlaceNo());
        values.put("mtpPlaceNote", product.getMtpPlaceNote());
        values.put("note", product.getNote());
        values.put("photoDesc", product.getPhotoDesc());
        values.put("photos", product.getPhotos());
        values.put("priceSpec", product.getPriceSpec());
        values.put("prodDesc", product.getProdDesc());
        values.put("prodDescLang", product.getProdDescLang());
        values.put("productNo", product.getProductNo());
        values.put("purchaseOrderNos", product.getPurchaseOrderNos());
        values.put("purchaseUsers", product.getPurchaseUsers());
        values.put("region", product.getRegion());
        values.put("repeatProduct", product.getRepeatProduct());
        values.put("reserveRuleNo", product.getReserveRuleNo());
        values.put("schedule", product.getSchedule());
        values.put("sellerNo", product.getSellerNo());
        values.put("sharedUsers", product.getSharedUsers());
        values.put("specDesc", product.getSpecDesc());
        values.put("specTitle", product.getSpecTitle());
        values.put("theme", product.getTheme());
        values.put("timeZone", product.getTimeZone());
        values.put("title", product.getTitle());
        values.put("tripNo", product.getTripNo());
        return values;
    }

    private ProductCursorWrapper queryProduct(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "product",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null  // orderBy
        );
        return new ProductCursorWrapper(cursor);
    }
    public Product getProductByProductNo(Integer productNo) {
        ProductCursorWrapper cursor = queryProduct("productNo" + " = " + productNo.toString(), null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getProduct();
        } finally {
            cursor.close();
        }
    }

    public void addOrUpdateProduct(Product product) {
        Product dProduct = getProductByProductNo(product.getProductNo());
        if (dProduct != null) {
            updateProduct(product);
        } else {

            ContentValues values = getProductContentValues(product);

            mDatabase.beginTransaction();
            mDatabase.insert("product", null, values);

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateProduct(Product product) {
        ContentValues values = getProductContentValues(product);
        mDatabase.beginTransaction();
        mDatabase.update("product", values, "productNo" + " = " + product.getProductNo().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    /**
     * Review
     */

    private static ContentValues getReviewContentValues(Review review) {
        ContentValues values = new ContentValues();
        values.put("authorName", review.getAuthorName());
        values.put("authorNo", review.getAuthorNo());
        values.put("authorPhoto", review.getAuthorPhoto());
        values.put("content", review.getContent());
        values.put("likeUserNos", review.getLikeUserNos());
        values.put("orderNo", review.getOrderNo());
        values.put("productNo", review.getProductNo());
        values.put("replyContent", review.getReplyContent());
        values.put("replyTime", review.getReplyTime());
        values.put("reviewNo", review.getReviewNo());
        values.put("reviewTime", review.getReviewTime());
        values.put("score", review.getScore());
        values.put("servTime", review.getServTime());
        values.put("title", review.getTitle());
        values.put("tripNo", review.getTripNo());

        return values;
    }

    private ReviewCursorWrapper queryReview(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "review",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null  // orderBy
        );
        return new ReviewCursorWrapper(cursor);
    }
    public Review getReviewByReviewNo(Integer reviewNo) {
        ReviewCursorWrapper cursor = queryReview("reviewNo" + " = " + reviewNo.toString(), null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getReview();
        } finally {
            cursor.close();
        }
    }

    public void addOrUpdateReview(Review review) {
        Review dReview = getReviewByReviewNo(review.getReviewNo());
        if (dReview != null) {
            updateReview(review);
        } else {

            ContentValues values = getReviewContentValues(review);

            mDatabase.beginTransaction();
            mDatabase.insert("review", null, values);

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateReview(Review review) {
        ContentValues values = getReviewContentValues(review);
        mDatabase.beginTransaction();
        mDatabase.update("review", values, "reviewNo" + " = " + review.getReviewNo().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    /**
     * RouteCache
     */

    private static ContentValues getRouteCacheContentValues(RouteCache routeCache) {
        ContentValues values = new ContentValues();
        values.put("destLat", routeCache.getDestLat());
        values.put("destLog", routeCache.getDestLog());
        values.put("sourceLat", routeCache.getSourceLat());
        values.put("sourceLog", routeCache.getSourceLog());
        values.put("timestamp", routeCache.getTimestamp());
        values.put("travelMode", routeCache.getTravelMode());
        values.put("tripNo", routeCache.getTripNo());
        values.put("points", routeCache.getPoints());
        values.put("duration", routeCache.getDuration());
        values.put("distance", routeCache.getDistance());

        return values;
    }

    private RouteCacheCursorWrapper queryRouteCache(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "routecache",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null  // orderBy
        );
        return new RouteCacheCursorWrapper(cursor);
    }
    /**
     * The coordinates are compared for exact equality, so a point must be passed with exactly the
     * stored value to hit the cache. With checkTimeStamp set, an entry older than 14 whole days,
     * or one with an unparseable timestamp, counts as missing.
     */
    public RouteCache getRouteCacheByTripNo(Integer tripNo, Double sourceLat, Double sourceLog, Double destLat, Double destLog, boolean checkTimeStamp) {
        RouteCacheCursorWrapper cursor = queryRouteCache("tripNo" + " = " + tripNo.toString() +
                " AND " + "sourceLat" + " = " + sourceLat.toString() +
                " AND " + "sourceLog" + " = " + sourceLog.toString() +
                " AND " + "destLat" + " = " + destLat.toString() +
                " AND " + "destLog" + " = " + destLog.toString(), null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            RouteCache routeCache = cursor.getRouteCache();
            if (checkTimeStamp) {
                SimpleDateFormat sdf = GeneralUtility.getGMTDateTimeFormatter();
                try {
                    Date oldTimestamp = sdf.parse(routeCache.getTimestamp());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(oldTimestamp);
                    long oldMilliseconds = cal.getTimeInMillis();
                    long currentMilliseconds = Calendar.getInstance().getTimeInMillis();
                    long diff = currentMilliseconds - oldMilliseconds;

                    // toDays truncates: an entry 14 days and 23 hours old gives 14 and is still
                    // returned, while at 15 days it is dropped.
                    long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
                    if (diffDays > 14L) {  // already over 14 days
                        return null;
                    }
                } catch (ParseException e) {
                    return null;
                }
            }
            return routeCache;
        } finally {
            cursor.close();
        }
    }

    /**
     * Same lookup without the age check. addOrUpdateRouteCache uses it, so an old entry is
     * overwritten in place instead of duplicated.
     */
    public RouteCache getRouteCache(Integer tripNo, Double sourceLat, Double sourceLog, Double destLat, Double destLog) {
        RouteCacheCursorWrapper cursor = queryRouteCache("tripNo" + " = " + tripNo.toString() +
                " AND " + "sourceLat" + " = " + sourceLat.toString() +
                " AND " + "sourceLog" + " = " + sourceLog.toString() +
                " AND " + "destLat" + " = " + destLat.toString() +
                " AND " + "destLog" + " = " + destLog.toString(), null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getRouteCache();
        } finally {
            cursor.close();
        }
    }

    public void addOrUpdateRouteCache(RouteCache routeCache) {
        RouteCache dRouteCache = getRouteCache(routeCache.getTripNo(), routeCache.getSourceLat(), routeCache.getSourceLog(), routeCache.getDestLat(), routeCache.getDestLog());
        if (dRouteCache != null) {
            updateRouteCache(routeCache);
        } else {

            ContentValues values = getRouteCacheContentValues(routeCache);

            mDatabase.beginTransaction();
            mDatabase.insert("routecache", null, values);

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateRouteCache(RouteCache routeCache) {
        ContentValues values = getRouteCacheContentValues(routeCache);
        mDatabase.beginTransaction();
        // The update matches the same five columns as the lookups, so a changed coordinate updates
        // no row.
        mDatabase.update("routecache", values,
                "tripNo" + " = " + routeCache.getTripNo().toString() +
                        " AND " + "sourceLat" + " = " + routeCache.getSourceLat().toString() +
                        " AND " + "sourceLog" + " = " + routeCache.getSourceLog().toString() +
                        " AND " + "destLat" + " = " + routeCache.getDestLat().toString() +
                        " AND " + "destLog" + " = " + routeCache.getDestLog().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    /**
     * Seller
     */

    private static ContentValues getSellerContentValues(Seller seller) {
        ContentValues values = new ContentValues();
        values.put("name", seller.getName());
        values.put("photoPath", seller.getPhotoPath());
        values.put("sellerUserNo", seller.getSellerUserNo());
        values.put("email", seller.getEmail());
        values.put("officePhone", seller.getOfficePhone());
        values.put("mobile", seller.getMobile());
        values.put("sellerDesc", seller.getSellerDesc());
        values.put("hostedTripNos", seller.getHostedTripNos());
        values.put("addr", seller.getAddr());
        values.put("bizHr", seller.getBizHr());
        values.put("country", seller.getCountry());
        values.put("coupons", seller.getCoupons());
        values.put("events", seller.getEvents());
        values.put("feeds", seller.getFeeds());
        values.put("language", seller.getLanguage());
        values.put("lastEdit", seller.getLastEdit());
        values.put("lat", seller.getLat());
        values.put("log", seller.getLog());
        values.put("moTrips", seller.getMoTrips());
        values.put("placeBase", seller.getPlaceBase());
        values.put("region", seller.getRegion());
        values.put("score", seller.getScore());
        values.put("sellerId", seller.getSellerId());
        values.put("sellerNo", seller.getSellerNo());
        values.put("shopCat", seller.getShopCat());
        values.put("zOffset", seller.getzOffset());

        return values;
    }

    private SellerCursorWrapper querySeller(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "seller",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null  // orderBy
        );
        return new SellerCursorWrapper(cursor);
    }


    public Seller getSellerBySellerNo(Integer metaSellerNo) {
        SellerCursorWrapper cursor = querySeller("sellerNo = " + metaSellerNo.toString(), null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getSeller();
        } finally {
            cursor.close();
        }
    }

    public Seller getSellerBySellerUserNo(Integer userSellerNo) {
        SellerCursorWrapper cursor = querySeller("sellerUserNo = " + userSellerNo.toString(), null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getSeller();
        } finally {
            cursor.close();
        }
    }

    public void deleteSeller(Seller oldSeller){

        String whereSeller = "sellerNo = " + oldSeller.getSellerNo().toString();

        mDatabase.beginTransaction();
        mDatabase.delete("tripplaces" ,whereSeller, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * The existence check looks the row up by sellerNo, while updateSeller's WHERE clause matches
     * sellerUserNo.
     */
    public void addOrUpdateSeller(Seller seller){
        Seller theSeller = getSellerBySellerNo(seller.getSellerNo());
        if (theSeller != null){
            updateSeller(seller);
        }else
        {
            ContentValues contentValues = getSellerContentValues(seller);
            mDatabase.beginTransaction();
            mDatabase.insert("seller", null, contentValues);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();

        }
    }

    public void updateSeller(Seller seller){
        ContentValues values = getSellerContentValues(seller);
        mDatabase.beginTransaction();
        // Every row with this sellerUserNo receives the values.
        mDatabase.update("seller", values,
                "sellerUserNo = " + seller.getSellerUserNo().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Does nothing unless willSave is true. The seller is found by sellerUserNo, which the JSON
     * must contain. A stored seller with remove=1 is passed to deleteSeller instead of being
     * saved. String fields are copied only when present and not JSON null, so stored values
     * survive omissions. Numeric fields instead fall back to fixed values when missing.
     */
    public void addOrUpdateSellerToDB(JsonObject json, boolean willSave) {
        if (!willSave){return;}
        Integer userSellerNo = json.get("sellerUserNo").getAsInt();
        Seller seller = getSellerBySellerUserNo(userSellerNo);
        if (seller != null && json.has("remove") && json.get("remove").getAsInt() == 1){
            deleteSeller(seller);
            return;
        }
        if(seller == null){seller =new Seller();}
        seller.setSellerUserNo(userSellerNo);
        if (json.has("name") && json.get("name").isJsonNull() == false
                && json.get("name").getAsString() != null)
            seller.setName(json.get("name").getAsString());
        if (json.has("officePhone") && json.get("officePhone").isJsonNull() == false
                && json.get("officePhone").getAsString() != null)seller.setOfficePhone(json.get("officePhone").getAsString());
        if (json.has("mobile") && json.get("mobile").isJsonNull() == false
                && json.get("mobile").getAsString() != null)seller.setMobile(json.get("mobile").getAsString());
        if (json.has("sellerDesc") && json.get("sellerDesc").isJsonNull() == false
                && json.get("sellerDesc").getAsString() != null)seller.setSellerDesc(json.get("sellerDesc").getAsString());
        // hostedTripNos falls back to 1 when absent or null.
        if (json.has("hostedTripNos") && json.get("hostedTripNos").isJsonNull() == false)seller.setHostedTripNos(json.get("hostedTripNos").getAsInt());
        else seller.setHostedTripNos(1);
        if(json.has("addr") && json.get("addr").isJsonNull() == false
                && json.get("addr").getAsString() != null)seller.setAddr(json.get("addr").getAsString());
        if (json.has("bizHr") && json.get("bizHr").isJsonNull() == false
                && json.get("bizHr").getAsString() != null)seller.setBizHr(json.get("bizHr").getAsString());
        if (json.has("country") && json.get("country").isJsonNull() == false
                && json.get("country").getAsString() != null)seller.setCountry(json.get("country").getAsString());
        if (json.has("coupons") && json.get("coupons").isJsonNull() == false
                && json.get("coupons").getAsString() != null)seller.setCoupons(json.get("coupons").getAsString());
        if (json.has("feeds") && json.get("feeds").isJsonNull() == false
                && json.get("feeds").getAsString() != null) seller.setFeeds(json.get("feeds").getAsString());
        if (json.has("motrips") && json.get("motrips").isJsonNull() == false
                && json.get("motrips").getAsString() != null)seller.setMoTrips(json.get("motrips").getAsString());
        if (json.has("language") && json.get("language").isJsonNull() == false
                && json.get("language").getAsString() != null)seller.setLanguage(json.get("language").getAsString());

        if (json.has("lastEdit") && json.get("lastEdit").isJsonNull() == false
                && json.get("lastEdit").getAsString() != null) seller.setLastEdit(json.get("lastEdit").getAsString());
        // The fallbacks below are fixed values: lat and log -9999.0, score -1, sellerNo 0, shopCat
        // 0 and zOffset -9999.
        if (json.has("lat") && json.get("lat").isJsonNull() == false) seller.setLat(json.get("lat").getAsDouble());
        else seller.setLat(-9999.0);
        if (json.has("log") && json.get("log").isJsonNull() == false) seller.setLog(json.get("log").getAsDouble());
        else seller.setLog(-9999.0);
        if (json.has("placeBase") && json.get("placeBase").isJsonNull() == false
                && json.get("placeBase").getAsString() != null)seller.setPlaceBase(json.get("placeBase").getAsString());
        if (json.has("region") && json.get("region").isJsonNull() == false
                && json.get("region").getAsString() != null)seller.setRegion(json.get("region").getAsString());
        if (json.has("score") && json.get("score").isJsonNull() == false) seller.setScore(json.get("score").getAsInt());
        else seller.setScore(-1);
        if (json.has("sellerId") && json.get("sellerId").isJsonNull() == false
                && json.get("sellerId").getAsString() != null) seller.setSellerId(json.get("sellerId").getAsString());
        if (json.has("sellerNo") && json.get("sellerNo").isJsonNull() == false) seller.setSellerNo(json.get("sellerNo").getAsInt());
        else seller.setSellerNo(0);
        if (json.has("shopCat") && json.get("shopCat").isJsonNull() == false)seller.setShopCat(json.get("shopCat").getAsInt());
        else seller.setShopCat(0);
        if (json.has("zOffset") && json.get("zOffset").isJsonNull() == false)seller.setzOffset(json.get("zOffset").getAsInt());
        else seller.setzOffset(-9999);
        addOrUpdateSeller(seller);
    }


      /**
       * Reads stored profiles for the given user numbers and ignores non-positive ones; every
       * entry must parse as an integer. Only rows with userType 5 or 7 are kept.
       */
      public List<MyProfile> getSudoToUserProfileFromList(String[] jsonArrayOfUserNo){
        List<String> inList = new ArrayList<>();
        for(String eachString:jsonArrayOfUserNo){
            Integer theInteger = Integer.parseInt(eachString);
            if(theInteger > 0) {
                inList.add(eachString);
            }
        }
        String whereStatement;
        // One usable number gives "userNo=N" and several give an IN list. With none, an empty list
        // is returned without a query.
        if(inList.size() > 1){
            whereStatement = "userNo IN (" + TextUtils.join(",", inList) + ")";
        }else if (inList.size() == 1){
            whereStatement = "userNo=" + inList.get(0);
        }else{
            return new ArrayList<MyProfile>();
        }
        whereStatement += " AND (userType = 5 OR userType = 7)";

        MyProfileCursorWrapper cursor = queryMyProfile(whereStatement, null);
        try{
            List<MyProfile> listOfUsers = new ArrayList<>();

            if(cursor.getCount() == 0){
                return listOfUsers;
            }
            for(int index = 0; index < cursor.getCount(); index++){
                cursor.moveToPosition(index);
                MyProfile aUser = cursor.getMyProfile();
                listOfUsers.add(aUser);
            }

            return listOfUsers;}
        finally {
            cursor.close();
        }
    }

    private static ContentValues getCouponContentValues(Coupon coupon){
        ContentValues values = new ContentValues();
        values.put("benefit", coupon.getBenefit());
        values.put("code", coupon.getCode());
        values.put("cond", coupon.getCond());
        values.put("country", coupon.getCountry());
        values.put("couponNo", coupon.getCouponNo());
        values.put("lastEdit", coupon.getLastEdit());
        values.put("pic", coupon.getPic());
        values.put("region", coupon.getRegion());
        values.put("sellerNo", coupon.getSellerNo());
        values.put("sellerPhoto", coupon.getSellerPhoto());
        values.put("shopAddr", coupon.getShopAddr());
        values.put("shopCat", coupon.getShopCat());
        values.put("shopName", coupon.getShopName());
        values.put("shopPhone", coupon.getShopPhone());
        values.put("shopPlaceBase", coupon.getShopPlaceBase());
        values.put("terms", coupon.getTerms());
        values.put("title", coupon.getTitle());
        values.put("validFrom", coupon.getValidFrom());
        values.put("validTo", coupon.getValidTo());
        return values;
    }

    private CouponCursorWrapper queryCoupon(String whereClause, String[] whereArgs, String sort){
        Cursor cursor = mDatabase.query("coupon", null, whereClause, whereArgs, null, null, sort);
        return new CouponCursorWrapper(cursor);
    }

    public Coupon getCouponByCouponNo(Integer couponNo) {
        CouponCursorWrapper cursor = queryCoupon("couponNo = " + couponNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getCoupon();
        } finally {
            cursor.close();
        }
    }

    /**
     * couponNo alone decides between insert and update.
     */
    public void addOrUpdateCoupon(Coupon coupon) {
        Coupon theCoupon = getCouponByCouponNo(coupon.getCouponNo());
        if (theCoupon != null) {
            updateCoupon(coupon);
        } else {
            ContentValues contentValues = getCouponContentValues(coupon);
            mDatabase.beginTransaction();
            mDatabase.insert("coupon", null, contentValues);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateCoupon(Coupon coupon){
        String whereStatement;
        // Prefers _id; otherwise every row with the couponNo is updated.
        if(coupon.get_id()!=null){
            whereStatement = "_id = " + coupon.get_id().toString();
        }else {
            whereStatement = "couponNo = " + coupon.getCouponNo();
        }
        ContentValues values = getCouponContentValues(coupon);
        mDatabase.beginTransaction();
        mDatabase.update("coupon", values, whereStatement, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteCoupon(Coupon oldCoupon){
        String whereStatement;
        if(oldCoupon.get_id()!=null){
            whereStatement = "_id = " + oldCoupon.get_id().toString();
        }else {
            whereStatement = "couponNo = " + oldCoupon.getCouponNo();
        }

        mDatabase.beginTransaction();
        mDatabase.delete("coupon", whereStatement, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * One seller's coupons, highest coupon number first.
     */
    public List<Coupon> getMyCoupons(Integer sellerNo){
        CouponCursorWrapper cursor = queryCoupon("sellerNo = " + sellerNo.toString(), null, "couponNo DESC");
        List<Coupon> listOfCoupons = new ArrayList<>();
        try{
            if(cursor.getCount() == 0){
                return listOfCoupons;
            }
            for(int index = 0; index < cursor.getCount(); index++){
                cursor.moveToPosition(index);
                Coupon aCoupon = cursor.getCoupon();
                listOfCoupons.add(aCoupon);
            }

            return listOfCoupons;}
        finally {
            cursor.close();
        }
    }

    /**
     * Turns one server coupon into a Coupon without writing it. removed=1 deletes any stored copy
     * and returns null. Otherwise the stored coupon, or a new one, is filled from the JSON and
     * returned, and the caller must save it with addOrUpdateCoupon.
     */
    public Coupon parseCouponJsonToCouponDB(JsonObject jsonCoupon){
        Integer couponNo = jsonCoupon.get("couponNo").getAsInt();
        Coupon coupon = getCouponByCouponNo(couponNo);
        // "removed" must be present; an absent key returns null from get and throws.
        if(jsonCoupon.get("removed").getAsInt() == 1){
            if (coupon != null){
                deleteCoupon(coupon);
            }
            return null;
        }
        if(coupon == null){
            coupon  = new Coupon();
        }
        // Every key read below must be present and non-null, since getAsString and getAsInt throw
        // on JsonNull and get returns null for an absent key.
        coupon.setBenefit(jsonCoupon.get("benefit").getAsString());
        coupon.setCode(jsonCoupon.get("code").getAsString());
        coupon.setCond(jsonCoupon.get("cond").getAsString());
        coupon.setCountry(jsonCoupon.get("country").getAsString());
        coupon.setCouponNo(jsonCoupon.get("couponNo").getAsInt());
        coupon.setLastEdit(jsonCoupon.get("lastEdit").getAsString());
        coupon.setPic(jsonCoupon.get("pic").getAsString());
        coupon.setRegion(jsonCoupon.get("region").getAsString());
        coupon.setSellerNo(jsonCoupon.get("sellerNo").getAsInt());
        coupon.setSellerPhoto(jsonCoupon.get("sellerPhoto").getAsString());
        coupon.setShopAddr(jsonCoupon.get("shopAddr").getAsString());
        coupon.setShopCat(jsonCoupon.get("shopCat").getAsInt());
        coupon.setShopName(jsonCoupon.get("shopName").getAsString());
        coupon.setShopPhone(jsonCoupon.get("shopPhone").getAsString());
        coupon.setShopPlaceBase(jsonCoupon.get("shopPlaceBase").getAsString());
        coupon.setTerms(jsonCoupon.get("terms").getAsString());
        coupon.setTitle(jsonCoupon.get("title").getAsString());
        coupon.setValidFrom(jsonCoupon.get("validFrom").getAsString());
        coupon.setValidTo(jsonCoupon.get("validTo").getAsString());
        return coupon;
    }

    private static ContentValues getTransactionContentValues(Transaction transaction){
        ContentValues values = new ContentValues();
        values.put("transNo", transaction.getTransNo());
        values.put("createdTime", transaction.getCreatedTime());
        values.put("status", transaction.getStatus());
        values.put("purchaserNo", transaction.getPurchaserNo());
        values.put("priceSpec", transaction.getPriceSpec());
        values.put("quantity", transaction.getQuantity());
        values.put("oriAmount", transaction.getOriAmount());
        values.put("sellerDiscount", transaction.getSellerDiscount());
        values.put("thDiscount", transaction.getThDiscount());
        values.put("spentPoint", transaction.getSpentPoint());
        values.put("total", transaction.getTotal());
        values.put("chargeAmount", transaction.getChargeAmount());
        values.put("orderNo", transaction.getOrderNo());
        values.put("stpLastFour", transaction.getStpLastFour());
        values.put("lastEdit", transaction.getLastEdit());
        return values;
    }

    private TransactionCursorWrapper queryTransaction(String whereClause, String[] whereArgs, String sort){
        Cursor cursor = mDatabase.query("transactions", null, whereClause, whereArgs, null, null, sort);
        return new TransactionCursorWrapper(cursor);
    }

    public Transaction getTransactionByTransNo(Integer transNo) {
        TransactionCursorWrapper cursor = queryTransaction("transNo = " + transNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getTransaction();
        } finally {
            cursor.close();
        }
    }

    /**
     * Rows are sorted by transNo, highest first, so index 0 is the newest transaction and the last
     * index the oldest. For statuses newest to oldest card error, capture failed, confirmed, the
     * card error at index 0 is dropped, the capture failure in the middle is dropped, and the
     * oldest confirmed row is kept.
     */
    public List<Transaction> getTransactionsWithOrderNo(Integer orderNo) {
        TransactionCursorWrapper cursor = queryTransaction("orderNo = " + orderNo.toString(), null, "transNo DESC");
        try {
            List<Transaction> viableTransactionList = new ArrayList<>();
            if (cursor.getCount() == 0) {
                return viableTransactionList;
            }
            // The oldest transaction is always kept, the newest unless it is a card error;
            // failed or cancelled ones in between are dropped.
            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                Transaction thisTransaction = cursor.getTransaction();
                // A single row is always kept, since it is both the first and the last index.
                if (i == cursor.getCount() -1 ){
                    viableTransactionList.add(thisTransaction);
                } else {
                    Integer status = thisTransaction.getStatus();
                    if (i == 0 && ! status.equals(ModelConstants.Transaction_Authorize_CardError)){
                        viableTransactionList.add(thisTransaction);

                    } else  if ( ! status.equals(ModelConstants.Transaction_CancelReq) &&
                            ! status.equals(ModelConstants.Transaction_CancelConfirmed) &&
                            ! status.equals(ModelConstants.Transaction_Authorize_CardError) &&
                            ! status.equals(ModelConstants.Transaction_CaptureFailed) &&
                            ! status.equals(ModelConstants.Transaction_ChargeFailed)
                            ){
                        viableTransactionList.add(thisTransaction);
                    }
                }

            }
            return viableTransactionList;
        } finally {
            cursor.close();
        }
    }

    public void addOrUpdateTransaction(Transaction transaction) {
        Transaction existingTransaction = getTransactionByTransNo(transaction.getTransNo());
        if (existingTransaction != null) {
            updateTransaction(transaction);
        } else {
            ContentValues contentValues = getTransactionContentValues(transaction);
            mDatabase.beginTransaction();
            mDatabase.insert("transactions", null, contentValues);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    public void updateTransaction(Transaction transaction){
        ContentValues values = getTransactionContentValues(transaction);
        mDatabase.beginTransaction();
        mDatabase.update("transactions", values, "transNo = " + transaction.getTransNo().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * The event's order goes into the eventOrder column, which the per-day queries sort by. The
     * delete flag has no column and is never stored.
     */
    private static ContentValues getTripEventsContentValues(TripEvents tripevent){
        ContentValues values = new ContentValues();
        values.put("day", tripevent.getDay());
        values.put("eventNo", tripevent.getEventNo());
        values.put("eventNote", tripevent.getEventNote());
        values.put("fromTime", tripevent.getFromTime());
        values.put("eventOrder", tripevent.getOrder());
        values.put("orderNos", tripevent.getOrderNos());
        values.put("placeNo", tripevent.getPlaceNo());
        values.put("toProductNo", tripevent.getToProductNo());
        values.put("toProductTripNo", tripevent.getToProductTripNo());
        values.put("toTime", tripevent.getToTime());
        values.put("tripNo", tripevent.getTripNo());
        values.put("endTime", tripevent.getEndTime());
        return values;
    }

    private TripEventsCursorWrapper queryTripEvents(String whereClause, String[] whereArgs, String sort){
        Cursor cursor = mDatabase.query("tripevents", null, whereClause, whereArgs, null, null, sort);
        return new TripEventsCursorWrapper(cursor);
    }

    public TripEvents getTripEventsByEventNo(Integer evtNo) {
        TripEventsCursorWrapper cursor = queryTripEvents("eventNo = " + evtNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getTripEvents();
        } finally {
            cursor.close();
        }
    }

    public TripEvents getTripEventsByInternalId(Integer evtInternalId) {
        TripEventsCursorWrapper cursor = queryTripEvents("_id = " + evtInternalId.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getTripEvents();
        } finally {
            cursor.close();
        }
    }

    public List<TripEvents> getTripEventsByTripNo(Integer tripNo){
        TripEventsCursorWrapper cursor = queryTripEvents("tripNo = " + tripNo.toString(), null, null);
        List<TripEvents> listOfEvents = new ArrayList<>();
        try{
            if(cursor.getCount() == 0){
                return listOfEvents;
            }
            for(int index = 0; index < cursor.getCount(); index++){
                cursor.moveToPosition(index);
                TripEvents myEvent = cursor.getTripEvents();
                listOfEvents.add(myEvent);
            }

            return listOfEvents;}
        finally {
            cursor.close();
        }
    }

    /**
     * Planned events are those with day above 0; events with day 0 or NULL are left out.
     */
    public List<TripEvents> getPlannedTripEventsByTripNo(Integer tripNo){
        TripEventsCursorWrapper cursor = queryTripEvents("tripNo = " + tripNo.toString() + " AND day>0", null, null);
        List<TripEvents> listOfEvents = new ArrayList<>();
        try{
            if(cursor.getCount() == 0){
                return listOfEvents;
            }
            for(int index = 0; index < cursor.getCount(); index++){
                cursor.moveToPosition(index);
                TripEvents myEvent = cursor.getTripEvents();
                listOfEvents.add(myEvent);
            }

            return listOfEvents;}
        finally {
            cursor.close();
        }
    }

    /**
     * One day's events in display order by eventOrder ascending.
     */
    public List<TripEvents> getTripEventsByTripNoAndDayNumber(Integer tripNo, Integer dayNumber){
        TripEventsCursorWrapper cursor = queryTripEvents("tripNo = " + tripNo.toString()
                + " AND day = " + dayNumber.toString(), null, "eventOrder ASC");
        List<TripEvents> listOfEvents = new ArrayList<>();
        try{
            if(cursor.getCount() == 0){
                return listOfEvents;
            }
            for(int index = 0; index < cursor.getCount(); index++){
                cursor.moveToPosition(index);
                TripEvents myEvent = cursor.getTripEvents();
                listOfEvents.add(myEvent);
            }

            return listOfEvents;}
        finally {
            cursor.close();
        }
    }

    /**
     * Events on days after dayNumber, sorted by eventOrder alone, so events from different days
     * are interleaved by their order values.
     */
    public List<TripEvents> getTripEventsByTripNoAndGreantThanDay(Integer tripNo, Integer dayNumber) {
        TripEventsCursorWrapper cursor = queryTripEvents("tripNo = " + tripNo.toString()
                + " AND day > " + dayNumber.toString(), null, "eventOrder ASC");
        List<TripEvents> listOfEvents = new ArrayList<>();
        try {
            if (cursor.getCount() == 0) {
                return listOfEvents;
            }
            for (int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);
                TripEvents myEvent = cursor.getTripEvents();
                listOfEvents.add(myEvent);
            }

            return listOfEvents;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * The event numbers are joined into the SQL as written, and the result is sorted by eventNo.
     */
    public List<TripEvents> getTripEventsByEventNos(List<String> eventNos) {
        String where;
        List<TripEvents> tripEvents;

        if (eventNos.size() == 1) {
            // A single empty string returns an empty list without a query.
            if (eventNos.get(0).equals("")) return new ArrayList<TripEvents>();
            where = "eventNo" + "=" + eventNos.get(0);
        } else {
            where = "eventNo" + " IN (" + TextUtils.join(",", eventNos) + ")";
        }

        TripEventsCursorWrapper cursor = queryTripEvents(where, null, "eventNo");
        try {
            tripEvents = new ArrayList<TripEvents>();
            if (cursor.getCount() == 0) return tripEvents;

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                tripEvents.add(cursor.getTripEvents());
            }
        } finally {
            cursor.close();
        }
        return tripEvents;
    }

    /**
     * Returns the first event that references the place.
     */
    public TripEvents getTripEventByPlaceNo(Integer placeNo) {
        String where = "placeNo" + " = " + placeNo.toString();
        TripEventsCursorWrapper cursor = queryTripEvents(where, null, null);
        TripEvents tripEvent;

        try{
            if (cursor.getCount() == 0) return null;

            cursor.moveToFirst();
            tripEvent = cursor.getTripEvents();
        } finally {
            cursor.close();
        }

        return tripEvent;
    }

    public List<TripEvents> getTripEventsByPlaceNos(List<String> placeNos) {
        String where = "placeNo" + " IN (" + TextUtils.join(",", placeNos) + ")";
        TripEventsCursorWrapper cursor = queryTripEvents(where, null, null);
        List<TripEvents> tripEvents;

        try {
            tripEvents = new ArrayList<TripEvents>();
            if (cursor.getCount() == 0) return tripEvents;

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                tripEvents.add(cursor.getTripEvents());
            }
        } finally {
            cursor.close();
        }
        return tripEvents;
    }


    // Updates or deletes (when the delete flag is 1) an existing event; inserts it if not stored yet.
    public void addOrUpdateTripEvents(TripEvents tripEvent) {
        Boolean withDeleteFlag = false;
        TripEvents dbTripEvent = null;
        if (tripEvent.get_id() != null) dbTripEvent = this.getTripEventsByInternalId(tripEvent.get_id());
        else dbTripEvent = this.getTripEventsByEventNo(tripEvent.getEventNo());

        // A null delete flag counts as not deleting. With flag 1 a stored event is deleted, and an
        // unknown one is not inserted.
        if (tripEvent.getDelete() != null)
            withDeleteFlag = (tripEvent.getDelete() == 1) ? true : false;

        if (dbTripEvent != null) {
            if (withDeleteFlag) {
                deleteTripEvent(dbTripEvent);
            } else {
                updateTripEvents(tripEvent);
            }
        } else {
            if (!withDeleteFlag) {
                ContentValues values = getTripEventsContentValues(tripEvent);
                mDatabase.beginTransaction();
                mDatabase.insert("tripevents", null, values);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();

                //Refresh the id in tripEvent
                TripEvents addedTripEvents = this.getTripEventsByEventNo(tripEvent.getEventNo());
                if (addedTripEvents != null) tripEvent.set_id(addedTripEvents.get_id());
            }
        }
    }


    // For each event: remove duplicated rows of its eventNo, then add/update it,
    // or delete the stored one if the delete flag is set.
    public void addOrUpdateTripEvents(List<TripEvents> tripEventsList, Integer tripNo) {
        // For an eventNo stored in three rows, the two rows after the first are deleted before the
        // event is written, leaving one row. The delete flag must be non-null here, since equals
        // is called on it.
        for(TripEvents listItem : tripEventsList){
            ArrayList<String> eventNos = new ArrayList<String>();
            eventNos.add(listItem.getEventNo().toString());
            List<TripEvents> tripEvents = getTripEventsByEventNos(eventNos);

            if (tripEvents.size()>1) {
                //delete duplication
                for(int i=1; i<tripEvents.size(); i++){
                    TripEvents deleteTripEvent = tripEvents.get(i);
                    this.deleteTripEvent(deleteTripEvent);
                }
            }

            if (!listItem.getDelete().equals(1)) {
                this.addOrUpdateTripEvents(listItem);
            } else { //check database, if the eventNo exist in db, need to delete.
                // A deleted event removes the one row that remains, the first of those found
                // above.
                if (tripEvents.size()>0) this.deleteTripEvent(tripEvents.get(0));
            }
        }
    }

    /**
     * Returns a clone without an _id, so saving it inserts a new row rather than updating the
     * original. Null text fields become "" and null numbers 0. If cloning fails, null is returned.
     */
    public TripEvents copyTripEvents(TripEvents copyTripEvent) {
        TripEvents copiedTripEvent = null;
        try {
            copiedTripEvent = copyTripEvent.clone();
            copiedTripEvent.set_id(null);

            //If no value, set an empty value, so that null is not saved into the database
            if (copiedTripEvent.getEventNote() == null) copiedTripEvent.setEventNote("");
            if (copiedTripEvent.getFromTime() == null) copiedTripEvent.setFromTime("");
            if (copiedTripEvent.getOrderNos() == null) copiedTripEvent.setOrderNos("");
            if (copiedTripEvent.getToProductNo() == null) copiedTripEvent.setToProductNo(0);
            if (copiedTripEvent.getToTime() == null) copiedTripEvent.setToTime("");
            if (copiedTripEvent.getEndTime() == null) copiedTripEvent.setEndTime("");
            if (copiedTripEvent.getDelete() == null) copiedTripEvent.setDelete(0);
        } catch (CloneNotSupportedException e) {
            copiedTripEvent = null;
        }
        return copiedTripEvent;
    }

    /**
     * Only the profile row changes: the trip number is removed from trips and from
     * signupFreeTrips. Both lists are rewritten with trailing separators, so ";12;30" without 12
     * becomes "30;". Both strings must be non-null.
     */
    public void deleteTripInMyProfileAndTrips(Integer tripNo) {
        MyProfile myInfo = this.getMyInfo();

        //myInfo.trips
        String myTrips = myInfo.getTrips();
        // Every non-empty piece must be numeric; other text throws before the profile is saved.
        String[] arrayMyTrips = myTrips.split(";");
        String newTrips = "";
        for(String strTripNo : arrayMyTrips) {
            if ("".equals(strTripNo)) continue;
            Integer intTripNo = Integer.parseInt(strTripNo);
            if (intTripNo.intValue() != tripNo.intValue()) newTrips += intTripNo + ";";
        }
        myInfo.setTrips(newTrips);

        //myInfo.signupFreeTrips
        String myfreeTrips = myInfo.getSignupFreeTrips();
        String[] arrayMyFreeTrips = myfreeTrips.split(";");
        String newFreeTrips = "";
        for(String strTripNo : arrayMyFreeTrips) {
            if ("".equals(strTripNo)) continue;
            Integer intTripNo = Integer.parseInt(strTripNo);
            if (intTripNo.intValue() != tripNo.intValue()) newFreeTrips += intTripNo + ";";
        }
        myInfo.setSignupFreeTrips(newFreeTrips);

        this.updateMyProfile(myInfo);
    }

    /**
     * If the caller still holds a negative local eventNo but the stored row with the same _id has
     * since received a positive number, that number is adopted, so the update does not write the
     * old value back. For example, an object with eventNo -4 and _id 17, where row 17 holds 230,
     * is written with 230. A negative eventNo therefore needs a non-null _id.
     */
    public void updateTripEvents(TripEvents tripEvent) {
        if (tripEvent.getEventNo() < 0) {
            TripEvents dbTripEvent = this.getTripEventsByInternalId(tripEvent.get_id());
            if (dbTripEvent != null && dbTripEvent.getEventNo() > 0) {
                LogUtils.debug(TAG,"updateTripEvents() dbEvent's eventNo: " +
                        dbTripEvent.getEventNo() + ", tripEvent's eventNo: " + tripEvent.getEventNo());
                tripEvent.setEventNo(dbTripEvent.getEventNo());
            }
        }

        ContentValues values = getTripEventsContentValues(tripEvent);
        String queryWhere = (tripEvent.get_id() != null) ? "_id" + " = " + tripEvent.get_id().toString()
                : "eventNo" + " = " + tripEvent.getEventNo().toString();

        mDatabase.beginTransaction();
        mDatabase.update("tripevents", values, queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTripEvent(TripEvents tripEvent){
        // Prefers _id; otherwise every row with the eventNo is deleted.
        String queryWhere = (tripEvent.get_id() != null) ? "_id" + " = " + tripEvent.get_id().toString()
                : "eventNo" + " = " + tripEvent.getEventNo().toString();

        mDatabase.beginTransaction();
        mDatabase.delete("tripevents", queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTripEventByIds(List<String> ids) {
        mDatabase.beginTransaction();
        mDatabase.delete("tripevents", "_id IN (" + TextUtils.join(",", ids) + ")", null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    /*********************************** TripMates ****************************************/
    private static ContentValues getTripMatesContentValues(TripMates tripMate) {
        // The photo and record-number fields are each mirrored into two columns, so readers of
        // either column see the same value.
        ContentValues values = new ContentValues();
        values.put("inviteeEmail", tripMate.getInviteeEmail());
        values.put("inviteeFBId", tripMate.getInviteeFBId());
        values.put("inviteeGender", tripMate.getInviteeGender());
        values.put("inviteeName", tripMate.getInviteeName());
        values.put("inviteeNo", tripMate.getInviteeNo());
        // Whichever of inviteePhoto and inviteePhotoPath is set fills both columns; inviteePhoto
        // wins when both are set.
        if (tripMate.getInviteePhoto() != null) {
            values.put("inviteePhoto", tripMate.getInviteePhoto());
        } else values.put("inviteePhoto", tripMate.getInviteePhotoPath());
        if (tripMate.getInviteePhotoPath() != null) {
            values.put("inviteePhotoPath", tripMate.getInviteePhotoPath());
        } else values.put("inviteePhotoPath", tripMate.getInviteePhoto());
        values.put("inviteeQuestions", tripMate.getInviteeQuestions());
        values.put("inviteeVolunteer", tripMate.getInviteeVolunteer());

        values.put("invitorNo", tripMate.getInvitorNo());

        // A non-zero mateNo, or else a non-zero tripMateRecNo, fills both mateNo and
        // tripMateRecNo. When neither is non-zero, both columns are left out of the values, so an
        // update keeps the stored numbers.
        if ((tripMate.getMateNo() != null) && (tripMate.getMateNo().intValue() != 0)) {
            values.put("mateNo", tripMate.getMateNo());
            values.put("tripMateRecNo", tripMate.getMateNo());
        } else if ((tripMate.getTripMateRecNo() != null) && (tripMate.getTripMateRecNo().intValue() != 0) ) {
            values.put("mateNo", tripMate.getTripMateRecNo());
            values.put("tripMateRecNo", tripMate.getTripMateRecNo());
        }

        values.put("mean", tripMate.getMean());
        values.put("respond", tripMate.getRespond());
        values.put("respondTimestamp", tripMate.getRespondTimestamp());
        values.put("sentTimestamp", tripMate.getSentTimestamp());
        values.put("tripId", tripMate.getTripId());
        values.put("tripNo", tripMate.getTripNo());
        values.put("lastSync", tripMate.getLastSync());

        return values;
    }

    /**
     * Every trip-mate query sorts by mateNo ascending; the merge in addOrUpdateTripMates relies on
     * that order when it compares with the first stored mate.
     */
    private TripMatesCursorWrapper queryTripMates(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "tripmates",
                null, // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                "mateNo" // orderBy
        );
        return new TripMatesCursorWrapper(cursor);
    }

    /**
     * A null mateNo returns null without a query.
     */
    public TripMates getTripMateByMateNo(Integer mateNo) {
        TripMates tripMate = null;
        if (mateNo != null) {
            String where = "mateNo" + " = " + mateNo.toString();
            TripMatesCursorWrapper cursor = queryTripMates(where, null);
            try{
                if (cursor.getCount() == 0) return null;

                cursor.moveToFirst();
                tripMate = cursor.getTripMate();
            } finally {
                cursor.close();
            }
        }
        return tripMate;
    }

    public TripMates getTripMateByInternalId(Integer tripMatesId) {
        TripMates tripMate = null;
        if (tripMatesId != null) {
            String where = "_id" + " = " + tripMatesId;
            TripMatesCursorWrapper cursor = queryTripMates(where, null);
            try{
                if (cursor.getCount() == 0) return null;

                cursor.moveToFirst();
                tripMate = cursor.getTripMate();
            } finally {
                cursor.close();
            }
        }
        return tripMate;
    }

    /**
     * tripNo must be non-null whenever inviteeNo is given. The first matching mate is returned.
     */
    public TripMates getTripMateWithInviteeNo(Integer inviteeNo, Integer tripNo) {
        TripMates tripMate = null;
        if (inviteeNo != null) {
            String where = "inviteeNo" + " = " + inviteeNo.toString() +
                    " AND " + "tripNo" + " = " + tripNo.toString();
            TripMatesCursorWrapper cursor = queryTripMates(where, null);
            try{
                if (cursor.getCount() == 0) return null;

                cursor.moveToFirst();
                tripMate = cursor.getTripMate();
            } finally {
                cursor.close();
            }
        }
        return tripMate;
    }

    public List<TripMates> getTripMatesByTripNo(Integer tripNo) {
        String where = "tripNo" + " = " + tripNo.toString();
        TripMatesCursorWrapper cursor = queryTripMates(where, null);
        List<TripMates> tripMates = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) return tripMates;

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;
    }

    /**
     * Same shape as getTripEventsByEventNos: a single "" returns an empty list, and the numbers
     * are joined into the SQL as written.
     */
    public List<TripMates> getTripMatesByMateNos(List<String> mateNos) {
        String where;
        List<TripMates> tripMates;

        if (mateNos.size() == 1) {
            if (mateNos.get(0).equals("")) return new ArrayList<TripMates>();
            where = "mateNo" + "=" + mateNos.get(0);
        } else where = "mateNo" + " IN (" + TextUtils.join(",", mateNos) + ")";
        TripMatesCursorWrapper cursor = queryTripMates(where, null);

        try {
            tripMates = new ArrayList<>();
            Integer countInt = cursor.getCount();
            if (cursor.getCount() == 0) return tripMates;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;
    }

    /**
     * Returns the trip's mates whose respond equals TripMatesRespond_YES, in mateNo order; the
     * list size is the count.
     */
    public List<TripMates> tripMateCount (Integer tripNo) {
        String where = "tripNo" + " = " + tripNo.toString() +
                " AND " + "respond" + " = " + ModelConstants.TripMatesRespond_YES.toString();
        TripMatesCursorWrapper cursor = queryTripMates(where, null);
        List<TripMates> tripMates = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) return tripMates;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;
    }

    /*
    Finds the mates of a trip that match any of the given invitee number, Facebook id or e-mail.
    */
    public List<TripMates> getTripMates(Integer tripNo, Integer inviteeNo, String inviteeFBId, String inviteeEmail) {
        // Builds the OR group from the identifiers that are given; inviteeNo 0 and empty strings
        // count as not given. For tripNo 7, inviteeNo 42 and an e-mail address, the clause is
        // "tripNo = 7 AND (inviteeNo=42 OR inviteeEmail=?)", with the address as the only bound
        // argument.
        ArrayList<String> fieldConditions = new ArrayList<>();
        ArrayList<String> fieldArgs = new ArrayList<>();
        String[] whereArgs = null;
        if ((inviteeNo != null) && (!inviteeNo.equals(0))) fieldConditions.add("inviteeNo" + "=" + inviteeNo.toString());
        if ((inviteeFBId != null) && (!inviteeFBId.equals("")) ) {
                fieldConditions.add("inviteeFBId" + "=?");
                fieldArgs.add(inviteeFBId);
        }
        if ((inviteeEmail != null) && (!inviteeEmail.equals("")) ) {
                fieldConditions.add("inviteeEmail" + "=?");
                fieldArgs.add(inviteeEmail);
        }
        // Only the Facebook id and the e-mail are bound; the invitee number is appended as text.
        if (fieldArgs.size() > 0) whereArgs = fieldArgs.toArray(new String[fieldArgs.size()]);
        String fieldWhere = "(";
        for(int i=0; i<fieldConditions.size(); i++){
            fieldWhere += fieldConditions.get(i);
            if (i != (fieldConditions.size()-1)) fieldWhere += " OR ";
        }
        fieldWhere += ")";

        String where = "tripNo" + " = " + tripNo.toString() + " AND " + fieldWhere;
        TripMatesCursorWrapper cursor = queryTripMates(where, whereArgs);
        List<TripMates> tripMates = new ArrayList<>();

        try {
            if (cursor.getCount() == 0) return tripMates;

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                tripMates.add(cursor.getTripMate());
            }
        } finally {
            cursor.close();
        }
        return tripMates;

    }

    /**
     * Only updates lastSync on mates that are already stored. Unknown mate numbers are ignored,
     * not inserted.
     */
    public void addOrUpdateTripMateLastSyncTimeToDB(List<MateSyncTime> mateSyncTimes) {

        LogUtils.debug(TAG,"addOrUpdateTripMateLastSyncTimeToDB():Start of addOrUpdateTripMateLastSyncTimeToDB");
        if (mateSyncTimes.size() > 0) {
            for(MateSyncTime recToAdd : mateSyncTimes){
                TripMates dbRec = this.getTripMateByMateNo(recToAdd.mateRecNo);
                if (dbRec != null){
                    dbRec.setLastSync(recToAdd.lastSync);
                    this.updateTripMates(dbRec);
                }
            }
        }
    }

    /**
     * Same flow as trip events: found by _id or mateNo; a delete flag of 1 removes the stored row
     * or skips the insert; otherwise the mate is updated or inserted. No _id is written back after
     * an insert.
     */
    public void addOrUpdateTripMates(TripMates tripMate) {
        TripMates dbTripMate = null;
        if (tripMate.get_id() != null) dbTripMate = this.getTripMateByInternalId(tripMate.get_id());
        else dbTripMate = this.getTripMateByMateNo(tripMate.getMateNo());

        Boolean withDeleteFlag = false;
        if (tripMate.getDelete() != null)
            withDeleteFlag = (tripMate.getDelete() == 1) ? true : false;

        if (dbTripMate != null) {
            if (withDeleteFlag) {
                deleteTripMate(dbTripMate);
            } else {
                updateTripMates(tripMate);
            }
        } else {
            if (!withDeleteFlag) {
                ContentValues values = getTripMatesContentValues(tripMate);
                mDatabase.beginTransaction();
                mDatabase.insert("tripmates", null, values);
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
            }
        }
    }

    // Compares the server list with the local mates (sorted by mateNo): matching mates are
    // updated or deleted, the rest that are not flagged as deleted are added locally.
    public void addOrUpdateTripMates(List<TripMates> tripMatesList, Integer tripNo) {
        //Log for debug
        LogUtils.debug(TAG, "addOrUpdateTripMates() tripNo:" + tripNo);
        for(TripMates listItem : tripMatesList) {
            LogUtils.debug(TAG, "addOrUpdateTripMates() mateNo:" + listItem.getMateNo());
            LogUtils.debug(TAG, "addOrUpdateTripMates() name:" + listItem.getInviteeName());
            LogUtils.debug(TAG, "addOrUpdateTripMates() respond:" + listItem.getRespond());
            LogUtils.debug(TAG, "addOrUpdateTripMates() respondTimestamp:" + listItem.getRespondTimestamp());
            LogUtils.debug(TAG, "addOrUpdateTripMates() delete:" + listItem.getDelete());
        }

        // Walks the server list against the stored mates with the same record numbers, comparing
        // each server mate with the first remaining stored one. For server [3, 5, 8] and stored
        // [5]: 3 is below 5 and is queued, 5 matches and is updated and then dropped from the
        // stored list, which is now empty, so k becomes 2 and 8 is queued by the loop below. The
        // pairing works when the server list is also ascending.
        Integer serverListCount = tripMatesList.size();
        ArrayList<String> mateNos = new ArrayList<String>();
        for(TripMates listItem : tripMatesList) mateNos.add(listItem.getTripMateRecNo().toString());
        List<TripMates> tripMates = getTripMatesByMateNos(mateNos);
        List<TripMates> tripMatesNoInLocal = new ArrayList<TripMates>();

        TripMates serverTripMate, dbTripMate;
        Integer k = 0;
        // tripMateRecNo must be non-null on each server mate; it was already read when collecting
        // mateNos.
        for(Integer j = 0; j < serverListCount; j++) {//Go through whole server list for add/update
            if (tripMates.size() > 0) {
                serverTripMate = tripMatesList.get(j);
                dbTripMate = tripMates.get(0);
                // A stored number above the server one means this server mate is not stored
                // locally; it is queued unless flagged deleted.
                if (dbTripMate.getMateNo() > serverTripMate.getTripMateRecNo()) {
                    if (serverTripMate.getDelete() != 1){
                        tripMatesNoInLocal.add(serverTripMate);
                    }
                } else{
                    if (dbTripMate.getMateNo().equals(serverTripMate.getTripMateRecNo())) {
                        if (serverTripMate.getDelete() != 1) {
                            this.addOrUpdateTripMates(serverTripMate);
                            // After a yes answer, the mate's pending join-request messages are
                            // removed.
                            if (serverTripMate.getRespond().equals(ModelConstants.TripMatesRespond_YES)) {
                                removeSignUpRequestMsg(serverTripMate);
                            }
                        } else { //server marked this mate as deleted: remove the local mate and its request msg.
                            // Both the stored row and the mate's join-request messages go.
                            this.deleteTripMate(dbTripMate);
                            removeSignUpRequestMsg(serverTripMate);
                        }
                        tripMates.remove(dbTripMate);
                    }
                }
                // Once every stored mate is matched, k marks where the loop below resumes.
                if (tripMates.size() == 0) {
                    k = j + 1;
                    break;
                }
            } else {
                k = j;
                break;
            }
        }

        // If stored mates remain after the walk, k stays 0 and every non-deleted server mate is
        // queued. addTripMatesToLocalFromServer then skips those already stored for the same
        // invitee.
        if (tripMates.size() >= 0) {
            for(Integer j = k; j < serverListCount; j++) {
                serverTripMate = tripMatesList.get(j);
                if (serverTripMate.getDelete() != 1){
                    tripMatesNoInLocal.add(serverTripMate);
                }
            }
        }

        //Add the collected server mates that are not stored locally yet.
        this.addTripMatesToLocalFromServer(tripMatesNoInLocal);

    }

    /**
     * A server mate is inserted only if no stored mate of the same trip matches its invitee
     * number, Facebook id or e-mail. So a mate stored under a different record number but for the
     * same invitee is not inserted twice.
     */
    void addTripMatesToLocalFromServer(List<TripMates> serverMates) {
        for(TripMates serverMate : serverMates) {
            if (serverMate.getDelete() == 1) continue;
            List<TripMates> localMates = getTripMates(serverMate.getTripNo(),
                                serverMate.getInviteeNo(), serverMate.getInviteeFBId(), serverMate.getInviteeEmail());
            // Any match, even with a different record number, skips the insert.
            if (localMates.size()>0) continue;
            else this.addOrUpdateTripMates(serverMate);
        }
    }

    /**
     * Join-request messages are found by msgData equal to the mate's record number. Each goes
     * through deleteMsg, which also asks the server to remove those with a positive msgNo.
     */
    void removeSignUpRequestMsg(TripMates tripMate) {
        //Remove the old join request msgs of this mate.
        List<Msg> msgList = this.getMsgWithMsgType(ModelConstants.MsgType_RequestToJoin, tripMate.getTripMateRecNo());
        if (msgList.size()>0) {
            for(Msg msg : msgList) this.deleteMsg(msg);
        }
    }

    /**
     * Renames every trip mate row whose invitee is the current user, across all trips; each row is
     * updated by its own _id.
     */
    public void changeMyTripMateName(String newName){
        MyProfile myInfo = this.getMyInfo();
        String where = "inviteeNo" + " = " + myInfo.getUserNo().toString();
        TripMatesCursorWrapper cursor = queryTripMates(where, null);
        try{
            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToPosition(i);
                TripMates tripMate = cursor.getTripMate();
                tripMate.setInviteeName(newName);
                this.updateTripMates(tripMate);
            }
        } finally {
            cursor.close();
        }
    }

    public void updateTripMates(TripMates tripMate) {
        ContentValues values = getTripMatesContentValues(tripMate);
        // Prefers _id; otherwise every row with the mateNo is updated.
        String queryWhere = (tripMate.get_id() != null) ? "_id" + " = " + tripMate.get_id().toString()
                : "mateNo" + " = " + tripMate.getMateNo().toString();

        mDatabase.beginTransaction();
        mDatabase.update("tripmates", values, queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Deletes by _id when set, otherwise every row with the mateNo.
     */
    public void deleteTripMate(TripMates tripMate){
        ContentValues values = getTripMatesContentValues(tripMate);
        String queryWhere = (tripMate.get_id() != null) ? "_id" + " = " + tripMate.get_id().toString()
                : "mateNo" + " = " + tripMate.getMateNo().toString();

        mDatabase.beginTransaction();
        mDatabase.delete("tripmates", queryWhere, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteTripMatesByIds(List<String> ids) {
        mDatabase.beginTransaction();
        mDatabase.delete("tripmates", "_id IN (" + TextUtils.join(",", ids) + ")", null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * The delete flag has no column. createdDate and placeInfo are written as given;
     * updateTripPlaces restores them from the stored row before calling this.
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
     * Sorted by placeNo ascending; getPlaceRefsForNewPlaceInfoForTrip takes its min, max and
     * paging from this order.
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
     * Places planned to a day, plannedDay above 0; places with 0 or NULL are left out.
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
        // The cutoff is exactly 86,400,000 ms, one day, before now. The formatted string is
        // computed but the comparison below uses the Date itself.
        long trustedDate = currentTime - 60 * 60 * 24 * 1000L;
        Date trustedDateObj = new Date(trustedDate);
        String trustedDateStr = GeneralUtility.getGMTDateTimeFormatter().format(trustedDateObj);

        // The time filter runs in Java on parsed dates, since createdDate is stored as formatted
        // text; the query itself only drops rows with no createdDate.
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
            // Rows whose createdDate does not parse are left out of the result.
            for (TripPlaces tp : tripPlaces) {
                try {
                    Date createDate = GeneralUtility.getGMTDateTimeFormatter().parse(tp.getCreatedDate());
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
        // With the limit of 10, eleven places in the last day give true and ten give false.
        int tpWithin24Hours = getTripPlacesCreatedWithin24Hours().size();
        int limit = 10;
        if (tpWithin24Hours > limit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Places not yet planned to a day (plannedDay NULL or 0), highest average rating first and,
     * for equal ratings, highest placeNo first.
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

    /**
     * A single "" returns an empty list. Otherwise the numbers are bound as text and cast, as in
     * makePlaceholders; for ["4","9"] the clause is "placeNo IN (CAST(? AS INTEGER),CAST(? AS
     * INTEGER))". Results are sorted by placeNo.
     */
    public List<TripPlaces> getTripPlacesByPlaceNos(List<String> placeNos) {

        String inClause;

        if (placeNos.size() == 1) {
            if (placeNos.get(0).equals("")) {

                return new ArrayList<>();
            }
            // One number uses a plain equality with the same cast.
            inClause = "placeNo=CAST(? AS INTEGER)";
        }
        else {

            inClause = "placeNo IN (" + buildPlaceHolders(placeNos.size()).replace("?", "CAST(? AS INTEGER)") + ")";
        }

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

    /**
     * Finds one trip's places whose placeRef is in the set, sorted by placeNo. A set holding only
     * "" gives an empty list.
     */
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

                // A single ref gives "tripNo=7 AND placeRef=?" with the ref bound.
                inClause = "tripNo=" + tripNo.toString() + " AND " +
                        "placeRef=?";
                inArgs.add(placeRef);
            }
        } else {

            while(iterator.hasNext()) {
                inClause += "?";
                inArgs.add((String) iterator.next());

                if(iterator.hasNext()) {
                    inClause += ",";
                }
            }

            // Several refs give one "?" each: {"a","b","c"} yields "placeRef IN (?,?,?)". The
            // set's iteration order only changes the argument order, not the result.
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

    /**
     * Returns a clone without an _id, so saving it inserts a new row. Null text fields become "",
     * and the parent place number and delete flag become 0. If cloning fails, null is returned.
     */
    public TripPlaces copyTripPlaces(TripPlaces original) {
        try {
            TripPlaces tp = original.clone();
            tp.set_id(null);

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
            return null;
        }
    }

    /**
     * Same flow as trip events and mates: found by _id or placeNo, deleted or skipped when the
     * delete flag is 1, otherwise updated or inserted.
     */
    public void addOrUpdateTripPlaces(TripPlaces tripPlaces) {

        TripPlaces tripPlacesElement;

        if (tripPlaces.get_id() != null) {

            tripPlacesElement = getTripPlacesByInternalId(tripPlaces.get_id());
        } else {

            tripPlacesElement = getTripPlacesByPlaceNo(tripPlaces.getPlaceNo());
        }


        // A null delete flag counts as not deleting.
        boolean isDeleteFromServer = false;

        if (tripPlaces.getDelete() != null) {
            int serverDeleteFlag = tripPlaces.getDelete();
            isDeleteFromServer = serverDeleteFlag == 1;
        }

        if (tripPlacesElement != null) {

            if (isDeleteFromServer) {

                deleteTripPlace(tripPlacesElement);
            } else {
                updateTripPlaces(tripPlaces);
            }
        } else {

            if (!isDeleteFromServer) {

                ContentValues values = getTripPlacesContentValues(tripPlaces);

                mDatabase.beginTransaction();

                mDatabase.insert("tripplaces", null, values);

                mDatabase.setTransactionSuccessful();

                mDatabase.endTransaction();

                // update reference
                TripPlaces added = getTripPlacesByPlaceNo(tripPlaces.getPlaceNo());

                // After an insert, the object's _id is refreshed from the row found by placeNo, so
                // later calls on this object target that row.
                if (added != null) {

                    tripPlaces.set_id(added.get_id());
                }
            }
        }
    }

    /**
     * Same walk as for trip mates, keyed by placeNo. For incoming [3, 5, 8] and stored [5]: 3 is
     * queued, 5 is updated and dropped from the stored list, which empties, so resume becomes 2
     * and 8 is queued by the final loop. Each incoming place needs a non-null delete flag, since
     * equals is called on it.
     */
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

        // The stored rows come back sorted by placeNo, so the first element is always the smallest
        // unmatched stored number.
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
                // The pairing works when the incoming list is also ascending by placeNo.
                destination = tripPlacesDbList.get(0);

                // stored place number is bigger, so no place with this number
                // has been added to the device yet; add the incoming place
                if (destination.getPlaceNo() > source.getPlaceNo()) {

                    if (!source.getDelete().equals(1)) {

                        pushToDb.add(source);
                    }
                }
                // incoming place has been added to the device
                else if (destination.getPlaceNo().equals(source.getPlaceNo())) {

                    if (!source.getDelete().equals(1)) {

                        // A matching place is updated through the single-place method, which keeps
                        // stored placeInfo and createdDate.
                        addOrUpdateTripPlaces(source);
                    }
                    else {

                        deleteTripPlace(destination);
                    }

                    // can safely remove place already saved
                    tripPlacesDbList.remove(destination);
                }

                // Once every stored place is matched, resume marks the first incoming index not
                // yet handled.
                if (tripPlacesDbList.size() == 0) {

                    resume = i + 1;

                    break;
                }

            }
        }


        // If stored places remain, resume stays 0 and every non-deleted incoming place is queued,
        // some for a second time. The per-place add-or-update then finds them by _id or placeNo
        // and updates them instead of inserting twice.
        for (Integer j = resume; j < size; j++) {
            TripPlaces element = tripPlacesList.get(j);

            if (!element.getDelete().equals(1)) {

                pushToDb.add(element);
            }
        }

        addTripPlacesToLocalFromServer(pushToDb);
    }

    /**
     * Deleted places are filtered again here; each one left goes through the single-place
     * add-or-update, so one already stored is updated.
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

            whereClause = "_id = " + tripPlaces.get_id().toString();
        }
        else {

            whereClause = "placeNo = " + tripPlaces.getPlaceNo().toString();
        }

        // Before writing, two stored values are kept: a non-empty stored placeInfo survives an
        // incoming null or empty one, and a non-empty stored createdDate always replaces the
        // incoming value. The stored row must exist.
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
     * Returns count question marks joined by commas, "?,?,?" for 3. getTripPlacesByPlaceNos wraps
     * each one in a cast, and deleteTripPlaceByIds uses them as they are.
     */
    private static String buildPlaceHolders(int count) {
        List<String> placeHolders = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            placeHolders.add("?");
        }
        return TextUtils.join(",", placeHolders);
    }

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
        // Leaves out tripAllDataLastSync, so writes through this converter never change that
        // column; only updateTripWithLastSync sets it.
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
     * Identical to getTripsContentValues plus tripAllDataLastSync.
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

    /**
     * Each trip lookup goes through this helper, sorted as the caller asks.
     */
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

    /**
     * A negative tripNo may be a local number that has since been given a server number.
     * UserProfile stores the new number under the negative number's text, and any value other than
     * "" or "0" is used instead. For example, -3 stored as "120" makes the query look for trip
     * 120; without an entry, -3 itself is looked up.
     */
    public Trips getTripByTripNo(Integer tripNo) {
        if (tripNo < 0) {
            UserProfile myProfile = UserProfile.get(mContext);

            // The stored value must parse as an integer.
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

    /**
     * Reads the trip numbers from the profile's trips string, then returns trips with negative
     * numbers in ascending order followed by positive ones in descending order. ";30;-2;12;-5"
     * gives -5, -2, 30, 12. Numbers with no row in the trips table are skipped, and 0 matches
     * neither query.
     */
    public List<Trips> getMyTrips() {
        String myTrips = getMyInfo().getTrips();
        LogUtils.debug(TAG, "getMyTrips() myTripNos:" + myTrips);
        String[] myTripsArray = myTrips.split(";");

        List<String> myTripsArrayList = new ArrayList<>();
        List<String> placeHolders = new ArrayList<>();

        for(int x = 0; x < myTripsArray.length; x++) {
            if (!myTripsArray[x].equals("")) {
                myTripsArrayList.add(myTripsArray[x]);
                placeHolders.add("CAST(? AS INTEGER)");
            }
        }

        List<Trips> result = new ArrayList<>();

        // The same bound and cast arguments serve both queries.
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


    /**
     * Returns positive trips from my list that have a tripFromDate, highest number first. The
     * numbers are joined straight into the SQL.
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

    /**
     * A trip is past once its end has passed. The end is tripToDate plus one day or, without a
     * to-date, tripFromDate plus numberDays. Trips without usable dates, or with dates not in
     * "yyyy-MM-dd HH:mm:ss", are never past.
     */
    public List<Trips> getMyPastTrips() {
        // parse trips
        List<Trips> myTrips = getMyTrips();
        // parse toDate and if past, insert into return list
        List<Trips> pastTrips = new ArrayList<>();
        // The format has no time zone set, so the dates are read in the device's default zone; a
        // to-date at 00:00 becomes past at 00:00 the next day.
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
                    // compareTo above 0 means now is strictly after the end.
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
                    if (currentDate.compareTo(tripFromDate) > 0) {
                        pastTrips.add(trips);
                    }
                } catch (ParseException e) {

                }
            }
        }
        // The joined numbers only feed the debug log.
        String tripString = "";
        for (Trips trips : pastTrips) {
            tripString = tripString + trips.getTripNo().toString();
            tripString = tripString + ";";
        }
        LogUtils.debug(TAG, "getMyPastTrips() tripString:" + tripString);
        return pastTrips;
    }

    /**
     * For dated trips this is the complement of getMyPastTrips; the <= test keeps the exact end
     * instant as upcoming. Trips with no usable dates count as upcoming here, and unparseable
     * dates appear in neither list.
     */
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
                    if (currentDate.compareTo(tripToDate) <= 0) {
                        upcomingTrips.add(trips);
                    }
                } catch (ParseException e) {

                }
            } else if (trips.getTripFromDate() == null || trips.getNumberDays() == null) {
                // Undated trips are always listed as upcoming.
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
     * With no _id the lookup goes through getTripByTripNo, including its negative-number mapping.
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
     * The stored hideSystemMsg is copied over the incoming one whenever it is non-null, so
     * changing that setting needs updateTripWithChatSetting.
     */
    public void updateTrip(Trips trips) {

        // get existing trips
        Trips currTrips = getTripByTripNo(trips.getTripNo());
        // The lookup uses getTripByTripNo and so follows its negative-number mapping; the update
        // below still keys on the object's own _id or tripNo.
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
        // Response fields that are null keep the stored values. The trip must exist locally, and
        // the save goes through updateTrip, so hideSystemMsg is preserved.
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
     * Same merge for a share response.
     */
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
     * The only write that includes tripAllDataLastSync; it does not keep the stored hideSystemMsg.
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

    /**
     * Prefers _id; otherwise every row with the tripNo is deleted.
     */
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
     * Collects the trip's places, events, mates and messages before changing the trip row, then
     * deletes the children by their _id lists, and finally removes my own feeds for the trip. With
     * shouldKeepDeleted the trip row stays with a NULL tripLastSync instead of being deleted. The
     * trip must exist locally.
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
            // Clearing tripLastSync keeps the row while marking it as not synced.
            trip.setTripLastSync(null);
            updateTrip(trip);
        } else {
            deleteTrip(trip);
        }

        // clean up child records
        if (tripPlaces.size() > 0) {
            // Each collected child must have an _id; stored rows always have one.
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

        // Message ids are joined straight into the SQL by deleteMsgByIds.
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
        // Only feeds posted by the current user for this trip are removed; other users' feeds
        // about the trip remain.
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

    /**
     * lat and log are compared for exact equality. section is escaped with sqlEscapeString, and
     * String.valueOf turns a null section into the text "null", which is then matched as that
     * literal word.
     */
    public VenueCache getVenueCacheByGeoLocationAndSection(Double lat, Double log, String section) {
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
     * The same three-part key decides between insert and update, so one row exists per point and
     * section.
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

    /**
     * venueId is escaped with sqlEscapeString, so quotes in it cannot break the clause; a null id
     * is matched as the text "null".
     */
    public VenuePhotoAndReviewCache getVenuePhotoAndReviewByVenueId(String venueId) {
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
     * venueId alone decides between insert and update.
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

    /**
     * The selector is wrapped in double quotes inside the SQL; the results come oldest time first.
     */
    public List<ServerQueue> getServerQueueBySelectorAndDataNo(String selector, Integer dataNo) {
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

    /**
     * Each selector is wrapped in double quotes and joined, so ["a:","b:"] gives selector IN
     * ("a:","b:").
     */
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

    /**
     * The whole queue, oldest time first.
     */
    public List<ServerQueue> getAllServerQueueRecords() {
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
     * Reads the oldest queued item without removing or marking it, unlike
     * getFirstRecordInServerQueueFile.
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

    public boolean anyRecordInServerQueue() {
        return (getFirstRecordInServerQueue() != null);
    }

    /**
     * Always inserts, even if an entry with the same selector and dataNo exists, so
     * getServerQueueBySelectorAndDataNo can return several rows.
     */
    public void addServerQueue(ServerQueue serverQueue) {
        ContentValues cv = getServerQueueContentValues(serverQueue);
        mDatabase.beginTransaction();
        mDatabase.insert("serverqueue", null, cv);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Update and delete match the _id, so the object must come from a stored row.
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
     * Removes every queued entry tied to the trip, whatever its selector.
     */
    public void removeServerQueueObjWithTripNo(Integer tripNo) {
        mDatabase.beginTransaction();
        mDatabase.delete("serverqueue",
                "tripNo = " + tripNo.toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    // ***************************************
    //
    // ServerQueueFile Table Functions
    //
    //****************************************

    private static ContentValues getServerQueueFileContentValues(ServerQueueFile sqf) {
        ContentValues values = new ContentValues();
        values.put("dataObj", sqf.getDataObj());
        values.put("dataTable", sqf.getDataTable());
        values.put("nDataNo", sqf.getnDataNo());
        values.put("oDataNo", sqf.getoDataNo());
        values.put("procSta", sqf.getProcSta());
        values.put("selector", sqf.getSelector());
        values.put("time", sqf.getTime());

        return values;
    }

    private ServerQueueFileCursorWrapper queryServerQueueFile(String whereClause, String[] whereArgs, String orderString) {
        Cursor cursor = mDatabase.query("serverqueuefile",
                null,   // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderString  // orderBy
        );

        return new ServerQueueFileCursorWrapper(cursor);
    }

    /**
     * Always inserts a new row.
     */
    public void addServerQueueFile(ServerQueueFile sqf) {

        ContentValues values = getServerQueueFileContentValues(sqf);
        mDatabase.beginTransaction();
        mDatabase.insert("serverqueuefile", null, values);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

        return ;
    }

    /**
     * Returns the first row whose oDataNo matches.
     */
    public ServerQueueFile getServerQueueFileByOldPk(Integer oDataNo)
    {
        ServerQueueFileCursorWrapper cursor = queryServerQueueFile("oDataNo = " + oDataNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getServerQueueFile();
        }
        finally {
            cursor.close();
        }
    }

    public void updateServerQueueFile(ServerQueueFile sqf) {
        ContentValues values = getServerQueueFileContentValues(sqf);

        mDatabase.beginTransaction();
        mDatabase.update("serverqueuefile", values,
                "_id = " + sqf.get_id().toString(),
                null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();

    }

    public void deleteServerQueueFile(ServerQueueFile sqf) {
        mDatabase.beginTransaction();
        mDatabase.delete("serverqueuefile",
                "_id = " + sqf.get_id().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Takes the oldest waiting file and marks it: procSta goes from 0 to 1 and is saved before
     * returning, so the next call returns the following file. Files left at 1 are set back to 0 by
     * resetSendingToServerSQF.
     */
    public ServerQueueFile getFirstRecordInServerQueueFile()
    {
        // procSta 0 = waiting for upload
        String where = "procSta = 0";
        ServerQueueFileCursorWrapper cursor = queryServerQueueFile(where, null, "time");
        ServerQueueFile serverQueueFile = null;

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            // procSta 1 = being sent to server
            serverQueueFile = cursor.getServerQueueFile();
            serverQueueFile.setProcSta(1);
            updateServerQueueFile(serverQueueFile);

            return serverQueueFile ;
        }
        finally {
            cursor.close();
        }

    }

    /**
     * Reports whether every file in the list has finished uploading. An empty list returns null.
     * When fewer rows exist than keys, success is -1 with the files found. When every row has
     * procSta 3, success is 1 with all files. Otherwise success is 0 and there is no list. For
     * keys [4,5] with rows at 3 and at 1, the result is 0.
     */
    public Bundle findAllReadySQF(List<Integer> sqfOPrimaryKeyArray)
    {
        final int numFiles = sqfOPrimaryKeyArray.size();

        // Convert array list to un-named array, e.g.
        // Original List -- > {1,2,3}
        // conversion is to have -> "1,2,3"
        String[] strArr = new String[numFiles];
        for (int i = 0 ; i < sqfOPrimaryKeyArray.size() ; ++ i)
        {
            String temp = sqfOPrimaryKeyArray.get(i).toString();
            strArr[i] = temp;
        }

        List<ServerQueueFile> readySQFList = new ArrayList<>();

        // One or more files is downloaded
        if ( strArr.length > 0)
        {
            String whereClause = "oDataNo IN (" +
                    TextUtils.join(",", strArr) + ")";

            ServerQueueFileCursorWrapper cursor = queryServerQueueFile(whereClause, null, null);
            try {
                boolean allReady = false;
                ArrayList<ServerQueueFileParcelable> tmpParcelables = new ArrayList<ServerQueueFileParcelable>();

                int len = cursor.getCount();

                // A missing row, for example keys [4,5,6] with only 4 and 6 stored, gives -1 with
                // those two files wrapped as parcelables.
                if (sqfOPrimaryKeyArray.size() > cursor.getCount())
                {
                    // Found different number of files, something could be up here
                    for (int i = 0 ; i < cursor.getCount() ; ++ i)
                    {
                        cursor.moveToPosition(i);
                        ServerQueueFile sqf = cursor.getServerQueueFile();
                        tmpParcelables.add(new ServerQueueFileParcelable(sqf));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", -1);
                    bundle.putParcelableArrayList("files", tmpParcelables);

                    return bundle;
                }
                else
                {   // Compared ALL and they are ready ?
                    // The loop stops at the first row that has not finished, so the list built so
                    // far is discarded.
                    allReady = true;
                    for (int i = 0; i < cursor.getCount(); ++i) {

                        cursor.moveToPosition(i);
                        ServerQueueFile sqf = cursor.getServerQueueFile();

                        // procSta 3 = uploaded successfully
                        if (sqf.getProcSta().equals(3)) {
                            tmpParcelables.add(new ServerQueueFileParcelable(sqf));
                        }
                        else
                        {   // Something's wrong, some arent ready
                            allReady = false;
                            break;
                        }
                    }
                }

                // All Entries' status are posted one by one in arrayList
                if (allReady)
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", 1);
                    bundle.putParcelableArrayList("files", tmpParcelables);

                    return bundle;
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("success", 0);
                    bundle.putParcelableArrayList("files", null);

                    return bundle;
                }

            }
            finally {
                cursor.close();
            }

        }

        return null;
    }

    // If somehow some of the sent records are stuck in status 'sending to server' in local db
    // reset it for next round.
    public void resetSendingToServerSQF()
    {
        // Every file left at 1 is set back to 0 and saved, so getFirstRecordInServerQueueFile
        // offers it again.
        List<ServerQueueFile> sqfList = new ArrayList<>();
        String where = "procSta = 1";
        ServerQueueFileCursorWrapper cursor = queryServerQueueFile(where, null, null);
        try {
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                ServerQueueFile sqf = cursor.getServerQueueFile();
                sqf.setProcSta(0);
                updateServerQueueFile(sqf);
            }
        }
        finally {
            cursor.close();
        }

    }


    // ***************************************
    //
    // Files Table Functions
    //
    //****************************************

    private static ContentValues getFilesContentValues(Files file)
    {
        ContentValues values = new ContentValues();
        values.put("authorNo", file.getAuthorNo());
        values.put("baseNo", file.getBaseNo());
        values.put("commentNos", file.getCommentNos());
        values.put("dscNo", file.getDscNo());
        values.put("fileName", file.getFileName());
        values.put("fileNo", file.getFileNo());
        values.put("fileType", file.getFileType());
        values.put("lastRead", file.getLastRead());
        values.put("lastUpdate", file.getLastUpdate());
        values.put("location", file.getLocation());
        values.put("privacyLevel", file.getPrivacyLevel());
        values.put("userNo", file.getUserNo());

        return values;
    }

    private FilesCursorWrapper queryFiles(String whereClause, String[] whereArgs, String orderString) {
        Cursor cursor = mDatabase.query("files",
                null,   // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderString  // orderBy
        );

        return new FilesCursorWrapper(cursor);
    }

    public Files getFilesByInternalId(Integer id)
    {
        FilesCursorWrapper cursor = queryFiles("_id = " + id.toString(), null, null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getFiles();
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Found by _id, else by fileNo; with neither, the file is always inserted. After an insert the
     * _id is refreshed by fileNo, which must then be non-null.
     */
    public void addOrUpdateFiles(Files file) {

        // See whether we want to add or update
        Files isExisting = null;
        if ( file.get_id() != null)
        {
            // Query by internal id
            isExisting = getFilesByInternalId(file.get_id());
        }
        else if (file.getFileNo() != null)
        {
            // Query by file  No.
            isExisting = getFileByFileNo(file.getFileNo());
        }

        if ( isExisting != null) {
            updateFiles(file);
        }
        else {
            ContentValues values = getFilesContentValues(file);
            mDatabase.beginTransaction();
            mDatabase.insert("files", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();

            Files newRecord = getFileByFileNo(file.getFileNo());
            if (newRecord != null)
            {
                file.set_id(newRecord.get_id());
            }
        }
    }

    /**
     * Prefers _id; otherwise every row with the fileNo is updated.
     */
    public void updateFiles(Files file)
    {
        ContentValues values = getFilesContentValues(file);

        String whereClause;
        if (file.get_id() != null) {
            whereClause = "_id = " + file.get_id().toString();
        }
        else {
            whereClause = "fileNo = " + file.getFileNo().toString();
        }

        mDatabase.beginTransaction();
        mDatabase.update("files", values, whereClause, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public Files getFileByFileNo(Integer fileNo)
    {
        FilesCursorWrapper cursor = queryFiles("fileNo = " + fileNo.toString(), null, null);

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getFiles();

        }
        finally {
            cursor.close();
        }
    }

    /**
     * startFileNo is the upper bound and endFileNo the lower one, matching the newest-first order:
     * start 90 and end 60 give files 90 down to 60. A null or non-positive bound is not applied.
     */
    public List<Files> getBrowserFilesByUserNo(Integer userNo, Integer sz, Integer startFileNo, Integer endFileNo)
    {

        String whereClauseStart = "userNo = " + userNo.toString();

        if (startFileNo != null && startFileNo > 0)
        {
            whereClauseStart = whereClauseStart + " AND fileNo <= " + startFileNo.toString();
        }

        if (endFileNo != null && endFileNo > 0)
        {
            whereClauseStart = whereClauseStart + " AND fileNo >= " + endFileNo.toString();
        }
        String orderByString = "fileNo DESC";

        FilesCursorWrapper cursor = queryFiles(whereClauseStart, null, orderByString);

        List<Files> filesList = new ArrayList<>();
        try {
            if (cursor.getCount() == 0) {
                return filesList;
            }

            // With sz above 0 and more rows than sz, sz + 1 rows are returned: sz 20 with 50 rows
            // gives 21. An sz of 0 returns every row.
            int iteration = cursor.getCount();
            if ( sz > 0 && cursor.getCount() > sz)
            {
                iteration = sz + 1;
            }
            for (int i = 0; i < iteration; ++i) {
                cursor.moveToPosition(i);
                Files files = cursor.getFiles();
                filesList.add(files);
            }

        }
        finally {
            cursor.close();
        }

        return filesList;

    }

    /**
     * The server array is read newest first: its first fileNo is the upper bound and its last the
     * lower one, matching the local list's fileNo DESC order. Both lists are walked together. A
     * local file with the same number is updated and both indexes move; otherwise the server
     * record is added unless removed, and only the server index moves. For server [9,7,5] and
     * local [9,5], 9 is updated, 7 added and 5 updated. Always returns true.
     */
    public boolean addOrUpdateFilesFromServerToFilesTable(JsonArray filesJsonArr)
    {
        // loop data from server
        // loop data in local database file table
        // compare fileNo
        // if match update Files else add into Files table

        if (filesJsonArr.size() > 0 )
        {
            JsonObject firstItem = filesJsonArr.get(0).getAsJsonObject();
            JsonObject lastItem = filesJsonArr.get(filesJsonArr.size() - 1).getAsJsonObject();

            Integer userNo = firstItem.get("userNo").getAsInt();

            Integer startFileNo = firstItem.get("fileNo").getAsInt();
            Integer endFileNo = lastItem.get("fileNo").getAsInt();

            UserProfile.get(mContext).getUserNo();

            // A non-positive user or file number skips the whole batch.
            if (userNo > 0 && endFileNo > 0 && startFileNo > 0)
            {
                List<Files> filesList = getBrowserFilesByUserNo(userNo, 0, startFileNo, endFileNo);
                int serverRecordIndex = 0, localRecordIndex = 0;

                // First, match files that exists in local db
                if (filesList != null && filesList.size() > 0)
                {
                    while ( serverRecordIndex < filesJsonArr.size() && localRecordIndex < filesList.size())
                    {
                        JsonObject serverFileRecord = filesJsonArr.get(serverRecordIndex).getAsJsonObject();
                        Files filesRecordInLocalDB = filesList.get(localRecordIndex);

                        // if match, update
                        if ( filesRecordInLocalDB.getFileNo().intValue() == serverFileRecord.get("fileNo").getAsInt())
                        {
                            // A matched record goes through dictionaryToFiles with the local row,
                            // which skips it when the local copy is at least as recent.
                            dictionaryToFiles(serverFileRecord, filesRecordInLocalDB);
                            localRecordIndex++;
                        }
                        else {
                            // add if not deleted
                            if ( serverFileRecord.get("removed").getAsInt() != 1) {
                                dictionaryToFiles(serverFileRecord, null);
                            }
                        }
                        serverRecordIndex++;
                    }
                }

                // Add the remaining server records unless they are removed
                for (int i = serverRecordIndex; i < filesJsonArr.size(); ++i) {
                    // Server records left after the walk have no local row in range; removed ones
                    // are skipped.
                    JsonObject serverFileRecord = filesJsonArr.get(i).getAsJsonObject();

                    if ( serverFileRecord.get("removed").getAsInt() != 1) {
                        dictionaryToFiles(serverFileRecord, null);
                    }
                }
            }

        }

        return true;

    }

    /**
     * Applies one server file record to the local row, or to a new row when fileDB is null. A
     * stored row whose lastUpdate is at or after the server's stays untouched. A removed record
     * deletes the stored row, or is ignored when none exists. Otherwise present, non-null keys are
     * copied, lastRead is set to now, the row is saved, and the image is fetched if no local copy
     * exists. Returns false only for a null record.
     */
    private boolean dictionaryToFiles(JsonObject fileDic, Files fileDB)
    {
        if (fileDic == null)
        {
            LogUtils.debug(TAG, "dictionaryToFiles(): Error! Have to pass in valid dic and fileDB!");
            return false;
        }

        if (fileDB != null && fileDB.getLastUpdate() != null)
        {
            try {
                Date dateInDB = GeneralUtility.getGMTDateTimeFormatter().parse(fileDB.getLastUpdate());
                // The server lastUpdate must be present here. If either date fails to parse, the
                // check is skipped and the record is applied.
                Date dateInDic = GeneralUtility.getGMTDateTimeFormatter().parse(fileDic.get("lastUpdate").getAsString());
                if ( dateInDB.compareTo(dateInDic) >= 0)
                {
                    LogUtils.debug(TAG, "dictionaryToFiles(): No need to update");
                    return true;
                }
            } catch (ParseException e) {
            }

        }
        else if (fileDB == null)
        {
            // If file does not exists in local db
            if ( fileDic.get("removed").getAsInt() == 1)
            {
                LogUtils.debug(TAG, "dictionaryToFiles(): No local record exists and server record is deleted");
                return true;
            }

            // Create a new local record
            fileDB = new Files();
        }

        // Now update the file db
        if ( fileDic.get("removed").getAsInt() == 1)
        {
            // Deleting requires the stored row's _id, which rows read from the database always
            // carry.
            deleteFile(fileDB);
            return true;
        }

        boolean fileExist = false;
        // Uses the last path segment as the local name. For example, "a/b/c.jpg" gives "c.jpg",
        // checked at filesDir + "/velvania" + "c.jpg". Whether this file exists decides whether
        // the image is fetched again below.
        if ( fileDB.getFileName() != null && fileDB.getFileName().length() > 0 )
        {
            String[] currPathArr = fileDB.getFileName().split("/");
            String fileUrlTail = currPathArr[currPathArr.length - 1];

            File file = new File(mContext.getFilesDir() + File.separator + "velvania" + fileUrlTail);
            if ( file.exists())
            {
                fileExist = true;
            }

        }

        // Only keys that are present and not JSON null are copied, so omitted fields keep their
        // stored values.
        if ( fileDic.has("fileNo") && fileDic.get("fileNo") != JsonNull.INSTANCE)
        {
            fileDB.setFileNo(fileDic.get("fileNo").getAsInt());
        }

        if ( fileDic.has("privacyLevel") && fileDic.get("privacyLevel") != JsonNull.INSTANCE)
        {
            fileDB.setPrivacyLevel(fileDic.get("privacyLevel").getAsInt());
        }

        if ( fileDic.has("fileType") && fileDic.get("fileType") != JsonNull.INSTANCE)
        {
            fileDB.setFileType(fileDic.get("fileType").getAsInt());
        }

        if ( fileDic.has("fileName") && fileDic.get("fileName") != JsonNull.INSTANCE)
        {
            fileDB.setFileName(fileDic.get("fileName").getAsString());
        }

        if ( fileDic.has("dscNo") && fileDic.get("dscNo") != JsonNull.INSTANCE)
        {
            fileDB.setDscNo(fileDic.get("dscNo").getAsInt());
        }

        if ( fileDic.has("userNo") && fileDic.get("userNo") != JsonNull.INSTANCE)
        {
            fileDB.setUserNo(fileDic.get("userNo").getAsInt());
        }

        if ( fileDic.has("lastUpdate") && fileDic.get("lastUpdate") != JsonNull.INSTANCE)
        {
            fileDB.setLastUpdate(fileDic.get("lastUpdate").getAsString());
        }

        // lastRead is stamped with the current GMT time on every record that is applied.
        fileDB.setLastRead(GeneralUtility.getGMTDateTimeFormatter().format( Calendar.getInstance().getTime()));

        if ( fileDic.has("commentNos") && fileDic.get("commentNos") != JsonNull.INSTANCE)
        {
            fileDB.setCommentNos(fileDic.get("commentNos").getAsString());
        }

        if ( fileDic.has("baseNo") && fileDic.get("baseNo") != JsonNull.INSTANCE)
        {
            fileDB.setBaseNo(fileDic.get("baseNo").getAsInt());
        }


        // Now update the database
        addOrUpdateFiles(fileDB);
        // Only a missing local image triggers a download; an existing file is not refreshed even
        // when the record changed.
        if (!fileExist)
        {
            LogUtils.debug(TAG, "File does not exist -> imageUrl: " + fileDB.getFileName());

            String[] currPathArr = fileDB.getFileName().split("/");
            String fileUrlTail = currPathArr[currPathArr.length - 1];

            UserProfile profile = UserProfile.get(mContext);
            // The download URL names the file number and the viewing user, with a fixed sz
            // parameter.
            String imageUrl =  BuildConfig.SERVER_URL + "yii/gtps/index.php?r=files/getFiles&fileNo=" + fileDB.getFileNo().toString() + "&viewUserNo=" + profile.getUserNo().toString() + "&sz=1";

            // The token and user number go as request headers through Glide's LazyHeaders, not in
            // the URL.
            GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                    .addHeader("token", profile.getAccessToken())
                    .addHeader("userNo", profile.getUserNo().toString())
                    .build());

            final String photoName = fileUrlTail;
            // Glide loads in the background, so the row is saved before the image arrives. When
            // the drawable is ready, its bitmap is saved under the last path segment of fileName,
            // the same name checked above.
            GlideApp.with(mContext)
                    .load(glideUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                            GeneralUtility.saveImage(mContext, bitmap, photoName);
                        }
                    });
        }

        return true;

    }

        /**
         * Deletes by _id only, so the object must come from a stored row.
         */
        public void deleteFile(Files file)
    {
        mDatabase.beginTransaction();
        mDatabase.delete("files", "_id = " + file.get_id().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    // ***************************************
    //
    // TripComments Table Functions
    //
    //****************************************

    private static ContentValues getTripCommentsContentValues(TripComments tripComment) {
        ContentValues values = new ContentValues();
        values.put("commentNo", tripComment.getCommentNo());
        values.put("commentDate", tripComment.getCommentDate());
        values.put("tripNo", tripComment.getTripNo());
        values.put("authorNo", tripComment.getAuthorNo());
        values.put("commentString", tripComment.getCommentString());

        return values;
    }

    private TripCommentsCursorWrapper queryTripComments(String whereClause, String[] whereArgs, String orderString) {
        Cursor cursor = mDatabase.query("tripcomments",
                null,   // Columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderString  // orderBy
        );

        return new TripCommentsCursorWrapper(cursor);
    }

    public TripComments getTripCommentsByCommentNo(Integer commentNo)
    {
        TripCommentsCursorWrapper cursor = queryTripComments("commentNo = " + commentNo.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getTripComments();
        }
        finally {
            cursor.close();
        }
    }

    public TripComments getTripCommentsByInternalId(Integer id)
    {
        TripCommentsCursorWrapper cursor = queryTripComments("_id = " + id.toString(), null, null);
        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getTripComments();
        }
        finally {
            cursor.close();
        }
    }


    public List<TripComments> getTripCommentsByTripNo(Integer tripNo)
    {
        TripCommentsCursorWrapper cursor = queryTripComments("tripNo = " + tripNo.toString(), null, null);
        List<TripComments> tripCommentsList = new ArrayList<>();
        try {
            if (cursor.getCount() == 0) {
                return tripCommentsList;
            }

            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                tripCommentsList.add(cursor.getTripComments());
            }
        }
        finally {
            cursor.close();
        }

        return tripCommentsList;
    }


    /**
     * Saves every comment and returns the smallest commentNo in the list, or -1 for a null or
     * empty list.
     */
    public Integer saveCommentFromServerToLocalDB(List<TripComments> commentsList)
    {
        Integer newCommentCount = -1, lastCommentNo = -1;
        if ( commentsList == null || commentsList.size() == 0)
        {
            return newCommentCount;
        }

        // Store every comment and keep the smallest comment number
        for (TripComments comments : commentsList )
        {
            addOrUpdateTripComments(comments);

            // The first comment always replaces the starting -1, because newCommentCount still
            // equals lastCommentNo; after that only smaller numbers replace it. [12, 7, 9] returns
            // 7.
            if ( newCommentCount.equals(lastCommentNo) || newCommentCount > comments.getCommentNo() )
            {
                newCommentCount = comments.getCommentNo();
            }

        }
        return newCommentCount;
    }

    /**
     * Found by _id, else by commentNo; the existence check and the write run in separate
     * transactions.
     */
    public void addOrUpdateTripComments(TripComments comments)
    {
        TripComments tc = null;
        if ( comments.get_id() != null)
        {
            tc = getTripCommentsByInternalId(comments.get_id());
        }
        else
        {
             tc = getTripCommentsByCommentNo(comments.getCommentNo());
        }

        if ( tc != null)
        {
            updateTripComments(comments);
        }
        else {

            // Record does not exist yet
            ContentValues values = getTripCommentsContentValues(comments);
            mDatabase.beginTransaction();
            mDatabase.insert("tripcomments", null, values);
            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    /**
     * With commentNo DESC the first row holds the highest number and the last row the lowest.
     * Comments 3, 8 and 15 give {15, 3}; a trip with no comments gives {-1, -1}.
     */
    public int[] getLastSyncCommentNo(Integer tripNo)
    {
        int[] lastSyncCommentList = new int[2];
        TripCommentsCursorWrapper cursor = queryTripComments("tripNo = " + tripNo.toString(), null, "commentNo DESC");
        try {
            if (cursor.getCount() == 0) {
                lastSyncCommentList[0] = -1;
                lastSyncCommentList[1] = -1;
                return lastSyncCommentList;
            }

            cursor.moveToFirst();
            int smallestCommentNo = cursor.getTripComments().getCommentNo();
            lastSyncCommentList[0] = smallestCommentNo;

            cursor.moveToLast();
            int largestCommentNo = cursor.getTripComments().getCommentNo();
            lastSyncCommentList[1] = largestCommentNo;

        }
        finally {
            cursor.close();
        }

        return lastSyncCommentList;
    }

    /**
     * Synced comments with positive numbers come first, highest first, followed by unsynced local
     * ones with negative numbers, also highest first; 0 is in neither group. For 40, 38, -1 and -2
     * the order is 40, 38, -1, -2. An unknown trip gives an empty list.
     */
    public List<TripComments> getCommentsFromDB(Integer tripNo) {
        List<TripComments> allComments = new ArrayList<TripComments>();

        Trips tripRecord = getTripByTripNo(tripNo);
        LogUtils.debug(TAG, "getCommentsFromDB() tripNo: " + tripNo);
        if (tripRecord == null) {
            LogUtils.debug(TAG, "getCommentsFromDB() trip is null");
            return allComments;
        }

        // With hideSystemMsg set to 1, comments whose text contains the quoted word "key" or
        // "params" are left out; text without those quoted words stays.
        String whereString = "tripNo = " + tripNo.toString() + " AND commentNo > 0";
        if (tripRecord.getHideSystemMsg() != null && tripRecord.getHideSystemMsg() == 1) {
            String filterSystemComments = "commentString NOT LIKE '%\"key\"%' AND commentString NOT LIKE '%\"params\"%'";
            whereString += " AND " + filterSystemComments;
        }

        TripCommentsCursorWrapper cursor = queryTripComments(whereString, null, "commentNo DESC");
        try {
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                allComments.add(cursor.getTripComments());
            }
        } finally {
            cursor.close();
        }

        // Add the unsynced comments into this list as well
        whereString = "tripNo = " + tripNo.toString() + " AND commentNo < 0";
        // The same filter applies to the unsynced group.
        if (tripRecord.getHideSystemMsg() != null && tripRecord.getHideSystemMsg() == 1) {
            String filterSystemComments = "commentString NOT LIKE '%\"key\"%' AND commentString NOT LIKE '%\"params\"%'";
            whereString += " AND " + filterSystemComments;
        }

        cursor = queryTripComments(whereString, null, "commentNo DESC");
        try {
            for (int i = 0; i < cursor.getCount(); ++i) {
                cursor.moveToPosition(i);
                allComments.add(cursor.getTripComments());
            }
        } finally {
            cursor.close();
        }

        return allComments;
    }

    /**
     * Prefers _id; otherwise every row with the commentNo is updated.
     */
    public void updateTripComments(TripComments comments) {
        String whereClause = "";
        if ( comments.get_id() != null)
        {
            whereClause = "_id = " + comments.get_id().toString();
        }
        else {
            whereClause = "commentNo = " + comments.getCommentNo().toString();
        }
        ContentValues values = getTripCommentsContentValues(comments);
        mDatabase.beginTransaction();
        mDatabase.update("tripcomments",
                values,
                whereClause, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


	/**
	 * Deletes by _id only.
	 */
	public void deleteTripComment(TripComments comment) {

		mDatabase.beginTransaction();
		mDatabase.delete("tripcomments", "_id = " + comment.get_id().toString(), null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * The ids are bound and cast to integers as in makePlaceholders.
	 */
	public void deleteTripCommentByIds(List<String> ids) {

		mDatabase.beginTransaction();
		mDatabase.delete("tripcomments", "_id IN (" + makePlaceholders(ids.size()) + ")", ids.toArray(new String[0]));
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 *  Convert objects to ContentValues
	 */

	private static ContentValues getTimestampsContentValues(Timestamps timestampsRec) {

		// _id is written as well, so inserting a record that already carries an _id reuses that
		// value.
		ContentValues values = new ContentValues();
		values.put("_id", timestampsRec.get_id());
		values.put("identifier", timestampsRec.getKey());
		values.put("timestamps", timestampsRec.getTimestamp());
		values.put("valueRange", timestampsRec.getValueRange());
		values.put("minValue", timestampsRec.getMinValue());
		values.put("maxValue", timestampsRec.getMaxValue());
		return values;
	}

	private TimestampsCursorWrapper queryTimeStamps(String whereClause, String[] whereArgs, String orderBy) {

		Cursor cursor = mDatabase.query("timestamps", null, whereClause, whereArgs, null, null, orderBy);
		return new TimestampsCursorWrapper(cursor);
	}

	/**
	 * identifier is placed inside single quotes, while valueRange is inserted as given after LIKE,
	 * so the caller must supply it as a quoted SQL pattern.
	 */
	public List<Timestamps> getLastSyncTimestamp(String identifier, String valueRange, Integer minValue, Integer maxValue) {

		String condition = "";
		if (identifier != null && valueRange != null) {
			// This branch is taken only when both identifier and valueRange are given; valueRange
			// then overrides any bounds.
			condition = "identifier='" + identifier + "' AND valueRange like " + valueRange;
		} else if (minValue != null && maxValue != null) {
			// Both bounds select rows whose range lies inside [minValue, maxValue]; a single bound
			// below applies only its own side, and with none every row of the identifier matches.
			condition = "identifier = '" + identifier + "' AND minValue >= " + minValue.toString() + " AND maxValue <= " + maxValue.toString();
		} else if (minValue != null) {
			condition = "identifier = '" + identifier + "' AND minValue >= " + minValue.toString();
		} else if (maxValue != null) {
			condition = "identifier = '" + identifier + "' AND maxValue <= " + maxValue.toString();
		} else {
			condition = "identifier = '" + identifier + "'";
		}

		List<Timestamps> tmps = new ArrayList<Timestamps>();

		TimestampsCursorWrapper cursor = queryTimeStamps(condition, null, null);

		try {
			if (cursor.getCount() == 0) {
				return tmps;
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				tmps.add(cursor.getTimestamps());
			}
		} finally {
			cursor.close();
		}
		return tmps;
	}

	/**
	 * Looks rows up by identifier and valueRange, or by identifier and minValue; maxValue is not
	 * used in the lookup. With no match a new record is made, and with one match that record is
	 * updated in place.
	 */
	public void setLastSyncTimestamp(String identifier, Integer minValue, Integer maxValue, String valueRange, String date) {

		List<Timestamps> timestamps_records = getLastSyncTimestamp(identifier, valueRange, minValue, null);
		Timestamps timestamps_rec;
		if (timestamps_records.size() == 0) {
			timestamps_rec = new Timestamps();
			Log.i(TAG, "setLastSyncTimestamp():Create new record");
		} else if (timestamps_records.size() == 1) {
			timestamps_rec = timestamps_records.get(0);
			Log.i(TAG, "setLastSyncTimestamp(): 1 record exists, LastSyncTS=" + timestamps_rec.getTimestamp()
					+ "; Now=" + GeneralUtility.getGMTDateTimeFormatter().format(new Date()));

		} else {
			// With several matches, all are deleted when both bounds are given, and in every case
			// a new record is inserted.
			Log.i(TAG, "setLastSyncTimestamp():Multiple records exist");
			if (minValue != null && maxValue != null) {
				for (Timestamps tmp_rec : timestamps_records) {
					deleteTimeStamp(tmp_rec);
				}
			}
			timestamps_rec = new Timestamps();
		}

		// Only the fields given are set, so an updated record keeps its stored bounds when null is
		// passed.
		timestamps_rec.setKey(identifier);
		if (minValue != null) {
			timestamps_rec.setMinValue(minValue);
		}
		if (maxValue != null) {
			timestamps_rec.setMaxValue(maxValue);
		}
		if (valueRange != null) {
			timestamps_rec.setValueRange(valueRange);
		}
		timestamps_rec.setTimestamp(date);

		addOrUpdateTimestamp(timestamps_rec);
	}


	/**
	 * A record without an _id is left alone.
	 */
	public void deleteTimeStamp(Timestamps timestamps_rec) {

		if (timestamps_rec.get_id() != null) {
			String whereClause = "_id = " + timestamps_rec.get_id().toString();
			mDatabase.beginTransaction();
			mDatabase.delete("timestamps", whereClause, null);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}
	}


	public Timestamps getTimestampsByID(Integer id) {

		TimestampsCursorWrapper cursor = queryTimeStamps("_id = " + id.toString(), null, null);
		try {
			if (cursor.getCount() == 0)
				return null;

			cursor.moveToFirst();
			return cursor.getTimestamps();
		} finally {
			cursor.close();
		}
	}

	/**
	 * A record without an _id is always inserted; only one whose _id exists in the table is
	 * updated.
	 */
	public void addOrUpdateTimestamp(Timestamps timestamps_rec) {

		Timestamps timestamps_rec_tmp = null;
		if (timestamps_rec.get_id() != null)
			timestamps_rec_tmp = getTimestampsByID(timestamps_rec.get_id());
		if (timestamps_rec_tmp != null) {
			updateTimestamp(timestamps_rec);
		} else {
			ContentValues values = getTimestampsContentValues(timestamps_rec);
			mDatabase.beginTransaction();
			mDatabase.insert("timestamps", null, values);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();
		}
	}

	public void updateTimestamp(Timestamps timestamps_rec) {
		ContentValues values = getTimestampsContentValues(timestamps_rec);
		String whereClause = "_id = " + timestamps_rec.get_id().toString();
		mDatabase.beginTransaction();
		mDatabase.update("timestamps", values, whereClause, null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 *
	 *  Database transactions: Affiliates
	 */
	private static ContentValues getAffiliateContentValues(Affiliates affiliates) {

		// The language field goes into the lang column.
		ContentValues values = new ContentValues();
		values.put("affNo", affiliates.getAffNo());
		values.put("category", affiliates.getCategory());
		values.put("country", affiliates.getCountry());
		values.put("descr", affiliates.getDescr());
		values.put("dest", affiliates.getDest());
		values.put("img", affiliates.getImg());
		values.put("lang", affiliates.getLanguage());
		values.put("lastUpdate", affiliates.getLastUpdate());
		values.put("lat", affiliates.getLat());
		values.put("log", affiliates.getLog());
		values.put("name", affiliates.getName());
		values.put("openHr", affiliates.getOpenHr());
		values.put("placeAddr", affiliates.getPlaceAddr());
		values.put("placeBaseNo", affiliates.getPlaceBaseNo());
		values.put("placePhone", affiliates.getPlacePhone());
		values.put("placeRef", affiliates.getPlaceRef());
		values.put("score", affiliates.getScore());
		values.put("sellerNo", affiliates.getSellerNo());
		values.put("tripNo", affiliates.getTripNo());
		values.put("url", affiliates.getUrl());
		return values;
	}

	private AffiliatesCursorWrapper queryAffiliates(String whereClause, String[] whereArgs, String orderBy) {

		Cursor cursor = mDatabase.query("affiliates", null, whereClause, whereArgs, null, null, orderBy);
		return new AffiliatesCursorWrapper(cursor);
	}

	/**
	 * One trip's affiliates grouped by category, best score first within each.
	 */
	public List<Affiliates> getAffiliatesForTrip(Integer tripNo) {

		List<Affiliates> affs = new ArrayList<Affiliates>();

		String strWhere = "tripNo = " + tripNo.toString();
		AffiliatesCursorWrapper cursor = queryAffiliates(strWhere, null, "category ASC, score DESC");

		try {
			if (cursor.getCount() == 0) {
				return affs;
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				affs.add(cursor.getAffiliates());
			}
		} finally {
			cursor.close();
		}
		return affs;
	}

	public boolean hasAffiliate(Integer tripNo) {

		return getAffiliatesForTrip(tripNo).size() > 0;
	}

	/**
	 * Returns "affNo&lastUpdate;" for each affiliate, for example "5&x;9&y;", or null when the
	 * trip has none.
	 */
	public String getAffLastUpdatesForTrip(Integer tripNo) {

		String affLastUpdates = "";
		List<Affiliates> affs = getAffiliatesForTrip(tripNo);
		if (affs.size() > 0) {
			for (Affiliates aff : affs) {
				affLastUpdates += aff.getAffNo().toString() + "&" + aff.getLastUpdate() + ";";
			}
		}
		return affLastUpdates.length() > 0 ? affLastUpdates : null;
	}

	// Get outdated or no-parsing-yet Aff in trip's aff
	public String getOutdatedAffNos(String serverAff, String loalAff) {

		// Returns, with a comma after each, the affiliate numbers present in serverAff but absent
		// from loalAff, or null when nothing is missing or serverAff is empty. serverAff items are
		// "affNo&value" pairs, while loalAff lists bare numbers separated by ";".
		if (serverAff == null || serverAff.equals("")) {
			return null;
		}

		if (loalAff == null) {
			loalAff = "";
		}

		// Items without exactly one "&" are ignored; the number before it must parse.
		String serverAffArray[] = serverAff.trim().split(";");
		List<Integer> serverAffNos = new ArrayList<Integer>();
		for (String item :  serverAffArray) {
			if (item.equals("")) {
				continue;
			}
			String[] affItem = item.split("&");
			if (affItem.length == 2) {
				serverAffNos.add(Integer.parseInt(affItem[0]));
			}
		}
		// Both lists are sorted so that one forward walk finds what is missing.
		java.util.Collections.sort(serverAffNos);

		String localAffArray[] = loalAff.trim().split(";");
		List<Integer> localAffNos = new ArrayList<Integer>();
		for (String item :  localAffArray) {
			if (item.equals("")) {
				continue;
			}
			localAffNos.add(Integer.parseInt(item));
		}
		java.util.Collections.sort(localAffNos);

		// For server "12&a;5&b;" and local "5;9": sorted [5,12] and [5,9]; 5 matches, 9 is
		// skipped, and 12 is left over, giving "12,".
		int i=0;
		int j=0;
		String affToRemove="";
		while (i < serverAffNos.size() && j < localAffNos.size()) {
			if (serverAffNos.get(i).equals("")) {
				i++;
			}
			if (localAffNos.get(j).equals("")) {
				j++;
			}
			if (serverAffNos.get(i) < localAffNos.get(j)) {
				affToRemove = String.format("%s%d,", affToRemove, serverAffNos.get(i));
				i++;
			} else if (serverAffNos.get(i).intValue() == localAffNos.get(j).intValue()) {
				i++;
				j++;
			} else {
				j++;
			}
		}

		// Server numbers left after the local list runs out are all missing locally.
		if (i < serverAffNos.size()) {
			while (i < serverAffNos.size()) {
				affToRemove = String.format("%s%s,", affToRemove,  serverAffNos.get(i));
				i++;
			}
		}
		Log.i(TAG, String.format("getOutdatedAffNos(): affToRemove = (%s)", affToRemove));
		if (!affToRemove.equals("")) {
			affToRemove.substring(0, affToRemove.length() - 2);
		}

		// The returned string keeps its trailing comma.
		return affToRemove.length()>0 ? affToRemove : null;
	}

	/**
	 * Accepts the comma list from getOutdatedAffNos, trailing comma included, since empty pieces
	 * are skipped. The numbers are joined into the SQL and limited to the trip.
	 */
	public List<Affiliates> getAffiliatesWithAffNos(String affNoStr, Integer tripNo) {

		String[] affNosStringArray = affNoStr.split(",");
		List<Integer> affNos = new ArrayList<Integer>();
		for (String item : affNosStringArray) {
			String trimmed = item.trim();
			if (trimmed.equals("")) {
				continue;
			}
			affNos.add(Integer.parseInt(trimmed));
		}

		List<Affiliates> affs = new ArrayList<Affiliates>();

		// Every piece must parse as an integer.
		String strWhere = "affNo IN (" + TextUtils.join(",", affNos) + ") AND tripNo = " + tripNo.toString();
		AffiliatesCursorWrapper cursor = queryAffiliates(strWhere, null, null);

		try {
			if (cursor.getCount() == 0) {
				return affs;
			}

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				affs.add(cursor.getAffiliates());
			}
		} finally {
			cursor.close();
		}

		return affs;
	}

	/**
	 * Loads the matching affiliates of the trip, then deletes them one by one by _id.
	 */
	public void removeAffsbyAffNos(String outdatedAffNos, Integer tripNo) {

		if (outdatedAffNos == null || outdatedAffNos.equals("")) {
			Log.i(TAG, "removeAffsbyAffNos(): Do not have value to be removed");
			return;
		}
		Log.i(TAG, String.format("removeAffsbyAffNos(): going to remove %s for tripNo =%d", outdatedAffNos, tripNo));
		List<Affiliates> affs = getAffiliatesWithAffNos(outdatedAffNos, tripNo);
		for (Affiliates aff : affs) {
			deleteAffiliates(aff);
		}
	}

	/**
	 * An affiliate with removed=1 is deleted by its _id or affNo; the others are given the trip
	 * number and saved. getRemoved must be non-null.
	 */
	public void parseAffJSONToAffDB(List<Affiliates> serverAffs, Integer tripNo) {

		for (Affiliates aff : serverAffs) {
			if (aff.getRemoved().intValue() == 1) {
				Log.i(TAG, "parseAffJSONToAffDB(): 1.remove affDB");
				deleteAffiliates(aff);
				continue;
			} else {
				aff.setTripNo(tripNo);
				addOrUpdateAffiliates(aff);
			}
		}
	}

	public Affiliates getAffiliateByInternalId(Integer _id) {

		AffiliatesCursorWrapper cursor = queryAffiliates("_id = " + _id.toString(), null, null);
		try {
			if (cursor.getCount() == 0)
				return null;

			cursor.moveToFirst();
			return cursor.getAffiliates();
		} finally {
			cursor.close();
		}
	}

	public Affiliates getAffiliateByAffNo(Integer affNo) {

		AffiliatesCursorWrapper cursor = queryAffiliates("affNo = " + affNo.toString(), null, null);
		try {
			if (cursor.getCount() == 0)
				return null;

			cursor.moveToFirst();
			return cursor.getAffiliates();
		} finally {
			cursor.close();
		}
	}

	public void deleteAffiliates(Affiliates affiliates) {

		String whereClause = "";
		if (affiliates.get_id() != null) {
			whereClause = "_id = " + affiliates.get_id().toString();
		} else {
			whereClause = "affNo = " + affiliates.getAffNo().toString();
		}

		mDatabase.beginTransaction();
		mDatabase.delete("affiliates", whereClause, null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Found by _id, else by affNo.
	 */
	public void addOrUpdateAffiliates(Affiliates affiliate) {

		Affiliates aff2 = null;
		if (affiliate.get_id() != null) {
			aff2 = getAffiliateByInternalId(affiliate.get_id());
		} else {
			aff2 = getAffiliateByAffNo(affiliate.getAffNo());
		}

		if (aff2 != null) {
			updateAffiliate(affiliate);
		} else {
			ContentValues values = getAffiliateContentValues(affiliate);
			mDatabase.beginTransaction();
			mDatabase.insert("affiliates", null, values);
			mDatabase.setTransactionSuccessful();
			mDatabase.endTransaction();

			// After an insert the _id is refreshed by affNo, so later calls on the object target
			// that row.
			Affiliates affNewInsert = getAffiliateByAffNo(affiliate.getAffNo());
			if (affNewInsert != null) {
				affiliate.set_id(affNewInsert.get_id());
			}
		}
	}

	public void updateAffiliate(Affiliates affiliate) {

		ContentValues values = getAffiliateContentValues(affiliate);

		String whereClause = "";
		if (affiliate.get_id() != null) {
			whereClause = "_id = " + affiliate.get_id().toString();
		} else {
			whereClause = "affNo = " + affiliate.getAffNo().toString();
		}

		mDatabase.beginTransaction();
		mDatabase.update("affiliates", values, whereClause, null);
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	/**
	 * Pages through the trip's places, 15 per page from page 1: page 2 covers positions 15 to 29.
	 * It collects, without repeats, the placeRefs of the page's places whose placeInfo is missing
	 * or does not contain lang, skipping refs of one character or fewer. It returns min and max
	 * placeNo over the whole trip, the last placeNo on the page, and the refs joined by ";".
	 */
	public HashMap<String, String> getPlaceRefsForNewPlaceInfoForTrip(Integer tripNo, int pageNo, String lang) {

		String[] places_without_conte = {"wkt"};
		Boolean indicatorWithContent = false;
		if (lang.equals(places_without_conte[0])) {
			indicatorWithContent = true;
		}

		List<TripPlaces> places = getTripPlacesByTripNo(tripNo);
		Integer minPlaceNo = places.size() > 0 ? places.get(0).getPlaceNo() : 0;
		Integer maxPlaceNo = places.size() > 0 ? places.get(places.size() - 1).getPlaceNo() : 0;
		Integer maxPlaceNoInPage = 0;
		String placeRefForNoInfo = "";

		// A page past the end leaves maxInPage "0" and the refs empty.
		int start = (pageNo - 1) * 15;
		int end = start + 15 - 1;

		for (int i = start; i <= end && i < places.size(); i++) {
			TripPlaces place = places.get(i);
			if (place.getPlaceInfo() == null || !place.getPlaceInfo().contains(lang)) {
				// Ask for places without placeInfo only
				if (place.getPlaceRef() != null && place.getPlaceRef().length() > 1) {
					// contains is a substring test on the joined string, so a ref contained in an
					// earlier ref is treated as already listed.
					if (!placeRefForNoInfo.contains(place.getPlaceRef())) {
						placeRefForNoInfo = placeRefForNoInfo + place.getPlaceRef() + ";";
					}
				}
			}
			maxPlaceNoInPage = place.getPlaceNo();
		}

		HashMap<String, String> results = new HashMap<String, String>();
		// With the placeNo-ascending list, min and max come from its first and last entries; an
		// empty trip reports 0 for both.
		results.put("min", minPlaceNo.toString());
		results.put("max", maxPlaceNo.toString());
		results.put("maxInPage", maxPlaceNoInPage.toString());
		// placeRefForNoInfo: trim last ";"
		results.put("placeRefs",
				placeRefForNoInfo.length() > 1 ? placeRefForNoInfo.substring(0, placeRefForNoInfo.length() - 1)
						: placeRefForNoInfo);

		return results;
	}

		public void parsePlaceInfoJsonToPlaceInfoDB(List<GetPlaceInfosResponse.PlaceInfo> placeInfoResults, Integer tripNo) {

		if (placeInfoResults == null || placeInfoResults.size() == 0) {
			Log.i(TAG, "parsePlaceInfoJsonToPlaceInfoDB():0. array.count < 1");
			return;
		}
		// Results are keyed by placeRef; a later result with the same ref replaces an earlier one.
		HashMap<String, String> placeRefToPlaceInfoMap = new HashMap<String, String>();
		for (GetPlaceInfosResponse.PlaceInfo jsonObject : placeInfoResults) {
			placeRefToPlaceInfoMap.put(jsonObject.placeRef, jsonObject.placeInfo);
		}
		// Only this trip's places with a returned ref are changed; each is written through
		// updateTripPlaces.
		List<TripPlaces> places = getPlacesForTripByPlaceRefs(placeRefToPlaceInfoMap.keySet(), tripNo);
		for (TripPlaces place : places) {
			Bundle placeInfo = GeneralUtility.convertJSONStringToBundle(
					placeRefToPlaceInfoMap.get(place.getPlaceRef()));
			// A "wkts" entry with the current GMT time is added to the converted info before it is
			// stored.
			placeInfo.putString("wkts", GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
			place.setPlaceInfo(GeneralUtility.converBundleToJSONString(placeInfo));
			Log.i(TAG,
					String.format("parsePlaceInfoJsonToPlaceInfoDB():placeNo=%d, placeRef=%s, lang=%s, placeInfo=%s",
							place.getPlaceNo(), place.getPlaceRef(), place.getLocale(), place.getPlaceInfo()));
			updateTripPlaces(place);
		}
	}

	/**
	 *
	 *
	 *  Business Logic
	 *
	 */

	public boolean isMySignUpFreeTrips(Integer tripNo) {

		// signupFreeTrips must be non-null, and every non-empty piece must be numeric.
		String signedUp = getMyInfo().getSignupFreeTrips();
		String[] tripArray = signedUp.split(";");
		int tripArrayCount = tripArray.length;
		for (int i = 0; i < tripArrayCount; i++) {
			if (tripArray[i].equals("")) {
				continue;
			}
			Integer questionnaireItem = Integer.parseInt(tripArray[i]);
			if (questionnaireItem.equals(tripNo)) {
				return true;
			}
		}

		return false;
	}

	public boolean isMyTrip(Integer tripNo) {

		// The same scan over the trips list.
		String myTrips = getMyInfo().getTrips();
		String[] tripArray = myTrips.split(";");
		int tripArrayCount = tripArray.length;
		for (int i = 0; i < tripArrayCount; i++) {
			if (tripArray[i].equals("")) {
				continue;
			}
			Integer questionnaireItem = Integer.parseInt(tripArray[i]);
			if (questionnaireItem.equals(tripNo)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns TripTypeNotAvailable for a trip with no stored row; every other result needs the
	 * profile row.
	 */
	public Integer getTripType(Integer tripNo) {

		Trips trip = getTripByTripNo(tripNo);
		if (trip == null) {
			return ModelConstants.TripTypeNotAvailable;
		}
		MyProfile myInfo = getMyInfo();

		// NOTE: Order matters...
		if (isMySignUpFreeTrips(tripNo)) {
			return ModelConstants.TripTypeMyRequestedToJoinTrip;
		} else 	if (isMyTrip(tripNo)) {
			if (myInfo.getUserNo().equals(trip.getLeaderNo())) {
				return ModelConstants.TripTypeMyLedTrip;
			} else if (trip.getCoEdit().equals(1)) {
				return ModelConstants.TripTypeMyJoinedTripCoEdit;
			} else {
				return ModelConstants.TripTypeMyJoinedTrip;
			}
		} else {
			boolean flag = false;
			List<TripMates> mates = getTripMatesByTripNo(tripNo);
			for (TripMates mate : mates) {
				if (mate.getInviteeNo().equals(myInfo.getUserNo())
						&& (!mate.getRespond().equals(ModelConstants.TripMatesRespond_YES))
						&& (!mate.getRespond().equals(ModelConstants.TripMatesRespond_NO))
						&& getInvitationMsgWithTripNo(tripNo) != null) {
					flag = true;
					break;
				}
			}

			if (flag) {
				return ModelConstants.TripTypeMyInvitedToJoinTrip;
			} else {
				return ModelConstants.TripTypeNotMyTrip;
			}
		}
	}



	/**
	 *
	 *  Bookmarks
	 */
	public boolean isTripCollected(Integer tripNo) {

		// collectedUserNos "3;12" with my number 12 gives true; every piece must be numeric.
		Trips trip = getTripByTripNo(tripNo);
		MyProfile myInfo = getMyInfo();
		if (trip != null && trip.getCollectedUserNos() != null && !trip.getCollectedUserNos().equals("")) {
			String[] array = trip.getCollectedUserNos().split(";");
			for (String s : array) {
				if (Integer.parseInt(s) == myInfo.getUserNo()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 *
	 *  Infer countries that a trip covers
	 *
	 */
	public HashMap<String, String> getCountriesForTrip(Integer tripNo) {

		// Weights countries by day. Unplanned places are grouped as day 0, and each place in a day
		// contributes 1 divided by that day's place count. Day 1 with FR, FR and IT plus day 0
		// with IT gives FR 0.6667 and IT 1.3333. Only two-letter country codes count; with none
		// the method returns null.
		HashMap<String, String> countriesList = new HashMap<String, String>();
		List<TripPlaces> places = getTripPlacesByTripNo(tripNo);
		HashMap<Integer, List<String>> placeByDay = new HashMap<Integer, List<String>>();
		for (TripPlaces place : places) {
			if (place.getCountry() == null || place.getCountry().length() != 2) {
				continue;
			}

			if (place.getPlannedDay() == null || place.getPlannedDay() == 0) {
				if (!placeByDay.containsKey(0)) {
					List<String> country = new ArrayList<String>();
					country.add(place.getCountry());
					placeByDay.put(0, country);
				} else {
					List<String> country = placeByDay.get(0);
					country.add(place.getCountry());
				}
			} else {
				if (!placeByDay.containsKey(place.getPlannedDay())) {
					List<String> country = new ArrayList<String>();
					country.add(place.getCountry());
					placeByDay.put(place.getPlannedDay(), country);
				} else {
					List<String> country = placeByDay.get(place.getPlannedDay());
					country.add(place.getCountry());
				}
			}
		}

		HashMap<String, Float> weightByCountry = new HashMap<String, Float>();
		for (Integer day : placeByDay.keySet()) {
			List<String> countries = placeByDay.get(day);
			// A day's places share one unit of weight, so a day with many places does not outweigh
			// a day with few.
			float weight = (float) (1.0 / countries.size());
			for (String country : countries) {
				if (weightByCountry.containsKey(country)) {
					float baseWeight = weightByCountry.get(country);
					weightByCountry.put(country, baseWeight + weight);
				} else {
					weightByCountry.put(country, weight);
				}
			}
		}

		if (weightByCountry.keySet().size() > 0) {
			// Both strings are built from the same map with no change in between, each joined by
			// ";".
			String countries = TextUtils.join(";", weightByCountry.keySet());
			String weights = TextUtils.join(";", weightByCountry.values());
			countriesList.put("countries", countries);
			countriesList.put("countryWeight", weights);
		} else {
			return null;
		}

		return countriesList;
	}
}
