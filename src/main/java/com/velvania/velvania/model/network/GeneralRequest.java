/*
 * Minimal request that carries only a user number and digest, both fixed at construction.
 */
package com.velvania.velvania.model.network;

public class GeneralRequest {
    private Integer userNo;
    private String digest;

    public GeneralRequest(Integer userNo, String digest) {
        this.userNo = userNo;
        this.digest = digest;
    }


}
