/*
 * Reply with a boxed Boolean success, which stays null if unset, and error text.
 */
package com.velvania.velvania.model.network;

public class LikePlaceInfoResponse {
    public Boolean success;
    public String error;
}
