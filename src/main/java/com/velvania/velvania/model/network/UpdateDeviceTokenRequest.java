/*
 * Request that registers deviceToken for the caller's userNo and digest.
 */
package com.velvania.velvania.model.network;

public class UpdateDeviceTokenRequest{

	private Integer tokenType;
	private String deviceToken;

	//Hidden User No
	private Integer userNo;
	private String digest;

	public UpdateDeviceTokenRequest(Integer userNo, String digest, String deviceToken ) {
		// tokenType is fixed at 1, and no constructor argument or setter changes it.
		this.tokenType = 1;
		this.deviceToken = deviceToken;

		this.userNo = userNo;
		this.digest = digest;
	}
}
