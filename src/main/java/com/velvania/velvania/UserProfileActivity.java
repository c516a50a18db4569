package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.velvania.velvania.utils.BaseNavigationActivity;

/**
 * Hosts UserProfileFragment for one user. On the user's own profile the fragment picks a new
 * user or cover photo from the gallery (request code 200, delivered here); the photo goes to the
 * cropper, square for the user photo, and the cropped image is handed back to the fragment.
 */
public class UserProfileActivity extends BaseNavigationActivity {
    private static final String USERNO = "userNo";

    private UserProfileFragment mUserProfileFragment;

    public static Intent newIntent(Context packageContext, Integer userNo) {
        Intent intent = new Intent(packageContext, UserProfileActivity.class);
        intent.putExtra(USERNO, userNo);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        int userNo = getIntent().getIntExtra(USERNO, 0);
        mUserProfileFragment = UserProfileFragment.create(userNo);
        return mUserProfileFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // changePhotoType, set by the fragment before the pick, tells which photo is changing.
        boolean isUserPhoto = UserProfileFragment.PHOTOTYPE_USER.equals(mUserProfileFragment.changePhotoType);
        boolean isCoverPhoto = UserProfileFragment.PHOTOTYPE_COVER.equals(mUserProfileFragment.changePhotoType);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only a finished crop changes the photo; a cancelled one leaves it as it was.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = CropImage.getActivityResult(result).getUri();
                if (isUserPhoto) {
                    mUserProfileFragment.newUserPhoto = true;
                    mUserProfileFragment.newUserPhotoUri = resultUri;
                } else if (isCoverPhoto) {
                    mUserProfileFragment.newCoverPhoto = true;
                    mUserProfileFragment.newCoverPhotoUri = resultUri;
                }
                mUserProfileFragment.reloadUserProfile();
            }
        } else if (requestCode == 200) {
            // Nothing picked gives a null result, and no crop starts.
            if (result != null && result.getData() != null) {
                CropImage.ActivityBuilder cropImage = CropImage.activity(result.getData())
                        .setGuidelines(CropImageView.Guidelines.ON);
                if (isUserPhoto) {
                    // The user photo is shown as a circle, so it is cropped square.
                    cropImage.setAspectRatio(1, 1).setFixAspectRatio(true);
                }
                cropImage.start(this);
            }
        }
    }
}
