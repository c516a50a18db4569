package com.velvania.velvania;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.ItineraryCalendar;
import com.velvania.velvania.model.ItineraryPlace;
import com.velvania.velvania.model.TripEvents;
import com.velvania.velvania.model.WishListPlace;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.SnappingLinearLayoutManager;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.List;

public class ItineraryFragment extends TripTabbarViewFragment implements LocationListener {
    private static final String TAG = "[TA] ItineraryFragment";

    public static final String TRIPNO = "tripNo";
    public static Fragment mFragment = null;
    private static final Integer CalendarState_Normal = 0;
    private static final Integer CalendarState_Modifying = 1;

    private static int STATE_COLLAPSE = 0;
    private static int STATE_NORMAL = 1;
    private static int STATE_FULLSCREEN = 2;

    private ImageButton addDayButton;
    private ImageButton addEventButton;
    private RecyclerView.LayoutManager calendarLayoutManager;
    private RecyclerView calendarView;
    private ConstraintLayout itineraryFrame;
    private SnappingLinearLayoutManager itineraryLayoutManager;
    private RecyclerView itineraryView;
    private BottomSheetDialog mBottomSheetDialog;
    private float mDragStartY;
    private float mTotalHeight;
    private MapView mapView;
    private FrameLayout mapViewFrame;
    private ConstraintLayout moveEventFrame;
    private BottomSheetDialog optionDialog;
    private ImageView pullBar;
    private View pullView;
    private TextView syncTime;
    private ConstraintLayout viewForTable;

    private ViewGroup selfContainer;
    private LayoutInflater selfLayoutInflater;

    private Integer dayNumber = 1; //Default Day 1
    private Integer calendarState = CalendarState_Normal;
    private boolean movingCell = false;
    private Integer pullState = STATE_NORMAL;
    private boolean showedLoading = false;

    private String sessiontoken;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager2;
    private RecyclerView.Adapter mWrappedAdapter2;

    private UpdateTripEventIntentReceiver mUpdateTripEventIntentReceiver;
    private UpdateTripPlaceIntentReceiver mUpdateTripPlaceIntentReceiver;

    final CalendarAdapter calendarAdapter = new CalendarAdapter();
    private ItineraryAdapter itineraryAdapter = new ItineraryAdapter();
    private List<TripEvents> itineraryList = new ArrayList<>();
    private ArrayList<ItineraryPlace> placesForDay = new ArrayList<>();
    private ArrayList<ItineraryCalendar> tripDates = new ArrayList<>();
    private List<String> distanceArray = new ArrayList<String>();

    private List<WishListPlace> unplannedWishlist = new ArrayList<>();
    private List<MarkerOptions> wishlistMarkers = new ArrayList<>();
    private List<LatLng> coordinates = new ArrayList<>();
    private List<Disposable> googleRouteReqs = new ArrayList<>();
    private boolean recyclerViewAttached = false;

    private Integer lastMoveDayNumber = -1;

    /**
     * All four counters start at zero.
     */
    private int[] sectionCount = new int[] {0, 0,0,0};
    private int lastEventTime = 0;

    private boolean displayHUD = false;
    boolean firstLoadMap = true;
    boolean changeCameraPosition = true;
    private Integer orderToReschedule = -1;
    private double currLat = 0;
    private double currLog = 0;

    private GoogleMap mGoogleMap;

    private KProgressHUD hud;

    private LocationManager locationManager;
    private long mLastClickTime = 0;

    int RC_LOCATION_PERMISSIONS = 1001;
    public boolean dontShareLocation = false;

