/*
 * Vote request for placeNo in a trip identified by both tripNo and tripId. It carries voterNo and
 * vote alongside the caller's userNo and digest.
 */
package com.velvania.velvania.model.network;

public class VotePlaceRequest{

	//Hidden User No
	private Integer userNo;
	private String digest;

	private Integer tripNo;
	private String tripId;
	private Integer placeNo;
	private Integer voterNo;
	private Integer vote;

	/**
	 * voterNo is a separate argument from userNo. The constructor copies both unchanged and does
	 * not check that they match.
	 */
	public VotePlaceRequest(Integer userNo, String digest, Integer tripNo, String tripId, Integer placeNo, Integer voterNo, Integer vote ) {
		this.userNo = userNo;
		this.digest = digest;

		this.tripId = tripId;
		this.tripNo = tripNo;
		this.placeNo = placeNo;
		this.voterNo = voterNo;
		this.vote = vote;
	}
}
