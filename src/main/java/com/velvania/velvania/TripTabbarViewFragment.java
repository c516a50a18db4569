/*
 * Keeps one trip's local data in step with the server while a trip screen is shown, and tells
 * listeners when that data changes. mSyncTrip reposts itself on mHandler every mInterval and calls
 * updateTripInfo. That first swaps a negative trip number for a positive one stored in
 * UserProfile, then asks for changes since just before lastSync and writes the trip, mates,
 * places, events, messages and comments through ModelLab. When a response changed anything,
 * configureUpdateTripTimer picks the next interval from the trip type, the mate count and recent
 * mate activity, and the reload action is broadcast locally. Three local receivers turn incoming
 * trip-number and reload broadcasts into calls to reloadTripNo or the empty updateView hook. For
 * some trip types, affiliate and place-info downloads start 8 seconds after the timer is
 * configured, and each first checks its own stored sync timestamp.
 */
package com.velvania.velvania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Timestamps;
import com.velvania.velvania.model.TripComments;
import com.velvania.velvania.model.TripMates;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GetAffByTripRequest;
import com.velvania.velvania.model.network.GetAffByTripResponse;
import com.velvania.velvania.model.network.GetPlaceInfosRequest;
import com.velvania.velvania.model.network.GetPlaceInfosResponse;
import com.velvania.velvania.model.network.GetTripInfoResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Callers set the trip number with setTripNo before the view is created, because onCreateView
 * reads tripNo once to load the trip and start syncing. newInstance leaves it at 0, which loads no
 * trip and makes updateTripInfo skip every sync.
 */
public class TripTabbarViewFragment extends Fragment {
    private UpdateTripItineraryIntentReceiver mUpdateTripItineraryIntentReceiver;
    private NewTripIntentReceiver mNewTripIntentReceiver;
    protected ReloadTripIntentReceiver receiver;

    private IntentFilter filter;
    /**
     * Reset to false at the start of each sync response and set true only when that response
     * changed the trip's number of days or its trip type.
     */
    protected boolean refreshDateList;
    /**
     * Tracks the reload receiver's registration: notifyMe sets it to false and stopNotifyMe sets
     * it to true.
     */
    protected boolean stopNotifyMe;
    protected Trips trip;
    protected String tripName;
    protected ModelLab mModelLab;
    protected Integer tripNo = 0;
    protected Integer tripType;
    private String TAG = "[TA] TripTabbarViewFragment";
    /**
     * Created in onCreate on the calling thread's looper. The sync chain and the delayed affiliate
     * check are both posted here, so removing callbacks on this handler cancels them.
     */
    private Handler mHandler;
    /**
     * Set once per instance in onCreateView and copied into every TripTabbarViewNotification this
     * fragment builds.
     */
    private String tabBarVCId =null;
    /**
     * True while a getTripInfo request is outstanding. getTripUpdateFromServer returns just before
     * sending while it is set; onError clears it, and onNext clears it at its end.
     */
    private boolean mLoadingTripUpdate =false;
    /**
     * The fragment sends this local broadcast action after a sync and, once notifyMe has
     * registered ReloadTripIntentReceiver, also receives it.
     */
    String kTripPlanLoadNewDataNotification = "TripPlanLoadNewDataNotification";
    protected UserProfile mUserProfile;
    /**
     * Server timestamp from the last accepted sync response. The next request asks for changes
     * from 3 seconds before it, and sends "0" while it is null or empty.
     */
    protected String lastSync =null;
    /**
     * When true, updateTripInfo sends nothing and a sync response does not broadcast the reload
     * action. The timer itself keeps running.
     */
    protected  boolean mStopSyncing = false;
    /**
     * Comment numbers from other users whose comment time is under one minute old. The list is
     * rebuilt from scratch on each sync response that gets past the attached-activity check.
     */
    private ArrayList<Integer> coEditCommentArray = new ArrayList<>();
    protected MyProfile myProfile;

    /**
     * Handles "UpdateTripItinerary". The trip number comes from the intent extra (0 when absent),
     * not from this fragment, and updateView runs only while the fragment is attached to an
     * activity.
     */
    class UpdateTripItineraryIntentReceiver  extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Integer tripNo =  intent.getIntExtra("tripNo", 0);

