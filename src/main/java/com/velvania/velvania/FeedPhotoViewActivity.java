/*
 * Opens a photo pager: newIntent puts the URL list and starting position into the intent, and
 * createFragment reads them back for FeedPhotoViewFragment, with index 0 when absent.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class FeedPhotoViewActivity extends SingleFragmentActivity {

    private ArrayList<String> photoUrls;
    private int index;

    public static Intent newIntent(Context packageContext, List<String> photoUrls, int index) {
        Intent intent = new Intent(packageContext, FeedPhotoViewActivity.class);
        // The cast needs the caller's list to be an ArrayList; any other List type throws
        // ClassCastException here.
        intent.putStringArrayListExtra("photoUrls", (ArrayList<String>) photoUrls);
        intent.putExtra("index", index);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {

        photoUrls = getIntent().getStringArrayListExtra("photoUrls");
        index = getIntent().getIntExtra("index", 0);

        FeedPhotoViewFragment photoViewFragment = FeedPhotoViewFragment.create(photoUrls, index);
        return photoViewFragment;
    }
}
