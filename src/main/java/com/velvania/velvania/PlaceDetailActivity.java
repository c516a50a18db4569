/*
 * Hosts PlaceDetailTabFragment for one place, carrying the source view type, place type, place
 * reference and trip parameters from its intent into the fragment. Three static checks let a
 * caller read boolean flags from the returned intent. showTab and setUpdatedPlaceInfo forward
 * calls to the hosted fragment.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.model.itinerary.TripParams;
import com.velvania.velvania.utils.GeneralUtility;

public class PlaceDetailActivity extends SingleFragmentActivity {
    /**
     * Keys for boolean flags in the result intent, read by wasPlaceAdded, wasCollectionAdded and
     * wasPlaceModified.
     */
    public static final String ADDPLACE_RESULT = "com.velvania.velvania.addplace_result";
    public static final String MODIFYCOLLECTION_RESULT = "com.velvania.velvania.modifycollection_result";
    public static final String MODIFYPLACE_RESULT = "com.velvania.velvania.modifyplace_result";
    private static String SOURCEVIEWTYPE = "sourceViewType";
    private static String PLACETYPE = "placeType";
    private static String PLACEREF = "placeRef";

    private PlaceDetailTabFragment mPlaceDetailFragment;

    public static Intent newIntent(Context packageContext, int sourceViewType, int placeType, String placeRef, TripParams tripParams) {
        Intent i = new Intent(packageContext, PlaceDetailActivity.class);

        i.putExtra(SOURCEVIEWTYPE, sourceViewType);
        i.putExtra(PLACETYPE, placeType);
        i.putExtra(PLACEREF, placeRef);
        // Trip parameters travel as extras written here and read back by
        // decodeTripParamsForActivity in createFragment, so the two helpers must stay paired.
        GeneralUtility.encodeTripParamsForActivity(i, tripParams);

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    protected Fragment createFragment() {
        // The casts unbox the stored values, so the intent must carry both number extras as
        // newIntent sets them; a missing one would throw.
        int sourceViewType = (int) getIntent().getSerializableExtra(SOURCEVIEWTYPE);
        int placeType = (int) getIntent().getSerializableExtra(PLACETYPE);
        String placeRef = (String) getIntent().getSerializableExtra(PLACEREF);

        TripParams tripParams = new TripParams();
        GeneralUtility.decodeTripParamsForActivity(this, tripParams);

        mPlaceDetailFragment = PlaceDetailTabFragment.create(sourceViewType, placeType, placeRef, tripParams);
        return mPlaceDetailFragment;
    }

    /**
     * A null result, such as when the started screen returns no data, counts as false; the other
     * two checks follow the same rule.
     */
    public static boolean wasPlaceAdded(Intent result) {
        if (result == null) {
            return false;
        }
        return result.getBooleanExtra(ADDPLACE_RESULT, false);
    }

    public static boolean wasCollectionAdded(Intent result) {
        if (result == null) {
            return false;
        }
        return result.getBooleanExtra(MODIFYCOLLECTION_RESULT, false);
    }

    public static boolean wasPlaceModified(Intent result) {
        if (result == null) {
            return false;
        }
        return result.getBooleanExtra(MODIFYPLACE_RESULT, false);
    }

    /**
     * Forwards to the fragment made in createFragment, so it must not be called before that
     * fragment exists; setUpdatedPlaceInfo depends on the same thing.
     */
    public void showTab(String name, String ref) {
        mPlaceDetailFragment.showTab(name, ref);

    }

    public void setUpdatedPlaceInfo( String placesJson) {
        mPlaceDetailFragment.setUpdatePlaceInfo(placesJson);
    }



}
