/*
 * Holds every value of one trip event and converts it to and from an Android Parcel, so the object
 * can go wherever a Parcelable is accepted. writeToParcel and readFromParcel handle the fields in
 * one shared sequence. The Parcel constructor, which CREATOR calls, rebuilds an instance by
 * delegating to readFromParcel. Between those steps, getters and setters give plain access to the
 * fields.
 */
package com.velvania.velvania.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class TripEventCommParcelable implements Parcelable {
    private Integer day;
    private Integer delete;
    private Integer eventLocalNo;
    private String eventNote;
    private String fromTime;
    private Integer order;
    private Integer placeNo;
    private String toTime;
    private String endTime;
    private Integer tripNo;

    /**
     * The argument eventNo is stored in the eventLocalNo field. Nothing is checked, so any
     * argument may be null here.
     */
    public TripEventCommParcelable(Integer day, Integer delete, Integer eventNo, String eventNote, String fromTime, Integer order, Integer placeNo, String toTime, String endTime,
                                   Integer tripNo) {
        this.day = day;
        this.delete = delete;
        this.eventLocalNo = eventNo;
        this.eventNote = eventNote;
        this.fromTime = fromTime;
        this.order = order;
        this.placeNo = placeNo;
        this.toTime = toTime;
        this.endTime = endTime;
        this.tripNo = tripNo;
    }

    public TripEventCommParcelable(Parcel data) {
        readFromParcel(data);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel. newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<TripEventCommParcelable> CREATOR
            = new Creator<TripEventCommParcelable>() {
        public TripEventCommParcelable createFromParcel(Parcel data) {
            return new TripEventCommParcelable(data);
        }

        public TripEventCommParcelable[] newArray(int size) {
            return new TripEventCommParcelable[size];
        }
    };

    /**
     * Values in a Parcel carry no names or tags, so this order must match writeToParcel exactly;
     * adding or moving a field on one side only shifts every later value. readInt yields a
     * primitive, so after a round trip the Integer fields are never null, while readString can
     * give back null.
     */
    public void readFromParcel(Parcel data) {
        day = data.readInt();
        delete = data.readInt();
        eventLocalNo = data.readInt();
        eventNote = data.readString();
        fromTime = data.readString();
        order = data.readInt();
        placeNo = data.readInt();
        toTime = data.readString();
        endTime = data.readString();
        tripNo = data.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Integer field is unboxed for writeInt, so a null in any of them throws
        // NullPointerException here. The String fields may be null.
        dest.writeInt(day);
        dest.writeInt(delete);
        dest.writeInt(eventLocalNo);
        dest.writeString(eventNote);
        dest.writeString(fromTime);
        dest.writeInt(order);
        dest.writeInt(placeNo);
        dest.writeString(toTime);
        dest.writeString(endTime);
        dest.writeInt(tripNo);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public Integer getDelete() {
        return delete;
    }

    public void setDelete(Integer delete) {
        this.delete = delete;
    }

    public Integer getEventLocalNo() {
        return eventLocalNo;
    }

    public void setEventLocalNo(Integer eventNo) {
        this.eventLocalNo = eventNo;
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

    public Integer getPlaceNo() {
        return placeNo;
    }

    public void setPlaceNo(Integer placeNo) {
        this.placeNo = placeNo;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }
}
