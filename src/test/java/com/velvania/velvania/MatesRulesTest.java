/*
 * Robolectric tests for the trip-mates flows: inviting an address-book contact, a cancelled
 * Facebook login, join requests accepted or declined, invitations declined or withdrawn, hidden
 * system messages in chat, and loading older chat pages. Each test signs up or switches accounts
 * through MatesTestSupport, and each switch wipes the local install. Every action goes through the
 * app's server queue, so the test waits for it to drain (queueIdle) or for a poll before it
 * asserts. Screens opened through the helper are destroyed in tearDown.
 */
package com.velvania.velvania;

import static com.velvania.velvania.MatesTestSupport.clickInDialog;
import static com.velvania.velvania.MatesTestSupport.row;
import static com.velvania.velvania.MatesTestSupport.rows;
import static com.velvania.velvania.MatesTestSupport.shown;
import static com.velvania.velvania.MatesTestSupport.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.MatesTestSupport.Account;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GetTripCommentResponse;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.AddTripCommentServerRequest;
import com.velvania.velvania.utils.ModelConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The branches the mates jobs rest on: other invite sources, join requests, declines, withdrawn invitations, older chat. */
@RunWith(RobolectricTestRunner.class)
public class MatesRulesTest {
    /**
     * A new helper for each test; it keeps the controllers of every screen it starts so tearDown
     * can close them.
     */
    private MatesTestSupport s;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset and providers started before each test, so no account or table
        // carries over from an earlier test.
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        s = new MatesTestSupport(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys every activity registered through s.started, including the
        // home and trip screens and the contact picker.
        s.closeScreens();
    }

    private TripActivity openMates(int tripNo) throws Exception {
        TripActivity trip = s.openTrip(tripNo);
        // Idles the main looper 1.1 s so the screens' 1 s double-click guard has passed before the
        // caller clicks addMateButton or a row.
        tick();
        return trip;
    }

    private static RecyclerView matesList(TripActivity trip) {
        // Looked up on each call, so it reads the list of whichever TripActivity is passed,
        // including a freshly reopened one.
        return trip.mTripMatesFragment.getView().findViewById(R.id.tripmates_recycler_view);
    }

    private HomeActivity notificationsTab() {
        HomeActivity home = s.home();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        // Index 2 is the third, zero-based tab of the bottom bar.
        return home;
    }

    private static RecyclerView notifications(HomeActivity home) {
        return home.notificationFragment.getView().findViewById(R.id.notification_recycler_view);
    }

