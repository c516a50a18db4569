package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

/**
 * Hosts WriteFeedFragment, which writes a post. The fragment restyles the menu's first item (the
 * post item) and handles it; after posting it returns FeedsViewFragment.writeFeedResult.
 */
public class WriteFeedActivity extends BaseNavigationActivity {

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, WriteFeedActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.act_title_writefeed));
    }

    @Override
    protected Fragment createFragment() {
        return WriteFeedFragment.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // postFeed must stay the first item: WriteFeedFragment takes menu.getItem(0) as the post
        // item.
        getMenuInflater().inflate(R.menu.writefeed_menu, menu);
        return true;
    }
}
