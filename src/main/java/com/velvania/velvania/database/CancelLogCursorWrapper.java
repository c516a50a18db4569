/*
 * Turns the row under a Cursor over the cancellog table into a CancelLog object, using the column
 * names from CancelLogDBSchema.CancelLogTable.Cols. The caller moves the cursor to a row before
 * each getCancelLog call; the wrapper only reads the current row.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.CancelLog;

public class CancelLogCursorWrapper extends CursorWrapper {

    public CancelLogCursorWrapper(Cursor cursor){
        super(cursor);
    }

    /**
     * Creates the CancelLog first, then reads eleven columns by name and sets them. Every name
     * must be in the query's projection, because getColumnIndex returns -1 for a missing column.
     */
    public CancelLog getCancelLog(){

        CancelLog cancelLog = new CancelLog();

        Integer cancelNo = getInt(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.CANCELNO));
        String cancelReason = getString(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.CANCELREASON));
        String cancelTime = getString(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.CANCELTIME));
        String log = getString(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.LOG));
        Integer orderNo = getInt(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.ORDERNO));
        String priceSpec = getString(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.PRICESPEC));
        // quantity is read as a String, not as a number, even though refund below is read as an
        // int.
        String quantity = getString(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.QUANTITY));
        Integer refund = getInt(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.REFUND));
        Integer status = getInt(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.STATUS));
        String stpChId = getString(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.STPCHID));
        // The Integer values come from boxing getInt's primitive result, so they are never null.
        Integer transNo = getInt(getColumnIndex(CancelLogDBSchema.CancelLogTable.Cols.TRANSNO));

        cancelLog.setCancelNo(cancelNo);
        cancelLog.setCancelReason(cancelReason);
        cancelLog.setCancelTime(cancelTime);
        cancelLog.setLog(log);
        cancelLog.setOrderNo(orderNo);
        cancelLog.setPriceSpec(priceSpec);
        cancelLog.setQuantity(quantity);
        cancelLog.setRefund(refund);
        cancelLog.setStatus(status);
        cancelLog.setStpChId(stpChId);
        cancelLog.setTransNo(transNo);



        return cancelLog;

    }

}
