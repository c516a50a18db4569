/*
 * Builds the body of an add-event request from one TripEvents record, together with the user
 * number and digest. The constructor copies the event into a single EventToAdd and places it in
 * the unplanned list, leaving the other two lists empty. Some null source values are replaced with
 * "" or 0 before sending.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.TripEvents;

import java.util.ArrayList;
import java.util.List;

public class AddEventServerRequest {

    public Integer userNo;
    public String digest;
    /**
     * These lists start empty and not null, so they serialize as empty arrays; only unplanned
     * receives an entry, in the constructor.
     */
    public List<EventToAdd> clonedPlaces = new ArrayList<EventToAdd>();
    public List<EventToAdd> unplanned = new ArrayList<EventToAdd>();
    public List<EventToAdd> planned = new ArrayList<EventToAdd>();

    /**
     * Copies field by field from the event. Note, eventNote, fromTime, endTime and orderNos become
     * "" when null, and toProductNo and delete become 0 when null. The remaining fields are copied
     * as they are and may stay null.
     */
    public AddEventServerRequest(TripEvents event, Integer userNo, String digest) {
        this.userNo = userNo;
        this.digest = digest;

        EventToAdd unplannedEvent = new EventToAdd();
        unplannedEvent.toProductTripNo = event.getToProductTripNo();
        // The event's own number is sent under the name eventLocalNo.
        unplannedEvent.eventLocalNo = event.getEventNo();
        unplannedEvent.day = event.getDay();
        unplannedEvent.eventNote = event.getEventNote() == null? "" : event.getEventNote();
        unplannedEvent.fromTime = event.getFromTime() == null? "" : event.getFromTime();
        unplannedEvent.toProductNo = event.getToProductNo() == null? 0 : event.getToProductNo();
        unplannedEvent.order = event.getOrder();
        unplannedEvent.endTime = event.getEndTime() == null? "" : event.getEndTime();
        unplannedEvent.delete = event.getDelete() == null? 0 : event.getDelete();
        // toTime is not defaulted like fromTime and endTime, so a null value is sent as null.
        unplannedEvent.toTime = event.getToTime();
        unplannedEvent.tripNo = event.getTripNo();
        unplannedEvent.orderNos = event.getOrderNos() == null? "" : event.getOrderNos();
        unplannedEvent.placeNo = event.getPlaceNo();

        // Exactly one event is added per request object.
        unplanned.add(unplannedEvent);
    }

    /**
     * The field names form the keys of each event entry, so renaming one changes what the request
     * carries.
     */
    class EventToAdd{
        public Integer toProductTripNo;
        public Integer eventLocalNo;
        public Integer day;
        public String eventNote;
        public String fromTime;
        public Integer toProductNo;
        public Integer order;
        public String endTime;
        public Integer delete;
        public String toTime;
        public Integer tripNo;
        public String orderNos;
        public Integer placeNo;
    }

}
