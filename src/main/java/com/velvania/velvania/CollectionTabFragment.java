/*
 * Hosts the collection tabs in a ViewPager that serves CollectionFragment children, and syncs
 * collections from the server into the local ModelLab store. onCreateView builds the pager and the
 * tab strip, creates the child fragments once per instance, shows a progress overlay and starts
 * loadCollectionsFromServer. The request sends the stored last-update stamp. Each returned
 * collection is stored locally, the trip and place tabs reload, and the newest lastEdit value
 * becomes the next stamp. An add button, hidden on page 0, opens place search and reloads the
 * place tab when that screen returns.
 */
package com.velvania.velvania;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.network.GeneralRequest;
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

import java.text.ParseException;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * sFragment, viewPager and sTabLayout are static, so the instance that most recently ran onCreate
 * or onCreateView overwrites them for all instances.
 */
public class CollectionTabFragment extends Fragment {

    private String TAG = "CollectionTabFragment";

    private CollectionFragment placeCollectionFragment;
    private CollectionFragment tripCollectionFragment;
    private CollectionFragment webCollectionFragment;
    private CollectionFragment experienceCollectionFragment;
    private CollectionFragment articleCollectionFragment;

    /**
     * Request code for the place search screen. onActivityResult checks this code but not the
     * result code.
     */
    private static int ADDNEWPLACEREQUEST = 1001;

    private ModelLab mModelLab;
    private UserProfile mUserProfile;

    private KProgressHUD hud;
    /**
     * Kept from onSubscribe so onDestroyView can cancel the sync when the view goes away.
     */
    private Disposable mCollectionsDisposable;

    private static Fragment sFragment;
    private static ViewPager viewPager;

    private static TabLayout sTabLayout;
    private ImageButton addPlace;

    /**
     * Page count returned by getCount. With 2, the pager asks only for position 0 (trips) and
     * position 1 (spots).
     */
    private static int items = 2;

    public static CollectionTabFragment create() {
        return new CollectionTabFragment();
    }

