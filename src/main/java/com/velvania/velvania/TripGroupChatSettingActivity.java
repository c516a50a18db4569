/*
 * Hosts TripGroupChatSettingFragment for one trip. newIntent stores the trip number as an extra,
 * and createFragment, invoked by SingleFragmentActivity, reads it back to create the fragment. The
 * action bar's Up arrow finishes the activity and returns to the previous screen.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

public class TripGroupChatSettingActivity extends SingleFragmentActivity {

    private TripGroupChatSettingFragment mTripGroupChatSettingFragment;

    private static String TRIPNO = "tripNo";
    public static Intent newIntent(Context packageContext, int tripNo) {
        Intent intent = new Intent(packageContext, TripGroupChatSettingActivity.class);
        intent.putExtra(TRIPNO, tripNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment() {
        // The int extra comes back boxed; if it is absent, the null fails when unboxed for
        // create(int).
        Integer tripNo = (Integer)getIntent().getSerializableExtra(TRIPNO);
        TripGroupChatSettingFragment fragment = TripGroupChatSettingFragment.create(tripNo);
        mTripGroupChatSettingFragment = fragment;
        return mTripGroupChatSettingFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is enabled but stays empty.
        return true;
    }
}
