/*
 * Creates and migrates the app's local SQLite database through SQLiteOpenHelper. When no file
 * exists, the framework calls onCreate, which builds all tables at the current version in one
 * pass. When the stored version is older, it calls onUpgrade, which walks one version at a time
 * and gives each step's asset name to readAndExecuteSQLScript. That method opens the asset and
 * hands a reader to executeSQLScript, which runs the script statement by statement. The Context
 * kept by the constructor is what gives the upgrade path its access to the assets.
 */
package com.velvania.velvania.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Opens velvania.db. A new install gets its schema from onCreate. An existing file is moved
 * forward by SQL scripts in assets, one script per version step.
 */
public class VelvaNiaBaseHelper extends SQLiteOpenHelper {

    /**
     * A fresh install gets only onCreate's tables and is stamped with this number, while an older
     * file gets only what the scripts add. The two paths reach the same schema only if onCreate
     * matches the result of every script up to this version.
     */
    private static final int VERSION = 7;
    private static final String DATABASE_NAME = "velvania.db";

    private static final String TAG = VelvaNiaBaseHelper.class.getName();

    /**
     * Kept so that onUpgrade can reach the asset scripts through getAssets.
     */
    private final Context context;

    public VelvaNiaBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from _id, the columns carry no declared type, so SQLite keeps each value in
        // whatever storage class it was inserted with. Every table gets an autoincrement _id as
        // its row key.
        db.execSQL("create table cancellog(" +
                " _id integer primary key autoincrement, " +
                "cancelNo, cancelReason, cancelTime, log, orderNo, priceSpec, quantity, refund, status, stpChId, transNo)");
        db.execSQL("create table collections(" +
                " _id integer primary key autoincrement, " +
                "collectionNo, collectionType, collectorNo, country, creatorNo, desc, description, feedNo, lat, log, openHour, photo, placeAddr, placeName, placeNo, placeNote, placePhone, placeRef, productNo, ref, region, title, tripId, tripNo, type, userDefinedType, affiliateUrl, placeInfo)");
        db.execSQL("create table exrate(" +
                " _id integer primary key autoincrement, " +
                "exrateNo, updatedTime, currency, rate)");
        db.execSQL("create table feed(" +
                " _id integer primary key autoincrement, " +
                "authorNo, collectedUserNos, commentNos, feedContentType, feedNo, feedText, feedType, forFeedNo, forTripStatus, hidden, lastSyncTime, likeUsers, location, postedTime, posterName, posterPhoto, privacyLevel, productNo, relatedFeeds, tripNo, userNo)");
        db.execSQL("create table friends(" +
                " _id integer primary key autoincrement, " +
                "fbId, friendNo, gender, name, photo, userType, userId, selfIntro)");
        db.execSQL("create table msg(" +
                " _id integer primary key autoincrement, " +
                "content, msgData, msgNo, msgType, read, receiverEmail, receiverFBId, receiverNames, receiverNos, respondNo, senderName, senderNo, senderPhoto, sentTime, title, tripId, tripName, tripNo)");
        db.execSQL("create table myprofile(" +
                " _id integer primary key autoincrement, " +
                "coverPhoto, currency, dataSyncTime, " +
                "email, facebookId, fb_email, fb_hometownId, fb_hometownName, fb_lastUpdatedTime, fb_locale, fb_locationId, fb_locationName, fb_timezone, fb_userName, followers, followersCount, friends, gender, googleId, headPhoto, location, loginTime, name, orderNos, " +
                "password, phone, photo, photos, purchasedItems, saleTrips, sellerNo, sentFriendInviteTo, signupFreeTrips, signupSaleTrips, stpCustomerId, travelTheme, sudoTo, trips, tripsCollectedCount, userId, userNo, userType, selfIntro" +
                ")");
        db.execSQL("create table orders(" +
                " _id integer primary key autoincrement, " +
                "cancelNos, chargeAmount, createdTime, displayOrderNo, language, lastEdit, linkEventNo, linkTripNo, logText, mainContactName, mainContactUserNo, mainContactWay, orderLastSync, orderNo, oriAmount, priceSpec, productNo, purchaserNo, quantity, refundTotal, seContactName, seContactUserNo, seContactWay, sellerDiscount, sellerNo, servTime, servTimeZone, spentPoint, status, stpChId, stpLastFour, thDiscount, total, tripNo, msgToSeller)");
        db.execSQL("create table product(" +
                " _id integer primary key autoincrement, " +
                "cancelPolicyNo, collectUsers, country, currency, discountSpec, duration, feeDesc, language, lastEdit, likeUsers, maxQuantity, mtpImageURL, mtplat, mtplog, mtpPlaceName, mtpPlaceNo, mtpPlaceNote, note, photoDesc, photos, priceSpec, prodDesc, prodDescLang, productNo, purchaseOrderNos, purchaseUsers, region, repeatProduct, reserveRuleNo, schedule, sellerNo, sharedUsers, specDesc, specTitle, theme, timeZone, title, tripNo)");
        db.execSQL("create table review(" +
                " _id integer primary key autoincrement, " +
                "authorName, authorNo, authorPhoto, content, likeUserNos, orderNo, productNo, replyContent, replyTime, reviewNo, reviewTime, score, servTime, title, tripNo)");
        db.execSQL("create table routecache(" +
                " _id integer primary key autoincrement, " +
                "destLat, destLog, distance, duration, sourceLat, sourceLog, timestamp, travelMode, tripNo, points)");
        db.execSQL("create table seller(" +
                " _id integer primary key autoincrement, " +
                "addr, bizHr, country, coupons, events, feeds, language, lastEdit, lat, log, moTrips, name, photoPath, placeBase, region, score, sellerUserNo, sellerId, sellerNo, email, officePhone, mobile, sellerDesc, hostedTripNos, shopCat, zOffset)");
        db.execSQL("create table transactions(" +
                " _id integer primary key autoincrement, " +
                "transNo, createdTime, status, purchaserNo, priceSpec, quantity, oriAmount, sellerDiscount, thDiscount, spentPoint, total, chargeAmount, orderNo, stpLastFour, lastEdit)");
        db.execSQL("create table tripevents(" +
                " _id integer primary key autoincrement, " +
                "day, eventNo, eventNote, fromTime, eventOrder, orderNos, placeNo, toProductNo, toProductTripNo, toTime, tripNo, endTime)");
        db.execSQL("create table tripmates(" +
                " _id integer primary key autoincrement, " +
                "inviteeEmail, inviteeFBId, inviteeGender, inviteeName, inviteeNo, inviteePhoto, inviteePhotoPath, inviteeQuestions, inviteeVolunteer, invitorNo, mateNo, tripMateRecNo, mean, respond, respondTimestamp, sentTimestamp, tripId, tripNo, lastSync)");
        db.execSQL("create table tripplaces(" +
                " _id integer primary key autoincrement, " +
                "advisorNo, advisorRate, affiliateUrl, assignedEventNo, avgRate, clonedParentPlaceNo, country, imageUrl, lat, log, modifyTimestamp, placeAddr, placeName, placeNo, placeNote, placePhone, placeRef, plannedDay, ref, region, tripId, tripNo, type, userDefinedType, vote, openHour, locale, category, placeInfo, createdDate)");
        db.execSQL("create table trips(" +
                " _id integer primary key autoincrement, " +
                "coEdit, collectedUserNos, copiedFromTrip, copiedUserNos, coverPhoto, desc, description, distanceUnit, hideSystemMsg, leaderNo, loadFrom, numberDays, orderNos, privacyLevel, productNo, sharedUserNos, suggestedProducts, tripCreatedDate, tripFromDate, tripId, tripLastSync, tripAllDataLastSync, tripName, tripNo, tripStatus, tripToDate, viewCount, feedNo, shareUri, qrInvite)");
        db.execSQL("create table venuecache(" +
                " _id integer primary key autoincrement, " +
                "timestamp, result, lat, log, section)");
        db.execSQL("create table venuephotoandreviewcache(" +
                " _id integer primary key autoincrement, " +
                "venueId, result, timestamp)");
        db.execSQL("create table serverqueue(" +
                " _id integer primary key autoincrement, " +
                "dataNo, tripNo, dataObj, dataTable, processedDelete, selector, time)");
        db.execSQL("create table tripcomments( _id integer primary key autoincrement, commentNo, commentDate, tripNo, authorNo, commentString)");
        db.execSQL("create table timestamps( _id integer primary key autoincrement, identifier, timestamps, valueRange, minValue, maxValue)");
        db.execSQL("create table affiliates( _id integer primary key autoincrement, affNo, category, country, descr, dest, img, lang, lastUpdate, lat, log, name, openHr, placeAddr, placeBaseNo, placePhone, placeRef, score, sellerNo, tripNo, url)");
        db.execSQL("create table coupon( _id integer primary key autoincrement, benefit, code, cond, country, couponNo, lastEdit, pic, region, sellerNo, sellerPhoto, shopAddr, shopCat, shopName, shopPhone, shopPlaceBase, terms, title, validFrom, validTo)");
        db.execSQL("create table files( _id integer primary key autoincrement, authorNo, baseNo, commentNos, dscNo, fileName, fileNo, fileType, lastRead, lastUpdate, location, privacyLevel, userNo)");
        db.execSQL("create table serverqueuefile(" +
                " _id integer primary key autoincrement, " +
                "dataObj, dataTable, nDataNo, oDataNo, procSta, selector, time)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        LogUtils.debug(TAG,
                "Updating table from " + oldVersion + " to " + newVersion);

