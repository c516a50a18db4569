package com.velvania.velvania;
import android.content.Intent;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.model.network.CreateCollectionResponse;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.MySpannable;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.SnappingLinearLayoutManager;
import com.velvania.velvania.utils.StringConverterFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {
    /********************* Global Variables  *****************************/
    private ViewGroup selfContainer;
    /**
     * Days are numbered from 1.
     */
    private Integer dayNumber = 1;
    private LayoutInflater selfLayoutInflater;
    /**
     * True from drag start until onItemDragFinished completes.
     */
    private boolean movingCell = false;
    private ItineraryAdapter itineraryAdapter = new ItineraryAdapter();
    private List<TripEvents> itineraryList = new ArrayList<>();
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<>();
    private SnappingLinearLayoutManager itineraryLayoutManager;
    /**
     * Per-section event counts indexed 0-3, shifted by one when a drag crosses sections.
     */
    private int[] sectionCount;
    private BottomSheetDialog optionDialog;
    private int lastEventTime;
    private double currLat;
    private double currLog;
    /********************************************************************/

    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        if (tv != null && tv.getLayout() != null) {
            // The full text is stored once in the tag, so later collapses and expands always start
            // from the original rather than an already truncated string.
            if (tv.getTag() == null) {
                tv.setTag(tv.getText());
            }
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    String text;
                    int lineEndIndex;
                    // Remove the listener before calling setText, which triggers another layout;
                    // otherwise each layout pass would re-truncate the text again.
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (maxLine == 0) {
                        lineEndIndex = tv.getLayout().getLineEnd(0);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                        lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " +
                                expandText;
                    } else {
                        // Fewer lines than maxLine, or a negative maxLine: the full text is kept
                        // and the label is appended.
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    }
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is passed through Html.fromHtml, so any markup in it is interpreted
                    // before the clickable span is added.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex,
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            });
        }

    }

    /**
     * Only the first occurrence of spanableText becomes clickable. If the text no longer contains
     * it, the builder is returned without a span.
     */
    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText,
                                                                            final boolean viewMore) {
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    tv.setLayoutParams(tv.getLayoutParams());
                    // Restores the untruncated text from the tag, then toggles: "View More"
                    // expands fully (-1) with "View Less", and "View Less" collapses back to 3
                    // lines.
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    if (viewMore) {
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        makeTextViewResizable(tv, 3, "View More", true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    /**
     * The place screen receives the day's context. Leaders are the trip owner or co-editors, and
     * anyone whose trip this is not gets it read-only.
     */
    private void editPlace(Integer placeNo) {
        TripParams param = new TripParams();
        param.tripNo = tripNo;
        param.dayNumber = dayNumber;
        param.lastEventTime = lastEventTime;
        param.plannedEventsForDay = itineraryList.size();
        param.isLeader = (tripType == ModelConstants.TripTypeMyLedTrip ||
                tripType == ModelConstants.TripTypeMyJoinedTripCoEdit);
        param.notEditable = !mModelLab.isMyTrip(tripNo);
        param.tripId = trip.getTripId();


        Intent intent = PlaceDetailActivity.newIntent(getActivity(), ModelConstants.SourceView_Itinerary,
                ModelConstants.PlaceType_VelvaNia, placeNo.toString(), param);
        // 1002 identifies this request when the result comes back to the fragment.
        startActivityForResult(intent, 1002);
    }

    /**
     * The place is removed locally and the view reloaded without waiting for the server. The
     * server delete is handed to ServerComm as a selector plus payload for this trip.
     */
    private void deletePlace(Integer placeNo) {
        TripPlaces selfPlace = mModelLab.getTripPlacesByPlaceNo(placeNo);
        mModelLab.deleteTripPlace(selfPlace);
        GeneralUtility.displaySimpleNotification(getActivity(), R.string.Itinerary_DeletePlace, R.drawable.tripwall_delete);

        Bundle data4Server = new Bundle();
        data4Server.putInt("userNo", mUserProfile.getUserNo());
        data4Server.putString("digest", mUserProfile.getDigest());
        data4Server.putInt("placeNo", placeNo);

        Bundle data = new Bundle();
        data.putString("selector", "deleteTripPlaceAtServer:");
        data.putBundle("data", data4Server);
        data.putInt("tripNo", tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(data);

        reloadTripInfo();
    }

    /**
     * Does nothing when offline.
     */
    private void collectionPlace(Integer placeNo) {

        if (Reachability.get(getActivity()).isConnected()) {
            GeneralRequest requestGson = new GeneralRequest(myProfile.getUserNo(), mUserProfile.getDigest());
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.travelplanner.example/")
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            NetworkService service = retrofit.create(NetworkService.class);
            Observable<CreateCollectionResponse> createpc = service.createPlaceCollection(mUserProfile.getUserNo(),
                    placeNo, requestGson);

            // Failures go through RetryWithDelay(5, 2000) before reaching onError. The result is
            // delivered on the main thread.
            createpc.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CreateCollectionResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CreateCollectionResponse response) {
                            // The response can arrive after the fragment is detached. Without this
                            // check getActivity() would be null in the notification call.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            // A null success means nothing is stored locally and no notice is
                            // shown.
                            if (response.success != null) {
                                Integer collectionNo = response.success;
                                TripPlaces tp = mModelLab.getTripPlacesByPlaceNo(placeNo);
                                Collections collection = new Collections();
                                collection.setCollectionNo(collectionNo);
                                // Collection type 3 marks the collection built from this trip
                                // place; every other field is copied from the stored TripPlaces.
                                collection.setCollectionType(3);
                                collection.setCountry(tp.getCountry());
                                collection.setCreatorNo(tp.getAdvisorNo());
                                collection.setCollectorNo(mUserProfile.getUserNo());
                                collection.setDesc(tp.getPlaceNote());
                                collection.setLat(tp.getLat());
                                collection.setLog(tp.getLog());
                                collection.setPlaceAddr(tp.getPlaceAddr());
                                collection.setPlaceName(tp.getPlaceName());
                                collection.setPlaceNo(tp.getPlaceNo());
                                collection.setPlacePhone(tp.getPlacePhone());
                                collection.setRef(tp.getRef());
                                collection.setRegion(tp.getRegion());
                                collection.setTitle(tp.getPlaceName());
                                collection.setTripNo(tp.getTripNo());
                                collection.setTripId(tp.getTripId());
                                collection.setType(tp.getType());
                                collection.setPlaceRef(tp.getPlaceRef());
                                collection.setOpenHour(tp.getOpenHour());
                                collection.setUserDefinedType(tp.getUserDefinedType());
                                mModelLab.addOrUpdateCollections(collection);
                                GeneralUtility.displaySimpleNotification(getActivity(),
                                        R.string.Itinerary_Collected, R.drawable.searchplacecollection);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            LogUtils.debug("[TA] ItineraryFragment", "reorderEventsAtServer error");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /***************************** Class ItineraryAdapter ********************************************/
    public class ItineraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DraggableItemAdapter<RecyclerView.ViewHolder> {
        public final static int headerCell = 0;
        public final static int pollCell = 1;
        public final static int eventCell = 2;

        private int fromSection = 0;
        private int toSection = 0;

        public ItineraryAdapter() {
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // Stable ids let RecyclerView track rows across the live moves in onMoveItem. Each id
            // must stay unique within placesForDay.
            return placesForDay.get(position).id;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            LogUtils.debug("[TA] ItineraryFragment", "onMoveItem: " + fromPosition + ", toPosition: " + toPosition);
            // Moves the backing item on every hover step so the list order always matches what is
            // shown during the drag.
            ItineraryPlace temp = placesForDay.remove(fromPosition);
            placesForDay.add(toPosition, temp);
        }

        @Override
        public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
            LogUtils.debug("[TA] ItineraryFragment", "onCheckCanStartDrag: movingCell =  " + movingCell);
            // Drag is always allowed; movingCell is only logged.
            return true;
        }


        /**
         * Besides answering the drop question, this records fromSection as a side effect for
         * onItemDragFinished. It skips the first header, so s1, s2 and s3 are the 2nd, 3rd and
         * last (4th or later) header rows. With headers at 0, 4, 8 and 12, a drag from row 6 is
         * section 1 and a drag from row 13 is section 3.
         */
        @Override
        public boolean onCheckCanDrop(int fromPosition, int toPosition) {
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;

            boolean isFirst = true;
            boolean isSecond = true;
            boolean isThird = true;

            for (int i = 0; i < placesForDay.size(); i++) {
                if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                    if (isFirst) {
                        isFirst = false;
                    } else if (isSecond) {
                        s1 = i;
                        isSecond = false;
                    } else if (isThird) {
                        s2 = i;
                        isThird = false;
                    } else {
                        s3 = i;
                    }
                }
            }
            if (fromPosition > s3) {
                fromSection = 3;
            } else if (fromPosition > s2) {
                fromSection = 2;
            } else if (fromPosition > s1) {
                fromSection = 1;
            } else {
                fromSection = 0;
            }
            // Row 0 is the drop target for moving an event to another day, so items after the last
            // header may not be dropped there.
            if ((fromPosition > s3) && (toPosition == 0)) {
                return false;
            }

            // Show the move-event frame only while hovering over the first row.
            if (toPosition == 0) {
                showMoveEventFrame(true);
            } else {
                showMoveEventFrame(false);
            }

            return true;
        }


        @Override
        public void onItemDragStarted(int position) {
            movingCell = true;
            LogUtils.debug("[TA] ItineraryFragment", "onItemDragStarted(): position =  " + position);
            LogUtils.debug("[TA] ItineraryFragment", "onItemDragStarted(): movingCell =  " + movingCell);
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            LogUtils.debug("[TA] ItineraryFragment", "ItineraryAdapter-onItemDragFinished: Start with movingCell =  " + movingCell);

            // A drop in place only needs the row rebound. movingCell must still be cleared here
            // because this path returns early.
            if (fromPosition == toPosition) {
                notifyItemChanged(fromPosition);
                movingCell = false;
                LogUtils.debug("[TA] ItineraryFragment", "ItineraryAdapter-onItemDragFinished: fromPosition == toPosition; movingCell =  " + movingCell);

                return;
            }
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;


            boolean isFirst = true;
            boolean isSecond = true;

            // find the position of headers and store in s1, s2, s3
            for (int i = 1; i < placesForDay.size(); i++) {
                ItineraryPlace item = placesForDay.get(i);
                if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                    if (isFirst) {
                        isFirst = false;
                        s1 = i;
                    } else if (isSecond) {
                        isSecond = false;
                        s2 = i;
                    } else {
                        s3 = i;
                    }
                }
            }
            if (toPosition > s3) {
                toSection = 3;
            } else if (toPosition > s2) {
                toSection = 2;
            } else if (toPosition > s1) {
                toSection = 1;
            } else {
                toSection = 0;
            }
            if (fromSection != toSection) {
                // fromSection is not computed here; it is whatever onCheckCanDrop last stored
                // while hovering, so this count update relies on the drag library calling
                // onCheckCanDrop before the drag finishes.
                sectionCount[fromSection]--;
                sectionCount[toSection]++;
            }


            LogUtils.debug("[TA] ItineraryFragment", "fromPosition: " + fromPosition + ", toPosition: " + toPosition +
                    ", result: " + (result ? "true" : "false"));
            // Any drop other than on row 0 is a reorder within this day. The lists are rebuilt
            // from the model and the whole adapter is refreshed, because positions and headers may
            // all have shifted.
            if (toPosition != 0) {
                reorderEvent(fromPosition, toPosition, fromSection, toSection);

                loadItinerary();
                loadWishList();

                itineraryAdapter.notifyDataSetChanged();

                if ((toPosition > 0) && (toPosition < placesForDay.size())) {
                    int position = toPosition;
                    // A drop onto row 1 scrolls to 0 so the header above it stays in view.
                    if (toPosition == 1) {
                        position = 0;
                    }
                    itineraryLayoutManager.scrollToPosition(position);
                }
            } else {
                // Moving a event to another day
                Integer position = fromPosition;
                // Convert the list position to an event index
                if (position > s2) {
                    position -= 3;
                } else if (position > s1) {
                    position -= 2;
                } else {
                    position -= 1;
                }
                // The converted index is only a bounds check; moveEventToAnotherDay still receives
                // the raw list position.
                if (position < itineraryList.size() && position >= 0) {
                    moveEventToAnotherDay(fromPosition);
                }
            }
            // Cleared on every path that gets this far, so the next drag starts from a reset
            // state.
            movingCell = false;
            LogUtils.debug("[TA] ItineraryFragment", "ItineraryAdapter-onItemDragFinished: fromPosition != toPosition; movingCell =  " + movingCell);
        }

        /**
         * Three routes: current location to the first place, first place to second place, and
         * current location to the second place. currLat and currLog are 0.0 until assigned.
         */
        private void showRouteOptions(final String fromPlacename, final String toPlacename,
                                      final double fromLat, final double fromLog, final double toLat,
                                      final double toLog) {
            View contentView = selfLayoutInflater.inflate(R.layout.layout_routeoption, selfContainer, false);
            // The optionDialog field is replaced on each call; the click handlers dismiss
            // whichever dialog is current.
            optionDialog = new BottomSheetDialog(getActivity());
            optionDialog.setContentView(contentView);

            TextView option1 = (TextView) contentView.findViewById(R.id.routeOption1);
            TextView option2 = (TextView) contentView.findViewById(R.id.routeOption2);
            TextView option3 = (TextView) contentView.findViewById(R.id.routeOption3);

            LinearLayout layoutOption1 = (LinearLayout) contentView.findViewById(R.id.routeOptionLayout1);
            LinearLayout layoutOption2 = (LinearLayout) contentView.findViewById(R.id.routeOptionLayout2);
            LinearLayout layoutOption3 = (LinearLayout) contentView.findViewById(R.id.routeOptionLayout3);

            option1.setText(getResources().getString(R.string.Itinerary_RouteCurrentToPlace, fromPlacename));
            option2.setText(getResources().getString(R.string.Itinerary_RouteFirstToSecond, fromPlacename, toPlacename));
            option3.setText(getResources().getString(R.string.Itinerary_RouteCurrentToPlace, toPlacename));


            layoutOption1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralUtility.openGoogleMapsRoute(getActivity(), currLat, currLog, fromLat, fromLog);
                    optionDialog.dismiss();
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("toPlacename", fromPlacename);
                    GeneralUtility.logFlurry(getActivity(), "Itinerary_ShowRoute", tripNo, articleParams);
                }
            });

            layoutOption2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralUtility.openGoogleMapsRoute(getActivity(), fromLat, fromLog, toLat, toLog);
                    optionDialog.dismiss();
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("fromPlacename", fromPlacename);
                    articleParams.put("toPlacename", toPlacename);
                    GeneralUtility.logFlurry(getActivity(), "Itinerary_ShowRoute", tripNo, articleParams);
                }
            });

            layoutOption3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralUtility.openGoogleMapsRoute(getActivity(), currLat, currLog, toLat, toLog);
                    optionDialog.dismiss();
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("toPlacename", toPlacename);
                    GeneralUtility.logFlurry(getActivity(), "Itinerary_ShowRoute", tripNo, articleParams);
                }
            });

            LinearLayout cancelLayout = (LinearLayout) contentView.findViewById(R.id.cancelLayout);
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionDialog.dismiss();
                }
            });

            optionDialog.show();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headerCell:
                    View headerView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_itinerary_header, parent, false);
                    return new ItineraryHeaderViewHolder(headerView);

                case pollCell:
                    View pollView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_itinerary_poll, parent, false);
                    return new PollViewHolder(pollView);

                case eventCell:
                    View eventView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_itinerary_event2, parent, false);
                    return new ItineraryEventViewHolder(eventView);
            }
            // Unreachable for the three types getItemViewType returns. Any new view type needs a
            // case here.
            return null;


        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Holders are never reused, so each bind starts from a freshly inflated view. Every
            // bind also rescans the whole list for headers.
            holder.setIsRecyclable(false);

            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int s4 = 0;

            boolean isFirst = true;
            boolean isSecond = true;
            boolean isThird = true;

            for (int i = 0; i < placesForDay.size(); i++) {
                if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                    if (isFirst) {
                        s1 = i;
                        isFirst = false;
                    } else if (isSecond) {
                        s2 = i;
                        isSecond = false;
                    } else if (isThird) {
                        s3 = i;
                        isThird = false;
                    } else {
                        s4 = i;
                    }
                }
            }
            // This must classify rows exactly as getItemViewType does, or the casts below fail.
            // Headers are bound with their ordinal 0-3, and events and polls with their list
            // position.
            if (position == s1) {
                ((ItineraryHeaderViewHolder) holder).bindData(0);
            } else if (position == s2) {
                ((ItineraryHeaderViewHolder) holder).bindData(1);

            } else if (position == s3) {
                ((ItineraryHeaderViewHolder) holder).bindData(2);
            } else if (position == s4) {
                ((ItineraryHeaderViewHolder) holder).bindData(3);

            } else if (position < s2 || position < s3 || position < s4) {
                ((ItineraryEventViewHolder) holder).bindData(position);
            } else {
                ((PollViewHolder) holder).bindData(position);
            }


        }

        /**
         * Row kinds come from header positions alone: the first four header rows (s4 is the last
         * one if there are more) are headers, rows before s4 are events, and rows after s4 are
         * polls. With headers at 0, 4, 8 and 12, rows 1-3, 5-7 and 9-11 are events and 13 onward
         * are polls. Headers that are absent leave their sN at 0.
         */
        @Override
        public int getItemViewType(int position) {
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int s4 = 0;

            boolean isFirst = true;
            boolean isSecond = true;
            boolean isThird = true;

            for (int i = 0; i < placesForDay.size(); i++) {
                if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                    if (isFirst) {
                        s1 = i;
                        isFirst = false;
                    } else if (isSecond) {
                        s2 = i;
                        isSecond = false;
                    } else if (isThird) {
                        s3 = i;
                        isThird = false;
                    } else {
                        s4 = i;
                    }
                }
            }
            if (position == s1) {
                return headerCell;
            } else if (position == s2) {
                return headerCell;
            } else if (position == s3) {
                return headerCell;
            } else if (position == s4) {
                return headerCell;
            } else if (position < s2) {
                return eventCell;
            } else if (position < s3) {
                return eventCell;
            } else if (position < s4) {
                return eventCell;
            } else {
                return pollCell;

            }


        }

        @Override
        public int getItemCount() {
            return placesForDay.size();
        }

    }
}
