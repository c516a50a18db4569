/*
 * Shows one day of a trip as a list of rows above a map whose height the user drags, with a
 * horizontal strip of trip days for switching, adding, reordering and deleting days. Header rows
 * split the list into morning, afternoon, night and a poll list of unplanned places.
 * reloadTripInfo drives every refresh in a fixed order: loadDateInformation fills tripDates,
 * loadItinerary fills itineraryList, placesForDay and sectionCount, and loadWishList appends poll
 * rows, installs a new drag-enabled adapter and redraws map pins. The adapters, map listeners and
 * edit actions all share placesForDay, itineraryList and sectionCount, so a list position becomes
 * an event index by counting the header rows before it. Each edit changes the local model through
 * mModelLab first and then queues a selector bundle for the server through ServerComm.
 */
package com.velvania.velvania;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.ItineraryCalendar;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.Order;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.RouteCache;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.WishListPlace;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.model.network.CreateCollectionResponse;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.MySpannable;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.SnappingLinearLayoutManager;
import com.velvania.velvania.utils.StringConverterFactory;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * View for Trip Itinerary Tab
 */
/**
 * fragment for trip itineraries
 */
/**
 * Shows the places of one trip day as an itinerary list, split into morning,
 * afternoon, night and poll sections.
 */
public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {
    /********************* Global Variables  *****************************/
    private static final String TAG = "[TA] ItineraryFragment";

    /**
     * Argument key under which create stores the trip number; onCreate reads it back from the same
     * key.
     */
    public static final String TRIPNO = "tripNo";
    /**
     * Static handle to the most recently created instance, set in onCreate and cleared again in
     * onDestroy.
     */
    public static Fragment mFragment = null;
    // Default state
    private static final Integer CalendarState_Normal = 0;
    /**
     * calendarState holds one of these two values. Normal lets a tap on a day select it; Modifying
     * is entered by a long press on a day, makes the strip draggable and shows each day's delete
     * button.
     */
    private static final Integer CalendarState_Modifying = 1;

    /**
     * Values for pullState. COLLAPSE shrinks the map frame to 1 px, NORMAL sets it to 200dp, and
     * FULLSCREEN fills the view down to the day strip.
     */
    private static int STATE_COLLAPSE = 0;
    private static int STATE_NORMAL = 1;
    private static int STATE_FULLSCREEN = 2;

    /**
     * The same button has two jobs: in Normal state it adds a day, in Modifying state it confirms
     * the dragged day order. Its icon and colour are switched whenever calendarState changes.
     */
    private ImageButton addDayButton;
    private ImageButton addEventButton;
    private RecyclerView.LayoutManager calendarLayoutManager;
    private RecyclerView calendarView;
    private ConstraintLayout itineraryFrame;
    private SnappingLinearLayoutManager itineraryLayoutManager;
    private RecyclerView itineraryView;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Raw screen Y where the pull bar drag began; rebuildView measures the height change from this
     * point.
     */
    private float mDragStartY;
    private float mTotalHeight;
    private MapView mapView;
    private FrameLayout mapViewFrame;
    /**
     * Drop target shown while a dragged row hovers over list position 0; dropping there moves the
     * event to another day through moveEventToAnotherDay.
     */
    private ConstraintLayout moveEventFrame;
    private BottomSheetDialog optionDialog;
    private ImageView pullBar;
    private View pullView;
    private TextView syncTime;
    private ConstraintLayout viewForTable;

    private ViewGroup selfContainer;
    private LayoutInflater selfLayoutInflater;

    /**
     * One-based day whose events are shown. It is also the planned day given to events that are
     * added, moved or copied while this day is selected.
     */
    private Integer dayNumber = 1; //Default Day 1
    private Integer calendarState = CalendarState_Normal;
    /**
     * True from drag start to drag finish in ItineraryAdapter. updateView skips its reload while
     * this is set, so placesForDay is not rebuilt under a running drag.
     */
    private boolean movingCell = false;
    //collapse, normal or fullscreen
    private Integer pullState = STATE_NORMAL;
    /**
     * Makes sure the first-sync progress HUD in onResume appears at most once per fragment
     * instance.
     */
    private boolean showedLoading = false;

    /**
     * Rebuilt on every onResume and handed to the search and place detail screens through
     * TripParams.
     */
    private String sessiontoken;

    /**
     * Drag manager and wrapped adapter for the itinerary list. loadWishList releases and recreates
     * both on every reload, so references to them do not survive a reload.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;

    /**
     * Drag manager and wrapped adapter for the day strip. They exist only while calendarState is
     * Modifying and are dropped by releaseCalendarDragManager.
     */
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager2;
    private RecyclerView.Adapter mWrappedAdapter2;

    private UpdateTripEventIntentReceiver mUpdateTripEventIntentReceiver;
    private UpdateTripPlaceIntentReceiver mUpdateTripPlaceIntentReceiver;

    // variables for Calendar
    final CalendarAdapter calendarAdapter = new CalendarAdapter();
    /**
     * Replaced by a new instance in each loadWishList, so code that notifies the adapter must read
     * this field after the reload, not hold an older reference.
     */
    private ItineraryAdapter itineraryAdapter = new ItineraryAdapter();
    /**
     * list of events in the day
     */
    private List<TripEvents> itineraryList = new ArrayList<>();
    /**
     * Rows of the list in display order: header, morning events, header, afternoon events, header,
     * night events, header, poll places. Both adapters and the map code read positions straight
     * from this list.
     */
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<>();
    /**
     * One entry per trip day. Each id is the day's original zero-based index and travels with its
     * entry when days are dragged, which is how reorderDays works out the new order.
     */
    private ArrayList<ItineraryCalendar> tripDates = new ArrayList<>();
    /**
     * Route text for each row of placesForDay except the last, indexed by row position; an empty
     * string means no route is shown under that row.
     */
    private List<String> distanceArray = new ArrayList<String>();

    private List<WishListPlace> unplannedWishlist = new ArrayList<>();
    private List<MarkerOptions> wishlistMarkers = new ArrayList<>();
    /**
     * Positions of the event markers drawn by showPins, in list order; each consecutive pair
     * becomes one polyline segment on the map.
     */
    private List<LatLng> coordinates = new ArrayList<>();
    /**
     * Any request held here is disposed in onDestroy.
     */
    private List<Disposable> googleRouteReqs = new ArrayList<>();
    private boolean recyclerViewAttached = false;

    /**
     * Drop position of the last day-strip drag, or -1 before any drag; reorderDays uses it to
     * choose which day to show after the reorder is applied.
     */
    private Integer lastMoveDayNumber = -1;

    // item counts of the itinerary sections; index 3 holds the poll list
    private int[] sectionCount = new int[] {0, 0,0,0};
    /**
     * time of last event in the day
     */
    private int lastEventTime = 0;

    /**
     * True while the progress HUD is on screen, so updateView does not create a second one on top;
     * scheduleDismiss clears it.
     */
    private boolean displayHUD = false;
    /**
     * Lets the map-loaded callback draw pins only on the first time the map finishes loading.
     */
    boolean firstLoadMap = true;
    /**
     * Whether the next showPins call should fit the camera to the pins. Callers set it to the
     * negation of showPins' result, so it stays true until one draw succeeds.
     */
    boolean changeCameraPosition = true;
    private Integer orderToReschedule = -1;
    /**
     * Last device location from onLocationChanged. Both stay 0 until a fix arrives;
     * showRouteOptions uses them as the start of routes from the current location.
     */
    private double currLat = 0;
    private double currLog = 0;

    private GoogleMap mGoogleMap;

    private KProgressHUD hud;

    private LocationManager locationManager;
    /**
     * Shared tap guard: most buttons, dialogs and the map long press ignore a tap that arrives
     * within 1000 ms of the last recorded one, whichever control recorded it.
     */
    private long mLastClickTime = 0;

    /**
     * Request code used by the map callback; onRequestPermissionsResult also accepts 1000, the
     * code used by onCreate and locationStart.
     */
    int RC_LOCATION_PERMISSIONS = 1001;
    /**
     * Set once the user denies location. After that no more permission requests are made and the
     * map's my-location layer stays off.
     */
    public boolean dontShareLocation = false;

    /**
     * Marker dropped by the last map long press; it is removed before the next long-press marker
     * is added.
     */
    private Marker longpressMarkter = null;
    /********************************************************************/

    public static ItineraryFragment create(int tripNo){
        // The trip number is stored in the arguments bundle so a recreated fragment can read it
        // again in onCreate.
        ItineraryFragment fragment = new ItineraryFragment();
        Bundle args = new Bundle();
        args.putInt(TRIPNO, tripNo);
        fragment.setArguments(args);
        LogUtils.debug(TAG, "create(): tripNo: " + tripNo);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        setHasOptionsMenu(true);
        // trip is looked up with the argument number, before the fallback below runs.
        tripNo = getArguments().getInt(TRIPNO);
        trip = mModelLab.getTripByTripNo(tripNo);

        // A negative trip number falls back to the hosting TripActivity's number when that one is
        // positive; any other host keeps the negative value.
        if(tripNo < 0) {
            FragmentActivity localFragmentActivity = getActivity();
            if ((localFragmentActivity instanceof TripActivity)) {
                TripActivity tripActivity = (TripActivity) localFragmentActivity;

                if (tripActivity.getTripNo() > 0)
                    tripNo = tripActivity.getTripNo();
            }
        }

        LogUtils.debug(TAG, "onCreate(): tripNo: " + tripNo);

        // The maps library is initialised here, before the MapView created in onCreateView is
        // used.
        MapsInitializer.initialize(getActivity());

        mUpdateTripEventIntentReceiver = new UpdateTripEventIntentReceiver();
        // Local broadcasts named "UpdateTripEvent" and "UpdateTripPlace" go to the inner
        // receivers, which rewrite local numbers and reload; both are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateTripEventIntentReceiver, new IntentFilter("UpdateTripEvent"));

        mUpdateTripPlaceIntentReceiver = new UpdateTripPlaceIntentReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateTripPlaceIntentReceiver, new IntentFilter("UpdateTripPlace"));

        // Track the device location on the user's own trips.
        if (mModelLab.isMyTrip(tripNo)) {
            if (!dontShareLocation) {
                // Permission is requested only when fine and coarse location are both denied;
                // holding either one goes straight to registering updates. The answer arrives in
                // onRequestPermissionsResult with request code 1000.
                if ((ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) &&
                        ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);

                } else {
                    locationStart();
                    // Updates come from both the GPS and the network provider, at most every 1000
                    // ms and only after 50 m of movement; onDestroy removes them.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 50, this);
                }
            }
        }
    }

    /**
     * Opens the system location settings when neither the GPS nor the network provider is enabled,
     * or no LocationManager is available, then asks for fine location if it is still missing. It
     * only prepares locationManager; registering for updates happens in onCreate.
     */
    public void locationStart() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked, so with the fine and coarse pair, a grant of fine
        // location alone counts as success.
        if (requestCode == 1000 || requestCode == RC_LOCATION_PERMISSIONS) {
            if (grantResults.length > 0
                    && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                locationStart();
            } else {
                LogUtils.debug(TAG, "User does not permit");
                // The denial is remembered so onCreate and the map callback stop asking.
                dontShareLocation = true;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored for showRouteOptions, which starts two of its three routes at the current
        // location.
        currLat = location.getLatitude();
        currLog = location.getLongitude();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        // mModelLab is fetched here when the base class has not set it yet, because the menu
        // choice depends on trip ownership.
        if(mModelLab == null){
            mModelLab = ModelLab.get(getActivity());
        }
        // Own trips get the full itinerary menu; other people's trips get the reduced one.
        if(mModelLab.isMyTrip(tripNo)) {
            menuInflater.inflate(R.menu.itinerary_menu, menu);
        } else {
            menuInflater.inflate(R.menu.itinerary_other_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            case R.id.tripSetting:
                GeneralUtility.logFlurry(getActivity(), "Itinerary_ShowTripProfile", tripNo, null);
                // Request code 1003 brings the result back to onActivityResult, which closes the
                // screen if the trip was deleted there.
                Intent intent = NewTripActivity.newIntent(getActivity(), NewTripFragment.TRIPPROFILE,
                        tripNo);
                startActivityForResult(intent, 1003);

                // log user action to flurry
                GeneralUtility.logFlurry(getActivity(), "TripComment_ShowSetting", tripNo, null);

                return true;
            case R.id.shareTrip:
                // The bottom sheet built in onCreateView holds the share, collect, copy and cancel
                // options.
                mBottomSheetDialog.show();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1003 comes back from the trip profile, 1001 from search or a long-press place. A deleted
        // trip closes the host activity; a newly added place forces a camera refit on the reload
        // so the new pin is in view.
        if (requestCode == 1003) {
            if (NewTripActivity.wasTripDeleted(data)) {
                getActivity().finish();
            } else
                reloadTripInfo();
        } else if (requestCode == 1001) {
            if (PlaceDetailActivity.wasPlaceAdded(data)) {
                changeCameraPosition = true;
                reloadTripInfo();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtils.debug("[TA] ItineraryFragment", "onCreateView(): tripNo: " + tripNo);

        // A manager left from an earlier view is swapped for a new one and the adapter rewrapped;
        // loadWishList rebuilds both again on the next reload anyway.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager = null;
            mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        }
        if (mWrappedAdapter != null) {
            mWrappedAdapter = null;
            mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(itineraryAdapter);      // wrap for dragging
        }

        GeneralUtility.logFlurry(getActivity(), "Itinerary_Start", tripNo, null);

        notifyMe();

        View v = inflater.inflate(R.layout.fragment_itinerary, container, false);
        this.selfLayoutInflater = inflater;
        this.selfContainer = container;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mTotalHeight = size.y;

        itineraryFrame = (ConstraintLayout) v.findViewById(R.id.itineraryFrame);
        mapViewFrame = (FrameLayout) v.findViewById(R.id.mapViewFrame);

        mapView = (MapView) v.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded by hand: onCreate here, onResume in onResume and
        // onDestroy in onDestroy.
        mapView.onCreate(savedInstanceState);

        pullBar = (ImageView) v.findViewById(R.id.pullbar);
        pullView = v.findViewById(R.id.pullView);
        syncTime = (TextView) v.findViewById(R.id.syncTime);
        syncTime.setText("");
        // Dragging the pull bar resizes the map frame; see DividerTouchListener for the down, move
        // and up handling.
        pullView.setOnTouchListener(new DividerTouchListener());

        viewForTable = (ConstraintLayout) v.findViewById(R.id.viewForTable);

        calendarView = (RecyclerView) v.findViewById(R.id.calendar_recycler_view);

        calendarView.setHasFixedSize(true);
        // syncTime was just cleared, so it shows text only when a last full sync is recorded and
        // parses.
        refreshSyncTime();
        // Padding and the day strip's end margin are removed for trips where addDayButton stays
        // hidden: other people's trips, and own trips with a known type that is neither led nor
        // co-edit. An own trip with a null tripType keeps both.
        if (!mModelLab.isMyTrip(tripNo) || (mModelLab.isMyTrip(tripNo) && tripType != null
                && tripType.intValue() != ModelConstants.TripTypeMyLedTrip.intValue()
                && tripType.intValue() != ModelConstants.TripTypeMyJoinedTripCoEdit.intValue())) {
            itineraryFrame.setPadding(0, 0, 0, 0);
            ConstraintSet set = new ConstraintSet();
            set.clone(viewForTable);
            set.setMargin(R.id.calendar_recycler_view, ConstraintSet.END, 0);
            set.applyTo(viewForTable);
        }
        // The vertical layout manager set here is replaced a few lines down; the horizontal one is
        // what the strip actually uses.
        calendarLayoutManager = new LinearLayoutManager(getActivity());
        calendarView.setLayoutManager(calendarLayoutManager);
        calendarView.setAdapter(calendarAdapter);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        calendarView.setLayoutManager(horizontalLayoutManager);

        itineraryView = (RecyclerView) v.findViewById(R.id.itinerary_recycler_view);

        itineraryView.setHasFixedSize(true);
        // SnappingLinearLayoutManager drives the itinerary list; onItemDragFinished later scrolls
        // it to the drop row.
        itineraryLayoutManager = new SnappingLinearLayoutManager(getActivity());
        itineraryView.setLayoutManager(itineraryLayoutManager);

        addDayButton = (ImageButton) v.findViewById(R.id.addDayButton);
        addDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the previous guarded tap are ignored, which stops a
                // double tap from adding two days.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // In Normal state the button offers to add a day. In Modifying state it applies
                // the dragged day order, drops the strip's drag manager, reloads with a camera
                // refit and returns to Normal with the add-day icon restored.
                if (calendarState.equals(CalendarState_Normal)) {
                    addDayAtEnd();
                } else if (calendarState.equals(CalendarState_Modifying)) {
                    reorderDays();
                    releaseCalendarDragManager();
                    changeCameraPosition = true;
                    // changeCameraPosition is raised only for this reload so showPins fits the
                    // camera to the new day, then lowered again.
                    reloadTripInfo();
                    changeCameraPosition = false;
                    calendarState = CalendarState_Normal;

                    addDayButton.setImageResource(R.drawable.change_day);
                    addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));

                }
            }
        });

        moveEventFrame = (ConstraintLayout) v.findViewById(R.id.moveEventFrame);
        moveEventFrame.setVisibility(View.INVISIBLE);

        addEventButton = (ImageButton) v.findViewById(R.id.addEventButton);
        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The LD analytics parameter is "1" on the user's own trip and "0" otherwise.
                Map<String, String> params = new HashMap<String, String>();
                if (mModelLab.isMyTrip(tripNo)) {
                    params.put("LD", "1");
                } else {
                    params.put("LD", "0");
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_SearchPlace", tripNo, params);
                searchPlace();
                // Starting a search also leaves day-strip editing, without applying any day
                // reorder.
                if (calendarState == CalendarState_Modifying) {
                    releaseCalendarDragManager();
                    calendarState = CalendarState_Normal;
                    addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.change_day));
                    addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));
                }
            }
        });

        // Add day is shown only on own led or co-edit trips, add event on every own trip, and
        // neither on other people's trips.
        if (mModelLab.isMyTrip(tripNo)) {
            if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
                addDayButton.setVisibility(View.VISIBLE);
            } else {
                addDayButton.setVisibility(View.INVISIBLE);
            }
            addEventButton.setVisibility(View.VISIBLE);
        } else {
            addDayButton.setVisibility(View.INVISIBLE);
            addEventButton.setVisibility(View.INVISIBLE);
        }

        // construct bottom sheet dialog
        final View bottomSheetDialogView = selfLayoutInflater.inflate(R.layout.layout_itinerary_option, selfContainer, false);
        // Built once per view and shown from the share menu item; each option hides it when done.
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(bottomSheetDialogView);

        // share button
        LinearLayout share = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Sharing needs the trip name and day count; for a trip named Kyoto with 3 days
                // the subject reads "Kyoto, 3 days" and the body is the text itinerary.
                if (trip == null || trip.getTripName() == null || trip.getNumberDays() == null) {
                    return;
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_Share", tripNo, null);
                String subject =  String.format("%s, %d days", trip.getTripName(), trip.getNumberDays());
                String itinerary = GeneralUtility.getItineraryByTripNo(getActivity(), trip.getTripNo());
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, itinerary);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(sendIntent);
                // The share is also recorded through GeneralUtility after the send chooser starts.
                GeneralUtility.shareTrip(getActivity(), trip.getTripNo(), null);
                mBottomSheetDialog.hide();
            }
        });

        // collect button
        LinearLayout copy = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_collecttrip);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Collecting needs a trip number; the sheet is hidden before the collect call
                // starts.
                if (trip == null || trip.getTripNo() == null) {
                    return;
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_Collect", tripNo, null);
                mLastClickTime = SystemClock.elapsedRealtime();
                mBottomSheetDialog.hide();
                GeneralUtility.collectTrip(getActivity(), trip.getTripNo(), null, null);
            }
        });

        // copy button
        copy = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check reads the shared timestamp but does not update it; the timestamp is
                // set only when the confirm dialog's OK runs.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                if (trip == null || trip.getTripName() == null) {
                    return;
                }
                GeneralUtility.logFlurry(getActivity(), "Itinerary_Copy", tripNo, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The confirmation text is the CONFIRM_COPYTRIP string with the trip name filled
                // in.
                builder.setMessage(getResources().getString(R.string.CONFIRM_COPYTRIP, trip.getTripName())).setTitle(null);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // The copy itself happens in NewTripActivity opened in COPYTRIP mode for
                        // this trip.
                        Intent intent = NewTripActivity.newIntent(getActivity(), NewTripFragment.COPYTRIP, trip.getTripNo());
                        startActivity(intent);
                        GeneralUtility.logFlurry(getActivity(), "MyTrips_Copy", tripNo, null);
                    }
                });
                builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });
                builder.create().show();
                mBottomSheetDialog.hide();
            }
        });

        LinearLayout cancel = (LinearLayout) bottomSheetDialogView.findViewById(R.id.itinerary_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.hide();
            }
        });
        return v;
    }

    private void searchPlace() {
        // Collects the current day's context for the search screen: the day, the section new
        // events go into, how many events the day has, and whether the user may edit.
        TripParams tripParams = new TripParams();
        tripParams.tripNo = tripNo;
        tripParams.dayNumber = dayNumber;
        tripParams.lastEventTime = lastEventTime;
        tripParams.plannedEventsForDay = itineraryList.size();
        // Leaders are users on a led trip or a co-edit joined trip, the same rule used for
        // dragging and for the swipe menus.
        tripParams.isLeader = (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit);
        tripParams.notEditable = false;
        tripParams.sessiontoken = sessiontoken;
        tripParams.tripId = trip.getTripId();

        Intent i = SearchPlaceActivity.newIntent(getActivity(), ModelConstants.SourceView_Itinerary.intValue(), "35.673264,139.760666", tripParams);
        // Request code 1001 makes onActivityResult reload when a place was added.
        startActivityForResult(i, 1001);
    }

    private void setPullState(float raw) {
        // Snaps the map height after a drag to one of three states. The decision uses the frame's
        // current height, not the touch position passed in.
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int middleMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        // Largest height used by the thresholds: the window height minus 80dp and 130dp.
        int maxHeight = getActivity().getWindow().getDecorView().getHeight() - bottomMargin - middleMargin;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();

        // Example at density 2: topMargin is 400 px, so a height under 200 px collapses. With an
        // 1800 px window maxHeight is 1380, so heights from 201 to 889 px return to normal and
        // taller ones go full screen.
        if (mapViewLayout.height < (int) (0.5 * topMargin)) {
            collapse();
        } else if (mapViewLayout.height > (int) (0.5 * topMargin) && (mapViewLayout.height < topMargin + (int) (0.5 * (maxHeight - topMargin)))) {
            expand();
        } else {
            expandToFull();
        }
    }

    private void refreshSyncTime() {
        // The sync time is shown only on the user's own trips.
        if (mModelLab.isMyTrip(tripNo)) {
            SimpleDateFormat formatter = GeneralUtility.getGMTDateTimeFormatter();
            // The stored sync time is a GMT date-time string; it is parsed and shown in the
            // device's local format. A parse failure leaves the text as it was.
            if (trip != null && trip.getTripAllDataLastSync() != null && !trip.getTripAllDataLastSync().equals("")) {
                try {
                    Date date = formatter.parse(trip.getTripAllDataLastSync());
                    String localTime = GeneralUtility.getLocalDateTimeFormatter().format(date);
                    if (syncTime != null) {
                        syncTime.setText(localTime);
                    }
                } catch (ParseException pe) {
                }
            }
        }
    }

    private void rebuildView(float mCurrentY) {
        // Positive dy means the finger moved down, which grows the map.
        float dy = (mCurrentY - mDragStartY);
        int viewHeight = getView().getHeight();
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int middleMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        // The starting height comes from the state the drag began in: 1 px collapsed, 200dp
        // normal, or the full-screen height.
        int originalHeight = 1;
        if (pullState == STATE_COLLAPSE) {
            originalHeight = 1;
        } else if (pullState == STATE_NORMAL) {
            originalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        } else if (pullState == STATE_FULLSCREEN) {
            originalHeight = viewHeight - bottomMargin - topMargin;
        }
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        LogUtils.debug("[TA] ItineraryFragment", "rebuildView() mapViewFrame height before change: " + mapViewLayout.height);

        // Example at density 2 in normal state: 400 px plus a 150 px downward drag gives 550 px.
        int newHeight = originalHeight + (int) dy;
        // Clamped to at least 1 px and at most the view height minus 80dp and 55dp, the same
        // height as full screen on an own trip.
        if (newHeight < 1) {
            newHeight = 1;
        }
        int maxHeight =  viewHeight - bottomMargin - topMargin;
        if (newHeight > maxHeight) {
            newHeight = maxHeight;
        }

        LogUtils.debug("[TA] ItineraryFragment", "rebuildView() newHeight: " + newHeight + ", difference: " + dy + ", calendarHeight:" + bottomMargin);
        LogUtils.debug("[TA] ItineraryFragment", "rebuildView() viewForTable height: " + viewHeight);

        // Only the height changes while dragging; pullState is updated when the finger lifts.
        mapViewLayout.height = newHeight;
        mapViewFrame.setLayoutParams(mapViewLayout);
    }

    private float computeNewPercentDown(float currentY) {
        return 100 * ((mTotalHeight - currentY) / mTotalHeight);
    }

    private void collapse() {
        // 1 px rather than 0 keeps the frame in the layout while hiding the map.
        pullState = STATE_COLLAPSE;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        mapViewLayout.height = 1;
        mapViewFrame.setLayoutParams(mapViewLayout);
        if (mModelLab.isMyTrip(tripNo) ) {
            addEventButton.setVisibility(View.VISIBLE);
        }
    }

    private void expand() {
        // Normal state restores the fixed 200dp map height.
        pullState = STATE_NORMAL;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        mapViewLayout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        mapViewFrame.setLayoutParams(mapViewLayout);

        if (mModelLab.isMyTrip(tripNo) ) {
            addEventButton.setVisibility(View.VISIBLE);
        }
    }

    private void expandToFull() {
        pullState = STATE_FULLSCREEN;
        ConstraintLayout.LayoutParams mapViewLayout = (ConstraintLayout.LayoutParams) mapViewFrame.getLayoutParams();
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int middleMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        // The 55dp footer is subtracted only on own trips.
        int footerHeight = (mModelLab.isMyTrip(tripNo)) ? topMargin : 0;

        // Example at density 2 with a 1600 px view: an own trip gives 1600 − 160 − 110 = 1330 px,
        // another trip 1440 px. The add-event button is hidden in this state.
        mapViewLayout.height = getView().getHeight() - bottomMargin - footerHeight;
        mapViewFrame.setLayoutParams(mapViewLayout);
        addEventButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing once the fragment is detached. tripType and trip are read again from the model.
     * The title and the loading below are set only when that fresh lookup returns a trip.
     */
    public void reloadTripInfo() {
        LogUtils.debug("[TA] ItineraryFragment", "reloadTripInfo() tripNo: " + tripNo);

        // Dialog, broadcast and drag callbacks can arrive after detach, so nothing runs without an
        // attached activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (mModelLab == null) {
            LogUtils.debug("[TA] ItineraryFragment", "reloadTripInfo() mModelLab is null" + tripNo);
        }
        // A missing trip is fetched before its name is read below.
        if (trip == null) {
            if (trip == null) {
                LogUtils.debug("[TA] ItineraryFragment", "reloadTripInfo() trip is null" + tripNo);
            }
            trip = mModelLab.getTripByTripNo(tripNo);
        }

        GeneralUtility.getContentWithPreferredLang(trip.getTripName(), getActivity());

        // tripType is refreshed before the loads because loadItinerary, loadWishList and the view
        // holders all branch on it.
        tripType = mModelLab.getTripType(tripNo);
        trip = mModelLab.getTripByTripNo(tripNo);
        // Order matters: dates first for the strip, then loadItinerary builds event rows and
        // headers, then loadWishList appends poll rows, installs a new adapter and redraws pins
        // from the finished rows.
        if (trip != null) {
            getActivity().setTitle(GeneralUtility.getContentWithPreferredLang(trip.getTripName(), getActivity()));
            loadDateInformation();
            calendarAdapter.notifyDataSetChanged();
            loadItinerary();
            loadWishList();
            itineraryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        LogUtils.debug("[TA] ItineraryFragment", "onResume()");
        super.onResume();

        if (stopNotifyMe)
            notifyMe();

        // A new token per resume, for user 42 "TH42_" followed by the current time in
        // milliseconds.
        sessiontoken = "TH" + myProfile.getUserNo() + "_" + System.currentTimeMillis();
        // The map callback installs its listeners again on every resume.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

                // With neither location permission and no earlier denial, permission is requested
                // with RC_LOCATION_PERMISSIONS; with either one granted the my-location layer is
                // turned on.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && !dontShareLocation) {
                    requestPermissions(permissions, RC_LOCATION_PERMISSIONS);
                } else if (!dontShareLocation) {
                    mGoogleMap.setMyLocationEnabled(true);
                }
                // Pins are drawn here only after the first map load and only once lastSync is set;
                // the early return leaves firstLoadMap true so a later load tries again.
                mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (firstLoadMap) {
                            if (lastSync == null)
                                return;
                            if (getActivity() != null && isAdded())
                                changeCameraPosition = !showPins(changeCameraPosition);
                            firstLoadMap = false;
                        }
                    }
                });
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // showPins tags each marker with its row index in placesForDay.
                        Integer positionInAllArray = (Integer) marker.getTag();
                        Integer positionInItineraryArray = 0;
                        int firstSectionSize = sectionCount[0];
                        int secondSectionSize = sectionCount[1];
                        int thirdSectionSize = sectionCount[2];

                        if (positionInAllArray < firstSectionSize) {
                            positionInItineraryArray = positionInAllArray + 1;
                        } else if (positionInAllArray < (firstSectionSize + secondSectionSize)) {
                            positionInItineraryArray = positionInAllArray + 2;
                        } else if (positionInAllArray < (firstSectionSize + secondSectionSize + thirdSectionSize)) {
                            positionInItineraryArray = positionInAllArray + 3;
                        } else {
                            positionInItineraryArray = positionInAllArray + 4;
                        }
                        // The list scrolls to the tagged row so the tapped place comes into view.
                        itineraryView.smoothScrollToPosition(positionInAllArray);
                        // Returning false keeps the map's default marker behaviour, which moves
                        // the camera to the marker and opens its info window.
                        return false;
                    }
                });

                mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latlng) {
                        // prevent multiple clicks
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // A long press reverse-geocodes the point, drops a marker there and opens
                        // PlaceDetailActivity to create a self-defined place at it, with request
                        // code 1001.
                        Geocoder geocoder = new Geocoder(getActivity());
                        List<Address> addresses = null;
                        String addressText = "";
                        try {
                            // Only one address is asked for; an IOException skips the marker and
                            // the detail screen entirely.
                            addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
                            // The previous long-press marker is removed only once the lookup has
                            // returned.
                            if (longpressMarkter != null)
                                longpressMarkter.remove();
                            if (addresses.size() > 0) {
                                Address returnedAddress = addresses.get(0);
                                ArrayList<String> strReturnedAddress = new ArrayList<>();

                                // getMaxAddressLineIndex is -1 when the address has no lines, so
                                // the loop adds nothing and addressText stays empty.
                                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                                    strReturnedAddress.add(returnedAddress.getAddressLine(i));
                                }
                                // Address lines are joined with the platform line separator.
                                addressText = TextUtils.join(System.getProperty("line.separator"), strReturnedAddress);
                            }

                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latlng.latitude, latlng.longitude));
                            longpressMarkter = mGoogleMap.addMarker(markerOptions);

                            // Same context as searchPlace, plus the pressed coordinates and the
                            // looked-up address text.
                            TripParams params = new TripParams();
                            params.tripNo = tripNo;
                            params.dayNumber = dayNumber;
                            params.lastEventTime = lastEventTime;
                            params.plannedEventsForDay = itineraryList.size();
                            params.isLeader = tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit;
                            params.notEditable = false;
                            params.sessiontoken = sessiontoken;
                            params.tripId = trip.getTripId();
                            params.lat = latlng.latitude;
                            params.log = latlng.longitude;
                            params.address = addressText;

                            Intent intent = PlaceDetailActivity.newIntent(getActivity(), ModelConstants.SourceView_Itinerary, ModelConstants.PlaceType_SelfDefined, null, params);
                            startActivityForResult(intent, 1001);
                            Map<String, String> articleParams = new HashMap<String, String>();
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_MapLongPress", trip == null ? null : trip.getTripNo(), null);
                        } catch (IOException e) {
                        }
                    }
                });
            }
        });

        // Forwarded after the map request so the MapView resumes along with the fragment.
        mapView.onResume();

        // Reloading needs a trip; without one the HUD below is not shown either.
        if (trip != null) {
            reloadTripInfo();

            // A trip with no full sync yet gets a progress HUD, shown at most once per instance;
            // updateView dismisses it after its reload.
            if (trip.getTripAllDataLastSync() == null) {
                if (getActivity() != null && isAdded()) {
                    if (hud != null)
                        hud.dismiss();
                }
                if (!showedLoading) {
                    if (getActivity() != null && isAdded()) {
                        showedLoading = true;
                        hud = KProgressHUD.create(getActivity())
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(getResources().getString(R.string.Updating))
                                .setDimAmount(0.5f)
                                .show();
                        displayHUD = true;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // MapView teardown comes first, then location updates, receivers, route requests and tab
        // notifications are released.
        mapView.onDestroy();
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        System.gc();
        mapView = null;

        // Updates were only registered on own trips with permission, so locationManager may still
        // be null here.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }

        // Matches the two registrations made in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateTripEventIntentReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateTripPlaceIntentReceiver);

        mFragment = null;
        GeneralUtility.logFlurry(getActivity(), "Itinerary_Exit", tripNo, null);

        // Entries are disposed one by one; null entries are skipped.
        for (Disposable call : googleRouteReqs) {
            if (call != null) {
                LogUtils.debug("[TA] ItineraryFragment", "disposing google direction request");
                call.dispose();
            }
        }
        stopNotifyMe();
        super.onDestroy();
    }

    @Override
    protected void updateView(TripTabbarViewNotification notificationType) {
        // The trip is fetched again on every notification so later checks see current data.
        trip = mModelLab.getTripByTripNo(tripNo);
        FragmentActivity activity = getActivity();
        LogUtils.debug("[TA] ItineraryFragment", "updateView() tripNo:" + tripNo);
        if (activity == null) {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() activity == null");
        } else {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() activity != null");
        }
        if (isAdded()) {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() isAdded() is true");
        } else {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() isAdded() is false");
        }

        // Reloading needs an attached activity.
        if (activity != null && isAdded()) {
            LogUtils.debug("[TA] ItineraryFragment", "updateView() calendarState: " + calendarState);
            LogUtils.debug("[TA] ItineraryFragment", "updateView() movingCell: " + movingCell);

            // No reload while days are being edited or a row is being dragged, since both hold
            // unsaved order in tripDates or placesForDay.
            if (calendarState == CalendarState_Normal && !movingCell) {
                // A HUD is shown only when none is up; scheduleDismiss hides it 200 ms later.
                if (!displayHUD) {
                    if (getActivity() != null && isAdded()) {
                        if (hud != null) {
                            hud.dismiss();
                        }

                        hud = KProgressHUD.create(getActivity())
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(getResources().getString(R.string.Updating))
                                .setDimAmount(0.5f)
                                .show();
                        displayHUD = true;
                        LogUtils.debug("[TA] ItineraryFragment", "updateView() displayHUD: " + displayHUD);
                    }
                }
                scheduleDismiss();
                reloadTripInfo();
            }
        }

        // Button visibility and sync time are refreshed even when the reload is skipped.
        if (mModelLab.isMyTrip(tripNo)) {
            if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
                addDayButton.setVisibility(View.VISIBLE);
            } else {
                addDayButton.setVisibility(View.INVISIBLE);
            }
            addEventButton.setVisibility(View.VISIBLE);
        } else {
            addDayButton.setVisibility(View.INVISIBLE);
            addEventButton.setVisibility(View.INVISIBLE);
        }

        refreshSyncTime();
    }

    private void scheduleDismiss() {
        LogUtils.debug("[TA] ItineraryFragment", "scheduleDismiss()");
        // A no-argument Handler posts to the looper of the calling thread, here the main thread;
        // the dismiss runs only if the fragment is still attached.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null && isAdded()) {
                    hud.dismiss();
                    displayHUD = false;
                }
            }
        }, 200);
    }

    private void showMoveEventFrame(boolean show) {
        if (show) {
            moveEventFrame.setVisibility(View.VISIBLE);
        } else {
            moveEventFrame.setVisibility(View.INVISIBLE);
        }
    }

    private ItineraryPlace getNextTripPlaceFromIndex(Integer curIndex) {
        // Scans forward from curIndex and returns the first row that is not a header, which may be
        // a poll row; null when only headers remain.
        for (int i = curIndex; i < placesForDay.size(); i++) {
            if (!placesForDay.get(i).type.equals(ModelConstants.ItineraryHeader)) {
                return placesForDay.get(i);
            }
        }
        return null;
    }

    private void loadItinerary() {
        LogUtils.debug("[TA] ItineraryFragment", "loadItinerary() dayNumber: " + dayNumber);
        // Events for the shown day, in the order the model returns them.
        itineraryList = mModelLab.getTripEventsByTripNoAndDayNumber(tripNo, dayNumber);
        LogUtils.debug("[TA] ItineraryFragment", "loadItinerary() itineraryList size: " + itineraryList.size());

        // Rows are rebuilt from scratch; header rows are inserted after all event rows are added.
        placesForDay.clear();
        List<TripEvents> associatedTripEvents = new ArrayList<TripEvents>();
        List<TripEvents> notAssociatedTripEvents = new ArrayList<TripEvents>();
        // i counts every event, including ones without a place, so placeIndex is the event's index
        // in itineraryList as loaded.
        Integer i = -1;
        int j = 1;
        for (TripEvents tripEvent : itineraryList) {
            i += 1;
            TripPlaces tripPlace = mModelLab.getTripPlacesByPlaceNo(tripEvent.getPlaceNo());
            if (tripPlace != null && tripPlace.getPlaceName() != null) {
                LogUtils.debug("[TA] ItineraryFragment", "loadItinerary() place " + j + ": " + tripPlace.getPlaceName());
            }
            j += 1;
            // An event without a section time gets hour 0, the morning section, and is written
            // back to the model so later loads find it already set.
            if (tripEvent.getToTime() == null) {
                SimpleDateFormat sdfrmt = GeneralUtility.getGMTHourFormatter();
                try {
                    Date toTime = sdfrmt.parse(String.valueOf(0));
                    sdfrmt = GeneralUtility.getGMTDateTimeFormatter();
                    String toTime2 = sdfrmt.format(toTime);
                    tripEvent.setToTime(toTime2);
                    mModelLab.updateTripEvents(tripEvent);
                } catch (ParseException e) {
                }
            }

            // Only events whose place exists get a row; the rest are collected as unassociated.
            if (tripPlace != null) {
                ItineraryPlace place = new ItineraryPlace();
                place.tripPlace = tripPlace;
                place.type = ModelConstants.ItineraryEvent;
                place.placeIndex = i;
                place.id = placesForDay.size();
                placesForDay.add(place);
                associatedTripEvents.add(tripEvent);
            } else {
                notAssociatedTripEvents.add(tripEvent);
            }
        }

        if (notAssociatedTripEvents.size() > 0) {
            // On led trips and trips the user asked to join, events without a place are dropped
            // from itineraryList in memory only. Each match is removed from both lists and k steps
            // back so the entry that shifts into its slot is checked too.
            if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyRequestedToJoinTrip) {
                // Drop events whose place no longer exists from the list.
                for (int k = 0; k < itineraryList.size(); k++) {
                    for (int l = 0; l < notAssociatedTripEvents.size(); l++) {
                        if (itineraryList.get(k).getEventNo().intValue() == notAssociatedTripEvents.get(l).getEventNo().intValue()) {
                            itineraryList.remove(k);
                            k--;
                            notAssociatedTripEvents.remove(l);
                            break;
                        }
                    }
                }
            }
        }

        // Counts are rebuilt from the events' section hours; index 3 is filled by loadWishList.
        for (int a = 0; a < 4; a++) {
            sectionCount[a] = 0;
        }
        // The hour of toTime in GMT is the section: 0 morning, 1 afternoon, 2 night. An unparsable
        // time leaves the event uncounted.
        for (TripEvents event : itineraryList) {
            try {
                SimpleDateFormat sdfrmt = GeneralUtility.getGMTDateTimeFormatter();
                Date toTime = sdfrmt.parse(event.getToTime());
                sdfrmt = GeneralUtility.getGMTHourFormatter();
                String hourString = sdfrmt.format(toTime);
                int hour = Integer.parseInt(hourString);
                sectionCount[hour] = sectionCount[hour] + 1;
            } catch (ParseException e) {
            }
        }
        // lastEventTime is the latest section that has events, so appended events join it; an
        // empty day gives 0.
        if (sectionCount[2] > 0) {
            lastEventTime = 2;
        } else if (sectionCount[1] > 0) {
            lastEventTime = 1;
        } else {
            lastEventTime = 0;
        }

        // Insert a header before each of the four sections
        int currentSection = -1;
        // Headers are inserted where each section starts. With 2 morning, 1 afternoon and 3 night
        // rows they land at 0, 3, 5 and 9, giving H e e H e H e e e H. The positions are right
        // only when the model returns events grouped morning, afternoon, night.
        ItineraryPlace header1 = new ItineraryPlace();
        header1.tripPlace = null;
        header1.type = ModelConstants.ItineraryHeader;
        // ids set here are provisional; loadWishList renumbers every row by position.
        header1.id = placesForDay.size();
        placesForDay.add(currentSection + 1, header1);

        ItineraryPlace header2 = new ItineraryPlace();
        header2.tripPlace = null;
        header2.type = ModelConstants.ItineraryHeader;
        header2.id = (currentSection = sectionCount[0]) + 1;
        placesForDay.add(currentSection + 1, header2);

        ItineraryPlace header3 = new ItineraryPlace();
        header3.tripPlace = null;
        header3.type = ModelConstants.ItineraryHeader;
        header3.id = (currentSection = sectionCount[0] + sectionCount[1] + 1) + 1;
        placesForDay.add(currentSection + 1, header3);

        ItineraryPlace header4 = new ItineraryPlace();
        header4.tripPlace = null;
        header4.type = ModelConstants.ItineraryHeader;
        header4.id = (currentSection = sectionCount[0] + sectionCount[1] + sectionCount[2] + 2) + 1;
        placesForDay.add(currentSection + 1, header4);

        // Distances are built only when there is more than one row, and cover every row but the
        // last.
        if (placesForDay.size() > 1) {
            distanceArray.clear();
            for (int index = 0; index < placesForDay.size() - 1; index++) {
                // Header rows, and rows with no later place row, get an empty entry so indexes
                // stay aligned with placesForDay.
                if (placesForDay.get(index).type.equals(ModelConstants.ItineraryHeader) ||
                        getNextTripPlaceFromIndex(index + 1) == null) {
                    distanceArray.add("");
                } else {
                    TripPlaces currentItem = placesForDay.get(index).tripPlace;
                    TripPlaces nextItem = getNextTripPlaceFromIndex(index + 1).tripPlace;

                    // Self-defined places have no route, so pairs involving one stay empty.
                    if (GeneralUtility.isSelfDefined(currentItem) || GeneralUtility.isSelfDefined(nextItem)) {
                        distanceArray.add("");
                    } else {
                        long distance = GeneralUtility.getDistanceFromPlaces(getActivity(), currentItem, nextItem);
                        // Travel time comes from a cached route for this pair of coordinates; with
                        // no cached route or a zero duration only the distance is shown.
                        RouteCache travelPlan= mModelLab.getRouteCacheByTripNo(tripNo, currentItem.getLat(), currentItem.getLog(), nextItem.getLat(), nextItem.getLog(), false);
                        String durationStr = "";
                        if (travelPlan != null && travelPlan.getDuration() > 0) {
                            String durationText = "";
                            // Durations are seconds. 90061 gives 1 day, 1 hour and ceil(61/60) = 2
                            // minutes; a day with zero whole hours uses the day-minute format
                            // instead.
                            if (travelPlan.getDuration() > 86400) {
                                int days = (int) (travelPlan.getDuration() / 86400);
                                int remainder = (int) (travelPlan.getDuration() % 86400);
                                int hour = remainder / 3600;
                                int minute = (int) Math.ceil((double) (remainder % 3600) / 60);

                                if (hour == 0) {
                                    durationText = String.format(getResources().getString(R.string.ITINERARY_DayMinuteFormatter), days, minute);
                                } else {
                                    durationText = String.format(getResources().getString(R.string.ITINERARY_DayHourMinuteFormatter), days, hour, minute);
                                }
                            } else if (travelPlan.getDuration() > 3600) {
                                // 5400 gives 1 hour and ceil(1800/60) = 30 minutes.
                                int hour = (int) (travelPlan.getDuration() / 3600);
                                int minute = (int) Math.ceil((double) (int) (travelPlan.getDuration() % 3600) / 60);
                                durationText = String.format(getResources().getString(R.string.ITINERARY_HourMinuteFormatter), hour, minute);
                            } else {
                                // Anything up to 3600 is shown in minutes, rounded up: 90 gives 2,
                                // exactly 3600 gives 60.
                                int minute = (int) Math.ceil((double) travelPlan.getDuration() / 60);
                                durationText = String.format(getResources().getString(R.string.ITINERARY_MinuteFormatter), minute);
                            }
                            // The label says walking for walking routes and driving for any other
                            // travel mode.
                            if (!durationText.equals("")) {
                                if (travelPlan.getTravelMode().equals(ModelConstants.TravelMode_Walking)) {
                                    durationStr = getActivity().getResources().getString(R.string.ITINERARY_WalkDuration, durationText);
                                } else {
                                    durationStr = getActivity().getResources().getString(R.string.ITINERARY_DriveDuration, durationText);
                                }
                            }
                        }
                        String distanceStr = "";
                        // Unit 0 is metric and 1 imperial. A zero distance yields an empty string,
                        // so any duration is dropped with it. Example metric: 2500 m shows as 2.5
                        // in the km format, 800 m as 800 in the m format.
                        if (trip.getDistanceUnit().equals(0)) {
                            // Kilometres
                            if (distance > 1000) {
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_KM), (float) distance / 1000);
                                distanceStr += durationStr;
                            } else if (distance > 0) {
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_M), (float) distance);
                                distanceStr += durationStr;
                            }
                        } else if (trip.getDistanceUnit().equals(1)) {
                            // Miles
                            if (distance > 1609.34) {
                                // 3000 m gives about 1.86 in the mile format; 1000 m is under one
                                // mile and shows about 1093.6 in the yard format.
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_MILE), (float) distance / 1609.34);
                                distanceStr += durationStr;
                            } else if (distance > 0) {
                                distanceStr += String.format(getResources().getString(R.string.ITINERARY_YARD), (float) distance * 1.09361);
                                distanceStr += durationStr;
                            }
                        }
                        // Each place row gets exactly one entry, keeping distanceArray aligned
                        // with row positions.
                        distanceArray.add(distanceStr);
                    }
                }
            }

        }
    }

    private void loadWishList() {
        // Poll rows are appended after the fourth header added by loadItinerary, so this must run
        // after it.
        unplannedWishlist.clear();
        wishlistMarkers.clear();
        if (placesForDay.size() == 0 && mGoogleMap != null) {
            mGoogleMap.clear();
        }
        List<TripPlaces> pollList = mModelLab.getPollListByTripNo(tripNo);
        // The trip's poll places fill the fourth section.
        sectionCount[3] = pollList.size();

        // placeIndex for poll rows continues after the events: with 6 events the first poll row
        // gets 7.
        int j = sectionCount[0] + sectionCount[1] + sectionCount[2] + 1;
        for (TripPlaces tripPlaces : pollList) {
            ItineraryPlace itineraryPlace = new ItineraryPlace();
            itineraryPlace.tripPlace  = tripPlaces;
            itineraryPlace.type = ModelConstants.ItineraryPoll;
            itineraryPlace.placeIndex = j;
            itineraryPlace.id = placesForDay.size();
            j++;
            placesForDay.add(itineraryPlace);
        }
        // renumber all places by their position
        int index = 0;
        // Every row is renumbered by position, so ids are unique and match the order at load time;
        // getItemId relies on them.
        for (ItineraryPlace itineraryPlace: placesForDay) {
            itineraryPlace.id = index;
            index++;
        }

        // Dragging Drop Manager
        if (mRecyclerViewDragDropManager != null) {
            // The old manager and wrapper are released before new ones are made, because each
            // reload installs a fresh adapter.
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        // The new adapter reads the shared placesForDay, so it shows the rows built above.
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        itineraryAdapter = new ItineraryAdapter();
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(itineraryAdapter);      // wrap for dragging
        // The RecyclerView must be given the wrapped adapter, not itineraryAdapter itself.
        itineraryView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter

        final DraggableItemAnimator animator = new DraggableItemAnimator();
        // Drag is attached only for led and co-edit trips; on other trips the manager exists with
        // every drag trigger off.
        if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
            mRecyclerViewDragDropManager.attachRecyclerView(itineraryView);
        }
        itineraryView.setItemAnimator(animator);

        if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
            // Drags start on long press, and onCheckCanDrop is consulted while hovering.
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
            mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);
        } else {
            // disable drag drop
            mRecyclerViewDragDropManager.setInitiateOnMove(false);
            mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
            mRecyclerViewDragDropManager.setCheckCanDropEnabled(false);
        }

        // move camera to show the pin location
        changeCameraPosition = !showPins(changeCameraPosition);
    }

    private void reorderDays() {
        // When the last drop landed inside the trip, the view switches to the day at that
        // position.
        if (lastMoveDayNumber != -1 && lastMoveDayNumber < trip.getNumberDays()) {
            // this indicates that the move is within the trip
            dayNumber = lastMoveDayNumber + 1;
        }
        // needChange becomes true when any entry's original id differs from its current position.
        ArrayList<Integer> originalDayOrder = new ArrayList<>();
        boolean needChange = false;
        int newDayorder = 0;
        // Example: with 3 days and day 3 dragged to the front, ids read 2, 0, 1, so
        // originalDayOrder is 3, 1, 2.
        for (ItineraryCalendar tripDate: tripDates) {
            if (newDayorder != tripDate.id) {
                needChange = true;
            }
            originalDayOrder.add(tripDate.id+1);
            newDayorder++;
        }
        // An unchanged order writes nothing and sends nothing.
        if (!needChange) {
            return;
        }
        // create map from original day to new day
        Map<Integer, Integer> originalDayToNewOne = new HashMap<>();
        // Maps each old 1-based day to its new 0-based position; in the example 3 maps to 0, 1 to
        // 1 and 2 to 2.
        for (int i = 0; i < originalDayOrder.size(); i++) {
            originalDayToNewOne.put(originalDayOrder.get(i), Integer.valueOf(i));
        }
        // Every planned event of the trip moves to its new day: in the example day 3 becomes 1,
        // day 1 becomes 2 and day 2 becomes 3. Days beyond the count are left alone.
        List<TripEvents> travelPlan = mModelLab.getPlannedTripEventsByTripNo(this.tripNo);
        for (TripEvents tripEvent: travelPlan) {
            if (tripEvent.getDay() > originalDayOrder.size()) {
                // this should not happen but to be sure
            } else {
                tripEvent.setDay(originalDayToNewOne.get(tripEvent.getDay()) + 1);
                mModelLab.updateTripEvents(tripEvent);
            }
        }
        // Planned places are moved the same way so each place's planned day follows its event.
        List<TripPlaces> plannedPlaces = mModelLab.getPlannedTripPlacesByTripNo(this.tripNo);
        for (TripPlaces tripPlaces: plannedPlaces) {
            if (tripPlaces.getPlannedDay() > originalDayOrder.size()) {
                // this should not happen but to be sure
            } else {
                tripPlaces.setPlannedDay(originalDayToNewOne.get(tripPlaces.getPlannedDay())+1);
                mModelLab.updateTripPlaces(tripPlaces);
            }
        }
        // The server gets each old day's new number in old-day order; the example yields "2;3;1;".
        String newDayOrder = "";
        for (int i = 1; i <= originalDayOrder.size(); i++) {
            newDayOrder += (originalDayToNewOne.get(i) + 1) + ";";
        }

        // Queued through ServerComm with selector reorderDaysAtServer, then logged as an analytics
        // event.
        Bundle dataObjectBundle = new Bundle();
        dataObjectBundle.putInt("tripNo", tripNo);
        dataObjectBundle.putString("newDayOrder", newDayOrder);

        Bundle objectParameters = new Bundle();
        objectParameters.putString("selector", "reorderDaysAtServer:");
        objectParameters.putBundle("data", dataObjectBundle);
        objectParameters.putInt("tripNo", tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(objectParameters);

        Map<String, String> logParams1 = new HashMap<>();
        logParams1.put("newDayOrder", newDayOrder);
        logParams1.put("dayNumber", dayNumber.toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_ReorderDays", tripNo, logParams1);
    }

    private void addDayAtEnd() {
        // At the day limit only an information alert is shown and nothing changes.
        if (trip.getNumberDays() >= ModelConstants.MAX_TRIPDAYS) {
            AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
            alert1.setMessage(R.string.ITINERARY_MaxTripDaysAlert);
            alert1.setTitle(null);
            alert1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface alertDialog, int whichButton) {
                }
            });
            AlertDialog alert2 = alert1.create();
            alert2.show();
            return;
        }

        AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
        alert1.setMessage(R.string.Itinerary_AddOneMoreDay);
        alert1.setTitle(null);
        alert1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alertDialog, int whichButton) {
                // The day count is raised and saved locally before the server update is queued.
                trip.setNumberDays(trip.getNumberDays()+1);
                mModelLab.updateTrip(trip);
                String tripToDate = null;
                // The new end date is the start plus days minus one; for a trip that now has 4
                // days it is 3 days after the start. Without a start date, or if it fails to
                // parse, tripToDate is left out.
                if (trip.getTripFromDate() != null) {
                    SimpleDateFormat formatter1 = GeneralUtility.getGMTDateTimeFormatter();
                    Date tripFromDate;
                    try {
                        tripFromDate = formatter1.parse(trip.getTripFromDate());
                        Calendar c = Calendar.getInstance();
                        c.setTime(tripFromDate);
                        c.add(Calendar.DATE, trip.getNumberDays()-1);
                        tripToDate = formatter1.format(c.getTime());
                    } catch (ParseException ex) {
                    }
                }
                Bundle dataObjectBundle = new Bundle();
                dataObjectBundle.putInt("userNo", mUserProfile.getUserNo());
                dataObjectBundle.putInt("tripNo", tripNo);
                dataObjectBundle.putInt("numberDays", trip.getNumberDays());
                dataObjectBundle.putString("digest", mUserProfile.getDigest());
                dataObjectBundle.putInt("updatePhoto", 0);
                if (tripToDate != null) {
                    dataObjectBundle.putString("tripToDate", tripToDate);
                }
                Bundle objectParameters = new Bundle();
                objectParameters.putString("selector", "updateTripInfoAtServer:");
                objectParameters.putBundle("data", dataObjectBundle);
                objectParameters.putInt("tripNo", tripNo);
                // Queued with selector updateTripInfoAtServer.
                ServerComm.get(getActivity()).saveDataAndSend(objectParameters);
                // Update Calendar Viewer
                loadDateInformation();
                // tripDates is rebuilt first so the strip shows the added day when notified.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        calendarAdapter.notifyDataSetChanged();
                    }
                });

                Map<String, String> logParams1 = new HashMap<>();
                logParams1.put("numberDays", trip.getNumberDays().toString());
                GeneralUtility.logFlurry(getActivity(), "Itinerary_AddDay", tripNo, logParams1);

            }
        });
        alert1.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface alertDialog, int whichButton) {
            }
        });
        AlertDialog alert2 = alert1.create();
        alert2.show();
    }

    private void releaseCalendarDragManager() {
        // Releases the day strip's drag manager and wrapper, then puts the plain adapter back.
        if (mRecyclerViewDragDropManager2 != null) {
            mRecyclerViewDragDropManager2.release();
            mRecyclerViewDragDropManager2 = null;
        }
        if (mWrappedAdapter2 != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter2);
            mWrappedAdapter2 = null;
        }
        calendarView.setAdapter(calendarAdapter);
    }

    private void loadDateInformation() {
        // One entry per trip day, each dated start plus its index: a 3-day trip gets ids 0, 1 and
        // 2 on the start day and the two days after.
        tripDates.clear();
        SimpleDateFormat formatter = GeneralUtility.getGMTDateTimeFormatter();
        try {
            // Without a start date the days cannot be dated, so an alert is shown whose OK closes
            // the host activity; tripDates stays empty.
            if (trip.getTripFromDate() == null) {
                AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
                alert1.setMessage(getResources().getString(R.string.MYTRIP_NOSTARTDATEALERT_Itinerary));
                alert1.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface alertDialog, int whichButton) {
                        getActivity().finish();
                    }
                });
                AlertDialog alert2 = alert1.create();
                alert2.show();
                return;
            }
            // A parse failure also leaves tripDates empty.
            Date tripDate = formatter.parse(trip.getTripFromDate());
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < trip.getNumberDays(); i++) {
                c.setTime(tripDate);
                c.add(Calendar.DATE, i);
                Date date = c.getTime();
                ItineraryCalendar itineraryCalendar = new ItineraryCalendar();
                itineraryCalendar.date = date;
                itineraryCalendar.id = i;
                this.tripDates.add(itineraryCalendar);
            }

        } catch (ParseException p){
        }
    }

    private Integer getEventOrderNo(Integer ipIndex) {
        if (placesForDay.get(ipIndex).type.equals(ModelConstants.ItineraryHeader)) {
            return -1;
        }
        TripPlaces tripPlaces = placesForDay.get(ipIndex).tripPlace;
        TripEvents tripEvent = mModelLab.getTripEventByPlaceNo(tripPlaces.getPlaceNo());
        boolean isEvent = true;
        if (tripEvent == null) {
            isEvent = false;
        } else if (tripEvent.getToProductNo() == null || tripEvent.getToProductNo() <= 0 || trip.getProductNo() == null || trip.getProductNo() <= 0) {
            isEvent = false;
        }
        if (!isEvent) {
            return -1;
        }
        String eventOrderNos = tripEvent.getOrderNos();
        String[] orderNos = myProfile.getOrderNos().split(";");
        Integer result = -1;
        String[] eventOrderNosArray = eventOrderNos.split(";");
        for (int i=0; i < eventOrderNosArray.length;i++) {
            String left = eventOrderNosArray[i];
            if (left.equals("")) {
                continue;
            }
            for (int j=0; j < orderNos.length;j++) {
                String right = orderNos[j];
                if (right.equals("")) {
                    continue;
                }
                if (left.equals(right)) {
                    result = Integer.parseInt(left);
                    break;
                }
            }
            if (!result.equals(-1)) {
                break;
            }
        }
        return result;
    }

    private String getPlaceNote(Integer ipIndex) {
        String str1 = "";
        if (placesForDay.get(ipIndex).type.equals(ModelConstants.ItineraryHeader)) {
            return str1;
        }
        TripPlaces tripPlaces = placesForDay.get(ipIndex).tripPlace;
        TripEvents tripEvent = mModelLab.getTripEventByPlaceNo(tripPlaces.getPlaceNo());
        Integer roomOrderNo = getEventOrderNo(ipIndex);
        if (! roomOrderNo.equals(-1)) {
            Product product = mModelLab.getProductByProductNo(tripEvent.getToProductNo());
            Order order = mModelLab.getOrderByOrderNo(roomOrderNo);
            try {
                SimpleDateFormat formatter = GeneralUtility.getGMTDateTimeFormatter();
                Date orderFromDate = formatter.parse(order.getServTime());
                Float durationInHour = Float.valueOf(product.getDuration()) * 60 * 60;
                Calendar c = Calendar.getInstance();
                c.setTime(orderFromDate);
                c.add(Calendar.SECOND, durationInHour.intValue());
                Date orderToDate = c.getTime();
                String fromTimeStr = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(orderFromDate);
                String toTimeStr = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity()).format(orderToDate);

                str1 = GeneralUtility.getGMTDateFormatter().format(orderFromDate) + " " + fromTimeStr + " - " + toTimeStr;
                str1 = String.format(getResources().getString(R.string.ORDER_MYTRIPEXPERIENCETIME), str1);
                str1 = str1 + "\n";
            } catch (ParseException e) {}
        } else {
            String alreadyBookedStr = getResources().getString(R.string.ORDER_OtherPeopleAlreadyBooked);
            str1 = alreadyBookedStr + "\n";
        }
        String left = tripPlaces.getPlaceNote();
        if (left != null) {
            left = left.trim();
            if (!left.equals("") && !str1.equals("")) {
                left = "\n" + left;
            }
            str1 = str1 + left;
        }
        return str1;
    }

    private void reorderEvent(Integer fromIndex, Integer toIndex, int sourceContainerIndex, int targetContainerIndex) {
        // Container index 3 is the poll section. Poll to poll changes nothing.
        if (sourceContainerIndex == 3 && targetContainerIndex == 3) {
            return;
        }
        // Dragging an event into the poll section deletes the event and unplans its place.
        if (sourceContainerIndex != 3 && targetContainerIndex == 3) {
            GeneralUtility.logFlurry(getActivity(), "Itinerary_DeleteEventDrag", tripNo, null);
            deleteEvent(fromIndex, true);
            return;
        }
        // Dragging a poll place into a time section creates an event; both arguments are the drop
        // row because onMoveItem has already moved the dragged row there.
        if (sourceContainerIndex == 3 && targetContainerIndex != 3) {
            GeneralUtility.logFlurry(getActivity(), "Itinerary_AddEventDrag", tripNo, null);
            addEvent(toIndex, toIndex);
            return;
        }
        // List positions become itineraryList indexes by subtracting the headers before them: 1 in
        // the morning section, 2 in the afternoon, 3 at night. With 2 morning events, row 4 in the
        // afternoon is event 2.
        int realFromIndex = fromIndex;
        if (sourceContainerIndex == 2) {
            realFromIndex = fromIndex - 3;
        } else if (sourceContainerIndex == 1) {
            realFromIndex = fromIndex - 2;
        } else if (sourceContainerIndex == 0) {
            realFromIndex = fromIndex - 1;
        }
        
        int realToIndex = toIndex;
        if (targetContainerIndex == 2) {
            realToIndex = toIndex - 3; 
        } else if (targetContainerIndex == 1) {
            realToIndex = toIndex - 2;
        } else if (targetContainerIndex == 0) {
            realToIndex = toIndex - 1;
        }
        // A target past the end of itineraryList leaves the order unchanged.
        if (realToIndex >= itineraryList.size()) {
            return;
        }
        // The event is moved inside itineraryList, then each event's order is rewritten from 0 in
        // list order.
        TripEvents dragedEvent = itineraryList.get(realFromIndex);
        itineraryList.remove(realFromIndex);
        itineraryList.add(realToIndex, dragedEvent);
        
        // update each event's order
        Integer order = 0;
        String eventNos = "";
        // Null entries are skipped and get no order number; eventNos lists event numbers in the
        // new order, each followed by ";".
        for (int i = 0; i < itineraryList.size(); i++) {
            TripEvents tripEvent = itineraryList.get(i);
            if (tripEvent == null) continue;  // skip empty entries
            tripEvent.setOrder(order);
            mModelLab.updateTripEvents(tripEvent);
            eventNos += tripEvent.getEventNo() + ";";
            order++;
        }
        // change the sections
        int thisIndex = 0;
        // Section times are reassigned by position using sectionCount, which onItemDragFinished
        // has already adjusted: with counts 2, 2, 1 the first two events get "2000-01-01
        // 00:00:00", the next two "…01:00:00" and the last "…02:00:00".
        for (int m = 0; m < 3; m++) {
            for (int j = 0; j < sectionCount[m]; j++) {
                TripEvents tripEvent = itineraryList.get(thisIndex);
                tripEvent.setToTime("2000-01-01 0" + m + ":00:00");
                mModelLab.updateTripEvents(tripEvent);
                thisIndex++;
            }
        }

        // update server 
        Bundle dataObjectBundle = new Bundle();
        dataObjectBundle.putInt("tripNo", tripNo);
        dataObjectBundle.putInt("plannedDay", dayNumber);
        dataObjectBundle.putString("events", eventNos);
        // Queued with selector reorderEventsAtServer for the shown day.
        Bundle objectParameters = new Bundle();
        objectParameters.putString("selector", "reorderEventsAtServer:");
        objectParameters.putBundle("data", dataObjectBundle);
        objectParameters.putInt("tripNo", tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(objectParameters);

        // The analytics event records event numbers, orders and section times as ";"-joined
        // strings.
        String logMessage1 = "";
        String logMessage2 = "";
        String logMessage3 = "";
        for (TripEvents events: this.itineraryList) {
            logMessage1 += events.getEventNo().toString() + ";";
            logMessage2 += events.getOrder().toString() + ";";
            logMessage3 += (events.getToTime() == null ? "" : events.getToTime().toString()) + ";";
        }
        Map<String, String> logParams1 = new HashMap<>();
        logParams1.put("eventNo", logMessage1);
        logParams1.put("eventOrder", logMessage2);
        logParams1.put("eventToTime", logMessage3);
        logParams1.put("dayNumber", dayNumber.toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_ReorderEvent", tripNo, logParams1);
    }

    // this happen when drag from wishlist to itinerary
    private void addEvent(int fromIndex, int toIndex) {
        // The row at fromIndex must be a poll place; a header has no place and stops the add.
        TripPlaces tripPlaces = placesForDay.get(fromIndex).tripPlace;
        if (tripPlaces == null) {
            return;
        }

        // Despite their names these end up holding the positions of the second and third headers.
        Integer dayBeforeTodayIndex = 0;
        Integer dayAfterIndex = 0;
        boolean foundDayAfterTodayIndex = false;
        boolean foundDayAfterIndex = false;
        // The loop starts at 1 to skip the first header; with headers at 0, 3, 5 and 9 it finds 3
        // and 5.
        for (int i=1; i < placesForDay.size(); i++) {
            ItineraryPlace ipTmp = placesForDay.get(i);
            if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                if (!foundDayAfterTodayIndex) {
                    foundDayAfterTodayIndex = true;
                    dayBeforeTodayIndex = i;
                } else if (!foundDayAfterIndex) {
                    foundDayAfterIndex = true;
                    dayAfterIndex = i;
                }
            }
        }

        Integer realToIndex;
        int targetContainerIndex = 0;
        // Example with headers at 3 and 5: a drop at row 4 is afternoon event 2, at row 7 night
        // event 4, at row 2 morning event 1.
        if (toIndex > dayAfterIndex) {
            realToIndex = toIndex - 3;
            targetContainerIndex = 2;
        } else if (toIndex > dayBeforeTodayIndex) {
            realToIndex = toIndex - 2;
            targetContainerIndex = 1;
        } else {
            realToIndex = toIndex - 1;
        }

        // The place becomes planned for the shown day before the event pointing at it is saved.
        tripPlaces.setPlannedDay(dayNumber);
        mModelLab.updateTripPlaces(tripPlaces);
        TripEvents tripEvent = new TripEvents();
        // New event numbers come from getUid.
        tripEvent.setEventNo(mUserProfile.getUid());
        tripEvent.setTripNo(this.tripNo);
        tripEvent.setPlaceNo(tripPlaces.getPlaceNo());
        tripEvent.setDay(this.dayNumber);
        tripEvent.setOrder(realToIndex);
        tripEvent.setToTime("2000-01-01 0" + targetContainerIndex + ":00:00");
        // Events from the insert point onward shift down one order to make room.
        for (int i = realToIndex; i < itineraryList.size(); i++) {
            // update the following events' order
            TripEvents tripEventT = itineraryList.get(i);
            tripEventT.setOrder(tripEventT.getOrder()+1);
            mModelLab.updateTripEvents(tripEventT);
        }
        mModelLab.addOrUpdateTripEvents(tripEvent);

        Bundle dataObjectBundle = new Bundle();
        // The server is sent only the event number, under addEventsAtServer.
        dataObjectBundle.putInt("eventNo", tripEvent.getEventNo());
        Bundle objectParameters = new Bundle();
        objectParameters.putString("selector", "addEventsAtServer:");
        objectParameters.putBundle("data", dataObjectBundle);
        objectParameters.putInt("tripNo", this.tripNo);
        ServerComm.get(getActivity()).saveDataAndSend(objectParameters);

        Map<String, String> logParams1 = new HashMap<>();
        logParams1.put("eventNo", tripEvent.getEventNo().toString());
        logParams1.put("placeNo", tripPlaces.getPlaceNo().toString());
        logParams1.put("PLN", tripPlaces.getPlaceName());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_AddEvent", tripNo, logParams1);
    }

    private void deleteEvent(int index, boolean deleteOrderFromserver) {
        // Converts a list position to an itineraryList index with the same header rule as
        // addEvent, then deletes by that index.
        int i;
        Integer dayBeforeTodayIndex = 0;
        Integer dayAfterIndex = 0;
        boolean foundDayAfterTodayIndex = false;
        boolean foundDayAfterIndex = false;
        for (i=1; i < placesForDay.size(); i++) {
            if (placesForDay.get(i).type == ModelConstants.ItineraryHeader) {
                if (!foundDayAfterTodayIndex) {
                    foundDayAfterTodayIndex = true;
                    dayBeforeTodayIndex = i;
                } else if (!foundDayAfterIndex) {
                    foundDayAfterIndex = true;
                    dayAfterIndex = i;
                }
            }
        }
        Integer realIndex;
        // Example with headers at 0, 3 and 5: row 2 deletes event 1, row 4 event 2, row 6 event 3.
        if (index > dayAfterIndex) {
            realIndex = index - 3; 
        } else if (index > dayBeforeTodayIndex) {
            realIndex = index - 2;
        } else {
            realIndex = index - 1;
        }
        deleteEventByRealIndex(realIndex, deleteOrderFromserver);
    }

    private void deleteEventForMovetoAnotherDay(Integer eventNo, boolean deleteOrderFromserver) {
        int i;
        // first find the eventNo
        for (i = 0; i < itineraryList.size(); i ++) {
            TripEvents tripEvent = itineraryList.get(i);
            if (tripEvent.getEventNo().intValue() == eventNo.intValue()) {
                break;
            }
        }
        if (i == itineraryList.size()) {
            return;
        }
        deleteEventByRealIndex(i, deleteOrderFromserver);
    }

    private void deleteEventByRealIndex(int index, boolean needNotify){
        // Out-of-range indexes do nothing.
        if(index>=itineraryList.size()|| index<0){
            return;
        }
        // needNotify only controls the on-screen notice; the server delete is queued either way.
        if(needNotify){
            GeneralUtility.displaySimpleNotification(getActivity(), R.string.Itinerary_DeleteEvent, R.drawable.tripwall_delete);
        }
        TripEvents eventToDel = itineraryList.get(index);
        Integer toDeleteEventNo = eventToDel.getEventNo();
        TripPlaces place = mModelLab.getTripPlacesByPlaceNo(eventToDel.getPlaceNo());

        // A planned day of 0 marks the place as no longer on any day.
        place.setPlannedDay(0);
        mModelLab.updateTripPlaces(place);

        // Later events move up one order to close the gap.
        for(int i = index+1; i< itineraryList.size();i++){
            TripEvents e = itineraryList.get(i);
            e.setOrder(e.getOrder()-1);
            mModelLab.updateTripEvents(e);
        }

        Map<String,String> s = new HashMap<>();
        s.put("EVNT",toDeleteEventNo.toString());
        s.put("PLN",place.getPlaceName());
        s.put("placeNo", place.getPlaceNo().toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_DeleteEventByRealIndex", tripNo, s);
        // The local event is deleted before the server request is queued with selector
        // deleteEventsAtServer.
        mModelLab.deleteTripEvent(eventToDel);

        Bundle d1 = new Bundle();
        d1.putInt("eventToDelete", toDeleteEventNo);
        Bundle d2 = new Bundle();
        d2.putString("selector", "deleteEventsAtServer:");
        d2.putBundle("data",d1);
        ServerComm.get(getActivity()).saveDataAndSend(d2);

        // Rows, counts and adapter are rebuilt so list positions match the model again.
        loadItinerary();
        loadWishList();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itineraryAdapter.notifyDataSetChanged();
            }
        });

    }

    private void addPlaceToItineraryEvent(Integer placeToAddNo){
        // An unknown place number does nothing.
        TripPlaces place = mModelLab.getTripPlacesByPlaceNo(placeToAddNo);
        if(place==null){
            return;
        }
        // The place is planned for the shown day and linked to the new event below.
        place.setPlannedDay(dayNumber);

        TripEvents e = new TripEvents();
        e.setEventNo(mUserProfile.getUid());
        e.setTripNo(tripNo);
        e.setPlaceNo(place.getPlaceNo());
        e.setDay(dayNumber);
        // Appended after every event of the day, in the latest section that has events: with
        // lastEventTime 1 it gets "2000-01-01 01:00:00".
        e.setOrder(itineraryList.size());
        e.setToTime("2000-01-01 0" + lastEventTime + ":00:00");
        place.setAssignedEventNo(e.getEventNo());
        mModelLab.updateTripPlaces(place);
        mModelLab.addOrUpdateTripEvents(e);
        Bundle d1 = new Bundle();
        d1.putInt("eventNo",e.getEventNo());
        Bundle d2 = new Bundle();
        d2.putString("selector", "addEventsAtServer:");
        d2.putBundle("data", d1);
        d2.putInt("tripNo",tripNo);
        // Queued with selector addEventsAtServer, then the view reloads.
        ServerComm.get(getActivity()).saveDataAndSend(d2);
        reloadTripInfo();
    }

    private void moveEventToAnotherDay(final Integer placeNoToMove){

        // The drop onto row 0 has already moved the dragged row there through onMoveItem, so row
        // 0's placeIndex is the dragged event's index in itineraryList.
        final Integer realIndex = placesForDay.get(0).placeIndex;
        final TripEvents eventToMove = itineraryList.get(realIndex);
        final TripPlaces place = mModelLab.getTripPlacesByPlaceNo(eventToMove.getPlaceNo());



        // The start date is parsed with the local date formatter; a parse failure shows no dialog
        // at all.
        SimpleDateFormat localSdf = GeneralUtility.getLocalDateFormatter();

        try {
            final Date startDate =  localSdf.parse(trip.getTripFromDate());
            Calendar cal = Calendar.getInstance();


            String message = getResources().getString(R.string.Picker_MoveTo);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setTitle(null);

            // The picker is limited to the trip's dates and opens on the shown day.
            final DatePicker picker = new DatePicker(getActivity());

            picker.setCalendarViewShown(true);
            cal.setTime(startDate);
            cal.add(Calendar.DATE, trip.getNumberDays()-1);
            Date endDate = cal.getTime();

            long minDateMillis = startDate.getTime();
            picker.setMinDate(minDateMillis);

            long maxDateMillis = endDate.getTime();
            picker.setMaxDate(maxDateMillis);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DATE, dayNumber - 1);
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            builder.setView(picker);



            //set up button

             builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int i) {

                    // The chosen day is the whole-day difference from the start plus one: picking
                    // the third trip date gives 2 days and day 3.
                    int day = picker.getDayOfMonth();
                    int month = picker.getMonth();
                    int year = picker.getYear();

                    Calendar tmpD = Calendar.getInstance();
                    tmpD.setTime(startDate);
                    Calendar c = Calendar.getInstance();
                    c.setTime(startDate);
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);

                    long diff = c.getTimeInMillis() - tmpD.getTimeInMillis();
                    long yourDay = TimeUnit.MILLISECONDS.toDays(diff);

                    Integer orderNumber;
                    Integer toProductNo = eventToMove.getToProductNo();
                    Integer toProductTripNo =  eventToMove.getToProductTripNo();
                    String nos = eventToMove.getOrderNos();
                    String curTime =  eventToMove.getFromTime();

                    // For a booked event, the first order number shared by the event and the
                    // user's profile is stored in orderToReschedule.
                    if (nos != null && !nos.equals("") && toProductNo!=null && !toProductNo.equals("")) {
                        String[] arrMyNos =  myProfile.getOrderNos().split(";");
                        String[] arrNos =  eventToMove.getOrderNos().split(";");
                        orderNumber = -1;
                        int i1,i2; //use i1,i2 instead of i,j because of scope
                        for (i1 = 0; i1 < arrNos.length; i1++) {
                            String time = arrNos[i1];
                            if (!time.equals("")) {
                                for (i2 = 0; i2 < arrMyNos.length; i2++) {
                                    String mytime = arrMyNos[i2];
                                    if (!mytime.equals("")) {
                                        if (time.equals(mytime)) {
                                            orderNumber = Integer.parseInt(time);
                                            break;
                                        }
                                    }
                                }
                                if (orderNumber.equals(-1)) {
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        }
                        orderToReschedule = orderNumber;
                    }

                    // The original event is deleted without a notice and its place unplanned.
                    deleteEventByRealIndex(realIndex, false);

                    // The view then switches to the target day and loads it, so sectionCount and
                    // lastEventTime describe that day.
                    dayNumber = (int) yourDay + 1; // update to the target day
                    loadItinerary();


                    place.setPlannedDay(dayNumber);

                    // The new event keeps the product link and order numbers of the old one.
                    TripEvents e = new TripEvents();
                    e.setEventNo(mUserProfile.getUid());
                    e.setTripNo(tripNo);
                    e.setPlaceNo(place.getPlaceNo());
                    e.setDay(dayNumber);
                    e.setToProductNo(toProductNo);
                    e.setToProductTripNo(toProductTripNo);
                    e.setOrderNos(nos);
                    place.setAssignedEventNo(e.getEventNo());
                    mModelLab.updateTripPlaces(place);


                    // With a start time the event goes into the section for its hour: 18 or later
                    // is night at the end, before 12 is morning after the existing morning events,
                    // otherwise afternoon after the morning and afternoon events.
                    if (curTime!=null && !curTime.equals("")) {
                        SimpleDateFormat gmtdateTimeInstance =  GeneralUtility.getGMTDateTimeFormatter();
                        try {
                            Date date = gmtdateTimeInstance.parse(curTime);

                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);

                            int hr = cal.get(Calendar.HOUR_OF_DAY);
                            if (hr >= 18) {
                                e.setOrder(itineraryList.size());
                                e.setToTime("2000-01-01 02:00:00");
                            } else if(hr < 12) {
                                // Example with 2 morning and 1 afternoon events: a morning event
                                // gets order 2, an afternoon one order 3.
                                e.setOrder(sectionCount[0]);
                                e.setToTime("2000-01-01 00:00:00");
                            } else{
                                e.setOrder(sectionCount[0]+ sectionCount[1]);
                                e.setToTime("2000-01-01 01:00:00");
                            }
                            mModelLab.addOrUpdateTripEvents(e);

                            // After reloading the target day, the other events are renumbered in
                            // list order, skipping the new event's order: with the new event at 3
                            // and five others, they get 0, 1, 2, 4 and 5.
                            loadItinerary();
                            //update order in the target day

                            int index = 0;
                            for (int j = 0; j < itineraryList.size(); j++) {
                                TripEvents te = itineraryList.get(j);
                                if (!te.getEventNo().equals(e.getEventNo())) {
                                    if (index == e.getOrder()) {
                                        index = index + 1;
                                    }
                                    te.setOrder(index);
                                    mModelLab.updateTripEvents(te);
                                    index = index + 1;
                                }
                            }
                        } catch (ParseException ex) {

                        }
                    }else{
                        // Without a start time the event is appended in the latest section with
                        // events.
                        e.setOrder(itineraryList.size());
                        e.setToTime("2000-01-01 0" + lastEventTime + ":00:00");
                        mModelLab.addOrUpdateTripEvents(e);

                    }

                    Bundle d1 = new Bundle();
                    d1.putInt("eventNo",e.getEventNo());
                    Bundle d2 = new Bundle();
                    d2.putString("selector", "addEventsAtServer:");
                    d2.putBundle("data", d1);
                    d2.putInt("tripNo", tripNo);
                    ServerComm.get(getActivity()).saveDataAndSend(d2);
                    // The drop frame is hidden and the view reloaded whether the user confirms or
                    // cancels.
                    showMoveEventFrame(false);
                    reloadTripInfo();
                    Map<String,String> s = new HashMap<>();
                    s.put("placeNo",place.getPlaceNo().toString());
                    s.put("PLN",place.getPlaceName());
                    s.put("dayNumber",dayNumber.toString());
                    GeneralUtility.logFlurry(getActivity(), "Itinerary_moveEvent", tripNo, s);
                }
            });
            // Set up the buttons

            builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showMoveEventFrame(false);
                    reloadTripInfo();
                }
            });
            builder.show();

        } catch (ParseException ignore) {
        }
    }

    private void clonePlace(TripPlaces placeToClone, Integer dayNumber){
        // The view switches to the target day first so itineraryList and lastEventTime describe
        // it.
        this.dayNumber = dayNumber; // update to the target day
        loadItinerary();

        // The copy is a new place: fields are copied one by one, while number, planned day, trip
        // and trip id are set fresh.
        TripPlaces clonePlace = new TripPlaces();

        //copy properties
        clonePlace.setAdvisorNo(placeToClone.getAdvisorNo());
        clonePlace.setAdvisorRate(placeToClone.getAdvisorRate());
        clonePlace.setAvgRate(placeToClone.getAvgRate());
        clonePlace.setPlaceAddr(placeToClone.getPlaceAddr());
        clonePlace.setPlaceName(placeToClone.getPlaceName());
        clonePlace.setPlaceNote(placeToClone.getPlaceNote());
        clonePlace.setPlacePhone(placeToClone.getPlacePhone());
        clonePlace.setLat(placeToClone.getLat());
        clonePlace.setLog(placeToClone.getLog());
        clonePlace.setRegion(placeToClone.getRegion());
        clonePlace.setCountry(placeToClone.getCountry());
        // -1 is stored as the clone's parent place number.
        clonePlace.setClonedParentPlaceNo(-1);
        clonePlace.setRef(placeToClone.getRef());
        clonePlace.setVote(placeToClone.getVote());
        clonePlace.setImageUrl(placeToClone.getImageUrl());
        clonePlace.setType(placeToClone.getType());
        clonePlace.setPlaceRef(placeToClone.getPlaceRef());
        clonePlace.setUserDefinedType(placeToClone.getUserDefinedType());

        clonePlace.setPlaceNo(mUserProfile.getUid());
        clonePlace.setPlannedDay(this.dayNumber);
        clonePlace.setTripNo(tripNo);
        clonePlace.setTripId(mModelLab.getTripByTripNo(tripNo).getTripId());

        // The new event is appended to the target day in its latest section with events.
        TripEvents e = new TripEvents();
        e.setEventNo(mUserProfile.getUid());
        e.setTripNo(tripNo);
        e.setPlaceNo(clonePlace.getPlaceNo());
        e.setDay(this.dayNumber);
        e.setOrder(itineraryList.size());
        e.setToTime("2000-01-01 0" + lastEventTime + ":00:00");


        // Both records are saved locally first.
        mModelLab.addOrUpdateTripEvents(e);
        mModelLab.addOrUpdateTripPlaces(clonePlace);

        //sendclonePlaceToServer
        Bundle d1 = new Bundle();
        // The new place record is queued under addTripPlaceAtServer before the event that refers
        // to it.
        d1.putString("selector", "addTripPlaceAtServer:");
        d1.putString("dataTable", "TripPlaces");
        d1.putInt("tripNo", tripNo);
        d1.putInt("add", 1);
        ServerComm srvcomm = ServerComm.get(getActivity());
        srvcomm.saveDataDBRecAndSend(d1, clonePlace);

        //send the new event to the server
        Bundle d2 = new Bundle();
        d2.putInt("eventNo", e.getEventNo());
        Bundle d3 = new Bundle();
        d3.putString("selector", "addEventsAtServer:");
        d3.putBundle("data", d2);
        d3.putInt("tripNo", tripNo);
        srvcomm.saveDataAndSend(d3);

        // Reloading shows the target day with the copied place.
        reloadTripInfo();

        Map<String,String> s = new HashMap<>();
        s.put("placeToCloneNo",placeToClone.getPlaceNo().toString());
        s.put("placeNo",clonePlace.getPlaceNo().toString());
        s.put("PLN",placeToClone.getPlaceName());
        s.put("dayNumber",dayNumber.toString());
        GeneralUtility.logFlurry(getActivity(), "Itinerary_EventAddedFromClonePlace", tripNo, s);
    }

