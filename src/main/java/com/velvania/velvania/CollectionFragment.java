/*
 * Shows one type of the user's saved collections in a swipeable list, reading them from the local
 * ModelLab store by the type passed in the arguments bundle. onCreateView builds the RecyclerView
 * and then calls loadCollections. That method refills the collections field, which the adapter
 * reads on every bind, and switches between the list and a tip panel. A tap on a row opens a trip
 * or a place detail screen. A swipe shows a delete action that asks for confirmation, may call the
 * server, and removes the collection locally once the server answers or fails. A local
 * "UpdateCollection" broadcast (type 3 only) and any RESULT_OK activity result both trigger
 * another reload.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.networkservice.NetworkService;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Build instances through create so the arguments bundle holds the type. onCreate reads it with
 * getArguments().getInt, and getArguments returns null when setArguments was never called.
 */
public class CollectionFragment extends Fragment {

    /**
     * Bundle key under which create stores the type and onCreate reads it back.
     */
    private static String COLLECTIONTYPE = "collectionType";
    private static String TAG = "CollectionFragment";

    /**
     * This static field is shared by every instance. The last instance through onCreate sets it,
     * and destroying any instance clears it for all.
     */
    private static Fragment sFragment;
    /**
     * Passed to GeneralUtility.showTrip when a trip row is tapped. It is set only through
     * setParentFragment and cleared in onDestroy.
     */
    private Fragment parentFragment;

    /**
     * Unboxed in every comparison, so it must be set in onCreate before the receiver or any view
     * uses it. Types 2 and 3 get their own tip texts and tap handling. Any other value keeps the
     * layout's tip texts, and a row tap does nothing.
     */
    private Integer collectionType;

    private ModelLab mModelLab;
    private UserProfile mUserProfile;

    private RecyclerView mRecyclerView;
    private CollectionAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ConstraintLayout tipConstraint;
    private TextView tipsTitle;
    private TextView tipsDesc;

    /**
     * Starts as an empty list so getItemCount works before the first load. loadCollections swaps
     * in a new list rather than editing this one, and both holderIndex lookups and the item count
     * go through this field.
     */
    private List<Collections> collections;

    /**
     * Shared by every row's tap and delete listeners. A click within 1000 ms of the last accepted
     * one, on any row, is dropped.
     */
    private long mLastClickTime = 0;

    private NewCollectionIntentReceiver newCollectionIntentReceiver;

