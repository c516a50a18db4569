/*
 * Registration input of userId, password, name and loginType. These are held in package-private
 * fields and set only by the constructor.
 */
package com.velvania.velvania.model.register;

public class RegisterUser {
	String userId;
	String password;
	String name;
	Integer loginType;

	public RegisterUser(String userId, String password, String name, Integer loginType) {
		this.userId = userId;
		this.password = password;
		this.name = name;
		this.loginType = loginType;
	}
}
