/*
 * Hosts PickTripFragment, passing the mode, the user and seller numbers and two JSON array strings
 * from its intent into the fragment. When the back key is pressed it hands the outcome back. In
 * mode 2 it saves the selection through the fragment and returns OK with no data. In mode 1 it
 * returns the selected trips as a JSON array string under pickedTrip, and other modes set no
 * result.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class PickTripsActivity extends SingleFragmentActivity {

    private PickTripFragment pickTripFragment;
    Integer mode;

    public static Intent newIntent(Context packageContext, Integer mode, Integer viewUserNo, Integer viewSellerNo, String sellerMoTrips, String selectedInput) {
        Intent i = new Intent(packageContext, PickTripsActivity.class);

        i.putExtra("mode", mode);
        i.putExtra("viewUserNo", viewUserNo);
        i.putExtra("viewSellerNo", viewSellerNo);
        i.putExtra("sellerMoTrips", sellerMoTrips);
        i.putExtra("selectedInput", selectedInput);

        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected Fragment createFragment() {
        // Missing number extras read as 0; mode 0 matches none of the fragment's branches, so the
        // fragment shows its empty view.
        mode = getIntent().getIntExtra("mode", 0);
        Integer viewUserNo = getIntent().getIntExtra("viewUserNo", 0);
        Integer viewSellerNo = getIntent().getIntExtra("viewSellerNo", 0);
        String sellerMoTrips = getIntent().getStringExtra("sellerMoTrips");
        String selectedInput = getIntent().getStringExtra("selectedInput");

        pickTripFragment = PickTripFragment.create(mode, viewUserNo, viewSellerNo, sellerMoTrips, selectedInput);
        return pickTripFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set here, before the back key finishes the activity, so the caller
        // receives it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (mode == 2) {
                pickTripFragment.sendMoTripsToServer();
                Intent resultLink = new Intent() ;
                setResult(Activity.RESULT_OK, resultLink);
            }
            else if (mode == 1) {
                Intent newIntent = new Intent() ;
                newIntent.putExtra("pickedTrip", pickTripFragment.getPickedTripsToAdd().toString());

                setResult(Activity.RESULT_OK, newIntent);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
