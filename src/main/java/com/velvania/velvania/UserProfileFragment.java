/*
 * Shows one user's profile as a single RecyclerView list. The signed-in user's own profile is
 * built from local storage. Any other user is fetched from the server, either by number or by the
 * stored fbId of a matching Friends row. The loaded data fills shared fields: userType, the trip
 * lists, photos, coupons and moTrips. UserProfileAdapter reads these fields to choose row types,
 * count rows and bind each holder, and reloadUserProfile refreshes the list after first saving and
 * uploading any newly picked photo. Friend, follow, coupon, trip and photo actions write to
 * ModelLab and queue server commands through ServerComm or ServerComm_Files, and a local broadcast
 * receiver applies photo upload results to the photo strip.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.Files;
import com.velvania.velvania.model.Friends;
import com.velvania.velvania.model.Msg;
import com.velvania.velvania.model.MyProfile;
import com.velvania.velvania.model.Seller;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.network.GeneralRequest;
import com.velvania.velvania.model.network.GeneralResponse;
import com.velvania.velvania.model.network.GetProfileAndTripsResponse;
import com.velvania.velvania.networkservice.NetworkService;
import com.velvania.velvania.networkservice.ServerComm;
import com.velvania.velvania.networkservice.ServerComm_Files;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.ReplyMsg;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lifecycle order matters here: onCreate reads the user number from the arguments, onCreateView
 * loads the data and attaches the adapter and the receiver, onDestroyView detaches the receiver,
 * and onDestroy clears mFragment.
 */
public class UserProfileFragment extends Fragment {
    private static String TAG = "UserProfileFragment";

    /**
     * Registered in onCreateView and unregistered in onDestroyView; it delivers photo upload
     * results broadcast under the ServerCommFilesNotifyUI action while the view exists.
     */
    private DisplayResultFromServerComm displayResultFromServerComm;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private UserProfileAdapter mAdapter;

    /**
     * The profile owner's number, read from the arguments in onCreate. It is compared with
     * mUserProfile.getUserNo() throughout to choose own-profile or other-profile behaviour, so it
     * must be set before onCreateView runs.
     */
    private Integer userNo;
    /**
     * The trip lists are replaced as a whole rather than changed in place, and the adapter derives
     * row positions from their sizes, so every reassignment has to be followed by
     * notifyDataSetChanged or row lookups can go out of range.
     */
    private List<Trips> doneTrips = new ArrayList<>();
    private List<Trips> inPlanTrips = new ArrayList<>();
    /**
     * Filled only for userType 3, and only that type counts and binds an article section.
     */
    private List<Trips> articles = new ArrayList<>();
    private String selfIntro;
    /**
     * Last coupon list parsed from the seller's JSON string; getItemViewType and
     * CouponsViewHolder.bindData each overwrite it when they parse.
     */
    private JSONArray coupons;
    /**
     * Last trip list parsed from the seller; the see-all and add buttons pass it to
     * PickTripsActivity as JSON text and substitute an empty array when nothing has been parsed
     * yet.
     */
    private JSONArray moTrips;
    /**
     * Photo entries for the photo strip, each an object with "no" and "pic". addPhotosToServer
     * prepends to it, the upload receiver rewrites or removes entries, and PhotosAdapter reads at
     * most the first 5.
     */
    private JSONArray photos;
    /**
     * Selects the row layout: getItemCount and getItemViewType branch on 1, 2, 3, 5 and 6, and any
     * other value, including the default 0, gives an empty list.
     */
    private int userType;
    /**
     * Written by TripViewHolder each time it checks a friends-only trip on another user's page.
     */
    private boolean isFriend = false;
    /**
     * This class only reads the two flags and two URIs below. When a flag is set,
     * reloadUserProfile and the header bind decode the picked image from its URI instead of the
     * saved file.
     */
    public boolean newUserPhoto = false;
    public boolean newCoverPhoto = false;
    public Uri newUserPhotoUri;
    public Uri newCoverPhotoUri;
    /**
     * Chooses the branch in reloadUserProfile and is compared with equals against the PHOTOTYPE
     * constants. It keeps its value until the next assignment; the name and trip-style results set
     * it to PHOTOTYPE_NONE before reloading.
     */
    public Integer changePhotoType;
    public static Integer PHOTOTYPE_NONE = 0;
    public static Integer PHOTOTYPE_USER = 1;
    public static Integer PHOTOTYPE_COVER = 2;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the literal
     * codes 1, 2 and 3 used by the coupon and trip pickers share the same method.
     */
    public final static int CHANGENAME = 2001;
    public final static int SELECTTRIPSTYLE = 2002;
    public final static int CREATECOUPON = 2003;
    public final static int VIEWCOUPON = 2004;
    public final static int PICK_IMAGE_MULTIPLE = 2005;
    /**
     * Argument key under which create stores the user number and onCreate reads it back.
     */
    public final static String USERNO = "userNo";

    public ModelLab mModelLab;
    public UserProfile mUserProfile;
    public MyProfile mMyProfile;
    public static Fragment mFragment;

    /**
     * Server response for another user's profile. It stays null on the own profile, and for
     * another user getItemCount returns 0 until it is set.
     */
    private GetProfileAndTripsResponse otherUserProfile = null;
    private ViewGroup container;

    /**
     * Elapsed-realtime time of the last accepted trip-row click. All trip rows share it, so the
     * 1000 ms debounce applies across rows, not per row.
     */
    private long mLastClickTime = 0;
    /**
     * Time the last upload-failure dialog was shown; null until the first failure, and used to
     * show at most one such dialog every 10 seconds.
     */
    private Date failedUploadLastShown = null;
    /**
     * Progress indicator for queryFriendProfile; each new call dismisses the previous one before
     * creating another, so only one is on screen.
     */
    private KProgressHUD hud;
    /**
     * Created in onCreateView and shared by every PhotosViewHolder, so each photo strip shows the
     * same photos array.
     */
    private PhotosAdapter photosAdapter;

    /**
     * Stores the number in the arguments bundle, which the platform keeps when it recreates the
     * fragment; onCreate expects these arguments, so the fragment should be built through this
     * method.
     */
    public static UserProfileFragment create(int userNo) {
        UserProfileFragment fragment = new UserProfileFragment();

        Bundle args = new Bundle();
        args.putInt(USERNO, userNo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field always points at the most recently created instance, and onDestroy
        // sets it back to null.
        UserProfileFragment.mFragment = this;
        this.userNo = getArguments().getInt(USERNO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_userprofile,container,false);
        this.container = container;
        // mModelLab, mUserProfile and mMyProfile must be set before loadPersonalProfile or
        // queryFriendProfile runs, since both read them.
        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());
        mMyProfile = mModelLab.getMyInfo();
        photosAdapter = new PhotosAdapter();
        Map<String, String> paramsFlurry = new HashMap<String,String>();
        paramsFlurry.put("userNo", userNo.toString());
        GeneralUtility.logFlurry(getActivity(), "UserProfile_Enter", null, paramsFlurry);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.userprofile_recycler_view);
        // The own profile loads synchronously from ModelLab. Another user's profile is requested
        // from the server, and its result is delivered on the main thread, so it cannot arrive
        // before this method has attached the adapter below.
        if (userNo.intValue() == mUserProfile.getUserNo().intValue()) {
            loadPersonalProfile();
        } else {
            queryFriendProfile();
        }
        mRecyclerView.hasFixedSize();

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter reads the fragment fields at layout time. For another user, getItemCount
        // stays 0 until the response sets otherUserProfile and reloadUserProfile notifies the
        // adapter.
        mAdapter = new UserProfileAdapter();
        mRecyclerView.setAdapter(mAdapter);