//region Map
    private boolean showPins(boolean bounds) {
        // animate camera for first load
        // 3: the empty placeholders
        int eventCount = sectionCount[0] + sectionCount[1] + sectionCount[2]+3;
        TripPlaces tc;
        coordinates.clear(); //in order to draw the Polyline
        // Without a map, or before the MapView has a size, nothing is drawn and false is returned,
        // so callers keep changeCameraPosition set and try again; newLatLngBounds with padding
        // needs a laid-out map.
        if (mGoogleMap == null || mapView.getWidth() <= 0) {
            return false;
        }
        // Clearing removes every earlier marker and line, including the long-press marker.
        mGoogleMap.clear();
        int i = 1;
        Integer position = 1;

        if (placesForDay.size() > 0) {
            // The loop covers the first three headers and every event row; the fourth header and
            // poll rows are handled further down.
            for (i = 0; i < eventCount; i++) {

                if(placesForDay.get(i).type.equals(ModelConstants.ItineraryHeader)){
                    continue;
                }
                tc = placesForDay.get(i).tripPlace;

                // Marker labels follow event numbering: morning rows count up from 1, afternoon
                // rows use i − 1 and night rows i − 2 to discount headers. With 2 morning events,
                // afternoon row 4 is labelled 3.
                if(i >= sectionCount[0]+1){
                    if(i <  sectionCount[0]+ sectionCount[1] + 2){
                        position = i-1;
                    }else{
                        position = i-2;
                    }
                }

                // Self-defined places get no marker, but their number is still used up so later
                // labels match the list.
                if( GeneralUtility.isSelfDefined(tc.getLat(), tc.getLog())){
                    position +=1; //do not add markers for self-defined locations
                    continue;
                }

                MarkerOptions marker =  new MarkerOptions();
                marker.position(new LatLng(tc.getLat(), tc.getLog()));

                coordinates.add(new LatLng(tc.getLat().doubleValue(), tc.getLog().doubleValue()));

                marker.title(tc.getPlaceName());
                marker.icon(BitmapDescriptorFactory.fromBitmap(GeneralUtility.GetBitmapMarker(getActivity(),
                        R.drawable.map_markernew, position.toString()
                )));
                // The tag is the row index in placesForDay, read back by the marker click
                // listener.
                Integer tag = i;
                if(mGoogleMap!=null) {
                    mGoogleMap.addMarker(marker).setTag(tag);
                }

                position += 1;
            }
            // Consecutive event markers are joined by red geodesic segments; identical points are
            // skipped.
            if(coordinates.size()>1){
                for(i=0;i< coordinates.size()-1;i++){
                    LatLng  curr, next;
                    curr = coordinates.get(i);
                    next = coordinates.get(i+1);
                    if(curr.longitude ==next.longitude && curr.latitude == next.latitude){
                        //do nothing
                    }else{
                        PolylineOptions rectOptions = new PolylineOptions();
                        rectOptions.add(
                                new LatLng(curr.latitude, curr.longitude),
                                new LatLng(next.latitude, next.longitude));
                        rectOptions.width(16); // in screen pixels
                        rectOptions.color(getActivity().getResources().getColor(R.color.MapRed));
                        rectOptions.geodesic(true); //So rectangle is drawn along the great circle and is not affected by map projection
                        mGoogleMap.addPolyline(rectOptions);
                    }
                }
            }
            // The camera fits event pins only when asked, when the map is not collapsed and when
            // the day has events (eventCount above its 3 headers); padding is 70 px.
            if (bounds) {
                if (pullState != STATE_COLLAPSE) {
                    if(eventCount>3){
                        LatLngBounds.Builder bc = new LatLngBounds.Builder();
                        int j=0;
                        for (i = 0; i < eventCount; i++) {
                            if(!placesForDay.get(i).type.equals(ModelConstants.ItineraryHeader)  && !GeneralUtility.isSelfDefined(placesForDay.get(i).tripPlace)) {
                                j +=1;
                                bc.include(new LatLng(placesForDay.get(i).tripPlace.getLat(), placesForDay.get(i).tripPlace.getLog()));
                            }
                        }
                        // build needs at least one point, so a day where every place is
                        // self-defined keeps the camera where it is.
                        if(j>0){
                            LatLngBounds bounds1 = bc.build();
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds1, 70));
                        }
                    }
                }
            }

            wishlistMarkers.clear();
            // Poll rows start right after the fourth header, at row 1 + eventCount; with 6 events
            // that is row 10.
            for (i = 1+eventCount; i < 1+eventCount+sectionCount[3]; i++) {

                tc = placesForDay.get(i).tripPlace;
                Integer tag = i;
                MarkerOptions marker =  new MarkerOptions();

                marker.position(new LatLng(tc.getLat(), tc.getLog()));
                marker.title(tc.getPlaceName());
                wishlistMarkers.add(marker);

                // Vote 0 shows the not-liked pin and any other vote the liked one; poll pins carry
                // no number.
                if(tc.getVote().equals(0)){
                    marker.icon(BitmapDescriptorFactory.fromBitmap(GeneralUtility.GetBitmapMarker(getActivity(),
                            R.drawable.itinerary_map_notliked, ""
                    )));
                }else{
                    marker.icon(BitmapDescriptorFactory.fromBitmap(GeneralUtility.GetBitmapMarker(getActivity(),
                            R.drawable.itinerary_map_liked, ""
                    )));
                }
                if(mGoogleMap!=null) {
                    mGoogleMap.addMarker(marker).setTag(tag);
                }

                // Poll entries are indexed from 1000 in poll order.
                WishListPlace wishListPlace = new WishListPlace();
                wishListPlace.index = 1000 + i -1-eventCount;
                wishListPlace.tripPlace = tc;
                wishListPlace.marker = marker;
                unplannedWishlist.add(wishListPlace);
            }
            if (bounds) {
                if (eventCount == 0) {
                    if (sectionCount[3]>0) {
                        LatLngBounds.Builder bc = new LatLngBounds.Builder();
                        for (i =eventCount; i < eventCount+sectionCount[3]; i++) {
                            bc.include(new LatLng(placesForDay.get(i).tripPlace.getLat(), placesForDay.get(i).tripPlace.getLog()));
                        }
                        LatLngBounds bounds2 = bc.build();
                        if(pullState!=STATE_FULLSCREEN) {
                            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds2, 70));
                        }
                    }
                }
            }
            // True means pins were drawn, which clears changeCameraPosition in the callers.
            return true;
        }
        // Returned when there are no rows.
        return false;
    }

    private void animateCameraToPlace(Integer localIndex) {

        // Self-defined places or a missing map leave the camera unchanged.
        TripPlaces place = placesForDay.get(localIndex).tripPlace;
        if(GeneralUtility.isSelfDefined(place) || mGoogleMap == null) {
            return;
        }
        LatLng ll = new LatLng(place.getLat(), place.getLog());
        // The camera moves to the place at the current zoom.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, mGoogleMap.getCameraPosition().zoom));
    }

