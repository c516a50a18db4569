package com.velvania.velvania.model.network;

/**
 * Carries a request to set a trip's QR-code invite setting. The constructor stores all four
 * arguments unchanged, without checks.
 */
public class AllowQRCodeInviteRequest {

    public AllowQRCodeInviteRequest(Integer userNo, String digest, Integer tripNo, Integer allowQRInvite) {
        this.userNo = userNo;
        this.digest = digest;
        this.tripNo = tripNo;
        this.allowQRInvite = allowQRInvite;
    }

    public Integer userNo;
    public String digest;
    public Integer tripNo;
    public Integer allowQRInvite;
}
