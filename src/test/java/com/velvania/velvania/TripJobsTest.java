/*
 * Runs each main trip job from the signed-in home screen through to the server. The jobs are
 * listing with a later incremental refresh, creating, shortening, copying, deleting, sharing,
 * collecting, turning QR invites on and off, and joining by a scanned code. Screens are built with
 * Robolectric, and results are handed back by hand through save, returnTo or receiveResult,
 * because built activities do not pass results to each other on their own. After each local step,
 * synced waits for the server queue to empty, and only then does the test compare the local store
 * with what getTripInfo or getSimpleTripList return.
 */
package com.velvania.velvania;

import static com.velvania.velvania.TripJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The trip jobs, each started from the signed-in home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {
    /**
     * Reassigned in setUp after start() on every test, so lab always belongs to the current test's
     * state.
     */
    private Context context;
    private ModelLab lab;

    @Before
    public void setUp() throws Exception {
        context = start();
        lab = ModelLab.get(context);
    }

    @Test
    public void myTripsListsTheServersTripsFirstInFullThenTheChangedOnes() throws Exception {
        signUp(context, "Lister");
        Trips trip = syncedTrip(context, "Lisbon", 3, ModelConstants.TripPrivacyLevel_TripMate);
        // Dropping only the local copy makes the home screen fetch the whole trip from the server
        // on first visit.
        lab.deleteTripsAndRelated(trip.getTripNo(), false); // listed in my profile, not yet on this install

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
        HomeActivity home = controller.setup().get();
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // The trip starts today, so once fetched it must show as the single row of the upcoming
        // list.
        AppTestSupport.idleUntil(() -> home.mMyTripsTabFragment.upComingTripFragment.getView() != null && rows(home) == 1, 10000);
        assertEquals("Lisbon", lab.getTripByTripNo(trip.getTripNo()).getTripName());
        assertEquals(1, lab.getTripMatesByTripNo(trip.getTripNo()).size());
        // The profile is marked as trip-synced once that first full fetch has run.
        assertTrue(UserProfile.get(context).isSyncedTrip());
        View card = row(home); // not shared, saved or copied yet
        // With nothing shared, saved or copied, each counter shows its label word. Joining the
        // three texts with "|" lets a single assert cover all of them.
        assertEquals("Share|Save|Copy", ((TextView) card.findViewById(R.id.shareCount)).getText() + "|"
                + ((TextView) card.findViewById(R.id.collectCount)).getText() + "|" + ((TextView) card.findViewById(R.id.copyCount)).getText());

        // renamed and moved into the past on another device: the next visit fetches the trips changed since the last one
        Bundle rename = new Bundle();
        rename.putInt("tripNo", trip.getTripNo());
        rename.putString("tripName", "Lisbon and Porto");
        rename.putString("tripFromDate", "2020-05-01 00:00:00");
        rename.putString("tripToDate", "2020-05-03 00:00:00");
        Bundle message = new Bundle();
        message.putString("selector", "updateTripInfoAtServer:");
        message.putBundle("data", rename);
        // The rename and the past dates go to the server through ServerComm's queue, with the
        // selector naming the server call. The local trip is not edited, so only the refresh can
        // bring the change back.
        ServerComm.get(context).saveDataAndSend(message);
        synced(context);
        // Pausing and resuming the home screen triggers the fetch of trips changed since the last
        // visit. The 2020 dates put the trip in the past, so the upcoming list drops to 0 rows and
        // the past list shows 1.
        controller.pause().resume();
        AppTestSupport.idleUntil(() -> "Lisbon and Porto".equals(lab.getTripByTripNo(trip.getTripNo()).getTripName()), 10000);
        assertEquals(0, rows(home));
        assertEquals(1, ((RecyclerView) home.mMyTripsTabFragment.pastTripFragment.getView()
                .findViewById(R.id.fragment_mytrips_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void newTripIsListedAtOnceThenRenumberedByTheServer() throws Exception {
        signUp(context, "Creator");
        HomeActivity home = myTrips(null);
        // tap first moves the clock 6 s forward so the button's double-tap guard lets the click
        // through.
        tap(upcoming(home, R.id.startPlanButton));
        NewTripActivity screen = nextTripScreen(home);
        ImageView cover = screen.findViewById(R.id.tripCoverPhoto); // one of the ten stock covers
        // The cover's resource entry name must be "tripcoverphoto" followed by one digit.
        assertTrue(context.getResources().getResourceEntryName(shadowOf(cover.getDrawable()).getCreatedFromResId()).matches("tripcoverphoto\\d"));
        setTitle(screen, "Kyoto in spring");
        ((EditText) screen.findViewById(R.id.tripNote)).setText("temples");
        ((RadioButton) screen.findViewById(R.id.distanceMile)).setChecked(true);
        ((Switch) screen.findViewById(R.id.coeditSwitch)).setChecked(true);
        ((Switch) screen.findViewById(R.id.signupSwitch)).setChecked(true); // public, others may sign up
        save(home, screen);
        assertTrue(screen.isFinishing());

        assertEquals(1, rows(home));
        // Before sync the trip carries a negative local number, and afterwards the server's
        // positive one. The list still has one row, so renumbering replaces the trip rather than
        // adding a second.
        assertTrue(onlyTrip(context).getTripNo() < 0);
        synced(context);
        Trips trip = onlyTrip(context);
        assertTrue(trip.getTripNo() > 0);
        GetTripInfoResponse server = server(context, trip.getTripNo());
        assertEquals("Kyoto in spring", server.trips.getTripName());
        // No dates were entered, so the three days checked here come from the new-trip screen's
        // own default span.
        assertEquals(3, server.trips.getNumberDays().intValue());
        // The mile radio button is stored as 1, the co-edit switch as 1, and the sign-up switch as
        // the public-allow-join privacy level.
        assertEquals(1, server.trips.getDistanceUnit().intValue());
        assertEquals(1, server.trips.getCoEdit().intValue());
        assertEquals("temples", server.trips.getDesc());
        assertEquals(ModelConstants.TripPrivacyLevel_PublicAllowJoin, server.trips.getPrivacyLevel());
        // The only mate is the creator, and the local mate number must equal the server's, showing
        // the mate was renumbered as well.
        assertEquals(1, server.mates.size());
        assertEquals(server.mates.get(0).getMateNo(), lab.getTripMatesByTripNo(trip.getTripNo()).get(0).getMateNo());
        assertEquals(1, rows(home));
    }

    @Test
    public void leaderShortensTheTripAndTheLaterDaysEventsGo() throws Exception {
        signUp(context, "Editor");
        // A three-day trip with one place and one event each on day 1 and day 3.
        Trips trip = syncedTrip(context, "Rome", 3, ModelConstants.TripPrivacyLevel_TripMate, 1, 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TripActivity tripScreen = AppTestSupport.idleUntilPolled(Robolectric.buildActivity(TripActivity.class, TripActivity.newIntent(context, trip.getTripNo())).setup().get());
        shadowOf(tripScreen).clickMenuItem(R.id.tripSetting);
        // The settings menu item starts the trip screen for result, and it is built from that very
        // intent.
        NewTripActivity screen = Robolectric.buildActivity(NewTripActivity.class, shadowOf(tripScreen).getNextStartedActivityForResult().intent).setup().get();
        setTitle(screen, "Rome, short");
        EditText start = screen.findViewById(R.id.startDate);
        ((EditText) screen.findViewById(R.id.endDate)).setText(start.getText());
        tap(screen.findViewById(R.id.saveTrip));
        // The result is handed back by hand so that TripActivity applies the new title.
        shadowOf(tripScreen).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Rome, short", tripScreen.getTitle().toString());

        List<TripEvents> events = lab.getTripEventsByTripNo(trip.getTripNo());
        assertEquals(1, events.size());
        assertEquals(0, lab.getTripPlacesByTripNo(trip.getTripNo()).stream().filter(p -> p.getPlannedDay() == 3).count());
        assertEquals(1, events.get(0).getDay().intValue());
        assertEquals(1, lab.getTripByTripNo(trip.getTripNo()).getNumberDays().intValue());
        synced(context);
        GetTripInfoResponse server = server(context, trip.getTripNo());
        assertEquals("Rome, short", server.trips.getTripName());
        assertEquals(1, server.trips.getNumberDays().intValue());
        // The server keeps removed events with a delete flag, so only events with the flag at 0
        // are counted.
        assertEquals(1, server.event.stream().filter(e -> e.getDelete() == 0).count());
    }

    @Test
    public void copyOfATripHasItsPlacesAndEventsUnderNewNumbers() throws Exception {
        signUp(context, "Copier");
        Trips trip = syncedTrip(context, "Oslo", 2, ModelConstants.TripPrivacyLevel_Public, 2);
        trip.setTripAllDataLastSync(trip.getTripCreatedDate()); // opened once: the trip screen synced all of it
        lab.updateTripWithLastSync(trip);
        HomeActivity home = myTrips(null);
        // rightLayout is the copy action. The dialog is confirmed, then the copy's trip screen is
        // saved back into home.
        tap(row(home).findViewById(R.id.rightLayout));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        save(home, nextTripScreen(home));

        assertEquals(2, rows(home));
        synced(context);
        // The copy is listed first, and the assert below expects its server number to be above the
        // original's.
        Trips copy = lab.getMyTrips().get(0);
        assertTrue(copy.getTripNo() > trip.getTripNo());
        GetTripInfoResponse server = server(context, copy.getTripNo());
        assertEquals(2, server.trips.getNumberDays().intValue());
        assertEquals(1, server.places.size());
        assertEquals(1, server.event.size());
        // The single event must point at the copy's single place, and the local place number must
        // equal the server's.
        assertEquals(server.places.get(0).getPlaceNo(), server.event.get(0).getPlaceNo());
        assertEquals(server.places.get(0).getPlaceNo(), lab.getTripPlacesByTripNo(copy.getTripNo()).get(0).getPlaceNo());
    }

    @Test
    public void aLeaderAloneDeletesTheTrip() throws Exception {
        signUp(context, "Deleter");
        Trips trip = syncedTrip(context, "Paris", 2, ModelConstants.TripPrivacyLevel_TripMate);
        HomeActivity home = myTrips(null);
        // tripProfile opens the trip's settings screen. A leader alone confirms the delete, and
        // the screen finishes with a result flagged as deleted.
        tap(row(home).findViewById(R.id.tripProfile));
        NewTripActivity screen = nextTripScreen(home);
        shadowOf(screen).clickMenuItem(R.id.deleteTrip);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertTrue(NewTripActivity.wasTripDeleted(shadowOf(screen).getResultIntent()));
        // Handing that result back lets the home screen drop the trip's row.
        returnTo(home, screen);

        assertEquals(0, rows(home));
        synced(context);
        UserProfile me = UserProfile.get(context);
        List<Trips> mine = AppTestSupport.service().getSimpleTripList("", new GeneralRequest(me.getUserNo(), me.getDigest())).blockingFirst();
        assertTrue(mine.stream().noneMatch(t -> t.getTripNo().equals(trip.getTripNo())));
    }

    @Test
    public void shareAsTextAndAsAPublicLinkOnTheClipboard() throws Exception {
        signUp(context, "Sharer");
        // The event on day 1 gives the itinerary a place named "Place on day 1", which the text
        // share must contain.
        Trips trip = syncedTrip(context, "Seoul", 2, ModelConstants.TripPrivacyLevel_TripMate, 1);
        trip.setTripAllDataLastSync(trip.getTripCreatedDate());
        lab.updateTripWithLastSync(trip);
        HomeActivity home = myTrips(null);
        // leftLayout is the text share, so it must start an ACTION_SEND intent.
        tap(row(home).findViewById(R.id.leftLayout));
        Intent text = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Place on day 1"));

        NewTripActivity screen = tripScreen(NewTripFragment.TRIPPROFILE, trip.getTripNo());
        // The trip is for trip mates only, so the first tap on the link button asks to make it
        // public. Once the link is stored, a second tap copies it to the clipboard.
        tap(screen.findViewById(R.id.shareUriButton));
        clickDialog(DialogInterface.BUTTON_POSITIVE); // make it public first
        AppTestSupport.idleUntil(() -> lab.getTripByTripNo(trip.getTripNo()).getShareUri() != null, 10000);
        tap(screen.findViewById(R.id.shareUriButton));
        String link = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link.startsWith("velvania://trip"));
        assertEquals(ModelConstants.TripPrivacyLevel_Public, lab.getTripByTripNo(trip.getTripNo()).getPrivacyLevel());
        assertEquals(ModelConstants.TripPrivacyLevel_Public, server(context, trip.getTripNo()).trips.getPrivacyLevel());
    }

    @Test
    public void collectATripFromMyTrips() throws Exception {
        int me = signUp(context, "Collector");
        Trips trip = syncedTrip(context, "Lima", 2, ModelConstants.TripPrivacyLevel_Public);
        HomeActivity home = myTrips(null);
        // middleLayout collects the trip. The collection of type 2 must then hold one entry, and
        // the server's collector list must begin with my number followed by ";".
        tap(row(home).findViewById(R.id.middleLayout));
        AppTestSupport.idleUntil(() -> lab.isTripCollected(trip.getTripNo()), 10000);
        assertEquals(1, lab.getMyCollectionsForType(2).size());
        assertTrue(server(context, trip.getTripNo()).trips.getCollectedUserNos().startsWith(me + ";"));
    }

    @Test
    public void qrInviteOnShowsTheCodeAndOffRemovesIt() throws Exception {
        signUp(context, "Qr Leader");
        Trips trip = syncedTrip(context, "Taipei", 2, ModelConstants.TripPrivacyLevel_TripMate);
        HomeActivity home = myTrips(null);
        tap(row(home).findViewById(R.id.tripProfile));
        NewTripActivity screen = nextTripScreen(home);
        Switch qr = screen.findViewById(R.id.showQRSwitch);
        // Switching QR on must store an invite code locally and on the server and show the show-QR
        // menu item. That item's screen must render the code as a bitmap.
        tap(qr);
        AppTestSupport.idleUntil(() -> lab.getTripByTripNo(trip.getTripNo()).getQrInvite() != null, 10000);
        assertTrue(screen.getShowQRCode().isVisible());
        assertNotNull(server(context, trip.getTripNo()).trips.getQrInvite());
        shadowOf(screen).clickMenuItem(R.id.showQRcode);
        Intent show = shadowOf(screen).getNextStartedActivity();
        ShowQRCodeActivity code = Robolectric.buildActivity(ShowQRCodeActivity.class, show).setup().get();
        assertTrue(((ImageView) code.findViewById(R.id.qrCodeImage)).getDrawable() instanceof BitmapDrawable);

        // A second tap switches QR off and must clear the code in both places and hide the menu
        // item.
        tap(qr);
        AppTestSupport.idleUntil(() -> lab.getTripByTripNo(trip.getTripNo()).getQrInvite() == null, 10000);
        assertTrue(!screen.getShowQRCode().isVisible());
        assertNull(server(context, trip.getTripNo()).trips.getQrInvite());
    }

    @Test
    public void scanningTheQrCodeJoinsTheTripAndTheLeaderSeesTheNewMate() throws Exception {
        String[] leader = leaderWithQrTrip("Hanoi");
        int joiner = signUp(context, "Joiner");
        // With camera permission granted, the scan button must start CaptureActivity for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = myTrips(null);
        tap(home.findViewById(R.id.qrscan));
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan result returns the leader's invite code in the QR_SCAN_RESULT extra, which
        // leads to the same join dialog as an invite link.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.QR_SCAN_RESULT, leader[2]));
        joinAndCheck(home, leader, joiner);
    }
}
