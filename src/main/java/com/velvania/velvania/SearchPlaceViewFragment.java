/*
 * Shows a search screen for picking a place to add: Google Places autocomplete while typing,
 * find-place results on submit, recent searches when the box is focused, products suggested for
 * the current trip, or the user's saved collections. The single field searchStatus decides which
 * list is on screen. The search view's focus, text, submit and close listeners and the options
 * menu set it and then call notifyDataSetChanged, and getItemCount, getItemViewType and
 * onBindViewHolder all branch on it, so the status must be assigned before each notify. Network
 * responses replace the backing lists on the main thread. Picking an item opens
 * PlaceDetailActivity, and a positive result from it sets this activity's result and finishes it.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.Product;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.model.googleplace.GooglePlace;
import com.velvania.velvania.model.googleplace.GooglePlaceAutocompletePlace;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.model.network.GooglePlaceAutocompleteResponse;
import com.velvania.velvania.model.network.GooglePlaceFindPlaceFromTextResponse;
import com.velvania.velvania.model.network.GooglePlaceTextSearchResponse;
import com.velvania.velvania.networkservice.GoogleMapsNetworkService;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.LogUtils;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;
import com.velvania.velvania.utils.RetryWithDelay;
import com.velvania.velvania.utils.StringConverterFactory;
import com.velvania.velvania.utils.UserProfile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each lookup request opens its own Retrofit client. A broadcast receiver keeps the trip number in
 * step while the screen is open.
 */
public class SearchPlaceViewFragment extends Fragment {
    private static final String TAG = "SearchPlaceViewFragment";
    /**
     * Bundle keys shared by create and onCreate, so both sides must use the same constants.
     */
    private static String SOURCEVIEWTYPE = "sourceViewType";
    private static String BASELOCATION = "baseLocation";
    /**
     * Stays null until refreshSearchPlaceView sets SearchStatus_NotInput during onCreateView.
     * Until then the adapter's final else branches give zero rows.
     */
    private SearchStatus searchStatus;
    /**
     * Passed through unchanged to every PlaceDetailActivity launch.
     */
    private int sourceViewType;
    /**
     * Built in onCreate from the "latitude,longitude" string argument.
     */
    private LatLng baseLocation;
    private TripParams tripParams;
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy, so it is null
     * whenever no instance exists.
     */
    public static Fragment mFragment;

    private Trips trip;
    private UserProfile mUserProfile;

    private RecyclerView mRecyclerView;
    private SearchPlaceViewAdapter searchPlaceAdapter = new SearchPlaceViewAdapter();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Product numbers parsed from the trip's suggested products. They fill the default
     * SearchStatus_NotInput list.
     */
    private List<Integer> recommendProducts = new ArrayList<>();
    /**
     * Filled only by searchGoogleNearby, and read by result cells bound with CELLTYPE_FSVENUE.
     */
    private List<GooglePlace> nearByVenues = new ArrayList<>();
    /**
     * Autocomplete predictions, listed while the status is SearchStatus_Input.
     */
    private List<GooglePlaceAutocompletePlace> searchResultPlaces = new ArrayList<>();
    /**
     * Find-place candidates from a submitted query, listed in SearchStatus_ShowResult.
     */
    private List<GooglePlace> locationsFilterResults = new ArrayList<>();
    /**
     * Recent queries, newest first, trimmed by updateSearchHistoryArray and listed under a header
     * in SearchStatus_SearchBoxFocused.
     */
    private List<String> searchHistory = new ArrayList<>();
    /**
     * All saved collections, loaded once in onCreate and listed in SearchStatus_ResultCollection.
     */
    private List<Collections> placeCollectionArray = new ArrayList<>();
    /**
     * Subset of placeCollectionArray rebuilt by filterCollectionSearchString, listed in
     * SearchStatus_FilterCollection.
     */
    private List<Collections> filteredCollectionArray = new ArrayList<>();
    private boolean hasRecommendProducts;

    private SearchView mSearchView;
    private ModelLab mModelLab;
    /**
     * One timestamp shared by every cell's click listener, so the 1000 ms guard blocks a second
     * tap on any row, not just the same one.
     */
    private long mLastClickTime = 0;
    private ConstraintLayout noCollectionLayout;

