/*
 * Shows the user's upcoming or past trips as cards in a RecyclerView, with the list kind taken
 * from the argument stored by create(). onCreateView builds the list and its inner adapter, which
 * replaces the fragment's mTripSet field with a list from ModelLab; setHelperLayoutVisibility then
 * reads that same field to choose which helper layout to show. The list is reloaded from onResume
 * (at most once per ten seconds), from the local "UpdateTripNoNotification" broadcast, and from
 * any OK result that carries data. Card taps open the trip, its profile, a share sheet, a collect
 * action or a copy confirmation; share and copy first go through loadTripFirst when the trip has
 * no full sync time. Every click handler shares mLastClickTime, so a tap within one second of any
 * earlier accepted tap is ignored.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.SnappingLinearLayoutManager;
import com.velvania.velvania.utils.UserProfile;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MyTripsViewFragment extends Fragment {
    private String TAG = "MyTripsViewFragment";
    private RecyclerView mRecyclerView;
    private MyTripsViewAdapter adapter;
    private ImageButton addNewTripButton;
    /**
     * Shared by the adapter and setHelperLayoutVisibility. addTrips assigns a new list to this
     * field rather than filling it, so the adapter constructors' clear() only ever empties the
     * initial list.
     */
    private List<Trips> mTripSet = new ArrayList<>();
    ModelLab modelLab;
    /**
     * Filled by checkLineInstalled with the installed applications it scans.
     */
    private List<ApplicationInfo> m_appList;
    /**
     * Request codes for the activities started below. onActivityResult does not tell them apart,
     * and any of them can lead to a reload.
     */
    private static final int REQUEST_CREATENEWTRIP = 1001;
    private static final int REQUEST_COPYTRIP = 1002;
    private static final int REQUEST_TRIPPROFILE = 1003;
    private static final int REQUEST_SHOWTRIP = 1004;

    UserProfile userProfile;
    /**
     * Both fields are static, so every instance of this class shares them. The latest onCreate
     * sets mFragment, and onDestroy of any instance sets both to null.
     */
    private static Fragment parentFragment;
    private static Fragment mFragment;
    private SnappingLinearLayoutManager mLayoutManager;
    /**
     * Elapsed-realtime milliseconds of the last accepted tap. Every click listener in the fragment
     * and its view holders reads and writes this one value.
     */
    private long mLastClickTime = 0;

    /**
     * Wall-clock milliseconds of the last onResume that reloaded the list. Zero means no reload
     * has happened yet.
     */
    private long lastOnResume = 0;

    private ConstraintLayout addNewTripLayout;
    private ConstraintLayout normalAddNewTripLayout;
    private ConstraintLayout noPastPlansLayout;
    private Button startPlanButton;
    private static final int REQUEST_SHARETRIP = 1005;
    public static final String UPDATETRIP_RESULT = "com.velvania.velvania.updatetrip_result";
    /**
     * Boolean extra read by wasTripCreated. It defaults to false when the result intent lacks it.
     */
    public static final String CREATETRIP_RESULT = "com.velvania.velvania.createtrip_result";
    /**
     * Package name that checkLineInstalled looks for among the installed applications.
     */
    public static final String PACKAGE_NAME = "jp.naver.line.android";
    /**
     * addTrips loads trips only for exactly these two values. setHelperLayoutVisibility treats
     * anything other than TRIPTYPE_UPCOMING as the past layout.
     */
    public static final Integer TRIPTYPE_UPCOMING = 1;
    public static final Integer TRIPTYPE_PAST = 2;
    private Integer mTripType;
    private static String TRIPTYPE = "TripType";
    private NewTripIntentReceiver mNewTripIntentReceiver;

    public static MyTripsViewFragment newInstance() {
        return new MyTripsViewFragment();
    }
    /**
     * Puts the type into the arguments bundle under TRIPTYPE. Android keeps the arguments when it
     * recreates the fragment, so onCreate can read the type back.
     */
    public static MyTripsViewFragment create(int tripType) {
        MyTripsViewFragment fragment = new MyTripsViewFragment();
        Bundle args = new Bundle();
        args.putInt(TRIPTYPE, tripType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate()");
        // This value is handed to GeneralUtility.showUserProfile when the leader photo on a card
        // is tapped.
        mFragment = this;
        mTripType = getArguments().getInt(TRIPTYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mytrips_list, container, false);
        LogUtils.debug(TAG, "onCreateView()");
        // Both must be set before adapter.addTrips further down, because addTrips and bindData
        // read modelLab and userProfile.
        modelLab = ModelLab.get(getActivity());
        userProfile = UserProfile.get(getActivity());
        GeneralUtility.logFlurry(getActivity(), "MyTrips_Enter", null, null);

        mRecyclerView = (RecyclerView) view
                .findViewById(R.id.fragment_mytrips_recycler_view);

        normalAddNewTripLayout = (ConstraintLayout) view
                .findViewById(R.id.normalAddNewTripLayout);
        addNewTripLayout = (ConstraintLayout) view
                .findViewById(R.id.addNewTripLayout);
        noPastPlansLayout = (ConstraintLayout) view
                .findViewById(R.id.noPastPlansLayout);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new SnappingLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The no-argument constructor only clears mTripSet. The rows come from addTrips once the
        // click listeners are in place.
        adapter = new MyTripsViewAdapter();
        mRecyclerView.setAdapter(adapter);

		addNewTripButton = (ImageButton) view.findViewById(R.id.addNewTripButton);
		addNewTripButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Example: a tap at elapsed 5000 ms sets mLastClickTime to 5000. A second tap at
                // 5800 ms gives 800 < 1000 and is dropped, while one at 6100 ms passes. Because
                // the field is shared, a tap on any other button in that second is dropped too.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
				// Starts trip creation with trip number 0. Its result comes back to
				// onActivityResult under REQUEST_CREATENEWTRIP.
				Intent i = NewTripActivity.newIntent(getActivity(), NewTripFragment.NEWTRIP, 0);
				startActivityForResult(i, REQUEST_CREATENEWTRIP);
			}
		});

		// Does exactly what addNewTripButton does, with the same debounce.
		startPlanButton = (Button) view.findViewById(R.id.startPlanButton);
		startPlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent i = NewTripActivity.newIntent(getActivity(), NewTripFragment.NEWTRIP, 0);
                startActivityForResult(i, REQUEST_CREATENEWTRIP);
            }
		});

		// The list must be loaded before setHelperLayoutVisibility, because that method decides on
		// mTripSet.size().
		adapter.addTrips();
        setHelperLayoutVisibility();
        //register the fragment to receive trip update broadcasts
        if (mNewTripIntentReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewTripIntentReceiver);
        }
        mNewTripIntentReceiver = new NewTripIntentReceiver();
        // Only broadcasts sent through LocalBroadcastManager with this exact action reach the
        // receiver.
        IntentFilter pspFilter = new IntentFilter("UpdateTripNoNotification");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewTripIntentReceiver, pspFilter);
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        //skip reloading when resumed again within 10 seconds
        Date time = new Date();
        if (lastOnResume != 0) {
            long secDifference = time.getTime() - lastOnResume;
            long interval = TimeUnit.MILLISECONDS.toSeconds(secDifference);
            if (interval < 10) {
                return;
            }
        }
        lastOnResume = time.getTime();

        // Registers this instance with the parent tab fragment, which is cast to
        // MyTripsTabFragment, as its upcoming or past child. A throttled resume returns before
        // reaching this step.
        if (parentFragment != null){
            if (mTripType == TRIPTYPE_UPCOMING)
                ((MyTripsTabFragment)parentFragment).upComingTripFragment = this;
            else
                ((MyTripsTabFragment)parentFragment).pastTripFragment = this;
        }

        reloadTrips();
    }

    @Override
    public void onDestroy(){
        LogUtils.debug(TAG, "onDestroy()");
        GeneralUtility.logFlurry(getActivity(), "MyTrips_Exit", null, null);
        // Unregisters the receiver from the latest onCreateView, then clears both static fields
        // for all instances.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewTripIntentReceiver);
        parentFragment = null;
        mFragment=null;
        super.onDestroy();
    }

    /**
     * Stored in a static field, so the value is shared by every instance until any onDestroy
     * clears it.
     */
    public void setParentFragment(Fragment fragment){
        parentFragment = fragment;
    }

    /**
     * Broadcasts and activity results can arrive while the fragment is detached. Leaving early
     * then avoids calls on a null activity. The adapter is null until onCreateView has run.
     */
    public void reloadTrips(){
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (adapter != null) {
            adapter.addTrips();
        }
        setHelperLayoutVisibility();
    }

    /**
     * Upcoming list: an empty list shows only addNewTripLayout, a non-empty one only
     * normalAddNewTripLayout. Past list: both add layouts are hidden and noPastPlansLayout appears
     * only when the list is empty. INVISIBLE keeps each hidden layout's space reserved.
     */
    private void setHelperLayoutVisibility() {
        if (mTripType == TRIPTYPE_UPCOMING) {
            noPastPlansLayout.setVisibility(View.INVISIBLE);
            if (mTripSet.size() == 0) {
                normalAddNewTripLayout.setVisibility(View.INVISIBLE);
                addNewTripLayout.setVisibility(View.VISIBLE);
            } else {
                normalAddNewTripLayout.setVisibility(View.VISIBLE);
                addNewTripLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            normalAddNewTripLayout.setVisibility(View.INVISIBLE);
            addNewTripLayout.setVisibility(View.INVISIBLE);

            if (mTripSet.size() == 0) {
                noPastPlansLayout.setVisibility(View.VISIBLE);
            } else {
                noPastPlansLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * An inner class that reads mTripType and modelLab and assigns the fragment's mTripSet, so it
     * works only inside a fragment whose view has been created.
     */
    private class MyTripsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds one trip card. The click listeners set in the constructor are created once per
         * holder, and bindData re-attaches the trip-specific ones on every bind.
         */
        public class MyTripsViewHolder extends RecyclerView.ViewHolder {
            private TextView leaderName;
            private ImageView leaderPhotoButton;
            private ImageView tripMateIcon;
            private ImageView tripCoverPhoto;
            private TextView tripName;
            private TextView tripSchedule;
            private TextView mateNumber;
            private TextView titleTripSchedule;
            private ImageView tripProfile;
            private TextView shareCount;
            private TextView collectCount;
            private TextView copyCount;
            private ConstraintLayout shareLayout;
            private ConstraintLayout collectLayout;
            private ConstraintLayout copyLayout;

            private ImageView collectImg;

            /**
             * Set by bindData. The constructor's listeners read it at click time, so a recycled
             * holder acts on the trip it currently shows.
             */
            private Integer tripNo;
            private Button viewTripBig;

            public MyTripsViewHolder(View itemView) {
                super(itemView);
                //bar
                leaderName = itemView.findViewById(R.id.leaderName);
                leaderPhotoButton= itemView.findViewById(R.id.leaderPhotoButton);
                leaderPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Looks the trip up again by number at click time instead of holding on to
                        // a bound object.
                        Trips trip = modelLab.getTripByTripNo(tripNo);

                        //flurry
                        Map<String, String> articleParams = new HashMap<String, String>();
                        articleParams.put("FNo", trip.getLeaderNo().toString());
                        GeneralUtility.logFlurry(getActivity(), "MyTrips_ShowUserProfile", tripNo, articleParams);

                        GeneralUtility.showUserProfile(getActivity(), mFragment, trip.getLeaderNo());
                    }
                });
                tripMateIcon = itemView.findViewById(R.id.tripMateIcon);
                tripCoverPhoto = itemView.findViewById(R.id.tripCoverPhoto);
                tripName = itemView.findViewById(R.id.tripName);
                tripSchedule = itemView.findViewById(R.id.tripSchedule);
                mateNumber = itemView.findViewById(R.id.mateNumber);
                titleTripSchedule = itemView.findViewById(R.id.titleTripSchedule);

                //image
                tripProfile = itemView.findViewById(R.id.tripProfile);

                //footer bar
                shareLayout=itemView.findViewById(R.id.leftLayout);
                shareCount=itemView.findViewById(R.id.shareCount);
                collectLayout=itemView.findViewById(R.id.middleLayout);
                collectImg = itemView.findViewById(R.id.collectImg);
                collectCount=itemView.findViewById(R.id.collectCount);
                copyLayout=itemView.findViewById(R.id.rightLayout);
                copyCount=itemView.findViewById(R.id.copyCount);

                //btn
                viewTripBig = itemView.findViewById(R.id.viewTripBig);
                viewTripBig.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Trips trip = modelLab.getTripByTripNo(tripNo);
                        // A trip with a null or empty start date is not opened. An alert is shown
                        // instead, and its wording depends on whether the user leads the trip.
                        if (trip.getTripFromDate()==null||trip.getTripFromDate().equals("")) {
                            final Integer tripType = modelLab.getTripType(trip.getTripNo());
                            String messageStr
                                    = tripType == ModelConstants.TripTypeMyLedTrip ?
                                    getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT) :
                                    getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT_NOLeader);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(messageStr).setTitle(null);
                            alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // OK opens the trip profile only for a trip the user leads.
                                    // For any other trip the alert just closes.
                                    if (tripType == ModelConstants.TripTypeMyLedTrip) {
                                        Intent i = NewTripActivity.newIntent(getActivity(), NewTripFragment.TRIPPROFILE, tripNo);
                                        startActivityForResult(i, REQUEST_TRIPPROFILE);
                                    }
                                }
                            });
                            alertDialogBuilder.show();
                        } else {
                            // With a start date present, the trip is logged and opened in
                            // TripActivity. Its result returns under REQUEST_SHOWTRIP.
                            GeneralUtility.logFlurry(getActivity(), "MyTrips_ViewTrip", tripNo, null);
                            Intent i = TripActivity.newIntent(getActivity(), tripNo);
                            startActivityForResult(i, REQUEST_SHOWTRIP);
                        }

                    }
                });
                // Tapping elsewhere on the card takes the same path as viewTripBig but logs no
                // analytics event.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Trips trip = modelLab.getTripByTripNo(tripNo);
                        // As with viewTripBig, the message depends on whether the user leads the
                        // trip, and only a led trip opens the trip profile when OK is pressed.
                        if (trip.getTripFromDate()==null||trip.getTripFromDate().equals(""))  {
                            final Integer tripType = modelLab.getTripType(trip.getTripNo());
                            String messageStr = tripType.equals(ModelConstants.TripTypeMyLedTrip) ?
                                    getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT) :
                                    getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT_NOLeader);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(messageStr).setTitle(null);
                            alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (tripType.equals(ModelConstants.TripTypeMyLedTrip)) {
                                        Intent i = NewTripActivity.newIntent(getActivity(), NewTripFragment.TRIPPROFILE, tripNo);
                                        startActivityForResult(i, REQUEST_TRIPPROFILE);
                                    }
                                }
                            });
                            alertDialogBuilder.show();
                        } else {
                            Intent i = TripActivity.newIntent(getActivity(), tripNo);
                            startActivityForResult(i, REQUEST_SHOWTRIP);
                        }
                    }
                });
            }

            /**
             * Fills one card from trip. The share and copy listeners made here capture this trip
             * object, while the constructor's listeners fetch the trip by tripNo each time.
             */
            public void bindData(Trips trip) {
                tripNo = trip.getTripNo();

                tripName.setText(trip.getTripName());
                String dayTemplate = getResources().getQuantityString(R.plurals.Plan_Day, trip.getNumberDays(), trip.getNumberDays());
                String tripCountryAndNumberDayString = GeneralUtility.getTripCountryAndNumberDayString(getActivity(), trip);
                titleTripSchedule.setText(tripCountryAndNumberDayString);

                int mateCount = 0;
                String leaderNameString = "";
                String leaderNameTemplate = "";
                // The leader is looked up among the trip mates by the trip's leader number. If
                // none is found, the photo and name are hidden but keep their space.
                TripMates leader = modelLab.getTripMateWithInviteeNo(trip.getLeaderNo(), trip.getTripNo());
                if (leader != null) {
                    // The numbers are compared through intValue(). When the leader is the current
                    // user, the user's own photo is shown instead of the stored invitee photo.
                    if (leader.getInviteeNo().intValue() == userProfile.getUserNo().intValue()) {
                        GeneralUtility.setMyUserPhotoToImageView(getActivity(), leaderPhotoButton);
                    } else {
                        GeneralUtility.setUserPhotoToImageView(getActivity(), leader.getInviteePhotoPath(), leaderPhotoButton);
                    }
                    leaderNameString = GeneralUtility.getContentWithPreferredLang(leader.getInviteeName(), getActivity());
                    // The name is wrapped in <b> tags before it goes into the template, and
                    // Html.fromHtml renders it bold. For example, "Ann" becomes "<b>Ann</b>"
                    // inside the TRIPWALL_LedBy text.
                    leaderNameTemplate = getResources().getString(R.string.TRIPWALL_LedBy, "<b>"+leaderNameString+"</b>");
                    leaderName.setText(Html.fromHtml(leaderNameTemplate));
                    leaderPhotoButton.setVisibility(View.VISIBLE);
                    leaderName.setVisibility(View.VISIBLE);
                } else {
                    leaderPhotoButton.setVisibility(View.INVISIBLE);
                    leaderName.setVisibility(View.INVISIBLE);
                }

                List<TripMates> mates = modelLab.getTripMatesByTripNo(trip.getTripNo());

                // Counts only mates whose response equals TripMatesRespond_YES. For example, three
                // mates with two YES answers give 2 and the plural "member" text. A count of zero
                // hides both the number and the icon.
                for (TripMates mate : mates){
                    if (mate.getRespond().intValue() == ModelConstants.TripMatesRespond_YES.intValue()){
                        mateCount++;
                    }
                }
                if (mateCount == 0) {
                    mateNumber.setVisibility(View.INVISIBLE);
                    tripMateIcon.setVisibility(View.INVISIBLE);
                }
                else {
                    String mateNumberTemplate = getResources().getQuantityString(R.plurals.TRIPWALL_Member, mateCount, mateCount);
                    mateNumber.setText(mateNumberTemplate);
                    mateNumber.setVisibility(View.VISIBLE);
                    tripMateIcon.setVisibility(View.VISIBLE);
                }

                // SHORT style in the device's default locale, used to show the start date.
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

                if(trip.getTripFromDate()==null||trip.getTripFromDate().equals("")) {
                    tripSchedule.setText("");
                } else {
                    Date desDate;
                    try {
                        // The stored start date is parsed with the GMT formatter from
                        // GeneralUtility and shown again in the local short format. On a
                        // ParseException the schedule text view is not updated.
                        desDate = GeneralUtility.getGMTDateTimeFormatter().parse(trip.getTripFromDate());
                        String fromDate = df.format(desDate);
                        String s = getResources().getString(R.string.TRIPWALL_FromDate, fromDate);
                        tripSchedule.setText(s);
                    } catch (ParseException e) {
                    }
                }

                //bottom
                tripProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.logFlurry(getActivity(), "MyTrips_ShowTripProfile", tripNo, null);
                        Intent i = NewTripActivity.newIntent(getActivity(), NewTripFragment.TRIPPROFILE, tripNo);
                        startActivityForResult(i, REQUEST_TRIPPROFILE);
                    }
                });

                // Counts come from ';'-separated user numbers: "12;34" gives 2, and so does
                // "12;34;" because split drops trailing empty strings. ";" splits to length 0,
                // which is why the zero case falls back to the plain label, as null or empty
                // does.
                if (trip.getSharedUserNos() == null || trip.getSharedUserNos().equals("")) {
                    shareCount.setText(getResources().getString(R.string.TRIPWALL_OneShare));
                } else {
                    String[] sharedUsers = trip.getSharedUserNos().split(";");
                    if (sharedUsers != null){
                        int shareNumber = trip.getSharedUserNos().split(";").length;
                        if (shareNumber == 0 )
                            shareCount.setText(getResources().getString(R.string.TRIPWALL_OneShare));
                        else
                            shareCount.setText(getResources().getQuantityString(R.plurals.TRIPWALL_Shares, shareNumber, shareNumber));
                    }
                }
                // When the trip has no full-data sync time, loadTripFirst handles the tap.
                // Otherwise a plain-text send intent carries the itinerary.
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        if (trip.getTripAllDataLastSync() == null) {
                            loadTripFirst(tripNo);
                        } else {
                            //flurry
                            GeneralUtility.logFlurry(getActivity(), "MyTrips_Share", tripNo, null);

                            // For example, name "Kyoto" with 3 days gives the subject "Kyoto, 3
                            // days".
                            String title = String.format("%s, %d days", trip.getTripName(), trip.getNumberDays());
                            String body = GeneralUtility.getItineraryByTripNo(getActivity(), trip.getTripNo());


                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, body);
                            intent.putExtra(Intent.EXTRA_SUBJECT, title);


                            // The send intent is started directly, so the system decides how to
                            // offer the target apps.
                            startActivity(intent);
                        }
                    }
                });
                // A collected trip shows the filled icon. The collect click listener is attached
                // only when the trip is not yet collected, and cleared otherwise.
                if (modelLab.isTripCollected(trip.getTripNo())){
                    collectImg.setImageDrawable(getResources().getDrawable(R.drawable.mytripcollected));
                    collectLayout.setOnClickListener(null);
                } else {
                    collectImg.setImageDrawable(getResources().getDrawable(R.drawable.mytripcollect));
                    // Captured so the listener keeps the number of the trip bound at this moment.
                    // The next bind replaces or clears the listener.
                    final Integer collectTripNo = trip.getTripNo();
                    collectLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            GeneralUtility.collectTrip(getActivity(), collectTripNo, collectImg, collectCount);
                            GeneralUtility.logFlurry(getActivity(), "MyTrips_Collect", collectTripNo, null);
                        }
                    });
                }

                // Same counting rule as the share count: null, empty or a zero-length split shows
                // the plain label.
                if (trip.getCollectedUserNos() == null || trip.getCollectedUserNos().equals("")) {
                    collectCount.setText(getResources().getString(R.string.TRIPWALL_OneCollect));
                } else {
                    String[] collectUsers = trip.getCollectedUserNos().split(";");
                    if (collectUsers != null) {
                        int collectNumber = collectUsers.length;
                        if (collectNumber == 0)
                            collectCount.setText(getResources().getString(R.string.TRIPWALL_OneCollect));
                        else
                            collectCount.setText(getResources().getQuantityString(R.plurals.TRIPWALL_Collects, collectNumber, collectNumber));
                    }
                }

                if (trip.getCopiedUserNos() == null || trip.getCopiedUserNos().equals("")) {
                    copyCount.setText(getResources().getString(R.string.TRIPWALL_OneCopy));
                } else {
                    String[] copiedUsers = trip.getCopiedUserNos().split(";");
                    if (copiedUsers != null) {
                        int copiedNumber = copiedUsers.length;
                        if (copiedNumber == 0)
                            copyCount.setText(getResources().getString(R.string.TRIPWALL_OneCopy));
                        else
                            copyCount.setText(getResources().getQuantityString(R.plurals.TRIPWALL_Copies, copiedNumber, copiedNumber));
                    }
                }
                // Uses the same sync check as share. When the trip has been synced, a confirmation
                // naming the trip is shown before copying.
                copyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        if (trip.getTripAllDataLastSync() == null) {
                            loadTripFirst(tripNo);
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(getResources().getString(R.string.CONFIRM_COPYTRIP, trip.getTripName())).setTitle(null);
                            alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The tap that opened this dialog has just set mLastClickTime,
                                    // so pressing OK within one second of that tap does nothing.
                                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                        return;
                                    }
                                    mLastClickTime = SystemClock.elapsedRealtime();
                                    // The copy starts from the bound trip's number. Its result
                                    // returns under REQUEST_COPYTRIP and leads to a reload.
                                    Intent i = NewTripActivity.newIntent(getActivity(), NewTripFragment.COPYTRIP, trip.getTripNo());
                                    startActivityForResult(i, REQUEST_COPYTRIP);
                                    //flurry
                                    GeneralUtility.logFlurry(getActivity(), "MyTrips_Copy", tripNo, null);
                                }
                            });
                            // Cancel has an empty handler, so pressing it only closes the dialog.
                            alertDialogBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog ad = alertDialogBuilder.create();

                            ad.show();
                        }
                    }
                });

                GeneralUtility.setTripCoverPhoto(getActivity(), trip.getCoverPhoto(), tripCoverPhoto);
            }
        }

		/**
		 * Clears the shared list and copies the given trips into it. A null argument leaves the
		 * list empty.
		 */
		public MyTripsViewAdapter(ArrayList<Trips> TripSet) {
            mTripSet.clear();
            if (TripSet != null) mTripSet.addAll(TripSet);
		}
		public MyTripsViewAdapter(){
            mTripSet.clear();
		}

		/**
		 * Assigns a fresh list from ModelLab for the fragment's type, then redraws every row. For
		 * a type other than 1 or 2 the current list stays as it is.
		 */
		public void addTrips(){
            if (mTripType == TRIPTYPE_UPCOMING)
                mTripSet = modelLab.getMyUpcomingTrips();
            else if (mTripType == TRIPTYPE_PAST)
                mTripSet = modelLab.getMyPastTrips();
            notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mytrips_trip, parent, false);
			return new MyTripsViewHolder(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyTripsViewHolder)holder).bindData(mTripSet.get(position));
		}

		//return total number of item in RecyclerView data
		@Override
		public int getItemCount() {
			// Reads the fragment's current mTripSet, so the count follows each reassignment made
			// by addTrips.
			return mTripSet.size();
		}
    }

    /**
     * Registered in onCreateView for the "UpdateTripNoNotification" action. Any matching broadcast
     * reloads the whole list through reloadTrips.
     */
    class NewTripIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Integer newTripNo = intent.getIntExtra("newNo", 0);
            final Integer oldTripNo = intent.getIntExtra("oldNo", 0);
            reloadTrips();
        }
    }

    /**
     * Scans every installed application for PACKAGE_NAME and stops at the first match. An empty
     * list of applications returns false. The list is also kept in m_appList.
     */
    private boolean checkLineInstalled(){
        PackageManager pm = getActivity().getPackageManager();
        boolean installed = false;
        m_appList = pm.getInstalledApplications(0);

        for(ApplicationInfo ai: m_appList) {
            if(ai.packageName.equals(PACKAGE_NAME)) {
                installed = true;
                break;
            }
            else
                installed = false;
        }
        return installed;
    }

    /**
     * Shows a notice that the full itinerary needs downloading. On OK it follows the same
     * start-date rule as a card tap: no date gives the leader or non-leader alert, otherwise
     * TripActivity opens.
     */
    private void loadTripFirst(final Integer tripNo) {
        modelLab.getTripType(tripNo);
        // Fetched once, before the notice is shown. The OK handler checks the start date on this
        // object.
        final Trips tripToView = modelLab.getTripByTripNo(tripNo);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getResources().getString(R.string.TRIPWALL_FULLITINERARYNEEDSDOWNLOAD)).setTitle(null);
        alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(tripToView.getTripFromDate()==null||tripToView.getTripFromDate().equals("")) {
                    final Integer tripType = modelLab.getTripType(tripToView.getTripNo());
                    String messageStr
                            = tripType.equals(ModelConstants.TripTypeMyLedTrip) ?
                            getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT) :
                            getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT_NOLeader);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(messageStr).setTitle(null);
                    alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (tripType.equals(ModelConstants.TripTypeMyLedTrip)) {
                                Intent i = NewTripActivity.newIntent(getActivity(), NewTripFragment.TRIPPROFILE, tripNo);
                                startActivityForResult(i, REQUEST_TRIPPROFILE);
                            }
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    Intent i = TripActivity.newIntent(getActivity(), tripNo);
                    startActivityForResult(i, REQUEST_SHOWTRIP);
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Delegates the smooth scroll to the layout manager. The view must have been created first,
     * since mRecyclerView is only set in onCreateView.
     */
    public void scrollToIndex(Integer rowNo){
	    mRecyclerView.smoothScrollToPosition(rowNo);
    }

    /**
     * Reads CREATETRIP_RESULT from a result intent. It returns false when the extra is missing.
     */
    public static boolean wasTripCreated(Intent result) {
        return result.getBooleanExtra(CREATETRIP_RESULT, false);
    }
    /**
     * Every request code is handled the same way. Only RESULT_OK with non-null data reloads, and
     * this reload is not subject to the ten-second onResume throttle.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }
        reloadTrips();
    }


}
