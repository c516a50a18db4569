/*
 * Registration reply with digest, success and error strings, the MyProfile, a Friends list and a
 * previousRegistered flag that may be null.
 */
package com.velvania.velvania.model.register;

import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.MyProfile;

import java.util.List;

public class RegisterResponse {
	public String digest;
	public String success;
	public String error;
	public MyProfile user;

    public Boolean previousRegistered;
	public List<Friends> friends;
}
