package com.velvania.velvania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationListener;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.velvania.velvania.model.ItineraryCalendar;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.Order;
import com.velvania.velvania.model.Product;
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

public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {

    /**
     * 1-based day whose itinerary is shown.
     */
    private Integer dayNumber = 1;

    private RecyclerView itineraryView;
    final CalendarAdapter calendarAdapter = new CalendarAdapter();
    private RecyclerView calendarView;

    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter2;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager2;
    private ItineraryAdapter itineraryAdapter = new ItineraryAdapter();

    private List<TripEvents> itineraryList = new ArrayList<>();
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<>();
    private int[] sectionCount;    // item counts of the itinerary sections; index 3 holds the poll list
    private ArrayList<ItineraryCalendar> tripDates = new ArrayList<> ();

    private List<WishListPlace> unplannedWishlist = new ArrayList<>();
    private List<MarkerOptions> wishlistMarkers = new ArrayList<>();

    private GoogleMap mGoogleMap;
    boolean changeCameraPosition;
    /**
     * 0-based day of the last calendar move, or -1 for none.
     */
    private Integer lastMoveDayNumber;

    /**
     * Appends the poll places to placesForDay, then replaces the drag manager and wrapped adapter
     * for the rebuilt rows.
     */
    private void loadWishList() {
        unplannedWishlist.clear();
        wishlistMarkers.clear();
        if (placesForDay.size() == 0 && mGoogleMap != null) {
            mGoogleMap.clear();
        }
        List<TripPlaces> pollList = mModelLab.getPollListByTripNo(tripNo);
        sectionCount[3] = pollList.size();

        int j = sectionCount[0] + sectionCount[1] + sectionCount[2] + 1;
        for (TripPlaces tripPlaces : pollList) {
            ItineraryPlace itineraryPlace = new ItineraryPlace();
            itineraryPlace.tripPlace  = tripPlaces;
            itineraryPlace.type = ModelConstants.ItineraryPoll;
            itineraryPlace.placeIndex = j;
            itineraryPlace.id = placesForDay.size();
            j++;
            placesForDay.add(itineraryPlace);
        }
        // renumber all places by their position
        int index = 0;
        // ids are reset to list position, so each row's id equals its adapter position.
        for (ItineraryPlace itineraryPlace: placesForDay) {
            itineraryPlace.id = index;
            index++;
        }

        // Dragging Drop Manager
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        itineraryAdapter = new ItineraryAdapter();
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(itineraryAdapter);      // wrap for dragging
        itineraryView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter

        final DraggableItemAnimator animator = new DraggableItemAnimator();
        // Dragging is attached and started by long press only for trips the user leads or
        // co-edits. Other trips get a manager with every drag trigger off.
        if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
            mRecyclerViewDragDropManager.attachRecyclerView(itineraryView);
        }
        itineraryView.setItemAnimator(animator);

        if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
            mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);
        } else {
            // disable drag drop
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
            mRecyclerViewDragDropManager.setCheckCanDropEnabled(false);
        }

        // move camera to show the pin location
        changeCameraPosition = !showPins(changeCameraPosition);
    }

    private void reorderDays() {
        // lastMoveDayNumber is 0-based, with -1 meaning no move. A value inside the trip becomes
        // the 1-based dayNumber shown afterwards.
        if (lastMoveDayNumber != -1 && lastMoveDayNumber < trip.getNumberDays()) {
            // this indicates that the move is within the trip
            dayNumber = lastMoveDayNumber + 1;
        }
        ArrayList<Integer> originalDayOrder = new ArrayList<>();
        boolean needChange = false;
        int newDayorder = 0;
        // A tripDates id is the 0-based day a row had when loaded. If the ids still read 0, 1,
        // 2... in list order, nothing moved and nothing is saved or sent.
        for (ItineraryCalendar tripDate: tripDates) {
            if (newDayorder != tripDate.id) {
                needChange = true;
            }
            originalDayOrder.add(tripDate.id+1);
            newDayorder++;
        }
        if (!needChange) {
            return;
        }
        // create map from original day to new day
        Map<Integer, Integer> originalDayToNewOne = new HashMap<>();
        for (int i = 0; i < originalDayOrder.size(); i++) {
            originalDayToNewOne.put(originalDayOrder.get(i), Integer.valueOf(i));
        }
        List<TripEvents> travelPlan = mModelLab.getPlannedTripEventsByTripNo(this.tripNo);
        for (TripEvents tripEvent: travelPlan) {
            // Events and places on a day beyond the trip length keep their day.
            if (tripEvent.getDay() > originalDayOrder.size()) {
                // this should not happen but to be sure
            } else {
                tripEvent.setDay(originalDayToNewOne.get(tripEvent.getDay()) + 1);
                mModelLab.updateTripEvents(tripEvent);
            }
        }
        List<TripPlaces> plannedPlaces = mModelLab.getPlannedTripPlacesByTripNo(this.tripNo);
        for (TripPlaces tripPlaces: plannedPlaces) {
            if (tripPlaces.getPlannedDay() > originalDayOrder.size()) {
                // this should not happen but to be sure
            } else {
                tripPlaces.setPlannedDay(originalDayToNewOne.get(tripPlaces.getPlannedDay())+1);
                mModelLab.updateTripPlaces(tripPlaces);
            }
        }
        // For each original day 1..n, lists its new 1-based day. The example above gives "2;3;1;".
        String newDayOrder = "";
        for (int i = 1; i <= originalDayOrder.size(); i++) {
            newDayOrder += (originalDayToNewOne.get(i) + 1) + ";";
        }

        Bundle dataObjectBundle = new Bundle();
        dataObjectBundle.putInt("tripNo", tripNo);
        dataObjectBundle.putString("newDayOrder", newDayOrder);

        Bundle objectParameters = new Bundle();
        objectParameters.putString("selector", "reorderDaysAtServer:");
        objectParameters.putBundle("data", dataObjectBundle);
        objectParameters.putInt("tripNo", tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(objectParameters);

        Map<String, String> logParams1 = new HashMap<>();
        logParams1.put("newDayOrder", newDayOrder);
        logParams1.put("dayNumber", dayNumber.toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_ReorderDays", tripNo, logParams1);
    }

    private void addDayAtEnd() {
        // The day cap is checked before the confirm dialog, so this path never grows the trip past
        // MAX_TRIPDAYS.
        if (trip.getNumberDays() >= ModelConstants.MAX_TRIPDAYS) {
            AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
            alert1.setMessage(R.string.ITINERARY_MaxTripDaysAlert);
            alert1.setTitle(null);
            alert1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface alertDialog, int whichButton) {
                }
            });
            AlertDialog alert2 = alert1.create();
            alert2.show();
            return;
        }

        AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
        alert1.setMessage(R.string.Itinerary_AddOneMoreDay);
        alert1.setTitle(null);
        alert1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alertDialog, int whichButton) {
                trip.setNumberDays(trip.getNumberDays()+1);
                mModelLab.updateTrip(trip);
                String tripToDate = null;
                if (trip.getTripFromDate() != null) {
                    SimpleDateFormat formatter1 = GeneralUtility.getGMTDateTimeFormatter();
                    Date tripFromDate;
                    try {
                        tripFromDate = formatter1.parse(trip.getTripFromDate());
                        Calendar c = Calendar.getInstance();
                        c.setTime(tripFromDate);
                        // The end date is the start plus numberDays - 1, so a 3-day trip from the
                        // 10th ends on the 12th. An unparsable start date leaves tripToDate out of
                        // the request.
                        c.add(Calendar.DATE, trip.getNumberDays()-1);
                        tripToDate = formatter1.format(c.getTime());
                    } catch (ParseException ex) {
                    }
                }
                Bundle dataObjectBundle = new Bundle();
                dataObjectBundle.putInt("userNo", mUserProfile.getUserNo());
                dataObjectBundle.putInt("tripNo", tripNo);
                dataObjectBundle.putInt("numberDays", trip.getNumberDays());
                dataObjectBundle.putString("digest", mUserProfile.getDigest());
                dataObjectBundle.putInt("updatePhoto", 0);
                if (tripToDate != null) {
                    dataObjectBundle.putString("tripToDate", tripToDate);
                }
                Bundle objectParameters = new Bundle();
                objectParameters.putString("selector", "updateTripInfoAtServer:");
                objectParameters.putBundle("data", dataObjectBundle);
                objectParameters.putInt("tripNo", tripNo);
                ServerComm.get(getActivity()).saveDataAndSend(objectParameters);
                // Update Calendar Viewer
                loadDateInformation();
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        calendarAdapter.notifyDataSetChanged();
                    }
                });

                Map<String, String> logParams1 = new HashMap<>();
                logParams1.put("numberDays", trip.getNumberDays().toString());
                GeneralUtility.logFlurry(getActivity(), "Itinerary_AddDay", tripNo, logParams1);

            }
        });
        alert1.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alertDialog, int whichButton) {
            }
        });
        AlertDialog alert2 = alert1.create();
        alert2.show();
    }

    private void releaseCalendarDragManager() {
        if (mRecyclerViewDragDropManager2 != null) {
            mRecyclerViewDragDropManager2.release();
            mRecyclerViewDragDropManager2 = null;
        }
        if (mWrappedAdapter2 != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter2);
            mWrappedAdapter2 = null;
        }
        // Puts the plain adapter back once the drag wrapper is gone.
        calendarView.setAdapter(calendarAdapter);
    }

    private void loadDateInformation() {
        tripDates.clear();
        SimpleDateFormat formatter = GeneralUtility.getGMTDateTimeFormatter();
        try {
            // Without a start date no days can be listed. tripDates stays empty, and confirming
            // the alert closes the activity.
            if (trip.getTripFromDate() == null) {
                AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
                alert1.setMessage(getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT_Itinerary));
                alert1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int whichButton) {
                        getActivity().finish();
                    }
                });
                AlertDialog alert2 = alert1.create();
                alert2.show();
                return;
            }
            Date tripDate = formatter.parse(trip.getTripFromDate());
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < trip.getNumberDays(); i++) {
                // Resetting to the start on each pass makes day i exactly i days after it. A parse
                // failure leaves tripDates empty.
                c.setTime(tripDate);
                c.add(Calendar.DATE, i);
                Date date = c.getTime();
                ItineraryCalendar itineraryCalendar = new ItineraryCalendar();
                itineraryCalendar.date = date;
                // id records the 0-based original day, which reorderDays reads to detect moves.
                itineraryCalendar.id = i;
                this.tripDates.add(itineraryCalendar);
            }

        } catch (ParseException p){
        }
    }

    private Integer getEventOrderNo(Integer ipIndex) {
        if (placesForDay.get(ipIndex).type.equals(ModelConstants.ItineraryHeader)) {
            return -1;
        }
        TripPlaces tripPlaces = placesForDay.get(ipIndex).tripPlace;
        TripEvents tripEvent = mModelLab.getTripEventByPlaceNo(tripPlaces.getPlaceNo());
        boolean isEvent = true;
        if (tripEvent == null) {
            isEvent = false;
        } else if (tripEvent.getToProductNo() == null || tripEvent.getToProductNo() <= 0 || trip.getProductNo() == null || trip.getProductNo() <= 0) {
            isEvent = false;
        }
        if (!isEvent) {
            return -1;
        }
        // Returns the first order number found in both the event's and the user's ";"-separated
        // lists, scanning in the event's order. "3;7;" against "7;3;" gives 3.
        String eventOrderNos = tripEvent.getOrderNos();
        String[] orderNos = myProfile.getOrderNos().split(";");
        Integer result = -1;
        String[] eventOrderNosArray = eventOrderNos.split(";");
        for (int i=0; i < eventOrderNosArray.length;i++) {
            String left = eventOrderNosArray[i];
            // Empty tokens, as from ";;" or a leading ";", never match.
            if (left.equals("")) {
                continue;
            }
            for (int j=0; j < orderNos.length;j++) {
                String right = orderNos[j];
                if (right.equals("")) {
                    continue;
                }
                if (left.equals(right)) {
                    result = Integer.parseInt(left);
                    break;
                }
            }
            if (!result.equals(-1)) {
                break;
            }
        }
        return result;
    }

    private String getPlaceNote(Integer ipIndex) {
        String str1 = "";
        if (placesForDay.get(ipIndex).type.equals(ModelConstants.ItineraryHeader)) {
            return str1;
        }
        TripPlaces tripPlaces = placesForDay.get(ipIndex).tripPlace;
        TripEvents tripEvent = mModelLab.getTripEventByPlaceNo(tripPlaces.getPlaceNo());
        // -1 means a header row or no order of this user for the place.
        Integer roomOrderNo = getEventOrderNo(ipIndex);
        if (! roomOrderNo.equals(-1)) {
            Product product = mModelLab.getProductByProductNo(tripEvent.getToProductNo());
            Order order = mModelLab.getOrderByOrderNo(roomOrderNo);
            try {
                SimpleDateFormat formatter = GeneralUtility.getGMTDateTimeFormatter();
                Date orderFromDate = formatter.parse(order.getServTime());
                // The duration is taken as hours and turned into seconds from the order's start,
                // so 1.5 adds 5400 seconds.
                Float durationInHour = Float.valueOf(product.getDuration()) * 60 * 60;
                Calendar c = Calendar.getInstance();
                c.setTime(orderFromDate);
                c.add(Calendar.SECOND, durationInHour.intValue());
                Date orderToDate = c.getTime();
                String fromTimeStr = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(orderFromDate);
                String toTimeStr = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(orderToDate);

                str1 = GeneralUtility.getGMTDateFormatter().format(orderFromDate) + " " + fromTimeStr + " - " + toTimeStr;
                str1 = String.format(getResources().getString(R.string.ORDER_MYTRIPEXPERIENCETIME), str1);
                str1 = str1 + "\n";
            } catch (ParseException e) {}
        } else {
            // Every non-header row without this user's order starts with the already-booked line.
            String alreadyBookedStr = getResources().getString(R.string.ORDER_OtherPeopleAlreadyBooked);
            str1 = alreadyBookedStr + "\n";
        }
        String left = tripPlaces.getPlaceNote();
        if (left != null) {
            left = left.trim();
            // A newline separates the two parts only when both are non-empty. A note of only
            // spaces adds nothing.
            if (!left.equals("") && !str1.equals("")) {
                left = "\n" + left;
            }
            str1 = str1 + left;
        }
        return str1;
    }
    
    private void reorderEvent(Integer fromIndex, Integer toIndex, int sourceContainerIndex, int targetContainerIndex) {
        // Container 3 is the poll list. A move inside it changes nothing, dragging out of it plans
        // the place, and dragging into it removes the event.
        if (sourceContainerIndex == 3 && targetContainerIndex == 3) {
            return;
        }
        if (sourceContainerIndex != 3 && targetContainerIndex == 3) {
            GeneralUtility.logFlurry(getActivity(), "Itinerary_DeleteEventDrag", tripNo, null);
            deleteEvent(fromIndex, true);
            return;
        }
        if (sourceContainerIndex == 3 && targetContainerIndex != 3) {
            GeneralUtility.logFlurry(getActivity(), "Itinerary_AddEventDrag", tripNo, null);
            addEvent(toIndex, toIndex);
            return;
        }
        // Rows in placesForDay have one header above section 0, two above section 1 and three
        // above section 2, so subtracting them turns an adapter position into an itineraryList
        // index. A drop at position 5 in section 1 maps to index 3.
        int realFromIndex = fromIndex;
        if (sourceContainerIndex == 2) {
            realFromIndex = fromIndex - 3;
        } else if (sourceContainerIndex == 1) {
            realFromIndex = fromIndex - 2;
        } else if (sourceContainerIndex == 0) {
            realFromIndex = fromIndex - 1;
        }
        
        int realToIndex = toIndex;
        if (targetContainerIndex == 2) {
            realToIndex = toIndex - 3; 
        } else if (targetContainerIndex == 1) {
            realToIndex = toIndex - 2;
        } else if (targetContainerIndex == 0) {
            realToIndex = toIndex - 1;
        }
        // A target past the end of the event list leaves everything unchanged.
        if (realToIndex >= itineraryList.size()) {
            return;
        }
        TripEvents dragedEvent = itineraryList.get(realFromIndex);
        itineraryList.remove(realFromIndex);
        itineraryList.add(realToIndex, dragedEvent);
        
        // update each event's order
        Integer order = 0;
        String eventNos = "";
        for (int i = 0; i < itineraryList.size(); i++) {
            TripEvents tripEvent = itineraryList.get(i);
            if (tripEvent == null) continue;  // skip empty entries
            tripEvent.setOrder(order);
            mModelLab.updateTripEvents(tripEvent);
            eventNos += tripEvent.getEventNo() + ";";
            order++;
        }
        // change the sections
        int thisIndex = 0;
        // Section sizes stay as they were before the move, so whichever events now fill each range
        // take that range's section. With counts {2,1,1}, indexes 0-1 go to section 0, index 2 to
        // section 1 and index 3 to section 2.
        for (int m = 0; m < 3; m++) {
            for (int j = 0; j < sectionCount[m]; j++) {
                TripEvents tripEvent = itineraryList.get(thisIndex);
                // The section is stored as the hour of a fixed date, so section 1 becomes
                // "2000-01-01 01:00:00". The single "0" prefix gives a two-digit hour only for
                // sections 0 to 2.
                tripEvent.setToTime("2000-01-01 0" + m + ":00:00");
                mModelLab.updateTripEvents(tripEvent);
                thisIndex++;
            }
        }

        // update server 
        Bundle dataObjectBundle = new Bundle();
        dataObjectBundle.putInt("tripNo", tripNo);
        dataObjectBundle.putInt("plannedDay", dayNumber);
        dataObjectBundle.putString("events", eventNos);
        Bundle objectParameters = new Bundle();
        objectParameters.putString("selector", "reorderEventsAtServer:");
        objectParameters.putBundle("data", dataObjectBundle);
        objectParameters.putInt("tripNo", tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(objectParameters);

        String logMessage1 = "";
        String logMessage2 = "";
        String logMessage3 = "";
        for (TripEvents events: this.itineraryList) {
            logMessage1 += events.getEventNo().toString() + ";";
            logMessage2 += events.getOrder().toString() + ";";
            logMessage3 += (events.getToTime() == null ? "" : events.getToTime().toString()) + ";";
        }
        Map<String, String> logParams1 = new HashMap<>();
        logParams1.put("eventNo", logMessage1);
        logParams1.put("eventOrder", logMessage2);
        logParams1.put("eventToTime", logMessage3);
        logParams1.put("dayNumber", dayNumber.toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_ReorderEvent", tripNo, logParams1);
    }

    // this happen when drag from wishlist to itinerary
    private void addEvent(int fromIndex, int toIndex) {
        TripPlaces tripPlaces = placesForDay.get(fromIndex).tripPlace;
        if (tripPlaces == null) {
            return;
        }

        Integer dayBeforeTodayIndex = 0;
        Integer dayAfterIndex = 0;
        boolean foundDayAfterTodayIndex = false;
        boolean foundDayAfterIndex = false;
        // Starting at 1 skips the header at position 0. The next header starts section 1 and the
        // one after it starts section 2.
        for (int i=1; i < placesForDay.size(); i++) {
            ItineraryPlace ipTmp = placesForDay.get(i);
            if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                if (!foundDayAfterTodayIndex) {
                    foundDayAfterTodayIndex = true;
                    dayBeforeTodayIndex = i;
                } else if (!foundDayAfterIndex) {
                    foundDayAfterIndex = true;
                    dayAfterIndex = i;
                }
            }
        }

        Integer realToIndex;
        int targetContainerIndex = 0;
        // Same offsets as reorderEvent: one header above section 0, two above section 1, three
        // above section 2. A position equal to a header index counts as the section before that
        // header.
        if (toIndex > dayAfterIndex) {
            realToIndex = toIndex - 3;
            targetContainerIndex = 2;
        } else if (toIndex > dayBeforeTodayIndex) {
            realToIndex = toIndex - 2;
            targetContainerIndex = 1;
        } else {
            realToIndex = toIndex - 1;
        }

        // The place becomes planned on the day currently shown.
        tripPlaces.setPlannedDay(dayNumber);
        mModelLab.updateTripPlaces(tripPlaces);
        TripEvents tripEvent = new TripEvents();
        tripEvent.setEventNo(mUserProfile.getUid());
        tripEvent.setTripNo(this.tripNo);
        tripEvent.setPlaceNo(tripPlaces.getPlaceNo());
        tripEvent.setDay(this.dayNumber);
        tripEvent.setOrder(realToIndex);
        tripEvent.setToTime("2000-01-01 0" + targetContainerIndex + ":00:00");
        // Events at or after the new slot move down one order before the new event takes
        // realToIndex, so orders stay distinct.
        for (int i = realToIndex; i < itineraryList.size(); i++) {
            // update the following events' order
            TripEvents tripEventT = itineraryList.get(i);
            tripEventT.setOrder(tripEventT.getOrder()+1);
            mModelLab.updateTripEvents(tripEventT);
        }
        mModelLab.addOrUpdateTripEvents(tripEvent);

        Bundle dataObjectBundle = new Bundle();
        dataObjectBundle.putInt("eventNo", tripEvent.getEventNo());
        Bundle objectParameters = new Bundle();
        objectParameters.putString("selector", "addEventsAtServer:");
        objectParameters.putBundle("data", dataObjectBundle);
        objectParameters.putInt("tripNo", this.tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(objectParameters);

        Map<String, String> logParams1 = new HashMap<>();
        logParams1.put("eventNo", tripEvent.getEventNo().toString());
        logParams1.put("placeNo", tripPlaces.getPlaceNo().toString());
        logParams1.put("PLN", tripPlaces.getPlaceName());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_AddEvent", tripNo, null);
    }

    private void deleteEvent(int index, boolean deleteOrderFromserver) {
        int i;
        Integer dayBeforeTodayIndex = 0;
        Integer dayAfterIndex = 0;
        boolean foundDayAfterTodayIndex = false;
        boolean foundDayAfterIndex = false;
        for (i=1; i < placesForDay.size(); i++) {
            if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                if (!foundDayAfterTodayIndex) {
                    foundDayAfterTodayIndex = true;
                    dayBeforeTodayIndex = i;
                } else if (!foundDayAfterIndex) {
                    foundDayAfterIndex = true;
                    dayAfterIndex = i;
                }
            }
        }
        Integer realIndex;
        // Uses the same header offsets as addEvent to turn the adapter position into an
        // itineraryList index.
        if (index > dayAfterIndex) {
            realIndex = index - 3; 
        } else if (index > dayBeforeTodayIndex) {
            realIndex = index - 2;
        } else {
            realIndex = index - 1;
        }
        deleteEventByRealIndex(realIndex, deleteOrderFromserver);
    }

    private void deleteEventForMovetoAnotherDay(Integer eventNo, boolean deleteOrderFromserver) {
        int i;
        // first find the eventNo
        for (i = 0; i < itineraryList.size(); i ++) {
            TripEvents tripEvent = itineraryList.get(i);
            if (tripEvent.getEventNo().intValue() == eventNo.intValue()) {
                break;
            }
        }
        if (i == itineraryList.size()) {
            return;
        }
        deleteEventByRealIndex(i, deleteOrderFromserver);
    }

}
