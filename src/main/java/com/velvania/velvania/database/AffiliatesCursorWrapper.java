/*
 * Turns the row under a Cursor over the affiliates table into an Affiliates object. Every column
 * is looked up by the names in AffiliatesDBSchema.AffiliateTable.Cols, the same constants that
 * build that table, so changing a name there changes both sides together. The wrapper never moves
 * the cursor: the caller positions it (for example with moveToFirst or moveToNext) before each
 * getAffiliates call and closes it afterwards.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Affiliates;

public class AffiliatesCursorWrapper extends CursorWrapper {

    /**
     * CursorWrapper forwards every Cursor call to the given cursor, so closing this wrapper also
     * closes the wrapped cursor.
     */
    public AffiliatesCursorWrapper(Cursor cursor){
        super(cursor);
    }

    /**
     * Reads twenty named columns from the current row and copies them into a new Affiliates. The
     * query that produced the cursor must select all of these columns, because getColumnIndex
     * returns -1 for a name that is not in the result.
     */
    public Affiliates getAffiliates(){

        // getInt returns a primitive int that is boxed here, so affNo and the other Integer fields
        // are never null.
        Integer affNo = getInt(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.AFFNO));
        Integer category = getInt(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.CATEGORY));
        String country = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.COUNTRY));
        String descr = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.DESCR));
        String dest = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.DEST));
        String img = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.IMG));
        String lang = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.LANGUAGE));
        String lastUpdate = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.LASTUPDATE));
        // lat and log are read with getDouble, while score below is read with getFloat and so
        // keeps only float precision.
        double lat = getDouble(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.LAT));
        double log = getDouble(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.LOG));
        String name = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.NAME));
        String openHr = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.OPENHR));
        String placeAddr = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.PLACEADDR));
        Integer placeBaseNo = getInt(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.PLACEBASENO));
        String placePhone = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.PLACEPHONE));
        String placeRef = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.PLACEREF));
        float score = getFloat(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.SCORE));
        Integer sellerNo = getInt(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.SELLERNO));
        Integer tripNo = getInt(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.TRIPNO));
        String url = getString(getColumnIndex(AffiliatesDBSchema.AffiliateTable.Cols.URL));

        // The object is filled only through its setters, in the same order as the values were
        // read.
        Affiliates affiliates = new Affiliates();

        affiliates.setAffNo(affNo);
        affiliates.setCategory(category);
        affiliates.setCountry(country);
        affiliates.setDescr(descr);
        affiliates.setDest(dest);
        affiliates.setImg(img);
        affiliates.setLanguage(lang);
        affiliates.setLastUpdate(lastUpdate);
        affiliates.setLat(lat);
        affiliates.setLog(log);
        affiliates.setName(name);
        affiliates.setOpenHr(openHr);
        affiliates.setPlaceAddr(placeAddr);
        affiliates.setPlaceBaseNo(placeBaseNo);
        affiliates.setPlacePhone(placePhone);
        affiliates.setPlaceRef(placeRef);
        affiliates.setScore(score);
        affiliates.setSellerNo(sellerNo);
        affiliates.setTripNo(tripNo);
        affiliates.setUrl(url);

        return affiliates;

    }
}
