/*
 * Shows a list of trips that the user can select from or just browse, depending on an integer mode
 * passed in the fragment arguments. onCreate decodes the arguments. onCreateView builds the
 * RecyclerView and calls loadAllTrips, which fills myTrips with trip JSON objects and pickedTrips
 * with earlier choices. initSelectedList then turns these into selectedList, a 0/1 list indexed
 * like myTrips. The adapter draws from both lists and row taps edit selectedList. The host later
 * reads the choice through getPickedTripsToAdd or saves it with sendMoTripsToServer, so both rely
 * on loadAllTrips having run.
 */
package com.velvania.velvania;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickTripFragment  extends Fragment {
    UserProfile userProfile;
    ModelLab modelLab;
    Seller seller;
    /**
     * Set true when the list shows a seller's stored trips (mode 1 with a seller, or mode 3) and
     * false when it shows the user's own successful trips.
     */
    boolean moTripDisplaying = false;
    /**
     * Selects the behaviour: 1 picks one trip, 2 picks several, and 3 only browses and opens
     * comments on tap; any other value leaves the list empty.
     */
    Integer mode;
    Integer viewUserNo;
    Integer viewSellerNo;
    /**
     * Trips decoded from the sellerMoTrips argument in onCreate; they become the list only in mode
     * 3.
     */
    ArrayList<JSONObject> sellerMoTrips;

    private RecyclerView recyclerView;
    private MoTripsAdapter moTripsAdapter;
    private ConstraintLayout noDataView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Trip objects shown by the list, one per row position; bindData expects the keys written by
     * tripToJson: no, title, pic, validFrom, validTo, numberDays and leaderName.
     */
    List<JSONObject> myTrips;
    /**
     * Earlier chosen trips; only their no key is read, to mark matching rows in selectedList.
     */
    ArrayList<JSONObject> pickedTrips;
    /**
     * One entry per myTrips row, 1 when selected and 0 otherwise; it must match myTrips in length,
     * because clicks, binding and getPickedTripsToAdd index both lists with the same position.
     */
    ArrayList<Integer> selectedList;
    private String TAG = "PickTripFragment";
    String selectedInput;

    /**
     * Stores the five values as fragment arguments so they survive recreation; putInt unboxes
     * mode, viewUserNo and viewSellerNo, so passing null for any of them throws.
     */
    public static PickTripFragment create(Integer mode, Integer viewUserNo, Integer viewSellerNo, String sellerMoTrips, String selectedInput) {
        PickTripFragment mydialogFragment = new PickTripFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putInt("viewUserNo", viewUserNo);
        bundle.putInt("viewSellerNo", viewSellerNo);
        bundle.putString("sellerMoTrips", sellerMoTrips);
        bundle.putString("selectedInput", selectedInput);

        mydialogFragment.setArguments(bundle);
        return mydialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getArguments().getInt("mode");
        viewUserNo = getArguments().getInt("viewUserNo");
        viewSellerNo = getArguments().getInt("viewSellerNo");
        sellerMoTrips = new ArrayList<>();
        pickedTrips = new ArrayList<>();
        myTrips = new ArrayList<>();

        String sellerMoTripsContent = getArguments().getString("sellerMoTrips");

        // A malformed string adds nothing, while a non-object element stops the loop there;
        // entries read before that stay and the error is dropped silently.
        try {
            if (getArguments().getString("sellerMoTrips") != null) {
                JSONArray sellerMoTripsJson = new JSONArray(getArguments().getString("sellerMoTrips"));
                for (int i = 0; i < sellerMoTripsJson.length(); i++) {
                    JSONObject temp = sellerMoTripsJson.getJSONObject(i);
                    sellerMoTrips.add(temp);
                }
            }
        }
        catch (JSONException e) {}
        this.selectedInput = getArguments().getString("selectedInput");

        // modelLab supplies the trips, sellers and trip mates read by loadAllTrips and tripToJson,
        // so it must be set before onCreateView runs.
        userProfile = UserProfile.get(getActivity());
        modelLab = ModelLab.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picktrips, container, false);

        //RecyclerView for trip list
        recyclerView = (RecyclerView) view.findViewById(R.id.motrips_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        moTripsAdapter = new MoTripsAdapter();
        recyclerView.setAdapter(moTripsAdapter);
        noDataView = (ConstraintLayout)view.findViewById(R.id.noDataView);

        // Loading comes after the adapter and noDataView exist, because loadAllTrips toggles
        // noDataView and notifies the adapter.
        loadAllTrips();

        return view;
    }


    private void loadAllTrips() {
        // Mode 2 edits the user's seller list. The candidates are the user's own successful trips.
        // The seller is fetched by seller number so sendMoTripsToServer can save to it.
        // selectedInput lists the trips already chosen.
        if (mode == 2) {
            List<Trips> tripList = modelLab.getMySuccessTrips();

            for (Trips temp: tripList) {
                JSONObject item = tripToJson(temp);
                if (item != null) {
                    myTrips.add(item);
                }
            }

            seller = modelLab.getSellerBySellerNo(viewSellerNo);

            try {
                // A parse failure leaves pickedTrips with only the objects read before it; the
                // remaining rows simply start unselected.
                JSONArray moTripsJson = new JSONArray(selectedInput);

                for (int i = 0; i < moTripsJson.length(); i++) {
                    JSONObject temp = moTripsJson.getJSONObject(i);
                    pickedTrips.add(temp);
                }
            }
            catch (JSONException e) {}

            moTripDisplaying = false;
        }

        else if (mode == 1) {
            // Mode 1: when viewSellerNo is positive, the seller is looked up by viewUserNo rather
            // than by seller number, and that seller's stored trips become the candidates.
            // Otherwise, or if no seller is found, the user's own successful trips are used.
            seller = null;
            if (viewSellerNo > 0) {
                seller = modelLab.getSellerBySellerUserNo(viewUserNo);
            }

            if (seller != null) {
                //display seller's motrip
                try {
                    // If the seller's stored trips cannot be parsed, myTrips keeps only rows added
                    // before the failure and may end up empty.
                    JSONArray moTripsJson = new JSONArray(seller.getMoTrips());

                    for (int i = 0; i < moTripsJson.length(); i++) {
                        JSONObject temp = moTripsJson.getJSONObject(i);
                        myTrips.add(temp);
                    }
                    moTripDisplaying = true;
                }
                catch (JSONException e) {}
            }
            else {
                //user picking from his/her own my success trips
                List<Trips> tripList = modelLab.getMySuccessTrips();

                for (Trips temp: tripList) {
                    JSONObject item = tripToJson(temp);
                    if (item != null) {
                        myTrips.add(item);
                    }
                }
                moTripDisplaying = false;
            }

            if (selectedInput != null && selectedInput.length() > 0) {
                try {
                    JSONArray tmpList = new JSONArray(selectedInput);

                    for (int i = 0; i < tmpList.length(); i++) {
                        JSONObject temp = tmpList.getJSONObject(i);
                        pickedTrips.add(temp);
                    }
                } catch (JSONException e) {
                }
            }

        }

        else if (mode == 3) {
            // Mode 3 shows the trips passed as arguments and starts with nothing selected; with no
            // such trips myTrips stays empty and the no-data view appears.
            if (sellerMoTrips != null && sellerMoTrips.size() > 0) {
                myTrips = sellerMoTrips;
                moTripDisplaying = true;
                pickedTrips = new ArrayList<>();
            }
        }


        // selectedList is rebuilt on every load and filled only when myTrips has rows; with no
        // rows it stays empty, which matches an adapter with no items.
        selectedList = new ArrayList<>();

        if (myTrips.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        }
        else {
            noDataView.setVisibility(View.INVISIBLE);
            initSelectedList();
        }

        moTripsAdapter.notifyDataSetChanged();
    }

    /**
     * Marks each myTrips row whose no equals the no of any picked trip, comparing every pair.
     * Example: rows with no 5, 7 and 9 and a picked trip with no 7 give [0, 1, 0]. A picked trip
     * absent from myTrips marks nothing, and a row lacking no stays 0.
     */
    private void initSelectedList() {
        for (int i = 0; i < myTrips.size(); i++) {
            selectedList.add(0);
        }

        if (pickedTrips != null && pickedTrips.size() > 0) {
            Integer tripNo;
            for (int i = 0; i < pickedTrips.size(); i++) {
                for (int k = 0; k < myTrips.size(); k++) {

                    try {
                        tripNo = myTrips.get(k).getInt("no");
                        if (tripNo.equals(pickedTrips.get(i).getInt("no"))) {
                            selectedList.set(k, 1);
                        }
                    } catch (JSONException e) {}
                }
            }
        }
    }

    /**
     * Converts a stored trip into the JSON shape used by bindData and by the saved seller list;
     * fileType is always 2, and the title is taken in the preferred language. The leader is found
     * among the trip's mates by leader number and trip number, and that mate's invitee name
     * becomes leaderName. A JSONException yields null, which both callers skip.
     */
    private JSONObject tripToJson(Trips trip) {
        JSONObject j = new JSONObject();

        TripMates leader = modelLab.getTripMateWithInviteeNo(trip.getLeaderNo(), trip.getTripNo());

        try {
            j.put("fileType", 2);
            j.put("pic", trip.getCoverPhoto() );
            j.put("no", trip.getTripNo() );
            j.put("validFrom", trip.getTripFromDate() );
            j.put("validTo", trip.getTripToDate());
            j.put("numberDays", trip.getNumberDays());
            j.put("leaderName", leader.getInviteeName());
            j.put("feedNo", trip.getFeedNo());
            String title = GeneralUtility.getContentWithPreferredLang(trip.getTripName(), getActivity());
            j.put("title", title);
        } catch (JSONException e) {
            return null;
        }

        return j;
    }

    /**
     * Saves the selected trips as the seller's stored list, first locally through modelLab and
     * then through GeneralUtility.updateSellerInfo under the key moTrips. PickTripsActivity calls
     * it only in mode 2, where loadAllTrips set seller.
     */
    public void sendMoTripsToServer() {
        JSONArray motripsTemp = getPickedTripsToAdd();
        // After the limit alert the method returns, so an oversized selection is not saved or sent.
        if (motripsTemp.length() > 10) {
            String alertMessage = getResources().getString(R.string.PICKTRIPS_NUMBERLIMIT_DESC);
            // The title format takes the limit of 10 as its argument, so the shown number matches
            // the check above.
            String title = String.format(getResources().getString(R.string.PICKTRIPS_NUMBERLIMIT_TITLE), 10);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Chain together various setter methods to set the dialog characteristics

            builder.setMessage(alertMessage).setTitle(title);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
            return;
        }


        // The comparison is on serialized text, so the same trips in the same myTrips order count
        // as unchanged and the write is skipped; any change in order or content causes a save.
        if (seller.getMoTrips().equals(motripsTemp.toString())) {
            LogUtils.debug(TAG, "sendMoTripsToServer(): MoTrips did not change, return");
            return ;
        }


        seller.setMoTrips(motripsTemp.toString());
        modelLab.updateSeller(seller);
        GeneralUtility.updateSellerInfo(getActivity(), "moTrips", seller.getMoTrips());

    }

    /**
     * Collects the rows marked 1, in myTrips order. Example: selectedList [1, 0, 1] returns the
     * first and third trip objects. selectedList is null until loadAllTrips runs, so this must be
     * called after the view is created.
     */
    public JSONArray getPickedTripsToAdd() {
        JSONArray tripsArray = new JSONArray();
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i) == 1) {
                (tripsArray).put(myTrips.get(i));
            }
        }
        return tripsArray;
    }

    /**
     * Turns a JSON array string into a list of its objects; null or empty input gives an empty
     * list, and a parse error keeps only the objects read before it.
     */
    private ArrayList<JSONObject> parseJsonDigest(String s) {
        ArrayList<JSONObject> digestArray = new ArrayList<>();
        if (s != null && s.length() > 0) {
            try {
                JSONArray tempDigest = new JSONArray(s);

                for (int i = 0; i < tempDigest.length(); i++) {
                    JSONObject temp = tempDigest.getJSONObject(i);
                    digestArray.add(temp);
                }
            }
            catch (JSONException e) { }
        }

        return digestArray;
    }

    /* -------------------------------------------------- */
    /* ------------ RecyclerView setup ------------------ */
    /* -------------------------------------------------- */

    public class MoTripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View moTripsView = layoutInflater.inflate(R.layout.layout_picktripview_trip, parent, false);

            return new MoTripViewHolder(moTripsView);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Marked not recyclable, so RecyclerView does not return the holder to its pool for
            // reuse; bindData still records the bound position in holderIndex for the click
            // handler.
            holder.setIsRecyclable(false);
            ((MoTripViewHolder)holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return myTrips.size();
        }


        public class MoTripViewHolder extends RecyclerView.ViewHolder {
            private ImageView tripCoverPhoto;
            private TextView tripName;
            private TextView tripSchedule;
            private TextView fromDate;
            private ConstraintLayout selected;

            /**
             * Position last bound; the click handler uses it to index myTrips and selectedList.
             */
            int holderIndex;

            public MoTripViewHolder(View view) {
                super(view);
                tripCoverPhoto = (ImageView)view.findViewById(R.id.tripCoverPhoto);
                tripName = (TextView)view.findViewById(R.id.tripName);
                tripSchedule = (TextView)view.findViewById(R.id.tripSchedule);
                fromDate = (TextView)view.findViewById(R.id.fromDate);
                selected = (ConstraintLayout)view.findViewById(R.id.selectedLayout);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 3 only browses: a tap opens the trip's comments when its feedNo is
                        // positive, and rows without feedNo do nothing.
                        if (mode == 3) {
                            JSONObject tmpTrip = myTrips.get(holderIndex);

                            try {
                                if (tmpTrip.has("feedNo")) {
                                    Integer feedNo = tmpTrip.getInt("feedNo");
                                    if (feedNo > 0) {
                                        Intent intent = SeeCommentActivity.newIntent(getActivity(), feedNo);
                                        startActivity(intent);
                                    }
                                }
                            }
                            catch (JSONException e) {}
                        }
                        else {
                            // Mode 1 clears every selection before toggling, so at most one row is
                            // selected. Example: [1, 0, 0] and a tap on row 2 give [0, 0, 1]. Mode
                            // 2 toggles only the tapped row and allows several.
                            if (mode == 1) {
                                for (int i = 0; i < myTrips.size(); i++) {
                                    selectedList.set(i, 0);
                                }
                            }

                            if (selectedList.get(holderIndex) == 1) {
                                selectedList.set(holderIndex, 0);
                            } else {
                                selectedList.set(holderIndex, 1);
                            }

                            // Rebinding all rows redraws every selection overlay, which mode 1
                            // needs because other rows may have just been cleared.
                            moTripsAdapter.notifyDataSetChanged();
                        }

                    }
                });

            }

            /**
             * Every key is read before any view is set, so a missing key leaves the whole row
             * unfilled. The day count picks the plural form of the schedule text, and the leader
             * name is shown in the preferred language inside the led-by string.
             */
            public void bindData(int position) {
                JSONObject myTrip = myTrips.get(position);

                holderIndex = position;

                String title = "";
                Integer tripNo;
                String startFrom, endTo;
                String feedUrl;

                try {
                    title = myTrip.getString("title") ;
                    tripNo = myTrip.getInt("no");
                    feedUrl = myTrip.getString("pic");

                    startFrom = myTrip.getString("validFrom") ;
                    endTo = myTrip.getString("validTo");
                    Integer numberDays = myTrip.getInt("numberDays");
                    String leaderName = myTrip.getString("leaderName");

                    //Format trip schedule
                    String customPlan = getResources().getQuantityString(R.plurals.Plan_Day, numberDays, numberDays);
                    tripSchedule.setText(customPlan);

                    tripName.setText(title);
                    fromDate.setText(getResources().getString(R.string.TRIPWALL_LedBy, GeneralUtility.getContentWithPreferredLang(leaderName, getActivity())));

                    GeneralUtility.setTripCoverPhoto(getActivity(), feedUrl, tripCoverPhoto);

                    // The selection overlay is set only in modes 1 and 2; in mode 3 it stays as
                    // the layout defines it.
                    if (mode == 2 || mode == 1) {
                        if (selectedList.get(position) == 1) {
                            selected.setVisibility(View.VISIBLE);
                        } else {
                            selected.setVisibility(View.INVISIBLE);
                        }
                    }

                }
                catch (JSONException e) {}

            }

        }

    }

}
