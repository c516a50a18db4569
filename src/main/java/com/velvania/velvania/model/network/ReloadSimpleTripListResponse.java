/*
 * A list of trips plus a timestamp string.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Trips;

import java.util.List;

public class ReloadSimpleTripListResponse {
    public List<Trips> trips;

    public String timestamp;
}
