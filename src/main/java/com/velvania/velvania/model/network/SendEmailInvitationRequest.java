/*
 * Invitation email request holding receiver and sender names and addresses, the title, the content
 * and the trip it concerns, plus the caller's userNo and digest. Every field is private and is set
 * only by the constructor, which copies its ten arguments unchanged, nulls included.
 */
package com.velvania.velvania.model.network;

public class SendEmailInvitationRequest{

	private String receiverName;
	private String receiverMail;
	private String content;
	private Integer tripNo;
	private String digest;
	private String title;
	private Integer userNo;
	private String senderMail;
	private String senderName;
	private String tripName;

	/**
	 * The argument order differs from the field order (title follows digest, userNo follows
	 * title), so callers must match this signature rather than the field list.
	 */
	public SendEmailInvitationRequest(String receiverName, String receiverMail,
									  String content, Integer tripNo,
									  String digest, String title,
									  Integer userNo, String senderMail,
									  String senderName, String tripName ) {
		this.receiverName = receiverName;
		this.receiverMail = receiverMail;
		this.content = content;
		this.tripNo = tripNo;
		this.digest = digest;

		this.title = title;
		this.userNo = userNo;
		this.senderMail = senderMail;
		this.senderName = senderName;
		this.tripName = tripName;
	}
}
