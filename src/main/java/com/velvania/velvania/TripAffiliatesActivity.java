/*
 * Opens the trip affiliates screen. newIntent stores the trip number as an Intent extra, and
 * createFragment, called through BaseNavigationActivity, reads it back to build the
 * TripAffiliatesFragment that this activity hosts.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

public class TripAffiliatesActivity extends BaseNavigationActivity {

    private TripAffiliatesFragment tripAffiliatesFragment;

    private static String TRIPNO = "tripNo";
    public static Intent newIntent(Context packageContext, int tripNo) {
        Intent intent = new Intent(packageContext, TripAffiliatesActivity.class);
        intent.putExtra(TRIPNO, tripNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        // The extra was stored as an int, so it comes back boxed as an Integer. If the Intent
        // lacks it, the null fails when it is unboxed for create(int).
        Integer tripNo = (Integer)getIntent().getSerializableExtra(TRIPNO);
        TripAffiliatesFragment fragment = TripAffiliatesFragment.create(tripNo);
        tripAffiliatesFragment = fragment;
        return tripAffiliatesFragment;
    }

}