//endregion

    public static void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        // Needs a laid-out TextView; otherwise nothing happens.
        if (tv != null && tv.getLayout() != null) {
            // The full text is saved in the tag on the first call so a later click can restore it.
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
                    // The listener removes itself so it runs once per call.
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // maxLine 0 cuts at the end of the first line; a positive maxLine with enough
                    // lines cuts at the end of that line. The cut leaves room for the link text:
                    // with the line ending at 40 and "View More" (9 chars), 32 chars are kept and
                    // " View More" appended.
                    if (maxLine == 0) {
                        lineEndIndex = tv.getLayout().getLineEnd(0);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                    } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                        lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " +
                                expandText;
                    } else {
                        // Any other value, such as -1 or too few lines, keeps the whole text and
                        // appends the link text.
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    }
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The text is reparsed as HTML and the link text made clickable.
                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText().toString()), tv, lineEndIndex,
                                    expandText, viewMore), TextView.BufferType.SPANNABLE);
                }
            });
        }

    }

    private static SpannableStringBuilder addClickablePartTextViewResizable(final Spanned strSpanned, final TextView tv,
                                                                            final int maxLine, final String spanableText,
                                                                            final boolean viewMore) {
        // Only the first occurrence of the link text gets the click span.
        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        if (str.contains(spanableText)) {


            ssb.setSpan(new MySpannable(false) {
                @Override
                public void onClick(View widget) {
                    // A click restores the full text from the tag and wraps it again: after "View
                    // More" the whole text with "View Less", after "View Less" back to 3 lines
                    // with "View More".
                    tv.setLayoutParams(tv.getLayoutParams());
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

    private void editPlace(Integer placeNo) {
        // Same day context as searchPlace, but editing is turned off on other people's trips.
        TripParams param = new TripParams();
        param.tripNo = tripNo;
        param.dayNumber = dayNumber;
        param.lastEventTime = lastEventTime;
        param.plannedEventsForDay = itineraryList.size();
        param.isLeader = (tripType == ModelConstants.TripTypeMyLedTrip ||
                tripType == ModelConstants.TripTypeMyJoinedTripCoEdit);
        param.notEditable = !mModelLab.isMyTrip(tripNo);
        param.tripId = trip.getTripId();


        // Opened with request code 1002.
        Intent intent = PlaceDetailActivity.newIntent(getActivity(), ModelConstants.SourceView_Itinerary,
                ModelConstants.PlaceType_VelvaNia, placeNo.toString(), param);
        startActivityForResult(intent, 1002);
    }

    private void deletePlace(Integer placeNo) {
        // The local place is deleted before the server request is queued.
        TripPlaces selfPlace = mModelLab.getTripPlacesByPlaceNo(placeNo);
        mModelLab.deleteTripPlace(selfPlace);
        GeneralUtility.displaySimpleNotification(getActivity(), R.string.Itinerary_DeletePlace, R.drawable.tripwall_delete);

        // The server request carries the user number and digest, with selector
        // deleteTripPlaceAtServer.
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

    private void collectionPlace(Integer placeNo) {

        // Offline, nothing happens.
        if (Reachability.get(getActivity()).isConnected()) {
            GeneralRequest requestGson = new GeneralRequest(myProfile.getUserNo(), mUserProfile.getDigest());
            // Lenient Gson parsing; the string converter is registered before the Gson one.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            NetworkService service = retrofit.create(NetworkService.class);
            Observable<CreateCollectionResponse> createpc = service.createPlaceCollection(mUserProfile.getUserNo(),
                    placeNo, requestGson);

            // Failed calls are retried through RetryWithDelay(5, 2000); the call runs on the io
            // scheduler and results arrive on the main thread.
            createpc.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CreateCollectionResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(CreateCollectionResponse response) {
                            // A result that arrives after detach is dropped.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            // success holds the new collection number; a null value stores
                            // nothing.
                            if (response.success != null) {
                                Integer collectionNo = response.success;
                                TripPlaces tp = mModelLab.getTripPlacesByPlaceNo(placeNo);
                                // The local collection copies the place's fields; type 3 is stored
                                // as the collection type.
                                Collections collection = new Collections();
                                collection.setCollectionNo(collectionNo);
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
                            // Errors are only printed and logged.
                            e.printStackTrace();
                            LogUtils.debug("[TA] ItineraryFragment", "reorderEventsAtServer error");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Provider status changes need no handling here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    // dividerview
    private class DividerTouchListener implements View.OnTouchListener {
        /**
         * The touch listener only changes the map frame height; it never scrolls the list.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int eventAction = motionEvent.getAction();

            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    // Starting point of the drag for rebuildView.
                    mDragStartY = motionEvent.getRawY();
                    LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_DOWN y: " + motionEvent.getRawY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_MOVE y: " + motionEvent.getRawY());
                    // Each move resizes the map live.
                    rebuildView(motionEvent.getRawY());

                    break;
                case MotionEvent.ACTION_UP:
                    LogUtils.debug("[TA] ItineraryFragment", "onTouch()ACTION_UP y: " + motionEvent.getRawY());
                    // Lifting the finger snaps to collapse, normal or full screen.
                    setPullState(motionEvent.getRawY());
                    break;
            }
            // Returning true consumes every event, so the view keeps receiving the rest of the
            // gesture.
            return true;
        }
    }

  // Inner-class for ItineraryAdapter
    /***************************** Class ItineraryAdapter ********************************************/
    public class ItineraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DraggableItemAdapter<RecyclerView.ViewHolder> {
        /**
         * View types returned by getItemViewType.
         */
        public final static int headerCell = 0;
        public final static int pollCell = 1;
        public final static int eventCell = 2;

        /**
         * fromSection is set by onCheckCanDrop while hovering and read by onItemDragFinished,
         * which sets toSection.
         */
        private int fromSection = 0;
        private int toSection = 0;

        public ItineraryAdapter() {
            // Stable ids are required by the drag library.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            // The id assigned at load time travels with the row while it is dragged.
            return placesForDay.get(position).id;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            LogUtils.debug("[TA] ItineraryFragment", "onMoveItem: " + fromPosition + ", toPosition: " + toPosition);
            // Rows move inside placesForDay while the drag is in progress; the model changes only
            // in onItemDragFinished.
            ItineraryPlace temp = placesForDay.remove(fromPosition);
            placesForDay.add(toPosition, temp);
        }

        @Override
        public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
            LogUtils.debug("[TA] ItineraryFragment", "onCheckCanStartDrag: movingCell =  " + movingCell);
            // Any row may start a drag, headers included.
            return true;
        }

        @Override
        public boolean onCheckCanDrop(int fromPosition, int toPosition) {
            // Positions of the second, third and fourth headers; the first is skipped.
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
            // The source section comes from the dragged row: with headers at 0, 3, 5 and 9, row 4
            // is afternoon and row 10 poll.
            if (fromPosition > s3) {
                fromSection = 3;
            } else if (fromPosition > s2) {
                fromSection = 2;
            } else if (fromPosition > s1) {
                fromSection = 1;
            } else {
                fromSection = 0;
            }
            // A poll row cannot be dropped onto row 0, the move-to-another-day target.
            if ((fromPosition > s3) && (toPosition == 0)) {
                return false;
            }

            // Show the move-event frame only while hovering over the first row.
            if (toPosition == 0) {
                // The move frame is shown only while hovering over row 0.
                showMoveEventFrame(true);
            } else {
                showMoveEventFrame(false);
            }

            return true;
        }

        @Override
        public void onItemDragStarted(int position) {
            // Blocks reloads in updateView until the drag finishes.
            movingCell = true;
            LogUtils.debug("[TA] ItineraryFragment", "onItemDragStarted(): position =  " + position);
            LogUtils.debug("[TA] ItineraryFragment", "onItemDragStarted(): movingCell =  " + movingCell);
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            LogUtils.debug("[TA] ItineraryFragment", "ItineraryAdapter-onItemDragFinished: Start with movingCell =  " + movingCell);

            // A drop where it started only rebinds the row.
            if (fromPosition == toPosition) {
                notifyItemChanged(fromPosition);
                movingCell = false;
                LogUtils.debug("[TA] ItineraryFragment", "ItineraryAdapter-onItemDragFinished: fromPosition == toPosition; movingCell =  " + movingCell);

                return;
            }
            // Header positions after the move: s1, s2 and s3 are the second, third and fourth
            // headers, found from row 1 on.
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
            // The target section comes from the drop row using those positions.
            if (toPosition > s3) {
                toSection = 3;
            } else if (toPosition > s2) {
                toSection = 2;
            } else if (toPosition > s1) {
                toSection = 1;
            } else {
                toSection = 0;
            }
            // Moving across sections shifts one from the source count to the target count before
            // reorderEvent uses the counts to reassign section times.
            if (fromSection != toSection) {
                sectionCount[fromSection]--;
                sectionCount[toSection]++;
            }


            LogUtils.debug("[TA] ItineraryFragment", "fromPosition: " + fromPosition + ", toPosition: " + toPosition +
                    ", result: " + (result ? "true" : "false"));
            if (toPosition != 0) {
                // Writes the new order to the model and server, then rows are rebuilt from the
                // model.
                reorderEvent(fromPosition, toPosition, fromSection, toSection);

                loadItinerary();
                loadWishList();

                // itineraryAdapter here is the new instance made by loadWishList.
                itineraryAdapter.notifyDataSetChanged();

                // The list scrolls to the drop row; row 1 scrolls to 0 so the first header stays
                // visible.
                if ((toPosition > 0) && (toPosition < placesForDay.size())) {
                    int position = toPosition;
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
                    // Converts the source row to an event index; only rows inside itineraryList go
                    // on to the day picker.
                    position -= 3;
                } else if (position > s1) {
                    position -= 2;
                } else {
                    position -= 1;
                }
                if (position < itineraryList.size() && position >= 0) {
                    moveEventToAnotherDay(fromPosition);
                }
            }
            // Cleared last so updateView can reload again.
            movingCell = false;
            LogUtils.debug("[TA] ItineraryFragment", "ItineraryAdapter-onItemDragFinished: fromPosition != toPosition; movingCell =  " + movingCell);
        }

        private void showRouteOptions(final String fromPlacename, final String toPlacename,
                                      final double fromLat, final double fromLog, final double toLat,
                                      final double toLog) {
            // A bottom sheet with three route choices: current location to this place, this place
            // to the next, and current location to the next place.
            View contentView = selfLayoutInflater.inflate(R.layout.layout_routeoption, selfContainer, false);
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
                    // Routes from the current location use currLat and currLog, which stay 0 until
                    // a fix arrives.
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
            // Each view type gets its own layout and holder.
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
            // Any other type has no holder.
            return null;


        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Holders are never reused, so the menu items that bindData removes and the layout
            // rules it changes stay with one row.
            holder.setIsRecyclable(false);

            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int s4 = 0;

            boolean isFirst = true;
            boolean isSecond = true;
            boolean isThird = true;

            // Finds all four header positions; s4 ends as the last header after the third.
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
            // Headers get their section; other rows before the fourth header are events and rows
            // after it poll places. This must agree with getItemViewType or the casts fail.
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

        @Override
        public int getItemViewType(int position) {
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            int s4 = 0;

            boolean isFirst = true;
            boolean isSecond = true;
            boolean isThird = true;

            // Same scan as onBindViewHolder, so both agree on each row's type.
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

        @Override
        public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
            // No range limit, so any row may be dragged anywhere.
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
                // With a start date the title is the shown day's date, start plus dayNumber − 1,
                // in the medium style in GMT, followed by the section name.
                if (trip != null && trip.getTripFromDate() != null) {
                    SimpleDateFormat myDateFormat = GeneralUtility.getGMTDateTimeFormatter();

                    try {
                        //Showing date
                        Date dateFrom = myDateFormat.parse(trip.getTripFromDate());
                        Calendar c = Calendar.getInstance();
                        c.setTime(dateFrom);
                        c.add(Calendar.DATE, (dayNumber - 1));
                        Date newDate = c.getTime();
                        DateFormat format;
                        format = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        format.setTimeZone(TimeZone.getTimeZone("GMT"));

                        String formattedDate = format.format(newDate);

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
                    // Without a start date only the section name is shown.
                    if (section == 0) {
                        headerTitle.setText(getResources().getString(R.string.Itinerary_Morning));
                    } else if (section == 1) {
                        headerTitle.setText(getResources().getString(R.string.Itinerary_Afternoon));
                    } else if (section == 2) {
                        headerTitle.setText(getResources().getString(R.string.Itinerary_Night));
                    }
                }

                // The poll header hides the time icon and takes the poll title and its own
                // background.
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
                    timeImage.setVisibility(View.INVISIBLE);
                    headerTitle.setText(getResources().getString(R.string.Itinerary_POLL));
                    constraintLayout.setBackgroundColor(getResources().getColor(R.color.PollHeaderBGColor));
                }
            }

        }

    // Inner-class for ItineraryEventViewHolder
        public class ItineraryEventViewHolder extends AbstractDraggableItemViewHolder {
      // Components in the view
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

            /**
             * Row position and place number from the last bind, read by the click and menu
             * handlers.
             */
            private Integer holdIndex;
            private Integer holdPlaceNo;
            /**
             * Endpoints of the route under this row, set in bindData from this row and the next
             * place row, and passed to showRouteOptions.
             */
            private String fromPlacename;
            private String toPlacename;
            private final int[] EMPTY_STATE = new int[0];

      // Event info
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

                // Both the route icon and the distance text open the route choices.
                routeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteOptions(fromPlacename, toPlacename, fromLat, fromLog, toLat, toLog);
                    }
                });

                distance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteOptions(fromPlacename, toPlacename, fromLat, fromLog, toLat, toLog);
                    }
                });

                lineSeparator = (ImageView) itemView.findViewById(R.id.lineSeparator);

                bottomMenu = (LinearLayout) itemView.findViewById(R.id.bottom_menu);

                // The swipe reveals the bottom menu from the right edge only.
                swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipeLayout);

                //Set swipe action to Pull Out (sliding from right to left)
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                menu1 = (TextView) itemView.findViewById(R.id.menu1);
                menu2 = (TextView) itemView.findViewById(R.id.menu2);
                menu3 = (TextView) itemView.findViewById(R.id.menu3);
                menu4 = (TextView) itemView.findViewById(R.id.menu4);

                //Attach the bottom menu to the right edge only
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_menu));
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, null);
                //Swipe Event Listener
                swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        LogUtils.debug("[TA] ItineraryFragment", "onStartOpen");
                        // The add-event button is hidden while the menu is open and shown again on
                        // close, on own trips only.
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

                // Names are kept to one line.
                eventName.setMaxLines(1);

                //Click to show the place on the map
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap acts only when the swipe menu is closed: it moves the camera to
                        // the place and logs the selection.
                        if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                            animateCameraToPlace(holdIndex);

                            TripPlaces tripPlaces = placesForDay.get(holdIndex).tripPlace;
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("EVNTNO", tripPlaces.getAssignedEventNo().toString());
                            data.put("placeNo", tripPlaces.getPlaceNo().toString());
                            data.put("PLN", tripPlaces.getPlaceName());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_SelectedEvent", tripNo, data);

                        }
                    }
                });

            }

      public void bindData(int position) {
        
        // Remembered for the click handlers.
        holdIndex = Integer.valueOf(position);
                
        TripPlaces tripPlace = placesForDay.get(position).tripPlace;
        
        holdPlaceNo = tripPlace.getPlaceNo();
        
        LogUtils.debug("[TA] ItineraryFragment","bindData() holdPlaceNo:" + holdPlaceNo + ", index: " + position );
        
        // Stays empty when a time fails to parse.
        String placeNameToShow = "";
        
        // Get event info
        TripEvents event = mModelLab.getTripEventByPlaceNo(tripPlace.getPlaceNo());
        
        // A place with no event is logged with its assigned event number.
        if (event == null) {
          LogUtils.debug("[TA] ItineraryFragment","bindData() event == null" );

          // No event associated with the place
          // Log if an event is not found
          Map<String, String> params = new HashMap<String, String>();
          String EVNTNO = tripPlace.getAssignedEventNo().toString(); 
          params.put("EVNTNO",EVNTNO);
          params.put("placeNo",tripPlace.getPlaceNo().toString());
          params.put("PLN",tripPlace.getPlaceName());

          GeneralUtility.logFlurry(getActivity(), "Itinerary_SelectedEvent", tripNo, params);
        }
        else
          LogUtils.debug("[TA] ItineraryFragment","bindData() eventNo:" + event.getEventNo() );

        // The actively dragged row gets the dragging background; other rows the theme's selectable
        // background.
        if ((getDragStateFlags() & RecyclerViewDragDropManager.STATE_FLAG_IS_ACTIVE) != 0) {

          relativeLayout.getBackground().setState(EMPTY_STATE);
          relativeLayout.setBackgroundResource(R.drawable.bg_item_dragging_active_state);
          
        } else {

          int[] attrs = new int[] { R.attr.selectableItemBackground };
            
          int resource_id = getActivity().obtainStyledAttributes(attrs).getResourceId(0, 0);
          
          relativeLayout.setBackgroundResource(resource_id);

        }
        
        // A start time, or a real end time, prefixes the name; an end of "0000-00-00 00:00:00"
        // counts as none.
        if(event != null &&
           ((event.getFromTime() != null && !event.getFromTime().equals("")) ||
           (event.getEndTime()  != null && !event.getEndTime().equals("") && !event.getEndTime().equals("0000-00-00 00:00:00")))) {
          
          SimpleDateFormat sdf = GeneralUtility.getGMTDateTimeFormatter();
          
          try {
            
            // Only a start gives "09:00 Name", only an end "~11:00 Name", both "09:00~11:00 Name",
            // formatted by the local hour-minute formatter.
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
          
          // Without times the plain place name is shown.
          placeNameToShow = tripPlace.getPlaceName();
          
        }
        
        eventName.setText(placeNameToShow);
        
        // Set event number according to placeDisplayIndex
        Integer displayNumber = placesForDay.get(position).placeIndex + 1;
        // The number shown is the event's index in itineraryList plus one.
        eventNumber.setText(displayNumber.toString());

        // This event is associated with a product. 
        // Also, the trip is associated with Trip Discount Code
        boolean productAdded = false;
        
        // A row counts as a product booking only when both the event and the trip carry a positive
        // product number.
        if(event != null && event.getToProductNo() != null && event.getToProductNo() > 0 &&
            trip.getProductNo() != null && trip.getProductNo() > 0) {
          productAdded = true;
        }
        
        // Bind Place type icon
        if (tripPlace.getUserDefinedType() != null && tripPlace.getUserDefinedType() > 0) {
          
          // The icon is the drawable named "placetype" plus the type number, such as "placetype3".
          placeIcon.setVisibility(View.VISIBLE);
          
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
          
          // The product title is shown under the name.
          Product product = mModelLab.getProductByProductNo(event.getToProductNo());
          productName.setText(product.getTitle());

          // Finds the first order number on the event that also appears in the user's profile,
          // skipping empty segments: "12;15;" against "15;20" gives 15.
          String[] myOrderNoStrList = myProfile.getOrderNos().split(";");
          String[] orderNoStrList = event.getOrderNos().split(";");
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
            if(findOrder) {
              
              break;
            }
          }
          
          if(!findOrderNo.equals(-1))
          {
            // Each UI status picks a label and colour: confirmed-like states green, failures and
            // disputes red-orange, unknown ones blank.
            Integer orderStatus_UI = mModelLab.getOrderUIStatusWithOrderNo(findOrderNo);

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
            // The usage window is the order's service time plus the product duration in hours:
            // "1.5" adds 5400 seconds.
            SimpleDateFormat servTimeFormat = GeneralUtility.getGMTDateTimeFormatter();
            try {
              Date serviceTime = servTimeFormat.parse(o.getServTime());
              Calendar usageCal = Calendar.getInstance();
              usageCal.setTime(serviceTime);
              int durationInSecond = (int)(Float.valueOf(Float.parseFloat(product.getDuration())) * 60 * 60);
              usageCal.add(Calendar.SECOND, durationInSecond);
              Date endTimeOfServer = usageCal.getTime();
              
              SimpleDateFormat serviceDateFormatHourMinute = GeneralUtility.getGMTHourMinuteLocalFormatter(getActivity());
              String serviceStartTime = serviceDateFormatHourMinute.format(serviceTime);
              String serviceEndTime = serviceDateFormatHourMinute.format(endTimeOfServer);            
              SimpleDateFormat serviceDateFormatDate = GeneralUtility.getGMTDateFormatter();
              String service_day = serviceDateFormatDate.format(serviceTime);
              // Shown as the date, then start and end times, inside the ORDER_MYTRIPEXPERIENCETIME
              // text.
              String usageTime = service_day + " " + serviceStartTime + " - " + serviceEndTime;
              notes = String.format(getResources().getString(R.string.ORDER_MYTRIPEXPERIENCETIME), usageTime) + "\n";
              
            } catch (ParseException e) {
              
              notes = "";
            
            }
          } else {

            // Without a matching order of the user's, the status is hidden and the note says
            // someone else booked it.
            this.orderStatus.setVisibility(View.INVISIBLE);
            placeIcon.setImageDrawable(null);
            notes = getResources().getString(R.string.ORDER_OtherPeopleAlreadyBooked) + "\n";
          
          }
        } else {
          
          // Rows without a product hide all order views.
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
        
        // The place's own note follows any order line; the line's trailing newline plus the one
        // added here leave a blank line between them.
        if(place_note != null)
        {
          place_note = place_note.trim();
          
          if(!place_note.equals("")) {
  
            if(!notes.equals(""))
              notes += "\n";
            
            notes += place_note;
          }
        }
        
        Resources r = getActivity().getResources();
        // 8dp in pixels, used for the separator margin below.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
  
        // Row of the last event of the day, or 0 when there is none.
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
          
          // Rows before the last event show the route to the next place row.
          ItineraryPlace currentPlace = placesForDay.get(position);
          ItineraryPlace nextPlace = getNextTripPlaceFromIndex(position + 1);
  
          // A self-defined place at either end hides the route.
          if(!GeneralUtility.isSelfDefined(currentPlace.tripPlace) &&
              !GeneralUtility.isSelfDefined(nextPlace.tripPlace))
          {
            // The route text was prepared by loadItinerary for this row position.
            String dis = distanceArray.get(position);
            if(!dis.equals("")) {
              showImage = true;
              distance.setVisibility(View.VISIBLE);
              routeImage.setVisibility(View.VISIBLE);
                           
              distance.setText(dis);
              // The endpoints are stored for showRouteOptions.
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
  
          // The last event has nothing after it, so no route.
          distance.setVisibility(View.INVISIBLE);
          routeImage.setVisibility(View.INVISIBLE);
          
          showImage = false;
      
        } else {
          
          // Rows after the last event only mark showImage; their route views are left as they are.
          showImage = true;
          
        }

        if(!notes.equals("")) {

          placeNote.setVisibility(View.VISIBLE);
          // Notes are trimmed, carriage returns become newlines and runs of three or more newlines
          // shrink to two: "a\r\r\rb" becomes "a\n\nb".
          notes = notes.trim();
          notes = notes.replaceAll("\r", "\n");
          notes = notes.replaceAll("\n\n\n+", "\n\n");
          placeNote.setText(notes);
          
          // With a note and no route, the route views drop their position rules and the separator
          // goes 16dp below the note.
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
          
          // No note but a route: the note drops its rules and the route icon sits under the name.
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
        
        // The swipe menu depends on trip type.
        menu1.setBackgroundColor(ItineraryFragment.this.getResources().getColor(R.color.LightGreen));

        // Led and co-edit trips get edit, copy to another day, collect and delete; a booked event
        // loses delete.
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
                
                // Opens the place screen; editing is allowed there on own trips.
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

                  // The copy dialog works like the move one: a date picker limited to the trip's
                  // dates, opening on the shown day.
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
                  calendar.add(Calendar.DATE,trip.getNumberDays() - 1);                  
                  
                  Date tripEndDate = calendar.getTime();
                 
                  // Set lower boundary for DatePicker
                  copyPicker.setMinDate(tripStartDate.getTime());
                  // Set upper boundary for DatePicker
                  copyPicker.setMaxDate(tripEndDate.getTime());
                  
                  // Initialize DatePicker with the current day of the trip.
                  calendar = Calendar.getInstance();
                  calendar.setTime(tripStartDate);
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
                        copyToCal.setTime(tripStartDate);
                        copyToCal.set(Calendar.YEAR, year);
                        copyToCal.set(Calendar.MONTH, month);
                        copyToCal.set(Calendar.DAY_OF_MONTH, day);
                        
                        long diff = copyToCal.getTimeInMillis() - startCal.getTimeInMillis();
                        
                        // Whole days from the start plus one: the third trip date gives day 3.
                        Integer copyToDay = ((int)TimeUnit.MILLISECONDS.toDays(diff)) + 1;
                        
                        // Copy the place to the chosen day
                        clonePlace(place, copyToDay);
                       
                      }
                  });
                  
                  // Set button for cancelled               
                  builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                        // Cancelling hides the drop frame and reloads.
                        showMoveEventFrame(false);
                        reloadTripInfo();
                      }
                  });
                  
                  builder.show();                
                  
                 } catch (ParseException e) {
                  
                  // Trip start date could not be parsed; no dialog is shown.
                    
                 }
                
                // These run right after the dialog is shown, not after the user answers it.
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
                // Deletes by row position, with a notice.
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

            // Other people's trips get view and, unless booked, collect.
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

            // Remaining own trip types: booked events get view only; others get edit and collect.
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

        public class PollViewHolder extends AbstractDraggableItemViewHolder {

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
             * Row position and place number from the last bind.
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
                        // A tap moves the camera to the place and logs the selection.
                        animateCameraToPlace(holdIndex);

                        TripPlaces tripPlace = placesForDay.get(holdIndex).tripPlace;

                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put ("EVNTNO", tripPlace.getAssignedEventNo().toString());
                        dataMap.put ("placeNo", tripPlace.getPlaceNo().toString());
                        dataMap.put ("PLN", tripPlace.getPlaceName());
                        GeneralUtility.logFlurry(getActivity(), "Itinerary_SelectedPollList", tripNo, dataMap);
                    }
                });

                // Right edge only, like the event rows.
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

            public void bindData(int index) {
                this.holdIndex = index;
                // Poll rows always carry a place.
                TripPlaces tripPlace = placesForDay.get(index).tripPlace;
                this.holdPlaceNo = tripPlace.getPlaceNo();
                this.placeName.setText(tripPlace.getPlaceName());

                // drag state flag 2: the item is the active one being dragged
                if ((getDragStateFlags() & 2) != 0) {
                    relativeLayout.getBackground().setState(EMPTY_STATE);
                    relativeLayout.setBackgroundResource(R.drawable.bg_item_dragging_active_state);

                } else {
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.PollLightGreen));
                }

                // A vote of 0 shows the not-loved heart.
                if (tripPlace.getVote().equals(0)) {
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.p1_table_notloved));
                } else {
                    likeButton.setImageDrawable(getResources().getDrawable(R.drawable.p1_table_loved));
                }

                if (tripPlace.getAvgRate() > 0) {
                    // The average rate is rounded to a whole number: 2.6 shows as 3.
                    Integer likeValue = Math.round(tripPlace.getAvgRate().floatValue());
                    likeNumber.setText(likeValue.toString());
                } else {
                    likeNumber.setText("0");
                }

                // The listener captures this bind's place. Liking sets vote 1 and adds one to the
                // average; unliking sets 0 and subtracts one unless the average is already 0. With
                // average 2 and no vote, a like gives vote 1 and average 3.
                likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (tripPlace.getVote() == 0) {
                            tripPlace.setVote(1);
                            tripPlace.setAvgRate(tripPlace.getAvgRate() + 1);
                        } else {
                            tripPlace.setVote(0);
                            if (tripPlace.getAvgRate().intValue() > 0) tripPlace.setAvgRate(tripPlace.getAvgRate() - 1);
                        }

                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put ("PLN", tripPlace.getPlaceName());
                        dataMap.put ("VOTE", tripPlace.getVote().toString());
                        dataMap.put ("placeNo", tripPlace.getPlaceNo().toString());

                        GeneralUtility.logFlurry(getActivity(), "Itinerary_PlaceLike", tripNo, dataMap);

                        // Saved locally, then sent with selector votePlaceAtServer, then the list
                        // reloads.
                        mModelLab.updateTripPlaces(tripPlace);

                        Bundle ctrlData = new Bundle();

                        ctrlData.putInt("tripNo", tripNo);
                        ctrlData.putString("tripId", trip.getTripId());
                        ctrlData.putInt("placeNo", tripPlace.getPlaceNo());
                        ctrlData.putInt("voterNo", mUserProfile.getUserNo());
                        ctrlData.putInt("vote", tripPlace.getVote());

                        Bundle bundle = new Bundle();
                        bundle.putString("selector", "votePlaceAtServer:");
                        bundle.putBundle("data", ctrlData);
                        bundle.putInt("tripNo", tripNo);

                        ServerComm.get(getActivity()).saveDataAndSend(bundle);
                        reloadTripInfo();
                    }
                });

                // Same type icon rule as event rows.
                if (tripPlace.getUserDefinedType() == null || tripPlace.getUserDefinedType() <= 0) {
                    placeIcon.setVisibility(View.INVISIBLE);
                } else {
                    placeIcon.setVisibility(View.VISIBLE);

                    String identifierName = "placetype" + tripPlace.getUserDefinedType().toString();
                    placeIcon.setImageDrawable(getResources().getDrawable(GeneralUtility.getDrawableIdentifier(getActivity(), identifierName)));  //icon
                }

                // Shows who added the place when the adder is a trip mate.
                TripMates mate = mModelLab.getTripMateWithInviteeNo(tripPlace.getAdvisorNo(), tripNo);
                if (mate != null) {
                    String Text = getResources().getString(R.string.Place_AddedBy) + " " + mate.getInviteeName();
                    recommendBy.setText(Text);
                } else {
                    recommendBy.setText("");
                }

                // A note is trimmed and shown; without one the row shrinks to 80dp.
                if (tripPlace.getPlaceNote() != null && !tripPlace.getPlaceNote().equals("")) {
                    String strip = tripPlace.getPlaceNote().trim();
                    placeNote.setText(strip);
                } else {
                    // without a note, hide it and shrink the row to 80dp
                    placeNote.setVisibility(View.INVISIBLE);

                    int scale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)swipeLayout.getLayoutParams();
                    lp.height = scale;
                    swipeLayout.setLayoutParams(lp);
                }

                ///////////// swipe part
                if (tripType == ModelConstants.TripTypeMyLedTrip || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
                    // Led and co-edit trips get edit, add to the shown day, collect and delete
                    // place.
                    menu1.setBackgroundColor(getResources().getColor(R.color.LightGreen));
                    menu1.setText(getResources().getString(R.string.Itinerary_ActionEditPlace));
                    swipeLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            TripPlaces place = mModelLab.getTripPlacesByPlaceNo(holdPlaceNo);
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put ("PLN", place.getPlaceName());
                            dataMap.put("placeNo", place.getPlaceNo().toString());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_EditPlace", tripNo, dataMap);

                            editPlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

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

                            // Appends the place to the shown day.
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

                            // Deletes the place itself, not only its plan.
                            deletePlace(holdPlaceNo);
                            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

                            addEventButton.setVisibility(View.VISIBLE);
                        }
                    });

                } else if (tripType == ModelConstants.TripTypeNotMyTrip) {

                    // Other people's trips get view and collect; the other two items are removed.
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

                    bottomMenu.removeView(menu3);
                    bottomMenu.removeView(menu4);

                } else {
                    // Remaining own trips get edit and collect.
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

	/**
	 * Handles "UpdateTripPlace": when both extras are nonzero, every loaded row and event of the
	 * shown day pointing at oldPlaceNo is switched to placeNo and saved. It reloads in every case.
	 */
	class UpdateTripPlaceIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Integer oldPlaceNo = intent.getIntExtra("oldPlaceNo", 0);
            Integer placeNo = intent.getIntExtra("placeNo", 0);
            LogUtils.debug("[TA] ItineraryFragment", "UpdateTripPlaceIntentReceiver onReceive() oldPlaceNo:" + oldPlaceNo);
            LogUtils.debug("[TA] ItineraryFragment", "UpdateTripPlaceIntentReceiver onReceive() placeNo:" + placeNo);
            // Missing extras read as 0, which skips the rewrite.
            if (!oldPlaceNo.equals(0) && !placeNo.equals(0)) 

            {    	
				// try to change all instances of the oldPlaceNo to placeNo
            	// update tripPlaces
            	for (ItineraryPlace place: placesForDay)
            	{
            		// Header rows have no place and are skipped.
            		if (place.tripPlace != null && place.tripPlace.getPlaceNo().equals(oldPlaceNo))
            		{
            			LogUtils.debug("[TA] ItineraryFragment", "UpdateTripPlaceIntentReceiver onReceive() found place:" + place.tripPlace.getPlaceName());
            			place.tripPlace.setPlaceNo(placeNo);
            			mModelLab.updateTripPlaces(place.tripPlace);
            		}
            	}
            	// update tripEvents
            	for (TripEvents event: itineraryList)
            	{
            		// Only the shown day's events are checked.
            		if (event.getPlaceNo().equals(oldPlaceNo))
            		{
            			event.setPlaceNo(placeNo);
            			mModelLab.updateTripEvents(event);
            		}
            	}
            	
            	
            }   
            
            reloadTripInfo();
        }

	}

	/**
	 * Handles "UpdateTripEvent" the same way, switching eventLocalNo to eventNo on the shown day's
	 * events and on places assigned to them; it reloads in every case.
	 */
	class UpdateTripEventIntentReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Integer eventLocalNo = intent.getIntExtra("eventLocalNo", 0);
	        Integer eventNo = intent.getIntExtra("eventNo", 0);
	        if (!eventLocalNo.equals(0) && !eventNo.equals(0))
	        {    	
	        	// try to change all instances of the eventLocalNo to eventNo
	        	// update tripEvents

	        	for (TripEvents event: itineraryList)
	        	{
	        		if (event.getEventNo().equals(eventLocalNo))
	        		{
	        			event.setEventNo(eventNo);
	        			mModelLab.updateTripEvents(event);
	        		}
	        	}
	        	// update tripPlaces
	        	for (ItineraryPlace place: placesForDay)
	        	{
	        		// Headers are skipped since they carry no place; poll rows are checked too.
	        		if (place.type != ModelConstants.ItineraryHeader &&
	        				place.tripPlace.getAssignedEventNo() != null &&
	        				place.tripPlace.getAssignedEventNo().equals(eventLocalNo))
	        		{
	        			place.tripPlace.setAssignedEventNo(eventNo);
	        			mModelLab.updateTripPlaces(place.tripPlace);
	        		}
	        	}

	        }   

	        reloadTripInfo();
	    }

	}

    // calendar
    private class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements DraggableItemAdapter<RecyclerView.ViewHolder> {
        
        public CalendarAdapter() {
            setHasStableIds(true); // this is required for D&D feature.
        }

        @Override
        public long getItemId(int position) {
            // The id is the day's original index, which stays with it during a drag.
            return tripDates.get(position).id;
        }
        
        public class CalendarDateViewHolder extends AbstractDraggableItemViewHolder {
        	private ConstraintLayout innerConstraintLayout;
        	private TextView weekDay;
            private TextView monthDate;
            private TextView tripDayNumber;
            private ImageButton deleteDate;
            
            /**
             * One-based day number for this row, id + 1, set in bindData and used by the click and
             * delete handlers.
             */
            private Integer dateDayNumber;
            
            public CalendarDateViewHolder(View v) {
                super(v);
                innerConstraintLayout = (ConstraintLayout) v.findViewById(R.id.innerConstraintLayout);
                weekDay = (TextView) v.findViewById(R.id.weekDay);
                monthDate = (TextView) v.findViewById(R.id.monthDate);
                tripDayNumber = (TextView) v.findViewById(R.id.tripDayNumber);
                deleteDate = (ImageButton) v.findViewById(R.id.deleteDate);
                v.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        // In Normal state a tap shows that day and refits the camera; in Modifying
                        // state taps do nothing.
                        if(calendarState == CalendarState_Normal) {
                            dayNumber = dateDayNumber;
                            changeCameraPosition = true;
                            reloadTripInfo();
                            changeCameraPosition = false;
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Day", dateDayNumber.toString());
                            map.put("DC", trip.getNumberDays().toString());
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_DayClick",
                                            tripNo, map);
                        }
                    }
                });
                v.setOnLongClickListener(new View.OnLongClickListener(){
                    public boolean onLongClick(View view) {
                        // A long press enters editing only from Normal state, on led and co-edit
                        // trips with more than one day.
                        if((tripType == ModelConstants.TripTypeMyLedTrip ||
                                tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) &&
                                calendarState == CalendarState_Normal && trip.getNumberDays() > 1) {
                            calendarState = CalendarState_Modifying;
                            addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.confirmcalendarediting));
                            addDayButton.setBackgroundColor(getResources().getColor(R.color.colorFrogGreen));
                            
                            // The strip's adapter is wrapped so days drag on long press; the
                            // add-day button turns into the confirm button.
                            mRecyclerViewDragDropManager2 = new RecyclerViewDragDropManager();
                            mRecyclerViewDragDropManager2.setInitiateOnMove(false);
                            // drag on long press
                            mRecyclerViewDragDropManager2.setInitiateOnLongPress(true);

                            mRecyclerViewDragDropManager2.setCheckCanDropEnabled(true);

                            mWrappedAdapter2 = mRecyclerViewDragDropManager2.createWrappedAdapter(calendarAdapter);
                            calendarView.setAdapter(mWrappedAdapter2);

                            final DraggableItemAnimator animator = new DraggableItemAnimator();

                            // A divider decoration is added each time editing starts.
                            calendarView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getActivity(), R.drawable.list_divider_h), true));
                            
                            mRecyclerViewDragDropManager2.attachRecyclerView(calendarView);
                            calendarView.setItemAnimator(animator);
                            
                            calendarAdapter.notifyDataSetChanged();
                            
                            GeneralUtility.logFlurry(getActivity(), "Itinerary_StartEditing",
                                            tripNo, null);
                        }
                        // Returning true consumes the long press in every case.
                        return true;
                    }
                });
            }
            
            public void bindData(int position) {
                if (trip.getTripFromDate() != null)
                {
                    Date tripDate = tripDates.get(position).date;
                    // Month and day, and an upper-cased weekday, are formatted in GMT to match how
                    // trip dates are parsed.
                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    monthDate.setText(formatter.format(tripDate));
                    formatter = new SimpleDateFormat("EEE");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    weekDay.setText(formatter.format(tripDate).toUpperCase());
                }else{
                    weekDay.setText("");
                    monthDate.setText("");
                }
                // The label shows the original day number, "D" plus id + 1, until a reorder is
                // confirmed.
                dateDayNumber = tripDates.get(position).id + 1;
                tripDayNumber.setText("D"+dateDayNumber.toString());

                final int dragState = getDragStateFlags();
                
                // In Normal state the shown day is white with grey text and the others grey with
                // white text; delete buttons are hidden.
                if(CalendarState_Normal == calendarState) {
                    if(dayNumber.equals(dateDayNumber))
                    {
                        // active date
                        weekDay.setVisibility(View.VISIBLE);
                        innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_white));
                        monthDate.setTextColor(getResources().getColor(R.color.calendar_grey));
                        tripDayNumber.setTextColor(getResources().getColor(R.color.calendar_grey));
                    } else {
                        // Inactive date
                        weekDay.setVisibility(View.INVISIBLE);
                        innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_grey));
                        monthDate.setTextColor(getResources().getColor(R.color.calendar_white));
                        tripDayNumber.setTextColor(getResources().getColor(R.color.calendar_white));
                    }
                    deleteDate.setVisibility(View.INVISIBLE);
                } else if(CalendarState_Modifying == calendarState) {
                    // don't show the selected date in white
                    
                    deleteDate.setVisibility(View.VISIBLE);
                    // onclick - delete the day
                    deleteDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	// Deleting asks first; with a start date the message names the day's
                        	// date as "MMM d".
                        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            
                            // Set Message and Title for the dialog
                            String message = getResources().getString(R.string.Trip_DeleteDay_Confirm);
                            if (trip.getTripFromDate() == null)
                            {
                                builder.setMessage(message).setTitle(null);
                            }
                            else
                            {
                                SimpleDateFormat dateFormatter = GeneralUtility.getGMTDateTimeFormatter();
                                Date fromDate = null;
                                try {
                                    fromDate = dateFormatter.parse(trip.getTripFromDate());
                                    Calendar c = Calendar.getInstance();
                                    c.setTime(fromDate);
                                    c.add(Calendar.DATE, dateDayNumber - 1);
                                    Date dayDate = c.getTime();
                                    SimpleDateFormat sdf = new SimpleDateFormat("MMM d");
                                    String dayDateString = sdf.format(dayDate);
                                    message = getResources().getString(R.string.Trip_DeleteDate_Confirm,
                                    		dayDateString);
                                    
                                    builder.setMessage(message).setTitle(null);
                                }
                                catch ( ParseException e)
                                {
                                	builder.setMessage(message).setTitle(null);
                                }
                                
                                
                            }
                            
                            
                            // Set Positive (OK) DialogButton
                            builder.setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            // User pressed OK button
                                        	
                                        	boolean isLastDay = false;
                                        	
                                        	// remove trip events first and update places
                                        	for (TripEvents event : mModelLab.getTripEventsByTripNoAndDayNumber(tripNo, dateDayNumber))
                                        	{
                                        		// Events of the deleted day are removed and their
                                        		// places unplanned.
                                        		TripPlaces place = mModelLab.getTripPlacesByPlaceNo(event.getPlaceNo());
                                        		place.setPlannedDay(0);
                                                mModelLab.updateTripPlaces(place);
                                                mModelLab.deleteTripEvent(event);
                                        	}
                                             
                                        	// Removing the last day needs no shifting; otherwise
                                        	// every later event and its place move back one day,
                                        	// so in a 4-day trip losing day 2, days 3 and 4 become
                                        	// 2 and 3.
                                        	if (trip.getNumberDays().equals(dateDayNumber))
                                        	{
                                        		isLastDay = true;
                                        	}
                                        	else
                                        	{
                                                for (TripEvents plannedTripEvent : mModelLab.getPlannedTripEventsByTripNo(tripNo))
                                                {
                                                    if (plannedTripEvent.getDay() > dateDayNumber)
                                                    {
                                                        TripPlaces place = mModelLab.getTripPlacesByPlaceNo(plannedTripEvent.getPlaceNo());
                                                        place.setPlannedDay(plannedTripEvent.getDay()-1);
                                                        mModelLab.updateTripPlaces(place);
                                                        plannedTripEvent.setDay(plannedTripEvent.getDay()-1);
                                                        mModelLab.updateTripEvents(plannedTripEvent);
                                                        
                                                    }
                                                }
                                        	}
                                        	
                                        	// remove the day from the trip
                                        	trip.setNumberDays(trip.getNumberDays() - 1);
                                            // The day count drops by one and is saved locally
                                            // before the server call.
                                            mModelLab.updateTrip(trip);
                                            
                                            // notify the server
                                            
                                            
                                            String toDate = null;
                                            String fromDate = null;
                                            if (trip.getTripFromDate() != null)
                                            {
                                                SimpleDateFormat dateFormatter = GeneralUtility.getGMTDateTimeFormatter();
                                                try {
                                                    Date isoDateFromDate = dateFormatter.parse(trip.getTripFromDate());
                                                    Calendar c = Calendar.getInstance();
                                                    Date newDayDate = isoDateFromDate;
                                                    // Removing day 1 moves the start one day forward;
                                                    // the end is the start plus the new count minus one,
                                                    // so a 4-day trip losing day 1 starts a day later
                                                    // and ends 2 days after that.
                                                    if (dateDayNumber.equals(1))
                                                    {
                                                    	c.setTime(newDayDate);
                                                        c.add(Calendar.DATE, dateDayNumber);
                                                        newDayDate = c.getTime();
                                                    }
                                                    c.setTime(newDayDate);
                                                    c.add(Calendar.DATE, trip.getNumberDays()-1);
                                                    Date isoDateToDate = c.getTime();
                                                    fromDate = dateFormatter.format(newDayDate);
                                                    toDate = dateFormatter.format(isoDateToDate);
                                                    
                                                } catch (ParseException e) {
                                                   
                                                }
                                                
                                                
                                            }
                                            // Queued with selector removeDaysAtServer, including
                                            // which day went and whether it was the last.
                                            Bundle data = new Bundle();
                                            data.putInt("userNo", mUserProfile.getUserNo());
                                            data.putString("digest", mUserProfile.getDigest());
                                            data.putInt("tripNo", tripNo);
                                            data.putInt("dayToRemove", dateDayNumber);
                                            data.putString("isLastDay", isLastDay ? "true" : "false");
                                            if (toDate != null)
                                            {
                                            	data.putString("tripToDate", toDate);
                                            	data.putString("tripFromDate", fromDate);
                                            }

                                            Bundle bundle = new Bundle();
                                            bundle.putString("selector", "removeDaysAtServer:");
                                            bundle.putBundle("data", data);
                                            bundle.putInt("tripNo", tripNo);
                                            ServerComm.get(getActivity())
                                                    .saveDataAndSend(bundle);
                                        	
                                       		// Editing ends and the view reloads.
                                       		calendarState = CalendarState_Normal;
                                       		reloadTripInfo();
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("dayToRemove", dateDayNumber.toString());

                                            GeneralUtility.logFlurry(getActivity(), "Itinerary_RemoveDay",
                                                            tripNo, map);
                                            addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.change_day));
                                            addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));
                                        }
                                    });
                            // Set Negative (CANCEL) DialogButton
                            builder.setNegativeButton( R.string.CANCEL,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // User pressed CANCEL button, so leave editing mode
                                        	calendarState = CalendarState_Normal;
                                            // Cancel also ends editing and restores the add-day
                                            // button.
                                            addDayButton.setImageDrawable(getResources().getDrawable(R.drawable.change_day));
                                            addDayButton.setBackgroundColor(getResources().getColor(R.color.ItineraryHeaderTextColor));
                                            reloadTripInfo();
                                        }
                                    });
                            builder.create().show();
                            
                        }
                    });
                    
                    
                    
                    // In Modifying state every day is grey; the row being dragged gets the
                    // dragging background.
                    weekDay.setVisibility(View.INVISIBLE); 
                    innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_grey));
                    monthDate.setTextColor(getResources().getColor(R.color.calendar_white));
                    tripDayNumber.setTextColor(getResources().getColor(R.color.calendar_white));
                    
                    // flag 2: the item is the active dragging one
                    if((dragState & 2) != 0) {
                        innerConstraintLayout.setBackgroundResource(R.drawable.bg_item_dragging_active_state);
                    } else {
                        innerConstraintLayout.setBackgroundColor(getResources().getColor(R.color.calendar_grey));
                    }
                }
                
            }
        }
        
        /**
         * Any day can start a drag.
         */
        public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
            // x, y --- relative from the itemView's top-left
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
            // no drag-sortable range specified
            return null;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        	LogUtils.debug("[TA] ItineraryFragment", "CalendarAdapter-onItemDragFinished: movingCell =  " + movingCell);
        	// Rebinds the strip after a drop.
        	calendarAdapter.notifyDataSetChanged();
        }
        
        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            LogUtils.debug("[TA] ItineraryFragment", "onMoveItem: " + fromPosition + ", toPosition: " + toPosition);

            // The day entry moves within tripDates; its id keeps the original index for
            // reorderDays.
            ItineraryCalendar item = tripDates.remove(fromPosition);
            tripDates.add(toPosition, item);
            
            // Recorded for reorderDays to pick the day to show.
            lastMoveDayNumber = toPosition;
        }
        
        
        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
                // Any drop position is accepted.
                return true;
           
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View v = inflater.inflate(R.layout.layout_calendar_date, parent, false);

            return new CalendarDateViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CalendarDateViewHolder dateViewHolder = (CalendarDateViewHolder) holder;
            dateViewHolder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return tripDates.size();
        }
    }	
}
