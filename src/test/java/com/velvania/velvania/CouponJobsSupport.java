package com.velvania.velvania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Collections;


/** Helpers of the collection, coupon and showcase-trip tests: a signed-in account, HomeActivity's More tab and the screens it leads to. */
final class CouponJobsSupport {
    private static ActivityController<HomeActivity> homeScreen;

    private CouponJobsSupport() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static ModelLab lab() {
        return ModelLab.get(context());
    }

    static int start(String name) throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        MyApplication.wasInBackground = true;
        return AppTestSupport.signUp(context(), name.replace(' ', '.') + System.nanoTime() + "@example.com", name);
    }

    /** HomeActivity with its More tab open; waits for the access token HomeActivity fetches at launch. */
    static HomeActivity home() throws Exception {
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        AppTestSupport.idleUntil(() -> UserProfile.get(home).getAccessToken() != null && home.moreFragment.getView() != null, 10000);
        return home;
    }

    /**
     * As the app turns an account into a seller: its first seller-profile save, then HomeActivity's profile sync;
     * the user then comes back to HomeActivity (paused and resumed), whose More tab shows the seller entries.
     */
    static HomeActivity becomeSeller() throws Exception {
        GeneralUtility.updateSellerInfo(context(), "moTrips", "[]");
        AppTestSupport.idleUntil(() -> lab().getSellerBySellerUserNo(UserProfile.get(context()).getUserNo()) != null, 10000);
        return homeScreen.pause().resume().get();
    }

    /** Starts the activity the given one asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T fromMore(HomeActivity home, int entryId, Class<T> type) {
        pastClickGuard();
        home.moreFragment.getView().findViewById(entryId).performClick();
        return next(home, type);
    }

    /** The screens drop a tap within a second of the last one; the test's taps come a second apart. */
    static void pastClickGuard() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    /** The row views a RecyclerView shows, laid out. */
    static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    static int rows(ViewGroup list) {
        row((RecyclerView) list, 0);
        return list.getChildCount();
    }

    /** A trip queued as NewTripFragment queues one (trip and the leader's own mate record), sent and renumbered. */
    static Trips newTrip(String name) throws Exception {
        UserProfile me = UserProfile.get(context());
        Trips trip = new Trips();
        trip.setTripNo(me.getUid());
        trip.setTripName(name);
        trip.setTripStatus(ModelConstants.TripStatus_Planning);
        trip.setLeaderNo(me.getUserNo());
        trip.setNumberDays(2);
        trip.setCoEdit(0);
        trip.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
        trip.setCoverPhoto("tripCoverPhoto1");
        trip.setTripFromDate("2027-03-01 00:00:00");
        trip.setTripToDate("2027-03-02 00:00:00");
        TripMates mate = new TripMates();
        mate.setTripNo(trip.getTripNo());
        mate.setMateNo(me.getUid());
        mate.setInviteeNo(me.getUserNo());
        mate.setInviteeName(me.getUserName());
        mate.setInvitorNo(me.getUserNo().toString());
        mate.setRespond(ModelConstants.TripMatesRespond_YES);
        mate.setMean(ModelConstants.TripMatesInvitationMean_MySelf);
        mate.setInviteeVolunteer(ModelConstants.TripMatesVolunteer_YES);
        NewTripWizardDataHelper wd = new NewTripWizardDataHelper();
        wd.setPlaces(new ArrayList<>());
        wd.setEvents(new ArrayList<>());
        wd.setMates(Collections.singletonList(mate));
        wd.setCoEdit(0);
        wd.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
        wd.setTripNote("");
        wd.setTripName(name);
        lab().addOrUpdateTrip(trip);
        lab().addOrUpdateTripMates(mate);
        int localNo = trip.getTripNo();
        ServerComm.get(context()).saveTripHelperAndCreateTrip("createTripThruServer:", trip, wd);
        AppTestSupport.idleUntil(() -> !lab().anyRecordInServerQueue(), 20000);
        return lab().getTripByTripNo(localNo);
    }

}
