/*
 * Carries one new trip comment with the user, trip, digest and comment numbers. The constructor
 * copies its arguments as given, except lastSyncCommentNo, which it turns into text.
 */
package com.velvania.velvania.model.network;

public class AddTripCommentServerRequest {

    public AddTripCommentServerRequest(Integer userNo, Integer tripNo, String commentString, String digest, Integer commentNo, Integer lastSyncCommentNo) {
        this.userNo = userNo;
        this.tripNo = tripNo;
        this.commentString = commentString;
        this.digest = digest;
        this.commentNo = commentNo;
        // Calls toString on the argument, so lastSyncCommentNo must not be null; for example, 42
        // is stored as "42".
        this.lastSyncCommentNo = lastSyncCommentNo.toString();
    }
    public Integer userNo;
    public Integer tripNo;
    public String commentString;
    public String digest;
    public Integer commentNo;
    public String lastSyncCommentNo;
}
