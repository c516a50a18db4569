package com.velvania.velvania.model;

/**
 * Stands in for the missing model of a venuecache row: a cached venue search result for one
 * location and section. timestamp is the GMT time it was stored; result is the raw result text.
 */
public class VenueCache {
    private String timestamp;
    private String result;
    private Double lat;
    private Double log;
    private String section;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLog() {
        return log;
    }

    public void setLog(Double log) {
        this.log = log;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
