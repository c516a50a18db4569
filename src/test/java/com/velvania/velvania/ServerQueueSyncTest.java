/*
 * Drives the offline server queue end to end under Robolectric. Each test signs up and builds a
 * trip with one place and one event, all numbered from UserProfile.getUid, and passes it to
 * AppTestSupport.queueTrip. It then idles the main looper until a condition holds. The first test
 * waits for the queue to drain and checks that the trip, its place, its event and a mate record
 * are reachable under positive numbers. The second corrupts the digest so the send fails, then
 * checks that the queued record and the local trip both remain.
 */
package com.velvania.velvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The offline queue against the backend stand-in: a trip made with local numbers gets the server's. */
@RunWith(RobolectricTestRunner.class)
public class ServerQueueSyncTest {
    private Context context;
    private ModelLab modelLab;
    private UserProfile userProfile;

    @Before
    public void setUp() throws Exception {
        // Called first so the ModelLab and UserProfile fetched below are the ones in place after
        // the reset, not ones held over from an earlier test.
        AppTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        modelLab = ModelLab.get(context);
        userProfile = UserProfile.get(context);
        MyApplication.wasInBackground = true;
    }

    @Test
    public void queuedNewTripWithPlacesEventsAndMateIsRenumberedWithServerNumbers() throws Exception {
        AppTestSupport.signUp(context, "queue@example.com", "Queue Tester");
        Trips trip = queueNewTrip();
        // Saved before the queue runs, because the lookups after sync start from this pre-sync
        // number.
        int localTripNo = trip.getTripNo();

        // Idles until the queue holds no record, giving up after 20000 ms. An empty queue means
        // each queued record, the trip creation included, was removed after its send.
        AppTestSupport.idleUntil(() -> !modelLab.anyRecordInServerQueue(), 20000);

        // the local number now leads to the trip under its server number
        Trips stored = modelLab.getTripByTripNo(localTripNo);
        assertTrue(stored.getTripNo() > 0);
        // Exactly one trip shows the renumbering did not leave a second copy under the old number.
        assertEquals(1, modelLab.getMyTrips().size());
        List<TripPlaces> places = modelLab.getTripPlacesByTripNo(stored.getTripNo());
        List<TripEvents> events = modelLab.getTripEventsByTripNo(stored.getTripNo());
        List<TripMates> mates = modelLab.getTripMatesByTripNo(stored.getTripNo());
        assertEquals(1, places.size());
        assertTrue(places.get(0).getPlaceNo() > 0);
        assertEquals(1, events.size());
        assertTrue(events.get(0).getEventNo() > 0);
        // The event must point at the renumbered place, so the place number stored inside the
        // event was rewritten as well, not only the place's own.
        assertEquals(places.get(0).getPlaceNo(), events.get(0).getPlaceNo());
        // mates.get(0) throws on an empty list, so this also proves that a mate record exists for
        // the renumbered trip.
        assertTrue(mates.get(0).getMateNo() > 0);
    }

    @Test
    public void refusedSendKeepsTheRecordForItsResend() throws Exception {
        AppTestSupport.signUp(context, "refused@example.com", "Refused Tester");
        // Overwriting the digest after sign-up makes the backend refuse the send, which drives the
        // failure path of afterSend.
        userProfile.setDigest("not-the-digest");
        Trips trip = queueNewTrip();

        // Waits for the failure log line rather than an empty queue, because on refusal the record
        // stays queued and the queue never empties.
        AppTestSupport.idleUntil(() -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("afterSend(): Operation Failed")), 20000);

        assertNotNull(modelLab.getFirstRecordInServerQueue());
        // The head of the queue is still the trip creation, so the failed send neither dropped it
        // nor put another record before it.
        assertEquals("createTripThruServer:", modelLab.getFirstRecordInServerQueue().getSelector());
        assertNotNull(modelLab.getTripByTripNo(trip.getTripNo()));
    }

    /** As NewTripFragment's copy of a trip queues it: trip, place, event and the leader's own mate record. */
    private Trips queueNewTrip() {
        Trips trip = new Trips();
        // Trip, place and event all take their numbers from getUid, which the first test expects
        // the server to replace with positive ones.
        trip.setTripNo(userProfile.getUid());
        trip.setTripName("Weekend in Kyoto");
        trip.setTripStatus(ModelConstants.TripStatus_Planning);
        trip.setLeaderNo(userProfile.getUserNo());
        trip.setNumberDays(2);
        trip.setCoEdit(0);
        trip.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
        trip.setCoverPhoto("tripCoverPhoto1");
        NewTripWizardDataHelper wd = new NewTripWizardDataHelper();

        TripPlaces place = new TripPlaces();
        place.setPlaceNo(userProfile.getUid());
        // The place and the event are tied to the trip and to each other only through these
        // numbers, so the sync has to rewrite them together.
        place.setTripNo(trip.getTripNo());
        place.setPlaceName("Kiyomizu-dera");
        place.setPlannedDay(1);
        place.setClonedParentPlaceNo(-1);
        // Each child is both stored in ModelLab and added to the wizard helper: queueTrip receives
        // the helper, while the lookups after sync read ModelLab.
        modelLab.addOrUpdateTripPlaces(place);
        wd.addPlace(place);

        TripEvents event = new TripEvents();
        event.setEventNo(userProfile.getUid());
        event.setTripNo(trip.getTripNo());
        event.setPlaceNo(place.getPlaceNo());
        event.setDay(1);
        event.setOrder(1);
        modelLab.addOrUpdateTripEvents(event);
        wd.addEvent(event);

        AppTestSupport.queueTrip(context, trip, wd);
        return trip;
    }
}
