/*
 * One page of files as raw JSON, with startNo and totalCnt for paging and a success flag.
 */
package com.velvania.velvania.model.network;

import com.google.gson.JsonArray;

public class GetBrowsePhotosResponse {
    public Integer startNo;
    public Integer totalCnt;
    public Integer success;
    public JsonArray files;
}
