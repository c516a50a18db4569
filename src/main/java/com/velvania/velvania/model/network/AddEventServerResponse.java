/*
 * Holds the reply to an add-event request: a success string, an error string, an optional Trips
 * record and a list of per-event results.
 */
package com.velvania.velvania.model.network;

import com.velvania.velvania.model.Trips;

import java.util.List;

public class AddEventServerResponse {
    /**
     * Each result carries the event's local number next to the event and place numbers, along with
     * delete flags for each.
     */
    public class AddEventResult
    {
        public Integer eventLocalNo;
        public Integer eventNo;
        public Integer placeNo;
        public Integer eventDelete;
        public Integer placeDelete;
    }
    public String success;
    public String error;
    public Trips trips;
    public List<AddEventResult> unplanned;
}
