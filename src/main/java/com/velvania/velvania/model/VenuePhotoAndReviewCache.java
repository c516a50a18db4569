package com.velvania.velvania.model;

/**
 * Stands in for the missing model of a venuephotoandreviewcache row: the cached photos and reviews
 * of one venue. timestamp is the GMT time it was stored; result is the raw result text.
 */
public class VenuePhotoAndReviewCache {
    private String venueId;
    private String result;
    private String timestamp;

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
