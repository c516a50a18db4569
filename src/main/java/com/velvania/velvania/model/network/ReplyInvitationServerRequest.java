/*
 * Answers a trip invitation and sends the mate record with empty mates, places and times strings.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripMates;

public class ReplyInvitationServerRequest {
    public String digest;
    public TripMates me;
    public Integer userNo;

    public String mates;
    public String places;
    public String times;

    public ReplyInvitationServerRequest(String digest, TripMates me, Integer userNo) {
        this.digest = digest;
        this.mates = "";
        // Replaces a null invitee email with an empty string on the passed object itself, so the
        // caller's TripMates changes too. A null me throws here.
        if (me.getInviteeEmail() == null) {
            me.setInviteeEmail("");
        }
        this.me = me;
        this.places = "";
        this.times = "";
        this.userNo = userNo;
    }


}
