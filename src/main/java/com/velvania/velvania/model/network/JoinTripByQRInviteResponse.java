/*
 * Returns the same trip, places, events, mates, messages and comments as a trip-info reply,
 * without sync times or a timestamp, and adds success, error and meMateNo.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;

import java.util.ArrayList;

public class JoinTripByQRInviteResponse {
    public Integer success;
    public String error;
    public Trips trips;
    public ArrayList<TripPlaces> places;
    public ArrayList<TripEvents> event;
    public ArrayList<TripMates> mates;
    public ArrayList<MsgResponse> msgs;
    public ArrayList<TripComments> tripComment;
    public Integer meMateNo;
}
