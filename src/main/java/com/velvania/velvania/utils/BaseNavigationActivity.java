/*
 * onCreate calls super first so the content and the action bar exist before the arrow is enabled;
 * onOptionsItemSelected handles only the home item and hands every other item to the superclass.
 */
package com.velvania.velvania.utils;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.velvania.velvania.SingleFragmentActivity;

/**
 * A single-fragment screen with the Up arrow in the action bar; the arrow finishes the activity.
 */
public abstract class BaseNavigationActivity extends SingleFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and the screen then simply has no arrow.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
