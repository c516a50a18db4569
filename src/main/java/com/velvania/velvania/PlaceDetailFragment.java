/*
 * Shows one place in a form and, depending on where it was opened, lets the user view it, save
 * edits, add it to a trip or collect it. onCreate unpacks the arguments, loads the trip place or
 * collection from ModelLab and picks one of four modes, which onCreateView turns into enabled
 * fields and an action button. For a Google place the details are fetched and then the backend
 * place base is asked, which may fill blanks and open the info page. Trip changes are stored
 * locally then queued through ServerComm, while collecting waits for the server; each path ends in
 * finishWithResult.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.googleplace.GooglePlace;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.model.network.CreateCollectionResponse;
import com.velvania.velvania.model.network.CreatePlaceCollectionRequest;
import com.velvania.velvania.model.network.GooglePlaceDetailResponse;
import com.velvania.velvania.model.network.QueryPlacebaseRequest;
import com.velvania.velvania.model.network.QueryPlacebaseResponse;
import com.velvania.velvania.networkservice.GoogleMapsNetworkService;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Page 0 of PlaceDetailTabFragment. placeType and placeRef say what is shown:
 * PlaceType_VelvaNia - a trip place, placeRef is its placeNo; it can be edited (name, address,
 * phone, note, opening hours and, when it is planned, its time) unless tripParams.notEditable,
 * and edits are queued as updateTripPlaceAtServer: / setEventFromTimeAtServer:.
 * PlaceType_Google - placeRef is a Google place id whose details are fetched.
 * PlaceType_SelfDefined - an empty form, prefilled with tripParams.address/lat/log after a map
 * long-press.
 * PlaceType_CollectionPlace - a collected spot, placeRef is its collectionNo.
 * From the itinerary a Google, self-defined or collected place can be added to the trip
 * (addTripPlaceAtServer:, and for a leader an event on tripParams.dayNumber via addEventsAtServer:);
 * from the collection screen a Google or self-defined place can be collected. The host activity
 * then finishes with the PlaceDetailActivity result its caller reads.
 */
public class PlaceDetailFragment extends Fragment {
    private static String TAG = "[TA] PlaceDetailFragment";
    private static String SOURCEVIEWTYPE = "sourceViewType";
    private static String PLACETYPE = "placeType";
    private static String PLACEREF = "placeRef";
    private static String PLACEINFO = "placeInfo";
    /**
     * Sent as the fields argument of the place details request, as one comma-separated string with
     * no spaces.
     */
    private static String GOOGLE_FIELDS = "address_component,formatted_address,formatted_phone_number,geometry,name,opening_hours,place_id,types,url,website";
    /**
     * Sentinel for an unknown coordinate; -9999 lies outside every valid latitude and longitude,
     * so it cannot collide with a real position, and queryPlaceBase tests lat against it before
     * taking the place base's coordinates.
     */
    private static double NO_COORDINATE = -9999d;

    /**
     * The mode is chosen once in onCreate; onCreateView and the action button listener both branch
     * on it, and MODE_VIEW disables every field and hides the button.
     */
    private static final int MODE_VIEW = 0;
    private static final int MODE_EDIT = 1;
    private static final int MODE_ADDTOTRIP = 2;
    private static final int MODE_ADDTOCOLLECTION = 3;

    /**
     * Points to the live instance between onCreate and onDestroy and is null otherwise.
     */
    public static Fragment mFragment;

    private Integer sourceViewType;
    private int placeType;
    private String placeRef;
    private TripParams tripParams;
    /**
     * Stays MODE_VIEW whenever onCreate finds no matching case, including a trip place or
     * collection that is not stored locally.
     */
    private int mode = MODE_VIEW;
    /**
     * JSON for the info page; it survives recreation through onSaveInstanceState, but onCreate
     * replaces it with the stored value whenever the trip place or collection is found.
     */
    private String placeInfoString;

    private ModelLab mModelLab;
    private UserProfile mUserProfile;
    private TripPlaces tripPlace;
    private TripEvents tripEvent;
    private Collections collection;
    private GooglePlace googlePlace;
    /**
     * Both start at the sentinel and are set by fillView, fillGooglePlace or queryPlaceBase, in
     * that order of precedence; they are copied into a new place or collection as they are.
     */
    private double lat = NO_COORDINATE;
    private double log = NO_COORDINATE;
    private String fromTime;
    private String endTime;
    /**
     * Set only by the time picker or the clear button; savePlace touches the event only when this
     * is true, so opening and saving without a time change sends no time update.
     */
    private boolean timeChanged = false;
    private long mLastClickTime = 0;
    private UpdateTripPlaceIntentReceiver updateTripPlaceIntentReceiver;

    private TextView readOnlyLabel;
    private EditText placeName;
    private EditText placeAddr;
    private EditText placePhone;
    private EditText placeOpenHour;
    private EditText placeNote;
    private TextView placeWebsite;
    private LinearLayout timeLayout;
    private Button fromTimeButton;
    private Button toTimeButton;
    private Button clearTimeButton;
    private Button actionButton;
    private ProgressBar loadingPanel;

