package com.velvania.velvania.model.network;

/**
 * Carries a request to make leaderNo the leader of tripNo. The constructor stores its arguments
 * unchanged, with no null checks.
 */
public class ChangeLeaderRequest {
    public Integer userNo;
    public String digest;
    public Integer tripNo;
    public Integer leaderNo;

    public ChangeLeaderRequest(Integer userNo, String digest, Integer tripNo, Integer leaderNo) {
        this.userNo = userNo;
        this.digest = digest;
        this.tripNo = tripNo;
        this.leaderNo = leaderNo;
    }
}
