/*
 * Shows a paged social feed in a RecyclerView whose rows are drawn from a local feed table rather
 * than straight from network responses. getDataFromServer fetches a page through Retrofit and
 * RxJava, stores it through ModelLab and calls getData. getData reads the table back, gathers each
 * trip's feeds into one run, inserts ad rows and hands the list to FeedsViewAdapter. The adapter
 * picks a row layout from each feed's fields and JSON text, offsetting positions by one for a
 * share-idea header and by one more while isPosting marks a post in progress. A post starts
 * through an activity result and ends with a local broadcast that clears isPosting and refetches.
 * Debounced buttons share one click timestamp, and the static sFragment points at the live
 * instance for helpers that need a fragment.
 */
package com.velvania.velvania;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.feed.Feed;
import com.velvania.velvania.model.feed.Feeds;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.utils.EndlessRecyclerViewScrollListener;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedsViewFragment extends Fragment {
    private String TAG = FeedsViewFragment.class.toString();
    private FrameLayout mFragmentContainer;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static, so it is shared by every instance. newInstance(String) sets it, and the next
     * onCreateView opens that comment screen once and then clears it.
     */
    private static String url;
    /**
     * Points at the most recently created instance. Report and profile helpers receive it in place
     * of this, and onDestroy sets it back to null.
     */
    private static Fragment sFragment;
    private ModelLab modelLab;
    private MyProfile myProfile;
    private UserProfile mUserProfile;
    /**
     * The list FeedsViewAdapter draws. The fragment owns it, and the adapter's constructors and
     * addFeed clear and refill it. Its indices match tripFeedOrder one to one, because getData
     * fills both from the same list.
     */
    private List<Feed> mFeedSet = new ArrayList<>();
    /**
     * One entry per row of mFeedSet: -1 for a row without a trip, otherwise the row's index within
     * its run of same-trip rows, counting from 0. getData rebuilds it together with mFeedSet.
     */
    private List<Integer> tripFeedOrder = new ArrayList<>();
    /**
     * Passed to ModelLab to choose which stored feeds getData reads. Its initializer is its only
     * assignment.
     */
    private Integer feedDisplayStatus = ModelConstants.FeedDisplayStatus_Feed;
    /**
     * The page getDataFromServer requests. onResume resets it to 1 and the scroll listener moves
     * it forward.
     */
    private Integer pageNo = 1;
    private Integer pageSize = 10;
    /**
     * Trip numbers already expanded into a run during the current getData pass. Later rows of
     * those trips are dropped against it.
     */
    private List<Integer> showedTrip = new ArrayList<>();
    private DisplayResultFromServerComm completeUploadingFeed;

    /**
     * Stays true until the first server response or error arrives. While it is true,
     * getDataFromServer hides the list behind the skeleton, and the first successful response also
     * clears the stored feeds before it saves.
     */
    private boolean firstLoad = true;
    /**
     * Created with the fragment, so it outlives view recreation. It must stay declared after
     * mFeedSet, because its constructor clears that list while the fields are being initialized.
     */
    private final FeedsViewAdapter adapter = new FeedsViewAdapter();
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime. Every debounced button in
     * every row shares it, so one accepted tap blocks the other debounced buttons for their window
     * too.
     */
    private long mLastClickTime = 0;
    private View mContainerView;
    /**
     * Set once MobileAds reports that initialization is complete. Until then, every ad-row bind
     * starts initialization again.
     */
    private boolean adsInitialized = false;
    /**
     * True while a post written through WriteFeedActivity is uploading. It adds the uploading row
     * at position 1 and moves every feed row down by one more.
     */
    private boolean isPosting = false;
    /**
     * The result code WriteFeedActivity has to return for the launcher callback to show the
     * uploading row.
     */
    public static Integer writeFeedResult = 1000;
    /**
     * Registered in onCreate, because AndroidX requires activity-result registration before the
     * fragment is started.
     */
    ActivityResultLauncher<Intent> activityResultLaunch;


    /**
     * Placeholder rows shown under a shimmer while the first page loads. showSkeleton fills it.
     */
    public LinearLayout skeletonLayout;
    public ShimmerLayout shimmer;

    /**
     * Taken from the activity's system service in onCreateView and used only to inflate skeleton
     * rows.
     */
    public LayoutInflater inflater;

    /**
     * Wall-clock time in ms of the last onResume that started a refresh. 0 means no refresh has
     * happened yet.
     */
    private long lastOnResume = 0;

    public FeedsViewFragment() {
    }

    public static FeedsViewFragment newInstance() {
        FeedsViewFragment fragment = new FeedsViewFragment();
        return fragment;
    }

    /**
     * The URL goes into the static url field, not into the fragment's arguments. So it does not
     * survive fragment recreation, and a second newInstance call before onCreateView overwrites
     * it.
     */
    public static FeedsViewFragment newInstance(String paramUrl) {
        FeedsViewFragment fragment = new FeedsViewFragment();
        url = paramUrl;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sFragment = this;
        // When the writer returns writeFeedResult, isPosting is set and getData rebuilds the list.
        // getItemCount then grows by one and the uploading row appears, until the broadcast
        // receiver clears the flag. Any other result code changes nothing.
        activityResultLaunch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == writeFeedResult) {
                    isPosting = true;
                    getData();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feeds_list, container, false);
        // Profile data is loaded here; getDataFromServer loads it again if it is called while
        // these fields are still null.
        modelLab = ModelLab.get(getActivity());
        myProfile = modelLab.getMyInfo();
        mUserProfile = UserProfile.get(getActivity());
        GeneralUtility.logFlurry(getActivity(), "FeedsView_Enter", null, null);

        mFragmentContainer = v.findViewById(R.id.fragment_container);

        mRecyclerView = v.findViewById(R.id.fragment_feed_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        skeletonLayout = v.findViewById(R.id.skeletonLayout);
        shimmer = v.findViewById(R.id.shimmerSkeleton);
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The listener reports a page as the user nears the end of the list. pageNo is set one
        // past the reported page and that page is fetched. Fetched rows are added to the stored
        // table, and getData redraws the whole list from it.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                LogUtils.debug(TAG, "page: " + page + ", totalItemsCount:" + totalItemsCount);
                // adds the new page
                pageNo = page + 1;
                getDataFromServer();
                GeneralUtility.logFlurry(getActivity(), "FeedsView_LoadMoreUpdate", null, null);
            }
        };
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.setAdapter(adapter);

        mContainerView = v;

        // A pending URL from newInstance(String) opens its comment screen right away. It is then
        // cleared, so a later view creation does not open it again.
        if (url != null) {
            seeFeedComment(url);
            url = null;
        }

        AdLoader adLoader = new AdLoader.Builder(getActivity(), "ca-app-pub-3940256099942544/2247696110")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // Listens on the local broadcast action ServerCommFilesNotifyUI for upload results.
        // onDestroyView unregisters it, so each created view registers its own receiver.
        completeUploadingFeed = new DisplayResultFromServerComm();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(completeUploadingFeed, new IntentFilter("ServerCommFilesNotifyUI"));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume()");
        // A resume less than 10 s after the last counted one is ignored, and lastOnResume changes
        // only when a refresh runs. Example: resumes at 0 s, 5 s and 12 s refresh at 0 s and 12 s,
        // since 12 − 0 = 12 is not under 10. Each refresh starts again from page 1.
        final Date now = new Date();
        if (lastOnResume != 0) {
            long diffInMs = now.getTime() - lastOnResume;
            long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diffInMs);
            if (diffInSec < 10) { // if less than 10 seconds, ignore
                return;
            }
        }
        lastOnResume = now.getTime();
        pageNo = 1;
        getDataFromServer();
    }

    class DisplayResultFromServerComm extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isPosting is cleared on every broadcast, whatever its table, which drops the
            // uploading row at once. Missing extras default to false and 0.
            isPosting = false;
            adapter.notifyDataSetChanged();
            Boolean success = intent.getBooleanExtra("success", false);
            String reason = intent.getStringExtra("reason");
            String table = intent.getStringExtra("table");
            Integer oDataNo = intent.getIntExtra("oDataNo", 0);
            Integer nDataNo = intent.getIntExtra("nDataNo", 0);
            // Only results for the feed table go further; any other table only clears isPosting
            // and redraws. On failure an alert is shown and the stored feed numbered oDataNo is
            // deleted. In both outcomes getDataFromServer fetches the current pageNo, which is not
            // reset to 1 here.
            if (table.equals("feed")) {
                if (success == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.FEED_POSTFAILED);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    builder.show();
                    modelLab.deleteFeedByFeedNo(oDataNo);
                }
                getDataFromServer();
            }
        }
    }

    private void seeFeedComment(String paramUrl) {
        Intent intent = SeeCommentActivity.newIntent(getActivity(), paramUrl);
        startActivity(intent);
    }

    /**
     * Removes the old placeholder rows before adding new ones, so repeated calls do not stack
     * them. The loop runs numberOfRows + 1 times: a count of 6 inflates 7 rows. bringToFront keeps
     * the rows above the hidden RecyclerView. Hiding only stops and hides the shimmer;
     * animateReplaceSkeleton handles the fade of the row container.
     */
    public void showSkeleton(boolean isLoading) {
        if (isLoading == true) {
            skeletonLayout.removeAllViews();
            int numberOfRows = GeneralUtility.getSkeletonRowCount(getActivity());
            for (int i = 0; i <= numberOfRows; i++) {
                ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.skeleton_row_layout, null);
                skeletonLayout.addView(rowView);
            }
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmerAnimation();
            skeletonLayout.setVisibility(View.VISIBLE);
            skeletonLayout.bringToFront();
        } else {
            shimmer.stopShimmerAnimation();
            shimmer.setVisibility(View.GONE);
        }
    }

    /**
     * Cross-fades over 1000 ms: v goes from alpha 0 to 1 while the skeleton goes to 0. The shimmer
     * stops only when the skeleton fade ends. The skeleton's alpha stays at 0 afterwards, and only
     * the first load shows it.
     */
    public void animateReplaceSkeleton(View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.animate().alpha(1f).setDuration(1000).start();
        skeletonLayout.animate().alpha(0f).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                showSkeleton(false);
            }
        }).start();
    }

    /**
     * Fetches one page, stores it and redraws from storage; it never edits mFeedSet directly.
     * Callers set pageNo before calling it.
     */
    public void getDataFromServer() {
        if (myProfile == null) {
            modelLab = ModelLab.get(getActivity());
            myProfile = modelLab.getMyInfo();
        }
        if (mUserProfile == null) {
            mUserProfile = UserProfile.get(getActivity());
        }
        // The request body carries the user number and digest. The friends and followers lists go
        // in as separate arguments to getFeeds.
        GeneralRequest generalRequest = new GeneralRequest(myProfile.getUserNo(), mUserProfile.getDigest());

        // On the first load the list is hidden behind the skeleton. If the RecyclerView does not
        // exist yet, the method returns before any request, so nothing is fetched before
        // onCreateView.
        if (firstLoad == true) {
            if (mRecyclerView == null) {
                return;
            }
            mRecyclerView.setVisibility(View.INVISIBLE);
            showSkeleton(true);
        }

        // A lenient Gson and a new Retrofit client are built on every call. The RxJava2 call
        // adapter is what lets getFeeds return an observable.
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        LogUtils.debug(TAG, "getDataFromServer() pageNo:" + pageNo);
        NetworkService networkService = retrofit.create(NetworkService.class);
        // The network call runs on the io scheduler and results arrive on the main thread, where
        // views and the adapter can be touched. retryWhen resubscribes through RetryWithDelay, so
        // onError only sees an error that RetryWithDelay passes on.
        networkService.getFeeds(myProfile.getUserNo(), myProfile.getFriends(), myProfile.getFollowers(), pageNo, pageSize, generalRequest)
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Feeds>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Feeds feeds) {
                        // The response can arrive after the fragment has detached. Without an
                        // activity, ModelLab and the views are left alone.
                        if (getActivity() == null || isAdded() == false) {
                            return;
                        }
                        // The first successful response clears the stored feeds before saving, so
                        // rows from an earlier session do not mix into the new list. Later pages
                        // add to the table.
                        if (firstLoad == true) {
                            firstLoad = false;
                            modelLab.deleteAllFeeds();
                            animateReplaceSkeleton(mRecyclerView);
                        }

                        // Trip info is parsed for each feed before saving, because getItemViewType
                        // and FeedTripViewHolder read getFeedTripInfo on trip rows.
                        for (Feed eachFeed: feeds.feeds) {
                            eachFeed.parseFeedTripInfo();
                        }

                        // The list is not built from this response. getData re-reads everything
                        // stored, so earlier pages stay on screen beneath the new one.
                        modelLab.saveFeedsToFeedsTable(feeds.feeds);
                        getData();
                    }
                    @Override
                    public void onError(Throwable e) {
                        // A failed first load still lifts the skeleton and shows whatever the
                        // table already holds, since deleteAllFeeds runs only on success.
                        if (firstLoad == true) {
                            firstLoad = false;
                            animateReplaceSkeleton(mRecyclerView);
                        }
                        getData();
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Rebuilds the displayed list from the local table in three passes: gather trips into runs,
     * insert ad rows, then number rows within trip runs. The result replaces mFeedSet through the
     * adapter.
     */
    private void getData() {
        ArrayList<Feed> allFeeds = modelLab.getFeedsWithFeedDisplayType(feedDisplayStatus, mUserProfile.getUserNo(), 0);

        // limitedFeeds is the same list object as allFeeds and is edited in place while it is
        // walked. That is why the index is adjusted by hand after each removal and insertion.
        ArrayList<Feed> limitedFeeds = allFeeds;
        showedTrip.clear();
        // only show one feed of same trip
        for (int i = 0; i < limitedFeeds.size(); i++) {
            Feed feed = limitedFeeds.get(i);
            if (feed.getTripNo() == null || feed.getTripNo().equals(0)) { // no tripno
                continue;
            }
            boolean shown = false;
            for (Integer tripNo: showedTrip) {
                if (tripNo.equals(feed.getTripNo())) {
                    shown = true;
                    break;
                }
            }
            // The removal moves the next row into index i, so i is stepped back to examine that
            // row on the next pass.
            if (shown == true) {
                limitedFeeds.remove(i);
                i = i - 1;
                continue;
            }
            List<Feed> tripFeeds = modelLab.getUnHiddenFeedsByTripNo(feed.getTripNo());
            // A trip with only one unhidden feed is left as it is and not marked shown, so any
            // further rows of that trip stay in the list.
            if (tripFeeds.size() > 1) {
                for (int j = 0; j < tripFeeds.size(); j++) {
                    Feed tripFeed = tripFeeds.get(j);
                    if (tripFeed.getForTripStatus().equals(ModelConstants.FeedForTripStatus_Feature)) {
                        tripFeeds.remove(j);
                        limitedFeeds.add(i, tripFeed);
                        i = i + 1;
                        break;
                    }
                }
                for (Feed tripFeed: tripFeeds) {
                    limitedFeeds.add(i, tripFeed);
                }
                // After the insertions i points at the first non-feature row inserted. Adding size
                // − 1 puts it on the last inserted row, and the loop's i++ then moves to the row
                // after the run.
                i = i + tripFeeds.size() - 1;
                showedTrip.add(feed.getTripNo());
            }
        }
        List<Feed> feedData = new ArrayList<>();
        tripFeedOrder.clear();

        if (limitedFeeds.size() > 0) {
            feedData.addAll(limitedFeeds);
        }

        // to add ad feeds
        ArrayList<Feed> feedDataWithAds = new ArrayList<>();
        // normalPointer counts rows since the last ad, starting at 1. So an ad can follow the
        // fifth row at the earliest, and after each ad, the fifth row after it. An ad goes only
        // after a row without a trip, after the last row, or after a trip row whose next row has a
        // different, non-null trip. Otherwise the count keeps rising and the ad waits for the next
        // allowed spot. Example: 12 rows without trips get ads after rows 5 and 10.
        int normalPointer = 1;
        for (int i = 0; i < feedData.size(); i++) {
            boolean addAds = false;
            Feed eachFeed = feedData.get(i);
            feedDataWithAds.add(eachFeed);
            if (normalPointer >= 5) {
                if ((i + 1 < feedData.size() && eachFeed.getTripNo() != null && (!eachFeed.getTripNo().equals(0)) && (feedData.get(i + 1).getTripNo() == null || feedData.get(i + 1).getTripNo().equals(eachFeed.getTripNo())) == false)
                    || i + 1 >= feedData.size() || eachFeed.getTripNo() == null || eachFeed.getTripNo().equals(0)) {
                    addAds = true;
                }
            }
            if (addAds == true) {
                // insert an ad feed after this one
                Feed feedAd = new Feed();
                feedAd.setFeedType(ModelConstants.FeedType_Ads);
                feedDataWithAds.add(feedAd);
                normalPointer = 1;
            } else {
                normalPointer = normalPointer + 1;
            }
        }

        // preTripNo changes only on trip rows, so rows without a trip between two rows of the same
        // trip do not restart the count. Example: trips 7, 7, none, 7, 9 give 0, 1, -1, 2, 0.
        Integer preTripNo = -1, no = -1;
        for (Feed feed: feedDataWithAds) {
            if (feed.getTripNo() == null || feed.getTripNo() == 0) {
                tripFeedOrder.add(-1);
                continue;
            }
            if (feed.getTripNo().equals(preTripNo) == false) {
                no = 0;
                preTripNo = feed.getTripNo();
            } else {
                no = no + 1;
            }
            tripFeedOrder.add(no);
        }
        // Replaces mFeedSet and redraws every row. tripFeedOrder was filled from this same list,
        // so its indices line up with the adapter's data positions.
        adapter.addFeed(feedDataWithAds);
    }

    /**
     * Draws the share-idea header, the optional uploading row and one row per mFeedSet entry. It
     * holds no list of its own; it reads the fragment's mFeedSet, tripFeedOrder and isPosting on
     * every call.
     */
    private class FeedsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View types returned by getItemViewType. The image types 11 to 15 stand for layouts with
         * one to five image views.
         */
        public static final int FEED_TYPE_SHAREIDEA = 0;
        public static final int FEED_TYPE_TRIP = 1;
        public static final int FEED_TYPE_TRIPMSG = 2;
        public static final int FEED_TYPE_NORMAL = 3;
        public static final int FEED_TYPE_PROMOTE = 4;
        public static final int FEED_TYPE_ADS = 5;
        public static final int FEED_TYPE_NORMAL_SINGLEIMAGE = 11;
        public static final int FEED_TYPE_NORMAL_DOUBLEIMAGE = 12;
        public static final int FEED_TYPE_NORMAL_THREEIMAGE = 13;
        public static final int FEED_TYPE_NORMAL_FOURIMAGE = 14;
        public static final int FEED_TYPE_NORMAL_FIVEIMAGE = 15;
        public static final int FEED_TYPE_NORMAL_TRIP = 16;
        public static final int FEED_TYPE_NORMAL_COUPON = 17;
        public static final int FEED_UPLOADING = 18;


        public void addFeed(ArrayList<Feed> feedData) {
            mFeedSet.clear();
            mFeedSet.addAll(feedData);
            notifyDataSetChanged();
        }


        /**
         * One trip parsed from a promote feed's JSON. Only the horizontal promotion list uses it.
         */
        private class TripPromotion {
            Integer feedno;
            Integer tripno;
            String coverPhoto;
            String tripName;
            String leaderName;
            Integer numberDays;
        }

        /**
         * Row for a promote feed: a title above a horizontal list of promoted trips.
         */
        private class FeedPromotionViewHolder extends RecyclerView.ViewHolder {
            private TextView promoteTitle;
            private RecyclerView feedPromoteRecyclerView;
            private FeedPromoteViewAdapter feedPromoteViewAdapter;
            private RecyclerView.LayoutManager layoutManager;

            public FeedPromotionViewHolder(View FeedPromotionView) {
                super(FeedPromotionView);
                promoteTitle = (TextView) FeedPromotionView.findViewById(R.id.promoteTitle);
                feedPromoteRecyclerView = (RecyclerView) FeedPromotionView.findViewById(R.id.promotion_recycler_view);

                layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
                feedPromoteRecyclerView.setLayoutManager(layoutManager);
            }

            /**
             * feedText has to be a JSON object with a promotetrips-title string and a
             * promotetrips-content array. Each entry's numeric fields arrive as strings and go
             * through Integer.parseInt. A new inner adapter is built on every bind. If a
             * JSONException stops parsing first, no adapter is set, and the inner list keeps the
             * adapter from its previous bind, if it had one.
             */
            public void bindData(Feed feed) {
                String feedText = feed.getFeedText();
                try {
                    JSONObject jsonObject = new JSONObject(feedText);
                    String promoteTitleText = jsonObject.getString("promotetrips-title");
                    promoteTitle.setText(promoteTitleText);

                    JSONArray promoteTrips = jsonObject.getJSONArray("promotetrips-content");
                    List<TripPromotion> tripPromotions = new ArrayList<>();

                    for (int i = 0; i < promoteTrips.length(); i++) {
                        JSONObject tripJsonObject = promoteTrips.getJSONObject(i);
                        TripPromotion tripPromotion = new TripPromotion();
                        tripPromotion.coverPhoto = tripJsonObject.getString("coverPhoto");
                        tripPromotion.leaderName = tripJsonObject.getString("leaderName");
                        tripPromotion.numberDays = Integer.parseInt(tripJsonObject.getString("numberDays"));
                        tripPromotion.feedno = Integer.parseInt(tripJsonObject.getString("feedno"));
                        tripPromotion.tripno = Integer.parseInt(tripJsonObject.getString("tripno"));
                        tripPromotion.tripName = tripJsonObject.getString("tripName");

                        // Add the trip promotion to the list
                        tripPromotions.add(tripPromotion);
                    }

                    feedPromoteViewAdapter = new FeedPromoteViewAdapter(tripPromotions);
                    feedPromoteRecyclerView.setAdapter(feedPromoteViewAdapter);

                } catch (JSONException e) {
                }

            }
        }

        /**
         * Adapter for the horizontal promotion list. It keeps the list it was given and reads it
         * by position.
         */
        private class FeedPromoteViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            List<TripPromotion> tripPromotions;

            public FeedPromoteViewAdapter(List<TripPromotion> tripPromotions) {
                this.tripPromotions = tripPromotions;
            }


            public class TripPromoteViewHolder extends RecyclerView.ViewHolder {
                private TextView tripTitle;
                private TextView tripSchedule;
                private TextView createdBy;
                private ImageView tripCoverPhoto;

                /**
                 * Feed number of the bound promotion. The click listener, set once in the
                 * constructor, reads it when tapped, so a recycled holder opens the feed it shows
                 * now.
                 */
                private Integer holderFeedNo;
                public TripPromoteViewHolder(View view) {
                    super(view);
                    tripTitle = (TextView) view. findViewById(R.id.tripTitle);
                    tripSchedule = (TextView) view.findViewById(R.id.tripSchedule);
                    createdBy = (TextView) view.findViewById(R.id.createdBy);

                    tripCoverPhoto = (ImageView) view.findViewById(R.id.tripCoverPhoto);
                    tripCoverPhoto.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent intent = SeeCommentActivity.newIntent(getActivity(), holderFeedNo.intValue());
                            startActivity(intent);
                        }
                    });
                }

                public void bindData(TripPromotion tripPromotion) {
                    tripTitle.setText(tripPromotion.tripName);
                    Integer numDays = tripPromotion.numberDays;
                    // getQuantityString picks the plural form for numDays and formats numDays into
                    // it.
                    tripSchedule.setText(getResources().getQuantityString(R.plurals.Plan_Day, numDays, numDays));

                    String createdByStr = getResources().getString(R.string.TRIPWALL_LedBy, tripPromotion.leaderName);
                    createdBy.setText(createdByStr);

                    GeneralUtility.setTripCoverPhoto(getActivity(),tripPromotion.coverPhoto, tripCoverPhoto);

                    holderFeedNo = tripPromotion.feedno;
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_feed_promote_cell, parent, false);
                return new TripPromoteViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TripPromoteViewHolder) holder).bindData(tripPromotions.get(position));
            }

            @Override
            public int getItemCount() {
                return tripPromotions.size();
            }
        }

        /**
         * Row holding a native ad template. The style is set once per holder, and each bind starts
         * a new ad request into the same template view.
         */
        private class FeedAdsViewHolder extends RecyclerView.ViewHolder {
            public TemplateView templateView;
            public FeedAdsViewHolder(View FeedNormalView) {
                super(FeedNormalView);
                templateView = FeedNormalView.findViewById(R.id.id_ad_template_view);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                templateView.setStyles(styles);
            }
            /**
             * Until the first initialization callback has run, each bind calls
             * MobileAds.initialize again and loads its ad inside the callback. After that, binds
             * load right away.
             */
            public void bindData() {
                if (!adsInitialized) {
                    MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.d(TAG, "Google SDK Initialized");
                            loadAds(templateView);
                            adsInitialized = true;
                        }
                    });
                } else {
                    loadAds(templateView);
                }
            }
        }

        /**
         * Builds a new native ad loader for each call. A loaded ad replaces what the template
         * showed. A failure is only logged, and setNativeAd is not called.
         */
        public void loadAds(TemplateView templateView) {
            AdLoader adLoader = new AdLoader.Builder(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            Log.d(TAG, "Native Ad Loaded");
                            templateView.setNativeAd(nativeAd);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Log.d(TAG, "Native Ad Failed To Load: " + adError.toString());
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }

        /**
         * Row shown at position 1 while isPosting is true, showing the user's own photo.
         */
        private class FeedUploadingViewHolder extends RecyclerView.ViewHolder {
            private ImageView invitorPhotoButton;
            public FeedUploadingViewHolder(View FeedUploadingView) {
                super(FeedUploadingView);
                invitorPhotoButton = (ImageView) FeedUploadingView.findViewById(R.id.invitorPhotoButton);
            }

            public void bindData() {
                GeneralUtility.setMyUserPhotoToImageView(getActivity(), invitorPhotoButton);
            }
        }

        /**
         * Plain text feed row. Its wiring is shared with the other normal-feed holders through
         * configureFeedNormalBaseUI and bindFeedNormalBaseData.
         */
        public class FeedNormalViewHolder extends RecyclerView.ViewHolder {
            private TextView posterName;
            private ImageButton posterPhotoButton;
            private TextView postedTime;
            private TextView feedText;

            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private ImageButton commentButton;
            private ImageButton toolButton;
            private View view;
            private Integer feedHolderFeedNo;

            public FeedNormalViewHolder(View FeedNormalView) {
                super(FeedNormalView);
                posterName = (TextView) FeedNormalView.findViewById(R.id.inviteMsg);
                posterPhotoButton = (ImageButton) FeedNormalView.findViewById(R.id.invitorPhotoButton);
                postedTime = (TextView) FeedNormalView.findViewById(R.id.postedTime);
                feedText = (TextView) FeedNormalView.findViewById(R.id.feedText);

                likeNumber = (TextView) FeedNormalView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) FeedNormalView.findViewById(R.id.commentNumber);
                likeButton = (LikeButton) FeedNormalView.findViewById(R.id.star_button);
                commentButton = (ImageButton) FeedNormalView.findViewById(R.id.commentButton);
                toolButton = (ImageButton) FeedNormalView.findViewById(R.id.toolButton);

                view = FeedNormalView;
            }

            public void bindData(Feed feed) {
                feedHolderFeedNo = feed.getFeedNo();

                // Listeners are set again on every bind because they capture this feed's number.
                // Setting them only once would keep the first feed's number after the holder is
                // recycled.
                configureFeedNormalBaseUI(view, feedHolderFeedNo, commentButton, toolButton);

                bindFeedNormalBaseData(feed, posterName, likeButton, posterPhotoButton, postedTime, commentNumber, likeNumber, feedText);

            }
        }

        public class FeedNormalCouponViewHolder extends RecyclerView.ViewHolder {
            private TextView posterName;
            private ImageButton posterPhotoButton;
            private TextView postedTime;
            private TextView feedText;

            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private ImageButton commentButton;
            private ImageButton toolButton;
            private View view;
            private Integer feedHolderFeedNo;

            private ImageView couponPhoto;
            private TextView couponTitle;

            public FeedNormalCouponViewHolder(View FeedNormalView) {
                super(FeedNormalView);
                posterName = (TextView) FeedNormalView.findViewById(R.id.inviteMsg);
                posterPhotoButton = (ImageButton) FeedNormalView.findViewById(R.id.invitorPhotoButton);
                postedTime = (TextView) FeedNormalView.findViewById(R.id.postedTime);
                feedText = (TextView) FeedNormalView.findViewById(R.id.feedText);

                likeNumber = (TextView) FeedNormalView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) FeedNormalView.findViewById(R.id.commentNumber);
                toolButton = (ImageButton) FeedNormalView.findViewById(R.id.toolButton);
                likeButton = (LikeButton) FeedNormalView.findViewById(R.id.star_button);
                commentButton = (ImageButton) FeedNormalView.findViewById(R.id.commentButton);

                view = FeedNormalView;

                couponPhoto = (ImageView) FeedNormalView.findViewById(R.id.couponPhoto);
                couponTitle = (TextView) FeedNormalView.findViewById(R.id.couponTitle);
            }

            /**
             * Only the first coupon is shown. The coupon part runs only when feedText parses as
             * JSON with an olang key; otherwise only the shared fields are bound, and couponTitle
             * and couponPhoto keep what an earlier bind set.
             */
            public void bindData(Feed feed) {
                feedHolderFeedNo = feed.getFeedNo();

                configureFeedNormalBaseUI(view, feedHolderFeedNo, commentButton, toolButton);
                LogUtils.debug(TAG, "FeedNormalViewHolder userPhoto: " + feed.getPosterPhoto());
                bindFeedNormalBaseData(feed, posterName, likeButton, posterPhotoButton, postedTime, commentNumber, likeNumber, feedText);
                if (feed.getFeedText() != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(feed.getFeedText());
                    } catch(JSONException e) {

                    }
                    try {
                        if (jsonObject != null && jsonObject.has("olang")) {
                            JSONArray galleryArray = jsonObject.getJSONArray("with");
                            ArrayList<JSONObject> iPhotos = new ArrayList<>();
                            ArrayList<JSONObject> trips = new ArrayList<>();
                            List<JSONObject> coupons = new ArrayList<>();
                            GeneralUtility.prepareDataToRender(galleryArray, iPhotos, trips, coupons, posterName);
                            if (coupons.size() > 0) {
                                JSONObject couponD = coupons.get(0);
                                couponTitle.setText(GeneralUtility.getContentWithPreferredLang(couponD.getString("title"),getActivity()));

                                GeneralUtility.setImageToCellImageView(getActivity(), couponPhoto, couponD, feed.getUserNo());
                                // The coupon's no field is parsed when the photo is tapped. A
                                // JSONException at that point makes the tap do nothing.
                                couponPhoto.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = CouponViewActivity.newIntent(getActivity(), Integer.parseInt(couponD.getString("no")));
                                            startActivity(intent);
                                        } catch (JSONException exception) {
                                        }
                                    }
                                });
                            }
                        }
                    } catch(JSONException e) {

                    }
                }
            }
        }

        public class FeedNormalTripViewHolder extends RecyclerView.ViewHolder {
            private TextView posterName;
            private ImageButton posterPhotoButton;
            private TextView postedTime;
            private TextView feedText;

            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private ImageButton commentButton;
            private ImageButton toolButton;
            private View view;
            private Integer feedHolderFeedNo;
            private ImageView tripCoverPhoto;
            private TextView tripName;
            private TextView tripSchedule;
            private TextView fromDate;

            public FeedNormalTripViewHolder(View FeedNormalView) {
                super(FeedNormalView);
                posterName = (TextView) FeedNormalView.findViewById(R.id.inviteMsg);
                posterPhotoButton = (ImageButton) FeedNormalView.findViewById(R.id.invitorPhotoButton);
                postedTime = (TextView) FeedNormalView.findViewById(R.id.postedTime);
                feedText = (TextView) FeedNormalView.findViewById(R.id.feedText);

                likeNumber = (TextView) FeedNormalView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) FeedNormalView.findViewById(R.id.commentNumber);
                toolButton = (ImageButton) FeedNormalView.findViewById(R.id.toolButton);
                likeButton = (LikeButton) FeedNormalView.findViewById(R.id.star_button);
                commentButton = (ImageButton) FeedNormalView.findViewById(R.id.commentButton);

                view = FeedNormalView;

                tripCoverPhoto = (ImageView) FeedNormalView.findViewById(R.id.tripCoverPhoto);
                tripName = (TextView) FeedNormalView.findViewById(R.id.tripName);
                tripSchedule = (TextView) FeedNormalView.findViewById(R.id.tripSchedule);
                fromDate = (TextView) FeedNormalView.findViewById(R.id.fromDate);

            }

            /**
             * Draws the first linked trip from the feed's JSON. The title and leader name go
             * through getContentWithPreferredLang, numberDays goes into the plural schedule text,
             * and the cover comes from the pic field. The leader name is wrapped in bold tags,
             * which Html.fromHtml turns into styling.
             */
            public void bindData(Feed feed) {
                feedHolderFeedNo = feed.getFeedNo();

                configureFeedNormalBaseUI(view, feedHolderFeedNo, commentButton, toolButton);
                LogUtils.debug(TAG, "FeedNormalViewHolder userPhoto: " + feed.getPosterPhoto());
                bindFeedNormalBaseData(feed, posterName, likeButton, posterPhotoButton, postedTime, commentNumber, likeNumber, feedText);

                if (feed.getFeedText() != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(feed.getFeedText());
                    } catch(JSONException e) {

                    }
                    try {
                        if (jsonObject != null && jsonObject.has("olang")) {
                            JSONArray galleryArray = jsonObject.getJSONArray("with");
                            ArrayList<JSONObject> iPhotos = new ArrayList<>();
                            List<JSONObject> trips = new ArrayList<>();
                            List<JSONObject> coupons = new ArrayList<>();
                            GeneralUtility.prepareDataToRender(galleryArray, iPhotos, trips, coupons, posterName);
                            if (trips.size() > 0) {
                                JSONObject tripJ = trips.get(0);
                                tripName.setText(GeneralUtility.getContentWithPreferredLang(tripJ.getString("title"),getActivity()));
                                tripSchedule.setText(tripJ.getString("numberDays"));
                                Integer numDays = Integer.parseInt(tripJ.getString("numberDays"));
                                tripSchedule.setText(getResources().getQuantityString(R.plurals.Plan_Day, numDays, numDays));
                                String leaderNameStr = GeneralUtility.getContentWithPreferredLang(tripJ.getString("leaderName"),getActivity());
                                String createdByStr = getResources().getString(R.string.TRIPWALL_LedBy, "<b>" + leaderNameStr + "</b>");
                                fromDate.setText(Html.fromHtml(createdByStr));
                                GeneralUtility.setTripCoverPhoto(getActivity(), tripJ.getString("pic"), tripCoverPhoto);
                            }
                        }
                    } catch(JSONException e) {

                    }
                }
            }
        }

        public class FeedNormalImageViewHolder extends RecyclerView.ViewHolder {
            private TextView posterName;
            private ImageButton posterPhotoButton;
            private TextView postedTime;
            private TextView feedText;

            private TextView likeNumber;
            private TextView commentNumber;
            private LikeButton likeButton;
            private ImageButton commentButton;
            private ImageButton toolButton;
            private View view;
            private Integer feedHolderFeedNo;
            private ArrayList<ImageView> imageViews;

            /**
             * viewCount image views are found by the ids imageView1 to imageViewN, looked up by
             * name through GeneralUtility.getIdIdentifier. onCreateViewHolder passes 1 to 5 to
             * match each layout.
             */
            public FeedNormalImageViewHolder(View FeedNormalView, Integer viewCount) {
                super(FeedNormalView);
                posterName = (TextView) FeedNormalView.findViewById(R.id.inviteMsg);
                posterPhotoButton = (ImageButton) FeedNormalView.findViewById(R.id.invitorPhotoButton);
                postedTime = (TextView) FeedNormalView.findViewById(R.id.postedTime);
                feedText = (TextView) FeedNormalView.findViewById(R.id.feedText);

                likeNumber = (TextView) FeedNormalView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) FeedNormalView.findViewById(R.id.commentNumber);
                toolButton = (ImageButton) FeedNormalView.findViewById(R.id.toolButton);
                likeButton = (LikeButton) FeedNormalView.findViewById(R.id.star_button);
                commentButton = (ImageButton) FeedNormalView.findViewById(R.id.commentButton);

                view = FeedNormalView;

                imageViews = new ArrayList<>();
                for (Integer i = 1; i <= viewCount; i++) {
                    Integer imageResourceId = GeneralUtility.getIdIdentifier(getActivity(), "imageView" + i.toString());
                    ImageView imageView = FeedNormalView.findViewById(imageResourceId);
                    imageViews.add(imageView);
                }
            }

            public void bindData(Feed feed) {
                feedHolderFeedNo = feed.getFeedNo();

                configureFeedNormalBaseUI(view, feedHolderFeedNo, commentButton, toolButton);
                LogUtils.debug(TAG, "FeedNormalViewHolder userPhoto: " + feed.getPosterPhoto());
                bindFeedNormalBaseData(feed, posterName, likeButton, posterPhotoButton, postedTime, commentNumber, likeNumber, feedText);

                if (feed.getFeedText() != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(feed.getFeedText());
                    } catch(JSONException e) {

                    }
                    try {
                        if (jsonObject != null && jsonObject.has("olang")) {
                            JSONArray galleryArray = jsonObject.getJSONArray("with");

                            List<JSONObject> iPhotos = new ArrayList<>();
                            ArrayList<JSONObject> dummy1 = new ArrayList<>();
                            List<JSONObject> dummy2 = new ArrayList<>();
                            GeneralUtility.prepareDataToRender(galleryArray, iPhotos, dummy1, dummy2, posterName);

                            // The loop walks the layout's image views and reads iPhotos at the
                            // same index, so it relies on iPhotos holding at least that many
                            // entries. getItemViewType chose the layout from the photo count. With
                            // seven photos, the five-image layout shows photos 0 to 4, and a tap
                            // opens FeedPhotoViewActivity on all photo URLs at the tapped index.
                            if (iPhotos.size() > 0) {
                                for (int i=0 ; i<imageViews.size(); i++) {
                                    GeneralUtility.setImageToCellImageView(getActivity(), imageViews.get(i), iPhotos.get(i), feed.getUserNo());
                                    ArrayList<String> photoUrls = GeneralUtility.preparePhotoUrls(iPhotos, feed);
                                    int index = i; // Create a final variable to hold the current value of i
                                    imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = FeedPhotoViewActivity.newIntent(getActivity(), photoUrls, index);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }


                        }
                    } catch(JSONException e) {

                    }
                }
            }
        }

        /**
         * Header row at position 0. Tapping it opens WriteFeedActivity through
         * activityResultLaunch, so the result callback in onCreate can show the uploading row.
         */
        public class FeedShareIdeaViewHolder extends RecyclerView.ViewHolder {
            private ImageView myPhoto;
            public FeedShareIdeaViewHolder(View FeedShareIdeaView) {
                super(FeedShareIdeaView);
                myPhoto = (ImageView) FeedShareIdeaView.findViewById(R.id.myPhoto);

                FeedShareIdeaView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = WriteFeedActivity.newIntent(getActivity());
                        activityResultLaunch.launch(intent);
                    }
                });
            }
            public void bindData() {
                GeneralUtility.setMyUserPhotoToImageView(getActivity(), myPhoto);
            }
        }
        /**
         * Full card for a trip feed: poster, trip cover, name, schedule and counts. Listeners are
         * set once in the constructor and read holderFeed and feedHolderFeedNo when tapped, so
         * bindData must set both before any tap.
         */
        public class FeedTripViewHolder extends RecyclerView.ViewHolder {
            private TextView posterName;
            private ImageButton posterPhotoButton;
            private ImageView posterBadge;

            private TextView postedTime;
            private TextView feedText;
            private ImageView tripCoverPhoto;
            private ImageButton leaderPhotoButton;
            private TextView memberName;
            private ImageView tripBadge;
            private TextView tripName;
            private TextView tripSchedule;
            private TextView fromDate;

            private TextView likeNumber;
            private TextView commentNumber;

            private ConstraintLayout constraintLayout;
            private ImageButton commentButton;
            private ImageButton toolButton;
            private ImageView colorSeparator;
            private ImageView lineSeparator;
            private LikeButton likeButton;
            private Integer feedHolderFeedNo;
            private Feed holderFeed;

            public FeedTripViewHolder(View FeedTripView) {
                super(FeedTripView);
                posterName = (TextView) FeedTripView.findViewById(R.id.inviteMsg);
                posterPhotoButton = (ImageButton) FeedTripView.findViewById(R.id.posterPhotoButton);
                posterPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取系统当前时间
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        // Reached only when 1000 ms have passed since the last accepted tap on any
                        // debounced button in the list. The tap time is stored before the profile
                        // opens, so a quick second tap is dropped.
                        mLastClickTime = SystemClock.elapsedRealtime();

                        GeneralUtility.showUserProfile(getActivity(), sFragment, holderFeed.getUserNo());
                        Map<String, String> FLMap = new HashMap<String, String>();
                        FLMap.put("FNo", holderFeed.getUserNo().toString() );
                        GeneralUtility.logFlurry(getActivity(), "FeedsView_ShowUserProfile", null, FLMap);
                    }
                });
                posterBadge = (ImageView) FeedTripView.findViewById(R.id.posterBadge);

                postedTime = (TextView) FeedTripView.findViewById(R.id.postedTime);
                feedText = (TextView) FeedTripView.findViewById(R.id.feedText);
                tripCoverPhoto = (ImageView) FeedTripView.findViewById(R.id.tripCoverPhoto);
                tripCoverPhoto.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        seeFeedComment(feedHolderFeedNo);
                    }
                });
                leaderPhotoButton = (ImageButton) FeedTripView.findViewById(R.id.invitorPhotoButton);
                memberName = (TextView) FeedTripView.findViewById(R.id.memberName);
                tripBadge = (ImageView) FeedTripView.findViewById(R.id.tripBadge);
                tripName = (TextView) FeedTripView.findViewById(R.id.tripName);
                tripSchedule = (TextView) FeedTripView.findViewById(R.id.tripSchedule);
                fromDate = (TextView) FeedTripView.findViewById(R.id.fromDate);



                likeNumber = (TextView) FeedTripView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) FeedTripView.findViewById(R.id.commentNumber);


                commentButton = (ImageButton) FeedTripView.findViewById(R.id.commentButton);


                colorSeparator = (ImageView) FeedTripView.findViewById(R.id.colorSeparator);

                lineSeparator = (ImageView) FeedTripView.findViewById(R.id.lineSeparator);
                likeButton = (LikeButton) FeedTripView.findViewById(R.id.star_button);

                toolButton = (ImageButton) FeedTripView.findViewById(R.id.toolButton);
                toolButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取系统当前时间
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // reportImproperFeed receives the fragment and its root view, not this
                        // row's feed number.
                        GeneralUtility.reportImproperFeed(sFragment, mContainerView);
                    }
                });
                constraintLayout = (ConstraintLayout) FeedTripView.findViewById(R.id.constraintLayout);
                FeedTripView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seeFeedComment(feedHolderFeedNo);
                    }
                });
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取系统当前时间
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                            return;
                        }
                        // The comment button uses a 500 ms window against the same shared
                        // timestamp the 1000 ms buttons use.
                        mLastClickTime = SystemClock.elapsedRealtime();
                        seeFeedComment(feedHolderFeedNo);
                    }
                });
            }
            /**
             * Both badges are hidden first because holders are recycled. The product, article and
             * featured cases turn them back on.
             */
            public void bindData(Feed feed, boolean showColorSeparator) {
                holderFeed = feed;
                String posterNameStr = GeneralUtility.getContentWithPreferredLang(feed.getPosterName(),getActivity());
                posterName.setText(posterNameStr);

                feedHolderFeedNo = feed.getFeedNo();

                LogUtils.debug(TAG, "FeedTripViewHolder userPhoto: " + feed.getPosterPhoto());
                LogUtils.debug(TAG, "FeedTripViewHolder coverPhoto: " + feed.getFeedTripInfo().getCoverPhoto());
                GeneralUtility.setUserPhoto(getActivity(), feed.getPosterPhoto(), posterPhotoButton);
                posterBadge.setVisibility(View.INVISIBLE);
                tripBadge.setVisibility(View.INVISIBLE);
                GeneralUtility.setTripCoverPhoto(getActivity(), feed.getFeedTripInfo().getCoverPhoto(), tripCoverPhoto);
                Product product = null;

                setLikeButtonListener(likeButton, holderFeed.getFeedNo());

                // When ModelLab resolves the product number, the row shows the experience badge.
                // The poster badge appears only when the product's seller is the poster.
                if (feed.getProductNo() != null && feed.getProductNo() > 0) {
                    product = modelLab.getProductByProductNo(feed.getProductNo());
                    if (product != null ) {
                        tripBadge.setVisibility(View.VISIBLE);
                        tripBadge.setImageDrawable(getResources().getDrawable(R.drawable.experiencebadge));
                        if (product.getSellerNo() != null && product.getSellerNo().equals(feed.getUserNo())) {
                            posterBadge.setVisibility(View.VISIBLE);
                        } else {
                            posterBadge.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    posterBadge.setVisibility(View.INVISIBLE);
                }

                // posterString is chosen by forTripStatus: created (with product, article or plain
                // trip wording), joined, or featured, each starting with the bold poster name. For
                // any other status it stays empty, and the Html.fromHtml below then replaces the
                // name set at the top with empty text.
                String posterString = "";
                if (feed.getForTripStatus() != null && feed.getForTripStatus() > 0) {
                    String posterName = GeneralUtility.getContentWithPreferredLang(feed.getPosterName(), getActivity());
                    if (feed.getForTripStatus().equals(ModelConstants.FeedForTripStatus_Created)) {
                        String tripCreator = tripCreator = getResources().getString(R.string.FEED_CREATETRIP);
                        if (product != null) {
                            tripCreator = getResources().getString(R.string.FEED_CREATEPRODUCT);
                            tripCreator = "<b>" + GeneralUtility.getContentWithPreferredLang(feed.getPosterName(), getActivity()) + "</b> " + tripCreator;
                            posterString = tripCreator;
                        } else {
                            String createTripMsg = "<b>" + posterName + "</b> "+ tripCreator;
                            posterString = createTripMsg;
                            if (feed.getFeedContentType() != null && feed.getFeedContentType().equals(ModelConstants.FeedContentType_Article)) {
                                tripCreator = getResources().getString(R.string.FEED_CREATEARTICLE);
                                tripBadge.setVisibility(View.VISIBLE);
                                tripBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.articlebadge, null));
                                posterBadge.setVisibility(View.VISIBLE);
                                tripCreator ="<b>" + posterName + "</b> "+ tripCreator;
                                posterString = tripCreator;
                            }
                        }
                    } else if (feed.getForTripStatus().equals(ModelConstants.FeedForTripStatus_Joined)) {
                        String joinMsg = getResources().getString(R.string.FEED_JOINTRIP);
                        posterString = "<b>" + posterName + "</b> " + joinMsg;
                    } else if (feed.getForTripStatus().equals(ModelConstants.FeedForTripStatus_Feature)) {
                        tripBadge.setVisibility(View.VISIBLE);
                        tripBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.featuredtrip, null));
                        String featureMsg = getResources().getString(R.string.FEED_FEATUREDTRIP);
                        posterString = "<b>" + posterName + "</b> "+ featureMsg;
                    }
                }
                Spanned spannedText = Html.fromHtml(posterString);
                posterName.setText(spannedText);

                postedTime.setText(GeneralUtility.formattedAsTimeAgo(feed.getPostedTime(), getActivity()));
                tripName.setText(feed.getFeedTripInfo().getTripName());
                // Without a product, numberDays is parsed from the trip info string into the
                // plural schedule text, and the leader's name is shown. With a product, the
                // schedule line shows the region and the country's display name; a country code of
                // JP gives Japan in an English locale.
                if (product == null) {
                    Integer numDays = Integer.parseInt(feed.getFeedTripInfo().getNumberDays());
                    String overall = getResources().getQuantityString(R.plurals.Plan_Day, numDays, numDays);
                    tripSchedule.setText(overall);

                    String leaderName = GeneralUtility.getContentWithPreferredLang(feed.getFeedTripInfo().getLeaderName(), getActivity());
                    fromDate.setText(getResources().getString(R.string.TRIPWALL_LedBy, leaderName));
                } else {
                    String regionName = GeneralUtility.getContentWithPreferredLang(product.getRegion(),getActivity());

                    Locale ll = new Locale("", product.getCountry());
                    String countryName = ll.getDisplayName();
                    String displayStr = regionName + ", " + countryName;
                    String vc = GeneralUtility.getProductDescString(getActivity(), product);
                    tripSchedule.setText(displayStr);
                    fromDate.setText(vc);
                }

                String noteText = "";
                // A note moves the cover photo under the text with a 20 px margin. Without a note,
                // the text is made invisible, not removed, and the cover sits 50 px under
                // postedTime. The constraints are rewritten on every bind because a recycled row
                // still carries the previous layout.
                if ((feed.getFeedTripInfo().getNote() != null) && (! feed.getFeedTripInfo().getNote().equals(""))) {
                    noteText = feed.getFeedTripInfo().getNote();
                    feedText.setVisibility(View.VISIBLE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    constraintSet.clear(R.id.tripCoverPhoto, ConstraintSet.TOP);
                    constraintSet.connect(R.id.tripCoverPhoto, ConstraintSet.TOP, R.id.feedText, ConstraintSet.BOTTOM, 20);
                    constraintSet.applyTo(constraintLayout);
                    // Carriage returns become line breaks, and the note is cut to six lines ending
                    // in an ellipsis.
                    feedText.setText(noteText.replace("\r","\n"));
                    feedText.setMaxLines(6);
                    feedText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    feedText.setVisibility(View.INVISIBLE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    constraintSet.connect(R.id.tripCoverPhoto, ConstraintSet.TOP, R.id.postedTime, ConstraintSet.BOTTOM, 50);
                    constraintSet.applyTo(constraintLayout);
                }

                GeneralUtility.setFeedLikeNumber(getActivity(), holderFeed, likeButton, likeNumber);
                GeneralUtility.setFeedCommentNumber(getActivity(), holderFeed, commentNumber);

                // The line separator is hidden in both branches, so only the color separator
                // changes. onBindViewHolder hides it when the next row continues the same trip.
                if (showColorSeparator) {
                    colorSeparator.setVisibility(View.VISIBLE);
                    lineSeparator.setVisibility(View.INVISIBLE);
                } else {
                    colorSeparator.setVisibility(View.INVISIBLE);
                    lineSeparator.setVisibility(View.INVISIBLE);
                }
            }
        }




        /**
         * Compact row for a trip feed that follows another row of the same trip. Tapping the row
         * or its comment button opens the comments.
         */
        public class FeedTripMsgViewHolder extends RecyclerView.ViewHolder {
            private TextView posterName;
            private TextView postedTime;
            private TextView likeNumber;
            private TextView commentNumber;
            private ImageButton commentButton;
            private ImageView colorSeparator;
            private LikeButton likeButton;
            private ImageButton toolButton;
            private Integer feedHolderFeedNo;

            public FeedTripMsgViewHolder(View FeedTripMsgView) {
                super(FeedTripMsgView);
                posterName = (TextView) FeedTripMsgView.findViewById(R.id.inviteMsg);
                postedTime = (TextView) FeedTripMsgView.findViewById(R.id.postedTime);
                likeNumber = (TextView) FeedTripMsgView.findViewById(R.id.likeNumber);
                commentNumber = (TextView) FeedTripMsgView.findViewById(R.id.commentNumber);
                colorSeparator = (ImageView) FeedTripMsgView.findViewById(R.id.colorSeparator);

                likeButton = (LikeButton) FeedTripMsgView.findViewById(R.id.star_button);
                commentButton = (ImageButton) FeedTripMsgView.findViewById(R.id.commentButton);
                FeedTripMsgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seeFeedComment(feedHolderFeedNo);
                    }
                });
                commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取系统当前时间
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        seeFeedComment(feedHolderFeedNo);
                    }
                });
                toolButton = (ImageButton) FeedTripMsgView.findViewById(R.id.toolButton);
                toolButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 取系统当前时间
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GeneralUtility.reportImproperFeed(sFragment, mContainerView);
                    }
                });
            }
            /**
             * The name is shown bold with the join text whenever forTripStatus is positive,
             * whatever its value. Otherwise the plain name still passes through Html.fromHtml.
             */
            public void bindData(Feed feed, int tripFeedOrder, boolean showColorSeparator) {
                feedHolderFeedNo = feed.getFeedNo();
                setLikeButtonListener(likeButton, feed.getFeedNo());

                String posterNameStr = GeneralUtility.getContentWithPreferredLang(feed.getPosterName(),getActivity());
                String posterS = GeneralUtility.getContentWithPreferredLang(feed.getPosterName(),getActivity());
                if (feed.getForTripStatus() != null && feed.getForTripStatus() > 0) {
                    String jointripStr = getResources().getString(R.string.FEED_JOINTRIP);
                    posterNameStr = "<b>" + posterS + "</b>  " + jointripStr;
                }
                Spanned spannedText = Html.fromHtml(posterNameStr);
                posterName.setText(spannedText);
                postedTime.setText(GeneralUtility.formattedAsTimeAgo(feed.getPostedTime(), getActivity()));

                GeneralUtility.setFeedCommentNumber(getActivity(), feed, commentNumber);
                GeneralUtility.setFeedLikeNumber(getActivity(), feed, likeButton, likeNumber);

                feedHolderFeedNo = feed.getFeedNo();
                if (showColorSeparator) {
                    colorSeparator.setVisibility(View.VISIBLE);
                } else {
                    colorSeparator.setVisibility(View.INVISIBLE);
                }
            }
        }


        /**
         * The listeners capture feedNo instead of reading a holder field, so every bind has to
         * call this to replace them.
         */
        private void configureFeedNormalBaseUI(View view, Integer feedNo, ImageButton commentButton, ImageButton toolButton) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seeFeedComment(feedNo);
                }
            });
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取系统当前时间
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 500){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    seeFeedComment(feedNo);
                }
            });
            toolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取系统当前时间
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    GeneralUtility.reportImproperFeed(sFragment, mContainerView);
                }
            });
        }

        /**
         * Binds the fields every normal-feed row shares. The text comes from
         * getContentWithPreferredLang. When the text is JSON with olang, each with entry that has
         * fileType 4 and a non-empty pName appends " -- " and that name to the poster name; two
         * such entries give name -- a -- b.
         */
        private void bindFeedNormalBaseData(Feed feed, TextView posterName, LikeButton likeButton, ImageButton posterPhotoButton, TextView postedTime, TextView commentNumber, TextView likeNumber, TextView feedText) {
            String posterNameStr = GeneralUtility.getContentWithPreferredLang(feed.getPosterName(),getActivity());
            posterName.setText(posterNameStr);

            setLikeButtonListener(likeButton, feed.getFeedNo());

            GeneralUtility.setUserPhoto(getActivity(), feed.getPosterPhoto(), posterPhotoButton);
            postedTime.setText(GeneralUtility.formattedAsTimeAgo(feed.getPostedTime(), getActivity()));

            setLikeButtonListener(likeButton, feed.getFeedNo());

            GeneralUtility.setUserPhoto(getActivity(), feed.getPosterPhoto(), posterPhotoButton);

            LogUtils.debug(TAG, "FeedNormalViewHolder userPhoto: " + feed.getPosterPhoto());

            postedTime.setText(feed.getPostedTime());
            postedTime.setText(GeneralUtility.formattedAsTimeAgo(feed.getPostedTime(), getActivity()));
            if (feed.getFeedText() != null) {
                String feedContent = GeneralUtility.getContentWithPreferredLang(feed.getFeedText(), getActivity());
                feedText.setText(feedContent);

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(feed.getFeedText());
                } catch(JSONException e) {

                }
                try {
                    if (jsonObject != null && jsonObject.has("olang")) {
                        JSONArray galleryArray = jsonObject.getJSONArray("with");
                        if (galleryArray != null && galleryArray.length() > 0) {
                            for (int i = 0; i < galleryArray.length(); i++) {
                                JSONObject eachObject = galleryArray.getJSONObject(i);
                                if (eachObject.getInt("fileType") == 4 && eachObject.getString("pName").length() > 0) {

                                    posterName.setText(posterName.getText().toString() + " -- " + eachObject.getString("pName"));
                                }
                            }
                        }
                    }
                } catch(JSONException e) {

                }
            }

            GeneralUtility.setFeedCommentNumber(getActivity(), feed, commentNumber);
            GeneralUtility.setFeedLikeNumber(getActivity(), feed, likeButton, likeNumber);
        }


        /**
         * Initialize the dataset of the Adapter.
         *
         * @param feeds feeds to populate the views used by the RecyclerView, may be null.
         */
        public FeedsViewAdapter(ArrayList<Feed> feeds) {
            // mFeedSet belongs to the fragment, so constructing an adapter empties the fragment's
            // list.
            mFeedSet.clear();
            if (feeds != null) {
                mFeedSet.addAll(feeds);
            }
        }

        public FeedsViewAdapter() {
            mFeedSet.clear();
        }

        /**
         * Inside the adapter, calls with a feed number resolve here, and this version also logs an
         * analytics event with the feed number. The fragment's String version opens by URL and
         * logs nothing.
         */
        private void seeFeedComment(Integer feedNo) {
            Intent intent = SeeCommentActivity.newIntent(getActivity(), feedNo.intValue());
            startActivity(intent);
            Map<String, String> FLMap = new HashMap<>();
            FLMap.put("feedNo", feedNo.toString());
            GeneralUtility.logFlurry(getActivity(), "FeedsView_SeeComment", null, FLMap);
        }


        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view, which defines the UI of the list item
            switch (viewType) {
                case FEED_TYPE_SHAREIDEA:
                    View shareIdeavView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_shareidea, parent, false);
                    return new FeedShareIdeaViewHolder(shareIdeavView);
                case FEED_TYPE_TRIP:
                    View tripView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_trip, parent, false);
                    return new FeedTripViewHolder(tripView);
                case FEED_TYPE_TRIPMSG:
                    View tripMsgView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_tripmsg, parent, false);
                    return new FeedTripMsgViewHolder(tripMsgView);
                case FEED_TYPE_NORMAL:
                    View feedNormalView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal, parent, false);
                    return new FeedNormalViewHolder(feedNormalView);
                case FEED_TYPE_ADS:
                    View feedAdsView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_ads, parent, false);
                    return new FeedAdsViewHolder(feedAdsView);
                case FEED_TYPE_PROMOTE:
                    View feedPromotionVView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_promote, parent, false);
                    return new FeedPromotionViewHolder(feedPromotionVView);
                case FEED_TYPE_NORMAL_SINGLEIMAGE: {
                    View feedNormalImageView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image1, parent, false);
                    return new FeedNormalImageViewHolder(feedNormalImageView, 1);
                }
                case FEED_TYPE_NORMAL_DOUBLEIMAGE: {
                    View feedNormalImageView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image2, parent, false);
                    return new FeedNormalImageViewHolder(feedNormalImageView, 2);
                }
                case FEED_TYPE_NORMAL_THREEIMAGE: {
                    View feedNormalImageView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image3, parent, false);
                    return new FeedNormalImageViewHolder(feedNormalImageView, 3);
                }
                case FEED_TYPE_NORMAL_FOURIMAGE: {
                    View feedNormalImageView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image4, parent, false);
                    return new FeedNormalImageViewHolder(feedNormalImageView, 4);
                }
                case FEED_TYPE_NORMAL_FIVEIMAGE: {
                    View feedNormalImageView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_image5, parent, false);
                    return new FeedNormalImageViewHolder(feedNormalImageView, 5);
                }
                case FEED_TYPE_NORMAL_TRIP:
                    View feedNormalTripView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_trip, parent, false);
                    return new FeedNormalTripViewHolder(feedNormalTripView);
                case FEED_TYPE_NORMAL_COUPON:
                    View feedNormalCouponView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_normal_coupon, parent, false);
                    return new FeedNormalCouponViewHolder(feedNormalCouponView);
                case FEED_UPLOADING:
                    View feedUploadingView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_feed_uploading, parent, false);
                    return new FeedUploadingViewHolder(feedUploadingView);
            }
            // An unknown view type returns null.
            return null;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // One row more than mFeedSet, for the share-idea header at position 0, and one more
            // for the uploading row while a post is in progress.
            return mFeedSet.size() + (isPosting ? 2 : 1);
        }

        /**
         * Position 0 is the header, and while posting, position 1 is the uploading row. The rest
         * map to mFeedSet at position − 2 while posting, or position − 1 otherwise. Example: while
         * posting, position 3 reads mFeedSet[1].
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return FEED_TYPE_SHAREIDEA;
            }

            int dataPosition;
            if (isPosting) {
                if (position == 1) {
                    return FEED_UPLOADING;
                }
                dataPosition = position - 2;
            } else {
                dataPosition = position - 1;
            }

            Feed feed = mFeedSet.get(dataPosition);
            // Promote and ad types are checked before the trip fields, so those rows never get a
            // trip layout.
            if (feed.getFeedType().intValue() == ModelConstants.FeedType_Promote.intValue()) {
                return FEED_TYPE_PROMOTE;
            }
            if (feed.getFeedType().intValue() == ModelConstants.FeedType_Ads.intValue()) {
                return FEED_TYPE_ADS;
            }
            // A trip row gets the full trip card if its trip info has a created-trip number, or if
            // it starts a run: it is the first row, or the row before it has another trip. Later
            // rows of a run get the compact message row.
            if (feed.getTripNo() != null && !feed.getTripNo().equals(0)) { // trip feed
                if (feed.getFeedTripInfo().getCreatedtriptripno() != null) {
                    return FEED_TYPE_TRIP;
                }
                boolean showTripCell = true;
                if (dataPosition != 0) {
                    Feed currentFeed = mFeedSet.get(dataPosition);
                    Feed prevFeed = mFeedSet.get(dataPosition - 1);
                    if (prevFeed.getTripNo() != null && currentFeed.getTripNo() != null && prevFeed.getTripNo().equals(currentFeed.getTripNo())) {
                        showTripCell = false;
                    }
                }
                if (showTripCell == true) {
                    return FEED_TYPE_TRIP;
                } else {
                    return FEED_TYPE_TRIPMSG;
                }

            } else { // normal feed
                // Normal rows are sorted by their JSON text. A with entry counts as a photo with
                // fileType 1, a file name and a positive fileNo; as a trip with fileType 2, a
                // title and a positive no; as a coupon with fileType 3, a pic and a positive no. A
                // trip wins over a coupon, a coupon over photos, and five or more photos use the
                // five-image layout. Text that is not JSON, lacks olang or fails while parsing
                // gives the plain layout.
                if (feed.getFeedText() != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(feed.getFeedText());
                    } catch(JSONException e) {
                    }
                    String feedContent = GeneralUtility.getContentWithPreferredLang(feed.getFeedText(), getActivity());

                    try {
                        if (jsonObject != null && jsonObject.has("olang")) {
                            JSONArray galleryArray = jsonObject.getJSONArray("with");
                            List<JSONObject> iPhotos = new ArrayList<>();
                            List<JSONObject> trips = new ArrayList<>();
                            List<JSONObject> coupons = new ArrayList<>();
                            if (galleryArray != null && galleryArray.length() > 0) {
                                for (int i = 0; i < galleryArray.length(); i++) {
                                    JSONObject eachObject = galleryArray.getJSONObject(i);
                                    if (eachObject.getInt("fileType") == 1 && eachObject.getString("fileName").length() > 0  && eachObject.getInt("fileNo") > 0) {
                                        iPhotos.add(eachObject);
                                    } else if (eachObject.getInt("fileType") == 2 && eachObject.has("title") && eachObject.getInt("no") > 0) {
                                        trips.add(eachObject);
                                    } else if (eachObject.getInt("fileType") == 3 && eachObject.getString("pic").length() > 0  && eachObject.getInt("no") > 0) {
                                        coupons.add(eachObject);
                                    }
                                }
                            }

                            if (trips.size() > 0) {
                                return FEED_TYPE_NORMAL_TRIP;
                            }

                            if (coupons.size() > 0) {
                                return FEED_TYPE_NORMAL_COUPON;
                            }

                            if (iPhotos.size() > 0) {
                                switch (iPhotos.size()) {
                                    case 1:
                                        return FEED_TYPE_NORMAL_SINGLEIMAGE;
                                    case 2:
                                        return FEED_TYPE_NORMAL_DOUBLEIMAGE;
                                    case 3:
                                        return FEED_TYPE_NORMAL_THREEIMAGE;
                                    case 4:
                                        return FEED_TYPE_NORMAL_FOURIMAGE;
                                    default:
                                        return FEED_TYPE_NORMAL_FIVEIMAGE;
                                }
                            }
                        }
                    } catch(JSONException e) {
                    }
                }
                return FEED_TYPE_NORMAL;
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Get element from your dataset at this position and replace the contents
            // of the view with that element
            int viewType = getItemViewType(position);
            // Uses the same offset as getItemViewType; the two must change together if another
            // fixed row is added.
            int dataPosition;
            if (isPosting) {
                dataPosition = position - 2;
            } else {
                dataPosition = position - 1;
            }
            Feed feed;
            boolean showColorSeparator;
            switch (viewType) {
                case FEED_TYPE_SHAREIDEA:
                    ((FeedShareIdeaViewHolder) holder).bindData();
                    break;
                case FEED_TYPE_TRIP:
                    // A trip row shows the color separator unless the next row continues the same
                    // trip. The last row always shows it.
                    showColorSeparator = true;
                    if (dataPosition != mFeedSet.size() - 1) {
                        feed = mFeedSet.get(dataPosition);
                        Feed nextFeed = mFeedSet.get(dataPosition + 1);
                        if (nextFeed.getTripNo() != null && feed.getTripNo() != null && nextFeed.getTripNo().equals(feed.getTripNo())) {
                            showColorSeparator = false;
                        }
                    }
                    ((FeedTripViewHolder) holder).bindData(mFeedSet.get(dataPosition), showColorSeparator);
                    break;
                case FEED_TYPE_TRIPMSG:
                    // tripFeedOrder shares mFeedSet's indices, and for a trip row its value is at
                    // least 0. So order is the row's index in its run modulo 4: the sixth row of a
                    // run (index 5) gives 1.
                    int order = tripFeedOrder.get(dataPosition) % 4;
                    showColorSeparator = true;
                    if (dataPosition != mFeedSet.size() - 1) {
                        feed = mFeedSet.get(dataPosition);
                        Feed nextFeed = mFeedSet.get(dataPosition + 1);
                        if (nextFeed.getTripNo() != null && feed.getTripNo() != null && nextFeed.getTripNo().equals(feed.getTripNo())) {
                            showColorSeparator = false;
                        }
                    }
                    ((FeedTripMsgViewHolder) holder).bindData(mFeedSet.get(dataPosition), order, showColorSeparator);
                    break;
                case FEED_TYPE_NORMAL:
                    ((FeedNormalViewHolder) holder).bindData(mFeedSet.get(dataPosition));
                    break;
                case FEED_TYPE_ADS:
                    ((FeedAdsViewHolder) holder).bindData();
                    break;
                case FEED_TYPE_PROMOTE:
                    ((FeedPromotionViewHolder) holder).bindData(mFeedSet.get(dataPosition));
                    break;
                case FEED_TYPE_NORMAL_SINGLEIMAGE:
                case FEED_TYPE_NORMAL_DOUBLEIMAGE:
                case FEED_TYPE_NORMAL_THREEIMAGE:
                case FEED_TYPE_NORMAL_FOURIMAGE:
                case FEED_TYPE_NORMAL_FIVEIMAGE:
                    ((FeedNormalImageViewHolder) holder).bindData(mFeedSet.get(dataPosition));
                    break;
                case FEED_TYPE_NORMAL_TRIP:
                    ((FeedNormalTripViewHolder) holder).bindData(mFeedSet.get(dataPosition));
                    break;
                case FEED_TYPE_NORMAL_COUPON:
                    ((FeedNormalCouponViewHolder) holder).bindData(mFeedSet.get(dataPosition));
                    break;
                case FEED_UPLOADING:
                    ((FeedUploadingViewHolder) holder).bindData();
                    break;
            }
        }
        /**
         * Liking and unliking make the same GeneralUtility.likeFeed call, then rebuild the list
         * from the local table with getData. Only the analytics event name differs.
         */
        private void setLikeButtonListener(LikeButton likeButton, Integer paramFeedNo) {
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton didLikeButton) {
                    GeneralUtility.likeFeed(getActivity(), myProfile.getUserNo(), paramFeedNo);
                    getData();

                    Map<String, String> FLMap = new HashMap<String, String>();
                    FLMap.put("feedNo", paramFeedNo.toString());
                    GeneralUtility.logFlurry(getActivity(), "FeedsView_LikeFeed", null, FLMap);
                }

                @Override
                public void unLiked(LikeButton didunLikeButton) {
                    GeneralUtility.likeFeed(getActivity(), myProfile.getUserNo(), paramFeedNo);
                    getData();

                    Map<String, String> FLMap = new HashMap<String, String>();
                    FLMap.put("feedNo", paramFeedNo.toString());
                    GeneralUtility.logFlurry(getActivity(), "FeedsView_UnlikeFeed", null, FLMap);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so each created view holds at most one
        // receiver.
        if (completeUploadingFeed != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(completeUploadingFeed);
            completeUploadingFeed = null;
        }
        // The receiver that ends a post is gone, so a later view would keep the uploading row.
        isPosting = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the static instance pointer and the activity's reference to this fragment. The
        // cast assumes the host activity is a HomeActivity.
        sFragment = null;
        ((HomeActivity)getActivity()).feedsViewFragment = null;
        super.onDestroy();
    }
}
