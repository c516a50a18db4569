/*
 * Route result holding distance, duration and an encoded point string, each of which may be null.
 */
package com.velvania.velvania.model.network;

public class RouteResult {
	public Integer distance;
	public Integer duration;
	public String encodedPoints;
}
