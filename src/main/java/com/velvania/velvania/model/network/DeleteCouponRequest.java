/*
 * Bundles the caller's user number and access token with the coupon's number, code, author and
 * seller for one delete. The fields are package-private and only the constructor sets them.
 */
package com.velvania.velvania.model.network;

public class DeleteCouponRequest {
    Integer userNo;
    String accessToken;
    Integer cNo;
    String code;
    Integer authorNo;
    Integer sellerNo;

    public DeleteCouponRequest(Integer userNo, String accessToken, Integer cNo, String code, Integer authorNo, Integer sellerNo) {
        this.userNo = userNo;
        this.accessToken = accessToken;
        this.cNo = cNo;
        this.code = code;
        this.authorNo = authorNo;
        this.sellerNo = sellerNo;
    }
}
