/*
 * Joins a trip by number with a QR invite string. It sends the joining mate as a TripMateQR plus
 * the user number and digest, all set by the constructor.
 */
package com.velvania.velvania.model.network;

public class JoinTripByQRInviteRequest {
    Integer userNo;
    String digest;
    TripMateQR me;
    String qrInvite;
    Integer tripNo;

    public JoinTripByQRInviteRequest(Integer userNo, String digest, TripMateQR me, String qrInvite, Integer tripNo) {
        this.userNo = userNo;
        this.digest = digest;
        this.me = me;
        this.qrInvite = qrInvite;
        this.tripNo = tripNo;
    }
}
