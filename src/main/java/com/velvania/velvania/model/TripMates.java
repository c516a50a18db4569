/*
 * Stores one trip mate: an invitee's contact details, invitation timestamps and response, and the
 * trip it belongs to. Two pairs of fields are aliases: mateNo with tripMateRecNo, and inviteePhoto
 * with inviteePhotoPath. Each setter of a pair writes both fields, and each getter returns its own
 * field unless that is null, in which case it returns the partner, so a value that reaches only
 * one field of the pair is still seen under either name. No field has an initializer, so every
 * getter can return null.
 */
package com.velvania.velvania.model;

public class TripMates {
    private Integer _id;
    private String inviteeEmail;
    private String inviteeFBId;
    private Integer inviteeGender;
    private String inviteeName;
    private Integer inviteeNo;
    private String inviteePhoto;
    private Integer inviteeVolunteer;
    private String invitorNo;
    private Integer mateNo;
    private Integer tripMateRecNo;
    private String inviteePhotoPath;
    private Integer mean;
    private Integer respond;
    private String respondTimestamp;
    private String sentTimestamp;
    private String tripId;
    private Integer tripNo;
    private String lastSync;
    private Integer delete;
    private String inviteeQuestions;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getInviteeEmail() {
        return inviteeEmail;
    }

    public void setInviteeEmail(String inviteeEmail) {
        this.inviteeEmail = inviteeEmail;
    }

    public String getInviteeFBId() {
        return inviteeFBId;
    }

    public void setInviteeFBId(String inviteeFBId) {
        this.inviteeFBId = inviteeFBId;
    }

    public Integer getInviteeGender() {
        return inviteeGender;
    }

    public void setInviteeGender(Integer inviteeGender) {
        this.inviteeGender = inviteeGender;
    }

    public String getInviteeName() {
        return inviteeName;
    }

    public void setInviteeName(String inviteeName) {
        this.inviteeName = inviteeName;
    }

    public Integer getInviteeNo() {
        return inviteeNo;
    }

    public void setInviteeNo(Integer inviteeNo) {
        this.inviteeNo = inviteeNo;
    }

    public String getInviteePhoto() {
        // Falls back to inviteePhotoPath only when inviteePhoto is null; an empty string is
        // returned as is. Example: inviteePhoto null and inviteePhotoPath "a.jpg" gives "a.jpg".
        return inviteePhoto != null? inviteePhoto: inviteePhotoPath;
    }

    public void setInviteePhoto(String inviteePhoto) {
        // The chained assignment sets both alias fields to the same value, so passing null clears
        // the photo under both names.
        this.inviteePhotoPath = this.inviteePhoto = inviteePhoto;
    }

    public String getInviteeQuestions() {
        return inviteeQuestions;
    }

    public void setInviteeQuestions(String inviteeQuestions) {
        this.inviteeQuestions = inviteeQuestions;
    }

    public Integer getInviteeVolunteer() {
        return inviteeVolunteer;
    }

    public void setInviteeVolunteer(Integer inviteeVolunteer) {
        this.inviteeVolunteer = inviteeVolunteer;
    }

    public String getInvitorNo() {
        return invitorNo;
    }

    public void setInvitorNo(String invitorNo) {
        this.invitorNo = invitorNo;
    }

    public Integer getMateNo() {
        // Example: mateNo null and tripMateRecNo 7 returns 7; both null returns null; if both are
        // set, the own field wins even when the two differ.
        return mateNo == null && tripMateRecNo != null ? tripMateRecNo : mateNo;
    }

    public Integer getTripMateRecNo() {
        return tripMateRecNo == null && mateNo != null ? mateNo : tripMateRecNo;
    }

    public void setMateNo(Integer mateNo) {
        // Setting either number overwrites both fields, which keeps the pair equal after any
        // setter call; the getter fallback matters only when the fields were filled some other
        // way.
        this.tripMateRecNo = this.mateNo = mateNo;
    }

    public void setTripMateRecNo(Integer tripMateRecNo) {
        this.tripMateRecNo = this.mateNo = tripMateRecNo;
    }

    public String getInviteePhotoPath() {
        return inviteePhotoPath != null ? inviteePhotoPath: inviteePhoto;
    }

    public void setInviteePhotoPath(String inviteePhotoPath) {
        // Uses the same pairing as setInviteePhoto, assigned in the other order with the same
        // result.
        this.inviteePhoto = this.inviteePhotoPath = inviteePhotoPath;
    }

    public Integer getMean() {
        return mean;
    }

    public void setMean(Integer mean) {
        this.mean = mean;
    }

    public Integer getRespond() {
        return respond;
    }

    public void setRespond(Integer respond) {
        this.respond = respond;
    }


    public String getRespondTimestamp() {
        return respondTimestamp;
    }

    public void setRespondTimestamp(String respondTimestamp) {
        this.respondTimestamp = respondTimestamp;
    }

    public String getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(String sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public Integer getDelete() {
        return delete;
    }

    public void setDelete(Integer delete) {
        this.delete = delete;
    }
}
