package com.velvania.velvania;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ItineraryFragment extends TripTabbarViewFragment
                            implements LocationListener {

    /**
     * Only read by the hand-release log in this code.
     */
    private boolean movingCell = false;

    private ImageButton addEventButton;

    /**
     * Rows of the adapter. holdIndex values index into this list.
     */
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<>();


    /**
     * Adapter for the day's places, with drag reordering through DraggableItemAdapter.
     */
    public class ItineraryAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>
            implements DraggableItemAdapter<RecyclerView.ViewHolder> {

        /**
         * Row holder. It finds the row's views once and attaches the row-click and swipe
         * listeners. Those listeners act on whatever index and place number bindData set last.
         */
        public class PollViewHolder extends AbstractDraggableItemViewHolder {

            /**
             * Empty state set, used to clear a drawable's state.
             */
            private final int[] EMPTY_STATE = new int[0];

            private RelativeLayout relativeLayout;
            private ImageButton likeButton;
            private ImageView placeIcon;
            private TextView likeNumber;
            private TextView placeName;
            private TextView recommendBy;
            private TextView placeNote;
            private ImageView lineSeparator;

            /**
             * Set by bindData on every bind. The constructor's listeners read it at click time, so
             * a recycled holder acts on the row it shows now, not the one it was created for.
             */
            private Integer holdIndex;
            private Integer holdPlaceNo;

            private SwipeLayout swipeLayout;
            private LinearLayout bottomMenu;
            private TextView menu1, menu2, menu3, menu4;

            public PollViewHolder(View view) {
                super(view);
                this.relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                this.likeButton = (ImageButton) view.findViewById(R.id.likeButton);
                this.placeIcon = (ImageView) view.findViewById(R.id.placeIcon);
                this.likeNumber = (TextView) view.findViewById(R.id.likeNumber);
                this.placeName = (TextView) view.findViewById(R.id.placeName);
                this.recommendBy = (TextView) view.findViewById(R.id.recommendBy);
                this.placeNote = (TextView) view.findViewById(R.id.placeNote);
                this.lineSeparator = (ImageView) view.findViewById(R.id.lineSeparator);

                this.placeName.setMaxLines(1);

                // swipe part
                swipeLayout = (SwipeLayout)view.findViewById(R.id.swipeLayout);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                this.bottomMenu = (LinearLayout)view.findViewById(R.id.bottom_menu);
                this.menu1 = (TextView) view.findViewById(R.id.menu1);
                this.menu2 = (TextView) view.findViewById(R.id.menu2);
                this.menu3 = (TextView) view.findViewById(R.id.menu3);
                this.menu4 = (TextView) view.findViewById(R.id.menu4);

                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animateCameraToPlace(holdIndex);

                        // holdIndex must already be set by bindData and still lie within
                        // placesForDay.
                        TripPlaces tripPlace = placesForDay.get(holdIndex).tripPlace;

                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put ("EVNTNO", tripPlace.getAssignedEventNo().toString());
                        dataMap.put ("placeNo", tripPlace.getPlaceNo().toString());
                        dataMap.put ("PLN", tripPlace.getPlaceName());
                        GeneralUtility.logFlurry(getActivity(), "Itinerary_SelectedPollList", tripNo, dataMap);
                    }
                });

                // The menu slides out from the right edge. The left edge is given no view.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_menu));
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, null);

                swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

                    // hide the add-event button while the swipe menu opens
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        LogUtils.debug("[TA] ItineraryFragment", "onStartOpen");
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

                    // show the add-event button again once the menu is closed, on own trips only
                    @Override
                    public void onClose(SwipeLayout layout) {
                        LogUtils.debug("[TA] ItineraryFragment", "onClose");

                        // The button comes back only on the user's own trips. On other trips it
                        // stays hidden after the menu closes.
                        if (mModelLab.isMyTrip(tripNo))
                            addEventButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                        LogUtils.debug("[TA] ItineraryFragment", "onUpdate");
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                        LogUtils.debug("[TA] ItineraryFragment", "onHandRelease movingCell:" + movingCell);
                    }
                });
            }

            /**
             * Rebinds the row at index in placesForDay: name, background by drag state, vote icon
             * and count, type icon, advisor, note, and the swipe menu for the trip type. All
             * listeners are set again on each bind.
             */
            public void bindData(int index) {
                this.holdIndex = index;
                TripPlaces tripPlace = placesForDay.get(index).tripPlace;
                this.holdPlaceNo = tripPlace.getPlaceNo();
                this.placeName.setText(tripPlace.getPlaceName());

                // drag state flag 2: the item is the active one being dragged
                if ((getDragStateFlags() & 2) != 0) {
                    // Resets the current background's drawable state before the active-drag
                    // drawable replaces it.
                    relativeLayout.getBackground().setState(EMPTY_STATE);
                    relativeLayout.setBackgroundResource(R.drawable.bg_item_dragging_active_state);

                } else {
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.PollLightGreen));
                }

                if (tripPlace.getVote().equals(0)) {
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.p1_table_notloved));
                } else {
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.p1_table_loved));
                }

                if (tripPlace.getAvgRate() > 0) {
                    // The shown count is the average rounded to the nearest whole number. For
                    // example, 2.4 shows "2" and 2.5 shows "3". Zero or below shows "0".
                    Integer likeValue = Math.round(tripPlace.getAvgRate().floatValue());
                    likeNumber.setText(likeValue.toString());
                } else {
                    likeNumber.setText("0");
                }

                // Replaced on every bind, and it captures this bind's tripPlace. The steps run in
                // order: toggle the vote and adjust the count locally, log, store through
                // mModelLab, queue the vote for the server, then reload the trip info.
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The vote must be non-null here and at the equals(0) check above, since
                        // both calls dereference it.
                        if (tripPlace.getVote() == 0) {
                            tripPlace.setVote(1);
                            tripPlace.setAvgRate(tripPlace.getAvgRate() + 1);
                        } else {
                            tripPlace.setVote(0);
                            // The count is only lowered when its whole part is at least 1, so it
                            // never drops below zero. For example, 0.5 stays 0.5.
                            if (tripPlace.getAvgRate().intValue() > 0) tripPlace.setAvgRate(tripPlace.getAvgRate() - 1);
                        }

                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put ("PLN", tripPlace.getPlaceName());
                        dataMap.put ("VOTE", tripPlace.getVote().toString());
                        dataMap.put ("placeNo", tripPlace.getPlaceNo().toString());

                        GeneralUtility.logFlurry(getActivity(), "Itinerary_PlaceLike", tripNo, dataMap);

                        mModelLab.updateTripPlaces(tripPlace);

                        // Vote payload for the server: the trip, the place, the current user as
                        // voter, and the new vote value.
                        Bundle ctrlData = new Bundle();

                        ctrlData.putInt("tripNo", tripNo);
                        ctrlData.putString("tripId", trip.getTripId());
                        ctrlData.putInt("placeNo", tripPlace.getPlaceNo());
                        ctrlData.putInt("voterNo", mUserProfile.getUserNo());
                        ctrlData.putInt("vote", tripPlace.getVote());

                        Bundle bundle = new Bundle();
                        // The selector names the server action. saveDataAndSend gets it together
                        // with the payload and the trip number.
                        bundle.putString("selector", "votePlaceAtServer:");
                        bundle.putBundle("data", ctrlData);
                        bundle.putInt("tripNo", tripNo);

                        ServerComm.get(getActivity()).saveDataAndSend(bundle);
                        reloadTripInfo();
                    }
                });

                // A null or non-positive type shows no icon. Otherwise the drawable is looked up
                // by name, so type 3 looks up "placetype3".
                if (tripPlace.getUserDefinedType() == null || tripPlace.getUserDefinedType() <= 0) {
                    placeIcon.setVisibility(View.INVISIBLE);
                } else {
                    placeIcon.setVisibility(View.VISIBLE);

                    String identifierName = "placetype" + tripPlace.getUserDefinedType().toString();
                    placeIcon.setImageDrawable(getResources().getDrawable(GeneralUtility.getDrawableIdentifier(getActivity(), identifierName)));  //icon
                }

                // With no matching trip mate the text is cleared, so a recycled row does not keep
                // the previous advisor's name.
                TripMates mate = mModelLab.getTripMateWithInviteeNo(tripPlace.getAdvisorNo(), tripNo);
                if (mate != null) {
                    String Text = getResources().getString(R.string.Place_AddedBy) + " " + mate.getInviteeName();
                    recommendBy.setText(Text);
                } else {
                    recommendBy.setText("");
                }

                // A note of only spaces passes this check and shows as empty text after trim.
                if (tripPlace.getPlaceNote() != null && !tripPlace.getPlaceNote().equals("")) {
                    String strip = tripPlace.getPlaceNote().trim();
                    placeNote.setText(strip);
                } else {
                    // without a note, hide it and shrink the row to 80dp
                    placeNote.setVisibility(View.INVISIBLE);

                    // 80dp converted to pixels for this screen's density, for example 160px at
                    // density 2.0. The cast truncates the float result.
                    int scale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)swipeLayout.getLayoutParams();
                    lp.height = scale;
                    swipeLayout.setLayoutParams(lp);
                }

                ///////////// swipe part
                if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
                    menu1.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                    menu1.setText(getResources().getString(R.string.Itinerary_ActionEditPlace));
                    swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The place is looked up by holdPlaceNo when clicked, so the action
                            // applies to the row bound at that moment.
                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());
                            dataMap.put("placeNo", place.getPlaceNo().toString());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_EditPlace", tripNo, dataMap);

                            editPlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                            // The swipe listener hid this button when the menu started opening, so
                            // the action shows it again.
                            addEventButton.setVisibility(View.VISIBLE);

                        }
                    });

                    menu2.setBackgroundColor(getResources().getColor(R.color.LakeGreen));
                    menu2.setText(getResources().getString(R.string.Itinerary_ActionAddPlace));
                    swipeLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());

                            GeneralUtility.logFlurry(getActivity(), "Itinerary_AddPlace", tripNo, dataMap);

                            addPlaceToItineraryEvent(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                            addEventButton.setVisibility(View.VISIBLE);

                        }
                    });

                    menu3.setBackgroundColor(getResources().getColor(R.color.ButtonOrange));
                    menu3.setText(getResources().getString(R.string.Itinerary_ActionCollectPlace));
                    swipeLayout.findViewById(R.id.menu3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());

                            GeneralUtility.logFlurry(getActivity(), "Itinerary_CollectPlace", tripNo, dataMap);

                            collectionPlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                            addEventButton.setVisibility(View.VISIBLE);
                        }
                    });

                    menu4.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
                    menu4.setText(getResources().getString(R.string.ITINERARYMENU_Delete));
                    swipeLayout.findViewById(R.id.menu4).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());
                            dataMap.put("placeNo", place.getPlaceNo().toString());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_DeletePlace", tripNo, dataMap);

                            deletePlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                            addEventButton.setVisibility(View.VISIBLE);
                        }
                    });

                } else if (tripType == ModelConstants.TripTypeNotMyTrip) {

                    menu1.setText(getResources().getString(R.string.ITINERARYMENU_View));
                    swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());

                            GeneralUtility.logFlurry(getActivity(), "Itinerary_ViewPlace", tripNo, dataMap);

                            editPlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                        }
                    });

                    menu2.setBackgroundColor(getResources().getColor(R.color.ButtonOrange));
                    menu2.setText(getResources().getString(R.string.Itinerary_ActionCollectPlace));
                    swipeLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());

                            GeneralUtility.logFlurry(getActivity(), "Itinerary_CollectPlace", tripNo, dataMap);

                            collectionPlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                        }
                    });

                    // Only two actions are offered for this trip type, so the last two entries are
                    // taken out of the menu layout.
                    bottomMenu.removeView(menu3);
                    bottomMenu.removeView(menu4);

                } else {
                    menu1.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                    menu1.setText(getResources().getString(R.string.Itinerary_ActionEditPlace));
                    swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put("PLN", place.getPlaceName());
                            dataMap.put("placeNo", place.getPlaceNo().toString());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_EditPlace", tripNo, dataMap);

                            editPlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                            addEventButton.setVisibility(View.VISIBLE);

                        }
                    });

                    menu2.setBackgroundColor(getResources().getColor(R.color.ButtonOrange));
                    menu2.setText(getResources().getString(R.string.ITINERARYMENU_Collect));
                    swipeLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());

                            GeneralUtility.logFlurry(getActivity(), "Itinerary_CollectPlace", tripNo, dataMap);

                            collectionPlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                            addEventButton.setVisibility(View.VISIBLE);
                        }
                    });

                    bottomMenu.removeView(menu3);
                    bottomMenu.removeView(menu4);

                }
            } // end of bindData

        }
    }

}
