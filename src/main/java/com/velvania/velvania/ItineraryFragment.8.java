package com.velvania.velvania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.LocationListener;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.Order;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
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
import java.util.concurrent.TimeUnit;

/**
 * Shows one trip day's places as a draggable, swipeable list. It also receives location updates as
 * a LocationListener.
 */
public class ItineraryFragment
  extends TripTabbarViewFragment
  implements LocationListener
{

  /**
   * Distance text per row position, where an empty string means no distance. It must have an entry
   * for every position before the last event.
   */
  private List<String> distanceArray = new ArrayList<String>();

  /**
   * One-based number of the day being shown.
   */
  private Integer dayNumber = 1;
  
  /**
   * Rows of the shown day. Not every row is an event, which the type check on each row decides.
   */
  private ArrayList<ItineraryPlace> placesForDay = new ArrayList<ItineraryPlace>();
  
  private ImageButton addEventButton;

  // Inner-class for ItineraryAdapter
  public class ItineraryAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements DraggableItemAdapter<RecyclerView.ViewHolder>
  {
    
    // Inner-class for ItineraryEventViewHolder
    public class ItineraryEventViewHolder
    	extends AbstractDraggableItemViewHolder
    {
      // Components in the view
      private ImageView placeIcon;
      private TextView eventName;
      private TextView eventNumber;
      private ImageView routeImage;
      private ImageView lineSeparator;

      private RelativeLayout relativeLayout;
      
      private TextView distance;
      private TextView productName;
      private ImageView orderIcon;
      private TextView orderStatus;
      private TextView placeNote;

      private LinearLayout bottomMenu;
      private SwipeLayout swipeLayout;
      private TextView menu1;
      private TextView menu2;
      private TextView menu3;
      private TextView menu4;
      
      /**
       * An empty state set, used to clear a drawable's pressed and focused state.
       */
      private final int[] EMPTY_STATE = new int[] {};

      // Event info
      private double fromLat = 0.0;
      private double fromLog = 0.0;
      private String fromPlacename;
      private double toLat = 0.0;
      private double toLog = 0.0;
      private String toPlacename;
      private Integer holdPlaceNo;
      
      private Integer holdIndex;
      
      /**
       * Fills a recycled row for the item at position. Each view is set visible or invisible on
       * every path, because a reused holder still carries the state of the item it showed before.
       */
      public void bindData(int position) {
        
        // The click listeners below read holdIndex and holdPlaceNo when clicked, not when bound.
        // They act on whatever item this holder was bound to most recently.
        holdIndex = Integer.valueOf(position);
                
        TripPlaces tripPlace = placesForDay.get(position).tripPlace;
        
        holdPlaceNo = tripPlace.getPlaceNo();
        
        LogUtils.debug("[TA] ItineraryFragment","bindData() holdPlaceNo:" + holdPlaceNo + ", index: " + position );
        
        String placeNameToShow = "";
        
        // Get event info
        TripEvents event = mModelLab.getTripEventByPlaceNo(tripPlace.getPlaceNo());
        
        if (event == null) {
          LogUtils.debug("[TA] ItineraryFragment","bindData() event == null" );

          // No event associated with the place
          // Log if an event is not found
          Map<String, String> params = new HashMap<String, String>();
          // Builds analytics parameters so a place without a matching event is still reported with
          // its assigned event number and name.
          String EVNTNO = tripPlace.getAssignedEventNo().toString(); 
          params.put("EVNTNO",EVNTNO);
          params.put("placeNo",tripPlace.getPlaceNo().toString());
          params.put("PLN",tripPlace.getPlaceName());

          GeneralUtility.logFlurry(getActivity(), "Itinerary_SelectedEvent", tripNo, params);
        }
        else
          LogUtils.debug("[TA] ItineraryFragment","bindData() eventNo:" + event.getEventNo() );

        // The drag manager flags the row while a drag is active. It then gets the dragging
        // drawable, otherwise the theme's selectable background.
        if ((getDragStateFlags() & RecyclerViewDragDropManager.STATE_FLAG_IS_ACTIVE) != 0) {

          // Reset the drawable's pressed and focused state before swapping the background, so a
          // pressed look does not carry over into the drag.
          relativeLayout.getBackground().setState(EMPTY_STATE);
          relativeLayout.setBackgroundResource(R.drawable.bg_item_dragging_active_state);
          
        } else {

          int[] attrs = new int[] { R.attr.selectableItemBackground };
            
          // Resolves the theme attribute to a drawable id, falling back to 0 when the theme does
          // not define it.
          int resource_id = getActivity().obtainStyledAttributes(attrs).getResourceId(0, 0);
          
          relativeLayout.setBackgroundResource(resource_id);

        }
        
        // Times are shown when a from time is set, or when an end time is set that is not the
        // all-zero datetime. Otherwise only the place name is shown.
        if(event != null &&
           ((event.getFromTime() != null && !event.getFromTime().equals("")) ||
           (event.getEndTime()  != null && !event.getEndTime().equals("") && !event.getEndTime().equals("0000-00-00 00:00:00")))) {
          
          SimpleDateFormat sdf = GeneralUtility.getGMTDateTimeFormatter();
          
          try {
            
            // Three shapes: "<from> <name>", "~<end> <name>" and "<from>~<end> <name>", all in the
            // local hour-minute format.
            if(event.getEndTime() == null || event.getEndTime().equals("")) {

              Date fromTime = sdf.parse(event.getFromTime());

              placeNameToShow = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(fromTime) + " " + tripPlace.getPlaceName();
              
            }
            else if(event.getFromTime() == null || event.getFromTime().equals("")) {

              Date endTime = sdf.parse(event.getEndTime());
            
              placeNameToShow = "~" + GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(endTime) + " " + tripPlace.getPlaceName();
              
            }
             else {

              Date fromTime = sdf.parse(event.getFromTime());
              Date endTime = sdf.parse(event.getEndTime());

              placeNameToShow = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(fromTime) + "~" + GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(endTime) + " " + tripPlace.getPlaceName();

            }
          } catch (ParseException e) {

            // An unparsable time leaves the name empty
            
          }
        } else {
          
          placeNameToShow = tripPlace.getPlaceName();
          
        }
        
        eventName.setText(placeNameToShow);
        
        // Set event number according to placeDisplayIndex
        Integer displayNumber = placesForDay.get(position).placeIndex + 1;
        eventNumber.setText(displayNumber.toString());

        // This event is associated with a product. 
        // Also, the trip is associated with Trip Discount Code
        boolean productAdded = false;
        
        // Both the event's product and the trip's product must be positive. Either one missing or
        // zero means no product handling and keeps the full swipe menu.
        if(event != null && event.getToProductNo() != null && event.getToProductNo() > 0 &&
            trip.getProductNo() != null && trip.getProductNo() > 0) {
          productAdded = true;
        }
        
        // Bind Place type icon
        if (tripPlace.getUserDefinedType() != null && tripPlace.getUserDefinedType() > 0) {
          
          placeIcon.setVisibility(View.VISIBLE);
          
          // The drawable name is built from the type number, e.g. type 3 looks up "placetype3".
          String imageIdentifier = "placetype" + tripPlace.getUserDefinedType().toString();
          
          LogUtils.debug("[TA] ItineraryFragment","placetype: " + imageIdentifier);
          
          placeIcon.setImageDrawable(getResources().getDrawable(GeneralUtility.getDrawableIdentifier(getActivity(),imageIdentifier)));

        } else
          placeIcon.setVisibility(View.INVISIBLE);

        // Set order status
        String notes = "";
        if(productAdded) {
          
          productName.setVisibility(View.VISIBLE);
          orderIcon.setVisibility(View.VISIBLE);
          
          Product product = mModelLab.getProductByProductNo(event.getToProductNo());
          productName.setText(product.getTitle());

          // Both order lists are semicolon-separated. The first order on the event that also
          // appears in the user's profile wins. Event "12;15" and profile "15;20" give 15. Empty
          // tokens from leading or doubled separators are skipped.
          String[] myOrderNoStrList = myProfile.getOrderNos().split(";");
          String[] orderNoStrList = event.getOrderNos().split(";");
          // -1 means no order of this user is attached to the event. It is compared with equals
          // because findOrderNo is an Integer.
          Integer findOrderNo = -1;
          for(String orderNoStr : orderNoStrList) {

            if(orderNoStr.equals("")) {

              continue;
              
            }
            boolean findOrder = false;
            for(String myOrderNoStr : myOrderNoStrList) {

              if(myOrderNoStr.equals("")) {

                continue;
                
              }
              if(orderNoStr.equals(myOrderNoStr)) {

                findOrderNo = Integer.parseInt(orderNoStr);
                findOrder = true;
                break;
              }
            }
            // Leave the outer loop as soon as the inner loop has matched, so only the first shared
            // order number is used.
            if(findOrder) {
              
              break;
            }
          }
          
          if(!findOrderNo.equals(-1))
          {
            Integer orderStatus_UI = mModelLab.getOrderUIStatusWithOrderNo(findOrderNo);

            // ConfirmedChangeRequest shows the same text and colour as Confirmed. An unknown
            // status leaves the text empty but the view still visible.
            if(orderStatus_UI.equals(ModelConstants.OrderStatusUI_New)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_New));
                this.orderStatus.setTextColor(getResources().getColor(R.color.grey_font));
            
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_Confirmed)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_Confirmed));
                this.orderStatus.setTextColor(getResources().getColor(R.color.colorFrogGreen));
              
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_ConfirmedChangeRequest)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_Confirmed));
                this.orderStatus.setTextColor(getResources().getColor(R.color.colorFrogGreen));
  
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_ChangeRequest)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_ChangeRequest));
                this.orderStatus.setTextColor(getResources().getColor(R.color.grey_font));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_CancelReq)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_CancelReq));
                this.orderStatus.setTextColor(getResources().getColor(R.color.grey_font));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_CancelConfirmed)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_CancelConfirmed));
                this.orderStatus.setTextColor(getResources().getColor(R.color.colorFrogGreen));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_Delivered)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_Delivered));
                this.orderStatus.setTextColor(getResources().getColor(R.color.colorFrogGreen));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_CardAuthFailed)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_CardAuthFailed));
                this.orderStatus.setTextColor(getResources().getColor(R.color.RedOrange));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_CardCaptureFailed)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_CardCaptureFailed));
                this.orderStatus.setTextColor(getResources().getColor(R.color.RedOrange));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_SellerRejected)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_SellerRejected));
                this.orderStatus.setTextColor(getResources().getColor(R.color.RedOrange));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_Confirmed_SellerCanceled)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_SellerCanceled));
                this.orderStatus.setTextColor(getResources().getColor(R.color.RedOrange));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_Dispute)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_Dispute));
                this.orderStatus.setTextColor(getResources().getColor(R.color.RedOrange));
                
            } else if (orderStatus_UI.equals(ModelConstants.OrderStatusUI_RequireStaffHandle)) {
              
                this.orderStatus.setText(getResources().getString(R.string.ORDER_ITINERARY_RequireStaffHandle));
                this.orderStatus.setTextColor(getResources().getColor(R.color.RedOrange));
                
            } else {
          	  this.orderStatus.setText("");
            }
            
            this.orderStatus.setVisibility(View.VISIBLE);
            
            // Display usage time
            Order o = mModelLab.getOrderByOrderNo(findOrderNo);
            SimpleDateFormat servTimeFormat = GeneralUtility.getGMTDateTimeFormatter();
            try {
              Date serviceTime = servTimeFormat.parse(o.getServTime());
              Calendar usageCal = Calendar.getInstance();
              usageCal.setTime(serviceTime);
              // Duration is a decimal number of hours held as text, converted to whole seconds.
              // "1.5" gives 5400, and the int cast drops any fraction of a second.
              int durationInSecond = (int)(Float.valueOf(Float.parseFloat(product.getDuration())) * 60 * 60);
              usageCal.add(Calendar.SECOND, durationInSecond);
              Date endTimeOfServer = usageCal.getTime();
              
              SimpleDateFormat serviceDateFormatHourMinute = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity());
              String serviceStartTime = serviceDateFormatHourMinute.format(serviceTime);
              String serviceEndTime = serviceDateFormatHourMinute.format(endTimeOfServer);            
              SimpleDateFormat serviceDateFormatDate = GeneralUtility.getGMTDateFormatter();
              String service_day = serviceDateFormatDate.format(serviceTime);
              String usageTime = service_day + " " + serviceStartTime + " - " + serviceEndTime;
              // Ends with a newline so the place note can follow. The trailing whitespace is
              // trimmed before display.
              notes = String.format(getResources().getString(R.string.ORDER_MYTRIPEXPERIENCETIME), usageTime) + "\n";
              
            } catch (ParseException e) {
              
              notes = "";
            
            }
          } else {

            // The event carries a product but none of its orders are this user's, so the row shows
            // a booked-by-others note instead of a status.
            this.orderStatus.setVisibility(View.INVISIBLE);
            placeIcon.setImageDrawable(null);
            notes = getResources().getString(R.string.ORDER_OtherPeopleAlreadyBooked) + "\n";
          
          }
        } else {
          
          orderStatus.setVisibility(View.INVISIBLE);
          productName.setVisibility(View.INVISIBLE);
          orderIcon.setVisibility(View.INVISIBLE);

        }

        // This trip has a productNo, hide orderStatus
        if(trip.getProductNo() != null && trip.getProductNo() > 0) {

            orderStatus.setVisibility(View.INVISIBLE);
            productName.setVisibility(View.INVISIBLE);
            orderIcon.setVisibility(View.INVISIBLE);
          
        } 

        // Place note: not automatically added to new place
        String place_note = tripPlace.getPlaceNote();
        
        if(place_note != null)
        {
          place_note = place_note.trim();
          
          if(!place_note.equals("")) {
  
            // The order note and the place note are separated by a blank line. A place note alone
            // is added without a separator.
            if(!notes.equals(""))
              notes += "\n";
            
            notes += place_note;
          }
        }
        
        Resources r = getActivity().getResources();
        // 8dp in pixels, e.g. 16px at density 2.0. It is used doubled as the separator's top
        // margin.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
  
        // Stays 0 when no row of the day has the event type, so only position 0 takes the
        // last-event branch.
        Integer lastEventIndex = 0;
        // Find the index of the last event
        for (int i = placesForDay.size() - 1; i >= 0; i --) {
          if (placesForDay.get(i).type == ModelConstants.ItineraryEvent) {
            lastEventIndex = i;
            break;
          }
        }
        
        // Set distance info
        boolean showImage = false;
        // While place position is less than last position, keep showing the images.
        if(position < lastEventIndex) {
          
          ItineraryPlace currentPlace = placesForDay.get(position);
          ItineraryPlace nextPlace = getNextTripPlaceFromIndex(position + 1);
  
          // Distance and route are skipped when either end is a self-defined place.
          if(!GeneralUtility.isSelfDefined(currentPlace.tripPlace) &&
              !GeneralUtility.isSelfDefined(nextPlace.tripPlace))
          {
            String dis = distanceArray.get(position);
            if(!dis.equals("")) {
              showImage = true;
              distance.setVisibility(View.VISIBLE);
              routeImage.setVisibility(View.VISIBLE);
                           
              distance.setText(dis);
              // Stores both endpoints on the holder for later route display from this row.
              fromLat = currentPlace.tripPlace.getLat();
              fromLog = currentPlace.tripPlace.getLog();
              fromPlacename = currentPlace.tripPlace.getPlaceName();
              toLat = nextPlace.tripPlace.getLat();
              toLog = nextPlace.tripPlace.getLog();
              toPlacename = nextPlace.tripPlace.getPlaceName();
              
            } else {

              distance.setVisibility(View.INVISIBLE);
              routeImage.setVisibility(View.INVISIBLE);
            
            }
              
          } else {

            distance.setVisibility(View.INVISIBLE);
            routeImage.setVisibility(View.INVISIBLE);
        
          }                  
      
        } else if(position == lastEventIndex) {
  
          distance.setVisibility(View.INVISIBLE);
          routeImage.setVisibility(View.INVISIBLE);
          
          showImage = false;
      
        } else {
          
          showImage = true;
          
        }

        if(!notes.equals("")) {

          placeNote.setVisibility(View.VISIBLE);
          // Trim first, then turn every CR into LF, then collapse runs of three or more newlines
          // into one blank line. For example, "a\r\n\r\nb" becomes "a\n\n\n\nb" and then "a\n\nb".
          notes = notes.trim();
          notes = notes.replaceAll("\r", "\n");
          notes = notes.replaceAll("\n\n\n+", "\n\n");
          placeNote.setText(notes);
          
          // With a note but no route, the route and distance views lose their anchors. The
          // separator is then placed under the note, with a 16dp top margin at 8dp per px unit.
          if(!showImage) {

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)routeImage.getLayoutParams();
  
            params.removeRule(RelativeLayout.BELOW);
            params.removeRule(RelativeLayout.ALIGN_START);
            routeImage.setLayoutParams(params);
            
            params = (RelativeLayout.LayoutParams)distance.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_BOTTOM);
            params.removeRule(RelativeLayout.ALIGN_START);
            distance.setLayoutParams(params);
            
            params = (RelativeLayout.LayoutParams)lineSeparator.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.BELOW, R.id.placeNote);
            
            params.setMargins(0, 2 * px, 0, 0);
            lineSeparator.setLayoutParams(params);
            
          }
          
        } else {

          placeNote.setText("");
          placeNote.setVisibility(View.INVISIBLE);
          
          // Without a note, the note view loses its anchors and the route image sits directly
          // under the event name.
          if(showImage) {

          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)placeNote.getLayoutParams();
          params.removeRule(RelativeLayout.BELOW);
          params.removeRule(RelativeLayout.ALIGN_START);
          placeNote.setLayoutParams(params);
            
          RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams)routeImage.getLayoutParams();
            
          image_params.addRule(RelativeLayout.BELOW, R.id.eventName);
          routeImage.setLayoutParams(image_params);
          
          } else {

            // Neither note nor route: shrink the row to a fixed 60dp height
            int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) swipeLayout.getLayoutParams();
            params.height = pixel;
            swipeLayout.setLayoutParams(params);
            
          }
          
        }
        
        menu1.setBackgroundColor(ItineraryFragment.this.getResources().getColor(R.color.LightGreen));

        // Led and co-edit trips get edit, copy, collect and delete. Other people's trips get view
        // and collect. Any other type gets edit and collect, or view only when a product is
        // attached.
        if(tripType == ModelConstants.TripTypeMyLedTrip ||
         tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {

            menu1.setText(getResources().getString(R.string.Itinerary_ActionEditPlace));
            swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View arg0) {
                
                // Go Edit Place
                TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);            
                
                LogUtils.debug("[TA] ItineraryFragment","bindData() holdPlaceNo:" + holdPlaceNo);
                
                Map<String, String> params = new HashMap<String, String>();
                
                params.put("PLN",place.getPlaceName());
                params.put("placeNo",place.getPlaceNo().toString());
                GeneralUtility.logFlurry(getActivity(), "Itinerary_EditPlace", tripNo, params);
                
                // Opens the place by its number, not its position, so the row's current position
                // does not matter.
                editPlace(holdPlaceNo);
                addEventButton.setVisibility(View.VISIBLE);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
              }
              
            });
            
            menu2.setBackgroundColor(ItineraryFragment.this.getResources().getColor(R.color.LakeGreen));
            menu2.setText(getResources().getString(R.string.Itinerary_ActionCopyPlace));
            swipeLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View arg0) {

                TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                
                Map<String, String> params = new HashMap<String, String>();
                
                params.put("PLN",place.getPlaceName());
                GeneralUtility.logFlurry(getActivity(), "Itinerary_CopyPlace", tripNo, params);
                
                // Get date format.
                SimpleDateFormat dateFormat = GeneralUtility.getLocalDateFormatter();

                try {

                  // If the trip start date cannot be parsed, no dialog opens, but the add button
                  // and swipe mode are still restored below.
                  final Date tripStartDate = dateFormat.parse(trip.getTripFromDate());
          
                  Calendar calendar = Calendar.getInstance();
                  
                  String textCopyTo = getResources().getString(R.string.Picker_CopyTo);
                  
                  // Create dialogBox           
                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                  
                  builder.setMessage(textCopyTo).setTitle(null);
          
                  final DatePicker copyPicker = new DatePicker(getActivity());
        
                  // Display the Date picker view in calendar view
                  copyPicker.setCalendarViewShown(true);
                  
                  calendar.setTime(tripStartDate);
                  // The last trip day is start + numberDays - 1, so a 3-day trip starting on the
                  // 1st ends on the 3rd. It bounds the picker together with the start date.
                  calendar.add(Calendar.DATE,trip.getNumberDays() - 1);                  
                  
                  Date tripEndDate = calendar.getTime();
                 
                  // Set lower boundary for DatePicker
                  copyPicker.setMinDate(tripStartDate.getTime());
                  // Set upper boundary for DatePicker
                  copyPicker.setMaxDate(tripEndDate.getTime());
                  
                  // Initialize DatePicker with the current day of the trip.
                  calendar = Calendar.getInstance();
                  calendar.setTime(tripStartDate);
                  // dayNumber is one-based, so day 1 preselects the start date itself and day 2
                  // the day after.
                  calendar.add(Calendar.DATE, dayNumber - 1);
                  
                  copyPicker.updateDate(calendar.get(Calendar.YEAR),
                                       calendar.get(Calendar.MONTH),
                                       calendar.get(Calendar.DAY_OF_MONTH));
                  
                  // Set custom view for dialog
                  builder.setView(copyPicker);
          
                  // Set button for ok                
                  builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        
                        // Get the date for copying
                        int day = copyPicker.getDayOfMonth();
                        int month = copyPicker.getMonth();
                        int year = copyPicker.getYear();
                        
                        Calendar startCal = Calendar.getInstance();
                        startCal.setTime(tripStartDate);
                        
                        Calendar copyToCal = Calendar.getInstance();
                        // Only year, month and day come from the picker; the other fields keep the
                        // trip start's values. So for a trip starting on the 1st, picking the 3rd
                        // gives a diff of 2 days and copyToDay 3.
                        copyToCal.setTime(tripStartDate);
                        copyToCal.set(Calendar.YEAR, year);
                        copyToCal.set(Calendar.MONTH, month);
                        copyToCal.set(Calendar.DAY_OF_MONTH, day);
                        
                        long diff = copyToCal.getTimeInMillis() - startCal.getTimeInMillis();
                        
                        // toDays truncates, and the + 1 turns a zero-based day offset into the
                        // one-based day number that clonePlace receives.
                        Integer copyToDay = ((int)TimeUnit.MILLISECONDS.toDays(diff)) + 1;
                        
                        // Copy the place to the chosen day
                        clonePlace(place, copyToDay);
                       
                      }
                  });
                  
                  // Set button for cancelled               
                  builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        // Cancelling hides the move frame and reloads the trip, so the list
                        // returns to its stored order.
                        showMoveEventFrame(false);
                        reloadTripInfo();
                      }
                  });
                  
                  builder.show();                
                  
                 } catch (ParseException e) {
                  
                  // Trip start date could not be parsed; no dialog is shown.
                    
                 }
                
                addEventButton.setVisibility(View.VISIBLE);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
              }
            
            });

            menu3.setBackgroundColor(ItineraryFragment.this.getResources().getColor(R.color.ButtonOrange));
            menu3.setText(getResources().getString(R.string.Itinerary_ActionCollectPlace));
            swipeLayout.findViewById(R.id.menu3).setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View arg0) {
                
                TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                Map<String, String> params = new HashMap<String, String>();
                
                params.put("PLN",place.getPlaceName());
                GeneralUtility.logFlurry(getActivity(), "Itinerary_CollectPlace", tripNo, params);
                
                collectionPlace(holdPlaceNo);
                addEventButton.setVisibility(View.VISIBLE);
                
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
              }
            
            });

            menu4.setBackgroundColor(ItineraryFragment.this.getResources().getColor(android.R.color.holo_red_light));
            menu4.setText(getResources().getString(R.string.ITINERARYMENU_Delete));
            swipeLayout.findViewById(R.id.menu4).setOnClickListener(new View.OnClickListener() {
              
              @Override
              public void onClick(View arg0) {
                
                TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                Map<String, String> params = new HashMap<String, String>();
                
                params.put("PLN",place.getPlaceName());
                GeneralUtility.logFlurry(getActivity(), "Itinerary_DeleteEvent", tripNo, params);
                // Delete goes by adapter position, unlike the other actions, which go by place
                // number.
                deleteEvent(holdIndex, true);
                addEventButton.setVisibility(View.VISIBLE);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                
              }
              
            });

            // An event with a product we cannot delete
            if(productAdded) {
              
              // Remove delete button
              bottomMenu.removeView(menu4);
            }

          } else if(tripType == ModelConstants.TripTypeNotMyTrip) {

            bottomMenu.removeView(menu3);
            bottomMenu.removeView(menu4);
            
            menu1.setText(getResources().getString(R.string.ITINERARYMENU_View));
            swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
              
                TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                Map<String, String> params = new HashMap<String, String>();
                
                params.put("PLN",place.getPlaceName());
                GeneralUtility.logFlurry(getActivity(), "Itinerary_ViewPlace", tripNo, params);
                editPlace(holdPlaceNo);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            
              }
              
            });
            
            // With a product attached, a visitor can only view the place; collecting it is not
            // offered.
            if(productAdded) {

              // Only can view info, remove collection button
              bottomMenu.removeView(menu2);
            } else {

              menu2.setBackgroundColor(ItineraryFragment.this.getResources().getColor(R.color.ButtonOrange));
              menu2.setText(getResources().getString(R.string.Itinerary_ActionCollectPlace));
              swipeLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                
                  TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                  Map<String, String> params = new HashMap<String, String>();
                  
                  params.put("PLN",place.getPlaceName());
                  GeneralUtility.logFlurry(getActivity(), "Itinerary_CollectPlace", tripNo, params);
                  
                  collectionPlace(holdPlaceNo);
                  swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                  
                }
                
              });
              
            }
          } else {

            // With a product attached, this row is view-only: copy, collect and delete are all
            // removed.
            if(productAdded) { 
              // Events with a product cannot be copied to another day
              bottomMenu.removeView(menu2);
              
              // View only, no edit or delete
              bottomMenu.removeView(menu3);
              bottomMenu.removeView(menu4);
              
              // Can't edit
              menu1.setText(getResources().getString(R.string.ITINERARYMENU_View));
              swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {

                  TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                  Map<String, String> params = new HashMap<String, String>();
                  
                  params.put("PLN",place.getPlaceName());
                  GeneralUtility.logFlurry(getActivity(), "Itinerary_ViewPlace", tripNo, params);

                  editPlace(holdPlaceNo);
                  addEventButton.setVisibility(View.VISIBLE);
                  
                  swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                  
                }
               
              });
              
            } else {

              bottomMenu.removeView(menu3);
              bottomMenu.removeView(menu4);

              menu1.setBackgroundColor(ItineraryFragment.this.getResources().getColor(R.color.LightGreen));
              menu1.setText(getResources().getString(R.string.Itinerary_ActionEditPlace));
              swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {

                  // Go Edit Place
                  TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                
                  Map<String, String> params = new HashMap<String, String>();
                  
                  params.put("PLN",place.getPlaceName());
                  params.put("placeNo",place.getPlaceNo().toString());
                  GeneralUtility.logFlurry(getActivity(), "Itinerary_EditPlace", tripNo, params);
                      
                  editPlace(holdPlaceNo);
                  addEventButton.setVisibility(View.VISIBLE);
                  
                  swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                  
                }
                
              });
              
              menu2.setBackgroundColor(ItineraryFragment.this.getResources().getColor(R.color.ButtonOrange));
              menu2.setText(getResources().getString(R.string.ITINERARYMENU_Collect));
              swipeLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                  
                  TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                  Map<String, String> params = new HashMap<String, String>();
                  
                  params.put("PLN",place.getPlaceName());
                  GeneralUtility.logFlurry(getActivity(), "Itinerary_CollectPlace", tripNo, params);

                  collectionPlace(holdPlaceNo);
                  addEventButton.setVisibility(View.VISIBLE);
                  
                  swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                  
                }
                
              });
          
            }
          }
      }
    }

  }
}
