/*
 * Holds feeds and related feeds. success is package-private and primitive, so it defaults to
 * false.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.feed.Feed;

import java.util.ArrayList;

public class GetFeedAndCommentsResponse {
    boolean success;
    public ArrayList<Feed> feeds;
    public ArrayList<Feed> relatedFeeds;

    public GetFeedAndCommentsResponse() {
    }
}
