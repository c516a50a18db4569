/*
 * Checks what the trip screen shows to a user who is not the trip's leader, and that the screen's
 * periodic poll brings in a change made on the backend. The leader signs up and builds a three-day
 * trip with two planned places and one wish-list place. A second account then signs up, so the
 * screen opens as that viewer. The leader's change is sent straight to the backend with the digest
 * saved before the switch, because UserProfile holds the viewer from then on.
 */
package com.velvania.velvania;

import static com.velvania.velvania.ItinerarySupport.newTrip;
import static com.velvania.velvania.ItinerarySupport.open;
import static com.velvania.velvania.ItinerarySupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.utils.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The trip screen (tabs, day calendar, time sections, wish list) and its periodic sync. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryViewTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        context = RuntimeEnvironment.getApplication();
        MyApplication.wasInBackground = true;
    }

    @After
    public void tearDown() {
        // Destroys the trip screen kept by open, so its receivers do not outlive the test.
        ItinerarySupport.close();
    }

    @Test
    public void tripScreenShowsTheDayAndThePeriodicSyncBringsTheLeadersChange() throws Exception {
        // The leader's number and digest are kept now, because the viewer's sign-up replaces the
        // profile.
        int leader = AppTestSupport.signUp(context, "lead" + System.nanoTime(), "Leader");
        String leaderDigest = UserProfile.get(context).getDigest();
        // Two places planned on day 1, and after "|" one place in the wish list.
        int tripNo = newTrip(context, 3, "Kinkaku-ji", "Ryoan-ji", "|", "Nijo Castle");
        AppTestSupport.signUp(context, "viewer" + System.nanoTime(), "Viewer");

        TripActivity activity = open(context, tripNo);
        // Three bottom tabs are shown at first.
        assertEquals(3, ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).getItemsCount());
        RecyclerView calendar = activity.findViewById(R.id.calendar_recycler_view);
        // The calendar has one cell per day of the trip.
        assertEquals(3, calendar.getAdapter().getItemCount());
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.itinerary_recycler_view)).getAdapter().getItemCount()); // morning, afternoon and night headers, two events, wish-list header and place
        assertNotNull(row(activity, "Ryoan-ji"));
        assertNotNull(row(activity, "Nijo Castle"));
        // The viewer gets no add button; it is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.addEventButton).getVisibility());

        // the leader adds a day on their own device; the viewer's next poll (5 min for others' trips) brings it in
        String body = "{\"userNo\":" + leader + ",\"digest\":\"" + leaderDigest + "\",\"tripNo\":" + tripNo + ",\"numberDays\":4,\"updatePhoto\":0}";
        // blockingFirst waits until the backend has accepted the fourth day before the clock is
        // advanced.
        AppTestSupport.service().updateTripInfo(RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The poll's reply is then idled in until the calendar shows four cells.
        AppTestSupport.idleUntil(() -> calendar.getAdapter().getItemCount() == 4, 10000);
    }
}
