/*
 * Hosts the support screen. newIntent stores the calling HomeActivity in a static field before the
 * activity starts, createFragment passes that field to SupportFragment.create, and onDestroy
 * clears it. The action bar's Up button finishes the activity.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public class SupportActivity extends SingleFragmentActivity {

    private SupportFragment supportFragment;
    private static HomeActivity sHomeActivity;

    /**
     * The HomeActivity is kept in a static field and not put in the Intent extras, so newIntent
     * has to be called before the activity is created.
     */
    public static Intent newIntent(Context context, HomeActivity homeActivity){
        Intent intent = new Intent(context, SupportActivity.class);
        sHomeActivity = homeActivity;
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id){
            case android.R.id.home:
                finish();
                return true;
        }

        // Items other than Up are reported as not handled, and the superclass is not consulted.
        return false;
    }


    @Override
    protected Fragment createFragment() {
        supportFragment = SupportFragment.create(sHomeActivity);
        return supportFragment;
    }

    @Override
    protected void onDestroy(){
        sHomeActivity = null;
        super.onDestroy();
    }
}
