/*
 * Lets the user pick a place to check in at, then returns it to the hosting activity as a
 * "CHECKEDINPLACE_INFO" result extra and finishes that activity. One RecyclerView shows one of
 * three lists, chosen by searchStatus: nearby likely places from the Places SDK current-place
 * lookup, autocomplete predictions fetched as the user types, or text-search candidates fetched
 * when the query is submitted. The SearchView listeners change searchStatus and call
 * notifyDataSetChanged. The adapter reads searchStatus to pick the view type, item count and
 * binding for every row. Tapping a nearby or search-result row finishes at once, while tapping an
 * autocomplete row first fetches that place's details and finishes when they arrive.
 */
package com.velvania.velvania;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.googleplace.GooglePlace;
import com.velvania.velvania.model.googleplace.GooglePlaceAutocompletePlace;
import com.velvania.velvania.model.network.GooglePlaceAutocompleteResponse;
import com.velvania.velvania.model.network.GooglePlaceDetailResponse;
import com.velvania.velvania.model.network.GooglePlaceFindPlaceFromTextResponse;
import com.velvania.velvania.networkservice.GoogleMapsNetworkService;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CheckinFragment extends Fragment {
    /**
     * Field list sent as the fields parameter of the place-details request in getGooglePlaceInfo.
     */
    private static String FIELDS = "address_component,adr_address,alt_id,formatted_address,geometry,icon,id,name";
    /**
     * A single adapter serves all three lists; what it shows depends only on searchStatus and on
     * the list fields below, so those fields must be updated before notifyDataSetChanged is
     * called.
     */
    private SearchPlaceViewAdapter searchPlaceAdapter = new SearchPlaceViewAdapter();
    private static final String TAG                                  = "CheckinFragment";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Upper bound on how many current-place likelihoods getCurrentPlace copies into the nearby
     * lists.
     */
    private static final int M_MAX_ENTRIES = 10;

    /**
     * Built in onCreateView and sent with both the autocomplete and the place-details requests, so
     * the service can group a typing session and the pick that ends it.
     */
    private String sessionToken;
    /**
     * Subscription of the newest autocomplete request; each new request disposes the previous one,
     * so only the latest query's predictions reach searchResultPlaces.
     */
    private Disposable autocompleteDisposable;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Time of the last accepted row tap, shared by the click listeners of all three holder types,
     * so the one-second debounce applies across rows and lists.
     */
    private long                mLastClickTime             = 0;
    private boolean locationPermissionGranted;
    public static Fragment mFragment;
    private PlacesClient placesClient;
    /**
     * Current list mode; getItemViewType, getItemCount and onBindViewHolder all branch on it, so
     * it must change before the adapter is notified.
     */
    private SearchPlaceViewFragment.SearchStatus searchStatus;
    private List<GooglePlaceAutocompletePlace> searchResultPlaces = new ArrayList<>();
    /**
     * likelyPlaceNames, likelyPlaceAddresses, likelyPlaceAttributions and likelyPlaceLatLngs are
     * parallel: index i in each describes the same place, because getCurrentPlace appends to all
     * four in one step.
     */
    private List<String> likelyPlaceNames = new ArrayList<>();
    private List<String> likelyPlaceAddresses = new ArrayList<>();
    private List<List> likelyPlaceAttributions = new ArrayList<>();
    private List<LatLng> likelyPlaceLatLngs = new ArrayList<>();
    /**
     * Candidates from the submitted text search, shown while searchStatus is ShowResult.
     */
    private List<GooglePlace> locationsFilterResults = new ArrayList<>();

    public CheckinFragment() {

    }

    public static CheckinFragment create() {
        CheckinFragment fragment = new CheckinFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This static field holds the most recently created instance until it is destroyed.
        mFragment = this;
        // locationPermissionGranted is set here when the permission was already held, else in
        // onRequestPermissionsResult once it is granted.
        getLocationPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points at this instance, so a newer fragment created before
        // this one is destroyed keeps its reference.
        if (mFragment == this) {
            mFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh token for every created view, for example user number 42 at millisecond 1000
        // gives "TH42_1000".
        sessionToken = "TH" + UserProfile.get(getActivity()).getUserNo() + "_" + System.currentTimeMillis();
        View rootViewMain = inflater.inflate(R.layout.fragment_searchplace, container, false);
        // Starting in NotInput makes the adapter show the nearby list, which stays empty until
        // getCurrentPlace fills it.
        searchStatus = SearchPlaceViewFragment.SearchStatus.SearchStatus_NotInput;
        mRecyclerView = (RecyclerView) rootViewMain.findViewById(R.id.searchresult_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(searchPlaceAdapter);
        ConstraintLayout noCollectionLayout = rootViewMain.findViewById(R.id.noCollectionLayout);
        noCollectionLayout.setVisibility(View.INVISIBLE);
        final SearchView searchView = (SearchView) rootViewMain.findViewById(R.id.search);
        //编辑框获得焦点，展示附近的
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                                                         @Override
                                                         public void onFocusChange(View v, boolean hasFocus) {
                                                             // Only the NotInput state becomes SearchBoxFocused
                                                             // on focus; any other state is kept, so regaining
                                                             // focus does not replace a typed query's list.
                                                             if (hasFocus) {
                                                                 if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_NotInput) {
                                                                     searchStatus = SearchPlaceViewFragment.SearchStatus.SearchStatus_SearchBoxFocused;
                                                                     searchPlaceAdapter.notifyDataSetChanged();
                                                                 }
                                                             } else {
                                                                 LogUtils.debug(TAG, "Searchview lose focus");
                                                             }
                                                         }
                                                     }
        );
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.debug(TAG, "queryText submit: " + query);
                //查询完成，按照字面意思搜索
                if (searchStatus != SearchPlaceViewFragment.SearchStatus.SearchStatus_FilterCollection) {
                    searchStatus = SearchPlaceViewFragment.SearchStatus.SearchStatus_ShowResult;
                    //开始搜索
                    updateSearchString(query);
                }
                // Returning false lets the SearchView carry out its own default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtils.debug(TAG, "queryText changed to: " + newText);
                if (searchStatus != SearchPlaceViewFragment.SearchStatus.SearchStatus_FilterCollection) {
                    // Clearing the box returns to the nearby list; any other text puts the adapter
                    // into autocomplete mode.
                    if (newText.equals("")) {
                        //编辑框清空
                        searchStatus = SearchPlaceViewFragment.SearchStatus.SearchStatus_SearchBoxFocused;
                        //视图要显示到nearby
                        searchPlaceAdapter.notifyDataSetChanged();
                    } else {
                        searchStatus = SearchPlaceViewFragment.SearchStatus.SearchStatus_Input;
                    }
                }
                // While in Input every keystroke starts a new autocomplete request, and the
                // previous one is disposed in onSubscribe.
                if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_Input)
                    handleSearchForSearchString(newText);
                return false;
            }
        });
        //关闭
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                LogUtils.debug(TAG, "searchView close");
                //如果是collection 状态，继续显示collection
                if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_FilterCollection) {
                    // Closing in FilterCollection goes to ResultCollection and otherwise back to
                    // NotInput; getItemCount returns 0 for ResultCollection, so that state shows
                    // an empty list.
                    searchStatus = SearchPlaceViewFragment.SearchStatus.SearchStatus_ResultCollection;
                } else {
                    searchStatus = SearchPlaceViewFragment.SearchStatus.SearchStatus_NotInput;
                }
                searchPlaceAdapter.notifyDataSetChanged();
                return false;
            }
        });
        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        // Places must be initialized before createClient, and placesClient must exist before
        // getCurrentPlace runs.
        Places.initialize(getActivity(), "YOUR_GOOGLE_MAPS_API_KEY");
        // Create a new Places client instance.
        placesClient = Places.createClient(getActivity());
        // True here only if the permission was already held in onCreate; otherwise the lookup
        // starts later from onRequestPermissionsResult.
        if (locationPermissionGranted) {
            getCurrentPlace();
        }

        // The keyboard is forced visible only when the search field actually took focus.
        if (searchView.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return rootViewMain;
    }

    /**
     * Sets the flag only on an existing grant; a request's outcome arrives asynchronously in
     * onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device.
         */
        if (ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so the first grant result decides; a denial leaves the
        // flag false and the nearby list empty.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
            getCurrentPlace();
        }
    }

    //根据输入的字符串查询match结果
    private void handleSearchForSearchString(String query) {
        // A new Retrofit client is built on every keystroke; the string converter is added before
        // Gson, so Retrofit tries it first for the types it handles, and the lenient Gson accepts
        // loosely formed JSON.
        Retrofit.Builder builder = new Retrofit.Builder();
        Gson gson =
                new GsonBuilder()
                        .setLenient()
                        .create();
        Retrofit retrofit = builder.baseUrl(BuildConfig.GOOGLE_MAPS_URL + "maps/api/").
                addConverterFactory(StringConverterFactory.create()).
                addConverterFactory(GsonConverterFactory.create(gson)).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        GoogleMapsNetworkService googleMapsNetworkService =
                retrofit.create(GoogleMapsNetworkService.class);
        Locale locale = getActivity().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // The split keeps the part before any underscore; only Chinese with a HK or TW country
        // gets a region suffix, for example zh/TW gives "zh-TW", zh/CN gives "zh" and en/US gives
        // "en".
        String[] languageSets = lang.split("_");
        String language = languageSets[0];
        if (lang.equals("zh") &&  (country.equals("HK") ||country.equals("TW"))) {
            language += "-" + country;
        }
        // Errors are handed to RetryWithDelay(5, 2000) through retryWhen; the request runs on the
        // io scheduler and results come back on the main thread, where the adapter can be touched.
        googleMapsNetworkService.
                queryAutocomplete(query, "true",
                        "YOUR_GOOGLE_MAPS_API_KEY", language, sessionToken).
                retryWhen(new RetryWithDelay(5, 2000)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<GooglePlaceAutocompleteResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Cancels the request for the previous keystroke so that its late response
                        // cannot overwrite newer predictions.
                        if (autocompleteDisposable != null) {
                            autocompleteDisposable.dispose();
                        }
                        autocompleteDisposable = d;
                    }

                    @Override
                    public void onNext(GooglePlaceAutocompleteResponse value) {
                        // The response can arrive after the fragment was detached, when
                        // getActivity is null and touching the views would fail.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // A null or empty prediction list keeps the previous predictions on screen
                        // instead of clearing them.
                        if ((value.predictions != null) && value.predictions.size() > 0) {
                            searchResultPlaces = value.predictions;
                            searchPlaceAdapter.notifyDataSetChanged();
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

    //点击了搜索键盘的搜索，说明用户搜索动作已经结束
    private void updateSearchString(String searchString) {
        // Sets up the client and language the same way as handleSearchForSearchString, then runs a
        // find-place-from-text query with input type "textquery" and its own field list.
        Retrofit.Builder builder = new Retrofit.Builder();
        Gson gson =
                new GsonBuilder()
                        .setLenient()
                        .create();
        Retrofit retrofit = builder.baseUrl(BuildConfig.GOOGLE_MAPS_URL + "maps/api/").
                addConverterFactory(StringConverterFactory.create()).
                addConverterFactory(GsonConverterFactory.create(gson)).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        GoogleMapsNetworkService googleMapsNetworkService =
                retrofit.create(GoogleMapsNetworkService.class);
        Locale locale = getActivity().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        String[] languageSets = lang.split("_");
        String language = languageSets[0];
        if (lang.equals("zh") &&  (country.equals("HK") ||country.equals("TW"))) {
            language += "-" + country;
        }
        googleMapsNetworkService.
                findPlaceFromText(searchString, language, "true", "textquery", "business_status,formatted_address,geometry,icon,name,photos,place_id,plus_code,types", "YOUR_GOOGLE_MAPS_API_KEY").retryWhen(new RetryWithDelay(5, 2000)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<GooglePlaceFindPlaceFromTextResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GooglePlaceFindPlaceFromTextResponse value) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        // A null or empty candidate list keeps the earlier results; otherwise the
                        // list is replaced as a whole and redrawn.
                        if ((value.candidates != null) && (value.candidates.size() > 0)) {
                            //重新加载结果
                            locationsFilterResults = value.candidates;
                            searchPlaceAdapter.notifyDataSetChanged();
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
     * Requests only name, address and coordinates; the loop below reads these fields and the
     * place's attributions.
     */
    private void getCurrentPlace() {
        // Use fields to define the data types to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Use the builder to create a FindCurrentPlaceRequest.
        FindCurrentPlaceRequest request = FindCurrentPlaceRequest.newInstance(placeFields);

        // Call findCurrentPlace and handle the response.

        Task<FindCurrentPlaceResponse> placeResponse = placesClient.findCurrentPlace(request);
        placeResponse.addOnCompleteListener(new OnCompleteListener<FindCurrentPlaceResponse>() {
            @Override
            public void onComplete(@NonNull Task<FindCurrentPlaceResponse> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    FindCurrentPlaceResponse response = task.getResult();
                    //遍历response 取可能性最大的十个位置显示到界面
                    int count;
                    // count is the smaller of the likelihood count and M_MAX_ENTRIES, for example
                    // 3 likelihoods give 3 and 15 give 10.
                    if (response.getPlaceLikelihoods().size() < M_MAX_ENTRIES) {
                        count = response.getPlaceLikelihoods().size();
                    } else {
                        count = M_MAX_ENTRIES;
                    }

                    int i = 0;
                    // Entries are appended to whatever the four lists already hold, keeping them
                    // the same length and in the response's order.
                    for (PlaceLikelihood placeLikelihood : response.getPlaceLikelihoods()) {
                        likelyPlaceNames.add(placeLikelihood.getPlace().getName());
                        likelyPlaceAddresses.add(placeLikelihood.getPlace().getAddress());
                        likelyPlaceAttributions.add(placeLikelihood.getPlace().getAttributions());
                        likelyPlaceLatLngs.add(placeLikelihood.getPlace().getLatLng());

                        i++;
                        // Stops once count entries were added; with count 10 the loop breaks after
                        // i reaches 10, and an empty response never enters the loop.
                        if (i > (count - 1)) {
                            break;
                        }
                    }
                    //列表数组有变化
                    searchPlaceAdapter.notifyDataSetChanged();
                } else {
                    // On failure the exception is logged and the nearby lists stay as they were.
                    Log.e(TAG, "Exception: %s", task.getException());
                }
            }
        });

    }

    /*
这个适配器有3个view类型：
附近位置的viewholder
输入后的自动完成viewholder
搜索结果的viewholder
 */

    private class SearchPlaceViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type constants; getItemViewType maps NotInput and SearchBoxFocused to nearbyCell,
         * Input to autocompleteCell and ShowResult to resultCell.
         */
        public static final int autocompleteCell = 2;
        public static final int nearbyCell = 1;
        public static final int resultCell = 3;

        @Override
        public int getItemViewType(int position) {
            // Every row has the same type, chosen by the state alone; the fallback 0 is only
            // returned for states where getItemCount is also 0, so no holder of that type is ever
            // requested.
            if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_NotInput) {
                return nearbyCell;
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_Input) {
                return autocompleteCell;
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_ShowResult) {
                return resultCell;
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_SearchBoxFocused) {
                return nearbyCell;
            }
            return 0;
        }

        /*
        Create ViewHolder
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout and holder class follow the view type; the casts in onBindViewHolder rely
            // on this matching the state that getItemViewType read.
            switch (viewType) {
                case autocompleteCell:
                    View autoCompleteRoot = LayoutInflater.from(parent.getContext()).inflate
                            (R.layout.layout_searchplace_autocomplete, parent, false);
                    return new SearchPlaceAutoCompleteViewHolder(autoCompleteRoot);
                case resultCell:
                    View searchResultRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_result, parent, false);
                    return new SearchPlaceResultViewHolder(searchResultRoot);
                case nearbyCell:
                    View exploreNearbyRoot = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.layout_searchplace_history, parent, false);
                    return new SearchPlaceNearByViewHolder(exploreNearbyRoot);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //根据类型，来定位bindData
            if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_NotInput) {
                ((SearchPlaceNearByViewHolder) holder).bindData(position);
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_Input) {
                ((SearchPlaceAutoCompleteViewHolder) holder).bindData(position);
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_ShowResult) {
                ((SearchPlaceResultViewHolder) holder).bindData(position);
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_SearchBoxFocused) {
                ((SearchPlaceNearByViewHolder) holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the list belonging to the current state; both nearby states
            // share likelyPlaceNames, and any other state shows no rows.
            if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_NotInput) {
                return likelyPlaceNames.size();
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_Input) {
                return searchResultPlaces.size();
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_ShowResult) {
                return locationsFilterResults.size();
            } else if (searchStatus == SearchPlaceViewFragment.SearchStatus.SearchStatus_SearchBoxFocused) {
                return likelyPlaceNames.size();
            }
            return 0;
        }

        //输入的autocomplite
        public class SearchPlaceAutoCompleteViewHolder extends RecyclerView.ViewHolder {
            /**
             * placeName and googleId are set in bindData, so a tap uses whatever row the holder
             * was last bound to.
             */
            private TextView autoCompleteText;
            private String placeName;
            private String googleId;


            public SearchPlaceAutoCompleteViewHolder(View itemView) {
                super(itemView);
                autoCompleteText = itemView.findViewById(R.id.autoCompleteText);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap within 1000 ms of the last accepted tap on any row is ignored, for
                        // example taps at 5000 and 5800 keep only the first, while one at 6100 is
                        // accepted.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Finishing happens later, in the details callback, once the coordinates
                        // for this place id have arrived.
                        getGooglePlaceInfo(googleId);
                        //触发事件，结束页面
                    }
                });
            }

            //从结果中显示数据
            public void bindData(int index) {
                // index is an adapter position in Input mode, so it indexes searchResultPlaces as
                // they were when notifyDataSetChanged ran.
                GooglePlaceAutocompletePlace searchCity = searchResultPlaces.get(index);
                autoCompleteText.setText(searchCity.description);
                googleId = searchCity.place_id;
                placeName = searchCity.description;
            }
        }

        //附近的可能位置
        public class SearchPlaceNearByViewHolder extends RecyclerView.ViewHolder {
            private TextView searchHistoryText;
            /**
             * Position from the last bindData, used by the click listener to read the matching
             * entry of each parallel list.
             */
            private int holderIndex;

            public SearchPlaceNearByViewHolder(View itemView) {
                super(itemView);
                searchHistoryText = itemView.findViewById(R.id.searchHistoryText);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        Intent checkedInIntent = new Intent();
                        // Locale.US keeps a dot as the decimal separator, and %f prints six
                        // decimals, for example name "Cafe" at 22.3, 114.17 gives
                        // "Cafe;22.300000;114.170000".
                        checkedInIntent.putExtra("CHECKEDINPLACE_INFO", String.format(Locale.US, "%s;%f;%f", likelyPlaceNames.get(holderIndex), likelyPlaceLatLngs.get(holderIndex).latitude, likelyPlaceLatLngs.get(holderIndex).longitude));
                        // The result must be set before finish so the calling activity receives
                        // it.
                        getActivity().setResult(Activity.RESULT_OK, checkedInIntent);
                        getActivity().finish();
                    }
                });
            }

            //从附近位置中显示数据
            public void bindData(int index) {
                // Only the name is shown; the coordinates for the same index are read on tap.
                searchHistoryText.setText(likelyPlaceNames.get(index));
                holderIndex = index;
            }
        }
        //显示搜索结果
        public class SearchPlaceResultViewHolder extends RecyclerView.ViewHolder {
            //两行的title，加上结果图标
            private int holderIndex;
            private ImageView placePhoto;
            private TextView placeName;
            private TextView placeDesc;
            private ImageView rating;


            public SearchPlaceResultViewHolder(View itemView) {
                super(itemView);
                placePhoto = itemView.findViewById(R.id.placePhoto);
                placeName = itemView.findViewById(R.id.placeName);
                placeDesc = itemView.findViewById(R.id.placeDesc);
                rating = itemView.findViewById(R.id.rating);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        GooglePlace result = locationsFilterResults.get(holderIndex);
                        Intent checkedInIntent = new Intent();
                        // Unlike the nearby row, this result adds the place id as a fourth field,
                        // for example "Cafe;22.300000;114.170000;<place_id>".
                        checkedInIntent.putExtra("CHECKEDINPLACE_INFO", String.format(Locale.US, "%s;%f;%f;%s", result.name, result.geometry.location.lat, result.geometry.location.lng, result.place_id));
                        getActivity().setResult(Activity.RESULT_OK, checkedInIntent);
                        getActivity().finish();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("GoogleSearchedPlace", placeName.getText().toString());
                    }
                });
            }

            private void bindGooglePlace(GooglePlace placeResult) {
                placeName.setText(placeResult.name);
                //显示地点的logo
                placePhoto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.map_markernew));
                int typeValueIdentify = GeneralUtility.getStringIdentifier(getActivity(), placeResult.types.get(0));
                placeDesc.setText(placeResult.formatted_address);

                // The star drawable name uses twice the rating rounded up, for example 3.7 gives
                // 7.4, then 8 and "starsrating_8", while 4.0 also gives 8.
                String starRating = "starsrating_" + (int)Math.ceil(placeResult.rating * 2);
                int imresId = GeneralUtility.getDrawableIdentifier(getActivity(), starRating);
                Drawable icon = getResources().getDrawable(imresId);
                rating.setImageDrawable(icon);
                // The star image is filled in but kept invisible, and INVISIBLE still reserves its
                // space in the row.
                rating.setVisibility(View.INVISIBLE);
            }

            public void bindData(int index) {
                // Reads locationsFilterResults by the current position and records it for the
                // click listener.
                GooglePlace searchResult = locationsFilterResults.get(index);
                bindGooglePlace(searchResult);

                holderIndex = index;
            }
        }
    }

    private void getGooglePlaceInfo(final String placeId) {

        // Fetches details for an autocomplete pick, using the same client setup and language rule
        // as the other two requests.
        Retrofit.Builder builder = new Retrofit.Builder();
        Gson gson =
                new GsonBuilder()
                        .setLenient()
                        .create();
        Retrofit retrofit = builder.baseUrl(BuildConfig.GOOGLE_MAPS_URL + "maps/api/").
                addConverterFactory(StringConverterFactory.create()).
                addConverterFactory(GsonConverterFactory.create(gson)).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        Locale locale = getActivity().getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        String[] languageSets = lang.split("_");
        String language = languageSets[0];
        if (lang.equals("zh") &&  (country.equals("HK") ||country.equals("TW"))) {
            language += "-" + country;
        }
        // Sending the same sessionToken as the autocomplete calls ties this details lookup to the
        // typing session that produced placeId.
        retrofit.create(GoogleMapsNetworkService.class).
                queryPlaceDetails(placeId, "true", "YOUR_GOOGLE_MAPS_API_KEY", language, FIELDS, sessionToken).
                retryWhen(new RetryWithDelay(5, 2000)). // Retry logic
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<GooglePlaceDetailResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GooglePlaceDetailResponse value) {
                        // A null result does nothing, so the activity stays open and the user can
                        // tap again after the debounce.
                        if (value.result != null) {
                            final GooglePlace placeResult = value.result;

                            // The response can arrive after the fragment was detached; without an
                            // activity there is nothing to return a result to.
                            if (getActivity() == null) {
                                return;
                            }
                            //自动传入placename
                            Intent checkedInIntent = new Intent();
                            // placeId comes from the tapped prediction, not from the response, so
                            // the returned id always matches what the user picked.
                            checkedInIntent.putExtra("CHECKEDINPLACE_INFO", String.format(Locale.US, "%s;%f;%f;%s", placeResult.name, placeResult.geometry.location.lat, placeResult.geometry.location.lng, placeId));
                            getActivity().setResult(Activity.RESULT_OK, checkedInIntent);
                            getActivity().finish();
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("PLN", placeResult.name);
                            map.put("reference", placeId);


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

}
