/*
 * A numeric success flag plus the coupons as an unparsed JsonArray.
 */
package com.velvania.velvania.model.network;

import com.google.gson.JsonArray;

public class GetCouponResponse {
    public Integer success;
    public JsonArray coupons;
}
