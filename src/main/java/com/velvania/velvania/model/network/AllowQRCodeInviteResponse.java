package com.velvania.velvania.model.network;

/**
 * Holds the QR invite reply: a success code, an error string and the invite value as text.
 */
public class AllowQRCodeInviteResponse {

    public Integer success;
    public String error;
    public String qrTripInvite;
}
