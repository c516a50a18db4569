package com.velvania.velvania;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.velvania.velvania.model.ItineraryCalendar;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Itinerary tab for one trip: a strip of trip days (tripDates) and the events and places of the
 * selected day (itineraryList, placesForDay). The two receivers rewrite numbers in those lists in
 * place, save each changed row through mModelLab, and then reload.
 */
public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {
	class UpdateTripPlaceIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Integer oldPlaceNo = intent.getIntExtra("oldPlaceNo", 0);
            Integer placeNo = intent.getIntExtra("placeNo", 0);
            LogUtils.debug("[TA] ItineraryFragment", "UpdateTripPlaceIntentReceiver onReceive() oldPlaceNo:" + oldPlaceNo);
            LogUtils.debug("[TA] ItineraryFragment", "UpdateTripPlaceIntentReceiver onReceive() placeNo:" + placeNo);
            // A missing extra reads as 0, so 0 counts as "not given" and both numbers must be
            // non-zero before anything is rewritten. reloadTripInfo() still runs when they are
            // zero.
            if (!oldPlaceNo.equals(0) && !placeNo.equals(0)) 

            {    	
				// try to change all instances of the oldPlaceNo to placeNo
            	// update tripPlaces
            	for (ItineraryPlace place: placesForDay)
            	{
            		// Rows without a tripPlace (such as headers) are skipped. Every matching place
            		// is renamed, not just the first.
            		if (place.tripPlace != null && place.tripPlace.getPlaceNo().equals(oldPlaceNo))
            		{
            			LogUtils.debug("[TA] ItineraryFragment", "UpdateTripPlaceIntentReceiver onReceive() found place:" + place.tripPlace.getPlaceName());
            			place.tripPlace.setPlaceNo(placeNo);
            			mModelLab.updateTripPlaces(place.tripPlace);
            		}
            	}
            	// update tripEvents
            	for (TripEvents event: itineraryList)
            	{
            		// Events that point at the old place number are moved to the new one too, so
            		// events and places stay linked after the swap.
            		if (event.getPlaceNo().equals(oldPlaceNo))
            		{
            			event.setPlaceNo(placeNo);
            			mModelLab.updateTripEvents(event);
            		}
            	}
            	
            	
            }   
            
            reloadTripInfo();
        }

	}

	class UpdateTripEventIntentReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Integer eventLocalNo = intent.getIntExtra("eventLocalNo", 0);
	        Integer eventNo = intent.getIntExtra("eventNo", 0);
	        // Same zero-means-absent rule as the place receiver. Both numbers must be non-zero or
	        // only the reload happens.
	        if (!eventLocalNo.equals(0) && !eventNo.equals(0))
	        {    	
	        	// try to change all instances of the eventLocalNo to eventNo
	        	// update tripEvents

	        	for (TripEvents event: itineraryList)
	        	{
	        		if (event.getEventNo().equals(eventLocalNo))
	        		{
	        			event.setEventNo(eventNo);
	        			mModelLab.updateTripEvents(event);
	        		}
	        	}
	        	// update tripPlaces
	        	for (ItineraryPlace place: placesForDay)
	        	{
	        		// Header rows are skipped by type here, so every non-header row must carry a
	        		// tripPlace. A place with no assigned event is left alone.
	        		if (place.type != ModelConstants.ItineraryHeader &&
	        				place.tripPlace.getAssignedEventNo() != null &&
	        				place.tripPlace.getAssignedEventNo().equals(eventLocalNo))
	        		{
	        			place.tripPlace.setAssignedEventNo(eventNo);
	        			mModelLab.updateTripPlaces(place.tripPlace);
	        		}
	        	}

	        }   

	        reloadTripInfo();
	    }

	}

    // dividerview
    private class DividerTouchListener implements View.OnTouchListener {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN records the start height, MOVE redraws live, and UP commits via setPullState.
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: 
                mDragStartY = event.getRawY();
                LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_DOWN y: " + event.getRawY());
                break;
            case MotionEvent.ACTION_UP: 
                LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_UP y: " + event.getRawY());
                setPullState(event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_MOVE y: " + event.getRawY());
                rebuildView(event.getRawY());                
            }
            // Returning true for every action, DOWN included, is what keeps the MOVE and UP events
            // coming to this listener.
            return true;
        }
    }
    
    /**
     * calendarState is compared with == throughout, so assign it only these two constants.
     */
    private static final Integer CalendarState_Normal = 0;
    private static final Integer CalendarState_Modifying = 1;
    private Integer calendarState = CalendarState_Normal;
    
    private RecyclerView calendarView;
    
    // variables for Calendar
    final CalendarAdapter calendarAdapter = new CalendarAdapter();
    private ImageButton addDayButton;
    /**
     * 1-based number of the day currently shown; it matches dateDayNumber, not the adapter
     * position.
     */
    private Integer dayNumber = 1;
    
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager2;
    private RecyclerView.Adapter mWrappedAdapter2;
    
    private boolean movingCell = false;
    /**
     * Holds the 0-based target position of the latest drag move, not a day number.
     */
    private Integer lastMoveDayNumber = null;
    boolean changeCameraPosition;
    
    // calendar
    private class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements DraggableItemAdapter<RecyclerView.ViewHolder> {
        
        public CalendarAdapter() {
            setHasStableIds(true); // this is required for D&D feature.
        }

        @Override
        public long getItemId(int position) {
            // Ids must be unique and stable across moves. bindData derives the day label from them
            // (id 0 is D1).
            return tripDates.get(position).id;
        }
        
        public class CalendarDateViewHolder extends AbstractDraggableItemViewHolder {
        	private ConstraintLayout innerConstraintLayout;
        	private TextView weekDay;
            private TextView monthDate;
            private TextView tripDayNumber;
            private ImageButton deleteDate;
            
            private Integer dateDayNumber;
            
            public CalendarDateViewHolder(View v) {
                super(v);
                innerConstraintLayout = (ConstraintLayout) v.findViewById(R.id.innerConstraintLayout);
                weekDay = (TextView) v.findViewById(R.id.weekDay);
                monthDate = (TextView) v.findViewById(R.id.monthDate);
                tripDayNumber = (TextView) v.findViewById(R.id.tripDayNumber);
                deleteDate = (ImageButton) v.findViewById(R.id.deleteDate);
                v.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        if(calendarState == CalendarState_Normal) {
                            dayNumber = dateDayNumber;
                            // The flag is true only for the duration of this one reload, so only a
                            // reload started by a day tap sees it set.
                            changeCameraPosition = true;
                            reloadTripInfo();
                            changeCameraPosition = false;
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Day", dateDayNumber.toString());
                            map.put("DC", trip.getNumberDays().toString());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_DayClick",
                                            tripNo, map);
                        }
                    }
                });
                v.setOnLongClickListener(new View.OnLongClickListener(){
                    public boolean onLongClick(View view) {
                        // Editing starts only for trips the user leads or co-edits, only from the
                        // normal state, and only when there are at least two days, since one day
                        // cannot be reordered or removed.
                        if((tripType == ModelConstants.TripTypeMyLedTrip ||
                                tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) &&
                                calendarState == CalendarState_Normal && trip.getNumberDays() > 1) {
                            calendarState = CalendarState_Modifying;
                            addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.confirmcalendarediting));
                            addDayButton.setBackgroundColor(getResources().getColor(R.color.colorFrogGreen));
                            
                            mRecyclerViewDragDropManager2 = new RecyclerViewDragDropManager();
                            // Drags start on long press, not on touch movement.
                            mRecyclerViewDragDropManager2.setInitiateOnMove(false);
                            // drag on long press
                            mRecyclerViewDragDropManager2.setInitiateOnLongPress(true);

                            // With this enabled, onCheckCanDrop is consulted on every hover; here
                            // it always accepts.
                            mRecyclerViewDragDropManager2.setCheckCanDropEnabled(true);

                            // The wrapped adapter, not calendarAdapter itself, must be the one set
                            // on calendarView, and it must be set before attachRecyclerView, or
                            // dragging does nothing.
                            mWrappedAdapter2 = mRecyclerViewDragDropManager2.createWrappedAdapter(calendarAdapter);
                            calendarView.setAdapter(mWrappedAdapter2);

                            final DraggableItemAnimator animator = new DraggableItemAnimator();

                            calendarView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider_h), true));
                            
                            mRecyclerViewDragDropManager2.attachRecyclerView(calendarView);
                            calendarView.setItemAnimator(animator);
                            
                            // Rebinds every cell so each one switches to the editing look and
                            // shows its delete button.
                            calendarAdapter.notifyDataSetChanged();
                            
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_StartEditing",
                                            tripNo, null);
                        }
                        // The long press is always consumed, so a plain click does not also fire,
                        // even when editing is not allowed.
                        return true;
                    }
                });
            }
            
            public void bindData(int position) {
                if (trip.getTripFromDate() != null)
                {
                    Date tripDate = tripDates.get(position).date;
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                    // Dates are formatted in GMT so each cell shows the stored calendar day
                    // whatever the device time zone. The weekday is shown upper case, e.g. "TUE".
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    monthDate.setText(formatter.format(tripDate));
                    formatter = new SimpleDateFormat("EEE");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    weekDay.setText(formatter.format(tripDate).toUpperCase());
                }else{
                    weekDay.setText("");
                    monthDate.setText("");
                }
                // The label follows the item id, not the position, so a dragged cell keeps its day
                // number; id 2 shows "D3".
                dateDayNumber = (int)(tripDates.get(position).id + 1);
                tripDayNumber.setText("D"+dateDayNumber.toString());

                final int dragState = getDragStateFlags();
                
                if(CalendarState_Normal == calendarState) {
                    if(dayNumber.equals(dateDayNumber))
                    {
                        // active date
                        weekDay.setVisibility(View.VISIBLE);
                        innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_white));
                        monthDate.setTextColor(getResources().getColor(R.color.calendar_grey));
                        tripDayNumber.setTextColor(getResources().getColor(R.color.calendar_grey));
                    } else {
                        // Inactive date
                        weekDay.setVisibility(View.INVISIBLE);
                        innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_grey));
                        monthDate.setTextColor(getResources().getColor(R.color.calendar_white));
                        tripDayNumber.setTextColor(getResources().getColor(R.color.calendar_white));
                    }
                    deleteDate.setVisibility(View.INVISIBLE);
                } else if(CalendarState_Modifying == calendarState) {
                    // don't show the selected date in white
                    
                    deleteDate.setVisibility(View.VISIBLE);
                    // onclick - delete the day
                    deleteDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            
                            // Set Message and Title for the dialog
                            String message = getResources().getString(R.string.Trip_DeleteDay_Confirm);
                            // Without a start date the message has no date in it. A parse failure
                            // below falls back to the same message.
                            if (trip.getTripFromDate() == null)
                            {
                                builder.setMessage(message).setTitle(null);
                            }
                            else
                            {
                                SimpleDateFormat dateFormatter = GeneralUtility.getGMTDateTimeFormatter();
                                Date fromDate = null;
                                try {
                                    fromDate = dateFormatter.parse(trip.getTripFromDate());
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(fromDate);
                                    // Day N is the start date plus N-1 days; with a start of Mar
                                    // 1, day 3 is Mar 3.
                                    c.add(Calendar.DATE, dateDayNumber - 1);
                                    Date dayDate = c.getTime();
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
                                    String dayDateString = sdf.format(dayDate);
                                    message = getResources().getString(R.string.Trip_DeleteDate_Confirm,
                                    		dayDateString);
                                    
                                    builder.setMessage(message).setTitle(null);
                                }
                                catch ( ParseException e)
                                {
                                	builder.setMessage(message).setTitle(null);
                                }
                                
                                
                            }
                            
                            
                            // Set Positive (OK) DialogButton
                            builder.setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            // User pressed OK button
                                        	
                                        	boolean isLastDay = false;
                                        	
                                        	// remove trip events first and update places
                                        	for (TripEvents event : mModelLab.getTripEventsByTripNoAndDayNumber(tripNo, dateDayNumber))
                                        	{
                                        		TripPlaces place = mModelLab.getTripPlacesByPlaceNo(event.getPlaceNo());
                                        		place.setPlannedDay(0);
                                                mModelLab.updateTripPlaces(place);
                                                mModelLab.deleteTripEvent(event);
                                        	}
                                             
                                        	// This test uses the count before it is reduced below.
                                        	// Deleting the last day leaves no later events to
                                        	// shift.
                                        	if (trip.getNumberDays().equals(dateDayNumber))
                                        	{
                                        		isLastDay = true;
                                        	}
                                        	else
                                        	{
                                                // Every later day moves down one, and each place's
                                                // plannedDay follows its event. If day 3 is deleted,
                                                // an event on day 5 becomes day 4.
                                                for (TripEvents plannedTripEvent : mModelLab.getPlannedTripEventsByTripNo(tripNo))
                                                {
                                                    if (plannedTripEvent.getDay() > dateDayNumber)
                                                    {
                                                        TripPlaces place = mModelLab.getTripPlacesByPlaceNo(plannedTripEvent.getPlaceNo());
                                                        place.setPlannedDay(plannedTripEvent.getDay()-1);
                                                        mModelLab.updateTripPlaces(place);
                                                        plannedTripEvent.setDay(plannedTripEvent.getDay()-1);
                                                        mModelLab.updateTripEvents(plannedTripEvent);
                                                        
                                                    }
                                                }
                                        	}
                                        	
                                        	// remove the day from the trip
                                        	trip.setNumberDays(trip.getNumberDays() - 1);
                                            mModelLab.updateTrip(trip);
                                            
                                            // notify the server
                                            
                                            
                                            String toDate = null;
                                            String fromDate = null;
                                            // New from/to dates are computed only when the trip
                                            // has a start date. A parse failure leaves both null.
                                            if (trip.getTripFromDate() != null)
                                            {
                                                SimpleDateFormat dateFormatter = GeneralUtility.getGMTDateTimeFormatter();
                                                try {
                                                    Date isoDateFromDate = dateFormatter.parse(trip.getTripFromDate());
                                                    Calendar c = Calendar.getInstance();
                                                    Date newDayDate = isoDateFromDate;
                                                    if (dateDayNumber.equals(1))
                                                    {
                                                    	c.setTime(newDayDate);
                                                        c.add(Calendar.DATE, dateDayNumber+1);
                                                        newDayDate = c.getTime();
                                                    }
                                                    c.setTime(newDayDate);
                                                    // trip.getNumberDays() already holds the reduced
                                                    // count here.
                                                    c.add(Calendar.DATE, trip.getNumberDays()-2);
                                                    Date isoDateToDate = c.getTime();
                                                    fromDate = dateFormatter.format(newDayDate);
                                                    toDate = dateFormatter.format(isoDateToDate);
                                                    
                                                } catch (ParseException e) {
                                                   
                                                }
                                                
                                                
                                            }
                                            // The local model is already updated before this
                                            // request is queued. The server gets the same removal
                                            // through saveDataAndSend.
                                            Bundle data = new Bundle();
                                            data.putInt("userNo", mUserProfile.getUserNo());
                                            data.putString("digest", mUserProfile.getDigest());
                                            data.putInt("tripNo", tripNo);
                                            data.putInt("dayToRemove", dateDayNumber);
                                            // isLastDay is sent as the string "true" or "false",
                                            // not as a boolean extra.
                                            data.putString("isLastDay", isLastDay ? "true" : "false");
                                            // fromDate and toDate are set together, so they are
                                            // sent together or not at all.
                                            if (toDate != null)
                                            {
                                            	data.putString("tripToDate", toDate);
                                            	data.putString("tripFromDate", fromDate);
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putString("selector", "removeDaysAtServer:");
                                            bundle.putBundle("data", data);
                                            bundle.putInt("tripNo", tripNo);
                                            ServerComm.get(getActivity())
                                                    .saveDataAndSend(bundle);
                                        	
                                       		// After a removal the calendar returns to normal mode
                                       		// and the confirm button reverts to the change-day
                                       		// icon, matching the cancel path.
                                       		calendarState = CalendarState_Normal;
                                       		reloadTripInfo();
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("dayToRemove", dateDayNumber.toString());

                                            GeneralUtility.logFlurry(getActivity(), "Itinerary_RemoveDay",
                                                            tripNo, map);
                                            addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.change_day));
                                            addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));
                                        }
                                    });
                            // Set Negative (CANCEL) DialogButton
                            builder.setNegativeButton( R.string.CANCEL,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // User pressed CANCEL button, so leave editing mode
                                        	calendarState = CalendarState_Normal;
                                            addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.change_day));
                                            addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));
                                            reloadTripInfo();
                                        }
                                    });
                            builder.create().show();
                            
                        }
                    });
                    
                    
                    
                    // In editing mode no cell is drawn as selected; all cells share the inactive
                    // look.
                    weekDay.setVisibility(View.INVISIBLE); 
                    innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_grey));
                    monthDate.setTextColor(getResources().getColor(R.color.calendar_white));
                    tripDayNumber.setTextColor(getResources().getColor(R.color.calendar_white));
                    
                    // flag 2: the item is the active dragging one
                    if((dragState & 2) != 0) {
                        innerConstraintLayout.setBackgroundResource(R.drawable.bg_item_dragging_active_state);
                    } else {
                        innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_grey));
                    }
                }
                
            }
        }
        
        /**
         * Any cell may start a drag from any touch point.
         */
        public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
            // x, y --- relative from the itemView's top-left
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
            // no drag-sortable range specified
            return null;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        	LogUtils.debug("[TA] ItineraryFragment", "CalendarAdapter-onItemDragFinished: movingCell =  " + movingCell);
        	// Rebinds after a drop so the look of the dragged cell's state is refreshed.
        	calendarAdapter.notifyDataSetChanged();
        }
        
        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            LogUtils.debug("[TA] ItineraryFragment", "onMoveItem: " + fromPosition + ", toPosition: " + toPosition);

            // The reorder happens in memory only. Item ids, and so day labels, move with their
            // cells.
            ItineraryCalendar item = tripDates.remove(fromPosition);
            tripDates.add(toPosition, item);
            
            lastMoveDayNumber = toPosition;
        }
        
        
        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
                return true;
           
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.layout_calendar_date, parent, false);

            return new CalendarDateViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CalendarDateViewHolder dateViewHolder = (CalendarDateViewHolder) holder;
            dateViewHolder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return tripDates.size();
        }
    }	
    

    private float mDragStartY;
    
    
    /**
     * Events of the trip used to rewrite place and event numbers when a receiver fires.
     */
    private List<TripEvents> itineraryList = new ArrayList<TripEvents>();
    /**
     * Rows shown for the selected day. Header rows are mixed in, and they are the ones without a
     * tripPlace.
     */
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<ItineraryPlace>();
    /**
     * One entry per trip day. Its id is the 0-based day index used for stable ids and day labels.
     */
    private ArrayList<ItineraryCalendar> tripDates = new ArrayList<ItineraryCalendar>();


    
}