    private TemplateView templateView;
    private NewTripIntentReceiver mNewTripIntentReceiver;
    /**
     * Latest autocomplete subscription. Each new one disposes the previous, so a slower response
     * for an earlier keystroke cannot overwrite predictions for the current text.
     */
    private Disposable autocompleteDisposable;
    /**
     * Packs the arguments that onCreate unpacks. baseLocation must be a "latitude,longitude"
     * string because onCreate splits it on the comma and parses both halves. The trip parameters
     * go through GeneralUtility's encode step, which onCreate reverses with the matching decode.
     */
    public static SearchPlaceViewFragment create(int sourceViewType, String baseLocation, TripParams tripParams) {
        SearchPlaceViewFragment fragment = new SearchPlaceViewFragment();
        Bundle args = new Bundle();
        args.putInt(SOURCEVIEWTYPE, sourceViewType);
        args.putString(BASELOCATION, baseLocation);
        GeneralUtility.encodeTripParamsForFragment(args, tripParams);
        fragment.setArguments(args);
        return fragment;
    }

    public enum SearchPlaceSourceViewType {
        SourceView_Itinerary,
        SourceView_Collection,
        SourceView_Wizard
    }

    /**
     * Statuses with a list are NotInput (suggested products), Input (autocomplete), ShowResult
     * (find-place candidates), ResultCollection and FilterCollection (collections) and
     * SearchBoxFocused (history). ResultNearBy, HotelNearBy, HotelResultsNearBy and SelfDefined
     * reach the adapter's else branches and show zero rows.
     */
    public enum SearchStatus {
        SearchStatus_NotInput,
        SearchStatus_Input,
        SearchStatus_ShowResult,
        SearchStatus_ResultNearBy,
        SearchStatus_ResultCollection,
        SearchStatus_HotelNearBy,
        SearchStatus_HotelResultsNearBy,
        SearchStatus_SearchBoxFocused,
        SearchStatus_SelfDefined,
        SearchStatus_FilterCollection,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the arguments, collections, suggested products and saved history that the adapter
        // later displays. It also registers the trip-renumbering receiver and warns when too many
        // places exist.
        super.onCreate(savedInstanceState);

        mFragment = this;

        mModelLab = ModelLab.get(getActivity());
        getActivity().setTitle(getResources().getString(R.string.SearchPlace_AddPlace));
        // Without this call the fragment receives no onOptionsItemSelected callbacks.
        setHasOptionsMenu(true);

        String locationCombination;

        sourceViewType = getArguments().getInt(SOURCEVIEWTYPE);
        locationCombination = getArguments().getString(BASELOCATION);

        // For example "25.03,121.56" gives LatLng(25.03, 121.56). A missing comma or a null string
        // throws here.
        String[] values = locationCombination.split(",");
        double latitude = Double.parseDouble(values[0]);
        double longitude = Double.parseDouble(values[1]);
        baseLocation = new LatLng(latitude, longitude);

        placeCollectionArray = mModelLab.getMyCollectionsForType(3);

        tripParams = new TripParams();
        // A tripNo of 0 means no trip, so trip stays null and there are no suggested products.
        GeneralUtility.decodeTripParamsForFragment(this, tripParams);
        if (tripParams.tripNo != 0) {
            trip = mModelLab.getTripByTripNo(tripParams.tripNo);
            if (trip != null) {
                if (trip.getSuggestedProducts() != null && !trip.getSuggestedProducts().equals("")) {
                    // Suggested products are a ';'-separated list of numbers; "12;34;" gives [12,
                    // 34]. Empty pieces from a trailing separator are skipped, but a non-numeric
                    // piece throws NumberFormatException.
                    String productArray[] = trip.getSuggestedProducts().split(";");
                    for (String productString : productArray) {
                        if (!productString.equals("")) {
                            Integer productNo = Integer.parseInt(productString);
                            recommendProducts.add(productNo);
                        }
                    }
                }
            }
        }

        mUserProfile = UserProfile.get(getActivity());
        if (mUserProfile.getSearchHistoryArray() != null && mUserProfile.getSearchHistoryArray().size() > 0) {
            // Saved history is copied into this list, which updateSearchHistoryArray then edits in
            // memory.
            searchHistory.addAll(mUserProfile.getSearchHistoryArray());
        }

        //Register NewTripIntentReceiver
        mNewTripIntentReceiver = new NewTripIntentReceiver();
        // Listens for trip renumbering on the same LocalBroadcastManager that onDestroy
        // unregisters from, so the two calls must use the same activity.
        IntentFilter intentFilter = new IntentFilter("UpdateTripNoNotification");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNewTripIntentReceiver, intentFilter);

