/*
 * Holds an invitee's email, name, FB id and gender, plus a delete integer.
 */
package com.velvania.velvania.model.network;

public class MsgData {
    public Integer delete;

    public String inviteeEmail;
    public String inviteeName;
    public String inviteeFBId;
    public Integer inviteeGender;
}
