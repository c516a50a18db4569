/*
 * Turns a row of the tripplaces table into a TripPlaces model. A caller wraps a query cursor,
 * positions it on a row, and calls getTripPlace, which looks up _id and each of the thirty named
 * columns through TripPlacesDBSchema constants and passes the values to the model's setters.
 * Lookups by name mean the column order of the projection does not matter, but every column must
 * be present.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.TripPlaces;

/**
 * CursorWrapper for a table of Trip Places reading from the database.
 * <p>
 * Provides a method to deserialize a DB row into a new instance of the TripPlaces model class
 */

//wrapper is used to support TripPlaces object, constructs the wrapper for object and gets it from the database
public class TripPlacesCursorWrapper extends CursorWrapper {
    public TripPlacesCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the cursor's current row, so the cursor must already sit on a valid row. The
     * position is left unchanged, and every call builds a new TripPlaces.
     */
    public TripPlaces getTripPlace() {
        // getColumnIndex returns -1 for a name that is not in the result, so the query behind this
        // cursor has to select all thirty-one columns read below.
        Integer _id = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols._ID));
        Integer advisorNo = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.ADVISORNO));
        Integer advisorRate = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.ADVISORRATE));
        String affiliateUrl = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.AFFILIATEURL));
        Integer assignedEventNo = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.ASSIGNEDEVENTNO));
        // avgRate comes back through getFloat, and lat and log through getDouble, so fractional
        // values are kept. Rating and count fields such as advisorRate and vote go through getInt
        // and are read as whole numbers.
        Float avgRate = getFloat(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.AVGRATE));
        Integer clonedParentPlaceNo = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.CLONEDPARENTPLACENO));
        String country = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.COUNTRY));
        String imageUrl = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.IMAGEURL));
        // The coordinates use double precision; a float keeps only about seven significant digits,
        // so 127.1234567 read as a float would come back as about 127.12346.
        Double lat = getDouble(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.LAT));
        Double log = getDouble(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.LOG));
        String modifyTimestamp = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.MODIFYTIMESTAMP));
        String placeAddr = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLACEADDR));
        String placeName = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLACENAME));
        Integer placeNo = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLACENO));
        String placeNote = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLACENOTE));
        String placePhone = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLACEPHONE));
        String placeRef = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLACEREF));
        Integer plannedDay = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLANNEDDAY));
        String ref = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.REF));
        String region = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.REGION));
        String tripId = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.TRIPID));
        Integer tripNo = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.TRIPNO));
        Integer type = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.TYPE));
        Integer userDefinedType = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.USERDEFINEDTYPE));
        Integer vote = getInt(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.VOTE));
        // openHour, locale, category and placeInfo are kept as raw strings; no parsing happens
        // here.
        String openHour = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.OPENHOUR));
        String locale = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.LOCALE));
        String category = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.CATEGORY));
        String placeInfo = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.PLACEINFO));
        String createdDate = getString(getColumnIndex(TripPlacesDBSchema.TripPlacesTable.Cols.CREATEDDATE));

        // Every value read above is handed to one setter. The key goes in through set_id rather
        // than through a setter for a named column.
        TripPlaces tripPlaces = new TripPlaces();
        tripPlaces.setAdvisorNo(advisorNo);
        tripPlaces.setAdvisorRate(advisorRate);
        tripPlaces.setAssignedEventNo(assignedEventNo);
        tripPlaces.setAffiliateUrl(affiliateUrl);
        tripPlaces.setAvgRate(avgRate);
        tripPlaces.setClonedParentPlaceNo(clonedParentPlaceNo);
        tripPlaces.setCountry(country);
        tripPlaces.setImageUrl(imageUrl);
        tripPlaces.setLat(lat);
        tripPlaces.setLog(log);
        tripPlaces.setModifyTimestamp(modifyTimestamp);
        tripPlaces.setPlaceAddr(placeAddr);
        tripPlaces.setPlaceName(placeName);
        tripPlaces.setPlaceNo(placeNo);
        tripPlaces.setPlaceNote(placeNote);
        tripPlaces.setPlacePhone(placePhone);
        tripPlaces.setPlaceRef(placeRef);
        tripPlaces.setPlannedDay(plannedDay);
        tripPlaces.setRef(ref);
        tripPlaces.setRegion(region);
        tripPlaces.setTripId(tripId);
        tripPlaces.setTripNo(tripNo);
        tripPlaces.setType(type);
        tripPlaces.setUserDefinedType(userDefinedType);
        tripPlaces.setVote(vote);
        tripPlaces.setOpenHour(openHour);
        tripPlaces.setLocale(locale);
        tripPlaces.setCategory(category);

        tripPlaces.set_id(_id);
        tripPlaces.setPlaceInfo(placeInfo);
        tripPlaces.setCreatedDate(createdDate);
        return tripPlaces;
    }
}
