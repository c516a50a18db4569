/*
 * Looks up a trip from a QR invite string, sent with the caller's user number and digest.
 */
package com.velvania.velvania.model.network;

public class GetTripByQRInviteRequest {
    public Integer userNo;
    public String digest;
    public String qrInvite;

    public GetTripByQRInviteRequest(Integer userNo, String digest, String qrInvite) {
        this.userNo = userNo;
        this.digest = digest;
        this.qrInvite = qrInvite;
    }
}
