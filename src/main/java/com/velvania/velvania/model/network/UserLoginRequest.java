/*
 * Login request holding username, password, deviceToken and loginType. It is sent without any
 * userNo or digest, and the constructor copies all four values unchanged.
 */
package com.velvania.velvania.model.network;

public class UserLoginRequest {

	private String username;
	private String password;
	private String deviceToken;
	private Integer loginType;

	public UserLoginRequest(String username, String password, String deviceToken, Integer loginType) {
		this.username = username;
		this.password = password;
		this.deviceToken = deviceToken;
		this.loginType = loginType;
	}
}
