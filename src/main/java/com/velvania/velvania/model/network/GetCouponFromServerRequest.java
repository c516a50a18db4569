/*
 * Asks for coupons by seller and author for one user.
 */
package com.velvania.velvania.model.network;

public class GetCouponFromServerRequest {
    private Integer userNo;
    private String accessToken;
    private Integer authorNo;
    private Integer viewSellerNo;

    /**
     * The constructor takes viewSellerNo before authorNo, the reverse of the field order, so
     * swapped arguments still compile.
     */
    public GetCouponFromServerRequest(Integer userNo, String accessToken, Integer viewSellerNo, Integer authorNo) {
        this.userNo = userNo;
        this.accessToken = accessToken;
        this.authorNo = authorNo;
        this.viewSellerNo = viewSellerNo;
    }
}
