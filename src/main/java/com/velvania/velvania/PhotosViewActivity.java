/*
 * Hosts a single PhotosViewFragment, passing it the JSON photo string received in the launching
 * intent.
 */
package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class PhotosViewActivity extends SingleFragmentActivity {

    private String photosJsonString;

    /**
     * Builds the launching intent; the string travels under the extra key that createFragment
     * reads back.
     */
    public static Intent newIntent(Context context, String photosJsonString){

        Intent intent = new Intent(context, PhotosViewActivity.class);
        intent.putExtra("photosJsonString", photosJsonString);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {

        // Null when the intent carries no such extra, such as one not built by newIntent.
        photosJsonString = getIntent().getStringExtra("photosJsonString");

        return PhotosViewFragment.create(photosJsonString);
    }
}
