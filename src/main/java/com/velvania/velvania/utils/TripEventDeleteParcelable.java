/*
 * Packs an event number and an order value into an Android Parcel and rebuilds them from one.
 * CREATOR goes through the Parcel constructor to readFromParcel, which must read the two ints in
 * the order writeToParcel writes them.
 */
package com.velvania.velvania.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class TripEventDeleteParcelable implements Parcelable {
    private Integer eventNo;
    private Integer order;

    /**
     * Takes primitive ints, so an instance built here starts with non-null fields. Only the
     * setters can store null, and writeToParcel cannot unbox a null.
     */
    public TripEventDeleteParcelable(int eventNo, int order) {
        this.eventNo = eventNo;
        this.order = order;
    }

    public TripEventDeleteParcelable(Parcel data) {
        readFromParcel(data);
    }

    public static final Creator<TripEventDeleteParcelable> CREATOR
            = new Creator<TripEventDeleteParcelable>() {
        public TripEventDeleteParcelable createFromParcel(Parcel data) {
            return new TripEventDeleteParcelable(data);
        }

        public TripEventDeleteParcelable[] newArray(int size) {
            return new TripEventDeleteParcelable[size];
        }
    };

    public void readFromParcel(Parcel data) {
        eventNo = data.readInt();
        order = data.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(eventNo);
        dest.writeInt(order);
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
}
