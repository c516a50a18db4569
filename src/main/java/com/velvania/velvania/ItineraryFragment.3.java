package com.velvania.velvania;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.RouteCache;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View for Trip Itinerary Tab
 */
public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {
    public static Fragment mFragment = null;

    private static final Integer CalendarState_Normal = 0; // Default state
    private Integer dayNumber = 1;
    private Integer calendarState = CalendarState_Normal;
    private boolean movingCell = false;
    private boolean showedLoading = false;

    private List<TripEvents> itineraryList = new ArrayList<TripEvents>();

    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<ItineraryPlace>();
    private List<String> distanceArray = new ArrayList<String>();
    private List<Disposable> googleRouteReqs = new ArrayList<Disposable>();
    private MapView mapView;
    private GoogleMap mGoogleMap;
    private ConstraintLayout moveEventFrame;
    int RC_LOCATION_PERMISSIONS;
    private RecyclerView itineraryView;
    /**
     * Four per-section event counts indexed by the event's hour value 0..3, rebuilt on each
     * loadItinerary.
     */
    private int[] sectionCount;
    private int lastEventTime;
    private ImageButton addDayButton;
    private ImageButton addEventButton;
    private KProgressHUD hud;
    private boolean displayHUD;
    private LocationManager locationManager;
    private String sessiontoken;
    boolean firstLoadMap;
    boolean changeCameraPosition;
    public boolean dontShareLocation;
    private Marker longpressMarkter;
    private UpdateTripEventIntentReceiver mUpdateTripEventIntentReceiver;
    private UpdateTripPlaceIntentReceiver mUpdateTripPlaceIntentReceiver;

    private long mLastClickTime;

    @Override
    public void onResume() {
        LogUtils.debug("[TA] ItineraryFragment", "onResume()");
        super.onResume();

        if (stopNotifyMe)
            notifyMe();

        // A new session token is built on every resume from the user number and the current time,
        // and is passed to the place screen on long press.
        sessiontoken = "TH" + myProfile.getUserNo() + "_" + System.currentTimeMillis();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

                // Requests permission only when both fine and coarse location are denied and
                // sharing is allowed. If sharing is off, the my-location layer is left untouched.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && !dontShareLocation) {
                    requestPermissions(permissions, RC_LOCATION_PERMISSIONS);
                } else if (!dontShareLocation) {
                    mGoogleMap.setMyLocationEnabled(true);
                }
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (firstLoadMap) {
                            // Returning here leaves firstLoadMap set, so the next map load tries
                            // again once a sync exists.
                            if (lastSync == null)
                                return;
                            if (getActivity() != null && isAdded())
                                changeCameraPosition = !showPins(changeCameraPosition);
                            firstLoadMap = false;
                        }
                    }
                });
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Integer positionInAllArray = (Integer) marker.getTag();
                        Integer positionInItineraryArray = 0;
                        // Reads the counts set by loadItinerary, so it needs a loaded itinerary
                        // and a marker tag holding the Integer index across all events.
                        int firstSectionSize = sectionCount[0];
                        int secondSectionSize = sectionCount[1];
                        int thirdSectionSize = sectionCount[2];

                        // Adds one for each section header before the marker. Index 2 with section
                        // sizes 2,1,… maps to 4.
                        if (positionInAllArray < firstSectionSize) {
                            positionInItineraryArray = positionInAllArray + 1;
                        } else if (positionInAllArray < (firstSectionSize + secondSectionSize)) {
                            positionInItineraryArray = positionInAllArray + 2;
                        } else if (positionInAllArray < (firstSectionSize + secondSectionSize + thirdSectionSize)) {
                            positionInItineraryArray = positionInAllArray + 3;
                        } else {
                            positionInItineraryArray = positionInAllArray + 4;
                        }
                        itineraryView.smoothScrollToPosition(positionInAllArray);
                        // Returning false keeps the map's default marker handling after scrolling
                        // the list.
                        return false;
                    }
                });

                mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latlng) {
                        // prevent multiple clicks
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        Geocoder geocoder = new Geocoder(getActivity());
                        List<Address> addresses = null;
                        String addressText = "";
                        try {
                            // If geocoding throws IOException, the whole block is skipped: no
                            // marker is placed and no place screen opens.
                            addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
                            // Only one long-press marker exists at a time; the previous one is
                            // removed before adding the new one.
                            if (longpressMarkter != null)
                                longpressMarkter.remove();
                            if (addresses.size() > 0) {
                                Address returnedAddress = addresses.get(0);
                                ArrayList<String> strReturnedAddress = new ArrayList<>();

                                // Address line indexes are inclusive up to getMaxAddressLineIndex.
                                // A value of -1 adds no lines, and addressText stays empty.
                                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                                    strReturnedAddress.add(returnedAddress.getAddressLine(i));
                                }
                                addressText = TextUtils.join(System.getProperty("line.separator"), strReturnedAddress);
                            }

                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latlng.latitude, latlng.longitude));
                            longpressMarkter = mGoogleMap.addMarker(markerOptions);

                            TripParams params = new TripParams();
                            params.tripNo = tripNo;
                            params.dayNumber = dayNumber;
                            params.lastEventTime = lastEventTime;
                            // Counts the day's events after orphan removal, not only the ones
                            // shown with a place.
                            params.plannedEventsForDay = itineraryList.size();
                            params.isLeader = tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit;
                            params.notEditable = false;
                            params.sessiontoken = sessiontoken;
                            params.tripId = trip.getTripId();
                            params.lat = latlng.latitude;
                            params.log = latlng.longitude;
                            params.address = addressText;

                            Intent intent = PlaceDetailActivity.newIntent(getActivity(), ModelConstants.SourceView_Itinerary, ModelConstants.PlaceType_SelfDefined, null, params);
                            startActivityForResult(intent, 1001);
                            Map<String, String> articleParams = new HashMap<String, String>();
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_MapLongPress", trip == null ? null : trip.getTripNo(), null);
                        } catch (IOException e) {
                        }
                    }
                });
            }
        });

        mapView.onResume();

        if (trip != null) {
            reloadTripInfo();

            // Shows the loading HUD only while the trip has never fully synced, and at most once
            // per fragment instance. Any existing HUD is dismissed first so two never stack.
            if (trip.getTripAllDataLastSync() == null) {
                if (getActivity() != null && isAdded()) {
                    if (hud != null)
                        hud.dismiss();
                }
                if (!showedLoading) {
                    if (getActivity() != null && isAdded()) {
                        showedLoading = true;
                        hud = KProgressHUD.create(getActivity())
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(getResources().getString(R.string.Updating))
                                .setDimAmount(0.5f)
                                .show();
                        displayHUD = true;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        System.gc();
        mapView = null;

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateTripEventIntentReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateTripPlaceIntentReceiver);

        // Clears the static reference so it never points at a destroyed fragment.
        mFragment = null;
        GeneralUtility.logFlurry(getActivity(), "Itinerary_Exit", tripNo, null);

        // Disposing the pending direction requests stops their results from reaching this fragment
        // after it is destroyed.
        for (Disposable call : googleRouteReqs) {
            if (call != null) {
                LogUtils.debug("[TA] ItineraryFragment", "disposing google direction request");
                call.dispose();
            }
        }
        stopNotifyMe();
        super.onDestroy();
    }

    @Override
    protected void updateView(TripTabbarViewNotification notificationType) {
        trip = mModelLab.getTripByTripNo(tripNo);
        FragmentActivity activity = getActivity();
        LogUtils.debug("[TA] ItineraryFragment", "updateView() tripNo:" + tripNo);
        if (activity == null) {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() activity == null");
        } else {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() activity != null");
        }
        if (isAdded()) {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() isAdded() is true");
        } else {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() isAdded() is false");
        }

        if (activity != null && isAdded()) {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() calendarState: " + calendarState);
            LogUtils.debug("[TA] ItineraryFragment", "updateView() movingCell: " + movingCell);

            // Reloads only in the normal calendar state and while no cell is being moved.
            // Refreshing during a move would rebuild the list under the drag.
            if (calendarState == CalendarState_Normal && !movingCell) {
                // displayHUD keeps a second HUD from being created while one is showing.
                // scheduleDismiss clears it again.
                if (!displayHUD) {
                    if (getActivity() != null && isAdded()) {
                        if (hud != null) {
                            hud.dismiss();
                        }

                        hud = KProgressHUD.create(getActivity())
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(getResources().getString(R.string.Updating))
                                .setDimAmount(0.5f)
                                .show();
                        displayHUD = true;
                        LogUtils.debug("[TA] ItineraryFragment", "updateView() displayHUD: " + displayHUD);
                    }
                }
                scheduleDismiss();
                reloadTripInfo();
            }
        }

        if (mModelLab.isMyTrip(tripNo)) {
            // Adding days is limited to led and co-edit trips, while adding events is allowed on
            // any of the user's own trips.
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

        refreshSyncTime();
    }

    private void scheduleDismiss() {
        LogUtils.debug("[TA] ItineraryFragment", "scheduleDismiss()");
        // The Handler binds to the calling thread's looper. The callback checks the fragment is
        // still attached before touching the HUD.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null && isAdded()) {
                    hud.dismiss();
                    displayHUD = false;
                }
            }
        }, 200);
    }

    private void showMoveEventFrame(boolean show) {
        if (show) {
            moveEventFrame.setVisibility(View.VISIBLE);
        } else {
            moveEventFrame.setVisibility(View.INVISIBLE);
        }
    }

    private ItineraryPlace getNextTripPlaceFromIndex(Integer curIndex) {
        // Returns the first non-header entry at or after curIndex, or null when only headers
        // follow.
        for (int i = curIndex; i < placesForDay.size(); i++) {
            if (!placesForDay.get(i).type.equals(ModelConstants.ItineraryHeader)) {
                return placesForDay.get(i);
            }
        }
        return null;
    }

    private void loadItinerary() {
        LogUtils.debug("[TA] ItineraryFragment", "loadItinerary() dayNumber: " + dayNumber);
        itineraryList = mModelLab.getTripEventsByTripNoAndDayNumber(tripNo, dayNumber);
        LogUtils.debug("[TA] ItineraryFragment", "loadItinerary() itineraryList size: " + itineraryList.size());

        placesForDay.clear();
        List<TripEvents> associatedTripEvents = new ArrayList<TripEvents>();
        List<TripEvents> notAssociatedTripEvents = new ArrayList<TripEvents>();
        Integer i = -1;
        int j = 1;
        for (TripEvents tripEvent : itineraryList) {
            i += 1;
            TripPlaces tripPlace = mModelLab.getTripPlacesByPlaceNo(tripEvent.getPlaceNo());
            if (tripPlace != null && tripPlace.getPlaceName() != null) {
                LogUtils.debug("[TA] ItineraryFragment", "loadItinerary() place " + j + ": " + tripPlace.getPlaceName());
            }
            // j only numbers places in the debug log. It advances even when no place is found.
            j += 1;
            if (tripEvent.getToTime() == null) {
                SimpleDateFormat sdfrmt = GeneralUtility.getGMTHourFormatter();
                try {
                    // A missing toTime defaults to hour "0", is reformatted as a full date-time
                    // and is saved, so the event is counted in section 0 from then on.
                    Date toTime = sdfrmt.parse(String.valueOf(0));
                    sdfrmt = GeneralUtility.getGMTDateTimeFormatter();
                    String toTime2 = sdfrmt.format(toTime);
                    tripEvent.setToTime(toTime2);
                    mModelLab.updateTripEvents(tripEvent);
                } catch (ParseException e) {
                }
            }

            if (tripPlace != null) {
                ItineraryPlace place = new ItineraryPlace();
                place.tripPlace = tripPlace;
                place.type = ModelConstants.ItineraryEvent;
                place.placeIndex = i;
                place.id = placesForDay.size();
                placesForDay.add(place);
                associatedTripEvents.add(tripEvent);
            } else {
                notAssociatedTripEvents.add(tripEvent);
            }
        }

        if (notAssociatedTripEvents.size() > 0) {
            // Events without a place are dropped only for these two trip types. For other types
            // they stay in itineraryList and are still counted in sectionCount.
            if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyRequestedToJoinTrip) {
                // Drop events whose place no longer exists from the list.
                for (int k = 0; k < itineraryList.size(); k++) {
                    for (int l = 0; l < notAssociatedTripEvents.size(); l++) {
                        if (itineraryList.get(k).getEventNo().intValue() == notAssociatedTripEvents.get(l).getEventNo().intValue()) {
                            itineraryList.remove(k);
                            // Step k back after removing so the element that shifted into slot k
                            // is not skipped. Removing the match from notAssociatedTripEvents
                            // makes each orphan event match only once.
                            k--;
                            notAssociatedTripEvents.remove(l);
                            break;
                        }
                    }
                }
            }
        }

        for (int a = 0; a < 4; a++) {
            sectionCount[a] = 0;
        }
        for (TripEvents event : itineraryList) {
            try {
                SimpleDateFormat sdfrmt = GeneralUtility.getGMTDateTimeFormatter();
                Date toTime = sdfrmt.parse(event.getToTime());
                sdfrmt = GeneralUtility.getGMTHourFormatter();
                String hourString = sdfrmt.format(toTime);
                int hour = Integer.parseInt(hourString);
                // The hour field of toTime is used as the section index, so it must fall in 0..3
                // or the array access throws. Events whose time fails to parse are skipped and
                // belong to no section.
                sectionCount[hour] = sectionCount[hour] + 1;
            } catch (ParseException e) {
            }
        }
        // The last event time is the highest of sections 0..2 that has events. Section 3 is never
        // chosen.
        if (sectionCount[2] > 0) {
            lastEventTime = 2;
        } else if (sectionCount[1] > 0) {
            lastEventTime = 1;
        } else {
            lastEventTime = 0;
        }

        // Insert a header before each of the four sections
        int currentSection = -1;
        // Headers are inserted at 0, s0+1, s0+s1+2 and s0+s1+s2+3, where sN is sectionCount[N].
        // Each offset counts the headers already inserted before it. With counts 2,1,0,1 the
        // headers land at 0, 3, 5 and 6. This works only if the events in placesForDay are in
        // section order and each section holds exactly sectionCount of them.
        ItineraryPlace header1 = new ItineraryPlace();
        header1.tripPlace = null;
        header1.type = ModelConstants.ItineraryHeader;
        header1.id = placesForDay.size();
        placesForDay.add(currentSection + 1, header1);

        ItineraryPlace header2 = new ItineraryPlace();
        header2.tripPlace = null;
        header2.type = ModelConstants.ItineraryHeader;
        header2.id = (currentSection = sectionCount[0]) + 1;
        placesForDay.add(currentSection + 1, header2);

        ItineraryPlace header3 = new ItineraryPlace();
        header3.tripPlace = null;
        header3.type = ModelConstants.ItineraryHeader;
        header3.id = (currentSection = sectionCount[0] + sectionCount[1] + 1) + 1;
        placesForDay.add(currentSection + 1, header3);

        ItineraryPlace header4 = new ItineraryPlace();
        header4.tripPlace = null;
        header4.type = ModelConstants.ItineraryHeader;
        header4.id = (currentSection = sectionCount[0] + sectionCount[1] + sectionCount[2] + 2) + 1;
        placesForDay.add(currentSection + 1, header4);

        if (placesForDay.size() > 1) {
            distanceArray.clear();
            // distanceArray gets one entry per placesForDay slot except the last, so index i
            // describes the leg after slot i. Headers, the last event, and legs touching a
            // self-defined place get an empty string.
            for (int index = 0; index < placesForDay.size() - 1; index++) {
                if (placesForDay.get(index).type.equals(ModelConstants.ItineraryHeader) ||
                        getNextTripPlaceFromIndex(index + 1) == null) {
                    distanceArray.add("");
                } else {
                    TripPlaces currentItem = placesForDay.get(index).tripPlace;
                    TripPlaces nextItem = getNextTripPlaceFromIndex(index + 1).tripPlace;

                    if (GeneralUtility.isSelfDefined(currentItem) || GeneralUtility.isSelfDefined(nextItem)) {
                        distanceArray.add("");
                    } else {
                        long distance = GeneralUtility.getDistanceFromPlaces(getActivity(), currentItem, nextItem);
                        RouteCache travelPlan= mModelLab.getRouteCacheByTripNo(tripNo, currentItem.getLat(), currentItem.getLog(), nextItem.getLat(), nextItem.getLog(), false);
                        String durationStr = "";
                        if (travelPlan != null && travelPlan.getDuration() > 0) {
                            String durationText = "";
                            // Durations are in seconds, and minutes are rounded up. 90061 s gives
                            // 1 day, 1 hour, 2 minutes. Exactly 86400 s falls through to the hour
                            // branch as 24 h 0 min, and exactly 3600 s shows as 60 minutes.
                            if (travelPlan.getDuration() > 86400) {
                                int days = (int) (travelPlan.getDuration() / 86400);
                                int remainder = (int) (travelPlan.getDuration() % 86400);
                                int hour = remainder / 3600;
                                int minute = (int) Math.ceil((double) (remainder % 3600) / 60);

                                if (hour == 0) {
                                    durationText = String.format(getResources().getString(R.string.ITINERARY_DayMinuteFormatter), days, minute);
                                } else {
                                    durationText = String.format(getResources().getString(R.string.ITINERARY_DayHourMinuteFormatter), days, hour, minute);
                                }
                            } else if (travelPlan.getDuration() > 3600) {
                                int hour = (int) (travelPlan.getDuration() / 3600);
                                int minute = (int) Math.ceil((double) (int) (travelPlan.getDuration() % 3600) / 60);
                                durationText = String.format(getResources().getString(R.string.ITINERARY_HourMinuteFormatter), hour, minute);
                            } else {
                                int minute = (int) Math.ceil((double) travelPlan.getDuration() / 60);
                                durationText = String.format(getResources().getString(R.string.ITINERARY_MinuteFormatter), minute);
                            }
                            if (!durationText.equals("")) {
                                if (travelPlan.getTravelMode().equals(ModelConstants.TravelMode_Walking)) {
                                    durationStr = getActivity().getResources().getString(R.string.ITINERARY_WalkDuration, durationText);
                                } else {
                                    durationStr = getActivity().getResources().getString(R.string.ITINERARY_DriveDuration, durationText);
                                }
                            }
                        }
                        String distanceStr = "";
                        // Distance is in metres. Unit 0 shows km above 1000 m and metres
                        // otherwise. Unit 1 shows miles above 1609.34 m and yards (1.09361 per
                        // metre) otherwise. A zero distance or any other unit yields an empty
                        // string and also drops the duration.
                        if (trip.getDistanceUnit().equals(0)) {
                            // Kilometres
                            if (distance > 1000) {
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_KM), (float) distance / 1000);
                                distanceStr += durationStr;
                            } else if (distance > 0) {
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_M), (float) distance);
                                distanceStr += durationStr;
                            }
                        } else if (trip.getDistanceUnit().equals(1)) {
                            // Miles
                            if (distance > 1609.34) {
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_MILE), (float) distance / 1609.34);
                                distanceStr += durationStr;
                            } else if (distance > 0) {
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_YARD), (float) distance * 1.09361);
                                distanceStr += durationStr;
                            }
                        }
                        distanceArray.add(distanceStr);
                    }
                }
            }

        }
    }
}
