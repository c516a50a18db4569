/*
 * Asks for a coupon by number, with a lastEdit string, the user number and digest. All four are
 * fixed by the constructor.
 */
package com.velvania.velvania.model.network;

public class GetCouponRequest {
    private Integer userNo;
    private String digest;
    private Integer cNo;
    private String lastEdit;

    public GetCouponRequest(Integer userNo, String digest, Integer cNo, String lastEdit) {
        this.userNo = userNo;
        this.digest = digest;
        this.cNo = cNo;
        this.lastEdit = lastEdit;
    }
}
