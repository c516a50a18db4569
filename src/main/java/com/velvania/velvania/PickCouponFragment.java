/*
 * Shows one seller's coupons in a two-column grid, where tapping a coupon either opens it for
 * editing (mode 1) or marks it as the picked one (mode 2). The arguments stored by create are read
 * in onCreate. onCreateView builds the adapter and calls loadAllCoupons, which chooses between
 * showing coupons from ModelLab and fetching them from the server. A fetch stores the coupons in
 * ModelLab and then calls loadAllCoupons again. The local "FinishDeleteCoupon" broadcast and an OK
 * result from the edit screen both trigger a reload, and the host reads the choice through
 * getPickedCouponNo.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velvania.velvania.model.Coupon;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.network.GetCouponFromServerRequest;
import com.velvania.velvania.model.network.GetCouponFromServerResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.Reachability;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PickCouponFragment extends Fragment {
    /**
     * Request code for the edit screen; onActivityResult reloads only when this code returns with
     * RESULT_OK.
     */
    public static final int EDITCOUPON = 2003;

    private RecyclerView recyclerView;
    private CouponAdapter couponAdapter;
    /**
     * Backs the adapter and is replaced as a whole by loadAllCoupons; getItemCount and bindData
     * read the field each time, so they always see the current list.
     */
    private List<Coupon> allCoupons;
    private TextView tipsDesc;
    private ConstraintLayout noDataView;
    private Reachability mReachability;
    Integer mode;
    Integer viewUserNo;
    Integer viewSellerNo;
    Coupon pickedCoupon;
    /**
     * Index in allCoupons of the coupon given at creation, or -1 while no match has been found.
     */
    Integer selectedIndex = -1;
    ModelLab modelLab;
    MyProfile myProfile;
    /**
     * True when the viewed user is the signed-in user or one that myProfile can sudo to; such
     * users see local coupons first.
     */
    Boolean itsMeGroup;
    UserProfile userProfile;
    Seller seller = null;
    /**
     * Set only after a successful server reply with at least one coupon; it keeps loadAllCoupons
     * from fetching again and lets the no-data view appear for an empty list.
     */
    Boolean couponLoadedFromServer = false;
    Boolean editMode;
    /**
     * Coupon number marked in mode 2; 0 means nothing is picked.
     */
    private Integer pickedCouponNo = 0;
    private FinishDeleteCouponIntentReceiver finishDeleteCouponIntentReceiver;
    /**
     * Holds the server subscription so that onDestroyView can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The values are unboxed into int Bundle entries, so a null argument throws. A viewUserNo of 0
     * makes onCreate view the signed-in user's own coupons.
     */
    public static PickCouponFragment create(Integer aMode, Integer aViewUserNo, Integer aViewSellerNo,
                                            Integer aPickedCouponNo) {
        PickCouponFragment fragment = new PickCouponFragment();
        Bundle args = new Bundle();
        args.putInt("mode", aMode);
        args.putInt("viewUserNo", aViewUserNo);
        args.putInt("viewSellerNo", aViewSellerNo);
        args.putInt("pickedCouponNo", aPickedCouponNo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so deletions are heard for the fragment's
        // whole life, including while its view is destroyed.
        LocalBroadcastManager mLocalBroadcastManager =
                LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FinishDeleteCoupon");
        finishDeleteCouponIntentReceiver = new FinishDeleteCouponIntentReceiver();
        mLocalBroadcastManager.registerReceiver(finishDeleteCouponIntentReceiver, intentFilter);

        userProfile = UserProfile.get(getActivity());
        modelLab = ModelLab.get(getActivity());
        mode = getArguments().getInt("mode");
        viewUserNo = getArguments().getInt("viewUserNo");
        viewSellerNo = getArguments().getInt("viewSellerNo");

        pickedCouponNo = getArguments().getInt("pickedCouponNo");
        // 0 means no preselected coupon; any other number is looked up in the local model.
        if (pickedCouponNo != 0) {
            pickedCoupon = modelLab.getCouponByCouponNo(pickedCouponNo);
        } else {
            pickedCoupon = null;
        }

        // When viewUserNo is 0, both numbers are replaced by the signed-in user's own, so any
        // viewSellerNo passed in is ignored.
        if (viewUserNo == 0) {
            viewUserNo = userProfile.getUserNo();
            viewSellerNo = modelLab.getMyInfo().getSellerNo();
        }
        couponLoadedFromServer = false;
        editMode = false;
        mReachability = Reachability.get(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pickcoupons, container, false);
        recyclerView = view.findViewById(R.id.coupons_recycler_view);
        // Two columns per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);

        noDataView = view.findViewById(R.id.noDataView);
        tipsDesc = view.findViewById(R.id.tipsDesc);

        couponAdapter = new CouponAdapter();
        recyclerView.setAdapter(couponAdapter);

        // Starts empty so that getItemCount works before loadAllCoupons fills the list.
        allCoupons = new ArrayList<>();
        loadAllCoupons();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels a request still in flight, so its callbacks will not set text or visibility on
        // views that no longer exist.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(finishDeleteCouponIntentReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDITCOUPON) {
            if (resultCode == Activity.RESULT_OK) {
                loadAllCoupons();
            }
        }
    }

    private void loadAllCoupons() {
        // Refreshed on every load; getCouponFromServer reads myProfile, so this must run before
        // any fetch.
        myProfile = modelLab.getMyProfileByUserNo(userProfile.getUserNo());
        if (viewUserNo.equals(userProfile.getUserNo())
                || modelLab.canSudoTo(myProfile, viewUserNo)) {
            itsMeGroup = true;
        } else {
            itsMeGroup = false;
        }

        // Another user's coupons are fetched first. A successful fetch sets couponLoadedFromServer
        // and calls back here, and that call takes the local branch.
        if (!itsMeGroup && !couponLoadedFromServer) {
            getCouponFromServer();
        } else {
            allCoupons = modelLab.getMyCoupons(viewSellerNo);
            if (pickedCoupon != null) {
                // Example: if the picked coupon number sits at index 2, selectedIndex becomes 2;
                // if it is absent, the earlier value stays.
                for (int i = 0; i < allCoupons.size(); i++) {
                    Coupon coupon = allCoupons.get(i);
                    if (pickedCoupon.getCouponNo().equals(coupon.getCouponNo())) {
                        selectedIndex = i;
                        break;
                    }
                }
            }

            couponAdapter.notifyDataSetChanged();
            // Before any server load an empty list leaves the no-data view as it is, because a
            // fetch may still fill the list.
            if (allCoupons.size() > 0) {
                noDataView.setVisibility(View.INVISIBLE);
            } else {
                if (couponLoadedFromServer) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }

            // The seller is looked up once and reused on later reloads.
            if (seller == null) {
                seller = modelLab.getSellerBySellerNo(viewSellerNo);
            }

            // A non-empty coupon list on the seller starts one server fetch even for the own
            // group, so local data is shown first and then refreshed.
            if (seller.getCoupons() != null && seller.getCoupons().length() > 0) {
                if (!couponLoadedFromServer) {
                    getCouponFromServer();
                }
            }
        }
    }

    /********************
     * Load coupons for seller from server.
     * ******************/
    private void getCouponFromServer() {
        // Without a connection nothing is requested and no message is shown.
        if (mReachability.isConnected()) {
            // belongsTo stays 0 when myProfile's user number equals the signed-in user; otherwise
            // it carries the signed-in user's number.
            Integer belongsTo = 0;
            if (!userProfile.getUserNo().equals(myProfile.getUserNo())) {
                belongsTo = userProfile.getUserNo();
            }
            GetCouponFromServerRequest getCouponFromServerRequest = new GetCouponFromServerRequest(
                    userProfile.getUserNo(), userProfile.getAccessToken(), viewSellerNo, belongsTo);

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            // A lenient Gson and the RxJava2 adapter are built on every call, so NetworkService
            // methods can return Observables.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            NetworkService networkService = retrofit.create(NetworkService.class);

            Observable<GetCouponFromServerResponse> getCouponObservable = networkService.getCouponsFromServer(getCouponFromServerRequest);
            // The request runs on the io scheduler with RetryWithDelay(5, 2000). Results arrive on
            // the main thread because the handlers change views.
            getCouponObservable.retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GetCouponFromServerResponse>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(GetCouponFromServerResponse value) {
                            // A success with no coupons changes nothing: the flag stays false, no
                            // message appears, and a later load may fetch again.
                            if (value.success == 1) {
                                if (value.coupons != null && value.coupons.size() > 0) {
                                    for (int i = 0; i < value.coupons.size(); i++) {
                                        JsonObject jsonObject = value.coupons.get(i).getAsJsonObject();
                                        Coupon coupon = modelLab.parseCouponJsonToCouponDB(jsonObject);
                                        modelLab.addOrUpdateCoupon(coupon);
                                    }
                                    // The flag is set before the recursive call so that the call
                                    // shows local data instead of fetching again.
                                    couponLoadedFromServer = true;
                                    loadAllCoupons();
                                }
                            } else {
                                String tempMsg;
                                // Two known error codes get their own message, and any other code
                                // gets the generic request error.
                                if (value.error.equals("Invalid_Input")) {
                                    tempMsg = getResources().getString(R.string.Coupon_Invalid_Input);
                                } else if (value.error.equals("Not_Authorized")) {
                                    tempMsg = getResources().getString(R.string.Coupon_Not_Authorized);
                                } else {
                                    tempMsg = getResources().getString(R.string.Coupon_RequestError);
                                }
                                tipsDesc.setText(tempMsg);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached after the retry handling gives up or on any other stream
                            // error; it shows the generic message in the no-data view.
                            tipsDesc.setText(getResources().getString(R.string.Coupon_RequestError));
                            noDataView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    public class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_pickcoupon_coupon, parent, false);
            return new CouponViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((CouponViewHolder)holder).bindData(position);
            // Marks the bound holder as not recyclable, so RecyclerView does not reuse it for
            // another position.
            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            return allCoupons.size();
        }

        public class CouponViewHolder extends RecyclerView.ViewHolder {
            /**
             * Position from the last bindData call; the click listener uses it to find its coupon.
             */
            int holderIndex;
            private TextView couponName;
            private ImageView couponPhoto;
            private ConstraintLayout selectedLayout;

            public CouponViewHolder(@NonNull View itemView) {
                super(itemView);

                couponName = itemView.findViewById(R.id.couponName);
                couponPhoto = itemView.findViewById(R.id.couponPhoto);
                selectedLayout = itemView.findViewById(R.id.selectedLayout);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 1 opens the coupon with EDITCOUPON so that an OK result reloads the
                        // list. Mode 2 records the pick and rebinds every row, leaving only one
                        // overlay visible. Other modes do nothing.
                        Coupon coupon = allCoupons.get(holderIndex);
                        if (mode == 1) {
                            Intent i = CouponViewActivity.newIntent(getActivity(),
                                    coupon.getCouponNo());
                            startActivityForResult(i, EDITCOUPON);
                        } else if (mode == 2) {
                            pickedCouponNo = coupon.getCouponNo();
                            couponAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            public void bindData(int index) {
                holderIndex = index;

                Coupon coupon = allCoupons.get(index);

                String title = coupon.getTitle();
                couponName.setText(GeneralUtility.getContentWithPreferredLang(title, getActivity()));

                // Load coupon pic from server.
                String picUrl = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=coupon/getCPic&cNo="
                        + coupon.getCouponNo().toString();
                GeneralUtility.setPhotoToImageView(getActivity(), couponPhoto,
                        picUrl, coupon.getPic(), true);

                // The overlay is set only in mode 2; in other modes it keeps its layout default.
                if (mode == 2) {
                    if (coupon.getCouponNo().equals(pickedCouponNo)) {
                        selectedLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectedLayout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Reloads from the local model after a deletion; couponLoadedFromServer is not reset, so no
     * new fetch is forced.
     */
    class FinishDeleteCouponIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAllCoupons();
        }
    }

    /**
     * Returns 0 when nothing is picked; otherwise the number given at creation or the coupon last
     * tapped in mode 2.
     */
    public Integer getPickedCouponNo() {
        return pickedCouponNo;
    }
}
