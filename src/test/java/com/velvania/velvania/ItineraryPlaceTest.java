/*
 * Drives the trip screen through adding and editing places with Robolectric, then checks the
 * result on the screen, in the local ModelLab store and on the backend. Each test signs up a fresh
 * user, builds a trip with ItinerarySupport.newTrip and opens TripActivity. It moves between
 * screens with follow, which builds the activity the previous screen started, and with
 * returnResult, which hands a finished screen's result back to the screen that started it. Results
 * must flow back in reverse order of the starts, from detail to search and then from search to
 * trip. drain must run before the backend is read, because edits reach it only as the offline
 * queue empties.
 */
package com.velvania.velvania;

import static com.velvania.velvania.ItinerarySupport.drain;
import static com.velvania.velvania.ItinerarySupport.item;
import static com.velvania.velvania.ItinerarySupport.newTrip;
import static com.velvania.velvania.ItinerarySupport.open;
import static com.velvania.velvania.ItinerarySupport.row;
import static com.velvania.velvania.ItinerarySupport.serverPlace;
import static com.velvania.velvania.ItinerarySupport.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.network.GetPlaceInfosRequest;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Adding a place through the search, the place detail and its info text. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryPlaceTest {
    /**
     * The place reference the "Kinkaku-ji" search result carries; the first test expects the
     * backend to store it on the added place, and the third passes it to newTrip after "@" and to
     * the place-info request.
     */
    static final String KINKAKUJI = "ChIJyDSALdGCr4jXDU8qU3jB2nr";
    private Context context;
    private ModelLab modelLab;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before ModelLab is fetched on the next lines, so the lab this test
        // uses starts fresh.
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        context = RuntimeEnvironment.getApplication();
        modelLab = ModelLab.get(context);
        MyApplication.wasInBackground = true;
        // The nanoTime suffix gives every run an account name not used before, so sign-up cannot
        // clash with an earlier test's account on the same backend.
        AppTestSupport.signUp(context, "place" + System.nanoTime(), "Finder");
    }

    @After
    public void tearDown() {
        // Only the TripActivity kept by open is destroyed here; screens built by follow are left
        // as they are.
        ItinerarySupport.close();
    }

    /** Starts the screen the activity started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // peekNextStartedActivity leaves the intent in place, so returnResult can later consume
        // the same intent with getNextStartedActivity; tick then passes the one-second tap guard,
        // so the first tap on the new screen counts.
        T next = Robolectric.buildActivity(type, shadowOf(from).peekNextStartedActivity()).setup().get();
        tick();
        return next;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity from, Activity finished) {
        // A result exists only once the screen has called finish, so a tap that was refused fails
        // here rather than later.
        assertTrue(finished.isFinishing());
        // getNextStartedActivity consumes the intent that follow only peeked at, so each started
        // screen can return its result just once.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling runs the work that onActivityResult posts before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addAPlaceFoundByTheSearchAndASelfDefinedOne() throws Exception {
        // One day, with "Ryoan-ji" planned on day 1.
        int tripNo = newTrip(context, 1, "Ryoan-ji");
        TripActivity trip = open(context, tripNo);
        trip.findViewById(R.id.addEventButton).performClick();
        SearchPlaceActivity search = follow(trip, SearchPlaceActivity.class);
        SearchView box = search.findViewById(R.id.search);
        RecyclerView results = search.findViewById(R.id.searchresult_recycler_view);
        // Submitting false asks only for autocomplete suggestions; the test waits up to 10 s for a
        // suggestion row starting with "Kinkaku-ji" before submitting.
        box.setQuery("Kinkaku", false);
        AppTestSupport.idleUntil(() -> item(results, R.id.autoCompleteText, "Kinkaku-ji") != null, 10000);
        // Submitting true runs the full search, whose results appear as placeName rows rather than
        // suggestion rows.
        box.setQuery("Kinkaku-ji", true);
        AppTestSupport.idleUntil(() -> item(results, R.id.placeName, "Kinkaku-ji") != null, 10000);
        item(results, R.id.placeName, "Kinkaku-ji").performClick();

        PlaceDetailActivity detail = follow(search, PlaceDetailActivity.class);
        EditText name = detail.findViewById(R.id.placeName);
        View tabs = detail.findViewById(R.id.tabs); // shown once the place base's info has come
        // The add button is tapped only after the name field holds the place's name and the tabs
        // have a height, so the place's details are loaded first.
        AppTestSupport.idleUntil(() -> name.getText().toString().equals("Kinkaku-ji") && tabs.getLayoutParams().height > 0, 10000);
        detail.findViewById(R.id.actionButton).performClick();
        // The detail returns to search first and search then returns to trip, mirroring the order
        // in which they were started.
        returnResult(search, detail);
        returnResult(trip, search);
        drain(context);
        assertNotNull(row(trip, "Kinkaku-ji"));
        TripPlaces added = serverPlace(context, tripNo, "Kinkaku-ji");
        // The backend keeps the reference of the chosen search result.
        assertEquals(KINKAKUJI, added.getPlaceRef());
        assertTrue(added.getPlaceNo() > 0);
        assertNotNull(modelLab.getTripPlacesByPlaceNo(added.getPlaceNo()));
        String info = modelLab.getTripPlacesByPlaceNo(added.getPlaceNo()).getPlaceInfo(); // what the Info tab shows
        // placeInfo is a JSON string; converted to a Bundle, its "wkt" key holds the title
        // "Kinkaku-ji".
        assertEquals("Kinkaku-ji", GeneralUtility.convertJSONStringToBundle(info).getString("wkt"));

        // Without tick, the second tap on addEventButton would fall inside the one-second guard
        // started by the last tap and be ignored.
        tick();
        trip.findViewById(R.id.addEventButton).performClick();
        search = follow(trip, SearchPlaceActivity.class);
        // The selfdefined menu item skips the search and opens an empty detail screen, whose name
        // is then typed in by hand.
        shadowOf(search).clickMenuItem(R.id.selfdefined);
        detail = follow(search, PlaceDetailActivity.class);
        ((EditText) detail.findViewById(R.id.placeName)).setText("Hotel Granvia");
        detail.findViewById(R.id.actionButton).performClick();
        returnResult(search, detail);
        returnResult(trip, search);
        drain(context);
        assertNotNull(row(trip, "Hotel Granvia"));
        assertTrue(serverPlace(context, tripNo, "Hotel Granvia").getPlaceNo() > 0);
    }

    @Test
    public void editAPlacesDetail() throws Exception {
        // One day with Ryoan-ji planned on day 1; its row's menu1 opens the detail of that
        // existing place.
        int tripNo = newTrip(context, 1, "Ryoan-ji");
        TripActivity trip = open(context, tripNo);
        row(trip, "Ryoan-ji").findViewById(R.id.menu1).performClick();
        PlaceDetailActivity detail = follow(trip, PlaceDetailActivity.class);
        assertEquals("Ryoan-ji", ((EditText) detail.findViewById(R.id.placeName)).getText().toString());
        ((EditText) detail.findViewById(R.id.placeNote)).setText("Rock garden at opening time");
        detail.findViewById(R.id.actionButton).performClick();
        returnResult(trip, detail);
        // The row shows the new note straight after the result returns, before drain, so the
        // screen updates from local data without waiting for the backend.
        assertEquals("Rock garden at opening time", ((TextView) row(trip, "Ryoan-ji").findViewById(R.id.placeNote)).getText().toString());
        drain(context);
        assertEquals("Rock garden at opening time", serverPlace(context, tripNo, "Ryoan-ji").getPlaceNote());
        // Index 0 is the trip's only place.
        TripPlaces local = modelLab.getTripPlacesByTripNo(tripNo).get(0);
        assertEquals("Rock garden at opening time", local.getPlaceNote());
    }

    @Test
    public void readThePlaceInfoAndVoteItUp() throws Exception {
        // The "@" part sets the place reference, which the later info sync needs in order to fetch
        // the place's info text.
        int tripNo = newTrip(context, 1, "Kinkaku-ji@" + KINKAKUJI);
        TripActivity trip = open(context, tripNo);
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // the ancillary sync 8 s after the trip's
            return modelLab.getTripPlacesByTripNo(tripNo).get(0).getPlaceInfo() != null;
        }, 15000);
        row(trip, "Kinkaku-ji").findViewById(R.id.menu1).performClick();
        PlaceDetailActivity detail = follow(trip, PlaceDetailActivity.class);
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling lets the pager build page 1, the info page, before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView info = detail.findViewById(R.id.fragment_wiki_recycler_view);
        // item matches on the start of the text, so "Zen temple" finds the entry and its full text
        // is then checked for "gold leaf".
        TextView text = item(info, R.id.wikiInfo, "Zen temple").findViewById(R.id.wikiInfo);
        assertTrue(text.getText().toString().contains("gold leaf"));
        item(info, R.id.wikiInfo, "Zen temple").findViewById(R.id.upvote).performClick();
        // The count reads "1" right after the tap, before any sync has happened.
        assertEquals("1", ((TextView) item(info, R.id.wikiInfo, "Zen temple").findViewById(R.id.upvoteNumber)).getText().toString());

        // The vote is recorded as the user number with a leading ";", inside the place's info
        // text.
        String me = ";" + UserProfile.get(context).getUserNo();
        // The test waits until the local info text holds that entry, which shows the vote was
        // stored locally before the backend is queried.
        AppTestSupport.idleUntil(() -> modelLab.getTripPlacesByTripNo(tripNo).get(0).getPlaceInfo().contains(me), 10000);
        UserProfile profile = UserProfile.get(context);
        // The info text is read directly from the backend for language "en" and the same place
        // reference.
        String stored = AppTestSupport.service().getPlaceInfos(new GetPlaceInfosRequest(profile.getUserNo(), profile.getDigest(),
                "en", KINKAKUJI, null)).blockingFirst().placeInfos.get(0).placeInfo;
        // The stored string is the failure message; "wkli" must begin with ";userNo;", the voter's
        // entry.
        assertTrue(stored, stored.contains("\"wkli\":\"" + me + ";"));
    }
}