    /**
     * Registered in onCreate for the "UpdateCollection" local broadcast. Only a fragment of type 3
     * reloads when it arrives.
     */
    class NewCollectionIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(collectionType == 3) {
                loadCollections();
            }
        }
    }

    /**
     * Stores the type in the arguments bundle, the only place onCreate looks for it.
     */
    public static CollectionFragment create(Integer collectionType) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        args.putInt(COLLECTIONTYPE, collectionType);
        fragment.setArguments(args);

        return fragment;
    }

    public CollectionFragment() {
        collections = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sFragment = this;
        collectionType = getArguments().getInt(COLLECTIONTYPE);

        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());

        newCollectionIntentReceiver = new NewCollectionIntentReceiver();
        // Registered against the activity's LocalBroadcastManager and unregistered in onDestroy.
        // Without the unregister, the receiver would keep a reference to this fragment after it is
        // gone.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newCollectionIntentReceiver, new IntentFilter("UpdateCollection"));
    }

    /**
     * The tab fragment calls this only for the trip and place fragments, so for other types
     * parentFragment stays null.
     */
    public void setParentFragment(Fragment fragment){
        parentFragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collection,
                container, false);

        GeneralUtility.logFlurry(getActivity(), "Collection_Enter", null, null);
        tipConstraint = v.findViewById(R.id.tipConstraint);
        tipsTitle = v.findViewById(R.id.tipsTitle);
        tipsDesc = v.findViewById(R.id.tipsDesc);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.collection_recycler_view);
        // Tells the RecyclerView that content changes do not resize the view itself, so
        // notifyDataSetChanged does not force a full re-measure of it.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CollectionAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Must come after the tip views, the RecyclerView and the adapter are set, because
        // loadCollections changes their visibility and texts.
        loadCollections();

        return v;
    }

    @Override
    public void onDestroy(){
        GeneralUtility.logFlurry(getActivity(), "Collection_Exit", null, null);

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newCollectionIntentReceiver);
        sFragment = null;
        parentFragment = null;
        super.onDestroy();
    }

    /**
     * Reads the collections of this type from ModelLab and shows either the list or the tip panel.
     * Example: type 3 with zero stored collections makes the list invisible and fills the tip with
     * the spot title and attraction instruction. With one or more collections, the tip is hidden
     * and the adapter is told to rebind.
     */
    public void loadCollections(){

        collections = mModelLab.getMyCollectionsForType(collectionType);

        if(collections.size() > 0 && mAdapter != null) {
            tipConstraint.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Both branches notify the adapter so its count follows the new list, including a drop
            // to zero after the last delete.
            mAdapter.notifyDataSetChanged();
        } else {
            tipConstraint.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            // 2 = trip collections, 3 = place collections
            switch (collectionType) {
                case 2: {
                    tipsTitle.setText(getResources().getString(R.string.COLLECTION_TIPTITLETRIP));
                    tipsDesc.setText(getResources().getString(R.string.Collection_Itinerary_Instruction));
                    break;
                }
                case 3: {
                    tipsTitle.setText(getResources().getString(R.string.COLLECTION_TIPTITLESPOT));
                    tipsDesc.setText(getResources().getString(R.string.Collection_Attraction_Instruction));
                    break;
                }
            }
        }
    }

    /**
     * Logs a delete event with the collection number, then removes the collection. A negative
     * collection number skips the server and goes straight to local removal. Otherwise the server
     * delete runs first.
     */
    private void deleteCollection(final Collections collection) {

        Map<String, String> logDic = new HashMap<String, String>();
        logDic.put("CollectioNo", collection.getCollectionNo().toString());
        GeneralUtility.logFlurry(getActivity(), "Collection_Delete", null, logDic);

        if(collection.getCollectionNo() < 0) {
            removeCollectionAndReload(collection);
        } else {

            GeneralRequest request = new GeneralRequest(mUserProfile.getUserNo(), mUserProfile.getDigest());
            // A lenient Gson and a new Retrofit client are built for each delete request, using
            // the server URL from BuildConfig.
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            NetworkService service = retrofit.create(NetworkService.class);

            // The request runs on the io scheduler and its callbacks on the main thread, since
            // they touch views. retryWhen resubscribes through RetryWithDelay with the arguments 5
            // and 2000 before onError is reached.
            service.deleteCollection(mUserProfile.getUserNo(), collection.getCollectionNo(), request)
                    .retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GeneralResponse>() {
                        // The Disposable is not kept, so leaving the screen does not cancel the
                        // request. The isAdded check in removeCollectionAndReload covers a late
                        // answer.
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(GeneralResponse response) {
                            String success = response.success;
                            String error = response.error;

                            // Local removal happens whatever success or error the response
                            // carries.
                            removeCollectionAndReload(collection);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error that outlasts the retries also removes the collection
                            // locally, so it leaves the list whether or not the server delete went
                            // through.
                            removeCollectionAndReload(collection);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Deletes from ModelLab before the isAdded check, so the local store is updated even when the
     * answer arrives after the fragment has left. Only the notification and the reload need an
     * attached fragment.
     */
    private void removeCollectionAndReload(Collections collection){

        mModelLab.deleteCollection(collection);
        // The answer can come after the screen has closed; the list is then gone.
        if (!isAdded()) {
            return;
        }

        GeneralUtility.displaySimpleNotification(getActivity(), R.string.COLLECTION_DeleteCollection, R.drawable.tripwall_delete);

        loadCollections();
    }


    /**
     * Row taps on place collections start their detail screen with request code 1002. This method
     * ignores the request code and reloads on any RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            loadCollections();
        }
    }

    /**
     * Draws one row per entry in the fragment's collections field. The field is read again on each
     * count and bind, so a list swapped in by loadCollections takes effect at the next
     * notifyDataSetChanged.
     */
    public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            SwipeLayout swipeLayout;
            private TextView deleteCollection;
            private LinearLayout bottomMenu;
            private TextView collectionTitle;
            private TextView collectionDesc;

            /**
             * Adapter position recorded in bindData. The tap, delete and confirm handlers look the
             * collection up by this index when they fire, not when they are created.
             */
            private Integer holderIndex;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                collectionTitle = (TextView) itemView.findViewById(R.id.collectionTitle);
                collectionDesc = (TextView) itemView.findViewById(R.id.collectionDesc);

                itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Debounce: a tap less than 1000 ms after the last accepted click on any
                        // row is ignored.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        // A row whose swipe menu is open or half open does not navigate. A tap
                        // then acts only on the swipe layout.
                        if(swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
                            Collections collectionToDisplay = collections.get(holderIndex);

                            if(collectionType == 2) {
                                // A missing trip number or a trip number of 0 makes the tap do
                                // nothing.
                                if (collectionToDisplay.getTripNo() != null && collectionToDisplay.getTripNo() != 0) {
                                    GeneralUtility.showTrip(getActivity(), parentFragment, collectionToDisplay.getTripNo());
                                    GeneralUtility.logFlurry(getActivity(), "Collection_ShowTrip", collectionToDisplay.getTripNo(), null);
                                }
                            } else if (collectionType == 3) {
                                // The collection number is passed as a string.
                                // startActivityForResult with 1002 lets onActivityResult reload
                                // the list when the detail screen returns RESULT_OK.
                                Intent i = PlaceDetailActivity.newIntent(getActivity(), ModelConstants.SourceView_Collection, ModelConstants.PlaceType_CollectionPlace, collectionToDisplay.getCollectionNo().toString(), null);
                                startActivityForResult(i, 1002);

                                Map<String, String> logDic = new HashMap<String, String>();
                                logDic.put("CollectioNo", collectionToDisplay.getCollectionNo().toString());
                                GeneralUtility.logFlurry(getActivity(), "Collection_ShowPlace", null, logDic);
                            }
                        }
                    }
                });

                bottomMenu = (LinearLayout) itemView.findViewById(R.id.bottom_menu);

                deleteCollection = (TextView) itemView.findViewById(R.id.deleteCollection);
                deleteCollection.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                        // The confirmation message is formatted with the row's title, read by
                        // holderIndex when the delete button is pressed.
                        alertDialogBuilder.setMessage(getResources().getString(R.string.COLLECTION_ConfirmDeleteCollection, collections.get(holderIndex).getTitle())).setTitle(null);

                        alertDialogBuilder.setPositiveButton(R.string.OK,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The collection is looked up again by holderIndex when OK
                                        // is pressed, so the index must still match the list at
                                        // that moment.
                                        deleteCollection(collections.get(holderIndex));
                                    }
                                });
                        alertDialogBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        AlertDialog alert2 = alertDialogBuilder.create();
                        alert2.show();
                    }
                });

                swipeLayout = (SwipeLayout)itemView.findViewById(R.id.swipeLayout);
                // PullOut slides the bottom menu in from the right edge as the row is dragged.
                // That menu holds the delete button.
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_menu));
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, null);

                // Every callback only writes a debug log; swiping changes no state here.
                swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                        LogUtils.debug(TAG, "onStartOpen");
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
             * Builds the second line from the region, the country's display name and the
             * description. A region is shown only when a country name is present. Example: region
             * "North", country code "FR" and description "Old town" give "North, France\nOld town"
             * in an English default locale. With no country, only the description is shown.
             */
            public void bindData(int i) {

                holderIndex = i;

                Collections collection = collections.get(i);
                collectionTitle.setText(collection.getTitle());
                String countryName = null;
                if(collection.getCountry() != null) {
                    // A Locale with an empty language and the stored country code.
                    // getDisplayCountry returns that country's name in the device's default
                    // locale.
                    Locale obj = new Locale("", collection.getCountry());
                    countryName = obj.getDisplayCountry();
                }

                String desc = "";
                if(collection.getRegion() != null && !collection.getRegion().equals("") && collection.getDesc() != null && !collection.getDesc().equals("")  && countryName != null && !countryName.equals("") ){
                    desc = collection.getRegion() + ", " + countryName + "\n" + collection.getDesc();
                } else if(collection.getRegion() != null && !collection.getRegion().equals("") && countryName != null && !countryName.equals("")){
                    desc = collection.getRegion() + ", " + countryName;
                } else if(collection.getDesc() != null && !collection.getDesc().equals("") && countryName != null && !countryName.equals("")){
                    desc = countryName + "\n" + collection.getDesc();
                } else if(countryName != null && !countryName.equals("")){
                    desc = countryName;
                } else if(collection.getDesc() != null && !collection.getDesc().equals("")){
                    desc = collection.getDesc();
                }

                collectionDesc.setText(desc);
            }
        }

        @Override
        public CollectionAdapter.CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, since the RecyclerView adds the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_collection, parent, false);
            CollectionAdapter.CollectionViewHolder vh = new CollectionAdapter.CollectionViewHolder(v);

            return vh;
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates CollectionViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((CollectionViewHolder)holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            // Counts the current collections field, which starts as an empty list, so this never
            // reads null.
            return collections.size();
        }
    }
}
