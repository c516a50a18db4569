package com.velvania.velvania.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.velvania.velvania.database.OrderCursorWrapper;
import com.velvania.velvania.database.ProductCursorWrapper;
import com.velvania.velvania.database.ReviewCursorWrapper;
import com.velvania.velvania.database.RouteCacheCursorWrapper;
import com.velvania.velvania.database.SellerCursorWrapper;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Order;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.Review;
import com.velvania.velvania.model.RouteCache;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.Transaction;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Local SQLite store for the profile, orders, products, reviews, route caches and sellers. Each
 * add-or-update method first looks the row up by its key and then either updates it or inserts it.
 * The check and the write run in separate transactions. mDatabase must be open before any method
 * is called.
 */
public class ModelLab {
    private SQLiteDatabase mDatabase;

    /**
     * My Profile
     */

    public void addOrUpdateMyProfile(MyProfile mProfile) {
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
                // Followers defaults to ";9", not an empty string like the other fields. The same
                // defaults are repeated in updateMyProfile and must be kept in step.
                mProfile.setFollowers(";9");
            }
            if (mProfile.getOrderNos() == null) {
                mProfile.setOrderNos("");
            }
            if (mProfile.getSignupFreeTrips() == null) {
                mProfile.setSignupFreeTrips("");
            }
            ContentValues values = getMyProfileContentValues(mProfile);

            // setTransactionSuccessful must come before endTransaction. Without it, endTransaction
            // rolls the insert back.
            mDatabase.beginTransaction();
            mDatabase.insert("myprofile", null, values);

