package com.velvania.velvania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.network.CreateTripThruServerRequest;
import com.velvania.velvania.model.network.RequestURLRequest;
import com.velvania.velvania.model.network.RequestURLResponse;
import com.velvania.velvania.model.network.WriteFeedServerRequest;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;


/** Helpers of the feed jobs' tests: fresh singletons, another account's posts, the feed rows. */
final class FeedTestSupport {
    private FeedTestSupport() {}

    static Context reset() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.startProviders();
        return RuntimeEnvironment.getApplication();
    }


    /** The signed-in account posts text as the app's post request carries it; returns the server's feedNo. */
    static int post(Context context, String text, Integer privacy, Integer tripNo) {
        UserProfile me = UserProfile.get(context);
        Feed feed = feed(me, text, ModelConstants.FeedType_Update, 0);
        feed.setPrivacyLevel(privacy);
        feed.setTripNo(tripNo);
        feed.setPosterName(me.getUserName());
        String success = AppTestSupport.service().writeFeed(me.getUserNo(), new WriteFeedServerRequest(me.getUserNo(), me.getDigest(), feed))
                .blockingFirst().success;
        return Integer.parseInt(success.split(":")[1]);
    }

    /** A feed by me under a number from getUid, as the app numbers one before the server does. */
    static Feed feed(UserProfile me, String text, Integer type, int forFeedNo) {
        Feed feed = new Feed();
        feed.setFeedNo(me.getUid());
        feed.setFeedText(text);
        feed.setFeedType(type);
        feed.setForFeedNo(forFeedNo);
        feed.setUserNo(me.getUserNo());
        feed.setAuthorNo(me.getUserNo());
        return feed;
    }

    /** Lays the list out in full and returns the row that shows text, or null. */
    static View rowWith(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), TextView.class, text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view of the type under root whose text is text. */
    static <T extends TextView> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean stored(ModelLab lab, String text) {
        return lab.getFeedsWithFeedDisplayType(1, UserProfile.get(RuntimeEnvironment.getApplication()).getUserNo(), 0)
                .stream().anyMatch(f -> text.equals(f.getFeedText()));
    }

    /** The post as the server gives it to the account userNo. */
    static Feed serverFeed(int userNo, String digest, int feedNo) {
        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                "{\"userNo\":" + userNo + ",\"digest\":\"" + digest + "\",\"includeFeed\":\"1\"}");
        return AppTestSupport.service().getFeedAndComments(userNo, feedNo, body).blockingFirst().feeds.get(0);
    }

    /** Moves the clock on past the screens' double-tap guards (500 to 1000 ms). */
    static void later() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200000);
        return list;
    }

    /** A picture in the gallery, as the picker returns it. */
    static android.net.Uri photo() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** My post (not a comment) whose text holds text, as stored on this install. */
    static Feed mine(ModelLab lab, String text) {
        Context context = RuntimeEnvironment.getApplication();
        return lab.getFeedsWithFeedDisplayType(1, UserProfile.get(context).getUserNo(), 0).stream()
                .filter(f -> f.getFeedText() != null && f.getFeedText().contains(text)).findFirst().orElse(null);
    }

    /** The signed-in account makes a trip (from 2027-05-01) at the server, as the new-trip queue sends it. */
    static int trip(Context context, String name, int privacyLevel) {
        UserProfile me = UserProfile.get(context);
        Trips trip = new Trips();
        trip.setTripNo(me.getUid());
        trip.setTripName(name);
        trip.setNumberDays(3);
        trip.setTripFromDate("2027-05-01 00:00:00");
        trip.setCoverPhoto("tripCoverPhoto1");
        trip.setLeaderNo(me.getUserNo());
        trip.setPrivacyLevel(privacyLevel);
        TripMates leader = new TripMates();
        leader.setMateNo(me.getUid());
        leader.setInviteeNo(me.getUserNo());
        leader.setInviteeName(me.getUserName());
        leader.setRespond(ModelConstants.TripMatesRespond_YES);
        leader.setMean(ModelConstants.TripMatesInvitationMean_MySelf);
        return Integer.parseInt(AppTestSupport.service().createTripAndInvitation(new CreateTripThruServerRequest(trip, new ArrayList<>(),
                java.util.Collections.singletonList(leader), new ArrayList<>(), context)).blockingFirst().tripNo);
    }

    /** As trip, then asks for its share link (which posts the trip). */
    static RequestURLResponse sharedTrip(Context context, String name, int privacyLevel) {
        UserProfile me = UserProfile.get(context);
        return AppTestSupport.service().requestURL(new RequestURLRequest(me.getUserNo(), me.getDigest(), trip(context, name, privacyLevel), privacyLevel, 0))
                .blockingFirst();
    }

    /** The signed-in account comments on feedNo, as SeeCommentFragment sends a comment. */
    static void comment(Context context, int feedNo, String text) {
        UserProfile me = UserProfile.get(context);
        Feed feed = feed(me, text, ModelConstants.FeedType_Comment, feedNo);
        AppTestSupport.service().writeFeed(me.getUserNo(), new WriteFeedServerRequest(me.getUserNo(), me.getDigest(), feed)).blockingFirst();
    }

    /** HomeActivity of the signed-in account, once its feed's first page is in. */
    static HomeActivity home() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.fragment_feed_recycler_view);
        AppTestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE, 15000);
        return home;
    }

    /** The write screen, opened from the feed's "share an idea" row. */
    static WriteFeedActivity write(HomeActivity home) {
        later();
        ((RecyclerView) home.findViewById(R.id.fragment_feed_recycler_view)).getChildAt(0).performClick();
        return Robolectric.buildActivity(WriteFeedActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
    }
}
