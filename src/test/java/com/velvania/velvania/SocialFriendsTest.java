/*
 * Tests the friend screens reached from HomeActivity's More tab: searching a user and sending a
 * request, removing a friend, finding a contact by e-mail, and the token-less login tab. Tabs are
 * FriendFragment children of the activity's fragment container, told apart by their friendViewType
 * argument, and tab, list and showTab locate them. Friendships are set up directly on the backend
 * with befriend. Each action that must reach the backend is followed by queueSent, which waits for
 * an empty server queue before serverFriends or serverMsgs read the backend.
 */
package com.velvania.velvania;

import static com.velvania.velvania.SocialJobsSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Search users and send a friend request, remove a friend; contacts by e-mail; Facebook only with its SDK. */
@RunWith(RobolectricTestRunner.class)
public class SocialFriendsTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** The FriendFragment tab of the given view type (1 friends, 2 search, 3 Facebook, 4 contacts). */
    static View tab(FriendActivity friends, int type) {
        // The container holds the tab host fragment; the tabs themselves live in its child
        // fragment manager.
        Fragment tabs = friends.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // getInt returns 0 when the key is missing, and 0 matches no tab type, so such a child
            // is skipped.
            if (f.getArguments().getInt("friendViewType") == type) {
                return f.getView();
            }
        }
        // Fails the test instead of returning null when no child carries the requested type.
        throw new AssertionError("no tab " + type);
    }

    static RecyclerView list(View tab) {
        return tab.findViewById(R.id.friend_recycler_view);
    }

    @Test
    public void searchRequestAndRemoveFriend() throws Exception {
        Account ann = signUp("Ann Friend");
        Account carl = signUp("Carl Friend");
        Account ben = signUp("Ben Friend");
        // The last account signed up is the one signed in, so its friends tab starts with exactly
        // one entry.
        befriend(carl, ben);
        HomeActivity home = home();
        // Waits until the local friend list holds the backend friendship before the friends screen
        // is opened.
        waitFor(() -> ModelLab.get(context()).getMyFriends(1).size() == 1);
        FriendActivity friends = fromMore(home, R.id.friendsLayout, FriendActivity.class);

        // search finds Ann; the request goes to her
        View search = tab(friends, 2);
        ((SearchView) search.findViewById(R.id.search)).setQuery(ann.id, true);
        waitFor(() -> list(search).getAdapter().getItemCount() == 1);
        // Lets the list lay out its row so findViewHolderForAdapterPosition returns a holder.
        idle();
        View row = list(search).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(ann.name, ((TextView) row.findViewById(R.id.friendName)).getText().toString());
        // Without this the click could fall inside the 1 s guard after the previous tap and be
        // dropped.
        pause();
        row.findViewById(R.id.addFriendButton).performClick();
        idle();
        // The button is disabled at once, before the queue has sent anything.
        assertFalse(list(search).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addFriendButton).isEnabled());
        queueSent();
        // On the backend, the request arrives as a friend-request message in the searched
        // account's mail, with the signed-in account as sender.
        assertTrue(serverMsgs(ann).stream().anyMatch(m -> m.msg.getMsgType().equals(ModelConstants.MsgType_FriendRequest)
                && m.msg.getSenderNo() == ben.no));

        // Carl is removed from the friends tab, here and on the server
        View mine = tab(friends, 1);
        assertEquals(1, list(mine).getAdapter().getItemCount());
        pause();
        list(mine).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteFriend).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The row leaves the list immediately; the server side is checked only after the queue
        // drains.
        assertEquals(0, list(mine).getAdapter().getItemCount());
        queueSent();
        // An empty friends string means the backend keeps no friend for the account.
        assertEquals("", serverFriends(ben));
    }

    /** A friend removed while the profile refresh's friend-list update still waits in the queue is removed on the server too. */
    @Test
    public void removalQueuedBehindAFriendListUpdateReachesTheServer() throws Exception {
        Account carl = signUp("Carl Queue");
        Account ben = signUp("Ben Queue");
        befriend(carl, ben);
        HomeActivity home = home();
        waitFor(() -> ModelLab.get(context()).getMyFriends(1).size() == 1);
        // the update HomeActivity queues for the server's friend list, left waiting as while another send is on its way
        Bundle data = new Bundle();
        // The queued value is the backend's current friend list, which still includes the friend
        // about to be removed.
        data.putString("value", serverFriends(ben));
        data.putInt("type", ModelConstants.FriendType_Friend);
        Bundle update = new Bundle();
        update.putString("selector", "deleteFriendOrFollowerFromDB:");
        update.putBundle("data", data);
        // Written straight into the queue before the friends screen opens, so the removal queued
        // later lands behind it.
        ServerComm.get(context()).saveDictoServerQueue(update);

        FriendActivity friends = fromMore(home, R.id.friendsLayout, FriendActivity.class);
        View mine = tab(friends, 1);
        pause();
        list(mine).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteFriend).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fails if the earlier update, sent first, leaves the friend in place on the backend or
        // the removal behind it is never sent.
        queueSent();
        assertEquals("", serverFriends(ben));
    }

    /** The phone's contacts as the contacts provider gives them: a name per contact, its e-mail addresses. */
    public static class Contacts extends ContentProvider {
        /**
         * Filled by the test before the provider is registered; the person at index i becomes
         * contact id i + 1.
         */
        static String[][] people; // {name, e-mail}

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts URI gets one row per person, with _ID i + 1 and the person's name.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (int i = 0; i < people.length; i++) {
                    c.addRow(new Object[]{i + 1, people[i][0]});
                }
                return c;
            }
            // Any other URI gets an e-mail cursor, but only the Email URI puts a row in it; every
            // other URI returns it empty.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE});
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                // args[0] is a contact id from the first query, so id 1 maps back to people[0]. A
                // non-numeric or out-of-range id throws.
                c.addRow(new Object[]{people[Integer.parseInt(args[0]) - 1][1], 1});
            }
            return c;
        }

        /**
         * onCreate returns true so the provider is usable; the write methods do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Pager position and tab type differ: position 3 holds type 4 (contacts) and position 2 holds
     * type 3.
     */
    static View showTab(FriendActivity friends, int position, int type) {
        ((ViewPager) friends.findViewById(R.id.viewpager)).setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the tab loads after 1 s
        return tab(friends, type);
    }

    @Test
    public void contactWithAnEmailGetsTheFriendRequestByEmail() throws Exception {
        Account ann = signUp("Ann Contact");
        Account ben = signUp("Ben Contact");
        Contacts.people = new String[][]{{ann.name, ann.id}};
        // The provider is registered under the system contacts authority, and the read permission
        // is granted, before the friends screen opens.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        FriendActivity friends = fromMore(home(), R.id.friendsLayout, FriendActivity.class);

        View contacts = showTab(friends, 3, 4);
        // Also waits for a view holder, because the adapter can report the row before it is laid
        // out.
        waitFor(() -> list(contacts).getAdapter().getItemCount() == 1 && list(contacts).findViewHolderForAdapterPosition(0) != null);
        View row = list(contacts).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(ann.name, ((TextView) row.findViewById(R.id.friendName)).getText().toString());
        row.findViewById(R.id.addFriendButton).performClick();
        // A contact's request asks for confirmation in a framework AlertDialog before anything is
        // queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        queueSent();
        // The contact's address is the account's login id, so matching by e-mail must route the
        // request to that account.
        assertTrue(serverMsgs(ann).stream().anyMatch(m -> m.msg.getMsgType().equals(ModelConstants.MsgType_FriendRequest)
                && m.msg.getSenderNo() == ben.no));
    }

    @Test
    public void facebookTabAsksForItsLoginWithoutAToken() throws Exception {
        signUp("Ben Facebook");
        FriendActivity friends = fromMore(home(), R.id.friendsLayout, FriendActivity.class);
        View facebook = showTab(friends, 2, 3);
        // With no access token, the tab shows its authorization prompt instead of a friend list.
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.noAccessLayout).getVisibility());
        assertEquals(friends.getString(R.string.InviteFriend_FBLabel_GetAuthorization),
                ((TextView) facebook.findViewById(R.id.noAccessText)).getText().toString());
        assertEquals(0, list(facebook).getAdapter().getItemCount());
    }
}
