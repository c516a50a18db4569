/*
 * Turns the current row of a Cursor over the exrate table into an Exrate object. It reads
 * exrateNo, updatedTime, currency and rate by the names in ExrateDBSchema.ExrateTable.Cols, and
 * the caller moves the cursor between calls.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Exrate;

public class ExrateCursorWrapper extends CursorWrapper {

    public ExrateCursorWrapper(Cursor cursor){
        super(cursor);
    }

    public Exrate getExrate(){

        Integer exrateNo = getInt(getColumnIndex(ExrateDBSchema.ExrateTable.Cols.EXRATENO));
        String updatedTime = getString(getColumnIndex(ExrateDBSchema.ExrateTable.Cols.UPDATEDTIME));
        String currency = getString(getColumnIndex(ExrateDBSchema.ExrateTable.Cols.CURRENCY));
        // rate is read with getDouble; exrateNo is boxed from getInt, so it is never null.
        double rate = getDouble(getColumnIndex(ExrateDBSchema.ExrateTable.Cols.RATE));

        Exrate exrate = new Exrate();
        exrate.setExrateNo(exrateNo);
        exrate.setUpdatedTime(updatedTime);
        exrate.setCurrency(currency);
        exrate.setRate(rate);

        return exrate;

    }


}
