package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.model.Coupon;

/**
 * Use Cursor Wrapper to extract entries from database and imitate the Coupon model.
 */

public class CouponCursorWrapper extends CursorWrapper{

    /**
     * The wrapper forwards all Cursor calls to the given cursor, so the caller positions it on a
     * row before calling getCoupon.
     */
    public CouponCursorWrapper(Cursor cursor){
        super(cursor);
    }

    // use get method to get specific column in coupon table
    public Coupon getCoupon(){
        // Each value is looked up by the column names in CouponDBSchema.CouponTable.Cols. A name
        // missing from the query result makes getColumnIndex return -1.
        String benefit = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.BENEFIT));
        String code = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.CODE));
        String cond = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.COND));
        String country = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.COUNTRY));
        // couponNo, sellerNo and shopCat are the only values read as ints; they are boxed, so they
        // are never null.
        Integer couponNo = getInt(getColumnIndex(CouponDBSchema.CouponTable.Cols.COUPONNO));
        String lastEdit = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.LASTEDIT));
        String pic = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.PIC));
        String region = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.REGION));
        Integer sellerNo = getInt(getColumnIndex(CouponDBSchema.CouponTable.Cols.SELLERNO));
        String sellerPhoto = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.SELLERPHOTO));
        String shopAddr = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.SHOPADDR));
        Integer shopCat = getInt(getColumnIndex(CouponDBSchema.CouponTable.Cols.SHOPCAT));
        String shopName = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.SHOPNAME));
        String shopPhone = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.SHOPPHONE));
        // shopPlaceBase is read as a String, not as a number.
        String shopPlaceBase = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.SHOPPLACEBASE));
        String terms = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.TERMS));
        String title = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.TITLE));
        // validFrom and validTo are read as plain strings with no date parsing, so they keep
        // whatever text format was stored.
        String validFrom = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.VALIDFROM));
        String validTo = getString(getColumnIndex(CouponDBSchema.CouponTable.Cols.VALIDTO));

        // The Coupon is filled only after all nineteen reads, one setter per column.
        Coupon coupon = new Coupon();
        coupon.setBenefit(benefit);
        coupon.setCode(code);
        coupon.setCond(cond);
        coupon.setCountry(country);
        coupon.setCouponNo(couponNo);
        coupon.setLastEdit(lastEdit);
        coupon.setPic(pic);
        coupon.setRegion(region);
        coupon.setSellerNo(sellerNo);
        coupon.setSellerPhoto(sellerPhoto);
        coupon.setShopAddr(shopAddr);
        coupon.setShopCat(shopCat);
        coupon.setShopName(shopName);
        coupon.setShopPhone(shopPhone);
        coupon.setShopPlaceBase(shopPlaceBase);
        coupon.setTerms(terms);
        coupon.setTitle(title);
        coupon.setValidFrom(validFrom);
        coupon.setValidTo(validTo);

        // The cursor is left on the same row, so the caller advances it before the next getCoupon
        // call.
        return coupon;

    }

}
