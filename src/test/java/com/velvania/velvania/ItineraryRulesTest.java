/*
 * Exercises the limits and refusal paths of the itinerary: too many new places, a place without a
 * name, another user's trip, the maximum day count, removing the first day, a missing start date,
 * directions without a start point, and collecting a place the backend doesn't know. Each test
 * signs up through signedInTrip and builds its trip with newTrip. Some tests then write records
 * straight into ModelLab to reach states that taps alone can't set up. Where an action must be
 * refused, the assertions check the dialog or toast text and that the offline queue stayed empty.
 * tearDown resets RxJavaPlugins because one test swaps the global io scheduler for trampoline.
 */
package com.velvania.velvania;

import static com.velvania.velvania.ItineraryPlaceTest.follow;
import static com.velvania.velvania.ItinerarySupport.confirm;
import static com.velvania.velvania.ItinerarySupport.drain;
import static com.velvania.velvania.ItinerarySupport.newTrip;
import static com.velvania.velvania.ItinerarySupport.open;
import static com.velvania.velvania.ItinerarySupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;


import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.utils.GeneralUtility;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The rules and error paths the itinerary jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryRulesTest {
    private Context context;
    private ModelLab modelLab;

    @Before
    public void setUp() throws Exception {
        // Unlike the sibling classes, setUp signs nobody up; signedInTrip does, so a test can sign
        // in a second account after building the trip.
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        context = RuntimeEnvironment.getApplication();
        modelLab = ModelLab.get(context);
        MyApplication.wasInBackground = true;
    }

    @After
    public void tearDown() {
        ItinerarySupport.close();
        // Clears the io scheduler handler that the collecting test installs, since the handler is
        // global and would reach later tests.
        RxJavaPlugins.reset();
    }

    /**
     * Returns the backend's trip number, which newTrip reads after the queue has drained.
     */
    private int signedInTrip(int days, String... names) throws Exception {
        AppTestSupport.signUp(context, "rule" + System.nanoTime(), "Rules");
        return newTrip(context, days, names);
    }

    /** A place only this install knows: added to the wish list with a local number, not sent. */
    private void localWishListPlace(int tripNo, String name, String createdDate) {
        // The place is written only to ModelLab and never queued, so the backend never learns of
        // it.
        TripPlaces place = new TripPlaces();
        // getUid supplies the local place number, the same way newTrip numbers new records.
        place.setPlaceNo(UserProfile.get(context).getUid());
        place.setTripNo(tripNo);
        place.setPlaceName(name);
        place.setVote(0);
        place.setAvgRate(0f);
        // Planned day 0 puts the place in the wish list.
        place.setPlannedDay(0);
        // The created date lets the 24-hour count include this place; the collecting test passes
        // null here.
        place.setCreatedDate(createdDate);
        modelLab.addOrUpdateTripPlaces(place);
    }

    @Test
    public void moreThanTenPlacesCreatedIn24HoursStopsThePlaceSearch() throws Exception {
        // "|" alone means newTrip adds no places, so all eleven come from localWishListPlace.
        int tripNo = signedInTrip(1, "|");
        // "now" uses the same GMT formatter as the app's stored dates, so all eleven places fall
        // inside the last 24 hours.
        String now = GeneralUtility.getGMTDateTimeFormatter().format(new Date());
        // Eleven places, one more than the limit of ten.
        for (int i = 0; i < 11; i++) {
            localWishListPlace(tripNo, "Spot " + i, now);
        }
        TripActivity trip = open(context, tripNo);
        trip.findViewById(R.id.addEventButton).performClick();
        SearchPlaceActivity search = follow(trip, SearchPlaceActivity.class);
        assertEquals(context.getString(R.string.TooManyPlaces), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        // Confirming the alert closes the search screen without any search.
        assertTrue(search.isFinishing());
    }

    @Test
    public void aPlaceWithoutANameIsNotAdded() throws Exception {
        int tripNo = signedInTrip(1, "Ryoan-ji");
        TripActivity trip = open(context, tripNo);
        trip.findViewById(R.id.addEventButton).performClick();
        SearchPlaceActivity search = follow(trip, SearchPlaceActivity.class);
        shadowOf(search).clickMenuItem(R.id.selfdefined);
        PlaceDetailActivity detail = follow(search, PlaceDetailActivity.class);
        // The add button is tapped with the name field left empty.
        detail.findViewById(R.id.actionButton).performClick();
        assertEquals(context.getString(R.string.PlaceDetail_EmptyName), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // Nothing was queued, and the trip still holds only its original Ryoan-ji place.
        assertFalse(modelLab.anyRecordInServerQueue());
        assertEquals(1, modelLab.getTripPlacesByTripNo(tripNo).size());
    }

    @Test
    public void aPlaceOfAnotherUsersTripOpensReadOnly() throws Exception {
        int tripNo = signedInTrip(1, "Ryoan-ji");
        // The second sign-up replaces the signed-in profile, so the trip now belongs to another
        // user.
        AppTestSupport.signUp(context, "other" + System.nanoTime(), "Other");
        TripActivity trip = open(context, tripNo);
        row(trip, "Ryoan-ji").findViewById(R.id.relativeLayout).performClick(); // no map here: the tap still works
        row(trip, "Ryoan-ji").findViewById(R.id.menu1).performClick();
        PlaceDetailActivity detail = follow(trip, PlaceDetailActivity.class);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.readOnlyLabel).getVisibility());
        assertFalse(detail.findViewById(R.id.placeName).isEnabled());
        assertFalse(detail.findViewById(R.id.placeNote).isEnabled());
        // In read-only mode the fields are disabled and the save button is removed entirely.
        assertEquals(View.GONE, detail.findViewById(R.id.actionButton).getVisibility());
    }

    @Test
    public void aTripAtTheMaximumDaysGetsNoMoreDays() throws Exception {
        // The trip is built already at the maximum number of days.
        int tripNo = signedInTrip(ModelConstants.MAX_TRIPDAYS, "Ryoan-ji");
        TripActivity trip = open(context, tripNo);
        trip.findViewById(R.id.addDayButton).performClick();
        assertEquals(context.getString(R.string.ITINERARY_MaxTripDaysAlert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertFalse(modelLab.anyRecordInServerQueue());
        // The day count in ModelLab is unchanged.
        assertEquals(ModelConstants.MAX_TRIPDAYS, modelLab.getTripByTripNo(tripNo).getNumberDays());
    }

    @Test
    public void removingTheFirstDayStartsTheTripOnTheSecondDay() throws Exception {
        // Three days from FROM, 2030-03-10 to 2030-03-12, with Kinkaku-ji planned on day 1.
        int tripNo = signedInTrip(3, "Kinkaku-ji");
        TripActivity trip = open(context, tripNo);
        // A long click shows the cell's delete control, which is then tapped.
        ItinerarySupport.day(trip, 0).performLongClick();
        ItinerarySupport.day(trip, 0).findViewById(R.id.deleteDate).performClick();
        confirm();
        drain(context);
        GetTripInfoResponse server = ItinerarySupport.server(context, tripNo);
        // After day 1 is removed, the trip runs from 03-11 to 03-12 over 2 days, and the place
        // planned on the removed day drops to planned day 0.
        assertEquals("2030-03-11 00:00:00", server.trips.getTripFromDate());
        assertEquals("2030-03-12 00:00:00", server.trips.getTripToDate());
        assertEquals(2, (int) server.trips.getNumberDays());
        assertEquals(0, (int) server.places.get(0).getPlannedDay());
        // a trip sync already on its way when the day was removed may bring the old plan back; the next poll mends it
        AppTestSupport.idleUntil(() -> {
            // Each check advances the looper by 30 s, so the trip's periodic poll gets a chance to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return modelLab.getTripPlacesByTripNo(tripNo).get(0).getPlannedDay() == 0;
        }, 20000);
    }

    @Test
    public void aTripWithoutAStartDateAsksForOneAndCloses() throws Exception {
        int tripNo = signedInTrip(2, "Kinkaku-ji");
        Trips stored = modelLab.getTripByTripNo(tripNo);
        // The start date is removed only locally, after newTrip has already synced the trip.
        stored.setTripFromDate(null);
        modelLab.updateTrip(stored);
        TripActivity trip = open(context, tripNo);
        assertEquals(context.getString(R.string.MYTRIP_NOSTARTDATEALERT_Itinerary), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        // Confirming the alert closes the trip screen.
        assertTrue(trip.isFinishing());
    }

    @Test
    public void directionsFromAnUnknownLocationLeaveTheStartToTheMapsApp() throws Exception {
        // newTrip places Kinkaku-ji at 34.9,135.7 and Ryoan-ji, one step later in order, at
        // 34.91,135.71.
        int tripNo = signedInTrip(1, "Kinkaku-ji", "Ryoan-ji");
        TripActivity trip = open(context, tripNo);
        row(trip, "Kinkaku-ji").findViewById(R.id.routeImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.routeOptionLayout3).performClick();
        String url = shadowOf(trip).getNextStartedActivity().getDataString();
        assertFalse(url, url.contains("origin="));
        // The expected destination matches Ryoan-ji's coordinates, the place after Kinkaku-ji.
        assertTrue(url, url.endsWith("destination=34.910000,135.710000"));
    }

    @Test
    public void collectingAPlaceTheServerDoesNotKnowStoresNoCollection() throws Exception {
        // The trip has no places of its own; the only row is the unsent wish-list place, created
        // with a null date.
        int tripNo = signedInTrip(1, "|");
        localWishListPlace(tripNo, "Unsent Cafe", null);
        TripActivity trip = open(context, tripNo);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline()); // the answer is in before the tap returns
        // menu3 on the row triggers the collect action for the place the backend has never seen.
        row(trip, "Unsent Cafe").findViewById(R.id.menu3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(modelLab.getCollectionByCollectionNo(0)); // no collection made from a refusal
        // getMyCollectionsForType(3) stays empty as well.
        assertEquals(0, modelLab.getMyCollectionsForType(3).size());
    }
}
