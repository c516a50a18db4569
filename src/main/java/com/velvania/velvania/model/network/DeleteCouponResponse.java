/*
 * Result of a coupon delete: a numeric success flag, a coupon number, error text and a seller
 * string.
 */
package com.velvania.velvania.model.network;

public class DeleteCouponResponse {
    public Integer success;
    public Integer cNo;
    public String error;
    public String sellerC;
}
