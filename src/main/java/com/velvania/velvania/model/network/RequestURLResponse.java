/*
 * Reply holding a success flag, a shareUri string, and feed and trip numbers.
 */
package com.velvania.velvania.model.network;

public class RequestURLResponse{

	public boolean success;
	public String shareUri;

	/**
	 * Primitive int, so it reads 0 rather than null when unset.
	 */
	public int feedNo;
	public int tripNo;
}
