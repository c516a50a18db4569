/*
 * Names one place by number to delete, with the user number and digest.
 */
package com.velvania.velvania.model.network;

public class DeleteTripPlaceServerRequest {
    public String digest;
    public Integer userNo;
    public Integer placeNo;
}
