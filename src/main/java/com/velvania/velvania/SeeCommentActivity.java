/*
 * Shows comments in one fragment, chosen either by a numeric feed number or by a URL string. The
 * URL can come from newIntent or from the intent's data URI when the screen is opened by a link.
 * onCreate copies that URI into the URL extra so both routes look the same to createFragment. The
 * title is set to the comments label and the up arrow closes the screen.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.velvania.velvania.utils.BaseNavigationActivity;

public class SeeCommentActivity extends BaseNavigationActivity {
    private static String TAG = "SeeCommentActivity";
    private SeeCommentFragment mSeeCommentFragment;
    private static String FEEDNO = "feedNo";
    private static String URL = "url";

    public static Intent newIntent(Context packageContext, int feedNo){
        Intent intent = new Intent(packageContext, SeeCommentActivity.class);
        intent.putExtra(FEEDNO, feedNo);
        return intent;
    }

    public static Intent newIntent(Context packageContext, String url) {
        Intent intent = new Intent(packageContext, SeeCommentActivity.class);
        intent.putExtra(URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.UpdateCommentViewController_NumberCommentLabel_Comments));

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A link's URI is stored as a string extra, so createFragment, which reads only extras,
        // handles it like newIntent(context, url).
        if(uri != null) {
            intent.putExtra(URL, uri.toString());
            Log.i(TAG, "Uri: " + uri);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Fragment createFragment(){
        // A feed number wins when both extras are present; the URL is used only when no feed
        // number is present.
        if (getIntent().getSerializableExtra(FEEDNO) != null){
            mSeeCommentFragment = SeeCommentFragment.create((Integer) getIntent().getSerializableExtra(FEEDNO));
        } else if ((getIntent().getSerializableExtra(URL) != null)){
            mSeeCommentFragment = SeeCommentFragment.create((String) getIntent().getSerializableExtra(URL));
        }
        return mSeeCommentFragment;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
