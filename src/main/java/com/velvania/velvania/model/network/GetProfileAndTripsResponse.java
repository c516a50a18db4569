/*
 * Returns a user's MyProfile, a list of Trips and a Seller object in one reply.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.Trips;

import java.util.List;

public class GetProfileAndTripsResponse {
    public MyProfile user;
    public List<Trips> trips;
    public Seller seller;
}
