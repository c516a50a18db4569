/*
 * Share result holding success, three user-number lists kept as strings, and a view count.
 */
package com.velvania.velvania.model.network;

public class ShareTripResponse {

	public Boolean success;
	public String copiedUserNos;
	public String sharedUserNos;
	public String collectedUserNos;
	public Integer viewCount;
}
