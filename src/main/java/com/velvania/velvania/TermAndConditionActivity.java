/*
 * Hosts TermAndConditionFragment in a single-fragment activity. onCreate turns on the Up arrow and
 * sets the screen title from a string resource, and choosing Up finishes the activity and returns
 * to the previous screen.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public class TermAndConditionActivity extends SingleFragmentActivity {

    private TermAndConditionFragment termAndConditionFragment;

    public static Intent newIntent(Context context){
        return new Intent(context, TermAndConditionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.Support_TermsOfUse));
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

        // Any menu item other than Up is reported as not handled, and the superclass is never
        // called.
        return false;
    }

    @Override
    protected Fragment createFragment() {
        termAndConditionFragment = TermAndConditionFragment.create();
        return termAndConditionFragment;
    }
}