    /** Waits for HomeActivity's message poll to finish. */
    private static void polled(HomeActivity home) throws Exception {
        // The flag is private, so it is read by reflection; the wait gives up after 20000 ms.
        AppTestSupport.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(home, "loadingNotificationUpdate"), 20000);
    }

    @Test
    public void invitingAnEmailContactAddsAnInviteeAwaitingAnswer() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        s.invite(tripNo, bea);
        s.switchTo(ann); // a fresh install and log in: the temporary numbers start again
        // Ann's trip must get a server number different from the one Bea was invited to.
        assertNotEquals(tripNo, s.newTrip("Tainan"));
        // Registers the one-contact AddressBook under the contacts authority, so the picker lists
        // Cora.
        Robolectric.setupContentProvider(MatesTestSupport.AddressBook.class, ContactsContract.AUTHORITY);
        // Grants contacts access up front, so no permission request interrupts the picker.
        shadowOf((Application) s.context).grantPermissions(Manifest.permission.READ_CONTACTS);
        ((AHBottomNavigation) s.home().findViewById(R.id.bottom_navigation)).setCurrentItem(1); // My trips brings the trip back
        // Waits until the trip, with Bea's mate record, has been synced back into Ann's wiped
        // tables.
        AppTestSupport.idleUntil(() -> s.mate(tripNo, bea.userNo) != null, 20000);
        TripActivity trip = openMates(tripNo);
        trip.mTripMatesFragment.getView().findViewById(R.id.addMateButton).performClick();
        clickInDialog(R.id.invitemate_contact);
        // The intent the trip screen started for a result is used to build the picker, and the
        // picker is registered so tearDown closes it.
        ShadowActivity.IntentForResult pick = shadowOf(trip).getNextStartedActivityForResult();
        Activity picker = s.started(Robolectric.buildActivity(InviteTripMateActivity.class, pick.intent).setup());
        row(picker.findViewById(R.id.tripmates_recycler_view), "Cora").performClick();
        tick();
        picker.findViewById(R.id.sendInvite).performClick();
        // Hands the picker's result intent back to the trip screen, in the way the framework
        // would.
        shadowOf(trip).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        s.queueIdle();

        String shown = shown(matesList(trip));
        // Cora must come after the "haven't responded" heading, so she is listed under that
        // section.
        assertTrue(shown, shown.indexOf("Cora") > shown.indexOf(trip.getString(R.string.Mate_HAVENTRESPONDED)));
        TripMates cora = s.lab().getTripMatesByTripNo(tripNo).stream()
                .filter(m -> "cora@example.com".equals(m.getInviteeEmail())).findFirst().get();
        // The local record must carry a positive mate number, and the next assertion finds the
        // same number on the server.
        assertTrue(cora.getMateNo() > 0);
        assertEquals(ModelConstants.TripMatesInvitationMean_AddrBook, cora.getMean());
        assertTrue(s.server(tripNo).mates.stream().anyMatch(m -> m.getMateNo().equals(cora.getMateNo()) && "cora@example.com".equals(m.getInviteeEmail())));
        // Reopening the trip must still show Cora, so the invitee is stored and not only drawn.
        assertTrue(shown(matesList(openMates(tripNo))).contains("Cora"));
    }

    @Test
    public void facebookInviteWithoutTheSdkLoginShowsTheCodesMessage() throws Exception {
        s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        s.home();
        TripActivity trip = openMates(tripNo);
        trip.mTripMatesFragment.getView().findViewById(R.id.addMateButton).performClick();
        clickInDialog(R.id.invitemate_facebook);
        ShadowActivity.IntentForResult login = shadowOf(trip).getNextStartedActivityForResult();
        // A cancelled login result must produce the toast and leave the trip's mate list at its
        // single record.
        shadowOf(trip).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Login Cancel", ShadowToast.getTextOfLatestToast());
        assertEquals(1, s.lab().getTripMatesByTripNo(tripNo).size());
    }

    @Test
    public void leaderDeclinesAJoinRequestFromTheMatesScreen() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        // Ends signed in as Ann, the leader, with Bea's request queued on the server.
        s.requestToJoin(ann, bea, tripNo);
        s.home();
        s.awaitMsg(ModelConstants.MsgType_RequestToJoin);
        // The request message arrives before the trip itself is stored, so the test waits for
        // both.
        AppTestSupport.idleUntil(() -> s.lab().getTripByTripNo(tripNo) != null, 20000);

        TripActivity trip = openMates(tripNo);
        String shown = shown(matesList(trip));
        // Bea must appear after the "requested to join" heading.
        assertTrue(shown, shown.indexOf("Bea") > shown.indexOf(trip.getString(R.string.Mate_REQUESTEDTOJOIN)));
        row(matesList(trip), "Bea").performClick();
        clickInDialog(R.id.declineLayout);
        s.queueIdle();
        assertFalse(shown(matesList(trip)).contains("Bea"));

        // On Bea's wiped install, the deny message from the poll must leave the trip out of her
        // trips.
        s.switchTo(bea);
        s.home();
        s.awaitMsg(ModelConstants.MsgType_DenyRequestToJoin);
        assertFalse(s.lab().isMyTrip(tripNo));
    }

    @Test
    public void leaderAcceptsAJoinRequestFromNotifications() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        s.requestToJoin(ann, bea, tripNo);
        HomeActivity home = notificationsTab();
        s.awaitMsg(ModelConstants.MsgType_RequestToJoin);
        // Waits for exactly one notification row, the join request.
        AppTestSupport.idleUntil(() -> rows(notifications(home)).size() == 1, 20000);
        assertTrue(shown(notifications(home)).contains("Bea asks to join the trip \"Taipei days\""));
        // Passes the double-click guard before pressing the row's accept button.
        tick();
        rows(notifications(home)).get(0).findViewById(R.id.okButton).performClick();
        s.queueIdle();
        assertEquals(0, notifications(home).getAdapter().getItemCount());
        // Accepting marks Bea's mate record as a YES response, and later her profile's trips list
        // contains the trip number.
        assertEquals(ModelConstants.TripMatesRespond_YES, s.mate(tripNo, bea.userNo).getRespond());

        s.switchTo(bea);
        s.home();
        s.awaitMsg(ModelConstants.MsgType_AcceptRequestToJoin);
        assertTrue(s.lab().getMyInfo().getTrips().contains(String.valueOf(tripNo)));
    }

    @Test
    public void deletedInvitationDoesNotComeBackAfterTheNextSync() throws Exception {
        Account bea = s.signUp("Bea");
        s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        s.invite(tripNo, bea);
        s.switchTo(bea);
        HomeActivity home = notificationsTab();
        s.awaitMsg(ModelConstants.MsgType_InvitationToInvitee);
        tick();
        // As Bea, declines the invitation with the row's cancel button.
        rows(notifications(home)).get(0).findViewById(R.id.cancelButton).performClick();
        s.queueIdle();
        assertEquals(0, notifications(home).getAdapter().getItemCount());

        // Switching again wipes the install, so anything shown after the next poll can only come
        // from the server.
        s.switchTo(bea);
        polled(notificationsTab());
        assertTrue(s.lab().getNotificationMsgs().isEmpty());
        assertFalse(s.lab().isMyTrip(tripNo));
    }

    @Test
    public void invitationWithdrawnByTheLeaderIsNotShownToTheInvitee() throws Exception {
        Account bea = s.signUp("Bea");
        s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        s.invite(tripNo, bea);
        s.home();
        TripActivity trip = openMates(tripNo);
        row(matesList(trip), "Bea").performClick();
        // Removing needs two steps: the bottom-sheet action, then the positive button of the
        // confirmation alert.
        clickInDialog(R.id.removeTripLayout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.queueIdle();
        assertFalse(shown(matesList(trip)).contains("Bea"));
        // The local mate record for Bea must be gone as well as her row.
        assertNull(s.mate(tripNo, bea.userNo));

        s.switchTo(bea);
        HomeActivity home = notificationsTab();
        // Bea's first poll must finish without bringing the withdrawn invitation back as a
        // notification.
        polled(home);
        assertEquals(0, notifications(home).getAdapter().getItemCount());
    }

    @Test
    public void hiddenItineraryChangeMessagesDoNotRaiseTheUnreadCount() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        int tripNo = s.joinedTrip(ann, bea);
        s.home();
        AppTestSupport.idleUntil(() -> s.lab().getTripByTripNo(tripNo) != null, 20000);
        Trips trip = s.lab().getTripByTripNo(tripNo);
        trip.setHideSystemMsg(1); // as the chat setting's switch saves it
        s.lab().updateTripWithChatSetting(trip);
        // Bea posts an itinerary system message to the server directly, with its key and
        // parameters in JSON.
        AppTestSupport.service().createTripComment(new AddTripCommentServerRequest(bea.userNo, tripNo,
                "{\"key\":\"Itinerary_AddPlace\",\"params\":[\"Taipei 101\"]}", bea.digest, -5, 0)).blockingFirst();
        s.openTrip(tripNo);
        // Waits until the trip screen has written a count under the "TripComment_" key for this
        // trip.
        AppTestSupport.idleUntil(() -> !s.profile().getGeneralStrObj("TripComment_" + tripNo).equals(""), 20000);
        // Because system messages are hidden for this trip, the unread count stays "0".
        assertEquals("0", s.profile().getGeneralStrObj("TripComment_" + tripNo));
    }

    @Test
    public void scrollingToTheOldestChatMessageLoadsTheOlderPage() throws Exception {
        Account ann = s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        // Twenty-five notes are created on the server only; the local tables start without any of
        // them.
        for (int i = 1; i <= 25; i++) { // written earlier from Ann's other device
            AppTestSupport.service().createTripComment(new AddTripCommentServerRequest(ann.userNo, tripNo, "note " + i, ann.digest, -i, 0)).blockingFirst();
        }
        GeneralRequest me = new GeneralRequest(ann.userNo, ann.digest);
        GetTripCommentResponse all = AppTestSupport.service().getTripComment(tripNo, 20, null, "before", null, me).blockingFirst();
        // Saves just the last comment of the first 20-comment page locally, leaving the rest for
        // the chat screen to fetch.
        s.lab().saveCommentFromServerToLocalDB(all.comment.subList(all.comment.size() - 1, all.comment.size()));
        s.home();
        TripActivity trip = s.openTrip(tripNo);
        ((AHBottomNavigation) trip.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        RecyclerView messages = trip.mTripGroupChatFragment.getView().findViewById(R.id.messagesList);

        // The '|' that texts() puts after each TextView ends the match at the text's end, so a
        // longer note number cannot match.
        AppTestSupport.idleUntil(() -> shown(messages).contains("note 5|"), 20000);
        // 21 is the one saved comment plus one page of 20. Seeing note 5 but not note 4 shows that
        // only one older page was fetched.
        assertEquals(21, s.lab().getCommentsFromDB(tripNo).size());
        assertFalse(shown(messages).contains("note 4|"));
    }
}
