/*
 * Shows an about screen. newIntent builds the intent that opens this activity, which hosts an
 * AboutUSFragment, turns on the action bar's up arrow, takes its title from a string resource, and
 * closes when the arrow is tapped.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

public class AboutUSActivity extends SingleFragmentActivity {
    private AboutUSFragment aboutUSFragment;

    public static Intent newIntent(Context packageContext){
        Intent intent = new Intent(packageContext,AboutUSActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The theme must provide an action bar, or getSupportActionBar returns null and this call
        // throws.
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.setTitle(getResources().getString(R.string.Support_AboutUs));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
        }
        // Any item other than the up arrow returns false, so this activity leaves it unhandled.
        return false;
    }

    @Override
    protected Fragment createFragment() {
        aboutUSFragment =  AboutUSFragment.create();
        return aboutUSFragment;
    }
}
