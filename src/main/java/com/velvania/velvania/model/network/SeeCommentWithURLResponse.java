/*
 * Reply pairing a trip number with its Trips object and a feed number with its Feed list,
 * alongside success and a timestamp string.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.feed.Feed;

import java.util.ArrayList;

public class SeeCommentWithURLResponse{

	public boolean success;
	public String timestamp;

	public Integer tripNo;
	public Trips trips;

	public Integer feedNo;
	public ArrayList<Feed> feeds;
}
