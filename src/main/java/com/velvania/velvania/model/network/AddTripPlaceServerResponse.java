package com.velvania.velvania.model.network;

/**
 * Holds the add-place reply as a single integer success value.
 */
public class AddTripPlaceServerResponse {
    public Integer success;
}
