package com.velvania.velvania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.AllowQRCodeInviteRequest;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Helpers of the trip-job tests: the signed-in home screen, its My trips tab and the trip screen. */
final class TripJobsSupport {
    private TripJobsSupport() {}

    static Context start() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        MyApplication.wasInBackground = true;
        return RuntimeEnvironment.getApplication();
    }

    static int signUp(Context context, String name) {
        return AppTestSupport.signUp(context, name.replace(' ', '.') + System.nanoTime() + "@example.com", name);
    }

    /** HomeActivity (signed in, optionally launched with a link) with the My trips tab chosen and its lists shown. */
    static HomeActivity myTrips(String link) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        if (link != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        if (link == null) {
            ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        }
        AppTestSupport.idleUntil(() -> home.mMyTripsTabFragment.upComingTripFragment != null
                && home.mMyTripsTabFragment.upComingTripFragment.getView() != null, 10000);
        return home;
    }

    static View upcoming(HomeActivity home, int id) {
        return home.mMyTripsTabFragment.upComingTripFragment.getView().findViewById(id);
    }

    static RecyclerView list(HomeActivity home) {
        return (RecyclerView) upcoming(home, R.id.fragment_mytrips_recycler_view);
    }

    static int rows(HomeActivity home) {
        return list(home).getAdapter().getItemCount();
    }

    /** The first row of the upcoming list, laid out. */
    static View row(HomeActivity home) {
        RecyclerView list = list(home);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(0);
    }

    /** The trip screen the last click of a fragment in home started. */
    static NewTripActivity nextTripScreen(HomeActivity home) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(started);
        return Robolectric.buildActivity(NewTripActivity.class, started.intent).setup().get();
    }

    static NewTripActivity tripScreen(int type, int tripNo) {
        return Robolectric.buildActivity(NewTripActivity.class,
                NewTripActivity.newIntent(RuntimeEnvironment.getApplication(), type, tripNo)).setup().get();
    }

    /** Saves the trip screen and hands its result back to the home screen, as Android does. */
    static void save(HomeActivity home, NewTripActivity screen) {
        tap(screen.findViewById(R.id.saveTrip));
        returnTo(home, screen);
    }

    static void returnTo(HomeActivity home, NewTripActivity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(home).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    static void setTitle(NewTripActivity screen, String title) {
        ((EditText) screen.findViewById(R.id.tripTitle)).setText(title);
    }

    /** Waits until the server queue is empty: queued changes have reached the backend. */
    static void synced(Context context) throws InterruptedException {
        AppTestSupport.idleUntil(() -> !ModelLab.get(context).anyRecordInServerQueue(), 20000);
    }

    static Trips onlyTrip(Context context) {
        return ModelLab.get(context).getMyTrips().get(0);
    }

    /** A tap after the screens' double-tap guards (1 s, 5 s on save) have passed. */
    static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialog(int button) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }


    /** The whole trip as the backend holds it for the signed-in account. */
    static GetTripInfoResponse server(Context context, int tripNo) {
        UserProfile me = UserProfile.get(context);
        String body = "{\"userNo\":" + me.getUserNo() + ",\"digest\":\"" + me.getDigest() + "\"}";
        return AppTestSupport.service().getTripInfo(tripNo, "0", RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst();
    }

    /**
     * A trip of mine made on this install as the app makes one (local numbers, then the server queue), starting today,
     * with a place planned on each of the given days; returns it once the server has numbered it.
     */
    static Trips syncedTrip(Context context, String name, int days, int privacy, int... eventDays) throws Exception {
        UserProfile me = UserProfile.get(context);
        ModelLab lab = ModelLab.get(context);
        Calendar day = Calendar.getInstance();
        Trips trip = new Trips();
        trip.setTripNo(me.getUid());
        trip.setTripName(name);
        trip.setTripCreatedDate(GeneralUtility.getGMTDateTimeFormatter().format(day.getTime()));
        trip.setTripStatus(ModelConstants.TripStatus_Planning);
        trip.setLeaderNo(me.getUserNo());
        trip.setNumberDays(days);
        trip.setCoEdit(0);
        trip.setDistanceUnit(0);
        trip.setPrivacyLevel(privacy);
        trip.setCoverPhoto("tripCoverPhoto1");
        String today = GeneralUtility.getGMTDateFormatter().format(day.getTime());
        trip.setTripFromDate(today + " 00:00:00");
        day.add(Calendar.DATE, days - 1);
        trip.setTripToDate(GeneralUtility.getGMTDateFormatter().format(day.getTime()) + " 00:00:00");
        NewTripWizardDataHelper wd = new NewTripWizardDataHelper();
        for (int d : eventDays) {
            TripPlaces place = new TripPlaces();
            place.setPlaceNo(me.getUid());
            place.setTripNo(trip.getTripNo());
            place.setPlaceName("Place on day " + d);
            place.setPlannedDay(d);
            place.setClonedParentPlaceNo(-1);
            lab.addOrUpdateTripPlaces(place);
            wd.addPlace(place);
            TripEvents event = new TripEvents();
            event.setEventNo(me.getUid());
            event.setTripNo(trip.getTripNo());
            event.setPlaceNo(place.getPlaceNo());
            event.setDay(d);
            event.setOrder(1);
            lab.addOrUpdateTripEvents(event);
            wd.addEvent(event);
        }
        AppTestSupport.queueTrip(context, trip, wd);
        synced(context);
        return lab.getTripByTripNo(trip.getTripNo());
    }

    /**
     * A leader who made a trip on this install and turned its QR invite on, then signed out (as HomeActivity.signOut
     * wipes the install); returns {leaderNo, digest, qrInvite, tripNo}.
     */
    static String[] leaderWithQrTrip(String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int leader = signUp(context, "Leader");
        UserProfile me = UserProfile.get(context);
        Trips trip = syncedTrip(context, name, 2, ModelConstants.TripPrivacyLevel_TripMate);
        String qr = AppTestSupport.service().onOffQRTripInvite(new AllowQRCodeInviteRequest(leader, me.getDigest(), trip.getTripNo(), 1))
                .blockingFirst().qrTripInvite;
        String[] out = {String.valueOf(leader), me.getDigest(), qr, String.valueOf(trip.getTripNo())};
        me.deleteUserProfile();
        ModelLab.get(context).deleteAllData();
        return out;
    }

    /** Confirms the join dialog; the trip is then in my trips, and the leader's next sync shows me as a mate. */
    static void joinAndCheck(HomeActivity home, String[] leader, int joiner) throws Exception {
        int tripNo = Integer.parseInt(leader[3]);
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
        assertEquals(home.getString(R.string.TRIPWALL_JOINTRIPTITLE), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ModelLab lab = ModelLab.get(home);
        AppTestSupport.idleUntil(() -> lab.getMyTrips().size() == 1, 10000);
        assertEquals(tripNo, lab.getMyTrips().get(0).getTripNo().intValue());
        assertEquals(2, lab.tripMateCount(tripNo).size());
        assertEquals(1, rows(home));

        List<Trips> leaders = AppTestSupport.service().getSimpleTripList("", new GeneralRequest(Integer.parseInt(leader[0]), leader[1])).blockingFirst();
        Trips trip = leaders.stream().filter(t -> t.getTripNo() == tripNo).findFirst().get();
        assertTrue(trip.mates.stream().anyMatch(m -> m.getInviteeNo() == joiner && ModelConstants.TripMatesRespond_YES.equals(m.getRespond())));
    }
}
