package com.velvania.velvania.utils;

import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects what a new (or copied) trip is created with, or the mate record an invitation is
 * answered with, before ServerComm stores it and queues the request. The lists stay null until
 * set or added to.
 */
public class NewTripWizardDataHelper {
    /**
     * In the order added; a copied trip's places keep the order of the original's.
     */
    public List<TripPlaces> places;
    private List<TripEvents> events;
    private List<TripMates> mates;
    /**
     * The user's own mate record when answering an invitation.
     */
    private TripMates me;
    private String tripName;
    private String tripNote;
    private Integer privacyLevel;
    private Integer coEdit;

    public List<TripPlaces> getPlaces() {
        return places;
    }

    public void setPlaces(List<TripPlaces> places) {
        this.places = places;
    }

    public void addPlace(TripPlaces place) {
        if (places == null) {
            places = new ArrayList<>();
        }
        places.add(place);
    }

    public List<TripEvents> getEvents() {
        return events;
    }

    public void setEvents(List<TripEvents> events) {
        this.events = events;
    }

    public void addEvent(TripEvents event) {
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(event);
    }

    public List<TripMates> getMates() {
        return mates;
    }

    public void setMates(List<TripMates> mates) {
        this.mates = mates;
    }

    public TripMates getMe() {
        return me;
    }

    public void setMe(TripMates me) {
        this.me = me;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public void setTripNote(String tripNote) {
        this.tripNote = tripNote;
    }

    public void setPrivacyLevel(Integer privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public void setCoEdit(int coEdit) {
        this.coEdit = coEdit;
    }
}
