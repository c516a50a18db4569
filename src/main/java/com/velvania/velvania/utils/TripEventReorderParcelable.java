/*
 * Moves an event number, an order value and a toTime string through an Android Parcel. CREATOR
 * builds instances through the Parcel constructor, which fills the fields by calling
 * readFromParcel.
 */
package com.velvania.velvania.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class TripEventReorderParcelable implements Parcelable {
    private Integer eventNo;
    private Integer order;
    private String toTime;

    public TripEventReorderParcelable(int eventNo, int order, String toTime) {
        this.eventNo = eventNo;
        this.order = order;
        this.toTime = toTime;
    }

    public TripEventReorderParcelable(Parcel data) {
        readFromParcel(data);
    }

    public static final Creator<TripEventReorderParcelable> CREATOR
            = new Creator<TripEventReorderParcelable>() {
        public TripEventReorderParcelable createFromParcel(Parcel data) {
            return new TripEventReorderParcelable(data);
        }

        public TripEventReorderParcelable[] newArray(int size) {
            return new TripEventReorderParcelable[size];
        }
    };

    /**
     * Reads two ints and then one string, the same sequence writeToParcel uses. readString returns
     * null wherever a null was written.
     */
    public void readFromParcel(Parcel data) {
        eventNo = data.readInt();
        order = data.readInt();
        toTime = data.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // eventNo and order are unboxed here, so both must be non-null, which the int constructor
        // guarantees unless a setter stored null. toTime may be null.
        dest.writeInt(eventNo);
        dest.writeInt(order);
        dest.writeString(toTime);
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

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
}
