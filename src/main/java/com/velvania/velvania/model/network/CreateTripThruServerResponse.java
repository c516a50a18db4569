/*
 * Holds the result of creating a trip: a boolean flag and a number for the trip, and a status
 * string each for places, times, events and mates, all with getters and setters.
 */
package com.velvania.velvania.model.network;

import com.google.gson.annotations.SerializedName;

public class CreateTripThruServerResponse {
    /**
     * These JSON keys contain spaces, so the Gson annotations map them onto legal field names. A
     * missing key leaves this primitive false.
     */
    @SerializedName("trip success")
    public boolean tripSuccess;
    /**
     * This field has no annotation, so Gson matches it by its field name.
     */
    public String tripNo;

    @SerializedName("place success")
    public String placeSuccess;

    @SerializedName("time\u00a0success")
    public String timeSuccess;

    @SerializedName("event success")
    public String eventSuccess;

    @SerializedName("mate success")
    public String mateSuccess;

    public String getTripNo() {
        return tripNo;
    }

    public void setTripNo(String tripNo) {
        this.tripNo = tripNo;
    }

    public String getPlaceSuccess() {
        return placeSuccess;
    }

    public void setPlaceSuccess(String placeSuccess) {
        this.placeSuccess = placeSuccess;
    }

    public String getTimeSuccess() {
        return timeSuccess;
    }

    public void setTimeSuccess(String timeSuccess) {
        this.timeSuccess = timeSuccess;
    }

    public String getEventSuccess() {
        return eventSuccess;
    }

    public void setEventSuccess(String eventSuccess) {
        this.eventSuccess = eventSuccess;
    }

    public String getMateSuccess() {
        return mateSuccess;
    }

    public void setMateSuccess(String mateSuccess) {
        this.mateSuccess = mateSuccess;
    }

    public boolean isTripSuccess() {
        return tripSuccess;
    }

    public void setTripSuccess(boolean tripSuccess) {
        this.tripSuccess = tripSuccess;
    }
}