    /**
     * A null sourceViewType is stored as 0 and a null tripParams as an empty TripParams, so
     * onCreate can always read both back.
     */
    public static PlaceDetailFragment create(Integer sourceViewType, int placeType, String placeRef, TripParams tripParams) {
        PlaceDetailFragment fragment = new PlaceDetailFragment();
        Bundle args = new Bundle();
        args.putInt(SOURCEVIEWTYPE, sourceViewType == null ? 0 : sourceViewType);
        args.putInt(PLACETYPE, placeType);
        args.putString(PLACEREF, placeRef);
        if (tripParams == null) {
            tripParams = new TripParams();
        }
        GeneralUtility.encodeTripParamsForFragment(args, tripParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        Bundle args = getArguments();
        // The int from the bundle is boxed to Integer, so the equals checks below compare values,
        // not identity.
        sourceViewType = args.getInt(SOURCEVIEWTYPE);
        placeType = args.getInt(PLACETYPE);
        placeRef = args.getString(PLACEREF);
        tripParams = new TripParams();
        GeneralUtility.decodeTripParamsForFragment(this, tripParams);
        if (savedInstanceState != null) {
            placeInfoString = savedInstanceState.getString(PLACEINFO);
        }

        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());

        // An itinerary source counts only when it carries a trip; tripNo 0 makes the add-to-trip
        // mode impossible.
        boolean fromItinerary = sourceViewType.equals(ModelConstants.SourceView_Itinerary) && tripParams.tripNo != 0;
        boolean fromCollection = sourceViewType.equals(ModelConstants.SourceView_Collection);
        if (placeType == ModelConstants.PlaceType_VelvaNia) {
            // placeRef must hold a decimal place number for this type; parseInt throws
            // NumberFormatException on any other text.
            tripPlace = placeRef == null ? null : mModelLab.getTripPlacesByPlaceNo(Integer.parseInt(placeRef));
            if (tripPlace != null) {
                tripEvent = mModelLab.getTripEventByPlaceNo(tripPlace.getPlaceNo());
                placeInfoString = tripPlace.getPlaceInfo();
                // Example: a stored trip place opened with notEditable false gets MODE_EDIT; the
                // same place from a read-only trip stays in MODE_VIEW.
                mode = tripParams.notEditable ? MODE_VIEW : MODE_EDIT;
            }
        } else if (placeType == ModelConstants.PlaceType_CollectionPlace) {
            collection = placeRef == null ? null : mModelLab.getCollectionByCollectionNo(Integer.parseInt(placeRef));
            if (collection != null) {
                placeInfoString = collection.getPlaceInfo();
                mode = fromItinerary && !tripParams.notEditable ? MODE_ADDTOTRIP : MODE_VIEW;
            }
        } else if (placeType == ModelConstants.PlaceType_Google || placeType == ModelConstants.PlaceType_SelfDefined) {
            // Example: a Google place opened from the itinerary of trip 12 that is editable gets
            // MODE_ADDTOTRIP; opened from the collection screen it gets MODE_ADDTOCOLLECTION; from
            // a read-only itinerary it stays MODE_VIEW.
            if (fromItinerary && !tripParams.notEditable) {
                mode = MODE_ADDTOTRIP;
            } else if (fromCollection) {
                mode = MODE_ADDTOCOLLECTION;
            }
        }

        // A renumbered place (its first upload finished) keeps this screen working on the new
        // number.
        updateTripPlaceIntentReceiver = new UpdateTripPlaceIntentReceiver();
        // Registered here and unregistered in onDestroy, so it keeps working while the view is
        // destroyed and rebuilt.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateTripPlaceIntentReceiver,
                new IntentFilter("UpdateTripPlace"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PLACEINFO, placeInfoString);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placedetail, container, false);
        // A trip number of 0 is logged as null, meaning no trip.
        GeneralUtility.logFlurry(getActivity(), "PlaceDetail_Enter", tripParams.tripNo == 0 ? null : tripParams.tripNo, null);

        readOnlyLabel = (TextView) view.findViewById(R.id.readOnlyLabel);
        placeName = (EditText) view.findViewById(R.id.placeName);
        placeAddr = (EditText) view.findViewById(R.id.placeAddr);
        placePhone = (EditText) view.findViewById(R.id.placePhone);
        placeOpenHour = (EditText) view.findViewById(R.id.placeOpenHour);
        placeNote = (EditText) view.findViewById(R.id.placeNote);
        placeWebsite = (TextView) view.findViewById(R.id.placeWebsite);
        timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
        fromTimeButton = (Button) view.findViewById(R.id.fromTimeButton);
        toTimeButton = (Button) view.findViewById(R.id.toTimeButton);
        clearTimeButton = (Button) view.findViewById(R.id.clearTimeButton);
        actionButton = (Button) view.findViewById(R.id.actionButton);
        loadingPanel = (ProgressBar) view.findViewById(R.id.loadingPanel);

