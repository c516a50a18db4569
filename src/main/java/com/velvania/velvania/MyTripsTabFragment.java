/*
 * Hosts the My Trips screen: a two-page pager for upcoming and past trips, plus a QR scanner
 * button for joining another user's trip. onCreate builds both page fragments and the inner
 * adapter serves them, while onCreateView links the tabs, loads the profile, registers a local
 * broadcast receiver that reloads both lists, and queries any invite string passed in through
 * create. A scanned or passed-in invite goes to queryTripInfoWithQR. It looks up the trip, asks
 * the user to confirm, then joins, saves the reply through ModelLab and switches to the page that
 * now lists the trip. onResume syncs trips with the server, in full until one full download
 * succeeds and incrementally after that.
 */
package com.velvania.velvania;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.Result;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GetTripByQRInviteRequest;
import com.velvania.velvania.model.network.GetTripByQRInviteResponse;
import com.velvania.velvania.model.network.JoinTripByQRInviteRequest;
import com.velvania.velvania.model.network.JoinTripByQRInviteResponse;
import com.velvania.velvania.model.network.ReloadSimpleTripListRequest;
import com.velvania.velvania.model.network.ReloadSimpleTripListResponse;
import com.velvania.velvania.model.network.TripMateQR;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyTripsTabFragment extends Fragment implements ZXingScannerView.ResultHandler{

    /**
     * Prefix written on every log line from this fragment and its receiver.
     */
    private static String TAG = "[TA] MyTripsTabFragment";
    private static final int SELECT_PHOTO = 100;
    /**
     * Created once in onCreate so the adapter, the page listener and the join flow all address the
     * same two instances; onDestroy sets both to null.
     */
    public MyTripsViewFragment upComingTripFragment, pastTripFragment;
    private ImageView qrscan;
    /**
     * Public so other code can reach the tab strip and pager; both are bound in onCreateView.
     */
    public TabLayout sTabLayout;
    public ViewPager viewPager;
    private ModelLab mModelLab;
    /**
     * Page count reported by the adapter; page 0 is upcoming and page 1 is past, matching getItem
     * and getPageTitle.
     */
    public static int items = 2;
    private UserProfile mUserProfile;
    /**
     * Set in onAttach and cleared in onDetach; startQrCode uses it for the permission check, the
     * permission request and the scanner intent.
     */
    private Activity mActivity;
    public HomeActivity homeActivity;
    /**
     * Copy of the signed-in user's record, read from ModelLab in onCreateView; the join flow reads
     * the invitee fields from it and writes the updated trip lists back through ModelLab.
     */
    private MyProfile myProfile;

    /**
     * Registered in onCreateView with both actions in filter and unregistered in onDestroy; every
     * broadcast it receives leads to reloadTrips.
     */
    private NewTripIntentReceiver receiver;
    private IntentFilter filter;

    /**
     * Invite string read from the arguments in onCreate; onCreateView queries it once and then
     * sets it to null, so later view creations do not query it again.
     */
    private String passinTripInvite;

    private static String TRIPINVITE = "TRIPINVITE";
    /**
     * Set once the passed-in invite has been queried; while it is true, onCreate does not read the
     * argument again.
     */
    private boolean handledQRInvite = false;

    /**
     * Progress overlay shown while the lookup or the join call runs and dismissed when that call
     * answers or fails.
     */
    private KProgressHUD hud;
    // The invite lookup or join call on its way, disposed in onDestroy so no answer reaches a
    // destroyed fragment.
    private Disposable mQRInviteDisposable;

    /**
     * Stores the invite string, which may be null, in the arguments under TRIPINVITE so onCreate
     * can read it back, including when the system recreates the fragment from its arguments.
     */
    public static MyTripsTabFragment create(String tripInvite) {
        MyTripsTabFragment fragment = new MyTripsTabFragment();
        Bundle arguments = new Bundle();
        arguments.putString(TRIPINVITE, tripInvite);
        fragment.setArguments(arguments);
        if (tripInvite != null) {
            Log.i(TAG, "create() tripInvite: " + tripInvite);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (!handledQRInvite) {
                passinTripInvite = getArguments().getString(TRIPINVITE);
                Log.i(TAG, "onCreate() passinTripInvite: " + passinTripInvite);
            }
        }

        upComingTripFragment = MyTripsViewFragment.create(MyTripsViewFragment.TRIPTYPE_UPCOMING);
        pastTripFragment = MyTripsViewFragment.create(MyTripsViewFragment.TRIPTYPE_PAST);
        upComingTripFragment.setParentFragment(this);
        pastTripFragment.setParentFragment(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_mytrips_tab, container, false);

        // ModelLab is fetched first because the profile lookup further down reads through it.
        mModelLab = ModelLab.get(getActivity());

        // Set tab layout after upcoming, past trip fragment declared
        sTabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        qrscan = (ImageView) v.findViewById(R.id.qrscan);
        // The scan icon starts the permission check and scanner flow in startQrCode.
        qrscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQrCode();
            }
        });

        // Uses the child fragment manager because the two pages are nested inside this fragment.
        MyTripsAdpater adpater = new MyTripsAdpater(getChildFragmentManager());

        viewPager.setAdapter(adpater);
        // Selecting a page reloads that page's list from local data, so a tab shows whatever has
        // been saved since it was last visible; position 0 is upcoming and any other position is
        // past.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                LogUtils.debug(TAG, "page " + position + " is selected");
                if (position == 0) {
                    upComingTripFragment.reloadTrips();
                } else {
                    pastTripFragment.reloadTrips();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset
                    , int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Posted to run after layout, so the tab strip is linked to the pager once both views are
        // in place; the tab titles then come from the adapter's getPageTitle.
        sTabLayout.post(new Runnable() {
            @Override
            public void run() {
                sTabLayout.setupWithViewPager(viewPager);
            }
        });

        // Both profile fields are set here, before onResume runs, because onResume's sync calls
        // read the user number, digest and trip list from them.
        myProfile = mModelLab.getMyInfo();
        mUserProfile = UserProfile.get(getActivity());

        // Listens for the two local broadcast actions registered below and reloads both pages when
        // either arrives.
        receiver = new NewTripIntentReceiver();
        filter = new IntentFilter();
        filter.addAction("UpdateTripNoNotification");
        filter.addAction("ReplyTripInvitationNotification");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        // The passed-in invite is queried only after the pager and profile are ready, because a
        // successful join switches pages and reads myProfile.
        if (passinTripInvite != null) {
            Log.i(TAG, "onCreateView(): queryTripInfoWithQR(passinTripInvite)");
            queryTripInfoWithQR(passinTripInvite);
            handledQRInvite = true;

            // reset passinTripInvite
            passinTripInvite = null;
        }

        return v;
    }

    @Override
    public void handleResult(Result rawResult) {
        // Do something with the result here
        Log.e("", rawResult.getText()); // Prints scan results
        Log.e("", rawResult.getBarcodeFormat().toString()); // Prints the scan format (qrcode, pdf417 etc.)
        Toast.makeText(getActivity(),rawResult.getText() + "\n" + rawResult.getBarcodeFormat().toString(),Toast.LENGTH_SHORT).show();
    }


    /**
     * Opens CaptureActivity under request code 11002 once camera permission is granted. Without
     * permission it requests it under 11003 and returns, and onRequestPermissionsResult calls this
     * method again after a grant. It also returns at once when the fragment has no activity.
     */
    private void startQrCode() {
        if (getActivity() == null) {
            return;
        }
        // 检查拍照权限
        boolean checkCameraPermission = ActivityCompat.checkSelfPermission(mActivity,
                      Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!checkCameraPermission) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA},
                    11003);
            return;
        }

        Intent intent = new Intent(mActivity, CaptureActivity.class);
        startActivityForResult(intent, 11002);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11003:
            case 11004:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQrCode();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11002:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();

                    String tripInviteStr = bundle.getString("qr_scan_result");
                    queryTripInfoWithQR(tripInviteStr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Joins a trip from an invite string in two server calls. The lookup returns the trip's
     * leader, name and dates for a confirm dialog. Pressing OK sends the join call, whose reply is
     * saved locally before the pager moves to the joined trip. Lookup code 1 means found; join
     * code 1 means joined and 3 means already a member; otherwise an error string picks the
     * message.
     */
    public void queryTripInfoWithQR(final String qrInvite) {
        // Dismisses an overlay left from an earlier query so two overlays are not shown at once.
        if (hud != null) {
            hud.dismiss();
        }

        // Returns after that dismissal when detached, because the overlay, resources and dialogs
        // below all need the activity.
        if (getActivity() == null) {
            return;
        }

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.Loading))
                .setDimAmount(0.5f)
                .show();

        Log.i(TAG, "queryTripInfoWithQR() qrInvite: " + qrInvite);

        // Records the invite string as an analytics event before the lookup is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("qrInvite", qrInvite);
        GeneralUtility.logFlurry(getActivity(), "MyTripsTabFragment_GetTripByQRInvite", null, params);

        // Loads the stored profile if onCreateView has not set it yet; its user number and digest
        // identify the caller in the lookup request.
        if (mUserProfile == null) {
            mUserProfile = UserProfile.get(getActivity());
        }
        GetTripByQRInviteRequest requestBody = new GetTripByQRInviteRequest(
                mUserProfile.getUserNo(),
                mUserProfile.getDigest(),
                qrInvite
        );

        // The lenient Gson lets replies that are not strict JSON still parse; the join call reuses
        // this same instance.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Built per request against BuildConfig.SERVER_URL, with Gson conversion and the RxJava2
        // adapter so the endpoint returns an Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        NetworkService service = retrofit.create(NetworkService.class);

        // Captured for the join callbacks, which read the user number and digest from it and keep
        // the per-trip comment count in it.
        final UserProfile userProfile = UserProfile.get(getActivity());

        // The request runs on the io scheduler and its callbacks run on the main thread, where the
        // overlay and dialogs are touched.
        service.getTripByQRInvite(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetTripByQRInviteResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mQRInviteDisposable = d;
                    }

                    @Override
                    public void onNext(final GetTripByQRInviteResponse response) {

                        // The overlay is dismissed before any branch so it never stays on screen
                        // behind a dialog.
                        if (hud != null) {
                            hud.dismiss();
                        }

                        // Only success code 1 opens the confirm dialog; another code with an error
                        // string shows an error dialog, and a reply with neither only loses the
                        // overlay.
                        if (response.success != null && response.success == 1) {
                            // Popup confirm join trip dialogue
                            // show dialog with tripName, tripLeader, fromDate, toDate
                            // confirm and click Join to JoinTripByQrInvite
                            Date fromLocalTime = null;
                            Date toLocalTime = null;
                            try {
                                // Both dates arrive in the GMT date-time format and are shown as
                                // two dates joined by " ~ "; if either fails to parse, the catch
                                // below swallows the ParseException and no dialog appears.
                                fromLocalTime = GeneralUtility.getGMTDateTimeFormatter().parse(response.tripFromDate);
                                toLocalTime = GeneralUtility.getGMTDateTimeFormatter().parse(response.tripToDate);

                                String tripDates = GeneralUtility.getGMTDateFormatter().format(fromLocalTime)
                                                    + " ~ "
                                                    + GeneralUtility.getGMTDateFormatter().format(toLocalTime);

                                AlertDialog.Builder joinTripAlert = new AlertDialog.Builder(getActivity());
                                // The message resource takes the leader name, trip name and date
                                // range in that order.
                                joinTripAlert.setMessage(getResources().getString(R.string.TRIPWALL_JOINTRIPDESC,
                                        response.leaderName, response.tripName, tripDates))
                                        .setTitle(getResources().getString(R.string.TRIPWALL_JOINTRIPTITLE));

                                // Add the buttons
                                joinTripAlert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked YES button
                                        TripMateQR mateQR = new TripMateQR();
                                        mateQR.inviteeEmail = myProfile.getEmail();
                                        mateQR.inviteeFBId = myProfile.getFacebookId() == null ? "" : myProfile.getFacebookId();
                                        mateQR.inviteeGender = myProfile.getGender();
                                        mateQR.inviteeName = myProfile.getName();
                                        mateQR.inviteeNo = myProfile.getUserNo();
                                        mateQR.invitorNo = response.leaderNo;
                                        mateQR.tripNo = response.tripNo;
                                        mateQR.photoPath = myProfile.getPhoto() != null ? myProfile.getPhoto() : "";

                                        // A second client built the same way, sharing the lenient
                                        // gson from the lookup.
                                        Retrofit retrofit = new Retrofit.Builder()
                                                .baseUrl(BuildConfig.SERVER_URL)
                                                .addConverterFactory(GsonConverterFactory.create(gson))
                                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                                .build();

                                        NetworkService joinTripService = retrofit.create(NetworkService.class);

                                        // The join request carries both the invite string and the
                                        // trip number from the lookup, together with the caller's
                                        // user number and digest.
                                        JoinTripByQRInviteRequest requestBody = new JoinTripByQRInviteRequest(
                                                userProfile.getUserNo(),
                                                userProfile.getDigest(),
                                                mateQR,
                                                qrInvite,
                                                response.tripNo
                                        );

                                        // A fresh overlay covers the join call; that call's onNext
                                        // and onError dismiss it.
                                        hud = KProgressHUD.create(getActivity())
                                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                                .setLabel(getResources().getString(R.string.Loading))
                                                .setDimAmount(0.5f)
                                                .show();

                                        joinTripService.joinTripByQRInvite(requestBody)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Observer<JoinTripByQRInviteResponse>() {
                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        mQRInviteDisposable = d;
                                                    }

                                                    @Override
                                                    public void onNext(JoinTripByQRInviteResponse response) {
                                                        // Dismissed first so the dialogs and notification
                                                        // below are not hidden behind it.
                                                        hud.dismiss();

                                                        // Code 1 saves the joined trip and moves the pager
                                                        // to it, code 3 reports that the user is already a
                                                        // member, and an error string picks an error
                                                        // message.
                                                        if (response.success != null && response.success == 1) {
                                                            // Save Trip Data into DB
                                                            Integer tripNo = response.trips.getTripNo();
                                                            // The trip is saved first; mates, places and events
                                                            // are saved under its number only when their lists
                                                            // are non-empty.
                                                            mModelLab.addOrUpdateTrip(response.trips);
                                                            if (response.mates != null && response.mates.size() > 0) {
                                                                mModelLab.addOrUpdateTripMates(response.mates, tripNo);
                                                            }
                                                            if (response.places != null && response.places.size() > 0) {
                                                                mModelLab.addOrUpdateTripPlaces(response.places, tripNo);
                                                            }
                                                            if (response.event != null && response.event.size() > 0) {
                                                                mModelLab.addOrUpdateTripEvents(response.event, tripNo);
                                                            }
                                                            if (response.tripComment != null && response.tripComment.size() > 0) {
                                                                // Comments are stored first, then the ones that
                                                                // count as unread for this user are tallied below.
                                                                mModelLab.saveCommentFromServerToLocalDB(response.tripComment);

                                                                // change to add up to the latest count by new comment-new user counts
                                                                Integer tripComCount = 0;
                                                                // mySelf supplies the user number that marks the
                                                                // user's own comments, and trips supplies the
                                                                // hideSystemMsg flag used in the count.
                                                                MyProfile mySelf = mModelLab.getMyInfo();
                                                                Trips trips = mModelLab.getTripByTripNo(tripNo);
                                                                for (TripComments comment : response.tripComment) {
                                                                    // Count only comments written by other users. When
                                                                    // the trip has hideSystemMsg 1, comments whose
                                                                    // text contains "key" or "params" in quotes are left
                                                                    // out. Example: three comments, one mine and one
                                                                    // containing "key", count 1 with 1 and 2
                                                                    // otherwise.
                                                                    if (!comment.getAuthorNo().equals(mySelf.getUserNo())) {
                                                                        // check if force set to receive sys message
                                                                        if (trips.getHideSystemMsg().equals(1)) {
                                                                            // non-sys message
                                                                            if (!comment.getCommentString().contains("\"key\"") && !comment.getCommentString().contains("\"params\"")) {
                                                                                tripComCount++;
                                                                            }
                                                                        } else {
                                                                            tripComCount++;
                                                                        }

                                                                    }
                                                                }

                                                                // The unread count lives in the user profile under
                                                                // TripComment_ followed by the trip number. New
                                                                // counts are added to the stored value, so 2 stored
                                                                // plus 3 counted leaves 5; an empty stored string
                                                                // means nothing is stored yet.
                                                                String tripCommentsObjKey = "TripComment_" + trips.getTripNo().toString();
                                                                if (!userProfile.getGeneralStrObj(tripCommentsObjKey).equals("")) {
                                                                    tripComCount += Integer.parseInt(userProfile.getGeneralStrObj(tripCommentsObjKey));
                                                                }

                                                                userProfile.setGeneralStrObj(tripCommentsObjKey, tripComCount.toString());
                                                            }

                                                            // When the reply includes this user's mate number,
                                                            // the mate record gets the profile photo so the user
                                                            // appears with a picture in the trip.
                                                            if (response.meMateNo != null) {
                                                                GeneralUtility.updateMatePhoto(getActivity(), response.meMateNo, myProfile.getPhoto());
                                                            }

                                                            // add my tripNo to myProfile db
                                                            if (myProfile.getTrips() == null || myProfile.getTrips().equals("")) {
                                                                //no trip
                                                                myProfile.setTrips(tripNo.toString());
                                                            } else {
                                                                // myProfile has tripsStr
                                                                StringBuilder tripNoStrBuiler = new StringBuilder();
                                                                // The profile keeps its trips as numbers joined by
                                                                // semicolons. The loop drops empty entries and any
                                                                // existing copy of the joined trip, then the joined
                                                                // trip is appended last: 12;7; joining 7 becomes
                                                                // 12;7 and joining 9 becomes 12;7;9.
                                                                String[] myoldTrips = myProfile.getTrips().split(";");

                                                                for (String oldTripNo : myoldTrips) {
                                                                    if (!oldTripNo.equals("") && Integer.parseInt(oldTripNo) != tripNo) {
                                                                        tripNoStrBuiler.append(oldTripNo).append(";");
                                                                    }
                                                                }
                                                                myProfile.setTrips(tripNoStrBuiler.append(tripNo.toString()).toString());
                                                            }
                                                                // Saved once here, whichever branch built the trip
                                                                // list.
                                                                mModelLab.updateMyProfile(myProfile);

                                                                // If the joined trip is in the signup-free list it
                                                                // is removed there with the same loop, but no trip
                                                                // is appended: 4;9 with trip 9 becomes 4; and 9
                                                                // alone becomes empty.
                                                                if (mModelLab.isMySignUpFreeTrips(tripNo)) {
                                                                    String[] myoldListTrips = myProfile.getSignupFreeTrips().split(";");
                                                                    StringBuilder tripNoStrBuiler = new StringBuilder();
                                                                    for (String oldTripNoStr : myoldListTrips) {
                                                                        if (!oldTripNoStr.equals("") && Integer.parseInt(oldTripNoStr) != tripNo) {
                                                                            tripNoStrBuiler.append(oldTripNoStr).append(";");
                                                                        }
                                                                    }

                                                                    myProfile.setSignupFreeTrips(tripNoStrBuiler.toString());
                                                                    mModelLab.updateMyProfile(myProfile);
                                                                }

                                                                // Finds the page that holds the joined trip and its
                                                                // position on that page, searching upcoming trips
                                                                // first; tripIndex counts the entries before the
                                                                // match. Example: upcoming trips 3, 8, 5 and joined
                                                                // trip 5 give page 0 and index 2.
                                                                List<Trips> myUpcomingTrips = mModelLab.getMyUpcomingTrips();
                                                                List<Trips> myPastTrips = mModelLab.getMyPastTrips();
                                                                int tripIndex = 0;
                                                                boolean isUpcomingTrip = false;
                                                                for (Trips trip : myUpcomingTrips) {

                                                                    if (trip.getTripNo().equals(tripNo)){
                                                                        isUpcomingTrip = true;
                                                                        break;
                                                                    }
                                                                    tripIndex++;
                                                                }

                                                                // Not found among upcoming trips, so the count
                                                                // starts again at 0 over the past trips.
                                                                if (!isUpcomingTrip) {
                                                                    tripIndex = 0;
                                                                    for (Trips trip : myPastTrips) {

                                                                        if (trip.getTripNo().equals(tripNo)) {
                                                                            break;
                                                                        }
                                                                        tripIndex++;
                                                                    }

                                                                    // Each branch reloads the page's list before it
                                                                    // switches to the page and scrolls, so the index
                                                                    // points into the list that was just loaded.
                                                                    pastTripFragment.reloadTrips();
                                                                    viewPager.setCurrentItem(1);
                                                                    pastTripFragment.scrollToIndex(tripIndex); // scroll to the new trip position
                                                                } else {
                                                                    upComingTripFragment.reloadTrips();
                                                                    viewPager.setCurrentItem(0);
                                                                    upComingTripFragment.scrollToIndex(tripIndex); // scroll to the new trip position
                                                                }

                                                                // A short success notice with the mate icon once the
                                                                // data is saved and shown.
                                                                GeneralUtility.displaySimpleNotification(getActivity(),
                                                                        R.string.TRIPWALL_QRInvite_JoinSuccess, R.drawable.mate);

                                                        } else if (response.success != null && response.success == 3) {
                                                            // Already joined
                                                            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                                                            confirmDialog.setMessage(R.string.TRIPWALL_QRInvite_AlreadyJoin)
                                                                    .setTitle(null);

                                                            // Add the buttons
                                                            confirmDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {

                                                                }
                                                            });
                                                            AlertDialog alertDialog = confirmDialog.create();
                                                            alertDialog.show();

                                                        } else if (response.error != null) {
                                                            // Maps the join errors Trip_Not_Found and
                                                            // Trip_QRInvite_Invalid to their own messages; any
                                                            // other error string gets the general request error
                                                            // text.
                                                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
                                                            String error = "";
                                                            if (response.error.equals("Trip_Not_Found")) {
                                                                error = getResources().getString(R.string.TripProfile_QRInvite_TripNotExists_Detail);
                                                            } else if (response.error.equals("Trip_QRInvite_Invalid")) {
                                                                error = getResources().getString(R.string.TRIPWALL_QRInvite_Invalid_Detail);
                                                            } else {
                                                                error = getResources().getString(R.string.TripProfile_ShareUri_RequestError);
                                                            }

                                                            errorDialog.setMessage(error)
                                                                    .setTitle(R.string.TripProfile_QRInvite_Error_Title);

                                                            // Add the buttons
                                                            errorDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                }
                                                            });

                                                            AlertDialog alertDialog = errorDialog.create();
                                                            alertDialog.show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        // A failed join call only removes the overlay; no
                                                        // message is shown and nothing is saved.
                                                        hud.dismiss();
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });
                                    }
                                });
                                // Declining closes the dialog without sending the join call.
                                joinTripAlert.setNegativeButton(R.string.TRIPWALL_NOTJOIN, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });

                                AlertDialog alertDialog = joinTripAlert.create();

                                // Show the AlertDialog
                                alertDialog.show();
                            } catch (ParseException e) {

                            }

                        } else if (response.error != null) {
                            // Only Trip_Not_Found has its own text for a failed lookup; every
                            // other error string gets the general request error.
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
                            String error;
                            if (response.error.equals("Trip_Not_Found")) {
                                error = getResources().getString(R.string.TRIPWALL_JoinQRInvite_TripNotFound_Detail);
                            } else {
                                error = getResources().getString(R.string.TripProfile_ShareUri_RequestError);
                            }
                            errorDialog.setMessage(error)
                                    .setTitle(R.string.TripProfile_QRInvite_Error_Title);

                            errorDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                            AlertDialog alertDialog = errorDialog.create();
                            alertDialog.show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure on the lookup only clears the overlay.
                        if (hud != null) {
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });



    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume()");

        if (! mUserProfile.isSyncedTrip()) {
            reloadTripFromServer(); // reload complete trips from server
        } else {
            reloadSimpleTripFromServer(); // reload trips updated since the last sync
        }

    }

    /**
     * Asks both pages to reload from local data; the null checks skip pages that onDestroy has
     * already cleared. The broadcast receiver calls this for every broadcast it gets.
     */
    public void reloadTrips() {
        if (upComingTripFragment != null) {
            upComingTripFragment.reloadTrips();
        }

        if (pastTripFragment != null) {
            pastTripFragment.reloadTrips();
        }
    }

    /**
     * Requests the trips listed in the profile's semicolon-joined trip string, saves each trip
     * with its mates, marks the profile as synced and reloads both pages. Errors are ignored, so
     * isSyncedTrip stays false and the next onResume tries the full download again.
     */
    private void reloadTripFromServer() {

        GeneralUtility.logFlurry(getActivity(), "MyTrips_ReloadTripFromServer", null, null);

        GeneralRequest requestBody = new GeneralRequest(
                myProfile.getUserNo(),
                mUserProfile.getDigest()
        );

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        NetworkService service = retrofit.create(NetworkService.class);

        // The trip string is passed apart from the request body that carries the user number and
        // digest.
        service.getSimpleTripList(myProfile.getTrips(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Trips>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Trips> trips) {
                        // Set as soon as a reply arrives, so onResume switches to the incremental
                        // update from then on.
                        mUserProfile.setSyncedTrip(true);

                        // save current trip and mates
                        for (Trips trip : trips) {
                            mModelLab.addOrUpdateTrip(trip);
                            if (trip.mates != null) {
                                mModelLab.addOrUpdateTripMates(trip.mates, trip.getTripNo());
                            }
                        }

                        if (upComingTripFragment != null) {
                            upComingTripFragment.reloadTrips();
                        }

                        if (pastTripFragment != null) {
                            pastTripFragment.reloadTrips();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Sends the last update time stored in the profile and gets back only the trips changed since
     * then, without mates. The reply's timestamp replaces the stored one for the next call, and
     * the pages reload only when at least one trip came back.
     */
    private void reloadSimpleTripFromServer() {

        GeneralUtility.logFlurry(getActivity(), "MyTrips_ReloadSimpleTripFromServer", null, null);

        ReloadSimpleTripListRequest requestBody = new ReloadSimpleTripListRequest(
                myProfile.getUserNo(),
                mUserProfile.getDigest(),
                mUserProfile.getLastMyTripsUpdate()
        );

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        NetworkService service = retrofit.create(NetworkService.class);

        // Uses the same semicolon-joined trip string as the full download.
        service.reloadSimpleTripList(myProfile.getTrips(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReloadSimpleTripListResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ReloadSimpleTripListResponse response) {
                        // A reply without a timestamp keeps the previous one, so the next call
                        // asks again from the same point.
                        if (response.timestamp != null) {
                            mUserProfile.setLastMyTripsUpdate(response.timestamp);
                        }

                        if (response.trips != null && response.trips.size() > 0) {
                            // save current trips
                            for (Trips trip : response.trips) {
                                mModelLab.addOrUpdateTrip(trip);
                                // don't have mates data
                            }

                            if (upComingTripFragment != null) {
                                upComingTripFragment.reloadTrips();
                            }

                            if (pastTripFragment != null) {
                                pastTripFragment.reloadTrips();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy()");
        ((HomeActivity) getActivity()).mMyTripsTabFragment = null;
        pastTripFragment = null;
        upComingTripFragment = null;
        if (mQRInviteDisposable != null) {
            mQRInviteDisposable.dispose();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Serves the two page fragments built in onCreate instead of creating new ones, with titles
     * from string resources.
     */
    class MyTripsAdpater extends FragmentStatePagerAdapter {

        public MyTripsAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return upComingTripFragment;
                case 1:
                    return pastTripFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return items;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.MYTRIP_UpComing);
                case 1:
                    return getResources().getString(R.string.MYTRIP_Past);
                default:
                    return null;
            }
        }
    }

    /**
     * Reloads both lists from local data for either action registered in onCreateView; the
     * intent's extras are not read.
     */
    class NewTripIntentReceiver extends BroadcastReceiver {

        public NewTripIntentReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "NewTripIntentReceiver.onReceive(), intent action:"
                    + intent.getAction());
            reloadTrips();
        }
    }


}