            TripTabbarViewNotification notification = new TripTabbarViewNotification();
            LogUtils.debug(TAG, "receive UpdateTripItinerary notification for tripNo: " + tripNo);
            notification.tripNo =tripNo;
            notification.tabbarvcId = tabBarVCId;
            if (getActivity() != null && isAdded()) {
                TripTabbarViewFragment.this.updateView(notification);
            }
        }
    }

    /**
     * Handles "UpdateTripNoNotification". Both extras default to 0 when missing, and reloadTripNo
     * ignores the broadcast unless oldNo equals this fragment's current trip number.
     */
    class NewTripIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            Integer newTripNo =  intent.getIntExtra("newNo", 0);
            Integer oldTripNo =  intent.getIntExtra("oldNo", 0);
            LogUtils.debug(TAG, "receive ReloadTripNo notification for oldTripNo: " + oldTripNo + ", newTripNo: " + newTripNo);
            reloadTripNo(oldTripNo, newTripNo);
        }
    }

    /**
     * Handles the reload action and reports this fragment's own current trip number. Like the
     * itinerary receiver, it calls updateView only while attached.
     */
    class ReloadTripIntentReceiver  extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "receive kTripPlanLoadNewDataNotification notification for tripNo: " + tripNo);
            TripTabbarViewNotification notification = new TripTabbarViewNotification();
            notification.tripNo =tripNo;
            notification.tabbarvcId = tabBarVCId;
            if (getActivity() != null && isAdded()) {
                TripTabbarViewFragment.this.updateView(notification);
            }
        }

    }

    /**
     * Empty in this class. The itinerary and reload receivers call it, so an override receives
     * each of those notifications on the main thread, where LocalBroadcastManager delivers them.
     */
    protected void updateView(TripTabbarViewNotification notification) {

    }

    /**
     * Unregisters any earlier reload receiver before registering a new one, so repeated calls
     * never leave two receivers handling the same broadcast.
     */
    protected void notifyMe() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(receiver);
        }
        receiver = new ReloadTripIntentReceiver();

        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(receiver, new IntentFilter(kTripPlanLoadNewDataNotification));
        stopNotifyMe = false;
    }

    /**
     * Unregisters the receiver that notifyMe registered. onDestroy calls this as well.
     */
    protected void  stopNotifyMe() {
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(receiver);
        stopNotifyMe = true;
        LogUtils.debug(TAG, "stopNotifyMe()");
    }

    /**
     * stopSyncing and resumeSyncing only flip mStopSyncing, so the timer keeps firing and each run
     * skips the request. stopSyncTimer instead removes the queued run from mHandler.
     */
    protected  void stopSyncing() {
        mStopSyncing = true;
    }

    protected void stopSyncTimer() {
        stopRepeatingTask();
    }

    protected void resumeSyncing() {
        mStopSyncing = false;
    }

    public TripTabbarViewFragment() {
        // Required empty public constructor
    }

    public static TripTabbarViewFragment newInstance() {
        TripTabbarViewFragment fragment = new TripTabbarViewFragment();
        return fragment;
    }

    /**
     * Milliseconds between sync runs. configureUpdateTripTimer, setCoeditTripTimer and
     * getTripUpdateFromServer overwrite it with 20 s, 30 s, 1 min, 3 min or 5 min before
     * restarting the chain, and mSyncTrip reads it each time it reposts.
     */
    private int mInterval = 1000 * 30; // 1000 * 60 = 1 minute


    public Integer getTripNo() {
        return tripNo;
    }

    public void setTripNo(Integer tripNo) {
        this.tripNo = tripNo;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "onDestroy()");

        // Both queued Runnables are removed from mHandler before the receivers are unregistered,
        // so no sync run or affiliate check stays queued for this fragment.
        stopRepeatingTask();
        mHandler.removeCallbacks(mGetAffiliates);
        stopNotifyMe();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewTripIntentReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateTripItineraryIntentReceiver);
        super.onDestroy();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model store, user profile and own profile are fetched once here. mHandler must exist
        // before onCreateView starts the sync chain, which posts to it.
        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());
        myProfile = mModelLab.getMyInfo();

        mHandler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (tripNo != 0 ) {
            trip = mModelLab.getTripByTripNo(tripNo);
            if (trip != null) {
                lastSync = trip.getTripAllDataLastSync();
                tripName = trip.getTripName();
                // Only a positive trip number syncs right away here. A negative number waits for
                // the repeating task, which first tries to map it to a positive one.
                if (tripNo > 0) {
                    updateTripInfo();
                    tripType = mModelLab.getTripType(tripNo);
                }
            }
            // Posted on its own Handler, so the removals on mHandler in onDestroy do not cancel
            // it.
            new Handler().postDelayed( mCheckIfTripLoaded, 1000*30);
        }
        if (tabBarVCId == null) {
            // Example: a clock reading of 5000 ms and a random draw of 7 give "50007". The draw is
            // 0 to 99 and is appended without padding, so ids do not have a fixed length.
            int no = new Random().nextInt(100);
            tabBarVCId =String.valueOf(Calendar.getInstance().getTime().getTime()) + String.valueOf(no);
        }
        mStopSyncing = false;

        // Clearing first and then running once lets a recreated view restart the chain instead of
        // adding a second one. If updateTripInfo above already sent a request, this immediate run
        // stops at the mLoadingTripUpdate check.
        stopRepeatingTask();
        startRepeatingTask();
        // Receivers left by an earlier onCreateView are unregistered before the fields are
        // overwritten, because these fields hold the only references that can unregister them.
        if (mNewTripIntentReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewTripIntentReceiver);
        }
        if (mUpdateTripItineraryIntentReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateTripItineraryIntentReceiver);
        }
        mNewTripIntentReceiver = new NewTripIntentReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewTripIntentReceiver, new IntentFilter("UpdateTripNoNotification"));

        mUpdateTripItineraryIntentReceiver = new UpdateTripItineraryIntentReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateTripItineraryIntentReceiver, new IntentFilter("UpdateTripItinerary"));


        return null;
    }

    private Runnable mCheckIfTripLoaded = new Runnable() {
        @Override
        public void run() {

        }
    };
    /**
     * Decides separately whether affiliates and place infos need fetching. A fetch starts when no
     * timestamp is stored under that key, or when the first stored one is over 210 seconds (60 ×
     * 3.5) old. Example: a timestamp 240 seconds old gives 240 > 210.0 and fetches; one 200
     * seconds old does nothing. An unparseable timestamp is caught and also does nothing.
     */
    private void updateAncillaryInfo() {
        List<Timestamps> timeArray = mModelLab.getLastSyncTimestamp("Key_TripAffiliates", tripNo.toString(), null, null);
        Date now = new Date();
        if ( timeArray != null && timeArray.size()>0 ) {
            Log.i(TAG, String.format("updateAncillaryInfo():getAffByTrip=%d;Now=%s", tripNo, GeneralUtility.getGMTDateTimeFormatter().format(new Date())));

            try {
                Date lastSyncTs = (GeneralUtility.getGMTDateTimeFormatter().parse(timeArray.get(0).getTimestamp()));
                if (lastSyncTs != null) {
                    long diff = now.getTime() - lastSyncTs.getTime();
                    long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                    if (timeInSeconds > (60 * 3.5f)) {
                        this.getAffiliates();
                    }
                }
            } catch (ParseException e) {

            }
        } else {
            this.getAffiliates();

        }
        List<Timestamps> logArray = mModelLab.getLastSyncTimestamp("PlaceInfoForTrip_Start", tripNo.toString(), null, null);
        if ( logArray != null && logArray.size() > 0 ) {
            try {
                Log.i(TAG, String.format("updateAncillaryInfo():placeInfoLastSyncTs=%s;Now=%s", GeneralUtility.getGMTDateTimeFormatter().parse(logArray.get(0).getTimestamp()),
                        GeneralUtility.getGMTDateTimeFormatter().format(new Date())));
                Date lastSyncTs = (GeneralUtility.getGMTDateTimeFormatter().parse(logArray.get(0).getTimestamp()));
                if (lastSyncTs != null) {
                    long diff = now.getTime() - lastSyncTs.getTime();
                    long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                    if (timeInSeconds > (60 * 3.5f)) {
                        this.getPlaceInfos(1);
                    }

                }
            } catch (ParseException e) {

            }
        } else {
            // Place infos always start at page 1. getPlaceInfos skips forward over empty pages on
            // its own.
            this.getPlaceInfos(1);

        }
    }
    /**
     * Posted 8 seconds after configureUpdateTripTimer for joined, co-edit and led trips only. It
     * runs once per post and does not repost itself.
     */
    private Runnable mGetAffiliates = new Runnable() {
        @Override
        public void run() {
            updateAncillaryInfo();
        }
    };
    /**
     * Fetches affiliates for the countries ModelLab lists for this trip. Nothing is sent when
     * there are no countries or when Reachability reports no connection. The request carries the
     * user number, digest, countries and their weights, preferred language and the trip's stored
     * affiliate update string.
     */
    private void getAffiliates() {
        String preferredLang = GeneralUtility.preferredLang(getActivity());
        HashMap<String, String> countries = mModelLab.getCountriesForTrip(tripNo);
        if (countries != null) {

            String affLastUpdates = mModelLab.getAffLastUpdatesForTrip(tripNo);
            GetAffByTripRequest getAffByTripRequest = new GetAffByTripRequest(mUserProfile.getUserNo(), mUserProfile.getDigest()
                    , countries.get("countries"), countries.get("countryWeight"), preferredLang, affLastUpdates);
            Reachability reach = Reachability.get(getActivity()) ;
            Boolean isConnected = reach.isConnected();
            if (isConnected){
                // Captured before the request, so the stored sync time marks when the fetch
                // started, not when the reply arrived.
                final Date syncTimestamp = new Date();
                Gson gson = new GsonBuilder()
                        .setLenient()
                        .create();

                // Retrofit tries converters in the order they were added, so the string converter
                // gets the first chance at each body type and Gson handles the rest.
                NetworkService service = new Retrofit.Builder()
                        .baseUrl(BuildConfig.SERVER_URL)
                        .addConverterFactory(StringConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(NetworkService.class);

                // RetryWithDelay(5, 2000) handles the retries. The call runs on the io scheduler,
                // and the callbacks, which write ModelLab, run on the main thread.
                service.getAffByTrip(getAffByTripRequest)
                        .retryWhen(new RetryWithDelay(5, 2000))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GetAffByTripResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(GetAffByTripResponse getAffByTripResponse) {

                                // A reply with no success field is ignored. Only success == 1
                                // changes local data.
                                if (getAffByTripResponse.success == null ) return ;
                                if (getAffByTripResponse.success == 1) {
                                    if (getAffByTripResponse.affnos != null) {
                                        // The affiliate numbers the server lists are compared with
                                        // those held on the request object. Whatever ModelLab
                                        // reports as outdated is removed from the trip before the
                                        // new affiliates are parsed in.
                                        String serverAffnos = getAffByTripResponse.affnos;
                                        String mobileAffnos = getAffByTripRequest.affnos;
                                        String outdatedAffNos = mModelLab.getOutdatedAffNos(mobileAffnos, serverAffnos);

                                        if (outdatedAffNos != null) {

                                            mModelLab.removeAffsbyAffNos(outdatedAffNos, tripNo);

                                        }
                                    }
                                    mModelLab.parseAffJSONToAffDB(getAffByTripResponse.affs , tripNo);
                                    // maxno is parsed as an int, so it must be a numeric string.
                                    // The timestamp written here is the one updateAncillaryInfo
                                    // later checks against its 210-second limit.
                                    mModelLab.setLastSyncTimestamp("Key_TripAffiliates", null, Integer.parseInt(getAffByTripResponse.maxno), tripNo.toString(), GeneralUtility.getGMTDateTimeFormatter().format( syncTimestamp));
                                    FragmentActivity act = getActivity();
                                    // The affiliate tab is shown only when the host is a
                                    // TripActivity. Any other host gets only the database update.
                                    if (act instanceof TripActivity) {
                                        ((TripActivity)act).showAffiliateTab();
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // No timestamp is written on failure, so a later
                                // updateAncillaryInfo run still sees the old one and can fetch
                                // again.
                                e.printStackTrace();
                                LogUtils.debug(TAG, "getAffiliates error");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }


    }
    /**
     * Requests place infos one page at a time. For each page, ModelLab returns a map with
     * placeRefs in "wkt" format plus min, max and maxInPage. A page whose placeRefs is at most one
     * character long is skipped, unless maxInPage has reached max, in which case nothing is sent.
     * Example: an empty page 1 with maxInPage 50 and max 120 moves on to page 2.
     */
    private void getPlaceInfos(int pageNo) {
        // page is only logged. The page actually requested is fetchedPage, which may be higher
        // after empty pages were skipped.
        final int page = pageNo;
        if (getActivity() == null ) return;

        Log.i(TAG, String.format("getPlaceInfos page:%d", page));
        GetPlaceInfosRequest pReq = null;
        String locale = GeneralUtility.getUserDataLocale(getActivity());
        String placeRefsFormat = "wkt";
        HashMap<String, String> tmArray = mModelLab.getPlaceRefsForNewPlaceInfoForTrip(tripNo, page, placeRefsFormat);
        while ((tmArray.get("placeRefs").length() <= 1)) {
            if (Integer.parseInt(tmArray.get("maxInPage")) >= Integer.parseInt(tmArray.get("max"))) {
                return;
            }
            tmArray = mModelLab.getPlaceRefsForNewPlaceInfoForTrip(tripNo, ++pageNo, placeRefsFormat);
        }
        final int fetchedPage = pageNo;

        // The first stored success timestamp goes out as the last success date, or null when none
        // is stored yet.
        List<Timestamps> pResult = mModelLab.getLastSyncTimestamp("PlaceInfoForTrip_Success", tripNo.toString(), null, null);
        String lastSuccessDate = null;
        if (pResult.size() > 0) {
            lastSuccessDate = pResult.get(0).getTimestamp();
        }
        pReq = new GetPlaceInfosRequest(mUserProfile.getUserNo(), mUserProfile.getDigest()
                , locale, tmArray.get("placeRefs"), lastSuccessDate);
        // Read from the page that was actually fetched. onNext uses them to decide whether another
        // page follows.
        final int max = Integer.parseInt(tmArray.get("max"));
        final int maxPlaceNoInPage = Integer.parseInt(tmArray.get("maxInPage"));
        final int min = Integer.parseInt(tmArray.get("min"));
        final Date syncTimestamp = new Date();
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        NetworkService service = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(NetworkService.class);



        // Retried through RetryWithDelay(5, 10000). Once that gives up, onError drops the failure,
        // and no success timestamp is written.
        service.getPlaceInfos(pReq)
                .retryWhen(new RetryWithDelay(5, 10000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetPlaceInfosResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GetPlaceInfosResponse getPlaceInfosResponse) {

                        if (getPlaceInfosResponse.success == null) {
                            return;
                        }
                        if (getPlaceInfosResponse.success == 1) {
                            if (getPlaceInfosResponse.placeInfos != null && getPlaceInfosResponse.placeInfos.size() > 0) {
                                mModelLab.parsePlaceInfoJsonToPlaceInfoDB(getPlaceInfosResponse.placeInfos, tripNo);

                            }

                            // Example: maxInPage 50 and max 120 request page fetchedPage + 1 after
                            // 2 seconds. maxInPage 120 stores the success timestamp with min and
                            // 120, so that timestamp is written only after the last page succeeds.
                            if (maxPlaceNoInPage < max) {
                                // Created in onNext, which is observed on the main thread, so the
                                // next page also runs there. Removals on mHandler do not cancel
                                // it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getPlaceInfos(fetchedPage + 1);
                                    }
                                }, 2000);
                            } else {
                                mModelLab.setLastSyncTimestamp("PlaceInfoForTrip_Success", min, maxPlaceNoInPage, tripNo.toString(), GeneralUtility.getGMTDateTimeFormatter().format(syncTimestamp));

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
    /**
     * The finally block reposts even when updateTripInfo throws. mInterval is read at that moment,
     * so an interval that configureUpdateTripTimer set during the run applies to this repost too.
     */
    Runnable mSyncTrip = new Runnable() {

        @Override
        public void run() {

            try
            {
                updateTripInfo();
            }
            finally
            {
                mHandler.removeCallbacks(mSyncTrip);
                mHandler.postDelayed(mSyncTrip, mInterval);
            }
        }
    };

    /**
     * Runs one sync immediately on the calling thread, then every mInterval. Each run replaces any
     * pending callback, so only one self-posting chain stays on mHandler.
     */
    private void startRepeatingTask() {
        mSyncTrip.run();
    }

    /**
     * Only the queued run is removed. A getTripInfo request already sent still completes, and its
     * onNext can restart the chain through configureUpdateTripTimer.
     */
    private void stopRepeatingTask() {
        if (mSyncTrip != null) {
            mHandler.removeCallbacks(mSyncTrip);
            LogUtils.debug(TAG, "stopRepeatingTask() mHandler.removeCallbacks(mSyncTrip)");
        }
    }

    /**
     * Sets mInterval from the trip type and restarts the chain, which runs one sync immediately.
     * Not-my-trip and unmatched types get 5 minutes and joined trips 30 seconds. A led trip with a
     * single mate gets 3 minutes, and a led trip whose loaded record has coEdit 0 gets 30 seconds.
     * Co-edit joined trips and the remaining led trips go through setCoeditTripTimer. Joined,
     * co-edit and led trips also queue one affiliate check 8 seconds later.
     */
    private void configureUpdateTripTimer() {
        stopRepeatingTask();
        tripType = mModelLab.getTripType(tripNo);
        if (tripType==ModelConstants.TripTypeNotMyTrip) {
            mInterval = 1000*60*5;
            startRepeatingTask();
        } else if (tripType==ModelConstants.TripTypeMyJoinedTrip) {
            mInterval = 1000*30;
            startRepeatingTask();
            mHandler.postDelayed(mGetAffiliates, 8000);

        } else if (tripType == ModelConstants.TripTypeMyJoinedTripCoEdit) {
            setCoeditTripTimer();
            mHandler.postDelayed(mGetAffiliates, 8000);

        }else if (tripType == ModelConstants.TripTypeMyLedTrip) {
            List<TripMates> tmArray = mModelLab.tripMateCount(tripNo);
            if (tmArray.size() == 1) {
                mInterval = 1000*60*3;
                startRepeatingTask();

            }else {
                if (trip != null && trip.getCoEdit() == 0) {
                    mInterval = 1000 * 30;
                    startRepeatingTask();
                }else {
                    setCoeditTripTimer();
                }
            }
            mHandler.postDelayed(mGetAffiliates, 8000);
        }else {
            mInterval = 1000*60*5;
            startRepeatingTask();
        }
    }
    /**
     * Counts other mates whose stored last sync, parsed with the GMT date formatter, is under two
     * minutes old. Any such mate gives a 20-second interval, and none gives 30 seconds. Mates with
     * no last sync or an unparseable one are ignored. Example: a mate who last synced 90 seconds
     * ago sets 20 seconds.
     */
    private void setCoeditTripTimer() {
        List<TripMates> mateArray = mModelLab.tripMateCount(tripNo);
        ArrayList<TripMates> tmArray = new ArrayList<>() ;
        DateFormat df = GeneralUtility.getGMTDateFormatter();
        MyProfile myProfile = mModelLab.getMyInfo();
        for (TripMates mt : mateArray) {
            String lastSyncString = mt.getLastSync();
            if (lastSyncString != null) {
                Date lastSyncDate;
                try {
                    lastSyncDate = df.parse(lastSyncString);
                    long ms = Calendar.getInstance().getTime().getTime() - lastSyncDate.getTime();
                    if (ms < 1000 * 60 * 2) { //2 minute
                        // The current user's own entry is left out, so this user's own syncing
                        // never shortens the interval.
                        if (myProfile.getUserNo() != mt.getInviteeNo()) {
                            tmArray.add(mt);
                        }
                    }
                } catch (ParseException e) {

                }
            }
        }
        if (tmArray.size() > 0) {
            mInterval = 1000*20;
            startRepeatingTask();
        }else {
            mInterval = 1000*30;
            startRepeatingTask();
        }

    }
    /**
     * Gate for every server sync: nothing is requested while mStopSyncing is set or while the trip
     * number is 0.
     */
    protected void updateTripInfo() {
       if (!mStopSyncing) {
            if (tripNo != 0) {
                getTripUpdateFromServer();
            }
        }


    }
    /**
     * Acts only when the broadcast's old number is this fragment's trip number. UserProfile holds
     * paired string entries keyed by trip numbers. Example: tripNo -5 with "-5" → "120" and "120"
     * → "-5" gives userDefaultTripNo 120, so tripNo becomes 120, both entries are removed and the
     * timer is reconfigured. The number adopted comes from these entries, not from the broadcast's
     * newNo.
     */
    private void reloadTripNo(Integer oldTripNo, Integer newTripNo) {
        if (oldTripNo.equals(tripNo)) {
            LogUtils.debug(TAG, "reloadTripNo(): oldTripNo:" + oldTripNo.toString() + ", newTripNo:" + newTripNo.toString());
            Integer userDefaultTripNo = 0, userDefaultTempNo =0;
            if (tripNo > 0 && !mUserProfile.getGeneralStrObj(tripNo.toString()).equals("")) {
                String str = mUserProfile.getGeneralStrObj(tripNo.toString());
                userDefaultTempNo = Integer.parseInt(str);
                String tripStr = mUserProfile.getGeneralStrObj(userDefaultTempNo.toString());
                userDefaultTripNo = (tripStr != null && !tripStr.equals("")) ? Integer.parseInt(tripStr) : 0;
            }else if (tripNo < 0 && !mUserProfile.getGeneralStrObj(tripNo.toString()).equals("")) {
                userDefaultTripNo =Integer.parseInt( mUserProfile.getGeneralStrObj(tripNo.toString()));
                String tempStr =  mUserProfile.getGeneralStrObj(userDefaultTripNo.toString());
                userDefaultTempNo = (!tempStr.equals("")) ? Integer.parseInt(tempStr) : 0;
            }
            LogUtils.debug(TAG, "reloadTripNo(): this.tripNo:" + tripNo.toString() + "userDefaultTripNo:" + userDefaultTripNo.toString() + "userDefaultTempNo:" + userDefaultTempNo.toString());
            // A positive trip number keeps its value. The pair is only cleared and the timer
            // reconfigured, which runs a sync at once.
            if (tripNo > 0 && userDefaultTripNo != 0) {
                mUserProfile.removeGeneralStrObj(userDefaultTempNo.toString());
                mUserProfile.removeGeneralStrObj(userDefaultTripNo.toString());
                configureUpdateTripTimer();
            } else if (tripNo < 0 && userDefaultTripNo > 0) {
                this.tripNo = userDefaultTripNo;
                mUserProfile.removeGeneralStrObj(userDefaultTempNo.toString());
                mUserProfile.removeGeneralStrObj(userDefaultTripNo.toString());
                configureUpdateTripTimer();

            } else if ((tripNo < 0 && userDefaultTripNo.equals(0)) || tripNo.equals(0)){
                LogUtils.debug(TAG, "Have not got the official tripNo, will not sync");

            }
        }
    }
    void getTripUpdateFromServer() {

        LogUtils.debug(TAG, "getTripUpdateFromServer():start");
        // Nothing syncs unless MyApplication.wasInBackground is true.
        if (!MyApplication.wasInBackground)  return;
        // Same pairing lookup as reloadTripNo, but any RuntimeException from a missing or
        // non-numeric entry resolves to 0. Example: a negative tripNo with no stored entry fails
        // to parse, both numbers stay 0, and the last branch below broadcasts and returns.
        Integer userDefaultTripNo =0,userDefaultTempNo=0 ;
        UserProfile userProfile = UserProfile.get(getActivity());
        if (tripNo > 0 && !userProfile.getGeneralStrObj(tripNo.toString()).equals("")) {
            try {
                userDefaultTripNo =Integer.parseInt(userProfile.getGeneralStrObj(tripNo.toString()));
            }catch (RuntimeException e) {
                userDefaultTripNo = 0;
            }
            try {
                userDefaultTempNo = Integer.parseInt(userProfile.getGeneralStrObj(userDefaultTripNo.toString()));
            } catch (RuntimeException e) {
                userDefaultTempNo = 0;

            }
        }else if (tripNo < 0){
            try {
                userDefaultTripNo = Integer.parseInt(userProfile.getGeneralStrObj(tripNo.toString()));
            }catch (RuntimeException e) {
                try {
                    userDefaultTripNo = 0;
                } catch (RuntimeException re) {
                    userDefaultTripNo = 0;

                }
            }
            try {
                userDefaultTempNo = Integer.parseInt(userProfile.getGeneralStrObj(userDefaultTripNo.toString()));
            } catch (RuntimeException e) {
                userDefaultTempNo = 0;
            }
        }
        LogUtils.debug(TAG, "getTripUpdateFromServer():this.tripNo=" + tripNo.toString() + ", userDefaultTripNo="
            + userDefaultTripNo.toString() + ", userDefaultTempNo=" + userDefaultTempNo.toString());
        // startRepeatingTask runs mSyncTrip at once, which re-enters this method. With the entries
        // already removed, the nested call finds no pair and continues toward the request, and
        // this outer call then meets the same server-queue check and the mLoadingTripUpdate guard.
        if (tripNo > 0 && userDefaultTripNo != 0) {
            userProfile.removeGeneralStrObj(userDefaultTempNo.toString());
            userProfile.removeGeneralStrObj(userDefaultTripNo.toString());
            stopRepeatingTask();
            mInterval = 1000 * 60;
            startRepeatingTask();
        } else if (tripNo < 0 && userDefaultTripNo > 0) {
            this.tripNo = userDefaultTripNo;
            userProfile.removeGeneralStrObj(userDefaultTempNo.toString());
            userProfile.removeGeneralStrObj(userDefaultTripNo.toString());
            stopRepeatingTask();
            mInterval = 1000*60;
            startRepeatingTask();
            Intent in = new Intent();
            in.setAction(kTripPlanLoadNewDataNotification);
            LocalBroadcastManager.getInstance(TripTabbarViewFragment.this.getActivity()).sendBroadcast(in);
        } else if ((tripNo < 0 && userDefaultTripNo == 0) || tripNo == 0) {
            LogUtils.debug(TAG,"getTripUpdateFromServer(): Have not got the official tripNo. Will not sync.");
            Intent in = new Intent();
            in.setAction(kTripPlanLoadNewDataNotification);
            LocalBroadcastManager.getInstance(TripTabbarViewFragment.this.getActivity()).sendBroadcast(in);
            return;

        }
        // A sync is skipped while ModelLab reports any queued server record. The timer tries again
        // on its next run.
        if (mModelLab.anyRecordInServerQueue()) {
            LogUtils.debug(TAG,"getTripUpdateFromServer(): Still have ServerQueue Record. Return");
            return;
        }
        LogUtils.debug(TAG, "getTripUpdateFromServer(): Server queue is empty, start syncing");

        SimpleDateFormat df = GeneralUtility.getGMTDateTimeFormatter();
        String syncFrom;
        // Example: a lastSync whose time part is 10:00:05 sends 10:00:02, which is 3000 ms
        // earlier. An unparseable lastSync is sent unchanged.
        if (lastSync != null && !lastSync.equals("")) {
            try {
                Date lastSyncDate = df.parse(lastSync);
                Date timeMinusOneMin = new java.util.Date(lastSyncDate.getTime() - 1000*3);
                syncFrom = df.format(timeMinusOneMin);
            }catch(ParseException e) {
                syncFrom = lastSync;
            }
        }else {
            syncFrom = "0";
        }
        LogUtils.debug(TAG, "getTripUpdateFromServer(): sync last update (3 secs before): " + syncFrom);
        // The body carries the user number and digest. loadComment "yes" is added only when the
        // trip is loaded, has more than one mate, and is a led, co-edit joined or joined trip.
        Map<String, Object> json = new ArrayMap<>();
        json.put("userNo", userProfile.getUserNo());
        json.put("digest", userProfile.getDigest());
        if (trip != null) {
            // more than one trip mate and it's my trip: load the chat comments too
            List<TripMates> tmArray = mModelLab.tripMateCount(tripNo);
            if (tmArray.size() > 1) {
                tripType = mModelLab.getTripType(tripNo);
                if (tripType == ModelConstants.TripTypeMyLedTrip
                        || tripType == ModelConstants.TripTypeMyJoinedTripCoEdit
                        || tripType == ModelConstants.TripTypeMyJoinedTrip) {
                    json.put("loadComment", "yes");
                }
            }
        }

        RequestBody shareRequestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(json)).toString());


        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // Only MODERN_TLS connection specs are allowed, with 60-second connect and read timeouts.
        // Unlike the other requests here, this one has no string converter.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit shareTrip_retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();

        NetworkService mService = shareTrip_retrofit.create(NetworkService.class);
        // Set on the main thread before subscribing, so timer runs that arrive while this request
        // is outstanding return here.
        if (mLoadingTripUpdate) return;
        mLoadingTripUpdate = true;
        mService.getTripInfo(tripNo , syncFrom, shareRequestBody).retryWhen(new RetryWithDelay(2, 2000)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetTripInfoResponse>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(GetTripInfoResponse getTripInfoResponse) {
                        if (getActivity()==null || !isAdded()) return;
                        Boolean updatedUX = false;
                        // lastSync advances for every accepted response, even one with no changes,
                        // so the next request starts 3 seconds before this timestamp.
                        lastSync = getTripInfoResponse.timestamp;
                        refreshDateList = false;
                        if (getTripInfoResponse.trips != null ) {
                            if (trip != null) {
                                // The day count and trip type are captured before the update, so
                                // comparing them afterwards detects a change that needs a new date
                                // list.
                                Integer orgNumOfDate = trip.getNumberDays();
                                Integer orgType = mModelLab.getTripType(tripNo);

                                mModelLab.addOrUpdateTrip(getTripInfoResponse.trips);
                                Trips new_trip = mModelLab.getTripByTripNo(tripNo);
                                Integer newType = mModelLab.getTripType(tripNo);
                                if ((orgNumOfDate != new_trip.getNumberDays()) || orgType != newType) {
                                    refreshDateList = true;
                                }
                            }else {
                                mModelLab.addOrUpdateTrip(getTripInfoResponse.trips);
                            }
                            trip = mModelLab.getTripByTripNo(tripNo);
                            updatedUX = true;
                        }

                        if (trip != null ) {
                            // Both sync timestamps on the trip record are saved, so a recreated
                            // fragment reads this lastSync again in onCreateView.
                            trip.setTripLastSync(getTripInfoResponse.timestamp);
                            trip.setTripAllDataLastSync(getTripInfoResponse.timestamp);
                            mModelLab.updateTripWithLastSync(trip);
                            Trips newTrip = mModelLab.getTripByTripNo(tripNo);
                            LogUtils.debug(TAG, "getTripInfo onNext() tripNo:" + tripNo);
                            if (newTrip != null) {
                                LogUtils.debug(TAG, "newTrip's last sync:" + newTrip.getTripAllDataLastSync());

                            } else {
                                LogUtils.debug(TAG, "getTripInfo onNext() newTrip != null");

                            }
                        }
                        // Each section is saved only when present and non-empty, and each one
                        // saved marks updatedUX. Missing or empty sections change nothing.
                        if  (getTripInfoResponse.mates != null && getTripInfoResponse.mates.size() > 0) {
                            mModelLab.addOrUpdateTripMates(getTripInfoResponse.mates, tripNo);
                            updatedUX = true;
                        }

                        if (getTripInfoResponse.places != null && getTripInfoResponse.places.size() > 0) {
                            mModelLab.addOrUpdateTripPlaces(getTripInfoResponse.places, tripNo);
                            updatedUX = true;
                        }

                        if(getTripInfoResponse.event != null && getTripInfoResponse.event.size() > 0) {
                            mModelLab.addOrUpdateTripEvents(getTripInfoResponse.event, tripNo);
                            updatedUX = true;
                        }
                        if(getTripInfoResponse.msgs != null && getTripInfoResponse.msgs.size() > 0) {
                            mModelLab.parseMsgToMsgDB(getTripInfoResponse.msgs);
                            updatedUX = true;
                        }
                        // Cleared on each response, so it holds only recent comments from this
                        // reply.
                        coEditCommentArray.clear();
                        if (getTripInfoResponse.tripComment != null && getTripInfoResponse.tripComment.size() > 0) {
                            mModelLab.saveCommentFromServerToLocalDB(getTripInfoResponse.tripComment);
                            MyProfile myInfo = mModelLab.getMyInfo();
                            Integer tempNum =0;
                            for (TripComments tc : getTripInfoResponse.tripComment) {
                                // Only comments by other users are counted or recorded as recent.
                                // A comment counts as recent when its date parses and is under
                                // 60000 ms old.
                                if (!tc.getAuthorNo().equals(myInfo.getUserNo())) {
                                    // When hideSystemMsg is 1, comments whose text contains a
                                    // quoted "key" or "params" field are saved but not added to
                                    // the count.
                                    if (trip.getHideSystemMsg().equals(1)) {
                                        String str = tc.getCommentString();
                                        if (!str.contains("\"key\"") && !str.contains("\"params\"")) {
                                            tempNum = tempNum+1;
                                        }
                                    } else {
                                        tempNum = tempNum+1;
                                    }
                                    DateFormat fm = GeneralUtility.getGMTDateTimeFormatter();
                                    try {
                                        Date commentDate = fm.parse(tc.getCommentDate());
                                        long ms = Calendar.getInstance().getTime().getTime() - commentDate.getTime();

                                        if ((ms < 1000 * 60)) { //1 minute
                                            coEditCommentArray.add(tc.getCommentNo());

                                        }
                                    }catch (ParseException e) {

                                    }
                                }
                            }
                            // Example: a stored "3" under "TripComment_<trip number>" plus 2
                            // counted comments is saved back as "5". An empty stored value counts
                            // as 0.
                            String keyStr = "TripComment_" + trip.getTripNo().toString();
                            Integer oldCount = 0;
                            String comStr = userProfile.getGeneralStrObj(keyStr);
                            if (!comStr.equals("")) {
                                oldCount = Integer.valueOf(comStr);
                            }
                            Integer count = oldCount + tempNum;
                            userProfile.setGeneralStrObj(keyStr, count.toString());
                        }
                        // Mates' last sync times stored here are what setCoeditTripTimer reads to
                        // choose the 20- or 30-second interval.
                        if (getTripInfoResponse.mateSyncTime != null && getTripInfoResponse.mateSyncTime.size() > 0) {
                            mModelLab.addOrUpdateTripMateLastSyncTimeToDB(getTripInfoResponse.mateSyncTime);

                        }
                        // Only a response that changed something reconfigures the timer and
                        // notifies listeners. Because mLoadingTripUpdate is still true here, the
                        // immediate run that configureUpdateTripTimer starts stops at the guard
                        // instead of sending a second request.
                        if (updatedUX) {
                            if (trip == null) {
                                trip = mModelLab.getTripByTripNo(tripNo);

                            }
                            configureUpdateTripTimer();
                            if (!mStopSyncing) {
                                Intent in = new Intent();
                                in.setAction(kTripPlanLoadNewDataNotification);
                                LocalBroadcastManager.getInstance(TripTabbarViewFragment.this.getActivity()).sendBroadcast(in);
                            }

                        }
                        // Cleared only after all of the above, which is what keeps the nested run
                        // from configureUpdateTripTimer from sending.
                        mLoadingTripUpdate = false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Cleared on failure so the next timer run can send a new request.
                        mLoadingTripUpdate = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Passed to updateView. It carries the trip number, taken from the intent or from this
     * fragment, and this fragment's tabBarVCId.
     */
    public class TripTabbarViewNotification {
        public String tabbarvcId;
        public Integer tripNo;
    }
}