        // Hidden at first; fillView, showWebsite and fillGooglePlace make them visible only when
        // there is data to show.
        loadingPanel.setVisibility(View.GONE);
        placeWebsite.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);

        boolean editable = mode != MODE_VIEW;
        readOnlyLabel.setVisibility(editable ? View.GONE : View.VISIBLE);
        placeName.setEnabled(editable);
        placeAddr.setEnabled(editable);
        placePhone.setEnabled(editable);
        placeOpenHour.setEnabled(editable);
        placeNote.setEnabled(editable);

        switch (mode) {
            case MODE_EDIT:
                actionButton.setText(R.string.PlaceDetail_Save);
                break;
            case MODE_ADDTOTRIP:
                actionButton.setText(R.string.PlaceDetail_AddToTrip);
                break;
            case MODE_ADDTOCOLLECTION:
                actionButton.setText(R.string.PlaceDetail_AddToCollection);
                break;
            // In MODE_VIEW there is nothing to submit, so the button is removed.
            default:
                actionButton.setVisibility(View.GONE);
                break;
        }
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within one second of the last accepted one are dropped, so a double tap
                // cannot queue the same place twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                if (mode == MODE_EDIT) {
                    savePlace();
                } else if (mode == MODE_ADDTOTRIP) {
                    addPlaceToTrip();
                } else if (mode == MODE_ADDTOCOLLECTION) {
                    addPlaceToCollection();
                }
            }
        });

        // For a Google place fillView matches no branch and leaves the form empty until
        // getGooglePlaceInfo fills it asynchronously.
        fillView();

        if (placeType == ModelConstants.PlaceType_Google && placeRef != null) {
            getGooglePlaceInfo(placeRef);
        }

        // The same cap the place search applies: more than 10 places created within 24 hours
        // closes the screen before another one can be added.
        if (mode == MODE_ADDTOTRIP && mModelLab.isOverCreated()) {
            // The cap is checked as the screen opens and again when adding, because more places
            // may be created in between.
            showTooManyPlaces();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        GeneralUtility.logFlurry(getActivity(), "PlaceDetail_Exit", tripParams.tripNo == 0 ? null : tripParams.tripNo, null);
        // Unregistering needs an activity context; when the fragment is already detached the call
        // is skipped.
        if (updateTripPlaceIntentReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateTripPlaceIntentReceiver);
        }
        mFragment = null;
        super.onDestroy();
    }

    /**
     * Called with the place info (wkt/wku/wkd/wkp/wkli/wkdi JSON) after a vote on the info page.
     * It is stored on the shown trip place or collection.
     */
    public void setPlaceInfoString(String placeInfo) {
        // The string is kept even when no model can be reached yet, so a later add or collect
        // still carries it.
        placeInfoString = placeInfo;
        // Called from outside, possibly before onCreate has set mModelLab, so the model is fetched
        // here when an activity is attached.
        if (mModelLab == null) {
            if (getActivity() == null) {
                return;
            }
            mModelLab = ModelLab.get(getActivity());
        }
        if (tripPlace != null) {
            // The stored copy is updated instead of tripPlace alone, so that only placeInfo
            // changes in the database; the in-memory copy is then kept in step.
            TripPlaces storedPlace = mModelLab.getTripPlacesByPlaceNo(tripPlace.getPlaceNo());
            if (storedPlace != null) {
                storedPlace.setPlaceInfo(placeInfo);
                mModelLab.updateTripPlaces(storedPlace);
            }
            tripPlace.setPlaceInfo(placeInfo);
        } else if (collection != null) {
            collection.setPlaceInfo(placeInfo);
            mModelLab.updateCollections(collection);
        }
    }

    private void fillView() {
        if (tripPlace != null) {
            placeName.setText(tripPlace.getPlaceName());
            placeAddr.setText(tripPlace.getPlaceAddr());
            placePhone.setText(tripPlace.getPlacePhone());
            placeOpenHour.setText(tripPlace.getOpenHour());
            placeNote.setText(tripPlace.getPlaceNote());
            showWebsite(tripPlace.getAffiliateUrl());
            // A null coordinate becomes the sentinel, so unknown positions stay distinguishable
            // from 0.
            lat = tripPlace.getLat() == null ? NO_COORDINATE : tripPlace.getLat();
            log = tripPlace.getLog() == null ? NO_COORDINATE : tripPlace.getLog();
            if (tripEvent != null) {
                fromTime = tripEvent.getFromTime();
                endTime = tripEvent.getEndTime();
                // An all-zero end time means no end time and is shown as the empty "to" label.
                if (endTime != null && endTime.equals("0000-00-00 00:00:00")) {
                    endTime = "";
                }
                timeLayout.setVisibility(View.VISIBLE);
                // The times are shown in every mode, but only MODE_EDIT can pick or clear them.
                fromTimeButton.setEnabled(mode == MODE_EDIT);
                toTimeButton.setEnabled(mode == MODE_EDIT);
                clearTimeButton.setVisibility(mode == MODE_EDIT ? View.VISIBLE : View.GONE);
                fromTimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickTime(true);
                    }
                });
                toTimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickTime(false);
                    }
                });
                clearTimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing stores empty strings, not null; savePlace writes them to the
                        // event as they are.
                        fromTime = "";
                        endTime = "";
                        timeChanged = true;
                        showTimes();
                    }
                });
                showTimes();
            }
        } else if (collection != null) {
            // A collection with no place name shows its title instead.
            placeName.setText(collection.getPlaceName() != null && collection.getPlaceName().length() > 0 ?
                    collection.getPlaceName() : collection.getTitle());
            placeAddr.setText(collection.getPlaceAddr());
            placePhone.setText(collection.getPlacePhone());
            placeOpenHour.setText(collection.getOpenHour());
            placeNote.setText(collection.getDesc());
            showWebsite(collection.getAffiliateUrl());
            lat = collection.getLat();
            log = collection.getLog();
        } else if (placeType == ModelConstants.PlaceType_SelfDefined) {
            // After a long-press on the map the address and coordinates come with tripParams.
            if (tripParams.address != null) {
                placeAddr.setText(tripParams.address);
            }
            lat = tripParams.lat;
            log = tripParams.log;
        } else if (placeType == ModelConstants.PlaceType_VelvaNia || placeType == ModelConstants.PlaceType_CollectionPlace) {
            // A trip place or collection that was not found locally leaves the form empty and says
            // so.
            Toast.makeText(getActivity(), R.string.PlaceDetail_PlaceNotFound, Toast.LENGTH_LONG).show();
        }
    }

    private void showWebsite(String url) {
        if (url != null && url.length() > 0) {
            placeWebsite.setText(url);
            placeWebsite.setVisibility(View.VISIBLE);
        } else {
            placeWebsite.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null, empty or unparsable time, which showTimes renders as the
     * placeholder label.
     */
    private Date parseTime(String time) {
        if (time == null || time.length() == 0) {
            return null;
        }
        try {
            return GeneralUtility.getGMTDateTimeFormatter().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Event times are GMT date-time strings shown in the hour-minute format the itinerary uses.
     */
    private void showTimes() {
        Date from = parseTime(fromTime);
        Date end = parseTime(endTime);
        fromTimeButton.setText(from == null ? getResources().getString(R.string.PlaceDetail_FromTime) :
                GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(from));
        toTimeButton.setText(end == null ? getResources().getString(R.string.PlaceDetail_ToTime) :
                GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(end));
    }

    private void pickTime(final boolean isFromTime) {
        // The picker opens on the current time, or on 9:00 when none is set; the calendar is in
        // GMT to match the GMT formatters.
        Date current = parseTime(isFromTime ? fromTime : endTime);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        if (current != null) {
            calendar.setTime(current);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
        }
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the hour and minute count; the date part is fixed like the event's toTime.
                Calendar picked = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                picked.clear();
                // clear also zeroes the milliseconds, so picking 14:30 always gives 2000-01-01
                // 14:30:00.000 GMT, whatever the current date.
                picked.set(2000, Calendar.JANUARY, 1, hourOfDay, minute, 0);
                SimpleDateFormat sdf = GeneralUtility.getGMTDateTimeFormatter();
                if (isFromTime) {
                    fromTime = sdf.format(picked.getTime());
                } else {
                    endTime = sdf.format(picked.getTime());
                }
                timeChanged = true;
                showTimes();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
        dialog.show();
    }

    /**
     * While loading, the action button is disabled so a slow request cannot be submitted twice; it
     * is skipped once the fragment is detached.
     */
    private void showLoading(boolean show) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        loadingPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        actionButton.setEnabled(!show);
    }

    private void showTooManyPlaces() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.TooManyPlaces).setTitle(null);
        // Not cancelable, so the only way out is OK, which closes the screen without adding
        // anything.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        dialogBuilder.show();
    }

    /**
     * Builds the language for Google requests: only the language code, plus the country for
     * Chinese in Hong Kong or Taiwan. Example: zh with TW gives "zh-TW", zh with CN gives "zh", en
     * with US gives "en".
     */
    private String getRequestLanguage() {
        Locale locale = getActivity().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        String language = lang.split("_")[0];
        if (lang.equals("zh") && (country.equals("HK") || country.equals("TW"))) {
            language += "-" + country;
        }
        return language;
    }

    /**
     * Fetches the Google details for placeRef and fills the form. The place info for the second
     * page is then asked from the backend's place base.
     */
    private void getGooglePlaceInfo(final String placeId) {
        Gson gson = new GsonBuilder().setLenient().create();
        // A new Retrofit client is built on each call; the string converter comes before Gson, so
        // String responses are handled before Gson is tried.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.GOOGLE_MAPS_URL + "maps/api/")
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        showLoading(true);
        // The details request is retried through RetryWithDelay(3, 2000) and uses the session
        // token carried in tripParams.
        retrofit.create(GoogleMapsNetworkService.class)
                .queryPlaceDetails(placeId, "true", "YOUR_GOOGLE_MAPS_API_KEY", getRequestLanguage(), GOOGLE_FIELDS, tripParams.sessiontoken)
                .retryWhen(new RetryWithDelay(3, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GooglePlaceDetailResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GooglePlaceDetailResponse response) {
                        // Responses that arrive after the fragment has left its activity are
                        // dropped without touching any view.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        showLoading(false);
                        // A reply without a result is reported like a failure, but the place base
                        // is still asked.
                        if (response.result == null) {
                            LogUtils.debug(TAG, "getGooglePlaceInfo() status: " + response.status);
                            Toast.makeText(getActivity(), R.string.PlaceDetail_PlaceNotFound, Toast.LENGTH_LONG).show();
                        } else {
                            fillGooglePlace(response.result);
                        }
                        queryPlaceBase(placeId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        showLoading(false);
                        Toast.makeText(getActivity(), R.string.PlaceDetail_PlaceNotFound, Toast.LENGTH_LONG).show();
                        // The place base is asked after a failure too, so its data and info page
                        // can appear even when Google gives nothing.
                        queryPlaceBase(placeId);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void fillGooglePlace(GooglePlace place) {
        googlePlace = place;
        placeName.setText(place.name);
        placeAddr.setText(place.formatted_address);
        // The international phone number wins over the formatted local one when both exist.
        placePhone.setText(place.international_phone_number != null ? place.international_phone_number : place.formatted_phone_number);
        if (place.opening_hours != null && place.opening_hours.weekday_text != null) {
            StringBuilder openHour = new StringBuilder();
            // Each weekday line is joined with a single newline and none at the end; two entries
            // become two lines.
            for (String day : place.opening_hours.weekday_text) {
                if (openHour.length() > 0) {
                    openHour.append("\n");
                }
                openHour.append(day);
            }
            placeOpenHour.setText(openHour.toString());
        }
        // The place website is preferred; otherwise the Google page URL is shown.
        showWebsite(place.website != null ? place.website : place.url);
        // Coordinates change only when geometry is present; otherwise lat and log keep the
        // sentinel.
        if (place.geometry != null && place.geometry.location != null) {
            lat = place.geometry.location.lat;
            log = place.geometry.location.lng;
        }
    }

    /**
     * Asks the place base for the stored information of this Google place. When it has place
     * info, the info page is shown; empty fields are filled from the place base.
     */
    private void queryPlaceBase(String ref) {
        // Offline, the place base is skipped silently, since it only adds information.
        if (!Reachability.get(getActivity()).isConnected()) {
            return;
        }
        QueryPlacebaseRequest request = new QueryPlacebaseRequest(mUserProfile.getUserNo(), mUserProfile.getDigest(),
                GeneralUtility.getUserDataLocale(getActivity()), ref);
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        retrofit.create(NetworkService.class).queryPlacebase(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QueryPlacebaseResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(QueryPlacebaseResponse response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // Only a reply with success 1 and a place base is used; any other reply
                        // changes nothing.
                        if (response.success != 1 || response.placeBase == null) {
                            return;
                        }
                        QueryPlacebaseResponse.PlaceBase placeBase = response.placeBase;
                        // Only empty fields are filled, so text from Google or typed by the user
                        // is never overwritten.
                        fillIfEmpty(placeName, placeBase.placeName);
                        fillIfEmpty(placeAddr, placeBase.placeAddr);
                        fillIfEmpty(placePhone, placeBase.placePhone);
                        fillIfEmpty(placeOpenHour, placeBase.openHour);
                        // Coordinates are taken only when none are known yet and the place base
                        // does not give exactly 0,0, which is read as unset.
                        if (lat == NO_COORDINATE && (placeBase.lat != 0 || placeBase.log != 0)) {
                            lat = placeBase.lat;
                            log = placeBase.log;
                        }
                        if (placeBase.placeInfo != null && placeBase.placeInfo.length() > 0) {
                            placeInfoString = placeBase.placeInfo;
                            // The info tab opens only when the host is PlaceDetailActivity; under
                            // any other host the string is kept but nothing is shown.
                            if (getActivity() instanceof PlaceDetailActivity) {
                                ((PlaceDetailActivity) getActivity()).showTab(placeName.getText().toString(), placeInfoString);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug(TAG, "queryPlaceBase() error");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void fillIfEmpty(EditText editText, String value) {
        // A field of only spaces counts as empty, matching how checkName and the save methods
        // trim.
        if (editText.getText().toString().trim().length() == 0 && value != null) {
            editText.setText(value);
        }
    }

    /**
     * The name is the only required field; empty or blank text shows a toast and stops the action.
     */
    private boolean checkName() {
        if (placeName.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.PlaceDetail_EmptyName, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Saves the edited trip place and queues it for the server (add 0 = update). A changed time
     * updates the place's event and is queued as well. "UpdateTripPlace" reloads the itinerary.
     */
    private void savePlace() {
        if (!checkName()) {
            return;
        }
        // The stored record is reloaded so that fields this form does not show, such as the place
        // info, are written back as stored; tripPlace carries the current number, even after a
        // renumbering.
        TripPlaces place = mModelLab.getTripPlacesByPlaceNo(tripPlace.getPlaceNo());
        if (place == null) {
            Toast.makeText(getActivity(), R.string.PlaceDetail_PlaceNotFound, Toast.LENGTH_LONG).show();
            return;
        }
        place.setPlaceName(placeName.getText().toString().trim());
        place.setPlaceAddr(placeAddr.getText().toString().trim());
        place.setPlacePhone(placePhone.getText().toString().trim());
        place.setOpenHour(placeOpenHour.getText().toString().trim());
        place.setPlaceNote(placeNote.getText().toString().trim());
        // The modify timestamp is the current time in GMT.
        place.setModifyTimestamp(GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
        mModelLab.updateTripPlaces(place);

        Bundle d1 = new Bundle();
        d1.putString("selector", "updateTripPlaceAtServer:");
        d1.putString("dataTable", "TripPlaces");
        d1.putInt("tripNo", place.getTripNo());
        d1.putInt("add", 0);
        // The record is saved through ServerComm with the bundle describing the call, so sending
        // is left to ServerComm.
        ServerComm srvcomm = ServerComm.get(getActivity());
        srvcomm.saveDataDBRecAndSend(d1, place);

        // Both conditions are needed: timeChanged without an event cannot happen from the UI, and
        // a missing stored event skips the update quietly.
        if (timeChanged && tripEvent != null) {
            TripEvents event = mModelLab.getTripEventByPlaceNo(place.getPlaceNo());
            if (event != null) {
                // Null times are sent as empty strings, the same value the clear button uses.
                event.setFromTime(fromTime == null ? "" : fromTime);
                event.setEndTime(endTime == null ? "" : endTime);
                mModelLab.updateTripEvents(event);

                Bundle timeData = new Bundle();
                timeData.putInt("eventNo", event.getEventNo());
                timeData.putString("fromTime", event.getFromTime());
                timeData.putString("endTime", event.getEndTime());
                Bundle d2 = new Bundle();
                d2.putString("selector", "setEventFromTimeAtServer:");
                d2.putBundle("data", timeData);
                d2.putInt("tripNo", place.getTripNo());
                srvcomm.saveDataAndSend(d2);
            }
        }

        Map<String, String> logParams = new HashMap<>();
        logParams.put("placeNo", place.getPlaceNo().toString());
        logParams.put("PLN", place.getPlaceName());
        GeneralUtility.logFlurry(getActivity(), "PlaceDetail_SavePlace", place.getTripNo(), logParams);
        // The broadcast carries no numbers, so this fragment's own receiver reads 0 for both and
        // ignores it; it only tells other screens to reload.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("UpdateTripPlace"));
        finishWithResult(PlaceDetailActivity.MODIFYPLACE_RESULT);
    }

    /**
     * Fills a new trip place from the form and from what is known about the shown place.
     */
    private TripPlaces createPlaceFromForm(Trips trip) {
        TripPlaces place = new TripPlaces();
        String now = GeneralUtility.getGMTDateTimeFormatter().format(new Date());
        place.setPlaceName(placeName.getText().toString().trim());
        place.setPlaceAddr(placeAddr.getText().toString().trim());
        place.setPlacePhone(placePhone.getText().toString().trim());
        place.setOpenHour(placeOpenHour.getText().toString().trim());
        place.setPlaceNote(placeNote.getText().toString().trim());
        place.setLat(lat);
        place.setLog(log);
        place.setTripNo(tripParams.tripNo);
        // The trip id from tripParams wins; the stored trip is the fallback, which is why the
        // caller must pass a non-null trip.
        place.setTripId(tripParams.tripId != null ? tripParams.tripId : trip.getTripId());
        place.setAdvisorNo(mUserProfile.getUserNo());
        // A new place starts with no ratings or votes.
        place.setAdvisorRate(0);
        place.setAvgRate(0f);
        place.setVote(0);
        place.setLocale(GeneralUtility.getUserDataLocale(getActivity()));
        // createdDate feeds the 24-hour cap (ModelLab.getTripPlacesCreatedWithin24Hours).
        place.setCreatedDate(now);
        place.setModifyTimestamp(now);
        if (placeInfoString != null) {
            place.setPlaceInfo(placeInfoString);
        }

        // A collected spot copies its own type and references, with null strings turned into empty
        // ones.
        if (collection != null) {
            place.setType(collection.getType());
            place.setUserDefinedType(collection.getUserDefinedType());
            place.setPlaceRef(collection.getPlaceRef() == null ? "" : collection.getPlaceRef());
            place.setRef(collection.getRef() == null ? "" : collection.getRef());
            place.setCountry(collection.getCountry() == null ? "" : collection.getCountry());
            place.setRegion(collection.getRegion() == null ? "" : collection.getRegion());
            place.setImageUrl(collection.getPhoto() == null ? "" : collection.getPhoto());
            place.setAffiliateUrl(collection.getAffiliateUrl() == null ? "" : collection.getAffiliateUrl());
        } else {
            place.setType(placeType);
            // For a Google place the id goes into both placeRef and ref; a self-defined place
            // leaves them unset.
            if (placeType == ModelConstants.PlaceType_Google && placeRef != null) {
                place.setPlaceRef(placeRef);
                place.setRef(placeRef);
            }
            if (googlePlace != null) {
                if (googlePlace.types != null && googlePlace.types.size() > 0) {
                    // The first Google type, when any, becomes the category.
                    place.setCategory(googlePlace.types.get(0));
                }
                if (googlePlace.address_components != null) {
                    for (GooglePlace.AddressComponent component : googlePlace.address_components) {
                        if (component.types == null) {
                            continue;
                        }
                        // The country takes the short name and the region the long name of the
                        // first-level area; a component listed as both counts as the country only,
                        // because of the else.
                        if (component.types.contains("country")) {
                            place.setCountry(component.short_name);
                        } else if (component.types.contains("administrative_area_level_1")) {
                            place.setRegion(component.long_name);
                        }
                    }
                }
                if (googlePlace.website != null) {
                    place.setAffiliateUrl(googlePlace.website);
                }
            }
        }
        return place;
    }

    /**
     * Adds the place to the trip. A leader's place is planned on the day the itinerary shows,
     * after its last event; other mates add it to the unplanned (poll) list.
     */
    private void addPlaceToTrip() {
        if (!checkName()) {
            return;
        }
        // The cap is checked again at tap time, and adding stops at the dialog when it is reached.
        if (mModelLab.isOverCreated()) {
            showTooManyPlaces();
            return;
        }
        Trips trip = mModelLab.getTripByTripNo(tripParams.tripNo);
        if (trip == null) {
            Toast.makeText(getActivity(), R.string.PlaceDetail_PlaceNotFound, Toast.LENGTH_LONG).show();
            return;
        }
        TripPlaces place = createPlaceFromForm(trip);
        // The place number comes from getUid; the receiver below follows it if the place is
        // renumbered.
        place.setPlaceNo(mUserProfile.getUid());

        TripEvents event = null;
        // Only a leader on a real day (dayNumber over 0) plans the place; everyone else adds it
        // unplanned.
        if (tripParams.isLeader && tripParams.dayNumber > 0) {
            event = new TripEvents();
            event.setEventNo(mUserProfile.getUid());
            event.setTripNo(tripParams.tripNo);
            event.setPlaceNo(place.getPlaceNo());
            event.setDay(tripParams.dayNumber);
            // The count of planned events on that day becomes the new event's order; example: with
            // three planned events the order is 3.
            event.setOrder(tripParams.plannedEventsForDay);
            event.setToTime("2000-01-01 0" + tripParams.lastEventTime + ":00:00");
            event.setDelete(0);
            place.setPlannedDay(tripParams.dayNumber);
            // Place and event point to each other: the event carries the place number and the
            // place carries the event number and day.
            place.setAssignedEventNo(event.getEventNo());
            mModelLab.addOrUpdateTripEvents(event);
        } else {
            place.setPlannedDay(0);
            // An unplanned place has day 0 and event number -1.
            place.setAssignedEventNo(-1);
        }
        mModelLab.addOrUpdateTripPlaces(place);

        // The new place is queued before the event that refers to it.
        Bundle d1 = new Bundle();
        d1.putString("selector", "addTripPlaceAtServer:");
        d1.putString("dataTable", "TripPlaces");
        d1.putInt("tripNo", tripParams.tripNo);
        d1.putInt("add", 1);
        ServerComm srvcomm = ServerComm.get(getActivity());
        srvcomm.saveDataDBRecAndSend(d1, place);

        // The event request carries only the event number; the event itself was stored in ModelLab
        // above.
        if (event != null) {
            Bundle d2 = new Bundle();
            d2.putInt("eventNo", event.getEventNo());
            Bundle d3 = new Bundle();
            d3.putString("selector", "addEventsAtServer:");
            d3.putBundle("data", d2);
            d3.putInt("tripNo", tripParams.tripNo);
            srvcomm.saveDataAndSend(d3);
        }

        Map<String, String> logParams = new HashMap<>();
        logParams.put("placeNo", place.getPlaceNo().toString());
        logParams.put("PLN", place.getPlaceName());
        GeneralUtility.logFlurry(getActivity(), "PlaceDetail_AddPlace", tripParams.tripNo, logParams);
        finishWithResult(PlaceDetailActivity.ADDPLACE_RESULT);
    }

    /**
     * Collects the place through collections/createPlaceCollectionNWOPlaceNo and stores the
     * returned collection as a spot (type 3).
     */
    private void addPlaceToCollection() {
        if (!checkName()) {
            return;
        }
        // Collecting needs the network up front, since it waits for the server's answer instead of
        // queuing.
        if (!Reachability.get(getActivity()).isConnected()) {
            Toast.makeText(getActivity(), R.string.Network_NotAvailable, Toast.LENGTH_LONG).show();
            return;
        }
        final Collections newCollection = new Collections();
        newCollection.setCollectionType(3);
        newCollection.setCollectorNo(mUserProfile.getUserNo());
        newCollection.setCreatorNo(mUserProfile.getUserNo());
        // The place name is used both as the collection's title and as its place name.
        newCollection.setTitle(placeName.getText().toString().trim());
        newCollection.setPlaceName(placeName.getText().toString().trim());
        newCollection.setPlaceAddr(placeAddr.getText().toString().trim());
        newCollection.setPlacePhone(placePhone.getText().toString().trim());
        newCollection.setOpenHour(placeOpenHour.getText().toString().trim());
        newCollection.setDesc(placeNote.getText().toString().trim());
        newCollection.setLat(lat);
        newCollection.setLog(log);
        // The collection keeps the shown place type, so a Google spot keeps its place id for later
        // lookups.
        newCollection.setType(placeType);
        if (placeType == ModelConstants.PlaceType_Google && placeRef != null) {
            newCollection.setPlaceRef(placeRef);
            newCollection.setRef(placeRef);
        }
        if (googlePlace != null) {
            if (googlePlace.address_components != null) {
                for (GooglePlace.AddressComponent component : googlePlace.address_components) {
                    if (component.types == null) {
                        continue;
                    }
                    if (component.types.contains("country")) {
                        newCollection.setCountry(component.short_name);
                    } else if (component.types.contains("administrative_area_level_1")) {
                        newCollection.setRegion(component.long_name);
                    }
                }
            }
            if (googlePlace.website != null) {
                newCollection.setAffiliateUrl(googlePlace.website);
            }
        }
        if (placeInfoString != null) {
            newCollection.setPlaceInfo(placeInfoString);
        }

        // The request is signed with the user number and digest from UserProfile.
        CreatePlaceCollectionRequest request = new CreatePlaceCollectionRequest(mUserProfile.getUserNo(),
                mUserProfile.getDigest(), newCollection);
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        showLoading(true);
        retrofit.create(NetworkService.class).createPlaceCollectionNWOPlaceNo(mUserProfile.getUserNo(), request)
                .retryWhen(new RetryWithDelay(3, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CreateCollectionResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CreateCollectionResponse response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        showLoading(false);
                        // success holds the new collection number; null or any value up to 0 is a
                        // failure and leaves nothing stored.
                        if (response.success != null && response.success > 0) {
                            // The collection is stored locally only after the server has assigned
                            // its number.
                            newCollection.setCollectionNo(response.success);
                            mModelLab.addOrUpdateCollections(newCollection);
                            GeneralUtility.logFlurry(getActivity(), "PlaceDetail_CollectPlace", null, null);
                            Toast.makeText(getActivity(), R.string.Itinerary_Collected, Toast.LENGTH_SHORT).show();
                            finishWithResult(PlaceDetailActivity.MODIFYCOLLECTION_RESULT);
                        } else {
                            Toast.makeText(getActivity(), R.string.Server_Error, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        showLoading(false);
                        // After an error the loading state ends but the screen stays, so the user
                        // can try again.
                        Toast.makeText(getActivity(), R.string.Server_Error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Each path sets exactly one result extra to true and RESULT_OK, which the caller reads; the
     * keyboard is hidden before the activity finishes.
     */
    private void finishWithResult(String resultKey) {
        if (getActivity() == null) {
            return;
        }
        GeneralUtility.hideKeyboard(getActivity());
        Intent data = new Intent();
        data.putExtra(resultKey, true);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Follows a renumbered trip place. Example: tripPlace holds 123456 and the broadcast carries
     * oldPlaceNo 123456 and placeNo 789, so tripPlace becomes 789 and a later save looks up 789.
     */
    class UpdateTripPlaceIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Integer oldPlaceNo = intent.getIntExtra("oldPlaceNo", 0);
            Integer placeNo = intent.getIntExtra("placeNo", 0);
            // Missing extras read as 0 and are ignored; other places' renumbering is ignored too,
            // because the old number must match.
            if (tripPlace != null && !oldPlaceNo.equals(0) && !placeNo.equals(0)
                    && tripPlace.getPlaceNo().equals(oldPlaceNo)) {
                tripPlace.setPlaceNo(placeNo);
            }
        }
    }
}