        // When ModelLab reports too many places, the dialog's OK button closes the whole host
        // activity rather than just the dialog.
        if (mModelLab.isOverCreated()) {
            AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(R.string.TooManyPlaces).setTitle(null);
            dialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            dialogBuilder.show();
        }
    }

    @Override
    public void onDestroy() {
        GeneralUtility.logFlurry(getActivity(), "SearchPlace_Exit", trip == null? null: trip.getTripNo(), null);
        mFragment = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNewTripIntentReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.selfdefined:
                Intent i = PlaceDetailActivity.newIntent(getActivity(), sourceViewType, ModelConstants.PlaceType_SelfDefined, null, tripParams);
                startActivityForResult(i, 1001);
                HashMap<String, String> params = new HashMap<>();
                GeneralUtility.logFlurry(getActivity(), "SearchPlace_ChooseFromSelfDefined", trip == null? null: trip.getTripNo(), null);
                return true;
            case R.id.collection:
                // Checking FilterCollection as well lets the toggle leave collection mode even
                // while a filter is typed.
                if(searchStatus == SearchStatus.SearchStatus_ResultCollection || searchStatus == SearchStatus.SearchStatus_FilterCollection) {
                    // Clearing the query runs onQueryTextChange, which may change searchStatus on
                    // its own, so the status is assigned only after the query is cleared.
                    mSearchView.setQuery("", false);
                    mSearchView.clearFocus();
                    searchStatus = SearchStatus.SearchStatus_NotInput;
                    searchPlaceAdapter.notifyDataSetChanged();
                    getActivity().setTitle(getResources().getString(R.string.SearchPlace_AddPlace));
                    menuItem.setTitle(getResources().getString(R.string.SearchPlace_FromCollection));
                    // The empty-collection notice belongs only to collection mode, so it is hidden
                    // on leaving it.
                    noCollectionLayout.setVisibility(View.INVISIBLE);
                    HashMap<String, String> paramsnew = new HashMap<>();
                    GeneralUtility.logFlurry(getActivity(), "SearchPlace_ChooseFromSearchPlace", trip == null? null: trip.getTripNo(), null);

                } else {
                    mSearchView.setQuery("", false);
                    mSearchView.clearFocus();
                    searchStatus = SearchStatus.SearchStatus_ResultCollection;
                    searchPlaceAdapter.notifyDataSetChanged();
                    menuItem.setTitle(getResources().getString(R.string.SearchPlace_AddPlace));
                    getActivity().setTitle(getResources().getString(R.string.SearchPlace_FromCollection));
                    // The notice appears only when entering collection mode with zero saved
                    // collections.
                    if(placeCollectionArray.size() > 0) {
                        noCollectionLayout.setVisibility(View.INVISIBLE);
                    } else {
                        noCollectionLayout.setVisibility(View.VISIBLE);
                    }
                    HashMap<String, String> paramsCollection = new HashMap<>();
                    GeneralUtility.logFlurry(getActivity(), "SearchPlace_ChooseFromCollection", trip == null? null: trip.getTripNo(), null);
                }
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.fragment_searchplace, parent, false);
        // onCreate has already run, so trip is loaded here when a trip number was passed.
        GeneralUtility.logFlurry(getActivity(), "SearchPlace_Enter", trip == null? null: trip.getTripNo(), null);
        mRecyclerView = v.findViewById(R.id.searchresult_recycler_view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(searchPlaceAdapter);

        noCollectionLayout = (ConstraintLayout)v.findViewById(R.id.noCollectionLayout);
        noCollectionLayout.setVisibility(View.INVISIBLE);

        mSearchView = v.findViewById(R.id.search);
        // Gaining focus moves the default view to search history and collection browsing to
        // collection filtering. Other statuses are left as they are, and losing focus only logs.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (searchStatus == SearchStatus.SearchStatus_NotInput) {
                        searchStatus = SearchStatus.SearchStatus_SearchBoxFocused;
                        searchPlaceAdapter.notifyDataSetChanged();
                    }
                    if (searchStatus == SearchStatus.SearchStatus_ResultCollection) {
                        searchStatus = SearchStatus.SearchStatus_FilterCollection;
                        searchPlaceAdapter.notifyDataSetChanged();
                    }
                } else {
                    LogUtils.debug(TAG, "Searchview lose focus");
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtils.debug(TAG, "queryText submit: " + query);
                if (searchStatus != SearchStatus.SearchStatus_FilterCollection) {
                    searchStatus = SearchStatus.SearchStatus_ShowResult;
                    updateSearchString(query);
                    updateSearchHistoryArray(query);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("KW", query);
                    GeneralUtility.logFlurry(getActivity(), "SearchPlace_Search", trip == null? null: trip.getTripNo(), params);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtils.debug(TAG, "queryText changed to: " + newText);
                if (searchStatus != SearchStatus.SearchStatus_FilterCollection) {
                    if (newText.equals("")) {
                        searchStatus = SearchStatus.SearchStatus_SearchBoxFocused;
                        searchPlaceAdapter.notifyDataSetChanged();
                    } else {
                        searchStatus = SearchStatus.SearchStatus_Input;
                    }
                }
                if (searchStatus == SearchStatus.SearchStatus_Input) {
                    handleSearchForSearchString(newText);
                } else {
                    filterCollectionSearchString(newText);
                }
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                LogUtils.debug(TAG, "searchView close");
                if (searchStatus == SearchStatus.SearchStatus_FilterCollection) {
                    searchStatus = SearchStatus.SearchStatus_ResultCollection;
                } else {
                    searchStatus = SearchStatus.SearchStatus_NotInput;
                }
                searchPlaceAdapter.notifyDataSetChanged();
                return false;
            }
        });
        // Keeps the search field expanded instead of collapsed to an icon.
        mSearchView.setIconifiedByDefault(false);

        // searchStatus is still null at this point, so this always resets the view to
        // SearchStatus_NotInput.
        refreshSearchPlaceView();

        templateView = v.findViewById(R.id.id_ad_template_view);
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

        templateView.setStyles(styles);
        // The ad request is made only inside the initialisation callback, after the SDK is ready.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("SearchPlaceViewFragment", "Google SDK Initialized");
                loadAds(templateView);
            }
        });
        return v;
    }

    /**
     * Builds a native-ad loader for the given ad unit id. A loaded ad is handed to the template
     * view for rendering, and a load failure is only logged, so the template keeps its previous
     * content.
     */
    public void loadAds(TemplateView templateView) {

        AdLoader adLoader = new AdLoader.Builder(getActivity(), "YOUR_AD_UNIT_ID")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        Log.d("SearchPlaceViewFragment", "Native Ad Loaded");
                        templateView.setNativeAd(nativeAd);
                    }
                })
                .withAdListener(new AdListener(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("SearchPlaceViewFragment", "Native Ad Failed To Load: "+loadAdError.toString());
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        AdRequest request = new AdRequest.Builder().build();

        adLoader.loadAd(request);
    }

    /**
     * Requests autocomplete predictions for the current text through a Retrofit client built on
     * each call. The string converter is registered before the lenient Gson converter, and
     * Retrofit tries converters in registration order. Requests run on the io scheduler with
     * results delivered on the main thread. Failed calls are resubscribed through
     * RetryWithDelay(5, 2000). The trip's session token is sent with each request.
     */
    private void handleSearchForSearchString(String searchText) {
        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.GOOGLE_MAPS_URL + "maps/api/")
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        GoogleMapsNetworkService service = retrofit.create(GoogleMapsNetworkService.class);
        Locale locale = getActivity().getResources().getConfiguration().locale;
        String languageInput = locale.getLanguage();
        String countryInput = locale.getCountry();
        String[] catagory = languageInput.split("_");
        String language = catagory[0];
        String requestLanguage;
        // Only Chinese in Hong Kong or Taiwan gets a region suffix: zh/TW gives "zh-TW", zh/CN
        // gives "zh" and en/US gives "en".
        if (languageInput.equals("zh") && (countryInput.equals("HK") || countryInput.equals("TW"))) {
            requestLanguage = language + "-" + countryInput;
        } else {
            requestLanguage = language;
        }

        Observable<GooglePlaceAutocompleteResponse> observable = service.queryAutocomplete(searchText, "true", "YOUR_GOOGLE_MAPS_API_KEY", requestLanguage, tripParams.sessiontoken);
        observable.retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GooglePlaceAutocompleteResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (autocompleteDisposable != null) {
                            autocompleteDisposable.dispose();
                        }
                        autocompleteDisposable = d;
                    }

                    @Override
                    public void onNext(GooglePlaceAutocompleteResponse response) {
                        // The response can arrive after the fragment is detached, and getActivity
                        // would then be null.
                        if (getActivity() != null && isAdded()) {
                            // An empty or missing prediction list keeps the previous predictions
                            // on screen rather than clearing them.
                            if (response.predictions != null && response.predictions.size() > 0) {
                                searchResultPlaces = response.predictions;
                                searchPlaceAdapter.notifyDataSetChanged();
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
     * Runs a find-place-from-text lookup for a submitted query, using the same client setup and
     * language rule as autocomplete. Non-empty candidates replace locationsFilterResults, and the
     * list is redrawn if the fragment is still attached.
     */
    private void updateSearchString(String searchText) {
        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.GOOGLE_MAPS_URL + "maps/api/")
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        GoogleMapsNetworkService service = retrofit.create(GoogleMapsNetworkService.class);
        // Comma-separated list of the place fields the service is asked to return for each
        // candidate.
        String fieldString = "business_status,formatted_address,geometry,icon,name,photos,place_id,plus_code,types";
        Locale locale = getActivity().getResources().getConfiguration().locale;
        String languageInput = locale.getLanguage();
        String countryInput = locale.getCountry();
        String[] catagory = languageInput.split("_");
        String language = catagory[0];
        String requestLanguage;
        if (languageInput.equals("zh") && (countryInput.equals("HK") || countryInput.equals("TW"))) {
            requestLanguage = language + "-" + countryInput;
        } else {
            requestLanguage = language;
        }

        Observable<GooglePlaceFindPlaceFromTextResponse> observable = service.findPlaceFromText(searchText, requestLanguage, "true", "textquery", fieldString, "YOUR_GOOGLE_MAPS_API_KEY");
        observable.retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GooglePlaceFindPlaceFromTextResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GooglePlaceFindPlaceFromTextResponse response) {
                        if (getActivity() != null && isAdded()) {
                            if (response.candidates != null && response.candidates.size() > 0) {
                                locationsFilterResults = response.candidates;
                                searchPlaceAdapter.notifyDataSetChanged();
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
     * Case-insensitive substring match on each collection's place name. For example "tow" matches
     * a place named "Tokyo Tower" because both sides are upper-cased first. Empty text copies
     * every collection, and the list is redrawn whatever the result.
     */
    private void filterCollectionSearchString(String text) {
        filteredCollectionArray.clear();
        for (Collections collections:placeCollectionArray) {
            if (text.equals("")) {
                filteredCollectionArray.add(collections);
            } else if (collections.getPlaceName().toUpperCase().contains(text.toUpperCase())) {
                filteredCollectionArray.add(collections);
            }
        }
        searchPlaceAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the query to the front without duplicates. For example ["a","b","c","d"] with "b"
     * becomes ["b","a","c","d"], and ["a","b","c","d"] with "e" first drops index 3 and then gives
     * ["e","a","b","c"]. The list is then stored in the user profile as a HashSet.
     */
    private void updateSearchHistoryArray(String searchText) {
        // Only the first equal entry is removed.
        for (int i = 0; i < searchHistory.size(); i++) {
            if (searchHistory.get(i).equals(searchText)) {
                searchHistory.remove(i);
                break;
            }
        }
        // Removes one entry at index 3 per call, so a list reaching four items is cut back before
        // the new query is inserted.
        if (searchHistory.size() >= 4) {
            searchHistory.remove(3);
        }
        searchHistory.add(0, searchText);
        HashSet searchSet= new HashSet<String>(searchHistory);
        mUserProfile.setSearchHistoryArray(searchSet);
    }

    /**
     * Resets to the default view unless a result list or the collection list is showing. The query
     * is cleared before the status is set because clearing runs onQueryTextChange, and the
     * assignment afterwards overrides whatever status that listener chose.
     */
    private void refreshSearchPlaceView() {
        if (!(searchStatus == SearchStatus.SearchStatus_ShowResult || searchStatus == SearchStatus.SearchStatus_FilterCollection || searchStatus == SearchStatus.SearchStatus_ResultCollection)) {
            mSearchView.clearFocus();
            mSearchView.setQuery("", false);
            searchStatus = SearchStatus.SearchStatus_NotInput;
            searchPlaceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses row types and data from searchStatus. The cell constants are view types for
     * RecyclerView. The CELLTYPE values tell SearchPlaceResultViewHolder which backing list to
     * read from.
     */
    private class SearchPlaceViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int headerCell = 1;
        public static final int collectionCell = 2;
        public static final int historyCell = 3;
        public static final int nearbyCell = 4;
        public static final int resultCell = 5;
        public static final int autocompleteCell = 6;
        private static final int CELLTYPE_PRODUCT = 1;
        private static final int CELLTYPE_FSVENUE = 2;
        private static final int CELLTYPE_SEARCHRESULT = 3;

        @Override
        public int getItemViewType(int position) {
            if (searchStatus == SearchStatus.SearchStatus_NotInput) {
                if (recommendProducts.size() > 0) {
                    if (position == 0) return headerCell;
                    else if (position > 0 && position < recommendProducts.size()+2) return resultCell;
                    else if (position == recommendProducts.size())  return headerCell;
                    else return resultCell;
                } else {
                    if (position == 0) return headerCell;
                    else return resultCell;
                }
            } else if (searchStatus == SearchStatus.SearchStatus_Input) {
                return autocompleteCell;
            } else if (searchStatus == SearchStatus.SearchStatus_ShowResult) {
                return resultCell;
            } else if (searchStatus == SearchStatus.SearchStatus_ResultCollection || searchStatus == SearchStatus.SearchStatus_FilterCollection) {
                return collectionCell;
            } else if (searchStatus == SearchStatus.SearchStatus_SearchBoxFocused) {
                if (position == 0) return headerCell;
                else return historyCell;
            } else {
                // Statuses without a list return 0, which matches no case in onCreateViewHolder,
                // but getItemCount also returns 0 for them so no view is requested.
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            switch (viewType) {
                case headerCell: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_header, parent, false);
                    return new SearchPlaceHeaderViewHolder(v);
                }
                case resultCell: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_result, parent, false);
                    return new SearchPlaceResultViewHolder(v);
                }
                case collectionCell: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_collection, parent, false);
                    return new SearchPlaceCollectionViewHolder(v);
                }
                case historyCell: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_history, parent, false);
                    return new SearchPlaceHistoryViewHolder(v);
                }
                case nearbyCell: {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_nearby, parent, false);
                    return new SearchPlaceNearByViewHolder(v);
                }
                case autocompleteCell:{
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_searchplace_autocomplete, parent, false);
                    return new SearchPlaceAutoCompleteViewHolder(v);
                }
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (searchStatus == SearchStatus.SearchStatus_NotInput) {
                if (recommendProducts.size() > 0) {
                    if (position == 0) {
                        ((SearchPlaceHeaderViewHolder) holder).bindData(getResources().getString(R.string.SearchPlace_RecommendExperienceLabel));
                    } else if (position > 0 && position < recommendProducts.size() + 2) {
                        ((SearchPlaceResultViewHolder) holder).bindData(position - 1, CELLTYPE_PRODUCT);
                    }
                }
            } else if (searchStatus == SearchStatus.SearchStatus_Input) {
                ((SearchPlaceAutoCompleteViewHolder) holder).bindData(position);
            } else if (searchStatus == SearchStatus.SearchStatus_ResultCollection || searchStatus == SearchStatus.SearchStatus_FilterCollection) {
                ((SearchPlaceCollectionViewHolder) holder).bindData(position);
            } else if (searchStatus == SearchStatus.SearchStatus_ShowResult) {
                ((SearchPlaceResultViewHolder) holder).bindData(position, CELLTYPE_SEARCHRESULT);
            } else if (searchStatus == SearchStatus.SearchStatus_SearchBoxFocused) {
                if (position == 0) {
                    ((SearchPlaceHeaderViewHolder) holder).bindData(getResources().getString(R.string.SearchPlace_SearchHistory));
                } else {
                    ((SearchPlaceHistoryViewHolder) holder).bindData(position - 1);
                }
            }
        }

        @Override
        public int getItemCount() {
            if (searchStatus == SearchStatus.SearchStatus_NotInput) {
                if (recommendProducts == null || recommendProducts.size() <= 0) {
                    return 0;
                } else {
                    return recommendProducts.size() + 1;
                }
            } else if (searchStatus == SearchStatus.SearchStatus_Input) {
                return searchResultPlaces.size();
            } else if (searchStatus == SearchStatus.SearchStatus_ResultCollection) {
                return placeCollectionArray.size();
            } else if (searchStatus == SearchStatus.SearchStatus_FilterCollection) {
                return filteredCollectionArray.size();
            } else if (searchStatus == SearchStatus.SearchStatus_ShowResult) {
                return locationsFilterResults.size();
            } else if (searchStatus == SearchStatus.SearchStatus_SearchBoxFocused) {
                return searchHistory.size() + 1;
            } else {
                return 0;
            }
        }

        /**
         * Shows the section title, either suggested experiences or search history.
         */
        public class SearchPlaceHeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView headerTitle;
            public SearchPlaceHeaderViewHolder(View v){
                super(v);
                headerTitle = (TextView) v.findViewById(R.id.headerTitle);
            }
            public void bindData(String text) {
                headerTitle.setText(text);
            }
        }

        /**
         * Remembers the collection number from the last bind so the click listener can open that
         * collection's detail.
         */
        public class SearchPlaceCollectionViewHolder extends RecyclerView.ViewHolder {
            private TextView collectionName;
            private TextView collectionRegion;
            private Integer holderCollectionNo;
            public SearchPlaceCollectionViewHolder(View v) {
                super(v);
                collectionName = (TextView) v.findViewById(R.id.collectionName);
                collectionRegion = (TextView) v.findViewById(R.id.collectionRegion);
                // Clicks within 1000 ms of any earlier accepted click are ignored.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preventing multiple clicks, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        seeCollectionDetail(holderCollectionNo);
                    }
                });
            }
            /**
             * Reads the full or the filtered list depending on status, so the position must be
             * taken from the same list that getItemCount counted.
             */
            public void bindData(int position) {
                Collections collections = null;
                if (searchStatus == SearchStatus.SearchStatus_ResultCollection) {
                    collections = placeCollectionArray.get(position);
                } else {
                    collections = filteredCollectionArray.get(position);
                }
                holderCollectionNo = collections.getCollectionNo();
                collectionName.setText(collections.getTitle());
                String locationSuffix = "";
                // Builds "Region, Country" when both are present, for example "Kyoto, Japan". It
                // gives just the one that exists when only one is set, and an empty string when
                // neither is.
                if (collections.getRegion() != null) {
                    locationSuffix += collections.getRegion();
                    if (collections.getCountry() != null) {
                        locationSuffix += ", " + collections.getCountry();
                    }
                } else if (collections.getCountry() != null) {
                    locationSuffix += collections.getCountry();
                }
                collectionRegion.setText(locationSuffix);
            }
        }

        public class SearchPlaceNearByViewHolder extends RecyclerView.ViewHolder {
            public SearchPlaceNearByViewHolder(View v){
                super(v);
            }
            public void bindData(int position) {

            }
        }
        /**
         * Shows one recent query. A tap puts it back into the search box.
         */
        public class SearchPlaceHistoryViewHolder extends RecyclerView.ViewHolder {
            private TextView searchHistoryText;
            private String holderString;
            public SearchPlaceHistoryViewHolder(View v) {
                super(v);
                searchHistoryText = (TextView) v.findViewById(R.id.searchHistoryText);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preventing multiple clicks, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Passing false means no submit. The text change still runs
                        // onQueryTextChange, which switches to SearchStatus_Input and requests
                        // autocomplete for this text.
                        mSearchView.setQuery(holderString, false);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("SearchHistoryString", holderString);
                        GeneralUtility.logFlurry(getActivity(), "SearchPlace_ClickSearchHistory", trip == null? null: trip.getTripNo(), params);
                    }
                });
            }
            public void bindData(int position) {
                searchHistoryText.setText(searchHistory.get(position));
                holderString = searchHistory.get(position);
            }
        }
        /**
         * Shows one prediction and keeps its place id and description for the click handler.
         */
        public class SearchPlaceAutoCompleteViewHolder extends RecyclerView.ViewHolder {
            private TextView autoCompleteText;
            private String googleId;
            private String placeName;
            public SearchPlaceAutoCompleteViewHolder(View v) {
                super(v);
                autoCompleteText = (TextView) v.findViewById(R.id.autoCompleteText);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preventing multiple clicks, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        // Records the text typed in the search box, not the tapped prediction, as
                        // the history entry before opening the place.
                        updateSearchHistoryArray(mSearchView.getQuery().toString());
                        seePlaceDetail(googleId);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("PlaceName", placeName);
                        GeneralUtility.logFlurry(getActivity(), "SearchPlace_ClickAutoCompletePlace", trip == null? null: trip.getTripNo(), params);
                    }
                });
            }
            public void bindData(int position) {
                GooglePlaceAutocompletePlace place = searchResultPlaces.get(position);
                autoCompleteText.setText(place.description);
                googleId = place.place_id;
                placeName = place.description;
            }
        }
        /**
         * One layout serves both suggested products and Google places. bindData's type argument
         * chooses the source list.
         */
        public class SearchPlaceResultViewHolder extends RecyclerView.ViewHolder {
            private TextView placeName;
            private ImageView placePhoto;
            private TextView placeDesc;
            private ImageView rating;
            private String googleId;
            public SearchPlaceResultViewHolder(View v) {
                super(v);
                placePhoto = (ImageView) v.findViewById(R.id.placePhoto);
                placeName = (TextView) v.findViewById(R.id.placeName);
                placeDesc = (TextView) v.findViewById(R.id.placeDesc);
                rating = (ImageView) v.findViewById(R.id.rating);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preventing multiple clicks, using threshold of 1000 ms
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        seePlaceDetail(googleId);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("GoogleSearchedPlace", placeName.getText().toString());
                        GeneralUtility.logFlurry(getActivity(), "SearchPlace_ClickGoogleSearchedPlace", trip == null? null: trip.getTripNo(), params);
                    }
                });
            }
            /**
             * Requires a non-empty types list because it reads the first entry. The star drawable
             * name comes from rounding up twice the rating: 4.3 gives ceil(8.6) = 9, so
             * "starsrating_9". The rating view is then hidden.
             */
            private void bindGooglePlace(GooglePlace place) {
                placeName.setText(place.name);
                placePhoto.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.map_markernew));
                String placeType = place.types.get(0);
                int placeTypeIndex = GeneralUtility.getStringIdentifier(getActivity(), placeType);
                placeDesc.setText(place.formatted_address);
                int displayValue = (int)Math.ceil(place.rating*2);
                String ratingDrawableName = "starsrating_" + displayValue;
                int drawbleResourceId = GeneralUtility.getDrawableIdentifier(getActivity(),ratingDrawableName);
                rating.setImageDrawable(getResources().getDrawable(drawbleResourceId));
                rating.setVisibility(View.INVISIBLE);
                googleId = place.place_id;
            }
            /**
             * For products, the photo description loses its first character and last two, is split
             * on commas, and the first piece is trimmed the same way to give the URL loaded
             * through Glide with a placeholder. Search-result and nearby types read
             * locationsFilterResults and nearByVenues at the same position.
             */
            public void bindData(int position, int type) {
                if (type == CELLTYPE_PRODUCT) {
                    Integer productNo = recommendProducts.get(position);
                    Product product = mModelLab.getProductByProductNo(productNo);
                    String finalString = product.getPhotoDesc().substring(1, product.getPhotoDesc().length() - 2);
                    String stringArray[] = finalString.split(",");
                    String photoUrl = stringArray[0].substring(1, stringArray[0].length()-2);
                    GlideApp.with(getActivity()).load(photoUrl).placeholder(R.drawable.placebackground).into(placePhoto);
                    String productDescStr = GeneralUtility.getProductDescString(getActivity(), product);
                    placeDesc.setText(productDescStr);
                    placeDesc.setVisibility(View.VISIBLE);
                    rating.setVisibility(View.INVISIBLE);
                } else if (type == CELLTYPE_SEARCHRESULT) {
                    GooglePlace place = locationsFilterResults.get(position);
                    bindGooglePlace(place);
                } else if ( type == CELLTYPE_FSVENUE) {
                    GooglePlace place = nearByVenues.get(position);
                    bindGooglePlace(place);
                }
            }
        }
    }

    /**
     * Queries nearby places around the given point and radius through the same client setup as the
     * other lookups. A null keyword is sent as an empty string, and the language is fixed to
     * English. Non-empty results are sorted by GeneralUtility.sortGooglePlaces before replacing
     * nearByVenues.
     */
    private void searchGoogleNearby(double latitude, double longitude, Integer searchRadius, String keyword) {
        Gson gson = new GsonBuilder().setLenient().create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.GOOGLE_MAPS_URL + "maps/api/")
                .addConverterFactory(StringConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        GoogleMapsNetworkService service = retrofit.create(GoogleMapsNetworkService.class);
        String location = latitude + "," + longitude;
        if (keyword == null) {
            keyword = "";
        }
        String googleKey = "YOUR_GOOGLE_MAPS_API_KEY";
        String language = "en";
        Observable<GooglePlaceTextSearchResponse> observable = service.queryPlaceNearby(location, searchRadius, keyword, googleKey, language);
        observable.retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GooglePlaceTextSearchResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(GooglePlaceTextSearchResponse response) {
                        if (getActivity() != null && isAdded()) {
                            if (response.results != null && response.results.size() > 0) {
                                nearByVenues = response.results;
                                nearByVenues = GeneralUtility.sortGooglePlaces(nearByVenues);
                                searchPlaceAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Every detail launch in this fragment uses request code 1001, and onActivityResult handles
     * results without checking the code.
     */
    private void seePlaceDetail(String googlePlaceID) {
        Intent i = PlaceDetailActivity.newIntent(getActivity(), sourceViewType, ModelConstants.PlaceType_Google, googlePlaceID, tripParams);
        startActivityForResult(i, 1001);
    }

    /**
     * The collection number travels as the place-id string argument of the same intent builder.
     */
    private void seeCollectionDetail(Integer collectionNo) {
        Intent i = PlaceDetailActivity.newIntent(getActivity(), sourceViewType, ModelConstants.PlaceType_CollectionPlace, collectionNo.toString(), tripParams);
        startActivityForResult(i, 1001);
    }

    /**
     * Sets the host activity's result under the addplace_result extra, so whichever screen opened
     * this one can see that a place was added.
     */
    private void setPlaceAdded(boolean isAdded) {
        Intent data = new Intent();
        data.putExtra("com.velvania.velvania.addplace_result", isAdded);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        boolean placeAdded = PlaceDetailActivity.wasPlaceAdded(data);
        boolean collectionAdded = PlaceDetailActivity.wasCollectionAdded(data);
        if (placeAdded || collectionAdded) {
            setPlaceAdded(true);
            getActivity().finish();
        }
    }

    /**
     * When a trip is renumbered, for example oldNo 5 to newNo 12 while trip 5 is loaded, it
     * reloads the trip under 12 and updates tripParams so later detail launches carry the new
     * number. Missing extras read as 0, and a null trip ignores the broadcast.
     */
    class NewTripIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Integer newNo = intent.getIntExtra("newNo", 0);
            Integer oldNo = intent.getIntExtra("oldNo", 0);
            if (trip != null && oldNo.intValue() == trip.getTripNo().intValue()) {
                trip = mModelLab.getTripByTripNo(newNo);
                tripParams.tripNo = newNo;
            }
        }
    }
}
