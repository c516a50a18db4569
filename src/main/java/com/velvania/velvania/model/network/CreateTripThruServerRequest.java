/*
 * Packs a complete trip for creation on the server: the trip itself, its places, mates and events,
 * plus the current user's number and digest. The lists are kept by reference, so later changes to
 * them before sending show up in the request.
 */
package com.velvania.velvania.model.network;

import android.content.Context;

import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.UserProfile;

import java.util.List;

public class CreateTripThruServerRequest {

    public CreateTripThruServerRequest(Trips trip, List<TripPlaces> places, List<TripMates> mates, List<TripEvents> events, Context context) {
        this.trip = trip;
        this.places = places;
        this.mates = mates;
        this.events = events;

        // The user number and digest come from the stored UserProfile for this context and not
        // from arguments, so a profile must exist before this request is built.
        UserProfile profile =  UserProfile.get(context);
        userNo = profile.getUserNo();
        digest = profile.getDigest();
    }

    private Trips trip;
    private List<TripPlaces> places;
    private List<TripMates> mates;
    private List<TripEvents> events;
    private Integer userNo;
    private String digest;
}
