/*
 * Names one event to delete, sent with the user number and digest.
 */
package com.velvania.velvania.model.network;

public class DeleteEventRequest {
    public String digest;
    public Integer userNo;
    public Integer eventToDelete;
}
