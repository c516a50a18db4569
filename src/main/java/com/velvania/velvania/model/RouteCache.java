/*
 * Holds one cached route between a source point and a destination point, with a travel mode, a
 * points String, a timestamp, and the route's distance and duration. All of these are reached
 * through plain getters and setters with no computation.
 */
package com.velvania.velvania.model;

public class RouteCache {
    private Integer tripNo;
    /**
     * Coordinates and travelMode are boxed and may be null; the getters return them unchanged.
     */
    private Double destLat;
    private Integer travelMode;
    private Double destLog;
    private Double sourceLat;
    private Double sourceLog;
    private String timestamp;
    private String points;
    /**
     * distance and duration are primitive longs, unlike the boxed fields above, so they default to
     * 0 and can never be null. A cache entry whose distance was never set reads back as 0, which
     * looks the same as a zero-length route.
     */
    private long distance;
    private long duration;

    public Double getDestLat() {
        return destLat;
    }

    public void setDestLat(Double destLat) {
        this.destLat = destLat;
    }

    public Double getDestLog() {
        return destLog;
    }

    public void setDestLog(Double destLog) {
        this.destLog = destLog;
    }

    public Double getSourceLat() {
        return sourceLat;
    }

    public void setSourceLat(Double sourceLat) {
        this.sourceLat = sourceLat;
    }

    public Double getSourceLog() {
        return sourceLog;
    }

    public void setSourceLog(Double sourceLog) {
        this.sourceLog = sourceLog;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getTravelMode() {
        return travelMode;
    }

    public void setTravelMode(Integer travelMode) {
        this.travelMode = travelMode;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
