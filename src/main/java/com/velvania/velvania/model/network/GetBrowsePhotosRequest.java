/*
 * Asks for one page of another user's files. viewUserNo chooses the user, pageNo and pageSize
 * choose the slice, and fileType chooses the kind. The caller's number and access token go with
 * it.
 */
package com.velvania.velvania.model.network;

public class GetBrowsePhotosRequest {
    private Integer userNo;
    private String accessToken;
    private Integer viewUserNo;
    private Integer pageNo;
    private Integer pageSize;
    private Integer fileType;

    public GetBrowsePhotosRequest(Integer userNo, String accessToken, Integer viewUserNo, Integer pageNo, Integer pageSize, Integer fileType) {
        this.userNo = userNo;
        this.accessToken = accessToken;
        this.viewUserNo = viewUserNo;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.fileType = fileType;
    }
}
