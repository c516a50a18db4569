/*
 * Runs one form screen that creates a new trip, edits an existing trip's profile, or starts a new
 * trip copied from an existing one, depending on the profile type passed to create. onCreateView
 * wires the controls and then fills the form from the stored trip in edit and copy modes. The save
 * button reads the form back, writes trips, mates, places and events through ModelLab, queues the
 * server side through ServerComm, sets the activity result and finishes the activity. The QR
 * invite switch and the share-link button call the server directly with Retrofit and RxJava, and
 * update the stored trip when the call succeeds. Fields such as tripPrivacy, shareUri,
 * shareUriStatus and firstLaunch carry state between these handlers, and a local broadcast
 * receiver keeps tripNo and originalTrip in step when a trip number is reassigned.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.AllowQRCodeInviteRequest;
import com.velvania.velvania.model.network.AllowQRCodeInviteResponse;
import com.velvania.velvania.model.network.RequestURLRequest;
import com.velvania.velvania.model.network.RequestURLResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.NewTripWizardDataHelper;
import com.velvania.velvania.utils.PhotoUtility;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The fragment is itself the click listener for the two date fields, hooked up in
 * setDateTimeField, so onClick only has to tell startDate from endDate by identity.
 */
public class NewTripFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "NewTripFragment";
    /**
     * Argument keys written by create and read back in onCreate; the three public ints below are
     * the values stored under the profile-type key.
     */
    private static String TRIPPROFILE_TYPE = "tripProfileType";
    private static String TRIPNO = "tripNo";
    /**
     * Profile modes: NEWTRIP starts from an empty form, TRIPPROFILE edits the stored trip tripNo,
     * and COPYTRIP builds a new trip from tripNo's places and events; any other value falls into
     * the copy branch of the save handler.
     */
    public static int NEWTRIP = 1;
    public static int TRIPPROFILE = 2;
    public static int COPYTRIP = 3;

    private ImageView tripCoverPhoto;
    private ImageView cameraPhoto;
    private TextView photoHint;
    private EditText tripTitle;
    EditText startDate;
    EditText endDate;
    /**
     * Dates behind the two pickers. After a pick they hold noon GMT on the chosen day, but the
     * values that get saved are parsed from the text fields, not read from these fields.
     */
    private Date startDateTime;
    private Date endDateTime;
    /**
     * Lower bound for the end-date picker: today, from onCreateView, until a start date is picked;
     * after that it is the picked start day.
     */
    private Date minDate;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private RadioButton distanceKM;
    private RadioButton distanceMile;

    private EditText tripNote;
    private TextView privacyButton;
    private BottomSheetDialog mBottomSheetDialog;
    private TextView singupSwitchLabel;
    private Switch signupSwitch;
    private Switch coeditSwitch;

    private TextView showQRTitle;
    private Switch showQRSwitch;
    private TextView shareUriTitle;
    private TextView shareUriButton;

    private View separatorView4;
    private Button createTripButton;

    private SimpleDateFormat dateFormatter;
    private MyProfile myProfile;
    private UserProfile userProfile;
    Trips originalTrip;
    private String defaultTripCover;
    /**
     * Cover photo state, read by reloadTripPhoto and the save handler. This class sets only
     * newTripPhotoName, inside reloadTripPhoto, so newTripPhoto and newTripPhotoUri must be set on
     * this instance before reloadTripPhoto is called.
     */
    public boolean newTripPhoto = false;
    public String newTripPhotoName;
    public Uri newTripPhotoUri;

    private int tripProfileType;
    private Integer tripNo;
    /**
     * Privacy level saved with the trip. It starts at 5 and is replaced by a privacy option, the
     * sign-up switch, the requestURL confirmation or renderTripInfo.
     */
    private int tripPrivacy = 5;
    /**
     * Share link used by the share button. It is loaded from the trip in renderTripInfo, cleared
     * when the Friends or TripMate option is chosen, and set from a successful link request.
     */
    private String shareUri = null;
    private ModelLab modelLab;
    private ConstraintLayout constraintLayout;

    // 20 not ready, 21 ready to request, 22 request error, 23 requesting, 24 ready to copy
    private int shareUriStatus;

    /**
     * Time of the last accepted save tap on the elapsedRealtime clock, used to ignore further taps
     * for five seconds.
     */
    private long mLastClickTime = 0;

    /**
     * True until onResume, and again while the QR switch is set back after a failed request.
     * The switch's next change clears it.
     */
    private boolean firstLaunch = true;

    private NewTripIntentReceiver mNewTripIntentReceiver;
    private Disposable mShareUriDisposable;
    /**
     * Listens for the local broadcast UpdateTripNoNotification; it is registered in onCreate and
     * unregistered in onDestroy. It only acts in TRIPPROFILE mode, where the form edits a stored
     * trip whose number may be replaced. A missing newNo or oldNo extra reads as 0.
     */
    class NewTripIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (tripProfileType == TRIPPROFILE) {
                Integer newTripNo = intent.getIntExtra("newNo", 0);
                Integer oldTripNo = intent.getIntExtra("oldNo", 0);

                if (originalTrip != null) {
                    // intValue is used because == on two Integer objects compares identity, which
                    // only matches reliably for small cached values; for example, oldNo 5000
                    // against a trip number of 5000 could otherwise compare false.
                    if (oldTripNo.intValue() == originalTrip.getTripNo().intValue()) {
                        // The trip number was reassigned; reload the trip under its new number.
                        originalTrip = modelLab.getTripByTripNo(newTripNo);
                        tripNo = newTripNo;
                    }
                }
            }
        }
    }

    /**
     * Stores the mode and trip number in the fragment arguments so they survive recreation;
     * onCreate reads them back before onCreateView uses them.
     */
    public static NewTripFragment create(int profileType, int tripNo) {
        NewTripFragment f = new NewTripFragment();

        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putInt(TRIPPROFILE_TYPE, profileType);
        args.putInt(TRIPNO, tripNo);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate (Bundle b) {
        super.onCreate(b);
        // Lets onOptionsItemSelected receive the delete and show-QR menu items.
        setHasOptionsMenu(true);
        tripProfileType = getArguments().getInt(TRIPPROFILE_TYPE);

        // tripNo is boxed from the int argument.
        tripNo = getArguments().getInt(TRIPNO);

        mNewTripIntentReceiver = new NewTripIntentReceiver();

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewTripIntentReceiver, new IntentFilter("UpdateTripNoNotification"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // deleteTrip asks for confirmation before doing anything, while showQRcode opens
        // ShowQRCodeActivity for tripNo at once; unhandled items return false so other handlers
        // can take them.
        switch (item.getItemId()) {
            case R.id.deleteTrip:
                deleteTrip();
                return true;
            case R.id.showQRcode:
                Intent i = ShowQRCodeActivity.newIntent(getActivity(), tripNo);
                startActivity(i);
                return true;
            default:
                return false;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume");
        // Clearing firstLaunch ends the grace period for the QR switch. A state change made while
        // the view is being built is skipped, but any toggle after the screen resumes sends a
        // request.
        firstLaunch = false;
    }

    @Override
    public void onDestroy() {
        // Disposing the pending link request stops its observer from receiving further results
        // after the fragment is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewTripIntentReceiver);
        if (mShareUriDisposable != null) mShareUriDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_newtrip, container, false);

        modelLab = ModelLab.get(getActivity());
        userProfile = UserProfile.get(getActivity());
        myProfile = modelLab.getMyInfo();

        GeneralUtility.logFlurry (getActivity(), "TripProfile_Enter", tripNo, null);

        // Display format for both date fields. The save handler parses the text back with the same
        // GMT date formatter, so the text shown is exactly what gets saved.
        dateFormatter = GeneralUtility.getGMTDateFormatter();

        constraintLayout = (ConstraintLayout) v.findViewById(R.id.overallConstraintLayout);

        tripCoverPhoto=(ImageView)v.findViewById(R.id.tripCoverPhoto);
        tripCoverPhoto.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {

                                                  Intent i = new Intent(Intent.ACTION_PICK);
                                                  i.setType("image/*");
                                                  String[] mimetypes = {"image/jpeg", "image/png"};

                                                  // Modify the Intent with extra MIME Types
                                                  i.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                                                  i.setAction(Intent.ACTION_GET_CONTENT);
                                                  // The chooser is started on the activity with
                                                  // request code 200, so the picked image comes back
                                                  // to the activity's onActivityResult rather than to
                                                  // this fragment.
                                                  getActivity().startActivityForResult(GeneralUtility.getPickImageChooserIntent(getActivity(), false), 200);

                                                  GeneralUtility.logFlurry (getActivity(), "TripProfile_ChooseTripCover", tripNo, null);
                                              }
                                          });

        cameraPhoto = (ImageView)v.findViewById(R.id.cameraPhoto);
        photoHint = (TextView)v.findViewById(R.id.photoHint);

        tripTitle = (EditText)v.findViewById(R.id.tripTitle);
        startDate = (EditText)v.findViewById(R.id.startDate);
        endDate = (EditText)v.findViewById(R.id.endDate);
        // Turning off focus in touch mode keeps the keyboard away, so a tap only reaches onClick,
        // which opens a date picker.
        startDate.setFocusableInTouchMode(false);
        endDate.setFocusableInTouchMode(false);

        // A new trip therefore spans three days by default: the save handler turns a start of
        // today and an end two days later into numberDays 3.
        Date date = Calendar.getInstance().getTime();
        startDate.setText(dateFormatter.format(date.getTime()));


        startDateTime=date;
        minDate=date;

        // the end date defaults to two days after today
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 2);

        endDate.setText(dateFormatter.format(c.getTime()));
        endDateTime=c.getTime();

        distanceKM=(RadioButton) v.findViewById(R.id.distanceKM);
        distanceMile=(RadioButton) v.findViewById(R.id.distanceMile);

        tripNote=(EditText)v.findViewById(R.id.tripNote);

        privacyButton = (TextView)v.findViewById(R.id.privacyButton);
        privacyButton.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // The sheet is built further down in onCreateView,
                                                 // before any tap can reach this listener.
                                                 mBottomSheetDialog.show();

                                                 GeneralUtility.logFlurry (getActivity(), "TripProfile_SetPrivacy", tripNo, null);
                                             }
                                         });

        View sheetView = inflater.inflate(R.layout.layout_tripprivacy_option, container, false);
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(sheetView);

        singupSwitchLabel = (TextView) v.findViewById(R.id.singupSwitchLabel);

        showQRTitle=(TextView) v.findViewById(R.id.showQRSwitchLabel);

        LinearLayout privacy_Public = (LinearLayout)sheetView.findViewById(R.id.privacy_Public);
        privacy_Public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing public keeps the sign-up switch as it is and maps it onto the
                // allow-join level. Unlike the Friends and TripMate options, this one does not
                // recompute the share button state.
                if (signupSwitch.isChecked()) {
                    tripPrivacy = ModelConstants.TripPrivacyLevel_PublicAllowJoin;
                } else {
                    tripPrivacy = ModelConstants.TripPrivacyLevel_Public;
                }

                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_Public);
                privacyButton.setText(privacyString);
                mBottomSheetDialog.hide();

                GeneralUtility.logFlurry (getActivity(), "TripProfile_PrivacyLevel_Public", tripNo, null);
            }
        });

        LinearLayout privacy_Friends = (LinearLayout)sheetView.findViewById(R.id.privacy_Friends);
        privacy_Friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leaving public turns sign-up off automatically.
                signupSwitch.setChecked(false);
                // The setChecked(false) call above has to run first. If the switch was on, its
                // listener sets tripPrivacy and the button text to public, and these lines then
                // overwrite both. Reversing the order would leave the trip public.
                tripPrivacy = ModelConstants.TripPrivacyLevel_Friends;
                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_Friends);
                privacyButton.setText(privacyString);
                // Dropping the link locally makes setShareUriButtonState offer a new request to
                // the leader (status 21) or hide the button for everyone else. The stored trip
                // keeps its old link until a request succeeds.
                shareUri = null;
                setShareUriButtonState();

                mBottomSheetDialog.hide();

                GeneralUtility.logFlurry (getActivity(), "TripProfile_PrivacyLevel_Friends", tripNo, null);
            }
        });

        LinearLayout privacy_Tripmate = (LinearLayout)sheetView.findViewById(R.id.privacy_Tripmate);
        privacy_Tripmate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leaving public turns sign-up off automatically.
                signupSwitch.setChecked(false);

                // Same order as the Friends option: the sign-up listener may fire first, and these
                // lines then set the final level.
                tripPrivacy = ModelConstants.TripPrivacyLevel_TripMate;
                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_TripMate);
                privacyButton.setText(privacyString);
                shareUri = null;
                setShareUriButtonState();

                mBottomSheetDialog.hide();

                GeneralUtility.logFlurry (getActivity(), "TripProfile_PrivacyLevel_TripMate", tripNo, null);
            }
        });

        LinearLayout privacy_Cancel = (LinearLayout)sheetView.findViewById(R.id.inviteMate_cancel);
        privacy_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.hide();
            }
        });


        signupSwitch = (Switch)v.findViewById(R.id.signupSwitch);
        // Any toggle forces one of the two public levels, even after Friends or TripMate was
        // chosen; for example, choosing TripMate and then switching sign-up on gives
        // PublicAllowJoin. Calls to setChecked in the privacy options and in renderTripInfo also
        // run this listener whenever they change the state.
        signupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    tripPrivacy = ModelConstants.TripPrivacyLevel_PublicAllowJoin;
                } else {
                    tripPrivacy = ModelConstants.TripPrivacyLevel_Public;
                }
                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_Public);
                privacyButton.setText(privacyString);
            }
        });

        coeditSwitch = (Switch)v.findViewById(R.id.coeditSwitch);

        shareUriTitle = (TextView) v.findViewById(R.id.shareUriTitle);
        shareUriButton = (TextView)v.findViewById(R.id.shareUriButton);
        shareUriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses 21, 22 and 24 do anything here. Status 20 hides the button, and
                // status 23 shows a requesting label whose taps are ignored. A retry from 22 goes
                // straight to the server, without the public-privacy confirmation that requestURL
                // shows.
                if (shareUriStatus == 21) {
                    requestURL();
                } else if (shareUriStatus == 22) {
                    // resend
                    requestURLFromServer();
                } else if (shareUriStatus == 24){
                    copyTripUri();
                }
            }
        });

        showQRSwitch = (Switch)v.findViewById(R.id.showQRSwitch);
        showQRSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // renderTripInfo sets this switch from the stored QR invite while firstLaunch is
                // still true. When that changes the state, for example turning the switch on for a
                // trip that has an invite, this branch consumes the flag instead of sending a
                // request. If the stored state leaves the switch unchanged, no callback fires and
                // onResume clears the flag.
                if (firstLaunch) {
                    firstLaunch = false;
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    String temp = (isChecked)?"Yes":"No";
                    params.put("allowQR", temp);
                    GeneralUtility.logFlurry (getActivity(), "TripProfile_OnOffQRCode", tripNo, params);

                    // request server
                    AllowQRCodeInviteRequest request = new AllowQRCodeInviteRequest(myProfile.getUserNo(), userProfile.getDigest(), tripNo, (isChecked)?1:0);

                    // A new Gson and Retrofit client are built for each toggle; the lenient Gson
                    // accepts loosely formed JSON in the response.
                    Gson gson = new GsonBuilder()
                            .setLenient()
                            .create();

                    // Create Retrofit
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(BuildConfig.SERVER_URL)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();

                    // Create an instance of our ModelService API interface.
                    NetworkService service = retrofit.create(NetworkService.class);

                    myProfile.getTrips();
                    KProgressHUD hud = KProgressHUD.create(getActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel(getResources().getString(R.string.Updating))
                            .setDimAmount(0.5f)
                            .show();

                    // The request runs on the io scheduler and its result is handled on the main
                    // thread, where the switch, dialogs and HUD can be touched. The HUD shown
                    // above is dismissed from onNext or onError.
                    service.onOffQRTripInvite(request)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<AllowQRCodeInviteResponse>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(AllowQRCodeInviteResponse response) {
                                    // When the fragment has been detached, the reply is ignored,
                                    // because the dialogs and the NewTripActivity cast below need
                                    // an activity.
                                    if (getActivity() == null) return;
                                    // success is boxed, so a missing field counts as failure
                                    // instead of throwing on unboxing.
                                    if ((response.success != null) && (response.success == 1)) {
                                        if (isChecked) {
                                            String qrCode = response.qrTripInvite;
                                            originalTrip.setQrInvite(qrCode);
                                            modelLab.updateTrip(originalTrip);
                                            // The switch already shows the state the user chose,
                                            // so this setChecked changes nothing and fires no
                                            // listener; no second request is sent.
                                            showQRSwitch.setChecked(true);
                                            // The cast assumes the host is NewTripActivity. Its QR
                                            // menu item is shown only while the trip has a QR
                                            // invite, and the null check covers the case where
                                            // that item is missing.
                                            if (((NewTripActivity)getActivity()).getShowQRCode() != null)
                                                ((NewTripActivity)getActivity()).getShowQRCode().setVisible(true);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage(R.string.TripProfile_QRInvite_Ready_Detail)
                                                    .setTitle(R.string.TripProfile_QRInvite_Ready_Title);

                                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // User clicked OK button
                                                }
                                            });

                                            AlertDialog dialog = builder.create();

                                            dialog.show();
                                        } else {
                                            originalTrip.setQrInvite(null);
                                            showQRSwitch.setChecked(false);
                                            originalTrip.setQrInvite(null);
                                            modelLab.updateTrip(originalTrip);
                                            if (((NewTripActivity)getActivity()).getShowQRCode() != null)
                                                ((NewTripActivity)getActivity()).getShowQRCode().setVisible(false);
                                        }
                                    } else {
                                        // The switch is set back without a new request. A
                                        // failure without an error string shows no dialog.
                                        firstLaunch = true;
                                        showQRSwitch.setChecked(!isChecked);
                                        if (response.error != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            String errorMessage;
                                            // Two known error codes get their own message; any
                                            // other code falls back to the generic request-error
                                            // text.
                                            if (response.error.equals("Trip_Not_Exists")) {
                                                errorMessage = getString(R.string.TripProfile_QRInvite_TripNotExists_Detail);
                                            } else if (response.error.equals("Not_Authorized")) {
                                                errorMessage = getString(R.string.TripProfile_QRInvite_NotAuthorized_Detail);
                                            } else {
                                                errorMessage = getString(R.string.TripProfile_ShareUri_RequestError);
                                            }
                                            builder.setMessage(errorMessage)
                                                    .setTitle(R.string.TripProfile_QRInvite_Error_Title);

                                            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // User clicked OK button
                                                }
                                            });

                                            AlertDialog dialog = builder.create();

                                            dialog.show();
                                        }
                                    }

                                    // Reached after both success and a failure reported by the
                                    // server; onError dismisses the HUD on its own path.
                                    hud.dismiss();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On a network error the HUD is dismissed, and the switch
                                    // is set back without a new request.
                                    firstLaunch = true;
                                    showQRSwitch.setChecked(!isChecked);
                                    hud.dismiss();
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });

        separatorView4=(View)v.findViewById(R.id.separatorView4);

        createTripButton = (Button)v.findViewById(R.id.saveTrip);

        tripTitle.addTextChangedListener(new TextWatcher() {
            // clear the missing-title highlight once the user types
            public void onTextChanged(CharSequence c, int start, int before, int count) {
                tripTitle.setBackgroundColor(Color.WHITE);
            }

            public void beforeTextChanged(CharSequence c, int start, int count, int after) {
                // this space intentionally left blank
            }

            public void afterTextChanged(Editable c) {
                // this one too
            }
        });

        createTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title check runs before the debounce, so a rejected tap does not start the
                // five-second window. A title made only of spaces counts as empty.
                if (tripTitle.getText().toString().trim().equals("")) {
                    tripTitle.setBackgroundColor(getResources().getColor(R.color.MapRed));
                    return;
                }

                // Taps within 5000 ms of the last accepted one are ignored, which keeps a double
                // tap from creating or saving the trip twice before finish takes effect.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 5000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (tripProfileType == NEWTRIP) {
                    Trips trip = new Trips();
                    ServerComm sc = ServerComm.get(getActivity());
                    Date now = Calendar.getInstance().getTime();
                    SimpleDateFormat gmtDateTimeFormatter = GeneralUtility.getGMTDateTimeFormatter();

                    // The new trip and its leader mate record take their numbers from
                    // userProfile.getUid(), the same source the copy branch uses for cloned places
                    // and events.
                    trip.setTripNo(userProfile.getUid());

                    trip.setTripId(GeneralUtility.createUniqueTripId(getActivity()));
                    trip.setTripCreatedDate(gmtDateTimeFormatter.format(now));

                    // Without a picked photo, the trip stores the stock cover name chosen in
                    // setRandomTripPhoto, such as tripCoverPhoto3. With one, it stores the file
                    // name written by reloadTripPhoto.
                    if (!newTripPhoto) {
                        trip.setCoverPhoto(defaultTripCover);
                    } else {
                        trip.setCoverPhoto(newTripPhotoName);
                    }
                    trip.setTripStatus(ModelConstants.TripStatus_Planning);

                    trip.setLeaderNo(userProfile.getUserNo());
                    trip.setCoEdit((coeditSwitch.isChecked()) ? 1 : 0);
                    trip.setPrivacyLevel(tripPrivacy);
                    trip.setTripName(tripTitle.getText().toString());

                    SimpleDateFormat sdf = GeneralUtility.getGMTDateFormatter();
                    SimpleDateFormat sdfIn = GeneralUtility.getGMTDateTimeFormatter();
                    Date fromDateTime = null, toDateTime = null;
                    String fromDateStr = "", toDateStr = "";

                    // Each date is parsed from its text field with the date-only formatter and
                    // saved in the date-time format. A parse failure is swallowed and leaves that
                    // date as an empty string.
                    try {
                        fromDateTime = sdf.parse(startDate.getText().toString());
                        fromDateStr = sdfIn.format(fromDateTime);
                    } catch (ParseException e) {
                    }
                    try {
                        toDateTime = sdf.parse(endDate.getText().toString());
                        toDateStr = sdfIn.format(toDateTime);
                    } catch (ParseException e) {
                    }

                    // Both parsed values fall at midnight GMT, so their difference is a whole
                    // number of days. The count includes both ends: a start equal to the end gives
                    // 0 + 1 = 1 day, and today to two days later gives 3. If either parse failed,
                    // numberDays keeps whatever the new Trips object holds.
                    if ((fromDateTime != null) && (toDateTime != null)) {
                        // Normally, end date should be larger than start date
                        long diff = toDateTime.getTime() - fromDateTime.getTime();
                        trip.setNumberDays((int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1);
                    }

                    trip.setTripFromDate(fromDateStr);
                    trip.setTripToDate(toDateStr);

                    // 0 = km, 1 = mile
                    if (distanceKM.isChecked()) {
                        trip.setDistanceUnit(0);
                    } else {
                        trip.setDistanceUnit(1);
                    }

                    // An empty note leaves the description unset on the new trip, whereas the copy
                    // branch stores an empty string.
                    if ((tripNote.getText().toString() == null) || (tripNote.getText().toString().equals(""))) {
                        // no change, no need to update.
                    } else {
                        trip.setDesc(tripNote.getText().toString());
                    }

                    // Here is automatically add into TripMates, User is the leader.
                    TripMates mates = new TripMates();
                    // The leader's mate record is linked by both trip id and trip number, and is
                    // marked as already answered yes and invited by the leader.
                    mates.setTripId(trip.getTripId());
                    mates.setTripNo(trip.getTripNo());

                    mates.setInviteeQuestions("");
                    mates.setMateNo(userProfile.getUid());

                    mates.setInviteeName(userProfile.getUserName());
                    mates.setInviteeNo(userProfile.getUserNo());
                    mates.setInviteeFBId(myProfile.getFacebookId());
                    mates.setInviteeGender(myProfile.getGender());

                    mates.setInvitorNo(userProfile.getUserNo().toString());
                    mates.setRespond(ModelConstants.TripMatesRespond_YES);
                    mates.setRespondTimestamp(gmtDateTimeFormatter.format(now));
                    mates.setMean(ModelConstants.TripMatesInvitationMean_MySelf);
                    mates.setInviteeVolunteer(ModelConstants.TripMatesVolunteer_YES);

                    NewTripWizardDataHelper wd = new NewTripWizardDataHelper();

                    List<TripMates> questions = new ArrayList<>();
                    questions.add(mates);

                    wd.setMates(questions);
                    wd.setCoEdit((coeditSwitch.isChecked()) ? 1 : 0);
                    wd.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
                    wd.setTripNote("");
                    wd.setTripName(tripTitle.getText().toString());

                    // The trip and the mate are written locally first; saveTripHelperAndCreateTrip
                    // then receives the same trip and the helper for the server side.
                    modelLab.addOrUpdateTrip(trip);
                    modelLab.addOrUpdateTripMates(mates);

                    // Save Trip Data and Create TripMates, Server Trips and Server TripMates records
                    sc.saveTripHelperAndCreateTrip("createTripThruServer:", trip, wd);

                    // setResult is called before finish because a result set after the activity
                    // finishes is not delivered to the caller.
                    setCreateTripResult(true);
                    getActivity().finish();

                    GeneralUtility.logFlurry (getActivity(), "TripProfile_CreateNewTrip", trip.getTripNo(), null);
                } else if (tripProfileType == TRIPPROFILE) {

                    // When editing without a new photo, only the last path segment of the current
                    // cover is kept; a/b/cover.jpg becomes cover.jpg, and a name with no slash is
                    // kept whole.
                    if (newTripPhoto) {
                        originalTrip.setCoverPhoto(newTripPhotoName);
                    } else {
                        String[] coveringPhoto = originalTrip.getCoverPhoto().split("/");
                        originalTrip.setCoverPhoto(coveringPhoto[coveringPhoto.length-1]);
                    }
                    originalTrip.setCoEdit((coeditSwitch.isChecked()) ? 1 : 0);
                    originalTrip.setPrivacyLevel(tripPrivacy);
                    originalTrip.setTripName(tripTitle.getText().toString());

                    SimpleDateFormat sdf = GeneralUtility.getGMTDateFormatter();
                    SimpleDateFormat sdfIn = GeneralUtility.getGMTDateTimeFormatter();
                    Date fromDateTime = null, toDateTime = null;
                    String fromDateStr = "", toDateStr = "";

                    try {
                        fromDateTime = sdf.parse(startDate.getText().toString());
                        fromDateStr = sdfIn.format(fromDateTime);
                    } catch (ParseException e) {
                    }
                    try {
                        toDateTime = sdf.parse(endDate.getText().toString());
                        toDateStr = sdfIn.format(toDateTime);
                    } catch (ParseException e) {
                    }

                    if ((fromDateTime != null) && (toDateTime != null)) {
                        // if the trip got shorter, unplan the places of the events after the new last day and delete those events.
                        // Normally, end date should be larger than start date
                        long diff = toDateTime.getTime() - fromDateTime.getTime();
                        // Same inclusive day count as for a new trip. Shortening a 5-day trip to 3
                        // days makes newDays 3, so the events the model returns beyond day 3 are
                        // unplanned and deleted before numberDays is lowered.
                        int newDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
                        if (newDays < originalTrip.getNumberDays()) {
                            // Each event's place has plannedDay reset to 0 before the event is
                            // deleted, so the place no longer carries a day.
                            // getTripPlacesByPlaceNo must return a place for every such event.
                            List<TripEvents> events = modelLab.getTripEventsByTripNoAndGreantThanDay(originalTrip.getTripNo(), newDays);
                            for (TripEvents e : events) {
                                TripPlaces p= modelLab.getTripPlacesByPlaceNo(e.getPlaceNo());
                                p.setPlannedDay(0);
                                modelLab.updateTripPlaces(p);
                                modelLab.deleteTripEvent(e);
                            }

                        }
                        originalTrip.setNumberDays(newDays);
                    }

                    originalTrip.setTripFromDate(fromDateStr);
                    originalTrip.setTripToDate(toDateStr);

                    // 0 = km, 1 = mile
                    if (distanceKM.isChecked()) {
                        originalTrip.setDistanceUnit(0);
                    } else {
                        originalTrip.setDistanceUnit(1);
                    }

                    if ((tripNote.getText().toString() == null) || (tripNote.getText().toString().equals(""))) {
                        // no change, no need to update.
                    } else {
                        originalTrip.setDesc(tripNote.getText().toString());
                    }

                    modelLab.updateTrip(originalTrip);

                    // Need to re-fetch the newUpdated trip record
                    originalTrip=modelLab.getTripByTripNo(originalTrip.getTripNo());

                    // The server message carries the whole profile, read back from the re-fetched
                    // trip, together with the user's digest. saveDataAndSend receives the
                    // selector, this data bundle and the trip number.
                    Bundle data = new Bundle();
                    data.putInt("userNo", userProfile.getUserNo());
                    data.putInt("tripNo", tripNo);
                    data.putInt("privacyLevel", originalTrip.getPrivacyLevel());
                    data.putInt("tripStatus", originalTrip.getTripStatus());
                    data.putInt("numberDays", originalTrip.getNumberDays());
                    data.putString("tripFromDate", originalTrip.getTripFromDate());
                    data.putString("tripToDate", originalTrip.getTripToDate());
                    data.putInt("coEdit", originalTrip.getCoEdit());
                    data.putInt("distanceUnit", originalTrip.getDistanceUnit());
                    data.putString("tripName", originalTrip.getTripName());
                    data.putString("description", originalTrip.getDesc());
                    data.putString("coverPhoto", originalTrip.getCoverPhoto());
                    data.putString("digest", userProfile.getDigest());
                    // updatePhoto marks whether coverPhoto names the file written by
                    // reloadTripPhoto (1) or the existing cover (0).
                    if (newTripPhoto) {
                        data.putInt("updatePhoto", 1);
                    } else {
                        data.putInt("updatePhoto", 0);
                    }

                    Bundle messageBody = new Bundle();
                    messageBody.putString("selector", "updateTripInfoAtServer:");
                    messageBody.putBundle("data", data);
                    messageBody.putInt("tripNo", originalTrip.getTripNo());

                    ServerComm sc = ServerComm.get(getActivity());
                    sc.saveDataAndSend(messageBody);

                    setUpdateTripResult(true);
                    getActivity().finish();

                    GeneralUtility.logFlurry (getActivity(), "TripProfile_SaveTripProfile", tripNo, null);
                } else {
                    // Copy mode, and the fallback for any other profile type. It builds a fresh
                    // trip the same way as NEWTRIP, then clones the original trip's places and
                    // events under new numbers and adds them to the helper sent with the create
                    // request.
                    NewTripWizardDataHelper wd = new NewTripWizardDataHelper();
                    Trips trip = new Trips();
                    ServerComm sc = ServerComm.get(getActivity());

                    Date now = Calendar.getInstance().getTime();
                    SimpleDateFormat gmtDateTimeFormatter = GeneralUtility.getGMTDateTimeFormatter();

                    trip.setTripNo(userProfile.getUid());
                    trip.setTripId(GeneralUtility.createUniqueTripId(getActivity()));
                    trip.setTripCreatedDate(gmtDateTimeFormatter.format(now));

                    // Without a new photo, reuse the file name of the original cover
                    if (!newTripPhoto) {
                        String[] coveringPhoto = originalTrip.getCoverPhoto().split("/");
                        trip.setCoverPhoto(coveringPhoto[coveringPhoto.length-1]);
                    } else {
                        trip.setCoverPhoto(newTripPhotoName);
                    }
                    trip.setTripStatus(ModelConstants.TripStatus_Planning);

                    trip.setLeaderNo(userProfile.getUserNo());
                    trip.setCoEdit((coeditSwitch.isChecked()) ? 1 : 0);
                    trip.setPrivacyLevel(tripPrivacy);
                    trip.setTripName(tripTitle.getText().toString());

                    SimpleDateFormat sdf = GeneralUtility.getGMTDateFormatter();
                    SimpleDateFormat sdfIn = GeneralUtility.getGMTDateTimeFormatter();
                    Date fromDateTime = null, toDateTime = null;
                    String fromDateStr = "", toDateStr = "";

                    try {
                        fromDateTime = sdf.parse(startDate.getText().toString());
                        fromDateStr = sdfIn.format(fromDateTime);
                    } catch (ParseException e) {
                    }
                    try {
                        toDateTime = sdf.parse(endDate.getText().toString());
                        toDateStr = sdfIn.format(toDateTime);
                    } catch (ParseException e) {
                    }

                    if ((fromDateTime != null) && (toDateTime != null)) {
                        // Normally, end date should be larger than start date
                        long diff = toDateTime.getTime() - fromDateTime.getTime();
                        trip.setNumberDays((int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1);
                    }

                    trip.setTripFromDate(fromDateStr);
                    trip.setTripToDate(toDateStr);

                    // 0 = km, 1 = mile
                    if (distanceKM.isChecked()) {
                        trip.setDistanceUnit(0);
                    } else {
                        trip.setDistanceUnit(1);
                    }

                    // The copy always stores a description, using the empty string when the note
                    // is blank.
                    if ((tripNote.getText().toString() == null) || (tripNote.getText().toString().equals(""))) {
                        trip.setDesc("");
                    } else {
                        trip.setDesc(tripNote.getText().toString());
                    }

                    // Here is automatically add into TripMates, User is the leader.
                    TripMates mates = new TripMates();
                    mates.setTripId(trip.getTripId());
                    mates.setTripNo(trip.getTripNo());

                    mates.setInviteeQuestions("");
                    mates.setMateNo(userProfile.getUid());

                    mates.setInviteeName(userProfile.getUserName());
                    mates.setInviteeNo(userProfile.getUserNo());
                    mates.setInviteeFBId(myProfile.getFacebookId());
                    mates.setInviteeGender(myProfile.getGender());

                    mates.setInvitorNo(userProfile.getUserNo().toString());
                    mates.setRespond(ModelConstants.TripMatesRespond_YES);
                    mates.setRespondTimestamp(gmtDateTimeFormatter.format(now));
                    mates.setMean(ModelConstants.TripMatesInvitationMean_MySelf);
                    mates.setInviteeVolunteer(ModelConstants.TripMatesVolunteer_YES);

                    // Each place clone is assigned to the current user with a rating of 1, no
                    // votes and a parent marker of -1. A null copy is skipped and never added to
                    // the helper.
                    List<TripPlaces> places=modelLab.getTripPlacesByTripNo(originalTrip.getTripNo());
                    for(TripPlaces p: places) {
                        TripPlaces clonedPlaces = modelLab.copyTripPlaces(p);
                        if (clonedPlaces != null) {
                            clonedPlaces.setAdvisorNo(userProfile.getUserNo());
                            clonedPlaces.setAdvisorRate(1);
                            clonedPlaces.setAvgRate((float) 1.0);
                            clonedPlaces.setPlaceNo(userProfile.getUid());
                            clonedPlaces.setVote(0);
                            clonedPlaces.setTripNo(trip.getTripNo());
                            clonedPlaces.setClonedParentPlaceNo(-1);
                            modelLab.addOrUpdateTripPlaces(clonedPlaces);
                            wd.addPlace(clonedPlaces);
                        }
                    }


                    // Each event clone gets a new number and the new trip, and loses its product
                    // and order links; a null copy is skipped.
                    List<TripEvents> events=modelLab.getTripEventsByTripNo(originalTrip.getTripNo());
                    for(TripEvents e: events) {
                        TripEvents clonedEvents = modelLab.copyTripEvents(e);
                        if (clonedEvents != null) {
                            clonedEvents.setEventNo(userProfile.getUid());
                            clonedEvents.setTripNo(trip.getTripNo());
                            clonedEvents.setToProductNo(null);
                            clonedEvents.setOrderNos(null);

                            // point the cloned event at the cloned copy of its place
                            for (int x=0;x<places.size();x++) {
                                TripPlaces p=places.get(x);
                                if (e.getPlaceNo().intValue() == p.getPlaceNo().intValue()) {
                                    // Places are matched by position: the index x of the original
                                    // place in places is used to read wd.places. This relies on
                                    // wd.places holding one clone per original place, in the same
                                    // order. An event whose place is not found keeps the place
                                    // number copied from the original.
                                    clonedEvents.setPlaceNo(wd.places.get(x).getPlaceNo());
                                    break;
                                }
                            }
                            modelLab.addOrUpdateTripEvents(clonedEvents);
                            wd.addEvent(clonedEvents);
                        }
                    }

                    List<TripMates> questions = new ArrayList<>();
                    questions.add(mates);

                    wd.setMates(questions);
                    wd.setCoEdit((coeditSwitch.isChecked()) ? 1 : 0);
                    wd.setPrivacyLevel(ModelConstants.TripPrivacyLevel_Public);
                    wd.setTripNote("");
                    wd.setTripName(tripTitle.getText().toString());

                    // As in NEWTRIP, the trip and leader mate go to local storage before the
                    // create request; the places and events were already stored inside the loops.
                    modelLab.addOrUpdateTrip(trip);
                    modelLab.addOrUpdateTripMates(mates);

                    // Save Trip Data and Create TripMates, Server Trips and Server TripMates records
                    sc.saveTripHelperAndCreateTrip("createTripThruServer:", trip, wd);

                    setCreateTripResult(true);
                    getActivity().finish();

                    GeneralUtility.logFlurry (getActivity(), "TripProfile_SaveCopiedTrip", tripNo, null);

                }
            }
        });

        // Set the onclick listener for the datefield
        setDateTimeField();

        // Mode setup runs after every listener is attached, so the setChecked calls in
        // renderTripInfo reach the switch listeners. NEWTRIP picks a random stock cover, while
        // COPYTRIP and TRIPPROFILE load trip tripNo from ModelLab.
        if (tripProfileType == NEWTRIP) {
            getActivity().setTitle(getResources().getString (R.string.Collection_CreateNewTrip));

            setRandomTripPhoto();
            GeneralUtility.logFlurry (getActivity(), "TripProfile_NewTrip", null, null);
        } else if (tripProfileType == COPYTRIP) {
            getActivity().setTitle(getResources().getString (R.string.TRIPPROFILE_TEMPLATE));
            createTripButton.setText(getResources().getString (R.string.TRIPPROFILE_TEMPLATE));
            originalTrip = modelLab.getTripByTripNo(tripNo);
            renderCopyTripInfo();
            GeneralUtility.logFlurry (getActivity(), "TripProfile_CopyTrip", tripNo, null);
        } else if (tripProfileType == TRIPPROFILE) {
            getActivity().setTitle(getResources().getString (R.string.SideMenu_TripProfile));
            originalTrip = modelLab.getTripByTripNo(tripNo);
            createTripButton.setText(getResources().getString (R.string.COLLECTION_SaveCollection));
            renderTripInfo();
            GeneralUtility.logFlurry (getActivity(), "TripProfile_NormalTrip", tripNo, null);
        }

        // Only the leader may edit the profile of an existing trip
        if ((tripNo != null) && (tripNo !=0) && (modelLab.getTripType(tripNo) != ModelConstants.TripTypeMyLedTrip) && (tripProfileType == TRIPPROFILE))  {

            // For a trip the user does not lead, the editable controls listed here are disabled
            // and the camera overlay is hidden.
            tripCoverPhoto.setEnabled(false);
            tripTitle.setEnabled(false);
            startDate.setEnabled(false);
            endDate.setEnabled(false);
            privacyButton.setEnabled(false);
            signupSwitch.setEnabled(false);
            showQRSwitch.setEnabled(false);
            coeditSwitch.setEnabled(false);
            tripNote.setEnabled(false);

            cameraPhoto.setVisibility(View.INVISIBLE);
            photoHint.setVisibility(View.INVISIBLE);
        }

        // Runs last, after renderTripInfo has loaded shareUri and tripPrivacy. In NEWTRIP no
        // branch sets shareUriStatus, so it keeps the field default of 0, and the look falls to
        // the default branch, which also hides the QR row.
        setShareUriButtonState();

        return v;
    }

    /**
     * Picks one of ten stock covers, since nextInt(10) gives 0 to 9. The drawable is looked up by
     * the lower-case name, such as tripcoverphoto3, while defaultTripCover stores the mixed-case
     * tripCoverPhoto3 that the save handler writes to the trip.
     */
    private void setRandomTripPhoto() {

        // Randomly load one stock trip cover photo
        Random rand = new Random();

        int randomNum = rand.nextInt(10);

        String photoName = "tripcoverphoto"+randomNum;

        defaultTripCover = "tripCoverPhoto"+randomNum;

        Drawable drawable = PhotoUtility.getDefaultTripCoverPhoto(getActivity().getResources(), photoName);

        tripCoverPhoto.setImageDrawable(drawable);
    }

    /**
     * Fills the edit form from originalTrip and does nothing when no trip was found. It has to run
     * after the switch listeners are set and before setShareUriButtonState, which reads the
     * shareUri loaded here.
     */
    private void renderTripInfo() {
        if (originalTrip != null){
            tripTitle.setText(originalTrip.getTripName());

            if ((originalTrip.getDesc() != null) && !originalTrip.getDesc().equals("")) {
                tripNote.setText(originalTrip.getDesc());
            }

            String sdate = originalTrip.getTripFromDate();
            try {
                // A trip without a start date shows today, formatted in GMT and then parsed back
                // with the local formatter. If parsing fails, startDateTime keeps today from
                // onCreateView.
                if (sdate == null) {
                    sdate = GeneralUtility.getGMTDateFormatter().format(new Date());
                }

                startDateTime = GeneralUtility.getLocalDateFormatter().parse(sdate);
            } catch (ParseException e) {

            }
            Calendar c = Calendar.getInstance();
            c.setTime(startDateTime);
            startDate.setText(dateFormatter.format(c.getTime()));
            // The end date is derived rather than stored: the start plus numberDays minus 1, so a
            // 3-day trip starting on the 10th ends on the 12th.
            c.add(Calendar.DATE, originalTrip.getNumberDays()-1);

            // to get the enddate.
            endDate.setText(dateFormatter.format(c.getTime()));
            endDateTime=c.getTime();

            GeneralUtility.setTripCoverPhoto (getActivity(), originalTrip.getCoverPhoto(), tripCoverPhoto);

            int privacyLevel = originalTrip.getPrivacyLevel();
            // The sign-up switch is reset first and turned on only for PublicAllowJoin. Each real
            // change runs its listener, which rewrites tripPrivacy, so the stored level is
            // assigned only after these calls.
            signupSwitch.setChecked(false);
            if (privacyLevel == ModelConstants.TripPrivacyLevel_TripMate) {
                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_TripMate);
                privacyButton.setText(privacyString);
            } else if (privacyLevel == ModelConstants.TripPrivacyLevel_Friends) {
                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_Friends);
                privacyButton.setText(privacyString);
            } else if (privacyLevel == ModelConstants.TripPrivacyLevel_Public) {
                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_Public);
                privacyButton.setText(privacyString);
            } else if ( privacyLevel == ModelConstants.TripPrivacyLevel_PublicAllowJoin) {
                signupSwitch.setChecked(true);
                String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_Public);
                privacyButton.setText(privacyString);
            }
            tripPrivacy = privacyLevel;

            // A null or empty QR invite means the switch is off. Turning it on here is consumed by
            // the firstLaunch check and sends no request.
            if (originalTrip.getQrInvite() == null || originalTrip.getQrInvite().length() == 0) {
                showQRSwitch.setChecked(false);
            } else {
                showQRSwitch.setChecked(true);
            }

            if (originalTrip.getCoEdit() == 1) {
                coeditSwitch.setChecked(true);
            } else {
                coeditSwitch.setChecked(false);
            }
            if (originalTrip.getDistanceUnit() == 1) {
                distanceKM.setChecked(false);
                distanceMile.setChecked(true);
            } else {
                distanceKM.setChecked(true);
                distanceMile.setChecked(false);
            }

            shareUri = originalTrip.getShareUri();
        }
    }

    /**
     * Prefills a copy: a title built from the original's name, its note, and an end date that
     * keeps the original's length counted from today. The end field is disabled, and the start
     * picker recomputes the end in COPYTRIP mode.
     */
    private void renderCopyTripInfo() {
        if (originalTrip != null){
            String title = getResources().getString (R.string.TripProfile_CopyTitle, originalTrip.getTripName());
            tripTitle.setText(title);

            if ((originalTrip.getDesc() != null) && !originalTrip.getDesc().equals("")) {
                tripNote.setText(originalTrip.getDesc());
            }

            // a copied trip keeps the length of the original
            Calendar c = Calendar.getInstance();
            // startDateTime still holds today from onCreateView at this point, so a 4-day original
            // gives an end three days after today.
            c.setTime(startDateTime);
            c.add(Calendar.DATE, originalTrip.getNumberDays()-1);

            endDate.setText(dateFormatter.format(c.getTime()));
            endDate.setEnabled(false);

            endDateTime=c.getTime();

            GeneralUtility.setTripCoverPhoto (getActivity(), originalTrip.getCoverPhoto(), tripCoverPhoto);
        }
    }

    // Decide the share link state from the profile type, the existing link, the privacy level and the leader.
    private void setShareUriButtonState() {
        // COPYTRIP always gets 20. TRIPPROFILE gets 24 only when a link exists on a public trip,
        // 21 only when the leader has no link, and 20 otherwise; NEWTRIP leaves the status as it
        // is. For example, a leader on a Friends trip with a stored link gets 20, and gets 21 once
        // the Friends option clears shareUri.
        if (tripProfileType == COPYTRIP)
            shareUriStatus = 20;
        else if (tripProfileType == TRIPPROFILE) {
            if ((shareUri!=null) && (shareUri.length()!=0)) {
                // an existing link can only be copied while the trip is public
                if ((tripPrivacy != ModelConstants.TripPrivacyLevel_Public) && (tripPrivacy != ModelConstants.TripPrivacyLevel_PublicAllowJoin))
                    shareUriStatus = 20;
                else
                    shareUriStatus = 24;
            } else if (userProfile.getUserNo().intValue() == originalTrip.getLeaderNo().intValue()) {
                // intValue avoids comparing the two Integer objects by identity.
                shareUriStatus = 21;
            } else
                shareUriStatus = 20;
        }

        setShareUriButtonLook();
    }

    /**
     * Maps shareUriStatus to the button's text, visibility and enabled state. States 21 and 22
     * also depend on the connection, which is checked once per call, so coming back online does
     * not re-enable the button until this runs again.
     */
    private void setShareUriButtonLook() {
        Reachability r = Reachability.get(getActivity());

        switch (shareUriStatus) {
            // Any status without its own case, including 20 and the initial 0, hides the share row
            // and re-anchors separatorView4 so no gap is left. In NEWTRIP it goes below the
            // sign-up label and the QR row is hidden too; otherwise it goes below the QR label.
            // The margin is 50 pixels in both cases.
            default: {
                shareUriButton.setVisibility(View.INVISIBLE);
                shareUriButton.setEnabled(false);
                shareUriTitle.setVisibility(View.INVISIBLE);

                // pull the separator up under the last visible row.
                if (tripProfileType == NEWTRIP) {
                    showQRTitle.setVisibility(View.INVISIBLE);
                    showQRSwitch.setVisibility(View.INVISIBLE);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    constraintSet.clear(R.id.separatorView4, ConstraintSet.TOP);
                    constraintSet.connect(R.id.separatorView4, ConstraintSet.TOP, R.id.singupSwitchLabel, ConstraintSet.BOTTOM, 50);
                    constraintSet.applyTo(constraintLayout);

                } else {

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    constraintSet.clear(R.id.separatorView4, ConstraintSet.TOP);
                    constraintSet.connect(R.id.separatorView4, ConstraintSet.TOP, R.id.showQRSwitchLabel, ConstraintSet.BOTTOM, 50);
                    constraintSet.applyTo(constraintLayout);
                }
            }
            break;
            case 24: {
                shareUriButton.setText(getResources().getString(R.string.TripProfile_ShareUri_ReadyToCopy));
                shareUriButton.setVisibility(View.VISIBLE);
                shareUriButton.setEnabled(true);
            }
            break;
            case 21: {
                if (r.isConnected() == true) {
                    shareUriButton.setText(getResources().getString(R.string.TripProfile_ShareUri_ToRequest));
                    shareUriButton.setVisibility(View.VISIBLE);
                    shareUriButton.setEnabled(true);
                } else {
                    shareUriButton.setText(getResources().getString(R.string.TripProfile_ShareUri_NoNetwork));
                    shareUriButton.setVisibility(View.VISIBLE);
                    shareUriButton.setEnabled(false);
                }
            }
            break;
            // Status 23 shows a requesting label on an enabled button, but the click listener
            // ignores 23, so taps do nothing.
            case 23: {
                shareUriButton.setText(getResources().getString(R.string.TripProfile_ShareUri_Requesting));
                shareUriButton.setVisibility(View.VISIBLE);
                shareUriButton.setEnabled(true);
            }
            break;
            case 22: {
                if (r.isConnected() == true) {
                    shareUriButton.setText(getResources().getString(R.string.TripProfile_ShareUri_RequestError));
                    shareUriButton.setVisibility(View.VISIBLE);
                    shareUriButton.setEnabled(true);
                } else {
                    shareUriButton.setText(getResources().getString(R.string.TripProfile_ShareUri_NoNetwork));
                    shareUriButton.setVisibility(View.VISIBLE);
                    shareUriButton.setEnabled(false);
                }
            }
            break;
        }
    }

    /**
     * Puts shareUri on the clipboard as plain text labelled tripUrl and shows a short
     * notification. It is reached only from status 24, where shareUri is non-empty.
     */
    private void copyTripUri () {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("tripUrl", shareUri);
        clipboard.setPrimaryClip(clip);

        GeneralUtility.displaySimpleNotification(getActivity(), R.string.TripProfile_ShareUri_UriCopied, R.drawable.feed_copy);
    }

    /**
     * A link needs a public trip. For Friends or TripMate the user is asked first, and OK switches
     * to plain public, not allow-join, before sending the request. Cancel leaves everything
     * unchanged, including status 21.
     */
    private void requestURL () {
        if ((tripPrivacy != ModelConstants.TripPrivacyLevel_Public) && (tripPrivacy != ModelConstants.TripPrivacyLevel_PublicAllowJoin)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String alertMessage = getResources().getString (R.string.TripProfile_ShareUri_SetTripPublicConfirmation);

            builder.setMessage(alertMessage)
                    .setTitle(null);

            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // set privacy to public
                    tripPrivacy = ModelConstants.TripPrivacyLevel_Public;
                    String privacyString = getResources().getString(R.string.TripProfile_PrivacyLevel_Public);
                    privacyButton.setText(privacyString);

                    requestURLFromServer();
                }
            });

            builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel it.
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();
        } else {
            requestURLFromServer();
        }
    }

    /**
     * Sends the link request for tripNo with the current privacy level and feed number.
     * shareUriStatus moves to 24 on success, or to 22 on a failed response or an error.
     */
    private void requestURLFromServer(){
        // request server
        RequestURLRequest requestData;

        // A trip without a feed number sends 0 in its place.
        if (originalTrip.getFeedNo() == null) {
            requestData = new RequestURLRequest(userProfile.getUserNo(), userProfile.getDigest(), tripNo, tripPrivacy, 0);
        } else {
            requestData = new RequestURLRequest(userProfile.getUserNo(), userProfile.getDigest(), tripNo, tripPrivacy, originalTrip.getFeedNo());
        }

        // Retrofit asks converter factories in the order they were added, so
        // StringConverterFactory gets the first chance at each type before Gson.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        // Create Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // Create an instance of our ModelService API interface.
        NetworkService model = retrofit.create(NetworkService.class);
        Observable<RequestURLResponse> messages = model.requestURL(requestData);
        // Errors pass through RetryWithDelay, built with 5 and 2000, before onError sees them. The
        // call runs on io and its results arrive on the main thread.
        messages.retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RequestURLResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeping the handle lets onDestroy dispose a request that is still
                        // running.
                        mShareUriDisposable = d;
                    }

                    @Override
                    public void onNext(RequestURLResponse res) {
                        // On success, the trip record stores the link, the privacy level used for
                        // the request and the returned feed number, so a later request sends that
                        // feed number.
                        if (res.success) {
                            originalTrip.setShareUri(res.shareUri);
                            originalTrip.setPrivacyLevel(tripPrivacy);
                            originalTrip.setFeedNo(res.feedNo);
                            modelLab.updateTrip(originalTrip);

                            shareUri = res.shareUri;

                            shareUriStatus = 24;
                            GeneralUtility.displaySimpleNotification (getActivity(), R.string.TripProfile_ShareUri_Requesting, R.drawable.tripinfo);
                        } else {
                            shareUriStatus = 22;
                        }

                        setShareUriButtonLook();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // sharing failed
                        e.printStackTrace();
                        shareUriStatus = 22;

                        setShareUriButtonLook();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Routes taps on both date fields to this fragment's onClick.
     */
    private void setDateTimeField() {
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Start-date picker: it opens on startDateTime, and OK stores noon GMT on the picked day.
        if(view == startDate) {

            Calendar c = Calendar.getInstance();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final DatePicker picker = new DatePicker(getActivity());
            picker.setCalendarViewShown(true);

            c.setTime(startDateTime);

            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            builder.setView(picker);

            // Add action buttons
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int day = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();

                    Calendar cal = Calendar.getInstance();
                    cal.set (Calendar.YEAR, year);
                    cal.set (Calendar.MONTH, month);
                    cal.set (Calendar.DAY_OF_MONTH, day);
                    Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    // Noon GMT keeps the calendar day stable when the date is shown with the GMT
                    // formatter, so picking the 10th shows the 10th.
                    gmtCal.set(year, month, day, 12, 0, 0);
                    startDateTime = gmtCal.getTime();
                    cal.set(Calendar.HOUR, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    // minDate comes from cal, a local-time calendar on the picked day, and becomes
                    // the lower bound of the end picker.
                    minDate=cal.getTime();
                    startDate.setText(dateFormatter.format(startDateTime.getTime()));

                    // In COPYTRIP the length is fixed, so the end moves with the start: a 4-day
                    // original started on the 10th ends on the 13th. Otherwise the end moves only
                    // when the start passes it; a start of the 10th with an end of the 8th gives a
                    // 1-day trip ending on the 10th.
                    if (tripProfileType == COPYTRIP) {
                        Calendar endCal = Calendar.getInstance();
                        endCal.setTime(startDateTime);
                        endCal.add(Calendar.DATE, originalTrip.getNumberDays()-1);

                        endDate.setText(dateFormatter.format(endCal.getTime()));
                        endDateTime=endCal.getTime();
                    } else {
                        if (startDateTime.compareTo(endDateTime) > 0) {
                            endDateTime = startDateTime;
                            endDate.setText(dateFormatter.format(endDateTime.getTime()));
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // do nothing
                }
            });

            builder.show();

        }
        else if(view == endDate) {

            Calendar c = Calendar.getInstance();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final DatePicker picker = new DatePicker(getActivity());
            picker.setCalendarViewShown(true);

            // The end picker opens on endDateTime and refuses days before minDate. Until a start
            // date is picked, minDate is today, even for an existing trip that started earlier.
            c.setTime(endDateTime);

            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            picker.setMinDate(minDate.getTime());

            builder.setView(picker);

            // Add action buttons
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    int day = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();

                    Calendar cal = Calendar.getInstance();
                    cal.set (Calendar.YEAR, year);
                    cal.set (Calendar.MONTH, month);
                    cal.set (Calendar.DAY_OF_MONTH, day);
                    Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    // Stored as noon GMT like the start date. Only endDateTime and the text field
                    // change here; the picker's minimum keeps the end from falling before minDate.
                    gmtCal.set(year, month, day, 12, 0, 0);
                    endDateTime = gmtCal.getTime();
                    cal.set(Calendar.HOUR, 23);
                    cal.set(Calendar.MINUTE, 59);
                    cal.set(Calendar.SECOND, 59);
                    endDate.setText(dateFormatter.format(endDateTime.getTime()));
                }
            });
            builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // do nothing
                }
            });

            builder.show();
        }
    }

    /**
     * Must be called after newTripPhoto and newTripPhotoUri are set; it does nothing when
     * newTripPhoto is false or the image cannot be read. On success, the picked image is written
     * as a JPEG under filesDir/velvania and shown in the cover view, and newTripPhotoName holds
     * the file name the save handler stores.
     */
    public void reloadTripPhoto() {
        if (newTripPhoto) {
            // Copy the picked photo, resized, into the app's local folder and show it.
            Bitmap bitmap =null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newTripPhotoUri);
            } catch (IOException e) {
             // problem loading image
            }
            if (bitmap != null) {

                // Scaled with GeneralUtility.getResizedBitmap to 1024 by 1024 before being
                // written.
                Bitmap bmp = GeneralUtility.getResizedBitmap(bitmap, 1024, 1024);
                // The name is the user id followed by whole seconds since the epoch: id u7 at 1234
                // seconds gives u71234.jpg. Two picks within the same second reuse the same file.
                String filename = myProfile.getUserId() + System.currentTimeMillis()/1000 + ".jpg";
                newTripPhotoName = filename;
                String pathname = getActivity().getFilesDir() + File.separator + "velvania" + File.separator;
                File newfile = new File(pathname + filename);

                // if directory doesn't exist, create it
                File dir = new File (getActivity().getFilesDir() + File.separator + "velvania");
                // The "velvania" folder under the app's files dir may not exist yet, so it is
                // created before writing.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(newfile);
                    // Quality 100 is the highest JPEG setting; the stream is closed before Glide
                    // reads the file.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    out.close();

                    // Glide loads the saved file rather than the picked URI, shows the loading
                    // placeholder in the meantime and requests a 500 by 500 size. Both listener
                    // methods return false, so Glide's default handling of results and failures
                    // still runs.
                    GlideApp.with(getActivity())
                            .load(newfile)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .placeholder(R.drawable.tripcoverphoto_loading)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .apply(new RequestOptions().override(500, 500))
                            .into(tripCoverPhoto);


                } catch (IOException e) {
                    LogUtils.debug(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Reports success through the createtrip_result extra with RESULT_OK; the activity is finished
     * right after.
     */
    private void setCreateTripResult (boolean createResult) {
        Intent createTripResult = new Intent();
        createTripResult.putExtra("com.velvania.velvania.createtrip_result", createResult);
        getActivity().setResult(Activity.RESULT_OK, createTripResult);
    }

    /**
     * Same as setCreateTripResult, but under the updatetrip_result key; it is used after an edit.
     */
    private void setUpdateTripResult (boolean createResult) {
        Intent createTripResult = new Intent();
        createTripResult.putExtra("com.velvania.velvania.updatetrip_result", createResult);
        getActivity().setResult(Activity.RESULT_OK, createTripResult);
    }

    /**
     * Deletion is refused when the user leads the trip and tripMateCount returns more than one
     * record; the leader plus one invitee gives 2. Any other user, and a leader alone, get a
     * confirmation dialog instead.
     */
    private void deleteTrip() {
        // the leader cannot delete a trip that still has other mates.

        List<TripMates> tripMates=modelLab.tripMateCount(originalTrip.getTripNo());
        if ((userProfile.getUserNo().intValue() == originalTrip.getLeaderNo().intValue()) && (tripMates.size()>1)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.TripMate_CannotDeleteLeader)
                    .setTitle(null);

            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // no nothing, it will return back to where screen automatically.
                }
            });

            AlertDialog dialog = builder.create();

            dialog.show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String alertMessage = getResources().getString(R.string.TRIPWALL_AskDeleteTrip, originalTrip.getTripName());

            builder.setMessage(alertMessage)
                    .setTitle(null);

            builder.setPositiveButton(R.string.Mate_Delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // When the user's own mate record exists, its removal is queued for the server
                    // and the trip is added to the modifying list. Without one, the trip is only
                    // deleted locally.
                    TripMates myMate= modelLab.getTripMateWithInviteeNo(userProfile.getUserNo(), originalTrip.getTripNo());

                    if (myMate != null) {
                        Bundle data = new Bundle();
                        data.putInt("userNo", userProfile.getUserNo());
                        data.putInt("deleteMateRecNo", myMate.getMateNo());
                        data.putInt("deleteUserNo", myMate.getInviteeNo());
                        data.putInt("tripLeaderNo", originalTrip.getLeaderNo());
                        data.putInt("tripNo", originalTrip.getTripNo());

                        Bundle messageBody = new Bundle();
                        messageBody.putString("selector", "deleteTripMateRec:");
                        messageBody.putBundle("data", data);
                        messageBody.putInt("tripNo", tripNo);

                        ServerComm sc = ServerComm.get(getActivity());
                        sc.saveDataAndSend(messageBody);

                        // also need to remove the tripmate recs, need to add into modifyingtrip
                        String modifyingTripsStr = userProfile.getModifyingTrips();
                        // modifyingTrips is a comma-separated list of trip numbers: an empty list
                        // becomes 42, and 42 becomes 42,57 when trip 57 is added. Duplicates are
                        // not checked.
                        if (modifyingTripsStr.equals("")) {
                            userProfile.setModifyingTrips(originalTrip.getTripNo().toString());
                        } else {
                            modifyingTripsStr=modifyingTripsStr.concat(",").concat(originalTrip.getTripNo().toString());
                            userProfile.setModifyingTrips(modifyingTripsStr);
                        }
                    }

                    // On both paths, the local deletion, the result and finish happen after the
                    // dialog's OK.
                    modelLab.deleteTripInMyProfileAndTrips (originalTrip.getTripNo());
                    setTripDeleted(true);
                    getActivity().finish();

                    GeneralUtility.logFlurry (getActivity(), "TripProfile_DeleteTrip", tripNo, null);
                }
            });
            builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //cancel
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sets both tripsetting_result and updatetrip_result to the flag, so a caller reading either
     * key sees the deletion.
     */
    private void setTripDeleted (boolean deleted) {
        Intent i = new Intent();

        i.putExtra("com.velvania.velvania.tripsetting_result", deleted);
        i.putExtra("com.velvania.velvania.updatetrip_result", deleted);
        getActivity().setResult(Activity.RESULT_OK, i);
    }
}
