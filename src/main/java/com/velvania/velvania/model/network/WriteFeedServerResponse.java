/*
 * Reply echoing commentNos and feedText, with success held as a string.
 */
package com.velvania.velvania.model.network;

public class WriteFeedServerResponse {

	public String success;
	public String commentNos;
	public String feedText;
}
