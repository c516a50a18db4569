/*
 * Turns the current row of a cursor over the orders table into an Order object. Every column that
 * OrderDBSchema names, except _id, is looked up by name, read into a local, and then copied into
 * the matching setter. The caller must position the cursor on a row, and the query must select all
 * of these columns.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Order;

public class OrderCursorWrapper extends CursorWrapper {
    public OrderCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Works on the row under the cursor and does not move the cursor. Repeated calls without
     * moveToNext return equal data. Twenty columns are read as text with getString and fifteen
     * numeric ones with getInt. If a name is missing from the query, getColumnIndex returns -1 for
     * it.
     */
    public Order getOrder(){
        String cancelNos = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.CANCELNOS));
        // chargeAmount is read with getInt, as are oriAmount, refundTotal, sellerDiscount,
        // spentPoint, thDiscount and total. Each comes back as a primitive int boxed into Integer,
        // so none of them is ever null on the Order.
        Integer chargeAmount = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.CHARGEAMOUNT));
        String createdTime = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.CREATEDTIME));
        String displayOrderNo = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.DISPLAYORDERNO));
        String language = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.LANGUAGE));
        String lastEdit = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.LASTEDIT));
        Integer linkEventNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.LINKEVENTNO));
        Integer linkTripNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.LINKTRIPNO));
        String logText = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.LOGTEXT));
        String mainContactName = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.MAINCONTACTNAME));
        Integer mainContactUserNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.MAINCONTACTUSERNO));
        String mainContactWay = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.MAINCONTACTWAY));
        String orderLastSync = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.ORDERLASTSYNC));
        // orderNo is the number stored in the row, not the local _id key, which this method does
        // not read.
        Integer orderNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.ORDERNO));
        Integer oriAmount = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.ORIAMOUNT));
        String priceSpec = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.PRICESPEC));
        Integer productNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.PRODUCTNO));
        Integer purchaserNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.PURCHASERNO));
        // quantity is read with getString rather than getInt. For an untyped column that holds an
        // integer, SQLite returns its text, so a stored 3 arrives as "3".
        String quantity = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.QUANTITY));
        Integer refundTotal = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.REFUNDTOTAL));
        String seContactName = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.SECONTACTNAME));
        Integer seContactUserNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.SECONTACTUSERNO));
        String seContactWay = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.SECONTACTWAY));
        Integer sellerDiscount = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.SELLERDISCOUNT));
        Integer sellerNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.SELLERNO));
        String servTime = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.SERVTIME));
        String servTimeZone = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.SERVTIMEZONE));
        Integer spentPoint = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.SPENTPOINT));
        // status comes back as a plain int, and the Order gets that number unchanged, with no
        // mapping.
        Integer status = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.STATUS));
        String stpChId = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.STPCHID));
        // stpLastFour is read as a string. If the value was stored as text, leading digits such as
        // the zeros in "0042" survive, where getInt would give 42.
        String stpLastFour = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.STPLASTFOUR));
        Integer thDiscount = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.THDISCOUNT));
        Integer total = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.TOTAL));
        Integer tripNo = getInt(getColumnIndex(OrderDBSchema.OrderTable.Cols.TRIPNO));
        String msgToSeller = getString(getColumnIndex(OrderDBSchema.OrderTable.Cols.MSGTOSELLER));

        // The Order is built only after every read has finished, so each setter receives a value
        // taken from the same cursor row.
        Order order = new Order();
        order.setCancelNos(cancelNos);
        order.setChargeAmount(chargeAmount);
        order.setCreatedTime(createdTime);
        order.setDisplayOrderNo(displayOrderNo);
        order.setLanguage(language);
        order.setLastEdit(lastEdit);
        order.setLinkEventNo(linkEventNo);
        order.setLinkTripNo(linkTripNo);
        order.setLogText(logText);
        order.setMainContactName(mainContactName);
        order.setMainContactUserNo(mainContactUserNo);
        order.setMainContactWay(mainContactWay);
        order.setOrderLastSync(orderLastSync);
        order.setOrderNo(orderNo );
        order.setOriAmount(oriAmount);
        order.setPriceSpec(priceSpec);
        order.setProductNo(productNo);
        order.setPurchaserNo(purchaserNo);
        order.setQuantity(quantity );
        order.setRefundTotal(refundTotal);
        order.setSeContactName(seContactName);
        order.setSeContactUserNo(seContactUserNo);
        order.setSeContactWay(seContactWay);
        order.setSellerDiscount(sellerDiscount);
        order.setSellerNo(sellerNo);
        order.setServTime(servTime);
        order.setServTimeZone(servTimeZone);
        order.setSpentPoint(spentPoint);
        order.setStatus(status);
        order.setStpChId(stpChId);
        order.setStpLastFour(stpLastFour);
        order.setThDiscount(thDiscount);
        order.setTotal(total);
        order.setTripNo(tripNo);
        order.setMsgToSeller(msgToSeller);

        return order;
    }
}
