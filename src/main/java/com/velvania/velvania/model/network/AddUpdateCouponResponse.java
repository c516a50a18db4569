package com.velvania.velvania.model.network;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class AddUpdateCouponResponse {

    public Integer success;
    public String error;
    /**
     * coupon stays a raw JsonObject. The seller-coupon key needs the annotation because of its
     * hyphen.
     */
    public JsonObject coupon;
    @SerializedName("seller-coupon")
    public String sellerCoupon;
}
