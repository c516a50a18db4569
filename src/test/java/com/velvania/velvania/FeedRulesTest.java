/*
 * Drives the feed screens end to end under Robolectric, covering a refused photo upload, a post
 * written offline, a refused queued record, an unknown share link, comment submission,
 * account-type tools and a post that carries a picked trip. Each test signs up a new account whose
 * address carries this test's id, opens HomeActivity through FeedTestSupport.home, and usually
 * opens WriteFeedActivity from the feed's first row. Results of activities the screens start are
 * handed back with receiveResult, so a post moves from the write screen to home in that order.
 * Server replies come back asynchronously, so checks wait with AppTestSupport.idleUntil and a
 * timeout.
 */
package com.velvania.velvania;

import static com.velvania.velvania.FeedTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.networkservice.ServerComm_Files;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules and failure paths the feed jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    /**
     * Application context that FeedTestSupport.reset returns after resetting the singletons and
     * starting the providers; it is replaced before every test.
     */
    private Context context;
    /**
     * A nanoTime stamp added to sign-up addresses and post texts, so text lookups such as mine and
     * rowWith match only rows made by this test.
     */
    private long id;

    /**
     * Runs before each test, so every test starts from reset singletons and takes its own id after
     * the reset.
     */
    @Before
    public void setUp() throws Exception {
        context = FeedTestSupport.reset();
        id = System.nanoTime();
    }

    @Test
    public void refusedPhotoUploadShowsThePostFailedDialogAndDropsThePost() throws Exception {
        AppTestSupport.signUp(context, "refused" + id + "@example.com", "Refused");
        HomeActivity home = FeedTestSupport.home();
        UserProfile me = UserProfile.get(context);
        // Waits up to 10 s for sign-up to store an access token, so the next line replaces a real
        // token rather than a null one.
        AppTestSupport.idleUntil(() -> me.getAccessToken() != null, 10000);
        // The unusable token is what the test relies on to have the photo upload refused.
        me.setAccessToken("expired");
        WriteFeedActivity write = FeedTestSupport.write(home);
        ((EditText) write.findViewById(R.id.feedText)).setText("Lost " + id);
        // Album opens the picker, and the test answers it with FeedTestSupport.photo, a content
        // Uri registered to return a 64x48 PNG.
        write.findViewById(R.id.album).performClick();
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FeedTestSupport.photo()));
        // Posting finishes the write screen, and its result code is then passed to home by hand,
        // because the two activities are built separately here.
        shadowOf(write).clickMenuItem(R.id.postFeed);
        shadowOf(home).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), null);

        // Waits up to 15 s for a dialog, whose message view must hold the FEED_POSTFAILED text.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 15000);
        assertEquals(context.getString(R.string.FEED_POSTFAILED),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The failed post must be gone from the local feed, and the server queue must be empty, so
        // nothing is left to resend.
        assertNull(FeedTestSupport.mine(ModelLab.get(context), "Lost " + id));
        assertNull(ModelLab.get(context).getFirstRecordInServerQueueFile());
    }

    @Test
    public void aPostWrittenOfflineIsKeptAndSentOnceTheNetworkIsBack() throws Exception {
        int me = AppTestSupport.signUp(context, "offline" + id + "@example.com", "Offline");
        WriteFeedActivity write = FeedTestSupport.write(FeedTestSupport.home());
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back later; setting it to null makes the
        // app see no active network.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ((EditText) write.findViewById(R.id.feedText)).setText("Offline " + id);
        // The post has to be stored locally at once even with no network, so the check on the next
        // lines does not wait.
        shadowOf(write).clickMenuItem(R.id.postFeed);
        ModelLab lab = ModelLab.get(context);
        assertNotNull(FeedTestSupport.mine(lab, "Offline " + id));

        shadowOf(network).setActiveNetworkInfo(online);
        // Putting the network info back notifies nobody, so every registered network callback gets
        // onAvailable to set off the queued send.
        shadowOf(network).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        // The wait ends once the stored post has a feedNo above zero, which the test takes as the
        // server having numbered it.
        AppTestSupport.idleUntil(() -> FeedTestSupport.mine(lab, "Offline " + id).getFeedNo() > 0, 15000);
        int feedNo = FeedTestSupport.mine(lab, "Offline " + id).getFeedNo();
        // Reads the post back from the server with this account's digest to check that the text
        // arrived unchanged.
        assertEquals("Offline " + id, FeedTestSupport.serverFeed(me, UserProfile.get(context).getDigest(), feedNo).getFeedText());
    }

    @Test
    public void aQueuedPostTheServerRefusesIsDroppedAndTheNextOneIsStillSent() throws Exception {
        AppTestSupport.signUp(context, "queued" + id + "@example.com", "Queued");
        FeedTestSupport.home();
        UserProfile me = UserProfile.get(context);
        ModelLab lab = ModelLab.get(context);
        // a comment on a post the server doesn't have, which it answers with "0", then a post
        for (int forFeedNo : new int[]{424242, 0}) {
            // Worked through the loop: forFeedNo 424242 gives the text "Refused <id>" as a
            // FeedType_Comment, and forFeedNo 0 gives "Next <id>" as a FeedType_Update.
            Feed feed = FeedTestSupport.feed(me, (forFeedNo == 0 ? "Next " : "Refused ") + id,
                    forFeedNo == 0 ? ModelConstants.FeedType_Update : ModelConstants.FeedType_Comment, forFeedNo);
            feed.setPrivacyLevel(ModelConstants.FeedPrivacyLevel_Public);
            feed.setTripNo(0);
            // Both records are stored locally first, so mine can later find the Next post and
            // watch its feedNo change.
            lab.addOrUpdateFeed(feed);
            Bundle selector = new Bundle();
            selector.putString("selector", "AddFeed:");
            // Each record goes into the queue under the "AddFeed:" selector in loop order, so the
            // refused comment sits ahead of the post.
            ServerComm_Files.get(context).saveDataDBRecAndSend(selector, feed);
        }

        // Only the second record is awaited: its feedNo going above zero shows the queue got past
        // the refused first record.
        AppTestSupport.idleUntil(() -> FeedTestSupport.mine(lab, "Next " + id) != null
                && FeedTestSupport.mine(lab, "Next " + id).getFeedNo() > 0, 15000);
        // Nothing must stay queued, which shows the refused comment was dropped rather than kept
        // for another try.
        assertNull(lab.getFirstRecordInServerQueueFile());
    }

    @Test
    public void unknownShareLinkShowsTheLinkError() throws Exception {
        AppTestSupport.signUp(context, "stale" + id + "@example.com", "Stale");
        // Home is launched with a VIEW intent carrying a trip share Uri whose key is made up from
        // this test's id.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("velvania://trip?tripNo=1&key=gone" + id))).setup().get();
        // Home passes the link on to SeeCommentActivity, which the test builds from the intent
        // home started.
        Robolectric.buildActivity(SeeCommentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Waits up to 10 s for an alert dialog, whose message must be
        // SeeComment_LoadFromURL_Error.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(context.getString(R.string.SeeComment_LoadFromURL_Error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void blankCommentIsNotSentAndARefusedCommentIsTakenBack() throws Exception {
        AppTestSupport.signUp(context, "thread" + id + "@example.com", "Thread");
        // Posts straight through the service as public with trip 0, so the feed has a post to
        // open.
        int feedNo = FeedTestSupport.post(context, "Thread " + id, ModelConstants.FeedPrivacyLevel_Public, 0);
        HomeActivity home = FeedTestSupport.home();
        rowWith(home.findViewById(R.id.fragment_feed_recycler_view), "Thread " + id).performClick();
        SeeCommentActivity post = Robolectric.buildActivity(SeeCommentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView thread = post.findViewById(R.id.seeCommentRecyclerView);
        AppTestSupport.idleUntil(() -> rowWith(thread, "Thread " + id) != null, 10000);
        EditText box = post.findViewById(R.id.emojicon_edit_text);
        ModelLab lab = ModelLab.get(context);

        // Whitespace only: later first moves the clock past the double-tap guard so the click is
        // handled, then the box must be empty and feedNo must still have its single entry.
        box.setText("   ");
        FeedTestSupport.later();
        post.findViewById(R.id.submit_btn).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(1, lab.getFeedAndComment(feedNo).size());

        // The changed digest is what the test relies on to have the next comment refused.
        UserProfile.get(context).setDigest("signed-out-elsewhere");
        box.setText("Refused " + id);
        FeedTestSupport.later();
        post.findViewById(R.id.submit_btn).performClick();
        // The comment shows in the thread at once, before any reply, and must disappear once the
        // refusal comes back, leaving the count at 1.
        assertNotNull(rowWith(thread, "Refused " + id));
        AppTestSupport.idleUntil(() -> rowWith(thread, "Refused " + id) == null, 10000);
        assertEquals(1, lab.getFeedAndComment(feedNo).size());
    }

    @Test
    public void albumAndCouponToolsFollowTheAccountType() throws Exception {
        AppTestSupport.signUp(context, "guide" + id + "@example.com", "Guide");
        ModelLab lab = ModelLab.get(context);
        HomeActivity home = FeedTestSupport.home();
        // Worked through the checks: type 1 shows album and coupon, type 2 hides both, and type 6
        // shows album but hides coupon.
        for (int type : new int[]{1, 2, 6}) {
            MyProfile profile = lab.getMyInfo();
            profile.setUserType(type);
            lab.updateMyProfile(profile);
            // A new write screen is opened for each type, after that type's profile has been
            // saved.
            WriteFeedActivity write = FeedTestSupport.write(home);
            assertEquals("album of type " + type, type == 2 ? View.INVISIBLE : View.VISIBLE, write.findViewById(R.id.album).getVisibility());
            assertEquals("coupon of type " + type, type == 1 ? View.VISIBLE : View.INVISIBLE, write.findViewById(R.id.coupon).getVisibility());
        }
    }

    @Test
    public void aPickedTripReplacesThePhotosAndIsPostedAsATripCard() throws Exception {
        int me = AppTestSupport.signUp(context, "planner" + id + "@example.com", "Planner");
        ModelLab lab = ModelLab.get(context);
        // my trip, at the server and here, as the trip sync keeps it
        int tripNo = FeedTestSupport.trip(context, "Coast " + id, ModelConstants.TripPrivacyLevel_Public);
        // Mirrors the server trip locally under the same tripNo and lists it in the profile's
        // trips field as tripNo plus a semicolon, so tripNo 57 gives "57;".
        Trips trip = new Trips();
        trip.setTripNo(tripNo);
        trip.setTripName("Coast " + id);
        trip.setNumberDays(3);
        trip.setLeaderNo(me);
        trip.setTripFromDate("2027-05-01 00:00:00");
        lab.addOrUpdateTrip(trip);
        TripMates leader = new TripMates();
        // The leader's mate row reuses tripNo as its mateNo and names the signed-up account as the
        // invitee.
        leader.setMateNo(tripNo);
        leader.setTripNo(tripNo);
        leader.setInviteeNo(me);
        leader.setInviteeName("Planner");
        lab.addOrUpdateTripMates(leader);
        MyProfile profile = lab.getMyInfo();
        profile.setTrips(tripNo + ";");
        lab.updateMyProfile(profile);
        HomeActivity home = FeedTestSupport.home();
        RecyclerView list = home.findViewById(R.id.fragment_feed_recycler_view);
        WriteFeedActivity write = FeedTestSupport.write(home);
        ((EditText) write.findViewById(R.id.feedText)).setText("Join us " + id);
        // A photo is attached first, so the test can see the picked trip take its place.
        write.findViewById(R.id.album).performClick();
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FeedTestSupport.photo()));

        // Airplane opens PickTripsActivity; clicking the Coast row and pressing back sets the
        // picker's result, which is then handed back by hand.
        write.findViewById(R.id.airplane).performClick();
        Intent pickIntent = shadowOf(write).getNextStartedActivity();
        PickTripsActivity pick = Robolectric.buildActivity(PickTripsActivity.class, pickIntent).setup().get();
        rowWith(pick.findViewById(R.id.motrips_recycler_view), "Coast " + id).performClick();
        pick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(write).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Once the trip is picked, the trip layout shows and the first photo slot is hidden.
        assertEquals(View.VISIBLE, write.findViewById(R.id.moTripLayout).getVisibility());
        assertEquals(View.INVISIBLE, write.findViewById(R.id.photoLayout1).getVisibility());
        write.findViewById(R.id.mappin).performClick();
        // The check-in result carries a name, a latitude and a longitude, separated by semicolons,
        // under CHECKEDINPLACE_INFO.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(WriteFeedFragment.CHECKEDINPLACE_INFO, "Louvre Museum;48.8606;2.3376"));

        shadowOf(write).clickMenuItem(R.id.postFeed);
        shadowOf(home).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), null);
        // Waits for three things: the post stored, numbered by the server, and a feed row that
        // shows the trip name.
        AppTestSupport.idleUntil(() -> FeedTestSupport.mine(lab, "Join us " + id) != null
                && FeedTestSupport.mine(lab, "Join us " + id).getFeedNo() > 0 && rowWith(list, "Coast " + id) != null, 15000);
        assertEquals(16, list.getAdapter().getItemViewType(list.getChildAdapterPosition(rowWith(list, "Coast " + id)))); // trip card
        // The stored text must hold no "fileType":1 entry, which the test takes as the photo not
        // having been posted with the trip.
        assertFalse(FeedTestSupport.mine(lab, "Join us " + id).getFeedText().contains("\"fileType\":1"));
        assertNotNull(rowWith(list, "Planner -- Louvre Museum")); // the place once
    }
}
