/*
 * Request body that pairs the caller's userNo and digest with trip, feed and privacyLevel values.
 * All fields are public, mutable and may be null.
 */
package com.velvania.velvania.model.network;

public class RequestURLRequest{

	public Integer userNo;
	public String digest;

	public Integer tripNo;
	public Integer privacyLevel;
	public Integer feedNo;

	public RequestURLRequest(Integer userNo, String digest, Integer tripNo, Integer privacyLevel, Integer feedNo) {
		this.userNo = userNo;
		this.digest = digest;

		this.tripNo = tripNo;
		this.privacyLevel = privacyLevel;
		this.feedNo = feedNo;
	}
}
