/*
 * Login reply holding success and error as strings, the digest, id, the user's MyProfile, a Seller
 * and the Friends list.
 */
package com.velvania.velvania.model.register;

import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;

import java.util.List;

public class LoginResponse {
	public String success;
	public String digest;
	public String error;
	public Integer id;
	public MyProfile user;
	public Seller seller;
	public List<Friends> friends;
}
