/*
 * Carries an event number with a fromTime and an endTime string through an Android Parcel. The
 * Parcel constructor that CREATOR calls fills the fields through readFromParcel, whose read order
 * must mirror writeToParcel.
 */
package com.velvania.velvania.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class TripEventSetTimeParcelable implements Parcelable {
    private Integer eventNo;
    private String fromTime;
    private String endTime;

    /**
     * The int parameter keeps eventNo non-null from the start. Either time string may be null,
     * since Parcel strings allow it.
     */
    public TripEventSetTimeParcelable(int eventNo, String fromTime, String endTime) {
        this.eventNo = eventNo;
        this.fromTime = fromTime;
        this.endTime = endTime;
    }

    public TripEventSetTimeParcelable(Parcel data) {
        readFromParcel(data);
    }

    public static final Creator<TripEventSetTimeParcelable> CREATOR
            = new Creator<TripEventSetTimeParcelable>() {
        public TripEventSetTimeParcelable createFromParcel(Parcel data) {
            return new TripEventSetTimeParcelable(data);
        }

        public TripEventSetTimeParcelable[] newArray(int size) {
            return new TripEventSetTimeParcelable[size];
        }
    };

    /**
     * Reads one int and then two strings. Swapping the two readString calls would silently
     * exchange fromTime and endTime, because a Parcel keeps no field names.
     */
    public void readFromParcel(Parcel data) {
        eventNo = data.readInt();
        fromTime = data.readString();
        endTime = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // eventNo is unboxed here and throws NullPointerException if a setter left it null.
        dest.writeInt(eventNo);
        dest.writeString(fromTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getEventNo() {
        return eventNo;
    }

    public void setEventNo(Integer eventNo) {
        this.eventNo = eventNo;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
