/*
 * Turns the row under a Cursor over the collections table into a Collections object, reading every
 * column by the names in CollectionsDBSchema.CollectionsTable.Cols. Unlike some wrappers, it also
 * copies the local _id key into the model. The caller positions the cursor before each
 * getCollection call and closes it afterwards; this class never moves it.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Collections;

public class CollectionsCursorWrapper extends CursorWrapper{

    public CollectionsCursorWrapper(Cursor cursor){
        super(cursor);
    }


    /**
     * Reads twenty-eight named columns from the current row, from _id through placeInfo, into
     * local values and then copies each one into a new Collections through its setter. Every named
     * column must be present in the query result, because getColumnIndex returns -1 for an absent
     * name.
     */
    public Collections getCollection(){

        // Cols._ID is inherited from BaseColumns, so this reads "_id", the key that SQLite assigns
        // through autoincrement.
        Integer _id = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols._ID));
        Integer collectionNo = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.COLLECTIONNO));
        Integer collectionType = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.COLLECTIONTYPE));
        Integer collectorNo = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.COLLECTORNO));
        String country = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.COUNTRY));
        Integer creatorNo = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.CREATORNO));
        // desc is read from the "desc" column.
        String desc = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.DESC));
        Integer feedNo = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.FEEDNO));
        // lat and log are read as doubles.
        double lat = getDouble(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.LAT));
        double log = getDouble(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.LOG));
        String openHour = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.OPENHOUR));
        String photo = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PHOTO));
        String placeAddr = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PLACEADDR));
        String placeName = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PLACENAME));
        Integer placeNo = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PLACENO));
        String placeNote = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PLACENOTE));
        String placePhone = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PLACEPHONE));
        String placeRef = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PLACEREF));
        Integer productNo = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PRODUCTNO));
        String ref = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.REF));
        String region = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.REGION));
        String title = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.TITLE));
        // tripId is a String column, while tripNo on the next line is read as an int.
        String tripId = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.TRIPID));
        Integer tripNo = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.TRIPNO));
        Integer type = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.TYPE));
        // Each Integer here is boxed from getInt's primitive result, so it is never null.
        Integer userDefinedType = getInt(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.USERDEFINEDTYPE));
        // The local name affUrl maps to the "affiliateUrl" column and to setAffiliateUrl.
        String affUrl = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.AFFILIATEURL));
        String placeInfo = getString(getColumnIndex(CollectionsDBSchema.CollectionsTable.Cols.PLACEINFO));

        // The object is built only after all the reads, so every column lookup happens before any
        // setter runs.
        Collections collection = new Collections();

        collection.set_id(_id);
        collection.setCollectionNo(collectionNo);
        collection.setCollectionType(collectionType);
        collection.setCollectorNo(collectorNo);
        collection.setCountry(country);
        collection.setCreatorNo(creatorNo);
        collection.setDesc(desc);
        collection.setFeedNo(feedNo);
        collection.setLat(lat);
        collection.setLog(log);
        collection.setOpenHour(openHour);
        collection.setPhoto(photo);
        collection.setPlaceAddr(placeAddr);
        collection.setPlaceName(placeName);
        collection.setPlaceNo(placeNo);
        collection.setPlaceNote(placeNote);
        collection.setPlacePhone(placePhone);
        collection.setPlaceRef(placeRef);
        collection.setProductNo(productNo);
        collection.setRef(ref);
        collection.setRegion(region);
        collection.setTitle(title);
        collection.setTripId(tripId);
        collection.setTripNo(tripNo);
        collection.setType(type);
        collection.setUserDefinedType(userDefinedType);
        collection.setAffiliateUrl(affUrl);
        collection.setPlaceInfo(placeInfo);



        return collection;

    }

}
