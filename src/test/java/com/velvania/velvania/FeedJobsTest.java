/*
 * Drives the Explore feed and its linked screens under Robolectric: paging, likes, reporting,
 * writing a photo post, check-in, comments, shared trip links and join requests. Each test signs
 * up one or more accounts, seeds posts or trips as the earlier ones, and then acts through the UI
 * as the last account signed up. Background work is awaited with idleUntil and a timeout. Server
 * state is then read back with the poster's number and digest. Results from other activities are
 * fed back by hand with receiveResult, the way the system would return them.
 */
package com.velvania.velvania;

import static com.velvania.velvania.FeedTestSupport.find;
import static com.velvania.velvania.FeedTestSupport.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/** The Explore feed, posts, check-in and comments, started from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    private Context context;
    /**
     * A nanosecond stamp made for each test and added to emails and post texts, so every run's
     * accounts are new and its rows can be found by text.
     */
    private long id;

    @Before
    public void setUp() throws Exception {
        // FeedTestSupport.reset returns the context that every helper call below is given.
        context = FeedTestSupport.reset();
        id = System.nanoTime();
    }

    @Test
    public void exploreFeedShowsPostsNewestFirstAndLoadsTheNextPageOnScroll() throws Exception {
        AppTestSupport.signUp(context, "poster" + id + "@example.com", "Poster");
        // Twelve public posts, Day 1 to Day 12, so Day 12 is the newest, and Day 1 and Day 2 fall
        // past the first page.
        for (int i = 1; i <= 12; i++) {
            FeedTestSupport.post(context, "Day " + i + " " + id, ModelConstants.FeedPrivacyLevel_Public, 0);
        }
        // A second account signs up, and it is the one that views the feed.
        AppTestSupport.signUp(context, "reader" + id + "@example.com", "Reader");
        HomeActivity home = FeedTestSupport.home();
        RecyclerView list = home.findViewById(R.id.fragment_feed_recycler_view);
        ModelLab lab = ModelLab.get(context);
        // pages of ten, newest first
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Day 1, the oldest, is only stored once the scroll has fetched the next page, so its
        // arrival shows that the next page loaded.
        AppTestSupport.idleUntil(() -> FeedTestSupport.stored(lab, "Day 1 " + id), 10000);
        View first = rowWith(list, "Day 12 " + id), last = rowWith(list, "Day 1 " + id);
        // A lower child index is higher on screen, so the newest post, Day 12, must sit above Day
        // 1.
        assertTrue(list.indexOfChild(first) < list.indexOfChild(last));
    }

    @Test
    public void likeAndUnlikeAPostFromTheFeed() throws Exception {
        int poster = AppTestSupport.signUp(context, "liked" + id + "@example.com", "Liked");
        // The digest is captured while the poster is still signed in, so that serverFeed can later
        // read the post as the poster after other accounts sign up.
        String posterDigest = UserProfile.get(context).getDigest();
        int feedNo = FeedTestSupport.post(context, "Like me " + id, ModelConstants.FeedPrivacyLevel_Public, 0);
        int me = AppTestSupport.signUp(context, "liker" + id + "@example.com", "Liker");
        RecyclerView list = FeedTestSupport.home().findViewById(R.id.fragment_feed_recycler_view);

        rowWith(list, "Like me " + id).findViewById(R.id.star_button).performClick();
        // likeUsers is a semicolon-terminated list of user numbers, so a single like by user 5
        // reads "5;".
        assertEquals(me + ";", ModelLab.get(context).getFeedByFeedNo(feedNo).getLikeUsers());
        // The row's counter is read from a freshly looked-up row, so it reflects the rebound view.
        assertEquals("1", ((TextView) rowWith(list, "Like me " + id).findViewById(R.id.likeNumber)).getText().toString());
        // the poster sees the like after its own load
        AppTestSupport.idleUntil(() -> FeedTestSupport.serverFeed(poster, posterDigest, feedNo).getLikeUsers().contains(me + ""), 10000);

        // A second tap on the star undoes the like: likeUsers empties locally at once, and at the
        // server later.
        rowWith(list, "Like me " + id).findViewById(R.id.star_button).performClick();
        assertEquals("", ModelLab.get(context).getFeedByFeedNo(feedNo).getLikeUsers());
        AppTestSupport.idleUntil(() -> !FeedTestSupport.serverFeed(poster, posterDigest, feedNo).getLikeUsers().contains(me + ""), 10000);
    }

    @Test
    public void reportAPostOpensAMailToSupport() throws Exception {
        AppTestSupport.signUp(context, "reported" + id + "@example.com", "Reported");
        FeedTestSupport.post(context, "Report me " + id, ModelConstants.FeedPrivacyLevel_Public, 0);
        AppTestSupport.signUp(context, "reporter" + id + "@example.com", "Reporter");
        HomeActivity home = FeedTestSupport.home();
        RecyclerView list = home.findViewById(R.id.fragment_feed_recycler_view);

        rowWith(list, "Report me " + id).findViewById(R.id.toolButton).performClick();
        // The tool button opens a popup window, and its OK button confirms the report.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(window, Button.class, context.getString(R.string.OK)).performClick();

        // The mail intent arrives wrapped in a chooser, so the real intent is taken from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:"));
    }

    @Test
    public void writeAPostWithPhotoForFriendsShowsTheUploadingCellThenThePost() throws Exception {
        int me = AppTestSupport.signUp(context, "writer" + id + "@example.com", "Writer");
        HomeActivity home = FeedTestSupport.home();
        RecyclerView list = home.findViewById(R.id.fragment_feed_recycler_view);
        WriteFeedActivity write = FeedTestSupport.write(home);

        ((EditText) write.findViewById(R.id.feedText)).setText("Sunset " + id);
        write.findViewById(R.id.feedPrivacy).performClick();
        FeedTestSupport.later();
        // The privacy button opens a dialog, and choosing Friends there sets the post's privacy
        // level checked at the server below.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.privacy_Friends).performClick();
        write.findViewById(R.id.album).performClick();
        // The album tap starts a picker, and returning RESULT_OK with the test photo's Uri acts as
        // if the user chose it.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FeedTestSupport.photo()));
        shadowOf(write).clickMenuItem(R.id.postFeed);
        assertTrue(write.isFinishing());

        // The write screen's result is handed to home by hand so that home reacts to the finished
        // post.
        shadowOf(home).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), null);
        assertEquals(18, list.getAdapter().getItemViewType(1)); // FEED_UPLOADING
        ModelLab lab = ModelLab.get(context);
        // Waits until the post is stored with a server-assigned feedNo above 0, and checks for
        // null first because the post may not be stored yet.
        AppTestSupport.idleUntil(() -> FeedTestSupport.mine(lab, "Sunset " + id) != null
                && FeedTestSupport.mine(lab, "Sunset " + id).getFeedNo() > 0, 15000);
        Feed feed = FeedTestSupport.mine(lab, "Sunset " + id);
        // The stored text embeds a JSON object with a fileNo of 1 or more, so the photo is
        // referenced in the post text.
        assertTrue(feed.getFeedText().matches(".*\\{\"fileNo\":[1-9].*"));
        Feed atServer = FeedTestSupport.serverFeed(me, UserProfile.get(context).getDigest(), feed.getFeedNo());
        // The Friends choice made in the dialog must reach the server.
        assertEquals(ModelConstants.FeedPrivacyLevel_Friend, atServer.getPrivacyLevel());
        assertEquals(feed.getFeedText(), atServer.getFeedText());
        // the post's photo opens in the photo viewer
        AppTestSupport.idleUntil(() -> rowWith(list, "Sunset " + id) != null, 10000);
        rowWith(list, "Sunset " + id).findViewById(R.id.imageView1).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedPhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        // Building the viewer from the captured intent checks that it starts with the extras the
        // row put in.
        Robolectric.buildActivity(FeedPhotoViewActivity.class, viewer).setup();
    }

    /** The device's location is beside Taipei 101, the nearest of the Places stand-in's places. */
    private void deviceIsAtTaipei101() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0339);
        here.setLongitude(121.5645);
        here.setTime(System.currentTimeMillis());
        // Hands the fix to Robolectric's LocationManager shadow, so the app's location requests
        // receive it.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @Test
    public void checkInAtTheCurrentPlaceOrASearchedOneReturnsThePlaceToThePost() throws Exception {
        int me = AppTestSupport.signUp(context, "checkin" + id + "@example.com", "Walker");
        WriteFeedActivity write = FeedTestSupport.write(FeedTestSupport.home());
        // The location is set after the write screen is built but before check-in opens.
        deviceIsAtTaipei101();

        // the current place: the nearest of the places around the device
        write.findViewById(R.id.mappin).performClick();
        Intent checkinIntent = shadowOf(write).getNextStartedActivity();
        CheckinActivity checkin = Robolectric.buildActivity(CheckinActivity.class, checkinIntent).setup().get();
        // Grants the permission, then replays the activity's own request with a granted result, as
        // a tap on Allow would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION); // Allow
        ShadowActivity.PermissionsRequest asked = shadowOf(checkin).getLastRequestedPermission();
        checkin.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView places = checkin.findViewById(R.id.searchresult_recycler_view);
        AppTestSupport.idleUntil(() -> places.getAdapter().getItemCount() > 0, 10000);
        // laidOut is used so that the list has child views to click.
        View nearest = FeedTestSupport.laidOut(places).getChildAt(0);
        assertEquals("Taipei 101", ((TextView) nearest.findViewById(R.id.searchHistoryText)).getText().toString());
        FeedTestSupport.later();
        nearest.performClick();
        shadowOf(write).receiveResult(checkinIntent, shadowOf(checkin).getResultCode(), shadowOf(checkin).getResultIntent());
        // The check-in result sets the invite line to the account name, " -- " and the place name.
        assertEquals("Walker -- Taipei 101", ((TextView) write.findViewById(R.id.inviteMsg)).getText().toString());

        // a searched place
        write.findViewById(R.id.mappin).performClick();
        checkinIntent = shadowOf(write).getNextStartedActivity();
        checkin = Robolectric.buildActivity(CheckinActivity.class, checkinIntent).setup().get();
        ((SearchView) checkin.findViewById(R.id.search)).setQuery("Kinkaku", true);
        RecyclerView found = checkin.findViewById(R.id.searchresult_recycler_view);
        // Waits for rows to exist and also for row 0 to have view type 3, before that row is
        // clicked.
        AppTestSupport.idleUntil(() -> found.getAdapter().getItemCount() > 0
                && found.getAdapter().getItemViewType(0) == 3, 10000);
        FeedTestSupport.later();
        FeedTestSupport.laidOut(found).getChildAt(0).performClick();
        // Clicking a search result must close the check-in screen at once.
        assertTrue(checkin.isFinishing());
        shadowOf(write).receiveResult(checkinIntent, shadowOf(checkin).getResultCode(), shadowOf(checkin).getResultIntent());
        assertEquals("Walker -- Kinkaku-ji", ((TextView) write.findViewById(R.id.inviteMsg)).getText().toString());

        ((EditText) write.findViewById(R.id.feedText)).setText("Golden " + id);
        shadowOf(write).clickMenuItem(R.id.postFeed);
        ModelLab lab = ModelLab.get(context);
        AppTestSupport.idleUntil(() -> FeedTestSupport.mine(lab, "Golden " + id) != null
                && FeedTestSupport.mine(lab, "Golden " + id).getFeedNo() > 0, 15000);
        Feed atServer = FeedTestSupport.serverFeed(me, UserProfile.get(context).getDigest(), FeedTestSupport.mine(lab, "Golden " + id).getFeedNo());
        // The place is carried in the post text as JSON with a pName field, so the searched name
        // reaches the server.
        assertTrue(atServer.getFeedText().contains("\"pName\":\"Kinkaku-ji\""));
    }

    /** On a device that writes decimals with a comma, checking in at the nearest, a searched or a suggested place names it in the post. */
    @Test
    public void checkInOnADecimalCommaDeviceNamesThePlaceInThePost() throws Exception {
        Locale before = Locale.getDefault();
        // With the default locale set to Germany, numbers are written with a decimal comma. The
        // old default is restored in finally so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            AppTestSupport.signUp(context, "komma" + id + "@example.com", "Walker");
            WriteFeedActivity write = FeedTestSupport.write(FeedTestSupport.home());
            deviceIsAtTaipei101();
            // The permission is granted up front, so no replayed permission request is needed in
            // the loop.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            // nothing typed: the nearest place; typed and sent: a search result; typed only: a suggestion
            String[][] picks = {{null, "Taipei 101"}, {"send", "Kinkaku-ji"}, {"type", "Kinkaku-ji"}};
            for (String[] pick : picks) {
                write.findViewById(R.id.mappin).performClick();
                Intent checkinIntent = shadowOf(write).getNextStartedActivity();
                CheckinActivity checkin = Robolectric.buildActivity(CheckinActivity.class, checkinIntent).setup().get();
                if (pick[0] != null) {
                    ((SearchView) checkin.findViewById(R.id.search)).setQuery("Kinkaku", pick[0].equals("send"));
                }
                RecyclerView places = checkin.findViewById(R.id.searchresult_recycler_view);
                AppTestSupport.idleUntil(() -> places.getAdapter().getItemCount() > 0, 10000);
                FeedTestSupport.later();
                FeedTestSupport.laidOut(places).getChildAt(0).performClick();
                // The test polls for finishing instead of asserting at once, unlike the search
                // case in the test above.
                AppTestSupport.idleUntil(checkin::isFinishing, 10000);
                shadowOf(write).receiveResult(checkinIntent, shadowOf(checkin).getResultCode(), shadowOf(checkin).getResultIntent());
                assertEquals("Walker -- " + pick[1], ((TextView) write.findViewById(R.id.inviteMsg)).getText().toString());
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void readAPostWithItsCommentsAndComment() throws Exception {
        int poster = AppTestSupport.signUp(context, "storyteller" + id + "@example.com", "Teller");
        String posterDigest = UserProfile.get(context).getDigest();
        int feedNo = FeedTestSupport.post(context, "Story " + id, ModelConstants.FeedPrivacyLevel_Public, 0);
        AppTestSupport.signUp(context, "first" + id + "@example.com", "First");
        // A second account comments so the thread already has one comment before the reader opens
        // it.
        FeedTestSupport.comment(context, feedNo, "Nice " + id);
        // A third account reads the thread and writes the new comment.
        AppTestSupport.signUp(context, "second" + id + "@example.com", "Second");
        HomeActivity home = FeedTestSupport.home();
        rowWith(home.findViewById(R.id.fragment_feed_recycler_view), "Story " + id).performClick();
        SeeCommentActivity post = Robolectric.buildActivity(SeeCommentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView thread = post.findViewById(R.id.seeCommentRecyclerView);
        AppTestSupport.idleUntil(() -> rowWith(thread, "Nice " + id) != null, 10000);
        assertNotNull(rowWith(thread, "Story " + id));

        ((EditText) post.findViewById(R.id.emojicon_edit_text)).setText("Agreed " + id);
        FeedTestSupport.later();
        post.findViewById(R.id.submit_btn).performClick();
        // The new comment must show in the thread right after the tap, before any wait for the
        // server.
        assertNotNull(rowWith(thread, "Agreed " + id));
        ModelLab lab = ModelLab.get(context);
        AppTestSupport.idleUntil(() -> lab.getFeedAndComment(feedNo).stream()
                .anyMatch(f -> ("Agreed " + id).equals(f.getFeedText()) && f.getFeedNo() > 0), 10000);
        // commentNos is semicolon-separated, and its two entries are the earlier comment and the
        // new one.
        assertEquals(2, lab.getFeedByFeedNo(feedNo).getCommentNos().split(";").length);
        // the poster reads it in the thread
        assertEquals(2, FeedTestSupport.serverFeed(poster, posterDigest, feedNo).getCommentNos().split(";").length);
    }

    @Test
    public void sharedTripLinkAtLaunchOpensTheTripsPost() throws Exception {
        AppTestSupport.signUp(context, "sharer" + id + "@example.com", "Sharer");
        // sharedTrip returns both a share link and a trip number, and only the link is used here.
        String link = FeedTestSupport.sharedTrip(context, "Alps " + id, ModelConstants.TripPrivacyLevel_Public).shareUri;
        AppTestSupport.signUp(context, "opener" + id + "@example.com", "Opener");

        // HomeActivity is launched with an ACTION_VIEW intent carrying the link, the same intent a
        // tapped link would bring.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SeeCommentActivity.class.getName(), opened.getComponent().getClassName());
        SeeCommentActivity post = Robolectric.buildActivity(SeeCommentActivity.class, opened).setup().get();
        RecyclerView thread = post.findViewById(R.id.seeCommentRecyclerView);
        AppTestSupport.idleUntil(() -> rowWith(thread, "Alps " + id) != null, 10000);
        // a trip that takes no sign-ups offers no join request
        assertEquals(View.INVISIBLE, rowWith(thread, "Alps " + id).findViewById(R.id.signupTrip).getVisibility());
        // The trip number is cut from the link's tripNo value by regex, so a link ending
        // "?tripNo=42" gives 42, and that trip must now be stored locally.
        assertEquals("Alps " + id, ModelLab.get(context).getTripByTripNo(Integer.parseInt(link.replaceAll(".*tripNo=(\\d+).*", "$1"))).getTripName());
    }

    @Test
    public void requestToJoinAPublicTripFromItsPost() throws Exception {
        int leader = AppTestSupport.signUp(context, "leader" + id + "@example.com", "Leader");
        String leaderDigest = UserProfile.get(context).getDigest();
        // This trip is created with PublicAllowJoin, unlike the Public trip in the previous test,
        // whose row hides the join button.
        int tripNo = FeedTestSupport.sharedTrip(context, "Open trip " + id, ModelConstants.TripPrivacyLevel_PublicAllowJoin).tripNo;
        int me = AppTestSupport.signUp(context, "joiner" + id + "@example.com", "Joiner");
        HomeActivity home = FeedTestSupport.home();
        rowWith(home.findViewById(R.id.fragment_feed_recycler_view), "Open trip " + id).performClick();
        SeeCommentActivity post = Robolectric.buildActivity(SeeCommentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView thread = post.findViewById(R.id.seeCommentRecyclerView);
        // Waits until a row shows the request-to-join label before clicking that row's button.
        AppTestSupport.idleUntil(() -> rowWith(thread, context.getString(R.string.SeeComment_RequestToJoin)) != null, 10000);

        FeedTestSupport.later();
        rowWith(thread, context.getString(R.string.SeeComment_RequestToJoin)).findViewById(R.id.signupTrip).performClick();
        // The row's label switches to waiting for approval right after the click.
        assertNotNull(rowWith(thread, context.getString(R.string.SeeComment_WaitingForTripRequestApproval)));
        ModelLab lab = ModelLab.get(context);
        assertTrue(lab.isMySignUpFreeTrips(tripNo));
        // The mate record for this account and trip gets a mateNo above 0 once the request has
        // been sent and recorded.
        AppTestSupport.idleUntil(() -> lab.getTripMateWithInviteeNo(me, tripNo).getMateNo() > 0, 15000);
        // the leader gets the request with its next messages
        assertTrue(AppTestSupport.service().getMsgAndRecipients(leader, "0", new com.velvania.velvania.model.network.GeneralRequest(leader, leaderDigest))
                .blockingFirst().stream().anyMatch(m -> ModelConstants.MsgType_RequestToJoin.equals(m.msg.getMsgType()) && m.msg.getTripNo() == tripNo));
    }
}
