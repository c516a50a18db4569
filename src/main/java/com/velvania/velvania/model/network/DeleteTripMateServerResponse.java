/*
 * Two integer flags that report whether the mate removal and the trip-data update happened.
 */
package com.velvania.velvania.model.network;

public class DeleteTripMateServerResponse {
    // 0 = false ; 1 = true
    public int deleteTripMate;
    public int updateTripData;
}
