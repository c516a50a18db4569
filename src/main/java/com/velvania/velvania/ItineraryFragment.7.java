package com.velvania.velvania;
import android.location.LocationListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Shows the places of one trip day as an itinerary list, split into morning,
 * afternoon, night and poll sections.
 */
public class ItineraryFragment extends TripTabbarViewFragment
        implements LocationListener {

    private ImageButton addEventButton;

    private boolean movingCell = false;

    /**
     * One-based: day 1 is the trip's start date itself.
     */
    private Integer dayNumber = 1;
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<ItineraryPlace>();
    /**
     * Place counts per section, in header order: morning, afternoon, night, poll.
     */
    private int[] sectionCount;

    public class ItineraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements DraggableItemAdapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // These hold the list positions of up to four header rows.
            Integer mixHeader1 = 0;
            Integer mixHeader2 = 0;
            Integer mixHeader3 = 0;
            Integer mixHeader4 = 0;
            int tmpSectionIndex = 0;

            for (int i = 0; i < placesForDay.size(); i++) {

                // Header rows are recorded in list order, so the first four headers become the
                // section boundaries. Any header after the fourth overwrites mixHeader4, so the
                // last header found marks where the poll section starts.
                if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                    if (tmpSectionIndex == 0) {
                        mixHeader1 = i;
                        tmpSectionIndex++;
                    } else if (tmpSectionIndex == 1) {
                        mixHeader2 = i;
                        tmpSectionIndex++;
                    } else if (tmpSectionIndex == 2) {
                        mixHeader3 = i;
                        tmpSectionIndex++;
                    } else {
                        mixHeader4 = i;
                        tmpSectionIndex++;
                    }
                }
            }

            // The int position is autoboxed to Integer, so equals compares values. Boundaries that
            // were never found stay 0, which makes position 0 a header either way.
            if (mixHeader1.equals(position)) {
                return 0;
            } else {
                if (mixHeader2.equals(position)) {
                    return 0;
                } else {
                    if (mixHeader3.equals(position)) {
                        return 0;
                    } else {
                        if (mixHeader4.equals(position)) {
                            return 0;
                        } else {
                            // Rows after the fourth header are poll rows (type 1); every other
                            // non-header row is an event (type 2). For example, with headers at 0,
                            // 3, 5 and 8, position 9 gives 1 and position 4 gives 2.
                            if (position > mixHeader4) {
                                return 1;
                            } else {
                                return 2;
                            }
                        }
                    }
                }
            }
        }

        // This method returns the number of items present in the list
        @Override
        public int getItemCount() {
            // The count assumes one header row per section, plus each section's places. For
            // example, counts {2, 1, 0, 3} give 4 + 6 = 10 rows. sectionCount must be non-null and
            // have at least four entries.
            int recordCount = 4; //header count
            for (int i = 0; i < 4; i++) {
                recordCount += sectionCount[i];
            }
            return recordCount;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
            return null;
        }

        public class ItineraryHeaderViewHolder extends RecyclerView.ViewHolder {

            private ConstraintLayout constraintLayout;
            private TextView headerTitle;
            private ImageView timeImage;

            public ItineraryHeaderViewHolder(View itemView) {
                super(itemView);

                constraintLayout = (ConstraintLayout) itemView.findViewById(R.id.constraintLayout);
                headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
                timeImage = (ImageView) itemView.findViewById(R.id.timeImage);
            }

            //Set data for header
            public void bindData(int section) {
                if (trip != null && trip.getTripFromDate() != null) {
                    // Only the first three sections get a date prefix. Section 3 always takes the
                    // poll title below.
                    SimpleDateFormat myDateFormat = GeneralUtility.getGMTDateTimeFormatter();

                    try {
                        //Showing date
                        Date dateFrom = myDateFormat.parse(trip.getTripFromDate());
                        Calendar c = Calendar.getInstance();
                        c.setTime(dateFrom);
                        // Day N is shown as the start date plus N - 1 days. For example, dayNumber
                        // 3 adds two days.
                        c.add(Calendar.DATE, (dayNumber - 1));
                        Date newDate = c.getTime();
                        DateFormat format;
                        format = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        // Formatting in GMT matches the GMT parser, so the shown calendar day does
                        // not shift with the device time zone.
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));

                        String formattedDate = format.format(newDate);

                        // If parsing throws, none of these runs and the title keeps whatever text
                        // the view already had.
                        if (section == 0) {
                            headerTitle.setText(formattedDate + " " + getResources().getString(R.string.Itinerary_Morning));
                        } else if (section == 1) {
                            headerTitle.setText(formattedDate + " " + getResources().getString(R.string.Itinerary_Afternoon));
                        } else if (section == 2) {
                            headerTitle.setText(formattedDate + " " + getResources().getString(R.string.Itinerary_Night));
                        }
                    } catch (ParseException e) {

                    }
                } else {
                    if (section == 0) {
                        headerTitle.setText(getResources().getString(R.string.Itinerary_Morning));
                    } else if (section == 1) {
                        headerTitle.setText(getResources().getString(R.string.Itinerary_Afternoon));
                    } else if (section == 2) {
                        headerTitle.setText(getResources().getString(R.string.Itinerary_Night));
                    }
                }

                if (section == 0) {
                    timeImage.setVisibility(View.VISIBLE);
                    timeImage.setImageDrawable(getResources().getDrawable(R.drawable.itinerary_morning));
                    constraintLayout.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderBGColor));
                } else if (section == 1) {
                    timeImage.setVisibility(View.VISIBLE);
                    timeImage.setImageDrawable(getResources().getDrawable(R.drawable.itinerary_afternoon));
                    constraintLayout.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderBGColor));
                } else if (section == 2) {
                    timeImage.setVisibility(View.VISIBLE);
                    timeImage.setImageDrawable(getResources().getDrawable(R.drawable.itinerary_night));
                    constraintLayout.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderBGColor));
                } else if (section == 3) {
                    // INVISIBLE hides the icon but keeps its space, so the poll title stays
                    // aligned with the other headers.
                    timeImage.setVisibility(View.INVISIBLE);
                    headerTitle.setText(getResources().getString(R.string.Itinerary_POLL));
                    constraintLayout.setBackgroundColor(getResources().getColor(R.color.PollHeaderBGColor));
                }
            }

        }

        /**
         * An event row with a swipe-out bottom menu, a route shortcut and a tap-to-map action.
         */
        public class ItineraryEventViewHolder extends AbstractDraggableItemViewHolder {
            private RelativeLayout relativeLayout;
            private ImageView placeIcon;
            private TextView eventNumber;
            private TextView eventName;
            private ImageView orderIcon;
            private TextView productName;
            private TextView orderStatus;
            private ImageView routeImage;
            private TextView distance;
            private TextView placeNote;
            private ImageView lineSeparator;

            private LinearLayout bottomMenu;

            private SwipeLayout swipeLayout;

            private TextView menu1;
            private TextView menu2;
            private TextView menu3;
            private TextView menu4;

            private Integer holdIndex;
            private Integer holdPlaceNo;
            private String fromPlacename;
            private String toPlacename;
            private final int[] EMPTY_STATE = new int[0];

            private double fromLat = 0.0;
            private double fromLog = 0.0;
            private double toLat = 0.0;
            private double toLog = 0.0;

            public ItineraryEventViewHolder(View itemView) {
                super(itemView);

                relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
                placeIcon = (ImageView) itemView.findViewById(R.id.placeIcon);
                eventNumber = (TextView) itemView.findViewById(R.id.eventNumber);
                eventName = (TextView) itemView.findViewById(R.id.eventName);
                orderIcon = (ImageView) itemView.findViewById(R.id.orderIcon);
                productName = (TextView) itemView.findViewById(R.id.productName);
                orderStatus = (TextView) itemView.findViewById(R.id.orderStatus);
                placeNote = (TextView) itemView.findViewById(R.id.placeNote);
                routeImage = (ImageView) itemView.findViewById(R.id.routeImage);
                distance = (TextView) itemView.findViewById(R.id.distance);

                // The click reads the holder's fields when it happens, not when the listener is
                // attached, so it uses the coordinates last stored for this row. Until they are
                // set, they are 0.0.
                routeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteOptions(fromPlacename, toPlacename, fromLat, fromLog, toLat, toLog);
                    }
                });

                // The distance text opens the same route options as the route image.
                distance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteOptions(fromPlacename, toPlacename, fromLat, fromLog, toLat, toLog);
                    }
                });

                lineSeparator = (ImageView) itemView.findViewById(R.id.lineSeparator);

                bottomMenu = (LinearLayout) itemView.findViewById(R.id.bottom_menu);

                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);

                //Set swipe action to Pull Out (sliding from right to left)
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                menu1 = (TextView) itemView.findViewById(R.id.menu1);
                menu2 = (TextView) itemView.findViewById(R.id.menu2);
                menu3 = (TextView) itemView.findViewById(R.id.menu3);
                menu4 = (TextView) itemView.findViewById(R.id.menu4);

                //Attach the bottom menu to the right edge only
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_menu));
                // A null view for the left edge means swiping left to right reveals nothing, so
                // only the right-hand bottom menu opens.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, null);
                //Swipe Event Listener
                swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        LogUtils.debug("[TA] ItineraryFragment", "onStartOpen");
                        // The add button is hidden while a row's menu is opening, so it does not
                        // overlap the revealed menu.
                        addEventButton.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        LogUtils.debug("[TA] ItineraryFragment", "onOpen");
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                        LogUtils.debug("[TA] ItineraryFragment", "onStartClose");
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        LogUtils.debug("[TA] ItineraryFragment", "onClose");
                        // The button comes back only for the user's own trip. On other trips it
                        // stays hidden after any swipe.
                        if (mModelLab.isMyTrip(tripNo)) {
                            addEventButton.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                        LogUtils.debug("[TA] ItineraryFragment", "onUpdate");
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                        LogUtils.debug("[TA] ItineraryFragment", "onHandRelease" + " movingCell:" + movingCell);
                    }
                });

                eventName.setMaxLines(1);

                //Click to show the place on the map
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on a row whose menu is open or partly open are ignored, so closing
                        // a menu does not also select the place.
                        if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                            animateCameraToPlace(holdIndex);

                            // holdIndex must already be set and must be a valid index into
                            // placesForDay. Otherwise unboxing or get throws here.
                            TripPlaces tripPlaces = placesForDay.get(holdIndex).tripPlace;
                            Map<String, String> data = new HashMap<String, String>();
                            // toString requires the assigned event number and place number to be
                            // non-null, or the click throws before logging.
                            data.put("EVNTNO", tripPlaces.getAssignedEventNo().toString());
                            data.put("placeNo", tripPlaces.getPlaceNo().toString());
                            data.put("PLN", tripPlaces.getPlaceName());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_SelectedEvent", tripNo, data);

                        }
                    }
                });

            }

        }
    }
}