        displayResultFromServerComm = new DisplayResultFromServerComm();
        // Paired with the unregister call in onDestroyView; a broadcast received while the view
        // exists updates photos and refreshes the photo strip.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(displayResultFromServerComm, new IntentFilter("ServerCommFilesNotifyUI"));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver instance created in onCreateView, so a recreated view registers
        // a fresh one without leaving the old one attached.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(displayResultFromServerComm);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        GeneralUtility.logFlurry(getActivity(), "UserProfile_Exit", null, null);
        UserProfileFragment.mFragment = null;
        super.onDestroy();
    }

    /**
     * Loads another user's profile. A matching local Friends row supplies userType and selfIntro
     * at once. A server call then replaces them with the response, splits its trips, refreshes the
     * list and dismisses the progress indicator. Both request variants resubscribe on error
     * through RetryWithDelay(5, 2000), and onError only dismisses the indicator.
     */
    public void queryFriendProfile() {

        // The indicator is shown only while the fragment is attached, because getResources needs
        // an attached fragment.
        if (getActivity() != null && this.isAdded()) {
            if (this.hud != null) {
                this.hud.dismiss();
            }

            this.hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getResources().getString(R.string.Loading))
                    .setDimAmount(0.5f)
                    .show();
        }


        // Local friend data gives the type and introduction before the network answers; with no
        // row, both keep their previous values.
        Friends f = mModelLab.getFriendByFriendNo(this.userNo);
        if (f != null) {
            this.userType = f.getUserType();
            this.selfIntro = f.getSelfIntro();
        }

        // Lenient Gson accepts loosely formed JSON in the profile response.
        Gson gson = new GsonBuilder().setLenient().create();
        NetworkService service = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(NetworkService.class);

        // Every profile request carries the signed-in user's number and digest, not the viewed
        // user's.
        GeneralRequest gr = new GeneralRequest(mUserProfile.getUserNo(), mUserProfile.getDigest());
        // The fbId lookup is chosen only when a friend row exists and its fbId is neither null nor
        // empty; otherwise the request goes by userNo.
        if ((f != null) && (f.getFbId() != null) && (!f.getFbId().equals(""))) {
            service.getProfileAndTripsByFacebookId(f.getFbId(), gr)
                    .retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GetProfileAndTripsResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(GetProfileAndTripsResponse response) {
                            // Results can arrive after the fragment is detached; in that case the
                            // response is dropped and no field is changed.
                            if (getActivity() != null && UserProfileFragment.this.isAdded()) {
                                otherUserProfile = response;
                                userType = otherUserProfile.user.getUserType();
                                selfIntro = otherUserProfile.user.getSelfIntro();
                                // Trips are split only when the response has some. Otherwise
                                // doneTrips and inPlanTrips keep their previous contents, which
                                // are empty on a first load.
                                if ((otherUserProfile.trips != null) && (otherUserProfile.trips.size() > 0)) {
                                    doneTrips = GeneralUtility.getPastTrips(userType, otherUserProfile.trips);
                                    inPlanTrips = GeneralUtility.getUpComingTrips(userType, otherUserProfile.trips);
                                }

                                // Articles are extracted only for userType 3, the one type whose
                                // rows include an article section.
                                if (userType == 3) articles = GeneralUtility.getArticles(otherUserProfile.trips);

                                // Refreshes the list now that otherUserProfile is set, which
                                // raises getItemCount from 0 to the full count.
                                reloadUserProfile();

                                if (getActivity() != null && UserProfileFragment.this.isAdded()) {
                                    hud.dismiss();
                                }


                                //sync. Seller table
                                Seller snew = response.seller;
                                // Stores the response's seller locally. This branch passes it on
                                // as received, while the number-based branch below skips a null
                                // seller.
                                mModelLab.addOrUpdateSeller(snew);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getActivity() != null && UserProfileFragment.this.isAdded()) {
                                hud.dismiss();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            service.getProfileAndTrips(this.userNo, gr)
                    .retryWhen(new RetryWithDelay(5, 2000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GetProfileAndTripsResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(GetProfileAndTripsResponse response) {
                            if (getActivity() != null && UserProfileFragment.this.isAdded()) {
                                otherUserProfile = response;
                                userType = otherUserProfile.user.getUserType();
                                selfIntro = otherUserProfile.user.getSelfIntro();
                                if ((otherUserProfile.trips != null) && (otherUserProfile.trips.size() > 0)) {
                                    doneTrips = GeneralUtility.getPastTrips(userType, otherUserProfile.trips);
                                    inPlanTrips = GeneralUtility.getUpComingTrips(userType, otherUserProfile.trips);
                                }

                                if (userType == 3) articles = GeneralUtility.getArticles(otherUserProfile.trips);
                                reloadUserProfile();

                                if (getActivity() != null && UserProfileFragment.this.isAdded()) {
                                    hud.dismiss();
                                }

                                //update friends Photos after acquire info...
                                if ((otherUserProfile.user.getPhotos() != null) && (otherUserProfile.user.getPhotos().length() > 0)) {
                                    // Photo strip data comes from the user's JSON string. An
                                    // unparsable string leaves the earlier photos array in place,
                                    // and an empty parsed array does not trigger a refresh.
                                    try {
                                        photos = new JSONArray(otherUserProfile.user.getPhotos());
                                        if ((photos != null) && (photos.length() > 0)) {
                                            photosAdapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        //do nothing for json exception
                                    }
                                }

                                //sync. Seller table
                                Seller snew = response.seller;
                                if (snew != null) mModelLab.addOrUpdateSeller(snew);
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getActivity() != null && UserProfileFragment.this.isAdded()) {
                                hud.dismiss();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Refreshes the profile list. When changePhotoType names a photo kind and that kind's
     * new-photo flag is set, it first decodes the picked image, saves it as a JPEG in the velvania
     * folder, records the file name in mUserProfile and uploads it. The user photo is resized with
     * 300 by 300 and the cover with 1024 by 1024. A decode failure leaves the bitmap null, which
     * skips saving and upload but still refreshes the list.
     */
    public void reloadUserProfile() {
        if ((changePhotoType != null) && (changePhotoType.equals(PHOTOTYPE_USER))) { //change user photo
            //resize the photo for memory concern
            Bitmap bm = null;
            if (newUserPhoto) {
                try {

                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newUserPhotoUri);
                    bm = GeneralUtility.getResizedBitmap(bm, 300, 300);

                } catch (IOException e) {
                }
            }

            // Saving and upload run only with a decoded bitmap. The file name is the user id
            // followed by the current time in whole seconds, e.g. id "ab" at 1234567 ms gives
            // "ab1234.jpg", so two saves within one second write the same file.
            if (bm != null) {
                //save the photo in file
                String newImgFileName = mMyProfile.getUserId() + Long.toString(System.currentTimeMillis()/1000) + ".jpg";
                String path = getActivity().getFilesDir() + File.separator + "velvania" + File.separator + newImgFileName;
                File f = new File(path);

                File imgPathDir = new File(getActivity().getFilesDir() + File.separator + "velvania");
                // The velvania folder may not exist before the first save. The header bind reads
                // photos back from this same folder.
                if (!imgPathDir.exists()) imgPathDir.mkdirs();

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                    // Set only after the file was written and closed. If writing throws, the
                    // stored name stays as before, yet the upload below still runs with the file
                    // path and the old stored name.
                    mUserProfile.setUserPhoto(newImgFileName);
                } catch (IOException e) {
                }

                Gson gson = new GsonBuilder().setLenient().create();
                // Uploads use 180-second read and connect timeouts and only MODERN_TLS connection
                // specs.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                        .readTimeout(180, TimeUnit.SECONDS)
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .build();

                // StringConverterFactory is added before the Gson converter, so Retrofit offers
                // each type to it first and falls back to Gson.
                NetworkService service = new Retrofit.Builder()
                        .baseUrl(BuildConfig.SERVER_URL)
                        .addConverterFactory(StringConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(client)
                        .build()
                        .create(NetworkService.class);

                // The multipart part is named "Photo" with the file name "usericon.jpg";
                // updateUserPhoto also receives the stored file name from mUserProfile as a
                // separate argument.
                MultipartBody.Part body = MultipartBody.Part.createFormData("Photo", "usericon.jpg", RequestBody.create(MediaType.parse("image/*"), f));
                service.updateUserPhoto(mUserProfile.getUserNo(), mUserProfile.getDigest(), mUserProfile.getUserPhoto(),  body)
                        .retryWhen(new RetryWithDelay(5, 2000))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeneralResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(GeneralResponse value) {
                                String m = value.success;
                                String e= value.error;
                                // Records the success event whatever the response's success and
                                // error fields contain; onError records nothing.
                                GeneralUtility.logFlurry(getActivity(), "UserProfile_UpdateUserPhoto_Success", null, null);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        } else if ((changePhotoType != null) && (changePhotoType.equals(PHOTOTYPE_COVER))) { //change cover photo
            //resize the photo for memory concern
            Bitmap bm = null;
            if (newCoverPhoto) {

                try {
                    bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newCoverPhotoUri);
                    bm = GeneralUtility.getResizedBitmap(bm, 1024, 1024);

                } catch (IOException e) {
                }
            }

            // Same naming scheme, folder and save steps as the user photo, but mUserProfile
            // records the name as the cover photo.
            if (bm != null) {
                //save the photo in file
                String newImgFileName = mMyProfile.getUserId() + Long.toString(System.currentTimeMillis()/1000) + ".jpg";
                String path = getActivity().getFilesDir() + File.separator + "velvania" + File.separator + newImgFileName;
                File f = new File(path);

                File imgPathDir = new File(getActivity().getFilesDir() + File.separator + "velvania");
                if (!imgPathDir.exists()) imgPathDir.mkdirs();

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();

                    mUserProfile.setCoverPhoto(newImgFileName);
                } catch (IOException e) {
                }

                Gson gson = new GsonBuilder().setLenient().create();
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS))
                        .readTimeout(180, TimeUnit.SECONDS)
                        .connectTimeout(180, TimeUnit.SECONDS)
                        .build();

                NetworkService service = new Retrofit.Builder()
                        .baseUrl(BuildConfig.SERVER_URL)
                        .addConverterFactory(StringConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(client)
                        .build()
                        .create(NetworkService.class);

                MultipartBody.Part body = MultipartBody.Part.createFormData("Photo", "usericon.jpg", RequestBody.create(MediaType.parse("image/*"), f));
                // Unlike the user-photo upload, no stored file name is passed alongside the
                // multipart part.
                service.updateCoverPhoto(mUserProfile.getUserNo(), mUserProfile.getDigest(), body)
                        .retryWhen(new RetryWithDelay(5, 2000))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<GeneralResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(GeneralResponse value) {
                                String m = value.success;
                                String e= value.error;
                                GeneralUtility.logFlurry(getActivity(), "UserProfile_UpdateCoverPhoto_Success", null, null);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }

        // Runs on every call, including when no photo branch matched, so every caller gets a full
        // rebind of all rows.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the trip lists from ModelLab and takes userType from the stored profile only when it
     * is non-null and non-zero. Otherwise userType keeps its prior value, 0 on a fresh fragment,
     * which makes getItemCount return 0.
     */
    private void loadPersonalProfile() {
        LogUtils.debug(TAG, "loadPersonalProfile()");
        doneTrips = mModelLab.getMyPastTrips();
        inPlanTrips = mModelLab.getMyUpcomingTrips();
        if ((mMyProfile.getUserType() != null) && (mMyProfile.getUserType().intValue() != 0)) {
            userType = mMyProfile.getUserType();
        }
        if (userNo.intValue() == mMyProfile.getUserNo().intValue()) {
            mModelLab.getSellerBySellerUserNo(userNo);
        }
    }

    /**
     * Whether this profile's user is in the signed-in user's friends list. The list holds user
     * numbers separated by semicolons. Empty pieces from leading, trailing or doubled separators
     * are skipped, so "12;;34;" yields 12 and 34. A non-numeric piece throws
     * NumberFormatException.
     */
    private boolean isFriendOfSignedInUser() {
        String friendsstr = mMyProfile.getFriends();
        if (friendsstr == null) return false;
        for (String s : friendsstr.split(";")) {
            if (s.equals("")) continue;
            if (Integer.parseInt(s) == userNo.intValue()) return true;
        }
        return false;
    }

    /**
     * Builds the profile list from the fragment fields. getItemCount and getItemViewType compute
     * the layout from userType and the list sizes, and onCreateViewHolder inflates the matching
     * layout. onBindViewHolder repeats the same position arithmetic to pick the header text or
     * trip, so any change to section order must be made in all three methods.
     */
    public class UserProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View-type values returned by getItemViewType and switched on in onCreateViewHolder; the
         * coupon and trip types carry slot counts of 0, 2 or 4, which are passed to their holders.
         */
        public static final int headerCell = 1;
        public static final int userProfileCell = 2;
        public static final int hostProfileCell = 3;
        public static final int tripStyleCell = 4;
        public static final int statsCell = 5;
        public static final int tripCell = 6;
        public static final int photosCell = 7;
        public static final int couponsCell0 = 8;
        public static final int couponsCell2 = 9;
        public static final int bizopCell = 10;
        public static final int motripsCell0 = 11;
        public static final int motripsCell2 = 12;
        public static final int motripsCell4 = 13;

        //View Holder for Header
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView headerTitle;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
            }

            public void bindData(String content) {
                headerTitle.setText(content);
            }
        }

        //View Holder for User Profile
        public class UserProfileViewHolder extends RecyclerView.ViewHolder {
            private ImageView isFriendCheck;
            private ImageView friendButton;
            private ImageView followButton;
            private ImageView isFollowingCheck;
            private ImageView messageButton;
            private ImageView coverPhoto;
            private ImageView userPhoto;
            private TextView userName;
            private ConstraintLayout selfProfileView;
            private ConstraintLayout othersProfileView;
            private ImageView changeNameIndicator;

            public UserProfileViewHolder(View itemView) {
                super(itemView);
                coverPhoto = itemView.findViewById(R.id.coverPhoto);
                userPhoto = itemView.findViewById(R.id.userPhoto);
                selfProfileView = itemView.findViewById(R.id.selfProfileView);
                othersProfileView = itemView.findViewById(R.id.othersProfileView);
                friendButton = itemView.findViewById(R.id.friendButton);
                isFriendCheck = itemView.findViewById(R.id.isFriendCheck);
                followButton = itemView.findViewById(R.id.followButton);
                isFollowingCheck = itemView.findViewById(R.id.isFollowingCheck);
                messageButton = itemView.findViewById(R.id.messageButton);
                userName = itemView.findViewById(R.id.userName);
                changeNameIndicator = itemView.findViewById(R.id.changeNameIndicator);
            }

            /**
             * Binds the top row. For another user it shows the friend, follow and message controls
             * with that user's name and photos. For the own profile it shows the editable name and
             * the stored or newly picked photos, with handlers that open the name editor or the
             * image chooser. On another user's page otherUserProfile is non-null here, because
             * getItemCount returns 0 until it has been set.
             */
            public void  bindData() {
                if (userNo.intValue() != mUserProfile.getUserNo().intValue()) {
                    //other's profile
                    selfProfileView.setVisibility(View.INVISIBLE);
                    othersProfileView.setVisibility(View.VISIBLE);

                    //user name
                    changeNameIndicator.setVisibility(View.INVISIBLE);

                    //check is friend
                    boolean isMyFriend = isFriendOfSignedInUser();
                    // Reads the friends string from mMyProfile, which the remove and follow
                    // actions reload through getMyInfo before rebinding, so the check mark follows
                    // the latest stored state.
                    if (isMyFriend) {
                        isFriendCheck.setVisibility(View.VISIBLE);
                    } else {
                        isFriendCheck.setVisibility(View.INVISIBLE);
                    }

                    // The listener captures the state at bind time. After a change,
                    // reloadUserProfile rebinds and installs a new listener with the new state.
                    final boolean isMyFriendF = isMyFriend;
                    friendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isMyFriendF) {
                                //Remove
                                new androidx.appcompat.app.AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert)
                                        .setTitle("")
                                        .setMessage(getResources().getString(R.string.FriendViewController_AskDeleteFriend, otherUserProfile.user.getName()))
                                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Map<String, String> paramsFlurry = new HashMap<String,String>();
                                                paramsFlurry.put("FNo", userNo.toString());
                                                GeneralUtility.logFlurry(getActivity(), "UserProfile_RemoveFriend", null, paramsFlurry);

                                                //update UserProfile's toDo and DB content..
                                                String toDo = mUserProfile.getModifyingFriends();
                                                // Appends the removed friend's number to the
                                                // comma-separated modifying-friends list: "" becomes
                                                // "42", and "17" becomes "17,42".
                                                if (toDo.length() > 0) {
                                                    toDo = toDo + "," + otherUserProfile.user.getUserNo();
                                                }
                                                else {
                                                    toDo = otherUserProfile.user.getUserNo().toString();
                                                }
                                                mUserProfile.setModifyingFriends(toDo);

                                                //delete from myProfile's friends.
                                                mModelLab.deleteFriendOrFollowerFromDB(otherUserProfile.user.getUserNo(), 1);
                                                // Kind 1 is used by the friend button and kind 2 by
                                                // the follow button. mMyProfile is reloaded so that
                                                // the next bind reads the updated lists.
                                                mMyProfile = mModelLab.getMyInfo();

                                                //send command to server...
                                                //actionType 1:add, 2:delete
                                                Bundle data = new Bundle();
                                                data.putInt("action", 2);
                                                data.putInt("type", 1);
                                                data.putInt("friendNo", otherUserProfile.user.getUserNo());

                                                Bundle command = new Bundle();
                                                command.putString("selector", "addOrDeleteFriend:");
                                                command.putBundle("data", data);

                                                ServerComm sc = ServerComm.get(getActivity());
                                                // Queues the command; the local database change
                                                // above takes effect before the server has answered.
                                                sc.saveDataAndSend(command);

                                                //Notify UI
                                                GeneralUtility.displaySimpleNotification(getActivity(), R.string.FriendViewController_DeleteFriend_Success, R.drawable.completecheckmark);

                                                // Rebinds the list so the check mark and the click
                                                // action reflect the friend just removed.
                                                reloadUserProfile();
                                                return;
                                            }})
                                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }})
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                //add Friend...
                                Msg m = new Msg();
                                // Adding a friend only sends an invitation message and leaves the
                                // local friends list unchanged, so the check mark does not change
                                // on this click. The format strings each receive the signed-in
                                // user's name three times.
                                m.setContent(getResources().getString(R.string.Msg_Content_FriendInvitation, mUserProfile.getUserName(), mUserProfile.getUserName(), mUserProfile.getUserName()));
                                m.setTitle(getResources().getString(R.string.Msg_Title_FriendInvitation,mUserProfile.getUserName(), mUserProfile.getUserName(), mUserProfile.getUserName()));
                                m.setReceiverNames(otherUserProfile.user.getName());
                                m.setReceiverNos(otherUserProfile.user.getUserNo().toString());
                                m.setSenderName(mUserProfile.getUserName());
                                m.setSenderNo(mUserProfile.getUserNo());
                                m.setSentTime(GeneralUtility.getGMTDateTimeFormatter().format(new Date()));
                                m.setMsgType(ModelConstants.MsgType_FriendRequest);
                                m.setMsgData(mUserProfile.getUserNo());

                                // The message number comes from getUid. The message is stored
                                // through ModelLab first and then queued together with its
                                // database record.
                                m.setMsgNo(mUserProfile.getUid());
                                mModelLab.addOrUpdateMsg(m);

                                Bundle command = new Bundle();
                                command.putString("selector", "sendMsgToServer:");
                                command.putString("dataTable", "Msg");

                                ServerComm sComm = ServerComm.get(getActivity());
                                sComm.saveDataDBRecAndSend(command, m);

                                //Flurry
                                Map<String, String> paramsFlurry = new HashMap<String,String>();
                                paramsFlurry.put("FNo", userNo.toString());
                                GeneralUtility.logFlurry(getActivity(), "UserProfile_DeleteFriend", null, paramsFlurry);

                                //Notify UI
                                GeneralUtility.displaySimpleNotification(getActivity(), R.string.FriendViewController_AddFriend_Success, R.drawable.completecheckmark);
                            }
                        }
                    });

                    //check is following
                    boolean isMyFollowing = false;
                    // The following check looks for userNo among the semicolon-separated pieces of
                    // the followers string, skipping empty pieces like isFriendOfSignedInUser.
                    // getFollowers must return non-null here, since split is called on it
                    // directly, and a non-numeric piece throws NumberFormatException.
                    String followersStr = mMyProfile.getFollowers();
                    String [] followers = followersStr.split(";");
                    for (String s : followers) {
                        if (s.equals("")) continue;
                        if (Integer.parseInt(s) == userNo) {
                            isMyFollowing = true;
                            break;
                        }
                    }
                    if (isMyFollowing) {
                        isFollowingCheck.setVisibility(View.VISIBLE);
                    } else {
                        isFollowingCheck.setVisibility(View.INVISIBLE);
                    }

                    final boolean isMyFollowingF = isMyFollowing;
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (isMyFollowingF) {
                                //delete from myProfile's follower.
                                mModelLab.deleteFriendOrFollowerFromDB(otherUserProfile.user.getUserNo(), 2);
                                mMyProfile = mModelLab.getMyInfo();

                                //send command to server...
                                //actionType 1:add, 2:delete
                                Bundle data = new Bundle();
                                data.putInt("action", 2);
                                data.putInt("type", 2);
                                data.putInt("friendNo", otherUserProfile.user.getUserNo());

                                Bundle command = new Bundle();
                                command.putString("selector", "addOrDeleteFriend:");
                                command.putBundle("data", data);

                                ServerComm sc = ServerComm.get(getActivity());
                                sc.saveDataAndSend(command);

                                //Notify UI
                                GeneralUtility.displaySimpleNotification(getActivity(), R.string.FriendViewController_DeleteFollower_Success, R.drawable.completecheckmark);
                                reloadUserProfile();

                                //Flurry
                                Map<String, String> paramsFlurry = new HashMap<String,String>();
                                paramsFlurry.put("FNo", userNo.toString());
                                GeneralUtility.logFlurry(getActivity(), "UserProfile_DeleteFollow", null, paramsFlurry);
                            } else {
                                //add follower...
                                JsonObject friend = new JsonObject();
                                // The follow entry is built from the response's user, with "" or 0
                                // in place of null fields, and stored as kind 2 before the server
                                // command is queued.
                                friend.addProperty("facebookId", (otherUserProfile.user.getFacebookId() == null)? "": otherUserProfile.user.getFacebookId());
                                friend.addProperty("gender", (otherUserProfile.user.getGender() == null)? 0: otherUserProfile.user.getGender());
                                friend.addProperty("name", otherUserProfile.user.getName());
                                friend.addProperty("photoPath", (otherUserProfile.user.getPhoto() == null) ? "" : otherUserProfile.user.getPhoto());
                                friend.addProperty("userId", (otherUserProfile.user.getUserId() == null) ? "" : otherUserProfile.user.getUserId());
                                friend.addProperty("userNo", otherUserProfile.user.getUserNo());

                                mModelLab.addOrUpdateFriendFromServerToDB(friend, 2);
                                mMyProfile = mModelLab.getMyInfo();

                                //send command to server...
                                //actionType 1:add, 2:delete
                                Bundle data = new Bundle();
                                data.putInt("action", 1);
                                data.putInt("type", 2);
                                data.putInt("friendNo", otherUserProfile.user.getUserNo());

                                Bundle command = new Bundle();
                                command.putString("selector", "addOrDeleteFriend:");
                                command.putBundle("data", data);

                                ServerComm sc = ServerComm.get(getActivity());
                                sc.saveDataAndSend(command);

                                //Notify UI
                                GeneralUtility.displaySimpleNotification(getActivity(), R.string.FriendViewController_AddFollower_Success, R.drawable.completecheckmark);

                                reloadUserProfile();


                                //Flurry
                                Map<String, String> paramsFlurry = new HashMap<String,String>();
                                paramsFlurry.put("FNo", userNo.toString());
                                GeneralUtility.logFlurry(getActivity(), "UserProfile_AddFollow", null, paramsFlurry);
                            }
                        }
                    });

                    //message button
                    messageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The receiver name is taken from the text shown in userName, so it
                            // matches what the row displays.
                            ReplyMsg msg = new ReplyMsg();
                            msg.title = "";
                            msg.receiverNos.add(userNo);
                            msg.receiverNames.add(userName.getText().toString());
                            msg.replyStr = "";

                            Intent i = SendMailActivity.newIntent(getActivity(), msg);
                            startActivity(i);

                        }
                    });

                    //other's cover photo, user photo, name
                    userName.setText(otherUserProfile.user.getName());

                    // A stored photo name is loaded by GeneralUtility. With no name, the bundled
                    // default photo is cut to a circle with a 4 px white border and a 1 px shadow
                    // in colour 0xFFCCCCCC.
                    if ( (otherUserProfile.user.getPhoto() != null) && (otherUserProfile.user.getPhoto().length() > 0)) {
                        GeneralUtility.setUserPhotoToImageView(getActivity(), otherUserProfile.user.getPhoto(), userPhoto);
                    } else {
                        Bitmap b = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profilephoto_00);
                        if (b != null) {
                            Bitmap bo = GeneralUtility.getCircularBitmap(b);
                            int borderSizePx = 4;
                            bo = GeneralUtility.addBorderToCircularBitmap(bo, borderSizePx, Color.WHITE);
                            int shadowSizePx = 1;
                            int shadowColor = 0xFFCCCCCC;
                            bo = GeneralUtility.addShadowToCircularBitmap(bo, shadowSizePx, shadowColor);
                            userPhoto.setImageBitmap(bo);
                        }
                    }

                    // With no cover name, the cover view keeps whatever the layout or an earlier
                    // bind put there.
                    if ( (otherUserProfile.user.getCoverPhoto() != null) && (otherUserProfile.user.getCoverPhoto().length() > 0)) {
                        GeneralUtility.setUserCoverPhoto(getActivity(), otherUserProfile.user.getCoverPhoto(), coverPhoto);
                    }
                } else {
                    // my profile
                    selfProfileView.setVisibility(View.VISIBLE);
                    othersProfileView.setVisibility(View.INVISIBLE);


                    //user name
                    userName.setText(GeneralUtility.getContentWithPreferredLang(mUserProfile.getUserName(), getActivity()));
                    // The own name is shown through getContentWithPreferredLang; tapping it opens
                    // ChangeUsernameActivity, whose result arrives as CHANGENAME.
                    userName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = ChangeUsernameActivity.newIntent(getActivity());
                            startActivityForResult(i, CHANGENAME);
                        }
                    });

                    // Type 5 profiles cannot open the name editor: a disabled view does not
                    // deliver the click set above, and the edit indicator is hidden.
                    if ( (userType == 5)) { //Local Company
                        userName.setEnabled(false);
                        changeNameIndicator.setVisibility(View.INVISIBLE);
                    }

                    //compute image filesPath
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

                    // The saved photo file sits in the velvania folder under the name recorded in
                    // mUserProfile, the same place reloadUserProfile writes to.
                    String path = getActivity().getFilesDir() + File.separator + "velvania" + File.separator + mUserProfile.getUserPhoto();
                    Bitmap b = null;
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // A newly picked photo is shown from its URI at 300 by 300, the same size
                    // reloadUserProfile uploads, so the row matches the uploaded image.
                    if (newUserPhoto) { //from camera or photo library
                        try {
                            b = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newUserPhotoUri);
                            b = GeneralUtility.getResizedBitmap(b, 300, 300);
                        } catch (IOException e) {
                            /* Let's not use Log.exception for this can happen normally */
                        }
                    } else { //from local file
                        b = BitmapFactory.decodeFile(path, o);
                    }

                    // A decode failure, a missing file or a bad URI falls back to the bundled
                    // default photo before the circle, border and shadow are applied.
                    if (b == null) { //set default user photo
                        b = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.profilephoto_00);
                    }

                    if (b != null) {
                        b = GeneralUtility.getCircularBitmap(b);
                        int borderSizePx = 4;
                        b = GeneralUtility.addBorderToCircularBitmap(b, borderSizePx, Color.WHITE);
                        int shadowSizePx = 1;
                        int shadowColor = 0xFFCCCCCC;
                        b = GeneralUtility.addShadowToCircularBitmap(b, shadowSizePx, shadowColor);
                        userPhoto.setImageBitmap(b);
                    }

                    userPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //choose photo from camera or photo library
                            //start image picker
                            //update changePhotoType...
                            GeneralUtility.logFlurry(getActivity(), "UserProfile_ChooseUserPhoto", null, null);
                            // Set before the chooser opens, so that reloadUserProfile takes the
                            // user-photo branch once a new photo is supplied.
                            changePhotoType = PHOTOTYPE_USER;

                            Intent i = new Intent(Intent.ACTION_PICK);
                            i.setType("image/*");
                            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});

                            i.setAction(Intent.ACTION_GET_CONTENT);
                            Activity a = getActivity();
                            // The chooser is started through the host activity with request code
                            // 200, so its result goes to the activity's onActivityResult; this
                            // fragment's onActivityResult has no case for 200.
                            a.startActivityForResult(GeneralUtility.getPickImageChooserIntent(getActivity(), false), 200);
                        }
                    });

                    // Decoded on every bind and shown when neither a picked cover nor the saved
                    // file gives a bitmap.
                    Bitmap defaultUserCover = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_user_cover);

                    path = getActivity().getFilesDir() + File.separator + "velvania" + File.separator + mUserProfile.getCoverPhoto();
                    b = null;
                    // Cover sources follow the same order as the user photo: the picked URI
                    // resized with 1024 by 1024 when newCoverPhoto is set, else the saved file.
                    if (newCoverPhoto) {
                        try {
                            b = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), newCoverPhotoUri);
                            b = GeneralUtility.getResizedBitmap(b, 1024, 1024);
                        } catch (IOException e) {
                            /* Let's not use Log.exception for this can happen normally */
                        }
                    } else {
                        b = BitmapFactory.decodeFile(path, o);
                    }

                    if (b != null) {
                        coverPhoto.setImageBitmap(b);
                    } else {
                        coverPhoto.setImageBitmap(defaultUserCover);
                    }

                    if (b != null) {
                        coverPhoto.setImageBitmap(b);
                    }
                    coverPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //choose photo from camera or photo library
                            //start image picker
                            //update changePhotoType...
                            GeneralUtility.logFlurry(getActivity(), "UserProfile_ChooseCoverPhoto", null, null);
                            changePhotoType = PHOTOTYPE_COVER;

                            Intent i = new Intent(Intent.ACTION_PICK);
                            i.setType("image/*");
                            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});

                            i.setAction(Intent.ACTION_GET_CONTENT);

                            Activity a = getActivity();

                            a.startActivityForResult(GeneralUtility.getPickImageChooserIntent(getActivity(), false), 200);
                        }
                    });

                }
            }
        }

        //View Holder for Host Profile
        public class HostProfileViewHolder extends RecyclerView.ViewHolder {
            private TextView hostTitle;
            private TextView hostDesc;

            public HostProfileViewHolder(View itemView) {
                super(itemView);
                hostTitle = itemView.findViewById(R.id.hostTitle);
                hostDesc = itemView.findViewById(R.id.hostDesc);
            }

            /**
             * Types 1 and 2 show only the other user's introduction, but getItemViewType gives a
             * host row only to types 3, 5 and 6, so that branch is not reached through this
             * adapter. Other types get a title chosen by number and a description from the seller,
             * falling back to a self introduction when there is no seller.
             */
            public void bindData() {

                if ((userType == 2) || (userType == 1)) { //PROMOTER or Tripmate
                    hostDesc.setText((otherUserProfile.user.getSelfIntro() != null) ? otherUserProfile.user.getSelfIntro(): "");
                } else {
                    switch (userType) {
                        case 3:
                            hostTitle.setText(R.string.UserType_Writer);
                            break;
                        case 4:
                            hostTitle.setText(R.string.UserType_ExperienceSeller);
                            break;
                        case 5:
                            hostTitle.setText(R.string.UserType_LocalCompanies);
                            break;
                        case 6:
                            hostTitle.setText(R.string.UserType_Locals);
                            break;
                        case 7:
                            hostTitle.setText(R.string.UserType_LocalPromoOrg);
                            break;
                        default:
                            break;
                    }
                    Seller mySeller = null;
                    // The own seller comes from the local database and another user's seller from
                    // the response; either may be null.
                    if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                        mySeller = mModelLab.getSellerBySellerUserNo(userNo);
                    } else {
                        if (otherUserProfile != null && otherUserProfile.seller != null) {
                            mySeller = otherUserProfile.seller;
                        }
                    }

                    if (mySeller != null) {
                        hostDesc.setText(GeneralUtility.getContentWithPreferredLang(mySeller.getSellerDesc(), getActivity()));
                    } else {
                        // Without a seller, a non-null otherUserProfile marks another user's page;
                        // on the own page the introduction comes from mMyProfile.
                        if (otherUserProfile != null) {
                            hostDesc.setText((otherUserProfile.user.getSelfIntro() != null) ? otherUserProfile.user.getSelfIntro() : "");
                        } else {
                            hostDesc.setText((mMyProfile.getSelfIntro() != null) ? mMyProfile.getSelfIntro() : "");
                        }

                    }
                }
            }

        }

        //View Holder for TripStyle
        public class TripStyleViewHolder extends RecyclerView.ViewHolder {
            private TextView travelStyle;
            private ImageView changeTravelStyleArrow;

            public TripStyleViewHolder(View itemView) {
                super(itemView);
                travelStyle = itemView.findViewById(R.id.travelStyle);
                changeTravelStyleArrow = itemView.findViewById(R.id.changeTravelStyleArrow);

                // Only on the own profile does the row open SelectTripStyleActivity. The listener
                // is set once, when the holder is created, because the owner does not change for
                // the fragment's life.
                if (userNo.intValue() == mUserProfile.getUserNo().intValue()) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = SelectTripStyleActivity.newIntent(getActivity());
                            startActivityForResult(i, SELECTTRIPSTYLE);
                        }
                    });
                }
            }

            /**
             * An empty theme text from getTravelThemes shows the placeholder string instead; the
             * arrow is visible only on the own profile.
             */
            public void bindData() {
                if (userNo.intValue() == mUserProfile.getUserNo().intValue()) { //personal
                    String travelThemes = GeneralUtility.getTravelThemes(getActivity(), mMyProfile.getTravelTheme());

                    if (travelThemes.equals("")) {
                        travelStyle.setText(getResources().getString(R.string.MyProfile_SetTravelTheme_PlaceHolderText));
                    } else {
                        travelStyle.setText(travelThemes);
                    }

                    changeTravelStyleArrow.setVisibility(View.VISIBLE);
                } else {
                    if (otherUserProfile.user.getTravelTheme() != null) {
                        String travelThemes = GeneralUtility.getTravelThemes(getActivity(), otherUserProfile.user.getTravelTheme());

                        if (travelThemes.equals("")) {
                            travelStyle.setText(getResources().getString(R.string.MyProfile_SetTravelTheme_PlaceHolderText));
                        } else {
                            travelStyle.setText(travelThemes);
                        }

                    } else {
                        travelStyle.setText(getResources().getString(R.string.MyProfile_SetTravelTheme_PlaceHolderText));
                    }

                    changeTravelStyleArrow.setVisibility(View.INVISIBLE);
                }
            }
        }

        //View Holder for Stats
        public class StatesViewHolder extends RecyclerView.ViewHolder {
            private TextView friendsCount;
            private TextView tripCreatedCount;
            private TextView followingCount;
            private TextView tripLedCount;
            private TextView followerCount;
            private TextView savedByOthersCount;

            public StatesViewHolder(View itemView) {
                super(itemView);
                friendsCount = itemView.findViewById(R.id.friendsCount);
                tripCreatedCount = itemView.findViewById(R.id.tripCreatedCount);
                followingCount = itemView.findViewById(R.id.followingCount);
                tripLedCount = itemView.findViewById(R.id.tripLedCount);
                followerCount = itemView.findViewById(R.id.followerCount);
                savedByOthersCount = itemView.findViewById(R.id.savedByOthersCount);

            }

            /**
             * Computes the counters from the fragment fields on each bind. Trips led counts the
             * entries in both trip lists whose getLeaderNo equals userNo, and trips created adds
             * the two list sizes. Friends and following count the non-empty pieces of the
             * semicolon lists, so "12;;34;" counts as 2. Articles are not part of either trip
             * count.
             */
            public void bindData() {
                if (userNo.intValue() == mUserProfile.getUserNo().intValue()) {
                    Integer tLed = 0;
                    Integer tFriend = 0;
                    Integer tFollow = 0;

                    for (Trips trip: doneTrips) {
                        if (trip.getLeaderNo().intValue() == userNo.intValue()) tLed = tLed + 1;
                    }
                    for (Trips trip: inPlanTrips) {
                        if (trip.getLeaderNo().intValue() == userNo.intValue()) tLed = tLed + 1;
                    }

                    //friends count
                    if ( (mMyProfile.getFriends() != null) && (mMyProfile.getFriends().length() > 0) ) {
                        String[] friendNos = mMyProfile.getFriends().split(";");
                        for (String friendNo: friendNos) {
                            if (friendNo.equals("")) continue;
                            tFriend = tFriend + 1;
                        }
                    }

                    //following count
                    if ( (mMyProfile.getFollowers() != null) && (mMyProfile.getFollowers().length() > 0) ) {
                        // The following number is read from the followers string, the same string
                        // the follow button checks.
                        String[] followerNos = mMyProfile.getFollowers().split(";");
                        for (String followerNo: followerNos) {
                            if (followerNo.equals("")) continue;
                            tFollow = tFollow + 1;
                        }
                    }

                    //trip created
                    Integer tTrips = doneTrips.size() + inPlanTrips.size();

                    friendsCount.setText(tFriend.toString());
                    tripCreatedCount.setText(tTrips.toString());
                    followingCount.setText(tFollow.toString());
                    tripLedCount.setText(tLed.toString());
                    // getFollowersCount and getTripsCollectedCount must return non-null, since
                    // toString is called on them directly.
                    followerCount.setText(mMyProfile.getFollowersCount().toString());
                    savedByOthersCount.setText(mMyProfile.getTripsCollectedCount().toString());
                }else {
                    // Same counting for another user, from the response's user fields; a null or
                    // empty list string leaves its count at 0.
                    Integer tLed = 0;
                    Integer tFriend = 0;
                    Integer tFollow = 0;

                    for (Trips trip: doneTrips) {
                        if (trip.getLeaderNo().intValue() == userNo.intValue()) tLed = tLed + 1;
                    }
                    for (Trips trip: inPlanTrips) {
                        if (trip.getLeaderNo().intValue() == userNo.intValue()) tLed = tLed + 1;
                    }

                    //friends count
                    if ( (otherUserProfile.user.getFriends() != null) && (otherUserProfile.user.getFriends().length() > 0) ) {
                        String[] friendNos = otherUserProfile.user.getFriends().split(";");
                        tFriend = 0;
                        for (String friendNo: friendNos) {
                            if (friendNo.equals("")) continue;
                            tFriend = tFriend + 1;
                        }
                    }

                    //Followers count
                    if ( (otherUserProfile.user.getFollowers() != null) && (otherUserProfile.user.getFollowers().length() > 0) ) {
                        String[] followerNos = otherUserProfile.user.getFollowers().split(";");
                        tFollow = 0;
                        for (String followersNo: followerNos) {
                            if (followersNo.equals("")) continue;
                            tFollow = tFollow + 1;
                        }
                    }

                    //trip created
                    Integer tTrips = doneTrips.size() + inPlanTrips.size();

                    friendsCount.setText(Integer.toString(tFriend));
                    tripCreatedCount.setText(tTrips.toString());
                    followingCount.setText(tFollow.toString());
                    tripLedCount.setText(Integer.toString(tLed));
                    followerCount.setText(otherUserProfile.user.getFollowersCount().toString());
                    savedByOthersCount.setText(otherUserProfile.user.getTripsCollectedCount().toString());
                }
            }
        }

        //View Holder for Trip Cell
        public class TripViewHolder extends RecyclerView.ViewHolder {
            private TextView tripName;
            private ImageView seeTripIndicator;
            /**
             * Trip number of the bound trip, read by the click listener, which is created once per
             * holder and so must see the latest bind.
             */
            Integer holdTripNo;
            /**
             * Reset to true on every bind, because holders are reused for other trips and a stale
             * false would hide a visible trip.
             */
            boolean canSeeTrip = true;

            public TripViewHolder(View itemView) {
                super(itemView);
                tripName = itemView.findViewById(R.id.tripName);
                seeTripIndicator = itemView.findViewById(R.id.seeTripIndicator);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //check can or not....
                        if (canSeeTrip) {
                            GeneralUtility.logFlurry(getActivity(), "UserProfile_ShowTrip", null, null);
                            // Clicks within 1000 ms of the last accepted one are ignored. With the
                            // last at 5000 ms, a click at 5600 ms is dropped and one at 6100 ms
                            // opens the trip. The event is logged before this check, so dropped
                            // clicks are logged too.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            GeneralUtility.showTrip(getActivity(), UserProfileFragment.this, holdTripNo);
                        }
                    }
                });
            }

            public void bindData(Trips trip) {
                tripName.setText(trip.getTripName());
                holdTripNo = trip.getTripNo();
                canSeeTrip = true;


                // Privacy applies only on another user's page. Friends-level trips need friendship
                // with the signed-in user, trip-mate-level trips need isMyTrip, and other levels
                // stay visible.
                if (userNo.intValue() != mUserProfile.getUserNo().intValue()) {
                    if (trip.getPrivacyLevel().intValue() == ModelConstants.TripPrivacyLevel_Friends.intValue()) {
                        isFriend = isFriendOfSignedInUser();
                        if (! isFriend) canSeeTrip = false;
                    } else if (trip.getPrivacyLevel().intValue() == ModelConstants.TripPrivacyLevel_TripMate.intValue()) {
                        if (! mModelLab.isMyTrip(trip.getTripNo()))
                            canSeeTrip = false;
                    }
                }


                // A hidden indicator marks a trip the viewer cannot open; the click listener
                // checks the same flag.
                if (canSeeTrip) {
                    seeTripIndicator.setVisibility(View.VISIBLE);
                } else {
                    seeTripIndicator.setVisibility(View.INVISIBLE);
                }
            }
        }

        //View Holder for Photo
        public class PhotosViewHolder extends RecyclerView.ViewHolder {
            private Button seeAllPhotoSmall;
            private Button seeAllPhotoBig;
            private Button addPhoto;
            private RecyclerView photo_recycler_view;

            public PhotosViewHolder(View itemView) {
                super(itemView);
                photo_recycler_view = itemView.findViewById(R.id.photo_recycler_view);
                seeAllPhotoBig = itemView.findViewById(R.id.seeAllPhotoBig);
                addPhoto = itemView.findViewById(R.id.addPhoto);
                seeAllPhotoSmall = itemView.findViewById(R.id.seeAllPhotoSmall);

                // Builds one server image URL per photo with sz=1 and opens PhotosViewActivity on
                // the list. A JSONException stops the loop, and the photos collected so far are
                // still shown; an empty list opens nothing.
                seeAllPhotoSmall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //show all the photos in big viewers, starting with first...
                        JSONArray allPhotos = new JSONArray();
                        try {
                            for (int photoIndex = 0; photoIndex < photos.length(); photoIndex ++) {
                                JSONObject photo = photos.getJSONObject(photoIndex);
                                int photoNo = photo.getInt("no");


                                String photoPath = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=files/getFiles&fileNo=" + ((Integer) photoNo).toString() + "&viewUserNo=" + mUserProfile.getUserNo().toString() + "&sz=1";

                                JSONObject p = new JSONObject();
                                p.put("no", photoNo);
                                p.put("pic", photoPath);
                                allPhotos.put(p);
                            }
                        } catch (JSONException e) {

                        }
                        if (allPhotos.length() > 0) {

                            Intent i = PhotosViewActivity.newIntent(getActivity(), allPhotos.toString());
                            startActivity(i);
                        }

                    }
                });


                addPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i2 = GeneralUtility.getPickImageChooserIntent(getActivity(), true);

                        // Uses the fragment's own startActivityForResult, so the
                        // PICK_IMAGE_MULTIPLE result comes back to this fragment's
                        // onActivityResult.
                        startActivityForResult(i2, PICK_IMAGE_MULTIPLE);
                    }
                });

                // Every photo holder shares the one photosAdapter and therefore the fragment's
                // photos array.
                photo_recycler_view.setAdapter(photosAdapter);
                photo_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

                // On the own profile, every newly created holder reloads photos from the stored
                // profile. A parse failure keeps the previous array.
                if ((userNo.intValue() == mUserProfile.getUserNo().intValue()) && (mMyProfile.getPhotos() != null) && (mMyProfile.getPhotos().length() > 0)) {
                    try {
                        photos = new JSONArray(mMyProfile.getPhotos());
                        if ((photos != null) && (photos.length() > 0)) {
                            photosAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        //do nothing for json exception
                    }
                }
            }

            /**
             * All set-up happens in the constructor, so binding adds nothing.
             */
            public void bindData() {

            }
        }

        //View Holder for coupons
        public class CouponsViewHolder extends RecyclerView.ViewHolder {
            private ConstraintLayout couponLayout;
            private TextView titleLabel;
            private List<ImageView> couponPhotos = new ArrayList<>();
            private List<TextView> couponTitles = new ArrayList<>();
            private Button seeAllCouponBig;
            private Button addCoupon;
            private Button seeAllCouponSmall;

            /**
             * The numCoupons slots are found by the ids couponPhoto1, couponTitle1 and so on; 0
             * leaves both lists empty.
             */
            public CouponsViewHolder(View itemView, Integer numCoupons) {
                super(itemView);

                couponLayout = itemView.findViewById(R.id.couponLayout);
                titleLabel = itemView.findViewById(R.id.titleLabel);

                for (int idx = 1; idx <= numCoupons; idx ++) {
                    String couponPhotoIdent = "couponPhoto" + idx;
                    String couponTitleIdent = "couponTitle" + idx;

                    couponPhotos.add((ImageView) itemView.findViewById(GeneralUtility.getIdIdentifier(getActivity(), couponPhotoIdent)));
                    couponTitles.add((TextView) itemView.findViewById(GeneralUtility.getIdIdentifier(getActivity(), couponTitleIdent)));
                }

                seeAllCouponBig = itemView.findViewById(R.id.seeAllCouponBig);
                addCoupon = itemView.findViewById(R.id.addCoupon);
                seeAllCouponSmall = itemView.findViewById(R.id.seeAllCouponSmall);

                addCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request CREATECOUPON makes onActivityResult refresh the list when the
                        // coupon screen returns with RESULT_OK.
                        Intent i = CouponActivity.newIntent(getActivity(), 0);
                        startActivityForResult(i, CREATECOUPON);
                    }

                });

                // Shared by both see-all buttons. With no seller it does nothing; otherwise it
                // opens PickCouponActivity with request code 1, which onActivityResult also
                // answers with a refresh.
                View.OnClickListener allCouponListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Seller s = null;
                        if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                            s = mModelLab.getSellerBySellerUserNo(userNo);
                        } else {
                            if (otherUserProfile != null && otherUserProfile.seller != null) {
                                s = otherUserProfile.seller;
                            }
                        }

                        if (s == null) return;
                        Intent i = PickCouponActivity.newIntent(getActivity(), 1, userNo, s.getSellerNo(), 0);
                        startActivityForResult(i, 1);
                    }
                };
                seeAllCouponBig.setOnClickListener(allCouponListener);
                seeAllCouponSmall.setOnClickListener(allCouponListener);
            }

            /**
             * Shows up to the first 2 of the seller's coupons, so a list of 5 still fills only 2
             * slots. Each title is shown through getTextInPreferredOrOLang, and each photo opens
             * CouponViewActivity with that coupon's "no". A JSON error stops filling at that
             * coupon and leaves later slots as they were.
             */
            public void bindData() {
                Seller s = null;
                if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                    s = mModelLab.getSellerBySellerUserNo(userNo);
                } else {
                    if (otherUserProfile != null && otherUserProfile.seller != null) {
                        s = otherUserProfile.seller;
                    }
                }

                if ((s != null) && (s.getCoupons() != null) && (s.getCoupons().length() > 0) && (s.getCoupons() != null) && (s.getCoupons().length() > 0)) {
                    try {
                        coupons = new JSONArray(s.getCoupons());

                        // A non-empty list makes getItemViewType choose couponsCell2, so the 2
                        // slots exist whenever this loop runs.
                        for (int idx = 0; (idx < coupons.length()) && (idx < 2); idx ++) {
                            JSONObject cdp = coupons.getJSONObject(idx);

                            String couponTitle = cdp.getString("title");
                            couponTitles.get(idx).setText((CharSequence) GeneralUtility.getTextInPreferredOrOLang(couponTitle, getActivity()).get("text"));

                            GeneralUtility.setCouponImageToImageView(getActivity(), couponPhotos.get(idx), coupons.getJSONObject(idx));

                            couponTitles.get(idx).setVisibility(View.VISIBLE);
                            couponPhotos.get(idx).setVisibility(View.VISIBLE);

                            //add onClickListener...
                            couponPhotos.get(idx).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent i = CouponViewActivity.newIntent(getActivity(), cdp.getInt("no"));
                                        startActivityForResult(i, VIEWCOUPON);
                                    } catch (JSONException e) {
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        }

        //View Holder for business info
        public class BizopViewHolder extends RecyclerView.ViewHolder {
            private EditText address;
            private EditText telephone;
            private EditText language;
            private EditText bizhr;

            public BizopViewHolder(View itemView) {
                super(itemView);
                address = itemView.findViewById(R.id.address);
                telephone = itemView.findViewById(R.id.telephone);
                language = itemView.findViewById(R.id.language);
                bizhr = itemView.findViewById(R.id.bizhr);
            }

            /**
             * Fills the contact fields from the seller and then disables them, so the row is
             * read-only. With no seller, the fields keep their layout values.
             */
            public void bindData() {
                Seller s = null;
                if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                    s = mModelLab.getSellerBySellerUserNo(userNo);
                } else {
                    if (otherUserProfile != null && otherUserProfile.seller != null) {
                        s = otherUserProfile.seller;
                    }
                }

                if (s != null) {
                    String officePhone = (s.getOfficePhone() == null)? "": s.getOfficePhone();
                    String mobile = (s.getMobile() == null)? "": s.getMobile();
                    String bizHr = (s.getBizHr() == null )? "": GeneralUtility.getPrintedBizHr(s.getBizHr(), getActivity());
                    Integer zOffset = (s.getzOffset() == null)? 0: s.getzOffset();
                    String sellerDesc = (s.getSellerDesc() != null) ? s.getSellerDesc(): "";

                    String language = (s.getLanguage()== null)? "": GeneralUtility.parseLangCode(s.getLanguage());
                    String address = (s.getAddr() == null)? "": GeneralUtility.getContentWithPreferredLang(s.getAddr(), getActivity());
                    Double latitude = (s.getLat() == null)? -9999: s.getLat();
                    Double longitude = (s.getLog() == null)? -9999: s.getLog();
                    String country = (s.getCountry() != null) ? s.getCountry(): "";
                    String region = (s.getRegion() != null) ? s.getRegion(): "";
                    // Joins both numbers with fixed prefixes: office "123" and no mobile give
                    // "(O)123 (M)".
                    String telephoneText = String.format("(O)%s (M)%s", officePhone, mobile);
                    telephone.setText(telephoneText);
                    bizhr.setText(bizHr);
                    this.address.setText(address);

                    String languageStr = "";
                    languageStr = language;
                    this.language.setText(languageStr );

                    this.telephone.setEnabled(false);
                    this.bizhr.setEnabled(false);
                    this.address.setEnabled(false);
                    this.language.setEnabled(false);
                }
            }

        }

        //View Holder for MoTrips
        public class MoTripsViewHolder extends RecyclerView.ViewHolder {
            private ConstraintLayout moTripLayout;
            private TextView titleLabel;
            private List<ImageView> tripPhotos = new ArrayList<>();
            private List<TextView> tripTitles = new ArrayList<>();
            private Button seeAllTripBig;
            private Button addMoTrip;
            private Button seeAllTripSmall;

            /**
             * The numTrips slots are found as tripPhoto1, tripTitle1 and so on, matching the 0, 2
             * or 4 chosen by getItemViewType.
             */
            public MoTripsViewHolder(View itemView, Integer numTrips) {
                super(itemView);
                moTripLayout = itemView.findViewById(R.id.moTripLayout);
                titleLabel = itemView.findViewById(R.id.titleLabel);

                tripPhotos.removeAll(tripPhotos);
                tripTitles.removeAll(tripTitles);

                for (Integer idx = 1; idx <= numTrips; idx ++) {
                    String tripPhotoIdent = "tripPhoto" + idx;
                    String tripTitleIdent = "tripTitle" + idx;

                    tripPhotos.add((ImageView) itemView.findViewById(GeneralUtility.getIdIdentifier(getActivity(), tripPhotoIdent)));
                    tripTitles.add((TextView) itemView.findViewById(GeneralUtility.getIdIdentifier(getActivity(), tripTitleIdent)));
                }

                seeAllTripBig = itemView.findViewById(R.id.seeAllTripBig);
                addMoTrip = itemView.findViewById(R.id.addMoTrip);
                seeAllTripSmall = itemView.findViewById(R.id.seeAllTripSmall);

                // Opens PickTripsActivity in mode 3 with the current moTrips as JSON text and
                // request code 3. An unparsed list is sent as "[]", nothing opens without a
                // seller, and onActivityResult has no case for 3, so returning does not refresh
                // the list.
                View.OnClickListener allTripListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Seller s = null;
                        if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                            s = mModelLab.getSellerBySellerUserNo(userNo);
                        } else {
                            if (otherUserProfile != null && otherUserProfile.seller != null) {
                                s = otherUserProfile.seller;
                            }
                        }

                        if (s == null) return;
                        if (moTrips == null) moTrips = new JSONArray();

                        Intent i = PickTripsActivity.newIntent(getActivity(), 3, userNo, s.getSellerNo(), moTrips.toString(), null);
                        startActivityForResult(i, 3);
                    }
                };

                seeAllTripBig.setOnClickListener(allTripListener);
                seeAllTripSmall.setOnClickListener(allTripListener);

                // Passes moTrips as the last argument in mode 2 with request code 2, which
                // onActivityResult answers with a refresh.
                addMoTrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //send trips (MoTrips) to ...., set back res
                        Seller s = null;
                        if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                            s = mModelLab.getSellerBySellerUserNo(userNo);
                        } else {
                            if (otherUserProfile != null && otherUserProfile.seller != null) {
                                s = otherUserProfile.seller;
                            }
                        }

                        if (s == null) return;
                        if (moTrips == null) moTrips = new JSONArray();
                        Intent i = PickTripsActivity.newIntent(getActivity(), 2, userNo, s.getSellerNo(), null, moTrips.toString());
                        startActivityForResult(i, 2);
                    }
                });
            }

            /**
             * Shows up to 4 of the seller's trips with title and cover. A tapped photo opens the
             * comments screen only when its entry has a positive feedNo. With 3 trips,
             * getItemViewType chose the 4-slot layout and this loop fills 3 slots.
             */
            public void bindData() {
                Seller s = null;
                if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                    s = mModelLab.getSellerBySellerUserNo(userNo);
                } else {
                    if (otherUserProfile != null && otherUserProfile.seller != null) {
                        s = otherUserProfile.seller;
                    }
                }

                if ((s != null) && (s.getMoTrips() != null) && (s.getMoTrips().length() > 0)) {
                    try {
                        moTrips = new JSONArray(s.getMoTrips());

                        for (int idx = 0; (idx < moTrips.length()) && (idx < 4); idx ++) {
                            JSONObject cdp = moTrips.getJSONObject(idx);

                            String tripTitle = cdp.getString("title");
                            tripTitles.get(idx).setText((CharSequence) GeneralUtility.getTextInPreferredOrOLang(tripTitle, getActivity()).get("text"));

                            String tripImage = cdp.getString("pic");
                            GeneralUtility.setTripCoverPhoto(getActivity(), tripImage, tripPhotos.get(idx));

                            tripTitles.get(idx).setVisibility(View.VISIBLE);
                            tripPhotos.get(idx).setVisibility(View.VISIBLE);

                            //add onClickListener...
                            tripPhotos.get(idx).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //go to feed page...
                                    try {
                                        if (cdp.has("feedNo")) {
                                            Integer feedNo = cdp.getInt("feedNo");
                                            if (feedNo > 0) {
                                                Intent i = SeeCommentActivity.newIntent(getActivity(), feedNo);
                                                startActivity(i);
                                            }
                                        }

                                    } catch (JSONException e) {
                                    }
                                }
                            });
                        }

                    } catch (JSONException e) {
                    }
                }

            }


        }

        /**
         * Row 0 is the profile row for every type; after that the layout depends on userType.
         * Types 1 and 2 have trip style and stats, then an optional planning section and a
         * completed section. Type 6 puts a host row first, which shifts the trip sections down by
         * one. Type 3 has up to three sections (articles, planning, completed), type 5 has eight
         * fixed rows, and unknown types get -1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) return userProfileCell;

            if ( (userType == 1) || (userType == 2)) {
                if (position == 1) return tripStyleCell;
                if (position == 2) return statsCell;

                // With 2 planned trips, the header is at 3, the trips at 4 and 5, the completed
                // header at 6 (4 + 2), and done trips from 7. Without planned trips, row 3 is the
                // completed header.
                if (inPlanTrips.size() > 0) {
                    if (position == 3) return headerCell;
                    int planningHeaderOffset = 4;
                    if ( (position >= planningHeaderOffset) && (position < (planningHeaderOffset + inPlanTrips.size())) ) {
                        return tripCell;
                    }
                    if (position == (planningHeaderOffset + inPlanTrips.size())) return headerCell;
                    return tripCell;
                } else {
                    if (position == 3) return headerCell;
                    return tripCell;
                }
            } else if (userType == 3) {
                if (position == 1) return hostProfileCell;
                if (position == 2) return tripStyleCell;
                if (position == 3) return statsCell;

                // Each section start stays 0 when its section is empty, and only rows from 4 on
                // reach this code, so a 0 start never matches. With 2 articles, 1 planned and 2
                // completed trips, the starts are 4, 7 and 9, and the headers sit there.
                int articleStart = 4;
                if (articles.size() <= 0) articleStart = 0;
                int planningStart = 0;
                // With no articles, planning begins at row 4.
                if (inPlanTrips.size() > 0) planningStart = (articles.size() > 0) ? articleStart + 1 + articles.size() : 4;
                int completedStart = 0;
                if (doneTrips.size() > 0) {
                    if (inPlanTrips.size() > 0) {
                        completedStart = planningStart + 1 + inPlanTrips.size();
                    } else {
                        completedStart = (articles.size() > 0) ? articleStart + 1 + articles.size() : 4;
                    }
                }

                if ( (position == articleStart) || (position == planningStart) || (position == completedStart)) {
                    return headerCell;
                } else {
                    return tripCell;
                }
            } else if (userType == 5) {
                if (position == 1) return hostProfileCell;
                if (position == 2) return bizopCell;
                if (position == 3) return tripStyleCell;
                if (position == 4) return statsCell;
                if (position == 5) return photosCell;
                // Row 6 holds the seller's trips: 0 gives the empty layout, 1 or 2 the two-slot
                // layout, and 3 or more the four-slot layout. A missing seller or list counts as
                // 0.
                if (position == 6) {
                    //check how many motrips
                    Seller s = null;
                    if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                        s = mModelLab.getSellerBySellerUserNo(userNo);
                    } else {
                        if (otherUserProfile != null && otherUserProfile.seller != null) {
                            s = otherUserProfile.seller;
                        }
                    }

                    Integer tripCnt = 0;
                    if ((s != null) && (s.getMoTrips() != null) && (s.getMoTrips().length() > 0)) {
                        try {
                            // Also refreshes the shared moTrips array that the buttons send to
                            // PickTripsActivity.
                            moTrips = new JSONArray(s.getMoTrips());
                            tripCnt = moTrips.length();
                            if (tripCnt == 0) {
                                return motripsCell0;
                            } else if (tripCnt < 3) {
                                return motripsCell2;
                            } else return motripsCell4;
                        } catch (JSONException e) {
                            //unparsable motrips continue with the coupon check below
                        }
                    } else {
                        return motripsCell0;
                    }
                }
                // Row 7 holds coupons: a missing seller, empty string or zero entries give
                // couponsCell0, any other count gives couponsCell2, and an unparsable list returns
                // -1.
                if ((position == 6) || (position == 7)) {
                    //check how many coupons
                    Seller s = null;
                    if (userNo.intValue() == mMyProfile.getUserNo().intValue()) { //personal
                        s = mModelLab.getSellerBySellerUserNo(userNo);
                    } else {
                        if (otherUserProfile != null && otherUserProfile.seller != null) {
                            s = otherUserProfile.seller;
                        }
                    }

                    Integer couponCnt = 0;
                    if ((s != null) && (s.getCoupons() != null) && (s.getCoupons().length() > 0)) {
                        if ((s != null) && (s.getCoupons() != null) && (s.getCoupons().length() > 0)) {
                            try {
                                coupons = new JSONArray(s.getCoupons());
                                couponCnt = coupons.length();
                                if (couponCnt == 0) {
                                    return couponsCell0;
                                } else return couponsCell2;
                            } catch (JSONException e) {
                                return -1;
                            }
                        }
                    } else {
                        return couponsCell0;
                    }
                    return -1;
                }
                // Rows past 7 do not occur for type 5, because getItemCount returns 8.
                return -1;
            } else if (userType == 6) {
                if (position == 1) return hostProfileCell;
                if (position == 2) return tripStyleCell;
                if (position == 3) return statsCell;

                // Same layout as types 1 and 2, shifted by one. With 2 planned trips, the header
                // is at 4, the trips at 5 and 6, the completed header at 7 (5 + 2), and done trips
                // from 8.
                if (inPlanTrips.size() > 0) {
                    if (position == 4) return headerCell;
                    if ( (position >= 5) && (position < (5 + inPlanTrips.size())) ) {
                        return tripCell;
                    }
                    if (position == (5 + inPlanTrips.size())) return headerCell;
                    return tripCell;
                } else {
                    if (position == 4) return headerCell;
                    return tripCell;
                }
            } else {
                return -1;
            }
        }

        /**
         * Inflates the layout for the view type, and the coupon and trip holders receive their
         * layout's slot count. A type not listed, such as -1, returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;

            switch (viewType) {
                case headerCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_searchplace_header, parent, false);
                    return new HeaderViewHolder(view);
                case userProfileCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile, parent, false);
                    return new UserProfileViewHolder(view);
                case hostProfileCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_host, parent, false);
                    return new HostProfileViewHolder(view);
                case tripStyleCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_tripstyle, parent, false);
                    return new TripStyleViewHolder(view);
                case statsCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_stats, parent, false);
                    return new StatesViewHolder(view);
                case tripCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_trip, parent, false);
                    return new TripViewHolder(view);
                case photosCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_photos, parent, false);
                    return new PhotosViewHolder(view);
                case couponsCell0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_coupon0, parent, false);
                    return new CouponsViewHolder(view, 0);
                case couponsCell2:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_coupon2, parent, false);
                    return new CouponsViewHolder(view, 2);
                case bizopCell:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_bizop, parent, false);
                    return new BizopViewHolder(view);
                case motripsCell0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_motrip0, parent, false);
                    return new MoTripsViewHolder(view, 0);
                case motripsCell2:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_motrip2, parent, false);
                    return new MoTripsViewHolder(view, 2);
                case motripsCell4:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_userprofile_motrip4, parent, false);
                    return new MoTripsViewHolder(view, 4);
                default:
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding mirrors getItemViewType's position arithmetic, and each branch casts the
            // holder to the class created for that position, so the two methods must stay in step.
            if (position == 0)  {
                ((UserProfileViewHolder) holder).bindData();
                return;
            }

            int planningHeaderOffset = 0;
            Trips trip = null;

            if ( (userType == 1) || (userType == 2)) {
                if (position == 1) {
                    ((TripStyleViewHolder) holder).bindData();
                } else if (position == 2) {
                    ((StatesViewHolder) holder).bindData();
                } else {
                    if (inPlanTrips.size() > 0) {
                        if (position == 3) {
                            String planningTitle = getResources().getString(R.string.TripProfile_TripStatus_Planning);
                            ((HeaderViewHolder) holder).bindData(planningTitle);
                        } else {
                            // The planned trip index is position - 4. After the completed header
                            // at 4 + n, done trips use index position - n - 5, so with n = 2,
                            // position 7 gives 0.
                            if ((position - 4 >= 0) && ((position - 4) < inPlanTrips.size())) {
                                Integer idx = position - 4;
                                trip = inPlanTrips.get(idx);
                                ((TripViewHolder) holder).bindData(trip);
                            } else if (position - 4 == inPlanTrips.size()) {
                                String completedTitle = getResources().getString(R.string.TripProfile_TripStatus_Completed);
                                ((HeaderViewHolder) holder).bindData(completedTitle);
                            } else {
                                Integer idx = position - inPlanTrips.size() - 5;
                                trip = doneTrips.get(idx);
                                ((TripViewHolder) holder).bindData(trip);
                            }
                        }
                    } else {
                        if (position == 3) {
                            String completedTitle = getResources().getString(R.string.TripProfile_TripStatus_Completed);
                            ((HeaderViewHolder) holder).bindData(completedTitle);
                        } else {
                            // Without planned trips, done trips start at position 4, index 0.
                            trip = doneTrips.get(position - 4);
                            ((TripViewHolder) holder).bindData(trip);
                        }
                    }
                }
            } else if (userType == 3) {
                if (position == 1) {
                    ((HostProfileViewHolder) holder).bindData();
                } else if (position == 2) {
                    ((TripStyleViewHolder) holder).bindData();
                } else if (position == 3) {
                    ((StatesViewHolder) holder).bindData();
                  } else {

                    // Same section starts as getItemViewType; the early returns bind each position
                    // once and stop the later sections from binding it again.
                    int articleStart = 4;
                    if (articles.size() <= 0) articleStart = 0;
                    int planningStart = 0;
                    if (inPlanTrips.size() > 0) planningStart = (articles.size() > 0) ? articleStart + 1 + articles.size() : 4;
                    int completedStart = 0;
                    if (doneTrips.size() > 0) {
                        if (inPlanTrips.size() > 0) {
                            completedStart = planningStart + 1 + inPlanTrips.size();
                        } else {
                            completedStart = (articles.size() > 0) ? articleStart + 1 + articles.size() : 4;
                        }
                    }

                    if (articles.size() > 0) {
                        if (position == articleStart) {
                            ((HeaderViewHolder) holder).bindData(getResources().getString(R.string.TripProfile_Article));
                            return;
                        }

                        if (inPlanTrips.size() > 0) {
                            if (position < planningStart) { //in article
                                // The article index subtracts the header row: position 5 with
                                // articleStart 4 is article 0.
                                trip = articles.get(position - articleStart - 1);
                                ((TripViewHolder) holder).bindData(trip);
                                return;
                            }
                        } else {
                            if (doneTrips.size() > 0) {
                                if (position < completedStart) { //in article
                                    trip = articles.get(position - articleStart - 1);
                                    ((TripViewHolder) holder).bindData(trip);
                                    return;
                                }
                            } else {//all are articles
                                trip = articles.get(position - articleStart - 1);
                                ((TripViewHolder) holder).bindData(trip);
                                return;
                            }
                        }
                    }

                    if (inPlanTrips.size() > 0) {
                        if (position == planningStart) {
                            ((HeaderViewHolder) holder).bindData(getResources().getString(R.string.TripProfile_TripStatus_Planning));
                            return;
                        }

                        if (doneTrips.size() > 0) {
                            if (position < completedStart) {//planning
                                // With planningStart 7, position 8 is planned trip 0.
                                trip = inPlanTrips.get(position - planningStart - 1);
                                ((TripViewHolder) holder).bindData(trip);
                                return;
                            }
                        } else {
                            trip = inPlanTrips.get(position - planningStart - 1);
                            ((TripViewHolder) holder).bindData(trip);
                            return;
                        }
                    }

                    if (doneTrips.size() > 0) {
                        if (position == completedStart) {
                            ((HeaderViewHolder) holder).bindData(getResources().getString(R.string.TripProfile_TripStatus_Completed));
                            return;
                        } else {
                            // With completedStart 9, position 10 is done trip 0.
                            trip = doneTrips.get(position - completedStart - 1);
                            ((TripViewHolder) holder).bindData(trip);
                            return;
                        }
                    }
                }
            } else if (userType == 5) {
                if (position == 1) {
                    ((HostProfileViewHolder) holder).bindData();
                } else if (position == 2) {
                    ((BizopViewHolder) holder).bindData();
                } else if (position == 3) {
                    ((TripStyleViewHolder) holder).bindData();
                } else if (position == 4) {
                    ((StatesViewHolder) holder).bindData();
                } else if (position == 5) {
                    ((PhotosViewHolder) holder).bindData();
                } else if (position == 6) {
                    // setIsRecyclable(false) keeps the trip and coupon holders of type 5 from
                    // being recycled.
                    holder.setIsRecyclable(false);
                    ((MoTripsViewHolder) holder).bindData();
                } else if (position == 7) {
                    holder.setIsRecyclable(false);
                    ((CouponsViewHolder) holder).bindData();
                }

            } else if (userType == 6) {
                if (position == 1) {
                    ((HostProfileViewHolder) holder).bindData();
                } else if (position == 2) {
                    ((TripStyleViewHolder) holder).bindData();
                } else if (position == 3) {
                    ((StatesViewHolder) holder).bindData();
                } else {
                    planningHeaderOffset = 4;
                    if (inPlanTrips.size() > 0) {
                        if (position == 4) {
                            String statusTitle = getResources().getString(R.string.TripProfile_TripStatus_Planning);
                            ((HeaderViewHolder) holder).bindData(statusTitle);
                        } else {
                            // The planned trip index is position - 5. With 2 planned trips the
                            // completed header is at 7, and position 8 gives done index 8 - 2 - 6
                            // = 0.
                            if ((position - planningHeaderOffset - 1 >= 0) && (position - planningHeaderOffset - 1 < inPlanTrips.size())) {
                                Integer idx = position - planningHeaderOffset - 1;
                                trip = inPlanTrips.get(idx);
                                ((TripViewHolder) holder).bindData(trip);
                            } else if (position - planningHeaderOffset - 1 == inPlanTrips.size()) {
                                String statusTitle = getResources().getString(R.string.TripProfile_TripStatus_Completed);
                                ((HeaderViewHolder) holder).bindData(statusTitle);
                            } else {
                                Integer idx = position - inPlanTrips.size() - planningHeaderOffset - 1 - 1;
                                trip = doneTrips.get(idx);
                                ((TripViewHolder) holder).bindData(trip);
                            }
                        }
                    } else {
                        if (position == 4) {
                            String statusTitle = getResources().getString(R.string.TripProfile_TripStatus_Completed);
                            ((HeaderViewHolder) holder).bindData(statusTitle);
                        } else {
                            // Without planned trips the completed header is at 4, so position 5 is
                            // done trip 0.
                            trip = doneTrips.get(position - planningHeaderOffset - 1);
                            ((TripViewHolder) holder).bindData(trip);
                        }
                    }
                }
            }
        }

        /**
         * Returns 0 on another user's page until otherUserProfile is set. Otherwise it counts the
         * base rows (3 for types 1 and 2, 4 for types 3 and 6) plus one header and the items of
         * each non-empty section. Type 5 has 8 fixed rows and other types none. For example, type
         * 1 with 2 planned and 3 done trips gives 3 + 3 + 4 = 10.
         */
        @Override
        public int getItemCount() {
            if ( ((userNo.intValue() == mUserProfile.getUserNo().intValue()) || (otherUserProfile != null)) == false) return 0;

            int cnt = 4;
            if ((userType == 2) || (userType == 6) || (userType == 1)) {
                if ((userType == 2) || (userType == 1)) cnt = 3;
                if (inPlanTrips.size() > 0) {
                    cnt = cnt + 1 + inPlanTrips.size();
                }
                if (doneTrips.size() > 0) {
                    cnt = cnt + 1 + doneTrips.size();
                }
                return cnt;
            } else if (userType == 3) {
                if (articles.size() > 0) {
                    cnt = cnt + 1 + articles.size();
                }
                if (inPlanTrips.size() > 0) {
                    cnt = cnt + 1 + inPlanTrips.size();
                }
                if (doneTrips.size() > 0) {
                    cnt = cnt + 1 + doneTrips.size();
                }
                return cnt;
            } else if (userType == 5) {
                cnt = 8;
                return cnt;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled or failed screen changes nothing and
        // triggers no refresh.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (reqCode == CHANGENAME) {
            String changedName = ChangeUsernameActivity.getChangedUserName(data);
            // The trimmed new name is compared with the stored name, so " Ann " against "Ann"
            // changes nothing. On a change, the name is stored locally as returned and sent to the
            // server trimmed.
            if (! changedName.trim().equals(mUserProfile.getUserName())) {
                //update both mUserProfile and mMyProfile's UserName
                //update and reloadTripUI
                mUserProfile.setUserName(changedName);
                mMyProfile.setName(changedName);
                mModelLab.updateMyProfile(mMyProfile);

                //update mytripmate in Trips table
                mModelLab.changeMyTripMateName(changedName);

                GeneralUtility.updateUserInfo(this.getActivity(), "name", changedName.trim());
                // Reset so that the reload below only rebinds and does not save or upload a photo
                // again.
                changePhotoType = PHOTOTYPE_NONE; //None
                reloadUserProfile();
            }
        } else if (reqCode == SELECTTRIPSTYLE) {
            String selectedTripStyle = SelectTripStyleActivity.getSelectedTripStyles(data);
            // A null selection leaves the stored theme unchanged.
            if (selectedTripStyle != null) {
                mMyProfile.setTravelTheme(selectedTripStyle);
                mModelLab.updateMyProfile(mMyProfile);

                GeneralUtility.updateUserInfo(this.getActivity(), "travelTheme", selectedTripStyle);
                changePhotoType = PHOTOTYPE_NONE; //None
                reloadUserProfile();
            }
        } else if (reqCode == PICK_IMAGE_MULTIPLE) { //2005
            // Each result starts a new list. A multi-select returns clip data and a single pick
            // only getData. Selecting more than 5 shows an alert and keeps the list empty, so
            // addPhotosToServer then adds nothing.
            mArrayUri = new ArrayList<>();
            Uri mImageUri;
            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();
                if (count > 5) {
                    String msg = getResources().getString(R.string.USERPROFILE_MAXPHOTOSALERT);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(msg)
                            .setTitle(null);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });
                    builder.show();
                } else {
                    for (int i = 0; i < count; i++) {
                        mImageUri = data.getClipData().getItemAt(i).getUri();
                        mArrayUri.add(mImageUri);
                    }
                }

            } else if (data.getData() != null) {
                mImageUri = data.getData();
                mArrayUri.add(mImageUri);
            }

            //add Photos
            addPhotosToServer();
        } else if ((reqCode == 2) || (reqCode == VIEWCOUPON) || (reqCode == 1) || (reqCode == CREATECOUPON)) {
            // Coupon and trip-picking screens (codes 1, 2, CREATECOUPON and VIEWCOUPON) only need
            // a rebind, because the holders re-read the seller when they bind.
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Handles upload results from the ServerCommFilesNotifyUI broadcast for the files table. On
     * success it swaps the local photo number oDataNo for the server number nDataNo, keeps the
     * picture, and prepends the photo to the stored profile list. On failure it removes the photo
     * from the strip and shows a try-later dialog.
     */
    class DisplayResultFromServerComm extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing success extra reads as false and takes the failure branch.
            Boolean success = intent.getBooleanExtra("success", false);
            String oReason = intent.getStringExtra("reason");
            String table = intent.getStringExtra("table");
            // Missing number extras read as 0.
            Integer oDataNo = intent.getIntExtra("oDataNo", 0);
            Integer nDataNo = intent.getIntExtra("nDataNo", 0);

            if (table.equals("files")) {
                if (success) {
                    LogUtils.debug(TAG, String.format("displayResultFromServerComm() Post photo successful table:%s, oldNo=%d, newNo=%d", table, oDataNo, nDataNo));

                    try {
                        JSONObject newPhoto = new JSONObject();
                        // Replaces the matching entry with a new object rather than editing it;
                        // newPhoto holds the server number and the old "pic".
                        for (int idx = 0; idx < photos.length(); idx ++) {
                            JSONObject p = photos.getJSONObject(idx);
                            int photoNo = p.getInt("no");

                            if (photoNo == oDataNo) {
                                newPhoto.put("no", nDataNo);
                                newPhoto.put("pic", p.get("pic"));
                                photos.put(idx, newPhoto);
                                break;
                            }
                        }


                        //update to mMyProfile Photos
                        boolean duplicate = false;
                        // A null or empty stored profile list starts as an empty array, so the
                        // first photo is stored too. A server number already present is not added
                        // a second time.
                        if ( (mMyProfile.getPhotos() == null) || (mMyProfile.getPhotos().length() == 0) ) mMyProfile.setPhotos("[]");
                        if ( (mMyProfile.getPhotos() != null) && (mMyProfile.getPhotos().length() > 0) ) {
                            JSONArray oldPhotos = new JSONArray(mMyProfile.getPhotos());
                            for (int idx = 0; idx < oldPhotos.length(); idx++) {
                                JSONObject p = oldPhotos.getJSONObject(idx);
                                if (p.getInt("no") == nDataNo) {
                                    duplicate = true;
                                    break;
                                }
                            }

                            if (duplicate == false) {
                                LogUtils.debug(TAG, "displayResultFromServerComm(): update userProfile.photos.old= " + mMyProfile.getPhotos());
                                JSONArray updateArray = new JSONArray();
                                // The new photo goes first, followed by the stored ones, matching
                                // the newest-first order of the strip.
                                updateArray.put(newPhoto);


                                for (int idx = 0; idx < oldPhotos.length(); idx++) {
                                    JSONObject p = oldPhotos.getJSONObject(idx);
                                    updateArray.put(p);
                                }
                                String updatedPhotosStr = updateArray.toString();
                                mMyProfile.setPhotos(updatedPhotosStr);
                                mModelLab.updateMyProfile(mMyProfile);
                            }
                        }
                    } catch (JSONException e) {

                    }
                    photosAdapter.notifyDataSetChanged();
                } else {
                    Date currentDateTime = Calendar.getInstance().getTime();
                    // Shows at most one dialog per 10000 ms. Failures at 0 s and 4 s show one
                    // dialog, and a third at 12 s shows another, because the window is measured
                    // from the last dialog shown.
                    if ( (failedUploadLastShown == null ) || (currentDateTime.getTime() - failedUploadLastShown.getTime() > 10000)) {
                        failedUploadLastShown = currentDateTime;
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.Try_Later);
                        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                            }
                        });
                        builder.show();
                    }

                    //remove the failed-to-upload photo
                    try {
                        for (int idx = 0; idx < photos.length(); idx ++) {
                            JSONObject p = photos.getJSONObject(idx);
                            int photoNo = p.getInt("no");

                            if (photoNo == oDataNo) {
                                // Only the first entry with the local number is removed.
                                photos.remove(idx);
                                break;
                            }
                        }
                        photosAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {

                    }
                }
            }
        }
    }

    /**
     * Feeds the horizontal photo strip directly from the fragment's photos array without a copy,
     * so every change to photos must be followed by notifyDataSetChanged.
     */
    private class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            private ImageView photo;
            private ConstraintLayout loadingPanel;

            Integer holdPhotoNo;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                photo = (ImageView) itemView.findViewById(R.id.photo);
                loadingPanel = (ConstraintLayout) itemView.findViewById(R.id.loadingPanel);
            }

            /**
             * Shows a loading panel over entries whose number is negative and loads the image
             * through GeneralUtility. On tap, it opens FeedPhotoViewActivity with a single server
             * URL at sz=1. Entries with an empty "pic" get no image or click handler, and a JSON
             * error leaves the row unbound.
             */
            public void bindData(int position) {
                try {
                    JSONObject photoObj = photos.getJSONObject(position);
                    if (photoObj != null) {
                        String photoPath = photoObj.getString("pic");
                        Integer photoNo = Integer.valueOf(photoObj.getInt("no"));

                        if (photoNo < 0) {  //pending
                            loadingPanel.setVisibility(View.VISIBLE);
                        } else {
                            loadingPanel.setVisibility(View.INVISIBLE);
                        }

                        if ((photoPath != null) && (photoPath.length() > 0)) {
                            GeneralUtility.setPhotoImageToImageView(getActivity(), photo, photoObj, mUserProfile.getUserNo());

                            photo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ArrayList<String> photoUrls = new ArrayList<>();
                                    try {
                                        String photoPath = BuildConfig.SERVER_URL + "yii/gtps/index.php?r=files/getFiles&fileNo=" + ((Integer) photoObj.getInt("no")).toString() + "&viewUserNo=" + mUserProfile.getUserNo().toString()+ "&sz=1";
                                        photoUrls.add(photoPath);

                                        //Start photo viewer
                                        Intent i = FeedPhotoViewActivity.newIntent(getActivity(), photoUrls, 0);
                                        startActivity(i);
                                    } catch (JSONException e) {

                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }

        public PhotosAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_userprofile_photocell, parent, false);

            return new PhotoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PhotoViewHolder) holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            if (photos != null) {
                // At most 5 cells: with 7 photos the first 5 are shown, and these are the newest
                // because new photos are prepended.
                return (photos.length() <= 5)? photos.length(): 5;
            }
            return 0;
        }
    }

    /**
     * Set by the PICK_IMAGE_MULTIPLE result and read by addPhotosToServer.
     */
    ArrayList<Uri> mArrayUri;
    /**
     * Copies each picked image into the app's velvania folder, records it as a Files row, queues
     * the upload and shows it in the photo strip at once. An empty mArrayUri, for example after a
     * pick of more than 5, does nothing beyond fetching ServerComm_Files.
     */
    private void addPhotosToServer() {
        try {
            ServerComm_Files sc = ServerComm_Files.get(getActivity());
            Bundle cmd = new Bundle();
            cmd.putString("selector", "AddPhoto:");
            for (int i = 0; i < mArrayUri.size(); i++) {
                Uri u = mArrayUri.get(i);

                // A decode failure here throws out of the loop into the outer handler, so the
                // remaining images are skipped. A write failure below is caught inside the loop,
                // and the next image is still processed.
                Bitmap b = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), u);

                //resize if needed
                int w = b.getWidth();
                int h = b.getHeight();
                Integer max_size = 1024;
                // The width becomes 1024 and the height keeps the aspect ratio with integer
                // division: 4000 by 3000 becomes 1024 by 768, and 800 by 600 is scaled up to 1024
                // by 768.
                int h2 = (h * max_size) / w;
                int w2 = max_size;
                Bitmap b2 = Bitmap.createScaledBitmap(b, w2, h2, false);

                // Uses the time in milliseconds, where reloadUserProfile uses whole seconds.
                String newImgFileName = mMyProfile.getUserId() + Long.toString(System.currentTimeMillis()) + ".jpg";
                String path = getActivity().getFilesDir() + File.separator + "velvania" + File.separator + newImgFileName;
                File f = new File(path);

                File imgPathDir = new File(getActivity().getFilesDir() + File.separator + "velvania");
                if (!imgPathDir.exists()) imgPathDir.mkdirs();

                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(f);
                    b2.compress(Bitmap.CompressFormat.JPEG, 100, out);


                    out.close();

                    Files fItem = new Files();
                    fItem.setPrivacyLevel(ModelConstants.FeedPrivacyLevel_Public);
                    fItem.setFileType(1);
                    fItem.setFileName(newImgFileName);


                    Date d = Calendar.getInstance().getTime();
                    String datestring = GeneralUtility.getGMTDateTimeFormatter().format(d);
                    fItem.setLastRead(datestring);

                    fItem.setDscNo(0);
                    fItem.setUserNo(userNo);
                    // The file number from getUid is also the strip entry's "no", which the upload
                    // receiver matches against oDataNo to swap in the server number.
                    fItem.setFileNo(mUserProfile.getUid());
                    // authorNo is the signed-in user when the photo is added to someone else's
                    // profile, and 0 on the own profile.
                    if (!userNo.equals(mUserProfile.getUserNo())) {
                        fItem.setAuthorNo(mUserProfile.getUserNo());
                    } else {
                        fItem.setAuthorNo(0);
                    }
                    fItem.setLocation("");

                    mModelLab.addOrUpdateFiles(fItem);

                    // The row is stored in ModelLab first and then queued with its database record
                    // under the AddPhoto: selector.
                    sc.saveDataDBRecAndSend(cmd, fItem);

                    try {
                        //update to userProfile Photos
                        JSONObject newPhoto = new JSONObject();
                        newPhoto.put("no", fItem.getFileNo());
                        newPhoto.put("pic", newImgFileName);

                        // Prepends the new photo so that it appears first in the strip at once,
                        // before the upload has finished.
                        JSONArray updateArray = new JSONArray();
                        updateArray.put(newPhoto);

                        if (photos != null) {
                            for (int idx1 = 0; idx1 < photos.length(); idx1 ++ ) {
                                updateArray.put(photos.getJSONObject(idx1));
                            }
                        }

                        photos = updateArray;
                        photosAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        //do nothing for json exception..

                    }
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.debug(TAG, "addPhotosToServer(): FileNotFoundException:" + e.getLocalizedMessage());
        } catch (IOException e) {
            LogUtils.debug(TAG, "addPhotosToServer(): IOException:" + e.getLocalizedMessage());
        }
    }
}
