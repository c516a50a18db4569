/*
 * Trip-mate invitation data with invitee, invitor and trip fields.
 */
package com.velvania.velvania.model.network;

public class TripMateQR {

	public String photoPath;
	public String inviteeEmail;
	public String inviteeFBId;
	public Integer inviteeGender;
	public Integer inviteeNo;
	public String inviteeName;
	public Integer invitorNo;
	public Integer tripNo;

	/**
	 * These three fields start preset (empty string, 6 and 1), so an instance that leaves them
	 * unset still carries those values.
	 */
	public String inviteeQuestions = "";
	public Integer mean = 6;
	public Integer respond = 1;

}
