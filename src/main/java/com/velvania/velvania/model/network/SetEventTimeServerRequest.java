/*
 * Request to set the fromTime and endTime strings of eventNo, sent with the caller's userNo and
 * digest. The constructor copies all five values unchanged.
 */
package com.velvania.velvania.model.network;

public class SetEventTimeServerRequest {
	public Integer userNo;
	public String digest;

	public Integer eventNo;
	public String fromTime;
	public String endTime;

	public SetEventTimeServerRequest(Integer userNo, String digest, Integer eventNo, String fromTime, String endTime) {
		this.userNo = userNo;
		this.digest = digest;

		this.eventNo = eventNo;
		this.fromTime = fromTime;
		this.endTime = endTime;
	}
}
