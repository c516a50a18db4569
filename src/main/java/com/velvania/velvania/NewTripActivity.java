package com.velvania.velvania;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.BaseNavigationActivity;
import com.velvania.velvania.utils.ModelLab;

/**
 * Hosts NewTripFragment for creating (NEWTRIP), editing (TRIPPROFILE) or copying (COPYTRIP) a
 * trip. The trip settings screen gets a menu with the QR code and delete items, which the
 * fragment handles. A cover photo picked from the gallery (request code 200) goes to the cropper,
 * and the cropped image is handed to the fragment.
 */
public class NewTripActivity extends BaseNavigationActivity {
    /**
     * Set by NewTripFragment when the trip was deleted (or left) from the settings screen.
     */
    public static final String TRIPSETTING_RESULT = "com.velvania.velvania.tripsetting_result";
    private static final String TRIPPROFILE_TYPE = "tripProfileType";
    private static final String TRIPNO = "tripNo";

    private NewTripFragment mNewTripFragment;
    private MenuItem showQRCode;

    /**
     * tripNo is 0 for a new trip; a missing one is read as 0 too.
     */
    public static Intent newIntent(Context packageContext, int tripProfileType, Integer tripNo) {
        Intent intent = new Intent(packageContext, NewTripActivity.class);
        intent.putExtra(TRIPPROFILE_TYPE, tripProfileType);
        intent.putExtra(TRIPNO, tripNo);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        int tripProfileType = getIntent().getIntExtra(TRIPPROFILE_TYPE, NewTripFragment.NEWTRIP);
        int tripNo = getIntent().getIntExtra(TRIPNO, 0);
        mNewTripFragment = NewTripFragment.create(tripProfileType, tripNo);
        return mNewTripFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only an existing trip's settings can show its QR code or be deleted.
        if (getIntent().getIntExtra(TRIPPROFILE_TYPE, NewTripFragment.NEWTRIP) == NewTripFragment.TRIPPROFILE) {
            getMenuInflater().inflate(R.menu.newtrip_menu, menu);
            showQRCode = menu.findItem(R.id.showQRcode);

            Trips trip = ModelLab.get(this).getTripByTripNo(getIntent().getIntExtra(TRIPNO, 0));
            boolean hasQRInvite = (trip != null) && (trip.getQrInvite() != null) && (trip.getQrInvite().length() > 0);
            showQRCode.setVisible(hasQRInvite);
        }
        return true;
    }

    /**
     * The QR code menu item, which NewTripFragment shows or hides when the QR invite is turned on
     * or off. It is null until the menu has been created, and always null for a new or copied
     * trip.
     */
    public MenuItem getShowQRCode() {
        return showQRCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only a finished crop changes the cover; a cancelled one leaves it as it was.
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = CropImage.getActivityResult(result).getUri();
                mNewTripFragment.newTripPhoto = true;
                mNewTripFragment.newTripPhotoUri = resultUri;
                mNewTripFragment.reloadTripPhoto();
            }
        } else if (requestCode == 200) {
            // Cover photo picked by NewTripFragment; nothing picked gives a null result.
            if (result != null && result.getData() != null) {
                CropImage.activity(result.getData())
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
            }
        }
    }

    /**
     * True when the settings screen deleted (or left) the trip. A null result, such as from the
     * back button, counts as not deleted.
     */
    public static Boolean wasTripDeleted(Intent result) {
        if (result == null) {
            return false;
        }
        return result.getBooleanExtra(TRIPSETTING_RESULT, false);
    }
}
