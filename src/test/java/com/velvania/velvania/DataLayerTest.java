/*
 * Tests ModelLab's storage for a trip and its places, events and mates, and the ServerQueue that
 * ServerComm fills, under Robolectric. Singletons are reset before each test, so every test gets
 * its ModelLab after the reset. The helper methods build records that all belong to trip 7 and
 * carry delete flag 0, so they are kept as rows. The queue test relies on read order and on
 * deleting the head record to reach the next one.
 */
package com.velvania.velvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.velvania.velvania.model.ServerQueue;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.ModelLab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private ModelLab modelLab;

    @Before
    public void setUp() throws Exception {
        // The reset must come before ModelLab.get, or the test could reuse an instance left from
        // an earlier test.
        AppTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        modelLab = ModelLab.get(context);
    }

    @Test
    public void storesTripWithPlacesEventsAndMatesAndReadsThemBackByTripAndDay() {
        Trips trip = new Trips();
        trip.setTripNo(7);
        trip.setTripName("Kyoto in spring");
        trip.setNumberDays(2);
        trip.setLeaderNo(3);
        modelLab.addOrUpdateTrip(trip);

        // The planned days are 1, 2 and 0, and the size check below expects all three back for
        // trip 7, including the day-0 place.
        modelLab.addOrUpdateTripPlaces(Arrays.asList(place(71, "Kiyomizu-dera", 1), place(72, "Fushimi Inari", 2),
                place(73, "Nishiki Market", 0)), 7);
        // Event 701 is on day 1 with order 1, 702 on day 2 with order 2, and 703 on day 2 with
        // order 1.
        modelLab.addOrUpdateTripEvents(Arrays.asList(event(701, 71, 1, 1), event(702, 72, 2, 2), event(703, 73, 2, 1)), 7);
        TripMates mate = new TripMates();
        mate.setTripNo(7);
        mate.setTripMateRecNo(91);
        mate.setInviteeNo(4);
        mate.setInviteeName("Aiko");
        mate.setDelete(0);
        modelLab.addOrUpdateTripMates(Arrays.asList(mate), 7);

        assertEquals("Kyoto in spring", modelLab.getTripByTripNo(7).getTripName());
        assertEquals(3, modelLab.getTripPlacesByTripNo(7).size());
        List<TripEvents> dayTwo = modelLab.getTripEventsByTripNoAndDayNumber(7, 2);
        // Day 2 holds 702 (order 2) and 703 (order 1), so the expected list 703, 702 means results
        // come back sorted by order, not by event number or insert order.
        assertEquals(Arrays.asList(703, 702), Arrays.asList(dayTwo.get(0).getEventNo(), dayTwo.get(1).getEventNo()));
        // Day 1 holds only event 701.
        assertEquals(1, modelLab.getTripEventsByTripNoAndDayNumber(7, 1).size());
        assertEquals("Aiko", modelLab.getTripMatesByTripNo(7).get(0).getInviteeName());

        // a server delete flag removes the stored row
        TripPlaces gone = place(72, "Fushimi Inari", 2);
        gone.setDelete(1);
        // This is the single-place overload, which, unlike the list overload above, is not passed
        // the trip number.
        modelLab.addOrUpdateTripPlaces(gone);
        assertNull(modelLab.getTripPlacesByPlaceNo(72));
    }

    @Test
    public void serverQueueRecordsAreReadFirstInFirstOutAndRemoved() {
        ServerComm serverComm = ServerComm.get(context);
        // Both records are for trip 7 but have different selectors and placeNo values, so the
        // order they are read in can be told apart.
        serverComm.saveDictoServerQueue(queued("votePlaceAtServer:", 1));
        serverComm.saveDictoServerQueue(queued("readMsgAtServer:", 2));

        ServerQueue first = modelLab.getFirstRecordInServerQueue();
        assertEquals("votePlaceAtServer:", first.getSelector());
        // The nested data Bundle is kept as JSON text, so its placeNo shows up as a JSON field.
        assertTrue(first.getDataObj().contains("\"placeNo\":1"));
        // Deleting the head is what lets the next getFirstRecordInServerQueue reach the second
        // record.
        modelLab.deleteServerQueue(first);

        ServerQueue second = modelLab.getFirstRecordInServerQueue();
        assertEquals("readMsgAtServer:", second.getSelector());
        modelLab.deleteServerQueue(second);
        // After both deletes the queue must be empty.
        assertFalse(modelLab.anyRecordInServerQueue());
    }

    /**
     * Builds the dictionary saved to the queue: a selector, tripNo 7, and a nested data bundle
     * with placeNo.
     */
    private static Bundle queued(String selector, int placeNo) {
        Bundle data = new Bundle();
        data.putInt("placeNo", placeNo);
        Bundle dic = new Bundle();
        dic.putString("selector", selector);
        dic.putInt("tripNo", 7);
        dic.putBundle("data", data);
        return dic;
    }

    /**
     * Every place is made for trip 7 with delete 0, so storing it keeps the row.
     */
    private static TripPlaces place(int placeNo, String name, int plannedDay) {
        TripPlaces place = new TripPlaces();
        place.setTripNo(7);
        place.setPlaceNo(placeNo);
        place.setPlaceName(name);
        place.setPlannedDay(plannedDay);
        place.setDelete(0);
        return place;
    }

    /**
     * Every event is made for trip 7 with delete 0, and day and order set where the day queries
     * sort and filter.
     */
    private static TripEvents event(int eventNo, int placeNo, int day, int order) {
        TripEvents event = new TripEvents();
        event.setTripNo(7);
        event.setEventNo(eventNo);
        event.setPlaceNo(placeNo);
        event.setDay(day);
        event.setOrder(order);
        event.setDelete(0);
        return event;
    }
}
