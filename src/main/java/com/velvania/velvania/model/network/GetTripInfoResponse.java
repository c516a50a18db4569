/*
 * Full trip snapshot in one reply: the Trips record, its places, events, mates, messages, comments
 * and per-mate sync times, each as an ArrayList, plus a timestamp string.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;

import java.util.ArrayList;

public class GetTripInfoResponse {
    public Trips trips;
    public ArrayList<TripPlaces> places;
    public ArrayList<TripEvents> event;
    public ArrayList<TripMates> mates;
    public ArrayList<MsgResponse> msgs;
    public ArrayList<TripComments> tripComment;
    public ArrayList<MateSyncTime> mateSyncTime;
    public String timestamp;

    public GetTripInfoResponse() {
    }
}