    public CollectionTabFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sFragment = this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_collections_tab, container, false);

        mModelLab = ModelLab.get(getActivity());
        mUserProfile = UserProfile.get(getActivity());

        GeneralUtility.logFlurry(getActivity(), "Collection_Enter", null, null);
        sTabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        CollectionAdapter adapter = new CollectionAdapter(getChildFragmentManager());

        addPlace = (ImageButton) v.findViewById(R.id.addPlace);
        // Hidden at first because the pager opens on page 0. onPageSelected shows it on every
        // other page.
        addPlace.setVisibility(View.INVISIBLE);
        addPlace.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Starts search with ADDNEWPLACEREQUEST so onActivityResult can reload the place
                // tab when it returns.
                Intent i = SearchPlaceActivity.newIntent(getActivity(), ModelConstants.SourceView_Collection, "35.673264,139.760666", null);
                startActivityForResult(i, ADDNEWPLACEREQUEST);

                GeneralUtility.logFlurry(getActivity(), "Collection_CollectPlace", null, null);
            }
        });

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.debug(TAG, "page " + position + " is selected");
                if(position == 0){
                    addPlace.setVisibility(View.INVISIBLE);
                } else {
                    addPlace.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Posted to the tab layout's queue so it runs after this method returns, when the pager
        // already has its adapter.
        sTabLayout.post(new Runnable() {
            @Override
            public void run() {
                sTabLayout.setupWithViewPager(viewPager);
            }
        });

        // The five children are created together, so testing one field guards all of them.
        // Instance fields outlive the view, so a rebuilt view reuses the same children. Only the
        // trip and place children get this fragment as parent.
        if (tripCollectionFragment == null) {
            webCollectionFragment = CollectionFragment.create(1);
            tripCollectionFragment = CollectionFragment.create(2);
            tripCollectionFragment.setParentFragment(this);
            placeCollectionFragment = CollectionFragment.create(3);
            placeCollectionFragment.setParentFragment(this);
            experienceCollectionFragment = CollectionFragment.create(4);
            articleCollectionFragment = CollectionFragment.create(5);
        }

        // Any earlier overlay is dismissed before a new one is shown, so rebuilding the view does
        // not stack overlays.
        if (getActivity() != null && isAdded()) {
            if(hud != null)
                hud.dismiss();

            hud = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getResources().getString(R.string.Updating))
                    .setDimAmount(0.5f)
                    .show();

            loadCollectionsFromServer();
        }

        return v;
    }

    /**
     * FragmentPagerAdapter calls getItem only for positions below getCount and keeps the fragments
     * it gets in the child fragment manager.
     */
    class CollectionAdapter extends FragmentPagerAdapter {
        public CollectionAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return items;
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return tripCollectionFragment;
                case 1:
                    return placeCollectionFragment;
                case 2:
                    return placeCollectionFragment;
                case 3:
                    return experienceCollectionFragment;
                case 4:
                    return articleCollectionFragment;
                default:
                    return null;
            }
        }
        /**
         * Tab labels that setupWithViewPager reads for the tab strip. Each label matches the
         * fragment getItem returns at the same position.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.Collection_TRIPS);
                case 1:
                    return getResources().getString(R.string.Collection_SPOTS);
                case 2:
                    return getResources().getString(R.string.Collection_SPOTS);
                case 3:
                    return getResources().getString(R.string.Collection_EXPERIENCE);
                case 4:
                    return getResources().getString(R.string.Collection_ARTICLE);
                default:
                    return null;
            }
        }
    }

    /**
     * Cancels the sync and removes the overlay so neither outlives the view. The onNext and
     * onError guards cover a callback that is already queued.
     */
    @Override
    public void onDestroyView(){
        if (mCollectionsDisposable != null)
            mCollectionsDisposable.dispose();
        if (hud != null)
            hud.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        sFragment = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for the user's collections, passing the stamp from UserProfile. Results are
     * merged into ModelLab rather than replacing it.
     */
    private void loadCollectionsFromServer(){
        GeneralRequest request = new GeneralRequest(mUserProfile.getUserNo(), mUserProfile.getDigest());
        Gson gson = new GsonBuilder().setLenient().create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        NetworkService service = retrofit.create(NetworkService.class);

        service.getCollection(mUserProfile.getUserNo(), mUserProfile.getCollectionLastUpdate(), request)
                .retryWhen(new RetryWithDelay(5, 2000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Collections>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCollectionsDisposable = d;
                    }

                    @Override
                    public void onNext(List<Collections> collections) {
                        // Skips all work once the fragment is detached, including dismissing the
                        // overlay, which onDestroyView already handles.
                        if(getActivity() != null && isAdded()) {
                            if(collections != null && collections.size() > 0) {
                                String maxLastEdit = "";
                                for (Collections collection : collections
                                        ) {
                                    // The first collection's lastEdit is taken as is. Each later
                                    // one is parsed with the GMT formatter and replaces the
                                    // maximum when it is later. Example: stamps A, C, B with A
                                    // before B before C leave C. A value that fails to parse
                                    // leaves the current maximum unchanged.
                                    if (maxLastEdit.equals("")) {
                                        maxLastEdit = collection.getLastEdit();
                                    } else {
                                        try {
                                            if (GeneralUtility.getGMTDateTimeFormatter().parse(maxLastEdit).before(GeneralUtility.getGMTDateTimeFormatter().parse(collection.getLastEdit())))
                                                maxLastEdit = collection.getLastEdit();
                                        } catch (ParseException e) {

                                        }
                                    }

                                    // Each collection is added or updated in ModelLab, then both
                                    // tab lists reload from the store. This happens after every
                                    // item.
                                    mModelLab.addOrUpdateCollections(collection);

                                    tripCollectionFragment.loadCollections();
                                    placeCollectionFragment.loadCollections();
                                }

                                // The stamp is saved only when a value was found. An empty or null
                                // result keeps the previous one.
                                if (!maxLastEdit.equals("")) {
                                    mUserProfile.setCollectionLastUpdate(maxLastEdit);
                                }
                            }

                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(getActivity() != null && isAdded()) {
                            // An error that outlasts the retries only removes the overlay, and the
                            // stored stamp stays as it was.
                            hud.dismiss();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the place tab reloads, for any result code the search screen returns.
        if(requestCode == ADDNEWPLACEREQUEST){
            placeCollectionFragment.loadCollections();
        }
    }
}
