/*
 * Hosts a single search fragment for choosing places, opened from either an itinerary or a
 * collection screen. newIntent packs the source view type, a base location string and the trip
 * parameters into the intent, and createFragment unpacks the same three values and hands them to
 * SearchPlaceViewFragment. onCreate keeps the source view type so the options menu can pick a
 * layout that fits the caller, and the up arrow simply closes the screen.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.utils.GeneralUtility;
import com.velvania.velvania.utils.ModelConstants;

public class SearchPlaceActivity extends SingleFragmentActivity {
    private int sourceViewType;
    private static final String SOURCEVIEWTYPE = "sourceViewType";
    private static final String BASELOCATION = "baseLocation";

    /**
     * The trip parameters go through the shared encode helper, and createFragment's decode call
     * must mirror it.
     */
    public static Intent newIntent(Context packageContext, int sourceViewType, String baseLocation, TripParams tripParams) {
        Intent intent = new Intent(packageContext, SearchPlaceActivity.class);
        intent.putExtra(SOURCEVIEWTYPE, sourceViewType);
        intent.putExtra(BASELOCATION, baseLocation);
        GeneralUtility.encodeTripParamsForActivity(intent, tripParams);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceViewType = (Integer) getIntent().getSerializableExtra(SOURCEVIEWTYPE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Itinerary and collection sources get different menus; any other value inflates nothing
        // but still returns true.
        if (sourceViewType == ModelConstants.SourceView_Itinerary){
            getMenuInflater().inflate(R.menu.searchplace_menu, menu);
        } else if (sourceViewType == ModelConstants.SourceView_Collection){
            getMenuInflater().inflate(R.menu.searchplace_collectionmenu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Items other than up are not handled here and report false.
        return false;
    }

    @Override
    protected Fragment createFragment() {
        int sourceViewType = (Integer) getIntent().getSerializableExtra(SOURCEVIEWTYPE);
        String baseLocation = (String) getIntent().getSerializableExtra(BASELOCATION);
        TripParams tripParams = new TripParams();
        GeneralUtility.decodeTripParamsForActivity(this, tripParams);

        return SearchPlaceViewFragment.create(sourceViewType,baseLocation,tripParams);
    }
}
