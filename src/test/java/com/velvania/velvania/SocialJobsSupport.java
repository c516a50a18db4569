package com.velvania.velvania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.model.network.AddFriendServerRequest;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.CreateTripThruServerRequest;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GetMyProfileUpdateRequest;
import com.velvania.velvania.model.network.MsgResponse;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Helpers of the mail, friends, profile and photo tests: accounts, HomeActivity's More tab and the screens it leads to. */
final class SocialJobsSupport {
    private SocialJobsSupport() {}

    /** An account on the backend stand-in: its login id and, after sign-up, its number and digest. */
    static final class Account {
        final String id;
        final String name;
        int no;
        String digest;

        Account(String name) {
            this.name = name;
            this.id = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@example.com";
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void start() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        MyApplication.wasInBackground = true;
    }

    /** Registers (or signs in again, same password) and keeps the account signed in on this install. */
    static Account signIn(Account account) {
        account.no = AppTestSupport.signUp(context(), account.id, account.name);
        account.digest = UserProfile.get(context()).getDigest();
        return account;
    }

    static Account signUp(String name) {
        return signIn(new Account(name));
    }

    /** Signs out as HomeActivity.signOut does (profile and all tables wiped) and signs the other account in. */
    static void switchTo(Account account) {
        UserProfile.get(context()).deleteUserProfile();
        ModelLab.get(context()).deleteAllData();
        signIn(account);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock pass the screens' 1 s double-tap guard. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        AppTestSupport.idleUntil(condition, 15000);
    }

    static void queueSent() throws InterruptedException {
        idle(); // a dialog button's listener runs through the main looper
        waitFor(() -> !ModelLab.get(context()).anyRecordInServerQueue());
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Closes the test's screens: an answer that comes after the test then finds them gone, not still showing. */
    static void closeScreens() {
        screens.forEach(c -> c.pause().stop().destroy());
        screens.clear();
    }

    /** HomeActivity, More tab selected. */
    static HomeActivity home() {
        HomeActivity home = shown(Robolectric.buildActivity(HomeActivity.class)).get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        idle();
        return home;
    }

    /** Clicks an entry of the More tab and starts the screen it asks for. */
    static <T extends Activity> T fromMore(HomeActivity home, int entryId, Class<T> type) {
        pause();
        home.moreFragment.getView().findViewById(entryId).performClick();
        return next(home, type);
    }

    /** Starts the activity the given one asked for last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return shown(Robolectric.buildActivity(type, intent)).get();
    }

    private static <T extends Activity> ActivityController<T> shown(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup();
    }

    /** Hands a finished screen's result back to the one that started it. */
    static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }


    /** Makes two accounts friends on the backend, as an accepted friend request does there. */
    static void befriend(Account a, Account b) {
        AppTestSupport.service().addFriend(1, a.no, b.no, new AddFriendServerRequest(1, 1, b.no, a.no, a.digest)).blockingFirst();
    }

    /** A public trip of the signed-in account, made on the backend (as the queue's createTripThruServer does). */
    static void serverTrip(String name) {
        Trips trip = new Trips();
        trip.setTripNo(-1);
        trip.setTripName(name);
        trip.setNumberDays(2);
        trip.setTripStatus(ModelConstants.TripStatus_Planning);
        trip.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
        trip.setLeaderNo(UserProfile.get(context()).getUserNo());
        AppTestSupport.service().createTripAndInvitation(new CreateTripThruServerRequest(trip, new ArrayList<>(), new ArrayList<>(),
                new ArrayList<>(), context())).blockingFirst();
    }

    /** The account's friend numbers as the backend keeps them ("n;n;"). */
    static String serverFriends(Account account) {
        return serverUser(account, "friends");
    }

    /** The numbers of the users the account follows (kept in its "followers"). */
    static String serverFollowing(Account account) {
        return serverUser(account, "followers");
    }

    static String serverUser(Account account, String field) {
        return AppTestSupport.service().getMyProfileUpdate(new GetMyProfileUpdateRequest(account.no, account.digest, "0", "0"))
                .blockingFirst().user.get(field).getAsString();
    }

    /** The account's mails as the backend hands them to it. */
    static List<MsgResponse> serverMsgs(Account account) {
        return AppTestSupport.service().getMsgAndRecipients(account.no, "0", new GeneralRequest(account.no, account.digest)).blockingFirst();
    }
}
