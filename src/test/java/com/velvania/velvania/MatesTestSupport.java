package com.velvania.velvania;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.model.network.UserLoginRequest;
import com.velvania.velvania.model.register.LoginResponse;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Helpers for the Mates*Test tests: accounts on one install, a trip made as the app makes it. */
final class MatesTestSupport {
    final Context context;

    MatesTestSupport(Context context) {
        this.context = context;
        MyApplication.wasInBackground = true;
    }

    static final class Account {
        int userNo;
        String digest;
        String name;
        String email;
    }

    ModelLab lab() {
        return ModelLab.get(context);
    }

    UserProfile profile() {
        return UserProfile.get(context);
    }

    /** A new account, signed in on a wiped install (as after HomeActivity.signOut()). */
    Account signUp(String name) {
        wipe();
        Account a = new Account();
        a.name = name;
        a.email = name.toLowerCase() + System.nanoTime() + "@example.com";
        a.userNo = AppTestSupport.signUp(context, a.email, name);
        a.digest = profile().getDigest();
        return a;
    }

    /** Signs out (HomeActivity.signOut wipes prefs and tables) and logs in as account a, as LoginViewFragment does. */
    void switchTo(Account a) throws Exception {
        queueIdle();
        wipe();
        LoginResponse r = AppTestSupport.service().loginUser(new UserLoginRequest(a.email, "secret1", "", 1)).blockingFirst();
        UserProfile p = profile();
        p.setUserNo(r.user.getUserNo());
        p.setDigest(r.digest);
        p.setUserName(r.user.getName());
        p.setSyncedTrip(false);
        p.setRegistered(true);
        p.setLogined(true);
        lab().addOrUpdateMyProfile(r.user);
    }

    private void wipe() {
        profile().deleteUserProfile();
        lab().deleteAllData();
    }

    void queueIdle() throws Exception {
        AppTestSupport.idleUntil(() -> !lab().anyRecordInServerQueue(), 20000);
    }

