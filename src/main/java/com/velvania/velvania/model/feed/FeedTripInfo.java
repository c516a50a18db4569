/*
 * Describes the trip details that Feed.parseFeedTripInfo reads out of a feed's JSON text, as
 * string fields with getters and setters. Two fields are bound to hyphenated JSON keys through
 * Gson annotations, and the rest bind by their own field names.
 */
package com.velvania.velvania.model.feed;

import com.google.gson.annotations.SerializedName;

public class FeedTripInfo {
  /**
   * The JSON key contains hyphens, which cannot appear in a Java identifier, so the annotation
   * maps that key onto this field; renaming the field keeps parsing intact, but changing the
   * string breaks it.
   */
  @SerializedName("createdtrip-tripno")
    private String createdtriptripno;
    @SerializedName("joinedtrip-tripno")
    private String joinedtriptripno;
    private String tripName;

    /**
     * Kept as a String, so a numeric JSON value is taken as text, and callers must convert it
     * themselves before doing arithmetic.
     */
    private String numberDays;
    private String leaderName;
    private String coverPhoto;

    private String note;

    public String getCreatedtriptripno() {
        return createdtriptripno;
    }

    public void setCreatedtriptripno(String createdtriptripno) {
        this.createdtriptripno = createdtriptripno;
    }

    public String getJoinedtriptripno() {
        return joinedtriptripno;
    }

    public void setJoinedtriptripno(String joinedtriptripno) {
        this.joinedtriptripno = joinedtriptripno;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public String getNumberDays() {
        return numberDays;
    }

    public void setNumberDays(String numberDays) {
        this.numberDays = numberDays;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
