/*
 * Walks a new seller through choosing which trips the seller profile shows, then checks the choice
 * in two places. The trip is picked in PickTripsActivity and saved when a back press closes the
 * screen. The test first reads the local Seller row, then waits for the profile upload to finish,
 * then fetches the same profile from the server service.
 */
package com.velvania.velvania;

import static com.velvania.velvania.CouponJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.utils.UserProfile;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A seller picks the trips its profile shows; saved with sellerProfile/updateSellerInfo. */
@RunWith(RobolectricTestRunner.class)
public class CouponShowcaseTripsTest {

    @Test
    public void sellerPicksShowcaseTripsAndTheProfileShowsThem() throws Exception {
        int me = start("Tour Seller");
        Trips trip = newTrip("Taipei Food Walk");
        home();
        // The showcase trips entry is opened from the seller's More screen, and the activity that
        // starts is returned as a PickTripsActivity.
        PickTripsActivity pick = fromMore(becomeSeller(), R.id.showcaseTripsLayout, PickTripsActivity.class);
        RecyclerView trips = pick.findViewById(R.id.motrips_recycler_view);
        // Only one row is expected, the trip made above, so row 0 is that trip.
        assertEquals(1, rows(trips));
        row(trips, 0).performClick();
        // Both the down and the up key events are sent so the activity gets a complete back press,
        // after which it must be finishing.
        pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pick.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(pick.isFinishing());

        Seller local = lab().getSellerBySellerUserNo(me);
        // moTrips holds JSON array text, and the "no" field of its first object must equal the
        // picked trip's number.
        assertEquals(trip.getTripNo().intValue(), new JSONArray(local.getMoTrips()).getJSONObject(0).getInt("no"));
        // Polls for up to 10 s until getModifyingSellerProfile returns an empty string, before the
        // server is asked.
        AppTestSupport.idleUntil(() -> UserProfile.get(context()).getModifyingSellerProfile().equals(""), 10000);
        // the profile as any account gets it from the server
        UserProfile profile = UserProfile.get(context());
        Seller shown = AppTestSupport.service().getProfileAndTrips(me, new GeneralRequest(profile.getUserNo(), profile.getDigest())).blockingFirst().seller;
        // Local and server moTrips texts must match exactly, not just name the same trip.
        assertEquals(local.getMoTrips(), shown.getMoTrips());
    }
}