    private Marker longpressMarkter = null;
    /**
     * The trip number goes into the arguments Bundle so it survives fragment recreation. onCreate
     * reads it back.
     */
    public static ItineraryFragment create(int tripNo){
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
        // The static field holds the most recently created instance.
        mFragment = this;
        setHasOptionsMenu(true);
        tripNo = getArguments().getInt(TRIPNO);
        trip = mModelLab.getTripByTripNo(tripNo);

        // A negative trip number from the arguments is replaced by the hosting TripActivity's
        // number, but only when that number is positive. Otherwise it stays negative. The trip
        // looked up just above still uses the argument value.
        if(tripNo < 0) {
            FragmentActivity localFragmentActivity = getActivity();
            if ((localFragmentActivity instanceof TripActivity)) {
                TripActivity tripActivity = (TripActivity) localFragmentActivity;

                if (tripActivity.getTripNo() > 0)
                    tripNo = tripActivity.getTripNo();
            }
        }

        LogUtils.debug(TAG, "onCreate(): tripNo: " + tripNo);

        MapsInitializer.initialize(getActivity());

        mUpdateTripEventIntentReceiver = new UpdateTripEventIntentReceiver();
        // Both receivers listen on the local broadcast manager for the action names
        // "UpdateTripEvent" and "UpdateTripPlace".
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateTripEventIntentReceiver, new IntentFilter("UpdateTripEvent"));

        mUpdateTripPlaceIntentReceiver = new UpdateTripPlaceIntentReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateTripPlaceIntentReceiver, new IntentFilter("UpdateTripPlace"));

        // Track the device location on the user's own trips.
        if (mModelLab.isMyTrip(tripNo)) {
            if (!dontShareLocation) {
                // Permission is requested only when neither fine nor coarse location is granted.
                // If either one is granted, updates start at once.
                if ((ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) &&
                        ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1000 is handled in onRequestPermissionsResult together with
                    // RC_LOCATION_PERMISSIONS.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);

                } else {
                    locationStart();
                    // Each provider reports at most once per 1000 ms and only after a 50 m move.
                    // Both feed the same listener, so the latest fix from either one wins.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, this);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 50, this);
                }
            }
        }
    }

    public void locationStart() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The location settings screen opens only when no LocationManager is available or both GPS
        // and network providers are disabled.
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Only fine location is checked here, so a coarse-only grant still triggers another
        // request.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the first result is checked. Fine location is listed first in every request this
        // fragment makes, so that entry decides.
        if (requestCode == 1000 || requestCode == RC_LOCATION_PERMISSIONS) {
            if (grantResults.length > 0
                    && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                locationStart();
            } else {
                LogUtils.debug(TAG, "User does not permit");
                // onCreate checks this flag before asking for location again.
                dontShareLocation = true;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates stay 0,0 until the first fix arrives. Each fix replaces the previous one.
        currLat = location.getLatitude();
        currLog = location.getLongitude();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        // The model lab may not be set yet when the menu is built, so it is fetched here.
        if(mModelLab == null){
            mModelLab = ModelLab.get(getActivity());
        }
        // Own trips get the full itinerary menu. Other trips get the alternate menu.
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
                Intent intent = NewTripActivity.newIntent(getActivity(), NewTripFragment.TRIPPROFILE,
                        tripNo);
                // Code 1003 must match the branch in onActivityResult that handles trip deletion
                // or reload.
                startActivityForResult(intent, 1003);

                // log user action to flurry
                GeneralUtility.logFlurry(getActivity(), "TripComment_ShowSetting", tripNo, null);

                return true;
            case R.id.shareTrip:
                mBottomSheetDialog.show();
                return true;
            default:
                // Returning false leaves unhandled items to other handlers.
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1003) {
            // A deleted trip closes the hosting activity. Any other result reloads the trip info.
            if (NewTripActivity.wasTripDeleted(data)) {
                getActivity().finish();
            } else
                reloadTripInfo();
        } else if (requestCode == 1001) {
            if (PlaceDetailActivity.wasPlaceAdded(data)) {
                // This is set before reloadTripInfo so the reload sees it. The reload happens only
                // when a place was added.
                changeCameraPosition = true;
                reloadTripInfo();
            }
        }
    }


}
