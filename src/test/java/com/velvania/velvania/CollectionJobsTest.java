/*
 * Runs the collection screen end to end against the backend, for one signed-in account. The test
 * collects a trip, wipes the local store so the list can only be filled from the server, opens the
 * trip and closes it, adds a place through search and place detail, then deletes that place. After
 * each step it checks both the local store through lab() and the server's own list through
 * server(). The list helper finds a tab's RecyclerView by the page's collectionType argument.
 */
package com.velvania.velvania;

import static com.velvania.velvania.CouponJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

/** The collected trips and places (collections/getMyCollections), opening, deleting, adding a place through search. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    @Test
    public void collectionsComeFromTheServerOpenDeleteAndAddAPlaceThroughSearch() throws Exception {
        start("Collector");
        Trips trip = newTrip("Kyoto Autumn");
        // Collecting is asynchronous, so the wait on the next line is what makes sure it has
        // landed; the server count of 2 later confirms it also reached the server.
        GeneralUtility.collectTrip(context(), trip.getTripNo(), null, null);
        AppTestSupport.idleUntil(() -> lab().getMyCollectionsForType(2).size() == 1, 10000);
        // the same account on a new install: its collections can only come from the server
        MyProfile profile = lab().getMyInfo();
        // Wiping all data and then putting back only the profile keeps the signed-in identity
        // without any local collections, so the single trip awaited below can only come from the
        // server's fetch.
        lab().deleteAllData();
        lab().addOrUpdateMyProfile(profile);

        CollectionActivity screen = fromMore(home(), R.id.collectionLayout, CollectionActivity.class);
        AppTestSupport.idleUntil(() -> lab().getMyCollectionsForType(2).size() == 1, 10000);
        RecyclerView trips = list(screen, 2);
        // rows measures and lays out the list first, because a RecyclerView that has not been laid
        // out has no child views to count.
        assertEquals(1, rows(trips));
        assertEquals("Kyoto Autumn", ((TextView) row(trips, 0).findViewById(R.id.collectionTitle)).getText().toString());
        // Moves the clock 2 s so the screen's one-second tap guard does not drop the click.
        pastClickGuard();
        row(trips, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), open.getComponent().getClassName());
        // open it and go back once its first sync is in: the affiliates refresh 8 s on must not run on the closed screen
        ActivityController<TripActivity> tripScreen = Robolectric.buildActivity(TripActivity.class, open).setup();
        // Waits for the first trip poll to finish before tearing the screen down, so no poll is
        // still in flight when it closes.
        AppTestSupport.idleUntilPolled(tripScreen.get());
        tripScreen.pause().stop().destroy();
        // Running 9 s of delayed main-looper work takes the clock past the 8 s refresh, so a task
        // that the destroyed screen left posted would run now and fail here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));

        // add a place: search, pick the result, add it in place detail
        screen.findViewById(R.id.addPlace).performClick();
        SearchPlaceActivity search = next(screen, SearchPlaceActivity.class);
        ((SearchView) search.findViewById(R.id.search)).setQuery("Tokyo Skytree", true);
        RecyclerView results = search.findViewById(R.id.searchresult_recycler_view);
        AppTestSupport.idleUntil(() -> results.getAdapter().getItemCount() > 0, 10000);
        pastClickGuard();
        row(results, 0).performClick();
        PlaceDetailActivity detail = next(search, PlaceDetailActivity.class);
        TextView name = detail.findViewById(R.id.placeName);
        AppTestSupport.idleUntil(() -> name.getText().toString().equals("Tokyo Skytree"), 10000);
        pastClickGuard();
        detail.findViewById(R.id.actionButton).performClick();
        AppTestSupport.idleUntil(detail::isFinishing, 10000);
        // The activities are built separately, so results are not passed between them
        // automatically: detail's result goes to search, and then search's result goes to the
        // collection screen. Each getNextStartedActivityForResult gives back the request that
        // started the child.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(search.isFinishing());
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        RecyclerView places = list(screen, 3);
        assertEquals(1, rows(places));
        Collections place = lab().getMyCollectionsForType(3).get(0);
        assertEquals("Tokyo Skytree", place.getTitle());
        // The server now holds 2 entries: the collected trip and the new place.
        assertEquals(2, server().size());

        // delete it: swipe menu's delete, confirm
        pastClickGuard();
        row(places, 0).findViewById(R.id.deleteCollection).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> lab().getMyCollectionsForType(3).isEmpty(), 10000);
        // The tip view is a sibling of the list inside the page and becomes visible once the place
        // list is empty.
        assertEquals(View.VISIBLE, ((View) places.getParent()).findViewById(R.id.tipConstraint).getVisibility());
        List<Collections> left = server();
        assertEquals(1, left.size());
        assertEquals(trip.getTripNo(), left.get(0).getTripNo());
    }

    /** The list of the collection tab of that type (2 trips, 3 places). */
    static RecyclerView list(CollectionActivity screen, int type) {
        // Takes the first fragment as the tab holder whose child fragments are the pages, so the
        // first fragment must be that holder.
        Fragment tab = screen.getSupportFragmentManager().getFragments().get(0);
        for (Fragment page : tab.getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("collectionType") == type) {
                return page.getView().findViewById(R.id.collection_recycler_view);
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    /** The account's collections as the server lists them to any install (all, from the start). */
    static List<Collections> server() {
        UserProfile me = UserProfile.get(context());
        // A blocking call on the test thread, using the account number and digest that signUp
        // stored.
        return AppTestSupport.service().getCollection(me.getUserNo(), "0", new GeneralRequest(me.getUserNo(), me.getDigest())).blockingFirst();
    }
}
