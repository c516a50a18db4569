/*
 * Wraps SelectTripStyleFragment in a screen that slides in from the right and leaves to the right.
 * On the up arrow it asks the fragment for its selection. Only when that differs from the
 * profile's stored theme does it return the selection to the caller as a RESULT_OK string extra;
 * otherwise it finishes without setting a result. getSelectedTripStyles lets the caller read that
 * extra back.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

public class SelectTripStyleActivity  extends SingleFragmentActivity {
    /**
     * Kept from createFragment so the up handler can query the selection.
     */
    private SelectTripStyleFragment mSelectTripStyleFragment;
    public static String CHANGETRIPSTYLE = "ChangedTripStyle";

    public static Intent newIntent(Context packageContext ){
        Intent intent = new Intent(packageContext, SelectTripStyleActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.TRIPTHEME_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Return the selected trip styles if they changed
                String selectedTripStyle = mSelectTripStyleFragment.getSelectedTripStyle();
                // Null means unchanged, so no result is set and the caller receives the default
                // canceled result.
                if(selectedTripStyle != null){
                    Intent data = new Intent();
                    data.putExtra(CHANGETRIPSTYLE, selectedTripStyle);
                    setResult(Activity.RESULT_OK, data);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static String getSelectedTripStyles(Intent data){
        return data.getStringExtra(CHANGETRIPSTYLE);
    }

    @Override
    protected Fragment createFragment(){
        mSelectTripStyleFragment =  SelectTripStyleFragment.create();
        return mSelectTripStyleFragment;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the exit animation mirrors the one set in onCreate.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }
}
