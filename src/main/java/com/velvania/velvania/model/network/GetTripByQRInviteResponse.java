/*
 * Trip summary found from an invite: leader number and name, trip number and name, dates as
 * strings, and success and error.
 */
package com.velvania.velvania.model.network;

public class GetTripByQRInviteResponse {
    public Integer success;
    public String error;
    public Integer leaderNo;
    public String leaderName;
    public Integer tripNo;
    public String tripName;
    public String tripFromDate;
    public String tripToDate;
}
