/*
 * Flattens a Msg into a request body together with the caller's userNo and digest. The constructor
 * reads each value from the Msg once. A few optional values get fallbacks so they are never null,
 * and the rest are copied as they are.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Msg;

public class SendMessageRequest{

	//Hide User No
	private Integer userNo;
	private String digest;

	private String content;
	private Integer msgData;
	private Integer msgNo;
	private Integer msgType;
	private String receiverEmail;
	private String receiverFBId;
	private String receiverName;
	private String receiverNos;
	private Integer respondNo;
	private String senderName;
	private Integer senderNo;
	private String sentTime;
	private String title;
	private String tripId;
	private String tripName;
	private Integer tripNo;

	/**
	 * msg must not be null, because every line after the digest dereferences it.
	 */
	public SendMessageRequest(Integer userNo, String digest, Msg msg ) {
		this.userNo = userNo;
		this.digest = digest;

		content = msg.getContent();
		msgData = msg.getMsgData();
		msgNo = msg.getMsgNo();
		msgType = msg.getMsgType();
		// receiverEmail, receiverFBId, tripId and tripName fall back to an empty string, while
		// respondNo and tripNo fall back to 0. For example, a Msg with no trip sends tripNo 0 and
		// tripName "".
		receiverEmail =  msg.getReceiverEmail() == null ? "" : msg.getReceiverEmail();
		receiverFBId =  msg.getReceiverFBId() == null ? "" : msg.getReceiverFBId();
		// Filled from getReceiverNames. This value and the other unguarded ones may stay null.
		receiverName = msg.getReceiverNames();
		receiverNos = msg.getReceiverNos();
		respondNo = msg.getRespondNo() == null ? 0 : msg.getRespondNo();
		senderName = msg.getSenderName();
		senderNo = msg.getSenderNo();
		sentTime = msg.getSentTime();
		title = msg.getTitle();
		tripId = msg.getTripId() == null ? "" : msg.getTripId();
		tripName = msg.getTripName() != null ? msg.getTripName() : "";
		tripNo = msg.getTripNo() != null ? msg.getTripNo() : 0;
	}
}
