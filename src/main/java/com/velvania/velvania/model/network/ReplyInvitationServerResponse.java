/*
 * Reply to an invitation answer: the trip, lists of its mates, events and places, and message
 * responses.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;

import java.util.List;

public class ReplyInvitationServerResponse {
    public List<TripMates> mates;
    public List<TripEvents> events;
    public List<TripPlaces> places;
    public List<MsgResponse> msgs;
    public Trips trips;
}
