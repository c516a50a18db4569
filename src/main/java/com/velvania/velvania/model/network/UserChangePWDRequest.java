/*
 * Request carrying a new password along with the caller's userNo and digest.
 */
package com.velvania.velvania.model.network;

public class UserChangePWDRequest{

	private Integer userNo;
	private String password;
	private String digest;

	/**
	 * digest comes before password in the arguments, though not in the fields.
	 */
	public UserChangePWDRequest(Integer userNo, String digest, String password ) {
		this.userNo = userNo;
		this.digest = digest;
		this.password = password;
	}
}
