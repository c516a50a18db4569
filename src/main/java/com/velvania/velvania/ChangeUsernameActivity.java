/*
 * Hosts a ChangeUsernameFragment for editing the user's name and hands the trimmed name back under
 * CHANGEDUSERNAME. Tapping the up arrow with a blank name returns false and keeps the screen open.
 * Otherwise the tap sets RESULT_OK with the name and finishes. Callers read the result through
 * getChangedUserName. Slide animations play on opening and on finish.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

public class ChangeUsernameActivity extends SingleFragmentActivity {
    private ChangeUsernameFragment mChangeUsernameFragment;

    /**
     * This key is also used by the fragment's result intent.
     */
    public static String CHANGEDUSERNAME = "ChangedUserName";

    public static Intent newIntent(Context packageContext){
        Intent intent = new Intent(packageContext,ChangeUsernameActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        this.setTitle(getResources().getString(R.string.USERPROFILE_NAME));

        // Called right after onCreate, so the slide-in replaces the default enter transition.
        this.overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Blank names are refused. For example, "   " trims to "", so the method returns
                // false and the screen stays open.
                if (mChangeUsernameFragment.getChangedUserName().trim().equals("")){
                    return false;
                }else {
                    Intent intent = new Intent();
                    intent.putExtra(CHANGEDUSERNAME,mChangeUsernameFragment.getChangedUserName().trim());
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
                break;
        }
        // Reached after a successful finish and for any other item; the superclass decides what is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Fragment createFragment() {
        mChangeUsernameFragment =  ChangeUsernameFragment.create();
        return mChangeUsernameFragment;
    }

    /**
     * Returns null when the intent carries no such extra.
     */
    public static String getChangedUserName(Intent intent){
        String changedUserName = intent.getStringExtra(CHANGEDUSERNAME);
        return changedUserName;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the reverse slide replaces the default exit animation.
        this.overridePendingTransition(R.anim.enter_from_left,R.anim.exit_to_right);
    }
}
