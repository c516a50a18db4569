/*
 * Asks for the trip list and passes the caller's last trips-update time string, with the user
 * number and digest.
 */
package com.velvania.velvania.model.network;

public class ReloadSimpleTripListRequest {
    public Integer userNo;
    public String digest;
    public String lastMyTripsUpdate;

    public ReloadSimpleTripListRequest(Integer userNo, String digest, String lastMyTripsUpdate) {
        this.userNo = userNo;
        this.digest = digest;
        this.lastMyTripsUpdate = lastMyTripsUpdate;
    }
}
