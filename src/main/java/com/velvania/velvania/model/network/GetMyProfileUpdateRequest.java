/*
 * Sends the user's two last-known time strings, one for profile updates and one for friend info.
 */
package com.velvania.velvania.model.network;

public class GetMyProfileUpdateRequest {
    public Integer userNo;
    public String digest;
    public String lastFriendInfoUpdate;
    public String lastUpdateTime;

    /**
     * The parameters come as lastUpdateTime and then lastFriendInfoUpdate, which differs from the
     * field order.
     */
    public GetMyProfileUpdateRequest(Integer userNo, String digest, String lastUpdateTime, String lastFriendInfoUpdate) {
        this.userNo = userNo;
        this.digest = digest;
        this.lastFriendInfoUpdate = lastFriendInfoUpdate;
        this.lastUpdateTime = lastUpdateTime;
    }
}