            mDatabase.setTransactionSuccessful();
            mDatabase.endTransaction();
        }
    }

    /**
     * Applies the same null defaults as the insert path, so an update never writes null into these
     * six columns.
     */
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
        // Matches on userNo only, and userNo must be non-null or toString throws. If no row has
        // this userNo, nothing is updated and nothing is inserted.
        mDatabase.update("myprofile", values, "userNo"
                + " = " + mProfile.getUserNo().toString(), null);

        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    public void deleteMyProfile(MyProfile profile) {
        // A null userNo concatenates to "userNo = null", which matches no row in SQL, so nothing
        // is deleted.
        String mWhereClause = "userNo"
                + " = "+ profile.getUserNo();

        mDatabase.beginTransaction();
        mDatabase.delete("myprofile", mWhereClause, null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }

    /**
     * sudoTo holds user numbers separated by ';'. For example, "3;12" allows switching to 3 or 12.
     * A null or empty sudoTo always gives false. userNo must be non-null.
     */
    public boolean canSudoTo(MyProfile myProfile, Integer userNo){
        //check if the profile logged in is allowed to sudo to as userNo
        if (myProfile.getSudoTo() != null && myProfile.getSudoTo().length() > 0){
            // Every entry must parse as an integer, or parseInt throws NumberFormatException.
            // split drops trailing empty entries, so "3;12;" behaves like "3;12", but a leading
            // ';' yields an empty first entry.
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
        // Keys are the column names of the "orders" table. A new Order field needs both a column
        // and an entry here, or it is silently not stored.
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

    /**
     * Returns an open cursor; the caller owns it and must close it.
     */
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
    /**
     * Returns null when no row matches, and the first row if several do. The finally block closes
     * the cursor on every path, including the early null return.
     */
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
     * Maps an order to one UI status, using the order row plus whichever transaction comes first
     * in the list from getTransactionsWithOrderNo. The list must be non-empty and the order row
     * must exist, or get(0) or getStatus() throws. Branch order sets priority: a staff-handle
     * transaction wins over everything, then complete or delivered orders.
     */
    public Integer getOrderUIStatusWithOrderNo(Integer orderNo) {
        List<Transaction> transactions = getTransactionsWithOrderNo(orderNo);
        Order order = getOrderByOrderNo(orderNo);
        Integer OrderUIStatus = ModelConstants.OrderStatusUI_New;
        Transaction thisTransaction = transactions.get(0);
        if (thisTransaction.getStatus().equals(ModelConstants.Transaction_RequireStaffhandle)){
            OrderUIStatus = ModelConstants.OrderStatusUI_RequireStaffHandle;
        }
        else if (order.getStatus().equals(ModelConstants.OrderStatus_Complete)
                || order.getStatus().equals(ModelConstants.OrderStatus_Delivered)) {  // completed or delivered
            OrderUIStatus = ModelConstants.OrderStatusUI_Delivered;
        }
        else {
            // Order-level statuses (dispute, revised, the confirmed-cancel states) are checked
            // before transaction-level ones. A revised order with an ordinary transaction
            // therefore shows ChangeRequest here before reaching the transaction branches below.
            if (order.getStatus().equals(ModelConstants.OrderStatus_Dispute)) {
                OrderUIStatus = ModelConstants.OrderStatusUI_Dispute;
            } else if (order.getStatus().equals(ModelConstants.OrderStatus_Revised)
                && !thisTransaction.getStatus().equals(ModelConstants.Transaction_ChargeFailed)
                && !thisTransaction.getStatus().equals(ModelConstants.Transaction_CancelReq)
                && !thisTransaction.getStatus().equals(ModelConstants.Transaction_CancelConfirmed)) {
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
        // If no branch matched, this is still OrderStatusUI_New from the initialisation above.
        return OrderUIStatus;
    }

    /**
     * The existence check decides between insert and update. Both write every column from
     * getOrderContentValues, so fields left null in order overwrite stored values with null.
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
        // orderNo must be non-null. The update also rewrites orderNo itself with the same value.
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
    /**
     * Same contract as getOrderByOrderNo: null on no match, first row otherwise, cursor always
     * closed.
     */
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
        // productNo must be non-null or toString throws before the transaction starts.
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
    /**
     * Same contract as getOrderByOrderNo: null on no match, first row otherwise, cursor always
     * closed.
     */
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
        // reviewNo must be non-null; every column, including null ones, is overwritten.
        mDatabase.update("review", values, "reviewNo" + " = " + review.getReviewNo().toString(), null);
        mDatabase.setTransactionSuccessful();
        mDatabase.endTransaction();
    }


    /**
     * RouteCache
     */

    private static ContentValues getRouteCacheContentValues(RouteCache routeCache) {
        // Keys are the column names of the "routecache" table; "points", "duration" and "distance"
        // are stored alongside the five key columns.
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
     * Cache hit requires exact equality on tripNo and all four coordinates. The Doubles are
     * written into the SQL as text by toString, e.g. 25.03 becomes "25.03". Coordinates must
     * therefore be the same double values that were stored, or the row is not found.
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
            // With checkTimeStamp, a row older than 14 whole days counts as a miss. toDays
            // truncates, so an age of 14 days 23 hours gives 14 and is still returned, while 15
            // days gives 15 and returns null.
            if (checkTimeStamp) {
                // The timestamp is parsed with the GMT formatter and compared with the current
                // epoch millis, which are time-zone independent. Stored timestamps must use that
                // same format.
                SimpleDateFormat sdf = GeneralUtility.getGMTDateTimeFormatter();
                try {
                    Date oldTimestamp = sdf.parse(routeCache.getTimestamp());
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(oldTimestamp);
                    long oldMilliseconds = cal.getTimeInMillis();
                    long currentMilliseconds = Calendar.getInstance().getTimeInMillis();
                    long diff = currentMilliseconds - oldMilliseconds;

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
     * Same key lookup as getRouteCacheByTripNo but with no age check, so expired rows are still
     * returned.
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
        // Uses the lookup without an age check so that an expired row is overwritten in place. A
        // new row with the same five-column key is never inserted beside it.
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
        // This five-column key must stay identical to the one in getRouteCache. Otherwise
        // addOrUpdateRouteCache would see a row as present but update nothing.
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
        // Keys are the column names of the "seller" table; note the getter for zOffset is spelled
        // getzOffset.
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
}
