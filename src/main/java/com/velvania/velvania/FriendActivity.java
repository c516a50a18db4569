package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

/**
 * Hosts FriendTabFragment (search, friends, Facebook friends, contacts).
 */
public class FriendActivity extends BaseNavigationActivity {

    private FriendTabFragment mFriendTabFragment;

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, FriendActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.act_title_friends));
    }

    @Override
    protected Fragment createFragment() {
        mFriendTabFragment = FriendTabFragment.create();
        return mFriendTabFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login is started on this activity, so its result is passed to the
        // Facebook tab, whose CallbackManager completes the login.
        if (mFriendTabFragment.facebookFragment != null) {
            mFriendTabFragment.facebookFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
