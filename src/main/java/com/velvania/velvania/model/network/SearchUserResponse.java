/*
 * Wraps the list of matching Friends returned by a user search.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Friends;

import java.util.List;

public class SearchUserResponse {
	public List<Friends> results;
}
