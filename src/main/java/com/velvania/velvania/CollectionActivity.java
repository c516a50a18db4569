package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

/**
 * Hosts CollectionTabFragment, the user's collected trips, spots, experiences and articles.
 */
public class CollectionActivity extends BaseNavigationActivity {

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, CollectionActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.act_title_collections));
    }

    @Override
    protected Fragment createFragment() {
        return CollectionTabFragment.create();
    }
}
