/*
 * Shows the members of one trip in a sectioned list and lets the user invite, inspect, promote or
 * remove them. Rows come from the local model through loadTripMates, which sorts records into
 * yesMates, noReplyMates and requestToJoinMates. TripMatesAdapter reads those three lists directly
 * to lay out headers and rows, so every change to them must be followed by notifyDataSetChanged.
 * Invitations start from a bottom sheet that sets inviteType and opens InviteTripMateActivity;
 * onActivityResult then routes the picked ids by that type into a local record plus a queued
 * server send. Model updates, local broadcasts and accepted or declined requests all lead to
 * reloadTripMates, while leader changes go straight to the server.
 */
package com.velvania.velvania;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.ContactUserEmail;
import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.network.ChangeLeaderRequest;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.BasicImageDownloader;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds on the trip tab base class: its updateView hook is overridden here, and the trip number,
 * trip record, model store and profile fields used throughout come from that base class.
 */
public class TripMatesFragment extends TripTabbarViewFragment {

    private static final String TAG = "TripMatesFragment";
    /**
     * Bundle key under which create stores the trip number and onCreate reads it back.
     */
    public static final String TRIPNO ="tripNo";

    /**
     * Request code for every launch of InviteTripMateActivity; onActivityResult does not compare
     * request codes and instead dispatches on inviteType.
     */
    public static final int REQUEST_INVITEMATE = 1001;
    public static final int REQUEST_PICKCONTACT = 1002;
    /**
     * Request code for the READ_CONTACTS prompt, matched in onRequestPermissionsResult to reopen
     * the contact picker once the grant arrives.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1001;

    private UserProfile userProfile;

    private RecyclerView mRecyclerView;
    private ImageButton addMateButton;
    private TripMatesAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Invite sheet built once per onCreateView and reopened by the add button; its options hide it
     * rather than rebuild it.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Row action sheet, replaced by a fresh dialog every time a row is tapped, so each listener
     * closes the most recently built sheet.
     */
    private BottomSheetDialog optionDialog;

    /**
     * Inflater and container saved from onCreateView so the row dialogs can inflate their sheet
     * layouts later, outside that call.
     */
    private LayoutInflater selfLayoutInflater;
    private ViewGroup selfContainer;

    /**
     * Which picker was opened last: 1 for app friends, 2 for Facebook friends, 3 for address-book
     * contacts. It must be set before startActivityForResult, because onActivityResult uses it to
     * decide how to parse the returned ids.
     */
    private int inviteType;
    /**
     * Sections shown by the adapter, in this order: joined mates with the leader first, invitees
     * who have not answered, and pending join requests. They are filled by loadTripMates, cleared
     * by reloadTripMates and trimmed by deleteMate; the adapter reads them directly, so any change
     * needs notifyDataSetChanged.
     */
    ArrayList<TripMates> yesMates = new ArrayList<>();
    ArrayList<TripMates> noReplyMates = new ArrayList<>();
    ArrayList<TripMates> requestToJoinMates = new ArrayList<>();

    /**
     * Trip type read once per view creation from the model and compared with TripTypeMyLedTrip in
     * bindData; reloadTripMates does not refresh it.
     */
    private int tripType;
    /**
     * Value returned by checkRedundantMates when the invitee has already joined. It is never
     * assigned, so it holds Java's default of 0, and callers compare the returned Integer against
     * it only after a null check.
     */
    private static int TripMatesCheck_NotToAddNew;

    /**
     * Created only when no Facebook token exists at view creation; onActivityResult forwards
     * results to it when no invite type has been chosen.
     */
    public CallbackManager mCallbackManager = null;

    /**
     * Activity passed to create, kept statically for the Facebook login call and for setResult
     * when the user leaves the trip; onDestroy clears it.
     */
    private static Activity parentActivity;
    private AccessToken accessToken;

    /**
     * Progress overlay shown by updateView; displayHUD stays true from showing it until the
     * delayed dismiss runs, so a burst of updates shows a single overlay.
     */
    private KProgressHUD hud;
    private boolean displayHUD = false;

    /**
     * Time of the last accepted tap, shared by every guarded listener in the fragment and its
     * rows, so a tap on one control soon after an accepted tap on another is also ignored. For
     * example, under the 1000 ms rule a tap at 5.4 s after one accepted at 5.0 s returns early.
     */
    private long mLastClickTime = 0;

    /**
     * Static handle to the live fragment, set in onCreate, cleared in onDestroy, and passed to
     * showUserProfile from the row and dialog listeners.
     */
    public static Fragment mFragment;
    /**
     * Factory that stores the trip number in the arguments and remembers the activity; a negative
     * number makes onCreate fall back to the hosting activity's trip number.
     */
    public static TripMatesFragment create(int tripNo, Activity activity){
        TripMatesFragment fragment = new TripMatesFragment();
        Bundle args = new Bundle();
        args.putInt(TRIPNO, tripNo);
        fragment.setArguments(args);
        parentActivity = activity;
        return fragment;
    }

    /**
     * Refresh hook: shows one spinner overlay if none is up, schedules its removal one second
     * later and reloads the lists. Calls made while the overlay is up skip the overlay part, but
     * each still schedules another dismiss and reloads.
     */
    @Override
    protected void updateView(TripTabbarViewNotification type) {
        // Both checks stop the work once the fragment is detached, because getResources throws
        // when the fragment is not attached to an activity.
        if (getActivity() == null) return;
        if (!this.isAdded()) return;

        if (!displayHUD) {
            // Any earlier overlay is dismissed before the reference is replaced, so it is not left
            // on screen without a handle.
            if (hud!=null) {
                hud.dismiss();
            }
            hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getResources().getString(R.string.Updating))
                    .setDimAmount(0.5F)
                    .show();
            displayHUD = true;
        }

