/*
 * Covers the rules and error answers behind trip jobs. These include invite links and QR lookups
 * at cold start, for an unknown code, for the user's own trip, and after the home screen has gone.
 * They also include a title required on save, a leader with other mates blocked from deleting, QR
 * and share-link requests for a trip the server has not received, and the copy action on a trip
 * not fully downloaded. unsentTrip builds the not-yet-sent case: it writes a trip only to the
 * local store and the profile's trip list, and never queues it.
 */
package com.velvania.velvania;

import static com.velvania.velvania.TripJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules, branches and error answers the trip jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsRulesTest {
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

    /** A trip made on this install that the server has not got yet (its create is still queued). */
    private Trips unsentTrip(int privacy) {
        // Like syncedTrip, this gives the trip a local number from getUid. Unlike syncedTrip, it
        // never calls queueTrip, so the server has no record of the trip.
        UserProfile me = UserProfile.get(context);
        Trips trip = new Trips();
        trip.setTripNo(me.getUid());
        trip.setTripName("Unsent");
        trip.setLeaderNo(me.getUserNo());
        trip.setNumberDays(2);
        trip.setCoEdit(0);
        trip.setDistanceUnit(0);
        trip.setPrivacyLevel(privacy);
        trip.setCoverPhoto("tripCoverPhoto2");
        lab.addOrUpdateTrip(trip);
        MyProfile profile = lab.getMyInfo();
        // The profile's trip list holds numbers each followed by ";". Writing this trip's number
        // there makes the app treat it as one of mine.
        profile.setTrips(trip.getTripNo() + ";");
        lab.updateMyProfile(profile);
        return trip;
    }

    @Test
    public void inviteLinkAtColdStartIsKeptUntilTheTabIsShownAndAJoinedMateCanOnlyLeave() throws Exception {
        // The array holds the leader's number, digest, QR invite code and trip number. The leader
        // has already been signed out and the local data wiped.
        String[] leader = leaderWithQrTrip("Cold start");
        int joiner = signUp(context, "Linked");
        // Home is launched with the invite link as its ACTION_VIEW data and no tab chosen.
        // joinAndCheck then waits for the join dialog that the link brings up.
        HomeActivity home = myTrips("velvania://invite/" + leader[2]);
        joinAndCheck(home, leader, joiner);

        int tripNo = Integer.parseInt(leader[3]);
        NewTripActivity screen = tripScreen(NewTripFragment.TRIPPROFILE, tripNo);
        // As a joined mate rather than the leader, the user cannot edit the title or the QR
        // switch.
        assertFalse(screen.findViewById(R.id.tripTitle).isEnabled());
        assertFalse(screen.findViewById(R.id.showQRSwitch).isEnabled());
        // For a mate, deleting means leaving. The trip goes from the local list, and after sync
        // each of the joiner's mate rows in the leader's server copy must be marked deleted.
        shadowOf(screen).clickMenuItem(R.id.deleteTrip);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(lab.getMyTrips().isEmpty());
        synced(context);
        Trips trip = AppTestSupport.service().getSimpleTripList("", new GeneralRequest(Integer.parseInt(leader[0]), leader[1])).blockingFirst()
                .stream().filter(t -> t.getTripNo() == tripNo).findFirst().get();
        assertTrue(trip.mates.stream().filter(m -> m.getInviteeNo() == joiner).allMatch(m -> m.getDelete() == 1));
    }

    @Test
    public void unknownInviteShowsTripNotFound() throws Exception {
        signUp(context, "Stray");
        // An invite whose qr code is unknown to the server must bring up the trip-not-found
        // message and join nothing.
        myTrips("velvania://invite/" + AppTestSupport.BACKEND.baseUrl() + "join?qr=unknown");
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(context.getString(R.string.TRIPWALL_JoinQRInvite_TripNotFound_Detail), dialogMessage());
        assertTrue(lab.getMyTrips().isEmpty());
    }

    @Test
    public void scanningTheCodeOfMyOwnTripSaysAlreadyJoined() throws Exception {
        signUp(context, "Own scanner");
        Trips trip = syncedTrip(context, "Mine", 2, ModelConstants.TripPrivacyLevel_TripMate);
        // Turns the QR invite on directly at the server (the last argument 1) and reads back the
        // code to scan.
        String qr = AppTestSupport.service().onOffQRTripInvite(new com.velvania.velvania.model.network.AllowQRCodeInviteRequest(
                UserProfile.get(context).getUserNo(), UserProfile.get(context).getDigest(), trip.getTripNo(), 1)).blockingFirst().qrTripInvite;
        HomeActivity home = myTrips(null);
        // Scanning the user's own trip code: the first dialog is confirmed, then the
        // already-joined message must follow. The trip still has exactly one mate, the leader.
        home.mMyTripsTabFragment.queryTripInfoWithQR(qr);
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.idleUntil(() -> context.getString(R.string.TRIPWALL_QRInvite_AlreadyJoin).equals(dialogMessage()), 10000);
        assertEquals(1, lab.tripMateCount(trip.getTripNo()).size());
    }

    @Test
    public void homeClosedBeforeTheInviteLookupAnswersTakesNoAnswer() throws Exception {
        String[] leader = leaderWithQrTrip("Closed early");
        signUp(context, "Closer");
        // Built through a controller so that the test can destroy the activity before the lookup
        // answers.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        AppTestSupport.idleUntil(() -> home.mMyTripsTabFragment.upComingTripFragment.getView() != null, 10000);
        List<Throwable> crashes = new ArrayList<>();
        // With a TestScheduler as the io scheduler, the lookup waits until triggerActions. Any
        // error RxJava cannot deliver goes to the crashes list instead of being thrown.
        TestScheduler network = new TestScheduler();
        try {
            RxJavaPlugins.setErrorHandler(crashes::add);
            RxJavaPlugins.setIoSchedulerHandler(scheduler -> network); // the lookup leaves once the screen is gone
            home.mMyTripsTabFragment.queryTripInfoWithQR(leader[2]);
            // The screen is destroyed before the queued lookup runs, so its answer arrives with no
            // screen left to take it.
            controller.pause().stop().destroy();
            network.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Resets in finally, so the replaced scheduler and error handler do not carry into
            // later tests even when a step throws.
            RxJavaPlugins.reset();
        }
        // Comparing with an empty list makes a failure print every collected throwable.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void aNewTripNeedsATitle() throws Exception {
        signUp(context, "No title");
        HomeActivity home = myTrips(null);
        tap(upcoming(home, R.id.startPlanButton));
        NewTripActivity screen = nextTripScreen(home);
        // A title of spaces counts as missing. The screen stays open, the title background turns
        // red, and nothing is stored or queued.
        setTitle(screen, "   ");
        tap(screen.findViewById(R.id.saveTrip));
        assertFalse(screen.isFinishing());
        assertEquals(context.getColor(R.color.MapRed),
                ((ColorDrawable) screen.findViewById(R.id.tripTitle).getBackground()).getColor());
        assertTrue(lab.getMyTrips().isEmpty());
        assertFalse(lab.anyRecordInServerQueue());
    }

    @Test
    public void aLeaderWithOtherMatesCannotDeleteTheTrip() throws Exception {
        signUp(context, "Busy leader");
        Trips trip = syncedTrip(context, "Crowded", 2, ModelConstants.TripPrivacyLevel_TripMate);
        TripMates other = new TripMates();
        other.setTripNo(trip.getTripNo());
        other.setMateNo(99999);
        other.setInviteeNo(99999);
        other.setInviteeName("Other");
        other.setRespond(ModelConstants.TripMatesRespond_YES);
        // A second mate who has answered YES makes the leader no longer alone on the trip.
        lab.addOrUpdateTripMates(other); // as a sync brings a mate who joined
        NewTripActivity screen = tripScreen(NewTripFragment.TRIPPROFILE, trip.getTripNo());
        shadowOf(screen).clickMenuItem(R.id.deleteTrip);
        // The leader gets the cannot-delete message. Confirming it leaves the screen open, keeps
        // the trip and queues nothing.
        assertEquals(context.getString(R.string.TripMate_CannotDeleteLeader), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        assertEquals(1, lab.getMyTrips().size());
        assertFalse(lab.anyRecordInServerQueue());
    }

    @Test
    public void qrInviteOfATripTheServerHasNotGotShowsTheServersError() throws Exception {
        signUp(context, "Early qr");
        Trips trip = unsentTrip(ModelConstants.TripPrivacyLevel_TripMate);
        NewTripActivity screen = tripScreen(NewTripFragment.TRIPPROFILE, trip.getTripNo());
        // For a trip the server does not know, turning QR on must show the server's
        // trip-not-exists error. No code is stored and the show-QR menu item stays hidden.
        tap(screen.findViewById(R.id.showQRSwitch));
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(context.getString(R.string.TripProfile_QRInvite_TripNotExists_Detail), dialogMessage());
        assertNull(lab.getTripByTripNo(trip.getTripNo()).getQrInvite());
        assertFalse(screen.getShowQRCode().isVisible());
    }

    @Test
    public void refusedShareLinkOffersToRetry() throws Exception {
        signUp(context, "Early link");
        Trips trip = unsentTrip(ModelConstants.TripPrivacyLevel_Public);
        NewTripActivity screen = tripScreen(NewTripFragment.TRIPPROFILE, trip.getTripNo());
        TextView link = screen.findViewById(R.id.shareUriButton);
        tap(link);
        // A refused share-link request turns the button's text into the request-error string, so
        // tapping it again retries. No share address is stored.
        AppTestSupport.idleUntil(() -> context.getString(R.string.TripProfile_ShareUri_RequestError).equals(link.getText().toString()), 10000);
        assertNull(lab.getTripByTripNo(trip.getTripNo()).getShareUri());
    }

    @Test
    public void shareAndCopyFromMyTripsAskToOpenTheTripFirst() throws Exception {
        signUp(context, "Not synced");
        // syncedTrip leaves tripAllDataLastSync unset, which TripJobsTest sets to mark a trip as
        // opened. The copy action on rightLayout must therefore ask for the full download and
        // start no activity.
        syncedTrip(context, "Half", 2, ModelConstants.TripPrivacyLevel_Public);
        HomeActivity home = myTrips(null);
        tap(row(home).findViewById(R.id.rightLayout));
        assertEquals(context.getString(R.string.TRIPWALL_FULLITINERARYNEEDSDOWNLOAD), dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
