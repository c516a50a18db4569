/*
 * Turns the current row of a product-table query into a Product object. A caller queries the table
 * that ProductDBSchema describes, wraps the returned cursor here, moves it to a row with the usual
 * Cursor methods and calls getProduct once for each row. The wrapper holds no state beyond the
 * wrapped cursor. Every column is found by its name constant in ProductDBSchema.ProductTable.Cols,
 * so renaming a column there changes what is read here.
 */
package com.velvania.velvania.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.velvania.velvania.database.ProductDBSchema.ProductTable.Cols;
import com.velvania.velvania.model.Product;

/**
 * Adds a typed row reader on top of a plain cursor; every other Cursor call passes straight
 * through to the wrapped cursor.
 */
public class ProductCursorWrapper extends CursorWrapper {

    public ProductCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Builds a new Product from whichever row the cursor is on now, so the cursor must already sit
     * on a valid row, for example after moveToFirst or moveToNext returned true. The local _ID
     * column is not read, so the returned object carries none of this table's own row id.
     */
    public Product getProduct() {
        Product tmpClass = new Product();
        // Each column is looked up by name, and getColumnIndex returns -1 for a name missing from
        // the query's projection, so the query must select every column read below and not just a
        // subset.
        Integer cancelPolicyNo = getInt(getColumnIndex(Cols.CANCELPOLICYNO));
        String collectUsers = getString(getColumnIndex(Cols.COLLECTUSERS));
        String country = getString(getColumnIndex(Cols.COUNTRY));
        String currency = getString(getColumnIndex(Cols.CURRENCY));
        String discountSpec = getString(getColumnIndex(Cols.DISCOUNTSPEC));
        String duration = getString(getColumnIndex(Cols.DURATION));
        String feeDesc = getString(getColumnIndex(Cols.FEEDESC));
        String language = getString(getColumnIndex(Cols.LANGUAGE));
        String lastEdit = getString(getColumnIndex(Cols.LASTEDIT));
        String likeUsers = getString(getColumnIndex(Cols.LIKEUSERS));
        // getInt and getDouble return primitives that are boxed here, so maxQuantity and the other
        // numeric fields are never null even when the stored value is SQL NULL.
        Integer maxQuantity = getInt(getColumnIndex(Cols.MAXQUANTITY));
        String mtpImageURL = getString(getColumnIndex(Cols.MTPIMAGEURL));
        // The two mtp coordinates are read as doubles, which matches how ProductDBSchema leaves
        // the columns untyped and stores whatever numeric value was written.
        Double mtplat = getDouble(getColumnIndex(Cols.MTPLAT));
        Double mtplog = getDouble(getColumnIndex(Cols.MTPLOG));
        String mtpPlaceName = getString(getColumnIndex(Cols.MTPPLACENAME));
        Integer mtpPlaceNo = getInt(getColumnIndex(Cols.MTPPLACENO));
        String mtpPlaceNote = getString(getColumnIndex(Cols.MTPPLACENOTE));
        String note = getString(getColumnIndex(Cols.NOTE));
        String photoDesc = getString(getColumnIndex(Cols.PHOTODESC));
        String photos = getString(getColumnIndex(Cols.PHOTOS));
        String priceSpec = getString(getColumnIndex(Cols.PRICESPEC));
        String prodDesc = getString(getColumnIndex(Cols.PRODDESC));
        Integer prodDescLang = getInt(getColumnIndex(Cols.PRODDESCLANG));
        Integer productNo = getInt(getColumnIndex(Cols.PRODUCTNO));
        String purchaseOrderNos = getString(getColumnIndex(Cols.PURCHASEORDERNOS));
        String purchaseUsers = getString(getColumnIndex(Cols.PURCHASEUSERS));
        String region = getString(getColumnIndex(Cols.REGION));
        Integer repeatProduct = getInt(getColumnIndex(Cols.REPEATPRODUCT));
        Integer reserveRuleNo = getInt(getColumnIndex(Cols.RESERVERULENO));
        String schedule= getString(getColumnIndex(Cols.SCHEDULE));
        Integer sellerNo = getInt(getColumnIndex(Cols.SELLERNO));
        String sharedUsers = getString(getColumnIndex(Cols.SHAREDUSERS));
        String specDesc = getString(getColumnIndex(Cols.SPECDESC));
        String specTitle = getString(getColumnIndex(Cols.SPECTITLE));
        String theme = getString(getColumnIndex(Cols.THEME));
        String timeZone = getString(getColumnIndex(Cols.TIMEZONE));
        String title = getString(getColumnIndex(Cols.TITLE));
        Integer tripNo = getInt(getColumnIndex(Cols.TRIPNO));

        // The setters are called in the same order as the reads above, and that order matches the
        // column list in ProductDBSchema, so a column missing from one of the three lists is easy
        // to spot.
        tmpClass.setCancelPolicyNo(cancelPolicyNo);
        tmpClass.setCollectUsers(collectUsers);
        tmpClass.setCountry(country);
        tmpClass.setCurrency(currency);
        tmpClass.setDiscountSpec(discountSpec);
        tmpClass.setDuration(duration);
        tmpClass.setFeeDesc(feeDesc);
        tmpClass.setLanguage(language);
        tmpClass.setLastEdit(lastEdit);
        tmpClass.setLikeUsers(likeUsers);
        tmpClass.setMaxQuantity(maxQuantity);
        tmpClass.setMtpImageURL(mtpImageURL);
        tmpClass.setMtplat(mtplat);
        tmpClass.setMtplog(mtplog);
        tmpClass.setMtpPlaceName(mtpPlaceName);
        tmpClass.setMtpPlaceNo(mtpPlaceNo);
        tmpClass.setMtpPlaceNote(mtpPlaceNote);
        tmpClass.setNote(note);
        tmpClass.setPhotoDesc(photoDesc);
        tmpClass.setPhotos(photos);
        tmpClass.setPriceSpec(priceSpec);
        tmpClass.setProdDesc(prodDesc);
        tmpClass.setProdDescLang(prodDescLang);
        tmpClass.setProductNo(productNo);
        tmpClass.setPurchaseOrderNos(purchaseOrderNos);
        tmpClass.setPurchaseUsers(purchaseUsers);
        tmpClass.setRegion(region);
        tmpClass.setRepeatProduct(repeatProduct);
        tmpClass.setReserveRuleNo(reserveRuleNo);
        tmpClass.setSchedule(schedule);
        tmpClass.setSellerNo(sellerNo);
        tmpClass.setSharedUsers(sharedUsers);
        tmpClass.setSpecDesc(specDesc);
        tmpClass.setSpecTitle(specTitle);
        tmpClass.setTheme(theme);
        tmpClass.setTimeZone(timeZone);
        tmpClass.setTitle(title);
        tmpClass.setTripNo(tripNo);

        // Each call returns a fresh object, so two calls on the same row give two separate
        // Products.
        return tmpClass;
    }
}
