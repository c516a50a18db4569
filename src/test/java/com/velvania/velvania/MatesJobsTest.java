/*
 * Walks shared flows between two accounts on one install: a friend request, an invitation sent and
 * accepted, a handover of the lead followed by leaving the trip, the group chat, and the
 * affiliates tab. MatesTestSupport s keeps the accounts and switches the signed-in user with
 * switchTo. Each flow acts as one account, then switches to the other and opens HomeActivity,
 * whose sync brings the change in while idleUntil waits for it. s.queueIdle after a tap lets the
 * offline queue send the action before its effects are checked. tearDown has s close the screens
 * it opened.
 */
package com.velvania.velvania;

import static com.velvania.velvania.MatesTestSupport.clickInDialog;
import static com.velvania.velvania.MatesTestSupport.row;
import static com.velvania.velvania.MatesTestSupport.shown;
import static com.velvania.velvania.MatesTestSupport.tick;
import static com.velvania.velvania.MatesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.MatesTestSupport.Account;
import com.velvania.velvania.model.Affiliates;
import com.velvania.velvania.model.Friends;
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

import java.time.Duration;

import java.util.List;

/** Trip mates, invitations, chat, affiliates and notifications, each from the screen HomeActivity leads to. */
@RunWith(RobolectricTestRunner.class)
public class MatesJobsTest {
    private Context context;
    private MatesTestSupport s;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        context = RuntimeEnvironment.getApplication();
        s = new MatesTestSupport(context);
    }

    @After
    public void tearDown() {
        s.closeScreens();
    }

    /** A friend request arrives by the poll, shows on the badge and in the list; accepting adds the friend. */
    @Test
    public void acceptingAFriendRequestFromNotificationsAddsTheFriend() throws Exception {
        Account ann = s.signUp("Ann");
        Account bea = s.signUp("Bea");
        // The request is sent as Bea before switching to Ann, who should receive it.
        s.sendFriendRequest(ann);
        s.switchTo(ann);

        HomeActivity home = s.home();
        // The test waits until the poll has delivered a friend-request message.
        s.awaitMsg(ModelConstants.MsgType_FriendRequest);
        AHBottomNavigation tabs = home.findViewById(R.id.bottom_navigation);
        // The notifications tab, position 2, must show the single request; texts collects the
        // tab's text, and the check looks for "1|".
        AppTestSupport.idleUntil(() -> texts(tabs.getViewAtPosition(2)).contains("1|"), 5000);

        tabs.setCurrentItem(2);
        // Opening the tab resets the stored notificationCount to "0".
        assertEquals("0", s.profile().getGeneralStrObj("notificationCount"));
        RecyclerView list = home.notificationFragment.getView().findViewById(R.id.notification_recycler_view);
        // okButton accepts the request.
        row(list, "Bea asks to be friends").findViewById(R.id.okButton).performClick();
        s.queueIdle();

        List<Friends> friends = s.lab().getMyFriends(1);
        assertEquals(1, friends.size());
        assertEquals("Bea", friends.get(0).getName());
        // The accepted request leaves the notification list.
        assertEquals(0, list.getAdapter().getItemCount());
        // Bea sees Ann as a friend after her own sync
        s.switchTo(bea);
        s.home();
        // Bea's side changes only after her own home sync, which can take up to 20 s.
        AppTestSupport.idleUntil(() -> s.lab().isMyFriend(ann.userNo), 20000);
    }
    /** The leader picks an app friend in the invite screen; the invitee gets the invitation in Notifications. */
    @Test
    public void invitingAnAppFriendReachesTheInviteesNotifications() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        // Ann, the last account signed up, befriends Bea and then creates the trip.
        s.befriend(bea);
        int tripNo = s.newTrip("Taipei days");
        s.home();
        // The friend must be in the local list before the invite screen can offer them.
        AppTestSupport.idleUntil(() -> s.lab().getMyFriends(1).size() == 1, 20000);

        TripActivity trip = s.openTrip(tripNo);
        // Passes the tap guard so the add-mate tap is not swallowed.
        tick();
        trip.mTripMatesFragment.getView().findViewById(R.id.addMateButton).performClick();
        clickInDialog(R.id.invitemate_triphuggers);
        // The picker was started for a result, so its intent is taken from the for-result queue.
        ShadowActivity.IntentForResult pick = shadowOf(trip).getNextStartedActivityForResult();
        Activity picker = s.started(Robolectric.buildActivity(InviteTripMateActivity.class, pick.intent).setup());
        row(picker.findViewById(R.id.tripmates_recycler_view), "Bea").performClick();
        // Passes the tap guard again before the send tap.
        tick();
        picker.findViewById(R.id.sendInvite).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand with RESULT_OK, as the platform would do.
        shadowOf(trip).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        s.queueIdle();

        assertTrue(shown(trip.mTripMatesFragment.getView().findViewById(R.id.tripmates_recycler_view)).contains("Bea"));
        // The invited mate has a mate number above zero.
        assertTrue(s.mate(tripNo, bea.userNo).getMateNo() > 0);
        s.switchTo(bea);
        HomeActivity home = s.home();
        s.awaitMsg(ModelConstants.MsgType_InvitationToInvitee);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        RecyclerView list = home.notificationFragment.getView().findViewById(R.id.notification_recycler_view);
        // Exactly one notification row has an accept button: the invitation.
        assertEquals(1, MatesTestSupport.rows(list).stream().filter(r -> r.findViewById(R.id.okButton) != null).count());
        assertTrue(shown(list).contains("Ann invites you to the trip \"Taipei days\""));
    }

    /** The leader hands the lead to a joined mate, then leaves the trip. */
    @Test
    public void leaderAssignsANewLeaderAndThenLeaves() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        // joinedTrip gives a trip led by Ann in which Bea has already joined.
        int tripNo = s.joinedTrip(ann, bea);
        s.home();
        AppTestSupport.idleUntil(() -> s.mate(tripNo, bea.userNo) != null, 20000);

        TripActivity trip = s.openTrip(tripNo);
        RecyclerView list = trip.mTripMatesFragment.getView().findViewById(R.id.tripmates_recycler_view);
        tick();
        // Tapping Bea's row opens the mate dialog, where the assign-leader option is picked and
        // then confirmed.
        row(list, "Bea").performClick();
        clickInDialog(R.id.assignLeaderLayout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The local trip's leader changes once the request has gone through.
        AppTestSupport.idleUntil(() -> s.lab().getTripByTripNo(tripNo).getLeaderNo() == bea.userNo, 20000);

        tick();
        // Ann's own row offers removing herself from the trip, which is then confirmed.
        row(list, "Ann").performClick();
        clickInDialog(R.id.removeTripLayout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(trip::isFinishing, 5000);
        s.queueIdle();
        // After leaving, Ann no longer has the trip in ModelLab.
        assertEquals(null, s.lab().getTripByTripNo(tripNo));
        // Bea, now leading, no longer has Ann among the mates after her sync
        s.switchTo(bea);
        s.home();
        AppTestSupport.idleUntil(() -> s.lab().getTripByTripNo(tripNo) != null, 20000);
        assertEquals(bea.userNo, (int) s.lab().getTripByTripNo(tripNo).getLeaderNo());
        TripActivity beaTrip = s.openTrip(tripNo);
        // Bea's mate list drops Ann only after a sync, so the test waits up to 20 s.
        AppTestSupport.idleUntil(() -> !shown(beaTrip.mTripMatesFragment.getView().findViewById(R.id.tripmates_recycler_view)).contains("Ann"), 20000);
    }

    /** The invitee accepts from Notifications; the leader sees the mate joined after the sync. */
    @Test
    public void acceptingAnInvitationFromNotificationsJoinsTheTrip() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        s.invite(tripNo, bea);
        s.switchTo(bea);

        HomeActivity home = s.home();
        s.awaitMsg(ModelConstants.MsgType_InvitationToInvitee);
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        RecyclerView list = home.notificationFragment.getView().findViewById(R.id.notification_recycler_view);
        tick();
        // The only row is the invitation, and its okButton accepts it.
        MatesTestSupport.rows(list).get(0).findViewById(R.id.okButton).performClick();
        s.queueIdle();
        // Accepting removes the row, stores the trip locally and marks it as one of Bea's trips.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Taipei days", s.lab().getTripByTripNo(tripNo).getTripName());
        assertTrue(s.lab().isMyTrip(tripNo));

        s.switchTo(ann);
        s.home();
        // On the leader's side, the mate must exist and have answered yes.
        AppTestSupport.idleUntil(() -> s.mate(tripNo, bea.userNo) != null
                && s.mate(tripNo, bea.userNo).getRespond() == ModelConstants.TripMatesRespond_YES, 20000);
    }

    /** A message sent in the group chat reaches the other mate by the periodic load; the settings screen opens. */
    @Test
    public void groupChatSendsAndReceivesMessages() throws Exception {
        Account bea = s.signUp("Bea");
        Account ann = s.signUp("Ann");
        int tripNo = s.joinedTrip(ann, bea);
        s.home();
        AppTestSupport.idleUntil(() -> s.lab().getTripByTripNo(tripNo) != null, 20000);
        TripActivity trip = s.openTrip(tripNo);
        ((AHBottomNavigation) trip.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        // In the chat's input layout, child 1 is the text field and child 0 is the button that
        // sends it.
        View chat = trip.mTripGroupChatFragment.getView();
        ViewGroup input = chat.findViewById(R.id.input);
        ((EditText) input.getChildAt(1)).setText("Meet at the station");
        input.getChildAt(0).performClick();
        s.queueIdle();
        // The sent comment has a comment number above zero once the queue has run.
        assertTrue(s.lab().getCommentsFromDB(tripNo).get(0).getCommentNo() > 0);

        // Bea answers from her own device
        AppTestSupport.service().createTripComment(new AddTripCommentServerRequest(bea.userNo, tripNo, "On my way", bea.digest, -5, 0)).blockingFirst();
        // Advancing 5 s lets the chat's periodic load fetch Bea's comment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView messages = chat.findViewById(R.id.messagesList);
        AppTestSupport.idleUntil(() -> shown(messages).contains("On my way"), 20000);
        // The message Ann sent earlier is still in the list.
        assertTrue(shown(messages).contains("Meet at the station"));

        shadowOf(trip).clickMenuItem(R.id.groupchatSetting);
        Intent settings = shadowOf(trip).getNextStartedActivity();
        assertEquals(TripGroupChatSettingActivity.class.getName(), settings.getComponent().getClassName());
        Activity screen = s.started(Robolectric.buildActivity(TripGroupChatSettingActivity.class, settings).setup());
        ((Switch) screen.findViewById(R.id.hideSystemMsgSwitch)).setChecked(true);
        // The switch changes the local trip's hideSystemMsg to 1 at once.
        assertEquals(1, (int) s.lab().getTripByTripNo(tripNo).getHideSystemMsg());
    }

    /** A trip in a country with partners gets the affiliates tab; tapping one opens its link. */
    @Test
    public void affiliatesTabAppearsAndOpensTheLink() throws Exception {
        s.signUp("Ann");
        int tripNo = s.newTrip("Taipei days");
        s.home();
        TripActivity trip = s.openTrip(tripNo);
        AHBottomNavigation tabs = trip.findViewById(R.id.bottom_navigation);
        // The trip starts with three tabs.
        assertEquals(3, tabs.getItemsCount());
        // Advancing 8 s lets the trip's follow-up load run and fetch affiliates, which adds a
        // fourth tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AppTestSupport.idleUntil(() -> tabs.getItemsCount() == 4, 20000);
        assertTrue(s.lab().hasAffiliate(tripNo));

        tabs.setCurrentItem(3);
        RecyclerView list = trip.tripAffiliatesFragment.getView().findViewById(R.id.tripaffiliate_recycler_view);
        // The first affiliate stored for the trip is the one whose row is tapped.
        Affiliates first = s.lab().getAffiliatesForTrip(tripNo).get(0);
        row(list, first.getName()).findViewById(R.id.affiliateDesc).performClick();
        Intent open = shadowOf(trip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The tap starts a VIEW intent carrying the affiliate's URL.
        assertEquals(first.getUrl(), open.getDataString());
    }
}