    /** Lets the screens' 1 s double-click guard pass (and runs what the main looper has due). */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Clicks a view of the dialog shown last (bottom sheets). */
    static void clickInDialog(int id) {
        tick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** HomeActivity as the launcher starts it; its first poll (messages, my profile) runs at once. */
    HomeActivity home() {
        return started(Robolectric.buildActivity(HomeActivity.class).setup());
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Keeps the screen to close it after the test (its receivers stay registered with the process-wide LocalBroadcastManager). */
    <T extends Activity> T started(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.get();
    }

    void closeScreens() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    /** A trip queued as NewTripFragment queues a new one (one place in Taipei, me as leader); returns its server number. */
    int newTrip(String name) throws Exception {
        UserProfile p = profile();
        Trips trip = new Trips();
        trip.setTripNo(p.getUid());
        trip.setTripName(name);
        trip.setTripStatus(ModelConstants.TripStatus_Planning);
        trip.setLeaderNo(p.getUserNo());
        trip.setNumberDays(2);
        trip.setCoEdit(0);
        trip.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
        trip.setCoverPhoto("tripCoverPhoto1");
        NewTripWizardDataHelper wd = new NewTripWizardDataHelper();
        TripPlaces place = new TripPlaces();
        place.setPlaceNo(p.getUid());
        place.setTripNo(trip.getTripNo());
        place.setPlaceName("Taipei 101");
        place.setCountry("TW");
        place.setPlannedDay(0);
        place.setClonedParentPlaceNo(-1);
        lab().addOrUpdateTripPlaces(place);
        wd.addPlace(place);
        int local = trip.getTripNo();
        AppTestSupport.queueTrip(context, trip, wd);
        queueIdle();
        return lab().getTripByTripNo(local).getTripNo();
    }

    /** A friend request to another user, queued as FriendFragment's add button does. */
    void sendFriendRequest(Account to) throws Exception {
        UserProfile p = profile();
        Msg msg = new Msg();
        msg.setTitle(p.getUserName() + " asks to be friends");
        msg.setContent("");
        msg.setReceiverNames(to.name);
        msg.setReceiverNos(String.valueOf(to.userNo));
        msg.setSenderName(p.getUserName());
        msg.setSenderNo(p.getUserNo());
        msg.setSentTime(GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
        msg.setMsgType(ModelConstants.MsgType_FriendRequest);
        msg.setMsgData(p.getUserNo());
        msg.setMsgNo(p.getUid());
        lab().addOrUpdateMsg(msg);
        Bundle args = new Bundle();
        args.putString("selector", "sendMsgToServer:");
        args.putString("dataTable", "Msg");
        ServerComm.get(context).saveDataDBRecAndSend(args, msg);
        queueIdle();
    }

    /** Makes friends with another user as NotificationFragment.acceptFriendRequest does. */
    void befriend(Account other) throws Exception {
        Bundle data = new Bundle();
        data.putInt("action", 1);
        data.putInt("type", 1);
        data.putInt("friendNo", other.userNo);
        Bundle args = new Bundle();
        args.putString("selector", "addOrDeleteFriend:");
        args.putBundle("data", data);
        ServerComm.get(context).saveDataAndSend(args);
        lab().addFriendToMyProfile(other.userNo, 1);
        queueIdle();
    }

    /** Invites an app friend to a trip as TripMatesFragment.inviteSelectedVelvaNiaFriends does. */
    void invite(int tripNo, Account friend) throws Exception {
        Trips trip = lab().getTripByTripNo(tripNo);
        TripMates mate = new TripMates();
        mate.setInviteeName(friend.name);
        mate.setInviteeNo(friend.userNo);
        mate.setMean(ModelConstants.TripMatesInvitationMean_App);
        mate.setInvitorNo(profile().getUserNo().toString());
        mate.setTripId(trip.getTripId());
        mate.setTripNo(tripNo);
        mate.setInviteeQuestions("");
        mate.setMateNo(profile().getUid());
        lab().addOrUpdateTripMates(mate);
        Bundle args = new Bundle();
        args.putString("selector", "inviteNewMate:");
        args.putInt("tripNo", tripNo);
        ServerComm.get(context).saveDataDBRecAndSend(args, mate);
        queueIdle();
    }

    /** Waits until this account's first poll has stored a notification of the given type. */
    Msg awaitMsg(int msgType) throws Exception {
        AppTestSupport.idleUntil(() -> find(msgType) != null, 20000);
        return find(msgType);
    }

    private Msg find(int msgType) {
        for (Msg m : lab().getNotificationMsgs()) {
            if (m.getMsgType() == msgType) {
                return m;
            }
        }
        return null;
    }

    /** Ann leads a trip that Bea has joined by accepting the invitation; ends signed in as Ann. */
    int joinedTrip(Account ann, Account bea) throws Exception {
        switchTo(ann);
        int tripNo = newTrip("Taipei days");
        invite(tripNo, bea);
        switchTo(bea);
        home();
        GeneralUtility.acceptInvitation(context, awaitMsg(ModelConstants.MsgType_InvitationToInvitee));
        queueIdle();
        switchTo(ann);
        return tripNo;
    }

    /** A public trip seen from outside (as a shared trip post shows it): saved locally from trips/getTripInfo. */
    void seeTrip(int tripNo) {
        lab().addOrUpdateTrip(server(tripNo).trips);
    }

    /** The whole trip as the backend holds it for the signed-in account. */
    GetTripInfoResponse server(int tripNo) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"userNo\":" + profile().getUserNo() + ",\"digest\":\"" + profile().getDigest() + "\"}");
        return AppTestSupport.service().getTripInfo(tripNo, "0", body).blockingFirst();
    }

    /** Bea asks to join Ann's public trip (GeneralUtility.requestToJoin, as the trip post's button does); ends signed in as Ann. */
    void requestToJoin(Account ann, Account bea, int tripNo) throws Exception {
        switchTo(bea);
        seeTrip(tripNo);
        GeneralUtility.requestToJoin(context, tripNo);
        queueIdle();
        switchTo(ann);
    }

    /** The mate record of userNo in the trip, or null. */
    TripMates mate(int tripNo, int userNo) {
        return lab().getTripMateWithInviteeNo(userNo, tripNo);
    }

    /** Opens the trip screen as GeneralUtility.showTrip does, for a user who has let the app use the location. */
    TripActivity openTrip(int tripNo) throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return AppTestSupport.idleUntilPolled(started(Robolectric.buildActivity(TripActivity.class, TripActivity.newIntent(context, tripNo)).setup()));
    }

    /** The device's address book with one contact (Cora, cora@example.com), as the contacts provider answers. */
    public static final class AddressBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().startsWith("/data/emails")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE});
                c.addRow(new Object[]{"cora@example.com", 1});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            if (uri.getPath().startsWith("/contacts")) {
                c.addRow(new Object[]{"7", "Cora"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lays out a list and returns its rows' views. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (View r : rows(list)) {
            if (texts(r).contains(text)) {
                return r;
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** The texts a list shows once laid out. */
    static String shown(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (View r : rows(list)) {
            sb.append(texts(r));
        }
        return sb.toString();
    }

    /** All texts under a view, in order. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

}
