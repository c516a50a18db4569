/*
 * Carries one planned day's events of a trip in a new order, as ReorderEvent entries. The other
 * fields are set directly.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripEvents;

import java.util.ArrayList;
import java.util.List;

public class ReorderEventRequest {
    public class ReorderEvent {
        public Integer eventNo;
        public String toTime;
        public Integer order;
    }

    public String digest;
    public Integer userNo;
    public Integer tripNo;
    public Integer plannedDay;
    /**
     * Starts as an empty list, so it is never null before filling.
     */
    public List<ReorderEvent> events = new ArrayList<>();

    /**
     * Copies eventNo, order and toTime from each TripEvents into a new entry and appends it. The
     * list is never cleared, so a second call adds to the first batch.
     */
    public void setReorderEvents(List<TripEvents> reorderEvents) {
        for (TripEvents event : reorderEvents) {
            ReorderEvent reorderEvent = new ReorderEvent();
            reorderEvent.eventNo = event.getEventNo();
            reorderEvent.order = event.getOrder();
            reorderEvent.toTime = event.getToTime();

            this.events.add(reorderEvent);
        }
    }
}
