package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.google.gson.JsonObject;
import com.velvania.velvania.database.CouponCursorWrapper;
import com.velvania.velvania.database.MyProfileCursorWrapper;
import com.velvania.velvania.database.SellerCursorWrapper;
import com.velvania.velvania.database.TransactionCursorWrapper;
import com.velvania.velvania.database.TripEventsCursorWrapper;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.Transaction;
import com.velvania.velvania.model.TripEvents;
import java.util.ArrayList;
import java.util.List;

/**
 * Thin data layer over one SQLite handle. Single-row lookups return null when nothing matches, and
 * list lookups return an empty list. Each write runs in its own transaction, and every cursor is
 * closed in a finally block.
 */
public class ModelLab {

    /**
     * Every method uses this handle, so it must be open before any call.
     */
    private SQLiteDatabase mDatabase;

    /**
     * If several rows share the sellerNo, only the first row returned is used.
     */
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

    /**
     * Rows are matched by sellerNo alone. oldSeller.getSellerNo() must be non-null.
     */
    public void deleteSeller(Seller oldSeller){

        String whereSeller = "sellerNo = " + oldSeller.getSellerNo().toString();

        mDatabase.beginTransaction();
        mDatabase.delete("tripplaces" ,whereSeller, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Existence is checked by sellerNo, but updateSeller matches rows by sellerUserNo. Both values
     * must be non-null, or toString() throws.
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
        mDatabase.update("seller", values,
                "sellerUserNo = " + seller.getSellerUserNo().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * Applies one seller record from JSON. It does nothing when willSave is false. sellerUserNo
     * must be present, because the whole record hangs on it. The lookup here uses sellerUserNo,
     * but addOrUpdateSeller later chooses insert or update by sellerNo.
     */
    public void addOrUpdateSellerToDB(JsonObject json, boolean willSave) {
        if (!willSave){return;}
        Integer userSellerNo = json.get("sellerUserNo").getAsInt();
        Seller seller = getSellerBySellerUserNo(userSellerNo);
        // The remove flag only acts on a seller that is already stored. With remove set and no
        // stored seller, the code goes on and builds a new one.
        if (seller != null && json.has("remove") && json.get("remove").getAsInt() == 1){
            deleteSeller(seller);
            return;
        }
        if(seller == null){seller =new Seller();}
        seller.setSellerUserNo(userSellerNo);
        // A text field that is absent or JSON null keeps its current value: the stored one for a
        // known seller, or the Seller default for a new one.
        if (json.has("name") && json.get("name").isJsonNull() == false
                && json.get("name").getAsString() != null)
            seller.setName(json.get("name").getAsString());
        if (json.has("officePhone") && json.get("officePhone").isJsonNull() == false
                && json.get("officePhone").getAsString() != null)seller.setOfficePhone(json.get("officePhone").getAsString());
        if (json.has("mobile") && json.get("mobile").isJsonNull() == false
                && json.get("mobile").getAsString() != null)seller.setMobile(json.get("mobile").getAsString());
        if (json.has("sellerDesc") && json.get("sellerDesc").isJsonNull() == false
                && json.get("sellerDesc").getAsString() != null)seller.setSellerDesc(json.get("sellerDesc").getAsString());
        // Numeric fields do not keep old values. When absent or null they are reset every time:
        // hostedTripNos to 1, lat and log to -9999.0, score to -1, sellerNo and shopCat to 0, and
        // zOffset to -9999.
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
        // A record without sellerNo is saved with sellerNo 0, so addOrUpdateSeller then looks up
        // the row whose sellerNo is 0.
        if (json.has("sellerNo") && json.get("sellerNo").isJsonNull() == false) seller.setSellerNo(json.get("sellerNo").getAsInt());
        else seller.setSellerNo(0);
        if (json.has("shopCat") && json.get("shopCat").isJsonNull() == false)seller.setShopCat(json.get("shopCat").getAsInt());
        else seller.setShopCat(0);
        if (json.has("zOffset") && json.get("zOffset").isJsonNull() == false)seller.setzOffset(json.get("zOffset").getAsInt());
        else seller.setzOffset(-9999);
        addOrUpdateSeller(seller);
    }


      /**
       * Every entry must parse as an integer, or parseInt throws NumberFormatException. Entries of
       * 0 or less are dropped. Example: {"3","0","8"} gives "userNo IN (3,8)", and {"-1","4"}
       * gives "userNo=4".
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
        if(inList.size() > 1){
            whereStatement = "userNo IN (" + TextUtils.join(",", inList) + ")";
        }else if (inList.size() == 1){
            whereStatement = "userNo=" + inList.get(0);
        }else{
            // With no positive entries, the method returns an empty list without running a query.
            return new ArrayList<MyProfile>();
        }
        // The parentheses keep the OR inside the userType test, so the userNo filter applies to
        // both types 5 and 7.
        whereStatement += " AND (userType = 5 OR userType = 7)";

        MyProfileCursorWrapper cursor = queryMyProfile(whereStatement, null);
        try{
            List<MyProfile> listOfUsers = new ArrayList<>();

            if(cursor.getCount() == 0){
                return listOfUsers;
            }
            // getMyProfile reads the row the cursor is on, so moveToPosition must come first.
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

    /**
     * The keys must equal the coupon table's column names. _id is not put, so an insert lets
     * SQLite assign it and an update leaves it unchanged.
     */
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

    /**
     * Matches by _id when the coupon carries one, which is the case for a coupon read from the
     * table. A coupon built fresh falls back to couponNo.
     */
    public void updateCoupon(Coupon coupon){
        String whereStatement;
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
     * The result is ordered by couponNo, highest first.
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
     * Fills a Coupon from JSON but does not store it; the caller saves it with addOrUpdateCoupon.
     * A removed coupon is deleted here at once, and the method returns null. Every key read below
     * must be present and non-null, or the read throws. Coupons use the key "removed", while
     * sellers use "remove".
     */
    public Coupon parseCouponJsonToCouponDB(JsonObject jsonCoupon){
        Integer couponNo = jsonCoupon.get("couponNo").getAsInt();
        // Reusing the stored coupon keeps its _id, so a later updateCoupon matches that exact row
        // by _id.
        Coupon coupon = getCouponByCouponNo(couponNo);
        if(jsonCoupon.get("removed").getAsInt() == 1){
            if (coupon != null){
                deleteCoupon(coupon);
            }
            return null;
        }
        if(coupon == null){
            coupon  = new Coupon();
        }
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

    /**
     * The keys must equal the transactions table's column names.
     */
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
     * Rows come back newest first (transNo DESC), so index 0 is the newest and the last index is
     * the oldest. Example: transNos 12, 11, 10 with statuses card error, charge failed, other. 12
     * is dropped at index 0, 11 is dropped as failed, and 10 is kept as the last row.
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
                // This check runs before the status checks, so a lone row is always returned
                // whatever its status. Every other row needs a non-null status, or equals()
                // throws.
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

    /**
     * Insert or update is decided by transNo, which must be non-null.
     */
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

    private static ContentValues getTripEventsContentValues(TripEvents tripevent){
        ContentValues values = new ContentValues();
        values.put("day", tripevent.getDay());
        values.put("eventNo", tripevent.getEventNo());
        values.put("eventNote", tripevent.getEventNote());
        values.put("fromTime", tripevent.getFromTime());
        // The event's order is stored in the eventOrder column, which the per-day queries sort on.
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

    /**
     * Looks up by the local row _id rather than by eventNo.
     */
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

    /**
     * No ORDER BY is given, so the rows come in whatever order SQLite returns them.
     */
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
     * Only events with day greater than 0 are returned. Rows with day 0 or below are left out. No
     * sort order is given.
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
     * Returns events for exactly one day, sorted by eventOrder, lowest first.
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
     * The comparison is strict, so dayNumber itself is excluded; for example, 2 returns days 3 and
     * up. Sorting is by eventOrder alone, so events from different days mix by their eventOrder
     * values.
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

}
