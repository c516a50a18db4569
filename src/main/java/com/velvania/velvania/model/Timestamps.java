package com.velvania.velvania.model;

/**
 * Stands in for the missing model of a timestamps-table row. Fields are the table's columns; the
 * identifier column is read and written as the key. _id is the row id.
 */
public class Timestamps {
    private Integer _id;
    private String identifier;
    private String timestamps;
    private String valueRange;
    private Integer minValue;
    private Integer maxValue;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getKey() {
        return identifier;
    }

    public void setKey(String identifier) {
        this.identifier = identifier;
    }

    public String getTimestamp() {
        return timestamps;
    }

    public void setTimestamp(String timestamps) {
        this.timestamps = timestamps;
    }

    public String getValueRange() {
        return valueRange;
    }

    public void setValueRange(String valueRange) {
        this.valueRange = valueRange;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }
}
