/*
 * Hosts a CouponFragment for the coupon number carried in the launching intent, and relays
 * image-picking results to it. A gallery pick (request code 200) is handed to the cropper with a
 * fixed 4:5 aspect ratio. The cropper then returns here under its own request code, and a
 * successful crop sets the fragment's new-photo flag and URI and asks it to reload the photo. The
 * fragment is kept in a static field assigned in createFragment, so crop results reach whichever
 * fragment was created last.
 */
package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CouponActivity extends SingleFragmentActivity {

    /**
     * Static, so it is shared by every instance of this activity; onActivityResult writes into
     * whatever fragment createFragment assigned most recently.
     */
    private static CouponFragment couponFragment;
    private Integer couponNo;

    public static Intent newIntent(Context mContext, Integer couponNo){
        Intent intent = new Intent(mContext, CouponActivity.class);
        intent.putExtra("couponNo", couponNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected turns into
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case android.R.id.home: {

                this.finish();
                return true;
            }
        }

        return false;
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra yields 0, which is then passed on as the coupon number.
        couponNo = getIntent().getIntExtra("couponNo", 0);
        couponFragment = CouponFragment.create(couponNo);
        return couponFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult resultCropImage = CropImage.getActivityResult(result);
            Uri resultUri = null;

            // Only a successful crop marks the photo as new; a cancelled or failed crop leaves the
            // fragment's photo state untouched.
            if (resultCode == Activity.RESULT_OK) {
                resultUri = resultCropImage.getUri();

                couponFragment.newCouponPhoto = true;
                couponFragment.newCouponUri = resultUri;
                couponFragment.reloadCouponPhoto();

            }
        }
        // Photo picked from the gallery
        else if(requestCode == 200){

            // A null result, as when the pick is cancelled, starts no crop.
            if(result != null) {
                Uri sourceUri = result.getData();

                // start(this) makes the cropper report back to this activity under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE, which the first branch above handles.
                CropImage.activity(sourceUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(4, 5)
                        .setFixAspectRatio(true)
                        .start(this);
            }
        }
    }

}
