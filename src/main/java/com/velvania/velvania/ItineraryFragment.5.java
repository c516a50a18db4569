package com.velvania.velvania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.DatePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.WishListPlace;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * fragment for trip itineraries
 */
public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {

    private static int STATE_COLLAPSE = 0;
    private static int STATE_FULLSCREEN = 2;

    /**
     * One-based day of the trip, where day 1 is the trip start date.
     */
    private Integer dayNumber = 1;

    private Integer pullState=STATE_NORMAL; //collapse, normal or fullscreen

    private ItineraryAdapter itineraryAdapter = new ItineraryAdapter();
    private List<TripEvents> itineraryList = new ArrayList<>();
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<>();
    private List<WishListPlace> unplannedWishlist = new ArrayList<WishListPlace>();
    private List<MarkerOptions> wishlistMarkers = new ArrayList<MarkerOptions>();
    private List<LatLng> coordinates = new ArrayList<LatLng>();

    /**
     * Indices 0 to 2 hold the event counts of the day's three sections, and index 3 holds the
     * wishlist count.
     */
    private int[] sectionCount;
    private int lastEventTime;
    
    private GoogleMap mGoogleMap;
    private MapView mapView;
    /**
     * Set when an event is moved. It holds the first order number shared with the user's own list,
     * or -1 when there is none.
     */
    private Integer orderToReschedule;

    private void deleteEventByRealIndex(int index, boolean needNotify){
        // An index out of range changes nothing and sends nothing to the server.
        if(index>=itineraryList.size()|| index<0){
            return;
        }
        if(needNotify){
            GeneralUtility.displaySimpleNotification(getActivity(), R.string.Itinerary_DeleteEvent, R.drawable.tripwall_delete);
        }
        TripEvents eventToDel = itineraryList.get(index);
        Integer toDeleteEventNo = eventToDel.getEventNo();
        TripPlaces place = mModelLab.getTripPlacesByPlaceNo(eventToDel.getPlaceNo());

        place.setPlannedDay(0);
        mModelLab.updateTripPlaces(place);

        // Later events move down by one so that orders stay contiguous. Deleting index 1 of four
        // turns orders 2,3 into 1,2.
        for(int i = index+1; i< itineraryList.size();i++){
            TripEvents e = itineraryList.get(i);
            e.setOrder(e.getOrder()-1);
            mModelLab.updateTripEvents(e);
        }

        Map<String,String> s = new HashMap<>();
        s.put("EVNT",toDeleteEventNo.toString());
        s.put("PLN",place.getPlaceName());
        s.put("placeNo", place.getPlaceNo().toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_DeleteEventByRealIndex", tripNo, s);
        mModelLab.deleteTripEvent(eventToDel);

        Bundle d1 = new Bundle();
        d1.putInt("eventToDelete", toDeleteEventNo);
        Bundle d2 = new Bundle();
        d2.putString("selector", "deleteEventsAtServer:");
        d2.putBundle("data",d1);
        ServerComm.get(getActivity()).saveDataAndSend(d2);

        loadItinerary();
        loadWishList();
        // notifyDataSetChanged has to run on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itineraryAdapter.notifyDataSetChanged();
            }
        });

    }

    private void addPlaceToItineraryEvent(Integer placeToAddNo){
        TripPlaces place = mModelLab.getTripPlacesByPlaceNo(placeToAddNo);
        if(place==null){
            return;
        }
        place.setPlannedDay(dayNumber);

        TripEvents e = new TripEvents();
        e.setEventNo(mUserProfile.getUid());
        e.setTripNo(tripNo);
        e.setPlaceNo(place.getPlaceNo());
        e.setDay(dayNumber);
        // The order equals the current count, so the event goes last on the current day.
        e.setOrder(itineraryList.size());
        // The hour field holds the section index (0, 1 or 2, as set when moving an event), and the
        // date part is fixed. A lastEventTime of 2 gives "2000-01-01 02:00:00".
        e.setToTime("2000-01-01 0" + lastEventTime + ":00:00");
        place.setAssignedEventNo(e.getEventNo());
        mModelLab.updateTripPlaces(place);
        mModelLab.addOrUpdateTripEvents(e);
        Bundle d1 = new Bundle();
        d1.putInt("eventNo",e.getEventNo());
        Bundle d2 = new Bundle();
        d2.putString("selector", "addEventsAtServer:");
        d2.putBundle("data", d1);
        d2.putInt("tripNo",tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(d2);
        reloadTripInfo();
    }

    private void moveEventToAnotherDay(final Integer placeNoToMove){

        final Integer realIndex = placesForDay.get(0).placeIndex;
        final TripEvents eventToMove = itineraryList.get(realIndex);
        final TripPlaces place = mModelLab.getTripPlacesByPlaceNo(eventToMove.getPlaceNo());



        SimpleDateFormat localSdf = GeneralUtility.getLocalDateFormatter();

        try {
            // If the trip start date cannot be parsed, no dialog is shown.
            final Date startDate =  localSdf.parse(trip.getTripFromDate());
            Calendar cal = Calendar.getInstance();


            String message = getResources().getString(R.string.Picker_MoveTo);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setTitle(null);

            final DatePicker picker = new DatePicker(getActivity());

            picker.setCalendarViewShown(true);
            cal.setTime(startDate);
            // The picker covers the trip's own dates. A three-day trip starting on the 10th allows
            // the 10th to the 12th.
            cal.add(Calendar.DATE, trip.getNumberDays()-1);
            Date endDate = cal.getTime();

            long minDateMillis = startDate.getTime();
            picker.setMinDate(minDateMillis);

            long maxDateMillis = endDate.getTime();
            picker.setMaxDate(maxDateMillis);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            // The picker opens on the date of the current day, and day 1 is the trip start date.
            calendar.add(Calendar.DATE, dayNumber - 1);
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            builder.setView(picker);



            //set up button

             builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int i) {

                    int day = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();

                    Calendar tmpD = Calendar.getInstance();
                    tmpD.setTime(startDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(startDate);
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);

                    // Both calendars start from startDate, so they share its time of day and diff
                    // is a whole number of days. toDays truncates, so picking the start date gives
                    // 0, which becomes day 1.
                    long diff = c.getTimeInMillis() - tmpD.getTimeInMillis();
                    long yourDay = TimeUnit.MILLISECONDS.toDays(diff);

                    Integer orderNumber;
                    Integer toProductNo = eventToMove.getToProductNo();
                    Integer toProductTripNo =  eventToMove.getToProductTripNo();
                    String nos = eventToMove.getOrderNos();
                    String curTime =  eventToMove.getFromTime();

                    // Looks for the first number in the event's semicolon-separated orderNos that
                    // also appears in the user's own list. Empty entries are skipped. If nothing
                    // matches, orderToReschedule ends up as -1.
                    if (nos != null && !nos.equals("") && toProductNo!=null && !toProductNo.equals("")) {
                        String[] arrMyNos =  myProfile.getOrderNos().split(";");
                        String[] arrNos =  eventToMove.getOrderNos().split(";");
                        orderNumber = -1;
                        int i1,i2; //use i1,i2 instead of i,j because of scope
                        for (i1 = 0; i1 < arrNos.length; i1++) {
                            String time = arrNos[i1];
                            if (!time.equals("")) {
                                for (i2 = 0; i2 < arrMyNos.length; i2++) {
                                    String mytime = arrMyNos[i2];
                                    if (!mytime.equals("")) {
                                        if (time.equals(mytime)) {
                                            orderNumber = Integer.parseInt(time);
                                            break;
                                        }
                                    }
                                }
                                if (orderNumber.equals(-1)) {
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        }
                        orderToReschedule = orderNumber;
                    }

                    // Deleting first, with no notification, shifts the later events on the source
                    // day down and clears the planned day. The planned day is set again for the
                    // target day below.
                    deleteEventByRealIndex(realIndex, false);

                    dayNumber = (int) yourDay + 1; // update to the target day
                    // After this reload, itineraryList and sectionCount describe the target day.
                    // The orders computed below depend on that.
                    loadItinerary();


                    place.setPlannedDay(dayNumber);

                    TripEvents e = new TripEvents();
                    e.setEventNo(mUserProfile.getUid());
                    e.setTripNo(tripNo);
                    e.setPlaceNo(place.getPlaceNo());
                    e.setDay(dayNumber);
                    e.setToProductNo(toProductNo);
                    e.setToProductTripNo(toProductTripNo);
                    e.setOrderNos(nos);
                    place.setAssignedEventNo(e.getEventNo());
                    mModelLab.updateTripPlaces(place);


                    // Without a stored time, the event goes last with the lastEventTime section.
                    if (curTime!=null && !curTime.equals("")) {
                        SimpleDateFormat gmtdateTimeInstance =  GeneralUtility.getGMTDateTimeFormatter();
                        try {
                            Date date = gmtdateTimeInstance.parse(curTime);

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);

                            // The time is parsed with the GMT formatter and then read in the
                            // default Calendar zone. An hour of 18 or later goes to the end as
                            // section 2. Before 12 it goes after section 0, otherwise after
                            // sections 0 and 1.
                            int hr = cal.get(Calendar.HOUR_OF_DAY);
                            if (hr >= 18) {
                                e.setOrder(itineraryList.size());
                                e.setToTime("2000-01-01 02:00:00");
                            } else if(hr < 12) {
                                e.setOrder(sectionCount[0]);
                                e.setToTime("2000-01-01 00:00:00");
                            } else{
                                e.setOrder(sectionCount[0]+ sectionCount[1]);
                                e.setToTime("2000-01-01 01:00:00");
                            }
                            mModelLab.addOrUpdateTripEvents(e);

                            loadItinerary();
                            //update order in the target day

                            int index = 0;
                            // Renumbers the other events of the target day from 0 and leaves the
                            // new event's order free. For a new order of 3 with five others, they
                            // become 0,1,2,4,5.
                            for (int j = 0; j < itineraryList.size(); j++) {
                                TripEvents te = itineraryList.get(j);
                                if (!te.getEventNo().equals(e.getEventNo())) {
                                    if (index == e.getOrder()) {
                                        index = index + 1;
                                    }
                                    te.setOrder(index);
                                    mModelLab.updateTripEvents(te);
                                    index = index + 1;
                                }
                            }
                        } catch (ParseException ex) {

                        }
                    }else{
                        e.setOrder(itineraryList.size());
                        e.setToTime("2000-01-01 0" + lastEventTime + ":00:00");
                        mModelLab.addOrUpdateTripEvents(e);

                    }

                    Bundle d1 = new Bundle();
                    d1.putInt("eventNo",e.getEventNo());
                    Bundle d2 = new Bundle();
                    d2.putString("selector", "addEventsAtServer:");
                    d2.putBundle("data", d1);
                    d2.putInt("tripNo", tripNo);
                    ServerComm.get(getActivity()).saveDataAndSend(d2);
                    showMoveEventFrame(false);
                    reloadTripInfo();
                    Map<String,String> s = new HashMap<>();
                    s.put("placeNo",place.getPlaceNo().toString());
                    s.put("PLN",place.getPlaceName());
                    s.put("dayNumber",dayNumber.toString());
                    GeneralUtility.logFlurry(getActivity(), "Itinerary_moveEvent", tripNo, s);
                }
            });
            // Set up the buttons

            builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling leaves the event where it was and only restores the view.
                    showMoveEventFrame(false);
                    reloadTripInfo();
                }
            });
            builder.show();

        } catch (ParseException ignore) {
        }
    }

    private void clonePlace(TripPlaces placeToClone, Integer dayNumber){
        this.dayNumber = dayNumber; // update to the target day
        // The target day must be loaded first so that itineraryList.size() below counts that day's
        // events.
        loadItinerary();

        TripPlaces clonePlace = new TripPlaces();

        //copy properties
        clonePlace.setAdvisorNo(placeToClone.getAdvisorNo());
        clonePlace.setAdvisorRate(placeToClone.getAdvisorRate());
        clonePlace.setAvgRate(placeToClone.getAvgRate());
        clonePlace.setPlaceAddr(placeToClone.getPlaceAddr());
        clonePlace.setPlaceName(placeToClone.getPlaceName());
        clonePlace.setPlaceNote(placeToClone.getPlaceNote());
        clonePlace.setPlacePhone(placeToClone.getPlacePhone());
        clonePlace.setLat(placeToClone.getLat());
        clonePlace.setLog(placeToClone.getLog());
        clonePlace.setRegion(placeToClone.getRegion());
        clonePlace.setCountry(placeToClone.getCountry());
        // A clone has no parent place number and uses -1 instead.
        clonePlace.setClonedParentPlaceNo(-1);
        clonePlace.setRef(placeToClone.getRef());
        clonePlace.setVote(placeToClone.getVote());
        clonePlace.setImageUrl(placeToClone.getImageUrl());
        clonePlace.setType(placeToClone.getType());
        clonePlace.setPlaceRef(placeToClone.getPlaceRef());
        clonePlace.setUserDefinedType(placeToClone.getUserDefinedType());

        // The clone and its event each get their own number from getUid.
        clonePlace.setPlaceNo(mUserProfile.getUid());
        clonePlace.setPlannedDay(this.dayNumber);
        clonePlace.setTripNo(tripNo);
        clonePlace.setTripId(mModelLab.getTripByTripNo(tripNo).getTripId());

        TripEvents e = new TripEvents();
        e.setEventNo(mUserProfile.getUid());
        e.setTripNo(tripNo);
        e.setPlaceNo(clonePlace.getPlaceNo());
        e.setDay(this.dayNumber);
        e.setOrder(itineraryList.size());
        e.setToTime("2000-01-01 0" + lastEventTime + ":00:00");


        mModelLab.addOrUpdateTripEvents(e);
        mModelLab.addOrUpdateTripPlaces(clonePlace);

        //sendclonePlaceToServer
        Bundle d1 = new Bundle();
        d1.putString("selector", "addTripPlaceAtServer:");
        d1.putString("dataTable", "TripPlaces");
        d1.putInt("tripNo", tripNo);
        d1.putInt("add", 1);
        ServerComm srvcomm = ServerComm.get(getActivity());
        // The new place is queued before the event that refers to it.
        srvcomm.saveDataDBRecAndSend(d1, clonePlace);

        //send the new event to the server
        Bundle d2 = new Bundle();
        d2.putInt("eventNo", e.getEventNo());
        Bundle d3 = new Bundle();
        d3.putString("selector", "addEventsAtServer:");
        d3.putBundle("data", d2);
        d3.putInt("tripNo", tripNo);
        srvcomm.saveDataAndSend(d3);

        reloadTripInfo();

        Map<String,String> s = new HashMap<>();
        s.put("placeToCloneNo",placeToClone.getPlaceNo().toString());
        s.put("placeNo",clonePlace.getPlaceNo().toString());
        s.put("PLN",placeToClone.getPlaceName());
        s.put("dayNumber",dayNumber.toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_EventAddedFromClonePlace", tripNo, s);
    }

//region Map
    private boolean showPins(boolean bounds) {
        // animate camera for first load
        // 3: the empty placeholders
        int eventCount = sectionCount[0] + sectionCount[1] + sectionCount[2]+3;
        TripPlaces tc;
        coordinates.clear(); //in order to draw the Polyline
        // Clearing coordinates first keeps an old route from being reused. The map must exist and
        // be laid out before markers or bounds-based camera moves are used.
        if (mGoogleMap == null || mapView.getWidth() <= 0) {
            return false;
        }
        mGoogleMap.clear();
        int i = 1;
        Integer position = 1;

        if (placesForDay.size() > 0) {
            // placesForDay is laid out as a header, section 0 rows, a header, section 1 rows, a
            // header, section 2 rows, and then the wishlist rows from 1+eventCount. For example,
            // with counts 2 and 1, row 4 is the section 1 event.
            for (i = 0; i < eventCount; i++) {

                if(placesForDay.get(i).type.equals(ModelConstants.ItineraryHeader)){
                    continue;
                }
                tc = placesForDay.get(i).tripPlace;

                // Turns the row index into a one-based event number that skips the headers. With
                // counts 2,1,1: rows 1,2 give 1,2, row 4 gives 3 and row 6 gives 4. In section 0,
                // position simply counts up from 1.
                if(i >= sectionCount[0]+1){
                    if(i <  sectionCount[0]+ sectionCount[1] + 2){
                        position = i-1;
                    }else{
                        position = i-2;
                    }
                }

                // A self-defined place still takes up a number, so the later pins keep their
                // numbering. It gets no marker and no coordinate, so the route line joins its
                // neighbours directly.
                if( GeneralUtility.isSelfDefined(tc.getLat(), tc.getLog())){
                    position +=1; //do not add markers for self-defined locations
                    continue;
                }

                MarkerOptions marker =  new MarkerOptions();
                marker.position(new LatLng(tc.getLat(), tc.getLog()));

                coordinates.add(new LatLng(tc.getLat().doubleValue(), tc.getLog().doubleValue()));

                marker.title(tc.getPlaceName());
                marker.icon(BitmapDescriptorFactory.fromBitmap(GeneralUtility.GetBitmapMarker(getActivity(),
                        R.drawable.map_markernew, position.toString()
                )));
                // The tag is the row index in placesForDay, so a tapped marker can be matched back
                // to its row.
                Integer tag = i;
                if(mGoogleMap!=null) {
                    mGoogleMap.addMarker(marker).setTag(tag);
                }

                position += 1;
            }
            if(coordinates.size()>1){
                for(i=0;i< coordinates.size()-1;i++){
                    LatLng  curr, next;
                    curr = coordinates.get(i);
                    next = coordinates.get(i+1);
                    // Consecutive identical points would give a zero-length segment, so they are
                    // skipped.
                    if(curr.longitude ==next.longitude && curr.latitude == next.latitude){
                        //do nothing
                    }else{
                        PolylineOptions rectOptions = new PolylineOptions();
                        rectOptions.add(
                                new LatLng(curr.latitude, curr.longitude),
                                new LatLng(next.latitude, next.longitude));
                        rectOptions.width(16); // in screen pixels
                        rectOptions.color(getActivity().getResources().getColor(R.color.MapRed));
                        rectOptions.geodesic(true); //So rectangle is drawn along the great circle and is not affected by map projection
                        mGoogleMap.addPolyline(rectOptions);
                    }
                }
            }
            if (bounds) {
                if (pullState != STATE_COLLAPSE) {
                    // eventCount always includes the 3 headers, so more than 3 means at least one
                    // planned event.
                    if(eventCount>3){
                        LatLngBounds.Builder bc = new LatLngBounds.Builder();
                        int j=0;
                        for (i = 0; i < eventCount; i++) {
                            if(!placesForDay.get(i).type.equals(ModelConstants.ItineraryHeader)  && !GeneralUtility.isSelfDefined(placesForDay.get(i).tripPlace)) {
                                j +=1;
                                bc.include(new LatLng(placesForDay.get(i).tripPlace.getLat(), placesForDay.get(i).tripPlace.getLog()));
                            }
                        }
                        // LatLngBounds.Builder.build throws if no point was included. This happens
                        // when every event is self-defined.
                        if(j>0){
                            LatLngBounds bounds1 = bc.build();
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds1, 70));
                        }
                    }
                }
            }

            wishlistMarkers.clear();
            // The wishlist rows start one row after eventCount and run for sectionCount[3] rows.
            for (i = 1+eventCount; i < 1+eventCount+sectionCount[3]; i++) {

                tc = placesForDay.get(i).tripPlace;
                Integer tag = i;
                MarkerOptions marker =  new MarkerOptions();

                marker.position(new LatLng(tc.getLat(), tc.getLog()));
                marker.title(tc.getPlaceName());
                wishlistMarkers.add(marker);

                // A vote of 0 gets the not-liked icon and any other vote gets the liked one.
                // Wishlist pins carry no number.
                if(tc.getVote().equals(0)){
                    marker.icon(BitmapDescriptorFactory.fromBitmap(GeneralUtility.GetBitmapMarker(getActivity(),
                            R.drawable.itinerary_map_notliked, ""
                    )));
                }else{
                    marker.icon(BitmapDescriptorFactory.fromBitmap(GeneralUtility.GetBitmapMarker(getActivity(),
                            R.drawable.itinerary_map_liked, ""
                    )));
                }
                if(mGoogleMap!=null) {
                    mGoogleMap.addMarker(marker).setTag(tag);
                }

                WishListPlace wishListPlace = new WishListPlace();
                // The wishlist index is 1000 plus the position within the wishlist, so the first
                // wishlist row gets 1000.
                wishListPlace.index = 1000 + i -1-eventCount;
                wishListPlace.tripPlace = tc;
                wishListPlace.marker = marker;
                unplannedWishlist.add(wishListPlace);
            }
            if (bounds) {
                if (eventCount == 0) {
                    if (sectionCount[3]>0) {
                        LatLngBounds.Builder bc = new LatLngBounds.Builder();
                        for (i =eventCount; i < eventCount+sectionCount[3]; i++) {
                            bc.include(new LatLng(placesForDay.get(i).tripPlace.getLat(), placesForDay.get(i).tripPlace.getLog()));
                        }
                        LatLngBounds bounds2 = bc.build();
                        if(pullState!=STATE_FULLSCREEN) {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds2, 70));
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    private void animateCameraToPlace(Integer localIndex) {

        TripPlaces place = placesForDay.get(localIndex).tripPlace;
        if(GeneralUtility.isSelfDefined(place)) {
            return;
        }
        LatLng ll = new LatLng(place.getLat(), place.getLog());
        // Keeps the current zoom and only recentres the map. Self-defined places are not shown.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, mGoogleMap.getCameraPosition().zoom));
    }
//endregion



}