        scheduleDismiss();
        reloadTripMates();
    }

    /**
     * Registers the fragment with TripActivity so the activity can reach it for list updates, then
     * resolves the trip number and trip record. The cast requires the host to be a TripActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragment = this;

        //used to connect with fragment list-update calls from activity
        TripActivity tripActivity = (TripActivity) getActivity();
        tripActivity.mTripMatesFragment = this;

        tripNo = getArguments().getInt(TRIPNO);

        // A negative argument is replaced by the activity's own trip number.
        if (tripNo < 0){
            tripNo = ((TripActivity) getActivity()).getTripNo();
        }
        // The trip may be null here; loadTripMates repeats the lookup before sorting.
        trip = mModelLab.getTripByTripNo(tripNo);

    }

    /**
     * Builds the list, the invite sheet with its option listeners, the adapter and the broadcast
     * receiver. notifyMe is called here, and onResume calls it again only when the stopNotifyMe
     * flag is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        userProfile = UserProfile.get(getActivity()); //Annotation: get my own profile

        notifyMe(); //Annotation: set up observer to call update function in update view

        // The Facebook login callback is registered only if there is no token now; with a token,
        // the Facebook option opens the picker directly and no callback is involved.
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            initiateFacebookCallback();
        }

        GeneralUtility.logFlurry(getActivity(),"TripMates_Enter", tripNo, null);

        View v = inflater.inflate(R.layout.fragment_tripmates,container, false);

        //Annotation: dynamic for new model ones
        selfLayoutInflater = inflater;
        selfContainer = container;

        mRecyclerView = (RecyclerView)v.findViewById(R.id.tripmates_recycler_view);

        addMateButton = (ImageButton)v.findViewById(R.id.addMateButton);
        // Opens the invite sheet; taps within one second of the last accepted tap anywhere in the
        // fragment are ignored.
        addMateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                mBottomSheetDialog.show();
            }
        });

        // The sheet layout depends on whether the trip has a non-empty QR invite; a null trip gets
        // the plain layout, and only the QR variant is later searched for the invitemate_qr
        // option.
        View sheetView = null;
        if ((trip == null)||(trip.getQrInvite()==null)||(trip.getQrInvite().length()<=0)) { //no qr code
            sheetView = inflater.inflate(R.layout.layout_invitemate_option, container, false);
        } else {
            sheetView = inflater.inflate(R.layout.layout_invitemate_withqr_option, container, false);
        }
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(sheetView);

        // Facebook option: without a token it starts a login from parentActivity and leaves the
        // picker to the callback set up in initiateFacebookCallback; with a token it opens the
        // Facebook picker straight away.
        LinearLayout inviteOption = (LinearLayout)sheetView.findViewById(R.id.invitemate_facebook);
        inviteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                accessToken = AccessToken.getCurrentAccessToken();

                if (accessToken == null) {
                    LoginManager.getInstance().logInWithReadPermissions(parentActivity, Arrays.asList("public_profile", "user_friends", "email"));
                    GeneralUtility.logFlurry(getActivity(), "TripMate_GrantFBAccess", null, null);
                    mBottomSheetDialog.hide();
                } else {
                    GeneralUtility.logFlurry(getActivity(), "TripMate_AddFB", tripNo, null);
                    // Builds a semicolon-terminated list of joined invitee numbers, passed to the
                    // picker as the already added friends; joined mates numbered 5 and 9 give
                    // "5;9;". The same loop appears before each picker launch.
                    String alreadyAddedFriendNos = "";
                    for (TripMates friend : yesMates) { //already added friends
                        alreadyAddedFriendNos += friend.getInviteeNo();
                        alreadyAddedFriendNos += ";";
                    }
                    // Set before the launch so onActivityResult parses the result as Facebook
                    // entries of the form id::name.
                    inviteType = 2;
                    Intent intent = InviteTripMateActivity.newIntent(getActivity(), inviteType, alreadyAddedFriendNos);
                    startActivityForResult(intent, REQUEST_INVITEMATE);
                    mBottomSheetDialog.hide();
                }

            }
        });

        // App-friend option: opens the picker in mode 1, whose result is a list of friend numbers
        // handled by inviteSelectedVelvaNiaFriends.
        inviteOption = (LinearLayout)sheetView.findViewById(R.id.invitemate_triphuggers);
        inviteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                    return;
                }

                GeneralUtility.logFlurry(getActivity(), "TripMate_AddVelvaNia", tripNo, null);

                mLastClickTime = SystemClock.elapsedRealtime();

                String alreadyAddedFriendNos = "";
                for (TripMates friend : yesMates) { //already added friends
                    alreadyAddedFriendNos += friend.getInviteeNo();
                    alreadyAddedFriendNos += ";";
                }
                inviteType = 1;
                Intent intent = InviteTripMateActivity.newIntent(getActivity(), inviteType, alreadyAddedFriendNos);
                startActivityForResult(intent, REQUEST_INVITEMATE);
                mBottomSheetDialog.hide();
            }
        });


        // Address-book option: asks for READ_CONTACTS first if it is missing, and
        // onRequestPermissionsResult opens the picker when the grant comes back; with the
        // permission already held it opens the picker in mode 3 at once.
        inviteOption = (LinearLayout)sheetView.findViewById(R.id.invitemate_contact);
        inviteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 500 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                    return;
                }

                GeneralUtility.logFlurry(getActivity(), "TripMate_AddContact", tripNo, null);

                mLastClickTime = SystemClock.elapsedRealtime();

                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);

                } else {
                    String alreadyAddedFriendNos = "";
                    for (TripMates friend : yesMates) { //already added friends
                        alreadyAddedFriendNos += friend.getInviteeNo();
                        alreadyAddedFriendNos += ";";
                    }
                    inviteType = 3;
                    Intent intent = InviteTripMateActivity.newIntent(getActivity(), inviteType, alreadyAddedFriendNos);
                    startActivityForResult(intent, REQUEST_INVITEMATE);
                }
                // Runs in both branches, so the sheet also closes while the permission prompt is
                // on screen.
                mBottomSheetDialog.hide();

            }
        });

        // The QR option exists only in the QR layout, so it is wired only under the same condition
        // that chose that layout. It has no tap debounce and opens ShowQRCodeActivity without
        // expecting a result.
        if ((trip != null)&&(trip.getQrInvite()!=null)&&(trip.getQrInvite().length()>0)) { //QR code
            inviteOption = (LinearLayout) sheetView.findViewById(R.id.invitemate_qr);
            inviteOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ShowQRCodeActivity.newIntent(getActivity(), tripNo);
                    startActivity(intent);
                    mBottomSheetDialog.hide();
                }
            });
        }

        // Cancel only hides the sheet, which the add button can show again.
        inviteOption = (LinearLayout)sheetView.findViewById(R.id.inviteMate_cancel);
        inviteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.hide();
            }
        });

        // The adapter's constructor loads the lists straight away, so the first layout pass
        // already has rows.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TripMatesAdapter();
        mRecyclerView.setAdapter(mAdapter);

        this.tripType = mModelLab.getTripType(tripNo);

        // Unregisters any receiver left from an earlier view of this same fragment before
        // registering a new one, so a recreated view does not leave two receivers reloading the
        // list.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        // Local broadcasts with action UpdateTripMateNotification make the receiver call
        // reloadTripMates.
        receiver = new NewTripMateIntentReceiver();
        filter = new IntentFilter();
        filter.addAction("UpdateTripMateNotification");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);


        return v;
    }

    /**
     * onCreateView has already called notifyMe once; this repeats the subscription only when the
     * stopNotifyMe flag is set.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (stopNotifyMe) {
            notifyMe();
        }
    }

    /**
     * Logs the exit, unregisters the receiver, clears both static references so they no longer
     * keep the fragment and activity reachable, and removes the model observer before the base
     * teardown.
     */
    @Override
    public void onDestroy()
    {
        GeneralUtility.logFlurry(getActivity(),"TripMates_Exit", tripNo, null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        mFragment = null;
        parentActivity = null;

        stopNotifyMe(); //remove the observer

        super.onDestroy();
    }

    /**
     * Creates the callback manager and login callback once; a second call does nothing because
     * mCallbackManager is already set. On success it opens the Facebook picker in mode 2, the same
     * way the sheet option does when a token exists.
     */
    private void initiateFacebookCallback(){

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            LogUtils.debug("Success", "Login");
                            // Builds the same exclusion list from yesMates and starts the Facebook
                            // picker from a task handed to AsyncTask.execute rather than inline in
                            // the callback.
                            AsyncTask.execute(new Runnable() {
                                public void run() {
                                    GeneralUtility.logFlurry(getActivity(), "TripMate_AddFB", tripNo, null);
                                    String alreadyAddedFriendNos = "";
                                    for (TripMates friend : yesMates) { //already added friends
                                        alreadyAddedFriendNos += friend.getInviteeNo();
                                        alreadyAddedFriendNos += ";";
                                    }
                                    inviteType = 2;
                                    Intent intent = InviteTripMateActivity.newIntent(getActivity(), inviteType, alreadyAddedFriendNos);
                                    startActivityForResult(intent, REQUEST_INVITEMATE);

                                }
                            });
                        }

                        // Cancel and error only show a toast; the invite sheet was already hidden
                        // when the login started.
                        @Override
                        public void onCancel() {
                            Toast.makeText(getActivity(), "Login Cancel", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }


    /**
     * Posts a one-second delayed task that dismisses the overlay and clears displayHUD, which lets
     * the next updateView show a new overlay.
     */
    private void scheduleDismiss() {
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                // The dismiss is skipped once the fragment is detached, but displayHUD is reset in
                // both cases.
                if ((getActivity() != null) && TripMatesFragment.this.isAdded()) {
                    hud.dismiss();
                }
                displayHUD = false;
            }
        };

        handler.postDelayed(r, 1000);
    }


    /**
     * Clears all three sections before refilling them, because loadTripMates only appends; without
     * the clear, each reload would duplicate rows. Does nothing after detach.
     */
    public void reloadTripMates() {
        if (getActivity() == null) return;
        if (!this.isAdded()) return;

        yesMates.clear();
        noReplyMates.clear();
        requestToJoinMates.clear();

        loadTripMates();
        mAdapter.notifyDataSetChanged();

    }


    /**
     * Reads the trip's mate records from the model and sorts them: first the leader, then joined
     * mates, then unanswered invitations, then join requests that still have a pending message.
     * Records matching none of these, such as declined invitations or requests without a pending
     * message, stay out of the list. An empty result leaves all sections unchanged.
     */
    private void loadTripMates(){

        List<TripMates> trips = mModelLab.getTripMatesByTripNo(tripNo);

        if (trips.size() == 0) return;
        // The trip is fetched again if it was null at creation; if it is still missing or, after
        // this fetch, has no leader number, nothing is sorted.
        if (trip == null) {
            trip = mModelLab.getTripByTripNo(tripNo);
            if (trip == null) return;
            if (trip.getLeaderNo() == null) return;
        }

        for (TripMates mate : trips){
            LogUtils.debug(TAG, "loadTripMates() mateNo:" + mate.getMateNo());
            LogUtils.debug(TAG, "loadTripMates() name:" + mate.getInviteeName());
            LogUtils.debug(TAG, "loadTripMates() respond:" + mate.getRespond());
            LogUtils.debug(TAG, "loadTripMates() respondTimestamp:" + mate.getRespondTimestamp());
        }

        // Works on a copy so matched records can be removed as they are placed, and each later
        // pass only sees what earlier passes left. The leader pass skips records without an
        // invitee number and stops at the first match, so at most one leader row is placed first.
        ArrayList<TripMates> tempMates = new ArrayList<>();
        tempMates.addAll(trips);

        //Annotation: to get the leader and put the leader at the first in the list
        for (int i = 0; i < tempMates.size(); i++) {
            if (tempMates.get(i).getInviteeNo() == null) continue;
            if (tempMates.get(i).getInviteeNo().intValue() == trip.getLeaderNo().intValue()) {
                yesMates.add(tempMates.get(i));
                tempMates.remove(i);
                break;
            }
        }

        //Annotation: joined mates
        for (int i = 0; i < tempMates.size(); i++) {
            // Removing at i shifts the next record into slot i, so i is stepped back to examine
            // it; removing index 2 of [a,b,c,d] moves d to index 2, which the i-- makes the loop
            // revisit.
            if (tempMates.get(i).getRespond().intValue() == ModelConstants.TripMatesRespond_YES.intValue()) {
                yesMates.add(tempMates.get(i));
                tempMates.remove(i);
                i--;
            }
        }

        //Annotation: invited mates who have not responded yet
        for (int i = 0; i < tempMates.size(); i++) {
            // Unanswered means the response is neither YES nor NO and the record is not a join
            // request, so join requests are left for the last pass whatever their response.
            if ((tempMates.get(i).getRespond().intValue() != ModelConstants.TripMatesRespond_YES.intValue()) &&
                    (tempMates.get(i).getRespond().intValue() != ModelConstants.TripMatesRespond_NO.intValue()) &&
                    (tempMates.get(i).getMean().intValue() != ModelConstants.TripMatesInvitationMean_RequestToJoin.intValue())) {
                noReplyMates.add(tempMates.get(i));
                tempMates.remove(i);
                i--;
            }
        }

        //Annotation: requests to join
        for (int i = 0; i < tempMates.size(); i++) {
            if (tempMates.get(i).getMean().intValue() == ModelConstants.TripMatesInvitationMean_RequestToJoin.intValue()) {

                // A join request is listed only while a RequestToJoin message for this mate number
                // exists in the model; once that message is gone, the record stays out of the
                // list.
                List<Msg> msgList = mModelLab.getMsgWithMsgType(ModelConstants.MsgType_RequestToJoin, tempMates.get(i).getMateNo());

                if (msgList.size() > 0) { //only requests not decided yet will be handled
                    requestToJoinMates.add(tempMates.get(i));
                    tempMates.remove(i);
                    i--;
                }


            }
        }

    }


    /**
     * Ignores results that are not RESULT_OK. Otherwise the picker's semicolon-separated result is
     * split and routed by inviteType; with no type chosen yet, the default 0, the result goes to
     * the Facebook callback manager if one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String invitedFriendNos = InviteTripMateActivity.getInvitedFriends(data);

        // split drops trailing empty strings, so a result of "5;9;" yields the two entries "5" and
        // "9".
        if (inviteType == 1){
            inviteSelectedVelvaNiaFriends(invitedFriendNos.split(";"));
        } else if (inviteType == 2){
            inviteSelectedFBFriends(invitedFriendNos.split(";"));
        } else if (inviteType == 3){
            inviteSelectedContacts(invitedFriendNos.split(";"));
        } else {
            if (mCallbackManager!=null) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Decides what to do with one selected invitee by searching the current sections for the same
     * person, matched by user number, Facebook id or email depending on mean. Returns
     * TripMatesCheck_NotToAddNew if the person has joined, the result of checkMateInvitorHasMe for
     * an unanswered invitation, the existing mate number for a pending join request, and null when
     * a new record should be created. Results depend on the lists from the latest loadTripMates.
     */
    private Integer checkRedundantMates(String inviteeId, Integer mean) {
        if (mean.intValue() == ModelConstants.TripMatesInvitationMean_App.intValue()) {
            for (int i = 0; i < yesMates.size(); i++) {
                // App invitees are matched by user number, so inviteeId must parse as an integer
                // or parseInt throws.
                if (Integer.parseInt(inviteeId) == yesMates.get(i).getInviteeNo()) {
                    //to prevent from re-adding a friend who is already in TripMates
                    return TripMatesCheck_NotToAddNew; //Annotation: not to let further process to addorupdatetripmates
                }
            }
            // An unanswered invitation to the same person yields either that record's mate number
            // or -1; in both cases the callers create no new record.
            for (int i = 0; i < noReplyMates.size(); i++) {
                if (Integer.parseInt(inviteeId) == noReplyMates.get(i).getInviteeNo()) {
                    //to be accumulated invitors
                    //Annotation: -1: not to let further process to addorupdatetripmates or return Mate{i}.MateNo, to let happen. But make sure that Mate{i}.MateNo is added with me in its invitors
                    return checkMateInvitorHasMe(noReplyMates.get(i));
                }
            }
        } else if (mean.intValue() == ModelConstants.TripMatesInvitationMean_FB.intValue()) {
            for (int i = 0; i < yesMates.size(); i++) {
                // Facebook invitees are matched by Facebook id; joined mates without an id are
                // skipped before the comparison.
                if (yesMates.get(i).getInviteeFBId() != null)
                    if (inviteeId.equals(yesMates.get(i).getInviteeFBId())) {
                        //to prevent from re-adding a friend who is already in TripMates
                        return TripMatesCheck_NotToAddNew; //Annotation: not to let further process to addorupdatetripmates
                    }
            }
            for (int i = 0; i < noReplyMates.size(); i++) {
                if (inviteeId.equals(noReplyMates.get(i).getInviteeFBId())) {
                    //to be accumulated invitors
                    //Annotation: -1: not to let further process to addorupdatetripmates or return Mate{i}.MateNo, to let happen. But make sure that Mate{i}.MateNo is added with me in its invitors
                    return checkMateInvitorHasMe(noReplyMates.get(i));
                }
            }
        }
        else if (mean.intValue() == ModelConstants.TripMatesInvitationMean_AddrBook.intValue()) {
            // Address-book invitees are matched by email, which inviteContact takes from the first
            // address found for the contact.
            for (int i = 0; i < yesMates.size(); i++) {
                if (yesMates.get(i).getInviteeEmail()!=null)
                    if (inviteeId.equals(yesMates.get(i).getInviteeEmail())) {
                        //to prevent from re-adding a friend who is already in TripMates
                        return TripMatesCheck_NotToAddNew; //Annotation: not to let further process to addorupdatetripmates
                    }
            }
            for (int i = 0; i < noReplyMates.size(); i++) {
                if (inviteeId.equals(noReplyMates.get(i).getInviteeEmail())) {
                    //to be accumulated invitors
                    //Annotation: -1: not to let further process to addorupdatetripmates or return Mate{i}.MateNo, to let happen. But make sure that Mate{i}.MateNo is added with me in its invitors
                    return checkMateInvitorHasMe(noReplyMates.get(i));
                }
            }
        }
        else if (mean.intValue() == ModelConstants.TripMatesInvitationMean_RequestToJoin.intValue()) {
            // Join requests are matched by user number against requestToJoinMates only; a non-null
            // result tells the caller this person has already asked to join.
            for (int i = 0; i < requestToJoinMates.size(); i++) {
                if (Integer.parseInt(inviteeId) == requestToJoinMates.get(i).getInviteeNo()) {
                    //this guy already requested to join this trip, just return the mate record no, and make second invitors including me
                    return requestToJoinMates.get(i).getMateNo();
                }
            }
        }

        return null; //Annotation: let new mate record be added
    }

    /**
     * Splits the mate's invitor string on semicolons and looks for the current user's number:
     * invitors "12;34" with user 34 return the mate number, with user 56 return -1. Each piece
     * must parse as an integer.
     */
    private Integer checkMateInvitorHasMe(TripMates mate){
        String[] mateInvitors;

        String mateInvitor = mate.getInvitorNo();
        mateInvitors = mateInvitor.split(";");
        boolean invitorHasMe = false;
        for (String mateInvitorNo:mateInvitors){
            if (Integer.parseInt(mateInvitorNo) == myProfile.getUserNo()) {
                //Annotation: the guy who wants to be recommended would have been invited by me
                invitorHasMe = true;
                break;
            }
        }
        if (invitorHasMe) {
            return mate.getMateNo();
        }else {
            return -1; //Annotation: not to let further process to addorupdatetripmates
        }
    }

    /**
     * Handles the app-friend picker result, where each entry is a friend number. A friend with a
     * pending join request or a joined record is skipped; a friend with no record gets a new mate
     * record built from the local friend entry, saved and queued to the server. A friend with an
     * unanswered invitation gets nothing new. The notification and reload run once after the loop,
     * even if nothing was added.
     */
    private void inviteSelectedVelvaNiaFriends(String[] selectedFriends) {

        Integer existedMateNo;

        for (String selectedFriend:selectedFriends) {

            // Both checks run for every friend, and the join-request result takes precedence over
            // the app-invitation one.
            existedMateNo = checkRedundantMates(selectedFriend, ModelConstants.TripMatesInvitationMean_App);

            Integer existedMateNo3;
            existedMateNo3 = checkRedundantMates(selectedFriend, ModelConstants.TripMatesInvitationMean_RequestToJoin);

            if (existedMateNo3 != null) {

                mModelLab.getMsgWithMsgType(ModelConstants.MsgType_RequestToJoin, existedMateNo3);

                continue;
            }
            else if ((existedMateNo != null)&&(existedMateNo == TripMatesCheck_NotToAddNew)) {
                continue;
                //Annotation: to prevent from re-adding a friend who is already in TripMates
            }


            else if (existedMateNo == null) {
                TripMates mate = new TripMates();

                // The friend must exist in the local friend table; its name, Facebook id, user id,
                // photo and gender are copied onto the new record where present.
                Friends friend = mModelLab.getFriendByFriendNo(Integer.parseInt(selectedFriend));

                mate.setInviteeName(friend.getName());
                mate.setInviteeNo(Integer.parseInt(selectedFriend));
                if (friend.getFbId() != null) {
                    mate.setInviteeFBId(friend.getFbId());
                }
                mate.setInviteeEmail(friend.getUserId()); //Annotation: mainly for later inheritance
                if (friend.getPhoto() != null) {
                    mate.setInviteePhoto(friend.getPhoto());
                }

                if (friend.getGender() != null) {
                    mate.setInviteeGender(friend.getGender());
                }

                // The invitor field starts as the current user's number alone;
                // checkMateInvitorHasMe later splits this same field on semicolons.
                mate.setInvitorNo(myProfile.getUserNo().toString());
                mate.setTripId(trip.getTripId());
                mate.setTripNo(trip.getTripNo());

                mate.setInviteeQuestions("");

                // The new record's mate number comes from mUserProfile.getUid; later lookups by
                // mate number, the row taps and deleteMate all rely on it.
                int mateNo = mUserProfile.getUid();
                mate.setMateNo(mateNo);

                // Saved locally before queueing, so the reloadTripMates after the loop can already
                // show the invitee.
                mModelLab.addOrUpdateTripMates(mate);

                addMateServerQueue(mate);
            }

        }
        GeneralUtility.displaySimpleNotification(getActivity(), R.string.TripMate_Invite_AddNew, R.drawable.envelope); //notify users
        reloadTripMates();
    }


    /**
     * Handles the contact picker result, where each entry is a contacts _ID. For each contact
     * found it reads the display name, collects its email addresses, checks for a photo row, and
     * passes the first email and photo URI to inviteContact. Contacts that no longer exist are
     * skipped.
     */
    private void inviteSelectedContacts(String[] selectedFriends){

        ContentResolver cr = getActivity().getContentResolver();

        for (String selectContact:selectedFriends){
            String contactId = selectContact;

            // Get the contact's name
            String contactName = null;
            // Queries the Contacts table by _ID; a null cursor or zero rows skips the contact, and
            // the cursor is closed only when it is non-null.
            Cursor contactCurName = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, ContactsContract.Contacts._ID + "=?", new String[]{contactId}, null);
            if(contactCurName != null) {
                if(contactCurName.getCount()>0) {
                    contactCurName.moveToFirst();
                    contactName = contactCurName.getString(contactCurName.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // Get the contact's emails
                    List<ContactUserEmail> cntEmails = new ArrayList<ContactUserEmail>();
                    // contactId must be numeric for parseInt; the addresses are appended to
                    // cntEmails and only the first is used.
                    GeneralUtility.queryAllEmailAddressesFromContacts(getActivity(), Integer.parseInt(contactId), cntEmails);

                    // Get the contact's photo
                    Uri thumbUri = null;

                    // A photo URI is built only when a Data row of the Photo MIME type exists;
                    // exceptions in this block are caught, so a failed photo lookup does not stop
                    // the invite.
                    try {
                        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.CONTACT_ID
                                        + "=? AND "
                                        + ContactsContract.Data.MIMETYPE
                                        + "=?",
                                new String[]{contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);

                        if (cursor != null) {
                            if (!cursor.moveToFirst()) {
                                //Annotation: no photo
                            } else {
                                // The URI points at the contact's photo directory, so contact 42
                                // gives contacts/42/photo, which inviteContact reads as a bitmap.
                                Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                                thumbUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                                //Annotation: have photo
                            }
                            cursor.close();
                        }

                    } catch (Exception e) {
                    }
                    // A contact without any email passes a null email, which inviteContact
                    // rejects.
                    inviteContact(contactName, cntEmails.size() > 0 ? cntEmails.get(0).address : null, thumbUri);
                }
                contactCurName.close();
            }

        }

        GeneralUtility.displaySimpleNotification(getActivity(), R.string.TripMate_Invite_AddNew, R.drawable.envelope); //notify users
        reloadTripMates();

    }


    /**
     * Creates an address-book invitation for one email unless checkRedundantMates finds the person
     * among joined mates or pending invitations. The record is saved locally first; the contact
     * photo, if any, is then written to disk through BasicImageDownloader and the record is
     * updated with the file name in the save callback; the server queue call comes last.
     */
    private void inviteContact(String name, String email, Uri thumbUri){

        // Empty or null emails return before any lookup, so contacts without an email are not
        // invited.
        if ((email == null)||(email.length() <= 0)) return;

        Integer existedMateNo;
        existedMateNo = checkRedundantMates(email, ModelConstants.TripMatesInvitationMean_AddrBook);
        if ((existedMateNo != null)&&(existedMateNo == TripMatesCheck_NotToAddNew)) {
            return;
            //Annotation: to prevent from re-adding a friend who is already in TripMates
        }

        if (existedMateNo == null) {
            final TripMates mate = new TripMates();

            mate.setInvitorNo(myProfile.getUserNo().toString());
            mate.setInviteeName(name);

            mate.setInviteeEmail(email);
            mate.setMean(ModelConstants.TripMatesInvitationMean_AddrBook);

            mate.setTripId(trip.getTripId());
            mate.setTripNo(tripNo);

            mate.setInviteeQuestions("");

            int mateNo = mUserProfile.getUid();
            mate.setMateNo(mateNo);

            mModelLab.addOrUpdateTripMates(mate);

            // Reading the bitmap can throw IOException; it is printed and the invite goes on
            // without a photo.
            Uri imageUri = thumbUri;
            Bitmap bitmap = null;
            try {
                if (imageUri != null) {
                    bitmap = MediaStore.Images.Media.
                            getBitmap(getActivity().getContentResolver(), imageUri);
                }else{
                    LogUtils.debug("No Image Thumb", "--------------");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (bitmap!=null) {

                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                // The file name is the email plus the current milliseconds. CompressFormat.JPEG
                // lower-cased gives the "jpeg" extension. The file lives under
                // filesDir/velvania.
                final String phothName = email + System.currentTimeMillis();
                final File newPhoto = new File(getActivity().getFilesDir()+File.separator+"velvania"
                        +File.separator+phothName +"."+ compressFormat.name().toLowerCase());

                // writeToDisk reports through the listener; only onBitmapSaved changes the record,
                // and a save error leaves it without a photo.
                BasicImageDownloader.writeToDisk(newPhoto, bitmap, new BasicImageDownloader.OnBitmapSaveListener() {
                    @Override
                    public void onBitmapSaved() {
                        LogUtils.debug(TAG, phothName + " saved!" );
                        //Annotation: to add photo
                        mate.setInviteePhoto(phothName+".jpeg");
                        mModelLab.updateTripMates(mate);
                    }

                    @Override
                    public void onBitmapSaveError(BasicImageDownloader.ImageError error) {

                    }
                }, compressFormat, true);

            }

            //Annotation: to add a new + email in databank and server
            addMateServerQueue(mate);

        }

    }

    /**
     * Handles the Facebook picker result, where each entry is "id::name". Entries whose id matches
     * a joined or unanswered mate create nothing; the others become new Facebook invitations,
     * saved locally and queued. A notification and reload follow the loop.
     */
    private void inviteSelectedFBFriends(String[] selectedFriends) {

        Integer existedMateNo;

        for (String selectedFriendData:selectedFriends) {

            // For "1234::Ann" the id is friendData[0] and the name friendData[1].
            String[] friendData = selectedFriendData.split("::");

            existedMateNo = checkRedundantMates(friendData[0], ModelConstants.TripMatesInvitationMean_FB);

            if ((existedMateNo != null)&&(existedMateNo == TripMatesCheck_NotToAddNew)) {
                continue;
                //Annotation: to prevent from re-adding a friend who is already in TripMates
            }

            if (existedMateNo == null) {
                TripMates mate = new TripMates();

                String inviteeId = friendData[0];
                String profilePhotoPath =
                        "http://graph.facebook.com/" + inviteeId + "/picture?height=200&width=200";

                mate.setInviteeName(friendData[1]);
                mate.setInviteeFBId(friendData[0]);

                mate.setInvitorNo(myProfile.getUserNo().toString());
                mate.setMean(ModelConstants.TripMatesInvitationMean_FB);

                mate.setTripId(trip.getTripId());
                mate.setTripNo(tripNo);

                mate.setInviteeQuestions("");

                int mateNo = mUserProfile.getUid();
                mate.setMateNo(mateNo);

                mModelLab.addOrUpdateTripMates(mate);

                addMateServerQueue(mate);
            }
        }

        GeneralUtility.displaySimpleNotification(getActivity(), R.string.TripMate_Invite_AddNew, R.drawable.envelope); //notify users
        reloadTripMates();

        return;

    }

    /**
     * Queues one new mate for the server through ServerComm: the selector "inviteNewMate:" and the
     * trip number go in a bundle alongside the mate record.
     */
    private void addMateServerQueue(TripMates mate){

        Bundle args = new Bundle();

        args.putString("selector", "inviteNewMate:");
        args.putInt("tripNo", tripNo);

        ServerComm.get(getActivity()).saveDataDBRecAndSend(args, mate);
    }

    /**
     * Lays out up to three sections, each under a header row, over the fragment's lists.
     * getItemCount, getItemViewType and onBindViewHolder share the position arithmetic and must
     * stay in step. With 2 joined, 1 unanswered and 1 request the rows are: 0 joined header, 1
     * leader, 2 mate, 3 unanswered header, 4 unanswered mate, 5 request header, 6 request mate.
     */
    public class TripMatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View types returned by getItemViewType and switched on in onCreateViewHolder; the leader
         * type only changes the layout, and both mate types use TripMateViewHolder.
         */
        public static final int headerCell = 1;
        public static final int tripmateCell = 2;
        public static final int tripleaderCell = 3;

        /**
         * Header row showing a section title; it inflates the place-search header layout.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView headerTitle;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
            }

            public void bindData(String str){
                headerTitle.setText(str);
            }

        }

        /**
         * Row for one mate record. It keeps only the mate number, and each tap looks the record up
         * again in the model, so dialogs act on the stored data rather than on the bound object.
         */
        public class TripMateViewHolder extends RecyclerView.ViewHolder {

            private TextView mateName;
            private ImageView matePhoto;

            private LinearLayout bottomMenu;
            private SwipeLayout swipeLayout;
            private TextView menu1;
            /**
             * Mate number of the record last bound, set in bindData and read by both tap
             * listeners.
             */
            private Integer holdMateNo;

            public TripMateViewHolder(View itemView) {
                super(itemView);

                mateName = (TextView) itemView.findViewById(R.id.mateName);

                matePhoto = (ImageView)itemView.findViewById(R.id.matePhoto);

                // A photo tap opens the invitee's profile directly, bypassing the option dialogs
                // used for a row tap.
                matePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // mis-clicking prevention, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        TripMates mate = mModelLab.getTripMateByMateNo(holdMateNo);

                        GeneralUtility.showUserProfile(getActivity(), mFragment, mate.getInviteeNo());
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // mis-clicking prevention, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();


                        TripMates mate = mModelLab.getTripMateByMateNo(holdMateNo);

                        // tripMateCount returns a list, and only its size is used below.
                        List<TripMates> mates = mModelLab.tripMateCount(tripNo);

                        // Leadership is read from the trip's leader number, so it changes as soon
                        // as changeLedaer stores a new leader.
                        if (userProfile.getUserNo().intValue() == trip.getLeaderNo().intValue()) {

                            // When the count is one, the own-row and joined-mate cases are not
                            // checked: only a pending request versus profile and remove is chosen.
                            if (mates.size() == 1) { //only leader/myself
                                if ((mate.getMean() == ModelConstants.TripMatesInvitationMean_RequestToJoin) && (mate.getRespond() != ModelConstants.TripMatesRespond_YES)) {
                                    showSignupOptionsDialog(mate);
                                } else {
                                    showUserProfileRemoveTripDialog(mate);
                                }

                            } else {
                                if (mate.getInviteeNo().intValue() == userProfile.getUserNo().intValue()) {
                                    showUserProfileDialog(mate);  
                                } else if ((mate.getMean() == ModelConstants.TripMatesInvitationMean_RequestToJoin) && (mate.getRespond() != ModelConstants.TripMatesRespond_YES)) {
                                    showSignupOptionsDialog(mate);
                                } else {
                                     if (mate.getRespond() == ModelConstants.TripMatesRespond_YES) {
                                        showLeaderOptionsDialog(mate);
                                    } else {
                                        showUserProfileRemoveTripDialog(mate);
                                    }
                                }
                            }
                        } else { //leader not me; check whether I am joined
                            if (mate.getInviteeNo().intValue() == userProfile.getUserNo().intValue()) {
                                showUserProfileRemoveTripDialog(mate);
                            } else {
                                showUserProfileDialog(mate);
                            }

                        }

                    }
                });

                bottomMenu = (LinearLayout)itemView.findViewById(R.id.bottom_menu);

                // menu
                swipeLayout = (SwipeLayout)itemView.findViewById(R.id.swipeLayout);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                menu1 = (TextView) itemView.findViewById(R.id.menu1);

                swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // mis-clicking prevention, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                    }
                });

                // 添加左右两个拖拽方式
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_menu));
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, null);

                // 注册滑动事件, 当 view 被swipe的关键
                swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    // The add button is hidden from the moment a row starts opening until that row
                    // has closed again.
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        LogUtils.debug(TAG, "onStartOpen");
                        addMateButton.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        LogUtils.debug(TAG, "onOpen");
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                        LogUtils.debug(TAG, "onStartClose");

                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                        LogUtils.debug(TAG, "onClose");
                        addMateButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                        LogUtils.debug(TAG, "onUpdate");
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                        LogUtils.debug(TAG, "onHandRelease");
                    }
                });


            }

            /**
             * Fills name and photo, remembers the mate number for the tap listeners, and sets the
             * swipe state. The current user's row shows their own stored photo instead of the
             * record's photo path.
             */
            public void bindData(TripMates mate){
                mateName.setText(mate.getInviteeName());

                if (mate.getInviteeNo().intValue() == userProfile.getUserNo().intValue()) {
                    GeneralUtility.setMyUserPhotoToImageView(getActivity(), matePhoto);
                } else {
                    GeneralUtility.setUserPhotoToImageView(getActivity(), mate.getInviteePhotoPath(), matePhoto);
                }

                holdMateNo = mate.getMateNo();

                if (tripType == ModelConstants.TripTypeMyLedTrip) {
                    if (mate.getMean().intValue() == ModelConstants.TripMatesInvitationMean_RequestToJoin.intValue()) {
                        swipeLayout.setSwipeEnabled(false);
                    } else {
                        swipeLayout.setSwipeEnabled(false);
                    }

                } else {
                    if (userProfile.getUserNo().intValue() == mate.getInviteeNo().intValue()) {
                        swipeLayout.setSwipeEnabled(false);
                    } else {
                        swipeLayout.setSwipeEnabled(false);
                    }

                }
            }
        }

        /**
         * Loads the lists on construction without clearing them; reloadTripMates is the path that
         * clears before loading.
         */
        public TripMatesAdapter(){

            loadTripMates();

        }

        /**
         * Inflates the header, mate or leader layout for the view type; any other type returns
         * null, and getItemViewType returns only these three.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            TripMateViewHolder vh = null;

            switch (viewType)
            {
                case headerCell:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_header, parent, false);
                    HeaderViewHolder headervh = new HeaderViewHolder(view);
                    return headervh;

                case tripmateCell:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mate, parent, false);
                    vh = new TripMateViewHolder(view);
                    return vh;

                case tripleaderCell:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_mate_leader, parent, false);
                    vh = new TripMateViewHolder(view);
                    return vh;


            }

            return null;
        }

        /**
         * Maps a position to a header title or a mate using the same offsets as getItemCount: one
         * header before each non-empty section, with the joined header at position 0 even when no
         * one has joined.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                HeaderViewHolder viewHolder = (HeaderViewHolder)holder;
                String str = getString(R.string.Mate_JoinedMates);
                viewHolder.bindData(str);
            } else {
                // Positions 1 to yesMates.size() are joined mates, read at index position - 1.
                if (position < yesMates.size()+1) {
                    TripMates mate = yesMates.get(position - 1);
                    TripMateViewHolder viewHolder = (TripMateViewHolder) holder;
                    viewHolder.bindData(mate);
                } else {
                    if (noReplyMates.size() > 0) {
                        if (position == yesMates.size()+1) {
                            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                            String str = getString(R.string.Mate_HAVENTRESPONDED);
                            viewHolder.bindData(str);
                        } else {
                            if ((position > yesMates.size()+1) && (position < yesMates.size()+noReplyMates.size()+2)) {
                                // Unanswered rows start after the joined rows and the second
                                // header: with 2 joined mates, position 4 gives index 4 - 2 - 2 =
                                // 0.
                                int noReplyPos = position - yesMates.size() - 2;
                                TripMates mate = noReplyMates.get(noReplyPos);
                                TripMateViewHolder viewHolder = (TripMateViewHolder) holder;
                                viewHolder.bindData(mate);
                            } else {
                                if (requestToJoinMates.size() > 0) {
                                    if (position == yesMates.size()+noReplyMates.size()+2) {
                                        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                                        String str = getString(R.string.Mate_REQUESTEDTOJOIN);
                                        viewHolder.bindData(str);
                                    } else {
                                        // Three headers precede request rows when both other
                                        // sections are shown: with 2 joined and 1 unanswered,
                                        // position 6 gives 6 - 2 - 1 - 3 = 0.
                                        int requestPos = position - yesMates.size() - noReplyMates.size() - 3;
                                        TripMates mate = requestToJoinMates.get(requestPos);
                                        TripMateViewHolder viewHolder = (TripMateViewHolder) holder;
                                        viewHolder.bindData(mate);
                                    }
                                }
                            }
                        }
                    } else {
                        if (position == yesMates.size()+1) {
                            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                            String str = getString(R.string.Mate_REQUESTEDTOJOIN);
                            viewHolder.bindData(str);
                        } else {
                            // With no unanswered section only two headers come first: with 2
                            // joined mates, position 4 gives 4 - 2 - 2 = 0.
                            int requestPos = position - yesMates.size() - 2;
                            TripMates mate = requestToJoinMates.get(requestPos);
                            TripMateViewHolder viewHolder = (TripMateViewHolder) holder;
                            viewHolder.bindData(mate);
                        }
                    }

                }
            }
        }

        /**
         * Counts one header per shown section plus the rows: the joined header always, the others
         * only when their list is non-empty. For example, 2 joined, 0 unanswered and 3 requests
         * give 2 + 2 + 3 = 7.
         */
        @Override
        public int getItemCount() {
            if (noReplyMates.size() > 0) {
                if (requestToJoinMates.size() > 0) {
                    return yesMates.size() + 3 + noReplyMates.size() + requestToJoinMates.size();
                }
                return yesMates.size() + 2 + noReplyMates.size();
            }
            if (requestToJoinMates.size() > 0) {
                return yesMates.size() + 2 + requestToJoinMates.size();
            }
            return yesMates.size() + 1;
        }


        /**
         * Position 0 is the joined header and position 1 uses the leader layout, matching
         * loadTripMates placing the leader first; the remaining positions follow the same section
         * offsets as onBindViewHolder.
         */
        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return headerCell;

            } else {
                if (position == 1) {
                    return tripleaderCell;
                } else {
                    if (position < yesMates.size() + 1) {
                        return tripmateCell;
                    } else {
                        if (noReplyMates.size() > 0) {
                            if (position == yesMates.size() + 1) {
                                return headerCell;
                            } else {
                                if ((position > yesMates.size() + 1) && (position < yesMates.size() + noReplyMates.size() + 2)) {
                                    return tripmateCell;
                                } else {
                                    if (requestToJoinMates.size() > 0) {
                                        if (position == yesMates.size() + noReplyMates.size() + 2) {
                                            return headerCell;
                                        }
                                        return tripmateCell;
                                    }
                                }
                            }
                        } else {
                            if (position == yesMates.size() + 1) {
                                return headerCell;
                            } else {
                                return tripmateCell;
                            }

                        }
                    }
                }
            }
            return tripmateCell;
        }
    }

    /**
     * Profile-only sheet with a profile entry and cancel. It replaces optionDialog and inflates
     * into the container saved in onCreateView.
     */
    private void showUserProfileDialog(TripMates mate) {

        View sheetView = selfLayoutInflater.inflate(R.layout.layout_mate_showprofile, selfContainer, false);

        optionDialog = new BottomSheetDialog(getActivity());

        optionDialog.setContentView(sheetView);

        TextView mateName = (TextView)sheetView.findViewById(R.id.mateName);
        mateName.setText(mate.getInviteeName());

        LinearLayout sheetOption = (LinearLayout)sheetView.findViewById(R.id.showProfileLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The mate number is added to the logged parameters only when present, so the
                // event is still logged for records without an invitee number.
                Map<String, String> params = new HashMap<String, String>() ;
                if ((mate!=null)&&(mate.getInviteeNo()!=null))
                    params.put("mateNo", mate.getInviteeNo().toString());
                GeneralUtility.logFlurry(getActivity(),"TripMate_ShowUserProfile", tripNo, params);
                GeneralUtility.showUserProfile(getActivity(), mFragment, mate.getInviteeNo());

                optionDialog.hide();
            }
        });

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.cancelLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                optionDialog.hide();
            }
        });


        optionDialog.show();


    }


    /**
     * Sheet with profile, remove and cancel. Remove dismisses the sheet first and then asks for
     * confirmation in deleteMate; it serves both for removing someone else and for leaving the
     * trip from one's own row.
     */
    private void showUserProfileRemoveTripDialog(TripMates mate) {

        View sheetView = selfLayoutInflater.inflate(R.layout.layout_mate_showprofileremovetrip, selfContainer, false);

        optionDialog = new BottomSheetDialog(getActivity());

        optionDialog.setContentView(sheetView);

        TextView mateName = (TextView)sheetView.findViewById(R.id.mateName);
        mateName.setText(mate.getInviteeName());

        LinearLayout sheetOption = (LinearLayout)sheetView.findViewById(R.id.showProfileLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Map<String, String> params = new HashMap<String, String>() ;
                if ((mate!=null)&&(mate.getInviteeNo()!=null))
                    params.put("mateNo", mate.getInviteeNo().toString());
                GeneralUtility.logFlurry(getActivity(),"TripMate_ShowUserProfile", tripNo, params);
                GeneralUtility.showUserProfile(getActivity(), mFragment, mate.getInviteeNo());

                optionDialog.dismiss();
            }
        });

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.removeTripLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                optionDialog.dismiss();

                deleteMate(mate);
            }
        });

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.cancelLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }


    private void showLeaderOptionsDialog(TripMates mate) {

        View sheetView = selfLayoutInflater.inflate(R.layout.layout_mate_leaderoption, selfContainer, false);

        optionDialog = new BottomSheetDialog(getActivity());

        optionDialog.setContentView(sheetView);

        TextView mateName = (TextView)sheetView.findViewById(R.id.mateName);
        mateName.setText(mate.getInviteeName());

        LinearLayout sheetOption = (LinearLayout)sheetView.findViewById(R.id.showProfileLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Map<String, String> params = new HashMap<String, String>() ;
                if ((mate!=null)&&(mate.getInviteeNo()!=null))
                    params.put("mateNo", mate.getInviteeNo().toString());
                GeneralUtility.logFlurry(getActivity(),"TripMate_ShowUserProfile", tripNo, params);
                GeneralUtility.showUserProfile(getActivity(), mFragment, mate.getInviteeNo());

                optionDialog.dismiss();
            }
        });

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.assignLeaderLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Map<String, String> params = new HashMap<String, String>() ;
                if ((mate!=null)&&(mate.getInviteeNo()!=null))
                    params.put("mateNo", mate.getInviteeNo().toString());
                GeneralUtility.logFlurry(getActivity(),"TripMate_AssignLeader", tripNo, params);
                // changeLedaer shows its own confirm dialog, so this sheet is dismissed right
                // after that dialog opens.
                changeLedaer(mate);

                optionDialog.dismiss();
            }
        });

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.removeTripLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                optionDialog.dismiss();

                deleteMate(mate);
            }
        });

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.cancelLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    /**
     * Sheet for a pending join request. It takes the first RequestToJoin message for this mate
     * number; accept and decline are wired to that message, and with no message their texts turn
     * gray and tapping them does nothing.
     */
    private void showSignupOptionsDialog(TripMates mate) {

        View sheetView = selfLayoutInflater.inflate(R.layout.layout_mate_signupoption, selfContainer, false);

        optionDialog = new BottomSheetDialog(getActivity());

        optionDialog.setContentView(sheetView);

        final TextView acceptText = (TextView)sheetView.findViewById(R.id.acceptText);
        final TextView declineText = (TextView)sheetView.findViewById(R.id.declineText);

        TextView mateName = (TextView)sheetView.findViewById(R.id.mateName);
        mateName.setText(mate.getInviteeName());

        Msg msg = null;

        List<Msg> msgs = mModelLab.getMsgWithMsgType(ModelConstants.MsgType_RequestToJoin, mate.getMateNo());

        if (msgs.size() > 0) {
            msg = msgs.get(0);
        }

        LinearLayout sheetOption = (LinearLayout)sheetView.findViewById(R.id.showProfileLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Map<String, String> params = new HashMap<String, String>() ;
                if ((mate!=null)&&(mate.getInviteeNo()!=null))
                    params.put("mateNo", mate.getInviteeNo().toString());
                GeneralUtility.logFlurry(getActivity(),"TripMate_ShowUserProfile", tripNo, params);
                GeneralUtility.showUserProfile(getActivity(), mFragment, mate.getInviteeNo());

                optionDialog.dismiss();
            }
        });

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.acceptLayout);
        if (msg!=null) {
            final Msg signUpMsg = msg;
            sheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    Map<String, String> params = new HashMap<String, String>();
                    if ((mate != null) && (mate.getInviteeNo() != null))
                        params.put("mateNo", mate.getInviteeNo().toString());
                    GeneralUtility.logFlurry(getActivity(), "TripMate_AcceptJoinRequest", tripNo, params);
                    // Accepting goes through GeneralUtility.acceptInvitation with the message, and
                    // the reload right after re-sorts the sections from the model.
                    GeneralUtility.acceptInvitation(getActivity(), signUpMsg);

                    optionDialog.dismiss();
                    reloadTripMates();


                }
            });
        }else {
            acceptText.setTextColor(Color.GRAY);
        }

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.declineLayout);
        if (msg!=null) {
            final Msg signUpMsg = msg;
            sheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    Map<String, String> params = new HashMap<String, String>();
                    if ((mate != null) && (mate.getInviteeNo() != null))
                        params.put("mateNo", mate.getInviteeNo().toString());
                    GeneralUtility.logFlurry(getActivity(), "TripMate_DenyJoinRequest", tripNo, params);
                    // Declining mirrors accepting, and the reload afterwards rebuilds the sections
                    // from the model.
                    GeneralUtility.declineInvitation(getActivity(), signUpMsg);

                    optionDialog.dismiss();

                    reloadTripMates();
                }
            });
        } else {
            declineText.setTextColor(Color.GRAY);
        }

        sheetOption = (LinearLayout)sheetView.findViewById(R.id.cancelLayout);
        sheetOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                optionDialog.dismiss();
            }
        });

        optionDialog.show();

    }

    /**
     * Reports to the hosting activity that the trip changed under the extra
     * com.velvania.velvania.updatetrip_result; parentActivity must still be set, which holds until
     * onDestroy.
     */
    private void setUpdateTripResult(boolean updated){

        Intent data = new Intent();
        data.putExtra("com.velvania.velvania.updatetrip_result", updated);
        parentActivity.setResult(Activity.RESULT_OK, data);

    }


    /**
     * Asks for confirmation and then, only when the device is connected, sends a change-leader
     * request carrying my user number, digest, the trip number and the new leader's user number.
     * Offline, OK does nothing. The local trip gets the new leader only after a response whose
     * success field is non-null, and then the list is reloaded.
     */
    private void changeLedaer(final TripMates selectedMate){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.Leader_ASKCONFIRMATION, selectedMate.getInviteeName()))
                .setTitle(null);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (Reachability.get(getActivity()).isConnected()) {

                    ChangeLeaderRequest changeLeaderRequest = new ChangeLeaderRequest(userProfile.getUserNo(), userProfile.getDigest(), tripNo, selectedMate.getInviteeNo());
                    Gson gson = new GsonBuilder().setLenient().create();
                    // A Retrofit client is built per request: base URL from
                    // BuildConfig.SERVER_URL, the string converter registered before the lenient
                    // Gson converter, and an RxJava 2 call adapter.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BuildConfig.SERVER_URL)
                            .addConverterFactory(StringConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();

                    // The call goes through RetryWithDelay built with 5 and 2000, runs on the io
                    // scheduler and delivers results on the main thread.
                    retrofit.create(NetworkService.class)
                            .changeTripLeader(changeLeaderRequest)
                            .retryWhen(new RetryWithDelay(5, 2000))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<GeneralResponse>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(GeneralResponse response) {
                                    // The response can arrive after the fragment has gone, so both
                                    // checks keep it from touching the trip and the adapter.
                                    if (getActivity() == null) return;
                                    if (!TripMatesFragment.this.isAdded()) return;

                                    if (response.success != null) {

                                        trip.setLeaderNo(selectedMate.getInviteeNo());
                                        mModelLab.updateTrip(trip);

                                        reloadTripMates();
                                    }
                                }

                                // Errors and completion are ignored, leaving the list and the
                                // stored leader as they were.
                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Confirms and deletes one mate record, with different confirm text when the record is my own.
     * On confirm a deleteTripMateRec request is queued; then either the other person's record is
     * removed from its section and the model, or, for my own record, the trip is marked as
     * modifying, deleted locally and the activity closed with an updated result.
     */
    private void deleteMate(final TripMates selectedMate) {

        GeneralUtility.logFlurry(getActivity(),"SearchPlace_DeleteMate_Hit", tripNo, null);

        String msg;
        String title;

        if (selectedMate.getInviteeNo().intValue() == userProfile.getUserNo().intValue()) {
            msg = getResources().getString(R.string.TripMate_DeleteMyselfConfirmMsg, trip.getTripName());
            title = getResources().getString(R.string.TripMate_DeleteMyselfTitle);
        } else {
            msg = getResources().getString(R.string.TripMate_DeleteConfirmMsg, selectedMate.getInviteeName(), trip.getTripName());
            title = getResources().getString(R.string.TripMate_DeleteMate);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg)
                .setTitle(title);

        builder.setPositiveButton(R.string.Mate_Delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                GeneralUtility.logFlurry(getActivity(),"SearchPlace_DeleteMate", tripNo, null);
                // The payload carries my user number, the mate record number, the removed user's
                // number, the trip's leader number and the trip number; putInt unboxes each
                // Integer, so none of them may be null.
                Bundle data = new Bundle();
                data.putInt("userNo", userProfile.getUserNo()); //Annotation: for use of auth
                data.putInt("deleteMateRecNo", selectedMate.getMateNo()); //Annotation: from mates
                data.putInt("deleteUserNo", selectedMate.getInviteeNo()); //Annotation: from trips
                data.putInt("tripLeaderNo", trip.getLeaderNo()); //Annotation: from trips
                data.putInt("tripNo", trip.getTripNo());

                Bundle args = new Bundle();
                args.putString("selector", "deleteTripMateRec:");
                args.putBundle("data", data);
                args.putInt("tripNo", tripNo);
                // saveDataAndSend receives the selector and the nested data bundle; the queue call
                // is made before the local lists and model change.
                ServerComm.get(getActivity()).saveDataAndSend(args);


                if (selectedMate.getInviteeNo().intValue() != userProfile.getUserNo().intValue()) {
                    //Annotation: delete the guy but not me
                    Boolean found = false;
                    // Removes the record from the first section holding its mate number; each
                    // search stops at its first hit, and found skips the later lists.
                    for (int i = 0; i < yesMates.size(); i++) {
                        if (yesMates.get(i).getMateNo().intValue() == selectedMate.getMateNo().intValue()) {
                            yesMates.remove(i);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        for (int i = 0; i < noReplyMates.size(); i++) {
                            if (noReplyMates.get(i).getMateNo().intValue() == selectedMate.getMateNo().intValue()) {
                                noReplyMates.remove(i);
                                found = true;
                                break;
                            }
                        }
                    }

                    if (!found) {
                        for (int i = 0; i < requestToJoinMates.size(); i++) {
                            if (requestToJoinMates.get(i).getMateNo().intValue() == selectedMate.getMateNo().intValue()) {
                                requestToJoinMates.remove(i);
                                found = true;
                                break;
                            }
                        }
                    }

                    // The model row is deleted even when no section held the record, and
                    // notifyDataSetChanged redraws the trimmed lists without a full reload.
                    mModelLab.deleteTripMate(selectedMate);
                    mAdapter.notifyDataSetChanged();
                } else {
                    //Annotation: delete myself, so quit this trip

                    String items = userProfile.getModifyingTrips();
                    // Appends this trip number to the comma-separated modifying-trips list: ""
                    // becomes "42", and "17" becomes "17,42".
                    if (items.equals("")) {
                        userProfile.setModifyingTrips(trip.getTripNo().toString());
                    } else {
                        String newItems = items.concat(",").concat(trip.getTripNo().toString());
                        userProfile.setModifyingTrips(newItems);
                    }

                    // After the local delete, the result flag tells the host activity the trip
                    // changed and the activity is closed.
                    mModelLab.deleteTripInMyProfileAndTrips(trip.getTripNo());

                    setUpdateTripResult(true);

                    getActivity().finish();
                }

            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only the contacts prompt is handled. On grant, the contact picker opens in mode 3 with the
     * same exclusion list as the sheet option; on denial or an empty result array nothing happens
     * and the sheet stays hidden.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, open the contact picker
                    String alreadyAddedFriendNos = "";
                    for (TripMates friend : yesMates) { //already added friends
                        alreadyAddedFriendNos += friend.getInviteeNo();
                        alreadyAddedFriendNos += ";";
                    }
                    inviteType = 3;
                    Intent intent = InviteTripMateActivity.newIntent(getActivity(), inviteType, alreadyAddedFriendNos);
                    startActivityForResult(intent, REQUEST_INVITEMATE);


                }
                return;
            }
        }
    }


    /**
     * Receiver and filter are kept so onCreateView can unregister the previous receiver and
     * onDestroy the current one.
     */
    private NewTripMateIntentReceiver receiver;
    private IntentFilter filter;

    /**
     * Reloads the whole list for any broadcast delivered to it; the only action registered for it
     * is UpdateTripMateNotification.
     */
    class NewTripMateIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            reloadTripMates();
        }

    }


}
