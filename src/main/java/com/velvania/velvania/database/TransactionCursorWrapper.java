/*
 * Turns rows of the transactions table into Transaction objects. A caller wraps a query cursor,
 * moves it to a row, then calls getTransaction, which looks up each column by the name defined in
 * TransactionDBSchema and copies the value into a new model instance. Because lookups are by name,
 * the column order of the query does not matter, but each column read here must be present in the
 * cursor's result.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Transaction;

/**
 * CursorWrapper for a table of Transaction reading from the database.
 * <p>
 * Provides a method to deserialize a DB row into a new instance of the Transaction model class
 */

//wrapper is used to support Transaction object, constructs the wrapper for object and gets it from the database
public class TransactionCursorWrapper extends CursorWrapper {
    public TransactionCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row the cursor currently points at, so the cursor must already be positioned on a
     * valid row; each call returns a fresh Transaction and leaves the cursor position unchanged.
     * Numeric columns are read with getInt and text columns (createdTime, priceSpec, quantity,
     * stpLastFour, lastEdit) with getString, matching the setter types.
     */
    public Transaction getTransaction() {
        // Every one of these fifteen columns must be in the query's projection, since
        // getColumnIndex returns -1 for a name that is not in the result.
        Integer transNo = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.TRANSNO));
        String createdTime = getString(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.CREATEDTIME));
        Integer status = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.STATUS));
        Integer purchaserNo = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.PURCHASERNO));
        String priceSpec = getString(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.PRICESPEC));
        String quantity = getString(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.QUANTITY));
        Integer oriAmount = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.ORIAMOUNT));
        Integer sellerDiscount = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.SELLERDISCOUNT));
        Integer thDiscount = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.THDISCOUNT));
        Integer spentPoint = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.SPENTPOINT));
        Integer total = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.TOTAL));
        Integer chargeAmount = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.CHARGEAMOUNT));
        Integer orderNo = getInt(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.ORDERNO));
        String stpLastFour = getString(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.STPLASTFOUR));
        String lastEdit = getString(getColumnIndex(TransactionDBSchema.TransactionTable.Cols.LASTEDIT));

        Transaction transaction = new Transaction();
        transaction.setTransNo(transNo);
        transaction.setCreatedTime(createdTime);
        transaction.setStatus(status);
        transaction.setPurchaserNo(purchaserNo);
        transaction.setPriceSpec(priceSpec);
        transaction.setQuantity(quantity);
        transaction.setOriAmount(oriAmount);
        transaction.setSellerDiscount(sellerDiscount);
        transaction.setThDiscount(thDiscount);
        transaction.setSpentPoint(spentPoint);
        transaction.setTotal(total);
        transaction.setChargeAmount(chargeAmount);
        transaction.setOrderNo(orderNo);
        transaction.setStpLastFour(stpLastFour);
        transaction.setLastEdit(lastEdit);
        return transaction;
    }
}
