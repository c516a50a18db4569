package com.velvania.velvania.model.feed;

import java.util.ArrayList;

/**
 * Stands in for the missing reply model of feeds/getFeedsV2, {"feeds":[Feed]}. feeds is an
 * ArrayList because ModelLab.saveFeedsToFeedsTable takes one. It is null when the key is absent.
 */
public class Feeds {
    public ArrayList<Feed> feeds;
}
