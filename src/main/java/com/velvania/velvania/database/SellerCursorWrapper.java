/*
 * Maps the current row of a seller-table cursor onto a new Seller object, finding each column
 * through SellerDBSchema.SellerTable.Cols. Callers move the wrapped cursor to a row and call
 * getSeller once per row; the wrapper keeps no state of its own.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.database.SellerDBSchema.SellerTable.Cols;
import com.velvania.velvania.model.Seller;

public class SellerCursorWrapper extends CursorWrapper {
    public SellerCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads all twenty-six named columns of the current row, then fills a new Seller with them.
     * The cursor must be on a valid row, and a column left out of the query's projection makes
     * getColumnIndex return -1.
     */
    public Seller getSeller() {
        Seller tmpClass = new Seller();
        String addr = getString(getColumnIndex(Cols.ADDR));
        String bizHr = getString(getColumnIndex(Cols.BIZHR));
        String country = getString(getColumnIndex(Cols.COUNTRY));
        String coupons = getString(getColumnIndex(Cols.COUPONS));
        String events = getString(getColumnIndex(Cols.EVENTS));
        String feeds = getString(getColumnIndex(Cols.FEEDS));
        String language = getString(getColumnIndex(Cols.LANGUAGE));
        String lastEdit = getString(getColumnIndex(Cols.LASTEDIT));
        // lat and log are read as doubles so coordinate fractions survive.
        Double lat = getDouble(getColumnIndex(Cols.LAT));
        Double log = getDouble(getColumnIndex(Cols.LOG));
        String moTrips = getString(getColumnIndex(Cols.MOTRIPS));
        String name = getString(getColumnIndex(Cols.NAME));
        String photoPath = getString(getColumnIndex(Cols.PHOTOPATH));
        String placeBase = getString(getColumnIndex(Cols.PLACEBASE));
        String region = getString(getColumnIndex(Cols.REGION));
        // Integer fields come from getInt, so they are never null; a stored NULL does not come
        // back as null.
        Integer score = getInt(getColumnIndex(Cols.SCORE));
        Integer sellerUserNo = getInt(getColumnIndex(Cols.SELLERUSERNO));
        String sellerId = getString(getColumnIndex(Cols.SELLERID));
        Integer sellerNo = getInt(getColumnIndex(Cols.SELLERNO));
        String email = getString(getColumnIndex(Cols.EMAIL));
        String officePhone = getString(getColumnIndex(Cols.OFFICEPHONE));
        String mobile = getString(getColumnIndex(Cols.MOBILE));
        String sellerDesc = getString(getColumnIndex(Cols.SELLERDESC));
        Integer hostedTripNos = getInt(getColumnIndex(Cols.HOSTEDTRIPNOS));
        Integer shopCat = getInt(getColumnIndex(Cols.SHOPCAT));
        // zOffset is read as an int and passed to setzOffset.
        Integer zOffset = getInt(getColumnIndex(Cols.ZOFFSET));

        tmpClass.setAddr(addr);
        tmpClass.setBizHr(bizHr);
        tmpClass.setCountry(country);
        tmpClass.setCoupons(coupons);
        tmpClass.setEvents(events);
        tmpClass.setFeeds(feeds);
        tmpClass.setLanguage(language);
        tmpClass.setLastEdit(lastEdit);
        tmpClass.setLat(lat);
        tmpClass.setLog(log);
        tmpClass.setMoTrips(moTrips);
        tmpClass.setName(name);
        tmpClass.setPhotoPath(photoPath);
        tmpClass.setPlaceBase(placeBase);
        tmpClass.setRegion(region);
        tmpClass.setScore(score);
        tmpClass.setSellerUserNo(sellerUserNo);
        tmpClass.setSellerId(sellerId);
        tmpClass.setSellerNo(sellerNo);
        tmpClass.setEmail(email);
        tmpClass.setOfficePhone(officePhone);
        tmpClass.setMobile(mobile);
        tmpClass.setSellerDesc(sellerDesc);
        tmpClass.setHostedTripNos(hostedTripNos);
        tmpClass.setShopCat(shopCat);
        tmpClass.setzOffset(zOffset);

        // Returns a new object on each call, so repeated calls on one row give independent
        // Sellers.
        return tmpClass;

    }

}
