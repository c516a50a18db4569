package com.velvania.velvania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.MapView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.SnappingLinearLayoutManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {
    /**
     * Values for pullState. The map is 1px tall when collapsed, 200dp when normal, and nearly the
     * whole view when fullscreen.
     */
    private static int STATE_COLLAPSE = 0;
    private static int STATE_NORMAL = 1;
    private static int STATE_FULLSCREEN = 2;
    private MapView mapView;
    private TextView syncTime;
    private ImageView pullBar;
    private View pullView;
    private ImageButton addDayButton;
    private ImageButton addEventButton;
    private ConstraintLayout moveEventFrame;
    private BottomSheetDialog mBottomSheetDialog;
    private long mLastClickTime;

    /**
     * time of last event in the day
     */
    private int lastEventTime;
    /**
     * list of events in the day
     */
    private List<TripEvents> itineraryList = new ArrayList<>();

    private ViewGroup selfContainer;
    private LayoutInflater selfLayoutInflater;
    private String sessiontoken;

    private ConstraintLayout viewForTable;
    private float mDragStartY;
    private float mTotalHeight;
    private Integer pullState = STATE_NORMAL;

    private Integer dayNumber = 1;
    /**
     * In Modifying the calendar days are being reordered by drag, and the add-day button commits
     * the new order.
     */
    private static final Integer CalendarState_Normal = 0;
    private static final Integer CalendarState_Modifying = 1;
    private Integer calendarState = CalendarState_Normal;
    private ConstraintLayout itineraryFrame;
    private FrameLayout mapViewFrame;

    private RecyclerView calendarView;
    private RecyclerView.LayoutManager calendarLayoutManager;

    private RecyclerView itineraryView;
    private SnappingLinearLayoutManager itineraryLayoutManager;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;

    boolean changeCameraPosition;

    /**
     * Drives the map/list divider. DOWN records the start, MOVE resizes, and UP snaps to a state.
     * It returns true for every event so that the rest of the gesture keeps arriving here. getRawY
     * is in screen coordinates, so the offset does not depend on where this view currently sits.
     */
    private class DividerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int eventAction = motionEvent.getAction();

            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    mDragStartY = motionEvent.getRawY();
                    LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_DOWN y: " + motionEvent.getRawY());
                    break;
                // MOVE only resizes the map. The state changes only on UP, in setPullState.
                case MotionEvent.ACTION_MOVE:
                    LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_MOVE y: " + motionEvent.getRawY());
                    rebuildView(motionEvent.getRawY());

                    break;
                case MotionEvent.ACTION_UP:
                    LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_UP y: " + motionEvent.getRawY());
                    setPullState(motionEvent.getRawY());
                    break;
            }
            return true;
        }
    }

    final CalendarAdapter calendarAdapter = new CalendarAdapter();
    private ItineraryAdapter itineraryAdapter = new ItineraryAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.debug("[TA] ItineraryFragment", "onCreateView(): tripNo: " + tripNo);

        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager = null;
            mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        }
        if (mWrappedAdapter != null) {
            mWrappedAdapter = null;
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(itineraryAdapter);      // wrap for dragging
        }

        GeneralUtility.logFlurry(getActivity(), "Itinerary_Start", tripNo, null);

        notifyMe();

        View v = inflater.inflate(R.layout.fragment_itinerary, container, false);
        this.selfLayoutInflater = inflater;
        this.selfContainer = container;
        // The full display height in px. It is the base for computeNewPercentDown.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mTotalHeight = size.y;

        itineraryFrame = (ConstraintLayout) v.findViewById(R.id.itineraryFrame);
        mapViewFrame = (FrameLayout) v.findViewById(R.id.mapViewFrame);

        mapView = (MapView) v.findViewById(R.id.mapView);
        // MapView needs its lifecycle calls forwarded, and onCreate must come before the map is
        // used.
        mapView.onCreate(savedInstanceState);

        pullBar = (ImageView) v.findViewById(R.id.pullbar);
        pullView = v.findViewById(R.id.pullView);
        syncTime = (TextView) v.findViewById(R.id.syncTime);
        syncTime.setText("");
        pullView.setOnTouchListener(new DividerTouchListener());

        viewForTable = (ConstraintLayout) v.findViewById(R.id.viewForTable);

        calendarView = (RecyclerView) v.findViewById(R.id.calendar_recycler_view);

        calendarView.setHasFixedSize(true);
        refreshSyncTime();
        // Read-only viewers lose the frame padding and the calendar's end margin, since the
        // add-day button is not shown for them. Read-only means a trip that is not one's own, or
        // an own trip whose type is neither led nor co-edit. An own trip with a null tripType
        // keeps the default layout.
        if (!mModelLab.isMyTrip(tripNo) || (mModelLab.isMyTrip(tripNo) && tripType != null
                && tripType.intValue() != ModelConstants.TripTypeMyLedTrip.intValue()
                && tripType.intValue() != ModelConstants.TripTypeMyJoinedTripCoEdit.intValue())) {
            itineraryFrame.setPadding(0, 0, 0, 0);
            ConstraintSet set = new ConstraintSet();
            set.clone(viewForTable);
            set.setMargin(R.id.calendar_recycler_view, ConstraintSet.END, 0);
            set.applyTo(viewForTable);
        }
        calendarLayoutManager = new LinearLayoutManager(getActivity());
        calendarView.setLayoutManager(calendarLayoutManager);
        calendarView.setAdapter(calendarAdapter);

        // This replaces the manager set just above, so the calendar scrolls horizontally.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        calendarView.setLayoutManager(horizontalLayoutManager);

        itineraryView = (RecyclerView) v.findViewById(R.id.itinerary_recycler_view);

        itineraryView.setHasFixedSize(true);
        itineraryLayoutManager = new SnappingLinearLayoutManager(getActivity());
        itineraryView.setLayoutManager(itineraryLayoutManager);

        addDayButton = (ImageButton) v.findViewById(R.id.addDayButton);
        addDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps that come within 1000 ms of the last handled tap. mLastClickTime is
                // shared by every button in this fragment, so a tap on one button also blocks the
                // others for a second. elapsedRealtime is monotonic, so changes to the wall clock
                // do not affect this.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // In Normal state this appends a day. In Modifying state it saves the new order,
                // ends dragging, reloads, and restores the normal icon and color.
                if (calendarState.equals(CalendarState_Normal)) {
                    addDayAtEnd();
                } else if (calendarState.equals(CalendarState_Modifying)) {
                    reorderDays();
                    releaseCalendarDragManager();
                    // The flag is true only for the duration of this one reload.
                    changeCameraPosition = true;
                    reloadTripInfo();
                    changeCameraPosition = false;
                    calendarState = CalendarState_Normal;

                    addDayButton.setImageResource(R.drawable.change_day);
                    addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));

                }
            }
        });

        moveEventFrame = (ConstraintLayout) v.findViewById(R.id.moveEventFrame);
        moveEventFrame.setVisibility(View.INVISIBLE);

        addEventButton = (ImageButton) v.findViewById(R.id.addEventButton);
        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Map<String, String> params = new HashMap<String, String>();
                if (mModelLab.isMyTrip(tripNo)) {
                    params.put("LD", "1");
                } else {
                    params.put("LD", "0");
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_SearchPlace", tripNo, params);
                searchPlace();
                // If days were being reordered, starting an event search leaves that mode.
                // reorderDays is not called on this path.
                if (calendarState == CalendarState_Modifying) {
                    releaseCalendarDragManager();
                    calendarState = CalendarState_Normal;
                    addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.change_day));
                    addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));
                }
            }
        });

        // Only led and co-edit trips may add days. Any own trip may add events, and other trips
        // get neither button.
        if (mModelLab.isMyTrip(tripNo)) {
            if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
                addDayButton.setVisibility(View.VISIBLE);
            } else {
                addDayButton.setVisibility(View.INVISIBLE);
            }
            addEventButton.setVisibility(View.VISIBLE);
        } else {
            addDayButton.setVisibility(View.INVISIBLE);
            addEventButton.setVisibility(View.INVISIBLE);
        }

        // construct bottom sheet dialog
        final View bottomSheetDialogView = selfLayoutInflater.inflate(R.layout.layout_itinerary_option, selfContainer, false);
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(bottomSheetDialogView);

        // share button
        LinearLayout share = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The subject needs both the name and the day count, giving for example "Kyoto, 3
                // days". Without them the tap does nothing.
                if (trip == null || trip.getTripName() == null || trip.getNumberDays() == null) {
                    return;
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_Share", tripNo, null);
                String subject =  String.format("%s, %d days", trip.getTripName(), trip.getNumberDays());
                String itinerary = GeneralUtility.getItineraryByTripNo(getActivity(), trip.getTripNo());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, itinerary);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(sendIntent);
                // Runs after the share chooser has been started and does not wait for its result.
                GeneralUtility.shareTrip(getActivity(), trip.getTripNo(), null);
                mBottomSheetDialog.hide();
            }
        });

        // collect button
        LinearLayout copy = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_collecttrip);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Collecting a trip needs its number.
                if (trip == null || trip.getTripNo() == null) {
                    return;
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_Collect", tripNo, null);
                mLastClickTime = SystemClock.elapsedRealtime();
                mBottomSheetDialog.hide();
                GeneralUtility.collectTrip(getActivity(), trip.getTripNo(), null, null);
            }
        });

        // copy button
        copy = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The copy is confirmed by name first. OK opens NewTripActivity in COPYTRIP mode
                // for this trip.
                if (trip == null || trip.getTripName() == null) {
                    return;
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_Copy", tripNo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.CONFIRM_COPYTRIP, trip.getTripName())).setTitle(null);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        Intent intent = NewTripActivity.newIntent(getActivity(), NewTripFragment.COPYTRIP, trip.getTripNo());
                        startActivity(intent);
                        GeneralUtility.logFlurry(getActivity(), "MyTrips_Copy", tripNo, null);
                    }
                });
                builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
                builder.create().show();
                mBottomSheetDialog.hide();
            }
        });

        LinearLayout cancel = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.hide();
            }
        });
        return v;
    }

    /**
     * Opens place search with the context of the current day, so a new event can follow the last
     * one. Results come back with request code 1001. trip must be non-null here because its id is
     * read.
     */
    private void searchPlace() {
        TripParams tripParams = new TripParams();
        tripParams.tripNo = tripNo;
        tripParams.dayNumber = dayNumber;
        tripParams.lastEventTime = lastEventTime;
        // The number of events already on the selected day.
        tripParams.plannedEventsForDay = itineraryList.size();
        tripParams.isLeader = (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit);
        tripParams.notEditable = false;
        tripParams.sessiontoken = sessiontoken;
        tripParams.tripId = trip.getTripId();

        Intent i = SearchPlaceActivity.newIntent(getActivity(), ModelConstants.SourceView_Itinerary.intValue(), "35.673264,139.760666", tripParams);
        startActivityForResult(i, 1001);
    }

    /**
     * Runs on finger release and snaps the dragged height to one of three states. Here topMargin
     * is the 200dp normal height. Below half of it (100dp) the map collapses. Up to the midpoint
     * between 200dp and maxHeight it returns to normal, and above that it goes full. For example,
     * at density 1 with a 2000px decor view, maxHeight = 2000 - 80 - 130 = 1790. The normal band
     * then ends at 200 + (1790 - 200) / 2 = 995px.
     */
    private void setPullState(float raw) {
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int middleMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        int maxHeight = getActivity().getWindow().getDecorView().getHeight() - bottomMargin - middleMargin;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();

        if (mapViewLayout.height < (int) (0.5 * topMargin)) {
            collapse();
        } else if (mapViewLayout.height > (int) (0.5 * topMargin) && (mapViewLayout.height < topMargin + (int) (0.5 * (maxHeight - topMargin)))) {
            expand();
        } else {
            expandToFull();
        }
    }

    /**
     * Shown only for own trips. It converts the stored GMT timestamp to local time. A null or
     * empty timestamp, a parse failure, or an unbound syncTime leaves the text as it was.
     */
    private void refreshSyncTime() {
        if (mModelLab.isMyTrip(tripNo)) {
            SimpleDateFormat formatter = GeneralUtility.getGMTDateTimeFormatter();
            if (trip != null && trip.getTripAllDataLastSync() != null && !trip.getTripAllDataLastSync().equals("")) {
                try {
                    Date date = formatter.parse(trip.getTripAllDataLastSync());
                    String localTime = GeneralUtility.getLocalDateTimeFormatter().format(date);
                    if (syncTime != null) {
                        syncTime.setText(localTime);
                    }
                } catch (ParseException pe) {
                }
            }
        }
    }

    /**
     * Live resize while dragging. The new height is the height of the state the drag started from
     * plus the finger offset, clamped to the range [1, viewHeight - 80dp - 55dp]. For example, at
     * density 2 in STATE_NORMAL the start is 400px; with dy = +150 the new height is 550. With a
     * view height of 1600 the cap is 1600 - 160 - 110 = 1330. pullState does not change here, so
     * every MOVE is measured from the same anchor.
     */
    private void rebuildView(float mCurrentY) {
        float dy = (mCurrentY - mDragStartY);
        int viewHeight = getView().getHeight();
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int middleMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        int originalHeight = 1;
        if (pullState == STATE_COLLAPSE) {
            originalHeight = 1;
        } else if (pullState == STATE_NORMAL) {
            originalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        } else if (pullState == STATE_FULLSCREEN) {
            originalHeight = viewHeight - bottomMargin - topMargin;
        }
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        LogUtils.debug("[TA] ItineraryFragment", "rebuildView() mapViewFrame height before change: " + mapViewLayout.height);

        int newHeight = originalHeight + (int) dy;
        // The floor is 1 and not 0 because ConstraintLayout reads a height of 0 as
        // MATCH_CONSTRAINT, which would stretch the map instead of hiding it.
        if (newHeight < 1) {
            newHeight = 1;
        }
        int maxHeight =  viewHeight - bottomMargin - topMargin;
        if (newHeight > maxHeight) {
            newHeight = maxHeight;
        }

        LogUtils.debug("[TA] ItineraryFragment", "rebuildView() newHeight: " + newHeight + ", difference: " + dy + ", calendarHeight:" + bottomMargin);
        LogUtils.debug("[TA] ItineraryFragment", "rebuildView() viewForTable height: " + viewHeight);

        mapViewLayout.height = newHeight;
        mapViewFrame.setLayoutParams(mapViewLayout);
    }

    /**
     * Returns the percentage of the display height that lies below currentY. For example, with
     * mTotalHeight 2000 and currentY 500 the result is 75.
     */
    private float computeNewPercentDown(float currentY) {
        return 100 * ((float) (mTotalHeight - currentY) / (float) mTotalHeight);
    }

    /**
     * Hides the map by giving it 1px of height (see the floor in rebuildView). The add-event
     * button is only ever made visible here, and only for own trips.
     */
    private void collapse() {
        pullState = STATE_COLLAPSE;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        mapViewLayout.height = 1;
        mapViewFrame.setLayoutParams(mapViewLayout);
        if (mModelLab.isMyTrip(tripNo) ) {
            addEventButton.setVisibility(View.VISIBLE);
        }
    }

    private void expand() {
        pullState = STATE_NORMAL;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        mapViewLayout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        mapViewFrame.setLayoutParams(mapViewLayout);

        if (mModelLab.isMyTrip(tripNo) ) {
            addEventButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The map fills the view except for the 80dp calendar strip. On own trips it also leaves out a
     * 55dp footer. At density 3 with a view 2400px tall, that gives 2400 - 240 - 165 = 1995 for
     * own trips and 2160 for other trips. The add-event button is hidden in this state.
     */
    private void expandToFull() {
        pullState = STATE_FULLSCREEN;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int middleMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        int footerHeight = (mModelLab.isMyTrip(tripNo)) ? topMargin : 0;

        mapViewLayout.height = getView().getHeight() - bottomMargin - footerHeight;
        mapViewFrame.setLayoutParams(mapViewLayout);
        addEventButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Does nothing once the fragment is detached. The title is set from the current trip, and then
     * tripType and trip are read again from the model. Loading below runs only when that fresh
     * lookup returns a trip.
     */
    public void reloadTripInfo() {
        LogUtils.debug("[TA] ItineraryFragment", "reloadTripInfo() tripNo: " + tripNo);

        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (mModelLab == null) {
            LogUtils.debug("[TA] ItineraryFragment", "reloadTripInfo() mModelLab is null" + tripNo);
        }
        if (trip == null) {
            if (trip == null) {
                LogUtils.debug("[TA] ItineraryFragment", "reloadTripInfo() trip is null" + tripNo);
            }
            trip = mModelLab.getTripByTripNo(tripNo);
        }

        GeneralUtility.getContentWithPreferredLang(trip.getTripName(), getActivity());

        getActivity().setTitle(GeneralUtility.getContentWithPreferredLang(trip.getTripName(), getActivity()));
        tripType = mModelLab.getTripType(tripNo);
        trip = mModelLab.getTripByTripNo(tripNo);
        if (trip != null) {
            loadDateInformation();
            // The calendar is refreshed before loadItinerary, and the list is refreshed after the
            // itinerary and wish list have loaded.
            calendarAdapter.notifyDataSetChanged();
            loadItinerary();
            loadWishList();
            itineraryAdapter.notifyDataSetChanged();
        }
    }
}
