/*
 * Exercises another user's profile under Robolectric. Two accounts sign up in turn. friendsProfile
 * makes them friends and reaches the owner's profile through the Friends screen. Clicks on the
 * header row's buttons are then checked on screen and, after queueSent, against the server's
 * records. SocialPhotosTest reuses the static helpers row and clickButton to reach rows of a
 * profile. The second test opens the owner's trip from her profile and checks its mates tab.
 */
package com.velvania.velvania;

import static com.velvania.velvania.SocialJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Another user's profile and trips; unfriend, friend request, follow, unfollow, mail. */
@RunWith(RobolectricTestRunner.class)
public class SocialProfileTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    static RecyclerView profileList(UserProfileActivity profile) {
        return profile.findViewById(R.id.userprofile_recycler_view);
    }

    /**
     * Scrolls to the row first because a RecyclerView binds view holders only near its visible
     * window. Without the scroll and idle, findViewHolderForAdapterPosition can return null for a
     * lower row, and the itemView access would then throw.
     */
    static View row(UserProfileActivity profile, int position) {
        profileList(profile).scrollToPosition(position);
        idle();
        return profileList(profile).findViewHolderForAdapterPosition(position).itemView;
    }

    /** viewer befriends owner, then opens the owner's profile from the Friends screen and waits for its five rows. */
    static UserProfileActivity friendsProfile(Account owner, Account viewer) throws Exception {
        befriend(owner, viewer);
        HomeActivity home = home();
        // Holds until the local friends list has the one new friend, so the Friends screen opened
        // next lists her.
        waitFor(() -> ModelLab.get(context()).getMyFriends(1).size() == 1);
        FriendActivity friends = fromMore(home, R.id.friendsLayout, FriendActivity.class);
        pause();
        // Tab 1 of the Friends screen holds the friend. Position 0 is her row because the viewer
        // has exactly one friend.
        SocialFriendsTest.list(SocialFriendsTest.tab(friends, 1)).findViewHolderForAdapterPosition(0).itemView.performClick();
        UserProfileActivity profile = next(friends, UserProfileActivity.class);
        // The profile has five rows: header row 0 up to trip row 4, as the asserts below use them.
        // Waiting for that count keeps row(profile, 4) from running before the trip row exists.
        waitFor(() -> profileList(profile).getAdapter().getItemCount() == 5);
        return profile;
    }

    /**
     * Every action button the tests use lives in header row 0. The idle after the click lets the
     * resulting dialog, view update or queued request run.
     */
    static void clickButton(UserProfileActivity profile, int id) {
        row(profile, 0).findViewById(id).performClick();
        idle();
    }

    @Test
    public void viewUserThenUnfriendRequestFollowUnfollowAndMail() throws Exception {
        Account ann = signUp("Ann Profile");
        serverTrip("Ann's Lisbon walk");
        Account ben = signUp("Ben Profile");
        UserProfileActivity profile = friendsProfile(ann, ben);

        // her name, the friend mark and her trip
        assertEquals(ann.name, ((TextView) row(profile, 0).findViewById(R.id.userName)).getText().toString());
        assertEquals(View.VISIBLE, row(profile, 0).findViewById(R.id.isFriendCheck).getVisibility());
        // Row 4 is the trip row; it shows the trip made on the server while Ann was the signed-in
        // account.
        assertEquals("Ann's Lisbon walk", ((TextView) row(profile, 4).findViewById(R.id.tripName)).getText().toString());

        // unfriend, then ask to be friends again
        clickButton(profile, R.id.friendButton);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.INVISIBLE, row(profile, 0).findViewById(R.id.isFriendCheck).getVisibility());
        // Waits for the queued change to reach the server, so the server-side check below sees it.
        queueSent();
        assertEquals("", serverFriends(ben));
        // Clicked again while they are no longer friends, the same button sends a friend request.
        // It lands in Ann's server messages with Ben as the sender.
        clickButton(profile, R.id.friendButton);
        queueSent();
        assertTrue(serverMsgs(ann).stream().anyMatch(m -> m.msg.getMsgType().equals(ModelConstants.MsgType_FriendRequest)
                && m.msg.getSenderNo() == ben.no));

        // follow, then unfollow
        clickButton(profile, R.id.followButton);
        assertEquals(View.VISIBLE, row(profile, 0).findViewById(R.id.isFollowingCheck).getVisibility());
        queueSent();
        // The server keeps the followed users as numbers, each followed by ";". One followed user
        // therefore reads as her number plus ";", and none reads as an empty string.
        assertEquals(ann.no + ";", serverFollowing(ben));
        clickButton(profile, R.id.followButton);
        assertEquals(View.INVISIBLE, row(profile, 0).findViewById(R.id.isFollowingCheck).getVisibility());
        queueSent();
        assertEquals("", serverFollowing(ben));

        // write her a mail
        clickButton(profile, R.id.messageButton);
        SendMailActivity send = next(profile, SendMailActivity.class);
        ((TextView) send.findViewById(R.id.mailTitle)).setText("Lisbon tips");
        // Only the title is filled before sending through the menu item. The server messages are
        // then searched for that title from Ben.
        shadowOf(send).clickMenuItem(R.id.sendMail);
        queueSent();
        assertTrue(serverMsgs(ann).stream().anyMatch(m -> "Lisbon tips".equals(m.msg.getTitle()) && m.msg.getSenderNo() == ben.no));
    }

    /** From a friend's profile the user opens her trip, which this phone has not stored, and its mates tab: the page shows its list. */
    @Test
    public void friendsTripFromHerProfileShowsItsMatesTab() throws Exception {
        Account ann = signUp("Ann Profile");
        // The trip is made right after Ann signs up, while she is still the signed-in account, so
        // it is hers and not Ben's.
        serverTrip("Ann's Lisbon walk");
        UserProfileActivity profile = friendsProfile(ann, signUp("Ben Profile"));

        pause();
        // Row 4 is the trip row. Clicking it opens the trip, which this install has not stored
        // yet.
        row(profile, 4).performClick();
        TripActivity trip = AppTestSupport.idleUntilPolled(next(profile, TripActivity.class));
        ((AHBottomNavigation) trip.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        idle();
        RecyclerView mates = trip.mTripMatesFragment.getView().findViewById(R.id.tripmates_recycler_view);
        // Item 1 of the bottom navigation is the mates tab. Its list must begin with the
        // joined-mates heading.
        assertTrue(MatesTestSupport.shown(mates).startsWith(trip.getString(R.string.Mate_JoinedMates)));
    }
}
