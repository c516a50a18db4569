/*
 * Holds one event of a trip as a mutable bean: day, times, note, place and product numbers, with
 * String fields starting empty and a few numbers starting at 0 instead of null. The two
 * event-number properties are tied together, because each of their setters writes both fields, so
 * callers may use either name. clone gives a field-by-field copy, and every field is an immutable
 * Integer or String, so the copy can be changed through its setters without touching the source.
 */
package com.velvania.velvania.model;

public class TripEvents implements Cloneable{
    private Integer _id;
    private Integer day;
    private Integer eventNo;
    private Integer eventLocalNo;
    /**
     * String fields start as "", so their getters return an empty string rather than null until a
     * setter passes null.
     */
    private String eventNote = "";
    private String fromTime = "";
    private Integer order;
    private String orderNos = "";
    private Integer placeNo;
    /**
     * These product numbers and delete start at 0; the Integer fields without an initializer start
     * as null, and unboxing such a null to int throws NullPointerException.
     */
    private Integer toProductNo = 0;
    private Integer toProductTripNo = 0;
    private String toTime = "";
    private Integer tripNo;
    private String endTime = "";
    private Integer delete = 0;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getEventNo() {
        return eventNo;
    }

    public Integer getEventLocalNo() {
        // Returns eventNo; both setters below assign the same value to eventNo and eventLocalNo,
        // so the two read alike.
        return eventNo;
    }

    public void setEventNo(Integer eventNo) {
        this.eventNo = eventNo;
        this.eventLocalNo = eventNo;
    }

    public void setEventLocalNo(Integer eventLocalNo) {
        this.eventLocalNo = eventLocalNo;
        this.eventNo = eventLocalNo;
    }

    public String getEventNote() {
        return eventNote;
    }

    public void setEventNote(String eventNote) {
        this.eventNote = eventNote;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getOrderNos() {
        return orderNos;
    }

    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }

    public Integer getPlaceNo() {
        return placeNo;
    }

    public void setPlaceNo(Integer placeNo) {
        this.placeNo = placeNo;
    }

    public Integer getToProductNo() {
        return toProductNo;
    }

    public void setToProductNo(Integer toProductNo) {
        this.toProductNo = toProductNo;
    }

    public Integer getToProductTripNo() {
        return toProductTripNo;
    }

    public void setToProductTripNo(Integer toProductTripNo) {
        this.toProductTripNo = toProductTripNo;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getDelete() {
        return delete;
    }

    public void setDelete(Integer delete) {
        this.delete = delete;
    }

    /**
     * Object.clone does not throw here because the class implements Cloneable.
     */
    public TripEvents clone() throws CloneNotSupportedException {
        return (TripEvents) super.clone();
    }
}
