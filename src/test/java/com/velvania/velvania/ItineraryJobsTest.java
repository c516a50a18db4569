/*
 * Exercises the itinerary screen of TripActivity under Robolectric. Each test builds a trip with
 * ItinerarySupport.newTrip, opens it, acts on rows, days or dialogs, and then checks the screen,
 * the local ModelLab store and the server's copy. drain is called after each syncing action, so
 * queued changes reach the server before server or serverPlace reads them back. In newTrip's place
 * list the "|" entry splits the day's events from the wish list, as the row views the assertions
 * look for show.
 */
package com.velvania.velvania;

import static com.velvania.velvania.ItinerarySupport.drag;
import static com.velvania.velvania.ItinerarySupport.drain;
import static com.velvania.velvania.ItinerarySupport.newTrip;
import static com.velvania.velvania.ItinerarySupport.open;
import static com.velvania.velvania.ItinerarySupport.row;
import static com.velvania.velvania.ItinerarySupport.serverPlace;
import static com.velvania.velvania.ItinerarySupport.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.network.AddTripMateServerRequest;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Planning, ordering, moving, copying, deleting, voting, days, directions and collecting on the itinerary of a trip the signed-in user leads. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryJobsTest {
    /**
     * Application context, fetched after the singletons are reset.
     */
    private Context context;
    /**
     * Local store used to check what the app kept after each action; it is fetched after the
     * reset, for the current test.
     */
    private ModelLab modelLab;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        context = RuntimeEnvironment.getApplication();
        modelLab = ModelLab.get(context);
        MyApplication.wasInBackground = true;
        // A nanoTime-stamped name gives every test its own leader account.
        AppTestSupport.signUp(context, "itin" + System.nanoTime(), "Planner");
    }

    /**
     * Searches the trip's local places for an exact name and returns the first match, or null when
     * none is stored; tests use the null to show that a place was deleted.
     */
    private TripPlaces local(int tripNo, String name) {
        for (TripPlaces place : modelLab.getTripPlacesByTripNo(tripNo)) {
            if (name.equals(place.getPlaceName())) {
                return place;
            }
        }
        return null;
    }

    /**
     * Sets the latest alert dialog's DatePicker to dayOfMonth within the test's fixed year and
     * month, then confirms. The move and copy tests pass 11 and expect the result to land on trip
     * day 2.
     */
    private void pickDayAndConfirm(int dayOfMonth) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(2030, 2, dayOfMonth);
        ItinerarySupport.confirm();
    }

    /**
     * Runs ItinerarySupport.close after every test, pass or fail; the vote test also calls it
     * partway through, before it switches accounts.
     */
    @After
    public void tearDown() {
        ItinerarySupport.close();
    }

    @Test
    public void planWishListPlaceIntoTheDayAndUnplanIt() throws Exception {
        int tripNo = newTrip(context, 2, "Kinkaku-ji", "|", "Nijo Castle");
        TripActivity activity = open(context, tripNo);
        // menu2 on a wish-list row plans it into the open day; after drain the row shows an
        // eventName view.
        row(activity, "Nijo Castle").findViewById(R.id.menu2).performClick();
        drain(context);
        assertNotNull(row(activity, "Nijo Castle").findViewById(R.id.eventName));
        assertEquals(1, (int) local(tripNo, "Nijo Castle").getPlannedDay());
        // The server copy must agree: planned day 1 and an assigned event number above zero.
        TripPlaces planned = serverPlace(context, tripNo, "Nijo Castle");
        assertEquals(1, (int) planned.getPlannedDay());
        assertTrue(planned.getAssignedEventNo() > 0);

        drag(activity, 2, 5); // from the morning onto the wish list
        drain(context);
        // Back in the wish list, the row shows likeButton and both copies report planned day 0.
        assertNotNull(row(activity, "Nijo Castle").findViewById(R.id.likeButton));
        assertEquals(0, (int) local(tripNo, "Nijo Castle").getPlannedDay());
        assertEquals(0, (int) serverPlace(context, tripNo, "Nijo Castle").getPlannedDay());
    }

    @Test
    public void reorderTheEventsOfADay() throws Exception {
        int tripNo = newTrip(context, 1, "Kinkaku-ji", "Ryoan-ji", "Nijo Castle");
        TripActivity activity = open(context, tripNo);
        // Moves Nijo Castle to the top. The shown numbers start at 1 and the stored order starts
        // at 0, so the assertions expect "1" on screen and order 0 on the server and locally.
        drag(activity, 3, 1);
        drain(context);
        assertEquals("1", ((TextView) row(activity, "Nijo Castle").findViewById(R.id.eventNumber)).getText().toString());
        assertEquals("2", ((TextView) row(activity, "Kinkaku-ji").findViewById(R.id.eventNumber)).getText().toString());
        int nijo = serverPlace(context, tripNo, "Nijo Castle").getPlaceNo();
        assertEquals(0, (int) ItinerarySupport.server(context, tripNo).event.stream().filter(e -> e.getPlaceNo() == nijo).findFirst().get().getOrder());
        assertEquals(0, (int) modelLab.getTripEventByPlaceNo(nijo).getOrder());
    }

    @Test
    public void moveAnEventToAnotherDay() throws Exception {
        int tripNo = newTrip(context, 2, "Kinkaku-ji", "Ryoan-ji");
        TripActivity activity = open(context, tripNo);
        drag(activity, 2, 0); // onto the move frame
        // Picking day 11 and confirming moves the dragged event to trip day 2.
        pickDayAndConfirm(11);
        drain(context);
        assertNull(row(activity, "Kinkaku-ji")); // the screen now shows day 2
        assertNotNull(row(activity, "Ryoan-ji"));
        // Each day ends with one event, and the server's assigned event for the moved place must
        // be the local day-2 event.
        assertEquals(1, modelLab.getTripEventsByTripNoAndDayNumber(tripNo, 1).size());
        assertEquals(1, modelLab.getTripEventsByTripNoAndDayNumber(tripNo, 2).size());
        TripPlaces moved = serverPlace(context, tripNo, "Ryoan-ji");
        assertEquals(2, (int) moved.getPlannedDay());
        assertEquals(moved.getAssignedEventNo(), modelLab.getTripEventsByTripNoAndDayNumber(tripNo, 2).get(0).getEventNo());
    }

    @Test
    public void copyAPlaceToAnotherDay() throws Exception {
        int tripNo = newTrip(context, 2, "Kinkaku-ji");
        TripActivity activity = open(context, tripNo);
        // menu2 on a planned row asks for a day and makes a copy, so day 1 keeps its event and day
        // 2 gains one.
        row(activity, "Kinkaku-ji").findViewById(R.id.menu2).performClick();
        pickDayAndConfirm(11);
        drain(context);
        assertNotNull(row(activity, "Kinkaku-ji")); // day 2 shows the copy
        List<TripEvents> day2 = modelLab.getTripEventsByTripNoAndDayNumber(tripNo, 2);
        assertEquals(1, day2.size());
        assertEquals(1, modelLab.getTripEventsByTripNoAndDayNumber(tripNo, 1).size());
        // The copy is found on the server as the place planned for day 2; its placeNo must match
        // the local day-2 event and it keeps the original name.
        TripPlaces copy = ItinerarySupport.server(context, tripNo).places.stream().filter(p -> p.getPlannedDay() == 2).findFirst().get();
        assertEquals(day2.get(0).getPlaceNo(), copy.getPlaceNo());
        assertEquals("Kinkaku-ji", copy.getPlaceName());
    }

    @Test
    public void deleteAnEventAndDeleteAPlace() throws Exception {
        int tripNo = newTrip(context, 1, "Kinkaku-ji", "|", "Nijo Castle");
        TripActivity activity = open(context, tripNo);
        // menu4 on a planned event removes only the event; tick lets that settle before menu4 on
        // the wish-list place deletes the place itself.
        row(activity, "Kinkaku-ji").findViewById(R.id.menu4).performClick();
        tick();
        row(activity, "Nijo Castle").findViewById(R.id.menu4).performClick();
        drain(context);
        assertNotNull(row(activity, "Kinkaku-ji").findViewById(R.id.likeButton)); // back in the wish list
        assertNull(row(activity, "Nijo Castle"));
        assertEquals(0, modelLab.getTripEventsByTripNoAndDayNumber(tripNo, 1).size());
        assertNull(local(tripNo, "Nijo Castle"));
        GetTripInfoResponse server = ItinerarySupport.server(context, tripNo);
        // The server keeps the event record with delete set to 1, while the deleted place is
        // absent altogether.
        assertEquals(1, (int) server.event.get(0).getDelete());
        assertEquals(0, (int) serverPlace(context, tripNo, "Kinkaku-ji").getPlannedDay());
        assertNull(serverPlace(context, tripNo, "Nijo Castle"));
    }

    @Test
    public void voteForAWishListPlace() throws Exception {
        int tripNo = newTrip(context, 1, "|", "Nijo Castle");
        TripActivity activity = open(context, tripNo);
        // The leader's vote: the count shows "1", the local and server votes are 1, and avgRate is
        // 1.
        row(activity, "Nijo Castle").findViewById(R.id.likeButton).performClick();
        drain(context);
        assertEquals("1", ((TextView) row(activity, "Nijo Castle").findViewById(R.id.likeNumber)).getText().toString());
        assertEquals(1, (int) local(tripNo, "Nijo Castle").getVote());
        TripPlaces voted = serverPlace(context, tripNo, "Nijo Castle");
        assertEquals(1, (int) voted.getVote());
        assertEquals(1f, voted.getAvgRate(), 0.01);

        ItinerarySupport.close(); // a mate who never voted, on their own phone
        // The mate signs up in the same install, so UserProfile now holds the mate's digest, which
        // addTripMate uses to join with respond YES.
        int mate = AppTestSupport.signUp(context, "mate" + System.nanoTime(), "Mate");
        TripMates joined = new TripMates();
        joined.setTripNo(tripNo);
        joined.setInviteeNo(mate);
        joined.setRespond(ModelConstants.TripMatesRespond_YES);
        AppTestSupport.service().addTripMate(new AddTripMateServerRequest(joined, mate, UserProfile.get(context).getDigest())).blockingFirst();
        // Drops the leader's local copy of the trip and stores the server's trip record, so the
        // reopened screen loads the itinerary for the mate.
        modelLab.deleteTripsAndRelated(tripNo, false);
        modelLab.addOrUpdateTrip(ItinerarySupport.server(context, tripNo).trips);
        TripActivity phone = open(context, tripNo);
        AppTestSupport.idleUntil(() -> row(phone, "Nijo Castle") != null, 10000);
        ImageView heart = row(phone, "Nijo Castle").findViewById(R.id.likeButton);
        // The mate sees the not-loved heart and the leader's count of 1; after the mate's click
        // the count must read 2 and avgRate 2.
        assertEquals(R.drawable.p1_table_notloved, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1", ((TextView) row(phone, "Nijo Castle").findViewById(R.id.likeNumber)).getText().toString());
        heart.performClick();
        drain(context);
        assertEquals("2", ((TextView) row(phone, "Nijo Castle").findViewById(R.id.likeNumber)).getText().toString());
        assertEquals(2f, serverPlace(context, tripNo, "Nijo Castle").getAvgRate(), 0.01);
    }

    @Test
    public void addReorderAndRemoveDays() throws Exception {
        int tripNo = newTrip(context, 2, "Kinkaku-ji");
        TripActivity activity = open(context, tripNo);
        RecyclerView calendar = activity.findViewById(R.id.calendar_recycler_view);
        // addDayButton plus confirm takes the 2-day trip to 3 calendar items.
        activity.findViewById(R.id.addDayButton).performClick();
        ItinerarySupport.confirm();
        assertEquals(3, calendar.getAdapter().getItemCount());

        ItinerarySupport.day(activity, 0).performLongClick(); // modify mode: day 1 becomes day 2
        // Drives the draggable adapter directly: moving item 0 to 1 and finishing the drag swaps
        // the first two days.
        DraggableItemAdapter<?> days = WrapperAdapterUtils.findWrappedAdapter(calendar.getAdapter(), DraggableItemAdapter.class);
        days.onMoveItem(0, 1);
        days.onItemDragFinished(0, 1, true);
        tick();
        // addDayButton is pressed again with no confirm; the trip's only event must then be on day
        // 2.
        activity.findViewById(R.id.addDayButton).performClick();
        assertEquals(2, (int) modelLab.getTripEventsByTripNo(tripNo).get(0).getDay());

        // Long-click again to delete the third day; after confirm and drain, the calendar, the
        // server and the local store all report 2 days, with the event still on day 2.
        ItinerarySupport.day(activity, 0).performLongClick();
        ItinerarySupport.day(activity, 2).findViewById(R.id.deleteDate).performClick();
        ItinerarySupport.confirm();
        drain(context);
        assertEquals(2, calendar.getAdapter().getItemCount());
        GetTripInfoResponse server = ItinerarySupport.server(context, tripNo);
        assertEquals(2, (int) server.trips.getNumberDays());
        assertEquals(2, (int) server.event.get(0).getDay());
        assertEquals(2, (int) modelLab.getTripByTripNo(tripNo).getNumberDays());
    }

    @Test
    public void directionsBetweenTwoStopsOpenTheMapsAppWithThoseStops() throws Exception {
        int tripNo = newTrip(context, 1, "Kinkaku-ji", "Ryoan-ji");
        TripActivity activity = open(context, tripNo);
        // distance on the first row opens a route dialog; routeOptionLayout2 starts a VIEW intent
        // whose URL gives both stops' coordinates to six decimals as origin and destination.
        row(activity, "Kinkaku-ji").findViewById(R.id.distance).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.routeOptionLayout2).performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        String url = maps.getDataString();
        assertTrue(url, url.contains("origin=34.900000,135.700000&destination=34.910000,135.710000"));
    }

    @Test
    public void collectAPlace() throws Exception {
        int tripNo = newTrip(context, 1, "Kinkaku-ji");
        TripActivity activity = open(context, tripNo);
        // menu3 collects the place; the test waits up to 10 s for a single
        // getMyCollectionsForType(3) entry that has a collectionNo above zero and the place's
        // name.
        row(activity, "Kinkaku-ji").findViewById(R.id.menu3).performClick();
        AppTestSupport.idleUntil(() -> modelLab.getMyCollectionsForType(3).size() == 1, 10000);
        assertTrue(modelLab.getMyCollectionsForType(3).get(0).getCollectionNo() > 0);
        assertEquals("Kinkaku-ji", modelLab.getMyCollectionsForType(3).get(0).getPlaceName());
    }
}
