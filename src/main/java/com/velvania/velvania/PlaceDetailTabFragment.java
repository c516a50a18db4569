/*
 * Shows a place's details as a two-page ViewPager with a TabLayout above it: page 0 is a
 * PlaceDetailFragment and page 1 a PlaceDetailWikiFragment. create packs the arguments into a
 * Bundle, and onCreate reads them back and builds page 0. onCreateView looks up the stored place
 * info for the place type, builds page 1 from it, and collapses the tab bar to zero height when no
 * info is found. Once the view exists, callers use showTab and setUpdatePlaceInfo to push new text
 * into the child pages.
 */
package com.velvania.velvania;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvania.velvania.model.Collections;
import com.velvania.velvania.model.TripPlaces;
import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;
import com.velvania.velvania.utils.ModelLab;

public class PlaceDetailTabFragment extends Fragment {

    private ModelLab modelLab;
    TripParams tripParams;
    private static String SOURCEVIEWTYPE = "sourceViewType";
    private static String PLACETYPE = "placeType";
    private static String PLACEREF = "placeRef";
    private Integer sourceViewType;
    private int placeType;
    private String placeRef;
    /**
     * Stays empty when no stored record has info, which makes the wiki page report zero rows.
     */
    private String placeInfo = "";
    private String realPlaceRef;
    /**
     * Set when onCreateView leaves the tab bar visible; showTab returns early while it is true.
     */
    private boolean hasShowTab = false;

    public TabLayout sTabLayout;
    public ViewPager viewPager;

    public PlaceDetailFragment placeDetailFragment;
    public PlaceDetailWikiFragment placeDetailWikiFragment;
    private RelativeLayout childFrameLayout;
    /**
     * Page count returned by the adapter; it is static, so changing it affects every instance.
     */
    public static int items = 2;

    /**
     * Values travel through the arguments Bundle so the framework can recreate the fragment with
     * them; the trip params encoding here must match decodeTripParamsForFragment in onCreate.
     */
    public static PlaceDetailTabFragment create(int sourceViewType,
                                                int placeType,
                                                String placeRef,
                                                TripParams tripParams) {
        PlaceDetailTabFragment pf = new PlaceDetailTabFragment();
        Bundle args = new Bundle();
        args.putInt(SOURCEVIEWTYPE,sourceViewType);
        args.putInt(PLACETYPE,placeType);
        args.putString(PLACEREF,placeRef);
        GeneralUtility.encodeTripParamsForFragment(args, tripParams);
        pf.setArguments(args);
        return pf;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by create, since getArguments is otherwise null.
        sourceViewType = getArguments().getInt(SOURCEVIEWTYPE);
        placeType = getArguments().getInt(PLACETYPE);
        placeRef = getArguments().getString(PLACEREF);
        tripParams = new TripParams();
        GeneralUtility.decodeTripParamsForFragment(this,tripParams);
        // Built once per onCreate, so adapter position 0 always returns this same instance.
        placeDetailFragment = PlaceDetailFragment.create(sourceViewType,placeType,placeRef,tripParams);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_placedetail_tab, container, false);
        modelLab = ModelLab.get(getActivity());
        Boolean hasInfo = false;
        // For these two place types placeRef must be a numeric string, or parseInt throws
        // NumberFormatException; any other place type leaves hasInfo false and the tab bar
        // collapsed.
        if(placeType == ModelConstants.PlaceType_VelvaNia) {
            TripPlaces tp = modelLab.getTripPlacesByPlaceNo(Integer.parseInt(placeRef));
            if(tp.getPlaceInfo() != null && !tp.getPlaceInfo().equals("")) {
                placeInfo = tp.getPlaceInfo();
                realPlaceRef = tp.getPlaceRef();
                hasInfo = true;
            }
        }else if(placeType == ModelConstants.PlaceType_CollectionPlace){
            Collections cp = modelLab.getCollectionByCollectionNo(Integer.parseInt(placeRef));
            if(cp.getPlaceInfo() != null && !cp.getPlaceInfo().equals("")) {
                placeInfo = cp.getPlaceInfo();
                realPlaceRef = cp.getPlaceRef();
                hasInfo = true;
            }
        }

        sTabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // Give the TabLayout the ViewPager
        placeDetailWikiFragment = PlaceDetailWikiFragment.create(placeInfo,realPlaceRef);
        // The child fragment manager nests both pages in this fragment's lifecycle.
        PlaceDetailAdapter placeDetailAdapter = new PlaceDetailAdapter(getChildFragmentManager());
        viewPager.setAdapter(placeDetailAdapter);
        // Posting delays the hookup until the tab layout is attached; the tab labels then come
        // from getPageTitle.
        sTabLayout.post(new Runnable() {
            @Override
            public void run() {
            sTabLayout.setupWithViewPager(viewPager);
            }
        });

        // Collapse the tab bar when there is no affiliate info to show
        if(!hasInfo){
            // Zero height hides the tabs but leaves both pages in the ViewPager.
            ViewGroup.LayoutParams params = sTabLayout.getLayoutParams();
            params.height = 0;
            sTabLayout.setLayoutParams(params);
            hasShowTab = false;
        }else {
            hasShowTab = true;
        }
        return v;
    }

    /**
     * Restores the tab bar to 40dp and hands affiliateInfo to the wiki page; at density 2.0 that
     * is 80 pixels. It needs onCreateView to have run, because it uses sTabLayout and the wiki
     * fragment built there.
     */
    public void showTab(String fromSearch, String affiliateInfo) {
        if(hasShowTab)
            return;
        ViewGroup.LayoutParams params = sTabLayout.getLayoutParams();
        params.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40,getResources().getDisplayMetrics());
        sTabLayout.setLayoutParams(params);
        placeDetailWikiFragment.refreshPlaceInfo(affiliateInfo);
    }

    /**
     * Forwards the text to page 0 without touching the wiki page.
     */
    public void setUpdatePlaceInfo(String placeInfo){
        placeDetailFragment.setPlaceInfoString(placeInfo);
    }


    /**
     * Returns the pre-built page instances instead of creating new ones per position.
     */
    class PlaceDetailAdapter extends FragmentStatePagerAdapter {
        public PlaceDetailAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position)
            {
                case 0 :
                    return placeDetailFragment;
                case 1 :
                    return placeDetailWikiFragment;
            }

            // Reached only for positions other than 0 and 1, which getCount keeps out of range
            // while items is 2.
            return null;
        }

        @Override
        public int getCount() {
            return items;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
                case 0 :
                    return getResources().getString(R.string.Place_PlaceInfo);
                case 1 :
                    return getResources().getString(R.string.Place_Affiliate);
            }

            return null;
        }
    }
}