        // The bound uses i, which the increment of oldVersion below does not touch. If oldVersion
        // is not below newVersion, the loop runs zero times and no script is read.
        for (int i = oldVersion; i < newVersion; i++) {

            // The arguments are evaluated left to right, so i is formatted before oldVersion is
            // incremented. For example, upgrading from 5 to 7 gives from_5_to_6.sql with i at 5,
            // then from_6_to_7.sql with i at 6. Every step therefore needs its own asset, and a
            // jump of several versions never uses one combined script.
            String migrationName = String.format("from_%d_to_%d.sql", i, ++oldVersion);
            LogUtils.debug(TAG, "Looking for migration file: " + migrationName);

            // A script that cannot be opened or read makes this call throw, so the upgrade stops
            // and the new version is not recorded.
            readAndExecuteSQLScript(db, context, migrationName);

        }
    }

    /**
     * Reads the SQL script from the assets and executes every statement
     * individually
     */
    private void readAndExecuteSQLScript(SQLiteDatabase db, Context ctx,
                                         String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            LogUtils.debug(TAG, "SQL script file name is empty");
            return;
        }

        LogUtils.debug(TAG, "Script found. Executing...");
        // Assets are read through the Context given to the constructor, so the script names refer
        // to files in the app's assets directory.
        AssetManager assetManager = ctx.getAssets();
        BufferedReader reader = null;

        try {
            // AssetManager.open throws an IOException when the asset is missing, and the catch
            // below turns it into a RuntimeException.
            InputStream is = assetManager.open(fileName);
            // No charset is passed, so the platform default is used, which is UTF-8 on Android.
            InputStreamReader isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            executeSQLScript(db, reader);
        } catch (IOException e) {
            LogUtils.debug(TAG, "IOException:", e);
            // The exception is rethrown unchecked because onUpgrade cannot declare a checked
            // IOException. Execution errors from execSQL are unchecked SQLExceptions and pass
            // straight through this catch.
            throw new RuntimeException("Could not run SQL script " + fileName, e);
        } finally {
            // reader stays null if open failed, and then there is no stream to close. Closing the
            // BufferedReader also closes the InputStreamReader and asset stream beneath it.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.debug(TAG, "IOException:", e);
                }
            }
        }

    }

    // Downgrade not supported
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override, the SQLiteOpenHelper default throws on a downgrade. Here
        // oldVersion is greater than newVersion, so onUpgrade's loop runs no script and the tables
        // are left as they are.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * A statement ends at a line whose last character is a semicolon. Lines are joined with
     * newlines until then, so "ALTER TABLE trips" followed by "ADD COLUMN x;" becomes one execSQL
     * call. A semicolon followed by trailing spaces does not end a statement, and any text after
     * the last such line is never executed.
     */
    private void executeSQLScript(SQLiteDatabase db, BufferedReader reader)
            throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                // A fresh builder is started so the next statement does not include text that has
                // already run.
                statement = new StringBuilder();
            }
        }
    }

    public void addheadPhotoColumn() {
    }

}
