/*
 * Reply with the coupons left as a raw JsonArray, plus success and error.
 */
package com.velvania.velvania.model.network;

import com.google.gson.JsonArray;

public class GetCouponFromServerResponse {
    public Integer success;
    public String error;
    public JsonArray coupons;
}
