/*
 * Names one message by msgNo, sent with the user number and digest.
 */
package com.velvania.velvania.model.network;

public class ReadMsgRequest {
    public Integer userNo;
    public String digest;
    public Integer msgNo;

    public ReadMsgRequest(Integer userNo, String digest, Integer msgNo) {
        this.userNo = userNo;
        this.digest = digest;
        this.msgNo = msgNo;
    }
}
