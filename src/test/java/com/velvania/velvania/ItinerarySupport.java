package com.velvania.velvania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Helpers of the itinerary tests: a signed-in user's trip made as NewTripFragment's copy path queues it. */
final class ItinerarySupport {
    static final String FROM = "2030-03-10 00:00:00";

    private ItinerarySupport() {}

    /**
     * A trip of the given days from FROM: names before "|" are planned on day 1, the rest wait in
     * the wish list ("name@googleId" adds a Places id). Returns the server's trip number.
     */
    static int newTrip(Context context, int days, String... names) throws Exception {
        ModelLab modelLab = ModelLab.get(context);
        UserProfile userProfile = UserProfile.get(context);
        Trips trip = new Trips();
        trip.setTripNo(userProfile.getUid());
        trip.setTripId(GeneralUtility.createUniqueTripId(context));
        trip.setTripName("Kansai");
        trip.setTripStatus(ModelConstants.TripStatus_Planning);
        trip.setLeaderNo(userProfile.getUserNo());
        trip.setNumberDays(days);
        trip.setTripFromDate(FROM);
        trip.setDistanceUnit(0);
        trip.setCoEdit(0);
        trip.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
        trip.setCoverPhoto("tripCoverPhoto1");
        NewTripWizardDataHelper wd = new NewTripWizardDataHelper();
        boolean planned = true;
        int order = 0;
        for (String name : names) {
            if (name.equals("|")) {
                planned = false;
                continue;
            }
            TripPlaces place = new TripPlaces();
            place.setPlaceNo(userProfile.getUid());
            place.setTripNo(trip.getTripNo());
            String[] nameAndRef = name.split("@");
            place.setPlaceName(nameAndRef[0]);
            place.setPlaceRef(nameAndRef.length > 1 ? nameAndRef[1] : "");
            place.setLat(34.9 + order / 100.0);
            place.setLog(135.7 + order / 100.0);
            place.setVote(0);
            place.setAvgRate(0f);
            place.setAdvisorNo(userProfile.getUserNo());
            place.setClonedParentPlaceNo(-1);
            place.setPlannedDay(planned ? 1 : 0);
            modelLab.addOrUpdateTripPlaces(place);
            wd.addPlace(place);
            if (planned) {
                TripEvents event = new TripEvents();
                event.setEventNo(userProfile.getUid());
                event.setTripNo(trip.getTripNo());
                event.setPlaceNo(place.getPlaceNo());
                event.setDay(1);
                event.setOrder(order);
                event.setToTime("2000-01-01 00:00:00");
                modelLab.addOrUpdateTripEvents(event);
                wd.addEvent(event);
            }
            order++;
        }
        int localNo = trip.getTripNo();
        AppTestSupport.queueTrip(context, trip, wd);
        drain(context);
        return modelLab.getTripByTripNo(localNo).getTripNo();
    }

    private static ActivityController<TripActivity> shown;

    static TripActivity open(Context context, int tripNo) throws Exception {
        shown = Robolectric.buildActivity(TripActivity.class, TripActivity.newIntent(context, tripNo)).setup();
        tick();
        return AppTestSupport.idleUntilPolled(shown.get());
    }

    /** Closes the trip screen and so unregisters its receivers. */
    static void close() {
        if (shown != null) {
            shown.pause().stop().destroy();
            shown = null;
        }
    }

    /** Taps the latest alert's OK (the dialog posts the tap to the looper). */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Passes the screens' one-second double-tap guard. */
    static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The itinerary row showing a place of that name (an event or a wish-list place). */
    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.itinerary_recycler_view);
        View event = item(list, R.id.eventName, name);
        return event != null ? event : item(list, R.id.placeName, name);
    }

    /** The item whose text view starts with the text, the list laid out tall enough for all. */
    static View item(RecyclerView list, int textId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The calendar cell of a day (0-based), laid out wide enough for every day. */
    static View day(Activity activity, int index) {
        RecyclerView calendar = activity.findViewById(R.id.calendar_recycler_view);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 20000, 300);
        return calendar.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Drags a row as the drag-and-drop manager drives the itinerary adapter. */
    static void drag(Activity activity, int from, int to) {
        RecyclerView list = activity.findViewById(R.id.itinerary_recycler_view);
        DraggableItemAdapter<?> adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ItineraryFragment.ItineraryAdapter.class);
        adapter.onItemDragStarted(from);
        adapter.onCheckCanDrop(from, to);
        adapter.onMoveItem(from, to);
        adapter.onItemDragFinished(from, to, true);
    }

    /** The trip as the backend holds it now, read with the signed-in account. */
    static GetTripInfoResponse server(Context context, int tripNo) {
        UserProfile profile = UserProfile.get(context);
        String body = "{\"userNo\":" + profile.getUserNo() + ",\"digest\":\"" + profile.getDigest() + "\"}";
        return AppTestSupport.service().getTripInfo(tripNo, "0", RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst();
    }


    static TripPlaces serverPlace(Context context, int tripNo, String name) {
        return server(context, tripNo).places.stream().filter(p -> name.equals(p.getPlaceName()) && p.getDelete() == 0).findFirst().orElse(null);
    }

    /** Runs the looper until the offline queue has sent everything. */
    static void drain(Context context) throws Exception {
        AppTestSupport.idleUntil(() -> !ModelLab.get(context).anyRecordInServerQueue(), 20000);
    }
}
