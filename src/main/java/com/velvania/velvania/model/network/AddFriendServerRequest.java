/*
 * Carries one add-friend request. The constructor stores its five arguments unchanged, with no
 * null checks or defaults, so any null argument is sent as null.
 */
package com.velvania.velvania.model.network;

public class AddFriendServerRequest {


    public AddFriendServerRequest(Integer action, Integer type, Integer friendNo, Integer userNo, String digest) {
        this.action = action;
        this.type = type;
        this.friendNo = friendNo;
        this.userNo = userNo;
        this.digest = digest;
    }

    public Integer action;
    public Integer type;
    public Integer friendNo;
    public Integer userNo;
    public String digest;
}
