package com.velvania.velvania.model.network;

import com.google.gson.annotations.SerializedName;

/**
 * mailSent stays null when the reply lacks that exact key.
 */
public class SendEmailInvitationResponse {

	// The server's key contains a non-breaking space
	@SerializedName("mail\u00a0sent")
	public String mailSent;

	public String getMailSent() {
		return mailSent;
	}
}
