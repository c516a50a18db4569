package com.velvania.velvania.model.network;

/**
 * Holds a collection reply with a success code, a view count and three user lists stored as
 * strings.
 */
public class CreateCollectionResponse {
    public Integer success;
    public Integer viewCount;
    public String collectedUserNos;
    public String copiedUserNos;
    public String sharedUserNos;
}
