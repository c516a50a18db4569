/*
 * Builds an add-trip-mate request by copying a TripMates record, together with the caller's user
 * number and digest. Optional fields are defaulted before sending: null numbers become 0 and null
 * strings become "". This keeps those values out of the request as nulls.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripMates;

public class AddTripMateServerRequest {

    public AddTripMateServerRequest(TripMates mate, Integer userNo, String digest)
    {
        // mean, inviteeVolunteer, tripId, inviteeName, invitorNo and tripNo are copied without
        // defaults, so null values pass through.
        this.mean = mate.getMean();
        this.inviteeVolunteer = mate.getInviteeVolunteer();
        this.tripId = mate.getTripId();
        this.inviteeName = mate.getInviteeName();
        // For example, a mate with no gender and no email is sent with inviteeGender 0 and
        // inviteeEmail "".
        this.inviteeGender = mate.getInviteeGender() == null ? 0 : mate.getInviteeGender();
        this.inviteeEmail = mate.getInviteeEmail() == null ? "" : mate.getInviteeEmail();
        this.respond = mate.getRespond() == null ? 0 : mate.getRespond();
        this.sentTimestamp = mate.getSentTimestamp() == null ? "" : mate.getSentTimestamp();
        this.mateNo = mate.getMateNo() == null ? 0 : mate.getMateNo();
        this.inviteeNo = mate.getInviteeNo() == null ? 0 : mate.getInviteeNo();
        this.respondTimestamp = mate.getRespondTimestamp() == null ? "" : mate.getRespondTimestamp();
        this.invitorNo = mate.getInvitorNo();
        this.digest = digest;
        this.inviteeQuestions = mate.getInviteeQuestions() == null ? "" : mate.getInviteeQuestions();
        this.userNo = userNo;
        this.tripNo = mate.getTripNo();
        this.inviteeFBId = mate.getInviteeFBId() == null ? "" : mate.getInviteeFBId();
    }

    public Integer mean;
    public Integer inviteeVolunteer;
    public String tripId;
    public String inviteeName;
    public Integer inviteeGender;
    public String inviteeEmail;
    public Integer respond;
    public String sentTimestamp;
    public Integer mateNo;
    public Integer inviteeNo;
    public String respondTimestamp;
    /**
     * Held as a String, unlike the other numbers in this request.
     */
    public String invitorNo;
    public String digest;
    public String inviteeQuestions;
    public Integer userNo;
    public Integer tripNo;
    public String inviteeFBId;

}
